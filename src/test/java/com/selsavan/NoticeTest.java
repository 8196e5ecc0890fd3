/*
 * Robolectric tests of how pushed custom messages become stored notices, message-tab rows, badges
 * and list screens. push builds a JSON message from a msgid and a data object, hands it to the
 * push receiver and idles the main looper so it is handled before the next step. Screens opened
 * from the main screen are launched from the intent it started, and back returns their result so
 * the main screen refreshes. Several tests call MyApp's store methods directly to check how
 * notices group, count and clear, both from memory and after rereading the database.
 */
package com.selsavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.CheckNotifyActivity;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.activity.CircleNotificationActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.activity.MessageNotifyActivity;
import com.selsavan.activity.MyFansActivity;
import com.selsavan.activity.NotificationApplyJoinCircleActivity;
import com.selsavan.activity.NotificationOutCircleActivity;
import com.selsavan.activity.NotificationRemoveCircleActivity;
import com.selsavan.activity.NotificationSetManagerActivity;
import com.selsavan.activity.PostDetailActivity;
import com.selsavan.activity.RawWebViewActivity;
import com.selsavan.activity.SelsaVanLetterActivity;
import com.selsavan.activity.SelsavanBoardActivity;
import com.selsavan.activity.ShareWebActivity;
import com.selsavan.app.MyApp;
import com.selsavan.db.DbOpenHelper;
import com.selsavan.fragment.RcMessageFragment;
import com.selsavan.model.ContactorMessage;
import com.selsavan.model.JChildMessage;
import com.selsavan.model.JMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import appserver.AppServer;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, the message tab's notices, the circle notices, the board and its pages. */
public class NoticeTest extends AppTest {
	/** The ids the message tab reads (RcMessageFragment, MyApp.loadDbData). */
	private static final int[] TAB_IDS = { 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 89 };
	/**
	 * Set by openMain; badge, shown and back read it, so openMain must come first.
	 */
	private MainActivity main;

