/*
 * Collects a phone number and a six-digit SMS code as the first registration step. Tapping the
 * send label checks the number and posts it to the server. When the reply's code is 0, a Timer
 * starts whose ticks go through the Handler to run a countdown on that label. Tapping next checks
 * both fields and the agreement toggle, then posts them for checking; on code 0 it opens
 * RegisterStep2Activity with the type, number and code. onDestroy stops the shared Timer and
 * Handler so no tick reaches the views after the screen is gone.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.tools.StringUtils;
import com.selsavan.tools.T;
import com.selsavan.util.ValidatorUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机号码
 * 
 */
public class RegisterStep1Activity extends BaseActivity implements View.OnClickListener {
	private EditText etUserPhoneNum, etVerificationCode;
	private TextView titleName, tvSendVerificationCode,
			tvAgreeProtocol;
	private Button btnNextStep;
	private String verificationCode, phoneNum;
	private RelativeLayout rlBackIcon;
	private ImageView ivAgree;
	private LoadProgressDialog progressDlg;
	/**
	 * Read from the launching Intent in onCreate and forwarded unchanged to step 2.
	 */
	private int type = 0; // 类型,由启动方传入
	/**
	 * Agreement state flipped by tapping ivAgree; validate refuses to continue while it is false.
	 */
	private Boolean isSelect = true; // 默认选中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_phone_num);
		// Defaults to 0 when the launcher supplies no type.
		type = getIntent().getIntExtra("type", 0);
		etUserPhoneNum = (EditText) findViewById(R.id.et_user_phone_num);
		etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
		tvSendVerificationCode = (TextView) findViewById(R.id.tv_send_verification_code);
		btnNextStep = (Button) findViewById(R.id.btn_next_step);
		tvAgreeProtocol = (TextView) findViewById(R.id.tv_agree_protocol);
		rlBackIcon = (RelativeLayout) findViewById(R.id.rl_back_icon);
		titleName = (TextView) findViewById(R.id.activity_name);
		// Both known type values set the same title; any other value leaves the layout's title
		// text as it is.
		if (type == 0) {
			titleName.setText("注册");
		} else if (type == 1) {
			titleName.setText("注册");
		}
		progressDlg = new LoadProgressDialog(RegisterStep1Activity.this);

