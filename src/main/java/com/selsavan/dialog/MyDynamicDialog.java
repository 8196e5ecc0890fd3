/*
 * Presents a bottom menu that starts one of three publishing screens (photo post, article, or
 * recorded video) from the host activity, or closes. The constructor casts its Context to
 * Activity, so it must be created with an Activity. Every option starts its screen with request
 * code 1, so results come back to the host activity's onActivityResult. The menu then closes
 * itself.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selsavan.R;
import com.selsavan.activity.PublishArticleActivity;
import com.selsavan.activity.PublishPostActivity;
import com.selsavan.activity.RecorderVideoActivity;

public class MyDynamicDialog extends Dialog{
	
	private Activity activity;

	public MyDynamicDialog(Context context) {
		super(context, R.style.dialogstyle4);
		setContentView(R.layout.layout_my_dynamic_dialog);
		activity =(Activity) context;
		// Replaces the window's default enter and exit animation with the dialoganimstyle style.
		getWindow().setWindowAnimations(R.style.dialoganimstyle);
		findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.ll_xiangpian).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,PublishPostActivity.class);
				// The type extra tells the shared publish screen which kind of post to build; the
				// article option uses a different type value.
				intent.putExtra("type", "dynamicphoto");
				activity.startActivityForResult(intent, 1);
				dismiss();
			}
		});
		findViewById(R.id.ll_add_cwc).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,PublishArticleActivity.class);
				intent.putExtra("type", "cwz");
				// The article screen reads post_random with an underscore, while the video screen
				// reads postrandom; both are given 2 here.
				intent.putExtra("post_random", 2);
				activity.startActivityForResult(intent, 1);
				dismiss();
			}
		});
		findViewById(R.id.ll_duanpian).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, RecorderVideoActivity.class);
				intent.putExtra("isPost", true);
				intent.putExtra("postrandom", 2);
				activity.startActivityForResult(intent,1);
				dismiss();
			}
		});
	}
}
