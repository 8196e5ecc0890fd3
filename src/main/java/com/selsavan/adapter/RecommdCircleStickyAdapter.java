/*
 * Shows recommended circles, with a single placeholder row in place of an empty or null list. That
 * row shows a "no circle" panel only after setDatas has run, so before data arrives it stays
 * blank. A circle row opens CircleDetailActivity with its circle_id, whether the join area or any
 * other part of the row is tapped. The panel opens ApplyCircle1Activity only when
 * MyApp.verificateCommunityMembers(activity) returns true; every launch uses request code 1.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.ApplyCircle1Activity;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.Circle;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.List;

public class RecommdCircleStickyAdapter extends BaseAdapter {
	/**
	 * May become null through setDatas, so getCount and getView both check for null.
	 */
	private List<Circle> cirlces = new ArrayList<Circle>();
	
	private Activity activity;
	private LayoutInflater inflater;
	
	//数据设置前不显示“无圈子”提示
	private boolean defaultShow = false;
	
	public RecommdCircleStickyAdapter(Activity activity){
		this.activity = activity;
		this.defaultShow = false;
		inflater = LayoutInflater.from(activity);
	}
	
	/**
	 * Accepts null and sets defaultShow even then, so a null or empty list shows the "no circle"
	 * panel.
	 */
	public void setDatas(List<Circle> datas){
		this.cirlces = datas;
		this.defaultShow = true;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 3 circles give 3 rows; null or 0 circles give 1 placeholder row.
		int count = 0;
		if(cirlces != null && cirlces.size() != 0){
			count = this.cirlces.size();
		}else{
			count = 1;
		}
		return count;
	}
	private class ViewHolder{
		public ImageView circleHeadIv;
		public TextView circleNameTv;
		public TextView memberCountTv;
		public TextView communityDescTv;
		public RelativeLayout rlJoin;
		public LinearLayout llNoCircle;
		public TextView circleLevelTv;
		public RelativeLayout rlHaveCircle;
		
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
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if(view==null){
			viewHolder = new ViewHolder();			
			view = inflater.inflate(R.layout.item_recommd_circle_sticky_adapter, null);
			viewHolder.circleHeadIv = (ImageView)view.findViewById(R.id.circle_head_id);
			viewHolder.rlJoin =(RelativeLayout)view.findViewById(R.id.rl_join_id);			
			viewHolder.circleNameTv = (TextView)view.findViewById(R.id.circle_name_id);
			viewHolder.memberCountTv = (TextView)view.findViewById(R.id.member_count_tv);
			viewHolder.communityDescTv = (TextView)view.findViewById(R.id.community_desc_id);
			viewHolder.circleLevelTv = (TextView)view.findViewById(R.id.circle_level_id);
			viewHolder.rlHaveCircle = (RelativeLayout)view.findViewById(R.id.rl_have_circle);
			viewHolder.llNoCircle = (LinearLayout)view.findViewById(R.id.ll_no_circle);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// Same test as getCount, so the placeholder row at position 0 never indexes an empty list.
		if(cirlces != null && cirlces.size() != 0){
			// Both visibilities are set on every bind, because a recycled view may come from the
			// other state.
			viewHolder.rlHaveCircle.setVisibility(View.VISIBLE);
			viewHolder.llNoCircle.setVisibility(View.GONE);
			
			final Circle model = this.cirlces.get(pos);
			
			if(model.getHeadicon() != null){
				String headIcon = model.getHeadicon();
				headIcon = OssFileUrlParser.parseOssFileUrl(headIcon, 100, 100);
				MyApp.getCCBmp().display(viewHolder.circleHeadIv, headIcon);
			}
			
			if(model.getCircle_name() != null){
				viewHolder.circleNameTv.setText(model.getCircle_name());
			}
			
			if(model.getDesc() != null){
				viewHolder.communityDescTv.setText(model.getDesc());
			}
			
			// Example: level 3 shows "Lv.3".
			viewHolder.circleLevelTv.setText("Lv."+model.getLevel());
			
			// Example: a member count of 12 shows "12 成员".
			String strMemberCount = String.valueOf(model.getMember_count()) + " 成员";
			viewHolder.memberCountTv.setText(strMemberCount);
			
			viewHolder.rlJoin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,CircleDetailActivity.class);
					intent.putExtra("circle_id", model.getCircle_id());
					activity.startActivityForResult(intent, 1);
				}
			});
			
			// The whole-row listener covers taps outside the join area with the same action.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,CircleDetailActivity.class);
					intent.putExtra("circle_id", model.getCircle_id());
					activity.startActivityForResult(intent, 1);
				}
			});
		}else{
			viewHolder.rlHaveCircle.setVisibility(View.GONE);
			
			if(this.defaultShow)
			 {
				  viewHolder.llNoCircle.setVisibility(View.VISIBLE);
			 }
			else
			{
				viewHolder.llNoCircle.setVisibility(View.GONE);
			}
			
			// The listener is attached only while the panel is visible, that is, after setDatas
			// has been called.
			if(viewHolder.llNoCircle.getVisibility() == View.VISIBLE){
				viewHolder.llNoCircle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(MyApp.getInstance().verificateCommunityMembers(activity)){
							Intent intent = new Intent(activity,ApplyCircle1Activity.class);
							activity.startActivityForResult(intent, 1);
						}
					}
				});
			}
		}
		
		return view;
	}
	
	

}
