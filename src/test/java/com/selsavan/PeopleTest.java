package com.selsavan;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.MsgReportActivity;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.activity.UserAlbumEditNameActivity;
import com.selsavan.app.MyApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and people: my data, head photos, other users' pages, follows, friends, fans, finding users. */
public class PeopleTest extends AppTest {
	private String session() {
		return MyApp.getUser_2().getSession_id();
	}

	@Test
	public void anotherUsersPageFollowsAliasesReportsAndBlacklists() throws Exception {
		String phone = newPhone();
		JSONObject other = register(newPhone(), "abc123", "阿泉" + phone.substring(7));
		register(phone, "abc123");
		logIn(phone, "abc123");
		long otherId = other.getLongValue("user_id");
		post("friend/attention", "sessionid", other.getString("session_id"), "target_user_id", String.valueOf(MyApp.getUser_2().getUser_id()));

		// 从粉丝列表打开
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgUserDataActivity.class);
		intent.putExtra("target_user_id", otherId);
		MsgUserDataActivity page = launch(intent);
		idleUntil(() -> text(page.getWindow().getDecorView(), R.id.activity_head_title_id).equals(other.getString("nickname") + " "));
		assertEquals("关注", text(page.getWindow().getDecorView(), R.id.tv_follow));

		page.findViewById(R.id.ll_follow).performClick();
		waitToast("关注成功");
		assertEquals("已关注", text(page.getWindow().getDecorView(), R.id.tv_follow));
		assertEquals(1, detail(otherId).getIntValue("relation"));

		// 更多：备注
		page.findViewById(R.id.ll_more).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog more = ShadowDialog.getLatestDialog();
		assertEquals("加入黑名单", text(more.getWindow().getDecorView(), R.id.tv_manage2));
		more.findViewById(R.id.tv_manage1).performClick();
		Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
		UserAlbumEditNameActivity alias = launch(next);
		type(alias, R.id.et_album_name, "老泉");
		alias.findViewById(R.id.tv_head_right).performClick();
		waitToast("修改成功");
		shadowOf(page).receiveResult(next, shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());
		assertEquals("老泉 ", text(page.getWindow().getDecorView(), R.id.activity_head_title_id));
		assertEquals("老泉", friendAlias(otherId));

		// 更多：加入黑名单，再取消
		page.findViewById(R.id.ll_more).performClick();
		idleUntil(() -> more.isShowing());
		more.findViewById(R.id.tv_manage2).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_confirm).performClick();
		waitToast("添加成功");
		assertEquals(1, blacklisted(otherId));
		page.findViewById(R.id.ll_more).performClick();
		idleUntil(() -> more.isShowing() && text(more.getWindow().getDecorView(), R.id.tv_manage2).equals("取消黑名单"));
		more.findViewById(R.id.tv_manage2).performClick();
		waitToast("成功取消");
		assertEquals(0, blacklisted(otherId));

		// 更多：举报
		page.findViewById(R.id.ll_more).performClick();
		idleUntil(() -> more.isShowing());
		more.findViewById(R.id.tv_manage4).performClick();
		next = shadowOf(page).getNextStartedActivity();
		assertEquals(MsgReportActivity.class.getName(), next.getComponent().getClassName());
		MsgReportActivity report = launch(next);
		ListView reasons = (ListView) report.findViewById(R.id.lv_report);
		idleUntil(() -> texts(reasons).contains("骚扰辱骂"));
		row(reasons, "骚扰辱骂").performClick();
		type(report, R.id.et_content, "半夜发消息");
		report.findViewById(R.id.tv_confirm).performClick();
		waitToast("举报成功");
		assertTrue(report.isFinishing());

		// 取消关注
		page.findViewById(R.id.ll_follow).performClick();
		waitToast("取消了关注");
		assertEquals(2, detail(otherId).getIntValue("relation"));
	}

	private JSONObject detail(long userId) throws Exception {
		return post("user/getUserDetail", "sessionid", session(), "target_user_id", String.valueOf(userId)).getJSONObject("data");
	}

	private int blacklisted(long userId) throws Exception {
		return post("friend/searchBlacklist", "sessionid", session(), "target_user_id", String.valueOf(userId)).getIntValue("is_black");
	}

	private String friendAlias(long userId) throws Exception {
		for (Object friend : post("friend/getAllFriends", "sessionid", session()).getJSONArray("data")) {
			if (((JSONObject) friend).getLongValue("user_id") == userId) {
				return ((JSONObject) friend).getString("alias");
			}
		}
		return null;
	}

	/** The list row whose texts contain the given text. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}
}
