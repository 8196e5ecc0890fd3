/*
 * Exercises the activity (event) screens under Robolectric against the in-process AppServer. Each
 * test first calls community(), which sets the invitation field that neighbour() and
 * neighbourUser() need to bring other users in. The order is therefore community, then neighbours,
 * then publish(), which posts an activity straight to the server from any session. Screens are
 * driven with performClick and typed text, and results between screens are handed back by hand
 * with receiveResult. The checks wait on the texts of views and list rows through idleUntil,
 * listed and shows, written in the ' | ' joined form that texts() returns.
 */
package com.selsavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.ActivitiesDetailActivity;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.ChatActivity;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.activity.CommentDetailActivity;
import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.activity.PartakeActivity;
import com.selsavan.activity.PublishActivitiesActivity;
import com.selsavan.activity.RegistrationActivity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.app.MyApp;
import com.selsavan.fragment.PassCheckFragment;
import com.selsavan.model.Comment;
import com.selsavan.fragment.RcSearchFragment;
import com.selsavan.fragment.WaitCheckFragment;
import com.selsavan.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activities (events): publishing, joining, voting, posting in them, and the organiser's review. */
public class ActivityTest extends AppTest {

	@Test
	public void publishesAnActivityWithVoteOptionsInACircle() throws Exception {
		// The current user takes this nickname and community; activities published from the screen
		// are then his.
		community("阿岚", "枫林社区");
		long circle = circle("周末骑行");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivitiesActivity.class);
		// The circle id extra makes the published activity belong to that circle, which the circle
		// screen below confirms.
		intent.putExtra("circle_id", circle);
		Activity publish = launch(intent);
		type(publish, R.id.title_et, "环湖骑行");
		type(publish, R.id.desc_et, "沿湖骑一圈，中午野餐");
		type(publish, R.id.address_et, "西湖北门");
		type(publish, R.id.people_limits_et, "12");
		type(publish, R.id.activities_phone_et, "13912345678");
		// 只有报名的人能在活动里发帖
		publish.findViewById(R.id.rl_authority_tv_id).performClick();
		// The posting-permission dialog keeps its choices in a wheel under the id_gender id; item
		// 2 is the one shown as 所有已报名成员.
		Dialog who = ShadowDialog.getLatestDialog();
		((WheelView) who.findViewById(R.id.id_gender)).setCurrentItem(2);
		who.findViewById(R.id.btn_sure_id).performClick();
		assertEquals("所有已报名成员", text(publish, R.id.authority_tv_id));
		cover(publish);
		// A deadline after one day, a start after two and an end after three keep the order the
		// publish checks demand: sign-up ends before the start, and the start comes before the
		// end.
		Calendar start = days(2);
		pickTime(publish, R.id.rl_start_time_date, start);
		pickTime(publish, R.id.rl_end_time_date, days(3));
		pickTime(publish, R.id.rl_select_date, days(1));
		// 开投票，组织者发布的两个选项各有照片和描述
		publish.findViewById(R.id.tb_voted_selected).performClick();
		// Voting is switched on; the vote-way wheel's item 0 is the way in which the organiser
		// publishes the options.
		publish.findViewById(R.id.rl_vote_way_tv_id).performClick();
		Dialog way = ShadowDialog.getLatestDialog();
		((WheelView) way.findViewById(R.id.id_gender)).setCurrentItem(0);
		way.findViewById(R.id.btn_sure_id).performClick();
		assertEquals("组织者发布", text(publish, R.id.publish_way_type_tv));
		LinearLayout options = (LinearLayout) publish.findViewById(R.id.ll_voted_id);
		// With voting on, the screen holds two option rows, each with its own photo slot and text
		// field.
		assertEquals(2, options.getChildCount());
		String[] names = { "骑山地车", "骑公路车" };
		for (int i = 0; i < 2; i++) {
			View option = options.getChildAt(i);
			// Each option gets its own photo file, red for the first and blue for the second.
			pick(publish, option.findViewById(R.id.rl_take_photo), image("option" + i, i == 0 ? Color.RED : Color.BLUE));
			View shown = option.findViewById(R.id.rl_be_take);
			// The picked photo appears some time after the result arrives, so the test waits until
			// the row's photo frame shows.
			idleUntil(() -> shown.getVisibility() == View.VISIBLE);
			((EditText) option.findViewById(R.id.content_et_id)).setText(names[i]);
		}
		// 输入时焦点在输入框里（Robolectric 的活动只从这里知道焦点）
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.title_et));
		// Publishing closes the screen at once; the upload runs on, and its end is seen only in
		// the notification.
		publish.findViewById(R.id.sure_btn).performClick();
		assertTrue(publish.isFinishing());
		notified("发布活动成功");
		// 圈子的活动里有它
		Intent circleIntent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class);
		circleIntent.putExtra("circle_id", circle);
		Activity circleDetail = launch(circleIntent);
		// The circle detail opens for the new circle; its hot-activity tab then lists the
		// activity.
		shows(circleDetail, "周末骑行 | ");
		circleDetail.findViewById(R.id.rl_hot_activity).performClick();
		// The sticky-header wrapper is not a ListView itself, so its inner list is what listed()
		// reads.
		listed(((StickyListHeadersListView) circleDetail.findViewById(R.id.stick_list_view_id)).getListView(),
				"环湖骑行 | ");
		// 社区首页的活动列表里有它；点开是它的详情，投票里是两个选项
		MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.tab_btn_4).performClick();
		// page() finds the tab's fragment by class, and the whole page view is checked.
		View list = page(main, RcSearchFragment.class);
		shows(list, "环湖骑行 | ");
		// The row summary: the address, nobody joined yet, free, and open for sign-up.
		assertTrue(texts(list).contains("西湖北门 | 0人报名 | 免费 | 接受报名中 | "));
		list.findViewById(R.id.rl_item).performClick();
		Activity detail = launch(nextStarted());
		shows(detail, "阿岚 | 13912345678 | ");
		shows(detail, "沿湖骑一圈，中午野餐 | 西湖北门 | 0 | 免费 | ");
		// days() zeroed the seconds, so the start formatted to the minute matches the detail
		// screen's time range, which is followed by " - ".
		assertTrue(texts(detail.getWindow().getDecorView()).contains(
				new SimpleDateFormat("MM月dd日  HH:mm").format(start.getTime()) + " - "));
		// The option tab switches the same list to the vote options.
		detail.findViewById(R.id.rl_option_id).performClick();
		ListView list2 = (ListView) detail.findViewById(R.id.xlv_activities);
		listed(list2, "骑山地车 | ");
		assertTrue(rows(list2).contains("骑公路车 | "));
		// 没报名的邻居不能在里面发帖
		long id = detail.getIntent().getLongExtra("activities_id", 0);
		// The id comes from the intent that the list opened the detail with; a neighbour who has
		// not joined gets code 2 under the permission chosen above.
		assertEquals(2, postIn(neighbour("阿泉"), id, "我也想去"));
	}

	/** The texts of every row the list's adapter gives, shown on screen or not (its header included). */
	static String rows(ListView list) {
		// Builds a fresh view for every adapter position without a recycled view, so rows off
		// screen, headers and footers are all read; rows are separated by newlines.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list))).append("\n");
		}
		return sb.toString();
	}

	/** Waits until a row of the list shows this text; says what the rows show when none does. */
	static void listed(ListView list, String text) throws Exception {
		// idleUntil fails with an AssertionError; it is rethrown with the rows' texts so that a
		// failure shows what the list held.
		try {
			idleUntil(() -> rows(list).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError("no \"" + text + "\" in: " + rows(list));
		}
	}

	/** Waits until the screen shows this text; says what it shows when it does not. */
	static void shows(View root, String text) throws Exception {
		try {
			// Works like listed, but over the whole view tree.
			idleUntil(() -> texts(root).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError("no \"" + text + "\" in: " + texts(root));
		}
	}

	/**
	 * Reads the activity's whole window through its decor view.
	 */
	static void shows(Activity a, String text) throws Exception {
		shows(a.getWindow().getDecorView(), text);
	}

	/** Waits for the upload notification to end with this text. */
	static void notified(String text) throws Exception {
		// Matches any posted notification whose text equals the given one; String.valueOf turns a
		// missing text into the word null instead of failing.
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> {
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void joinsWithAShortTextAndAPhoto() throws Exception {
		community("阿青", "芦苇社区");
		// The organiser is another neighbour, so the current user is an ordinary member. Vote type
		// 2 turns each sign-up's text and photo into an option, as the end of the test shows, and
		// is_confirm 0 admits joiners without review.
		long id = publish(neighbour("阿红"), "name", "湖边摄影赛", "is_voted", "1", "voted_type", "2", "is_confirm", "0");
		Activity detail = detail(id);
		// Before joining, the organiser's phone is hidden behind 报名后可查看.
		shows(detail, "阿红 | 报名后可查看 | ");
		// Here the bottom button opens the registration screen, where the photo and text are
		// given.
		detail.findViewById(R.id.rl_bottom_id).performClick();
		Activity registration = launch(nextStarted());
		pick(registration, registration.findViewById(R.id.rl_take_photo), image("sunset", Color.YELLOW));
		View taken = registration.findViewById(R.id.rl_be_take);
		idleUntil(() -> taken.getVisibility() == View.VISIBLE);
		type(registration, R.id.content_et_id, "我拍湖边日落");
		registration.findViewById(R.id.btn_commit).performClick();
		waitToast("报名成功");
		assertTrue(registration.isFinishing());
		// 报了名：能看到电话，进聊天室；他的话和照片是一个投票项
		Activity again = detail(id);
		// After joining, the phone shows; the expected number is publish()'s default phone.
		shows(again, "阿红 | 13800000000 | ");
		assertEquals("聊天室", text(again, R.id.btn_join_tv));
		again.findViewById(R.id.rl_option_id).performClick();
		ListView list = (ListView) again.findViewById(R.id.xlv_activities);
		listed(list, "阿青 | 我拍湖边日落 | ");
	}

	@Test
	public void theOrganiserAndAJoinedNeighbourTalkInItsChatRoom() throws Exception {
		community("阿青", "芦苇社区");
		// The organiser is kept as the register answer so that the test can later log in with its
		// phone and the abc123 password that neighbourUser registers with.
		JSONObject organiser = neighbourUser("阿红");
		long id = publish(organiser.getString("session_id"), "name", "湖边野餐", "is_confirm", "0");
		// 报名，再点聊天室，说一句
		Activity detail = detail(id);
		shows(detail, "阿红 | 报名后可查看 | ");
		// 没有投票的活动：没有动态/选项两个分类，也没有投票按钮
		assertTrue(texts(detail.getWindow().getDecorView()), !texts(detail.getWindow().getDecorView()).contains("选项")
				&& !detail.findViewById(R.id.btn_vote_id).isShown());
		// Without voting, the first tap joins at once; the label turning into 聊天室 marks it, and
		// the second tap opens the chat room.
		detail.findViewById(R.id.rl_bottom_id).performClick();
		idleUntil(() -> "聊天室".equals(text(detail, R.id.btn_join_tv)));
		detail.findViewById(R.id.rl_bottom_id).performClick();
		ChatActivity room = launch(nextStarted());
		type(room, R.id.chat_content_et, "我带野餐垫");
		room.findViewById(R.id.rl_send).performClick();
		// 组织者在自己的手机上进入同一个聊天室
		closeScreens();
		// From here the test plays the organiser's device: the screens are closed, freshProcess
		// runs, and the organiser logs in.
		freshProcess();
		logIn(organiser.getString("phone"), "abc123");
		Activity mine = detail(id);
		idleUntil(() -> "聊天室".equals(text(mine, R.id.btn_join_tv)));
		mine.findViewById(R.id.rl_bottom_id).performClick();
		ListView seen = (ListView) launch(nextStarted()).findViewById(R.id.lv_chat);
		// The room holds exactly the one message sent above, shown in the left-hand text view.
		idleUntil(() -> seen.getAdapter().getCount() == 1);
		assertEquals("我带野餐垫 | ", texts(seen.getAdapter().getView(0, null, seen).findViewById(R.id.tv_left)));
	}

	@Test
	public void votesOnceForAnOption() throws Exception {
		community("阿紫", "荷塘社区");
		String owner = neighbour("阿橙");
		// Vote type 1, with two options written by the organiser and empty image fields.
		long id = publish(owner, "name", "晚会节目", "is_voted", "1", "voted_type", "1",
				"vote_items", "[{\"desc\":\"合唱\",\"img\":\"\"},{\"desc\":\"小品\",\"img\":\"\"}]");
		// 另一位邻居已经投了合唱
		String other = neighbour("阿蓝");
		// item() reads the option id as that neighbour sees it in the detail answer.
		post("activity/vote", "activity_id", "" + id, "id", "" + item(other, id, "合唱"), "sessionid", other);
		Activity detail = detail(id);
		shows(detail, "阿橙 | ");
		detail.findViewById(R.id.rl_option_id).performClick();
		ListView list = (ListView) detail.findViewById(R.id.xlv_activities);
		listed(list, "小品 | ");
		// 选小品，投票
		row(list, 1).findViewById(R.id.selected_iv_id).performClick();
		// This tap submits the tick set on row 1, which is 小品 as the second option in publish
		// order.
		detail.findViewById(R.id.rl_set_voted_id).performClick();
		idleUntil(() -> "已投票".equals(text(detail, R.id.btn_vote_id)));
		// Two votes in all, one for each option, so each shows 1 / 2 = 50.0%; the rows' texts
		// serve as the failure message.
		assertTrue(rows(list), rows(list).contains("合唱 | 1票 | 50.0% | "));
		assertTrue(rows(list), rows(list).contains("小品 | 1票 | 50.0% | "));
		// 再点投票什么也不做；服务器上还是两票
		detail.findViewById(R.id.rl_set_voted_id).performClick();
		// The second tap changed nothing: a freshly opened detail still shows one vote for 小品 and
		// the vote button as done.
		Activity again = detail(id);
		shows(again, "阿橙 | ");
		again.findViewById(R.id.rl_option_id).performClick();
		ListView list2 = (ListView) again.findViewById(R.id.xlv_activities);
		listed(list2, "小品 | 1票 | 50.0% | ");
		assertEquals("已投票", text(again, R.id.btn_vote_id));
	}

	@Test
	public void organiserAddsAVoteOption() throws Exception {
		community("阿金", "竹影社区");
		// Published from MyApp's session, so the current user is the organiser and the add-option
		// row is shown.
		long id = publish(MyApp.getInstance().getSessionid(), "name", "春游去处", "is_voted", "1", "voted_type", "1",
				"vote_items", "[{\"desc\":\"植物园\",\"img\":\"\"}]");
		Activity detail = detail(id);
		shows(detail, "阿金 | 13800000000 | ");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_added_voted_id).getVisibility());
		detail.findViewById(R.id.rl_added_voted_id).performClick();
		Activity add = launch(nextStarted());
		// The add screen starts with one option row in ll_root.
		View option = ((LinearLayout) add.findViewById(R.id.ll_root)).getChildAt(0);
		pick(add, option.findViewById(R.id.rl_take_photo), image("hill", Color.GREEN));
		View taken = option.findViewById(R.id.rl_be_take);
		idleUntil(() -> taken.getVisibility() == View.VISIBLE);
		((EditText) option.findViewById(R.id.content_et_id)).setText("爬香山");
		// As with publishing, adding options closes the screen at once and reports the end of the
		// upload through the notification.
		add.findViewById(R.id.sure_btn).performClick();
		assertTrue(add.isFinishing());
		notified("发布投票选项成功");
		Activity again = detail(id);
		shows(again, "阿金 | 13800000000 | ");
		again.findViewById(R.id.rl_option_id).performClick();
		ListView list = (ListView) again.findViewById(R.id.xlv_activities);
		listed(list, "爬香山 | ");
		// The new option joins the existing one rather than replacing it.
		assertTrue(rows(list).contains("植物园 | "));
	}

	@Test
	public void postsCommentsAndPraisesInAnActivity() throws Exception {
		community("阿杏", "杏花社区");
		// is_post 1 lets the organiser post, as the permission test below also shows.
		long id = publish(MyApp.getInstance().getSessionid(), "name", "杏花村徒步", "is_post", "1");
		Activity detail = detail(id);
		shows(detail, "阿杏 | 13800000000 | ");
		// 发帖：发帖菜单里选图文
		detail.findViewById(R.id.rl_post_id).performClick();
		// The post menu's entries are the texts of the photo button's parent.
		assertEquals("照片 | 视频 | 文章 | 取消 | ", texts((View) ShadowDialog.getLatestDialog().findViewById(R.id.iv_photo).getParent()));
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_photo).performClick();
		Intent started = nextStarted();
		// The activity id travels to the publish screen as assign_id.
		assertEquals(id, started.getLongExtra("assign_id", 0));
		Activity publish = launch(started);
		type(publish, R.id.et_photo, "第一站到了");
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.et_photo));
		publish.findViewById(R.id.activity_head_confirm).performClick();
		idleUntil(publish::isFinishing);
		// Once the publish screen has finished, its result is handed to the detail screen by hand,
		// since Robolectric delivers no result between screens the test launched separately.
		shadowOf(detail).receiveResult(started, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		ListView list = (ListView) detail.findViewById(R.id.xlv_activities);
		listed(list, "第一站到了 | ");
		// 点开帖子：评论，点赞
		row(list, 0).findViewById(R.id.ll_item_id).performClick();
		Activity post = launch(nextStarted());
		View root = post.getWindow().getDecorView();
		shows(root, "第一站到了 | ");
		// 打开时刷新的帖子详情先回来，它带的评论数不会盖住评论后的
		idleUntil(AppTest::requestsAnswered);
		post.findViewById(R.id.iv_pinlun).performClick();
		type(post, R.id.chat_content_et, "风景真好");
		post.findViewById(R.id.rl_send).performClick();
		ListView comments = (ListView) post.findViewById(R.id.xlv_post);
		listed(comments, "阿杏 | 刚刚 | 风景真好 | ");
		// The counts keep the views' exact spacing: a leading space before 1评论 and a trailing
		// space after 1赞.
		idleUntil(() -> " 1评论".equals(text(root, R.id.tv_comment_count)));
		post.findViewById(R.id.iv_dianzan).performClick();
		idleUntil(() -> text(root, R.id.tv_praise_count).equals("1赞 "));
		// 活动里的帖子列表上是它的赞数和评论数
		Activity again = detail(id);
		ListView list2 = (ListView) again.findViewById(R.id.xlv_activities);
		// The row in the activity's post list shows the same praise and comment counts.
		listed(list2, "第一站到了 | 赞 | 1 | 更多 | 评论 | 1 | ");
	}

	@Test
	public void organiserPassesIgnoresRefusesAndRemovesWhoJoined() throws Exception {
		community("阿松", "松针社区");
		// is_confirm 1 puts each joiner on the waiting list until the organiser decides.
		long id = publish(MyApp.getInstance().getSessionid(), "name", "读书会", "is_confirm", "1");
		for (String nickname : new String[] { "阿甲", "阿乙", "阿丙" }) {
			// op 0 joins; the same call with op 1 cancels, as the limit test shows.
			post("activity/jion", "activity_id", "" + id, "op", "0", "sessionid", neighbour(nickname));
		}
		Activity detail = detail(id);
		// The detail screen shows the three pending sign-ups.
		idleUntil(() -> "3".equals(text(detail, R.id.activity_msg_id)));
		detail.findViewById(R.id.ll_join_member).performClick();
		FragmentActivity partake = launch(nextStarted());
		idleUntil(() -> "3".equals(text(partake, R.id.tv_wait)) && "0".equals(text(partake, R.id.tv_pass)));
		partake.findViewById(R.id.rl_wait).performClick();
		ListView waiting = list(partake, WaitCheckFragment.class);
		listed(waiting, "阿甲 | ");
		// 通过阿甲
		Activity check = review(partake, waiting, "阿甲");
		check.findViewById(R.id.tv_commit).performClick();
		waitToast("审核成功");
		// back() delivers the review's result, so the partake screen can update its counts.
		back(partake, check);
		// Passing moves one member across: waiting goes from 3 to 2 and passed from 0 to 1.
		idleUntil(() -> "2".equals(text(partake, R.id.tv_wait)) && "1".equals(text(partake, R.id.tv_pass)));
		// 忽略阿丙
		check = review(partake, waiting, "阿丙");
		check.findViewById(R.id.tv_ignore).performClick();
		waitToast("已忽略");
		back(partake, check);
		// Ignoring takes the member off the waiting list without passing him.
		idleUntil(() -> "1".equals(text(partake, R.id.tv_wait)));
		// 拒绝阿乙，写上理由
		check = review(partake, waiting, "阿乙");
		check.findViewById(R.id.tv_refuse).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.et_content)).setText("名额给了老会员");
		reason.findViewById(R.id.tv_confirm).performClick();
		waitToast("已拒绝");
		back(partake, check);
		// Refusing, with its reason, empties the waiting list.
		idleUntil(() -> "0".equals(text(partake, R.id.tv_wait)));
		// 把阿甲移出活动
		ListView passed = list(partake, PassCheckFragment.class);
		listed(passed, "阿甲 | ");
		// Item positions count header rows, so data row 0 is clicked at the header count; the
		// item's menu then offers removal.
		passed.performItemClick(row(passed, 0), passed.getHeaderViewsCount(), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancle_join).performClick();
		waitToast("成功踢出活动报名人员。");
		// Both the passed count and the list drop the removed member.
		idleUntil(() -> "0".equals(text(partake, R.id.tv_pass)) && !rows(passed).contains("阿甲"));
	}

	@Test
	public void organiserCancelsTheActivityWithAReason() throws Exception {
		community("阿梅", "梅园社区");
		// No review is needed, so the neighbour below joins at once.
		long id = publish(MyApp.getInstance().getSessionid(), "name", "赏梅", "is_confirm", "0");
		String neighbour = neighbour("阿兰");
		post("activity/jion", "activity_id", "" + id, "op", "0", "sessionid", neighbour);
		Activity detail = detail(id);
		shows(detail, "阿梅 | 13800000000 | ");
		detail.findViewById(R.id.btn_more_id).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// For a running activity, the organiser's more menu offers cancelling, which asks for a
		// reason.
		assertEquals("取消活动", text(more.getWindow().getDecorView(), R.id.cancle_tv_id));
		more.findViewById(R.id.cancle_act_btn).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		assertEquals("请填写取消理由", text(reason.getWindow().getDecorView(), R.id.tv1));
		((EditText) reason.findViewById(R.id.et_content)).setText("下雨改期");
		reason.findViewById(R.id.tv_confirm).performClick();
		// The screen closes once the server accepts the cancellation.
		idleUntil(detail::isFinishing);
		// The finished screen tells its opener through isRemove that the activity is gone.
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isRemove", false));
		// 报过名的邻居再看它：已经没有了
		assertEquals(1, post("activity/getDetail", "activity_id", "" + id, "sessionid", neighbour).getIntValue("code"));
	}

	@Test
	public void anEndedActivityCanOnlyBeDeleted() throws Exception {
		community("阿竹", "竹溪社区");
		long now = System.currentTimeMillis() / 1000;
		// Times are in seconds: the start is one second away, and the end and sign-up deadline two
		// seconds away, so the three-second sleep below puts all of them in the past.
		long id = publish(MyApp.getInstance().getSessionid(), "name", "早市", "start_time", "" + (now + 1),
				"end_time", "" + (now + 2), "join_end_time", "" + (now + 2), "is_voted", "1",
				"vote_items", "[{\"desc\":\"豆浆\",\"img\":\"\"}]");
		String neighbour = neighbour("阿荷");
		Thread.sleep(3000);
		// 结束了：不能报名，也不能投票
		assertEquals(3, post("activity/jion", "activity_id", "" + id, "op", "0", "sessionid", neighbour).getIntValue("code"));
		// With the activity over, joining gets code 3 and voting gets code 2.
		assertEquals(2, post("activity/vote", "activity_id", "" + id, "id", "" + item(neighbour, id, "豆浆"),
				"sessionid", neighbour).getIntValue("code"));
		Activity detail = detail(id);
		// The detail screen's bottom label reports the end.
		idleUntil(() -> "活动已结束".equals(text(detail, R.id.btn_join_tv)));
		// 发起人只能删除它，不用写理由
		detail.findViewById(R.id.btn_more_id).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// Once the activity has ended, the organiser's menu offers deleting instead of cancelling,
		// and the screen closes without a reason dialog.
		assertEquals("删除活动", text(more.getWindow().getDecorView(), R.id.cancle_tv_id));
		more.findViewById(R.id.cancle_act_btn).performClick();
		idleUntil(detail::isFinishing);
		// The server no longer gives the detail: code 1, as for a cancelled activity.
		assertEquals(1, post("activity/getDetail", "activity_id", "" + id, "sessionid", neighbour).getIntValue("code"));
	}

	/** The list in the partake screen's page of this type. */
	private static ListView list(FragmentActivity a, Class<?> type) {
		// Looks through the screen's support fragments for the given class; both review pages keep
		// their list under xlv_wait_check, so the class is what tells them apart.
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.xlv_wait_check);
			}
		}
		// A missing page fails with the class name.
		throw new AssertionError(type.getName());
	}

	/** Taps the waiting member with this name; returns the review screen it opens. */
	private static Activity review(Activity partake, ListView waiting, String name) throws Exception {
		listed(waiting, name + " | ");
		// The loop has no bound of its own: it stops at the first data row showing the name, which
		// listed has just waited for.
		for (int i = 0; ; i++) {
			View row = row(waiting, i);
			if (texts(row).contains(name + " | ")) {
				// ListView positions count headers, so data row i is clicked at headers + i.
				waiting.performItemClick(row, waiting.getHeaderViewsCount() + i, 0);
				break;
			}
		}
		return launch(nextStarted());
	}

	/** The review screen has closed: its result goes back to the partake screen, as the system hands it. */
	private static void back(Activity partake, Activity check) throws Exception {
		idleUntil(check::isFinishing);
		ShadowActivity shadow = shadowOf(partake);
		Intent started = check.getIntent();
		// The review screen's own starting intent is passed, so the result matches the request
		// that opened it.
		shadow.receiveResult(started, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
	}

	@Test
	public void joiningIsLimitedInNumberAndTime() throws Exception {
		community("阿柳", "柳岸社区");
		String owner = neighbour("阿桃");
		// One place at most, and no review.
		long id = publish(owner, "name", "露天电影", "join_limit", "1", "is_confirm", "0");
		String first = neighbour("阿李");
		// The first neighbour takes the one place; joining again gets code 1.
		assertEquals(0, join(first, id, 0));
		assertEquals(1, join(first, id, 0));
		// 发起人算已报名
		assertEquals(1, join(owner, id, 0));
		// 满了：报名按钮给出原因
		Activity detail = detail(id);
		// The current user sees the full activity from outside: the label still reads 报名, and the
		// reason appears only on tap.
		shows(detail, "阿桃 | 报名后可查看 | ");
		assertEquals("报名", text(detail, R.id.btn_join_tv));
		// 没有投票：底栏只有一个报名，没有提交投票
		String all = texts(detail.getWindow().getDecorView());
		// The whole screen's texts are the failure message; no 设置投票 and no second 报名 means a
		// single bottom button.
		assertTrue(all, !all.contains("设置投票") && !all.contains("报名 | 报名 | "));
		detail.findViewById(R.id.rl_bottom_id).performClick();
		waitToast("报名人数已满");
		// 有人取消报名，空出名额
		assertEquals(0, join(first, id, 1));
		// The neighbour's cancellation with op 1 freed the place, so the current user now joins
		// and gets the chat-room label.
		detail.findViewById(R.id.rl_bottom_id).performClick();
		waitToast("报名成功");
		idleUntil(() -> "聊天室".equals(text(detail, R.id.btn_join_tv)));
		// 在更多里取消报名
		detail.findViewById(R.id.btn_more_id).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.cancle_join).performClick();
		idleUntil(() -> !more.isShowing());
		// After the cancellation through the more menu, the server reports is_join 2 for the
		// current user.
		assertEquals(2, post("activity/getDetail", "activity_id", "" + id, "sessionid", MyApp.getInstance().getSessionid())
				.getIntValue("is_join"));
		// 报名截止时间已过
		long now = System.currentTimeMillis() / 1000;
		// A sign-up deadline a minute in the past gets code 3, as an ended activity does.
		long late = publish(owner, "name", "晨练", "join_end_time", "" + (now - 60));
		assertEquals(3, join(first, late, 0));
	}

	@Test
	public void eachNeighbourVotesOnceForOneOfTheActivitysOptions() throws Exception {
		community("阿杉", "杉林社区");
		String owner = neighbour("阿柏");
		// Two activities of the same organiser; the second one's option is used to try a vote
		// across activities.
		long id = publish(owner, "is_voted", "1", "vote_items", "[{\"desc\":\"烧烤\"},{\"desc\":\"火锅\"}]");
		long other = publish(owner, "is_voted", "1", "vote_items", "[{\"desc\":\"野餐\"}]");
		String a = neighbour("阿一"), b = neighbour("阿二"), c = neighbour("阿三");
		// The option ids as the organiser sees them.
		long grill = item(owner, id, "烧烤"), pot = item(owner, id, "火锅");
		assertEquals(0, vote(a, id, grill));
		assertEquals(0, vote(b, id, grill));
		assertEquals(0, vote(c, id, pot));
		// 第二票、别的活动的选项都不算
		assertEquals(3, vote(a, id, pot));
		// Each neighbour has one vote per activity: a's second vote gets code 3, and an option of
		// another activity gets code 1.
		assertEquals(1, vote(a, id, item(owner, other, "野餐")));
		JSONObject seen = post("activity/getDetail", "activity_id", "" + id, "sessionid", a);
		// Three votes in all, two for 烧烤 and one for 火锅; is_vote is 1 for a, who voted, and 0 for
		// the organiser, who did not.
		assertEquals(3, seen.getIntValue("vote_count"));
		assertEquals(1, seen.getIntValue("is_vote"));
		assertEquals(0, post("activity/getDetail", "activity_id", "" + id, "sessionid", owner).getIntValue("is_vote"));
		// vote_items comes as a JSON string inside the answer, in publish order.
		JSONArray items = JSON.parseArray(seen.getString("vote_items"));
		assertEquals("烧烤", items.getJSONObject(0).getString("desc"));
		assertEquals(2, items.getJSONObject(0).getIntValue("vote_count"));
		assertEquals(1, items.getJSONObject(1).getIntValue("vote_count"));
	}

	@Test
	public void onlyTheOrganiserManagesTheActivityAndPostingFollowsItsSetting() throws Exception {
		community("阿榆", "榆钱社区");
		String owner = neighbour("阿槐");
		// The default is_confirm 1 leaves the neighbour below waiting for review, which matters
		// for the posting checks.
		long id = publish(owner, "is_voted", "1", "is_post", "1", "vote_items", "[{\"desc\":\"上午\"}]");
		String waiting = neighbour("阿椿"), other = neighbour("阿楠");
		// join returns 0 even though the sign-up now waits for review.
		assertEquals(0, join(waiting, id, 0));
		String activity = "" + id;
		// The pending sign-up's id, taken from the organiser's own list, gives the confirm call a
		// real target.
		long joinId = post("activity/getNeedConfirm", "activity_id", activity, "sessionid", owner)
				.getJSONArray("data").getJSONObject(0).getLongValue("id");
		// Each entry is a path followed by its extra form pairs. The kicked call, for example,
		// becomes target_id=1 plus the activity id and the non-organiser's session, and every call
		// must get code 2.
		String[][] ownerOnly = { { "activity/getNeedConfirm" }, { "activity/confirm", "id", "" + joinId, "op", "2" },
				{ "activity/kicked", "target_id", "1" }, { "activity/cancel", "content", "不办了" },
				{ "activity/addVoteItem", "vote_items", "[{\"desc\":\"下午\"}]" } };
		for (String[] call : ownerOnly) {
			// Arrays.asList gives a fixed-size list, so the pairs are copied into an ArrayList
			// before more are added.
			List<String> form = new ArrayList<String>(Arrays.asList(call).subList(1, call.length));
			form.addAll(Arrays.asList("activity_id", activity, "sessionid", other));
			// The path is the assertion message, naming the call that failed.
			assertEquals(call[0], 2, post(call[0], form.toArray(new String[0])).getIntValue("code"));
		}
		// 只有参加者（审核通过的）和发起人能发帖
		assertEquals(2, postIn(other, id, "我也来"));
		// A joiner still waiting for review is refused like an outsider; only the organiser's post
		// gets code 0.
		assertEquals(2, postIn(waiting, id, "等审核"));
		assertEquals(0, postIn(owner, id, "集合地点在东门"));
		// With is_post 2, the waiting neighbour is still refused.
		long onlyOwner = publish(owner, "is_post", "2");
		assertEquals(2, postIn(waiting, onlyOwner, "我来说两句"));
		// 帖子只有作者和发起人能删，评论只有作者和帖子作者能删
		long postId = post("activityPost/get", "activity_id", activity, "sessionid", owner)
				.getJSONArray("data").getJSONObject(0).getLongValue("post_id");
		// The outsider's comment goes through, since the lookup below finds it; the push answer
		// itself is not checked.
		post("activitypostcomment/push", "post_id", "" + postId, "parent_id", "0", "target_id", "0",
				"content", "收到", "sessionid", other);
		long commentId = post("activitypostcomment/get", "post_id", "" + postId, "page", "0", "commentcount", "10",
				"sort_type", "0", "sessionid", owner).getJSONArray("data").getJSONObject(0).getLongValue("id");
		// The outsider cannot delete the post, and the waiting neighbour cannot delete the
		// comment.
		assertEquals(2, post("activityPost/delPost", "post_id", "" + postId, "sessionid", other).getIntValue("code"));
		assertEquals(2, post("activitypostcomment/delete", "comment_id", "" + commentId, "sessionid", waiting)
				.getIntValue("code"));
		// The organiser may delete the comment as the author of the post, and then the post
		// itself.
		assertEquals(0, post("activitypostcomment/delete", "comment_id", "" + commentId, "sessionid", owner)
				.getIntValue("code"));
		assertEquals(0, post("activityPost/delPost", "post_id", "" + postId, "sessionid", owner).getIntValue("code"));
	}

	@Test
	public void textsAreCutAtTheirLimits() throws Exception {
		community("阿芦", "芦花社区");
		Activity publish = launch(new Intent(RuntimeEnvironment.getApplication(), PublishActivitiesActivity.class));
		EditText title = (EditText) publish.findViewById(R.id.title_et);
		// 61 characters are typed and 60 kept; the description cuts at 500, and its counter shows
		// 500.
		typeOn(title, repeat("题", 61));
		assertEquals(60, title.length());
		EditText desc = (EditText) publish.findViewById(R.id.desc_et);
		typeOn(desc, repeat("述", 501));
		assertEquals(500, desc.length());
		assertEquals("500", text(publish, R.id.cur_len_tv));
		// 报名的话最多50字
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class);
		// The registration screen is opened directly with an activity id; only its text field is
		// used.
		intent.putExtra("activity_id", 1L);
		Activity registration = launch(intent);
		EditText words = (EditText) registration.findViewById(R.id.content_et_id);
		typeOn(words, repeat("字", 51));
		// Typing past 50 raises this toast and drops the 51st character, and the counter shows 50.
		waitToast("你达到最大数字");
		assertEquals(50, words.length());
		idleUntil(() -> "50".equals(text(registration, R.id.rtv_content_count)));
		// 拒绝或取消的理由最多20字
		long id = publish(MyApp.getInstance().getSessionid());
		Activity detail = detail(id);
		shows(detail, "阿芦 | ");
		detail.findViewById(R.id.btn_more_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancle_act_btn).performClick();
		EditText reason = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content);
		typeOn(reason, repeat("因", 21));
		assertEquals(20, reason.length());
	}

	@Test
	public void publishingChecksTheTimesAndTheVoteOptions() throws Exception {
		community("阿蒲", "蒲草社区");
		Activity publish = launch(new Intent(RuntimeEnvironment.getApplication(), PublishActivitiesActivity.class));
		type(publish, R.id.title_et, "拔河");
		type(publish, R.id.desc_et, "三局两胜");
		type(publish, R.id.address_et, "操场");
		type(publish, R.id.activities_phone_et, "13912345678");
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.title_et));
		cover(publish);
		// Each row gives the start day, end day, deadline day (0 leaves the deadline untouched)
		// and the expected toast. A start yesterday fails the start check, a start on day 2 with
		// an end on day 1 puts the end first, and a deadline on day 3 comes after a start on day
		// 1.
		String[][] checks = { { "-1", "1", "0", "活动开始时间设置错误" }, { "2", "1", "0", "设置活动时间不正确" },
				{ "1", "2", "3", "报名截止时间不能超过活动开始时间" } };
		for (String[] check : checks) {
			pickTime(publish, R.id.rl_start_time_date, days(Integer.parseInt(check[0])));
			pickTime(publish, R.id.rl_end_time_date, days(Integer.parseInt(check[1])));
			if (!check[2].equals("0")) {
				pickTime(publish, R.id.rl_select_date, days(Integer.parseInt(check[2])));
			}
			publish.findViewById(R.id.sure_btn).performClick();
			waitToast(check[3]);
		}
		// 截止时间改对；开了投票，有照片的选项要有描述
		pickTime(publish, R.id.rl_select_date, days(1));
		// The deadline, moved to day 1, no longer passes the start chosen by the last row; voting
		// then adds one option row.
		publish.findViewById(R.id.tb_voted_selected).performClick();
		View option = ((LinearLayout) publish.findViewById(R.id.ll_voted_id)).getChildAt(0);
		pick(publish, option.findViewById(R.id.rl_take_photo), image("rope", Color.GRAY));
		View taken = option.findViewById(R.id.rl_be_take);
		idleUntil(() -> taken.getVisibility() == View.VISIBLE);
		// An option with a photo but no description blocks publishing and keeps the screen open.
		publish.findViewById(R.id.sure_btn).performClick();
		waitToast("请设置投票描述");
		assertTrue(!publish.isFinishing());
	}

	private static int join(String session, long activity, int op) throws Exception {
		// Returns the server's code; op 0 joins and op 1 cancels.
		return post("activity/jion", "activity_id", "" + activity, "op", "" + op, "sessionid", session).getIntValue("code");
	}

	private static int vote(String session, long activity, long item) throws Exception {
		return post("activity/vote", "activity_id", "" + activity, "id", "" + item, "sessionid", session).getIntValue("code");
	}

	/** A photo post in the activity as the publish screen sends it. */
	private static int postIn(String session, long activity, String text) throws Exception {
		// post_type 0, with the text and an empty media list inside a JSON content string; the
		// text goes in as is, so it must contain no quote or backslash.
		return post("activityPost/push", "activity_id", "" + activity, "post_type", "0", "title", "", "address", "",
				"content", "{\"data\":\"" + text + "\",\"mediafile\":[]}", "sessionid", session).getIntValue("code");
	}

	/** Types the text one character at a time at the cursor, as the keyboard does. */
	private static void typeOn(EditText field, String text) {
		// Focus and a cursor at the end come first, so each insert lands after the previous one.
		field.requestFocus();
		field.setSelection(field.length());
		for (char c : text.toCharArray()) {
			// One character per insert runs the field's filters and watchers once per keystroke,
			// so a length limit cuts at its exact count and a watcher that reacts to reaching it
			// fires.
			field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
		}
		// Lets the work posted by the watchers, such as counter updates, run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String repeat(String s, int n) {
		// n copies of s; an n of 0 gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(s);
		}
		return sb.toString();
	}

	@Test
	public void anArticleAndASharedLinkInAnActivityOpenInTheirScreens() throws Exception {
		community("阿桑", "桑园社区");
		long id = publish(MyApp.getInstance().getSessionid(), "name", "河边徒步");
		// 一位邻居在活动里发了一篇文章和一个链接（发布页发出的样子）
		String neighbour = neighbour("阿榕");
		// An article post (post_type 2): a title, a content text and article parts with their
		// descriptions.
		post("activityPost/push", "activity_id", "" + id, "post_type", "2", "title", "路线图", "address", "",
				"content", "{\"article\":[{\"desc\":\"过了桥右转\",\"img\":\"\"}],\"content\":\"沿河一直走\"}",
				"sessionid", neighbour);
		// A link post (post_type 1) with a title, a description and an empty image.
		post("activityPost/push", "activity_id", "" + id, "post_type", "1", "title", "", "address", "",
				"content", "{\"url\":\"http://trail.example/map\",\"title\":\"步道地图\",\"desc\":\"出发前看看\",\"img\":\"\"}",
				"sessionid", neighbour);
		Activity detail = detail(id);
		ListView posts = (ListView) detail.findViewById(R.id.xlv_activities);
		// Both posts were sent before the screen opened, so waiting for one loads the other too.
		listed(posts, "步道地图");
		// 文章：标题、正文和图片说明，评论一句
		postRow(posts, "路线图").findViewById(R.id.ll_item_id).performClick();
		Activity article = launch(nextStarted());
		// The article opens ArticleDetailActivity; the link below opens SharePostCommentsActivity,
		// and both take a comment the same way.
		assertEquals(ArticleDetailActivity.class, article.getClass());
		ListView articleList = (ListView) article.findViewById(R.id.xListView_article_detail);
		listed(articleList, "沿河一直走");
		assertTrue(rows(articleList).contains("过了桥右转"));
		article.findViewById(R.id.iv_pinlun).performClick();
		type(article, R.id.chat_content_et, "收藏了");
		article.findViewById(R.id.rl_send).performClick();
		listed(articleList, "收藏了");
		// 链接：标题和描述，评论一句
		postRow(posts, "步道地图").findViewById(R.id.ll_item_id).performClick();
		Activity share = launch(nextStarted());
		assertEquals(SharePostCommentsActivity.class, share.getClass());
		ListView shareList = (ListView) share.findViewById(R.id.xlv_post_comment);
		listed(shareList, "出发前看看");
		share.findViewById(R.id.iv_pinlun).performClick();
		type(share, R.id.chat_content_et, "很有用");
		share.findViewById(R.id.rl_send).performClick();
		listed(shareList, "很有用");
	}

	/** The activity's post row that shows the text. */
	private static View postRow(ListView list, String text) {
		// Counts only data rows, leaving out headers and footers; row() adds the header offset.
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			View row = row(list, i);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		// Fails with the text when no row shows it.
		throw new AssertionError(text);
	}

	@Test
	public void aPostInAnActivityIsCollectedAndDeletedFromItsMenu() throws Exception {
		community("阿棠", "海棠社区");
		String me = MyApp.getInstance().getSessionid();
		long id = publish(me, "name", "赏海棠");
		assertEquals(0, postIn(me, id, "花开了"));
		Activity detail = detail(id);
		ListView posts = (ListView) detail.findViewById(R.id.xlv_activities);
		listed(posts, "花开了");
		row(posts, 0).findViewById(R.id.rl_more_btn).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// The first menu entry reads 收藏 while the post is not collected and 取消收藏 once it is, as
		// the reopened screen shows.
		assertEquals("收藏", text(more.getWindow().getDecorView(), R.id.tv_manage1));
		more.findViewById(R.id.tv_manage1).performClick();
		waitToast("收藏成功");
		// 再打开：服务器记得收藏了；删掉它
		Activity again = detail(id);
		ListView posts2 = (ListView) again.findViewById(R.id.xlv_activities);
		listed(posts2, "花开了");
		row(posts2, 0).findViewById(R.id.rl_more_btn).performClick();
		Dialog more2 = ShadowDialog.getLatestDialog();
		assertEquals("取消收藏", text(more2.getWindow().getDecorView(), R.id.tv_manage1));
		// The second entry deletes the post after a confirmation dialog.
		more2.findViewById(R.id.tv_manage2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn_id).performClick();
		waitToast("删除成功");
		idleUntil(() -> !rows(posts2).contains("花开了"));
		// The server lists no posts left for the activity.
		assertEquals(0, post("activityPost/get", "activity_id", "" + id, "sessionid", me).getJSONArray("data").size());
	}

	@Test
	public void aCommentOnAnActivityPostIsRepliedToAndPraised() throws Exception {
		community("阿菱", "菱角社区");
		String me = MyApp.getInstance().getSessionid();
		long id = publish(me, "name", "采菱");
		assertEquals(0, postIn(me, id, "明早集合"));
		// The id of the organiser's only post.
		long postId = post("activityPost/get", "activity_id", "" + id, "sessionid", me)
				.getJSONArray("data").getJSONObject(0).getLongValue("post_id");
		// 一位邻居问了一句，另一位回了他
		String asker = neighbour("阿藕"), other = neighbour("阿芡");
		post("activitypostcomment/push", "post_id", "" + postId, "parent_id", "0", "target_id", "0", "content", "几点？",
				"sessionid", asker);
		// The top-level comment as the post screen loads it, with up to three sub-comments.
		JSONObject comment = post("activitypostcomment/get", "post_id", "" + postId, "page", "0", "commentcount", "10",
				"subcommentcount", "3", "sort_type", "0", "sessionid", me).getJSONArray("data").getJSONObject(0);
		// parent_id makes this a reply inside that comment.
		post("activitypostcomment/push", "post_id", "" + postId, "parent_id", comment.getString("id"), "target_id", "0",
				"content", "六点吧", "sessionid", other);
		// 评论的回复页，如帖子页的评论列表打开它
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class);
		// The comment goes through JSON into the Comment model before it is put in the intent.
		intent.putExtra("comment", JSON.parseObject(comment.toJSONString(), Comment.class));
		intent.putExtra("post_id", postId);
		intent.putExtra("post_random", 1);
		intent.putExtra("isMember", 1);
		Activity replies = launch(intent);
		ListView list = (ListView) replies.findViewById(R.id.xlv_comment);
		listed(list, "几点？");
		listed(list, "阿芡");
		assertTrue(rows(list), rows(list).contains("六点吧"));
		// 回复这条评论
		type(replies, R.id.chat_content_et, "六点半");
		replies.findViewById(R.id.rl_send).performClick();
		listed(list, "六点半");
		JSONObject seen = post("activitypostcomment/getSub", "comment_id", comment.getString("id"), "page", "0",
				"subcommentcount", "10", "sessionid", asker);
		// Two replies now; the second one is the current user's, aimed at the comment's author.
		assertEquals(2, seen.getJSONArray("data").size());
		assertEquals("阿菱", seen.getJSONArray("data").getJSONObject(1).getString("user_name"));
		assertEquals("阿藕", seen.getJSONArray("data").getJSONObject(1).getString("target_name"));
		// 点评论，在弹出的菜单里赞它
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			// The header views are built fresh; the one with content_tv is the comment itself, and
			// tapping it pops up a menu with a praise button.
			View head = list.getAdapter().getView(i, null, list);
			if (head.findViewById(R.id.content_tv) != null) {
				head.performClick();
			}
		}
		// Robolectric records the last shown PopupWindow on the application.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.iv_zan).performClick();
		idleUntil(() -> "1 赞".equals(text(replies, R.id.parise_count_id)));
		// The server counts the praise: one for the comment.
		assertEquals(1, post("activitypostcomment/get", "post_id", "" + postId, "page", "0", "commentcount", "10",
				"sort_type", "1", "sessionid", asker).getJSONArray("data").getJSONObject(0).getIntValue("praise_count"));
	}

	@Test
	public void postsAndVoteOptionsLoadTwentyAtATime() throws Exception {
		community("阿苇", "苇塘社区");
		String me = MyApp.getInstance().getSessionid();
		StringBuilder items = new StringBuilder("[");
		// 21 options, 方案1 to 方案21, with a comma before every one but the first.
		for (int i = 1; i <= 21; i++) {
			items.append(i == 1 ? "" : ",").append("{\"desc\":\"方案").append(i).append("\",\"img\":\"\"}");
		}
		long id = publish(me, "name", "征集方案", "is_voted", "1", "vote_items", items.append("]").toString());
		// 21 posts against a page of 20: the first page holds 第21帖 down to 第2帖, and 第1帖 needs the
		// second page.
		for (int i = 1; i <= 21; i++) {
			assertEquals(0, postIn(me, id, "第" + i + "帖"));
		}
		Activity detail = detail(id);
		ListView list = (ListView) detail.findViewById(R.id.xlv_activities);
		listed(list, "第21帖");
		assertTrue(!rows(list).contains("第1帖"));
		loadMore(list);
		listed(list, "第1帖");
		// 投票选项按发布的先后
		detail.findViewById(R.id.rl_option_id).performClick();
		listed(list, "方案20 | ");
		// Options follow publish order, so 方案21 is the one left for the second page.
		assertTrue(!rows(list).contains("方案21 | "));
		loadMore(list);
		listed(list, "方案21 | ");
	}

	/** Taps the list's footer, which loads the next page. */
	private static void loadMore(ListView list) {
		// The last adapter item is the footer; its first child is the load-more button.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
	}

	/** The community's invitation code, which the user who made it with community() holds. */
	private String invitation;

	/** A new user who joined a new community (see join); its invitation code lets neighbours in. */
	private void community(String nickname, String name) throws Exception {
		// Keeps the invitation code that neighbourUser joins with, formed by putting C before the
		// join result.
		invitation = "C" + join(nickname, name);
	}

	/** A neighbour on another device: registered and joined with the community's invitation code; his session. */
	private String neighbour(String nickname) throws Exception {
		return neighbourUser(nickname).getString("session_id");
	}

	/** The same neighbour as the server's register answer (with phone and session). */
	private JSONObject neighbourUser(String nickname) throws Exception {
		// Each neighbour gets a new phone and the abc123 password; the join answer is not checked.
		JSONObject user = register(newPhone(), "abc123", nickname);
		// communityId and invitation both come from community(), which must run first.
		post("apply/joinCommunityByInvitation", "community_id", "" + communityId, "invitation_code", invitation,
				"sessionid", user.getString("session_id"));
		return user;
	}

	/**
	 * Publishes an activity as PublishActivitiesActivity sends it, from the given session (another device),
	 * starting tomorrow for a day; the pairs replace the defaults. Returns its id.
	 */
	private long publish(String session, String... pairs) throws Exception {
		// Times are in seconds: the start and deadline are one day ahead, and the end two days
		// ahead.
		long now = System.currentTimeMillis() / 1000;
		// Insertion order keeps the defaults' order; a pair with a known key replaces its value in
		// place and a new key is appended, so "name","读书会" only renames the activity.
		Map<String, String> p = new LinkedHashMap<String, String>();
		String[] defaults = { "name", "活动", "cover", "", "desc", "一起来", "address", "小区花园", "start_time", "" + (now + 86400),
				"end_time", "" + (now + 172800), "join_end_time", "" + (now + 86400), "join_limit", "0", "cost", "0.0",
				"phone", "13800000000", "is_confirm", "1", "is_voted", "0", "voted_type", "1", "circle_id", "0",
				"latitude", "0.0", "longitude", "0.0", "is_post", "3", "vote_items", "", "community_id", "" + communityId };
		for (int i = 0; i < defaults.length; i += 2) {
			p.put(defaults[i], defaults[i + 1]);
		}
		for (int i = 0; i < pairs.length; i += 2) {
			// Pairs are read two at a time, so an odd count throws on the missing value.
			p.put(pairs[i], pairs[i + 1]);
		}
		// The session is put last, so no pair can override it.
		p.put("sessionid", session);
		List<String> form = new ArrayList<String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			form.add(e.getKey());
			form.add(e.getValue());
		}
		JSONObject answer = post("activity/push", form.toArray(new String[0]));
		// A non-zero code fails with the whole answer as the message.
		assertEquals(answer.toString(), 0, answer.getIntValue("code"));
		return answer.getJSONObject("data").getLongValue("activity_id");
	}

	/** The id of the vote option with this text, as the detail path gives it to that session. */
	private static long item(String session, long activity, String desc) throws Exception {
		JSONObject detail = post("activity/getDetail", "activity_id", "" + activity, "sessionid", session);
		// vote_items is a JSON string inside the answer; the first option with the given text
		// wins, and no match fails with that text.
		for (Object o : JSON.parseArray(detail.getString("vote_items"))) {
			if (desc.equals(((JSONObject) o).getString("desc"))) {
				return ((JSONObject) o).getLongValue("id");
			}
		}
		throw new AssertionError(desc);
	}

	/** The activity's detail screen as the lists open it, for a member of the circle. */
	private static Activity detail(long id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitiesDetailActivity.class);
		intent.putExtra("activities_id", id);
		intent.putExtra("isMember", 1);
		return launch(intent);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The view of the list's n-th data row (after its headers), as its adapter gives it. */
	static View row(ListView list, int n) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + n, null, list);
	}

	/** A circle that the user applied for and the community's manager approved, in a type he made; its id. */
	private long circle(String name) throws Exception {
		// The circle type is written straight into the server's table, the creation request goes
		// through the app's API, and the approval through AppServer.
		long type = AppServer.insert("circle_type", row("community_id", communityId, "type_name", "运动"))
				.getLongValue("circle_type_id");
		assertEquals(0, post("apply/createCircle", "sessionid", MyApp.getInstance().getSessionid(), "community_id",
				"" + communityId, "name", name, "desc", "一起玩", "reason", "同好", "headicon", "", "bg", "")
				.getIntValue("code"));
		return AppServer.approveCircle(name, type).getLongValue("circle_id");
	}

	/** n 天后的此刻，取整到分。 */
	private static Calendar days(int n) {
		// For example, n = 2 at 10:15:42.500 gives the day two days on at 10:15:00.000, matching
		// pickers that stop at minutes.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Taps the time row, picks the date in the date dialog and then the time in the time dialog. */
	private static void pickTime(Activity a, int row, Calendar c) throws Exception {
		// The row opens a date dialog, and confirming it opens a time dialog.
		a.findViewById(row).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A DatePickerDialog is itself an AlertDialog, so the wait is for a latest alert dialog
		// that is not the date dialog.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != date);
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) time.findViewById(R.id.time_picker);
		// Hour of day, 0 to 23.
		picker.setHour(c.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(c.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> true);
	}

	/** The cover: the picker crops the picked photo and hands the bitmap over through MyApp. */
	private static void cover(Activity a) throws Exception {
		a.findViewById(R.id.rl_take_photo).performClick();
		Intent picker = nextStarted();
		assertEquals(LoaderImgActivity.class.getName(), picker.getComponent().getClassName());
		// A 140x100 green bitmap is the cropped cover; it is handed over through MyApp, while the
		// result's extras only name the picker and mark it cropped and single.
		Bitmap bitmap = Bitmap.createBitmap(140, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		MyApp.setBitmap(bitmap);
		Bundle result = new Bundle();
		result.putString("activityClass", "LoaderImgActivity");
		result.putBoolean("iscut", true);
		result.putBoolean("isSingle", true);
		shadowOf(a).receiveResult(picker, 1, new Intent().putExtras(result));
	}

	/** Taps the view that opens the photo picker and returns the one photo picked there. */
	static void pick(Activity a, View opener, String path) throws Exception {
		opener.performClick();
		Intent picker = nextStarted();
		assertEquals(LoaderImgActivity.class.getName(), picker.getComponent().getClassName());
		Bundle result = new Bundle();
		result.putString("activityClass", "LoaderImgActivity");
		// Not cropped: the photo comes as a single path in imgs.
		result.putBoolean("iscut", false);
		result.putBoolean("isSingle", true);
		result.putStringArray("imgs", new String[] { path });
		shadowOf(a).receiveResult(picker, 1, new Intent().putExtras(result));
	}

	/** A photo on the device. */
	static String image(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// nanoTime in the name keeps the files apart when the same name is asked for twice.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		// JPEG at quality 90, with the stream closed before the path is returned.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	private static View page(MainActivity main, Class<?> type) {
		// The same fragment search as list(), returning the whole page view.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type.getName());
	}

	@Test
	public void aPhotoRemovedBeforeJoiningIsNotSent() throws Exception {
		community("阿柳", "柳岸社区");
		long id = publish(neighbour("阿紫"), "name", "柳岸写生", "is_voted", "1", "voted_type", "2", "is_confirm", "0");
		Activity detail = detail(id);
		detail.findViewById(R.id.rl_bottom_id).performClick();
		Activity registration = launch(nextStarted());
		pick(registration, registration.findViewById(R.id.rl_take_photo), image("willow", Color.GREEN));
		View taken = registration.findViewById(R.id.rl_be_take);
		idleUntil(() -> taken.getVisibility() == View.VISIBLE);
		// The photo is removed again, leaving the text alone.
		registration.findViewById(R.id.iv_cancel).performClick();
		type(registration, R.id.content_et_id, "我画柳树");
		registration.findViewById(R.id.btn_commit).performClick();
		// Sign-up needs both text and photo, so the screen stays open.
		waitToast("请输入内容和图片");
		assertFalse(registration.isFinishing());
	}

	@Test
	public void theActivitiesTabLoadsItsSecondPage() throws Exception {
		community("阿榆", "榆林社区");
		String me = MyApp.getInstance().getSessionid();
		for (int i = 1; i <= 21; i++) {
			// 21 activities, published oldest first.
			publish(me, "name", "第" + i + "场");
		}
		MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.tab_btn_4).performClick();
		ListView list = (ListView) page(main, RcSearchFragment.class).findViewById(R.id.xlv_activities);
		listed(list, "第21场 | ");
		// The first page shows 20 of the 21: 第21场 is on it, and 第1场 appears only after loading
		// more.
		assertTrue(!rows(list).contains("第1场 | "));
		loadMore(list);
		listed(list, "第1场 | ");
	}

	@Test
	public void joiningACancelledActivitySaysSo() throws Exception {
		community("阿杏", "杏林社区");
		String owner = neighbour("阿梨");
		long id = publish(owner, "name", "读书会");
		Activity detail = detail(id);
		shows(detail, "阿梨 | 报名后可查看 | ");
		assertEquals("报名", text(detail, R.id.btn_join_tv));
		// 发起人这时取消了活动
		assertEquals(0, post("activity/cancel", "activity_id", "" + id, "content", "下雨", "sessionid", owner)
				.getIntValue("code"));
		// The screen still shows the activity as it was loaded before the cancellation; the tap's
		// request gets the server's refusal.
		detail.findViewById(R.id.rl_bottom_id).performClick();
		waitToast("活动不存在或已取消");
	}

	@Test
	public void aVideoPostWhoseTextIsNotJsonOpensNothingWhenTapped() throws Exception {
		community("阿椿", "椿树社区");
		long id = publish(MyApp.getInstance().getSessionid(), "name", "露天电影");
		// A video post (post_type 3) whose content is plain text, not JSON.
		post("activityPost/push", "activity_id", "" + id, "post_type", "3", "title", "", "address", "",
				"content", "放映现场", "sessionid", neighbour("阿槐"));
		Activity detail = detail(id);
		ListView posts = (ListView) detail.findViewById(R.id.xlv_activities);
		listed(posts, "阿槐");
		postRow(posts, "阿槐").findViewById(R.id.iv_video).performClick();
		// Tapping the video icon starts no screen.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aRecycledActivityRowShowsNoStateOfTheRowBefore() throws Exception {
		community("阿桂", "桂花社区");
		String me = MyApp.getInstance().getSessionid();
		publish(me, "name", "赏桂");
		long other = publish(me, "name", "做桂花糕");
		// 服务器上这一场的状态既不是审核中（0）也不是已通过（2）
		AppServer.select("activity", "activity_id", other).get(0).put("status", 1);
		MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.tab_btn_4).performClick();
		ListView list = (ListView) page(main, RcSearchFragment.class).findViewById(R.id.xlv_activities);
		listed(list, "做桂花糕 | ");
		// The positions of the two rows; if a text appeared twice, the later position would win.
		int open = -1, shown = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String t = texts(list.getAdapter().getView(i, null, list));
			open = t.contains("赏桂 | ") ? i : open;
			shown = t.contains("做桂花糕 | ") ? i : shown;
		}
		View row = list.getAdapter().getView(open, null, list);
		// The first row shows its open-for-sign-up state.
		assertTrue(texts(row).contains("接受报名中 | "));
		// 列表滚动时，“赏桂”那一行的视图拿来显示“做桂花糕”
		row = list.getAdapter().getView(shown, row, list);
		// Passing the first row's view as convertView makes the adapter reuse it, as the list does
		// when scrolling; nothing of 接受报名中 may remain.
		assertTrue(texts(row).contains("做桂花糕 | "));
		assertFalse(texts(row), texts(row).contains("接受报名中"));
	}

	@Test
	public void whoJoinedIsListedWhenTheSystemRecreatesThePartakeScreen() throws Exception {
		community("阿柳", "柳岸社区");
		// is_confirm 1, so the neighbour's sign-up waits for review.
		long id = publish(MyApp.getInstance().getSessionid(), "name", "夜跑", "is_confirm", "1");
		post("activity/jion", "activity_id", "" + id, "op", "0", "sessionid", neighbour("阿丁"));
		Activity detail = detail(id);
		idleUntil(() -> "1".equals(text(detail, R.id.activity_msg_id)));
		detail.findViewById(R.id.ll_join_member).performClick();
		// 转屏：系统重建报名管理页
		ActivityController<PartakeActivity> screen = Robolectric.buildActivity(PartakeActivity.class, nextStarted()).setup().recreate();
		// buildActivity with setup runs the screen's start-up, and recreate rebuilds it as a
		// configuration change does; because the screen is built here, the test tears it down
		// itself at the end.
		FragmentActivity partake = screen.get();
		idleUntil(() -> "1".equals(text(partake, R.id.tv_wait)));
		partake.findViewById(R.id.rl_wait).performClick();
		listed(list(partake, WaitCheckFragment.class), "阿丁 | ");
		screen.pause().stop().destroy();
	}

	@Test
	public void aRecycledJoinedMemberRowShowsNoAgeSignOrHeadIconOfTheRowBefore() throws Exception {
		community("阿菊", "菊园社区");
		long id = publish(MyApp.getInstance().getSessionid(), "name", "赏菊", "is_confirm", "0");
		// 阿甲在自己手机的资料里换了头像、填了生日和标签，阿乙都没有
		String withAll = neighbour("阿甲");
		String icon = upload(Color.RED);
		// The birth and sign give the first neighbour's row an age badge and a sign line that the
		// second neighbour's row lacks.
		post("user/updateUserData", "sessionid", withAll, "nickname", "阿甲", "headicon", icon, "birth", "641491200", "sign", "爱菊");
		assertEquals(0, join(withAll, id, 0));
		assertEquals(0, join(neighbour("阿乙"), id, 0));
		Activity detail = detail(id);
		shows(detail, "阿菊 | 13800000000 | ");
		detail.findViewById(R.id.ll_join_member).performClick();
		FragmentActivity partake = launch(nextStarted());
		ListView passed = list(partake, PassCheckFragment.class);
		listed(passed, "阿甲 | ");
		listed(passed, "阿乙 | ");
		// Row order is not fixed, so first is the index of the neighbour with the full profile.
		int first = texts(row(passed, 0)).contains("阿甲 | ") ? 0 : 1;
		View row = row(passed, first);
		// age and head are kept from this view, which the next getView reuses.
		View age = row.findViewById(R.id.rl_age);
		ImageView head = (ImageView) row.findViewById(R.id.civ_icon);
		assertEquals(View.VISIBLE, age.getVisibility());
		idleUntil(() -> head.getDrawable() != null);
		// 列表滚动时，阿甲那一行的视图拿来显示阿乙
		row = passed.getAdapter().getView(passed.getHeaderViewsCount() + 1 - first, row, passed);
		// headers + 1 - first picks the other data row: a first of 0 gives 1, and a first of 1
		// gives 0.
		assertTrue(texts(row).contains("阿乙 | "));
		assertFalse(texts(row), texts(row).contains("爱菊"));
		idleUntil(() -> true);
		// On the reused view the age badge is gone and, once pending work has run, the head icon
		// is cleared.
		assertEquals(View.GONE, age.getVisibility());
		assertNull(head.getDrawable());
	}

	@Test
	public void aRecycledWaitingApplicantRowShowsNoSignOrHeadIconOfTheRowBefore() throws Exception {
		community("阿蓉", "芙蓉社区");
		long id = publish(MyApp.getInstance().getSessionid(), "name", "插花课", "is_confirm", "1");
		// 阿丁在自己手机的资料里换了头像、填了标签，阿戊都没有
		String withIcon = neighbour("阿丁");
		String icon = upload(Color.BLUE);
		// This neighbour sets an icon and a sign but no birth date.
		post("user/updateUserData", "sessionid", withIcon, "nickname", "阿丁", "headicon", icon, "sign", "插花十年");
		assertEquals(0, join(withIcon, id, 0));
		assertEquals(0, join(neighbour("阿戊"), id, 0));
		Activity detail = detail(id);
		idleUntil(() -> "2".equals(text(detail, R.id.activity_msg_id)));
		detail.findViewById(R.id.ll_join_member).performClick();
		FragmentActivity partake = launch(nextStarted());
		idleUntil(() -> "2".equals(text(partake, R.id.tv_wait)));
		partake.findViewById(R.id.rl_wait).performClick();
		ListView waiting = list(partake, WaitCheckFragment.class);
		listed(waiting, "阿丁 | ");
		listed(waiting, "阿戊 | ");
		// The same choice of the row with the full profile, here on the waiting page.
		int first = texts(row(waiting, 0)).contains("阿丁 | ") ? 0 : 1;
		View row = row(waiting, first);
		ImageView head = (ImageView) row.findViewById(R.id.civ_icon);
		idleUntil(() -> head.getDrawable() != null);
		// 列表滚动时，阿丁那一行的视图拿来显示阿戊
		row = waiting.getAdapter().getView(waiting.getHeaderViewsCount() + 1 - first, row, waiting);
		assertTrue(texts(row).contains("阿戊 | "));
		assertFalse(texts(row), texts(row).contains("插花十年"));
		idleUntil(() -> true);
		// The reused row must drop the previous icon once pending work has run.
		assertNull(head.getDrawable());
	}
}
