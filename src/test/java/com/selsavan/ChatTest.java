/*
 * Sends one text from ChatActivity, opened as a one-to-one chat with a fixed peer id. It then
 * checks the three places the text lands: the screen's list, the SDK helper's contactor map, and
 * the chat SDK's conversation. The conversation's last message also carries the sender's nickname
 * as an attribute.
 */
package com.selsavan;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selsavan.activity.ChatActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.Contactor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class ChatTest extends AppTest {
	@Test
	public void sentTextIsListedAndRemembersTheChat() throws Exception {
		String phone = AccountTest.newPhone();
		AccountTest.register(phone, "abc123");
		AccountTest.logIn(phone, "abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		// chatType 1 and userId are what ChatActivity reads; the same id "20007" keys the
		// contactor map and the conversation below.
		intent.putExtra("chatType", 1);
		intent.putExtra("userId", "20007");
		intent.putExtra("nickname", "阿银");
		final ChatActivity chat = launch(intent);
		((EditText) chat.findViewById(R.id.chat_content_et)).setText("今晚一起吃饭吗");
		chat.findViewById(R.id.rl_send).performClick();
		final ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("今晚一起吃饭吗", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_right)).getText().toString());
		// The contactor row is created by the send, under the peer id, with the nickname from the
		// intent and the last message.
		Contactor row = MyApp.hxSDKHelper.getContactors().get("20007");
		assertEquals("阿银", row.getNickName());
		assertEquals("今晚一起吃饭吗", row.getMsg());
		EMMessage sent = EMChatManager.getInstance()
				.getConversationByType("20007", EMConversation.EMConversationType.Chat).getLastMessage();
		// fromNickName defaults to "" when missing, so an absent attribute fails against the
		// logged-in user's nickname.
		assertEquals(MyApp.getUser_2().getNicknameStr(), sent.getStringAttribute("fromNickName", ""));
		assertEquals("今晚一起吃饭吗", ((TextMessageBody) sent.getBody()).getMessage());
	}
}
