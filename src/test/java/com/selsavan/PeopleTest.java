/*
 * Robolectric tests drive the profile and people screens against the app server reached through
 * post(). Each test registers accounts, logs one in so MyApp holds its user and session, launches
 * activities from intents and clicks their views, then checks both the widgets' texts and what the
 * server now returns. A screen opened for a result is launched by opened() from its parent's
 * shadow after the click that starts it, and is handed back by back() once it has finished, so
 * these two calls come in pairs around each child screen. session(), detail(), blacklisted() and
 * friendAlias() read server state as the logged-in user, and neighbour() seeds further users, with
 * a location record, for the search and nearby lists.
 */
package com.selsavan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.ApplyAttendedActivity;
import com.selsavan.activity.ContactorActivity;
import com.selsavan.activity.FriendAddActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.activity.MineAttentionActivity;
import com.selsavan.activity.MineFansActivity;
import com.selsavan.activity.MineFriendsActivity;
import com.selsavan.activity.MsgReportActivity;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.activity.MyFansActivity;
import com.selsavan.activity.NearByUserActivity;
import com.selsavan.activity.PhotoWallActivity;
import com.selsavan.activity.SearchUserActivity;
import com.selsavan.activity.SignActivity;
import com.selsavan.activity.UserAlbumEditNameActivity;
import com.selsavan.activity.UserEditDataActivity;
import com.selsavan.activity.UserEditDataNCWActivity;
import com.selsavan.activity.UserEditDataSchoolActivity;
import com.selsavan.activity.UserEditDataSignActivity;
import com.selsavan.activity.UserHeadiconCreateActivity;
import com.selsavan.activity.UserHeadiconPreviewActivity;
import com.selsavan.activity.UserHomeActivity;
import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.cropimage.CropImageActivity;
import com.selsavan.app.MyApp;
import com.selsavan.util.HttpPostSender;
import com.selsavan.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import appserver.AppServer;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and people: my data, head photos, other users' pages, follows, friends, fans, finding users. */
public class PeopleTest extends AppTest {
	/**
	 * Session of whichever user MyApp holds at the moment of the call, read each time rather than
	 * kept, so it follows a later log-in such as the one after freshProcess().
	 */
	private String session() {
		return MyApp.getUser_2().getSession_id();
	}

	/**
	 * The other user follows me before the page opens, so the page starts on a fan. Following back
	 * gives relation 1 and unfollowing gives 2, and in between the more-menu sets an alias, adds
	 * and removes a blacklist entry, and files a report.
	 */
	@Test
	public void anotherUsersPageFollowsAliasesReportsAndBlacklists() throws Exception {
		String phone = newPhone();
		// The nickname takes the characters of my phone from index 7 onward, so nicknames differ
		// between runs that draw different phones.
		JSONObject other = register(newPhone(), "abc123", "阿泉" + phone.substring(7));
		register(phone, "abc123");
		// Logging in after both registrations leaves MyApp holding my account, not the other one.
		logIn(phone, "abc123");
		long otherId = other.getLongValue("user_id");
		// The follow is posted with the other user's own session; my id comes from MyApp after
		// logIn, so this line has to stay after it.
		post("friend/attention", "sessionid", other.getString("session_id"), "target_user_id", String.valueOf(MyApp.getUser_2().getUser_id()));

		// 从粉丝列表打开
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgUserDataActivity.class);
		intent.putExtra("target_user_id", otherId);
		MsgUserDataActivity page = launch(intent);
		// The title is the nickname followed by one space; waiting on it means the user's data has
		// come back from the server.
		idleUntil(() -> text(page.getWindow().getDecorView(), R.id.activity_head_title_id).equals(other.getString("nickname") + " "));
		// 没有动态的一行只说暂无动态（不带加入社区的按钮和“更多”）
		ListView dynamics = (ListView) page.findViewById(R.id.xlistview);
		// Position getHeaderViewsCount() is the first row below the list headers; asking the
		// adapter for it directly does not depend on the row having been laid out.
		idleUntil(() -> texts(dynamics.getAdapter().getView(dynamics.getHeaderViewsCount(), null, dynamics)).contains("暂无动态"));
		// texts() joins the row's texts with " | ", so this exact string shows the empty row holds
		// one text and no buttons.
		assertEquals("暂无动态 | ", texts(dynamics.getAdapter().getView(dynamics.getHeaderViewsCount(), null, dynamics)));
		assertEquals("关注", text(page.getWindow().getDecorView(), R.id.tv_follow));

		page.findViewById(R.id.ll_follow).performClick();
		waitToast("关注成功");
		assertEquals("已关注", text(page.getWindow().getDecorView(), R.id.tv_follow));
		// The other user already follows me, so after my follow the server reports relation 1.
		assertEquals(1, detail(otherId).getIntValue("relation"));

		// 更多：备注
		page.findViewById(R.id.ll_more).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Later steps check this same dialog instance after reopening the menu, which relies on
		// the page showing the dialog it already built.
		Dialog more = ShadowDialog.getLatestDialog();
		assertEquals("加入黑名单", text(more.getWindow().getDecorView(), R.id.tv_manage2));
		more.findViewById(R.id.tv_manage1).performClick();
		// The alias screen is started for a result, which opened() runs; back() then hands its
		// result to the page so the title can change.
		UserAlbumEditNameActivity alias = opened(page);
		type(alias, R.id.et_album_name, "老泉");
		alias.findViewById(R.id.tv_head_right).performClick();
		waitToast("修改成功");
		back(page, alias);
		assertEquals("老泉 ", text(page.getWindow().getDecorView(), R.id.activity_head_title_id));
		// The alias is checked on the server as well as in the title.
		assertEquals("老泉", friendAlias(otherId));

