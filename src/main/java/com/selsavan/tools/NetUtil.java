/*
 * Reports whether any network is connected, using MyApp's context so callers need none.
 */
package com.selsavan.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selsavan.app.MyApp;

public class NetUtil {

	/** 当前是否有可用的网络连接 */
	public static boolean isOpenNetwork() {
		ConnectivityManager cm = (ConnectivityManager) MyApp.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}
}
