/*
 * Shows a grid of local videos passed in the intent under "vedios", each cell with a thumbnail and
 * its duration in seconds. Thumbnails are loaded asynchronously through LoadImgsUtils and cached
 * in the bitmaps map keyed by video path, and onDestroy recycles them. Tapping a cell either
 * starts PublishVedioActivity with the posting extras read in onCreate, when isPost is set, or
 * hands the path and duration back to the caller as a result.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.AppManager;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.model.VedioInfoModel;
import com.selsavan.tools.LoadImgsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地视频预览
 */
public class VedioInfoPreviewActivity extends BaseActivity {

	private GridView gridView;
	private LoadImgsUtils utils;

	private VedioInfoAdapter adapter;
	/**
	 * Thumbnail cache keyed by video file path; filled only by the load callback in getView and
	 * emptied in onDestroy.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	/**
	 * When true, a tap starts the publish screen instead of returning a result.
	 */
	private boolean isPost;
	private int postRandom;
	private long assign_id;
	private String circleName;
	// 圈子id
	private long communityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_vedio_info_activity);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.vedios_grid_view);
		adapter = new VedioInfoAdapter();
		gridView.setAdapter(adapter);
		utils = new LoadImgsUtils(this);

		// These extras are only forwarded to PublishVedioActivity when a cell is tapped in post
		// mode.
		isPost = getIntent().getBooleanExtra("isPost", false);
		postRandom = getIntent().getIntExtra("post_random", 0);
		assign_id = getIntent().getLongExtra("assignid", 0);
		circleName = getIntent().getStringExtra("circlename");
		communityId = getIntent().getLongExtra("communityid", 0);

		List<VedioInfoModel> models = (List<VedioInfoModel>) getIntent().getSerializableExtra("vedios");
		if (models != null) {
			// A missing list leaves the adapter with its empty list, so the grid shows nothing.
			adapter.setDatas(models);
		}
	}

	private class VedioInfoAdapter extends BaseAdapter {
		List<VedioInfoModel> vedios = new ArrayList<VedioInfoModel>();

		/**
		 * Keeps the caller's list itself, so later changes to that list show up on the next
		 * redraw.
		 */
		public void setDatas(List<VedioInfoModel> datas) {
			if (datas != null) {
				vedios = datas;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return vedios.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder viewHoder = null;
			if(convertView == null){
				viewHoder = new ViewHoder();
				convertView = View.inflate(VedioInfoPreviewActivity.this, R.layout.item_vedio_info_adapter, null);
				viewHoder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				viewHoder.bgIv = (ImageView) convertView.findViewById(R.id.bg_iv);
				viewHoder.timeTv = (TextView) convertView.findViewById(R.id.time_tv_id);
				convertView.setTag(viewHoder);
			}else{
				viewHoder = (ViewHoder) convertView.getTag();
			}
			final VedioInfoModel vedio = vedios.get(position);
			// The time is divided by 1000 before the int cast, so 65400 shows as "65s".
			int seconds = (int) (vedio.getTime() / 1000);
			viewHoder.timeTv.setText(new StringBuilder(String.valueOf(seconds)).append("s").toString());
			final String filePath = vedio.getVedioPath();
			if (filePath != null) {
				// A cached thumbnail is shown at once; otherwise a load is started for this path.
				if (bitmaps.containsKey(filePath)) {
					Bitmap mBitmap = bitmaps.get(filePath);
					viewHoder.bgIv.setImageBitmap(mBitmap);
				} else {
					utils.imgExcute2(viewHoder.bgIv, new ImgCallBack() {
						@Override
						public void resultImgCall(ImageView imageView, Bitmap bitmap, String file) {
							// The bitmap is stored and shown only the first time its path arrives,
							// so a second load for the same path does not replace the cached
							// entry.
							if (bitmap != null && file != null && !bitmaps.containsKey(file)) {
								bitmaps.put(file, bitmap);
								imageView.setImageBitmap(bitmap);
							}
						}
					}, filePath);
				}
			}
			viewHoder.rlItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPost) {
						Intent intent = new Intent();
						intent.setClass(VedioInfoPreviewActivity.this, PublishVedioActivity.class);
						intent.putExtra("localFilePath", filePath);
						intent.putExtra("post_random", postRandom);
						intent.putExtra("assignid", assign_id);
						intent.putExtra("circlename", circleName);
						intent.putExtra("name", vedio.getName());
						// The cast applies before the division, so the publish screen gets whole
						// seconds, 65400 becoming 65.
						intent.putExtra("recordtime", (int) vedio.getTime() / 1000);
						intent.putExtra("community_id", communityId);
						startActivity(intent);
						// Closes this screen and SelectCameraActivity through AppManager once the
						// publish screen is started.
						AppManager.getAppManager().finishActivity(VedioInfoPreviewActivity.class);
						AppManager.getAppManager().finishActivity(SelectCameraActivity.class);
					} else {
						Intent intent = new Intent();
						Bundle data = new Bundle();
						data.putString("activityClass", "VedioInfoPreviewActivity");
						data.putString("localFilePath", filePath);
						// Unlike the publish branch, this sends the time undivided, as an int.
						data.putInt("recordtime", (int) vedio.getTime());
						intent.putExtras(data);
						// Result code 1 together with "activityClass" tells the caller which
						// screen the video came from.
						setResult(1, intent);
						VedioInfoPreviewActivity.this.finish();
					}
				}
			});
			return convertView;
		}
		
		private class ViewHoder{
			public ImageView bgIv;
			public TextView timeTv;
			public RelativeLayout rlItem;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles each cached bitmap not already recycled, then empties the map so no entry
		// points at a recycled bitmap.
		for (Bitmap bitmap : bitmaps.values()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
	}

}
