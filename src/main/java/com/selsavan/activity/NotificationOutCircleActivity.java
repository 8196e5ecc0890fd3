/*
 * Shows one "removed from circle" notice for a JChildMessage passed in the Intent under "msg". The
 * screen shows an avatar, a nickname, an age badge styled by sex, the action text and a relative
 * time. Tapping rl_look_circle opens MsgUserDataActivity for the message's user id, and the back
 * area finishes the activity.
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
 * 退圈子通知
 * 
 */
public class NotificationOutCircleActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Null until init reads the extra; all view setup and the profile jump depend on it being
	 * present.
	 */
	private JChildMessage message=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_model);
		init();
	}
	
	private void init() {
		message=(JChildMessage) this.getIntent().getSerializableExtra("msg");
		initView();
	}

	private void initView() {
		// Without the "msg" extra, no view is filled and no click listener is set, including the
		// one on the back area.
		if(message!=null)
		{
			RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
			iv_back.setOnClickListener(this);
			RelativeLayout rl_look_circle = (RelativeLayout) findViewById(R.id.rl_look_circle);
			rl_look_circle.setOnClickListener(this);
			SelsaVanTextView tvTitle=(SelsaVanTextView) findViewById(R.id.tv_title);
			tvTitle.setText("移出圈子");
			ImageView ci_headcon = (ImageView) findViewById(R.id.ci_headcon);
			// The avatar loads only when a headicon is present, sized through OssFileUrlParser
			// with 80 and 80.
			if(message.getHeadicon()!=null)
			{
				String headicon = OssFileUrlParser.parseOssFileUrl(message.getHeadicon(), 80, 80);
				MyApp.getCCBmp().display(ci_headcon, headicon);
			}
			SelsaVanTextView tv_nickname = (SelsaVanTextView) findViewById(R.id.tv_nickname);
			tv_nickname.setText(message.getNickname());
			RelativeLayout rlAge=(RelativeLayout) findViewById(R.id.rl_age);
			ImageView ageIv=(ImageView) findViewById(R.id.iv_age);
			TextView tvAge = (TextView) findViewById(R.id.tv_age);
			// The birth timestamp is turned into a date string, and that string into the age text.
			String strBirth = TimeStampParser
					.timeStampToDateNorTime(message.getBirth());
			String age = TimeStampParser.getAge(strBirth);
			tvAge.setText(age);
			// Sex 0 selects the male color, icon and badge; any other value selects the female
			// ones.
			if(message.getSex()==0)//0男生
			{
				tvAge.setTextColor(getResources().getColor(R.color.nan));
				ageIv.setImageResource(R.drawable.nan);
				rlAge.setBackgroundResource(R.drawable.nan_age_shape);
			}
			else
			{
				tvAge.setTextColor(getResources().getColor(R.color.nv));
				ageIv.setImageResource(R.drawable.nv);
				rlAge.setBackgroundResource(R.drawable.nv_age_shape);
			}
			SelsaVanTextView tv_deal_people = (SelsaVanTextView) findViewById(R.id.tv_deal_people);
			tv_deal_people.setText("退出圈子");
			SelsaVanTextView view = (SelsaVanTextView) findViewById(R.id.tv_deal_desc);
			view.setText(message.getName());
			// Highlights occurrences of the circle name inside tv_deal_people's text and sets that
			// view again with the spans; tv_deal_desc keeps the plain name.
			setColor(tv_deal_people.getText().toString(),tv_deal_people,message.getName());
			
			SelsaVanTextView tv_apply_time = (SelsaVanTextView) findViewById(R.id.tv_deal_time);
			tv_apply_time.setText(""+TimeStampParser.getTimeDesc(message.getCreate_time()));
		}
	}
	
	/**
	 * Returns without touching the view if either string is null. Otherwise it starts from the
	 * plain text, so spans already on the view are replaced. Example: text "退出圈子" with rText "圈子"
	 * gets a span from 2 to 4.
	 */
	private void setColor(String text, TextView tv_deal_desc, String rText) {
		if(text==null||rText==null)
		{
			return;
		}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		// Opens the profile only when a message exists, passing its user id as "target_user_id".
		case R.id.rl_look_circle:
			if(message!=null)
			{
				Intent intent=new Intent();
				intent.setClass(NotificationOutCircleActivity.this, MsgUserDataActivity.class);
				intent.putExtra("target_user_id", message.getUser_id());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

}
