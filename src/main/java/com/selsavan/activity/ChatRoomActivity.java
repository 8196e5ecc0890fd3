/*
 * Opens a group chat by putting chatType 2 into the intent before ChatActivity reads it, then
 * replaces the title ChatActivity set.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.selsavan.R;

/**
 * 圈子聊天室：在圈子的groupId里群聊
 */
public class ChatRoomActivity extends ChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("chatType", 2);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.activity_name)).setText("聊天室");
	}
}
