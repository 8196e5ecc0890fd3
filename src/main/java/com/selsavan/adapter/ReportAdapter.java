/*
 * Lists report reasons. setData splits the dictionary entries into parallel lists of names and
 * type ids. Each row shows a name, and a tap passes the matching type id and the position to
 * ReportDialogListener.setting. A row's background drawable depends on whether it is first, last
 * or in between.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.DictionaryModel;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseAdapter {

	private Activity activity;
	private Dialog dialog;
	private ReportDialogListener mListener = null;

	public ReportAdapter(Activity activity, Dialog dialog,
			ReportDialogListener mListener) {
		super();
		this.activity = activity;
		this.dialog = dialog;
		this.mListener = mListener;
	}

	/**
	 * Parallel lists: index i of both comes from the same dictionary entry, so they always have
	 * equal length.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<Integer> reasonList = new ArrayList<Integer>();

	/**
	 * Both lists are cleared before refilling, so repeated calls replace the rows instead of
	 * appending.
	 */
	public void setData(List<DictionaryModel> dicList) {
		nameList.clear();
		reasonList.clear();
		for (int i = 0; i < dicList.size(); i++) {
			if (dicList != null) {
				nameList.add(dicList.get(i).getName());
				reasonList.add(dicList.get(i).getType_id());
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.nameList.size();
	}

	@Override
	public Object getItem(int position) {
		return nameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	private class ViewHolder {
		TextView tvReport;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_report, null);
			holder = new ViewHolder();
			holder.tvReport = (TextView) convertView
					.findViewById(R.id.tv_report);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (nameList.get(position) != null) {
			holder.tvReport.setText(nameList.get(position));
		}

		// Example with 3 rows: 0 gets the top drawable, 1 the middle one and 2 the last-row line.
		// With a single row, position 0 is both first and last, and the first branch wins.
		if (position == 0) {
			holder.tvReport.setBackgroundResource(R.drawable.layer_top_round_back);
		} else if (position == nameList.size() - 1) {
			holder.tvReport
					.setBackgroundResource(R.drawable.layer_bottom_back_line);
		} else {
			holder.tvReport
					.setBackgroundResource(R.drawable.layer_bottom_round_back);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (reasonList != null) {
					// The id is read at the same index as the shown name, so the listener gets the
					// reason the user tapped.
					mListener.setting(reasonList.get(position), position);
				}
			}
		});

		return convertView;
	}

}
