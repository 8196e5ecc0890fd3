/*
 * Lets a user view and change who may chat and who may post in a circle, identified by the
 * "circle_id" intent extra. On creation it wires four click targets and asks the server for the
 * current chat_speech and post values, labeling each as master-and-admin or all members. Tapping a
 * row records in settingType which setting is being edited and opens a selection dialog, whose
 * result updates the matching field and label. Submitting sends both values with the current
 * user's id and closes the screen once the server answers with code 0.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.ChatPostPermissionSelectDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.tools.T;
import com.selsavan.widgets.SelsaVanTextView;

public class ChatPostPermissionSettingActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout ivBackIcon;
	/**
	 * Read from the "circle_id" intent extra, so it is 0 when the extra is absent; both requests
	 * send it as a string.
	 */
	private long circle_id;
	
	private SelsaVanTextView rctvPostPermission;
	private SelsaVanTextView rctvChatPermission;
	private RelativeLayout rlPostPermissionSetting;
	private RelativeLayout rlChatPermissionSetting;
	private TextView etDataCommint;
	
	//1 表示发布权限设置  0表示聊天权限设置
	private int postPermission = 0;//默认所有人有发布动态的权限
	private int chatPermission = 0;//默认所有人有聊天权限
	
	//设置类型
	private int settingType;
	
	private ChatPostPermissionSelectDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat_post_permission_setting);
		circle_id = getIntent().getLongExtra("circle_id", 0);
		ivBackIcon = (RelativeLayout)findViewById(R.id.rl_back_icon);
		rlChatPermissionSetting = (RelativeLayout)findViewById(R.id.rl_chat_permission_setting);
		rlPostPermissionSetting = (RelativeLayout)findViewById(R.id.rl_post_permission_setting);
		rctvChatPermission = (SelsaVanTextView)findViewById(R.id.rctv_chat_permission);
		rctvPostPermission = (SelsaVanTextView)findViewById(R.id.rctv_post_permission);
		etDataCommint = (TextView)findViewById(R.id.et_data_commint);
		
		ivBackIcon.setOnClickListener(this);
		rlChatPermissionSetting.setOnClickListener(this);
		rlPostPermissionSetting.setOnClickListener(this);
		etDataCommint.setOnClickListener(this);
		
		initValue();
	}

	/**
	 * Code 0 with a non-null data object overwrites both fields and labels. A non-zero code only
	 * shows the server's msg, and a null data object leaves both fields at their defaults of 0.
	 * Any value other than MASTER_AND_ADMIN is labeled as all members.
	 */
	private void initValue() {
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id+"");
		MyApp.getApiClient().post("http://app.circles.example/AppServer/circle/getSpeechAllow", params, new BaseAjaxCallBack<String>(){

			@Override
			protected void onMySuccess(String result) {
				JSONObject obj = JSON.parseObject(result);
				int code = obj.getIntValue("code");
				String msg = obj.getString("msg");
				if(code==0){
					JSONObject data = obj.getJSONObject("data");
					if(data!=null){
						chatPermission = data.getIntValue("chat_speech");
						postPermission = data.getIntValue("post");
						if(chatPermission==ChatPostPermissionSelectDialog.MASTER_AND_ADMIN){
							rctvChatPermission.setText(R.string.master_and_admin);
						}else{
							rctvChatPermission.setText(R.string.all_member);
						}
						
						if(postPermission==ChatPostPermissionSelectDialog.MASTER_AND_ADMIN){
							rctvPostPermission.setText(R.string.master_and_admin);
						}else{
							rctvPostPermission.setText(R.string.all_member);
						}
					}
				}else{
					T.ShortToast(msg);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast(strMsg);
			}

		});
		
	}

	@Override
	public void onClick(View v) {
		// settingType has to be set before showDialog runs, because the dialog is built with it
		// and its callback reads it to pick which field to update.
		switch(v.getId()){
		case R.id.rl_post_permission_setting:
			settingType = 1;
			showDialog();
			break;
		case R.id.rl_chat_permission_setting:
			settingType = 0;
			showDialog();
			break;
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.et_data_commint:
			commint();
			break;
		}
	}

	private void showDialog() {
		dialog = new ChatPostPermissionSelectDialog(this,settingType, new SelsaVanMsgListener(){
			@Override
			public void retuenResult(Object result, boolean isError) {
				// The cast assumes the dialog returns an Integer. A value matching neither
				// constant is still stored, but the label keeps its previous text.
				if(!isError){
					if(settingType==1){
						postPermission = (Integer)result;
						if(postPermission==ChatPostPermissionSelectDialog.ALL_MEMBER){
							rctvPostPermission.setText(R.string.all_member);
						}else if(postPermission==ChatPostPermissionSelectDialog.MASTER_AND_ADMIN){
							rctvPostPermission.setText(R.string.master_and_admin);
						}
					}else if(settingType==0){
						chatPermission = (Integer)result;
						if(chatPermission==ChatPostPermissionSelectDialog.ALL_MEMBER){
							rctvChatPermission.setText(R.string.all_member);
						}else if(chatPermission==ChatPostPermissionSelectDialog.MASTER_AND_ADMIN){
							rctvChatPermission.setText(R.string.master_and_admin);
						}
					}
				}
				
			}
			
		});
		dialog.show();
	}
	
	/**
	 * Both permissions are always sent, so a setting the user never touched is re-sent with its
	 * loaded value, or with the default 0 if loading failed. Only code 0 closes the screen; any
	 * other code keeps it open and shows the server's msg.
	 */
	private void commint(){//提交权限设置
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApp.getUser_2().getUser_id()+"");
		params.put("circle_id", circle_id+"");
		params.put("chat_speech", chatPermission+"");
		params.put("post", postPermission+"");
		MyApp.getApiClient().post("http://app.circles.example/AppServer/circle/setSpeechAllow", params, new BaseAjaxCallBack<String>(){

			@Override
			protected void onMySuccess(String result) {
				JSONObject obj = JSON.parseObject(result);
				int code = obj.getIntValue("code");
				String msg = obj.getString("msg");
				if(code==0){
					T.ShortToast("设置成功");
					ChatPostPermissionSettingActivity.this.finish();
				}else{
					T.ShortToast(msg);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast(strMsg);
			}

		});
	}

}
