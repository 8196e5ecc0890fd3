/*
 * Runs one-to-one chat, the message tab and circle chat rooms end to end under Robolectric. The
 * logged-in user works the screens, while other users act only through register, deliver and post
 * calls, as if from their own phones. The test launches each screen itself from the intent the
 * previous screen started. When a screen returns a result, the test hands it back by hand with
 * shadowOf(...).receiveResult, and that is what makes the receiving list reload. The tab is read
 * through messageTab, badge, row and firstRow. Circles are written straight into AppServer's
 * tables by circle(), so each has a room without an approval step.
 */
package com.selsavan;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.ChatActivity;
import com.selsavan.activity.ChatPostPermissionSettingActivity;
import com.selsavan.activity.ChatRoomActivity;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.activity.ContactorChatListActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.app.MyApp;
import com.selsavan.fragment.RcMessageFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chats between users: one-to-one from a user's page, messages received, a circle's room and who may speak in it. */
public class ChatJobsTest extends AppTest {
	@Test
	public void chatOpenedFromAUsersPageSendsTextAndEmojiAndTopsTheMessageTab() throws Exception {
		// The other user only registers and neither side follows the other, which is why the chat
		// later lands under sent greetings rather than a friend's row.
		JSONObject other = register(newPhone(), "abc123", "阿银");
		join("阿金", "桃源社区");
		MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// 粉丝列表等处打开一位用户的主页（MineFansActivity 传 target_user_id）
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgUserDataActivity.class);
		// The id goes in as a long, the type the page reads under target_user_id.
		intent.putExtra("target_user_id", other.getLongValue("user_id"));
		Activity page = launch(intent);
		// Waits for the page to load the other user's data before tapping talk, since the talk
		// button needs the loaded user.
		idleUntil(() -> texts(page.getWindow().getDecorView()).contains("阿银"));
		page.findViewById(R.id.ll_talk).performClick();
		// nextStarted takes the intent the talk tap started; launching it gives the chat screen,
		// whose title must show the other user's nickname.
		ChatActivity chat = launch(nextStarted());
		assertEquals("阿银", text(chat.getWindow().getDecorView(), R.id.activity_name));
		// 消息页按秒排序：比加入社区的通知晚一秒以上发出
		Thread.sleep(1000);
		// The message is typed before the emoji board opens, so the emoji is inserted after it
		// once the cursor is moved to the end.
		type(chat, R.id.chat_content_et, "今晚一起吃饭吗");
		// 光标在打完的字后面
		((EditText) chat.findViewById(R.id.chat_content_et)).setSelection("今晚一起吃饭吗".length());
		chat.findViewById(R.id.emoj_board_id).performClick();
		// The emoji pages are built after the board opens; find returns the first GridView that is
		// shown, which is the visible page.
		idleUntil(() -> find(chat.findViewById(R.id.vpager), GridView.class) != null);
		GridView emoji = (GridView) find(chat.findViewById(R.id.vpager), GridView.class);
		// The cell index serves as both position and id of each tap.
		emoji.performItemClick(emoji.getChildAt(0), 0, 0);
		// 删除键删掉整个表情
		emoji.performItemClick(emoji.getChildAt(1), 1, 1);
		emoji.performItemClick(emoji.getChildAt(20), 20, 20);
		// After three taps the input holds the typed text plus a single bracketed emoji, so one
		// tap took a whole emoji back out rather than a single character.
		assertEquals("今晚一起吃饭吗[微笑]", text(chat.getWindow().getDecorView(), R.id.chat_content_et));
		chat.findViewById(R.id.rl_send).performClick();
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		// A sent message is one row, drawn on the right-hand (own) side.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("今晚一起吃饭吗[微笑] | ", texts(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_right)));
		// Sending clears the input.
		assertEquals("", text(chat.getWindow().getDecorView(), R.id.chat_content_et));

