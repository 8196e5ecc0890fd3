/*
 * Backs a list that shows either nearby communities or search results; whichever setter was called
 * last picks the mode. Both lists are kept, but only the current mode's list is read. Each row
 * shows name and description, plus distance for nearby entries, and a tap ends in dialog.show with
 * a CommunityModel. Search results are already CommunityModel objects, while nearby entries first
 * fetch details by id through UserMsgManager.getCommunityInfo.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.dialog.CommunitySelectDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.NearbyCommunity;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.tools.T;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近社区列表，或按关键字搜索到的社区列表（以最后设置的数据为准）；点击后确认切换社区
 */
public class CommunityNearbyAdapter extends BaseAdapter {
	private Activity activity;
	private CommunitySelectDialog dialog;
	private List<NearbyCommunity> nearbyList = new ArrayList<NearbyCommunity>();
	private List<CommunityModel> searchList = new ArrayList<CommunityModel>();
	/**
	 * Starts as false, so the empty nearby list is shown until data is set.
	 */
	private boolean isSearch = false;

	public CommunityNearbyAdapter(Activity activity, CommunitySelectDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void setData(List<NearbyCommunity> datas) {
		// searchList is kept but ignored until setCommunityDatas switches back to search mode.
		nearbyList = datas;
		isSearch = false;
		notifyDataSetChanged();
	}

	public void setCommunityDatas(List<CommunityModel> datas) {
		searchList = datas;
		isSearch = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return isSearch ? searchList.size() : nearbyList.size();
	}

	@Override
	public Object getItem(int position) {
		return isSearch ? searchList.get(position) : nearbyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder travels with the recycled view, so every field is set again below in both
		// modes.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_community_nearby, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.descTv = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.distanceTv = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isSearch) {
			final CommunityModel model = searchList.get(position);
			holder.nameTv.setText(model.getName());
			holder.descTv.setText(model.getDesc());
			// Hidden here and shown again in nearby mode because one recycled row can serve both
			// modes.
			holder.distanceTv.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.show(model.getName(), model);
				}
			});
		} else {
			final NearbyCommunity community = nearbyList.get(position);
			holder.nameTv.setText(community.get_name());
			holder.descTv.setText(community.get_address());
			holder.distanceTv.setVisibility(View.VISIBLE);
			// 距离单位为米，1000米以上显示为km
			long distance = community.get_distance();
			if (distance >= 1000) {
				// Divides by 1000 and always prints two decimals; for example, 1500 m shows as
				// 1.50km.
				holder.distanceTv.setText(new DecimalFormat("#.00").format(distance / 1000f) + "km");
			} else {
				// Negative distances are shown as 0m.
				holder.distanceTv.setText(Math.max(distance, 0) + "m");
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 附近社区只有位置信息，取得社区详情后再确认切换
					UserMsgManager.getCommunityInfo(community.getCommunityID(), new SelsaVanMsgListener() {
						@Override
						public void retuenResult(Object data, boolean isError) {
							if (!isError) {
								CommunityModel model = (CommunityModel) data;
								dialog.show(model.getName(), model);
							} else {
								// On failure the result data is the error message string.
								T.ShortToast((String) data);
							}
						}
					});
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;
		TextView descTv;
		TextView distanceTv;
	}
}
