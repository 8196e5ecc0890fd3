// Stand-in for the ShareSDK share framework (cn.sharesdk.framework): nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
