/*
 * Robolectric tests of four screens, each started alone with the extras its usual caller passes:
 * cropping a picture, recording a video, a circle chat room and a shared web page. Each test
 * builds the intent, launches the activity, performs the user action, then reads the outcome from
 * the activity's shadow, the chat manager or the web view's shadow. VideoStore is registered under
 * the media authority, so the recorder's lookup of the captured video gets one fixed row.
 */
package com.selsavan;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.selsavan.activity.ChatRoomActivity;
import com.selsavan.activity.RecorderVideoActivity;
import com.selsavan.activity.ShareWebActivity;
import com.selsavan.app.MyApp;
import com.selsavan.cropimage.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens that crop a picture, record a video, chat in a circle's room and open a shared page. */
public class MediaScreensTest extends AppTest {
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cropsTheMiddleToTheAskedSize() throws Exception {
		// 1600x800: red edges outside the 1120x800 middle that a 1400:1000 crop keeps
		Bitmap src = Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);
		Canvas c = new Canvas(src);
		// Only the clip rectangle turns green; the 240-pixel strips on the left and right stay
		// red.
		c.clipRect(240, 0, 1360, 800);
		c.drawColor(Color.GREEN);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(file);
		src.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// as LoaderImgActivity starts it for PublishActivitiesActivity's cover
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
		intent.putExtra("aspectX", 1400);
		intent.putExtra("aspectY", 1000);
		intent.putExtra("filepath", file.getPath());
		Activity crop = launch(intent);
		crop.findViewById(R.id.btn_commit).performClick();
		ShadowActivity shadow = shadowOf(crop);
		assertTrue(crop.isFinishing());
		assertEquals(1, shadow.getResultCode());
		// Result code 1 and the activityClass extra tell the caller which screen answered; the
		// bitmap itself comes back through MyApp.getBitmap.
		assertEquals("CropImageActivity", shadow.getResultIntent().getExtras().getString("activityClass"));
		Bitmap result = MyApp.getBitmap();
		assertEquals(1400, result.getWidth());
		assertEquals(1000, result.getHeight());
		// All four corners of the 1400x1000 result are green, so no red edge was kept; the
		// 1120x800 middle was scaled up to the asked size.
		for (int[] p : new int[][] { { 0, 0 }, { 1399, 0 }, { 0, 999 }, { 1399, 999 } }) {
			assertEquals(Color.GREEN, result.getPixel(p[0], p[1]));
		}
	}

	/** The device's media store, holding the one video the camera recorded. */
	public static class VideoStore extends ContentProvider {
		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection; MatrixCursor.addRow throws unless it has
			// exactly three columns, filled in order with the path, the file name and 15000.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard/DCIM/Camera/VID_1.mp4", "VID_1.mp4", 15000 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) { return "video/mp4"; }

		/**
		 * Writes change nothing and return null or 0.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void recordedVideoGoesBackWithItsPathAndName() throws Exception {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.VideoCamera";
		// A resolvable camera activity for ACTION_VIDEO_CAPTURE gives the recorder a handler for
		// its capture intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
		// create("media") binds VideoStore to the authority of the content URI used below.
		Robolectric.buildContentProvider(VideoStore.class).create("media");
		// as MyDynamicDialog starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecorderVideoActivity.class);
		intent.putExtra("isPost", true);
		intent.putExtra("postrandom", 2);
		Activity recorder = launch(intent);
		ShadowActivity shadow = shadowOf(recorder);
		Intent capture = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		Uri video = Uri.parse("content://media/external/video/media/42");
		// The camera's reply carries only the content URI; the path and name in the result come
		// from querying it.
		shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().setData(video));
		assertTrue(recorder.isFinishing());
		assertEquals(1, shadow.getResultCode());
		Bundle result = shadow.getResultIntent().getExtras();
		assertEquals("RecorderVideoActivity", result.getString("activityClass"));
		assertEquals(video, result.getParcelable("uri"));
		assertEquals("/sdcard/DCIM/Camera/VID_1.mp4", result.getString("path"));
		assertEquals("VID_1.mp4", result.getString("name"));
	}

	@Test
	public void textSentInTheRoomGoesToTheGroup() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		// The room sends as the logged-in user, so a session is set up first.
		logIn(phone, "abc123");
		// as CircleDetailActivity starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class);
		intent.putExtra("groupId", "room7");
		Activity room = launch(intent);
		assertEquals("聊天室", ((TextView) room.findViewById(R.id.activity_name)).getText().toString());
		((EditText) room.findViewById(R.id.chat_content_et)).setText("大家好");
		room.findViewById(R.id.rl_send).performClick();
		final ListView list = (ListView) room.findViewById(R.id.lv_chat);
		// The sent text shows as the list's single item, in its right-side tv_right view.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("大家好", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_right)).getText().toString());
		// The room id is also the group conversation's id; its last message must be a group chat
		// addressed to that id.
		EMConversation group = EMChatManager.getInstance().getConversationByType("room7", EMConversation.EMConversationType.GroupChat);
		assertEquals(EMMessage.ChatType.GroupChat, group.getLastMessage().getChatType());
		assertEquals("room7", group.getLastMessage().getTo());
	}

	@Test
	public void sharedPageIsLoadedUnderItsTitle() throws Exception {
		// as SelsavanBoardAdapter starts it for a message of msgid 20
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWebActivity.class);
		intent.putExtra("url", "http://news.example/page/3");
		intent.putExtra("title", "社区新闻");
		Activity web = launch(intent);
		assertEquals("社区新闻", ((TextView) web.findViewById(R.id.activity_name)).getText().toString());
		// The shadow records the URL last given to loadUrl.
		assertEquals("http://news.example/page/3", shadowOf((WebView) web.findViewById(R.id.web_view_id)).getLastLoadedUrl());
	}
}
