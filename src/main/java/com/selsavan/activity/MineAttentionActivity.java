/*
 * Shows a paged list of the users the current user follows, fetched by POST from a fixed endpoint
 * and displayed in a pull-to-refresh list. initView builds the screen, then initData loads page 0
 * and replaces the list, while a pull-up calls LoadMoreData to append the next page. The page
 * counter, the datas list and the adapter are shared by both loaders. The counter advances only
 * when a full page of row items comes back, and that also turns load-more on. Tapping a row opens
 * MsgUserDataActivity for that user.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.model.AttentionData;
import com.selsavan.model.MineAttentionResponed;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;

public class MineAttentionActivity extends BaseActivity implements View.OnClickListener{

	private XListView xlv_my_fans;
	private FirstLoadingDialog dialog;
	private FansAdapter adapter;
	/**
	 * Page size sent as "row"; a response this long or longer is taken to mean more pages may
	 * follow.
	 */
	private int row = 20;
	/**
	 * Index of the next page to request; initData resets it to 0 and each full page moves it up by
	 * one.
	 */
	private int page;
	/**
	 * Same list object the adapter holds, so appending here and notifying the adapter is enough to
	 * show new rows.
	 */
	private ArrayList<AttentionData> datas;
	private String url;
	private RelativeLayout rl_no_fan;
	private TextView tv_desc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);
		init();
	}
	private void init() {
		//设置我的关注的网络请求路径
		url = "http://api.example/AppServer/friend/getAttention";
		// Views must exist before initData, because its callbacks use the list view, the dialog
		// and the adapter.
		initView();
		initData();
	}
	private void initData() {
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("page", page+"");
		params.put("row",row+"");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String t) {
				// The refresh spinner and loading dialog are closed before parsing, so they end
				// even when the server returns an error code.
				xlv_my_fans.stopRefresh();
				dialog.dismiss();
				MineAttentionResponed data = JSON.parseObject(t, MineAttentionResponed.class);
				int code = data.getCode();
				if (code==0) {
					// With row 20, a reply of 20 items sets page to 1 and enables load-more; a
					// reply of 12 leaves page at 0 and disables it.
					if (data.getData().size()>=row) {
						page++;
						xlv_my_fans.setPullLoadEnable(true);
					}else{
						xlv_my_fans.setPullLoadEnable(false);
					}
					// A refresh replaces the list rather than appending, so rows loaded earlier by
					// load-more are dropped.
					datas = data.getData();
					// An empty result hides the list and shows the empty-state layout with its
					// text in place of rows.
					if (datas.size()==0) {
						xlv_my_fans.setVisibility(View.GONE);
						rl_no_fan.setVisibility(View.VISIBLE);
						tv_desc.setText("暂无关注");
					}else{
						xlv_my_fans.setVisibility(View.VISIBLE);
						rl_no_fan.setVisibility(View.GONE);
					}
					adapter.setMsgs(datas);
					adapter.notifyDataSetChanged();
				}else{
					// A non-zero code shows the server message as a toast and leaves the current
					// rows unchanged.
					T.ShortToast(data.getMsg());
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Failure also stops the spinner and closes the dialog, so the screen does not
				// stay in its loading state.
				xlv_my_fans.stopRefresh();
				dialog.dismiss();
			}
			
		});
	}
	private void initView() {
		RelativeLayout rl_root = (RelativeLayout) this.findViewById(R.id.rl_root);
		dialog = new FirstLoadingDialog(this, rl_root);
		// The dialog covers the root layout until the first response or failure closes it.
		dialog.show();
		findViewById(R.id.rl_back_icon).setOnClickListener(this);
		SelsaVanTextView tv_title = (SelsaVanTextView) this.findViewById(R.id.tv_title);
		tv_title.setText("我的关注");
		ImageView iv_more_operation = (ImageView) this.findViewById(R.id.iv_more_operation);
		iv_more_operation.setVisibility(View.GONE);
		adapter = new FansAdapter();
		xlv_my_fans = (XListView) this.findViewById(R.id.xlv_my_fans);
		rl_no_fan = (RelativeLayout) this.findViewById(R.id.rl_no_fan);
		tv_desc = (TextView) this.findViewById(R.id.tv_desc);
		xlv_my_fans.setAdapter(adapter);
		xlv_my_fans.setPullRefreshEnable(true);
		// Load-more starts disabled and is enabled only by a response that fills a whole page.
		xlv_my_fans.setPullLoadEnable(false);
		xlv_my_fans.autoRefresh();
		xlv_my_fans.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				initData();
			}
			
			@Override
			public void onLoadMore() {
				LoadMoreData();
			}
		});
		xlv_my_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
				Intent intent = new Intent(MineAttentionActivity.this,MsgUserDataActivity.class);
				// the list has a header row, so positions are shifted by one
				intent.putExtra("target_user_id", datas.get(position-1).getUser_id());
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Requests the current page value, which the last full response already advanced, and appends
	 * the rows.
	 */
	protected void LoadMoreData() {
		AjaxParams params = new AjaxParams();
		params.put("page", page+"");
		params.put("row",row+"");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String t) {
				xlv_my_fans.stopLoadMore();
				MineAttentionResponed data = JSON.parseObject(t, MineAttentionResponed.class);
				int code = data.getCode();
				data.getMsg();
				if (code==0) {
					// If this page is short, load-more is turned off and page stays the same.
					if (data.getData().size()>=row) {
						page++;
						xlv_my_fans.setPullLoadEnable(true);
					}else{
						xlv_my_fans.setPullLoadEnable(false);
					}
					datas.addAll(data.getData());
					adapter.setMsgs(datas);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Only the footer spinner is stopped; the list and the page counter keep their
				// values.
				xlv_my_fans.stopLoadMore();
			}
			
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Adapter over the activity's list; getCount returns 0 until setMsgs is first called.
	 */
	private class FansAdapter extends BaseAdapter{
		ArrayList<AttentionData> msgs;
		public void setMsgs(ArrayList<AttentionData> datas) {
			this.msgs = datas;
		}
		@Override
		public int getCount() {
			return msgs==null?0:msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are indexed from 0 here, while click positions include the list header.
			final AttentionData msg = msgs.get(position);
			ViewHolder holder=null;
			// New rows inflate the item layout and cache their child views in a ViewHolder;
			// recycled rows reuse that holder.
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_my_fans, null);
				holder.cv_headcon = (CircularImage) convertView.findViewById(R.id.ci_headcon);
				holder.tv_user_name = (SelsaVanTextView) convertView.findViewById(R.id.tv_user_name);
				holder.tv_age = (SelsaVanTextView) convertView.findViewById(R.id.tv_age);
				holder.iv_age = (ImageView) convertView.findViewById(R.id.iv_age);
				holder.rl_age = (RelativeLayout) convertView.findViewById(R.id.rl_age);
				holder.ll_desc = (LinearLayout) convertView.findViewById(R.id.ll_desc);
				holder.tv_time = (SelsaVanTextView) convertView.findViewById(R.id.tv_time);
				holder.ll_tag = (LinearLayout) convertView.findViewById(R.id.ll_tag);
				holder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
				holder.tv_tag_content = (SelsaVanTextView) convertView.findViewById(R.id.tv_tag_content);
				holder.tv_tag_desc = (SelsaVanTextView) convertView.findViewById(R.id.tv_tag_desc);
				holder.btn_focus = (Button) convertView.findViewById(R.id.btn_focus);
				holder.btn_ingore = (Button) convertView.findViewById(R.id.btn_ingore);
				holder.btn_focused = (Button) convertView.findViewById(R.id.btn_focused);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Sex 0 selects one set of text colour, icon and background; any other value selects
			// the other set.
			if (msg.getSex()==0) {
				holder.tv_age.setTextColor(getResources().getColor(R.color.nan));
				holder.iv_age.setImageResource(R.drawable.nan);
				holder.rl_age.setBackgroundResource(R.drawable.nan_age_shape);
			}else{
				holder.tv_age.setTextColor(getResources().getColor(R.color.nv));
				holder.iv_age.setImageResource(R.drawable.nv);
				holder.rl_age.setBackgroundResource(R.drawable.nv_age_shape);
			}
			// The birth timestamp becomes a date string first, and the age is worked out from that
			// string.
			String dateNorTime = TimeStampParser.timeStampToDateNorTime(msg.getBirth());
			String age = TimeStampParser.getAge(dateNorTime);
			holder.tv_age.setText(age);
			MyApp.getCCBmp().display(holder.cv_headcon, msg.getHeadicon());
			holder.tv_user_name.setText(msg.getNickname());
			holder.tv_time.setVisibility(View.GONE);
			// The signature takes priority over the description. Every branch sets both containers
			// because a recycled row keeps the visibility it had before.
			if (msg.getSign()!=null&&!msg.getSign().equals("")) {
				holder.ll_tag.setVisibility(View.VISIBLE);
				holder.ll_desc.setVisibility(View.GONE);
				holder.tv_tag_content.setText(msg.getSign());
			}else if(msg.getDesc()!=null&&!msg.getDesc().equals("")){
				holder.ll_tag.setVisibility(View.GONE);
				holder.ll_desc.setVisibility(View.VISIBLE);
				holder.tv_tag_desc.setText(msg.getDesc());
			}else{
				holder.ll_tag.setVisibility(View.GONE);
				holder.ll_desc.setVisibility(View.GONE);
			}
			// Every row in this list is someone already followed, so only the followed button is
			// shown.
			holder.btn_focus.setVisibility(View.GONE);
			holder.btn_ingore.setVisibility(View.GONE);
			holder.btn_focused.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
	/**
	 * Holds one row's child views so getView looks them up once per inflated row.
	 */
	private class ViewHolder{
		CircularImage cv_headcon;
		SelsaVanTextView tv_user_name;
		SelsaVanTextView tv_age;
		ImageView iv_age;
		LinearLayout ll_desc;
		SelsaVanTextView tv_time;
		LinearLayout ll_tag;
		ImageView iv_tag;
		SelsaVanTextView tv_tag_content;
		SelsaVanTextView tv_tag_desc;
		Button btn_focus;
		Button btn_ingore;
		Button btn_focused;
		RelativeLayout rl_age;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back icon is handled; it closes the screen.
		case R.id.rl_back_icon:
			finish();
			break;
		default:
			break;
		}
	}
}
