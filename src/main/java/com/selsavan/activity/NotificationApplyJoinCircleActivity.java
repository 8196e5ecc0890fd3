/*
 * Shows one request to join a circle, built from Intent extras, and lets the viewer approve or
 * refuse it. init copies the extras into fields and then calls initView, which fills the avatar,
 * nickname, age badge, request text and time. Depending on relate, initView either shows the
 * action bar or shows a result label. onClick sends the decision through CirclesMsgManager, then
 * updates or deletes the stored message by id through dao, and ends with the no-argument
 * setResult.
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
import com.selsavan.db.JChildMessageDao;
import com.selsavan.dialog.ActivityJoinRefuseDialog;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.SelsaVanMsgListener2;
import com.selsavan.msgs.CirclesMsgManager;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationApplyJoinCircleActivity extends BaseActivity implements View.OnClickListener{

	private long birth;
	private long assign_id, user_id;
	/**
	 * relate is the request state: 0 means pending, 1 means refused, and any other value is shown
	 * as approved; the click handlers store 1 or 2 here through dao after a decision.
	 */
	private int id, sex, relate;
	private String name, nickname, headicon, content;
	private long createtime;
	private LoadProgressDialog progressDlg;
	private JChildMessageDao dao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_apply_join_circle);
		progressDlg = new LoadProgressDialog(this);
		init();
		// dao is created after init, which works because only the click callbacks use it, and
		// those run later.
		dao = new JChildMessageDao(this);
	}
	
	private void init() {
		Intent intent = getIntent();
		assign_id = intent.getLongExtra("assign_id", 0);
		name = intent.getStringExtra("name");
		headicon = intent.getStringExtra("headicon");
		user_id = intent.getLongExtra("user_id", 0);
		nickname = intent.getStringExtra("nickname");
		// A missing sex defaults to 1, so the badge takes the nv colour, icon and shape, since
		// only 0 selects the nan ones.
		sex = intent.getIntExtra("sex", 1);
		birth = intent.getLongExtra("birth", 0);
		content = intent.getStringExtra("content");
		relate = intent.getIntExtra("relate", 0);
		id = intent.getIntExtra("id", 0);
		createtime = intent.getLongExtra("createtime", 0);
		
		initView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		
		RelativeLayout rl_look_circle = (RelativeLayout) findViewById(R.id.rl_look_circle);
		rl_look_circle.setOnClickListener(this);
		
		String small_headIcon;
		CircularImage ci_headcon = (CircularImage) findViewById(R.id.ci_headcon);
		if(headicon!=null){
			small_headIcon = OssFileUrlParser.parseOssFileUrl(headicon, 100, 100);
			MyApp.getCCBmp().display(ci_headcon, small_headIcon);
		}
		
		SelsaVanTextView tv_nickname = (SelsaVanTextView) findViewById(R.id.tv_nickname);
		tv_nickname.setText(nickname);
		
		RelativeLayout rlAge = (RelativeLayout) findViewById(R.id.rl_age);
		ImageView ageIv = (ImageView) findViewById(R.id.iv_age);
		TextView tv_age = (TextView) findViewById(R.id.tv_age);
		// The timestamp is first formatted as a date string because getAge takes that string; a
		// missing birth arrives as 0 and is passed through unchanged.
		String strBirth = TimeStampParser.timeStampToDateNorTime(birth);
		String age = TimeStampParser.getAge(strBirth);
		tv_age.setText(age);
		
		if(sex == 0){
			tv_age.setTextColor(getResources().getColor(R.color.nan));
			ageIv.setImageResource(R.drawable.nan);
			rlAge.setBackgroundResource(R.drawable.nan_age_shape);
		}else{
			tv_age.setTextColor(getResources().getColor(R.color.nv));
			ageIv.setImageResource(R.drawable.nv);
			rlAge.setBackgroundResource(R.drawable.nv_age_shape);
		}
		
		TextView resultTv = (TextView) findViewById(R.id.tv_result_id);
		// Only a pending request (0) keeps ll_deal visible; once decided, the bar is hidden and
		// tv_result_id reads "已拒绝" for 1 or "已通过" otherwise.
		if(relate == 0){
			findViewById(R.id.ll_deal).setVisibility(View.VISIBLE);
		}else if(relate == 1){
			findViewById(R.id.ll_deal).setVisibility(View.GONE);
			resultTv.setText("已拒绝");
		}else {
			findViewById(R.id.ll_deal).setVisibility(View.GONE);
			resultTv.setText("已通过");
		}
		
		SelsaVanTextView tv_apply_join_circle = (SelsaVanTextView) findViewById(R.id.tv_apply_join_circle);
		tv_apply_join_circle.setText("申请加入"+name);
		// The text just set is read back so that setColor can replace it with a spanned copy in
		// which the circle name is coloured.
		setColor(tv_apply_join_circle.getText().toString(), tv_apply_join_circle, name);
		
		SelsaVanTextView tv_apply_time = (SelsaVanTextView) findViewById(R.id.tv_apply_time);
		tv_apply_time.setText(""+TimeStampParser.getTimeDesc(createtime));
		
		SelsaVanTextView tv_apply_reason = (SelsaVanTextView) findViewById(R.id.tv_apply_reason);
		// Without this, string concatenation would print "null" after the label.
		if(content == null){
			content = "";
		}
		tv_apply_reason.setText("申请原因:"+content);
		
		SelsaVanTextView tv_refuse = (SelsaVanTextView) findViewById(R.id.tv_refuse);
		tv_refuse.setOnClickListener(this);
		
		SelsaVanTextView tv_confirm = (SelsaVanTextView) findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		
	}
	
	/**
	 * Colours every literal occurrence of keyword with font_color4; Pattern.quote makes characters
	 * such as '.' in a name match themselves. Example: text "申请加入Run.Club" with keyword "Run.Club"
	 * gets one span from 4 to 12. A null argument returns early and leaves the view's current
	 * text.
	 */
	private void setColor(String text,TextView view,String keyword) {
		if(text == null || keyword == null)
			return;
		Pattern regex = Pattern.compile(Pattern.quote(keyword));
		Matcher matcher = regex.matcher(text);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		while (matcher.find()) {
			builder.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.font_color4)), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(builder);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon://返回键
			setResult();
			break;
		
		case R.id.tv_refuse:	//拒绝
			/**拒绝对话框**/
			ActivityJoinRefuseDialog refuseDlg = new ActivityJoinRefuseDialog(this, new SelsaVanMsgListener() {
				@Override
				public void retuenResult(Object data, boolean isError) {
					if(!isError){
						// The dialog passes back the typed reason, and a refusal is sent only when
						// it reports no error.
						final String reason = (String)data;
						progressDlg.show();
						// Status 1 means refuse; on success the stored message's relate becomes 1,
						// so reopening this screen shows the refused label.
						CirclesMsgManager.verificateCircleMember(assign_id, user_id, 1, reason, new SelsaVanMsgListener2() {
							@Override
							public void retuenResult(Object data, Object data2, boolean isError) {
								progressDlg.dismiss();
								if(!isError){
									dao.updateJChildMessageRelate(id, 1);
									setResult();
								}else{
									// On failure data2 holds the server's return code as an
									// Integer. Codes 2 and 3 delete the stored message and close
									// the screen, and the error text in data is toasted on every
									// failure.
									int retcode = (Integer)data2;
									if(retcode == 2|| retcode == 3){
										dao.removeChildJMessage(id);
										setResult();
									}
									
									String msg = (String)data;
									T.ShortToast(msg);
								}
							}
						});
					}
				}
			});
			refuseDlg.show();
			break;
			
		case R.id.rl_look_circle://查看用户
			Intent intent = new Intent();
			intent.setClass(this, MsgUserDataActivity.class);
			intent.putExtra("target_user_id", user_id);
			startActivity(intent);
			break;
			
		case R.id.tv_confirm:	//同意
			progressDlg.show();
			// Approval sends status 2 with an empty reason and mirrors the refuse flow: relate
			// becomes 2 on success, and the same return-code handling applies on failure.
			CirclesMsgManager.verificateCircleMember(assign_id, user_id, 2, "", new SelsaVanMsgListener2() {
				@Override
				public void retuenResult(Object data, Object data2, boolean isError) {
					progressDlg.dismiss();
					if(!isError){
						dao.updateJChildMessageRelate(id, 2);
						setResult();
					}else{
						int retcode = (Integer)data2;
						if(retcode == 2|| retcode == 3){
							dao.removeChildJMessage(id);
							setResult();
						}
						
						String msg = (String)data;
						T.ShortToast(msg);
					}
				}
			});
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns result code 1 with an activityClass extra holding this class's simple name, then
	 * finishes. The back button and every decided or removed outcome leave through here.
	 */
	public void setResult(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "NotificationApplyJoinCircleActivity");
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}
	
}
