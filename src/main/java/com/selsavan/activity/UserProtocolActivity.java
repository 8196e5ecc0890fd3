/*
 * Shows the user agreement: it reads the user_protocal.txt asset, decodes it as UTF-8 and puts the
 * text into a TextView. Any read error is only printed, which leaves the view empty.
 */
package com.selsavan.activity;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

@SuppressLint("NewApi")
public class UserProtocolActivity extends BaseActivity {
	private TextView tvProtocolContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_protocol_activity);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserProtocolActivity.this.finish();
			}
		});
		
		tvProtocolContent = (TextView) findViewById(R.id.tv_protocol_content);
		
		AssetManager assets = getAssets();
		try {
			InputStream input = assets.open("user_protocal.txt");
			// The buffer is sized from available() and filled by a single read, so the whole asset
			// is expected to arrive in one call.
			int length = input.available();
			byte[] buffer = new byte[length];
			input.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			input.close();
			tvProtocolContent.setText(res);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
