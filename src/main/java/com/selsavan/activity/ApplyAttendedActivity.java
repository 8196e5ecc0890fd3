/*
 * Shows one follow-request message received through the "msg" intent extra: the sender's avatar,
 * nickname, an age badge styled by sex, and either the accept and ignore buttons or a status label
 * chosen by the stored relation value. All clicks go through onClick. Ignoring writes relation 2
 * to the local message table. Confirming calls UserMsgManager.attentionUser and writes relation 1
 * only when its callback reports no error. Both paths end in setResult, which returns result code
 * 1 to the caller and closes the screen.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.db.JChildMessageDao;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.JChildMessage;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

/**
 * 关注于用户的消息，同意，查看用户，忽略
 */
public class ApplyAttendedActivity extends BaseActivity implements View.OnClickListener{
	private JChildMessage message = null;
	private JChildMessageDao dao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_apply_attened_activity);
		
		// The message must be supplied, because intiView reads its fields with no null check.
		message = (JChildMessage) getIntent().getSerializableExtra("msg");
		dao = new JChildMessageDao(ApplyAttendedActivity.this);
		
		intiView();
	}

	private void intiView()
	{
		//返回
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		
		//查看用户圈   
		RelativeLayout rl_look_circle = (RelativeLayout) findViewById(R.id.rl_look_circle);
		rl_look_circle.setOnClickListener(this);
		
		//头像
		CircularImage ci_headcon = (CircularImage) findViewById(R.id.ci_headcon);
		if (message.getHeadicon() != null) {
			// The avatar URL is rewritten to ask for a 100x100 version before the app's shared
			// loader displays it; without a headicon the view keeps its layout default.
			String small_headIcon = OssFileUrlParser.parseOssFileUrl(message.getHeadicon(), 100, 100);
			MyApp.getCCBmp().display(ci_headcon, small_headIcon);
		}
		
		//昵称
		SelsaVanTextView tv_nickname = (SelsaVanTextView) findViewById(R.id.tv_nickname);
		tv_nickname.setText(message.getNickname());
		
		//性别年龄
		RelativeLayout rlAge = (RelativeLayout) findViewById(R.id.rl_age);
		ImageView ageIv = (ImageView) findViewById(R.id.iv_age);
		TextView tv_age = (TextView) findViewById(R.id.tv_age);
		// The birth timestamp is first turned into a date string, because getAge works from that
		// string.
		String strBirth = TimeStampParser.timeStampToDateNorTime(message.getBirth());
		String age = TimeStampParser.getAge(strBirth);
		tv_age.setText(age);
		
		// Sex 0 uses the "nan" colour, icon and background; any other value uses the "nv" set.
		if(message.getSex() == 0)
		{
			tv_age.setTextColor(getResources().getColor(R.color.nan));
			ageIv.setImageResource(R.drawable.nan);
			rlAge.setBackgroundResource(R.drawable.nan_age_shape);
		}
		else
		{
			tv_age.setTextColor(getResources().getColor(R.color.nv));
			ageIv.setImageResource(R.drawable.nv);
			rlAge.setBackgroundResource(R.drawable.nv_age_shape);
		}
		
		TextView resultTv = (TextView) findViewById(R.id.tv_result_id);
		
		// Relation 0 means the request is not yet handled, so the buttons show. 1 shows the
		// followed label and any other value shows the ignored label, matching the 1 and 2 that
		// onClick writes.
		if(message.getRelation() == 0)
		{//uncheck
			findViewById(R.id.ll_deal).setVisibility(View.VISIBLE);
			resultTv.setVisibility(View.GONE);
		}
		else if(message.getRelation() == 1)
		{
			findViewById(R.id.ll_deal).setVisibility(View.GONE);
			resultTv.setVisibility(View.VISIBLE);
			resultTv.setText("已关注");
		}
		else
		{
			findViewById(R.id.ll_deal).setVisibility(View.GONE);
			resultTv.setVisibility(View.VISIBLE);
			resultTv.setText("已忽略");
		}
		
		
		
		//两个按钮
		TextView refuseTv = (TextView) findViewById(R.id.tv_refuse);
		TextView confimTv = (TextView) findViewById(R.id.tv_confirm);
		
		refuseTv.setOnClickListener(this);
		confimTv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.rl_look_circle:
		{
			Intent intent = new Intent();
			intent.setClass(this, MsgUserDataActivity.class);
			intent.putExtra("target_user_id", message.getUser_id());
			startActivity(intent); 
		}
			break;
		case R.id.tv_refuse://拒绝
		
			if(message != null)
			{
				// Ignoring only updates the local row; no server call is made.
				dao.updateJChildMessageRelate(message.getId(),2);
				setResult();
			}
			break;
		case R.id.tv_confirm://关注
			
			// The local row becomes 1 only after the server reports success. On error, data is
			// cast to String and toasted, and the screen stays open so the user can retry.
			UserMsgManager.attentionUser(message.getUser_id(), new SelsaVanMsgListener() {
				
				@Override
				public void retuenResult(Object data, boolean isError) {
					if(!isError)
					{
						dao.updateJChildMessageRelate(message.getId(),1);
						
						setResult();
					}
					else
					{
						String msg = (String) data; 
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
	 * Result code 1 plus the "activityClass" tag lets the caller's onActivityResult tell which
	 * screen answered; finish then closes this one.
	 */
	public void setResult()
	{
		Intent intent = new Intent();  
		//把返回数据存入Intent  
		Bundle bundle  = new Bundle();
		bundle.putString("activityClass", "ApplyAttendedActivity");
		intent.putExtras(bundle); 
		setResult(1, intent); 
		finish(); 
	}
}
