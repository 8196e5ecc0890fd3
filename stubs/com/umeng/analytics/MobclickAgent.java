// Stand-in for the Umeng analytics SDK (com.umeng.analytics): nothing is reported.
package com.umeng.analytics;

public class MobclickAgent {
	public static void setCatchUncaughtExceptions(boolean enable) {
	}
}
