/*
 * Shows a notification that a request to join a circle was refused, using details passed in the
 * launching Intent. onCreate sets the layout before init, so findViewById in initView finds the
 * views. init copies the extras into fields, and initView then binds them: the avatar goes through
 * the app image loader, the handler line has the handler name highlighted, and a text comes from
 * the birth value. The back tile finishes the screen. The look tile opens CircleDetailActivity
 * without any extras.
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
 * 拒绝加入圈子
 * 
 */
public class NotificationRefuseJoinCircleActivity extends BaseActivity implements View.OnClickListener{

	private String headicon;
	private String handle_name;
	private String nickname;
	private String birth;
	private int sex;
	
	private int msgid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_refuse_join_circle);
		init();
	}

	private void init() {
		
		Intent intent = getIntent();

		headicon = intent.getStringExtra("headicon");

		handle_name = intent.getStringExtra("handle_name");
		
		nickname = intent.getStringExtra("nickname");

		// An absent sex extra reads as 0, and an absent msgid extra reads as 11. An absent string
		// extra reads as null.
		sex = intent.getIntExtra("sex",0);

		birth = intent.getStringExtra("birth");

		msgid = intent.getIntExtra("msgid",11);

		initView();
	}

	private void initView() {
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		
		RelativeLayout rl_look_circle = (RelativeLayout) findViewById(R.id.rl_look_circle);
		rl_look_circle.setOnClickListener(this);
		
		CircularImage ci_headcon = (CircularImage) findViewById(R.id.ci_headcon);
		
		MyApp.getCCBmp().display(ci_headcon, headicon);
		
		SelsaVanTextView tv_deal_people = (SelsaVanTextView)findViewById(R.id.tv_deal_people);
		// A null handle_name is concatenated as the text "null", so the line reads "处理人:null".
		tv_deal_people.setText("处理人:" + handle_name);
		// The text is read back from the view so that setColor searches exactly the string just
		// set, e.g. "处理人:Ann" with key "Ann".
		setColor(tv_deal_people.getText().toString(),tv_deal_people,handle_name);
		
		SelsaVanTextView tv_deal_time = (SelsaVanTextView)findViewById(R.id.tv_deal_time);
		
		// Appending "" turns a null birth into the string "null" before it reaches getAge, so
		// getAge never receives null from here.
		tv_deal_time.setText(TimeStampParser.getAge(birth + ""));
		
	}
	
	/**
	 * Pattern.quote makes the key match literally, so characters such as '.' or '(' in a name are
	 * not treated as regex syntax. Each match gets its own colour span, e.g. key "Ann" in
	 * "处理人:Ann" spans 4 to 7. The spanned builder then replaces the view's text.
	 */
	private void setColor(String allText,TextView tv,String colorKey){  
        Pattern p = Pattern.compile(Pattern.quote(colorKey));                                   
        Matcher m = p.matcher(allText);                                            
        SpannableStringBuilder ssb = new SpannableStringBuilder(allText);    
        while(m.find()){                                                           
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color4)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                       
        }                                                                          
        tv.setText(ssb);                                                                                                                                                  
    } 

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.rl_back_icon:
			  finish();
			  break;
		  case R.id.rl_look_circle:
			  Intent intent = new Intent(this,CircleDetailActivity.class);
			  
			  startActivity(intent);
			  
			  break;
		}
	}
	
}
