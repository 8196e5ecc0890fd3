/*
 * Writes info-level log messages under one fixed tag so all app logs filter together.
 */
package com.selsavan.tools;

import android.util.Log;

/** 日志 */
public class L {
	private static final String TAG = "selsavan";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
