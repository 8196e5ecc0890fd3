/*
 * Shows a "circle creation approved" notice built from Intent extras. The screen shows the
 * headicon image and the circle name, both as the nickname and in font_color4 in the deal line. It
 * adds a success sentence with the name highlighted, and in the time slot an age computed from the
 * "birth" extra. Extras are read in init before initView fills the views.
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
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 *通过创建圈子
 */
public class NotificationPassEstablishCircleActivity extends BaseActivity implements View.OnClickListener{
	
	private String name;
	private String circle_type_name;
	private String headicon;
	private String handle_name;
	private String nickname;
	/**
	 * Birth timestamp from the Intent, 0L when the extra is absent; initView turns it into age
	 * text.
	 */
	private long birth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_model);
		init();
		
	}
	
	private void init() {
		Intent intent=this.getIntent();
		name = intent.getStringExtra("name");
		headicon=intent.getStringExtra("headicon");
		handle_name=intent.getStringExtra("handle_name");
		nickname=intent.getStringExtra("nickname");
		circle_type_name = intent.getStringExtra("circle_type_name");
		intent.getIntExtra("sex", 0);
		birth = intent.getLongExtra("birth", 0L);
		initView();
		
	}
	/**
	 * Colors each literal match of rText within text. It starts from the plain text, so spans
	 * already on the view are replaced.
	 */
	private void setColor(String text,TextView tv_deal_desc,String rText)
	{
		Pattern p = Pattern.compile(Pattern.quote(rText));  
		Matcher m = p.matcher(text);  
		SpannableStringBuilder style=new SpannableStringBuilder(text); 
		while (m.find())
		{  
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color4)), m.start(), m.end(),  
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
		tv_title.setText("申请创建圈子");
		CircularImage ci_headcon = (CircularImage) findViewById(R.id.ci_headcon);
		MyApp.getCCBmp().display(ci_headcon, headicon);
		SelsaVanTextView tv_circle_name = (SelsaVanTextView) findViewById(R.id.tv_nickname);
		tv_circle_name.setText(name);
		SelsaVanTextView tv_deal_people = (SelsaVanTextView) findViewById(R.id.tv_deal_people);
		tv_deal_people.setText(name);
		// The whole deal-people line is colored with setTextColor instead of spans, since it holds
		// only the name.
		tv_deal_people.setTextColor(getResources().getColor(R.color.font_color4));
		SelsaVanTextView tv_deal_desc = (SelsaVanTextView) findViewById(R.id.tv_deal_desc);
		tv_deal_desc.setText("申请创建"+name+"圈子成功");
		// Example: name "abc" gives "申请创建abc圈子成功", and the span covers 4 to 7.
		setColor(tv_deal_desc.getText().toString(),tv_deal_desc,name);
		SelsaVanTextView tv_deal_time = (SelsaVanTextView) findViewById(R.id.tv_deal_time);
		// tv_deal_time shows an age here, computed from birth through a date string.
		String strBirthString = TimeStampParser
				.timeStampToDateNorTime(birth);
		String age = TimeStampParser.getAge(strBirthString);
		tv_deal_time.setText(age);
	}

	/**
	 * Only the back area is handled; any other click does nothing.
	 */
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
