/*
 * Posts a recorded video found at localFilePath. It shows a thumbnail, file size and duration,
 * lets the user enter text, play a preview and choose extra circles, then hands the upload to
 * OssFileManager with a progress notification and closes. If the path is blank or the file is
 * missing, the activity finishes at once. Circle choice round-trips through
 * CirclePostSelectCircleActivity, and its result fills slectedCircles and selectedCirclesIcon,
 * which feed the grid and the upload list. Confirming back returns result code 1 tagged
 * "PublishVedioActivity".
 */
package com.selsavan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.adapter.GVselectCircleAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.interfaces.DlgBtnCallBackListnter;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.notications.Notifications;
import com.selsavan.tools.T;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PublishVedioActivity extends BaseActivity {
	
	private String localFilePath;
	private String vedioName;
	private int recordTime;
	/** 要上传圈子的id */
	private long assign_id;
	/** 选择的圈子id */
	private List<Long> slectedCircles = new ArrayList<Long>();
	/** 选择圈子列表头像 */
	private List<String> selectedCirclesIcon = new ArrayList<String>();
	private Bitmap bitmap;
	private Notifications notification;// 通知
	private int post_random;

	private EditText contentEt;
	private ImageView previewIv;
	private TextView vedioSizeTv;
	private TextView vedioTimeTv;
	private AlertAddDlg dialog;
	private long community_id;
	private String circleName = "";

	private TextView circlesNameTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish_vedio_activity);
		
		// The notification id is the current time in seconds, so screens opened within the same
		// second share an id.
		notification = new Notifications((int) (System.currentTimeMillis() / 1000));
		community_id = getIntent().getLongExtra("community_id", 0);
		localFilePath = getIntent().getStringExtra("localFilePath");
		vedioName = getIntent().getStringExtra("name");
		recordTime = getIntent().getIntExtra("recordtime", 0);
		post_random = getIntent().getIntExtra("post_random", 0);
		// The circle id is read under "assignid".
		assign_id = getIntent().getLongExtra("assignid", 0);
		circleName = getIntent().getStringExtra("circlename");

		dialog = new AlertAddDlg(this);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.Show("是否放弃发布视频", "确定", new DlgBtnCallBackListnter() {

					@Override
					public void OnBtnClick(View v) {
						dialog.dismiss();
						setResult();
					}
				});
			}
		});
		findViewById(R.id.btn_start_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the player only for a non-blank path.
				if (localFilePath != null && !localFilePath.trim().equals("")) {
					Intent intent = new Intent();
					intent.setClass(PublishVedioActivity.this, PlayVedioActivity.class);
					intent.putExtra("haslocal", true);
					intent.putExtra("localPath", localFilePath);
					startActivity(intent);
				}
			}
		});
		contentEt = (EditText) findViewById(R.id.content_et_id);
		previewIv = (ImageView) findViewById(R.id.preview_vedio_id);
		vedioSizeTv = (TextView)findViewById(R.id.vedio_size_id);
		vedioTimeTv = (TextView)findViewById(R.id.vedio_time_id);

		if (localFilePath != null && !localFilePath.trim().equals("")) {
			File videoFile = new File(localFilePath);
			// The bottom bar, thumbnail, size, duration and publish button are set up only for an
			// existing file. Otherwise finish() runs and none of these are set.
			if (videoFile != null && videoFile.exists()) {
				initBottomView();
				// May give null when no thumbnail can be made. publishVedio refuses to upload in
				// that case.
				bitmap = ThumbnailUtils.createVideoThumbnail(localFilePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
				previewIv.setImageBitmap(bitmap);
				float size;
				String strSize;
				long flength = videoFile.length();
				// Sizes above 1 MiB show in MB, others in KB, with two decimals. For example,
				// 3,145,728 bytes gives "3.00MB" and 512,000 bytes gives "500.00KB". The pattern
				// has no integer digit, so 0.5 shows as ".50".
				DecimalFormat showFloatFormat=new DecimalFormat(".00");
				if(flength > 1024*1024){
					size = flength / (1024f * 1024);
					strSize = showFloatFormat.format(size) + "MB";
					vedioSizeTv.setText("大小 " + strSize);
				}else{
					size = flength / 1024f;
					strSize = showFloatFormat.format(size) + "KB";
					vedioSizeTv.setText("大小 " + strSize);
				}
				vedioTimeTv.setText("时长 " + recordTime + "s");
				findViewById(R.id.publish_btn_id).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						publishVedio();
					}
				});
			}else {
				finish();
			}
		}else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		dialog.Show("是否放弃发布视频", "确定", new DlgBtnCallBackListnter() {

			@Override
			public void OnBtnClick(View v) {
				dialog.dismiss();
				setResult();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the thumbnail's pixel memory once the screen is gone.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		bitmap = null;
	}

	private GridView gv_circle_icon;
	private View llBottom;
	private GVselectCircleAdapter gvadapter;
	private void initBottomView(){
		llBottom = this.findViewById(R.id.ll_bottom);
		gv_circle_icon = (GridView) llBottom.findViewById(R.id.gv_circle_icon);
		llBottom.findViewById(R.id.rl_select_circle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PublishVedioActivity.this,CirclePostSelectCircleActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("circleid", assign_id);
				// Sends the current selection as an Object[] under "ids" and assign_id under
				// "circleid". The result comes back with request code 1.
				intent.putExtra("ids",(Serializable)slectedCircles.toArray());
				intent.putExtra("community_id", community_id);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		circlesNameTv = (TextView) llBottom.findViewById(R.id.circle_name);
		if (circleName != null) {
			circlesNameTv.setText(circleName);
		}
		gvadapter = new GVselectCircleAdapter(PublishVedioActivity.this, selectedCirclesIcon);
		gv_circle_icon.setAdapter(gvadapter);
		// The bar is shown only when post_random is 0, the only case where publishVedio uses the
		// selected circles.
		if (post_random == 0) {
			llBottom.setVisibility(View.VISIBLE);
		} else {
			llBottom.setVisibility(View.GONE);
		}
	}
	
	private void publishVedio(){
		// A null bitmap means no thumbnail was made, so no upload starts.
		if(bitmap == null){
			T.ShortToast("请设置上传视频");
			return;
		}
		String strContent = contentEt.getEditableText().toString();
		// Non-blank text is required before upload.
		if (strContent != null && !strContent.trim().equals("")) {
			// 通知栏
			notification.showCustomProgressNotify(MyApp.getContext(), "正在上传视频", R.drawable.logo2);

			// With post_random 0, the circle list is a JSON array of assign_id followed by the
			// selections, sent with id 0. For example, 5 with [7, 9] gives "[5,7,9]". Otherwise an
			// empty string and assign_id are sent. Either way the screen closes at once and
			// progress shows in the notification.
			if (post_random == 0) {
				List<Long> circles = new ArrayList<Long>();
				circles.add(assign_id);
				circles.addAll(slectedCircles);
				
				String strJson = JSON.toJSONString(circles);
				
				OssFileManager.getInstace(MyApp.getContext()).resumableUploadVedio(strJson, 0, strContent, "",localFilePath,vedioName,bitmap, post_random, notification);
				finish();
			} else {
				OssFileManager.getInstace(MyApp.getContext()).resumableUploadVedio("", assign_id, strContent, "",localFilePath,vedioName,bitmap, post_random, notification);
				finish();
			}
		}else {
			T.ShortToast("请输入内容");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with data is handled, whatever its request or result code.
		if (data != null) {
			Bundle bundle = data.getExtras();
			// 显示选择的圈子
			long[] ids = bundle.getLongArray("cirlceid");
			ArrayList<String> pics = bundle.getStringArrayList("circlepic");
			// A non-empty id array replaces both lists, with pics taken as aligned with ids. A
			// null or empty array clears both.
			if (ids != null && ids.length != 0) {
				selectedCirclesIcon.clear();
				slectedCircles.clear();
				selectedCirclesIcon.addAll(pics);
				for (int i = 0; i < ids.length; i++) {
					long id = ids[i];
					slectedCircles.add(id);
				}
			} else {
				selectedCirclesIcon.clear();
				slectedCircles.clear();
			}
			setGridViewHeight(selectedCirclesIcon);
		}

	}

	/**
	 * Sizes the icon grid. One to five icons sit in one row with len columns. Otherwise there are
	 * six columns and len/6 rows, rounded up. With size 40 and padding 2, len 3 gives 124×40, and
	 * len 8 gives 2 rows at 250×82.
	 */
	private void setGridViewHeight(List<String> filePaths) {
		if (filePaths != null) {
			int len = filePaths.size();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			float size = getResources().getDimension(R.dimen.select_circle_pic_size);
			float paddingwidth = DensityUtil.dip2px(PublishVedioActivity.this, 2);
			float width;
			float height;
			if (len > 0 && len < 6) {
				width = size * len + paddingwidth * (len - 1);
				height = size;
				gv_circle_icon.setNumColumns(len);
			} else {
				int level;
				if (len % 6 != 0) {
					level = len / 6 + 1;
				} else {
					level = len / 6;
				}
				width = size * 6 + paddingwidth * 5;
				height = size * level + paddingwidth * (level - 1);
				gv_circle_icon.setNumColumns(6);
			}

			params.width = (int) width;
			params.height = (int) height;
			gv_circle_icon.setLayoutParams(params);
			gvadapter.setData(filePaths);
		}
	}
	
	/**
	 * Overloads Activity.setResult. It returns code 1 tagged "PublishVedioActivity" and finishes.
	 */
	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "PublishVedioActivity");
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

}