		// 更多：加入黑名单，再取消
		page.findViewById(R.id.ll_more).performClick();
		idleUntil(() -> more.isShowing());
		more.findViewById(R.id.tv_manage2).performClick();
		// The blacklist item opens a second dialog, which is now the latest one.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_confirm).performClick();
		waitToast("添加成功");
		// searchBlacklist answers is_black 1 once the entry exists and 0 after it is removed.
		assertEquals(1, blacklisted(otherId));
		page.findViewById(R.id.ll_more).performClick();
		// The second item's label changing to the cancel text shows the menu follows the blacklist
		// state before it is clicked again.
		idleUntil(() -> more.isShowing() && text(more.getWindow().getDecorView(), R.id.tv_manage2).equals("取消黑名单"));
		more.findViewById(R.id.tv_manage2).performClick();
		waitToast("成功取消");
		assertEquals(0, blacklisted(otherId));

		// 更多：举报
		page.findViewById(R.id.ll_more).performClick();
		idleUntil(() -> more.isShowing());
		more.findViewById(R.id.tv_manage4).performClick();
		// The report screen is started without a result, so it is read from getNextStartedActivity
		// rather than through opened().
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(MsgReportActivity.class.getName(), next.getComponent().getClassName());
		MsgReportActivity report = launch(next);
		ListView reasons = (ListView) report.findViewById(R.id.lv_report);
		idleUntil(() -> texts(reasons).contains("骚扰辱骂"));
		child(reasons, "骚扰辱骂").performClick();
		type(report, R.id.et_content, "半夜发消息");
		report.findViewById(R.id.tv_confirm).performClick();
		waitToast("举报成功");
		// A successful report finishes the report screen itself.
		assertTrue(report.isFinishing());

