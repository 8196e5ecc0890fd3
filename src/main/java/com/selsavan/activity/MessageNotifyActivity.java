/*
 * Lists the stored system notifications for the type ids in MSG_IDS, and reloads them whenever a
 * screen opened from the list returns. Leaving by the back button or back key resets the unread
 * counts for the same ids and returns result code 1 tagged with this screen's name.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selsavan.R;
import com.selsavan.adapter.MessageNotifyAdapter;
import com.selsavan.app.MyApp;

/**
 * 系统消息通知列表，点击由适配器进入对应页面
 */
public class MessageNotifyActivity extends BaseActivity {
	/**
	 * MyApp.loadDbData加载的系统消息类型，另加ParseJMessage同样存为系统消息的22
	 */
	private static final int[] MSG_IDS = { 1, 2, 3, 4, 5, 6, 7, 8, 22, 80, 81, 83, 84, 85, 86, 87, 88,
			90, 91, 92, 93, 150, 151, 152, 153, 154, 155, 156, 157, 158 };
	private MessageNotifyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notify);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult();
			}
		});
		// 无消息时占位行的高度
		adapter = new MessageNotifyAdapter(this, getResources().getDisplayMetrics().heightPixels * 2 / 3);
		((ListView) findViewById(R.id.lv_notify)).setAdapter(adapter);
		// The same id set is used for loading, reloading and resetting counts, so a type added to
		// MSG_IDS is covered by all three.
		adapter.setDatas(MyApp.getInstance().getSysJMessages(true, MSG_IDS));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从消息详情返回，消息可能已被删除，重新加载
		adapter.setDatas(MyApp.getInstance().getSysJMessages(true, MSG_IDS));
	}

	@Override
	public void onBackPressed() {
		setResult();
	}

	private void setResult() {
		// 已查看，清除红点数量
		MyApp.getInstance().resetJMessageCount(MSG_IDS);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// A fixed tag, which the caller uses to tell which screen returned.
		bundle.putString("activityClass", "MessageNotifyActivity");
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}
}
