/*
 * Shows a list of nearby users: setNearbyDatas replaces the list and notifies the view, and
 * getView binds each NearbyUser into a recycled item_nearby_user_adapter row. Each row's click
 * opens MsgUserDataActivity for that user through startActivityForResult with request code 1, so
 * the result comes back to the activity passed in. The hasNearby flag is fixed at construction and
 * decides whether rows show a distance. getItem and getItemId carry no data, so callers must look
 * rows up in their own list.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.NearbyUser;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

// 附近使用者页面中使用的Adapter
public class NearByUserAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Starts empty rather than null, so getCount returns 0 before any data arrives.
	 */
	private List<NearbyUser> nearbyUsers = new ArrayList<NearbyUser>();
	private Activity activity;
	private boolean hasNearby = false;

	public NearByUserAdapter(Activity act, boolean hasNearby) {
		activity = act;
		this.hasNearby = hasNearby;
		this.mInflater = LayoutInflater.from(act);
	}

	/**
	 * A null argument is ignored and the previous rows stay. Otherwise the caller's list itself is
	 * kept, so later changes to it show up after the next notify.
	 */
	public void setNearbyDatas(List<NearbyUser> datas) {
		if (datas != null) {
			nearbyUsers = datas;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return nearbyUsers.size();
	}

	/**
	 * Always returns null, and getItemId always returns 0, so position is the only usable key.
	 */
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
			view = mInflater.inflate(R.layout.item_nearby_user_adapter, null);
			holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
			holder.headIconIv = (ImageView) view.findViewById(R.id.head_id);
			holder.nickNameTv = (TextView) view.findViewById(R.id.nick_name_tv);
			holder.rlAge = (RelativeLayout) view.findViewById(R.id.rl_age);
			holder.ageIv = (ImageView) view.findViewById(R.id.iv_age);
			holder.ageTv = (TextView) view.findViewById(R.id.tv_age);
			holder.distanceTv = (TextView) view
					.findViewById(R.id.distance_tv_id);
			holder.locationIv = (ImageView) view.findViewById(R.id.loaction_iv);
			holder.descTv = (TextView) view.findViewById(R.id.desc_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final NearbyUser model = nearbyUsers.get(pos);
		// 启动跳转
		holder.rlItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MsgUserDataActivity.class);
				intent.putExtra("target_user_id", model.getUserID());
				activity.startActivityForResult(intent, 1);
			}
		});
		// 头像
		if (model.getHeadicon() != null
				&& !model.getHeadicon().trim().equals("")) {
			String headIcon = OssFileUrlParser.parseOssFileUrl(
					model.getHeadicon(), 80, 80);
			MyApp.getCCBmp().display(holder.headIconIv, headIcon);
		} else {
			holder.headIconIv.setImageDrawable(null);
		}
		// 昵称
		if (model.get_name() != null) {
			holder.nickNameTv.setText(model.get_name());
		} else {
			holder.nickNameTv.setText("");
		}
		// 性别年龄
		if (model.getSex() == 0) {// 男
			holder.ageIv.setImageResource(R.drawable.nan);
			holder.rlAge.setBackgroundResource(R.drawable.nan_age_shape);
			holder.ageTv.setTextColor(activity.getResources().getColor(
					R.color.nan));
		} else {// 女
			holder.ageIv.setImageResource(R.drawable.nv);
			holder.rlAge.setBackgroundResource(R.drawable.nv_age_shape);
			holder.ageTv.setTextColor(activity.getResources().getColor(
					R.color.nv));
		}
		// 年龄
		String age = TimeStampParser.getAge(TimeStampParser
				.timeStampToDateNorTime(model.getBirth()));
		holder.ageTv.setText(age);
		// 距离
		if (hasNearby) {
			holder.distanceTv.setVisibility(View.VISIBLE);
			long distance = model.get_distance();
			// For example, 450 shows "450m". 1234 becomes 1.234 and shows "1.23km", and 1500 shows
			// "1.50km" because the "#.00" pattern always keeps two decimals. Zero or a negative
			// distance falls through to "0m".
			if (distance > 0 && distance < 1000) {
				holder.distanceTv.setText(distance + "m");
			} else if (distance >= 1000) {
				float fDis = (float) distance / (float) 1000;
				DecimalFormat df = new DecimalFormat("#.00");
				String strDis = df.format(fDis);
				holder.distanceTv.setText(strDis + "km");
			} else {
				holder.distanceTv.setText(0 + "m");
			}
		} else {
			holder.distanceTv.setVisibility(View.GONE);
		}

		// 描述
		if (model.getSign() != null && !model.getSign().trim().equals("")) {
			holder.locationIv.setVisibility(View.VISIBLE);
			holder.descTv.setText(model.getSign());
		} else {
			holder.locationIv.setVisibility(View.GONE);
			if (model.getDesc() != null) {
				holder.descTv.setText(model.getDesc());
			} else {
				holder.descTv.setText("");
			}
		}
		return view;
	}

	/**
	 * Caches the row's views after the first inflation, so rebinding a recycled row only sets
	 * values.
	 */
	private class ViewHolder {
		public RelativeLayout rlItem;
		public ImageView headIconIv;
		public TextView nickNameTv;
		public RelativeLayout rlAge;
		public ImageView ageIv;
		public TextView ageTv;
		public TextView distanceTv;
		public ImageView locationIv;
		public TextView descTv;
	}
}
