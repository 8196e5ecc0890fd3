/*
 * Signs a user in with phone and password, and provides loginSuccess, the finishing step that
 * registration also uses. login validates the fields, posts the phone and the MD5 of the password,
 * and on a reply code of 0 builds the User, stores the hash on it and passes it with any community
 * to loginSuccess, leaving the dialog open. loginSuccess saves the user in memory and cache, sets
 * or clears the current community, then logs into the chat service with the user's rc_id and
 * stored password. Only after that succeeds does it open the community picker or the main screen
 * and close the other screens.
 */
package com.selsavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.selsavan.R;
import com.selsavan.app.AppManager;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.common.URLs;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.User;
import com.selsavan.tools.MD5Util;
import com.selsavan.tools.T;
import com.selsavan.util.ValidatorUtil;

import java.util.List;

/**
 * 手机号密码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPhone, etPassword;
	private LoadProgressDialog progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		etPhone = (EditText) findViewById(R.id.et_user_phone_num);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_psw).setOnClickListener(this);
		progressDlg = new LoadProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			Intent intent = new Intent(this, RegisterStep1Activity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.tv_forget_psw:
			startActivity(new Intent(this, ForgetPassWordActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		String phone = etPhone.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		// Phone is checked first, so an invalid phone is reported even when the password is also
		// empty.
		if (!ValidatorUtil.validPhone(phone)) {
			T.ShortToast("手机号码的格式不正确");
			return;
		} else if (password.length() == 0) {
			T.ShortToast("请输入密码");
			return;
		}
		// Kept final so the reply handler can attach this same hash to the returned user.
		final String md5Pwd = MD5Util.get32MD5(password);
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("password", md5Pwd);
		progressDlg.setMessage("正在登录...");
		progressDlg.show();
		MyApp.getApiClient().post(URLs.USERS_LOGIN, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				// Any parse error, including a missing data field that leaves user null, is caught
				// here; the dialog is dismissed and the exception message is shown.
				try {
					JSONObject obj = JSON.parseObject(result);
					if (obj.getIntValue("code") == 0) {
						User user = JSON.parseObject(obj.getString("data"), User.class);
						user.setPassword(md5Pwd);
						String community = obj.getString("community");
						// The dialog stays open; loginSuccess dismisses it when the chat login
						// ends.
						loginSuccess(LoginActivity.this, user,
								community == null ? null : JSON.parseObject(community, CommunityModel.class), progressDlg);
					} else {
						progressDlg.dismiss();
						T.ShortToast(obj.getString("msg"));
					}
				} catch (Exception e) {
					progressDlg.dismiss();
					T.ShortToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDlg.dismiss();
				T.ShortToast("网络信号不给力，请您稍后再试");
			}
		});
	}

	/**
	 * 保存登录用户（同注册完成），登录聊天系统后进入主页面；没有社区时先选社区
	 */
	static void loginSuccess(final Activity act, User user, CommunityModel community, final LoadProgressDialog dlg) {
		// The user is saved before the chat login starts, so it stays stored even if that login
		// fails.
		MyApp.setUser(user);
		MyApp.getCache().put("login_user", JSON.toJSONString(user));
		if (community != null) {
			MyApp.getInstance().setCommunity(community);
		} else {
			MyApp.getInstance().clearCommunityCache();
		}
		// The chat account name is the numeric rc_id as text, and its password is whatever the
		// user carries: the MD5 hash from login, or the password passed through registration.
		final String username = String.valueOf(user.getRc_id());
		final String password = user.getPassword();
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Runs on the SDK's thread, so the UI work below is posted to act.
				MyApp.getInstance().setUserName(username);
				MyApp.getInstance().setPassword(password);
				// Conversation loading and block-list sync are allowed to fail silently; sign-in
				// continues either way.
				try {
					EMChatManager.getInstance().loadAllConversations();
					List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
					EMContactManager.getInstance().saveBlackList(blackList);
				} catch (Exception e) {
				}
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dlg.dismiss();
						// A community id of 0 sends the user to pick a nearby community before
						// reaching the main screen.
						Intent intent = new Intent(act, MyApp.getInstance().getCommunityId() == 0
								? CommunityNearbyActivity.class : MainActivity.class);
						act.startActivity(intent);
						// The new screen has not yet run onCreate when this is called, so it is
						// not in the stack that finishAllActivity closes, while act and the
						// earlier screens are.
						AppManager.getAppManager().finishAllActivity();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dlg.dismiss();
						T.ShortToast(message);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
