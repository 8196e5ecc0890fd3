/*
 * Second step of password recovery: it takes the phone and verification code passed by
 * ForgetPassWordActivity as intent extras and has the user type a new password twice. It then
 * posts the MD5 of the password with both extras to the reset endpoint. On a zero result code the
 * screen closes; otherwise the server's message is shown.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.tools.MD5Util;
import com.selsavan.tools.T;
import com.selsavan.util.UIUtil;

public class ForgetPassWordActivity2 extends BaseActivity implements View.OnClickListener{

	private EditText et_new_psw,et_once_new_psw;
	private String phone,identify_code;
	
	private LoadProgressDialog progressDlg;
	
	private String password,password_new;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass_word2);
		identify_code = this.getIntent().getStringExtra("identify_code");
		init();
		progressDlg = new LoadProgressDialog(this);

	}
	
	private void init(){
		phone = this.getIntent().getStringExtra("phone");
		Button btn_commit = (Button) findViewById(R.id.btn_next_step);
		btn_commit.setOnClickListener(this);
		
		RelativeLayout iv_back_icon = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back_icon.setOnClickListener(this);

		// The layout reuses the first step's view ids, so the new password is typed into
		// et_user_phone_num and the confirmation into et_verification_code.
		et_new_psw = (EditText) findViewById(R.id.et_user_phone_num);

		et_once_new_psw  = (EditText) findViewById(R.id.et_verification_code);
		
		
		UIUtil.LimitWordNum(et_new_psw, 20);
		UIUtil.LimitWordNum(et_once_new_psw, 20);
	}
	

	private void requestData(){
		String url = "http://app.bookapp.example/AppServer/user/forgotPwd";
		 AjaxParams params = new AjaxParams();
		 params.put("phone", phone);
		 params.put("password", password);
		 params.put("identify_code", identify_code);
		
		 progressDlg.setMessage("正在设置密码...");
		 progressDlg.show();
		 
		
		 MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

		 @Override
		 protected void onMySuccess(String result) {
		 progressDlg.dismiss();
		 
		 try {
			JSONObject object = JSON.parseObject(result);
			int code = object.getIntValue("code");
			// Code 0 means the reset succeeded; finishing goes back to whatever screen was below,
			// since the first step already finished itself.
			if(code ==0){
				T.ShortToast("修改成功");
				ForgetPassWordActivity2.this.finish();
			}
			else {
				String msg = object.getString("msg");
				T.ShortToast(msg);
			}
		} catch (Exception e) {
			T.ShortToast(e.getMessage());
		}

		 }

		 @Override
		 public void onFailure(Throwable t, int errorNo,String strMsg) {
		 super.onFailure(t, errorNo, strMsg);
		 T.ShortToast( "网络信号不给力，请您稍后再试");
		 progressDlg.dismiss();

		 }

		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:  // 返回操作
			finish();
			break;
		case R.id.btn_next_step:
			password = et_new_psw.getText().toString();
			password_new = et_once_new_psw.getText().toString();
			
			// Length is checked before the two entries are compared, so a short password gets the
			// six-character message even when both boxes match; for example "abc" typed twice
			// fails on length.
			if(password.length()<6){
				T.ShortToast("用户密码至少6位");
			}else if(!password.equals(password_new)){
				T.ShortToast("确认密码必须和密码一致");
			}else {
				// The hash replaces the plain text in password before requestData reads it, so
				// only the value from MD5Util.get32MD5 is sent.
				password = MD5Util.get32MD5(password);
				requestData();
			}
			break;
		default:
			break;
		}
		
	}

}
