/*
 * Shows a "removed from circle" notification built from a JChildMessage passed as the serializable
 * extra "msg". init reads the message and then calls initView, which binds views and attaches
 * click listeners only when the message is non-null. The header shows the avatar, nickname, an age
 * badge coloured by sex, the handler line with the handler name highlighted, a fixed description
 * and a relative time. The look tile opens MsgUserDataActivity for the message's user, passing
 * that id as "target_user_id".
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.model.JChildMessage;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 移除圈子
 * 
 */
public class NotificationRemoveCircleActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Stays null when the "msg" extra is absent, and then nothing in the layout is bound.
	 */
	private JChildMessage message = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_model);
		init();
	}

		
	private void init() {
		
		message = (JChildMessage) getIntent().getSerializableExtra("msg");
		
		initView();
	}
	private void setColor(String allText, TextView tv, String colorKey) {

		// Returning early leaves the plain text the caller already set, with no highlight.
		if ((allText == null) || (colorKey == null)) {
			return;
		}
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
		if(message != null){

		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		
		RelativeLayout rl_look_circle = (RelativeLayout) findViewById(R.id.rl_look_circle);
		rl_look_circle.setOnClickListener(this);
		
		SelsaVanTextView tv_title = (SelsaVanTextView)findViewById(R.id.tv_title);
		
		tv_title.setText("移出圈子");
		
		ImageView ci_headcon = (ImageView) findViewById(R.id.ci_headcon);
		if(message.getHeadicon() != null){
			// The head icon URL is passed through OssFileUrlParser with 80 and 80 before loading.
			// With no head icon, the view keeps whatever the layout gives it.
			String headIcon = OssFileUrlParser.parseOssFileUrl(message.getHeadicon(), 80, 80);
			MyApp.getCCBmp().display(ci_headcon, headIcon);
		}
		
		SelsaVanTextView tv_nickname = (SelsaVanTextView)findViewById(R.id.tv_nickname);
		tv_nickname.setText(message.getNickname());
		
		RelativeLayout rlAge = (RelativeLayout)findViewById(R.id.rl_age);
		ImageView ageIv = (ImageView)findViewById(R.id.iv_age);
		TextView tv_age = (TextView)findViewById(R.id.tv_age);


		// The birth value is first turned into a date string, and that string is passed to getAge.
		String strBirth =  TimeStampParser.timeStampToDateNorTime(message.getBirth());
		
		String age = TimeStampParser.getAge(strBirth);
		tv_age.setText(age);
		
		// Only sex 0 takes the nan colour, icon and background. Every other value, including
		// unexpected ones, takes the nv set.
		if(message.getSex() == 0){
			
			tv_age.setTextColor(getResources().getColor(R.color.nan));
			ageIv.setImageResource(R.drawable.nan);
			
			rlAge.setBackgroundResource(R.drawable.nan_age_shape);
			
		}else{
			
			tv_age.setTextColor(getResources().getColor(R.color.nv));
			ageIv.setImageResource(R.drawable.nv);
			
			rlAge.setBackgroundResource(R.drawable.nv_age_shape);
		}
		
		
		SelsaVanTextView tv_deal_people = (SelsaVanTextView)findViewById(R.id.tv_deal_people);
		tv_deal_people.setText("处理人:" + message.getHandle_name());
		// If the handle name is null, the view shows "处理人:null" and setColor returns at its null
		// check, so nothing is highlighted.
		setColor(tv_deal_people.getText().toString(),tv_deal_people,message.getHandle_name());
	
		SelsaVanTextView tv_deal_desc = (SelsaVanTextView)findViewById(R.id.tv_deal_desc);
		
		tv_deal_desc.setText("您已被移出圈子");
		
		SelsaVanTextView tv_apply_time = (SelsaVanTextView)findViewById(R.id.tv_deal_time);
		// Appending "" turns the time description into a String for setText.
		tv_apply_time.setText(TimeStampParser.getTimeDesc(message.getCreate_time()) + "");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.rl_look_circle:
			// The message can be null, because the listener is attached only when it is set, but
			// the check keeps this branch from dereferencing it.
			if(message != null){
				Intent intent = new Intent();
				intent.setClass(this, MsgUserDataActivity.class);
				intent.putExtra("target_user_id", message.getUser_id());
				startActivity(intent);
			}
			
			break;
		}
	}
}
