/*
 * Runs the first step of password recovery: the user enters an 11-character phone number, asks the
 * server to send a verification code, then submits the code for checking. A successful send starts
 * a Timer whose task posts a message every second to the handler, and the handler counts i down on
 * the main thread and re-enables the send view at zero. A successful check opens
 * ForgetPassWordActivity2 with the phone and code as extras and closes this screen. The phone
 * field is read again on every click, so each request uses whatever is in the box at that moment.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.tools.T;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_send_verification_code;
	private EditText et_user_phone_num,et_verification_code;

	/**
	 * phone is refreshed from the input on each send or next click; identify_code is set in
	 * CheckCode and passed on to the next screen.
	 */
	private String phone,identify_code;

	private SelsaVanTextView tv_code_tips;  //验证码提示

	private LoadProgressDialog progressDlg;

	/**
	 * Seconds left in the resend countdown; verificationCodeSuccess resets it to 59 before the
	 * first tick.
	 */
	private int i=60; //倒计时秒数
	//每秒刷新验证码按钮的倒计时
	Handler handler =new Handler(){
		// Runs on the thread that created the handler, so the countdown can change views even
		// though the TimerTask runs on the Timer's own thread. Trace: i starts at 59, the first
		// tick shows 58s, and the 59th tick reaches 0, restores the label and colour, enables the
		// view and cancels the timer.
		public void handleMessage(Message msg) {
			if(msg.what==1){
				i--;
				if(i==0){
					tv_send_verification_code.setEnabled(true);
					tv_send_verification_code.setText("发送短信验证码");
					tv_send_verification_code.setTextColor(getResources().getColor(R.color.font_color2));
					timer.cancel();
				}else{
					tv_send_verification_code.setTextColor(getResources().getColor(R.color.font_red));
					tv_send_verification_code.setText(i+"s");
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * A new Timer is created by each successful send; onDestroy cancels it when set.
	 */
	Timer timer=null;
	TimerTask task=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass_word);
		progressDlg = new LoadProgressDialog(this);
		init();
	}

	private void init(){
		Button  btn_next_step = (Button) findViewById(R.id.btn_next_step);
		btn_next_step.setOnClickListener(this);

		RelativeLayout iv_back_icon = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back_icon.setOnClickListener(this);


		tv_send_verification_code = (TextView) findViewById(R.id.tv_send_verification_code);
		tv_send_verification_code.setOnClickListener(this);

		et_user_phone_num  = (EditText) findViewById(R.id.et_user_phone_num);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);

		tv_code_tips = (SelsaVanTextView) findViewById(R.id.tv_code_tips);


	}



	/**
	 *请求验证码
	 */
	private void requestCodeData(){
		String url = "http://app.bookapp.example/AppServer/user/userSendIdentifyCode";
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);

		progressDlg.setMessage("正在发送验证码...");
		progressDlg.show();

		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				progressDlg.dismiss();

				// A code of 0 means the SMS was sent and starts the countdown; any other code
				// shows the server's msg, and a parse failure shows the exception message instead.
				try {
					JSONObject obj = JSON.parseObject(result);
					int  code = obj.getIntValue("code");

					if(code==0){

						verificationCodeSuccess();
					}
					else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}


			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDlg.dismiss();
				T.ShortToast( "网络信号不给力，请您稍后再试");
			}

		});
	}


	/**
	 *校验验证码
	 */
	private void CheckCode(){
		String url = "http://app.bookapp.example/AppServer/user/checkIdentifyCode";
		// The trimmed code is what gets sent and later forwarded; onClick only required the
		// untrimmed text to be non-empty.
		identify_code = et_verification_code.getText().toString().trim();
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("identify_code", identify_code);

		// No progress dialog is shown for this request, unlike requestCodeData.
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {

				try {

					JSONObject obj = JSON.parseObject(result);
					int  code = obj.getIntValue("code");
					String msg = obj.getString("msg");

					if(code==0){

						// The next screen needs both the phone and the code for its reset request;
						// finishing takes this step off the back stack.
						Intent intent = new Intent(ForgetPassWordActivity.this, ForgetPassWordActivity2.class);
						intent.putExtra("phone", phone);
						intent.putExtra("identify_code", identify_code);
						ForgetPassWordActivity.this.startActivity(intent);
						ForgetPassWordActivity.this.finish();
					}else {
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力，请您稍后再试");
			}

		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:  // 返回操作
			finish();
			break;
		case R.id.tv_send_verification_code:  //请求验证码
			phone = et_user_phone_num.getText().toString().trim();

			// Only the length is checked, so any 11-character input passes, and an empty field
			// fails with the same toast.
			if(phone.length()!=11){
				T.ShortToast("请输入正确号码");
			}else {
				requestCodeData();
			}
			break;
		case R.id.btn_next_step:
			phone = et_user_phone_num.getText().toString().trim();
			String code = et_verification_code.getText().toString();
			// 校验完判断
			if(phone.length()!=11||code.equals("")){
				T.ShortToast("请输入正确手机号码或验证码");
			}else {
				CheckCode();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Called only after the server reports the code was sent. The send view is disabled so a
	 * second countdown cannot start while one is running; the task first fires after one second
	 * and then once a second.
	 */
	private void verificationCodeSuccess(){
		timer = new Timer();
		task = new TimerTask(){
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		tv_send_verification_code.setEnabled(false);
		i=59;
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		if(timer!=null){
			timer.cancel();
		}
		// Drops any tick already queued so handleMessage does not run after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
