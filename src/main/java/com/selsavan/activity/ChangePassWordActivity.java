/*
 * Lets a signed-in user change the login password. commit checks the three fields and, only when
 * all pass, sends MD5 digests of the old and new passwords to the update endpoint, with a progress
 * dialog shown until the reply arrives. A reply code of 0 closes the screen. Any other code, or a
 * network failure, leaves the screen open and shows a toast.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.common.URLs;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.tools.MD5Util;
import com.selsavan.tools.T;
import com.selsavan.util.UIUtil;
import com.selsavan.util.ValidatorUtil;

/**
 * 修改登录密码：原密码与新密码
 */
public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {
	private EditText etOldPsw, etNewPsw, etOnceNewPsw;
	private LoadProgressDialog progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass_word);
		etOldPsw = (EditText) findViewById(R.id.et_old_psw);
		etNewPsw = (EditText) findViewById(R.id.et_new_psw);
		etOnceNewPsw = (EditText) findViewById(R.id.et_once_new_psw);
		// Caps each field at 16 characters, the same upper bound commit checks.
		UIUtil.LimitWordNum(etOldPsw, 16);
		UIUtil.LimitWordNum(etNewPsw, 16);
		UIUtil.LimitWordNum(etOnceNewPsw, 16);
		findViewById(R.id.rl_back_icon).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		progressDlg = new LoadProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.btn_commit:
			commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one toast appears; for
	 * example, an empty old password is reported even when the two new entries also differ.
	 */
	private void commit() {
		String oldPsw = etOldPsw.getText().toString().trim();
		String newPsw = etNewPsw.getText().toString().trim();
		if (oldPsw.length() == 0) {
			T.ShortToast("请输入原密码");
		} else if (!newPsw.equals(etOnceNewPsw.getText().toString().trim())) {
			T.ShortToast("两次输入的密码不一致");
		} else if (newPsw.length() < 6 || newPsw.length() > 16) {
			T.ShortToast("密码长度必须是6至16位");
		} else if (!ValidatorUtil.validPwd(newPsw)) {
			T.ShortToast("密码只能由数字和字母组成");
		} else {
			AjaxParams params = new AjaxParams();
			// Both passwords are sent only as 32-character MD5 digests.
			params.put("old_password", MD5Util.get32MD5(oldPsw));
			params.put("password", MD5Util.get32MD5(newPsw));
			progressDlg.setMessage("正在修改密码...");
			progressDlg.show();
			MyApp.getApiClient().post(URLs.GET_UPDATE_USER_PWD_URL, params, new BaseAjaxCallBack<String>() {
				@Override
				protected void onMySuccess(String result) {
					// Dismissed on the success path and the failure path alike, so the dialog does
					// not outlast the request.
					progressDlg.dismiss();
					JSONObject obj = JSON.parseObject(result);
					if (obj.getIntValue("code") == 0) {
						T.ShortToast("修改成功");
						finish();
					} else {
						T.ShortToast(obj.getString("msg"));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					progressDlg.dismiss();
					T.ShortToast("网络信号不给力，请您稍后再试");
				}
			});
		}
	}
}
