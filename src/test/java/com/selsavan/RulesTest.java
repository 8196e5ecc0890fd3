/*
 * Checks the rules the screens depend on by calling the app helpers and screens directly. These
 * cover relative time text and ages from epoch seconds, and the upload, display and delete of a
 * stored file. They also cover how chat partners split into friends, strangers written to and
 * strangers writing in, how circle and comment notices are counted and reset, and the input checks
 * of both registration steps. Each test drives the code the way a screen would and asserts on the
 * strings or counts that screen shows. The chat and notice tests read shared singletons such as
 * MyApp and the chat manager, and their exact counts assume each test starts with no earlier
 * messages.
 */
package com.selsavan;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selsavan.activity.RegisterStep1Activity;
import com.selsavan.activity.RegisterStep2Activity;
import com.selsavan.app.MyApp;
import com.selsavan.chat.utils.HXSDKHelper;
import com.selsavan.db.DbOpenHelper;
import com.selsavan.model.Contactor;
import com.selsavan.model.ContactorMessage;
import com.selsavan.model.Friend;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.msgs.ParseJMessage;
import com.selsavan.util.HttpRequest;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the screens rest on: times and ages, uploads, chat contacts and notice counts, input checks. */
public class RulesTest extends AppTest {
	/**
	 * The eight msgids 9 through 16 are treated as circle notices. The circle test reads and
	 * resets over this whole set but only creates notices with ids 9 and 10.
	 */
	private static final int[] CIRCLE = { 9, 10, 11, 12, 13, 14, 15, 16 };

