/*
 * Robolectric tests of MainActivity's five tabs. Each test joins a community, seeds server rows,
 * builds the activity through an ActivityController so its lifecycle can be driven later, then
 * clicks a tab button and waits for that tab fragment's texts. openMain sets the controller and
 * main fields, so it must run before shown, badge or title. The message badge is fed by delivering
 * text messages through the chat manager.
 */
package com.selsavan;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selsavan.activity.ApplyInvitationCodeActivity;
import com.selsavan.activity.CommunityNearbyActivity;
import com.selsavan.activity.LoginActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.fragment.CircleFragment;
import com.selsavan.fragment.RcCommunityFragment;
import com.selsavan.fragment.RcMessageFragment;
import com.selsavan.fragment.RcMineFragment;
import com.selsavan.fragment.RcSearchFragment;
import com.selsavan.model.CommunityModel;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.tools.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen: its five tabs with what the server holds for the user, and the message badges. */
public class MainScreenTest extends AppTest {
	/**
	 * Kept so a test can pause, stop and restart the activity after setup.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Test
	public void communityTabShowsTheJoinedCommunity() throws Exception {
		join("阿木", "梧桐社区");
		// 社区管理员建的圈子分类，和其中一个圈子
		long type = AppServer.insert("circle_type", row("community_id", communityId, "type_name", "读书会"))
				.getLongValue("circle_type_id");
		AppServer.insert("circle", row("community_id", communityId, "type_id", type, "circle_name", "夜读"));
		openMain();
		// Tab index 1 is the community tab; on it the top bar rl_top is hidden.
		View page = shown(1, RcCommunityFragment.class);
		assertEquals(View.GONE, main.findViewById(R.id.rl_top).getVisibility());
		// The category row shows its name and a circle count of 1 for the one inserted circle.
		idleUntil(() -> texts(page).contains("读书会 | 1 | "));
		assertEquals("梧桐社区", text(page, R.id.tv_community_name));
	}

	@Test
	public void circleTabListsTheUsersCircles() throws Exception {
		join("阿水", "银杏社区");
		// 管理员批准了这个用户申请建的圈子：圈子和他的圈主身份
		long me = MyApp.getInstance().getUserId_2();
		long circle = AppServer.insert("circle", row("community_id", communityId, "circle_name", "晨跑团", "user_id", me))
				.getLongValue("circle_id");
		// The membership row is what puts the circle under the joined circles.
		AppServer.insert("circle_member", row("circle_id", circle, "user_id", me, "role_id", 2));
		openMain();
		View page = shown(2, CircleFragment.class);
		assertEquals("我加入的圈子", title());
		idleUntil(() -> texts(page).contains("银杏社区 | 晨跑团 | "));
	}

	@Test
	public void searchTabListsTheCommunitysActivities() throws Exception {
		join("阿火", "松柏社区");
		// 社区里另一位成员发起的活动
		long now = System.currentTimeMillis() / 1000;
		// Times are Unix seconds: sign-up closes in one day (86400), and the activity runs from
		// two days (172800) to three days (259200) ahead.
		AppServer.insert("activity", row("community_id", communityId, "circle_id", 1, "user_id", 99, "name", "湖边夜跑",
				"address", "东湖", "status", 2, "start_time", now + 172800, "end_time", now + 259200, "join_end_time", now + 86400));
		openMain();
		View page = shown(3, RcSearchFragment.class);
		assertEquals("松柏社区", title());
		idleUntil(() -> texts(page).contains("湖边夜跑 | "));
		assertTrue(texts(page).contains("东湖 | 0人报名 | 免费 | 接受报名中 | "));
	}

	@Test
	public void mineTabShowsTheUser() throws Exception {
		join("阿土", "竹林社区");
		openMain();
		View page = shown(4, RcMineFragment.class);
		assertEquals("我的", title());
		// The user row shows nickname, member role and level 1.
		idleUntil(() -> texts(page).contains("阿土 | 成员 | LV.1 | "));
		// 刷新完，下拉刷新的头收起
		assertFalse(page.findViewById(R.id.header_hint_text).getGlobalVisibleRect(new Rect()));
	}

	@Test
	public void messageTabListsAChatAndCountsIt() throws Exception {
		join("阿金", "桃源社区");
		openMain();
		// 加入社区的通知点亮顶栏的通知点
		assertEquals(View.VISIBLE, main.findViewById(R.id.system_msg_id).getVisibility());
		// Only the increase is asserted, so whatever the badge held before does not matter.
		int before = badge();
		deliver(1);
		idleUntil(() -> badge() == before + 1);
		View page = shown(0, RcMessageFragment.class);
		assertEquals("消息", title());
		// The chat row shows the fromNickName attribute, the message text and an unread count of
		// 1.
		assertTrue(texts(page).contains("收到的招呼 | 阿银: 今晚一起吃饭吗 | 刚刚 | 1 | "));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void theNoMessageRowFillsTheListBetweenTheBarsOnADenseScreen() throws Exception {
		join("阿银", "桂林社区");
		openMain();
		View page = shown(0, RcMessageFragment.class);
		View list = page.findViewById(R.id.list_view_msg_id);
		// 删掉仅有的那条公告，消息页只剩“暂无消息”那一行
		View row = PostTest.shown(list, "公告");
		while (row.getId() != R.id.ll_item) {
			row = (View) row.getParent();
		}
		// A long press opens a dialog whose btn_clean removes the row.
		row.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
		idleUntil(() -> PostTest.shown(list, "公告") == null);
		View none = list.findViewById(R.id.rl_no_msg);
		assertTrue(none.isShown());
		// On an xxhdpi screen, the empty-state row must fill the list's whole height.
		assertEquals(list.getHeight(), none.getHeight());
	}

	@Test
	public void chatsReceivedWhileAwayCountOnReturnUpTo99() throws Exception {
		join("阿铜", "柳岸社区");
		openMain();
		// Pausing and stopping first makes the 120 messages arrive while the screen is in the
		// background.
		controller.pause().stop();
		deliver(120);
		controller.restart().start().resume();
		// 120 unread messages show as 99: the badge is capped.
		idleUntil(() -> badge() == 99);
	}

	/** Messages from a stranger, delivered by the chat service to the logged-in user. */
	private static void deliver(int n) {
		// Each pass delivers one received TXT message from the same sender id; the assert fails
		// the test if the chat manager refuses one.
		for (int i = 0; i < n; i++) {
			EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			message.setFrom("20001");
			message.setAttribute("fromNickName", "阿银");
			message.addBody(new TextMessageBody("今晚一起吃饭吗"));
			assertTrue(EMChatManager.getInstance().deliver(message));
		}
	}

