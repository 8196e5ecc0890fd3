/*
 * Lists the members waiting for confirmation for one activity, fetched page by page from the
 * getNeedConfirm endpoint and shown by the inner CheckAdapter. requestData resets page to 0 and
 * replaces the list, while LoadMoreData requests the current page and appends to it. Both enable
 * load-more only when more than five rows arrive. Tapping a member whose status is 0 opens
 * CheckMemberActivity with the member and the activity id, and any result coming back reloads the
 * first page. After each load the fragment's checkMemberModelList and the adapter's own field
 * point at the same list.
 */
package com.selsavan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.selsavan.model.CheckMemberModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;

import java.util.List;

public class WaitCheckFragment extends Fragment {
	/**
	 * Application context, used to inflate rows and to build the tap intent.
	 */
	private Context mContext;
	private View mConteview;
	private XListView xlv_wait_check;
	private CheckAdapter adapter;
	
	/**
	 * Replaced by requestData and appended to by LoadMoreData; item clicks index into it.
	 */
	private List<CheckMemberModel> checkMemberModelList;
	private int page;
	private int pagecount = 20;

	private long activity_id;
	private long ower_id;
	/**
	 * activity_id is sent with every request and passed to CheckMemberActivity.
	 */
	public WaitCheckFragment(long activity_id, long ower_id) {
		this.activity_id = activity_id;
		this.ower_id = ower_id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		mConteview = inflater.inflate(R.layout.fragment_wait_check, null);
		init();
		return mConteview;
	}
	
	private void init() {
		initView();
		requestData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		requestData();
	}

