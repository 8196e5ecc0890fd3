/*
 * Shows the user's communities in a pull-to-refresh list, twenty per page, and lets the user pick
 * one through a selection dialog. onCreate shows a loading overlay, builds the dialog and calls
 * init, which wires the list and requests the first page. requestData resets to page 0 and
 * replaces the list, while loadMoreData fetches the next page and appends to it. The page counter
 * and postList are shared by both requests and the adapter. A successful pick in the dialog
 * returns result code 1 with an activityClass extra and closes the screen.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.CommunitySelectDialog;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CommunityModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.widgets.FollowGridView;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.List;

/**
 * 我的社区列表
 */
public class MyCommunityActivity extends BaseActivity implements View.OnClickListener {
	private XListView xlv_my_coumunity; // 我的社区列表
	private RelativeLayout rl_no_community; // 无社区
	/**
	 * Page size sent as row; a response with at least this many items is taken to mean more pages
	 * may follow.
	 */
	private int pagecout = 20;

	private List<CommunityModel> postList;
	private CommunityAdapter adapter; // 社区列表适配器

	private long communityid;
	private CommunitySelectDialog dialog; // 社区切换弹框
	/**
	 * Zero-based index of the next page to fetch; requestData resets it and only a full page
	 * advances it.
	 */
	private int page;
	private int displayWidth;

