/*
 * Shows video folders, each row with the folder name, its count and a thumbnail taken from the
 * folder's first video. Thumbnails are loaded off the cache by LoadImgsUtils, stored in bitmaps
 * under the path the callback reports, and the adapter is refreshed so the next bind reads the
 * cached bitmap. Tapping a row starts VedioInfoPreviewActivity for a result with request code 1,
 * passing the folder's videos and the posting details given to the constructor.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.VedioInfoPreviewActivity;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.model.VedioFoldModel;
import com.selsavan.model.VedioInfoModel;
import com.selsavan.tools.LoadImgsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已选择的视频列表
 * 
 */
public class SelectedCameraAdapter extends BaseAdapter {

	private List<VedioFoldModel> VediosPath = new ArrayList<VedioFoldModel>();
	private Activity activity;
	private LayoutInflater mInflater;
	private LoadImgsUtils utils;
	
	/**
	 * Thumbnail cache keyed by video file path; it only grows and is exposed unchanged through
	 * getBitmaps.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	
	private boolean isPost;
	/**
	 * Together with isPost, assign_id, circleName and communityId, this is only forwarded as an
	 * intent extra when a row is tapped.
	 */
	private int postRandom;
	private long assign_id;
	private String circleName;		//圈子名称
	private long communityId;		//圈子

	public SelectedCameraAdapter(Activity act,boolean isPost,int postrandom,long assignid,String circlename,long communityId) {
		this.activity = act;
		this.mInflater = LayoutInflater.from(activity);
		utils = new LoadImgsUtils(activity);
		this.isPost = isPost;
		this.postRandom = postrandom;
		this.assign_id = assignid;
		this.circleName=circlename;
		this.communityId = communityId;
	}

	public void setDatas(List<VedioFoldModel> sfs) {
		if (sfs != null) {
			this.VediosPath = sfs;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return VediosPath.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return placeholders, so callers must read rows from the list they
		// passed to setDatas.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();

			view = this.mInflater.inflate(R.layout.item_selected_camera_adapter,
					null);
			holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
			holder.bgIv = (ImageView) view.findViewById(R.id.bg_iv_id);
			holder.nameTv = (TextView) view.findViewById(R.id.name_tv_id);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		final VedioFoldModel model = VediosPath.get(pos);
		
		holder.rlItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<VedioInfoModel> vedios = model.getVedios();
				Intent intent = new Intent();
				intent.setClass(activity, VedioInfoPreviewActivity.class);
				// The cast throws ClassCastException at tap time if the model's list type does not
				// implement Serializable.
				intent.putExtra("vedios", (Serializable)vedios);
				intent.putExtra("isPost", isPost);
				intent.putExtra("post_random", postRandom);
				intent.putExtra("assignid", assign_id);
				intent.putExtra("circlename", circleName);
				intent.putExtra("communityid", communityId);
				activity.startActivityForResult(intent, 1);
			}
		});

		if (model.getFoldName() != null) {
			// For example, a folder named Camera with 12 videos shows as "Camera (12)".
			holder.nameTv.setText(model.getFoldName() + " (" + model.getCount()
					+ ")");
		}

		if (model.getVedios() != null && model.getVedios().size() > 0) {
			VedioInfoModel vedio = model.getVedios().get(0);
			String filePath = vedio.getVedioPath();
			
			if (filePath != null) {
				// The cache is looked up by the first video's path; on a hit the image is set
				// directly with no new load.
				if (bitmaps.containsKey(filePath)) {
					Bitmap bitmap = bitmaps.get(filePath);
					holder.bgIv.setImageBitmap(bitmap);
				} else {
					utils.imgExcute2(holder.bgIv, new ImgCallBack() {
						
						@Override
						public void resultImgCall(ImageView iv, Bitmap bmp, String from) {
							// Only the first bitmap for a given path is stored and triggers a
							// refresh. A later rebind uses the cache only when the reported path
							// equals the lookup path.
							if (bmp != null && from != null && !bitmaps.containsKey(from)) {
								bitmaps.put(from, bmp);
								SelectedCameraAdapter.this.notifyDataSetChanged();
							}
						}
					}, filePath);
				}
			}
		}
		return view;
	}
	
	public Map<String, Bitmap> getBitmaps() {
		return this.bitmaps;
	}

	private class ViewHolder {
		public RelativeLayout rlItem;
		public ImageView bgIv;
		public TextView nameTv;
	}

}
