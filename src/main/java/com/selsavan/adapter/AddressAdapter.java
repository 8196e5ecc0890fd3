/*
 * Shows a list of AddressModel entries as rows with each entry's POI name, and reports a tapped
 * row's name and city code to the SelsaVanMsgListener2 given at construction. Callers supply data
 * through setDatas, which triggers a redraw. getView then reuses row views through a ViewHolder
 * stored in each view's tag.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.interfaces.SelsaVanMsgListener2;
import com.selsavan.model.AddressModel;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
	List<AddressModel> list = new ArrayList<AddressModel>();
	private Activity activity;
	private LayoutInflater mInflater;
	private SelsaVanMsgListener2 listener;

	public AddressAdapter(Activity act, SelsaVanMsgListener2 listener) {
		this.activity = act;
		mInflater = LayoutInflater.from(activity);
		this.listener = listener;
	}

	/**
	 * A null argument is ignored and the current list stays on screen. Otherwise the given list
	 * object is used directly, and getCount reads its size from then on.
	 */
	public void setDatas(List<AddressModel> list) {
		if (list != null) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		public RelativeLayout rlItem;
		public TextView addressTv;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {

		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_address_adapter, null);
			holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
			holder.addressTv = (TextView) view.findViewById(R.id.address_content_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final AddressModel model = list.get(pos);
		String strAddress = model.getPoiName();
		// Null or whitespace-only names render as empty text, which also clears text left over
		// from a recycled row.
		if (strAddress != null && !strAddress.trim().equals("")) {
			holder.addressTv.setText(strAddress);
		} else {
			holder.addressTv.setText("");
		}
		
		// The listener is replaced on every bind and captures this position's model, so a recycled
		// row reports its current item. The third argument is always false here.
		holder.rlItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.retuenResult(model.getPoiName(), model.getCityCode(), false);
				}
			}
		});
		return view;
	}
}
