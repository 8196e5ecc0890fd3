/*
 * Lets the user pick up to six background photos in a grid and upload them as the user's
 * background. Grid cell 0 is a fixed add tile. Tapping it opens LoaderImgActivity for
 * multi-select; returned paths go into filePaths, and downscaled bitmaps go into imageItem for
 * display and into bitmaps for recycling in onDestroy. Tapping any other cell removes that photo.
 * The use button uploads the files through OssFileManager; on success the returned paths are
 * joined with commas and posted as the "bg" parameter.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoWallActivity extends BaseActivity {

	/**
	 * Grid rows keyed "Image". Row 0 is the add tile, so the photo count is size minus one.
	 */
	private ArrayList<HashMap<String, Object>> imageItem;
	private SimpleAdapter simpleAdapter;
	private TextView tv_max_pic_num;
	private Button btn_use_photo;
	private GridView gv_photo_wall;
	private List<String> filePaths; // filepath存放图片路径,bmp存放图片

	private Bitmap bmp;
	private LoadImgsUtils utils;

	private String imagepath;
	/**
	 * Bitmaps keyed by file path so onDestroy can recycle them; the add-tile bitmap is not kept
	 * here.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_user_photo_wall);

		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Bitmap bitmap : bitmaps.values()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
		System.gc(); // 回收内存
	}

	private void init() {
		findViewById(R.id.return_activity).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		filePaths = new ArrayList<String>();
		gv_photo_wall = (GridView) findViewById(R.id.gv_photo_wall);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.xunze);
		tv_max_pic_num = (TextView) findViewById(R.id.tv_max_pic_num);
		tv_max_pic_num.setText("背景照片最多上传6张");
		btn_use_photo = (Button) findViewById(R.id.btn_use_photo);
		btn_use_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filePaths.size() != 0) {
					uploadFiles(filePaths);
				} else {
					T.ShortToast("请选择图片");
				}
			}
		});

		imageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Image", bmp);
		imageItem.add(map);

		// 将imageItem和simple_item连接
		simpleAdapter = new SimpleAdapter(this, imageItem,
				R.layout.item_user_photo_wall, new String[] { "Image" },
				new int[] { R.id.iv_imageitem });
		// The binder puts Bitmap objects into the ImageView directly. Returning false for any
		// other data leaves binding to SimpleAdapter's default handling.
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean bool = false;
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView i = (ImageView) view;
					i.setImageBitmap((Bitmap) data);
					bool = true;
				}
				return bool;
			}
		});

		// 将simpleAdapter和gridview连接
		gv_photo_wall.setAdapter(simpleAdapter);
		gv_photo_wall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (position == 0) {
					// A size above 6 means six photos plus the add tile. Example: 6 photos make
					// size 7, so the limit toast shows.
					if (imageItem.size() > 6) {
						T.ShortToast("背景图片最多上传6张");
					} else {
						AddImage();
						T.ShortToast("添加图片");
					}
				} else {
					DeleteImage(position);
					T.ShortToast("删除图片");
				}
			}
		});
	}

	private void AddImage() {
		Intent intent = new Intent();
		intent.setClass(this, LoaderImgActivity.class);
		intent.putExtra("iscut", false);
		// Remaining slots are 7 minus the row count. Example: 2 photos make 3 rows, so 4 more may
		// be picked, for 6 in all.
		intent.putExtra("maxcount", 6 - imageItem.size() + 1);
		startActivityForResult(intent, 1);
	}

	private void DeleteImage(int position) {
		imageItem.remove(position);
		// 第一项为添加按钮，路径下标比列表下标小1
		if (position - 1 < filePaths.size()) {
			filePaths.remove(position - 1);
		}
		simpleAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent OriginData) {
		if (resultCode == 1 && OriginData != null) {

			Bundle bundle = OriginData.getExtras();
			String activityClass = bundle.getString("activityClass");
			// Only LoaderImgActivity results are read, and only its multi-select branch adds
			// photos.
			if (activityClass.equals("LoaderImgActivity")) {

				boolean isCut = bundle.getBoolean("iscut", false);
				if (!isCut) { // 多图
					String[] imgs = bundle.getStringArray("imgs");
					for (int i = 0; i < imgs.length; i++) {
						filePaths.add(imgs[i]);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Each picked file is decoded at reduced size, bounded by 1000 by 1000,
						// before display.
						Bitmap bitmap = LoadImgsUtils.getSmallBitmap(imgs[i],
								1000, 1000);
						map.put("Image", bitmap);
						imageItem.add(map);
						bitmaps.put(imgs[i], bitmap);
					}
					simpleAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void uploadFiles(List<String> filePaths) {
		// Drops the first empty-string path, if any, before upload.
		filePaths.remove("");
		OssFileManager.getInstace(this).uploadAsyncArrayFileCache(filePaths,
				1000, 1000, new SelsaVanMsgListener() {
					@Override
					public void retuenResult(final Object data, final boolean isError) {
						// The upload calls back on its own thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On success data is the list of uploaded paths; on error it is a
								// message string shown as a toast.
								if (isError == false) {
									@SuppressWarnings("unchecked")
									List<String> paths = (List<String>) data;
									post(paths);
								} else {
									String strMsg = (String) data;
									T.ShortToast(strMsg);
								}
							}
						});
					}
				});
	}

	private void post(List<String> paths) {
		StringBuffer buffer = new StringBuffer();
		if (paths != null) {
			// Joins with commas and appends the last path separately, so there is no trailing
			// comma. Example: a, b, c becomes "a,b,c".
			for (int i = 0; i < paths.size() - 1; i++) {
				buffer.append(paths.get(i)).append(",");
			}
			buffer.append(paths.get(paths.size() - 1));
		}
		String bg = buffer.toString();
		AjaxParams params = new AjaxParams();
		params.put("bg", bg);

		// Any pending task on the shared client is cancelled before this post.
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post(
				"http://api.photoapp.example/AppServer/mine/updateUserBg", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						// Code 0 means the server accepted the background; the msg field is read
						// but not shown.
						if (code == 0) { // 上传成功
							jsonResult.getString("msg");
							T.ShortToast("上传成功");
						} else {
							jsonResult.getString("msg");
							T.ShortToast("上传失败，请重试");
						}

					}
				});
	}
}
