/*
 * Shows the signed-in user's activities as a paged, pull-to-refresh list loaded from the app
 * server. onCreate builds the views, then initData requests the first page. A pull down calls
 * initData again, and a pull up calls LoadMoreData for the next page. Both requests share page,
 * postList and the adapter: a refresh replaces the list, a load-more appends to it, and page only
 * advances after a full page arrives. The inner adapter binds each activity to a row, or shows one
 * placeholder row when the list is empty.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.model.Activities;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyActivity extends BaseActivity {
	
	/**
	 * Screen height minus the header's layout height, used as the empty placeholder's height; e.g.
	 * a 1920 px screen with a 96 px header gives 1824.
	 */
	private int height;
	/**
	 * Index of the next page to request: reset to 0 by initData and incremented only after a
	 * response with a full page.
	 */
	private int page = 0;
	/**
	 * Rows per request; a response shorter than this is treated as the last page.
	 */
	private int pagecount = 20;
	private XListView xlv_my_activity;
	/**
	 * List shared with the adapter: a refresh replaces it and a load-more appends to it.
	 */
	private List<Activities> postList;
	private MyActivityAdapter adapter;
	private FirstLoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_activity);
		// initView must run first, because initData's callbacks use the dialog, the list view and
		// the adapter it creates.
		init();
	}

	private void init() {
		initView();
		initData();
	}
	
	private void initData(){
		// A refresh always restarts from the first page, so any earlier load-more progress is
		// discarded.
		page = 0;
		String url = "http://app.server.example/AppServer/mine/getActivity";
		AjaxParams params = new AjaxParams();
		params.put("page", new StringBuilder(String.valueOf(page)).toString());
		params.put("row", new StringBuilder(String.valueOf(pagecount)).toString());
		MyApp.getApiClient().post(url, params, 
				new BaseAjaxCallBack<String>() {
			
			@Override
			protected void onMySuccess(String result) {	
				// The dialog and refresh header are closed before parsing, so the screen leaves
				// its loading state even if parsing throws.
				dialog.dismiss();
				xlv_my_activity.stopRefresh();
				
				try{
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						String array_json = obj.getString("data");
						List<Activities> datas = JSON.parseArray(array_json, Activities.class);
						// A full page suggests more rows exist: with pagecount 20, 20 rows enable
						// load-more and move page to 1, while 7 rows disable it and page stays 0.
						if(datas.size() >= pagecount){
							xlv_my_activity.setPullLoadEnable(true);
							page++;
						}else{
							xlv_my_activity.setPullLoadEnable(false);
						}
						// The refreshed page replaces the whole list instead of adding to it.
						postList = datas;
						adapter.setPostList(postList);
						adapter.notifyDataSetChanged();
					}else{
						// A non-zero code shows the server's message and leaves the list as it
						// was.
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				}catch (Exception e) {
					// Any parse or binding error is reported as a toast with the exception
					// message.
					T.ShortToast(e.getMessage());
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On network failure a fixed toast is shown and both loading indicators are
				// stopped.
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力，请您稍后再试");
				xlv_my_activity.stopRefresh();
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Requests the current value of page, which the last full response already advanced; unlike
	 * initData it neither resets page nor uses the dialog.
	 */
	private void LoadMoreData(){
		String url = "http://app.server.example/AppServer/mine/getActivity";
		AjaxParams params = new AjaxParams();
		params.put("page", new StringBuilder(String.valueOf(page)).toString());
		params.put("row", new StringBuilder(String.valueOf(pagecount)).toString());
		MyApp.getApiClient().post(url, params, 
				new BaseAjaxCallBack<String>() {
			
			@Override
			protected void onMySuccess(String result) {	
				xlv_my_activity.stopLoadMore();
				
				try{
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						String array_json = obj.getString("data");
						List<Activities> datas = JSON.parseArray(array_json, Activities.class);
						if(datas.size() >= pagecount){
							xlv_my_activity.setPullLoadEnable(true);
							page++;
						}else{
							xlv_my_activity.setPullLoadEnable(false);
						}
						// Appends to the list set by an earlier successful refresh.
						postList.addAll(datas);
						adapter.setPostList(postList);
						adapter.notifyDataSetChanged();
					}else{
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				}catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力，请您稍后再试");
				// page is not changed on failure, so the next pull up asks for the same page
				// again.
				xlv_my_activity.stopLoadMore();
			}
		});
		
	}

	private void initView() {
		getDiaplay();
		RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		// The loading dialog is attached to the root layout and stays until the first response or
		// failure.
		dialog = new FirstLoadingDialog(this, rl_root);
		dialog.show();
		
		xlv_my_activity = (XListView) findViewById(R.id.xlv_my_activity);
		adapter = new MyActivityAdapter();
		xlv_my_activity.setAdapter(adapter);
		
		xlv_my_activity.setPullRefreshEnable(true);
		// Load-more stays disabled until a response returns a full page.
		xlv_my_activity.setPullLoadEnable(false);
		xlv_my_activity.autoRefresh();
		// Routes the list's pull-down and pull-up gestures to the two request methods.
		xlv_my_activity.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				initData();
			}
			
			@Override
			public void onLoadMore() {
				LoadMoreData();
			}
		});
	}

	private void getDiaplay() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_head.getLayoutParams();
		WindowManager wm = getWindowManager();
		int h1 = wm.getDefaultDisplay().getHeight();
		// params.height is the header's layout height in pixels, read from its LinearLayout
		// parameters.
		this.height = h1 - params.height;
	}

	/**
	 * Binds activities to rows; getCount reports 1 for an empty list so that getView can draw the
	 * placeholder.
	 */
	private class MyActivityAdapter extends BaseAdapter{
		private List<Activities> modeList;
		private boolean isShow = false;

		private void setPostList(List<Activities>postList){
			this.modeList = postList;
			// isShow becomes true after the first successful response, so the placeholder only
			// appears once an empty result is known.
			this.isShow = true;
		}

		// 列表为空时返回1，用于显示“无活动”占位视图
		@Override
		public int getCount() {
			return (modeList == null || modeList.size() == 0)?1:modeList.size();
		}

		@Override
		public Object getItem(int position) {
			return  modeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder pattern: a row is inflated once and its child views are cached in
			// the tag for reuse.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_my_activity, null);
				holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				holder.bgIv = (ImageView) convertView.findViewById(R.id.bg_iv_id);
				holder.titleTv = (TextView) convertView.findViewById(R.id.activity_title_id);
				holder.timeTv = (TextView) convertView.findViewById(R.id.activity_time_id);
				holder.addressTv = (TextView) convertView.findViewById(R.id.activity_address_id);
				holder.llActivitiesTag = (LinearLayout) convertView.findViewById(R.id.ll_activities_tags);
				holder.rlDateTag = (RelativeLayout) convertView.findViewById(R.id.rl_date_tag);
				holder.rlCostTag = (RelativeLayout) convertView.findViewById(R.id.rl_cost_tag);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
				holder.joinCountTv = (TextView) convertView.findViewById(R.id.join_count_tv);
				holder.ll_have_activity = (LinearLayout) convertView.findViewById(R.id.ll_have_activity);
				holder.rl_no_activity = (RelativeLayout) convertView.findViewById(R.id.rl_no_activity);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Real rows when the list has data; otherwise the single row becomes the placeholder.
			if(modeList != null && modeList.size() != 0){
				final Activities model = (Activities) postList.get(position);
				holder.ll_have_activity.setVisibility(View.VISIBLE);
				holder.rl_no_activity.setVisibility(View.GONE);
				
				// Tapping a row opens the detail screen with the activity id, using request code
				// 1.
				holder.rlItem.setOnClickListener(new 
						View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(MyActivity.this, ActivitiesDetailActivity.class);
								long activities_id = model.getActivity_id();
								intent.putExtra("activities_id", activities_id);
								startActivityForResult(intent, 1);
							}
				});
				
				if(model.getName() != null){
					holder.titleTv.setText(model.getName());
				}
				
				if(model.getCover() != null){
					String cover = OssFileUrlParser.parseOssFileUrl(model.getCover(),300, 300);
					MyApp.getCCBmp().display(holder.bgIv, cover);
				}
				
				if(model.getAddress() != null){
					holder.addressTv.setText(model.getAddress());
				}
				
				// A zero cost shows the free label; any other cost is shown with a per-person
				// suffix.
				if(model.getCost() != 0.00f){
					holder.tv_cost.setText(model.getCost()+"元/人");
				}else{
					holder.tv_cost.setText("免费");
				}
				
				// Times are compared in seconds. The order matters: ended is checked first, then
				// registration closed but not yet started, then ending within 86400 s (one day);
				// e.g. now 1000 and end 50000 gives 49000, so the today label.
				long currentTime = System.currentTimeMillis()/1000;
				if(model.getEnd_time() <= currentTime){
					holder.tv_date.setText("活动已结束");
					holder.rlDateTag.setBackgroundColor(getResources().getColor(R.color.font_color2));
				}else if(model.getJoin_end_time() < currentTime && model.getStart_time()>currentTime){
					holder.tv_date.setText("已截止报名");
					holder.rlDateTag.setBackgroundColor(getResources().getColor(R.color.font_color2));
				}else if(model.getEnd_time()-currentTime < 86400){
					holder.tv_date.setText("今天");
					holder.rlDateTag.setBackgroundColor(getResources().getColor(R.color.bg_activity_today));
				}else{
					holder.tv_date.setText("进行中");
					holder.rlDateTag.setBackgroundColor(getResources().getColor(R.color.bg_date_playing));
				}
				
				String strMemCount = new StringBuilder(String.valueOf(model.getMember_count())).
						append("人报名").toString();
				holder.joinCountTv.setText(strMemCount);
				String starttime = formatDateTime(model.getStart_time());
				String endtime = formatDateTime(model.getEnd_time());
				String strTime = "活动时间: " + starttime + "- " + endtime;
				holder.timeTv.setText(strTime);
 			}else{
				if(isShow){
					holder.rl_no_activity.setVisibility(View.VISIBLE);
					// The placeholder is sized to the full width and the computed height so it
					// fills the area below the header.
					holder.rl_no_activity.setLayoutParams(new LinearLayout.
					LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
				}else{
					holder.rl_no_activity.setVisibility(View.GONE);
				}
				holder.ll_have_activity.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/*
		 * 把秒级时间戳格式化为日期字符串
		 */
		public  String  formatDateTime(Long l){
			// The argument is multiplied by 1000 to get milliseconds; e.g. 86400 becomes
			// 86,400,000 ms. Formatting uses the default time zone and locale, and a null argument
			// throws on unboxing.
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm ");
			String time = format.format(new Date(l*1000));
			return time;
		}
		
		/**
		 * Caches the child views of one row so that getView skips repeated findViewById calls.
		 */
		private class ViewHolder{
			public RelativeLayout rlItem;
			public ImageView bgIv;
			public TextView titleTv;
			public TextView timeTv;
			public TextView addressTv;
			public LinearLayout llActivitiesTag;
			public LinearLayout ll_have_activity;
			public RelativeLayout rlDateTag;
			public TextView tv_date;
			public TextView tv_cost;
			public RelativeLayout rl_no_activity;
			public RelativeLayout rlCostTag;
			public TextView joinCountTv;
		}

	}

}
