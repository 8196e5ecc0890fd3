// Stand-in for the JPush push SDK (cn.jpush.android.api): no push server; custom messages are delivered as the SDK's broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/** The callback is told at once with response code 0 (success). */
	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		callback.gotResult(0, newAlias, null);
	}

	/** Sends a custom message to the app as the push service does, in an ACTION_MESSAGE_RECEIVED broadcast. */
	public static void deliverCustomMessage(Context context, String message, String extras) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		context.sendBroadcast(intent);
	}
}
