/*
 * Shows a "join request approved" notice built from Intent string extras. The screen shows the
 * circle avatar, a fixed headline, a handler line with the handler's name highlighted, and a fixed
 * success sentence. init reads the extras before calling initView, so the fields are set by the
 * time the views are filled.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 *处理申请进圈的通知
 */
public class NotificationPassApplyJoinCircleActivity extends BaseActivity implements View.OnClickListener{
	private String name;
	private String circle_type_name;
	private String circle_avatar;//圈子头像
	private String handle_name;//处理人昵称
	private String nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_model);
		init();
	}
	
	private void init() {
		Intent intent=this.getIntent();
		name = intent.getStringExtra("name");
		circle_avatar=intent.getStringExtra("circle_avatar");
		handle_name=intent.getStringExtra("handle_name");
		nickname=intent.getStringExtra("nickname");
		circle_type_name = intent.getStringExtra("circle_type_name");
		intent.getIntExtra("sex", 0);
		intent.getLongExtra("birth", 0L);
		initView();
	}

	/**
	 * Starts from the plain text, so only this call's spans remain, and Pattern.quote matches
	 * rText literally. Example: "处理人:abc" with rText "abc" gets a span from 4 to 7.
	 */
	private void setColor(String text, TextView tv_deal_desc, String rText) {
		Pattern p = Pattern.compile(Pattern.quote(rText));
		Matcher m = p.matcher(text);
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		while (m.find()) {
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.font_color4)), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv_deal_desc.setText(style);
	}

	private void initView() {
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		RelativeLayout rl_look_circle = (RelativeLayout) findViewById(R.id.rl_look_circle);
		rl_look_circle.setOnClickListener(this);
		SelsaVanTextView tv_title=(SelsaVanTextView) findViewById(R.id.tv_title);
		tv_title.setText("通过申请加入圈子");
		CircularImage ci_headcon = (CircularImage) findViewById(R.id.ci_headcon);
		// The avatar URL goes straight to the image loader, without the OssFileUrlParser sizing
		// used by other notice screens.
		MyApp.getCCBmp().display(ci_headcon, circle_avatar);
		SelsaVanTextView tv_circle_name = (SelsaVanTextView) findViewById(R.id.tv_circle_name);
		tv_circle_name.setText("同意加圈申请");
		SelsaVanTextView tv_deal_people = (SelsaVanTextView) findViewById(R.id.tv_deal_people);
		tv_deal_people.setText("处理人:"+handle_name);
		// Highlights the handler's name within the "处理人:" line.
		setColor(tv_deal_people.getText().toString(),tv_deal_people,handle_name);
		SelsaVanTextView view = (SelsaVanTextView) findViewById(R.id.tv_deal_desc);
		view.setText("您已成功加入圈子");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;

		default:
			break;
		}
	}

}