		// 取消关注
		page.findViewById(R.id.ll_follow).performClick();
		waitToast("取消了关注");
		assertEquals(2, detail(otherId).getIntValue("relation"));
	}

	/**
	 * Every field is edited on its own child screen and saved, then the app is restarted and
	 * logged in again to check that the mine tab, the home page and the edit screen all show the
	 * saved values.
	 */
	@Test
	public void editedDataShowsOnTheMineTabAndTheHomePageAfterARestart() throws Exception {
		// join() returns the phone used, which the restart below needs to log in again.
		String phone = join("阿林", "枫叶社区" + newPhone());
		// 我的：个人资料
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class);
		intent.putExtra("user_id", MyApp.getUser_2().getUser_id());
		UserHomeActivity home = launch(intent);
		idleUntil(() -> text(home.getWindow().getDecorView(), R.id.tv_nickname).equals("阿林"));
		home.findViewById(R.id.activity_head_edit).performClick();
		UserEditDataActivity edit = opened(home);

		edit.findViewById(R.id.ll_nickname).performClick();
		UserEditDataNCWActivity nickname = opened(edit);
		// A single space is refused with a "2 characters at least" toast and the screen stays
		// open.
		type(nickname, R.id.et_nwc, " ");
		nickname.findViewById(R.id.tv_head_right).performClick();
		waitToast("至少2个字");
		assertFalse(nickname.isFinishing());
		type(nickname, R.id.et_nwc, "林间");
		nickname.findViewById(R.id.tv_head_right).performClick();
		back(edit, nickname);
		edit.findViewById(R.id.ll_company).performClick();
		UserEditDataNCWActivity company = opened(edit);
		type(company, R.id.et_nwc, "枫叶书店");
		company.findViewById(R.id.tv_head_right).performClick();
		back(edit, company);
		edit.findViewById(R.id.ll_work).performClick();
		UserEditDataNCWActivity work = opened(edit);
		type(work, R.id.et_nwc, "店员");
		work.findViewById(R.id.tv_head_right).performClick();
		back(edit, work);
		edit.findViewById(R.id.ll_school).performClick();
		UserEditDataSchoolActivity school = opened(edit);
		type(school, R.id.et_school, "师范学院");
		school.findViewById(R.id.tv_commit).performClick();
		back(edit, school);
		edit.findViewById(R.id.ll_sign).performClick();
		UserEditDataSignActivity sign = opened(edit);
		type(sign, R.id.et_sign, "爱看书");
		sign.findViewById(R.id.tv_head_right).performClick();
		back(edit, sign);
		edit.findViewById(R.id.ll_label).performClick();
		SignActivity label = opened(edit);
		GridView tags = (GridView) label.findViewById(R.id.list_grid_id);
		idleUntil(() -> texts(tags).contains("摄影"));
		child(tags, "摄影").findViewById(R.id.sign_name_id).performClick();
		label.findViewById(R.id.activity_head_confirm).performClick();
		back(edit, label);
		// 生日：日期框里选一天
		edit.findViewById(R.id.ll_birth).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero: month 4 is May, so the row shows 1998-05-20.
		date.updateDate(1998, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> text(edit.getWindow().getDecorView(), R.id.tv_birth).equals("1998-05-20"));
		// The head button on the edit screen sends all the edited fields at once.
		edit.findViewById(R.id.activity_head_edit).performClick();
		waitToast("修改成功");
		back(home, edit);
		assertEquals("林间", text(home.getWindow().getDecorView(), R.id.tv_nickname));

		// 重新启动，再登录
		closeScreens();
		// closeScreens() and freshProcess() come before logIn, whose intent here is launched as
		// the main screen.
		freshProcess();
		MainActivity main = launch(logIn(phone, "abc123"));
		main.findViewById(R.id.tab_btn_5).performClick();
		// The mine tab shows the new nickname before the role, joined by texts().
		idleUntil(() -> texts(main.getWindow().getDecorView()).contains("林间 | 成员 | "));
		// The first intent is reused; its user_id is still mine because the same account logged in
		// again.
		UserHomeActivity again = launch(intent);
		View page = again.getWindow().getDecorView();
		idleUntil(() -> text(page, R.id.tv_nickname).equals("林间"));
		// The tag row ends in three spaces because tags are stored each followed by three spaces,
		// like the signs neighbour() writes.
		assertEquals("枫叶书店 店员 师范学院 爱看书 摄影   ", text(page, R.id.tv_company) + " " + text(page, R.id.tv_profession) + " "
				+ text(page, R.id.tv_college) + " " + text(page, R.id.tv_desc) + " " + text(page, R.id.tv_sign));
		again.findViewById(R.id.activity_head_edit).performClick();
		UserEditDataActivity edit2 = opened(again);
		// The birthday is read back from the server when the edit screen opens after the restart.
		assertEquals("1998-05-20", text(edit2.getWindow().getDecorView(), R.id.tv_birth));
	}

	@Test
	public void friendsFollowsAndFansListsFollowWhatOthersDo() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		String me = String.valueOf(MyApp.getUser_2().getUser_id());
		JSONObject shan = register(newPhone(), "abc123", "阿杉" + phone.substring(7));
		JSONObject bai = register(newPhone(), "abc123", "阿柏" + phone.substring(7));
		post("friend/attention", "sessionid", shan.getString("session_id"), "target_user_id", me);
		// The follows are posted with the fans' own sessions, so the app hears of them only when
		// its lists load.
		post("friend/attention", "sessionid", bai.getString("session_id"), "target_user_id", me);

		// 我的粉丝：回关一位，他成了好友
		MineFansActivity fans = launch(new Intent(RuntimeEnvironment.getApplication(), MineFansActivity.class));
		ListView fanList = (ListView) fans.findViewById(R.id.xlv_my_fans);
		idleUntil(() -> texts(fanList).contains(shan.getString("nickname")) && texts(fanList).contains(bai.getString("nickname")));
		child(fanList, bai.getString("nickname")).findViewById(R.id.btn_focus).performClick();
		waitToast("成功");
		// The fans list keeps only one-way fans, so the followed-back user leaves it.
		idleUntil(() -> !texts(fanList).contains(bai.getString("nickname")));
		MineFriendsActivity friends = launch(new Intent(RuntimeEnvironment.getApplication(), MineFriendsActivity.class));
		ListView friendList = (ListView) friends.findViewById(R.id.xlv_my_fans);
		idleUntil(() -> texts(friendList).contains(bai.getString("nickname")));
		assertFalse(texts(friendList).contains(shan.getString("nickname")));
		// 主页的联系人：好友，和粉丝、关注的人数
		ContactorActivity contacts = launch(new Intent(RuntimeEnvironment.getApplication(), ContactorActivity.class));
		ListView contactList = (ListView) contacts.findViewById(R.id.xlv_contactor);
		idleUntil(() -> texts(contactList).contains(bai.getString("nickname")));
		// The first argument puts the contact list's texts in the failure message.
		assertTrue(texts(contactList), texts(contactList).contains("我的粉丝 (1) | 我关注的 (0) | "));

		// 他取消了对我的关注：成了我关注的人
		post("friend/cancelAttention", "sessionid", bai.getString("session_id"), "target_user_id", me);
		MineAttentionActivity attention = launch(new Intent(RuntimeEnvironment.getApplication(), MineAttentionActivity.class));
		ListView attentionList = (ListView) attention.findViewById(R.id.xlv_my_fans);
		idleUntil(() -> texts(attentionList).contains(bai.getString("nickname")));
		MineFriendsActivity none = launch(new Intent(RuntimeEnvironment.getApplication(), MineFriendsActivity.class));
		idleUntil(() -> text(none.getWindow().getDecorView(), R.id.tv_desc).equals("暂无好友"));
		View row = child(attentionList, bai.getString("nickname"));
		// An item click needs the row's position, which getPositionForView works out from the
		// laid-out row.
		attentionList.performItemClick(row, attentionList.getPositionForView(row), 0);
		Intent page = shadowOf(attention).getNextStartedActivity();
		assertEquals(MsgUserDataActivity.class.getName(), page.getComponent().getClassName());
		// The page opens on the clicked user through the target_user_id extra.
		assertEquals(bai.getLongValue("user_id"), page.getLongExtra("target_user_id", 0));
	}

	/**
	 * Mutual follows make the other user a friend. Unfollowing from their page and returning has
	 * to reload the friends list without them.
	 */
	@Test
	public void aFriendUnfollowedOnTheirPageLeavesMyFriendsList() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		JSONObject friend = register(newPhone(), "abc123", "阿桐" + phone.substring(7));
		// The two follows go in both directions so the other user counts as a friend before the
		// list opens.
		post("friend/attention", "sessionid", session(), "target_user_id", friend.getString("user_id"));
		post("friend/attention", "sessionid", friend.getString("session_id"), "target_user_id", String.valueOf(MyApp.getUser_2().getUser_id()));
		MineFriendsActivity friends = launch(new Intent(RuntimeEnvironment.getApplication(), MineFriendsActivity.class));
		ListView list = (ListView) friends.findViewById(R.id.xlv_my_fans);
		idleUntil(() -> texts(list).contains(friend.getString("nickname")));
		View row = child(list, friend.getString("nickname"));
		list.performItemClick(row, list.getPositionForView(row), 0);
		MsgUserDataActivity page = opened(friends);
		idleUntil(() -> text(page.getWindow().getDecorView(), R.id.tv_follow).equals("已关注"));
		page.findViewById(R.id.ll_follow).performClick();
		waitToast("取消了关注");
		// The return button finishes the page, and back() then delivers its result so the friends
		// list reloads.
		page.findViewById(R.id.return_activity).performClick();
		back(friends, page);
		idleUntil(() -> !texts(list).contains(friend.getString("nickname")));
	}

	/**
	 * A "followed you" push message raises the contact message count, and following back from the
	 * fans message list marks that row as followed and sets the server relation to 1.
	 */
	@Test
	public void aFollowNoticeIsFollowedBackFromTheFansMessages() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		JSONObject fan = register(newPhone(), "abc123", "阿榕" + phone.substring(7));
		post("friend/attention", "sessionid", fan.getString("session_id"), "target_user_id", String.valueOf(MyApp.getUser_2().getUser_id()));
		// 推送服务送来的“关注了你”
		JPushInterface.deliverCustomMessage(RuntimeEnvironment.getApplication(), "{\"msgid\":17,\"data\":{\"assign_id\":"
				+ fan.getLongValue("user_id") + ",\"user_id\":" + fan.getLongValue("user_id") + ",\"nickname\":\""
				+ fan.getString("nickname") + "\",\"content\":\"关注了你\"}}", null);
		// The count turning 1 shows the app has handled the message before the list opens.
		idleUntil(() -> MyApp.getInstance().getContactorsMsgCount() == 1);

		MyFansActivity messages = launch(new Intent(RuntimeEnvironment.getApplication(), MyFansActivity.class));
		ListView list = (ListView) messages.findViewById(R.id.xlv_my_fans);
		idleUntil(() -> texts(list).contains(fan.getString("nickname")));
		// Before following back, no row carries the followed label.
		assertTrue(texts(list), !texts(list).contains("已关注"));
		child(list, fan.getString("nickname")).findViewById(R.id.ll_item).performClick();
		ApplyAttendedActivity apply = opened(messages);
		assertEquals(fan.getString("nickname"), text(apply.getWindow().getDecorView(), R.id.tv_nickname));
		// Confirming on the apply screen follows back and the screen finishes itself, which the
		// next line waits for.
		apply.findViewById(R.id.tv_confirm).performClick();
		idleUntil(apply::isFinishing);
		back(messages, apply);
		idleUntil(() -> texts(list).contains("已关注"));
		assertEquals(1, detail(fan.getLongValue("user_id")).getIntValue("relation"));
	}

	@Test
	public void usersAreFoundByTheFilterAndNearbyAndOpened() throws Exception {
		String phone = join("阿寻", "梅园社区" + newPhone());
		// The clock is set before any neighbour is seeded, so the ages the app works out from the
		// birth times come out as 22, 40 and so on.
		today();
		// Five neighbours each differ from 阿芙 in one way: sex 0, age 40, not a member, or 0.027
		// degrees north instead of 0.0045.
		long fu = neighbour(phone, "阿芙", 1, "摄影   旅行   ", bornAgo(22, 180), 0.0045, true);
		neighbour(phone, "阿松", 0, "摄影   ", bornAgo(22, 180), 0.0045, true);
		neighbour(phone, "阿蓉", 1, "摄影   ", bornAgo(40, 180), 0.0045, true);
		neighbour(phone, "阿荷", 1, "摄影   ", bornAgo(22, 180), 0.0045, false);
		neighbour(phone, "阿莲", 1, "摄影   ", bornAgo(22, 180), 0.027, true);

		// 社区成员页的“添加”打开筛选
		FriendAddActivity filter = launch(new Intent(RuntimeEnvironment.getApplication(), FriendAddActivity.class));
		filter.findViewById(R.id.cb_sex2).performClick();
		filter.findViewById(R.id.ll_select_age).performClick();
		Dialog ages = ShadowDialog.getLatestDialog();
		((WheelView) ages.findViewById(R.id.id_gender)).setCurrentItem(2);
		ages.findViewById(R.id.btn_sure_id).performClick();
		assertEquals("19-25岁", text(filter.getWindow().getDecorView(), R.id.tv_age));
		filter.findViewById(R.id.rl_label).performClick();
		SignActivity label = opened(filter);
		GridView tags = (GridView) label.findViewById(R.id.list_grid_id);
		idleUntil(() -> texts(tags).contains("摄影"));
		child(tags, "摄影").findViewById(R.id.sign_name_id).performClick();
		label.findViewById(R.id.activity_head_confirm).performClick();
		back(filter, label);
		// The chosen tag shows with a leading #.
		assertEquals("#摄影", text(filter.getWindow().getDecorView(), R.id.tv_label));

		// 距离不限：同社区里合乎条件的人
		filter.findViewById(R.id.sure_btn_id).performClick();
		SearchUserActivity search = opened(filter);
		ListView found = (ListView) search.findViewById(R.id.x_listview);
		idleUntil(() -> texts(found).contains("阿芙"));
		// With distance unlimited, 阿莲 at 0.027 degrees still matches; 阿松, 阿蓉 and 阿荷 fail sex, age
		// and membership. names() skips the rows that are not items.
		assertEquals("阿莲 | 22 | 摄影    | 阿芙 | 22 | 摄影   旅行    | ", names(found));
		child(found, "阿芙").findViewById(R.id.rl_item).performClick();
		// The search screen opens the user page for a result, so the page intent comes from
		// getNextStartedActivityForResult.
		Intent page = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(MsgUserDataActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(fu, page.getLongExtra("target_user_id", 0));

		// 1公里以内：定位替身给的位置周围
		filter.findViewById(R.id.cb_distance1).performClick();
		filter.findViewById(R.id.sure_btn_id).performClick();
		NearByUserActivity nearby = opened(filter);
		ListView around = (ListView) nearby.findViewById(R.id.x_listview);
		idleUntil(() -> texts(around).contains("阿芙"));
		// 0.0045 degrees of latitude at about 111 km per degree is roughly 500 m, inside 1 km; 阿莲
		// at 0.027 degrees is about 3 km away, and 阿荷 at 500 m is left out for not being a member.
		assertEquals("阿芙 | 22 | 500m | 摄影   旅行    | ", names(around));
	}

	/**
	 * Ages are whole years counted from today: 19 years and 10 days is inside 19-25, 10 days short
	 * of 19 is outside, and 25 years and 10 days is still inside, so both ends are inclusive.
	 */
	@Test
	public void theFiltersAgeRangeCountsFromTodaysDate() throws Exception {
		String phone = join("阿历", "榆树社区" + newPhone());
		today();
		neighbour(phone, "阿满", 1, "", bornAgo(19, 10), 0.0045, true);
		neighbour(phone, "阿未", 1, "", bornAgo(19, -10), 0.0045, true);
		neighbour(phone, "阿长", 1, "", bornAgo(25, 10), 0.0045, true);
		// 筛选页选了19-25岁、距离不限或1公里以内时传的
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class);
		intent.putExtra("startage", 19);
		intent.putExtra("endage", 25);
		intent.putExtra("sign", "");
		// sex -1 matches either sex, so only the age range sorts these three.
		intent.putExtra("sex", -1);
		SearchUserActivity search = launch(intent);
		ListView found = (ListView) search.findViewById(R.id.x_listview);
		idleUntil(() -> texts(found).contains("阿满"));
		assertFalse(texts(found).contains("阿未"));
		assertTrue(texts(found).contains("阿长"));
		// The same extras are reused with a 1000 m distance so the nearby list applies the same
		// age rule.
		intent.setClass(RuntimeEnvironment.getApplication(), NearByUserActivity.class);
		intent.putExtra("distance", 1000);
		NearByUserActivity nearby = launch(intent);
		ListView around = (ListView) nearby.findViewById(R.id.x_listview);
		idleUntil(() -> texts(around).contains("阿满"));
		assertFalse(texts(around).contains("阿未"));
		assertTrue(texts(around).contains("阿长"));
	}

	/**
	 * Walks the age wheel from the last choice down to 不限, so the unlimited range of -1 and -1 is
	 * checked last.
	 */
	@Test
	public void eachAgeChoiceGivesItsRange() throws Exception {
		String[] labels = { "不限", "10-18岁", "19-25岁", "26-30岁", "31-35岁", "35岁以上" };
		// 35岁以上 becomes 36 to 100, and 不限 sends -1 for both ends.
		int[][] ranges = { { -1, -1 }, { 10, 18 }, { 19, 25 }, { 26, 30 }, { 31, 35 }, { 36, 100 } };
		FriendAddActivity filter = launch(new Intent(RuntimeEnvironment.getApplication(), FriendAddActivity.class));
		for (int i = labels.length - 1; i >= 0; i--) {
			filter.findViewById(R.id.ll_select_age).performClick();
			Dialog ages = ShadowDialog.getLatestDialog();
			((WheelView) ages.findViewById(R.id.id_gender)).setCurrentItem(i);
			ages.findViewById(R.id.btn_sure_id).performClick();
			assertEquals(labels[i], text(filter.getWindow().getDecorView(), R.id.tv_age));
			filter.findViewById(R.id.sure_btn_id).performClick();
			// Each confirm starts a new search intent, and this call takes that one so the next
			// pass reads its own.
			Intent search = shadowOf(filter).getNextStartedActivityForResult().intent;
			assertEquals(SearchUserActivity.class.getName(), search.getComponent().getClassName());
			// The label goes in as the failure message, naming the choice that sent the wrong
			// range.
			assertEquals(labels[i], ranges[i][0], search.getIntExtra("startage", 0));
			assertEquals(labels[i], ranges[i][1], search.getIntExtra("endage", 0));
		}
	}

	/** The birth time (seconds) of someone whose given birthday, in years, is days behind today. */
	private static long bornAgo(int years, int days) {
		// Counts back from now on a GMT+8 calendar; negative days move forward, so (19, -10) lands
		// ten days short of a 19th birthday.
		Calendar birth = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		birth.add(Calendar.YEAR, -years);
		birth.add(Calendar.DAY_OF_MONTH, -days);
		// Whole seconds, the unit neighbour() puts in the location record's birth field.
		return birth.getTimeInMillis() / 1000;
	}

	/**
	 * Three phone pictures are picked and cropped into the head-photo grid, one is removed in
	 * preview, and the saved result is two pictures whose first is the head icon, each stored 400
	 * pixels wide.
	 */
	@Test
	public void headPhotosArePickedCroppedUploadedPreviewedAndRemoved() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		for (int i = 0; i < 3; i++) {
			// The pictures differ in their red channel: 0, 100 and 200.
			phonePhoto("IMG_" + phone + "_" + i + ".png", i * 100);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class);
		intent.putExtra("user_id", MyApp.getUser_2().getUser_id());
		UserHomeActivity home = launch(intent);
		// tv_rc_id filling in shows the user's data has loaded before the edit button is used.
		idleUntil(() -> !text(home.getWindow().getDecorView(), R.id.tv_rc_id).isEmpty());
		home.findViewById(R.id.activity_head_edit).performClick();
		UserEditDataActivity edit = opened(home);
		edit.findViewById(R.id.ll_icon).performClick();
		UserHeadiconCreateActivity photos = opened(edit);
		ViewGroup grid = (ViewGroup) photos.findViewById(R.id.dgv);

		// 三次从手机里选一张，裁剪后加进来
		for (int i = 0; i < 3; i++) {
			// The grid's last child is the tile that adds a photo, so each pass clicks it again
			// after the previous photo joined the grid.
			grid.getChildAt(grid.getChildCount() - 1).performClick();
			LoaderImgActivity picker = opened(photos);
			GridView pictures = (GridView) picker.findViewById(R.id.id_gridView);
			// The picker grid shows four tiles: one at index 0 ahead of the three phone pictures,
			// so 1 + i picks the i-th picture.
			idleUntil(() -> pictures.getChildCount() == 4);
			pictures.getChildAt(1 + i).findViewById(R.id.id_item_image).performClick();
			picker.findViewById(R.id.btn_sure_id).performClick();
			CropImageActivity crop = opened(picker);
			crop.findViewById(R.id.btn_commit).performClick();
			// The crop screen's result goes to the picker first, then the picker's to the photo
			// screen, matching the order they were opened.
			back(picker, crop);
			back(photos, picker);
		}
		// A condition that holds at once still runs the main looper, so the third photo is added
		// before counting.
		idleUntil(() -> true);
		// Three photos plus the add tile make four children.
		assertEquals(4, grid.getChildCount());

		// 看第三张，移除
		tap(grid, 2);
		UserHeadiconPreviewActivity preview = opened(photos);
		// The third photo can be removed, while the first, the head icon, shows no remove button.
		assertEquals(View.VISIBLE, preview.findViewById(R.id.rl_remove_btn).getVisibility());
		preview.findViewById(R.id.rl_remove_btn).performClick();
		back(photos, preview);
		assertEquals(3, grid.getChildCount());
		tap(grid, 0);
		UserHeadiconPreviewActivity head = opened(photos);
		assertEquals(View.GONE, head.findViewById(R.id.rl_remove_btn).getVisibility());

		photos.findViewById(R.id.tv_head_right).performClick();
		waitToast("编辑成功");
		back(edit, photos);
		edit.findViewById(R.id.activity_head_edit).performClick();
		waitToast("修改成功");
		back(home, edit);
		ViewGroup points = (ViewGroup) home.findViewById(R.id.point_group);
		// The home page's indicator has one dot per background photo, two after the removal.
		idleUntil(() -> points.getChildCount() == 2);

		JSONObject me = post("user/getDataByUserId", "sessionid", session()).getJSONObject("data");
		String[] urls = me.getString("user_bg").split(",");
		assertEquals(2, urls.length);
		// The first background picture is the one stored as the head icon.
		assertEquals(urls[0], me.getString("headicon"));
		for (String url : urls) {
			// Each picture is fetched from its URL, and every one decodes 400 pixels wide although
			// the sources were 600 by 450.
			assertEquals(400, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
		}
	}

	@Test
	public void aHeadPhotoIsTakenWithTheCamera() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		// The capture needs mounted external storage for the file the camera is told to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 资料编辑页点头像时传的
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHeadiconCreateActivity.class);
		intent.putExtra("nickname", "阿影");
		// sex 1 shows as 女 on the photo screen.
		intent.putExtra("sex", 1);
		UserHeadiconCreateActivity photos = launch(intent);
		assertEquals("女", text(photos.getWindow().getDecorView(), R.id.tv_sex));
		ViewGroup grid = (ViewGroup) photos.findViewById(R.id.dgv);
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		LoaderImgActivity picker = opened(photos);
		GridView pictures = (GridView) picker.findViewById(R.id.id_gridView);
		// No pictures are on the phone, so the picker shows one tile, which starts the camera.
		idleUntil(() -> pictures.getChildCount() == 1);
		pictures.getChildAt(0).findViewById(R.id.id_item_image).performClick();

		// 相机把照片存到给它的位置
		Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
		// The capture intent is read to find the output file the camera is expected to write.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(output.getPath());
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries no data; the picture is the file written at EXTRA_OUTPUT.
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		CropImageActivity crop = opened(picker);
		crop.findViewById(R.id.btn_commit).performClick();
		back(picker, crop);
		back(photos, picker);
		// The taken photo plus the add tile.
		assertEquals(2, grid.getChildCount());
		photos.findViewById(R.id.tv_head_right).performClick();
		waitToast("编辑成功");
		String headicon = post("user/getDataByUserId", "sessionid", session()).getJSONObject("data").getString("headicon");
		int pixel = BitmapFactory.decodeStream(new URL(headicon).openStream()).getPixel(200, 200);
		// The threshold allows for JPEG loss: a green shot read back at (200, 200) has green above
		// 240 and red and blue below 16.
		assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16 && Color.blue(pixel) < 16);
	}

	/** A picture on the phone, as its camera leaves it: a file on its storage, listed by its media store. */
	private static void phonePhoto(String name, int color) throws Exception {
		// Every call sets storage as mounted again, so a photo can be written before any screen is
		// launched.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
		// The colour argument becomes the red channel, with green 80 and blue 160 fixed.
		bitmap.eraseColor(Color.rgb(color, 80, 160));
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		// PNG is lossless, so the quality value 100 does not change the file.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The media-store provider is built under the "media" authority after the file exists, so
		// the picker's query can find it.
		Robolectric.buildContentProvider(AlbumTest.PhoneMediaStore.class).create("media");
	}

	/** A tap on the grid's child at the index, as a finger gives it. */
	private static void tap(ViewGroup grid, int index) {
		View child = grid.getChildAt(index);
		// The centre of the child in the grid's coordinates; a child with left 0 and width 200
		// gets x 100.
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 10 ms after the down at the same point, which the grid takes as a tap, and
		// the looper is idled so its handler runs before returning.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's clock shows the real date (the host starts it near 1970). */
	private static void today() {
		// Without this, ages worked out by the app from birth times would start near 1970 rather
		// than today.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** The rows' texts below the list's refresh header. */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without rl_item, such as the refresh header and the footer, add nothing, so the
			// string holds only user rows.
			sb.append(list.getChildAt(i).findViewById(R.id.rl_item) == null ? "" : texts(list.getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Another member of the community that join() made for this phone's user (or of none), whose device has sent
	 * its location to the location cloud as MainActivity does: dLat degrees north of the location stand-in's fix.
	 */
	private long neighbour(String joiner, String nickname, int sex, String sign, long birth, double dLat, boolean member) throws Exception {
		JSONObject user = register(newPhone(), "abc123", nickname);
		String session = user.getString("session_id");
		// The sign is set on the user record as well as in the location record below.
		post("user/updateUserData", "sessionid", session, "sign", sign);
		if (member) {
			// The invitation code is "C" followed by the joining user's phone; communityId comes
			// from AppTest.
			post("apply/joinCommunityByInvitation", "sessionid", session, "community_id", String.valueOf(communityId),
					"invitation_code", "C" + joiner);
		}
		JSONObject data = new JSONObject();
		data.put("_id", user.getString("gaodemap_id"));
		// Longitude stays fixed and latitude moves dLat north, e.g. 39.908823 + 0.0045 =
		// 39.913323, about 500 m.
		data.put("_location", "116.39747," + (39.908823 + dLat));
		data.put("sex", sex);
		data.put("sign", sign);
		data.put("birth", birth);
		data.put("_name", nickname);
		// The record goes out as one query-string argument carrying the JSON data and the location
		// id.
		post("gaode/updateUser", "arg", "&data=" + data.toJSONString() + "&_id=" + user.getString("gaodemap_id"));
		// The id is returned so tests can match it against a page intent's target_user_id.
		return user.getLongValue("user_id");
	}

	/**
	 * An alias is refused without a follow, is saved and prefilled once the users follow each
	 * other, is cleared by saving an empty one, and is gone after an unfollow even when the follow
	 * is made again.
	 */
	@Test
	public void anAliasIsKeptOnlyWhileFollowing() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		JSONObject other = register(newPhone(), "abc123");
		String otherId = other.getString("user_id");
		// 用户页“更多”里的修改备注
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAlbumEditNameActivity.class);
		// type 1 is the alias mode the user page's more-menu opens.
		intent.putExtra("type", 1);
		intent.putExtra("target_user_id", other.getLongValue("user_id"));
		intent.putExtra("rcid", other.getString("rc_id"));
		UserAlbumEditNameActivity refused = launch(intent);
		type(refused, R.id.et_album_name, "小六");
		refused.findViewById(R.id.tv_head_right).performClick();
		idleUntil(() -> true);
		// The looper is idled on both sides of a short sleep so a late server reply still arrives
		// before checking the screen stayed open.
		Thread.sleep(300);
		idleUntil(() -> true);
		assertFalse(refused.isFinishing());

		// 互相关注之后；同一个用户在另一台设备上关注
		post("friend/attention", "sessionid", session(), "target_user_id", otherId);
		// The follows go straight to the server, as if from another device, so the app learns of
		// the friendship only when it reloads friends.
		post("friend/attention", "sessionid", other.getString("session_id"), "target_user_id", String.valueOf(MyApp.getUser_2().getUser_id()));
		UserAlbumEditNameActivity alias = launch(intent);
		type(alias, R.id.et_album_name, "小六");
		alias.findViewById(R.id.tv_head_right).performClick();
		waitToast("修改成功");
		// 启动时载入的好友带着备注，再打开时就填好了
		boolean[] loaded = new boolean[1];
		// Loading the friends list as the app does at start fills in the alias, and the callback
		// flag shows when it has arrived.
		HttpPostSender.getInstance().getFriends("http://app.example/AppServer/friend/getAllFriends",
				MyApp.getInstance().getUserId_2(), (data, isError) -> loaded[0] = true);
		idleUntil(() -> loaded[0]);
		UserAlbumEditNameActivity again = launch(intent);
		assertEquals("小六", text(again.getWindow().getDecorView(), R.id.et_album_name));
		type(again, R.id.et_album_name, "");
		again.findViewById(R.id.tv_head_right).performClick();
		waitToast("取消了备注");
		// Clearing keeps the friend row with an empty alias, so friendAlias returns "" rather than
		// null.
		assertEquals("", friendAlias(other.getLongValue("user_id")));

		// 取消关注时备注随之删去
		UserAlbumEditNameActivity last = launch(intent);
		type(last, R.id.et_album_name, "老六");
		last.findViewById(R.id.tv_head_right).performClick();
		waitToast("修改成功");
		post("friend/cancelAttention", "sessionid", session(), "target_user_id", otherId);
		post("friend/attention", "sessionid", session(), "target_user_id", otherId);
		// friendAlias gives null when no friend row matches or the row has no alias field.
		assertEquals(null, friendAlias(other.getLongValue("user_id")));
	}

	@Test
	public void aReportNeedsAReason() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		JSONObject other = register(newPhone(), "abc123");
		// 没选原因时不提交
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgReportActivity.class);
		intent.putExtra("target_id", other.getLongValue("user_id"));
		MsgReportActivity report = launch(intent);
		ListView reasons = (ListView) report.findViewById(R.id.lv_report);
		idleUntil(() -> texts(reasons).contains("冒充他人"));
		// No reason is selected, so the confirm sends nothing and the screen stays open.
		report.findViewById(R.id.tv_confirm).performClick();
		idleUntil(() -> true);
		assertFalse(report.isFinishing());
	}

	@Test
	public void aBirthdayCannotBeInTheFuture() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		// 日期框滚到明年时回到今天
		UserEditDataActivity edit = launch(new Intent(RuntimeEnvironment.getApplication(), UserEditDataActivity.class));
		edit.findViewById(R.id.ll_birth).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		// Calendar months count from zero like DatePicker, so the same day of next year is asked
		// for, and the picker keeps this year.
		date.updateDate(today.get(Calendar.YEAR) + 1, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		assertEquals(today.get(Calendar.YEAR), date.getDatePicker().getYear());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The expected text uses the default time zone, the same one Calendar.getInstance used for
		// today.
		String shown = new java.text.SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
		idleUntil(() -> text(edit.getWindow().getDecorView(), R.id.tv_birth).equals(shown));
	}

	private JSONObject detail(long userId) throws Exception {
		// The relation values asserted in the tests come from this user detail's data object.
		return post("user/getUserDetail", "sessionid", session(), "target_user_id", String.valueOf(userId)).getJSONObject("data");
	}

	private int blacklisted(long userId) throws Exception {
		// is_black answers whether the logged-in user has blacklisted the target.
		return post("friend/searchBlacklist", "sessionid", session(), "target_user_id", String.valueOf(userId)).getIntValue("is_black");
	}

	private String friendAlias(long userId) throws Exception {
		// Scans my whole friends list on the server and returns the alias of the first row with
		// this user id.
		for (Object friend : post("friend/getAllFriends", "sessionid", session()).getJSONArray("data")) {
			if (((JSONObject) friend).getLongValue("user_id") == userId) {
				return ((JSONObject) friend).getString("alias");
			}
		}
		return null;
	}

	/** The screen that the activity just started for a result, run as the system runs it. */
	private static <T extends Activity> T opened(Activity parent) throws Exception {
		// Takes the most recent start-for-result from the parent's shadow and launches it, so it
		// must follow the click that starts the screen.
		return launch(shadowOf(parent).getNextStartedActivityForResult().intent);
	}

	/** Hands the result of a finished screen back to the activity that opened it. */
	private static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own launching intent identifies the request, so the parent receives the
		// child's result code and data for it; a child that has not finished fails the assert
		// first.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The child view of a list or grid whose texts contain the given text. */
	private static View child(ViewGroup list, String text) {
		// Only laid-out children are searched, and the first match in child order is returned.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// The error lists the texts of every child, to show what the list held instead.
		throw new AssertionError(text + " not in " + texts(list));
	}

	/**
	 * 21 fans fill one page of 20 and one more. The list also counts a refresh header and a
	 * load-more row, so 22 rows become 23 after loading more and 22 again after a pull refresh.
	 */
	@Test
	public void theFansListRefreshedAfterMoreFansStartsAgainFromTheFirst() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		String me = String.valueOf(MyApp.getUser_2().getUser_id());
		for (int i = 0; i < 21; i++) {
			JSONObject fan = register(newPhone(), "abc123");
			post("friend/attention", "sessionid", fan.getString("session_id"), "target_user_id", me);
		}
		// 一页20位，“查看更多”再来一位，下拉刷新又是前20位（列表另有刷新头和查看更多两行）
		MineFansActivity fans = launch(new Intent(RuntimeEnvironment.getApplication(), MineFansActivity.class));
		ListView list = (ListView) fans.findViewById(R.id.xlv_my_fans);
		idleUntil(() -> list.getCount() == 22);
		((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
		idleUntil(() -> list.getCount() == 23);
		((com.selsavan.pulltorefresh.XListView) list).autoRefresh();
		idleUntil(() -> list.getCount() == 22);
	}

	@Test
	public void aFriendsSignatureFollowsTheirEditsAfterARefresh() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		String me = String.valueOf(MyApp.getUser_2().getUser_id());
		JSONObject tong = register(newPhone(), "abc123", "阿桐" + phone.substring(7));
		post("user/updateUserData", "sessionid", tong.getString("session_id"), "sign", "爱摄影");
		post("friend/attention", "sessionid", session(), "target_user_id", tong.getString("user_id"));
		post("friend/attention", "sessionid", tong.getString("session_id"), "target_user_id", me);
		ContactorActivity contacts = launch(new Intent(RuntimeEnvironment.getApplication(), ContactorActivity.class));
		com.selsavan.pulltorefresh.XListView list = (com.selsavan.pulltorefresh.XListView) contacts.findViewById(R.id.xlv_contactor);
		idleUntil(() -> texts(list).contains("爱摄影"));
		// 他删了签名，行里不再有它
		post("user/updateUserData", "sessionid", tong.getString("session_id"), "sign", "");
		list.autoRefresh();
		// Waiting for every request to be answered before checking the sign is gone keeps a slow
		// refresh from passing early.
		idleUntil(() -> requestsAnswered() && texts(list).contains(tong.getString("nickname")) && !texts(list).contains("爱摄影"));
		// 又写了签名，签名前的图标也在
		post("user/updateUserData", "sessionid", tong.getString("session_id"), "sign", "爱旅行");
		list.autoRefresh();
		idleUntil(() -> texts(list).contains("爱旅行"));
		View row = child(list, "爱旅行");
		// Once a sign is back, the icon before it is visible again in the row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_tag).getVisibility());
	}

	/**
	 * Random picks repeat until a distance and a sex are ticked; the search then goes to the
	 * nearby list with the ticked distance and sex.
	 */
	@Test
	public void theRandomPickKeepsTheDistanceAndSexItTicks() throws Exception {
		FriendAddActivity filter = launch(new Intent(RuntimeEnvironment.getApplication(), FriendAddActivity.class));
		android.widget.CheckBox d1 = (android.widget.CheckBox) filter.findViewById(R.id.cb_distance1);
		android.widget.CheckBox d2 = (android.widget.CheckBox) filter.findViewById(R.id.cb_distance2);
		android.widget.CheckBox d3 = (android.widget.CheckBox) filter.findViewById(R.id.cb_distance3);
		android.widget.CheckBox male = (android.widget.CheckBox) filter.findViewById(R.id.cb_sex1);
		android.widget.CheckBox female = (android.widget.CheckBox) filter.findViewById(R.id.cb_sex2);
		// 距离、性别原是不限，“随机”到它们各勾上一项
		while (!(d1.isChecked() || d2.isChecked() || d3.isChecked()) || !(male.isChecked() || female.isChecked())) {
			filter.findViewById(R.id.ll_random).performClick();
		}
		filter.findViewById(R.id.sure_btn_id).performClick();
		Intent search = shadowOf(filter).getNextStartedActivityForResult().intent;
		assertEquals(NearByUserActivity.class.getName(), search.getComponent().getClassName());
		// The three distance boxes map to 1000, 5000 and 10000 metres.
		assertEquals(d1.isChecked() ? 1000 : d2.isChecked() ? 5000 : 10000, search.getIntExtra("distance", 0));
		// The male box sends sex 0 and the female box 1.
		assertEquals(male.isChecked() ? 0 : 1, search.getIntExtra("sex", -1));
		// Waits for requests the random picks and search set off, so they do not answer after the
		// test has ended.
		idleUntil(AppTest::requestsAnswered);
	}

	@Test
	public void thePhotoWallSavesThePickedPictureAsMyBackgroundAndItsUploadThreadEnds() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		phonePhoto("WALL_" + phone + ".png", 200);
		Activity wall = launch(new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class));
		GridView grid = (GridView) wall.findViewById(R.id.gv_photo_wall);
		// Position 0 on the wall opens the picture picker, which is clicked with no view.
		grid.performItemClick(null, 0, 0);
		Intent pick = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals(6, pick.getIntExtra("maxcount", 0));
		Intent picked = new Intent();
		picked.putExtra("activityClass", "LoaderImgActivity");
		picked.putExtra("imgs", new String[] { new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/WALL_" + phone + ".png").getPath() });
		// Hands back the picker's result with code 1, the picker class name and the path of the
		// picture written above.
		shadowOf(wall).receiveResult(pick, 1, picked);
		wall.findViewById(R.id.btn_use_photo).performClick();
		waitToast("上传成功");
		// user_bg now holds a URL from the upload.
		assertTrue(post("user/getDataByUserId", "sessionid", session()).getJSONObject("data").getString("user_bg").startsWith("http"));
		// 上传的线程发完请求就结束，不停在那里
		idleUntil(() -> !Thread.getAllStackTraces().values().stream().anyMatch(
				stack -> Arrays.toString(stack).contains(PhotoWallActivity.class.getName())));
	}
}
