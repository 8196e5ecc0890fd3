package com.selsavan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.selsavan.msgs.ParseJMessage;

public class PushMsgReceiver extends BroadcastReceiver {
	// 接收推送的自定义消息，交给ParseJMessage解析保存
	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			ParseJMessage.parseJMessage(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), null);
		}
	}
}
