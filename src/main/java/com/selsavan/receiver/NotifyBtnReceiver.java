/*
 * Listens for a custom notification-button broadcast and, for button id 1001, removes the
 * notification whose id arrives in the intent.
 */
package com.selsavan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsavan.notications.Notifications;

public class NotifyBtnReceiver extends BroadcastReceiver {
	// 接收自定义Button Action 消息的广播接收者
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.selsavan.notifys.intent.action.buttonaclick")) {
			int buttonid = intent.getIntExtra("NotifyButtonId", 0);
			switch (buttonid) {
			case 1001:
				// A missing "notifyId" extra defaults to 0, so notification 0 is cleared.
				int notifyId = intent.getIntExtra("notifyId", 0);
				Notifications.clearNotify(context, notifyId);
				break;
			default:
				break;
			}
		}
	}
}
