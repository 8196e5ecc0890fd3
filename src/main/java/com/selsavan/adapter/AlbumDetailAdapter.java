/*
 * Lists album photo groups, each row showing a relative time and a GridView of photos driven by
 * its own GValbumPhotosAdapter. The outer adapter keeps the grid adapters attached to rows in
 * adapters. This lets it push the isShow flag and the is_praise/is_comment pair to them and gather
 * their path maps into flat lists. Changing isShow or the flags calls notifyDataSetChanged, so
 * visible rows are rebound with fresh grid adapters that carry the new values.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.model.AlbumPhotosModel;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumDetailAdapter extends BaseAdapter {

	private List<AlbumPhotosModel> albumList = new ArrayList<AlbumPhotosModel>();
	private Activity act;
	private Boolean isShow = false;
	/**
	 * Holds only the grid adapter built most recently; the full set lives in adapters.
	 */
	private GValbumPhotosAdapter adapter = null;
	private List<String> delImgPaths = new ArrayList<String>();
	private List<GValbumPhotosAdapter> adapters = new ArrayList<GValbumPhotosAdapter>();
	
	private int is_praise = 0;
	private int is_comment = 0;
	
	
	public AlbumDetailAdapter(Activity activity,int is_praise, int is_comment) {
		act = activity;
		this.is_praise = is_praise;
		this.is_comment = is_comment;
	}

	/**
	 * The given list is used as is, and getCount and getView read it from then on.
	 */
	public void setData(List<AlbumPhotosModel> albumList) {
		this.albumList = albumList;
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

	private class ViewHolder {
		TextView tvTime;
		GridView gvPhotos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(act, R.layout.item_album_detail, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.gvPhotos = (GridView) convertView.findViewById(R.id.gv_photos);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//数据赋值
		String strTime = TimeStampParser.getTimeDesc(albumList.get(position).getCreate_time());
		holder.tvTime.setText(strTime);
		// Removal uses whatever adapter the grid holds right now, so it also happens for rows that
		// end up with no photos. For a freshly inflated view the grid has no adapter and nothing
		// is removed.
		adapters.remove(holder.gvPhotos.getAdapter());
		if (albumList.get(position).getPhotosList() != null) {
			// Each bind builds a new grid adapter and appends it to adapters, replacing the one this
			// grid held before; the getters below read every entry.
			adapter = new GValbumPhotosAdapter(act, albumList.get(position).getPhotosList(),is_praise,is_comment);
			holder.gvPhotos.setAdapter(adapter);
			// The new grid adapter gets the flags through its constructor and isShow here, so a
			// rebind is enough to spread new values.
			adapter.setIsShow(isShow);
			adapters.add(adapter);
		} else {
			// With no photo list the grid is emptied and nothing is added to adapters, so this row
			// contributes nothing to the getters below.
			holder.gvPhotos.setAdapter(null);
		}
		return convertView;
	}

	public void setIsShow(Boolean isShow) {
		this.isShow = isShow;
		notifyDataSetChanged();
	}

	/**
	 * 获取删除的图片信息
	 */
	public List<String> getDelImgPaths() {

		//获取修改过的图片信息
		delImgPaths.clear(); //先清空，避免重复调用时结果累积
		// Returns the shared delImgPaths field. A list obtained from an earlier call is cleared
		// and refilled by the next call to this method or to getDelPaths.
		for (int i = 0; i < adapters.size(); i++) {
			Map<Integer, String> pathMap = adapters.get(i).getPathMap();
			
			
			// Only keys 0 through 8 are read, and null values are skipped. The result follows
			// adapter order first, then key order.
			for (int j = 0; j < 9; j++) {
				String photoId = pathMap.get(j);
				if (photoId != null) {
					delImgPaths.add(photoId);
				}
			}
		}
		return delImgPaths;
	}
	/**
	 * 获取删除的文件路径
	 */
	public List<String> getDelFilePaths() {
		// Unlike getDelImgPaths, this builds a new list on each call, filled from each grid
		// adapter's getFilePathMap.
		List<String> delFilePaths = new ArrayList<String>();
		//获取修改过的图片信息
		for (int i = 0; i < adapters.size(); i++) {
			Map<Integer, String> pathMap = adapters.get(i).getFilePathMap();

			for (int j = 0; j < 9; j++) {
				String photoPath = pathMap.get(j);
				if (photoPath != null) {
					delFilePaths.add(photoPath);
				}
			}
		}
		return delFilePaths;
	}
	/**
	 * Runs the same steps as getDelImgPaths and fills and returns the same field, so both calls
	 * yield the same list object.
	 */
	public List<String> getDelPaths() {

		//获取修改过的图片信息
		delImgPaths.clear(); //先清空，避免重复调用时结果累积
		for (int i = 0; i < adapters.size(); i++) {
			Map<Integer, String> pathMap = adapters.get(i).getPathMap();


			for (int j = 0; j < 9; j++) {
				String photoId = pathMap.get(j);
				if (photoId != null) {
					delImgPaths.add(photoId);
				}
			}
		}
		return delImgPaths;
	}

	public void setPraAndCom(int is_praise, int is_comment) {
		this.is_praise = is_praise;
		this.is_comment = is_comment;
		// Pushes the new flags to the attached grid adapters. notifyDataSetChanged then rebinds
		// visible rows, which creates new grid adapters from the updated fields.
		for (int i = 0; i < adapters.size(); i++) {
			adapters.get(i).setPraAndCom(is_praise,is_comment);
		}
		notifyDataSetChanged();
	}



}
