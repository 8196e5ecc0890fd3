package com.selsavan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selsavan.app.AppManager;

/**
 * 带Fragment与聊天入口页面的基类：同样加入Activity栈，并提供返回按钮的back方法
 */
public class EmBaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}
}
