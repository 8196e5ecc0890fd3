/*
 * Shows one user's profile as a single list row. setData swaps in a new user and asks the list to
 * redraw, and getView then fills the row from that user. The relation row is hidden when the shown
 * user's id equals the id returned by MyApp.getInstance().getUserId_2(). The names of the
 * communities the user has joined are joined with single spaces.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.model.CommunityElem;
import com.selsavan.model.User;

import java.util.List;

public class MsgUserDataAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Starts as an empty User so that getView has an object to read before setData is first
	 * called.
	 */
	private User targetUser = new User();

	public MsgUserDataAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(User targetUser) {
		this.targetUser = targetUser;

		// Makes the list call getView again, so the row shows the new user.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The adapter always reports exactly one row, whatever user is set.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.layout_msg_user_data_fragment, null);
			holder = new ViewHolder();
			holder.tvSign = (TextView) convertView.findViewById(R.id.tv_sign);
			holder.tvRcId = (TextView) convertView.findViewById(R.id.tv_rc_id);
			holder.tvCollege = (TextView) convertView.findViewById(R.id.tv_college);
			holder.tvProfession = (TextView) convertView.findViewById(R.id.tv_profession);
			holder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);
			holder.tvRelation = (TextView) convertView.findViewById(R.id.tv_relation);
			holder.ll_relation = (LinearLayout) convertView.findViewById(R.id.ll_relation);
			holder.tvJoinCommunity = (TextView) convertView.findViewById(R.id.tv_join_community);
			// The holder is stored in the tag, so a reused row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvSign.setText(targetUser.getSign());
		holder.tvRcId.setText(String.valueOf(targetUser.getRc_id()));
		holder.tvCollege.setText(targetUser.getCollege());
		holder.tvProfession.setText(targetUser.getProfession());
		holder.tvCompany.setText(targetUser.getCompany());
		if (MyApp.getInstance().getUserId_2() == targetUser.getUser_id()) {
			holder.ll_relation.setVisibility(View.GONE);
		} else {
			holder.ll_relation.setVisibility(View.VISIBLE);
			// 0: followed, 1: friend, 2: stranger
			int relation = targetUser.getRelation();
			switch (relation) {
			case 0:
				holder.tvRelation.setText("已关注");
				break;
			case 1:
				holder.tvRelation.setText("好友");
				break;
			case 2:
				holder.tvRelation.setText("陌生人");
				break;
			// For any other relation value, tvRelation keeps whatever text it already had.
			default:
				break;
			}
		}

		List<CommunityElem> elems = targetUser.getAllCommunityName();
		// When the list is null, tvJoinCommunity keeps its previous text.
		if (elems != null) {
			String strCommunity = "";
			for (int i = 0; i < elems.size(); i++) {
				// Only names after the first get a leading space, so ["A", "B"] gives "A B". An
				// empty list gives "".
				if (i == 0) {
					strCommunity += elems.get(i).getCommunity_name();
				} else {
					strCommunity += " " + elems.get(i).getCommunity_name();
				}
			}
			holder.tvJoinCommunity.setText(strCommunity);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tvSign;
		TextView tvRcId;
		TextView tvCollege;
		TextView tvProfession;
		TextView tvCompany;
		TextView tvJoinCommunity;
		LinearLayout ll_relation;
		TextView tvRelation;
	}
}
