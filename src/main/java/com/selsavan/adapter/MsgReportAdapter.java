/*
 * Single-choice list of report reasons. curPosition holds the chosen index. A tap stores the row's
 * index and calls notifyDataSetChanged, so every visible row redraws its check icon. Callers read
 * getIsCheck and getCurposition to find the choice.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天举报原因列表，单选，选中项右侧打勾
 */
public class MsgReportAdapter extends BaseAdapter {
	private Activity activity;
	private List<String> nameList = new ArrayList<String>();
	/**
	 * -1 means nothing is chosen. setData does not reset it, so after a new list is set the old
	 * index stays selected.
	 */
	private int curPosition = -1;

	public MsgReportAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The given list is stored as the backing list itself, with no copy.
	 */
	public void setData(List<String> nameList) {
		this.nameList = nameList;
		notifyDataSetChanged();
	}

	/**
	 * 是否已选中举报原因
	 */
	public boolean getIsCheck() {
		return curPosition >= 0;
	}

	public int getCurposition() {
		return curPosition;
	}

	@Override
	public int getCount() {
		return nameList.size();
	}

	@Override
	public Object getItem(int position) {
		return nameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_report, null);
		}
		TextView tvReport = (TextView) convertView.findViewById(R.id.tv_report);
		tvReport.setText(nameList.get(position));
		// The icon is set for both states on each bind because views are recycled: dahou_s for the
		// chosen row and dagou for the rest.
		tvReport.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				position == curPosition ? R.drawable.dahou_s : R.drawable.dagou, 0);
		// The listener captures this bind's position and is replaced on every bind, so a recycled
		// row always selects the index it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curPosition = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
