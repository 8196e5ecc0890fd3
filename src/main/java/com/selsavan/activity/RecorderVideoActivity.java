/*
 * Hands video capture to the device's camera app, then turns the returned content Uri into a path,
 * display name and duration by querying the media store. With an assignid extra it forwards these,
 * plus the post and community extras, to PublishVedioActivity; otherwise it returns them to the
 * caller with result code 1. The screen finishes in every outcome, including when no camera app
 * exists or capture is cancelled.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.selsavan.tools.T;

/**
 * 录制视频：交给设备的相机录像，返回视频的Uri、文件路径和名称；
 * 从发帖菜单进入（带assignid）时直接进入视频发布页
 */
public class RecorderVideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Without an app that handles video capture, starting the intent would throw, so the
		// screen closes with a toast.
		if (intent.resolveActivity(getPackageManager()) == null) {
			T.ShortToast("无法启动相机录像");
			finish();
			return;
		}
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		Uri uri = data.getData();
		// Fallback values taken from the Uri itself, kept when the media store query finds no row.
		String path = uri.getPath();
		String name = uri.getLastPathSegment();
		int duration = 0;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
				name = cursor.getString(1);
				// Duration is in milliseconds and is sent below as whole seconds; for example,
				// 12500 becomes 12.
				duration = cursor.getInt(2);
			}
			cursor.close();
		}
		Intent in = getIntent();
		if (in.hasExtra("assignid")) {
			// 发布结果转给打开录像的页面
			Intent publish = new Intent(this, PublishVedioActivity.class);
			// This screen finishes right after, so forwarding makes the publish screen's result go
			// to whoever started the recorder.
			publish.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			publish.putExtra("localFilePath", path);
			publish.putExtra("name", name);
			publish.putExtra("recordtime", duration / 1000);
			publish.putExtra("post_random", in.getIntExtra("postrandom", 0));
			publish.putExtra("assignid", in.getLongExtra("assignid", 0));
			publish.putExtra("circlename", in.getStringExtra("circlename"));
			publish.putExtra("community_id", in.getLongExtra("community_id", 0));
			startActivity(publish);
		} else {
			Intent result = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("activityClass", "RecorderVideoActivity");
			bundle.putParcelable("uri", uri);
			bundle.putString("path", path);
			bundle.putString("name", name);
			result.putExtras(bundle);
			setResult(1, result);
		}
		finish();
	}
}
