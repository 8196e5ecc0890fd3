/*
 * Lists the posts of the user given by MyApp's getUserId_2 in a pull-to-refresh list twenty at a
 * time, and starts publishing from a camera button. requestData resets to page 0 and hands its
 * response to PostAjaxCallBack, which replaces dynamicList; loadMoreData fetches the current page
 * and appends, both sharing page and dynamicList. Results from publish screens come back through
 * onActivityResult, which either chains into video publishing or refreshes the list. Leaving by
 * the back icon or back key returns result code 1 tagged with activityClass MyDynamicActivity.
 */
package com.selsavan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.DynamicAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.dialog.MyDynamicDialog;
import com.selsavan.dialog.ReportDialog;
import com.selsavan.model.DynamicModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ReportDialog crdlg;
	private int pagecount = 20;
	private int page;
	private XListView xlv_my_trends;
	/**
	 * Passed unchanged to PublishVedioActivity as the post_random extra.
	 */
	private int post_random = 2;
	/**
	 * Starts empty rather than null, so an append before the first refresh response has a list to
	 * add to.
	 */
	private List<DynamicModel> dynamicList = new ArrayList<DynamicModel>();
	private DynamicAdapter dynamicAdapter;
	private FirstLoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dynamic);
		mContext = getBaseContext();
		init();
		requestData();
	}

	private void init() {
		findViewById(R.id.rl_back_icon).setOnClickListener(this);
		ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
		iv_camera.setOnClickListener(this);

		RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		dialog = new FirstLoadingDialog(MyDynamicActivity.this, rl_root);
		// PostAjaxCallBack dismisses the overlay on success or failure of a refresh.
		dialog.show();

		xlv_my_trends = (XListView) findViewById(R.id.xlv_my_trends);
		dynamicAdapter = new DynamicAdapter(MyDynamicActivity.this);
		xlv_my_trends.setAdapter(dynamicAdapter);
		xlv_my_trends.setPullRefreshEnable(true);
		// Load-more stays off until a response returns at least pagecount items.
		xlv_my_trends.setPullLoadEnable(false);
		xlv_my_trends.autoRefresh();
		xlv_my_trends.setXListViewListener(new XListView.IXListViewListener() {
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
	 * Uses the page index left by the last response; the user id is read again on each call.
	 */
	private void loadMoreData() {
		String url = "http://app.example/AppServer/mine/getDynamic";
		AjaxParams params = new AjaxParams();
		long user_id = MyApp.getInstance().getUserId_2();
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(pagecount));
		params.put("target_user_id", String.valueOf(user_id));

		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlv_my_trends.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<DynamicModel> datas = JSON.parseArray(array_json,
								DynamicModel.class);
						// Example: 20 items enables load-more and moves page from 1 to 2; fewer
						// than 20 ends paging.
						if (datas.size() >= pagecount) {
							xlv_my_trends.setPullLoadEnable(true);
							page++;
						} else {
							xlv_my_trends.setPullLoadEnable(false);
						}
						// Appends to the shared list and hands it to the adapter with the same
						// second argument, 1, that a refresh passes.
						dynamicList.addAll(datas);
						dynamicAdapter.setData(dynamicList, 1);
						dynamicAdapter.notifyDataSetChanged();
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
				xlv_my_trends.stopLoadMore();
			}

		});
	}

	private void requestData() {
		page = 0;
		String url = "http://app.example/AppServer/mine/getDynamic";
		AjaxParams params = new AjaxParams();
		params.put("target_user_id",
				String.valueOf(MyApp.getInstance().getUserId_2()));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(pagecount));
		MyApp.getApiClient().post(url, params, new PostAjaxCallBack());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with extras is handled; the activityClass extra tells which screen
		// answered.
		if (resultCode == 1) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String activityClass = bundle.getString("activityClass");
				// A finished recording is forwarded to PublishVedioActivity with its name and
				// local path; if that screen reports back as PublishVedioActivity, the branch
				// below refreshes the list.
				if (activityClass.equals("RecorderVideoActivity")) {
					String localFilePath = bundle.getString("path");
					String name = bundle.getString("name");
					Intent intent = new Intent();
					intent.setClass(MyDynamicActivity.this,
							PublishVedioActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("localFilePath", localFilePath);
					intent.putExtra("post_random", post_random);
					startActivityForResult(intent, 1);
				} else if (activityClass.equals("PublishPostActivity")
						|| activityClass.equals("PublishVedioActivity")
						|| activityClass.equals("PublishActivitiesActivity")
						|| activityClass.equals("PublishArticleActivity")) {
					// After a publish screen reports back, the list is reloaded from page 0.
					requestData();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon: {
			setResult();
			break;
		}
		case R.id.iv_camera: {
			// The publish dialog opens only when verificateBand returns true for this activity.
			if (MyApp.getInstance().verificateBand(MyDynamicActivity.this)) {
				MyDynamicDialog applyJoinDialog = new MyDynamicDialog(
						MyDynamicActivity.this);
				applyJoinDialog.show();
			}
			break;
		}
		}
	}

	/**
	 * The back key goes through setResult instead of a plain finish, so the caller still receives
	 * result code 1.
	 */
	@Override
	public void onBackPressed() {
		setResult();
	}

	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "MyDynamicActivity");
		intent.putExtras(bundle);
		this.setResult(1, intent);
		finish();
	}

	/**
	 * Handles refresh responses: stops the refresh header and loading overlay first, then replaces
	 * rather than appends to dynamicList.
	 */
	private class PostAjaxCallBack extends BaseAjaxCallBack<String> {
		@Override
		protected void onMySuccess(String result) {
			xlv_my_trends.stopRefresh();
			dialog.dismiss();
			try {
				JSONObject obj = JSON.parseObject(result);
				int code = obj.getIntValue("code");
				if (code == 0) {
					String array_json = obj.getString("data");
					List<DynamicModel> datas = JSON.parseArray(array_json,
							DynamicModel.class);
					if (datas.size() >= pagecount) {
						xlv_my_trends.setPullLoadEnable(true);
						page++;
					} else {
						xlv_my_trends.setPullLoadEnable(false);
					}
					// Replacing the list discards earlier pages; page was reset to 0 before the
					// request, so here it becomes 1 after a full page or stays 0.
					dynamicList = datas;
					dynamicAdapter.setData(dynamicList, 1);
					dynamicAdapter.notifyDataSetChanged();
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
			xlv_my_trends.stopRefresh();
			dialog.dismiss();
		}
	}
}
