/*
 * Second registration step: takes the phone number and type from the launching Intent and has the
 * user type a password twice. Pressing next checks the pair and opens RegisterStep3Activity with
 * the number, the type and the value MD5Util.get32MD5 returns for the password. The verification
 * code passed by step 1 is not read here.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.tools.MD5Util;
import com.selsavan.tools.T;
import com.selsavan.util.UIUtil;
import com.selsavan.util.ValidatorUtil;

/**
 * 设置登录密码
 * 
 */
public class RegisterStep2Activity extends BaseActivity implements View.OnClickListener {
	private EditText etLoginPassword, etConfirmPassword;
	private TextView activityName;
	private Button btnNextStep;
	private RelativeLayout ivBackIcon;
	private String password, phoneNum, confirmPassword;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_password);
		phoneNum = getIntent().getStringExtra("phoneNum");
		type =getIntent().getIntExtra("type", 0);
		etLoginPassword = (EditText) findViewById(R.id.et_login_password);
		etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
		btnNextStep = (Button) findViewById(R.id.btn_next_step);
		ivBackIcon = (RelativeLayout) findViewById(R.id.rl_back_icon);
		activityName = (TextView) findViewById(R.id.activity_name);
		if (type == 0) {
			activityName.setText("注册");
		} else if (type == 1) {
			activityName.setText("注册");
		}
		btnNextStep.setOnClickListener(this);
		ivBackIcon.setOnClickListener(this);
		// 16 is also the upper bound validate enforces, so in practice the length rule stops only
		// passwords that are too short.
		UIUtil.LimitWordNum(etLoginPassword, 16);
		UIUtil.LimitWordNum(etConfirmPassword, 16);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void validate() {
		password = etLoginPassword.getEditableText().toString().trim();
		confirmPassword = etConfirmPassword.getEditableText().toString().trim();
		// Checked in order: the entries must match, the length must be 6 to 16, then validPwd must
		// accept it. Two empty entries match each other and are stopped by the length check.
		if (!password.equals(confirmPassword)) {
			T.ShortToast("两次输入的密码不一致");
		} else if (password.length() < 6 || password.length() > 16) {
			T.ShortToast("密码长度必须是6至16位");
		} else if (!ValidatorUtil.validPwd(password)) {
			T.ShortToast("密码只能由数字和字母组成");
		} else {
			// The field is overwritten, so from here on it no longer holds the typed text.
			password = MD5Util.get32MD5(password);
			Intent intent = new Intent(this, RegisterStep3Activity.class);
			intent.putExtra("phoneNum", phoneNum);
			intent.putExtra("password", password);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.btn_next_step:
			validate();
			break;
		default:
			break;
		}
	}

}
