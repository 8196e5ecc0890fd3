/*
 * Robolectric tests drive the album, photo, comment and praise screens against a live back end.
 * Each test registers and logs in fresh users and seeds data with form posts, then opens
 * activities from intents, clicks their views, and checks both the screens and what the server
 * reports. Screens are chained by hand: nextStarted gives the intent a click started, launch turns
 * it into an activity, and back hands the finished screen's result to its caller, so launch, act
 * and back must run in that order. The helpers at the end handle the session id, find list rows by
 * their shown text, and stand in a media-store provider that lists image files on storage newest
 * first for the phone photo picker.
 */
package com.selsavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.AlbumCommentPreViewAcitivy;
import com.selsavan.activity.CircleBackgroudPreviewActivity;
import com.selsavan.activity.PhonePhotoDetailActivity;
import com.selsavan.activity.PhotoDetailActivity;
import com.selsavan.activity.UserMyAlbumActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.GvPhoto;
import com.selsavan.model.PhotoModel;
import com.selsavan.model.PostPicModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Albums and photos: create, edit and delete an album, add photos from the phone, look at, praise and comment on them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest extends AppTest {
	/**
	 * Runs an owner's album through its whole life in the UI: create it with a password, edit it
	 * to drop the password, then delete it. After each step the test checks the lock icon on the
	 * list row and, at the end, the server's album list.
	 */
	@Test
	public void createsRenamesEditsAndDeletesAnAlbum() throws Exception {
		logInNew("相册主人");
		// Without target_id and type extras the list shows the logged-in user's own albums; the
		// visitor tests add both extras to see someone else's.
		Intent albumsIntent = new Intent(RuntimeEnvironment.getApplication(), UserMyAlbumActivity.class); // as UserMineAdapter
		Activity albums = launch(albumsIntent);
		ListView list = albums.findViewById(R.id.xlv_album_list);
		// Before any album exists the list holds a placeholder row, and the create row is another
		// child of the same list, so child finds it by its text.
		idleUntil(() -> texts(list).contains("还没有相册"));
		child(list, "+ 创建相册").performClick();
		Intent createIntent = nextStarted();
		// Creating and editing share one activity, told apart by the action extra: createAlbum
		// here, updateAlbum when the screen is opened from the manage dialog.
		assertEquals("createAlbum", createIntent.getStringExtra("action"));
		Activity create = launch(createIntent);
		edit(create, R.id.rl_album_name, R.id.et_album_name, "春游");
		edit(create, R.id.rl_album_desc, R.id.et_album_desc, "三月的公园");
		// The password toggle has to be on before the password is typed; the create-screen test
		// shows the password field is gone while the toggle is off.
		create.findViewById(R.id.tb_album_psw).performClick();
		type(create, R.id.et_album_psw, "2468");
		create.findViewById(R.id.tb_album_comment).performClick();
		create.findViewById(R.id.tb_album_zan).performClick();
		create.findViewById(R.id.tv_head_right).performClick();
		waitToast("创建成功");
		// Handing the create screen's result back to the list is what makes the list reload and
		// show the new album.
		back(albums, createIntent, create);
		idleUntil(() -> texts(list).contains("春游"));
		// The lock icon is visible because the album was created with a password.
		assertEquals(View.VISIBLE, child(list, "春游").findViewById(R.id.iv_lock_icon).getVisibility());

		// 相册页的“管理”里编辑：改名、改描述、不再私密
		Intent detailIntent = clickRow(list, "春游");
		Activity detail = launch(detailIntent);
		View head = detail.getWindow().getDecorView();
		// Waiting for the loaded description makes sure the album header is filled before the
		// manage dialog is used.
		idleUntil(() -> text(head, R.id.tv_alnum_desc).equals("三月的公园"));
		manage(detail, R.id.tv_edit);
		Intent editIntent = nextStarted();
		assertEquals("updateAlbum", editIntent.getStringExtra("action"));
		Activity edit = launch(editIntent);
		assertEquals("春游", text(edit.getWindow().getDecorView(), R.id.tv_album_name));
		edit(edit, R.id.rl_album_name, R.id.et_album_name, "秋游");
		edit(edit, R.id.rl_album_desc, R.id.et_album_desc, "十月的山");
		// A second tap turns the password off, which is why the row's lock icon is gone once the
		// list reloads.
		edit.findViewById(R.id.tb_album_psw).performClick();
		edit.findViewById(R.id.tv_head_right).performClick();
		waitToast("修改成功");
		back(detail, editIntent, edit);
		// After a successful edit the album screen finishes itself, so its own result is passed on
		// to the list next.
		assertTrue(detail.isFinishing());
		back(albums, detailIntent, detail);
		idleUntil(() -> texts(list).contains("秋游") && texts(list).contains("十月的山"));
		assertEquals(View.GONE, child(list, "秋游").findViewById(R.id.iv_lock_icon).getVisibility());

		// 编辑页的“删除相册”，确认后回到空的相册列表
		detailIntent = clickRow(list, "秋游");
		detail = launch(detailIntent);
		manage(detail, R.id.tv_edit);
		editIntent = nextStarted();
		edit = launch(editIntent);
		edit.findViewById(R.id.tv_album_cancel).performClick();
		// The delete confirmation is a dialog, and the latest dialog is the one the delete button
		// just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		waitToast("删除成功");
		back(detail, editIntent, edit);
		back(albums, detailIntent, detail);
		idleUntil(() -> texts(list).contains("还没有相册") && !texts(list).contains("秋游"));
		// The server check confirms the delete reached the back end and did not only change the
		// list.
		assertTrue(as("album/getAlbumList", "target_user_id", String.valueOf(myId())).getJSONArray("data").isEmpty());
	}

	/**
	 * A photographer adds three photos to one album as a single batch, then a second user browses
	 * them through the visitor path and praises, comments, saves and reports the third photo.
	 */
	@Test
	public void pagesPraisesCommentsAndReportsInThePreview() throws Exception {
		long owner = logInNew("摄影师");
		JSONObject album = as("album/createAlbum", "album_name", "海边", "album_desc", "夏天", "is_password", "0",
				"password", "", "is_comment", "1", "is_praise", "1", "is_notice", "0", "cover", "").getJSONObject("data");
		// The photos field is a JSON array of uploaded URLs, so the three uploads arrive as one
		// batch.
		as("photo/addPhotoToAlbum", "album_id", album.getString("album_id"), "album_name", "海边", "address", "",
				"photos", JSONArray.toJSONString(Arrays.asList(upload(Color.RED), upload(Color.GREEN), upload(Color.BLUE))));
		// Logging in the visitor replaces the session in MyApp, so from here on as() posts as the
		// visitor.
		logInNew("看客");
		// as MsgUserDataActivity opens another user's albums
		Intent albumsIntent = new Intent(RuntimeEnvironment.getApplication(), UserMyAlbumActivity.class);
		albumsIntent.putExtra("target_id", owner);
		albumsIntent.putExtra("type", 1);
		Activity albums = launch(albumsIntent);
		ListView list = albums.findViewById(R.id.xlv_album_list);
		idleUntil(() -> texts(list).contains("海边"));
		Activity detail = launch(clickRow(list, "海边"));
		GridView grid = grid(detail);
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping the second cell opens the preview at index 1; the title shows the one-based
		// position over the count, so it reads 2 of 3 and becomes 3 of 3 after paging to index 2.
		grid.getChildAt(1).performClick();
		Intent previewIntent = nextStarted();
		assertEquals(AlbumCommentPreViewAcitivy.class.getName(), previewIntent.getComponent().getClassName());
		Activity preview = launch(previewIntent);
		View root = preview.getWindow().getDecorView();
		assertEquals("2/3", text(root, R.id.activity_title_id));
		((android.support.v4.view.ViewPager) preview.findViewById(R.id.view_pager)).setCurrentItem(2);
		assertEquals("3/3", text(root, R.id.activity_title_id));

		// 赞和评论经 https:// 的地址发出
		long photoId = ((PhotoModel) ((List<?>) previewIntent.getSerializableExtra("photoes")).get(2)).getPhoto_id();
		// The photoes list in the intent is in grid order, so its index 2 is the photo on screen
		// after paging; its id is used to check the server.
		preview.findViewById(R.id.cb_zan).performClick();
		// The praise count changes on screen at once, while the server's count is awaited
		// separately.
		assertEquals("1", text(root, R.id.tv_zan_count));
		idleUntil(() -> as("photo/getPhotoTitle", "photo_id", String.valueOf(photoId)).getJSONObject("data").getIntValue("praise_count") == 1);
		preview.findViewById(R.id.iv_comment).performClick();
		type(preview, R.id.chat_content_et, "蓝色真好看");
		preview.findViewById(R.id.rl_send).performClick();
		idleUntil(() -> text(root, R.id.tv_comment_count).equals("1"));
		// mypraise is read with the visitor's session, so a value of 1 means this user's praise
		// was stored.
		assertEquals(1, as("photo/getPhotoTitle", "photo_id", String.valueOf(photoId)).getJSONObject("data").getIntValue("mypraise"));
		JSONObject comment = as("photo/getPhotoComment", "photo_id", String.valueOf(photoId), "page", "0", "row", "20")
				.getJSONArray("data").getJSONObject(0);
		assertEquals("蓝色真好看", comment.getString("content"));
		assertEquals("看客", comment.getString("nickname"));

		// 更多 → 保存：看着的第三张存到手机上
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String shown = ((PhotoModel) ((List<?>) previewIntent.getSerializableExtra("photoes")).get(2)).getPhoto_img();
		idleUntil(() -> MyApp.getCCBmp().getBitmapFromCache(shown) != null);
		preview.findViewById(R.id.iv_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast text is a prefix followed by the saved file's path, so cutting off the prefix
		// gives the file to decode.
		assertTrue(toast, toast.startsWith("以保存到" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/selsavan/IMGS/"));
		// 存成与 .jpg 名字相符的 JPEG；JPEG 有损，纯蓝存下后只是接近纯蓝
		BitmapFactory.Options saved = new BitmapFactory.Options();
		// The decode options record the file's real format, which is then checked against the .jpg
		// name.
		int pixel = BitmapFactory.decodeFile(toast.substring("以保存到".length()), saved).getPixel(30, 20);
		assertEquals("image/jpeg", saved.outMimeType);
		// JPEG is lossy, so each channel is allowed a margin of 8 around pure blue instead of an
		// exact match.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) < 8 && Color.green(pixel) < 8 && Color.blue(pixel) > 247);

		// 更多 → 举报，选一个原因
		preview.findViewById(R.id.iv_more).performClick();
		// The report item opens a second dialog with the reasons, so the latest dialog is read
		// again.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		ListView reasons = report.findViewById(R.id.lv_report);
		idleUntil(() -> texts(reasons).contains("广告骚扰"));
		child(reasons, "广告骚扰").performClick();
		waitToast("举报成功");
	}

	/**
	 * Three PNGs are written to the phone's camera folder, the photo picker is opened from the
	 * publish screen, three are picked and one is dropped in the preview, the other two are
	 * uploaded, and then one of those is deleted from the album.
	 */
	@Test
	public void addsPhotosFromThePhoneToAnAlbumAndDeletesOne() throws Exception {
		logInNew("晒图的人");
		as("album/createAlbum", "album_name", "我的家", "album_desc", "家里", "is_password", "0", "password", "",
				"is_comment", "1", "is_praise", "1", "is_notice", "0", "cover", "");
		String first = phonePhoto("IMG_1.png", Color.RED, 1000000L);
		String second = phonePhoto("IMG_2.png", Color.GREEN, 2000000L);
		String third = phonePhoto("IMG_3.png", Color.BLUE, 3000000L);
		Activity albums = launch(new Intent(RuntimeEnvironment.getApplication(), UserMyAlbumActivity.class));
		ListView list = albums.findViewById(R.id.xlv_album_list);
		idleUntil(() -> texts(list).contains("我的家"));
		Activity detail = launch(clickRow(list, "我的家"));
		// The photo count label reads zero before anything is added.
		idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_photo_count).equals("0张"));
		detail.findViewById(R.id.tv_add_photo).performClick();
		Activity publish = launch(nextStarted());
		ListView targets = publish.findViewById(R.id.lv_album_list);
		idleUntil(() -> texts(targets).contains("我的家"));

		// 从手机里选三张，预览时去掉一张
		publish.findViewById(R.id.rl_added).performClick();
		Intent pickerIntent = nextStarted();
		Activity picker = launch(pickerIntent);
		GridView shots = picker.findViewById(R.id.id_gridView);
		// The picker grid has four children for three files because its first item is an empty
		// string in front of the file paths.
		idleUntil(() -> shots.getChildCount() == 4);
		assertEquals(Arrays.asList("", third, second, first), Arrays.asList(shots.getAdapter().getItem(0),
				shots.getAdapter().getItem(1), shots.getAdapter().getItem(2), shots.getAdapter().getItem(3)));
		// Cells 1 to 3 are the three photos; cell 0 is skipped.
		for (int i = 1; i <= 3; i++) {
			shots.getChildAt(i).findViewById(R.id.id_item_image).performClick();
		}
		assertEquals("确定 (3)", text(picker.getWindow().getDecorView(), R.id.btn_sure_tv));
		picker.findViewById(R.id.btn_preview_id).performClick();
		Intent previewIntent = nextStarted();
		Activity preview = launch(previewIntent);
		assertEquals("1/3", text(preview.getWindow().getDecorView(), R.id.activity_title_id));
		// Tapping the selection mark in the preview unselects the photo on the first page, and
		// confirming sends the smaller selection back, so the picker's button then counts two.
		preview.findViewById(R.id.selected_iv_id).performClick();
		preview.findViewById(R.id.btn_sure_id).performClick();
		back(picker, previewIntent, preview);
		assertEquals("确定 (2)", text(picker.getWindow().getDecorView(), R.id.btn_sure_tv));
		picker.findViewById(R.id.btn_sure_id).performClick();
		back(publish, pickerIntent, picker);
		GridView picked = publish.findViewById(R.id.gv_photos);
		assertEquals(View.VISIBLE, picked.getVisibility());
		assertEquals(3, picked.getAdapter().getCount()); // 两张和“添加”格

		// 选相册，上传，相册页的格子里是这两张
		tapRow(targets, "我的家");
		// Uploading goes to the album chosen in the targets list; a successful upload starts a
		// fresh album screen.
		publish.findViewById(R.id.tv_add_album).performClick();
		waitToast("上传成功");
		Activity filled = launch(nextStarted());
		GridView grid = grid(filled);
		assertEquals("2张", text(filled.getWindow().getDecorView(), R.id.tv_photo_count));
		assertEquals(2, grid.getAdapter().getCount());
		// The album screen lists the two photos; the first will be deleted and the second kept.
		String gone = ((PhotoModel) grid.getAdapter().getItem(0)).getPhoto_img();
		String kept = ((PhotoModel) grid.getAdapter().getItem(1)).getPhoto_img();
		// The stored file keeps the 120-pixel width that phonePhoto gave the phone file.
		assertEquals(120, BitmapFactory.decodeStream(new URL(kept).openStream()).getWidth());

		// 管理 → 选中一张 → 删除
		manage(filled, R.id.tv_manage);
		// Manage mode shows a checkbox on each cell; tapping the cell afterwards selects it for
		// deletion.
		idleUntil(() -> grid(filled).getChildAt(0).findViewById(R.id.cb_select).isShown());
		grid(filled).getChildAt(0).performClick();
		// In manage mode this button deletes the selection, as the falling photo count shows.
		filled.findViewById(R.id.rl_cancel).performClick();
		idleUntil(() -> text(filled.getWindow().getDecorView(), R.id.tv_photo_count).equals("1张"));
		idleUntil(() -> grid(filled).getAdapter().getCount() == 1);
		assertEquals(kept, ((PhotoModel) grid(filled).getAdapter().getItem(0)).getPhoto_img());
		// Once deleted, the photo's file URL answers 404.
		idleUntil(() -> ((HttpURLConnection) new URL(gone).openConnection()).getResponseCode() == 404);
	}

	/**
	 * A neighbour who is registered but not logged in comments on the photographer's photo. The
	 * photographer then praises the photo, comments on it, and replies twice in the reply thread,
	 * and the test checks how replies appear on both screens and that they are not counted as
	 * comments.
	 */
	@Test
	public void commentsAndRepliesOnAPhoto() throws Exception {
		// The session_id returned by register lets post() act as the neighbour while MyApp still
		// holds the photographer's session.
		JSONObject neighbour = register(newPhone(), "abc123", "邻居乙");
		logInNew("摄影师");
		JSONObject photo = photoIn(album("夜景", "1", "1", ""), upload(Color.DKGRAY));
		long photoId = photo.getLongValue("photo_id");
		// parent_id 0 makes this a top-level comment; its id is needed later as the parent of a
		// reply.
		JSONObject first = post("photo/commentPhoto", "photo_id", String.valueOf(photoId), "album_id", photo.getString("album_id"),
				"parent_id", "0", "target_user_id", String.valueOf(myId()), "content", "灯光真美",
				"sessionid", neighbour.getString("session_id")).getJSONObject("data");
		// as the preview opens it
		Activity detail = comments(photoId, photo.getLongValue("album_id"));
		View root = detail.getWindow().getDecorView();
		ListView comments = detail.findViewById(R.id.xlv_album);
		idleUntil(() -> text(root, R.id.tv_user_name).equals("摄影师") && all(comments).contains("灯光真美"));
		assertEquals("1评论", text(root, R.id.tv_comment_count));
		// The photo count label is compared exactly, trailing spaces included.
		assertEquals("上传1张照片到:  ", text(root, R.id.tv_photo_count));
		assertEquals("夜景", text(root, R.id.tv_album_name));

		detail.findViewById(R.id.iv_dianzan).performClick();
		idleUntil(() -> text(root, R.id.tv_praise_count).equals("1赞"));
		detail.findViewById(R.id.iv_pinlun).performClick();
		type(detail, R.id.chat_content_et, "谢谢大家");
		detail.findViewById(R.id.rl_send).performClick();
		idleUntil(() -> all(comments).contains("谢谢大家") && text(root, R.id.tv_comment_count).equals("2评论"));

		// 点邻居的评论 → 回复，进到这条评论的回复页
		tapRow(comments, "灯光真美");
		// Tapping a comment row shows a popup; its reply item opens the reply screen for that
		// comment.
		popup().findViewById(R.id.ll_reply).performClick();
		Intent repliesIntent = nextStarted();
		// The reply screen receives the tapped comment's model, whose id matches the id the server
		// returned.
		assertEquals(first.getLongValue("id"), ((com.selsavan.model.AlbumCommentModel) repliesIntent.getSerializableExtra("comment")).getId());
		Activity replies = launch(repliesIntent);
		ListView thread = replies.findViewById(R.id.xlv_comment);
		assertEquals("灯光真美", text(replies.getWindow().getDecorView(), R.id.content_tv));
		type(replies, R.id.chat_content_et, "在江边拍的");
		replies.findViewById(R.id.rl_send).performClick();
		idleUntil(() -> all(thread).contains("在江边拍的"));
		// The neighbour's reply is posted directly with the first comment as its parent;
		// autoRefresh then reloads the thread so the reply shows up.
		post("photo/commentPhoto", "photo_id", String.valueOf(photoId), "album_id", photo.getString("album_id"),
				"parent_id", first.getString("id"), "target_user_id", String.valueOf(myId()), "content", "哪个江边？",
				"sessionid", neighbour.getString("session_id"));
		((XListView) thread).autoRefresh();
		// In the thread, a reply reads as the reply marker and target nickname, then a colon and
		// the text with no space.
		idleUntil(() -> all(thread).contains("回复 摄影师:哪个江边？"));
		// 点邻居的回复再回复他
		tapRow(thread, "哪个江边？");
		// Replying from a reply's popup targets that reply's author, so the new reply names the
		// neighbour.
		popup().findViewById(R.id.ll_reply).performClick();
		type(replies, R.id.chat_content_et, "滨江公园");
		replies.findViewById(R.id.rl_send).performClick();
		idleUntil(() -> all(thread).contains("回复 邻居乙:滨江公园"));

		// 评论页上，邻居的评论下面是这三条回复；评论数仍只数评论
		Activity again = comments(photoId, photo.getLongValue("album_id"));
		ListView list = again.findViewById(R.id.xlv_album);
		idleUntil(() -> all(list).contains("摄影师 回复 邻居乙: 滨江公园"));
		assertTrue(all(list).contains("摄影师: 在江边拍的"));
		assertTrue(all(list).contains("邻居乙 回复 摄影师: 哪个江边？"));
		// Two top-level comments and three replies still give a count of two.
		assertEquals("2评论", text(again.getWindow().getDecorView(), R.id.tv_comment_count));
		assertEquals("1赞", text(again.getWindow().getDecorView(), R.id.tv_praise_count));
	}

	/**
	 * A visitor sees another user's password-protected album locked without a cover, is refused
	 * with a wrong password, and gets in with the right one to a read-only album screen.
	 */
	@Test
	public void anotherUsersPrivateAlbumAsksForItsPassword() throws Exception {
		long owner = logInNew("有秘密的人");
		// The album helper sends the password as its MD5 digest, just as the create screen does.
		photoIn(album("日记", "1", "1", "2468"), upload(Color.YELLOW));
		logInNew("访客");
		// as MsgUserDataActivity opens another user's albums
		Intent albumsIntent = new Intent(RuntimeEnvironment.getApplication(), UserMyAlbumActivity.class);
		albumsIntent.putExtra("target_id", owner);
		albumsIntent.putExtra("type", 1);
		Activity albums = launch(albumsIntent);
		// With type 1 and a target_id the list screen takes the title for someone else's albums.
		assertEquals("TA的相册", text(albums.getWindow().getDecorView(), R.id.activity_head_title_id));
		ListView list = albums.findViewById(R.id.xlv_album_list);
		idleUntil(() -> texts(list).contains("日记"));
		View row = child(list, "日记");
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_lock_icon).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_album_cover).getVisibility());
		Intent askIntent = clickRow(list, "日记");
		Activity ask = launch(askIntent);
		type(ask, R.id.et_password, "1357");
		ask.findViewById(R.id.tv_head_right).performClick();
		// A wrong password only shows a toast and starts no screen.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(ask).getNextStartedActivity());
		type(ask, R.id.et_password, "2468");
		ask.findViewById(R.id.tv_head_right).performClick();
		Activity detail = launch(nextStarted());
		assertEquals(1, grid(detail).getAdapter().getCount());
		// The visitor's album screen hides the manage button and the add-photo button.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_head_right).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_add_photo).getVisibility());
	}

	/**
	 * Opens one uploaded photo in the full-screen viewer the way a post's picture opens it, then
	 * saves it and checks the saved file.
	 */
	@Test
	public void showsAPhotoFullScreenAndSavesItToThePhone() throws Exception {
		logInNew("存图的人");
		String url = photoIn(album("风景", "1", "1", ""), upload(Color.CYAN)).getString("photo_img");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as PostPicAdapter opens a picture
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.selsavan.activity.PhotoDetailActivity.class);
		// photoType 3 with a list of pic models built from one URL at 200 by 200 is what this
		// viewer is given when opened from a post.
		intent.putExtra("photoType", 3);
		intent.putExtra("pagenum", 0);
		intent.putExtra("pics", (java.io.Serializable) com.selsavan.model.PostPicModel.getPicModels(Arrays.asList(url), 200, 200));
		Activity full = launch(intent);
		assertEquals("1/1", text(full.getWindow().getDecorView(), R.id.photo_detail_name_id));
		// As in the preview, saving is tried only once the image is in the bitmap cache.
		idleUntil(() -> MyApp.getCCBmp().getBitmapFromCache(url) != null);
		full.findViewById(R.id.download_photo_id).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("以保存到" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/selsavan/IMGS/"));
		Bitmap saved = BitmapFactory.decodeFile(toast.substring("以保存到".length()));
		// The saved file is 60 pixels wide and keeps the exact cyan at (30, 20), so this save
		// leaves the pixel unchanged, unlike the preview's JPEG save.
		assertEquals(60, saved.getWidth());
		assertEquals(Color.CYAN, saved.getPixel(30, 20));
	}

	/**
	 * Adds 21 single-photo batches to one album and checks that the album screen first shows 20
	 * batches, loads the 21st through the footer, and lists newer batches first.
	 */
	@Test
	public void theAlbumScreenShowsTwentyBatchesAndLoadsMoreOnRequest() throws Exception {
		logInNew("常拍照的人");
		JSONObject album = album("每天", "1", "1", "");
		String url = upload(Color.MAGENTA);
		for (int i = 0; i < 21; i++) {
			as("photo/addPhotoToAlbum", "album_id", album.getString("album_id"), "album_name", "每天", "address", "",
					"photos", JSONArray.toJSONString(Arrays.asList(url)));
		}
		Activity detail = launch(detailOf(album));
		ListView list = detail.findViewById(R.id.xlv_album_detail);
		int frame = 3; // 下拉头、相册头和“查看更多”
		// The adapter count is 23 at first (20 batches plus 3 frame rows) and 24 after loading
		// more.
		idleUntil(() -> list.getAdapter().getCount() == 20 + frame);
		assertEquals("21张", text(detail.getWindow().getDecorView(), R.id.tv_photo_count));
		// Asking the adapter for its last position gives the footer view; its first child is the
		// load-more text.
		TextView more = (TextView) ((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		idleUntil(() -> list.getAdapter().getCount() == 21 + frame);
		// With every batch loaded the footer text hides itself.
		assertEquals(View.GONE, more.getVisibility());
		// 新的批次在前：最后一行是第一次上传的那批
		long firstBatch = ((com.selsavan.model.AlbumPhotosModel) list.getAdapter().getItem(20 + 1)).getPhotosList().get(0).getPhoto_id();
		// Item 2 is the first batch after the two header rows; its photo id being larger than the
		// one further down shows that newer batches come first.
		long newest = ((com.selsavan.model.AlbumPhotosModel) list.getAdapter().getItem(2)).getPhotosList().get(0).getPhoto_id();
		assertTrue(newest > firstBatch);
	}

	/**
	 * Goes through each check on the create screen in turn: missing name, a name that is too
	 * short, missing description, a blank description, and a missing password while the password
	 * toggle is on. It then creates the album and checks what the server stored.
	 */
	@Test
	public void theCreateScreenAsksForANameADescriptionAndThePassword() throws Exception {
		logInNew("新手");
		// as the album list's header opens it
		Activity create = launch(new Intent(RuntimeEnvironment.getApplication(), com.selsavan.activity.UserAlbumCreateUpdateActivity.class)
				.putExtra("action", "createAlbum"));
		create.findViewById(R.id.tv_head_right).performClick();
		assertEquals("请添加相册名称", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.rl_album_name).performClick();
		Intent nameIntent = nextStarted();
		Activity name = launch(nameIntent);
		type(name, R.id.et_album_name, "春");
		name.findViewById(R.id.tv_head_right).performClick();
		// A one-character name is refused with a toast, and the name editor stays open.
		assertEquals("至少2个字", ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing());
		type(name, R.id.et_album_name, "春天");
		name.findViewById(R.id.tv_head_right).performClick();
		back(create, nameIntent, name);
		create.findViewById(R.id.tv_head_right).performClick();
		assertEquals("请添加相册描述", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.rl_album_desc).performClick();
		Intent descIntent = nextStarted();
		Activity desc = launch(descIntent);
		// A description of only spaces counts as empty and is refused.
		type(desc, R.id.et_album_desc, "   ");
		desc.findViewById(R.id.tv_head_right).performClick();
		assertEquals("请输入描述", ShadowToast.getTextOfLatestToast());
		type(desc, R.id.et_album_desc, "花开了");
		desc.findViewById(R.id.tv_head_right).performClick();
		back(create, descIntent, desc);
		create.findViewById(R.id.tb_album_psw).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.et_album_psw).getVisibility());
		create.findViewById(R.id.tv_head_right).performClick();
		// With the toggle on and nothing typed, saving is blocked; turning the toggle off again
		// hides the field and allows saving.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.tb_album_psw).performClick();
		assertEquals(View.GONE, create.findViewById(R.id.et_album_psw).getVisibility());
		create.findViewById(R.id.tv_head_right).performClick();
		waitToast("创建成功");
		JSONObject made = as("album/getAlbumList", "target_user_id", String.valueOf(myId())).getJSONArray("data").getJSONObject(0);
		assertEquals("春天", made.getString("name"));
		assertEquals("花开了", made.getString("desc"));
		// Because the toggle ended off, the album is stored without a password.
		assertEquals(0, made.getIntValue("is_password"));
	}

	/**
	 * Two top-level comments and one reply are made on the first of two photos, and both users
	 * praise it. The test checks the counts on the album screen and on the photo cell, deleting
	 * from the comments screen, deleting a comment together with its replies, and withdrawing a
	 * praise.
	 */
	@Test
	public void commentCountsLeaveOutRepliesAndDropWithTheirComment() throws Exception {
		JSONObject neighbour = register(newPhone(), "abc123", "邻居丙");
		logInNew("被评论的人");
		JSONObject album = album("花", "1", "1", "");
		JSONObject photo = photoIn(album, upload(Color.RED), upload(Color.GREEN));
		// Key/value pairs that are reused as form fields: on[1] is the photo id and on[3] the
		// album id.
		String[] on = { "photo_id", photo.getString("photo_id"), "album_id", album.getString("album_id") };
		comment(on, "0", "第一张", MyApp.getInstance().getSessionid());
		String theirs = comment(on, "0", "真香", neighbour.getString("session_id")).getString("id");
		comment(on, theirs, "是啊", MyApp.getInstance().getSessionid());
		// The neighbour praises through post with their own session, and the owner through as, so
		// two different users praise the photo.
		post("photo/praisePhoto", on[0], on[1], on[2], on[3], "sessionid", neighbour.getString("session_id"));
		as("photo/praisePhoto", on);
		// 相册页：评论数不含回复，赞数是两人
		Activity detail = launch(detailOf(album));
		View head = detail.getWindow().getDecorView();
		// The comment count is two because the reply is left out; the praise count is the two
		// users.
		idleUntil(() -> text(head, R.id.tv_comment_count).equals("2条") && text(head, R.id.tv_praise_count).equals("2"));
		View cell = grid(detail).getChildAt(0);
		assertEquals("2", text(cell, R.id.tv_comment_count));
		assertEquals("2", text(cell, R.id.tv_fav_count));

		// 评论页上删掉自己的评论（只有自己的评论有“删除”）
		Activity comments = comments(photo.getLongValue("photo_id"), album.getLongValue("album_id"));
		ListView list = comments.findViewById(R.id.xlv_album);
		idleUntil(() -> all(list).contains("第一张") && all(list).contains("真香"));
		tapRow(list, "第一张");
		// On your own comment the popup hides report; its cancel item deletes the comment here.
		assertEquals(View.GONE, popup().findViewById(R.id.tv_report).getVisibility());
		popup().findViewById(R.id.tv_cancel).performClick();
		idleUntil(() -> !all(list).contains("第一张"));
		assertEquals("1评论", text(comments.getWindow().getDecorView(), R.id.tv_comment_count));
		tapRow(list, "真香");
		// On someone else's comment the delete item is hidden.
		assertEquals(View.GONE, popup().findViewById(R.id.tv_cancel).getVisibility());

		// 相册主人删掉邻居的评论，回复随之没了；再赞一次是取消
		as("photo/delPhotoComment", "comment_id", theirs, "album_id", on[3]);
		assertTrue(as("photo/getPhotoComment", "photo_id", on[1], "page", "0", "row", "20").getJSONArray("data").isEmpty());
		assertTrue(as("photo/getPhotoSubComment", "photo_id", on[1], "comment_id", theirs, "page", "0", "row", "20").getJSONArray("data").isEmpty());
		// The same user praising a second time withdraws the praise, so the count falls from 2 to
		// 1.
		as("photo/praisePhoto", on);
		JSONObject title = as("photo/getAlbumTitle", "album_id", on[3]).getJSONObject("data");
		assertEquals(0, title.getIntValue("comment_count"));
		assertEquals(1, title.getIntValue("praise_count"));
	}

	/**
	 * An album with comments and praises turned off hides every count and button for them, on the
	 * album screen, on the photo cell and in the preview, and the server refuses both actions with
	 * a message.
	 */
	@Test
	public void anAlbumClosedToCommentsAndPraisesHidesAndRefusesThem() throws Exception {
		logInNew("安静的人");
		JSONObject album = album("书房", "0", "0", "");
		JSONObject photo = photoIn(album, upload(Color.GRAY));
		Activity detail = launch(detailOf(album));
		View head = detail.getWindow().getDecorView();
		idleUntil(() -> text(head, R.id.tv_photo_count).equals("1张"));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_comment_count).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_praise_count).getVisibility());
		View cell = grid(detail).getChildAt(0);
		assertEquals(View.GONE, cell.findViewById(R.id.ll_fav).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.ll_comment).getVisibility());
		assertFalse(cell.findViewById(R.id.tv_fav_count).isShown());
		cell.performClick();
		Activity preview = launch(nextStarted());
		assertEquals(View.GONE, preview.findViewById(R.id.cb_zan).getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.iv_comment).getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.rl_bottom).getVisibility());
		String[] on = { "photo_id", photo.getString("photo_id"), "album_id", album.getString("album_id"),
				"sessionid", MyApp.getInstance().getSessionid() };
		// concat adds the comment fields to the shared photo, album and session pairs.
		assertEquals("该相册不允许评论", post("photo/commentPhoto", concat(on, "parent_id", "0", "target_user_id", "0", "content", "嗨")).getString("msg"));
		assertEquals("该相册不允许点赞", post("photo/praisePhoto", on).getString("msg"));
	}

	/**
	 * A passer-by's attempts to edit or delete the owner's album, add or delete its photos, or
	 * delete the owner's comment each get a refusal message, and the photo stays. Then a user with
	 * no albums shows the empty-list message.
	 */
	@Test
	public void onlyTheOwnerChangesAnAlbumItsPhotosAndOthersComments() throws Exception {
		long owner = logInNew("物主");
		JSONObject album = album("收藏", "1", "1", "");
		JSONObject photo = photoIn(album, upload(Color.BLACK));
		String comment = comment(new String[] { "photo_id", photo.getString("photo_id"), "album_id", album.getString("album_id") },
				"0", "我的", MyApp.getInstance().getSessionid()).getString("id");
		logInNew("路人");
		String[] me = { "sessionid", MyApp.getInstance().getSessionid(), "album_id", album.getString("album_id") };
		assertEquals("只能编辑自己的相册", post("album/updateAlbumInfo", concat(me, "album_name", "我的了")).getString("msg"));
		assertEquals("只能删除自己的相册", post("album/deleteAlbum", me).getString("msg"));
		assertEquals("只能往自己的相册里添加相片", post("photo/addPhotoToAlbum", concat(me, "photos", "[\"http://oss.example/selsavan/x.jpg\"]")).getString("msg"));
		assertEquals("只能删除自己相册里的相片", post("photo/deletePhoto", concat(me, "photo_ids", "[\"" + photo.getString("photo_id") + "\"]")).getString("msg"));
		assertEquals("只能删除自己的评论", post("photo/delPhotoComment", concat(me, "comment_id", comment)).getString("msg"));
		// The photo count is read with the passer-by's session and is still 1, so the refused
		// delete removed nothing.
		assertEquals(1, as("photo/getAlbumTitle", "album_id", album.getString("album_id")).getJSONObject("data").getIntValue("photo_count"));
		// 没有相册的人，他的相册页这样说
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMyAlbumActivity.class);
		// The passer-by is logged in now, so myId() differs from owner and a newly registered user
		// with no albums is used as the target.
		intent.putExtra("target_id", myId() == owner ? 0 : register(newPhone(), "abc123").getLongValue("user_id"));
		intent.putExtra("type", 1);
		ListView list = launch(intent).findViewById(R.id.xlv_album_list);
		idleUntil(() -> texts(list).contains("TA还没上传过照片"));
	}

	/**
	 * A comment notice pushed with msgid 8 appears on the notice screen for its album. Tapping it
	 * opens the photo's comments, and coming back removes it both from the screen and from the
	 * stored messages.
	 */
	@Test
	public void aCommentNoticeOpensThePhotosComments() throws Exception {
		JSONObject neighbour = register(newPhone(), "abc123", "邻居丁");
		logInNew("收到提醒的人");
		JSONObject album = album("小狗", "1", "1", "");
		JSONObject photo = photoIn(album, upload(Color.LTGRAY));
		comment(new String[] { "photo_id", photo.getString("photo_id"), "album_id", album.getString("album_id") },
				"0", "好可爱", neighbour.getString("session_id"));
		// 推送服务送来这条评论的提醒（msgid 8）
		JSONObject notice = new JSONObject();
		notice.put("msgid", 8);
		// The notice data is built with row, then turned into a JSON string and parsed back into a
		// JSONObject.
		notice.put("data", JSONObject.parseObject(JSONObject.toJSONString(row("assign_id", album.getLongValue("album_id"),
				"photo_id", photo.getLongValue("photo_id"), "user_id", neighbour.getLongValue("user_id"), "nickname", "邻居丁",
				"content", "好可爱", "img", photo.getString("photo_img"), "title", "小狗"))));
		cn.jpush.android.api.JPushInterface.deliverCustomMessage(RuntimeEnvironment.getApplication(), notice.toJSONString(), null);
		// Idling the main looper lets any work the delivery queued there run before the notice
		// screen opens.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// as MessageNotifyAdapter opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.selsavan.activity.PhotoCommentNotifyActivity.class);
		intent.putExtra("assignid", album.getLongValue("album_id"));
		intent.putExtra("msgcount", 1);
		intent.putExtra("name", "小狗");
		Activity notices = launch(intent);
		assertEquals("小狗", text(notices.getWindow().getDecorView(), R.id.activity_head_title_id));
		ListView list = notices.findViewById(R.id.xlv_comment);
		idleUntil(() -> texts(list).contains("邻居丁: 好可爱"));
		child(list, "邻居丁: 好可爱").findViewById(R.id.rl_item).performClick();
		Intent detailIntent = nextStarted();
		// The notice row opens the comments of the photo named in the notice.
		assertEquals(photo.getLongValue("photo_id"), detailIntent.getLongExtra("photo_id", 0));
		Activity detail = launch(detailIntent);
		ListView comments = detail.findViewById(R.id.xlv_album);
		idleUntil(() -> all(comments).contains("好可爱"));
		detail.onBackPressed();
		back(notices, detailIntent, detail);
		idleUntil(() -> !texts(list).contains("好可爱"));
		// After viewing, no child messages remain stored for this album id.
		assertTrue(MyApp.getInstance().getChildMessageByAssignId(album.getLongValue("album_id"), 0, 20).isEmpty());
	}

	// ---- helpers ----

	/** The album screen as the album list opens it for the logged-in user's album. */
	private static Intent detailOf(JSONObject album) {
		// target_id is the logged-in user's own id, so tests using this intent open an album they
		// own.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.selsavan.activity.UserAlbumDetailActivity.class);
		intent.putExtra("album_id", album.getLongValue("album_id"));
		intent.putExtra("name", album.getString("name"));
		intent.putExtra("target_id", myId());
		return intent;
	}

	/** A comment (parent "0") or a reply on the photo, sent from the session's device; returns it. */
	private static JSONObject comment(String[] on, String parent, String content, String session) throws Exception {
		// target_user_id is 0 for every comment made here; passing the session explicitly lets
		// either user comment.
		JSONObject answer = post("photo/commentPhoto", concat(on, "parent_id", parent, "target_user_id", "0",
				"content", content, "sessionid", session));
		// The whole answer is used as the assert message so a refusal shows why.
		assertEquals(answer.toString(), 0, answer.getIntValue("code"));
		return answer.getJSONObject("data");
	}

	/**
	 * Joins two arrays of form pairs: copyOf pads a to the full length with nulls, and arraycopy
	 * fills the tail with b, so {a, b} plus {c} gives {a, b, c}.
	 */
	private static String[] concat(String[] a, String... b) {
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** An album of the logged-in user made through the create path, as the create screen sends it (password as its digest). */
	private static JSONObject album(String name, String comments, String praises, String password) throws Exception {
		// is_password is 1 only for a non-empty password, and the description is the name with a
		// fixed suffix.
		return as("album/createAlbum", "album_name", name, "album_desc", name + "的照片", "cover", "",
				"is_password", password.isEmpty() ? "0" : "1", "password", MD5Util.get32MD5(password),
				"is_comment", comments, "is_praise", praises, "is_notice", "0").getJSONObject("data");
	}

	/** Adds the uploaded pictures to the album as one batch; returns the first photo. */
	private static JSONObject photoIn(JSONObject album, String... urls) throws Exception {
		as("photo/addPhotoToAlbum", "album_id", album.getString("album_id"), "album_name", album.getString("name"),
				"address", "", "photos", JSONArray.toJSONString(Arrays.asList(urls)));
		// Reads back page 0 of the album's batches and takes the first photo of the first batch;
		// as the paging test shows, newer batches come first, so this is the batch just added.
		JSONArray groups = as("photo/getPhotos", "album_id", album.getString("album_id"), "page", "0", "row", "20").getJSONArray("data");
		return groups.getJSONObject(0).getJSONArray("photosList").getJSONObject(0);
	}

	/** The texts of all the list's rows, also those scrolled out of sight. */
	private static String all(ListView list) {
		// getView with a null recycled view builds every row, including rows scrolled off screen.
		// The texts are joined with no separator, so a contains check could match across two rows.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** The comment popup last shown. */
	private static View popup() {
		// Comment and reply popups are PopupWindows rather than dialogs, so they are found through
		// the application's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A new user, registered and logged in on the login screen; returns the user's id. */
	private static long logInNew(String nickname) throws Exception {
		// Every test user has the same password; the id returned is whatever MyApp holds after
		// logging in.
		String phone = newPhone();
		register(phone, "abc123", nickname);
		logIn(phone, "abc123");
		return myId();
	}

	/**
	 * The id of whoever is logged in now, taken from MyApp.
	 */
	private static long myId() {
		return MyApp.getInstance().getUserId_2();
	}

	/** Sends a form as the logged-in user from another of his devices. */
	private static JSONObject as(String path, String... pairs) throws Exception {
		// Appends the current session as a final sessionid pair, so four pairs' worth of strings
		// become six, and fails the test unless the server answers with code 0.
		String[] all = Arrays.copyOf(pairs, pairs.length + 2);
		all[pairs.length] = "sessionid";
		all[pairs.length + 1] = MyApp.getInstance().getSessionid();
		JSONObject answer = post(path, all);
		assertEquals(answer.toString(), 0, answer.getIntValue("code"));
		return answer;
	}

	/** Opens the editor behind the row, types the text and confirms; the editor's answer goes back to the screen. */
	private static void edit(Activity screen, int row, int field, String text) throws Exception {
		// Each name or description row opens its own editor screen, whose confirmed text returns
		// to the calling screen as a result.
		screen.findViewById(row).performClick();
		Intent intent = nextStarted();
		Activity editor = launch(intent);
		type(editor, field, text);
		editor.findViewById(R.id.tv_head_right).performClick();
		back(screen, intent, editor);
	}

	/** The finished screen's result goes back to the screen that started it, as the system does. */
	private static void back(Activity caller, Intent started, Activity finished) throws Exception {
		// The finished screen must have finished itself; its result code and intent reach the
		// caller the way onActivityResult would, and idling lets the caller's follow-up work run.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps one item of the album screen's “管理” dialog, once the album is loaded. */
	private static void manage(Activity detail, int item) throws Exception {
		// The photo count ends with its unit only once the album is loaded, and the dialog is
		// opened only after that.
		idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_photo_count).endsWith("张"));
		detail.findViewById(R.id.tv_head_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	/** The photo grid of the album screen's first batch, once loaded. */
	private static GridView grid(Activity detail) throws Exception {
		// The first loop waits until some visible row holds a grid with cells, and the second
		// returns that grid; the error is thrown only if the grid disappears between the two.
		ListView list = detail.findViewById(R.id.xlv_album_detail);
		idleUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				GridView grid = list.getChildAt(i).findViewById(R.id.gv_photos);
				if (grid != null && grid.getChildCount() > 0) {
					return true;
				}
			}
			return false;
		});
		for (int i = 0; i < list.getChildCount(); i++) {
			GridView grid = list.getChildAt(i).findViewById(R.id.gv_photos);
			if (grid != null && grid.getChildCount() > 0) {
				return grid;
			}
		}
		throw new AssertionError("no photos");
	}

	/** The list's child view that shows the text. */
	private static View child(ListView list, String text) {
		// Only rows laid out on screen are searched, unlike all(). The first row whose text
		// contains the string wins, so a shorter string can match a longer row.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Taps the list row that shows the text; returns the screen it opens. */
	private static Intent clickRow(ListView list, String text) throws Exception {
		// The started intent is returned unlaunched, so the caller decides when and how to launch
		// it.
		tapRow(list, text);
		return nextStarted();
	}

	/**
	 * getPositionForView gives the adapter position including header rows, and performItemClick
	 * runs the list's item click listener rather than the row's own click handler.
	 */
	private static void tapRow(ListView list, String text) {
		View row = child(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** A photo on the phone, as its camera leaves it: a file on its storage, listed by its media store. */
	private static String phonePhoto(String name, int color, long taken) throws Exception {
		// The file is 120 by 90 and filled with one colour. Its modified time is set to the taken
		// value in milliseconds, and the decode check makes sure the write finished before the
		// media store is registered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		file.setLastModified(taken);
		assertEquals(120, BitmapFactory.decodeFile(file.getPath()).getWidth());
		// The provider is registered under the media authority, so queries from the picker reach
		// PhoneMediaStore.
		Robolectric.buildContentProvider(PhoneMediaStore.class).create("media");
		return file.getPath();
	}

	/** The phone's media store: the JPEG and PNG files on its storage with their type, newest first. */
	public static class PhoneMediaStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The selection and order arguments are ignored. The whole of external storage is
			// walked and sorted newest first by modified time, so files at 3000000, 2000000 and
			// 1000000 ms come out in that order.
			List<File> files = new ArrayList<File>();
			collect(Environment.getExternalStorageDirectory(), files);
			Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED });
			for (File file : files) {
				String name = file.getName().toLowerCase();
				String type = name.endsWith(".png") ? "image/png"
						: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : null;
				// The selection arguments are read as the allowed MIME types; when they are null
				// every PNG and JPEG is listed, including files saved by earlier steps.
				if (type != null && (args == null || Arrays.asList(args).contains(type))) {
					// DATE_MODIFIED is given in seconds, so a file at 3000000 ms is listed as
					// 3000.
					cursor.addRow(new Object[] { file.getPath(), type, file.lastModified() / 1000 });
				}
			}
			return cursor;
		}

		private static void collect(File dir, List<File> files) {
			File[] children = dir.listFiles();
			// listFiles can return null for a folder it cannot read, and the loop condition stops
			// at once in that case.
			for (int i = 0; children != null && i < children.length; i++) {
				if (children[i].isDirectory()) {
					collect(children[i], files);
				} else {
					files.add(children[i]);
				}
			}
		}

		@Override
		public String getType(Uri uri) {
			// Beyond query, the provider reports no type and its insert, delete and update methods
			// change nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Tapping the row just past a photo's only comment opens no overlay.
	 */
	@Test
	public void aTapOnTheRowBelowAPhotosCommentsIsIgnored() throws Exception {
		JSONObject neighbour = register(newPhone(), "abc123", "邻居戊");
		logInNew("摄影师");
		JSONObject album = album("湖面", "1", "1", "");
		JSONObject photo = photoIn(album, upload(Color.CYAN));
		comment(new String[] { "photo_id", photo.getString("photo_id"), "album_id", album.getString("album_id") },
				"0", "水真清", neighbour.getString("session_id"));
		Activity detail = comments(photo.getLongValue("photo_id"), album.getLongValue("album_id"));
		ListView comments = detail.findViewById(R.id.xlv_album);
		idleUntil(() -> all(comments).contains("水真清"));
		// With one comment placed right after the header rows, header count plus 1 is the first
		// position past that comment.
		int below = comments.getHeaderViewsCount() + 1;
		comments.performItemClick(comments.getAdapter().getView(below, null, comments), below, below);
		assertEquals(View.GONE, detail.findViewById(R.id.iv_view).getVisibility());
	}

	/**
	 * After a full page of 20 comments, posting a 21st must leave the earliest comment in the list
	 * rather than replacing the page.
	 */
	@Test
	public void aNewCommentUnderAFullPageKeepsTheFirstComments() throws Exception {
		JSONObject neighbour = register(newPhone(), "abc123", "邻居己");
		logInNew("摄影师");
		JSONObject album = album("晚霞", "1", "1", "");
		JSONObject photo = photoIn(album, upload(Color.MAGENTA));
		for (int i = 1; i <= 20; i++) {
			comment(new String[] { "photo_id", photo.getString("photo_id"), "album_id", album.getString("album_id") },
					"0", "第" + i + "条", neighbour.getString("session_id"));
		}
		Activity detail = comments(photo.getLongValue("photo_id"), album.getLongValue("album_id"));
		View root = detail.getWindow().getDecorView();
		ListView comments = detail.findViewById(R.id.xlv_album);
		idleUntil(() -> all(comments).contains("第20条"));
		detail.findViewById(R.id.iv_pinlun).performClick();
		type(detail, R.id.chat_content_et, "颜色真好");
		detail.findViewById(R.id.rl_send).performClick();
		// The test waits for both the new count and for every pending request to be answered, then
		// idles once more so the list has refreshed before it is checked.
		idleUntil(() -> text(root, R.id.tv_comment_count).equals("21评论") && requestsAnswered());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(all(comments).contains("第1条"));
	}

	/**
	 * A photo selected before manage mode is left must not be deleted by a later delete with
	 * nothing selected.
	 */
	@Test
	public void aSelectionLeftWithDeleteModeDeletesNothingLater() throws Exception {
		logInNew("换主意的人");
		JSONObject album = album("花园", "1", "1", "");
		photoIn(album, upload(Color.RED), upload(Color.GREEN));
		Activity detail = launch(detailOf(album));
		View root = detail.getWindow().getDecorView();
		idleUntil(() -> text(root, R.id.tv_photo_count).equals("2张"));
		// 管理 → 选中一张，又点“取消”不删了；再进管理，什么也没选就点删除
		manage(detail, R.id.tv_manage);
		idleUntil(() -> grid(detail).getChildAt(0).findViewById(R.id.cb_select).isShown());
		grid(detail).getChildAt(0).performClick();
		// In manage mode the head button cancels and hides the checkboxes again.
		detail.findViewById(R.id.tv_head_right).performClick();
		idleUntil(() -> !grid(detail).getChildAt(0).findViewById(R.id.cb_select).isShown());
		manage(detail, R.id.tv_manage);
		idleUntil(() -> grid(detail).getChildAt(0).findViewById(R.id.cb_select).isShown());
		detail.findViewById(R.id.rl_cancel).performClick();
		// Deleting with no selection only shows a toast, and the server still counts both photos.
		waitToast("请选择要删除相片");
		assertEquals(2, as("photo/getAlbumTitle", "album_id", album.getString("album_id")).getJSONObject("data").getIntValue("photo_count"));
	}

	/** A photo's comments screen, opened as the preview opens it (praise and comments allowed). */
	private static Activity comments(long photoId, long albumId) throws Exception {
		// Both the praise and comment flags are 1, so every praise and comment control is shown.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.selsavan.activity.AlbumCommentDetialActivity.class);
		intent.putExtra("photo_id", photoId);
		intent.putExtra("album_id", albumId);
		intent.putExtra("is_praise", 1);
		intent.putExtra("is_comment", 1);
		return launch(intent);
	}

	/**
	 * Each of four photo viewers is built, set up and then recreated as a configuration change
	 * would, and must show its picture again afterwards.
	 */
	@Test
	public void thePhotoViewersShowTheirPictureWhenTheSystemRecreatesThem() throws Exception {
		logInNew("转屏看图的人");
		JSONObject photo = photoIn(album("转屏", "1", "1", ""), upload(Color.CYAN));
		// A phone file serves the two viewers that take local paths; the other two take the
		// uploaded photo's URL.
		String file = phonePhoto("turn.png", Color.CYAN, 0);
		Context app = RuntimeEnvironment.getApplication();
		// 四个看图页，如 PostPicAdapter、相册详情、圈子背景页和相册选择页打开它们；转屏后都再显示出图片
		Intent[] viewers = {
				new Intent(app, PhotoDetailActivity.class).putExtra("photoType", 3).putExtra("pics",
						(Serializable) PostPicModel.getPicModels(Arrays.asList(photo.getString("photo_img")), 200, 200)),
				new Intent(app, AlbumCommentPreViewAcitivy.class).putExtra("photoes",
						new ArrayList<PhotoModel>(Arrays.asList(photo.toJavaObject(PhotoModel.class)))),
				new Intent(app, CircleBackgroudPreviewActivity.class).putExtra("photoes",
						new ArrayList<GvPhoto>(Arrays.asList(new GvPhoto(0, false, file)))),
				new Intent(app, PhonePhotoDetailActivity.class).putStringArrayListExtra("pics", new ArrayList<String>(Arrays.asList(file))) };
		for (Intent viewer : viewers) {
			// The activity class is loaded from the intent's component name, so one loop can build
			// all four viewers.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(viewer.getComponent().getClassName()).asSubclass(Activity.class), viewer).setup().recreate();
			idleUntil(() -> {
				ImageView big = screen.get().findViewById(R.id.big_img_id);
				// The viewers use one of two image ids; the picture counts as shown only when it
				// is visible and has a drawable.
				ImageView picture = big != null ? big : (ImageView) screen.get().findViewById(R.id.pic_iv);
				return picture != null && picture.isShown() && picture.getDrawable() != null;
			});
			// Each viewer is paused, stopped and destroyed before the next one is built.
			screen.pause().stop().destroy();
		}
	}
}
