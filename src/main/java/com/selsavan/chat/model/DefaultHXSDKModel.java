/*
 * Base settings store backed by the private SharedPreferences file hx_sdk_settings; subclasses
 * supply the roster, debug and process-name answers. Each setter commits at once. Id and password
 * default to null, while sound and vibrate default to true, so a fresh install rings and vibrates.
 */
package com.selsavan.chat.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 环信设置：账号、密码和新消息提醒方式保存在SharedPreferences里，应用相关的部分由子类实现。
 */
public abstract class DefaultHXSDKModel {
	private static final String PREF_NAME = "hx_sdk_settings";
	private static final String KEY_HX_ID = "hx_id";
	private static final String KEY_PASSWORD = "hx_password";
	private static final String KEY_MSG_SOUND = "setting_msg_sound";
	private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";

	protected Context context;
	private SharedPreferences preferences;

	public DefaultHXSDKModel(Context ctx) {
		context = ctx;
		// The preferences are opened once per instance, and all getters and setters share them.
		preferences = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public abstract boolean getUseHXRoster();

	public abstract boolean isDebugMode();

	public abstract String getAppProcessName();

	public void setHXId(String hxId) {
		// commit() writes synchronously on the calling thread, so the value is on disk when the
		// setter returns.
		preferences.edit().putString(KEY_HX_ID, hxId).commit();
	}

	public String getHXId() {
		return preferences.getString(KEY_HX_ID, null);
	}

	public void setPassword(String password) {
		preferences.edit().putString(KEY_PASSWORD, password).commit();
	}

	public String getPassword() {
		return preferences.getString(KEY_PASSWORD, null);
	}

	public void setSettingMsgSound(boolean sound) {
		preferences.edit().putBoolean(KEY_MSG_SOUND, sound).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(KEY_MSG_SOUND, true);
	}

	public void setSettingMsgVibrate(boolean vibrate) {
		preferences.edit().putBoolean(KEY_MSG_VIBRATE, vibrate).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(KEY_MSG_VIBRATE, true);
	}
}
