/*
 * Lists the device's videos grouped by album for picking, and returns either a chosen clip or a
 * newly recorded one to the caller. onCreate reads the launch extras, builds the adapter and calls
 * getVedios. getVedios queries MediaStore on a worker thread, filters the clips by size, groups
 * them into folds and posts a message so that mHandler hands the list to the adapter on the UI
 * thread. Outside post mode a record button launches RecorderVideoActivity, and onActivityResult
 * turns its reply, or a preview reply, into "path" and "dur" extras returned with RESULT_OK.
 */
package com.selsavan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.selsavan.R;
import com.selsavan.adapter.SelectedCameraAdapter;
import com.selsavan.model.VedioFoldModel;
import com.selsavan.model.VedioInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 到手机相册中选择文件
 */
public class SelectCameraActivity extends BaseActivity {
	
	private ListView listView;
	private SelectedCameraAdapter adapter;
	
	/**
	 * Size limits in bytes: 20971520 applies when isPost is true, and 10485760 applies otherwise.
	 */
	private final long MAXSIZE = 20*1024*1024;
	private final long MAXSIZE2 = 10*1024*1024;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Read from the "isPost" extra; it picks the size limit, decides whether the record button
	 * shows, and is passed to the adapter.
	 */
	private boolean isPost;
	private long community_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_selected_camera_activity);
		
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectCameraActivity.this.finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.xlistview);
		isPost = getIntent().getBooleanExtra("isPost", false);
		community_id = getIntent().getLongExtra("community_id", 0l);
		// Recording is offered only outside post mode, and request code 1 sends the recorder's
		// reply to onActivityResult.
		if (!isPost) {
			findViewById(R.id.take_camera_id).setVisibility(View.VISIBLE);
			findViewById(R.id.take_camera_id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SelectCameraActivity.this, RecorderVideoActivity.class);
					startActivityForResult(intent, 1);
				}
			});
		}else {
			findViewById(R.id.take_camera_id).setVisibility(View.GONE);
		}
		
		// These extras are not used here but are forwarded to the adapter together with isPost and
		// community_id.
		int postRandom = getIntent().getIntExtra("post_random", 0);
		long assign_id = getIntent().getLongExtra("assignid", 0);
		String circleName = getIntent().getStringExtra("circlename");
		adapter = new SelectedCameraAdapter(SelectCameraActivity.this, isPost, postRandom, assign_id, circleName, community_id);
		listView.setAdapter(adapter);
		getVedios();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each non-null, not yet recycled bitmap in the adapter's map is recycled and the map is
		// then emptied, releasing pixel memory when the screen closes.
		Map<String, Bitmap> bitmaps = adapter.getBitmaps();
		for (Bitmap bitmap : bitmaps.values()) {
			if (bitmap!=null&&!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
	}
	
	/**
	 * Created while the activity is constructed, so handleMessage runs on the UI thread. It
	 * ignores the message code and only dismisses the dialog and passes folds to the adapter, so
	 * folds must be complete before the message is sent.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			adapter.setDatas(folds);
		}
	};
	
	/**
	 * Filled only by the worker thread in getVedios and read by mHandler after the message
	 * arrives.
	 */
	private List<VedioFoldModel> folds = new ArrayList<VedioFoldModel>();
	private void getVedios() {
		// Without mounted external storage a toast is shown and neither the query nor the progress
		// dialog starts, so the list stays empty.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(SelectCameraActivity.this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		mProgressDialog = ProgressDialog.show(SelectCameraActivity.this, null, "正在加载...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				Uri vedioUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();
				// DATE_MODIFIED with no direction sorts ascending, so within each folder the
				// videos stay in oldest-first order.
				String sortOrder = MediaStore.Video.Media.DATE_MODIFIED;

				Cursor mCursor = mContentResolver.query(vedioUri, null, null, null, sortOrder);

				// Keys are album names, because videos whose album is null are skipped below.
				Map<String, List<VedioInfoModel>> map = new HashMap<String,List<VedioInfoModel>>();
				while(mCursor.moveToNext()){

					// 路径：MediaStore.Video.Media.DATA
					String path=mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					// 文件夹：MediaStore.Video.Media.ALBUM
					String foderName=mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
					// 名字：MediaStore.Video.Media.TITLE
					String name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
					// 时长
					int time = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					// 大小
					long size = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
					
					// A clip must be strictly smaller than the limit. A 15 MB clip (15728640
					// bytes) is kept only in post mode, and outside post mode a clip of exactly
					// 10485760 bytes is dropped.
					long maxSize = !isPost?MAXSIZE2:MAXSIZE;
					if ((size<maxSize&&foderName!=null)) {
						
						VedioInfoModel vedio = new VedioInfoModel();
						vedio.setSize(size);
						vedio.setTime(time);
						vedio.setVedioPath(path);
						vedio.setName(name);
						
						// The first video of an album creates that album's list, and later videos
						// are appended to the existing list.
						if(!map.containsKey(foderName)){
							List<VedioInfoModel> list = new ArrayList<VedioInfoModel>();
							list.add(vedio);
							map.put(foderName, list);
						}else{
							List<VedioInfoModel> list = map.get(foderName);
							list.add(vedio);
							continue;
						}
					}
				}
				mCursor.close();

				folds.clear();

				// Builds one fold per album with its video list and count; because the map is a
				// HashMap, folder order is not tied to the query order.
				for (String key : map.keySet()) {
					List<VedioInfoModel> list = map.get(key);
					VedioFoldModel fold = new VedioFoldModel();
					fold.setFoldName(key);
					fold.setVedios(list);
					fold.setCount(list.size());
					folds.add(fold);
				}
				
				// Sent only after folds is fully built, so the handler sees the complete list.
				mHandler.sendEmptyMessage(272);

			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are recognised by resultCode 1 plus the "activityClass" string in the extras,
		// not by the request code.
		if (resultCode==1) {
			 Bundle bundle = data.getExtras();
			 if (bundle != null){
				String activityClass = bundle.getString("activityClass");
				// A preview reply already carries the local file path and the recording time,
				// which are passed on unchanged.
				if (activityClass.trim().equals("VedioInfoPreviewActivity")) {
					String path = bundle.getString("localFilePath");
					int recordtime = bundle.getInt("recordtime");
					setResult(Activity.RESULT_OK, getIntent().putExtra("path", path).putExtra("dur", recordtime));
					finish();
				}else if (activityClass.trim().equals("RecorderVideoActivity")) {
					// A recorder reply carries only a content Uri, so the path and duration are
					// read back from MediaStore; if the query returns no row, path stays null and
					// duration stays 0.
					Uri vedioUri = (Uri)bundle.getParcelable ("uri");
					String path = null;
					int duration = 0;
					String [] proj = { MediaStore.Video.Media.DATA,MediaStore.Video.Media.DURATION};
					Cursor cursor = getContentResolver().query(vedioUri, proj, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
					    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					    path = cursor.getString(column_index);
					    
					    int column_index2 = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
					    duration = cursor.getInt(column_index2);
					}
					if (cursor!=null) {
						cursor.close();
					}
					// The extras are added to the launching intent and returned with RESULT_OK,
					// which ends the picker.
					setResult(Activity.RESULT_OK, getIntent().putExtra("path", path).putExtra("dur", duration));
					finish();
				}
			 }
		}
	}
}
