/*
 * Reads the device id from TelephonyManager through the application context held by MyApp; Android
 * returns null when no id is available.
 */
package com.selsavan.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.selsavan.app.MyApp;

public class IMEI {

	// 获取一个用户标示
	public static String getImei() {
		Context context = MyApp.getContext();
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		return imei;
	}
}
