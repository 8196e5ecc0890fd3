/*
 * Base class for screens that host fragments: adds the screen to the app-wide activity stack on
 * create, removes it on destroy, and offers back as a layout click handler that finishes the
 * screen.
 */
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
		// 子类每次都在onCreate里按Intent新建它的Fragment（经构造方法传入id、Handler、Activity），
		// 所以系统保存的Fragment不恢复：它们没有空构造方法，恢复出的也缺这些值，且会与新建的重复
		super.onCreate(null);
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
