/*
 * Drives the app's post features end to end under Robolectric against the in-process AppServer:
 * each test first joins its own community, adds circles by direct server inserts, then taps
 * through the real screens to publish picture, link, article and video posts. Screens are chained
 * as a user would reach them, by capturing the intent a click starts and launching it, and picker
 * answers go back through receiveResult. Pictures are real PNG files, and a video is faked through
 * the RecordedVideo provider plus shadow metadata and a frame, so uploads and downloads carry real
 * bytes through the object store. Results are checked both on screen and with direct server
 * requests. whileTheStoreIsSlow freezes uploads by holding the AppServer class monitor, and it
 * relies on server threads blocking on that monitor inside AppServer.handle.
 */
package com.selsavan;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.activity.CirclePostSelectCircleActivity;
import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.CommentDetailActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.activity.MyActivity;
import com.selsavan.activity.PlayVedioActivity;
import com.selsavan.activity.PublishArticleActivity;
import com.selsavan.activity.PublishVedioActivity;
import com.selsavan.activity.RecorderVideoActivity;
import com.selsavan.activity.MyCollectionActivity;
import com.selsavan.activity.MyPostActivity;
import com.selsavan.activity.SearchArticlescrapActivity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.activity.PostDetailActivity;
import com.selsavan.activity.PublishPostActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.Post;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posts in circles (pictures, links, articles, videos), their uploads, a post's detail with comments and praises, my lists and the search. */
@Config(qualifiers = "w360dp-h1400dp") // 一部长屏手机：帖子详情的评论不用滚动就在屏幕上
@GraphicsMode(GraphicsMode.Mode.NATIVE) // 相片要真的编码、上传、解码
public class PostTest extends AppTest {
	/**
	 * The native graphics runtime looks its buffer classes up once, on first use; that happens here on the
	 * main thread, before the upload threads decode and encode pictures at the same time.
	 */
	@Before
	public void nativeBuffersReady() {
		// A 1x1 ARGB_8888 bitmap holds 4 bytes, so a 4-byte buffer is just large enough for the
		// copy; any smaller buffer would make copyPixelsToBuffer throw before the native classes
		// are loaded.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
	}

	/** A circle the community's admin approved, with the user as its owner; returns its id. */
	long circle(String name, long owner) {
		// The circle row stores the same text under both circle_name and name, and its id is read
		// back from the inserted row.
		long circle = AppServer.insert("circle", row("community_id", communityId, "circle_name", name, "name", name,
				"user_id", owner, "headicon", "", "bg", "", "desc", ""))
				.getLongValue("circle_id");
		// Without this membership row the owner would not count as a member of the circle the
		// circle screen and publish screens load.
		AppServer.insert("circle_member", row("circle_id", circle, "user_id", owner, "role_id", 2));
		return circle;
	}

	/** The circle's screen (as the circle list opens it), its publish button and an item of the menu it shows; returns what that item starts. */
	Intent publishMenu(long circle, int item) throws Exception {
		// The extras are the two the circle list passes; the circle screen loads its data from
		// circle_id and community_id.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class);
		open.putExtra("circle_id", circle);
		open.putExtra("community_id", communityId);
		Activity circleScreen = launch(open);
		// A non-empty title shows the circle has finished loading, so the publish button is not
		// clicked before the screen has its data.
		idleUntil(() -> texts(circleScreen.findViewById(R.id.head_tv_title)).length() > 0);
		circleScreen.findViewById(R.id.rl_publish_post).performClick();
		// The item id decides the screen: iv_photo leads to PublishPostActivity, iv_article to
		// PublishArticleActivity and iv_essay to RecorderVideoActivity, as the callers assert.
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		// The circle screen starts the chosen screen for a result, so the intent is taken from the
		// for-result queue, not from the plain started list.
		return shadowOf(circleScreen).getNextStartedActivityForResult().intent;
	}

	/** PublishPostActivity as the circle's publish menu starts it. */
	Activity publishScreen(long circle) throws Exception {
		// The picture item is the one that leads to the plain post screen; the class check fails
		// early if the menu changes.
		Activity publish = launch(publishMenu(circle, R.id.iv_photo));
		assertEquals(PublishPostActivity.class, publish.getClass());
		return publish;
	}

