/*
 * Shows the name of the app's current community and offers two ways to apply to it: an invitation
 * code or identity verification. Each way opens its own screen and closes this one, and the screen
 * also closes during setup when no current community is set.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.widgets.SelsaVanTextView;

/**
 * 我的圈子里申请加入圈子或者认证身份
 */
public class ApplyCommunityActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_community);
		init();
	}
	
	private void init(){
		initView();
	}
	
	private void initView(){
		findViewById(R.id.rl_back_icon).setOnClickListener(this);
		
		RelativeLayout rl_invitation_code = (RelativeLayout)findViewById(R.id.rl_invitation_code);
		rl_invitation_code.setOnClickListener(this);
		RelativeLayout rl_identification_info = (RelativeLayout)findViewById(R.id.rl_identification_info);
		rl_identification_info.setOnClickListener(this);
		SelsaVanTextView tv_circle_more = (SelsaVanTextView)findViewById(R.id.tv_circle_name);
		//当前圈子信息
		if(MyApp.getInstance().getCurCommunity() == null){
			// Closes before the name is read, because getCurCommunity() would return null below;
			// the click listeners set above stay attached but the screen is finishing.
			finish();
			return;
		}
		String name = MyApp.getInstance().getCurCommunity().getCommunity_name();
		
		tv_circle_more.setText(name);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.rl_invitation_code:
			Intent intent = new Intent(ApplyCommunityActivity.this,ApplyInvitationCodeActivity.class);
			startActivity(intent);
			// Finishing after startActivity removes this chooser from the back stack, so pressing
			// back on the next screen does not return here.
			finish();
			break;
		case R.id.rl_identification_info:
			Intent intent1 = new Intent(ApplyCommunityActivity.this,ApplyDataIdentificationActivity.class);
			startActivity(intent1);
			finish();
			break;
		default:
			break;
		}
	}

}
