/*
 * Lists members of circle circle_id from the getMember endpoint in pages of pagecount rows, shown
 * in an XListView. Pull-to-refresh runs requestData, which starts again at page 0 and replaces
 * memberList. Load-more runs LoadMoreData, which asks for the current page and appends to it. Both
 * share page and memberList: a full page turns load-more on and advances page, and a short one
 * turns it off. Tapping a row opens CheckMemberActivity for that member. On return,
 * onActivityResult posts a change message to the handler from the constructor and refreshes.
 */
package com.selsavan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.activity.CheckMemberActivity;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.model.CircleMemberModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberWaitCheckFragment extends Fragment{
	/**
	 * Sent with every request and passed on to CheckMemberActivity.
	 */
	private long circle_id;
	private int type;
	private View mContextView;
	private Context mContext;
	private XListView xlv_wait_check;
	
	/**
	 * Index of the next page to request: requestData resets it to 0, and each full response adds
	 * one.
	 */
	private int page;
	/**
	 * Page size; a response with at least this many rows is taken to mean more may follow.
	 */
	private int pagecount = 20;
	private CheckCircleMemberAdapter adapter;
	
	/**
	 * Null until the first successful refresh; a refresh replaces it, load-more appends to it, and
	 * the adapter holds the same reference.
	 */
	private ArrayList<CircleMemberModel> memberList;
	
	/**
	 * Must be non-null, since onActivityResult sends to it without a check.
	 */
	private Handler handler;
	
	public MemberWaitCheckFragment(long circle_id,int type,Handler handler) {
		this.circle_id = circle_id;
		this.type = type;
		this.handler = handler;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContextView = inflater.inflate(R.layout.fragment_wait_check, null);
		// The application context is used both for the row inflater and for the activity intent.
		mContext = getActivity().getApplicationContext();
		init();
		return mContextView;
	}
	
	private void init(){
		xlv_wait_check = (XListView) mContextView.findViewById(R.id.xlv_wait_check);
		adapter = new CheckCircleMemberAdapter();
		xlv_wait_check.setAdapter(adapter);
		xlv_wait_check.setPullRefreshEnable(true);
		// Load-more stays off until a refresh returns a full page, so LoadMoreData never runs
		// before memberList exists.
		xlv_wait_check.setPullLoadEnable(false);
		xlv_wait_check.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				requestData();
			}
			
			@Override
			public void onLoadMore() {
				LoadMoreData();
			}
		});
		xlv_wait_check.autoRefresh();
		
		xlv_wait_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, CheckMemberActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("circle_id", circle_id);
				// Row positions are one ahead of memberList indexes, so position 1 reads
				// memberList.get(0).
				intent.putExtra("target_id", memberList.get(position-1).getUser_id());
				intent.putExtra("member", (Serializable)memberList.get(position-1));
				// onActivityResult checks neither requestCode nor resultCode, so any return from
				// this activity notifies the handler and refreshes.
				startActivityForResult(intent,1);
			}
		});
	}
	
	/**
	 * 获取圈子成员列表数据
	 */
	private void requestData(){
		page = 0;
		String url = "http://app.example/AppServer/circle/getMember";
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		// The request always sends type 0.
		params.put("type", String.valueOf(0));
		MyApp.getApiClient().post(url, params,new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				// The indicator is stopped before parsing, so it also stops when parsing throws.
				xlv_wait_check.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code==0){
						String strJson = obj.get("members")
								.toString();
						ArrayList<CircleMemberModel> modelList = (ArrayList<CircleMemberModel>) JSON
								.parseArray(strJson, CircleMemberModel.class);
						// Example: 20 rows turn load-more on and move page from 0 to 1; 7 rows
						// turn it off and leave page at 0.
						if (modelList.size() >= pagecount) {
							xlv_wait_check.setPullLoadEnable(true);
							page++;
						} else {
							xlv_wait_check.setPullLoadEnable(false);
						}
						memberList = modelList;
						adapter.setCircleMemberModels(memberList);
						adapter.notifyDataSetChanged();
					}else{
						obj.getString("msg");
					}
				}catch (Exception e){
					T.ShortToast(e.getMessage());
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请稍后在试");
				xlv_wait_check.stopRefresh();
			}
		});
	}
	
	/**
	 * 加载更多
	 */
	private void LoadMoreData(){
		String url = "http://app.example/AppServer/circle/getMember";
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		// Uses the page left by the last full response, without resetting it.
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		params.put("type", String.valueOf(0));
		MyApp.getApiClient().post(url, params,new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				xlv_wait_check.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code==0){
						String strJson = obj.get("members")
								.toString();
						ArrayList<CircleMemberModel> modelList = (ArrayList<CircleMemberModel>) JSON
								.parseArray(strJson, CircleMemberModel.class);
						if (modelList.size() >= pagecount) {
							xlv_wait_check.setPullLoadEnable(true);
							page++;
						} else {
							xlv_wait_check.setPullLoadEnable(false);
						}
						// Appends in place; the adapter already holds this list, so the notify
						// call below is enough to show the new rows.
						memberList.addAll(modelList);
						adapter.setCircleMemberModels(memberList);
						adapter.notifyDataSetChanged();
					}else{
						obj.getString("msg");
					}
				}catch (Exception e){
					T.ShortToast(e.getMessage());
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请稍后在试");
				xlv_wait_check.stopLoadMore();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//发送消息通知成员数据已变化
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isChange", true);
		msg.setData(bundle);
		msg.what = 2;
		handler.sendMessage(msg);
		//刷新
		requestData();
	}
	
	private class CheckCircleMemberAdapter extends BaseAdapter{
		private ArrayList<CircleMemberModel> circleMemberModels;
		
		public void setCircleMemberModels(ArrayList<CircleMemberModel> circleMemberModels){
			this.circleMemberModels = circleMemberModels;
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the list shows empty before the first load.
			return circleMemberModels == null ? 0 : circleMemberModels.size();
		}

		@Override
		public Object getItem(int position) {
			return circleMemberModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CircleMemberModel checkmember = circleMemberModels.get(position);
			ViewHolder viewHolder;
			// Child views are looked up once per inflated row and kept in the tag, so a recycled
			// row skips the lookups.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wait_check, null);
				viewHolder.tv_check = (TextView) convertView.findViewById(R.id.tv_check);
				viewHolder.civ_icon = (CircularImage) convertView.findViewById(R.id.civ_icon);
				viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				viewHolder.rl_age = (RelativeLayout) convertView.findViewById(R.id.rl_age);
				viewHolder.iv_age = (ImageView) convertView.findViewById(R.id.iv_age);
				viewHolder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
				viewHolder.iv_sign = (ImageView) convertView.findViewById(R.id.iv_sign);
				viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(checkmember != null){
				// Age text is derived from the birth timestamp through TimeStampParser.
				String age = TimeStampParser.getAge(TimeStampParser.timeStampToDateNorTime(checkmember.getBirth()));
				viewHolder.tv_nickname.setText(checkmember.getNickname());
				// Sex 0 gets the nan styling; any other value gets nv.
				if(checkmember.getSex() == 0){
					viewHolder.rl_age.setBackgroundResource(R.drawable.nan_age_shape);
					viewHolder.iv_age.setImageResource(R.drawable.nan);
					viewHolder.tv_age.setTextColor(getResources().getColor(R.color.nan));
					viewHolder.tv_age.setText(age);
				}else{
					viewHolder.rl_age.setBackgroundResource(R.drawable.nv_age_shape);
					viewHolder.iv_age.setImageResource(R.drawable.nv);
					viewHolder.tv_age.setTextColor(getResources().getColor(R.color.nv));
					viewHolder.tv_age.setText(age);
				}
				
				// A non-null sign shows the sign icon and the sign text; otherwise the icon is
				// hidden and desc is shown.
				if(checkmember.getSign()!=null){
					viewHolder.iv_sign.setVisibility(View.VISIBLE);
					viewHolder.tv_desc.setText(checkmember.getSign());
				}else{
					viewHolder.iv_sign.setVisibility(View.GONE);
					viewHolder.tv_desc.setText(checkmember.getDesc());
				}
				
				// A blank or missing head icon clears the image, so a recycled row does not keep
				// the previous member's avatar; otherwise OssFileUrlParser builds the URL with 80
				// and 80.
				if (checkmember.getHeadicon() != null && !checkmember.getHeadicon().trim().equals("")) {
					String headIcon = OssFileUrlParser.parseOssFileUrl(checkmember.getHeadicon(), 80, 80);
					MyApp.getCCBmp().display(viewHolder.civ_icon,headIcon);
				} else {
					viewHolder.civ_icon.setImageDrawable(null);
				}
			}
			return convertView;
		}
	}
	
	private class ViewHolder{
		TextView tv_check;
		CircularImage civ_icon;
		TextView tv_nickname;
		RelativeLayout rl_age;
		ImageView iv_age;
		TextView tv_age;
		ImageView iv_sign;
		TextView tv_desc;
	}

}
