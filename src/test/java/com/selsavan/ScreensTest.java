/*
 * Drives whole screens against the app's test server and the push interface. The tests add a user
 * to the blacklist and remove them on the blacklist screen, and open system notices and clear
 * their count on back. They also cover the circle owner's side menu and publish menu, and how a
 * notice row shows its avatar after the row above it is removed. Server data is created first
 * through register, logIn, join, post or AppServer calls, so each screen has something to load.
 * The tests then launch activities, click views by id, and assert on started intents, toasts and
 * list texts, waiting with idleUntil wherever a screen loads later.
 */
package com.selsavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.ActivitiesDetailActivity;
import com.selsavan.activity.AttornCircleActivity;
import com.selsavan.activity.BlackListActivity;
import com.selsavan.activity.CheckNotifyActivity;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.activity.CircleManageActivity;
import com.selsavan.activity.MessageNotifyActivity;
import com.selsavan.activity.MySetActivity;
import com.selsavan.activity.RecorderVideoActivity;
import com.selsavan.app.MyApp;
import com.selsavan.msgs.UserMsgManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import appserver.AppServer;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens reached from the settings and the message button (the blacklist and the system notices), and the circle
 * page's side menu and publish menu.
 */
public class ScreensTest extends AppTest {
	@Test
	public void blacklistListsAndRemovesAUser() throws Exception {
		// Two new accounts are created. other is registered first so its user_id and nickname are
		// known, and the logged-in user then blacklists it.
		String phone = newPhone();
		JSONObject other = register(newPhone(), "abc123");
		register(phone, "abc123");
		logIn(phone, "abc123");
		// 用户资料页“更多”里的加入黑名单
		final boolean[] added = new boolean[1];
		// The callback sets added only when isError is false, so the wait below fails the test if
		// the server refuses.
		UserMsgManager.operateBlackList(other.getLongValue("user_id"), 1, (data, isError) -> added[0] = !isError);
		idleUntil(() -> added[0]);

		// The settings blacklist row only records the started intent under Robolectric, so the
		// test launches that intent itself.
		MySetActivity set = launch(new Intent(RuntimeEnvironment.getApplication(), MySetActivity.class));
		set.findViewById(R.id.rl_blacklist).performClick();
		Intent next = nextStarted();
		assertEquals(BlackListActivity.class.getName(), next.getComponent().getClassName());
		BlackListActivity black = launch(next);
		ListView list = (ListView) black.findViewById(R.id.lv_black_list);
		// The list fills after a server request, so the test waits for the other user's nickname
		// before checking that the empty-state text is hidden.
		idleUntil(() -> texts(list).contains(other.getString("nickname")));
		assertEquals(View.GONE, black.findViewById(R.id.tv_no_data).getVisibility());

		// Removing the only row must show a success toast, empty the list, show the empty-state
		// text, and leave the server's blacklist empty as well.
		list.getChildAt(0).findViewById(R.id.tv_remove).performClick();
		idleUntil(() -> "成功取消".equals(ShadowToast.getTextOfLatestToast()));
		idleUntil(() -> list.getChildCount() == 0);
		assertEquals(View.VISIBLE, black.findViewById(R.id.tv_no_data).getVisibility());
		assertTrue(post("friend/getBlacklist", "sessionid", MyApp.getUser_2().getSession_id())
				.getJSONArray("data").isEmpty());
	}

