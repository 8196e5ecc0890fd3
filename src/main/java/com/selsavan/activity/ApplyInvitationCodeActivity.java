/*
 * Submits an invitation code to join a private community. Commit with an empty field shows an
 * error dialog; otherwise postData shows a progress dialog and posts the trimmed code. A code of 0
 * creates a member message through ParseJMessage and closes the screen, code 106 shows the error
 * dialog, and any other code toasts the server's msg.
 */
package com.selsavan.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.msgs.ParseJMessage;
import com.selsavan.tools.T;
import com.selsavan.widgets.SelsaVanTextView;

/**
 * 申请加入私有圈子
 */
public class ApplyInvitationCodeActivity extends BaseActivity implements OnClickListener {
	private EditText et_invitation_con;
	/**
	 * Created once in onCreate and reused by each postData call.
	 */
	private LoadProgressDialog progressDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_invitation_code);
		progressDlg = new LoadProgressDialog(this);
		init();
	}
	
	private void init(){
		initView();
	}
 	
	private void initView(){
		RelativeLayout iv_back = (RelativeLayout)findViewById(R.id.rl_back_icon);	
		iv_back.setOnClickListener(this);
		
		SelsaVanTextView tv_commit = (SelsaVanTextView)findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);
		
		et_invitation_con = (EditText)findViewById(R.id.et_invitation_con);
	}
	
	private void postData(){
		// The code is trimmed here but checked untrimmed in onClick, so input of only spaces
		// passes that check and sends an empty code.
		String invitation_code = et_invitation_con.getText().toString().trim();
		String url = "http://app.server.example/AppServer/apply/joinCommunityByInvitation";
		progressDlg.setMessage("正在提交验证码...");
		progressDlg.show();
		AjaxParams params = new AjaxParams();
		params.put("invitation_code", new StringBuilder(String.valueOf(invitation_code)).toString());
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				progressDlg.dismiss();
				final JSONObject object = JSON.parseObject(result);
				int code = object.getIntValue("code");
				String msg = object.getString("msg");
				if(code == 0){
					// Runs before the toast and finish, once the server returns code 0.
					ParseJMessage.createOpMemberMessage();
					T.ShortToast("验证成功");
					finish();
				}else if(code == 106){//验证码错误
					final Dialog dialog = new Dialog(ApplyInvitationCodeActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// tv_content is not set here, so the dialog shows the layout's own text,
					// unlike the empty-input dialog in onClick.
					View view = LayoutInflater.from(ApplyInvitationCodeActivity.this).inflate(R.layout.dialog_error_info, null);
					ImageView iv_cancel = (ImageView)view.findViewById(R.id.iv_cancel);
					iv_cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setContentView(view);
					dialog.show();
				}else{
					T.ShortToast(msg);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Beyond the base class's handling, a failure only dismisses the progress dialog;
				// no toast is shown here.
				progressDlg.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.tv_commit:
			// TextUtils.isEmpty is true for an empty field only, so postData runs for any other
			// input.
			if(TextUtils.isEmpty(et_invitation_con.getText().toString())){
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_error_info, null);
				SelsaVanTextView tv_content = (SelsaVanTextView)view.findViewById(R.id.tv_content);
				ImageView iv_cancel = (ImageView)view.findViewById(R.id.iv_cancel);
				iv_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Fills the shared error layout with the prompt to enter an invitation code.
				tv_content.setText("请填写邀请码");
				dialog.setContentView(view);
				dialog.show();
			}else{
				postData();
			}
			
			break;
		default:
			break;
		}
	}

}
