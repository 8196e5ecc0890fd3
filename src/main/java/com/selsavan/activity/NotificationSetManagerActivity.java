/*
 * Shows a circle role-change notification from a JChildMessage passed as the serializable extra
 * "msg". Message ids 10, 11 and 12 choose the description and title for owner set, admin set and
 * admin removed. The screen also binds the circle avatar, name and relative time, and highlights
 * names on the handler line. All views and listeners are set up only when the message is present.
 * The look tile opens CircleDetailActivity, passing the message's assign id as "circle_id".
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

public class NotificationSetManagerActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Stays null when the "msg" extra is absent, and then initView sets nothing up.
	 */
	private JChildMessage message = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_set_manager);
		init();
	}

	

	private void init() {

		message = (JChildMessage) getIntent().getSerializableExtra("msg");

		initView();
	}

	private void setColor(String allText, TextView tv, String colorKey) {
		if ((allText == null) || (colorKey == null)) {
			return;
		}
		Pattern p = Pattern.compile(Pattern.quote(colorKey));
		Matcher m = p.matcher(allText);
		SpannableStringBuilder ssb = new SpannableStringBuilder(
				allText.equals(tv.getText().toString()) ? tv.getText() : allText);
		while (m.find()) {

			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.font_color4)), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.setText(ssb);

	}

	private void initView() {
		if (message != null) {
			RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
			iv_back.setOnClickListener(this);

			RelativeLayout rl_look_circle = (RelativeLayout) findViewById(R.id.rl_look_circle);
			rl_look_circle.setOnClickListener(this);

			ImageView ci_headcon = (ImageView) findViewById(R.id.ci_headcon);
			// With no circle avatar, the view keeps what the layout gives it.
			if(message.getCircle_avatar() != null){
				String circleAvatar = OssFileUrlParser.parseOssFileUrl(message.getCircle_avatar(), 80, 80);
				MyApp.getCCBmp().display(ci_headcon, circleAvatar);
			}

			SelsaVanTextView tv_circle_name = (SelsaVanTextView) findViewById(R.id.tv_circle_name);
			
			tv_circle_name.setText(message.getName());

			SelsaVanTextView tv_deal_people = (SelsaVanTextView) findViewById(R.id.tv_deal_people);
			tv_deal_people.setText("处理人:" + message.getHandle_name());
			setColor(tv_deal_people.getText().toString(), tv_deal_people,
					message.getHandle_name());

			
			SelsaVanTextView tv_deal_desc = (SelsaVanTextView) findViewById(R.id.tv_deal_desc);
			TextView timeTv = (TextView)findViewById(R.id.tv_deal_time);
			timeTv.setText(TimeStampParser.getTimeDesc(message.getCreate_time()));
			
			TextView titleTv = (TextView)findViewById(R.id.title_tv);
			
			// Any msgid other than 10, 11 or 12 leaves the description and title as the layout
			// defines them.
			if(message.getMsgid() == 10){
				tv_deal_desc.setText("已将你设为圈主");
				titleTv.setText("设置群主");
			}else if(message.getMsgid() == 11){
				tv_deal_desc.setText("已将你设为管理员");
				titleTv.setText("设为管理员");
			}else if(message.getMsgid() == 12){
				tv_deal_desc.setText("已取消管理员");    
				titleTv.setText("取消管理员");
			}
			
			// This is a second pass over the handler line. It keeps the handler-name span from the
			// earlier call and adds one for the nickname, but only where the nickname occurs in
			// "处理人:<handle name>".
			setColor(tv_deal_people.getText().toString(),
					tv_deal_people, message.getNickname());

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.rl_look_circle:
			if(message != null){
				Intent intent = new Intent();
				intent.setClass(this, CircleDetailActivity.class);
				// The message's assign id is what CircleDetailActivity receives as the circle id.
				intent.putExtra("circle_id", message.getAssign_id());
				startActivity(intent);	
			}
			

			break;
		default:
			break;
		}
	}
}