	@Test
	public void systemNoticesOpenTheirScreensAndAreMarkedRead() throws Exception {
		// Two system notices arrive through the push interface: msgid 2 for a cancelled activity
		// with a reason, and msgid 3 for an accepted sign-up.
		push("{\"msgid\":2,\"data\":{\"assign_id\":5,\"title\":\"读书会\",\"nickname\":\"阿木\",\"content\":\"场地维修\"}}");
		push("{\"msgid\":3,\"data\":{\"assign_id\":6,\"title\":\"晨跑\",\"handle_name\":\"阿水\"}}");
		idleUntil(() -> MyApp.getInstance().getSystemMsgCount() == 2);

		// 主页的消息按钮不带参数打开它
		MessageNotifyActivity notify = launch(new Intent(RuntimeEnvironment.getApplication(), MessageNotifyActivity.class));
		ListView list = (ListView) notify.findViewById(R.id.lv_notify);
		idleUntil(() -> list.getChildCount() == 2);
		// The msgid 2 row is built from nickname and title, and the msgid 3 row from handle_name
		// and title.
		assertTrue(texts(list), texts(list).contains("阿木已取消读书会 活动 | 活动已取消, 请点击查看详细 | "));
		assertTrue(texts(list), texts(list).contains("阿水同意你报名活动成功 | 晨跑 | "));

		// The cancel notice opens CheckNotifyActivity. Its content is built from the activity
		// title, and its reason is the pushed content. The sign-up notice opens the activity
		// detail, with assign_id as activities_id.
		row(list, "读书会").performClick();
		Intent next = nextStarted();
		assertEquals(CheckNotifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("活动已取消", next.getStringExtra("title"));
		assertEquals("你好，读书会活动已被组织者取消", next.getStringExtra("content"));
		assertEquals("场地维修", next.getStringExtra("reason"));
		row(list, "晨跑").performClick();
		next = nextStarted();
		assertEquals(ActivitiesDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(6L, next.getLongExtra("activities_id", 0));

		// 返回时清除红点，并告诉主页是从这里回来的
		notify.onBackPressed();
		assertTrue(notify.isFinishing());
		assertEquals(1, shadowOf(notify).getResultCode());
		assertEquals("MessageNotifyActivity", shadowOf(notify).getResultIntent().getStringExtra("activityClass"));
		assertEquals(0, MyApp.getInstance().getSystemMsgCount());
		// Reading with true afterwards keeps the count at 0, and reading with false still finds
		// the notices. Back clears the count but keeps the records.
		MyApp.getInstance().getSysJMessages(true, new int[] { 2, 3 });
		assertEquals(0, MyApp.getInstance().getSystemMsgCount());
		assertFalse(MyApp.getInstance().getSysJMessages(false, new int[] { 2, 3 }).isEmpty());
	}

	@Test
	public void theCirclePagesMenusNameWhatTheyOpen() throws Exception {
		join("阿林", "林间社区");
		long type = AppServer.insert("circle_type", row("community_id", communityId, "type_name", "徒步")).getLongValue("circle_type_id");
		// The logged-in user requests the circle, and the server then approves it under the new
		// circle type, so that user owns it for the menus below.
		assertEquals(0, post("apply/createCircle", "sessionid", MyApp.getInstance().getSessionid(), "community_id",
				String.valueOf(communityId), "name", "徒步队", "desc", "周末走山", "reason", "一起", "headicon", "", "bg", "")
				.getIntValue("code"));
		long circle = AppServer.approveCircle("徒步队", type).getLongValue("circle_id");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class);
		open.putExtra("circle_id", circle);
		open.putExtra("community_id", communityId);
		Activity detail = launch(open);
		// The title text appears only once the circle detail has loaded, so the menus are tested
		// after that.
		idleUntil(() -> texts(detail.findViewById(R.id.head_tv_title)).length() > 0);

		// 圈主打开侧栏：每行说出它做的事
		detail.findViewById(R.id.sider_btn).performClick();
		// The row texts are read from the container holding side_return. The owner sees transfer
		// and manage rows, and leaving is refused until the circle is transferred.
		assertEquals("按发帖时间排序 | 按评论数排序 | 我的帖子 | 我的评论 | 转让圈子 | 管理圈子 | 退出圈子 | ",
				texts((View) detail.findViewById(R.id.side_return).getParent()));
		// The ids do not follow the row order: side_caozuo_ll1 opens the transfer screen and
		// side_caozuo_ll2 the manage screen.
		detail.findViewById(R.id.side_caozuo_ll1).performClick();
		assertEquals(AttornCircleActivity.class.getName(), nextStarted().getComponent().getClassName());
		detail.findViewById(R.id.side_caozuo_ll2).performClick();
		assertEquals(CircleManageActivity.class.getName(), nextStarted().getComponent().getClassName());
		detail.findViewById(R.id.side_return).performClick();
		waitToast("请先转让圈子");

		// 发布菜单：视频一项打开录像
		detail.findViewById(R.id.rl_publish_post).performClick();
		Dialog publish = ShadowDialog.getLatestDialog();
		assertEquals("照片 | 视频 | 活动 | 文章 | 取消 | ", texts((View) publish.findViewById(R.id.iv_photo).getParent()));
		// The view with id iv_essay is the one that starts RecorderVideoActivity.
		publish.findViewById(R.id.iv_essay).performClick();
		assertEquals(RecorderVideoActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private static void push(String message) {
		// Hands a raw JSON custom message to the push interface with no extras, as the push tests
		// elsewhere do.
		JPushInterface.deliverCustomMessage(RuntimeEnvironment.getApplication(), message, null);
	}

	/** The clickable part of the list row that shows the text. */
	private static View row(ListView list, String text) {
		// Only rows the ListView has laid out are searched. The first whose text contains the
		// string gives its ll_item view, and a missing row fails the test.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i).findViewById(R.id.ll_item);
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void aNoticeWithoutAnAvatarShowsNoneWhenItMovesUpIntoAnOpenedNoticesRow() throws Exception {
		// The reply notice, msgid 7, carries an uploaded red picture as headicon, while the
		// sign-up notice has none. The wait ensures the top row's avatar has actually been drawn.
		push("{\"msgid\":7,\"data\":{\"assign_id\":61,\"user_id\":8,\"nickname\":\"阿木\",\"content\":\"同去\",\"title\":\"周末爬山\",\"relation\":0,\"headicon\":\""
				+ upload(Color.RED) + "\"}}");
		push("{\"msgid\":3,\"data\":{\"assign_id\":6,\"title\":\"晨跑\",\"handle_name\":\"阿水\"}}");
		MessageNotifyActivity notify = launch(new Intent(RuntimeEnvironment.getApplication(), MessageNotifyActivity.class));
		ListView list = (ListView) notify.findViewById(R.id.lv_notify);
		idleUntil(() -> list.getChildCount() == 2);
		idleUntil(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.head_con)).getDrawable() != null);

		// 打开的回复提醒被删掉，下面那条（没有头像）移到它的行里
		row(list, "周末爬山").performClick();
		// The started intent is returned as a result with code 0 and no data. That lets the list
		// drop the opened notice and reuse the row view, so any drawable left in it would show as
		// a wrong avatar.
		shadowOf(notify).receiveResult(nextStarted(), 0, null);
		idleUntil(() -> list.getChildCount() == 1);
		assertTrue(texts(list), texts(list).contains("阿水同意你报名活动成功"));
		assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.head_con)).getDrawable());
	}

}
