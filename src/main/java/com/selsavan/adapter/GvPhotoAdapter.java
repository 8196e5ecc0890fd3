/*
 * Shows a grid of photo tiles in which each GvPhoto is either a remote file, loaded as a 200x200
 * thumbnail by URL, or a local file, decoded by LoadImgsUtils and cached by path in the bitmaps
 * map. An entry with a null or blank path acts as the add tile, and tapping it opens the image
 * picker limited to the remaining capacity. Tapping a real photo opens a preview only when the
 * host is CirclesBackgroudActivity. Both screens report back under request code 1. Callers feed
 * data through setDatas and can read decoded bitmaps through getBitmaps.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsavan.R;
import com.selsavan.activity.CircleBackgroudPreviewActivity;
import com.selsavan.activity.CirclesBackgroudActivity;
import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.model.GvPhoto;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GvPhotoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity activity;
	private List<GvPhoto> photoes = new ArrayList<GvPhoto>();
	private LoadImgsUtils utils;
	/**
	 * The click handler uses this limit to work out how many more photos the picker may return.
	 */
	private int MaxCount;
	/**
	 * When both width and height are nonzero, every tile's image is forced to this pixel size; a
	 * zero in either keeps the layout's own size.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * Filled from the load callback, so a later bind of the same path reuses the bitmap instead of
	 * decoding it again.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public GvPhotoAdapter(Activity activity, LoadImgsUtils utils, int maxcount,
			int width, int height) {
		this.activity = activity;
		this.MaxCount = maxcount;
		this.width = width;
		this.height = height;
		mInflater = LayoutInflater.from(activity);

		this.utils = utils;
	}

	public void setDatas(List<GvPhoto> photoes) {
		if (photoes != null) {
			this.photoes = photoes;

			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return photoes.size();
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
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_gv_photo_adapter, null);
			holder.picIv = (ImageView) view.findViewById(R.id.iv_pic);
			// The layout's original drawable is kept so that a recycled tile with no photo can be
			// reset to it.
			holder.defaultDrawable = holder.picIv.getDrawable();

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final GvPhoto gvPhoto = photoes.get(pos);
		if (gvPhoto != null && gvPhoto.getPath() != null) {
			final String path = gvPhoto.getPath();
			if (gvPhoto.isRommote()) {
				String url = OssFileUrlParser.parseOssFileUrl(path, 200, 200);
				MyApp.getCCBmp().display(holder.picIv, url);
			} else {
				// 本地图片
				if (path != null) {
					// If the cached entry is null, the view is left as it was.
					if (bitmaps.containsKey(path)) {
						Bitmap bitmap = bitmaps.get(path);
						if (bitmap != null) {
							holder.picIv.setImageBitmap(bitmap);
						}
					} else {
						// The callback stores the bitmap under the path it reports and sets it on
						// the view it receives, not on the holder captured here.
						utils.imgExcute(holder.picIv, new ImgCallBack() {
							@Override
							public void resultImgCall(ImageView iv,
									Bitmap bitmap, String filePath) {
								bitmaps.put(filePath, bitmap);
								iv.setImageBitmap(bitmap);
							}
						}, 200, 200, path);
					}
				}
			}
		} else {
			holder.picIv.setImageDrawable(holder.defaultDrawable);
		}
		if (width != 0 && height != 0) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.width = width;
			layoutParams.height = height;
			holder.picIv.setLayoutParams(layoutParams);
		}
		holder.picIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String filePath = gvPhoto.getPath();
				if (filePath == null || filePath.trim().equals("")) {// 添加图片
					// The +1 counts one entry of photoes as the add tile rather than a photo: with
					// MaxCount 9 and 4 entries, 9 - 4 + 1 = 6 more photos may be picked.
					int canLoaderSize = MaxCount - photoes.size() + 1;
					if (canLoaderSize <= 0) {
						T.ShortToast("图片数量已到上限");
					} else {
						Intent intent = new Intent();
						intent.setClass(activity, LoaderImgActivity.class);
						intent.putExtra("iscut", false);
						intent.putExtra("maxcount", canLoaderSize);
						activity.startActivityForResult(intent, 1);
					}
				} else {// 点击查看图片
					if (activity instanceof CirclesBackgroudActivity) {
						Intent intent = new Intent();
						intent.setClass(activity, CircleBackgroudPreviewActivity.class);
						intent.putExtra("photoes", (Serializable) photoes);
						// The preview index is shifted down by one, so the tile at position 1
						// opens as index 0.
						intent.putExtra("pos", pos - 1);
						activity.startActivityForResult(intent, 1);
					}
				}
			}
		});
		return view;
	}

	/**
	 * Returns the live cache map itself, with local paths as keys.
	 */
	public Map<String, Bitmap> getBitmaps() {
		return bitmaps;
	}

	private class ViewHolder {
		public ImageView picIv;
		public Drawable defaultDrawable;
	}
}
