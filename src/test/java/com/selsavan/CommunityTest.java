/*
 * Robolectric tests drive the community screens end to end against AppServer, whose tables the
 * tests also write directly through insert and select. A test first builds a starting role
 * (registered user, visitor, member, manager), then launches activities, clicks, types and drags
 * their views, and idles until the UI shows what the server answered. The shared helpers find rows
 * across paged lists, pick photos by feeding the picker's result back, and tap comment rows
 * through touch events. The tests depend on MyApp's singleton state (session, current community),
 * so the order of steps matters: a community must be chosen before any screen that reads it is
 * launched.
 */
package com.selsavan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.ApplyCommunityActivity;
import com.selsavan.activity.ApplyManagerActivity;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.CommunityMemberActivity;
import com.selsavan.activity.CommunityMemberSearchActivity;
import com.selsavan.activity.CommunityNearbyActivity;
import com.selsavan.activity.CommunityNewsActivity;
import com.selsavan.activity.DynamicCommentDetailActivity;
import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.activity.MyCommunityActivity;
import com.selsavan.activity.RegisterStep1Activity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.app.MyApp;
import com.selsavan.fragment.RcCommunityFragment;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.DynamicComment;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.pulltorefresh.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Communities (the server's own, near the device's fix), joining them, their members and their news. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest extends AppTest {
	/** Invitation codes the communities of data.json hand out to their residents. */
	private static final String NANCHIZI_CODE = "NCZ7K3Q9";
	/**
	 * Each code is sent unchanged to apply/joinCommunityByInvitation together with the id that
	 * communityId(name) looks up, so a code only works paired with its own community.
	 */
	private static final String DONGHUAMEN_CODE = "DHM4R8W2";
	private static final String QIANMEN_CODE = "QMD2H6P8";

	@Test
	public void newUserChoosesANearbyCommunityThatStaysCurrent() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		// logIn returns the intent the login flow would start next; for a user with no community
		// yet, the test launches it and finds the nearby list in it.
		Activity nearby = launch(logIn(phone, "abc123"));
		AdapterView<?> list = (AdapterView<?>) nearby.findViewById(R.id.lv_community);
		// row() keeps idling, clicking any load-more footer on the way, until a row with this text
		// exists, so it also waits for the location-based list to arrive.
		View row = row(list, "南池子社区");
		assertTrue(texts(row).contains("北京市东城区南池子大街"));
		row.performClick();
		// The confirm dialog shows up asynchronously after the click, so the test idles until the
		// latest dialog is showing before reading it.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The dialog's own views are looked up under its content frame, android.R.id.content.
		View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals("确定切换到南池子社区吗？", text(dialog, R.id.tv_content));
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("南池子社区", MyApp.getInstance().getCurCommunity().getCommunity_name());
		// 重新登录（另一次启动）时服务器带回这个社区，直接进主页
		long chosen = MyApp.getInstance().getCommunityId();
		MyApp.getInstance().clearCommunityCache();
		assertEquals(MainActivity.class.getName(), logIn(phone, "abc123").getComponent().getClassName());
		assertEquals(chosen, MyApp.getInstance().getCommunityId());
	}

	@Test
	public void myCommunitiesSwitchTheCurrentOne() throws Exception {
		// join() leaves the user a member of one community, which stays current because the second
		// join below goes over post and choose() is never called for it.
		join("阿桂", "桂花社区");
		post("apply/joinCommunityByInvitation", "sessionid", MyApp.getInstance().getSessionid(),
				"community_id", String.valueOf(communityId("南池子社区")), "invitation_code", NANCHIZI_CODE);
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyCommunityActivity.class));
		AdapterView<?> list = (AdapterView<?>) mine.findViewById(R.id.xlv_my_coumunity);
		View current = row(list, "桂花社区");
		// The selected state of iv_selector is what marks the current community in this list.
		assertTrue(((ImageView) current.findViewById(R.id.iv_selector)).isSelected());
		View other = row(list, "南池子社区");
		assertFalse(((ImageView) other.findViewById(R.id.iv_selector)).isSelected());
		other.findViewById(R.id.ll_item).performClick();
		// Unlike the nearby screen, this confirm dialog is read right after the click without
		// idling.
		View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertTrue(mine.isFinishing());
		// Switching finishes the screen with a result whose activityClass extra names it;
		// pickPhoto uses the same extra to name the picker.
		assertEquals("MyCommunityActivity", shadowOf(mine).getResultIntent().getStringExtra("activityClass"));
		assertEquals("南池子社区", MyApp.getInstance().getCurCommunity().getCommunity_name());
		// Role 1 is what an invitation join yields; visitor() asserts 0 for someone who only chose
		// a community, and manager() asserts 2.
		assertEquals(1, MyApp.getInstance().getCurCommunity().getRole_id());
	}

	@Test
	public void visitorJoinsByInvitationCodeAfterAWrongOne() throws Exception {
		visitor("东华门社区");
		Activity apply = launch(new Intent(RuntimeEnvironment.getApplication(), ApplyCommunityActivity.class));
		assertEquals("东华门社区", text(apply.getWindow().getDecorView(), R.id.tv_circle_name));
		apply.findViewById(R.id.rl_invitation_code).performClick();
		Activity code = launch(nextStarted());
		code.findViewById(R.id.tv_commit).performClick();
		// An empty code is rejected before any request, so this dialog is already showing when it
		// is read.
		assertEquals("请填写邀请码", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tv_content));
		// Dismissing matters: getLatestDialog keeps returning the dismissed dialog, with isShowing
		// false, so the wait below only passes once the server's error dialog is shown.
		ShadowDialog.getLatestDialog().dismiss();
		type(code, R.id.et_invitation_con, "DHM0000");
		code.findViewById(R.id.tv_commit).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("邀请码错误，请核对后重新输入",
				text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tv_content));
		// After a wrong code the cached community is untouched and still marks the user as not
		// joined.
		assertEquals(0, MyApp.getInstance().getCurCommunity().getIs_join());
		type(code, R.id.et_invitation_con, DONGHUAMEN_CODE);
		code.findViewById(R.id.tv_commit).performClick();
		waitToast("验证成功");
		assertTrue(code.isFinishing());
		assertEquals(1, MyApp.getInstance().getCurCommunity().getRole_id());
		assertEquals(1, MyApp.getInstance().getCurCommunity().getIs_join());
	}

	@Test
	public void visitorAppliesWithIdentificationAndAPhoto() throws Exception {
		visitor("西长安街社区");
		Activity apply = launch(new Intent(RuntimeEnvironment.getApplication(), ApplyCommunityActivity.class));
		apply.findViewById(R.id.rl_identification_info).performClick();
		Activity data = launch(nextStarted());
		// The community name is filled in asynchronously, so the test waits for it before pressing
		// commit.
		idleUntil(() -> text(data.getWindow().getDecorView(), R.id.rtv_community_name).equals("西长安街社区"));
		data.findViewById(R.id.tv_commit).performClick();
		waitToast("请填写申请说明和上传身份证相片");
		assertFalse(data.findViewById(R.id.iv_identification).isShown()); // 还没有相片：只有拍照
		pickPhoto(data, R.id.rl_take_photo);
		// Once the picked image is accepted, the take-photo box is hidden; that change is the sign
		// the picker result arrived.
		idleUntil(() -> data.findViewById(R.id.rl_take_photo).getVisibility() == View.GONE);
		type(data, R.id.et_content, "住在西长安街8号院3单元");
		data.findViewById(R.id.tv_commit).performClick();
		waitToast("提交成功");
		assertTrue(data.isFinishing());
	}

	@Test
	public void memberAppliesToBeAManager() throws Exception {
		join("阿松", "松柏社区");
		Activity apply = launch(new Intent(RuntimeEnvironment.getApplication(), ApplyManagerActivity.class));
		idleUntil(() -> text(apply.getWindow().getDecorView(), R.id.rtv_community_name).equals("松柏社区"));
		// The member count is 1 because only the user created by join() belongs to the new
		// community.
		assertEquals("1", text(apply.getWindow().getDecorView(), R.id.tv_member_num));
		apply.findViewById(R.id.tv_commit).performClick();
		waitToast("请上传图片");
		pickPhoto(apply, R.id.rl_take_photo);
		idleUntil(() -> apply.findViewById(R.id.rl_take_photo).getVisibility() == View.GONE);
		apply.findViewById(R.id.tv_commit).performClick();
		waitToast("请填写申请说明");
		type(apply, R.id.et_content, "退休教师，愿意组织社区活动");
		apply.findViewById(R.id.tv_commit).performClick();
		waitToast("提交成功");
		assertTrue(apply.isFinishing());
	}

	@Test
	public void membersGridPagesTwentyAndRefreshes() throws Exception {
		String phone = join("阿榆", "榆树社区");
		// Nineteen neighbours plus the user from join() give exactly 20 members, which is one full
		// page of the grid.
		for (int i = 1; i < 20; i++) {
			neighbour("榆邻" + i, phone);
		}
		Activity members = launch(new Intent(RuntimeEnvironment.getApplication(), CommunityMemberActivity.class));
		View root = members.getWindow().getDecorView();
		PullToRefreshGridView grid = (PullToRefreshGridView) members.findViewById(R.id.gv_member);
		idleUntil(() -> grid.getRefreshableView().getAdapter().getCount() == 20);
		assertEquals("榆树社区", text(root, R.id.tv_community_name));
		assertEquals("20", text(root, R.id.tv_member_num));
		// 又来了一位：下拉刷新后他在第一个，总数21
		neighbour("新来的榆邻", phone);
		// Dragging down 600 px from the top edge is the pull-to-refresh gesture; the reload starts
		// over from page one.
		drag(grid, 600);
		idleUntil(() -> text(root, R.id.tv_member_num).equals("21"));
		// The newest member comes first after the refresh, and the first page still holds 20, so
		// the oldest member moves to the second page.
		assertTrue(texts(grid.getRefreshableView().getAdapter().getView(0, null, grid)).contains("新来的榆邻"));
		assertEquals(20, grid.getRefreshableView().getAdapter().getCount());
		// 滑到底再加载一页：最早加入的那位
		drag(grid, -3000);
		idleUntil(() -> grid.getRefreshableView().getAdapter().getCount() == 21);
		assertTrue(texts(grid.getRefreshableView().getAdapter().getView(20, null, grid)).contains("阿榆"));
	}

	@Test
	public void memberSearchFindsByNickname() throws Exception {
		String phone = join("阿杏", "杏林社区");
		neighbour("小桃", phone);
		neighbour("桃子哥", phone);
		Activity search = launch(new Intent(RuntimeEnvironment.getApplication(), CommunityMemberSearchActivity.class));
		GridView grid = ((PullToRefreshGridView) search.findViewById(R.id.gv_member)).getRefreshableView();
		type(search, R.id.et_search, "桃");
		((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idleUntil(() -> grid.getAdapter().getCount() == 2);
		// Results come newest member first: the second neighbour registered is at position 0.
		assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("桃子哥"));
		assertTrue(texts(grid.getAdapter().getView(1, null, grid)).contains("小桃"));
		type(search, R.id.et_search, "阿杏");
		((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A second search replaces the earlier results rather than appending to them, so the count
		// drops to 1.
		idleUntil(() -> grid.getAdapter().getCount() == 1);
	}

	/** Another resident who registers and joins the community of join() with its invitation code. */
	private void neighbour(String nickname, String joinPhone) throws Exception {
		// register returns the server's JSON answer, whose session_id is the neighbour's own
		// session, kept apart from the session MyApp holds.
		String session = register(newPhone(), "abc123", nickname).getString("session_id");
		assertEquals(0, post("apply/joinCommunityByInvitation", "sessionid", session,
				"community_id", String.valueOf(communityId), "invitation_code", "C" + joinPhone).getIntValue("code"));
	}

	/** A finger drags over the view by dy pixels (down when positive), slowly, and lets go. */
	static void drag(View v, float dy) {
		// All events share the same down time, as one gesture must; t advances the event time of
		// each event.
		long down = SystemClock.uptimeMillis(), t = down;
		// A downward drag starts 10 px below the top and an upward one 10 px above the bottom, so
		// the full distance stays inside the view.
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Thirty moves of 40 ms each cover dy in equal steps; for dy = 600 that is 20 px per step,
		// reaching y = 610 after 1200 ms.
		for (int i = 1; i <= 30; i++) {
			t += 40;
			v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 30, 0));
		}
		// The finger then stays still for 400 ms and moves to the same point again, so it lifts
		// with almost no velocity and the list is not flung.
		t += 400;
		v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(down, t + 20, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void managerPublishesAnArticleThatTheNewsListShows() throws Exception {
		manager("梅园社区");
		Activity news = launch(new Intent(RuntimeEnvironment.getApplication(), CommunityNewsActivity.class)
				.putExtra("communityName", "梅园社区"));
		assertEquals("梅园社区要闻", text(news.getWindow().getDecorView(), R.id.activity_head_title_id));
		// An empty news list shows rl_no_news; waiting for it also waits for the first list load
		// to finish.
		idleUntil(() -> news.findViewById(R.id.rl_no_news).getVisibility() == View.VISIBLE);
		news.findViewById(R.id.tv_head_right).performClick();
		// tv_head_right opens a chooser dialog; iv_article is its article option.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_article).performClick();
		Activity publish = launch(nextStarted());
		pickPhoto(publish, R.id.btn_pic_iv_id);
		ViewGroup blocks = (ViewGroup) publish.findViewById(R.id.ll_container);
		// Picking a photo adds one block to ll_container, and that block carries its own caption
		// field.
		idleUntil(() -> blocks.getChildCount() == 1);
		((EditText) blocks.getChildAt(0).findViewById(R.id.et_text_content)).setText("老槐树开花了");
		type(publish, R.id.et_article_title, "胡同里的槐花");
		type(publish, R.id.et_article_content, "五月，南墙下的槐树开满了花。");
		// A focused view is set before confirming, as one would be after real typing, because the
		// confirm handler runs with a focused view present.
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.et_article_title));
		publish.findViewById(R.id.activity_head_confirm).performClick();
		assertTrue(publish.isFinishing());
		// 图片在后台上传，发布后下拉刷新要闻列表
		String session = MyApp.getInstance().getSessionid();
		// The server is polled with the manager's session until the article is stored; only then
		// is refreshing the list meaningful.
		idleUntil(() -> post("communitynews/getNewsList", "sessionid", session,
				"community_id", String.valueOf(communityId)).getJSONArray("data").size() == 1);
		AdapterView<?> list = (AdapterView<?>) news.findViewById(R.id.lv_news_list);
		drag(list, 600);
		View row = row(list, "胡同里的槐花");
		// Rows carry a header with the publishing year and month, formatted as the pattern here.
		assertTrue(texts(row).contains(new SimpleDateFormat("yyyy年MM月").format(new Date())));
		assertTrue(texts(row).contains("0阅读  0评论  0赞"));
		row.findViewById(R.id.ll_item).performClick();
		Intent open = nextStarted();
		assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
		// The type extra "news" is what the list hands to the article screen; other tests launch
		// the detail screens with the same extra.
		assertEquals("news", open.getStringExtra("type"));
		Activity article = launch(open);
		View root = article.getWindow().getDecorView();
		idleUntil(() -> texts(root).contains("胡同里的槐花"));
		assertTrue(texts(root).contains("五月，南墙下的槐树开满了花。"));
		assertTrue(texts(root).contains("老槐树开花了"));
		// rl_delete_news is visible here because the viewer is the community's manager; the member
		// test expects it gone.
		assertEquals(View.VISIBLE, article.findViewById(R.id.rl_delete_news).getVisibility());
	}

	@Test
	public void communityTabShowsTheNewsAndOpensTheirList() throws Exception {
		manager("杏花社区");
		post("communitynews/releaseNews", "sessionid", MyApp.getInstance().getSessionid(),
				"community_id", String.valueOf(communityId), "title", "杏花节",
				"content", "{\"article\":[{\"desc\":\"杏花开了\"}],\"content\":\"周末赏花\"}", "type", "2", "from_type", "0");
		MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.tab_btn_2).performClick();
		View page = null;
		// The loop keeps the view of the last RcCommunityFragment among the attached fragments, or
		// null if none.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			page = f instanceof RcCommunityFragment ? f.getView() : page;
		}
		// Copying to a final local lets the lambda below capture the page.
		View tab = page;
		// The tab's news view may not be laid out yet when the tab opens, so the wait also checks
		// it exists.
		idleUntil(() -> tab.findViewById(R.id.tv_news) != null && text(tab, R.id.tv_news).equals("杏花节"));
		tab.findViewById(R.id.rl_liebiao).performClick();
		Intent news = nextStarted();
		assertEquals(CommunityNewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("杏花社区", news.getStringExtra("communityName"));
	}

	@Test
	public void managerSharesALinkAsNews() throws Exception {
		manager("荷塘社区");
		Activity news = launch(new Intent(RuntimeEnvironment.getApplication(), CommunityNewsActivity.class)
				.putExtra("communityName", "荷塘社区"));
		news.findViewById(R.id.tv_head_right).performClick();
		// texts() joins the texts of a view's text views, each followed by " | ", so this is the
		// chooser's three options in order.
		assertEquals("照片 | 文章 | 取消 | ", texts((View) ShadowDialog.getLatestDialog().findViewById(R.id.iv_photo).getParent()));
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_photo).performClick();
		Activity publish = launch(nextStarted());
		ImageView picture = (ImageView) publish.findViewById(R.id.iv_add_img);
		// The placeholder drawable is kept so the test can wait until the picked image replaces it
		// (compared by identity).
		Object placeholder = picture.getDrawable();
		pickPhoto(publish, R.id.iv_add_img);
		idleUntil(() -> picture.getDrawable() != placeholder);
		type(publish, R.id.et_link_title, "荷塘月色音乐会");
		type(publish, R.id.ev_link, "周五晚上七点，荷塘边");
		type(publish, R.id.et_link_url, "http://concert.example/hetang");
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.et_link_title));
		publish.findViewById(R.id.activity_head_confirm).performClick();
		waitToast("发布成功");
		assertTrue(publish.isFinishing());
		AdapterView<?> list = (AdapterView<?>) news.findViewById(R.id.lv_news_list);
		drag(list, 600);
		View row = row(list, "荷塘月色音乐会");
		// A link news item published with a picture shows a cover in its row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_cover).getVisibility());
		row.findViewById(R.id.ll_item).performClick();
		Intent open = nextStarted();
		assertEquals(SharePostCommentsActivity.class.getName(), open.getComponent().getClassName());
		// A link item opens SharePostCommentsActivity, and its list shows both the title and the
		// description typed into ev_link.
		AdapterView<?> share = (AdapterView<?>) launch(open).findViewById(R.id.xlv_post_comment);
		idleUntil(() -> listTexts(share).contains("荷塘月色音乐会") && listTexts(share).contains("周五晚上七点，荷塘边"));
	}

	@Test
	public void newsIsCommentedRepliedPraisedAndDeleted() throws Exception {
		manager("桃园社区");
		String session = MyApp.getInstance().getSessionid();
		long newsId = post("communitynews/releaseNews", "sessionid", session,
				"community_id", String.valueOf(communityId), "title", "桃园春游",
				"content", "{\"article\":[{\"desc\":\"集合地点：东门\"}],\"content\":\"周六上午九点出发\"}",
				"type", "2", "from_type", "0").getLongValue("post_id");
		String other = register(newPhone(), "abc123", "桃邻").getString("session_id");
		// target_user_id and parent_id 0 make this a top-level comment by the second user.
		post("communitynews/commentNews", "sessionid", other, "community_news_id", String.valueOf(newsId),
				"target_user_id", "0", "parent_id", "0", "content", "我报名");
		Activity article = launch(new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
				.putExtra("type", "news").putExtra("communityName", "桃园社区").putExtra("community_news_id", newsId));
		View root = article.getWindow().getDecorView();
		AdapterView<?> list = (AdapterView<?>) article.findViewById(R.id.xListView_article_detail);
		idleUntil(() -> listTexts(list).contains("桃园春游") && listTexts(list).contains("我报名"));
		// 评论
		article.findViewById(R.id.iv_pinlun).performClick();
		type(article, R.id.chat_content_et, "我也去");
		article.findViewById(R.id.rl_send).performClick();
		// commentRow returns null while the row is off screen and scrolls to it, so this loop also
		// brings the new comment into view.
		idleUntil(() -> commentRow(list, "我也去") != null);
		// 赞这条要闻
		article.findViewById(R.id.iv_dianzan).performClick();
		// The praise count text has a trailing space after the word.
		idleUntil(() -> text(root, R.id.tv_praise_count).equals("1赞 "));
		// 回复桃邻的评论
		clickRow(list, waitRow(list, "我报名"));
		popup().findViewById(R.id.ll_reply).performClick();
		Intent detail = nextStarted();
		assertEquals(DynamicCommentDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity replies = launch(detail);
		type(replies, R.id.chat_content_et, "九点东门见");
		replies.findViewById(R.id.rl_send).performClick();
		idleUntil(() -> texts(replies.getWindow().getDecorView()).contains("九点东门见"));
		// 赞桃邻的评论；回到要闻，回复在评论下面
		clickRow(list, waitRow(list, "我报名"));
		popup().findViewById(R.id.iv_zan).performClick();
		// A praised comment shows "1 赞" in its row, and the reply sent from the detail screen
		// appears under it.
		idleUntil(() -> commentRow(list, "我报名") != null && texts(commentRow(list, "我报名")).contains("1 赞")
				&& texts(commentRow(list, "我报名")).contains("九点东门见"));
		// 再点一次是取消赞，要闻的赞也一样
		clickRow(list, waitRow(list, "我报名"));
		popup().findViewById(R.id.iv_zan).performClick();
		// With no praises left, the row shows no praise text at all rather than a zero.
		idleUntil(() -> commentRow(list, "我报名") != null && !texts(commentRow(list, "我报名")).contains("赞"));
		article.findViewById(R.id.iv_dianzan).performClick();
		idleUntil(() -> text(root, R.id.tv_praise_count).equals("0赞 "));
		// 删除自己的评论（列表先按所有回答刷新完）
		idleUntil(AppTest::requestsAnswered);
		clickRow(list, waitRow(list, "我也去"));
		// On one's own comment the popup's tv_cancel is the delete action, not a dismiss.
		popup().findViewById(R.id.tv_cancel).performClick();
		idleUntil(() -> !listTexts(list).contains("我也去"));
		// 删除这条要闻
		article.findViewById(R.id.rl_delete_news).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		waitToast("删除成功");
		assertTrue(article.isFinishing());
		// After the deletion, fetching the news returns code 1 instead of the item.
		assertEquals(1, post("communitynews/getNews", "sessionid", session,
				"community_news_id", String.valueOf(newsId)).getIntValue("code"));
	}

	@Test
	public void aReplyNamesWhomItAnswersAndOwnRepliesAreDeleted() throws Exception {
		manager("竹溪社区");
		String session = MyApp.getInstance().getSessionid();
		String news = String.valueOf(post("communitynews/releaseNews", "sessionid", session,
				"community_id", String.valueOf(communityId), "title", "竹溪清扫日",
				"content", "{\"article\":[{\"desc\":\"周日清扫溪边\"}],\"content\":\"带上手套\"}",
				"type", "2", "from_type", "0").getLongValue("post_id"));
		String first = register(newPhone(), "abc123", "溪邻甲").getString("session_id");
		String second = register(newPhone(), "abc123", "溪邻乙").getString("session_id");
		post("communitynews/commentNews", "sessionid", first, "community_news_id", news,
				"target_user_id", "0", "parent_id", "0", "content", "几点开始？");
		JSONObject comment = post("communitynews/getComment", "sessionid", session, "community_news_id", news,
				"sort_type", "0").getJSONArray("data").getJSONObject(0);
		post("communitynews/commentNews", "sessionid", second, "community_news_id", news,
				"target_user_id", "0", "parent_id", comment.getString("id"), "content", "八点");
		// 要闻页上点开这条评论的回复（DynamicCommentAdapter 传给回复页的）
		Activity replies = launch(new Intent(RuntimeEnvironment.getApplication(), DynamicCommentDetailActivity.class)
				.putExtra("type", 1).putExtra("newsComment", JSON.parseObject(comment.toJSONString(), DynamicComment.class))
				.putExtra("community_news_id", Long.parseLong(news)).putExtra("comment_id", comment.getLongValue("id")));
		AdapterView<?> list = (AdapterView<?>) replies.findViewById(R.id.xlv_comment);
		// The replier's name and the text are separate text views, hence the separator between
		// them.
		idleUntil(() -> listTexts(list).contains("几点开始？") && listTexts(list).contains("溪邻乙 | 八点"));
		// 回复溪邻乙：带着他的名字
		clickReply(list, "八点");
		popup().findViewById(R.id.ll_reply).performClick();
		type(replies, R.id.chat_content_et, "好的，八点见");
		replies.findViewById(R.id.rl_send).performClick();
		// A reply to a reply is shown with the answered user's nickname after the "回复" prefix.
		idleUntil(() -> listTexts(list).contains("回复 溪邻乙:好的，八点见"));
		// 删除自己的回复
		clickReply(list, "好的，八点见");
		popup().findViewById(R.id.tv_cancel).performClick();
		idleUntil(() -> !listTexts(list).contains("好的，八点见"));
		// Only the user's own reply is removed; the reply it answered stays.
		assertTrue(listTexts(list).contains("八点"));
	}

	/** Taps the reply row that shows the text. */
	private static void clickReply(AdapterView<?> list, String text) throws Exception {
		// Only rows currently laid out as children are searched; idleUntil retries until the row
		// is there.
		idleUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					// Adding the first visible position turns the child index into the adapter
					// position; for example child 2 with first visible 5 is position 7.
					list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
					return true;
				}
			}
			return false;
		});
	}

	/** The texts of all the list's rows, headers and footers included. */
	static String listTexts(AdapterView<?> list) {
		// Each item is inflated fresh through getView with no recycled view, so rows off screen
		// count too; a list without an adapter gives an empty string.
		StringBuilder sb = new StringBuilder();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			sb.append(texts(adapter.getView(i, null, list)));
		}
		return sb.toString();
	}

	/** The comment row on screen that shows the text, or null (a row off screen is scrolled to). */
	private static View commentRow(AdapterView<?> list, String text) {
		// Views are inflated fresh to find the position, then the on-screen child at that position
		// is the one returned.
		Adapter adapter = list.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			View v = adapter.getView(position, null, list);
			// Only views holding comment_content_id count as comment rows, so the article header
			// with the same text is not matched.
			if (v.findViewById(R.id.comment_content_id) != null && texts(v).contains(text)) {
				// The on-screen child is the position minus the first visible position; with
				// position 7 and first visible 3, it is child 4.
				View row = list.getChildAt(position - list.getFirstVisiblePosition());
				// A row missing or reaching below the list's bottom is not fully tappable;
				// setSelection scrolls it to the top and null makes the caller look again after
				// layout.
				if (row == null || row.getBottom() > list.getHeight()) {
					((ListView) list).setSelection(position);
					return null;
				}
				// The adapter position is stored in the row's tag under comment_content_id, where
				// clickRow reads it back.
				row.setTag(R.id.comment_content_id, position);
				return row;
			}
		}
		return null;
	}

	private static View waitRow(final AdapterView<?> list, final String text) throws Exception {
		// The row is found twice: once inside the wait, then again to return it once the wait has
		// passed.
		idleUntil(() -> commentRow(list, text) != null);
		return commentRow(list, text);
	}

	/** Taps the comment row: the list's touch listener sees the finger, then the row is clicked. */
	private static void clickRow(AdapterView<?> list, View row) {
		// The row must come from commentRow, or the tag is unset and the cast fails.
		int position = (Integer) row.getTag(R.id.comment_content_id);
		long t = SystemClock.uptimeMillis();
		// The cancel ends the gesture, so the touch itself performs no click or long press; the
		// tap comes only from performItemClick, which uses the position as the id too.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 5, row.getTop() + 5, 0));
		list.performItemClick(row, position, position);
	}

	private static View popup() {
		// The most recent popup window shown anywhere in the application is the comment menu just
		// opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A new user logged in, whom the community's operator made a manager of a new community, chosen as current. */
	private void manager(String name) throws Exception {
		String phone = newPhone();
		// The nickname uses the phone's characters from index 7 on, so managers with different
		// phones get different names.
		register(phone, "abc123", "管理员" + phone.substring(7));
		logIn(phone, "abc123");
		// The community and the member row with role 2 are written straight into the server's
		// tables; communityId is the field the tests read afterwards.
		communityId = AppServer.insert("community", row("community_name", name, "city", "北京市"))
				.getLongValue("community_id");
		AppServer.insert("member", row("community_id", communityId, "user_id", MyApp.getInstance().getUserId_2(), "role_id", 2));
		// choose() fetches the community from the server, which is why the role checked next comes
		// out as 2.
		choose(communityId);
		assertEquals(2, MyApp.getInstance().getCurCommunity().getRole_id());
	}

	/** A new user logged in, who chose the community (as CommunitySelectDialog does) without joining it. */
	private static void visitor(String name) throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		// communityId(name) searches with the session that logIn just set, so it has to come after
		// the login.
		choose(communityId(name));
		assertEquals(0, MyApp.getInstance().getCurCommunity().getRole_id());
	}

	/** The user chooses the community, as CommunitySelectDialog does. */
	private static void choose(long id) throws Exception {
		// A one-element array lets the callback lambda store the fetched model.
		final CommunityModel[] model = new CommunityModel[1];
		UserMsgManager.getCommunityInfo(id, (data, isError) -> model[0] = (CommunityModel) data);
		idleUntil(() -> model[0] != null);
		// setCommunity receives the same model the server returned, as the select dialog would
		// pass it.
		MyApp.getInstance().setCommunity(model[0]);
	}

	/** Taps the view that opens the photo picker, and picks a photo there. */
	private static void pickPhoto(Activity a, int opener) throws Exception {
		a.findViewById(opener).performClick();
		Intent picker = nextStarted();
		// The opener must start LoaderImgActivity, or the result below would answer the wrong
		// request.
		assertEquals(LoaderImgActivity.class.getName(), picker.getComponent().getClassName());
		// A 300×200 bitmap filled with blue is written as a JPEG at quality 90 into the app's
		// files directory; nanoTime keeps names apart when several photos are picked.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "id" + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Bundle result = new Bundle();
		result.putString("activityClass", "LoaderImgActivity");
		result.putStringArray("imgs", new String[] { file.getPath() });
		// The result goes to the screen as the picker's answer with result code 1, carrying the
		// picker's name and the one file path in imgs.
		shadowOf(a).receiveResult(picker, 1, new Intent().putExtras(result));
	}

	@Test
	public void onlyMembersPassTheMemberCheck() throws Exception {
		// A bare Activity is enough as host, since verificateCommunityMembers only needs something
		// to start the next screen from.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// 没有登录：去注册
		assertFalse(MyApp.getInstance().verificateCommunityMembers(host));
		Intent register = nextStarted();
		assertEquals(RegisterStep1Activity.class.getName(), register.getComponent().getClassName());
		// The register screen is started with type 1.
		assertEquals(1, register.getIntExtra("type", 0));
		// 只是选了社区的游客：去申请加入
		visitor("前门东大街社区");
		assertFalse(MyApp.getInstance().verificateCommunityMembers(host));
		assertEquals(ApplyCommunityActivity.class.getName(), nextStarted().getComponent().getClassName());
		// 成员：通过，不去别处
		post("apply/joinCommunityByInvitation", "sessionid", MyApp.getInstance().getSessionid(),
				"community_id", String.valueOf(communityId("前门东大街社区")), "invitation_code", QIANMEN_CODE);
		// Choosing again reloads the cached community; without it the client would still hold the
		// visitor's state and send the user to apply again.
		choose(communityId("前门东大街社区"));
		assertTrue(MyApp.getInstance().verificateCommunityMembers(host));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void membersNeitherPublishNorDeleteNews() throws Exception {
		join("阿竹", "竹林社区");
		JSONObject admin = register(newPhone(), "abc123", "竹林管理员");
		// 社区运营方任命的管理员发布一条分享要闻，并评论了它
		AppServer.insert("member", row("community_id", communityId, "user_id", admin.getLongValue("user_id"), "role_id", 2));
		String id = String.valueOf(communityId);
		long newsId = post("communitynews/releaseNews", "sessionid", admin.getString("session_id"), "community_id", id,
				"title", "", "content", "{\"url\":\"http://notice.example/water\",\"title\":\"竹林停水通知\",\"desc\":\"周三全天停水\"}",
				"type", "1", "from_type", "0").getLongValue("post_id");
		post("communitynews/commentNews", "sessionid", admin.getString("session_id"), "community_news_id",
				String.valueOf(newsId), "target_user_id", "0", "parent_id", "0", "content", "请大家提前储水");
		Activity news = launch(new Intent(RuntimeEnvironment.getApplication(), CommunityNewsActivity.class)
				.putExtra("communityName", "竹林社区"));
		// For a member the publish button in the header is hidden.
		assertEquals(View.GONE, news.findViewById(R.id.tv_head_right).getVisibility());
		AdapterView<?> list = (AdapterView<?>) news.findViewById(R.id.lv_news_list);
		row(list, "竹林停水通知").findViewById(R.id.ll_item).performClick();
		Intent open = nextStarted();
		assertEquals(SharePostCommentsActivity.class.getName(), open.getComponent().getClassName());
		Activity share = launch(open);
		AdapterView<?> comments = (AdapterView<?>) share.findViewById(R.id.xlv_post_comment);
		idleUntil(() -> listTexts(comments).contains("竹林停水通知") && listTexts(comments).contains("请大家提前储水"));
		assertEquals(View.GONE, share.findViewById(R.id.rl_delete_news).getVisibility());
		// 服务器也只让管理员发布、删除，成员删不了别人的评论
		String session = MyApp.getInstance().getSessionid();
		// The server refuses on its own too, with these messages, so the hidden buttons are not
		// the only barrier.
		assertEquals("只有社区管理员才能发布要闻", post("communitynews/releaseNews", "sessionid", session,
				"community_id", id, "title", "", "content", "{}", "type", "1", "from_type", "0").getString("msg"));
		assertEquals("您没有权限删除", post("communitynews/delete", "sessionid", session,
				"community_news_id", String.valueOf(newsId)).getString("msg"));
		long commentId = post("communitynews/getComment", "sessionid", session, "community_news_id", String.valueOf(newsId),
				"sort_type", "0").getJSONArray("data").getJSONObject(0).getLongValue("id");
		assertEquals("您没有权限删除", post("communitynews/deleteComment", "sessionid", session,
				"comment_id", String.valueOf(commentId)).getString("msg"));
	}

	@Test
	public void newsListGroupsByMonthAndLoadsMore() throws Exception {
		manager("柳岸社区");
		String session = MyApp.getInstance().getSessionid();
		// 上个月发布的一条（服务器记下的发布时间）
		long lastMonth = System.currentTimeMillis() / 1000 - 40 * 24 * 3600;
		AppServer.insert("community_news", row("community_id", communityId, "user_id", MyApp.getInstance().getUserId_2(),
				"title", "上月要闻", "content", "{\"url\":\"http://notice.example/old\",\"title\":\"上月要闻\"}",
				"post_type", 1, "create_time", lastMonth));
		// Twenty newer items fill the first page, which pushes the older one onto the second.
		for (int i = 1; i <= 20; i++) {
			post("communitynews/releaseNews", "sessionid", session, "community_id", String.valueOf(communityId),
					"title", "", "content", "{\"url\":\"http://notice.example/" + i + "\",\"title\":\"本月要闻" + i + "\"}",
					"type", "1", "from_type", "0");
		}
		Activity news = launch(new Intent(RuntimeEnvironment.getApplication(), CommunityNewsActivity.class)
				.putExtra("communityName", "柳岸社区"));
		AdapterView<?> list = (AdapterView<?>) news.findViewById(R.id.lv_news_list);
		String thisMonth = new SimpleDateFormat("yyyy年MM月").format(new Date());
		// Only the first row of a month carries the month header; the next row in the same month
		// does not repeat it.
		assertTrue(texts(row(list, "本月要闻20")).contains(thisMonth));
		assertFalse(texts(row(list, "本月要闻19")).contains(thisMonth));
		assertFalse(listTexts(list).contains("上月要闻"));
		// 第二页（列表底部加载更多）是上个月的那条，带着它自己的年月
		assertTrue(texts(row(list, "上月要闻")).contains(new SimpleDateFormat("yyyy年MM月").format(new Date(lastMonth * 1000))));
	}

	@Test
	public void nearbySearchFindsByNameAndTheCurrentCommunityIsNotChosenAgain() throws Exception {
		visitor("东华门社区");
		Activity nearby = launch(new Intent(RuntimeEnvironment.getApplication(), CommunityNearbyActivity.class));
		AdapterView<?> list = (AdapterView<?>) nearby.findViewById(R.id.lv_community);
		// Rows of the nearby list show a distance.
		assertEquals(View.VISIBLE, row(list, "南池子社区").findViewById(R.id.tv_distance).getVisibility());
		// The adapter's item at position 1 holds the search field; setting its text filters the
		// list without pressing search.
		EditText search = (EditText) list.getAdapter().getView(1, null, list).findViewById(R.id.et_search);
		search.setText("东华");
		idleUntil(() -> !listTexts(list).contains("南池子社区"));
		View found = row(list, "东华门社区");
		assertTrue(texts(found).contains("东华门一带的居民社区"));
		// Rows found by search show no distance.
		assertEquals(View.GONE, found.findViewById(R.id.tv_distance).getVisibility());
		// 选的就是当前社区：不切换，关闭本页
		found.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertTrue(nearby.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The id of a community of data.json, found as the nearby screen's search finds it. */
	static long communityId(String name) throws Exception {
		// The first search hit is taken, so the name has to match its community first.
		return post("community/srhCommunityByKeyword", "sessionid", MyApp.getInstance().getSessionid(), "keyword", name)
				.getJSONArray("data").getJSONObject(0).getLongValue("community_id");
	}

	/** The row of the list that shows the text, once loaded; more pages are loaded from the list's footer. */
	static View row(final AdapterView<?> list, final String text) throws Exception {
		final View[] found = new View[1];
		// Each poll inflates every item again, so the view returned is a fresh one from getView,
		// not the on-screen child; clicks on it go through the listeners set in getView.
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Adapter adapter = list.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					View v = adapter.getView(i, null, list);
					if (v != null && texts(v).contains(text)) {
						found[0] = v;
						return true;
					}
				}
				// 列表底部的“加载更多”
				View footer = footer(list);
				if (footer != null) {
					footer.performClick();
				}
				return false;
			}
		});
		return found[0];
	}

	private static View footer(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		// Items are scanned from the end; the footer is a ViewGroup with exactly one child, a
		// visible TextView, and that TextView is what gets clicked.
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			View v = adapter.getView(i, null, list);
			if (v instanceof android.view.ViewGroup && ((android.view.ViewGroup) v).getChildCount() == 1
					&& ((android.view.ViewGroup) v).getChildAt(0) instanceof TextView
					&& ((android.view.ViewGroup) v).getChildAt(0).getVisibility() == View.VISIBLE) {
				return ((android.view.ViewGroup) v).getChildAt(0);
			}
		}
		return null;
	}

	@Test
	public void aLinkNewsIsSharedWithItsUrl() throws Exception {
		manager("莲湖社区");
		long newsId = post("communitynews/releaseNews", "sessionid", MyApp.getInstance().getSessionid(),
				"community_id", String.valueOf(communityId), "title", "莲湖音乐会",
				"content", "http://concert.example/lianhu", "type", "4", "from_type", "0").getLongValue("post_id");
		// 要闻列表打开它时带的参数
		Activity share = launch(new Intent(RuntimeEnvironment.getApplication(), SharePostCommentsActivity.class)
				.putExtra("type", "news").putExtra("communityName", "莲湖社区").putExtra("community_news_id", newsId));
		AdapterView<?> list = (AdapterView<?>) share.findViewById(R.id.xlv_post_comment);
		idleUntil(() -> listTexts(list).contains("莲湖音乐会"));
		share.findViewById(R.id.iv_fenxiang).performClick();
		// The share button starts a chooser; the send intent it wraps is read from EXTRA_INTENT.
		Intent sent = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("莲湖音乐会", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The assert's message is the shared text, so a failure shows what was actually sent.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://concert.example/lianhu"));
	}

	@Test
	public void aNewMemberSearchAfterAFullPageStartsFromItsFirstMatch() throws Exception {
		String phone = join("阿柳", "柳岸社区");
		// Twenty neighbours match the first search, exactly one full page, so the second search
		// could wrongly ask for a later page.
		for (int i = 1; i <= 20; i++) {
			neighbour("柳邻" + i, phone);
		}
		Activity search = launch(new Intent(RuntimeEnvironment.getApplication(), CommunityMemberSearchActivity.class));
		GridView grid = ((PullToRefreshGridView) search.findViewById(R.id.gv_member)).getRefreshableView();
		type(search, R.id.et_search, "柳邻");
		((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idleUntil(() -> grid.getAdapter().getCount() == 20);
		type(search, R.id.et_search, "阿柳");
		((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The second search begins at its first page and finds only the user from join().
		idleUntil(() -> grid.getAdapter().getCount() == 1);
		assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("阿柳"));
	}

	@Test
	public void theNearbyListComesWhenTheScreenWasPausedBeforeTheFix() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		// The controller steps through the lifecycle one call at a time, so the screen can be
		// paused before the location result arrives.
		ActivityController<CommunityNearbyActivity> screen = Robolectric.buildActivity(CommunityNearbyActivity.class,
				logIn(phone, "abc123")).create().start().postCreate(null).resume();
		// 定位结果到来之前屏幕关了又开
		screen.pause().resume().visible();
		AdapterView<?> list = (AdapterView<?>) screen.get().findViewById(R.id.lv_community);
		assertTrue(texts(row(list, "南池子社区")).contains("北京市东城区南池子大街"));
		// The screen is destroyed at the end so its lifecycle is ended.
		screen.pause().stop().destroy();
	}

	@Test
	public void aLinkNewsTheServerRefusesIsNotShownAsPublished() throws Exception {
		manager("菱角社区");
		Activity news = launch(new Intent(RuntimeEnvironment.getApplication(), CommunityNewsActivity.class)
				.putExtra("communityName", "菱角社区"));
		news.findViewById(R.id.tv_head_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_photo).performClick();
		Activity publish = launch(nextStarted());
		ImageView picture = (ImageView) publish.findViewById(R.id.iv_add_img);
		Object placeholder = picture.getDrawable();
		pickPhoto(publish, R.id.iv_add_img);
		idleUntil(() -> picture.getDrawable() != placeholder);
		type(publish, R.id.et_link_title, "菱角上市");
		type(publish, R.id.et_link_url, "http://market.example/lingjiao");
		// 写的时候社区运营方撤了他的管理员
		AppServer.select("member", "user_id", MyApp.getInstance().getUserId_2()).get(0).put("role_id", 1);
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.et_link_title));
		publish.findViewById(R.id.activity_head_confirm).performClick();
		waitToast("只有社区管理员才能发布要闻");
		// On refusal the server's message is shown and the publish screen stays open with what was
		// typed.
		assertFalse(publish.isFinishing());
	}
}
