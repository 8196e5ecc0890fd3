/*
 * Last step of a circle application: it shows the name, address, description, reason, cropped icon
 * and photo thumbnails, then submits them when the establish view is tapped. Submission is a chain
 * of callbacks. The icon upload yields headicon, then the photo upload yields bg, then postData
 * sends the form. An upload error dismisses the progress dialog and shows the error text. The icon
 * bitmap is taken out of MyApp's shared slot on entry and put back on the back button. When the
 * server answers with code 0, steps 3, 2 and 1 are all closed through AppManager.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.app.AppManager;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.tools.T;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyCircle3Activity extends BaseActivity implements View.OnClickListener {

	private String name;
	private String desc;
	private String reason;
	private double longitude;
	private double latitude;
	private String address = "";
	private List<String> filePaths;
	private SelsaVanTextView tv_circle_name;
	private SelsaVanTextView tv_circle_address;
	private SelsaVanTextView tv_circle_introduce;
	private SelsaVanTextView tv_establish_reason;
	private SelsaVanTextView tv_establish_circle;
	private ImageView iv_upload_icon;
	private GridView gv_picture;

	private LoadProgressDialog dialog;

	private Bitmap corpBitmap;
	private String headicon;
	/**
	 * Uploaded photo names from upBgMap; postData joins them into one comma-separated parameter.
	 */
	private ArrayList<String> bg;
	private LoadImgsUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_circle3);
		init();
	}

	private void init() {
		dialog = new LoadProgressDialog(this);
		utils = new LoadImgsUtils(getApplicationContext());

		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		desc = intent.getStringExtra("desc");
		reason = intent.getStringExtra("reason");
		longitude = intent.getDoubleExtra("longitude", 0);
		latitude = intent.getDoubleExtra("latitude", 0);
		address = intent.getStringExtra("address");
		corpBitmap = MyApp.getBitmap();
		// Clearing the shared slot leaves this activity as the only holder of the cropped bitmap
		// until the back button returns it.
		MyApp.setBitmap(null);
		filePaths = (List<String>) getIntent().getSerializableExtra("filePaths");
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);

		SelsaVanTextView tv_commit = (SelsaVanTextView) findViewById(R.id.tv_commit);
		tv_circle_name = (SelsaVanTextView) findViewById(R.id.tv_circle_name);
		tv_circle_name.setText(name);
		tv_circle_address = (SelsaVanTextView) findViewById(R.id.tv_circle_address);
		tv_circle_address.setText(address);
		tv_circle_introduce = (SelsaVanTextView) findViewById(R.id.tv_circle_introduce);
		tv_circle_introduce.setText(desc);

		iv_upload_icon = (ImageView) findViewById(R.id.iv_upload_icon);
		iv_upload_icon.setImageBitmap(corpBitmap);

		tv_establish_reason = (SelsaVanTextView) findViewById(R.id.tv_establish_reason);
		tv_establish_reason.setText(reason);
		tv_establish_circle = (SelsaVanTextView) findViewById(R.id.tv_establish_circle);
		tv_establish_circle.setOnClickListener(this);

		gv_picture = (GridView) findViewById(R.id.gv_picture);

		// Sizes the grid from the photo count before the adapter is set.
		setGridViewHeight(filePaths);

		GvAdapter adapter = new GvAdapter();
		gv_picture.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmaps != null) {
			for (Bitmap b : bitmaps.values()) {
				if (b != null && !b.isRecycled()) {
					bitmaps = null;
				}
			}
			corpBitmap = null;
			bitmaps.clear();
		}

		if (corpBitmap != null && !corpBitmap.isRecycled()) {
			corpBitmap = null;
		}
		System.gc();
	}

	private void upBitmap() {
		dialog.setMessage("正在提交圈子申请...");
		// The dialog stays up through both uploads and the post; each failure path and both server
		// callbacks dismiss it.
		dialog.show();
		OssFileManager.getInstace(this).uploadAsyncFileCache(corpBitmap, new SelsaVanMsgListener() {
			@Override
			public void retuenResult(final Object data, boolean isError) {
				if (!isError) {
					headicon = (String) data;
					upBgMap();
				} else {
					dialog.dismiss();
					final String msg = (String) data;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							T.ShortToast(msg);
						}
					});
				}
			}
		});
	}

	private void upBgMap() {
		OssFileManager.getInstace(getApplicationContext());
		// On success the listener's data is a list of strings, which becomes bg before postData
		// runs.
		OssFileManager.getInstace(getApplicationContext()).uploadAsyncArrayFileCache(filePaths, utils, 500, 500, new SelsaVanMsgListener() {
			@Override
			public void retuenResult(final Object data, boolean isError) {
				if (!isError) {
					bg = (ArrayList<String>) data;
					postData();
				} else {
					dialog.dismiss();
					final String msg = (String) data;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							T.ShortToast(msg);
						}
					});
				}
			}
		});
	}

	private void postData() {
		String url = "http://app.server.example/AppServer/apply/createCircle";
		long community_id = MyApp.getInstance().getCommunityId();

		AjaxParams params = new AjaxParams();
		// Values are concatenated with "", so a null field is sent as the text "null".
		params.put("community_id", "" + community_id);
		params.put("headicon", "" + headicon);
		// The list's toString is "[a.jpg, b.jpg]". Stripping the brackets and removing every space
		// gives "a.jpg,b.jpg"; spaces inside a name are removed as well.
		String background = bg.toString().substring(1, bg.toString().length() - 1);
		background = background.toString().trim();
		background = background.replaceAll(" ", "");
		params.put("bg", background);
		params.put("circle_address", address);
		params.put("longitude", "" + longitude);
		params.put("latitude", "" + latitude);
		params.put("name", "" + name);
		params.put("desc", "" + desc);
		params.put("reason", "" + reason);

		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				dialog.dismiss();
				try {
					JSONObject object = JSON.parseObject(result);
					int code = object.getIntValue("code");
					String msg = object.getString("msg");
					// Code 0 means success. Any other code shows the server's msg, and a parse
					// failure shows the exception text.
					if (code == 0) {
						T.LongToast("提交成功");
						// Closes this screen and the two earlier steps, so the whole application
						// flow ends on success.
						AppManager.getAppManager().finishActivity(ApplyCircle3Activity.class);
						AppManager.getAppManager().finishActivity(ApplyCircle2Activity.class);
						AppManager.getAppManager().finishActivity(ApplyCircle1Activity.class);
					} else {
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.toString());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力，请您稍后再试");
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back_icon:
				// Puts the cropped bitmap back into MyApp's shared slot, which init emptied on
				// entry.
				if (corpBitmap != null)
					MyApp.setBitmap(corpBitmap);
				ApplyCircle3Activity.this.finish();
				break;
			case R.id.tv_establish_circle:
				upBitmap();
				break;
		}
	}

	/**
	 * Cells are 30dp square with 2dp gaps. With 1 to 4 photos there is one row of len columns; 3
	 * photos give 3×30 + 2×2 = 94dp wide and 30dp tall. Zero or five or more photos use 4 columns
	 * and two rows, 126dp wide and 62dp tall.
	 */
	private void setGridViewHeight(List<String> filePaths2) {
		if (filePaths2 != null) {
			float w = 0, h = 0;
			int len = filePaths2.size();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int _h = DensityUtil.dip2px(this, 30);
			int _w = DensityUtil.dip2px(this, 30);
			float paddingWidth = DensityUtil.dip2px(this, 2.0f);
			// A count of 0 falls into the four-column branch, although the adapter then shows no
			// cells.
			if (len > 0 && len < 5) {
				w = len * _w + (len - 1) * paddingWidth;
				h = _h;
				gv_picture.setNumColumns(len);
			} else {
				w = _w * 4 + 3 * paddingWidth;
				h = _h * 2 + paddingWidth;
				gv_picture.setNumColumns(4);
			}
			params.width = (int) w;
			params.height = (int) h;
			gv_picture.setLayoutParams(params);
		}
	}

	private class GvAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return filePaths == null ? 0 : filePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return filePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The adapter reads the activity's filePaths directly, so it reflects whatever list
			// the intent supplied.
			final String path = filePaths.get(position);

			ImgViewHolder imgViewHolder;
			LoadImgsUtils utils = new LoadImgsUtils(getApplicationContext());

			if (convertView == null) {
				imgViewHolder = new ImgViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_image_gv, null);
				imgViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				int w = DensityUtil.dip2px(ApplyCircle3Activity.this, 30);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
				imgViewHolder.iv_pic.setLayoutParams(params);
				convertView.setTag(imgViewHolder);
			} else {
				imgViewHolder = (ImgViewHolder) convertView.getTag();
			}

			// The path is stored on the holder so the async callback can check that the recycled
			// view still shows the same file.
			imgViewHolder.path = path;
			// A cached bitmap is shown at once; otherwise the file is loaded asynchronously at
			// 100×100.
			if (bitmaps.containsKey(path)) {
				final Bitmap bitmap = bitmaps.get(path);
				imgViewHolder.iv_pic.setImageBitmap(bitmap);
			} else {
				final ImgViewHolder holder = imgViewHolder;
				utils.imgExcute(imgViewHolder.iv_pic, new ImgCallBack() {

					@Override
					public void resultImgCall(ImageView imageView, final Bitmap bitmap, String filePath) {
						// A late result is dropped if the view has since been rebound to another
						// path.
						if (path.equals(holder.path)) {
							holder.iv_pic.setImageBitmap(bitmap);
						}
					}
				}, 100, 100, path);
			}
			return convertView;
		}

	}

	/**
	 * Bitmaps keyed by file path. getView shows an entry from here instead of loading the file
	 * again.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	private class ImgViewHolder {
		ImageView iv_pic;
		String path;
	}
}