	private void initView() {
		xlv_wait_check = (XListView) mConteview.findViewById(R.id.xlv_wait_check);
		adapter = new CheckAdapter();
		xlv_wait_check.setAdapter(adapter);
		xlv_wait_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracting one maps the list row to the model index, so the row at position 1
				// opens element 0.
				CheckMemberModel member = checkMemberModelList.get(position-1);
				Intent intent = new Intent();
				intent.putExtra("member",member);
				intent.putExtra("activity_id",activity_id);
				intent.setClass(mContext, CheckMemberActivity.class);
				// Only members with status 0 can be opened for checking. Any other status shows a
				// toast saying the member is already approved. The request code 0 result comes
				// back to onActivityResult.
				if(member.getStatus() == 0){
					startActivityForResult(intent, 0);
				}else{
					T.ShortToast("已审核通过");
				}
			}
		});
		xlv_wait_check.setPullRefreshEnable(true);
		xlv_wait_check.setPullLoadEnable(false);
		// Pull-to-refresh calls requestData and load-more calls LoadMoreData. Load-more starts
		// disabled until a first page with more than five rows arrives.
		xlv_wait_check.setAutoLoadEnable(true);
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
	}
	
	private void LoadMoreData(){
		String url = "http://app.example/AppServer/activity/getNeedConfirm";
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("activity_id",activity_id+"");
		// page here is the value left by the last load, which was advanced only after a page with
		// more than five rows.
		ajaxParams.put("page", page+"");
		ajaxParams.put("pagecount", pagecount+"");
		MyApp.getApiClient().post(url, ajaxParams, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				xlv_wait_check.stopLoadMore();
				JSONObject object = JSON.parseObject(result);
				int code = object.getIntValue("code");
				if(code==0){
					String strJson = object.getString("data");
					List<CheckMemberModel> checkMemberModel = JSON.parseArray(strJson, CheckMemberModel.class);
					// Six or more rows advance page and keep load-more on, and five or fewer
					// switch it off. With pagecount 20, a page of 6 still allows another request.
					if(checkMemberModel.size()>5){
						page++;
						xlv_wait_check.setPullLoadEnable(true);
					}else{
						xlv_wait_check.setPullLoadEnable(false);
					}
					// New rows are appended to the list from requestData and handed to the adapter
					// again before redrawing.
					checkMemberModelList.addAll(checkMemberModel);
					adapter.setCheckMemberModelList(checkMemberModelList);
					adapter.notifyDataSetChanged();
				}else{
					T.ShortToast(object.getString("msg"));
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				xlv_wait_check.stopLoadMore();
			}
		});
	}

	public void requestData() {
		// Resetting to 0 before building the params makes every refresh request the first page.
		page = 0;
		String url = "http://app.example/AppServer/activity/getNeedConfirm";
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("activity_id",activity_id+"");
		ajaxParams.put("page", page+"");
		ajaxParams.put("pagecount", pagecount+"");
		MyApp.getApiClient().post(url, ajaxParams, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				xlv_wait_check.stopRefresh();
				JSONObject object = JSON.parseObject(result);
				int code = object.getIntValue("code");
				if(code==0){
					String strJson = object.getString("data");
					List<CheckMemberModel> checkMemberModel = JSON.parseArray(strJson, CheckMemberModel.class);
					if(checkMemberModel.size()>5){
						page++;
						xlv_wait_check.setPullLoadEnable(true);
					}else{
						xlv_wait_check.setPullLoadEnable(false);
					}
					// The fresh list replaces the old one, dropping rows appended by earlier
					// load-more calls.
					checkMemberModelList = checkMemberModel;
					adapter.setCheckMemberModelList(checkMemberModelList);
					adapter.notifyDataSetChanged();
				}else{
					T.ShortToast(object.getString("msg"));
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				xlv_wait_check.stopRefresh();
			}
		});
	}

	private class CheckAdapter extends BaseAdapter{
		private List<CheckMemberModel> checkMemberModelList;
		
		public void setCheckMemberModelList(List<CheckMemberModel> checkMemberModelList) {
			this.checkMemberModelList = checkMemberModelList;
		}

		@Override
		public int getCount() {
			// A null list, before the first successful load, gives an empty list view.
			return checkMemberModelList == null?0:checkMemberModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return checkMemberModelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckMemberModel checkmember = checkMemberModelList.get(position);
			ViewHolder viewHolder;
			// Rows are recycled. A new row is inflated once and its child views are cached in a
			// ViewHolder tag; reused rows read them back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wait_check, null);
				viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				viewHolder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
				viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				viewHolder.iv_sign = (ImageView) convertView.findViewById(R.id.iv_sign);
				viewHolder.tv_check = (TextView) convertView.findViewById(R.id.tv_check);
				viewHolder.civ_icon = (CircularImage) convertView.findViewById(R.id.civ_icon);
				viewHolder.iv_age = (ImageView) convertView.findViewById(R.id.iv_age);
				viewHolder.rl_age = (RelativeLayout) convertView.findViewById(R.id.rl_age);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Age is derived from the birth timestamp through TimeStampParser.
			String age = TimeStampParser.getAge(TimeStampParser.timeStampToDateNorTime(checkmember.getBirth()));// 年龄
			viewHolder.tv_nickname.setText(checkmember.getUser_name());
			// Sex 0 selects the nan icon, colour and badge background; every other value selects
			// the nv set.
			if (checkmember.getSex() == 0) {
				viewHolder.iv_age.setImageResource(R.drawable.nan);
				viewHolder.tv_age.setTextColor(getResources().getColor(R.color.nan));
				viewHolder.tv_age.setText(age);
				viewHolder.rl_age
						.setBackgroundResource(R.drawable.nan_age_shape);
			} else {
				viewHolder.iv_age.setImageResource(R.drawable.nv);
				viewHolder.tv_age.setTextColor(getResources().getColor(R.color.nv));
				viewHolder.tv_age.setText(age);
				viewHolder.rl_age
						.setBackgroundResource(R.drawable.nv_age_shape);
			}
			// The description falls back in order: sign with the sign icon shown, then a non-blank
			// desc, then user_desc, then empty text. Each branch sets both views, since recycled
			// rows keep their old values.
			if (checkmember.getSign() != null) {
				viewHolder.iv_sign.setVisibility(View.VISIBLE);
				viewHolder.tv_desc.setText(checkmember.getSign());
			}
			else if( checkmember.getDesc() !=null&&! checkmember.getDesc().trim().equals("")){
				viewHolder.iv_sign.setVisibility(View.GONE);
				viewHolder.tv_desc.setText(checkmember.getDesc());
			}else if(checkmember.getUser_desc()!=null){
				viewHolder.iv_sign.setVisibility(View.GONE);
				viewHolder.tv_desc.setText(checkmember.getUser_desc());
			}else{
				viewHolder.iv_sign.setVisibility(View.GONE);
				viewHolder.tv_desc.setText("");
			}
			// A non-blank head icon path is converted by OssFileUrlParser for an 80 by 80 size and
			// loaded into the circular image. Otherwise the image is cleared, so a recycled row
			// shows no earlier icon.
			if(checkmember.getUser_headicon()!=null && !checkmember.getUser_headicon().trim().equals("")){
				String headIcon = OssFileUrlParser.parseOssFileUrl(checkmember.getUser_headicon(),80,80);
				MyApp.getCCBmp().display(viewHolder.civ_icon,headIcon);
			} else {
				viewHolder.civ_icon.setImageDrawable(null);
			}
			return convertView;
		}
		
	}

	private class ViewHolder {
		CircularImage civ_icon;
		ImageView iv_sign,iv_age;
		TextView tv_nickname,tv_age,tv_desc,tv_check;
		RelativeLayout rl_age;
	}
}
