/*
 * Handles push broadcasts. Only custom-message broadcasts are acted on. Their text goes to
 * ParseJMessage for parsing and saving, and its listener callback triggers the main screen's count
 * refresh.
 */
package com.selsavan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.selsavan.activity.MainActivity;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.msgs.ParseJMessage;

public class PushMsgReceiver extends BroadcastReceiver {
	// 接收推送的自定义消息，交给ParseJMessage解析保存，再刷新主页的消息数：消息页的（true）或通知的（false）
	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			ParseJMessage.parseJMessage(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), new SelsaVanMsgListener() {
				@Override
				public void retuenResult(Object data, boolean isError) {
					// Refresh only on success, and only while MainActivity.getInstance() returns
					// an instance; otherwise the result is dropped.
					if (!isError && MainActivity.getInstance() != null) {
						MainActivity.getInstance().refreshUi((Boolean) data);
					}
				}
			});
		}
	}
}
