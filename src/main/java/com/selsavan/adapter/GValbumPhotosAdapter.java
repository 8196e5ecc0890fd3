/*
 * Binds a list of album photos to grid cells that work in one of two modes chosen by isShow. In
 * selection mode, a tap on a cell toggles its check box and adds or removes that position in two
 * maps: one holds the photo id and the other the image path. In normal mode, a tap opens the
 * comment preview screen for that photo. The praise and comment flags, set at construction or
 * through setPraAndCom, decide whether the count rows are shown. Callers switch modes with
 * setIsShow, which empties both selection maps, and read the choices back through the two map
 * getters.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.AlbumCommentPreViewAcitivy;
import com.selsavan.app.MyApp;
import com.selsavan.model.PhotoModel;
import com.selsavan.util.OssFileUrlParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GValbumPhotosAdapter extends BaseAdapter {

	private List<PhotoModel> photosList = new ArrayList<PhotoModel>();
	private Activity act;
	private Boolean isShow = false;
	private int is_praise = 0;
	private int is_comment =0;
	private Map<Integer, String> pathMap = new HashMap<Integer, String>(); // 选中的图片id，以位置为键
	/**
	 * Uses the same position keys as pathMap, but holds each selected photo's image path instead
	 * of its id.
	 */
	private Map<Integer, String> filepathMap = new HashMap<Integer, String>();

	public GValbumPhotosAdapter(Activity act, List<PhotoModel> photosList, int is_praise, int is_comment) {
		this.act = act;
		this.photosList = photosList;
		this.is_praise = is_praise;
		this.is_comment = is_comment;
	}

	@Override
	public int getCount() {
		return photosList.size();
	}

	@Override
	public Object getItem(int position) {
		return photosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(act, R.layout.item_album_photo_detail,
					null);
			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.cbSelect = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			holder.tvFavCount = (TextView) convertView
					.findViewById(R.id.tv_fav_count);
			holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The thumbnail is requested at 200x200 through the OSS URL helper; a null or blank URL
		// skips loading.
		String imgUrl = photosList.get(position).getPhoto_img();
		if (imgUrl != null && !imgUrl.trim().equals("")) {
			String url = OssFileUrlParser.parseOssFileUrl(imgUrl, 200, 200);
			MyApp.getCCBmp().display(holder.ivPhoto, url);
		}
		if (isShow) {
			holder.cbSelect.setVisibility(View.VISIBLE);
			// The box is not clickable, so the cell's click listener below does the toggling. The
			// checked state is re-read from pathMap because a recycled view still carries the
			// previous position's state.
			holder.cbSelect.setClickable(false);
			holder.cbSelect.setChecked(pathMap.containsKey(position));

			final ViewHolder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = holder1.cbSelect.isChecked() ? true
							: false;
					// Both maps change together so they keep the same keys; for example, selecting
					// position 3 stores 3 to the photo id in one map and 3 to the image path in
					// the other.
					if (holder1.cbSelect.isChecked()) {
						holder1.cbSelect.setChecked(false);
						pathMap.remove(position);
						filepathMap.remove(position);
					} else {
						holder1.cbSelect.setChecked(true);
						pathMap.put(position, Long.toString(photosList.get(position).getPhoto_id()));
						filepathMap.put(position,  photosList.get(position).getPhoto_img());
					}
				}
			});
		} else {
			holder.cbSelect.setVisibility(View.GONE);
			holder.cbSelect.setClickable(false);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(act, AlbumCommentPreViewAcitivy.class);
					intent.putExtra("is_praise", is_praise);
					intent.putExtra("is_comment", is_comment);
					intent.putExtra("pos", position);
					// The whole list and the tapped index go to the preview screen, whose result
					// comes back to the hosting activity under request code 1.
					intent.putExtra("photoes", (Serializable)photosList);
					act.startActivityForResult(intent, 1);
				}
			});
		}
		// Only the value 1 shows a count row; any other value hides it.
		if (is_praise == 1) {
			convertView.findViewById(R.id.ll_fav).setVisibility(View.VISIBLE);
			holder.tvFavCount.setText(String.valueOf(photosList.get(position).getPraise_count()));
		} else {
			convertView.findViewById(R.id.ll_fav).setVisibility(View.GONE);
		}
		if (is_comment == 1) {
			convertView.findViewById(R.id.ll_comment).setVisibility(View.VISIBLE);
			holder.tvCommentCount.setText(String.valueOf(photosList.get(position).getComment_count()));
		} else {
			convertView.findViewById(R.id.ll_comment).setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivPhoto;
		CheckBox cbSelect;
		TextView tvFavCount;
		TextView tvCommentCount;
	}

	/**
	 * Both maps are cleared on every mode change, so a selection never carries over when selection
	 * mode is left or entered again.
	 */
	public void setIsShow(Boolean isShow) {
		this.isShow = isShow;
		pathMap.clear();
		filepathMap.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live map rather than a copy, so a caller's changes affect which cells show as
	 * checked on the next bind.
	 */
	public Map<Integer, String> getPathMap() {
		return pathMap;
	}

	public Map<Integer, String> getFilePathMap() {
		return filepathMap;
	}
	
	public void setPraAndCom(int is_praise, int is_comment) {
		this.is_praise = is_praise;
		this.is_comment = is_comment;
		notifyDataSetChanged();
	}

}
