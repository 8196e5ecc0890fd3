/*
 * Shows a notice whose title, content and reason arrive as the "title", "content" and "reason"
 * intent strings, and the back row closes the screen. Each extra is checked on its own, so a
 * missing one leaves only its view with the layout's text while the others still fill in.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;

public class CheckNotifyActivity extends BaseActivity {

	private int msgId;

	private TextView titleTv;

	private TextView contentTv;

	private TextView reasonTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_check_notify_activity);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		titleTv  = (TextView)findViewById(R.id.title_tv_id);
		contentTv = (TextView)findViewById(R.id.content_tv_id);
		reasonTv  = (TextView)findViewById(R.id.reason_tv_id);
		
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		String reason = getIntent().getStringExtra("reason");
		
		if(title!=null){
			titleTv.setText(title);
		}
		if(content!=null){
			contentTv.setText(content);
		}
		if(reason!=null){
			reasonTv.setText(reason);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