	/** The chat session and the database are kept in statics; start each test as a fresh login would. */
	@Test
	public void timesAndAgesAsListsShowThem() {
		// TimeStampParser works in epoch seconds, so milliseconds are divided by 1000. Each offset
		// has 10 extra seconds so it falls inside a bucket instead of on its edge. For example,
		// 5*60+10 = 310 seconds is expected to read as five minutes ago.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", TimeStampParser.getTimeDesc(now - 10));
		assertEquals("5分钟前", TimeStampParser.getTimeDesc(now - 5 * 60 - 10));
		assertEquals("3小时前", TimeStampParser.getTimeDesc(now - 3 * 3600 - 10));
		// 400 days back is past every relative bucket, so the expected text is a plain yyyy-MM-dd
		// date built from the same seconds times 1000.
		long old = now - 400L * 24 * 3600;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old * 1000)), TimeStampParser.getTimeDesc(old));
		// 生日在20年前的明天：还是19岁；屏幕先把秒数转成日期，或直接给秒数
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -20);
		assertEquals("20", TimeStampParser.getAge(TimeStampParser.timeStampToDateNorTime(birth.getTimeInMillis() / 1000)));
		// Calendar.add changes birth in place, so this is the 20-years-ago date moved one day
		// later, not a new date.
		birth.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("19", TimeStampParser.getAge(String.valueOf(birth.getTimeInMillis() / 1000)));
		// 发布活动把选中的时间拼成不补零的 "年-月-日 时:分:00"
		assertEquals("2031-03-07 09:05", TimeStampParser.timeStampToDateParse(TimeStampParser.dateToTimeStamp("2031-3-7 9:5:00")));
	}

	@Test
	public void uploadedFileIsServedAtDisplaySizeAndRemovedByKey() throws Exception {
		byte[] data = "picture bytes".getBytes("UTF-8");
		// syncUploadData returns the public URL, which is expected to be OSS_URL followed by the
		// unchanged object name.
		String url = OssFileManager.getInstace(MyApp.getContext()).syncUploadData(new ByteArrayInputStream(data), "rules_a.jpg");
		assertEquals(OssFileUrlParser.OSS_URL + "rules_a.jpg", url);
		// Asking for an 80x80 display size appends a query to the same URL. Fetching that URL must
		// still return exactly the uploaded bytes.
		String shown = OssFileUrlParser.parseOssFileUrl(url, 80, 80);
		assertTrue(shown.startsWith(url + "?"));
		assertArrayEquals(data, HttpRequest.readStream(HttpRequest.open(shown, "GET").getInputStream()));
		// A local file path comes back unchanged, so the same call can be used for pictures that
		// are not uploaded.
		assertEquals("/sdcard/a.jpg", OssFileUrlParser.parseOssFileUrl("/sdcard/a.jpg", 80, 80));
		// 删除帖子时先取回 key，再删对象
		String key = OssFileUrlParser.parseOssOldPrefixUrl(shown);
		// parseOssOldPrefixUrl strips both the URL prefix and the size query, recovering the key
		// the upload was given.
		assertEquals("rules_a.jpg", key);
		OssFileManager.getInstace(MyApp.getContext()).removeObj(key);
		// Removal is confirmed by waiting until a plain GET of the original URL answers 404.
		idleUntil(() -> HttpRequest.open(url, "GET").getResponseCode() == 404);
	}

	@Test
	public void chatContactsSplitIntoFriendsAndStrangers() throws Exception {
		// Logs the chat manager in as 5100 so the messages below have a sender. The callback's
		// result is not checked.
		EMChatManager.getInstance().login("5100", "pw", callback(new boolean[1]));
		Friend friend = new Friend();
		friend.setRc_id("5101");
		// Only 5101 is in the contact list, which is what makes it a friend. 5102 and 5103 stay
		// strangers.
		MyApp.hxSDKHelper.setContactList(Collections.singletonMap("5101", friend));
		// Two messages to the same stranger must collapse into one contact row that holds the
		// later text.
		send("5101", "hi friend");
		send("5102", "hello");
		send("5102", "hello again");
		// The incoming message carries the sender's name in the fromNickName attribute. It is
		// delivered to the chat manager and also passed to the notifier.
		EMMessage in = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		in.setFrom("5103");
		in.addBody(new TextMessageBody("who are you"));
		in.setAttribute("fromNickName", "Stranger");
		EMChatManager.getInstance().deliver(in);
		HXSDKHelper.getInstance().getNotifier().onNewMsg(in);

		List<Contactor> friends = MyApp.hxSDKHelper.getFriendsContactor(0, 30);
		assertEquals(1, friends.size());
		assertEquals("5101", friends.get(0).getToRcid());
		// The sent-to-strangers summary is expected to carry msgType 3 and the received one
		// msgType 4. Each wraps its latest Contactor in getObj.
		ContactorMessage sent = MyApp.hxSDKHelper.getLastSendStrangerContactor();
		assertEquals(3, sent.getMsgType());
		assertEquals("hello again", ((Contactor) sent.getObj()).getMsg());
		// Counts the rows for 5102 among sent contacts: two messages must give exactly one row.
		int rows = 0;
		for (Contactor c : MyApp.hxSDKHelper.getSendContactors(0, 100)) {
			rows += c.getToRcid().equals("5102") ? 1 : 0;
		}
		assertEquals(1, rows);
		ContactorMessage recv = MyApp.hxSDKHelper.getLastRecvStrangerContactor();
		assertEquals(4, recv.getMsgType());
		// One unread message from a stranger gives a count of 1. That is also the whole unread
		// total on the message tab, so messages the user sent add nothing to it.
		assertEquals(1, recv.getMsgCount());
		assertEquals("Stranger", ((Contactor) recv.getObj()).getNickName());
		assertEquals(1, MyApp.getInstance().getContactorsMsgCount());
	}

	@Test
	public void chatLoginKeepsAccountAndLogoutEndsSession() {
		// A one-element array lets the anonymous callback record success. The check right after
		// login expects the callback to have run before login returned.
		boolean[] ok = new boolean[1];
		MyApp.hxSDKHelper.login("5200", "secret", callback(ok));
		assertTrue(ok[0] && MyApp.hxSDKHelper.isLogined());
		assertEquals("5200", MyApp.getInstance().getUserName());
		assertEquals("secret", MyApp.getInstance().getPassword());
		// Logging out must also empty the chat manager's conversations, not only clear the
		// logged-in flag.
		MyApp.hxSDKHelper.logout(false, null);
		assertTrue(!MyApp.hxSDKHelper.isLogined());
		assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
	}

	@Test
	public void circleNoticesCountUntilReadAndKeepTheirList() {
		// Notices 9 and 10 for the same assign_id stay separate: both count toward the total and
		// both are listed.
		ParseJMessage.parseJMessage("{\"msgid\":9,\"data\":{\"assign_id\":31,\"circle_name\":\"跑步\"}}", null);
		ParseJMessage.parseJMessage("{\"msgid\":10,\"data\":{\"assign_id\":31,\"circle_name\":\"跑步\"}}", null);
		assertEquals(2, MyApp.getInstance().getContactorsMsgCount());
		assertEquals(2, MyApp.getInstance().getChildMessagesByMsgIds(CIRCLE, 0, 20).size());
		// 重新启动时从数据库读回
		MyApp.getInstance().loadDbData();
		assertEquals(2, MyApp.getInstance().getContactorsMsgCount());
		// 打开圈子通知页
		MyApp.getInstance().resetJMessageCount(CIRCLE);
		// The page is imitated by two calls. resetJMessageCount zeroes the counts for the circle
		// msgids, and resetCountContactMessage(5) zeroes the matching contact-row count.
		MyApp.getInstance().resetCountContactMessage(5);
		assertEquals(0, MyApp.getInstance().getContactorsMsgCount());
		// Reloading shows the zero was stored, not only held in memory. The notices themselves are
		// still listed until clearAllCircleNotify removes them.
		MyApp.getInstance().loadDbData();
		assertEquals(0, MyApp.getInstance().getContactorsMsgCount());
		assertEquals(2, MyApp.getInstance().getChildMessagesByMsgIds(CIRCLE, 0, 20).size());
		MyApp.getInstance().clearAllCircleNotify();
		assertEquals(0, MyApp.getInstance().getChildMessagesByMsgIds(CIRCLE, 0, 20).size());
	}

	@Test
	public void postCommentNoticesMergeByAssignId() {
		// Three comment notices with msgid 5 arrive, two on post 41 and one on post 42. The count
		// is 3, while the list merges them by assign_id into 2 rows.
		ParseJMessage.parseJMessage("{\"msgid\":5,\"data\":{\"assign_id\":41}}", null);
		ParseJMessage.parseJMessage("{\"msgid\":5,\"data\":{\"assign_id\":41}}", null);
		ParseJMessage.parseJMessage("{\"msgid\":5,\"data\":{\"assign_id\":42}}", null);
		assertEquals(3, MyApp.getInstance().getSystemMsgCount());
		// Reading with true here leaves the system count at 3.
		assertEquals(2, MyApp.getInstance().getSysJMessages(true, new int[] { 5 }).size());
		assertEquals(3, MyApp.getInstance().getSystemMsgCount());
	}

	@Test
	public void registerChecksPhoneCodeAndPassword() throws Exception {
		// Robolectric's setup() takes the activity through create, start and resume, so its views
		// and click handlers are in place.
		Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
		((EditText) step1.findViewById(R.id.et_user_phone_num)).setText("23800000001");
		step1.findViewById(R.id.tv_send_verification_code).performClick();
		assertEquals("手机号码的格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) step1.findViewById(R.id.et_user_phone_num)).setText("13800000001");
		((EditText) step1.findViewById(R.id.et_verification_code)).setText("12a456");
		// The code field must be exactly six digits, so one letter among them is refused on Next.
		step1.findViewById(R.id.btn_next_step).performClick();
		assertEquals("验证码必须为6位数字", ShadowToast.getTextOfLatestToast());

		Activity step2 = Robolectric.buildActivity(RegisterStep2Activity.class,
				new Intent().putExtra("phoneNum", "13800000001")).setup().get();
		// Step 2 gets the phone number as an extra. A password with a symbol is refused, and one
		// made only of letters and digits starts the next screen.
		type(step2, "abc12!");
		assertEquals("密码只能由数字和字母组成", ShadowToast.getTextOfLatestToast());
		type(step2, "abc123");
		Intent next = shadowOf(step2).getNextStartedActivity();
		// The next screen gets the password as a fixed 32-character hex string rather than the
		// typed text.
		assertEquals("e9a5b934db6905019371cfe0d9a9ede8", next.getStringExtra("password"));
	}

	/**
	 * Types the same password into both fields so that only the character rule can fail, never the
	 * match rule, and then presses Next.
	 */
	private static void type(Activity a, String password) {
		((EditText) a.findViewById(R.id.et_login_password)).setText(password);
		((EditText) a.findViewById(R.id.et_confirm_password)).setText(password);
		a.findViewById(R.id.btn_next_step).performClick();
	}

	/** 像聊天页那样发出一条文字私信 */
	private static void send(String to, String text) {
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(to);
		message.setAttribute("isSent", true);
		// The send callback's result is ignored. saveContactor then records the message against
		// its receiver, and the contact queries in the chat test are expected to show it.
		EMChatManager.getInstance().sendMessage(message, callback(new boolean[1]));
		MyApp.saveContactor(message);
	}

	/**
	 * Returns a callback that only sets ok[0] on success and ignores errors and progress. A failed
	 * send or login therefore shows only through later assertions.
	 */
	private static EMCallBack callback(final boolean[] ok) {
		return new EMCallBack() {
			public void onSuccess() {
				ok[0] = true;
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		};
	}
}
