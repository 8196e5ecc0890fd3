/*
 * Settings screen. Its rows open the protocol, password and blacklist screens, clear the cache
 * after a confirm dialog, and open an unregister dialog. The sound toggle starts from the value
 * stored in MyApp and writes each change straight back through setSoundVibration. unregister posts
 * a logout request and, on success, finishes all activities, clears the current user and starts
 * LoginActivity.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.selsavan.R;
import com.selsavan.app.AppManager;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.dialog.UnregisterSelectDialog;
import com.selsavan.interfaces.DlgBtnCallBackListnter;
import com.zcw.togglebutton.ToggleButton;

public class MySetActivity extends BaseActivity implements View.OnClickListener {

	private ToggleButton tb_voicw_selected;
	private AlertAddDlg dialog;
	private FirstLoadingDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		init();
	}

	private void init() {
		findViewById(R.id.rl_back_icon).setOnClickListener(this);
		LinearLayout rl_user_protocol = (LinearLayout) findViewById(R.id.rl_user_protocol);
		rl_user_protocol.setOnClickListener(this);
		LinearLayout rl_change_psw = (LinearLayout) findViewById(R.id.rl_change_psw);
		rl_change_psw.setOnClickListener(this);
		LinearLayout rl_blacklist = (LinearLayout) findViewById(R.id.rl_blacklist);
		rl_blacklist.setOnClickListener(this);
		LinearLayout rl_voice = (LinearLayout) findViewById(R.id.rl_voice);
		// rl_voice is routed to onClick, but no case handles its id, so only the toggle changes
		// this setting.
		rl_voice.setOnClickListener(this);
		LinearLayout rl_clear = (LinearLayout) findViewById(R.id.rl_clear);
		rl_clear.setOnClickListener(this);
		LinearLayout rl_unregister = (LinearLayout) findViewById(R.id.rl_cancel);
		rl_unregister.setOnClickListener(this);
		boolean isSoundOn = MyApp.getInstance().getSoundViration();
		tb_voicw_selected = (ToggleButton) findViewById(R.id.tb_voicw_selected);
		tb_voicw_selected.setToggleOn(isSoundOn);
		tb_voicw_selected.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				MyApp.getInstance().setSoundVibration(on);
			}
		});
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootView);
		dialog = new AlertAddDlg(this);
		// Loading overlay attached to rootView, shown while the cache is being cleared.
		loading = new FirstLoadingDialog(this, rootView);
	}

	// 注销接口
	private void unregister() {
		String url = "http://api.example/AppServer/user/userLogout";
		AjaxParams params = new AjaxParams();
		// Posts with empty params; only onMySuccess is overridden here.
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				// 注销成功后退出当前应用以及其他与之相关的Activty
				AppManager.getAppManager().finishAllActivity();
				// 清除当前用户
				MyApp.setUser(null);
				// 转到登录界面
				startActivity(new Intent(MySetActivity.this, LoginActivity.class));
				// Order matters here: all activities are finished and the user is cleared before
				// the login screen starts, and then this activity finishes too.
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.rl_user_protocol:
			Intent intent = new Intent(MySetActivity.this,
					UserProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_change_psw:
			Intent intent1 = new Intent(MySetActivity.this,
					ChangePassWordActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_blacklist:
			Intent intent2 = new Intent(MySetActivity.this,
					BlackListActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_clear:
			dialog.Show("确定要清理缓存吗?", "确定", new DlgBtnCallBackListnter() {

				@Override
				public void OnBtnClick(View view) {
					loading.show();
					// run() is called directly, so clearCache runs on the current thread and
					// loading is dismissed as soon as it returns.
					new Runnable() {

						@Override
						public void run() {
							MyApp.getInstance().clearCache();
							loading.dismiss();
						}
					}.run();
				}

			});
			break;
		case R.id.rl_cancel:
			// This local dialog shadows the AlertAddDlg field of the same name within this case.
			UnregisterSelectDialog dialog = new UnregisterSelectDialog(this);
			dialog.show();
			break;
		default:
			break;
		}
	}
}
