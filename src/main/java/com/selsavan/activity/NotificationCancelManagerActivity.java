/*
 * Shows a notice that a member's manager role was removed in a circle. onCreate sets the layout,
 * then init reads the circle name, avatar, handler name and member nickname from the launching
 * Intent and fills the views once through initView. init must run after setContentView because
 * initView looks up views in that layout. setColor then tints the handler name and the nickname
 * inside the sentences that contain them.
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
import com.selsavan.tools.StringUtils;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationCancelManagerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Each value comes from an Intent extra and is null when that extra is absent;
	 * circle_type_name is read from the "msgid" extra.
	 */
	private String  name, circle_avatar,handle_name,nickname,circle_type_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_model);
		init();
	}
	private void init() {
		 Intent i = getIntent();
	        name=i.getStringExtra("name");
	        circle_avatar=i.getStringExtra("circle_avatar");
	        handle_name=i.getStringExtra("handle_name");
	        nickname=i.getStringExtra("nickname");
	        circle_type_name =i.getStringExtra("msgid");
	        initView();
	}
	/**
	 * Quotes textKey so it matches literally, then puts a font_color4 span on every match; for
	 * text "处理人:Li" and key "Li" the single span covers indexes 4 to 6.
	 */
	private void setColor(String text,TextView tv,String textKey){
    	Pattern pattern = Pattern.compile(Pattern.quote(textKey));
    	Matcher matcher = pattern.matcher(text);
    	SpannableStringBuilder builder=new SpannableStringBuilder(text);
    	while(matcher.find())
    	{
    		 ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.font_color4));
    		 builder.setSpan(colorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	tv.setText(builder);
    }
	private void initView() {
		//返回图标
		RelativeLayout iv_back=(RelativeLayout)findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		//去圈子看看
		RelativeLayout rl_look_circle=(RelativeLayout)findViewById(R.id.rl_look_circle);
		rl_look_circle.setOnClickListener(this);
		CircularImage ci_headcon=(CircularImage)findViewById(R.id.ci_headcon);
		// The avatar loads only when the URL is non-empty; it is requested at 160x160 through
		// OssFileUrlParser before display.
		if (!StringUtils.isEmpty(circle_avatar)) {
			String circleHead = OssFileUrlParser.parseOssFileUrl(
					circle_avatar, 160, 160);
			MyApp.getCCBmp().display(ci_headcon, circleHead);
		}
		SelsaVanTextView tvTitle=(SelsaVanTextView)findViewById(R.id.tv_title);
		tvTitle.setText("取消管理员");
        //圈子名称
		TextView tv_circle_name = (TextView) findViewById(R.id.tv_nickname);
        tv_circle_name.setText(name);
  //处理人处
		SelsaVanTextView tv_deal_people=(SelsaVanTextView) findViewById(R.id.tv_deal_people);
		tv_deal_people.setText("处理人:" + handle_name);
		// The label text is read back from the view so the handler name can be tinted where it
		// sits after the prefix.
		setColor(tv_deal_people.getText().toString(), tv_deal_people,
				handle_name);
		SelsaVanTextView tv_deal_desc=(SelsaVanTextView) findViewById(R.id.tv_deal_desc);
		// Java string concatenation writes "null" into the sentence when the nickname extra is
		// missing.
		tv_deal_desc.setText("已将:" + nickname+"设为圈成员");
		setColor(tv_deal_desc.getText().toString(), tv_deal_desc,
				nickname);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back row is handled; any other click, such as the look-at-circle row, falls to
		// default and does nothing.
		case R.id.rl_back_icon:
			finish();
			break;
		 default:break;
		}
	}
}
