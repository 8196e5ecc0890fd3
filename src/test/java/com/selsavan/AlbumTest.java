package com.selsavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.AlbumCommentPreViewAcitivy;
import com.selsavan.activity.UserMyAlbumActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.PhotoModel;
import com.selsavan.util.OssFileUrlParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Albums and photos: create, edit and delete an album, add photos from the phone, look at, praise and comment on them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest extends AppTest {
	@Test
	public void createsRenamesEditsAndDeletesAnAlbum() throws Exception {
		logInNew("相册主人");
		Intent albumsIntent = new Intent(RuntimeEnvironment.getApplication(), UserMyAlbumActivity.class); // as UserMineAdapter
		Activity albums = launch(albumsIntent);
		ListView list = albums.findViewById(R.id.xlv_album_list);
		idleUntil(() -> texts(list).contains("还没有相册"));
		child(list, "+ 创建相册").performClick();
		Intent createIntent = nextStarted();
		assertEquals("createAlbum", createIntent.getStringExtra("action"));
		Activity create = launch(createIntent);
		edit(create, R.id.rl_album_name, R.id.et_album_name, "春游");
		edit(create, R.id.rl_album_desc, R.id.et_album_desc, "三月的公园");
		create.findViewById(R.id.tb_album_psw).performClick();
		type(create, R.id.et_album_psw, "2468");
		create.findViewById(R.id.tb_album_comment).performClick();
		create.findViewById(R.id.tb_album_zan).performClick();
		create.findViewById(R.id.tv_head_right).performClick();
		waitToast("创建成功");
		back(albums, createIntent, create);
		idleUntil(() -> texts(list).contains("春游"));
		assertEquals(View.VISIBLE, child(list, "春游").findViewById(R.id.iv_lock_icon).getVisibility());

		// 相册页的“管理”里编辑：改名、改描述、不再私密
		Intent detailIntent = clickRow(list, "春游");
		Activity detail = launch(detailIntent);
		View head = detail.getWindow().getDecorView();
		idleUntil(() -> text(head, R.id.tv_alnum_desc).equals("三月的公园"));
		Intent editIntent = manage(detail, R.id.tv_edit);
		assertEquals("updateAlbum", editIntent.getStringExtra("action"));
		Activity edit = launch(editIntent);
		assertEquals("春游", text(edit.getWindow().getDecorView(), R.id.tv_album_name));
		edit(edit, R.id.rl_album_name, R.id.et_album_name, "秋游");
		edit(edit, R.id.rl_album_desc, R.id.et_album_desc, "十月的山");
		edit.findViewById(R.id.tb_album_psw).performClick();
		edit.findViewById(R.id.tv_head_right).performClick();
		waitToast("修改成功");
		back(detail, editIntent, edit);
		assertTrue(detail.isFinishing());
		back(albums, detailIntent, detail);
		idleUntil(() -> texts(list).contains("秋游") && texts(list).contains("十月的山"));
		assertEquals(View.GONE, child(list, "秋游").findViewById(R.id.iv_lock_icon).getVisibility());

		// 编辑页的“删除相册”，确认后回到空的相册列表
		detailIntent = clickRow(list, "秋游");
		detail = launch(detailIntent);
		editIntent = manage(detail, R.id.tv_edit);
		edit = launch(editIntent);
		edit.findViewById(R.id.tv_album_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		waitToast("删除成功");
		back(detail, editIntent, edit);
		back(albums, detailIntent, detail);
		idleUntil(() -> texts(list).contains("还没有相册") && !texts(list).contains("秋游"));
		assertTrue(as("album/getAlbumList", "target_user_id", String.valueOf(myId())).getJSONArray("data").isEmpty());
	}

	@Test
	public void pagesPraisesCommentsAndReportsInThePreview() throws Exception {
		long owner = logInNew("摄影师");
		JSONObject album = as("album/createAlbum", "album_name", "海边", "album_desc", "夏天", "is_password", "0",
				"password", "", "is_comment", "1", "is_praise", "1", "is_notice", "0", "cover", "").getJSONObject("data");
		as("photo/addPhotoToAlbum", "album_id", album.getString("album_id"), "album_name", "海边", "address", "",
				"photos", JSONArray.toJSONString(Arrays.asList(upload(Color.RED), upload(Color.GREEN), upload(Color.BLUE))));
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
		preview.findViewById(R.id.cb_zan).performClick();
		assertEquals("1", text(root, R.id.tv_zan_count));
		idleUntil(() -> as("photo/getPhotoTitle", "photo_id", String.valueOf(photoId)).getJSONObject("data").getIntValue("praise_count") == 1);
		preview.findViewById(R.id.iv_comment).performClick();
		type(preview, R.id.chat_content_et, "蓝色真好看");
		preview.findViewById(R.id.rl_send).performClick();
		idleUntil(() -> text(root, R.id.tv_comment_count).equals("1"));
		assertEquals(1, as("photo/getPhotoTitle", "photo_id", String.valueOf(photoId)).getJSONObject("data").getIntValue("mypraise"));
		JSONObject comment = as("photo/getPhotoComment", "photo_id", String.valueOf(photoId), "page", "0", "row", "20")
				.getJSONArray("data").getJSONObject(0);
		assertEquals("蓝色真好看", comment.getString("content"));
		assertEquals("看客", comment.getString("nickname"));

		// 更多 → 举报，选一个原因
		preview.findViewById(R.id.iv_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		ListView reasons = report.findViewById(R.id.lv_report);
		idleUntil(() -> texts(reasons).contains("广告骚扰"));
		child(reasons, "广告骚扰").performClick();
		waitToast("举报成功");
	}

	// ---- helpers ----

	/** A new user, registered and logged in on the login screen; returns the user's id. */
	private static long logInNew(String nickname) throws Exception {
		String phone = newPhone();
		register(phone, "abc123", nickname);
		logIn(phone, "abc123");
		return myId();
	}

	private static long myId() {
		return MyApp.getInstance().getUserId_2();
	}

	/** Sends a form as the logged-in user from another of his devices. */
	private static JSONObject as(String path, String... pairs) throws Exception {
		String[] all = Arrays.copyOf(pairs, pairs.length + 2);
		all[pairs.length] = "sessionid";
		all[pairs.length + 1] = MyApp.getInstance().getSessionid();
		JSONObject answer = post(path, all);
		assertEquals(answer.toString(), 0, answer.getIntValue("code"));
		return answer;
	}

	/** A picture put into the object store as the app's uploads do; returns its address. */
	private static String upload(int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		String url = OssFileUrlParser.OSS_URL + "up_" + System.nanoTime() + ".jpg";
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(png.toByteArray());
		out.close();
		assertEquals(200, c.getResponseCode());
		return url;
	}

	/** Opens the editor behind the row, types the text and confirms; the editor's answer goes back to the screen. */
	private static void edit(Activity screen, int row, int field, String text) throws Exception {
		screen.findViewById(row).performClick();
		Intent intent = nextStarted();
		Activity editor = launch(intent);
		type(editor, field, text);
		editor.findViewById(R.id.tv_head_right).performClick();
		back(screen, intent, editor);
	}

	/** The finished screen's result goes back to the screen that started it, as the system does. */
	private static void back(Activity caller, Intent started, Activity finished) throws Exception {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The album screen's “管理” dialog, then one of its items; returns the screen that item opens. */
	private static Intent manage(Activity detail, int item) throws Exception {
		idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_photo_count).endsWith("张"));
		detail.findViewById(R.id.tv_head_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		return nextStarted();
	}

	/** The photo grid of the album screen's first batch, once loaded. */
	private static GridView grid(Activity detail) throws Exception {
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
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Taps the list row that shows the text; returns the screen it opens. */
	private static Intent clickRow(ListView list, String text) throws Exception {
		View row = child(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return nextStarted();
	}
}
