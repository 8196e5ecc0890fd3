/*
 * Backs a list of albums in which at most one row can be checked, so the user picks a single
 * album. setData stores the list and marks every position unchecked in the states map. getView
 * binds each row from the list and sets its checkbox from states. A checkbox change rewrites
 * states and calls notifyDataSetChanged, so all visible rows redraw. The chosen album's id and
 * name stay in fields that getSelectAlbum and getSelectAlbumName return.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.model.AlbumModel;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumSelectAdapter extends BaseAdapter {
	private List<AlbumModel> albumList = new ArrayList<AlbumModel>();
	private Activity act;
	private long selectAlbumId;
	private String selectAlbumName;
	/**
	 * Checked flag for each row position. getView unboxes the value, so every position it shows
	 * needs an entry, and setData provides those entries.
	 */
	private HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();

	public AlbumSelectAdapter(Activity activity) {
		act = activity;
	}

	/**
	 * Keeps the given list itself and marks positions 0 to size-1 unchecked. Keys left over from
	 * an earlier, longer list stay in the map.
	 */
	public void setData(List<AlbumModel> list) {
		albumList = list;
		for (int i = 0; i < list.size(); i++) {
			states.put(i, false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(act, R.layout.item_album_publish_photo,
					null);
			holder.ivAlbumCover = (ImageView) convertView
					.findViewById(R.id.iv_album_cover);
			holder.ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
			holder.tvAlbumName = (TextView) convertView
					.findViewById(R.id.tv_album_name);
			holder.tvAlbumCount = (TextView) convertView
					.findViewById(R.id.tv_album_count);
			holder.cbSelect = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			holder.rl_wufengmian = (RelativeLayout) convertView
					.findViewById(R.id.rl_wufengmian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String img_url = albumList.get(position).getCover();
		// A null, empty or whitespace-only cover shows the rl_wufengmian layout in place of the
		// image view.
		if (img_url == null || img_url.trim().equals("")) {
			holder.rl_wufengmian.setVisibility(View.VISIBLE);
			holder.ivAlbumCover.setVisibility(View.GONE);
		} else {
			img_url = OssFileUrlParser.parseOssFileUrl(img_url, 200, 200);
			MyApp.getCCBmp().display(holder.ivAlbumCover, img_url);
			holder.rl_wufengmian.setVisibility(View.GONE);
			holder.ivAlbumCover.setVisibility(View.VISIBLE);
		}
		if (albumList.get(position).getIs_password() == 1) {
			holder.ivLock.setVisibility(View.VISIBLE);
		} else {
			holder.ivLock.setVisibility(View.GONE);
		}
		holder.tvAlbumName.setText(albumList.get(position).getName());
		holder.tvAlbumCount.setText(String.valueOf(albumList.get(position)
				.getPhoto_count()) + "张照片");

		// The listener is detached first because a recycled checkbox still holds the listener of
		// its previous position. Without this, setChecked would fire that listener and write this
		// row's state under the old position.
		holder.cbSelect.setOnCheckedChangeListener(null);
		holder.cbSelect.setChecked(states.get(position));
		holder.cbSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						states.put(position, isChecked);
						// Checking a row clears every other position and records this album's id
						// and name. Unchecking only clears this entry, so the id and name of the
						// last checked album are kept.
						if (buttonView.isChecked()) {
							for (int i = 0; i < albumList.size(); i++) {
								if (i != position) {
									states.put(i, false);
								} else {
									selectAlbumId = albumList.get(position)
											.getAlbum_id();
									selectAlbumName = albumList.get(position)
											.getName();
								}

							}
						}
						notifyDataSetChanged();
					}
				});
		return convertView;
	}

	private class ViewHolder {
		ImageView ivAlbumCover;
		TextView tvAlbumName;
		TextView tvAlbumCount;
		ImageView ivLock;
		CheckBox cbSelect;
		RelativeLayout rl_wufengmian;
	}

	/**
	 * Returns 0 until a row has been checked.
	 */
	public long getSelectAlbum() {
		return selectAlbumId;
	}

	public String getSelectAlbumName() {
		return selectAlbumName;
	}

}