	@Test
	public void pushedNoticesCountOnTheMessageTabAndOpenWithTheirData() throws Exception {
		join("阿林", "枫叶社区");
		long circle = myCircle("晨跑团");
		openMain();
		int before = badge();
		JSONObject applicant = applicant(circle, "晨跑团", "阿青", "想一起跑步");
		push(17, "assign_id", applicant.get("user_id"), "user_id", applicant.get("user_id"), "nickname", "阿青",
				"content", "关注了你");
		push(18, "content", "明早九点停水");
		// 举报处理结果不归入消息页的哪一种，不计数也不列出
		push(82, "content", "举报已处理");
		// The increase of 3 comes from msgids 9, 17 and 18.
		idleUntil(() -> badge() == before + 3);

		View page = shown(0);
		idleUntil(() -> texts(page).contains("圈消息通知 | 阿青 想一起跑步 | 刚刚 | 1 | "));
		assertTrue(texts(page), texts(page).contains("新的粉丝 | 阿青 关注了你 | 刚刚 | 1 | "));
		assertTrue(texts(page), texts(page).contains("读尘公告 | 明早九点停水 | 刚刚 | "));
		assertFalse(texts(page), texts(page).contains("举报已处理"));

		row(page, "新的粉丝").performClick();
		// The fan row is only checked to start MyFansActivity; it isn't launched.
		assertEquals(MyFansActivity.class.getName(), nextStarted().getComponent().getClassName());
		row(page, "读尘公告").performClick();
		SelsavanBoardActivity board = launch(nextStarted());
		idleUntil(() -> texts(board.findViewById(R.id.xlv_listview)).contains("明早九点停水 | "));
		// 纯文字公告没有“查看更多”
		assertFalse(item((ListView) board.findViewById(R.id.xlv_listview), "明早九点停水").contains("查看更多"));

		row(page, "圈消息通知").performClick();
		Intent next = nextStarted();
		assertEquals(CircleNotificationActivity.class.getName(), next.getComponent().getClassName());
		// The intent carries msgId 9 and the circle id as the int extra assignid, compared with
		// the long circle after widening.
		assertEquals(9, next.getIntExtra("msgId", 0));
		assertEquals(circle, next.getIntExtra("assignid", 0));
		CircleNotificationActivity notices = launch(next);
		ListView list = (ListView) notices.findViewById(R.id.xlv_circle_notification);
		// An undecided request ends with its refuse and agree buttons.
		idleUntil(() -> item(list, "阿青").endsWith(" | 申请加入晨跑团 | 拒绝 | 同意 | "));
		click(list, "阿青");
		NotificationApplyJoinCircleActivity apply = launch(nextStarted());
		assertEquals("阿青", text(apply.getWindow().getDecorView(), R.id.tv_nickname));
		assertEquals("申请加入晨跑团", text(apply.getWindow().getDecorView(), R.id.tv_apply_join_circle));
		assertEquals("申请原因:想一起跑步", text(apply.getWindow().getDecorView(), R.id.tv_apply_reason));
		assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_deal).getVisibility());
	}

	@Test
	public void requestsToJoinMyCircleAreApprovedOrRefused() throws Exception {
		join("阿松", "竹园社区");
		long circle = myCircle("太极拳");
		JSONObject zhao = applicant(circle, "太极拳", "小赵", "想学太极");
		JSONObject qian = applicant(circle, "太极拳", "小钱", "路过");
		Intent started = new Intent(RuntimeEnvironment.getApplication(), CircleNotificationActivity.class);
		started.putExtra("msgId", 9);
		// assignid is put as an int, matching what the message tab passes.
		started.putExtra("assignid", (int) circle);
		CircleNotificationActivity notices = launch(started);
		ListView list = (ListView) notices.findViewById(R.id.xlv_circle_notification);
		// Waiting for the second applicant ensures both rows have loaded.
		idleUntil(() -> texts(list).contains("小钱 | "));

		// 小赵：在申请页同意
		click(list, "小赵");
		started = nextStarted();
		NotificationApplyJoinCircleActivity apply = launch(started);
		apply.findViewById(R.id.tv_confirm).performClick();
		idleUntil(apply::isFinishing);
		// Returning the apply screen's result to the list screen makes it redraw the row with the
		// handler and the outcome.
		shadowOf(notices).receiveResult(started, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
		idleUntil(() -> item(list, "小赵").endsWith(" | 申请加入太极拳 处理人:阿松 | 已通过 | "));
		// After approval the server reports role 1, member.
		assertEquals(1, role(circle, zhao));
		// 小钱：在列表里拒绝，写下理由
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("小钱")) {
				list.getChildAt(i).findViewById(R.id.tv_refuse).performClick();
			}
		}
		Dialog reason = ShadowDialog.getLatestDialog();
		((TextView) reason.findViewById(R.id.et_content)).setText("人已满");
		reason.findViewById(R.id.tv_confirm).performClick();
		idleUntil(() -> item(list, "小钱").endsWith(" | 申请加入太极拳 处理人:阿松 | 已拒绝 | "));
		assertEquals(0, role(circle, qian));
		// 处理过的申请，申请页只显示结果
		click(list, "小钱");
		apply = launch(nextStarted());
		assertEquals(View.GONE, apply.findViewById(R.id.ll_deal).getVisibility());
		assertFalse(apply.findViewById(R.id.tv_confirm).isShown());
		assertEquals("已拒绝", text(apply.getWindow().getDecorView(), R.id.tv_result_id));
	}

	@Test
	public void aRequestHandledElsewhereIsReportedWhenAgreedTo() throws Exception {
		join("阿梅", "荷塘社区");
		long circle = myCircle("太极拳");
		JSONObject sun = applicant(circle, "太极拳", "小孙", "想学太极");
		// 圈主已在成员页上通过了这个申请
		post("circle/confirmMember", "sessionid", MyApp.getUser_2().getSession_id(), "circle_id", String.valueOf(circle),
				"target_id", sun.getString("user_id"), "op", "2", "content", "");
		CircleNotificationActivity notices = launch(new Intent(RuntimeEnvironment.getApplication(), CircleNotificationActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.xlv_circle_notification);
		idleUntil(() -> item(list, "小孙").endsWith(" | 拒绝 | 同意 | "));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("小孙")) {
				list.getChildAt(i).findViewById(R.id.tv_agree).performClick();
			}
		}
		// Agreeing to a request the server no longer holds gets a toast, and the row's buttons
		// stay as they were.
		waitToast("申请不存在");
		assertTrue(item(list, "小孙").endsWith(" | 拒绝 | 同意 | "));
		assertEquals(1, role(circle, sun));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void eachCircleNoticeOpensItsScreenWithItsData() throws Exception {
		join("阿森", "槐树社区");
		long circle = myCircle("夜读会");
		push(10, "assign_id", circle, "name", "夜读会", "handle_name", "老周");
		push(12, "assign_id", circle, "name", "夜读会", "handle_name", "老吴");
		push(13, "assign_id", circle, "name", "夜读会", "handle_name", "老郑");
		push(14, "assign_id", circle, "name", "夜读会", "nickname", "老王");
		push(15, "assign_id", circle, "name", "夜读会", "nickname", "老冯", "content", "人数已满");
		push(16, "assign_id", circle, "name", "夜读会", "user_id", 77, "nickname", "小陈");
		CircleNotificationActivity notices = launch(new Intent(RuntimeEnvironment.getApplication(), CircleNotificationActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.xlv_circle_notification);
		// 6 + 2: the six pushed notices (msgids 10, 12, 13, 14, 15, 16) plus two extra rows the
		// list counts around them.
		idleUntil(() -> list.getCount() == 6 + 2);
		assertTrue(texts(list), texts(list).contains("夜读会 | 将你设置圈主    处理人: 老周 | "));

		click(list, "老周");
		Intent next = nextStarted();
		assertEquals(NotificationSetManagerActivity.class.getName(), next.getComponent().getClassName());
		// Kinds 10 and 12 both open NotificationSetManagerActivity with the whole notice as a
		// serialized JChildMessage; 12 titles the screen as cancelling the manager.
		assertEquals(10, ((JChildMessage) next.getSerializableExtra("msg")).getMsgid());
		click(list, "老吴");
		next = nextStarted();
		assertEquals(12, ((JChildMessage) next.getSerializableExtra("msg")).getMsgid());
		assertEquals("取消管理员", text(launch(next).getWindow().getDecorView(), R.id.title_tv));
		click(list, "老郑");
		NotificationRemoveCircleActivity removed = launch(nextStarted());
		assertTrue(texts(removed.getWindow().getDecorView()), texts(removed.getWindow().getDecorView()).contains("移出圈子 | "));
		click(list, "老王");
		next = nextStarted();
		assertEquals(CircleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(circle, next.getLongExtra("circle_id", 0));
		click(list, "老冯");
		next = nextStarted();
		assertEquals(CheckNotifyActivity.class.getName(), next.getComponent().getClassName());
		// The refusal notice builds its sentence from the circle name and passes the pushed
		// content on as the reason.
		assertEquals("你好，你申请加入的夜读会圈子已被圈管理员拒绝", next.getStringExtra("content"));
		assertEquals("人数已满", next.getStringExtra("reason"));
		click(list, "小陈");
		next = nextStarted();
		assertEquals(NotificationOutCircleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(77, ((JChildMessage) next.getSerializableExtra("msg")).getUser_id());
	}

	@Test
	public void communityNoticesLightTheNoticeDotAndChangeMyPlaceInTheCommunity() throws Exception {
		join("阿枫", "兰亭社区");
		openMain();
		// 看过通知，红点熄灭
		main.findViewById(R.id.rl_msg_btn).performClick();
		Intent started = nextStarted();
		// Opening the notice screen and coming back marks the notices seen, so the dot goes off.
		back(launch(started), started);
		View dot = main.findViewById(R.id.system_msg_id);
		assertEquals(View.GONE, dot.getVisibility());

		// msgid 83 for the current community lights the dot and sets my role there to 2.
		push(83, "assign_id", communityId, "name", "兰亭社区", "nickname", "老社长");
		idleUntil(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals(2, MyApp.getInstance().getCurCommunity().getRole_id());
		// 别的社区的通知不改当前社区
		push(88, "assign_id", communityId + 1000, "name", "杏林社区");
		assertEquals(1, MyApp.getInstance().getCurCommunity().getIs_join());
		// msgid 88 for the current community clears both its join flag and my role.
		push(88, "assign_id", communityId, "name", "兰亭社区");
		assertEquals(0, MyApp.getInstance().getCurCommunity().getIs_join());
		assertEquals(0, MyApp.getInstance().getCurCommunity().getRole_id());
	}

	@Test
	public void aCommentNoticeOpensThePostAndIsThenRemoved() throws Exception {
		join("阿榕", "紫藤社区");
		// Two identical comment notices for post 61 merge into one row that counts 2.
		push(5, "assign_id", 61, "circle_id", 7, "title", "周末爬山", "relation", 0);
		push(5, "assign_id", 61, "circle_id", 7, "title", "周末爬山", "relation", 0);
		MessageNotifyActivity notify = launch(new Intent(RuntimeEnvironment.getApplication(), MessageNotifyActivity.class));
		ListView list = (ListView) notify.findViewById(R.id.lv_notify);
		idleUntil(() -> texts(list).contains("[圈子帖子]周末爬山 | 2条新评论 | "));

		row(list, "周末爬山").performClick();
		Intent started = nextStarted();
		assertEquals(PostDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(61, started.getLongExtra("postid", 0));
		assertEquals(7, started.getLongExtra("circleid", 0));
		// Returning with result 0 and no data still removes the notice from the list, and the
		// store keeps no msgid 5.
		shadowOf(notify).receiveResult(started, 0, null);
		idleUntil(() -> !texts(list).contains("周末爬山"));
		assertTrue(MyApp.getInstance().getSysJMessages(true, new int[] { 5 }).isEmpty());
	}

	@Test
	public void boardMessagesOpenTheirPages() throws Exception {
		join("阿桦", "梨园社区");
		// 运营方发布的图文公告，推送带着它的id
		long message = AppServer.insert("message", row("title", "社区开放日", "content", "<p>周六上午开放</p>"))
				.getLongValue("message_id");
		// Kind 19 carries the stored message's id, and its page is fetched from the server by that
		// id; kind 20 carries a URL as its content.
		push(19, "assign_id", message, "title", "社区开放日");
		push(20, "title", "邻里节", "content", "http://www.example/festival");
		// 第一次进入主页时，本地生成“一封信”
		openMain();
		SelsavanBoardActivity board = launch(new Intent(RuntimeEnvironment.getApplication(), SelsavanBoardActivity.class));
		ListView list = (ListView) board.findViewById(R.id.xlv_listview);
		// 3 + 2: the two pushed board messages and the letter made on first opening the main
		// screen, plus the list's two extra rows.
		idleUntil(() -> list.getCount() == 3 + 2);

		more(list, "社区开放日").performClick();
		Intent next = nextStarted();
		assertEquals(RawWebViewActivity.class.getName(), next.getComponent().getClassName());
		RawWebViewActivity page = launch(next);
		assertEquals("社区开放日", text(page.getWindow().getDecorView(), R.id.activity_title));
		WebView web = (WebView) page.findViewById(R.id.web_view_id);
		idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The server's HTML is loaded after a style block, so only the end is checked.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("</style><p>周六上午开放</p>"));

		more(list, "邻里节").performClick();
		next = nextStarted();
		assertEquals(ShareWebActivity.class.getName(), next.getComponent().getClassName());
		ShareWebActivity web2 = launch(next);
		assertEquals("http://www.example/festival", shadowOf((WebView) web2.findViewById(R.id.web_view_id)).getLastLoadedUrl());
		assertEquals("邻里节", text(web2.getWindow().getDecorView(), R.id.activity_name));

		more(list, "2016：感谢一路有你！").performClick();
		SelsaVanLetterActivity letter = launch(nextStarted());
		InputStream in = letter.getAssets().open("selsavan_notice.txt");
		// The \A delimiter makes Scanner return the whole asset as one token.
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		assertEquals(text, text(letter.getWindow().getDecorView(), R.id.tv_protocol_content));
	}

	@Test
	public void aBoardPageThatIsGoneSaysSoAndCloses() throws Exception {
		join("阿杉", "柿子社区");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RawWebViewActivity.class);
		intent.putExtra("title", "旧公告");
		// No message with this id exists on the server, so the page must report it and finish.
		intent.putExtra("messageid", 999999L);
		RawWebViewActivity page = launch(intent);
		waitToast("消息不存在");
		assertTrue(page.isFinishing());
	}

	@Test
	public void clearedNoticesStayClearedAfterARestart() throws Exception {
		join("阿柏", "松涛社区");
		long circle = myCircle("羽毛球");
		openMain();
		push(9, "assign_id", circle, "name", "羽毛球", "user_id", 88, "nickname", "小李", "content", "一起打球");
		push(11, "assign_id", circle, "name", "羽毛球", "handle_name", "老周");
		push(17, "assign_id", 88, "user_id", 88, "nickname", "小李", "content", "关注了你");
		push(18, "content", "周末有雨");
		idleUntil(() -> badge() == 5);
		View page = shown(0);
		idleUntil(() -> texts(page).contains("新的粉丝"));

		// 圈消息通知：“更多”里清空
		row(page, "圈消息通知").performClick();
		Intent started = nextStarted();
		CircleNotificationActivity notices = launch(started);
		ListView list = (ListView) notices.findViewById(R.id.xlv_circle_notification);
		// 2 + 2: the two circle notices (msgids 9 and 11) plus the list's two extra rows.
		idleUntil(() -> list.getCount() == 2 + 2);
		notices.findViewById(R.id.iv_more_operation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_clear_notify).performClick();
		// Clearing empties the list at once; only the two extra rows remain.
		assertEquals(0, list.getCount() - 2);
		back(notices, started);
		idleUntil(() -> !texts(page).contains("圈消息通知"));
		// 读尘公告：“更多”里清空消息
		row(page, "读尘公告").performClick();
		started = nextStarted();
		SelsavanBoardActivity board = launch(started);
		ListView boardList = (ListView) board.findViewById(R.id.xlv_listview);
		idleUntil(() -> boardList.getCount() == 2 + 2);
		board.findViewById(R.id.iv_more_operation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_clear_notify).performClick();
		back(board, started);
		idleUntil(() -> !texts(page).contains("读尘公告"));
		// 新的粉丝：长按删除
		row(page, "新的粉丝").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
		idleUntil(() -> badge() == 0);
		// Removing the fan row also brings the tab's stored count to 0.
		assertEquals(0, MyApp.getInstance().getContactorsMsgCount());

		// 重新启动（仍登录着）：主页从数据库读回
		closeScreens();
		// The database is closed before the main screen opens again, so the checks below see only
		// what was stored earlier.
		DbOpenHelper.getInstance(MyApp.getContext()).closeDB();
		openMain();
		assertEquals(0, badge());
		assertTrue(MyApp.getInstance().getJMessages(false, TAB_IDS).isEmpty());
	}

	@Test
	public void noticesGroupByKindAndKeepTheirCountsInTheDatabase() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		MyApp app = MyApp.getInstance();
		push(9, "assign_id", 3, "nickname", "小李");
		push(12, "assign_id", 3, "handle_name", "老周");
		push(17, "user_id", 8, "nickname", "小李");
		push(19, "assign_id", 1, "title", "开放日");
		push(89, "content", "欢迎");
		push(82, "content", "举报已处理");
		push(80, "assign_id", 5, "name", "松涛社区");
		push(5, "assign_id", 6, "title", "帖子");
		push(5, "assign_id", 6, "title", "帖子");
		// 读不懂的推送不留下什么
		JPushInterface.deliverCustomMessage(RuntimeEnvironment.getApplication(), "{\"msgid\":9}", null);
		JPushInterface.deliverCustomMessage(RuntimeEnvironment.getApplication(), "不是消息", null);
		idleUntil(() -> true);

		// 消息页：9–16 一行（类型5），17 一行（类型2），18–21 与 89 一行（类型6），各计条数；其余的不计
		assertKinds(app.getJMessages(false, TAB_IDS), "5:12x2", "2:17x1", "6:89x2", "0:82x1");
		// 5 = 2 + 1 + 2: the counts of the three tab kinds; the type-0 row is not included.
		assertEquals(5, app.getContactorsMsgCount());
		// 通知：同一对象的重复消息合为一条
		assertEquals(2, app.getSysJMessages(false, new int[] { 1, 5, 80 }).size());
		assertEquals(3, app.getSystemMsgCount());

		// 重新读数据库，分组和条数不变
		assertKinds(app.getJMessages(true, TAB_IDS), "5:12x2", "2:17x1", "6:89x2");
		assertEquals(3, app.getSystemMsgCount());
		// 各列表读的子消息
		assertEquals(2, app.getChildMessagesByMsgIds(new int[] { 9, 10, 11, 12, 13, 14, 15, 16 }, 0, 20).size());
		assertEquals(2, app.getChildMessagesByMsgIds(new int[] { 18, 19, 20, 21, 89 }, 0, 20).size());

		// 清空圈消息只清它那一组
		app.clearAllCircleNotify();
		assertTrue(app.getChildMessagesByMsgIds(new int[] { 9, 10, 11, 12, 13, 14, 15, 16 }, 0, 20).isEmpty());
		// The fan notice (17) is kept.
		assertEquals(1, app.getChildMessagesByMsgIds(new int[] { 17 }, 0, 20).size());
		assertKinds(app.getJMessages(true, TAB_IDS), "2:17x1", "6:89x2");
		// 看过的清零，删除的不再读回
		app.resetJMessageCount(new int[] { 18, 19, 20, 21, 89 });
		app.resetCountContactMessage(6);
		app.clearAllAttendedNotiy();
		assertEquals(0, app.getContactorsMsgCount());
		assertKinds(app.getJMessages(true, TAB_IDS), "6:89x0");
	}

	/** Each row of the message tab as type:msgid x count, in order. */
	private static void assertKinds(List<ContactorMessage> rows, String... kinds) {
		// Each row appends type:msgid x count and a space; the expected side is joined the same
		// way, so the rows must match in number and order.
		StringBuilder got = new StringBuilder();
		for (ContactorMessage row : rows) {
			got.append(row.getMsgType()).append(':').append(((JMessage) row.getObj()).getMsgid())
					.append('x').append(row.getMsgCount()).append(' ');
		}
		assertEquals(String.join(" ", kinds) + " ", got.toString());
	}

	private long myCircle(String name) {
		// 管理员批准了这个用户申请建的圈子：圈子（加入要审核）和他的圈主身份
		long me = MyApp.getInstance().getUserId_2();
		long circle = AppServer.insert("circle", row("community_id", communityId, "circle_name", name, "name", name,
				"user_id", me, "is_examine", 1)).getLongValue("circle_id");
		AppServer.insert("circle_member", row("circle_id", circle, "user_id", me, "role_id", 3));
		return circle;
	}

	/** Another user asks to join the circle on their phone; the server pushes the request to its owner. */
	private static JSONObject applicant(long circle, String name, String nickname, String reason) throws Exception {
		JSONObject user = register(newPhone(), "abc123", nickname);
		// Code 0 means the server took the request; the push that follows is what the owner's
		// phone would then get.
		assertEquals(0, post("circle/joinCircle", "sessionid", user.getString("session_id"), "circle_id",
				String.valueOf(circle), "examine_msg", reason).getIntValue("code"));
		push(9, "assign_id", circle, "name", name, "user_id", user.get("user_id"), "nickname", nickname,
				"sex", user.get("sex"), "content", reason);
		return user;
	}

	/** The user's role in the circle on the server: 0 none, 1 member. */
	private static int role(long circle, JSONObject user) throws Exception {
		return post("circle/getUserPowerOfCircle", "sessionid", MyApp.getUser_2().getSession_id(), "circle_id",
				String.valueOf(circle), "user_id", user.getString("user_id")).getIntValue("data");
	}

	/** A custom message from the push service, as the server sends it. */
	private static void push(int msgid, Object... data) {
		JSONObject message = new JSONObject();
		message.put("msgid", msgid);
		// The data object is built from the alternating key and value arguments.
		message.put("data", new JSONObject(row(data)));
		JPushInterface.deliverCustomMessage(RuntimeEnvironment.getApplication(), message.toJSONString(), null);
		// Idling the main looper runs whatever the delivery posted, so the next step sees the
		// handled notice.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** MainActivity started as LoginActivity starts it. */
	private void openMain() throws Exception {
		main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Goes back from a screen the main screen started, which gets its result. */
	private void back(Activity screen, Intent started) {
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// Delivering the result to the main screen is what makes it refresh its dot and tab.
		shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The count on the message tab's badge, 0 when it is hidden. */
	private int badge() {
		View badge = main.findViewById(R.id.tab_msg_id);
		return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(((TextView) badge).getText().toString()) : 0;
	}

	/** Clicks the tab's own view and returns the page of the message tab. */
	private View shown(int tab) throws Exception {
		int[] tabs = { R.id.tab_btn_1, R.id.tab_btn_2, R.id.tab_btn_3, R.id.tab_btn_4, R.id.tab_btn_5 };
		main.findViewById(tabs[tab]).performClick();
		// The tab counts as shown once the pager's current item is the asked one.
		idleUntil(() -> ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem() == tab);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof RcMessageFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no message tab");
	}

	/** The clickable part of the message tab's row that shows the text. */
	private static View row(View page, String text) {
		return row((ListView) page.findViewById(R.id.list_view_msg_id), text);
	}

	/** The clickable part of the list's row that shows the text. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// Only children currently laid out are searched, so the row must be on screen.
				return list.getChildAt(i).findViewById(R.id.ll_item);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Clicks the list's item that shows the text, as a tap on it does. */
	private static void click(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (texts(child).contains(text)) {
				// performItemClick goes through the list's item-click listener, with the adapter
				// position (headers included) and id 0.
				list.performItemClick(child, list.getPositionForView(child), 0);
				return;
			}
		}
		throw new AssertionError("no item " + text + " in " + texts(list));
	}

	/** The texts of the list's item that shows the text, "" when none does. */
	private static String item(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return texts(list.getChildAt(i));
			}
		}
		return "";
	}

	/** The "more" part of the board's row that shows the title. */
	private static View more(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(title)) {
				return list.getChildAt(i).findViewById(R.id.look_more_id);
			}
		}
		throw new AssertionError("no board row " + title + " in " + texts(list));
	}

	@Test
	public void aCommunityManagerMessageLeavesTheSameUsersOtherNoticesAlone() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		MyApp app = MyApp.getInstance();
		// Both notices concern user 8: the fan notice (17) and, below, a community-manager message
		// saved as type 2.
		push(17, "user_id", 8, "nickname", "小李", "content", "关注了你");
		// 同一个用户的小区管理消息（saveJMessage 的类型 2）另存一行
		JMessage manager = new JMessage();
		manager.setMsgid(84);
		manager.setUser_id(8);
		manager.setContent("你成了管理员");
		app.saveJMessage(manager, 2, null);
		// The manager message must not merge into the fan row: that row keeps count 1, and 84
		// reads back as its own entry with count 1.
		assertKinds(app.getJMessages(true, TAB_IDS), "2:17x1");
		List<JMessage> saved = app.getSysJMessages(true, new int[] { 84 });
		assertEquals(1, saved.size());
		assertEquals(1, saved.get(0).getMsgCount());
	}
}