		// 回到消息页：发给还不是好友的人，归在“发出的招呼”里，排在最上面
		chat.findViewById(R.id.rl_back_icon).performClick();
		// The chat screen's result goes to MainActivity under request code 1, which makes the
		// message tab reload.
		shadowOf(main).receiveResult(new Intent(main, ChatActivity.class), 1, shadowOf(chat).getResultIntent());
		View tab = messageTab(main);
		ListView rows = (ListView) tab.findViewById(R.id.list_view_msg_id);
		// The row text is the group label, then nickname and message, then the time, each followed
		// by " | ".
		idleUntil(() -> texts(rows).contains("发出的招呼 | 阿银: 今晚一起吃饭吗[微笑] | 刚刚 | "));
		// contains above would pass for a row anywhere in the list; firstRow also checks that the
		// row is on top.
		assertTrue(texts(firstRow(rows)).startsWith("发出的招呼 | 阿银: 今晚一起吃饭吗[微笑]"));
	}

	@Test
	public void receivedChatIsCountedUntilReadAndCanBeRemoved() throws Exception {
		JSONObject other = register(newPhone(), "abc123", "阿银");
		join("阿木", "梧桐社区");
		MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Read before delivering, so the assertion checks an increase of two whatever the badge
		// showed already.
		int before = badge(main);
		deliver(other, "明早跑步吗");
		deliver(other, "六点楼下见");
		View tab = messageTab(main);
		ListView rows = (ListView) tab.findViewById(R.id.list_view_msg_id);
		// The trailing "2 | " is the unread count of the greeting row.
		idleUntil(() -> texts(rows).contains("收到的招呼 | 阿银: 六点楼下见 | 刚刚 | 2 | "));
		assertEquals(before + 2, badge(main));

		// 收到的招呼 → 招呼列表 → 聊天
		row(rows, "收到的招呼").findViewById(R.id.ll_item).performClick();
		// A greeting row opens the contact list, not the chat itself.
		Intent next = nextStarted();
		assertEquals(ContactorChatListActivity.class.getName(), next.getComponent().getClassName());
		ContactorChatListActivity contacts = launch(next);
		ListView contactRows = (ListView) contacts.findViewById(R.id.xlv_contactors);
		idleUntil(() -> texts(contactRows).contains("阿银 | 六点楼下见 | 刚刚 | 2 | "));
		row(contactRows, "阿银").performClick();
		Intent chatIntent = nextStarted();
		ChatActivity chat = launch(chatIntent);
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		// Both received messages are listed in order on the left-hand (received) side.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("明早跑步吗 | ", texts(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_left)));
		assertEquals("六点楼下见 | ", texts(list.getAdapter().getView(1, null, list).findViewById(R.id.tv_left)));

		// 读过后，招呼列表、消息页和底栏都不再计数
		chat.findViewById(R.id.rl_back_icon).performClick();
		// The chat's result goes to the contact list under the intent that started the chat.
		shadowOf(contacts).receiveResult(chatIntent, 1, shadowOf(chat).getResultIntent());
		// Once read, the row keeps its text but loses its "2 |" count.
		idleUntil(() -> texts(contactRows).contains("阿银 | 六点楼下见 | 刚刚 | ") && !texts(contactRows).contains("| 2 |"));
		contacts.findViewById(R.id.rl_back_icon).performClick();
		// The contact list's result goes to the main screen under the intent that started the
		// contact list, so the tab reloads too.
		shadowOf(main).receiveResult(next, 1, shadowOf(contacts).getResultIntent());
		idleUntil(() -> texts(rows).contains("收到的招呼 | 阿银: 六点楼下见 | 刚刚 | ") && !texts(rows).contains("| 2 |"));
		// The badge falls back by the two read messages.
		assertEquals(before, badge(main));

		// 长按删除这个会话
		row(rows, "收到的招呼").findViewById(R.id.ll_item).performLongClick();
		// The long-press dialog's clean button deletes the conversation.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
		idleUntil(() -> !texts(rows).contains("收到的招呼"));
	}

	@Test
	public void messageSentInACirclesRoomIsSeenByAMember() throws Exception {
		join("阿金", "杏花社区");
		// The circle is owned by the logged-in user; the member joins through the server with
		// their own session, and code 0 means the join went through.
		long circle = circle("夜跑团");
		JSONObject member = register(newPhone(), "abc123", "阿银");
		assertEquals(0, post("circle/joinCircle", "sessionid", member.getString("session_id"),
				"circle_id", String.valueOf(circle)).getIntValue("code"));
		// openRoom fails at once if the circle page hides its room entry.
		Activity room = openRoom(circle);
		type(room, R.id.chat_content_et, "周六早上六点集合");
		room.findViewById(R.id.rl_send).performClick();
		ListView list = (ListView) room.findViewById(R.id.lv_chat);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		// On the sender's side the message is on the right.
		assertEquals("周六早上六点集合 | ", texts(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_right)));

		// 成员在自己的手机上进入同一个聊天室
		closeScreens();
		// The screens are closed and the app state is reset before the member logs in, so the room
		// is loaded as on the member's own phone.
		freshProcess();
		logIn(member.getString("phone"), "abc123");
		Activity seen = openRoom(circle);
		ListView seenList = (ListView) seen.findViewById(R.id.lv_chat);
		idleUntil(() -> seenList.getAdapter().getCount() == 1);
		// On the member's side the same message is on the left, as received.
		assertEquals("周六早上六点集合 | ", texts(seenList.getAdapter().getView(0, null, seenList).findViewById(R.id.tv_left)));
	}

	@Test
	public void ownerLetsOnlyManagersSpeakAndPostAndAMemberIsHeldBack() throws Exception {
		join("阿金", "荷塘社区");
		long circle = circle("读书会");
		JSONObject member = register(newPhone(), "abc123", "阿银");
		// The join's result is not checked here; it only gives the circle a plain member for the
		// end of the test.
		post("circle/joinCircle", "sessionid", member.getString("session_id"), "circle_id", String.valueOf(circle));
		// 圈主：侧栏的圈子管理 → 发言权限设置
		Activity detail = openCircle(circle);
		// On the owner's circle page this side-menu entry starts the management screen.
		detail.findViewById(R.id.side_caozuo_ll2).performClick();
		Activity manage = launch(nextStarted());
		manage.findViewById(R.id.rl_chat_post_permission_setting).performClick();
		Activity permission = launch(nextStarted());
		// Waits until the current settings are loaded; "所有成员" is the default shown for both.
		idleUntil(() -> texts(permission.getWindow().getDecorView()).contains("所有成员"));
		permission.findViewById(R.id.rl_chat_permission_setting).performClick();
		// The same option is picked in the chat-permission dialog and then in the post-permission
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_master_and_admin).performClick();
		permission.findViewById(R.id.rl_post_permission_setting).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_master_and_admin).performClick();
		assertEquals("圈主和管理员", text(permission.getWindow().getDecorView(), R.id.rctv_chat_permission));
		assertEquals("圈主和管理员", text(permission.getWindow().getDecorView(), R.id.rctv_post_permission));
		// Committing sends both settings; the toast and the finished screen show the server
		// accepted them.
		permission.findViewById(R.id.et_data_commint).performClick();
		waitToast("设置成功");
		assertTrue(permission.isFinishing());
		// The permission screen is reopened from management to check that the server kept both
		// choices.
		manage.findViewById(R.id.rl_chat_post_permission_setting).performClick();
		Activity again = launch(nextStarted());
		idleUntil(() -> texts(again.getWindow().getDecorView()).contains("聊天权限 | 圈主和管理员 | 帖子权限 | 圈主和管理员 | "));

		// 成员看到的圈子：没有聊天室入口，也没有发帖按钮
		closeScreens();
		freshProcess();
		logIn(member.getString("phone"), "abc123");
		Activity seen = openCircle(circle);
		// For a member, both the room entry and the publish button are gone.
		assertEquals(View.GONE, seen.findViewById(R.id.tv_cheatroom).getVisibility());
		assertEquals(View.GONE, seen.findViewById(R.id.rl_publish_post).getVisibility());
	}

	@Test
	public void onlyTheOwnerSetsWhoMaySpeak() throws Exception {
		join("阿金", "竹溪社区");
		long circle = circle("棋社");
		JSONObject member = register(newPhone(), "abc123", "阿银");
		post("circle/joinCircle", "sessionid", member.getString("session_id"), "circle_id", String.valueOf(circle));
		closeScreens();
		freshProcess();
		logIn(member.getString("phone"), "abc123");
		// The member opens the permission screen directly with the circle id, the one extra the
		// screen is given here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatPostPermissionSettingActivity.class);
		intent.putExtra("circle_id", circle);
		Activity permission = launch(intent);
		permission.findViewById(R.id.rl_chat_permission_setting).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_master_and_admin).performClick();
		permission.findViewById(R.id.et_data_commint).performClick();
		// The server refuses a member; the screen shows the refusal and stays open.
		waitToast("您没有设置权限");
		assertFalse(permission.isFinishing());
		// chat_speech on the server is still 0, the value it had before.
		assertEquals(0, post("circle/getSpeechAllow", "sessionid", MyApp.getInstance().getSessionid(),
				"circle_id", String.valueOf(circle)).getJSONObject("data").getIntValue("chat_speech"));
	}

	@Test
	public void friendsAreListedByThemselvesNewestFirstAndOnlyChatsCount() throws Exception {
		JSONObject friend = register(newPhone(), "abc123", "阿银");
		JSONObject stranger = register(newPhone(), "abc123", "阿铁");
		join("阿金", "枫林社区");
		// 互相关注即好友
		String me = MyApp.getInstance().getSessionid();
		post("friend/attention", "sessionid", me, "target_user_id", friend.getString("user_id"));
		post("friend/attention", "sessionid", friend.getString("session_id"), "target_user_id",
				String.valueOf(MyApp.getInstance().getUserId_2()));
		MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Waits until the chat SDK's contact list holds the friend's rc_id, so the friend's
		// messages are handled as a friend's.
		idleUntil(() -> MyApp.hxSDKHelper.getContactList().containsKey(friend.getString("rc_id")));
		int before = badge(main);
		// 先收到陌生人的，过一秒再收到好友的两条；聊天室里的消息不计数
		deliver(stranger, "你好，请问");
		// A little over a second, so the friend's messages fall in a later second than the
		// stranger's when rows are sorted by time.
		Thread.sleep(1100);
		deliver(friend, "晚上打球");
		deliver(friend, "七点");
		// A message sent in a circle room must not add to the tab's counts.
		Activity room = openRoom(circle("篮球队"));
		type(room, R.id.chat_content_et, "大家好");
		room.findViewById(R.id.rl_send).performClick();
		View tab = messageTab(main);
		ListView rows = (ListView) tab.findViewById(R.id.list_view_msg_id);
		idleUntil(() -> texts(rows).contains("阿银 | 七点 | 刚刚 | 2 | "));
		// The friend's newer row comes before the stranger's greeting row.
		assertTrue(texts(rows).indexOf("阿银 | 七点") < texts(rows).indexOf("收到的招呼 | 阿铁: 你好，请问 | 刚刚 | 1 | "));
		// Three unread: two from the friend and one from the stranger; the room message adds none.
		assertEquals(before + 3, badge(main));

		// 好友的会话直接进入聊天；删掉后只剩陌生人的招呼
		row(rows, "阿银").findViewById(R.id.ll_item).performClick();
		Intent next = nextStarted();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		// A friend's row opens ChatActivity directly, with the friend's rc_id as the userId extra.
		assertEquals(friend.getString("rc_id"), next.getStringExtra("userId"));
		row(rows, "阿银").findViewById(R.id.ll_item).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
		idleUntil(() -> !texts(rows).contains("阿银"));
		assertTrue(texts(rows).contains("收到的招呼 | 阿铁: 你好，请问 | 刚刚 | 1 | "));
		// Deleting the friend's conversation takes its two unread off the badge and leaves the
		// stranger's one.
		assertEquals(before + 1, badge(main));
	}

	/**
	 * A circle of the joined community that its admin approved for the logged-in user, who owns it
	 * (the row as the approval makes it, with its chat room).
	 */
	private long circle(String name) {
		// Uses the base class's communityId, the community the test joined.
		return circle(communityId, name);
	}

	/**
	 * Static so other test classes can make a room-bearing circle in their own community.
	 */
	static long circle(long communityId, String name) {
		long me = MyApp.getInstance().getUserId_2();
		// The name goes in both name columns; level 1 and the three zero flags give a free, public
		// circle with no password.
		JSONObject circle = AppServer.insert("circle", row("community_id", communityId, "circle_name", name, "name", name,
				"user_id", me, "bg", "", "desc", "", "level", 1, "is_examine", 0, "is_password", 0, "is_private", 0));
		// The room id "circle" plus the circle id is the same id openRoom expects as the room's
		// groupId.
		circle.put("chat_room_id", "circle" + circle.get("circle_id"));
		// role_id 3 is the owner's power, the value circle/getUserPowerOfCircle reports for an
		// owner.
		AppServer.insert("circle_member", row("circle_id", circle.get("circle_id"), "user_id", me, "role_id", 3));
		// The id is read back from the inserted row, which AppServer filled in.
		return circle.getLongValue("circle_id");
	}

	/** The circle's page as its list (CircleAdapter) opens it. */
	private Intent circleIntent(long circle) {
		// Both the circle id and the community id are passed, as the circle list passes them.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class);
		intent.putExtra("circle_id", circle);
		intent.putExtra("community_id", communityId);
		return intent;
	}

	/** The circle's page once it has loaded (its name is in the title). */
	private Activity openCircle(long circle) throws Exception {
		Activity detail = launch(circleIntent(circle));
		// The title stays empty until the circle's data has loaded.
		idleUntil(() -> texts(detail.findViewById(R.id.head_tv_title)).length() > 0);
		return detail;
	}

	/** Opens the circle's page and its chat room from there. */
	private Activity openRoom(long circle) throws Exception {
		Activity detail = openCircle(circle);
		// Checked before the click, since clicking a hidden entry would not show why the room
		// failed to open.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_cheatroom).getVisibility());
		detail.findViewById(R.id.tv_cheatroom).performClick();
		Intent next = nextStarted();
		assertEquals(ChatRoomActivity.class.getName(), next.getComponent().getClassName());
		// The room is keyed by the circle's chat room id.
		assertEquals("circle" + circle, next.getStringExtra("groupId"));
		return launch(next);
	}

	/** The count on the message tab's badge, 0 when it is hidden. */
	private static int badge(MainActivity main) {
		View badge = main.findViewById(R.id.tab_msg_id);
		// texts ends each text with " | ", so a badge showing 3 reads "3 | " and parses to 3; a
		// hidden badge counts as 0.
		return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(texts(badge).replace(" | ", "")) : 0;
	}

	/** Clicks the message tab and returns its page. */
	private static View messageTab(MainActivity main) throws Exception {
		main.findViewById(R.id.tab_btn_1).performClick();
		// A single idle pass lets the tab switch run, so the fragment's view exists before it is
		// looked up.
		idleUntil(() -> true);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof RcMessageFragment) {
				return f.getView();
			}
		}
		// Fails when the tab's fragment is not among the support fragments.
		throw new AssertionError("no message tab");
	}

	/** The first row of a pulled list (below its refresh header). */
	private static View firstRow(ListView list) {
		// Child views are indexed from the first visible position; with one header and nothing
		// scrolled that is child 1, and with the list scrolled by one it is child 0.
		return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The shown row of the list whose texts hold the text. */
	private static View row(ListView list, String text) {
		// Only laid-out children are searched, so a row scrolled off screen is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/**
	 * Depth-first search that returns the first view of the type that is shown, or null if there
	 * is none.
	 */
	private static View find(View root, Class<?> type) {
		if (type.isInstance(root) && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