	private FirstLoadingDialog firstDialog; // 等待框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_community);
		rl_no_community = (RelativeLayout) findViewById(R.id.rl_no_community);
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootView);
		firstDialog = new FirstLoadingDialog(MyCommunityActivity.this, rootView);
		// The dialog's callback decides how the screen closes: without error it reports back
		// through setResult, with error it just finishes with no result set.
		this.dialog = new CommunitySelectDialog(MyCommunityActivity.this,
				new SelsaVanMsgListener() {
					@Override
					public void retuenResult(Object data, boolean isError) {
						if (!isError) {
							setResult();
						} else {
							MyCommunityActivity.this.finish();
						}
					}
				});
		// The loading overlay stays up until the first requestData response, success or failure,
		// dismisses it.
		firstDialog.show();
		init();

	}

	private void init() {
		communityid = MyApp.getInstance().getCommunityId();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		displayWidth = dm.widthPixels;
		initView();
		requestData();

	}

	/**
	 * Result code 1 plus an activityClass of MyCommunityActivity is how a caller tells which
	 * screen returned; MyDynamicActivity reads the same pair in its onActivityResult.
	 */
	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "MyCommunityActivity");
		intent.putExtras(bundle);
		this.setResult(1, intent);
		finish();
	}

	private void requestData() {

		// A refresh always restarts from the first page, so a later load-more continues from
		// whatever this response advances page to.
		page = 0;

		String url = "http://app.example/AppServer/mine/getCommunity";
		AjaxParams params = new AjaxParams();
		params.put("page", new StringBuilder(String.valueOf(page)).toString());
		params.put("row", new StringBuilder(String.valueOf(pagecout)).toString());

		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {

				MyCommunityActivity.this.firstDialog.dismiss();
				MyCommunityActivity.this.xlv_my_coumunity.stopRefresh();

				try {
					JSONObject obj = JSON.parseObject(result);

					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<CommunityModel> datas = JSON.parseArray(array_json, CommunityModel.class);
						// Example: 20 items is a full page, so load-more is enabled and page goes
						// from 0 to 1; 7 items disables load-more and page stays 0.
						if (datas.size() >= pagecout) {
							xlv_my_coumunity.setPullLoadEnable(true);
							page++;
						} else {
							xlv_my_coumunity.setPullLoadEnable(false);
						}
						// An empty first page swaps the list for the no-community placeholder; any
						// items swap it back.
						if (datas.size() == 0) {
							rl_no_community.setVisibility(View.VISIBLE);
							xlv_my_coumunity.setVisibility(View.GONE);
						} else {
							rl_no_community.setVisibility(View.GONE);
							xlv_my_coumunity.setVisibility(View.VISIBLE);
						}
						// The parsed list replaces the old one and is the same object loadMoreData
						// later appends to.
						postList = datas;
						adapter.setPostList(postList);
						adapter.notifyDataSetChanged();
					} else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}

				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力，请您稍后再试");
				MyCommunityActivity.this.firstDialog.dismiss();
				xlv_my_coumunity.stopRefresh();

			}

		});
	}

	private void initView() {
		findViewById(R.id.rl_back_icon).setOnClickListener(this);
		xlv_my_coumunity = (XListView) findViewById(R.id.xlv_my_coumunity);
		adapter = new CommunityAdapter();
		xlv_my_coumunity.setAdapter(adapter);
		xlv_my_coumunity.setPullRefreshEnable(true);
		xlv_my_coumunity.setPullLoadEnable(false);
		xlv_my_coumunity.autoRefresh();
		xlv_my_coumunity.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				requestData();
			}

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});

	}

	/**
	 * Requests the page index left by the previous response, then appends; it never resets page or
	 * toggles the empty placeholder.
	 */
	private void loadMoreData() {

		String url = "http://app.example/AppServer/mine/getCommunity";
		AjaxParams params = new AjaxParams();
		params.put("page", new StringBuilder(String.valueOf(page)).toString());
		params.put("row", new StringBuilder(String.valueOf(pagecout)).toString());

		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				xlv_my_coumunity.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(result);

					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<CommunityModel> datas = JSON.parseArray(array_json, CommunityModel.class);
						if (datas.size() >= pagecout) {
							xlv_my_coumunity.setPullLoadEnable(true);
							page++;
						} else {
							xlv_my_coumunity.setPullLoadEnable(false);
						}
						// Appending mutates the list the adapter already holds; setPostList keeps
						// it on the same reference.
						postList.addAll(datas);
						adapter.setPostList(postList);
						adapter.notifyDataSetChanged();
					} else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}

				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力，请您稍后再试");
				xlv_my_coumunity.stopLoadMore();

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon: {
			this.finish();
			break;
		}
		default:
			break;
		}

	}

	private class CommunityAdapter extends BaseAdapter {
		private List<CommunityModel> postList;

		public void setPostList(List<CommunityModel> postList) {
			this.postList = postList;
		}

		@Override
		public int getCount() {
			return postList == null ? 0 : postList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return postList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through the ViewHolder tag, so every per-community field, including
			// the click listener and selection state, is set again on each bind.
			final CommunityModel model = postList.get(position);
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_my_community, null);
				viewHolder.llItem = (LinearLayout) convertView
						.findViewById(R.id.ll_item);
				viewHolder.gv_picture = (FollowGridView) convertView
						.findViewById(R.id.gv_picture);
				viewHolder.rtv_community_name = (SelsaVanTextView) convertView
						.findViewById(R.id.rtv_community_name);
				viewHolder.rtv_desc = (SelsaVanTextView) convertView
						.findViewById(R.id.rtv_desc);
				viewHolder.iv_selector = (ImageView) convertView
						.findViewById(R.id.iv_selector);
				viewHolder.iv_selector.setSelected(false);
				viewHolder.adapter = new PicGridViewAdapter();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.show(model.getName(), model);
				}
			});
			// Selection is recomputed from the app's current community id on every bind and also
			// written into the model, so the marker follows whichever id is current when the row
			// is drawn.
			if (MyApp.getInstance().getCommunityId() == model.getCommunity_id()) {
				model.setSelected(true);
				viewHolder.iv_selector.setSelected(true);
			} else {
				model.setSelected(false);
				viewHolder.iv_selector.setSelected(false);
			}

			viewHolder.rtv_community_name.setText(model.getName());
			viewHolder.rtv_desc.setText(model.getDesc());
			// users_icon holds comma-separated icon URLs; for example "a.png,b.png" gives two grid
			// cells.
			String [] urlList=model.getUsers_icon().split(",");
			viewHolder.adapter.setUrlList(urlList);
			// Each row holder owns one PicGridViewAdapter, refilled and reattached here so a
			// reused row shows the icons of its current community.
			viewHolder.gv_picture.setAdapter(viewHolder.adapter);
			viewHolder.adapter.notifyDataSetChanged();

			return convertView;
		}

	}

	private class ViewHolder {

		LinearLayout llItem;
		FollowGridView gv_picture;
		SelsaVanTextView rtv_community_name;
		SelsaVanTextView rtv_desc;
		ImageView iv_selector;
		PicGridViewAdapter adapter;

	}

	/**
	 * Feeds one community's icon URL array into its grid; the count is zero until setUrlList is
	 * called.
	 */
	private class PicGridViewAdapter extends BaseAdapter {
		private String[] urlList;

		public void setUrlList(String[] urlList) {
			this.urlList = urlList;
		}

		public PicGridViewAdapter() {
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return urlList[position];
		}

		@Override
		public int getCount() {
			return urlList == null ? 0 : urlList.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImgViewHolder imgViewHolder = null;
			if (convertView == null) {
				imgViewHolder = new ImgViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_image_apply_gv, null);
				imgViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(imgViewHolder);
			} else {
				imgViewHolder = (ImgViewHolder) convertView.getTag();
			}
			MyApp.getCCBmp().display(imgViewHolder.iv_pic, urlList[position]);

			return convertView;
		}
	}

	private class ImgViewHolder {
		ImageView iv_pic;

	}
}