		btnNextStep.setOnClickListener(this);
		rlBackIcon.setOnClickListener(this);
		tvAgreeProtocol.setOnClickListener(this);
		tvSendVerificationCode.setOnClickListener(this);
		// Caps input at 11 characters for the phone and 6 for the code; the 6 matches the
		// six-digit rule stated in validate's message.
		LimitWordNum(etUserPhoneNum, 11);
		LimitWordNum(etVerificationCode, 6);
		ivAgree = (ImageView) findViewById(R.id.iv_agree);
		ivAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelect) {// 取消同意
					isSelect = false;
					ivAgree.setBackgroundResource(R.drawable.agree_icon_bg_shape2);
					ivAgree.setImageResource(R.drawable.disagree);
				} else {// 同意
					isSelect = true;
					ivAgree.setBackgroundResource(R.drawable.agree_icon_bg_shape);
					ivAgree.setImageResource(R.drawable.agree);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The timer is only created after a successful send, so it may still be null here.
		if (timer != null) {
			timer.cancel();
		}
		// Drops queued countdown ticks so handleMessage never updates the label of a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void sendVerificationCode() {
		phoneNum = etUserPhoneNum.getEditableText().toString().trim();
		if (StringUtils.isEmpty(phoneNum)) {
			T.ShortToast("请输入手机号码");
		} else if (!ValidatorUtil.validPhone(phoneNum)) {
			T.ShortToast("手机号码的格式不正确");
		} else {
			// The dialog is dismissed in both callbacks, and before parsing, so a malformed reply
			// still closes it.
			progressDlg.setMessage("正在获取验证码...");
			progressDlg.show();
			AjaxParams params = new AjaxParams();
			params.put("phone", phoneNum);
			MyApp.getApiClient().post("http://app.sample.example/AppServer/user/sendIdentifyCode", params,
					new BaseAjaxCallBack<String>() {
						@Override
						protected void onMySuccess(String result) {
							try {
								progressDlg.dismiss();
								JSONObject obj = JSON.parseObject(result);
								int code = obj.getIntValue("code");
								// Only code 0 starts the countdown; otherwise the server's msg is
								// shown and the label stays enabled for another try.
								if (code == 0) {// 发送成功
									verificationCodeSuccess();
								} else {// 发送失败
									String msg = obj.getString("msg");
									T.ShortToast(msg);
								}
							} catch (Exception e) {
								// A reply that cannot be parsed as JSON ends up here and shows the
								// exception's message.
								T.ShortToast(e.getMessage());
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							progressDlg.dismiss();
							T.ShortToast("请检查网络");
						}
					});
		}
	}

	/**
	 * 验证账号是否合法
	 */
	private void validate() {
		// Both fields are trimmed, so leading and trailing spaces are ignored by every check below
		// and by what is sent.
		verificationCode = etVerificationCode.getEditableText().toString()
				.trim();
		phoneNum = etUserPhoneNum.getEditableText().toString().trim();
		// Checks run in order and stop at the first failure: empty phone, bad phone, empty code,
		// bad code, then the agreement toggle. The server is asked to check the code only when all
		// of them pass.
		if (StringUtils.isEmpty(phoneNum)) {
			T.ShortToast("请输入手机号码");
		} else if (!ValidatorUtil.validPhone(phoneNum)) {
			T.ShortToast("手机号码的格式不正确");
		} else if (StringUtils.isEmpty(verificationCode)) {
			T.ShortToast("请输入验证码");
		} else if (!ValidatorUtil.validCode(verificationCode)) {
			T.ShortToast("验证码必须为6位数字");
		} else if (!isSelect) {
			T.ShortToast("请先阅读协议");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("phone", phoneNum);
			params.put("identify_code", verificationCode);
			progressDlg.show();
			MyApp.getApiClient().post("http://app.sample.example/AppServer/user/checkIdentifyCode", params,
					new BaseAjaxCallBack<String>() {
						@Override
						protected void onMySuccess(String result) {
							try {
								progressDlg.dismiss();
								JSONObject obj = JSON.parseObject(result);
								int code = obj.getIntValue("code");
								// On code 0 the checked number and code are carried forward to
								// step 2 together with the type.
								if (code == 0) {
									Intent intent = new Intent(
											RegisterStep1Activity.this,
											RegisterStep2Activity.class);
									intent.putExtra("type", type);
									intent.putExtra("phoneNum", phoneNum);
									intent.putExtra("verificationCode",
											verificationCode);
									startActivity(intent);
								} else {
									String msg = obj.getString("msg");
									T.ShortToast(msg);
								}
							} catch (Exception e) {
								T.ShortToast(e.getMessage());
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							progressDlg.dismiss();
							T.ShortToast("请检查网络");
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the four views registered in onCreate; ivAgree has its own listener.
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.tv_send_verification_code:
			sendVerificationCode();
			break;
		case R.id.btn_next_step:
			validate();
			break;
		case R.id.tv_agree_protocol:
			Intent intent = new Intent(this, UserProtocolActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 限制输入字符的个数
	 * 
	 * @param editText
	 * @param maxWords 最大可输入字符数
	 */
	public void LimitWordNum(final EditText editText, final int maxWords) {
		if (editText != null) {
			editText.addTextChangedListener(new TextWatcher() {
				// Holds the CharSequence passed to beforeTextChanged; its length is what
				// afterTextChanged compares with maxWords.
				private CharSequence temp;// 监听前的文本
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					temp = s;
				}

				@Override
				public void afterTextChanged(Editable s) {
					/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
					selectionStart = editText.getSelectionStart();
					selectionEnd = editText.getSelectionEnd();
					// Over the limit, the text from one before the cursor start to the cursor end
					// is removed and written back. For example, with maxWords 11 and a twelfth
					// digit typed at the end, that twelfth digit is deleted.
					if (temp.length() > maxWords) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						editText.setText(s);
						editText.setSelection(tempSelection);// 恢复光标位置
					}
				}
			});
		}
	}

	/**
	 * 发送短信验证码成功之后的操作
	 */
	private void verificationCodeSuccess() {
		// A new Timer is made per successful send. Its thread does not touch views; each tick only
		// posts message 1 to handler, which runs on the looper of the thread that built the
		// activity.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// Disabling the label blocks another send, and a second Timer, until the countdown reaches
		// 0.
		tvSendVerificationCode.setEnabled(false);
		// The count starts at 59 and the first tick comes after one second. The label shows 58s
		// down to 1s, and the 59th tick, about 59 seconds after the send, reaches 0.
		countdown = 59;
		timer.schedule(task, 1000, 1000);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Only message 1 counts down. The label is red while counting and gets its normal
				// color and text back at 0, when the timer is also cancelled so no further ticks
				// arrive.
				countdown--;
				if (countdown == 0) {
					tvSendVerificationCode.setEnabled(true);
					tvSendVerificationCode.setText("发送短信验证码");
					tvSendVerificationCode.setTextColor(getResources()
							.getColor(R.color.font_color2));
					timer.cancel();

				} else {
					tvSendVerificationCode.setTextColor(getResources()
							.getColor(R.color.font_red));
					tvSendVerificationCode.setText(countdown + "s");
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set to 59 on every successful send before the timer starts, so counting never begins from
	 * this 60.
	 */
	private int countdown = 60;
	Timer timer = null;
	TimerTask task = null;
}
