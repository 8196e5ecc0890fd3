/*
 * Lists circles, each row with a checkbox, an icon and a name, and tracks which circles are
 * checked. The id list passed to the constructor is kept by reference, so the caller's list is
 * changed in place as rows are checked or unchecked. Binding a row whose id is already in that
 * list checks it and adds the circle to selectedCircles. getSelectedCircle therefore returns only
 * circles that were checked or whose rows have been bound at least once.
 */
package com.selsavan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.model.SelectCircleModel;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述：选择圈子适配器
 */
@SuppressLint("UseSparseArrays")
public class SelectCircleAdapter extends BaseAdapter {

	private Context context;
	private List<SelectCircleModel> list;
	/**
	 * Keyed by circle id, so each circle is stored at most once; filled both by checkbox clicks
	 * and by binding preselected rows.
	 */
	private Map<Long, SelectCircleModel> selectedCircles;	//选择的
	private List<Long> selectedIds;							//已选中的圈子id

	public SelectCircleAdapter(Context context, List<Long> selectedId) {
		this.list = new ArrayList<SelectCircleModel>();
		this.selectedCircles = new HashMap<Long, SelectCircleModel>();
		this.selectedIds = new ArrayList<Long>();
		this.context = context;
		if (selectedId != null) {
			// The caller's list replaces the empty default instead of being copied; a null
			// argument leaves the empty list in place.
			this.selectedIds = selectedId;
		}
	}

	public void setDatas(List<SelectCircleModel> list) {
		if (list != null) {
			this.list = list;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_select_circle,
					null);

			holder = new ViewHolder();
			holder.cb_select = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			holder.iv_select = (ImageView) convertView
					.findViewById(R.id.iv_select);
			holder.tv_select = (TextView) convertView
					.findViewById(R.id.tv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SelectCircleModel model = list.get(position);
		String imgUrl = model.getHeadicon();
		// Blank or whitespace-only icon paths skip the image load, and a recycled row then keeps
		// its previous image.
		if (imgUrl != null && !imgUrl.trim().equals("")) {
			String url = OssFileUrlParser.parseOssFileUrl(imgUrl, 200, 200);
			MyApp.getCCBmp().display(holder.iv_select, url);
		}
		if (model.getName() != null) {
			holder.tv_select.setText(model.getName());
		}

		// A new listener is attached before the checked state is restored below. Any callback
		// fired by that restore therefore refers to this row's model, not to the model of the row
		// this view was recycled from.
		holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				long circleid = model.getCircle_id();
				if (isChecked) {
					buttonView.setChecked(true);
					
					if (!selectedCircles.containsKey(circleid)) {
						selectedCircles.put(circleid, model);
						// circleid is a primitive long, so it is boxed and remove(Object) deletes
						// by value rather than by index. Removing before adding keeps the id in
						// the list only once.
						selectedIds.remove(circleid);
						selectedIds.add(circleid);
					}
				} else {
					buttonView.setChecked(false);
					
					if (selectedCircles.containsKey(circleid)) {
						selectedCircles.remove(circleid);
						selectedIds.remove(circleid);
					}
				}
			}
		});

		long circleId = model.getCircle_id();
		// Preselection is decided by the shared id list, so a circle checked earlier stays checked
		// when its row is scrolled back into view.
		if (hasContainCircleId(circleId)) {
			if (!selectedCircles.containsKey(circleId)) {
				selectedCircles.put(circleId, model);
			}
			if (!holder.cb_select.isChecked()) {
				holder.cb_select.setChecked(true);
			}
		} else {
			holder.cb_select.setChecked(false);
		}

		return convertView;
	}
	
	/**
	 * Walks selectedIds one by one and compares each unboxed value, returning true on the first
	 * match.
	 */
	private boolean hasContainCircleId(long circleId) {
		boolean result;
		for (int index = 0; index < selectedIds.size(); index++) {
			long id = selectedIds.get(index);
			if (id == circleId) {
				return true;
			}
		}
		result = false;
		return result;
	}

	private class ViewHolder {
		private CheckBox cb_select;
		private ImageView iv_select;
		private TextView tv_select;
	}

	/**
	 * @return 返回选择的圈子数据
	 */
	public Map<Long, SelectCircleModel> getSelectedCircle() {
		return selectedCircles;
	}
}