	/** The count on the message tab's badge, 0 when it is hidden. */
	private int badge() {
		View badge = main.findViewById(R.id.tab_msg_id);
		// Visible badge text is parsed as a plain integer.
		return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(((TextView) badge).getText().toString()) : 0;
	}

	private String title() {
		return text(main.getWindow().getDecorView(), R.id.tvTitle);
	}

	/** Clicks the tab's own view; the pager then shows the tab's fragment, whose page is returned. */
	private View shown(int tab, Class<? extends Fragment> type) throws Exception {
		int[] tabs = { R.id.tab_btn_1, R.id.tab_btn_2, R.id.tab_btn_3, R.id.tab_btn_4, R.id.tab_btn_5 };
		main.findViewById(tabs[tab]).performClick();
		// An always-true condition lets pending work run without waiting for anything in
		// particular.
		idleUntil(() -> true);
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		assertEquals(tab, pager.getCurrentItem());
		Fragment page = null;
		// The loop keeps the last fragment of the asked type; if none matches, page stays null and
		// getView throws.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			page = type.isInstance(f) ? f : page;
		}
		// The fragment view's left edge equals the pager's scroll offset only when that page is
		// the one scrolled into view.
		assertEquals(pager.getScrollX(), page.getView().getLeft());
		return page.getView();
	}

	/** MainActivity started as LoginActivity starts it. */
	private void openMain() {
		// setup takes the activity through create, start, resume and its first layout in one call.
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		main = controller.get();
	}
}
