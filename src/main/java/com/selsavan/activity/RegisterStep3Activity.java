/*
 * Final registration step: takes the phone and password passed from the previous step, asks for a
 * nickname and sex, and posts all four to the register endpoint. On a reply code of 0, the
 * returned User gets the passed password and goes through LoginActivity.loginSuccess with no
 * community, which completes the chat sign-in and leaves this flow. Otherwise the server message
 * or exception text is shown as a toast and the screen stays open.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.common.URLs;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.dialog.SelectedGenderDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.User;
import com.selsavan.tools.T;
import com.selsavan.util.UIUtil;

/**
 * 注册最后一步：填写昵称和性别，注册成功后直接登录
 */
public class RegisterStep3Activity extends BaseActivity implements View.OnClickListener {
	private EditText etNickname;
	private TextView tvSex;
	// 0 男 1 女
	private int sex = 0;
	private String phoneNum, password;
	private LoadProgressDialog progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step3);
		phoneNum = getIntent().getStringExtra("phoneNum");
		// Sent unchanged in the request and later used as the chat password; this screen does no
		// hashing of its own.
		password = getIntent().getStringExtra("password");
		((TextView) findViewById(R.id.activity_name)).setText("注册");
		etNickname = (EditText) findViewById(R.id.et_nickname);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvSex.setOnClickListener(this);
		UIUtil.LimitWordNum(etNickname, 12);
		findViewById(R.id.rl_back_icon).setOnClickListener(this);
		findViewById(R.id.btn_next_step).setOnClickListener(this);
		progressDlg = new LoadProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.btn_next_step:
			register();
			break;
		case R.id.tv_sex:
			new SelectedGenderDialog(this, new SelsaVanMsgListener() {
				@Override
				public void retuenResult(Object data, boolean isConfirm) {
					if (isConfirm) {
						// The dialog returns the chosen code; cancelling keeps the previous
						// choice, which starts at 0.
						sex = (Integer) data;
						// Any value other than 1 is shown as male.
						tvSex.setText(sex == 1 ? "女" : "男");
					}
				}
			}).show();
			break;
		default:
			break;
		}
	}

	private void register() {
		String nickname = etNickname.getText().toString().trim();
		// Only emptiness is checked here, since the input limit already caps length at 12.
		if (nickname.length() == 0) {
			T.ShortToast("请输入昵称");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("phone", phoneNum);
		params.put("password", password);
		params.put("nickname", nickname);
		params.put("sex", String.valueOf(sex));
		progressDlg.setMessage("正在注册...");
		progressDlg.show();
		MyApp.getApiClient().post(URLs.USER_REGISTER, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					if (obj.getIntValue("code") == 0) {
						User user = JSON.parseObject(obj.getString("data"), User.class);
						user.setPassword(password);
						// loginSuccess takes over the still-visible dialog and dismisses it when
						// the chat login ends.
						LoginActivity.loginSuccess(RegisterStep3Activity.this, user, null, progressDlg);
					} else {
						progressDlg.dismiss();
						T.ShortToast(obj.getString("msg"));
					}
				} catch (Exception e) {
					// Parse failures, such as a null user from a missing data field, land here.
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
}
