/*
 * Robolectric tests that drive the dynamic and my-post screens against the in-process server. Each
 * test seeds data through server calls or direct table inserts, launches the screen, clicks its
 * views, then waits with idleUntil until the rendered texts change. A screen started for a result
 * is launched by hand from the intent its caller started, and its result is passed back with
 * receiveResult, so the caller reacts as it would to a real return. rowOf climbs from a shown text
 * to its list row, so a test can press that row's own buttons.
 */
package com.selsavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.CircleDynamicConcernedActivity;
import com.selsavan.activity.DynamicCommentDetailActivity;
import com.selsavan.activity.MyDynamicActivity;
import com.selsavan.activity.MyPostActivity;
import com.selsavan.activity.PostDetailActivity;
import com.selsavan.activity.PublishPostActivity;
import com.selsavan.app.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dynamics: publishing mine, those of people I follow, praising and commenting on one, deleting mine; the rows of my posts. */
@Config(qualifiers = "w360dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // 相片要真的编码、上传、解码
public class DynamicTest extends AppTest {
	/**
	 * The native graphics runtime looks its buffer classes up once, on first use; that happens here on the
	 * main thread, before the upload threads decode and encode pictures at the same time.
	 */
	@Before
	public void nativeBuffersReady() {
		// A 1x1 ARGB_8888 bitmap holds exactly 4 bytes, so the 4-byte buffer fits; the copied
		// pixel is thrown away, only the first use matters.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
	}

	/** The list row (ll_item_id) that shows the text. */
	static View rowOf(Activity a, String text) {
		// Precondition: the text is shown inside an ll_item_id row; the climb below has no other
		// stop.
		View v = PostTest.shown(a.getWindow().getDecorView(), text);
		while (v.getId() != R.id.ll_item_id) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void publishFollowPraiseCommentAndDelete() throws Exception {
		// One logged-in user comes from join. A second registered neighbour posts with their own
		// session, and following them is what puts their dynamic on the concerned screen.
		join("阿竹", "翠竹社区");
		// 一位邻居发过一条动态，我关注了他
		JSONObject other = register(newPhone(), "abc123", "阿荷");
		// The content field is itself a JSON string holding the text under data and an empty
		// mediafile list.
		post("mine/addDynamic", "sessionid", other.getString("session_id"), "title", "", "address", "", "post_type", "0",
				"page", "0", "row", "1", "content", "{\"data\":\"荷花开了\",\"mediafile\":[]}");
		post("friend/attention", "sessionid", MyApp.getInstance().getSessionid(),
				"target_user_id", other.getString("user_id"));
		// 我的动态：相机按钮，发相片
		MyDynamicActivity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyDynamicActivity.class));
		mine.findViewById(R.id.iv_camera).performClick();
		// The camera button opens a dialog whose ll_xiangpian entry starts the publish screen for
		// a result, read next from the shadow.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_xiangpian).performClick();
		ShadowActivity mineShadow = shadowOf(mine);
		Intent publishIntent = mineShadow.getNextStartedActivityForResult().intent;
		Activity publish = launch(publishIntent);
		assertEquals(PublishPostActivity.class, publish.getClass());
		type(publish, R.id.et_photo, "竹笋冒尖");
		// The first publish has text but no picture and must be refused with a toast, before any
		// upload is tried.
		PostTest.publish(publish);
		waitToast("请添加相片");
		publish.findViewById(R.id.rl_added).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		Bundle picked = new Bundle();
		picked.putString("activityClass", "LoaderImgActivity");
		picked.putStringArray("imgs", new String[] { PostTest.picture("bamboo.png", Color.GREEN) });
		// The picker's reply is imitated with request code 1 and a bundle that names
		// LoaderImgActivity and holds one image path, a green bamboo.png made by PostTest.picture.
		shadowOf(publish).receiveResult(pick, 1, new Intent().putExtras(picked));
		PostTest.publish(publish);
		waitToast("发布成功");
		// Waiting for finish ensures the publish screen's result code and intent are set before
		// they go to MyDynamicActivity, which then reloads its list.
		idleUntil(publish::isFinishing);
		mineShadow.receiveResult(publishIntent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		// The trailing " | " makes the match a whole entry of the joined texts, not part of a
		// longer one.
		idleUntil(() -> texts(mine.getWindow().getDecorView()).contains("竹笋冒尖 | "));
		// 我关注的人的动态：赞一下，再打开评论
		Activity concerned = launch(new Intent(RuntimeEnvironment.getApplication(), CircleDynamicConcernedActivity.class));
		idleUntil(() -> texts(concerned.getWindow().getDecorView()).contains("荷花开了"));
		// The concerned screen lists only followed users' dynamics, so my own new one must be
		// absent.
		assertFalse(texts(concerned.getWindow().getDecorView()).contains("竹笋冒尖"));
		View row = rowOf(concerned, "荷花开了");
		row.findViewById(R.id.rl_parise_id).performClick();
		// rowOf runs again inside the wait because the list may rebuild its rows after the praise,
		// which would leave the earlier row reference stale.
		idleUntil(() -> text(rowOf(concerned, "荷花开了"), R.id.zan_count_tv).contains("1"));
		rowOf(concerned, "荷花开了").performClick();
		PostDetailActivity detail = launch(nextStarted());
		View root = detail.getWindow().getDecorView();
		// The exact strings are pinned: the praise count ends in a space, and the comment count
		// below starts with one.
		idleUntil(() -> text(root, R.id.tv_praise_count).equals("1赞 "));
		detail.findViewById(R.id.iv_pinlun).performClick();
		type(detail, R.id.chat_content_et, "真香");
		PostTest.sent(detail, "真香");
		assertEquals(" 1评论", text(root, R.id.tv_comment_count));
		// 删掉我自己的动态
		rowOf(mine, "竹笋冒尖").findViewById(R.id.rl_more_btn).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.tv_manage2).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.sure_btn_id).performClick();
		idleUntil(() -> !texts(mine.getWindow().getDecorView()).contains("竹笋冒尖"));
	}

	@Test
	public void aReplyUnderANeighboursCommentAndMyDeletedComment() throws Exception {
		join("阿菊", "菊园社区");
		post("mine/addDynamic", "sessionid", MyApp.getInstance().getSessionid(), "title", "", "address", "",
				"post_type", "0", "page", "0", "row", "1", "content", "{\"data\":\"菊花茶\",\"mediafile\":[]}");
		// The id is read from the first entry of page 0 with one row, which holds the only dynamic
		// this user has.
		long dynamicId = post("mine/getDynamic", "sessionid", MyApp.getInstance().getSessionid(), "page", "0", "row", "1")
				.getJSONArray("data").getJSONObject(0).getLongValue("user_post_id");
		JSONObject other = register(newPhone(), "abc123", "阿兰");
		// parent_id 0 makes the neighbour's comment a top-level one, addressed to my user id.
		post("mine/addPostComment", "sessionid", other.getString("session_id"), "post_id", String.valueOf(dynamicId),
				"parent_id", "0", "target_user_id", String.valueOf(MyApp.getInstance().getUserId_2()), "content", "好喝吗");
		MyDynamicActivity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyDynamicActivity.class));
		idleUntil(() -> texts(mine.getWindow().getDecorView()).contains("菊花茶"));
		rowOf(mine, "菊花茶").performClick();
		PostDetailActivity detail = launch(nextStarted());
		View root = detail.getWindow().getDecorView();
		idleUntil(() -> texts(root).contains("好喝吗"));
		// 回复阿兰的评论
		PostTest.tapComment(detail, "好喝吗").findViewById(R.id.ll_reply).performClick();
		Activity reply = launch(nextStarted());
		assertEquals(DynamicCommentDetailActivity.class, reply.getClass());
		type(reply, R.id.chat_content_et, "清热");
		PostTest.sent(reply, "清热");
		// 我自己的评论，再删掉它：评论数回到1
		detail.findViewById(R.id.iv_pinlun).performClick();
		type(detail, R.id.chat_content_et, "欢迎来喝");
		PostTest.sent(detail, "欢迎来喝");
		// Three comments exist now (the neighbour's, the reply and mine), yet the count is 2, so
		// the reply under a comment is not counted.
		assertEquals(" 2评论", text(root, R.id.tv_comment_count));
		PostTest.tapComment(detail, "欢迎来喝").findViewById(R.id.tv_cancel).performClick();
		idleUntil(() -> !texts(root).contains("欢迎来喝"));
		// After the deletion the text has no leading space, unlike " 2评论" above, so the exact form
		// differs.
		assertEquals("1评论", text(root, R.id.tv_comment_count));
		// Deleting my comment leaves the neighbour's in place.
		assertTrue(texts(root).contains("好喝吗"));
	}

	@Test
	public void myPostRowsShowWhatTheirPostHasOnly() throws Exception {
		join("阿湖", "湖畔社区");
		String session = MyApp.getInstance().getSessionid();
		// A circle owned by me is inserted straight into the server table; its generated circle_id
		// is used for both posts below.
		long circle = AppServer.insert("circle", row("community_id", communityId, "circle_name", "看湖圈", "name", "看湖圈",
				"user_id", MyApp.getInstance().getUserId_2(), "headicon", "", "bg", "", "desc", "")).getLongValue("circle_id");
		PostTest.postAs(session, circle, "湖边看日落");
		// post_type 3, with mediafile as an empty string, is the video post; the circle id is sent
		// as a JSON array string.
		post("post/push", "sessionid", session, "circle_id", "[" + circle + "]", "post_type", "3", "title", "",
				"address", "", "content", "{\"data\":\"湖边的视频\",\"mediafile\":\"\"}");
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class));
		idleUntil(() -> texts(mine.getWindow().getDecorView()).contains("湖边的视频"));
		// 一条文字帖：它的字、圈子和一条赞/更多/评论，没有占位的字，也没有视频框
		View plain = rowOf(mine, "湖边看日落");
		// Pinning the whole joined text of the row catches any extra placeholder text.
		assertEquals("阿湖 | 刚刚 | 湖边看日落 | 看湖圈 | 赞 | 0 | 更多 | 评论 | 0 | ", texts(plain));
		assertFalse(plain.findViewById(R.id.iv_video).isShown());
		// 视频帖有它的视频框
		assertTrue(rowOf(mine, "湖边的视频").findViewById(R.id.iv_video).isShown());
	}

	@Test
	public void theConfirmedPostIsDeletedThoughAnotherRowsMenuOpensBeforeTheReply() throws Exception {
		join("阿泉", "泉水社区");
		String session = MyApp.getInstance().getSessionid();
		long circle = AppServer.insert("circle", row("community_id", communityId, "circle_name", "听泉圈", "name", "听泉圈",
				"user_id", MyApp.getInstance().getUserId_2(), "headicon", "", "bg", "", "desc", "")).getLongValue("circle_id");
		PostTest.postAs(session, circle, "泉边早读");
		PostTest.postAs(session, circle, "泉边夜跑");
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class));
		idleUntil(() -> texts(mine.getWindow().getDecorView()).contains("泉边早读")
				&& texts(mine.getWindow().getDecorView()).contains("泉边夜跑"));
		// The second row's menu opens right after the first deletion is confirmed and before the
		// server replies; only the confirmed row may go.
		rowOf(mine, "泉边早读").findViewById(R.id.rl_more_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_manage2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn_id).performClick();
		rowOf(mine, "泉边夜跑").findViewById(R.id.rl_more_btn).performClick();
		idleUntil(() -> !texts(mine.getWindow().getDecorView()).contains("泉边早读"));
		assertTrue(texts(mine.getWindow().getDecorView()).contains("泉边夜跑"));
	}

	@Test
	public void aRecycledDynamicRowShowsNoTextOfTheRowBefore() throws Exception {
		join("阿荔", "荔湾社区");
		String session = MyApp.getInstance().getSessionid();
		post("mine/addDynamic", "sessionid", session, "title", "", "address", "", "post_type", "0",
				"page", "0", "row", "1", "content", "{\"data\":\"荔枝红了\",\"mediafile\":[]}");
		// 另一条只有相片，没有文字
		post("mine/addDynamic", "sessionid", session, "title", "", "address", "", "post_type", "0",
				"page", "0", "row", "1", "content", "{\"mediafile\":[\"http://oss.example/selsavan/lychee.jpg\"]}");
		MyDynamicActivity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyDynamicActivity.class));
		idleUntil(() -> texts(mine.getWindow().getDecorView()).contains("荔枝红了"));
		View row = rowOf(mine, "荔枝红了");
		// Climb to the ListView's direct child, so getPositionForView and getView below work with
		// the row view itself.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		int first = list.getHeaderViewsCount();
		// Header views come first, so the first dynamic sits at getHeaderViewsCount and the
		// photo-only one is the other of the first two positions. With one header: text row at 1
		// gives photo row 2; otherwise 1.
		int photoRow = list.getPositionForView(row) == first ? first + 1 : first;
		// 列表滚动时，那一行的视图拿来显示只有相片的那一条
		row = list.getAdapter().getView(photoRow, row, list);
		// The content view must be emptied rather than keep the earlier row's text.
		assertEquals("", text(row, R.id.post_content_id));
	}
}
