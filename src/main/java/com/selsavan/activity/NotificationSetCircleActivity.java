/*
 * Shows a "circle owner set" notification using string extras from the launching Intent: circle
 * name, circle avatar, handler, nickname and circle type name. init copies the extras, then
 * initView binds the avatar, the title, the circle name, the handler line and a description,
 * highlighting the handler name and the nickname. Pressing the back tile goes through setResult,
 * which returns result code 1 with an "activityClass" extra and then finishes the screen.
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
 * 设置圈主
 * 
 */

public class NotificationSetCircleActivity extends BaseActivity implements
		View.OnClickListener {

	private String name;
	private String circle_avatar;
	private String handle_name;
	private String nickname;
	private String circle_type_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_model);

		init();
	}

	private void init() {

		Intent intent = getIntent();

		// Missing extras come back as null.
		name = intent.getStringExtra("name");

		circle_avatar = intent.getStringExtra("circle_avatar");

		handle_name = intent.getStringExtra("handle_name");

		nickname = intent.getStringExtra("nickname");

		circle_type_name = intent.getStringExtra("circle_type_name");

		initView();
	}

	private void setColor(String allText, TextView tv, String colorKey) {
		Pattern p = Pattern.compile(Pattern.quote(colorKey));
		Matcher m = p.matcher(allText);
		SpannableStringBuilder ssb = new SpannableStringBuilder(allText);
		while (m.find()) {
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.font_color4)), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ssb);
	}

	private void initView() {
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);

		RelativeLayout rl_look_circle = (RelativeLayout) findViewById(R.id.rl_look_circle);
		rl_look_circle.setOnClickListener(this);

		CircularImage ci_headcon = (CircularImage) findViewById(R.id.ci_headcon);

		// Unlike the JChildMessage-based screens, the avatar URL is passed to the loader without
		// going through OssFileUrlParser.
		MyApp.getCCBmp().display(ci_headcon, circle_avatar);

		SelsaVanTextView tv_title = (SelsaVanTextView) findViewById(R.id.tv_title);

		tv_title.setText("设置圈主");

		SelsaVanTextView tv_circle_name = (SelsaVanTextView) findViewById(R.id.tv_circle_name);

		tv_circle_name.setText(name);

		SelsaVanTextView tv_deal_people = (SelsaVanTextView) findViewById(R.id.tv_deal_people);

		// A null handle_name appears as the text "null" here.
		tv_deal_people.setText("处理人:" + handle_name);

		setColor(tv_deal_people.getText().toString(), tv_deal_people,
				handle_name);

		SelsaVanTextView tv_deal_desc = (SelsaVanTextView) findViewById(R.id.tv_deal_desc);

		// For nickname "Bob" the text is "已将:Bob设置为圈主", and only "Bob" is coloured on the next
		// line.
		tv_deal_desc.setText("已将:" + nickname + "设置为圈主");

		setColor(tv_deal_desc.getText().toString(), tv_deal_desc, nickname);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_back_icon:
			
			// This calls the no-argument setResult declared below, which both sets the result and
			// finishes.
			setResult();
			break;
		default:
			break;
		}
	}

	/**
	 * Packs the simple class name under "activityClass" so a caller receiving the result can tell
	 * which screen returned.
	 */
	public void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "NotificationSetCircleActivity"); // 传递参数,支持任何类型
		intent.putExtras(bundle); // 设置intent中的Bundle
		// This is Activity's two-argument overload. It must run before finish for the result to
		// reach the caller.
		setResult(1,intent);
		finish();
	}
}
