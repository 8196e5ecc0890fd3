/*
 * Adds every plain screen to the app-wide activity stack when it is created and removes it when
 * destroyed, so the stack tracks live screens.
 */
package com.selsavan.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selsavan.app.AppManager;

/**
 * 普通页面的基类：创建时加入Activity栈，销毁时移出，便于按类关闭或退出登录时全部关闭
 */
public class BaseActivity extends Activity {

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
}
