/*
 * Shows one gallery image full-screen for the head-icon editor. Type 0 loads a URL at 1000x1000
 * through OssFileUrlParser. Type 1 takes a bitmap from MyApp's static slot and then clears that
 * slot. The remove button returns result code 1 with a "remove" flag and is hidden when the image
 * is the head icon.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.util.OssFileUrlParser;

public class UserHeadiconPreviewActivity extends EmBaseActivity {
	private ImageView iv;
	private Bitmap bitmap = null;
	private String path;
	private RelativeLayout remove;
	private int type;
	private boolean isHead = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_headicon_preview_activity);
		iv = (ImageView) findViewById(R.id.iv);
		remove = (RelativeLayout) findViewById(R.id.rl_remove_btn);
		init();
	}

	private void init() {
		
		// The caller deletes the entry it remembered when it opened this screen; this screen sends
		// no index.
		remove.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("activityClass", "UserHeadiconPreviewActivity");
				bundle.putBoolean("remove", true);
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();

			}
		});

		isHead = getIntent().getBooleanExtra("isHead", false);
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			path = getIntent().getStringExtra("pathString");
		}else if(type==1){
			bitmap = MyApp.getBitmap();
			// The slot is cleared right after reading so the bitmap is consumed only once.
			MyApp.setBitmap(null);
		}

		// A blank or missing path shows nothing from the network, and a type 1 bitmap is drawn
		// below instead.
		if (path != null&&!path.trim().equals("")) {
			String url = OssFileUrlParser.parseOssFileUrl(path, 1000, 1000);
			MyApp.getCCBmp().display(iv, url);
		}
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		}

		// Hiding the button keeps slot 0 from being removed through this screen.
		if (isHead) {
			remove.setVisibility(View.GONE);
		}
	}

}
