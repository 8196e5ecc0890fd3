/*
 * Always supplies exactly one row, the no-network layout, stretched to the ListView's current
 * height so it fills the list. isSet is only a flag for callers to track whether this adapter is
 * on the list; the adapter itself never reads it.
 */
package com.selsavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selsavan.R;

/**
 * 无网络时列表显示的单行提示，行高占满列表
 */
public class NoneNetAdaper extends BaseAdapter {
	private Context context;
	private ListView listView;
	private boolean isSet = false; // 列表当前是否正在使用本适配器

	public NoneNetAdaper(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	public boolean isSet() {
		return isSet;
	}

	public void setSet(boolean isSet) {
		this.isSet = isSet;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_none_net, null);
		}
		// The height is read again on each bind. Before the list has been laid out getHeight()
		// returns 0, which gives a zero-height row. AbsListView.LayoutParams is used because the
		// row lives in a ListView.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, listView.getHeight()));
		return convertView;
	}
}
