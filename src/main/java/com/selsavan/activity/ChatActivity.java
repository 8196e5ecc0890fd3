/*
 * Shows one chat conversation and sends text into it: a one-to-one chat with userId when chatType
 * is 1, or a group chat with groupId for any other value. onCreate resolves the target id and
 * title, then gets the conversation from the chat SDK. refresh clears unread counts, loads every
 * message of that conversation into messages and scrolls to the end. New-message events are
 * listened for from onResume until onStop and lead to refresh on the UI thread. Text from the
 * keyboard view goes through sendText, which adds sender and receiver profile attributes; a
 * successful send clears the input and refreshes.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selsavan.R;
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.fragment.ExpressionFirstClassifyFragment;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.User;
import com.selsavan.tools.T;
import com.selsavan.util.SmileUtils;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.ChatKeyboardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：chatType 1 与userId单聊，2 在groupId群里聊天；列出会话消息，发送文字
 */
public class ChatActivity extends EmBaseActivity implements EMEventListener {
	/**
	 * 1 means single chat, and any other value is handled as a group chat.
	 */
	private int chatType;
	private String toChatId, nickname, headicon;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ChatAdapter adapter;
	private ListView listView;
	private ChatKeyboardView keyboardView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Defaults to 1, so an intent without chatType opens a single chat.
		chatType = getIntent().getIntExtra("chatType", 1);
		TextView titleTv = (TextView) findViewById(R.id.activity_name);
		if (chatType == 1) {
			toChatId = getIntent().getStringExtra("userId");
			nickname = getIntent().getStringExtra("nickname");
			headicon = getIntent().getStringExtra("headicon");
			// A non-blank local alias for this contact replaces the nickname that was passed in;
			// an alias of only spaces falls back to the nickname.
			String alias = MyApp.getInstance().getAliseByRcid(toChatId);
			titleTv.setText(alias != null && !alias.trim().equals("") ? alias : nickname);
		} else {
			toChatId = getIntent().getStringExtra("groupId");
			titleTv.setText("群聊");
		}
		// Depends on toChatId being set by the branch above, so this call must stay after it.
		conversation = EMChatManager.getInstance().getConversationByType(toChatId,
				chatType == 1 ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult();
			}
		});
		listView = (ListView) findViewById(R.id.lv_chat);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		keyboardView = (ChatKeyboardView) findViewById(R.id.chat_keyboard_view);
		keyboardView.setOnSelsavanListener(new SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				sendText((String) data);
			}
		});
		List<Fragment> fragments = new ArrayList<Fragment>();
		// The expression picker writes into the keyboard's edit field, so it gets that field when
		// constructed.
		fragments.add(new ExpressionFirstClassifyFragment(keyboardView.getPasteEditText()));
		keyboardView.getViewPager().setAdapter(new RCFragmentPageAdapter(getSupportFragmentManager(), fragments));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and only for new-message events; the refresh that follows
		// picks up messages that arrived while the listener was off.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		refresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// The SDK delivers events off the UI thread, so the adapter update is posted back to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	private void refresh() {
		// Marks the conversation read in the SDK and, for single chats only, in the app's
		// per-contact counter, then takes the conversation's full message list.
		conversation.resetUnreadMsgCount();
		if (chatType == 1) {
			MyApp.hxSDKHelper.resetContactorMsgCount(toChatId);
		}
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	private void sendText(String content) {
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatId);
		// Group chat type is set only when chatType is not 1; otherwise the message's chat type is
		// left unchanged.
		if (chatType != 1) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		// 会话列表据此记下对方的头像与昵称，对方据from*记下自己的
		message.setAttribute("isSent", true);
		// Missing values become empty strings rather than null attributes.
		message.setAttribute("toAvatar", headicon == null ? "" : headicon);
		message.setAttribute("toNickName", nickname == null ? "" : nickname);
		User me = MyApp.getUser_2();
		message.setAttribute("fromAvatar", me.getHeadicon() == null ? "" : me.getHeadicon());
		message.setAttribute("fromNickName", me.getNicknameStr() == null ? "" : me.getNicknameStr());
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Runs on the SDK's callback thread: the contact is saved from the sent message,
				// then input clearing and refresh are posted to the UI thread.
				MyApp.saveContactor(message);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						keyboardView.clear();
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				// On failure only a toast appears, and the typed text stays in the input because
				// clear runs only on success.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.ShortToast(error);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult();
	}

	/**
	 * Result code 1 plus the simple class name tell the caller which screen returned; for the chat
	 * room subclass this is that subclass's name.
	 */
	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", getClass().getSimpleName());
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_message, null);
			}
			EMMessage message = messages.get(position);
			TextView timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			TextView leftTv = (TextView) convertView.findViewById(R.id.tv_left);
			TextView rightTv = (TextView) convertView.findViewById(R.id.tv_right);
			// 与上一条相隔5分钟以上才显示时间
			long time = message.getMsgTime() / 1000;
			if (position == 0 || time - messages.get(position - 1).getMsgTime() / 1000 > 5 * 60) {
				timeTv.setVisibility(View.VISIBLE);
				timeTv.setText(TimeStampParser.getTimeDesc(time));
			} else {
				timeTv.setVisibility(View.GONE);
			}
			// Bodies that are not text display as empty text.
			String text = message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "";
			// Sent messages use the right bubble and received ones the left; the other bubble is
			// hidden because row views are recycled.
			boolean isSend = message.direct == EMMessage.Direct.SEND;
			TextView showTv = isSend ? rightTv : leftTv;
			showTv.setVisibility(View.VISIBLE);
			showTv.setText(SmileUtils.getSmiledText(ChatActivity.this, text));
			(isSend ? leftTv : rightTv).setVisibility(View.GONE);
			return convertView;
		}
	}
}