	/**
	 * Writes a 40x30 PNG filled with one colour into the app's files directory and returns its
	 * path, which is what the picture picker would answer with. PNG is lossless, so the quality
	 * argument of 100 has no effect and every pixel keeps the exact colour.
	 */
	static String picture(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/**
	 * Publishes from the plain post screen after its text was typed; other screens set focus on
	 * their own field before clicking their own button.
	 */
	static void publish(Activity publish) {
		// 在输入框里写过字：它有焦点
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.et_photo));
		// The confirm button in the head bar is the publish action on this screen.
		publish.findViewById(R.id.activity_head_confirm).performClick();
	}

	@Test
	public void postWithAPictureGoesToTwoCirclesAndIntoMyPosts() throws Exception {
		join("阿杉", "杉树社区");
		long me = MyApp.getInstance().getUserId_2();
		// Both circles are owned by the user, so both appear in the circle picker, minus the one
		// the screen was opened from.
		long running = circle("跑步圈", me), reading = circle("读书圈", me);
		Activity publish = publishScreen(running);
		ShadowActivity shadow = shadowOf(publish);
		assertEquals("跑步圈", text(publish.getWindow().getDecorView(), R.id.circle_name));
		// 选一张相片（相册选择页的回答）
		publish.findViewById(R.id.rl_added).performClick();
		// The album picker is started for a result; its intent is answered directly rather than by
		// running LoaderImgActivity.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(LoaderImgActivity.class.getName(), pick.getComponent().getClassName());
		Bundle picked = new Bundle();
		// The publish screen reads the result bundle by these keys: activityClass names the picker
		// and imgs holds the chosen file paths in order.
		picked.putString("activityClass", "LoaderImgActivity");
		picked.putStringArray("imgs", new String[] { picture("run.png", Color.BLUE) });
		shadow.receiveResult(pick, 1, new Intent().putExtras(picked));
		// 同时发到读书圈
		publish.findViewById(R.id.rl_select_circle).performClick();
		Intent select = shadow.getNextStartedActivityForResult().intent;
		Activity circles = launch(select);
		ListView list = circles.findViewById(R.id.select_circle_lv);
		// Only one row is listed because the circle the screen was opened from is not offered
		// again.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		View item = list.getAdapter().getView(0, null, list);
		assertTrue(texts(item).contains("读书圈"));
		// Ticking the row before confirming is what puts the reading circle into the picker's
		// result.
		list.performItemClick(item, 0, 0);
		circles.findViewById(R.id.activity_head_confirm).performClick();
		// Hands the picker's own result code and intent back to the publish screen, as the system
		// would when the picker finishes.
		shadow.receiveResult(select, shadowOf(circles).getResultCode(), shadowOf(circles).getResultIntent());
		type(publish, R.id.et_photo, "今早十公里");
		publish(publish);
		waitToast("发布成功");
		// The screen finishes only after the server accepted the post, so waiting here makes the
		// later server query see both rows.
		idleUntil(publish::isFinishing);
		// 两个圈子各一帖（首页推荐帖的列表，新的在前），内容是文字和上传到对象存储的相片
		JSONArray posts = post("community/getRecommendPost", "sessionid", MyApp.getInstance().getSessionid(),
				"community_id", String.valueOf(communityId)).getJSONArray("data");
		assertEquals(2, posts.size());
		// One publish produces one post per chosen circle; the reading circle's copy is at index
		// 0, so it is the newer of the two.
		assertEquals(reading, posts.getJSONObject(0).getLongValue("circle_id"));
		assertEquals(running, posts.getJSONObject(1).getLongValue("circle_id"));
		// The post's content field is itself a JSON string holding the text under data and the
		// uploaded picture URLs under mediafile.
		JSONObject content = JSON.parseObject(posts.getJSONObject(1).getString("content"));
		assertEquals("今早十公里", content.getString("data"));
		String url = content.getJSONArray("mediafile").getString(0);
		// The picture was picked as PNG but is stored as JPEG, so the app re-encodes it before
		// upload.
		assertTrue(url, url.endsWith(".jpg"));
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(url).openStream());
		// (20, 15) is the centre of the 40x30 picture, away from any edge artefacts of the
		// re-encode.
		int pixel = uploaded.getPixel(20, 15);
		// JPEG is lossy, so the check allows a margin: blue above 240 and red and green below 16
		// still prove the picked picture, filled with pure blue, is the one stored.
		assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16 && Color.green(pixel) < 16);
		// 读书圈里有它（如圈子列表打开圈子）
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class);
		open.putExtra("circle_id", reading);
		open.putExtra("community_id", communityId);
		Activity circleScreen = launch(open);
		idleUntil(() -> texts(circleScreen.getWindow().getDecorView()).contains("今早十公里"));
		// 我的帖子里有它
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class));
		idleUntil(() -> texts(mine.getWindow().getDecorView()).contains("今早十公里"));
		// 首页（社区页）的推荐帖子里也有它
		Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The expected text follows the row's order on screen: author, relative time, role in the
		// circle, then the post text.
		idleUntil(() -> texts(main.getWindow().getDecorView()).contains("阿杉 | 刚刚 | 圈主 | 今早十公里"));
	}

	@Test
	public void emptyPostShowsTheCodesMessage() throws Exception {
		join("阿柏", "柏树社区");
		long circle = circle("登山圈", MyApp.getInstance().getUserId_2());
		Activity publish = publishScreen(circle);
		publish(publish);
		waitToast("请填写内容");
		assertTrue(!publish.isFinishing());
	}

	/** The shown text view that holds the text. */
	static View shown(View v, String text) {
		// A view that is not VISIBLE hides its whole subtree, so nothing below it is searched;
		// only the passed view's own visibility is checked, so callers pass a shown root.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matching is by substring, so a longer text that contains the wanted one also matches.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		// Depth-first in child order, so the first match in layout order wins; a non-group view
		// ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A post sent as the publish screen sends it (another device with the user's session); returns its id. */
	static long postAs(String session, long circle, String text) throws Exception {
		// circle_id is sent as a JSON array of ids, the form the publish screen uses for several
		// circles. The content JSON is built by concatenation, so text must not hold a double
		// quote or backslash.
		return post("post/push", "sessionid", session, "circle_id", "[" + circle + "]", "post_type", "0", "title", "",
				"address", "", "content", "{\"data\":\"" + text + "\",\"mediafile\":[]}").getLongValue("post_id");
	}

	/** The detail of my first post, opened from my posts as the user taps it. */
	static PostDetailActivity openMyPost(String text) throws Exception {
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class));
		idleUntil(() -> texts(mine.getWindow().getDecorView()).contains(text));
		// The text was seen by idleUntil, so shown finds it here; the row click starts from that
		// text view.
		View shown = shown(mine.getWindow().getDecorView(), text);
		// Climbs from the text to its list row, whose id is ll_item_id; that row carries the click
		// that opens the detail. If the text sat outside such a row the climb would reach a
		// non-View parent and fail the cast.
		while (shown.getId() != R.id.ll_item_id) {
			shown = (View) shown.getParent();
		}
		shown.performClick();
		// The row click starts the detail as a plain activity, so it is taken from the started
		// list and launched.
		return launch(nextStarted());
	}

	@Test
	public void postDetailCommentsPraisesCollectsSharesReportsAndDeletes() throws Exception {
		join("阿枫", "枫树社区");
		long me = MyApp.getInstance().getUserId_2();
		long circle = circle("爬山圈", me);
		long postId = postAs(MyApp.getInstance().getSessionid(), circle, "周六爬香山");
		// 另一位邻居先评论了
		JSONObject other = register(newPhone(), "abc123", "阿桦");
		// parent_id 0 and target_id 0 make this a top-level comment on the post.
		post("postcomment/push", "sessionid", other.getString("session_id"), "post_id", String.valueOf(postId),
				"parent_id", "0", "target_id", "0", "content", "算我一个");
		PostDetailActivity detail = openMyPost("周六爬香山");
		View root = detail.getWindow().getDecorView();
		// Waits for both the author name and the comment text, since the list and its rows fill in
		// after the comments request returns.
		idleUntil(() -> texts(root).contains("阿桦 | ") && texts(root).contains("算我一个 | "));
		// The comment count shown after the first load carries a leading space; the assertion
		// after deleting a comment expects no space, so each pins the exact string its path sets.
		assertEquals(" 1评论", text(root, R.id.tv_comment_count));
		// isShown is false for the video frame on a text-only post.
		assertTrue(!root.findViewById(R.id.iv_video_pic).isShown()); // 文字帖没有视频框
		// 赞，再取消
		detail.findViewById(R.id.iv_dianzan).performClick();
		// The praise count updates only after the server answers, so the test waits instead of
		// asserting at once.
		idleUntil(() -> text(root, R.id.tv_praise_count).equals("1赞 "));
		// A second click on the same praise button withdraws the praise, bringing the count back
		// to 0.
		detail.findViewById(R.id.iv_dianzan).performClick();
		idleUntil(() -> text(root, R.id.tv_praise_count).equals("0赞 "));
		// 评论
		detail.findViewById(R.id.iv_pinlun).performClick();
		type(detail, R.id.chat_content_et, "带上水");
		sent(detail, "带上水");
		// The count rises from 1 to 2 once the new comment is back from the server.
		assertEquals(" 2评论", text(root, R.id.tv_comment_count));
		// 删掉自己的评论
		tapComment(detail, "带上水").findViewById(R.id.tv_cancel).performClick();
		// The trailing separator makes this match the comment text itself, not any longer text
		// that starts with it.
		idleUntil(() -> !texts(root).contains("带上水 | "));
		assertEquals("1评论", text(root, R.id.tv_comment_count));
		// 收藏
		detail.findViewById(R.id.rl_post_more).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// The first entry of the more menu reads as collect for a post not yet collected.
		assertEquals("收藏", text(more.getWindow().getDecorView(), R.id.tv_manage1));
		more.findViewById(R.id.tv_manage1).performClick();
		waitToast("收藏成功");
		// 分享：分享页拿到帖子的链接
		detail.findViewById(R.id.iv_fenxiang).performClick();
		// The share button starts a chooser; the actual share intent is the chooser's
		// EXTRA_INTENT, and its EXTRA_TEXT carries the post link.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
				share.getStringExtra(Intent.EXTRA_TEXT).endsWith("fengxian/circlepost?post_id=" + postId));
		// 举报另一位邻居的评论
		ListView list = detail.findViewById(R.id.xlv_post);
		// row stays -1 if no shown row has the text; the loop keeps the last match, so the lowest
		// row on screen is used.
		int row = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			row = texts(list.getChildAt(i)).contains("算我一个") ? i : row;
		}
		// Child indexes count only shown rows, so the first visible position is added to turn the
		// child index into the adapter position.
		list.performItemClick(list.getChildAt(row), list.getFirstVisiblePosition() + row, 0);
		// A click on someone else's comment opens a popup window, and its report entry opens the
		// report dialog.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_report).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		ListView reasons = report.findViewById(R.id.lv_report);
		// The reasons come from the server, so the list is empty until that request returns.
		idleUntil(() -> reasons.getAdapter().getCount() > 0);
		// Clicking the first reason's row is enough to send the report.
		reasons.getAdapter().getView(0, null, reasons).performClick();
		waitToast("举报成功");
		// 删除
		detail.findViewById(R.id.rl_post_more).performClick();
		// The second entry of the more menu deletes the post; the detail then closes itself.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_manage2).performClick();
		waitToast("删除成功");
		idleUntil(detail::isFinishing);
	}

	@Test
	public void myCommentsCollectionAndActivitiesListWhatIDid() throws Exception {
		join("阿松", "松涛社区");
		// The session is kept for the direct server requests below, which act as the user without
		// going through the screens.
		String session = MyApp.getInstance().getSessionid();
		long circle = circle("赏花圈", MyApp.getInstance().getUserId_2());
		JSONObject other = register(newPhone(), "abc123", "阿梅");
		long postId = postAs(other.getString("session_id"), circle, "梅园花开");
		postAs(other.getString("session_id"), circle, "樱花也开了");
		// 我评论、收藏了阿梅的第一帖，发起了一个活动（帖子详情页和发起活动页发的请求）
		post("postcomment/push", "sessionid", session, "post_id", String.valueOf(postId), "parent_id", "0",
				"target_id", "0", "content", "周末去看");
		// op 1 with type 0 collects the post, with its circle as target_id, the same request the
		// more menu sends.
		post("common/collection", "sessionid", session, "post_id", String.valueOf(postId), "type", "0", "op", "1",
				"target_id", String.valueOf(circle));
		// Server times are in seconds, so milliseconds are divided by 1000.
		long now = System.currentTimeMillis() / 1000;
		// The activity starts in 86400 s, one day from now, and ends 90000 s from now, so it lasts
		// 3600 s, one hour.
		long activity = post("activity/push", "sessionid", session, "circle_id", String.valueOf(circle), "name", "梅园写生",
				"address", "梅园", "start_time", String.valueOf(now + 86400), "end_time", String.valueOf(now + 90000))
				.getJSONObject("data").getLongValue("activity_id");
		// An activity post by the user, so my posts must show posts from activities as well as
		// from circles.
		post("activityPost/push", "sessionid", session, "activity_id", String.valueOf(activity), "post_type", "0",
				"title", "", "address", "", "content", "{\"data\":\"带上画板\",\"mediafile\":[]}");
		// 也评论了阿梅的一条动态
		post("mine/addDynamic", "sessionid", other.getString("session_id"), "title", "", "address", "", "post_type", "0",
				"page", "0", "row", "1", "content", "{\"data\":\"腊梅也香\",\"mediafile\":[]}");
		// Page 0 with one row returns the other user's newest entry, which is the one just added.
		long dynamic = post("mine/getDynamic", "sessionid", other.getString("session_id"), "page", "0", "row", "1")
				.getJSONArray("data").getJSONObject(0).getLongValue("user_post_id");
		// A comment on an entry names the entry's author through target_user_id, not target_id.
		post("mine/addPostComment", "sessionid", session, "post_id", String.valueOf(dynamic), "parent_id", "0",
				"target_user_id", other.getString("user_id"), "content", "真香");
		// 我的帖子：圈子里的和活动里的
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class));
		View page = mine.getWindow().getDecorView();
		// The activity post's text appearing shows the activity posts are loaded along with the
		// circle posts.
		idleUntil(() -> texts(page).contains("带上画板"));
		// 我的评论：帖子和动态，各带着我的评论
		mine.findViewById(R.id.rl_comment).performClick();
		idleUntil(() -> texts(page).contains("梅园花开") && texts(page).contains("周末去看")
				&& texts(page).contains("腊梅也香") && texts(page).contains("真香"));
		// The second post was never commented, so my comments must leave it out.
		assertTrue(!texts(page).contains("樱花也开了"));
		assertTrue(!texts(page).contains("暂无评论")); // 有评论时不说暂无评论
		// 点开那条动态：它的详情和评论
		View row = shown(page, "腊梅也香");
		// The entry's row is the nearest ancestor with a click listener, whatever its id.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		Activity dynamicDetail = launch(nextStarted());
		View detailRoot = dynamicDetail.getWindow().getDecorView();
		// The entry's detail shows both its text and the user's comment under it.
		idleUntil(() -> texts(detailRoot).contains("腊梅也香 | ") && texts(detailRoot).contains("真香 | "));
		// 我的收藏
		Activity collection = launch(new Intent(RuntimeEnvironment.getApplication(), MyCollectionActivity.class));
		idleUntil(() -> texts(collection.getWindow().getDecorView()).contains("梅园花开"));
		// Only the collected post is in the collection; the other post by the same author is not.
		assertTrue(!texts(collection.getWindow().getDecorView()).contains("樱花也开了"));
		// 我的活动
		Activity activities = launch(new Intent(RuntimeEnvironment.getApplication(), MyActivity.class));
		idleUntil(() -> texts(activities.getWindow().getDecorView()).contains("梅园写生"));
	}

	@Test
	public void searchFindsTheCirclesPostsByText() throws Exception {
		join("阿桂", "桂花社区");
		long circle = circle("桂花圈", MyApp.getInstance().getUserId_2());
		String session = MyApp.getInstance().getSessionid();
		postAs(session, circle, "桂花糕做法");
		postAs(session, circle, "月饼馅料");
		// 圈子页侧栏里的搜索
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class);
		open.putExtra("circle_id", circle);
		open.putExtra("community_id", communityId);
		Activity circleScreen = launch(open);
		// The side search is clicked only once the circle has loaded its title.
		idleUntil(() -> texts(circleScreen.findViewById(R.id.head_tv_title)).length() > 0);
		circleScreen.findViewById(R.id.side_search).performClick();
		Activity search = launch(nextStarted());
		// The side search opens SearchArticlescrapActivity, which the class check confirms.
		assertEquals(SearchArticlescrapActivity.class, search.getClass());
		// Typing alone runs the search; no search button is pressed.
		type(search, R.id.searcher_et, "桂花");
		View root = search.getWindow().getDecorView();
		idleUntil(() -> texts(root).contains("桂花糕做法"));
		// Of the two posts only one contains the query, so the result count reads 1.
		assertTrue(texts(root).contains("( 1 )"));
		assertTrue(!texts(root).contains("月饼馅料"));
	}

	/** The text that the notification with this title shows now (null when there is none). */
	static String notified(String title) {
		// Reads Robolectric's record of posted notifications rather than the status bar.
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// The first notification with this title wins; String.valueOf turns a missing title
			// into the text "null", which matches no title used here.
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				// A notification without text yields the string "null", not null; null is returned
				// only when no notification has the title.
				return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		return null;
	}

	@Test
	public void articleWithCaptionedPicturesInOrderReadsInTheArticleScreen() throws Exception {
		join("阿榕", "榕树社区");
		long circle = circle("摄影圈", MyApp.getInstance().getUserId_2());
		Activity publish = launch(publishMenu(circle, R.id.iv_article));
		assertEquals(PublishArticleActivity.class, publish.getClass());
		ShadowActivity shadow = shadowOf(publish);
		// The picture button in the article screen starts the album picker for a result.
		publish.findViewById(R.id.btn_pic_iv_id).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		Bundle picked = new Bundle();
		picked.putString("activityClass", "LoaderImgActivity");
		// Two pictures picked in one answer, red first, so their caption blocks must keep that
		// order.
		picked.putStringArray("imgs", new String[] { picture("dawn.png", Color.RED), picture("dusk.png", Color.BLUE) });
		shadow.receiveResult(pick, 1, new Intent().putExtras(picked));
		ViewGroup blocks = publish.findViewById(R.id.ll_container);
		// One caption block is added per picked picture, in picking order.
		idleUntil(() -> blocks.getChildCount() == 2);
		((TextView) blocks.getChildAt(0).findViewById(R.id.et_text_content)).setText("清晨的湖");
		((TextView) blocks.getChildAt(1).findViewById(R.id.et_text_content)).setText("傍晚的湖");
		type(publish, R.id.et_article_title, "湖边一日");
		type(publish, R.id.et_article_content, "从早到晚在湖边");
		// The content field holds focus, as it would after typing into it.
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.et_article_content));
		publish.findViewById(R.id.activity_head_confirm).performClick();
		// The article screen finishes at once and the upload goes on in the background, reported
		// only through the notification.
		assertTrue(publish.isFinishing());
		// 上传在通知栏里走完
		idleUntil(() -> "发布成功".equals(notified("上传文章")));
		// 我的帖子里点开它：标题、正文和按次序的图片说明
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class));
		idleUntil(() -> texts(mine.getWindow().getDecorView()).contains("湖边一日"));
		View shown = shown(mine.getWindow().getDecorView(), "湖边一日");
		// The article row is found the same way openMyPost does it, by climbing to ll_item_id.
		while (shown.getId() != R.id.ll_item_id) {
			shown = (View) shown.getParent();
		}
		shown.performClick();
		Activity article = launch(nextStarted());
		// An article post opens ArticleDetailActivity, not the post detail.
		assertEquals(ArticleDetailActivity.class, article.getClass());
		View root = article.getWindow().getDecorView();
		idleUntil(() -> texts(root).contains("湖边一日 | "));
		String texts = texts(root);
		assertTrue(texts, texts.contains("从早到晚在湖边 | "));
		// indexOf is -1 for a missing caption, so the first caption must be present and earlier on
		// screen than the second.
		assertTrue(texts, texts.indexOf("清晨的湖 | ") >= 0 && texts.indexOf("清晨的湖 | ") < texts.indexOf("傍晚的湖 | "));
		assertTrue(!article.findViewById(R.id.rl_to_news).isShown()); // 只有要闻带“新闻”入口
	}

	/** The device's media store, holding the video the camera just recorded. */
	public static class RecordedVideo extends ContentProvider {
		/**
		 * Static, so recorded sets the path before the provider is created and every query reads
		 * it.
		 */
		static String path;

		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor takes the caller's projection as its columns, and addRow needs exactly
			// as many values, so a projection of other than three columns makes addRow throw.
			MatrixCursor cursor = new MatrixCursor(projection);
			// One row whatever the URI or selection: the file path, its name and a duration of
			// 3000, in that column order.
			cursor.addRow(new Object[] { path, new File(path).getName(), 3000 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) { return "video/mp4"; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A video the camera recorded (its file, its row in the media store, its frames); returns its bytes. */
	static byte[] recorded(File video) throws Exception {
		// The 20000 bytes are not a real video; a fixed seed of 7 makes them the same on every
		// run, and the caller keeps them to compare with the download.
		byte[] bytes = new byte[20000];
		new java.util.Random(7).nextBytes(bytes);
		FileOutputStream out = new FileOutputStream(video);
		out.write(bytes);
		out.close();
		// Set before the provider is built, so the first query already sees the file.
		RecordedVideo.path = video.getPath();
		Robolectric.buildContentProvider(RecordedVideo.class).create("media");
		// Adds an activity for ACTION_VIDEO_CAPTURE so the recorder screen finds a camera to start
		// for a result.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.VideoCamera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GREEN);
		// The duration of 3000 ms is what the publish screen shows as 3s.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		// Frames are keyed in microseconds, so 1500000 is 1.5 s, the middle of the 3 s video.
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1500000, frame);
		return bytes;
	}

	/** The video screen from the circle's publish menu: the camera records the video and the publish screen opens. */
	Activity recordAndOpenPublish(long circle) throws Exception {
		Activity recorder = launch(publishMenu(circle, R.id.iv_essay));
		assertEquals(RecorderVideoActivity.class, recorder.getClass());
		// The recorder starts the camera for a result; answering with RESULT_OK and a media URI
		// stands for a finished recording.
		Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
		shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		// After the camera result the recorder starts the video publish screen as a plain
		// activity.
		Activity publish = launch(nextStarted());
		assertEquals(PublishVedioActivity.class, publish.getClass());
		return publish;
	}

	@Test
	public void videoIsRecordedPreviewedPublishedAndPlayed() throws Exception {
		join("阿柳", "柳岸社区");
		long circle = circle("骑行圈", MyApp.getInstance().getUserId_2());
		File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VID_7.mp4");
		byte[] bytes = recorded(video);
		Activity publish = recordAndOpenPublish(circle);
		View root = publish.getWindow().getDecorView();
		// 3000 ms of metadata shown as whole seconds gives 3s.
		assertTrue(texts(root), texts(root).contains("时长 3s | "));
		// 预览本地的视频
		publish.findViewById(R.id.btn_start_id).performClick();
		Intent preview = nextStarted();
		assertEquals(PlayVedioActivity.class.getName(), preview.getComponent().getClassName());
		// Before publishing, the preview plays the local file, passed under localPath.
		assertEquals(video.getPath(), preview.getStringExtra("localPath"));
		// 发布：通知栏里上传到发布成功
		type(publish, R.id.content_et_id, "沿河骑行");
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.content_et_id));
		publish.findViewById(R.id.publish_btn_id).performClick();
		// Like the article, the video screen finishes at once and reports the upload only in the
		// notification.
		assertTrue(publish.isFinishing());
		idleUntil(() -> "发布成功".equals(notified("正在上传视频")));
		// 我的帖子里点开，点画面播放：视频从对象存储下载下来播放
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class));
		idleUntil(() -> texts(mine.getWindow().getDecorView()).contains("沿河骑行"));
		View shown = shown(mine.getWindow().getDecorView(), "沿河骑行");
		while (shown.getId() != R.id.ll_item_id) {
			shown = (View) shown.getParent();
		}
		shown.performClick();
		Activity detail = launch(nextStarted());
		assertEquals(PostDetailActivity.class, detail.getClass());
		View pic = detail.findViewById(R.id.iv_video_pic);
		// The video frame appears once the detail has loaded a video post.
		idleUntil(() -> pic.isShown());
		pic.performClick();
		Intent play = nextStarted();
		// The player takes the stored URL under the romoteUrl key; its file name is kept from the
		// recorded file.
		String remote = play.getStringExtra("romoteUrl");
		assertTrue(remote, remote.endsWith("VID_7.mp4"));
		// The player downloads into rc_vedios on external storage under the URL's last path
		// segment, so that is the path the test registers.
		String local = Environment.getExternalStorageDirectory() + "/rc_vedios/" + remote.substring(remote.lastIndexOf('/') + 1);
		// ShadowMediaPlayer needs media info for a data source before it can prepare it: 3000 ms
		// long, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects each player as it is created, so the test can check there was exactly one and
		// that it started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		launch(play);
		// STARTED shows the download completed and the player prepared and started the downloaded
		// file.
		idleUntil(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// The downloaded file must equal the recorded bytes, proving the upload and download kept
		// the video intact.
		assertTrue(java.util.Arrays.equals(bytes, java.nio.file.Files.readAllBytes(new File(local).toPath())));
	}

	/** The article screen as the circle's publish menu opens it, with two pictures picked and the text typed. */
	Activity articleScreen(long circle, String title) throws Exception {
		Activity publish = launch(publishMenu(circle, R.id.iv_article));
		ShadowActivity shadow = shadowOf(publish);
		publish.findViewById(R.id.btn_pic_iv_id).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		Bundle picked = new Bundle();
		picked.putString("activityClass", "LoaderImgActivity");
		// Two pictures, so the upload has a next picture still to send when the first one is held
		// up.
		picked.putStringArray("imgs", new String[] { picture("one.png", Color.RED), picture("two.png", Color.BLUE) });
		shadow.receiveResult(pick, 1, new Intent().putExtras(picked));
		ViewGroup blocks = publish.findViewById(R.id.ll_container);
		idleUntil(() -> blocks.getChildCount() == 2);
		type(publish, R.id.et_article_title, title);
		type(publish, R.id.et_article_content, "正文");
		// The screen is returned with focus in the content field and not yet published.
		shadow.setCurrentFocus(publish.findViewById(R.id.et_article_content));
		return publish;
	}

	/**
	 * Clicks the publish button while the object store holds every upload back, and taps "取消" on the upload
	 * notification with that title once an upload is waiting; the store goes on when the notification is gone.
	 */
	static void whileTheStoreIsSlow(View publish, String title) throws Exception {
		// While this thread holds the monitor, a server thread waiting on it inside
		// AppServer.handle is BLOCKED; leaving the block lets every held request go on.
		synchronized (AppServer.class) {
			// The click runs inside the lock, so the first upload request cannot finish before the
			// cancel.
			publish.performClick();
			idleUntil(() -> {
				// Scans every thread for one blocked with AppServer.handle on its stack, which
				// means an upload is waiting.
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					if (t.getKey().getState() == Thread.State.BLOCKED
							&& java.util.Arrays.toString(t.getValue()).contains("appserver.AppServer.handle")) {
						return true;
					}
				}
				return false;
			});
			Notification progress = null;
			NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The last notification with the title wins, unlike notified, which takes the first.
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				progress = title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) ? n : progress;
			}
			// The first action of the progress notification must be the cancel action.
			assertEquals("取消", progress.actions[0].title.toString());
			// Sends the cancel action's pending intent, as a tap on it would.
			progress.actions[0].actionIntent.send();
			// The lock is still held while the progress notification goes away, so the cancel is
			// seen before the held upload finishes.
			idleUntil(() -> notified(title) == null);
		}
	}

	@Test
	public void cancelOnTheUploadNotificationStopsTheArticleBeforeItsNextPicture() throws Exception {
		join("阿槐", "槐树社区");
		long circle = circle("旅行圈", MyApp.getInstance().getUserId_2());
		Activity publish = articleScreen(circle, "半途而废");
		// 对象存储这时很慢：第一张相片还在上传，用户就点了通知栏上的"取消"
		whileTheStoreIsSlow(publish.findViewById(R.id.activity_head_confirm), "上传文章");
		// 上传完这一张就停下，文章没有发出
		idleUntil(() -> "任务已取消".equals(notified("上传文章")));
		JSONArray posts = post("mine/getPost", "sessionid", MyApp.getInstance().getSessionid(), "page", "0", "row", "20")
				.getJSONArray("data");
		// No post reaches the server, even though one picture was uploaded.
		assertEquals(0, posts.size());
	}

	@Test
	public void aPictureThatCannotBeReadFailsThePostAndNothingIsPublished() throws Exception {
		join("阿椿", "椿树社区");
		long circle = circle("园艺圈", MyApp.getInstance().getUserId_2());
		Activity publish = publishScreen(circle);
		File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.jpg");
		FileOutputStream out = new FileOutputStream(broken);
		// These bytes are plain text, so decoding the file as a picture fails.
		out.write("不是图片".getBytes("UTF-8"));
		out.close();
		publish.findViewById(R.id.rl_added).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		Bundle picked = new Bundle();
		picked.putString("activityClass", "LoaderImgActivity");
		// The readable picture comes first, so the failure is hit after a successful one and still
		// stops the post.
		picked.putStringArray("imgs", new String[] { picture("leaf.png", Color.GREEN), broken.getPath() });
		shadowOf(publish).receiveResult(pick, 1, new Intent().putExtras(picked));
		type(publish, R.id.et_photo, "新种的月季");
		publish(publish);
		waitToast("相片上传失败");
		// On the failure the screen stays open, so the user keeps the typed text.
		assertTrue(!publish.isFinishing());
		JSONArray posts = post("mine/getPost", "sessionid", MyApp.getInstance().getSessionid(), "page", "0", "row", "20")
				.getJSONArray("data");
		// Nothing is published, not even a post with the one picture that could be read.
		assertEquals(0, posts.size());
	}

	/**
	 * Sends what was typed in the screen's comment bar and waits until the screen has it back from the
	 * server: the bar is cleared and the list shows it.
	 */
	static void sent(Activity screen, String text) throws Exception {
		TextView bar = screen.findViewById(R.id.chat_content_et);
		screen.findViewById(R.id.rl_send).performClick();
		// An empty bar shows the send went through, and the trailing separator matches the sent
		// text as a whole shown text.
		idleUntil(() -> bar.getText().length() == 0 && texts(screen.getWindow().getDecorView()).contains(text + " | "));
	}

	/** Taps the comment row that shows the text, as the user does, which opens the comment's menu. */
	static View tapComment(PostDetailActivity detail, String text) throws Exception {
		ListView list = detail.findViewById(R.id.xlv_post);
		idleUntil(() -> {
			// Walks from the last shown row upward, so the lowest matching row is clicked.
			for (int i = list.getChildCount() - 1; i >= 0; i--) {
				if (texts(list.getChildAt(i)).contains(text)) {
					// The click is made inside the wait, so it happens as soon as the row appears
					// and only once, since returning true ends the wait.
					list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
					return true;
				}
			}
			return false;
		});
		// The click opens a popup window; its content view holds the comment's menu entries.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void aPraisedCommentAndItsReplyKeepTheCountsApart() throws Exception {
		join("阿杏", "杏花社区");
		long circle = circle("读书圈", MyApp.getInstance().getUserId_2());
		long postId = postAs(MyApp.getInstance().getSessionid(), circle, "这周读什么");
		JSONObject other = register(newPhone(), "abc123", "阿李");
		post("postcomment/push", "sessionid", other.getString("session_id"), "post_id", String.valueOf(postId),
				"parent_id", "0", "target_id", "0", "content", "读史记");
		PostDetailActivity detail = openMyPost("这周读什么");
		View root = detail.getWindow().getDecorView();
		idleUntil(() -> texts(root).contains("读史记 | "));
		// 赞这条评论：它有了1个赞，也成了热门评论
		tapComment(detail, "读史记").findViewById(R.id.iv_zan).performClick();
		// A comment's praise count reads with a space before the word, unlike the post's count.
		idleUntil(() -> texts(root).contains("1 赞 | "));
		// 回复它
		tapComment(detail, "读史记").findViewById(R.id.ll_reply).performClick();
		// The reply entry starts CommentDetailActivity, where replies are typed.
		Activity reply = launch(nextStarted());
		assertEquals(CommentDetailActivity.class, reply.getClass());
		type(reply, R.id.chat_content_et, "同读");
		sent(reply, "同读");
		// 帖子的评论数只数评论，不数回复；评论下带着回复和赞
		JSONObject shown = post("circle/getPost", "sessionid", MyApp.getInstance().getSessionid(),
				"post_id", String.valueOf(postId), "circle_id", String.valueOf(circle));
		// The post's comment count stays at 1 after the reply, so replies are not counted as
		// comments.
		assertEquals(1, shown.getIntValue("comment_count"));
		// Page 0 with up to 20 comments and 6 replies each, sorted by type 0, is ample for one
		// comment with one reply.
		JSONObject comment = post("postcomment/get", "sessionid", MyApp.getInstance().getSessionid(), "post_id",
				String.valueOf(postId), "page", "0", "commentcount", "20", "subcommentcount", "6", "sort_type", "0")
				.getJSONArray("data").getJSONObject(0);
		assertEquals(1, comment.getIntValue("praise_count"));
		// ispraise is 1 because the requesting user is the one who praised it.
		assertEquals(1, comment.getIntValue("ispraise"));
		// A comment's replies are a JSON array carried as a string under data, so they are parsed
		// again.
		JSONObject sub = JSON.parseArray(comment.getString("data")).getJSONObject(0);
		assertEquals("同读", sub.getString("content"));
		// target_name names the author of the comment that was replied to.
		assertEquals("阿李", sub.getString("target_name"));
		// 再点一次赞是取消
		Activity again = launch(new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
				.putExtra("post_random", 0).putExtra("post", JSON.parseObject(shown.toJSONString(), Post.class)));
		View root2 = again.getWindow().getDecorView();
		idleUntil(() -> texts(root2).contains("1 赞 | "));
		tapComment((PostDetailActivity) again, "读史记").findViewById(R.id.iv_zan).performClick();
		// Clicking the praise of an already praised comment withdraws it, so the count no longer
		// reads 1.
		idleUntil(() -> !texts(root2).contains("1 赞 | "));
	}

	@Test
	public void linkPostWithItsPictureOpensInTheShareScreen() throws Exception {
		join("阿橙", "橙子社区");
		long circle = circle("果园圈", MyApp.getInstance().getUserId_2());
		Activity publish = publishScreen(circle);
		// navigation_link switches the publish screen to its link form.
		publish.findViewById(R.id.navigation_link).performClick();
		type(publish, R.id.et_link_title, "果园开放日");
		type(publish, R.id.et_link_url, "http://orchard.example/open-day");
		type(publish, R.id.ev_link, "周日摘橙子");
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.et_link_url));
		publish.findViewById(R.id.activity_head_confirm).performClick();
		// A link post needs a cover picture, so publishing without one is refused and the screen
		// stays.
		waitToast("请添加图片");
		ImageView cover = publish.findViewById(R.id.iv_add_img);
		// The drawable shown before picking; a new object after the pick shows the picture has
		// loaded.
		Object placeholder = cover.getDrawable();
		cover.performClick();
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		Bundle picked = new Bundle();
		picked.putString("activityClass", "LoaderImgActivity");
		picked.putStringArray("imgs", new String[] { picture("orange.png", Color.YELLOW) });
		shadowOf(publish).receiveResult(pick, 1, new Intent().putExtras(picked));
		// Compares identity, so any replaced drawable ends the wait.
		idleUntil(() -> cover.getDrawable() != placeholder);
		publish.findViewById(R.id.activity_head_confirm).performClick();
		waitToast("发布成功");
		// 我的帖子里点开：分享帖的页面，标题、描述和链接
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class));
		idleUntil(() -> texts(mine.getWindow().getDecorView()).contains("周日摘橙子"));
		View shown = shown(mine.getWindow().getDecorView(), "周日摘橙子");
		while (shown.getId() != R.id.ll_item_id) {
			shown = (View) shown.getParent();
		}
		shown.performClick();
		// A link post opens SharePostCommentsActivity rather than the post detail.
		Activity share = launch(nextStarted());
		assertEquals(SharePostCommentsActivity.class, share.getClass());
		View root = share.getWindow().getDecorView();
		idleUntil(() -> texts(root).contains("果园开放日") && texts(root).contains("周日摘橙子"));
	}

	@Test
	public void theCirclePickerOpensAgainWithTheCirclesAlreadyChosen() throws Exception {
		join("阿桐", "梧桐社区");
		long me = MyApp.getInstance().getUserId_2();
		long home = circle("棋牌圈", me);
		circle("象棋圈", me);
		circle("围棋圈", me);
		Activity publish = publishScreen(home);
		ShadowActivity shadow = shadowOf(publish);
		// Opens the picker twice to check it shows the choices of the first round when opened
		// again.
		for (int round = 0; round < 2; round++) {
			publish.findViewById(R.id.rl_select_circle).performClick();
			Intent select = shadow.getNextStartedActivityForResult().intent;
			Activity circles = launch(select);
			ListView list = circles.findViewById(R.id.select_circle_lv);
			// Two circles are listed because the one the screen was opened from is not offered.
			idleUntil(() -> list.getAdapter().getCount() == 2);
			View go = null;
			for (int i = 0; i < 2; i++) {
				View item = list.getAdapter().getView(i, null, list);
				CompoundButton box = item.findViewById(R.id.cb_select);
				// 第二次打开时，第一次选的象棋圈已经勾着
				assertEquals(round == 1 && texts(item).contains("象棋圈"), box.isChecked());
				// && binds tighter than ||, so round 0 picks the 象棋 circle and round 1 the 围棋
				// circle.
				go = round == 0 && texts(item).contains("象棋圈") || round == 1 && texts(item).contains("围棋圈") ? item : go;
			}
			// The click uses the row's own view; the position passed is 0 for either circle.
			list.performItemClick(go, 0, 0);
			circles.findViewById(R.id.activity_head_confirm).performClick();
			shadow.receiveResult(select, shadowOf(circles).getResultCode(), shadowOf(circles).getResultIntent());
		}
		// 选中的圈子的图标显示在发帖页底栏
		idleUntil(() -> publish.findViewById(R.id.gv_circle_icon).getGlobalVisibleRect(new android.graphics.Rect()));
		type(publish, R.id.et_photo, "周末对弈");
		publish(publish);
		waitToast("发布成功");
		JSONArray posts = post("mine/getPost", "sessionid", MyApp.getInstance().getSessionid(), "page", "0", "row", "20")
				.getJSONArray("data");
		// Three posts: the opening circle plus both chosen ones, so the second round added a
		// circle and kept the first round's choice.
		assertEquals(3, posts.size());
	}

	@Test
	public void cancelOnTheVideoUploadNotificationStopsTheVideo() throws Exception {
		join("阿檀", "檀香社区");
		long circle = circle("航拍圈", MyApp.getInstance().getUserId_2());
		// The recorded file is named VID_8, unlike the other video test.
		recorded(new File(RuntimeEnvironment.getApplication().getFilesDir(), "VID_8.mp4"));
		Activity publish = recordAndOpenPublish(circle);
		type(publish, R.id.content_et_id, "试飞");
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.content_et_id));
		// 封面还在上传时就点了取消：视频不再上传，帖子没有发出
		whileTheStoreIsSlow(publish.findViewById(R.id.publish_btn_id), "正在上传视频");
		idleUntil(() -> "任务已取消".equals(notified("正在上传视频")));
		JSONArray posts = post("mine/getPost", "sessionid", MyApp.getInstance().getSessionid(), "page", "0", "row", "20")
				.getJSONArray("data");
		// No post is created when the video upload is cancelled.
		assertEquals(0, posts.size());
	}

	@Test
	public void aPostDeletedFromMyCollectionLeavesTheList() throws Exception {
		join("阿菊", "菊园社区");
		String session = MyApp.getInstance().getSessionid();
		long circle = circle("赏菊圈", MyApp.getInstance().getUserId_2());
		long postId = postAs(session, circle, "菊花展开幕");
		// Collects the post directly through the server, the same request the detail's more menu
		// sends.
		post("common/collection", "sessionid", session, "post_id", String.valueOf(postId), "type", "0", "op", "1",
				"target_id", String.valueOf(circle));
		// 我的收藏里删掉自己的这一帖
		Activity collection = launch(new Intent(RuntimeEnvironment.getApplication(), MyCollectionActivity.class));
		View page = collection.getWindow().getDecorView();
		idleUntil(() -> texts(page).contains("菊花展开幕"));
		// The more button of the collection row opens a menu whose second entry deletes.
		collection.findViewById(R.id.ll_more_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_manage2).performClick();
		// The delete asks for confirmation in a second dialog, which becomes the latest one.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn_id).performClick();
		waitToast("删除成功");
		// The row leaves the list after the delete succeeds.
		idleUntil(() -> !texts(page).contains("菊花展开幕"));
	}

	@Test
	public void publishingAndMyPostsWorkWhenTheSystemRecreatesTheirScreens() throws Exception {
		join("阿桦", "桦树社区");
		long circle = circle("骑行圈", MyApp.getInstance().getUserId_2());
		// 转屏：系统重建发帖页，帖子照样发到这个圈子
		ActivityController<PublishPostActivity> publish = Robolectric.buildActivity(PublishPostActivity.class,
				publishMenu(circle, R.id.iv_photo)).setup().recreate();
		// The circle name survives the recreation, so the post goes to the same circle.
		assertEquals("骑行圈", text(publish.get().getWindow().getDecorView(), R.id.circle_name));
		type(publish.get(), R.id.et_photo, "骑到湖边");
		publish(publish.get());
		waitToast("发布成功");
		// 重建的我的帖子页也列出它
		ActivityController<MyPostActivity> mine = Robolectric.buildActivity(MyPostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class)).setup().recreate();
		// The row joins the post text and its circle name, in that order.
		idleUntil(() -> texts(mine.get().getWindow().getDecorView()).contains("骑到湖边 | 骑行圈"));
		// Both controllers are driven to destroy so their screens close before the next test.
		publish.pause().stop().destroy();
		mine.pause().stop().destroy();
	}

	@Test
	public void aRecycledRowOfMyCommentsShowsNoPostTextOfTheRowBefore() throws Exception {
		join("阿杏", "杏林社区");
		String session = MyApp.getInstance().getSessionid();
		long circle = circle("杏花圈", MyApp.getInstance().getUserId_2());
		String other = register(newPhone(), "abc123", "阿桃").getString("session_id");
		long worded = postAs(other, circle, "杏花开了");
		// 阿桃的另一帖只有相片，没有文字
		long photo = post("post/push", "sessionid", other, "circle_id", "[" + circle + "]", "post_type", "0", "title", "",
				"address", "", "content", "{\"mediafile\":[\"http://oss.example/selsavan/peach.jpg\"]}").getLongValue("post_id");
		// One comment per post, each named by its post id, so each row can be told apart.
		for (long id : new long[] { worded, photo }) {
			post("postcomment/push", "sessionid", session, "post_id", String.valueOf(id), "parent_id", "0",
					"target_id", "0", "content", "评论" + id);
		}
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class));
		View page = mine.getWindow().getDecorView();
		mine.findViewById(R.id.rl_comment).performClick();
		// Waits until both posts' rows are shown; the photo post's row is found by its comment
		// text.
		idleUntil(() -> shown(page, "评论" + photo) != null && shown(page, "杏花开了") != null);
		View row = shown(page, "杏花开了");
		// Climbs to the list row itself, the child whose parent is the ListView, so it can be
		// recycled below.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		// The two rows are adjacent after the headers; if the worded row is first, the photo row
		// follows. For example, with one header and the worded row at position 1, photoRow is 1
		// and getView asks for position 2.
		int photoRow = list.getPositionForView(row) == list.getHeaderViewsCount() ? 1 : 0;
		// 列表滚动时，那一行的视图拿来显示只有相片的那一帖
		row = list.getAdapter().getView(list.getHeaderViewsCount() + photoRow, row, list);
		// The reused row must clear the old post text when the new post has none.
		assertEquals("", text(row, R.id.tv_content));
	}
}
