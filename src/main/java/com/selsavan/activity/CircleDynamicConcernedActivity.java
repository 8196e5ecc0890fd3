/*
 * Lists the dynamics returned by the getDynamicConcerned endpoint, page by page. Refresh resets to
 * page 0 and replaces the list, and load-more appends; both post "page" and "row" through MyApp's
 * API client after calling cancleTask. A loading dialog shown at creation is dismissed by the
 * first refresh response or failure. The back button and the system back both finish with result
 * code 1 and an "activityClass" tag.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.DynamicAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.model.DynamicModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;

public class CircleDynamicConcernedActivity extends BaseActivity {

	/**
	 * page is the next page index to request; row is the page size both sent to the server and
	 * compared against the reply.
	 */
	private int page = 0 ;
	private int row = 20 ;
	private XListView xListView;
	private DynamicAdapter dynamicAdapter;
	private List<DynamicModel> dynamicList = new ArrayList<DynamicModel>();
	private FirstLoadingDialog dialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_circle_dynamic_concerned_activity);
		RelativeLayout rootView = (RelativeLayout)findViewById(R.id.rootView);
		dialog = new FirstLoadingDialog(this, rootView);
		
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult();
			}
		});
		// The dialog is shown before init starts the first load, so it stays up until a refresh
		// callback dismisses it.
		dialog.show();
		init() ;
	}
	
	@Override
	public void onBackPressed() {
		setResult();
	}

	private void init() {
		xListView = (XListView) findViewById(R.id.xlistview) ;
		dynamicAdapter = new DynamicAdapter(this);
		xListView.setAdapter(dynamicAdapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Page is reset before posting so that a refresh always asks for page 0.
				page = 0;
				postGetDynamicConcerned();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.autoRefresh();
	}

	private void postGetDynamicConcerned() {
		AjaxParams params = new AjaxParams();
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/mine/getDynamicConcerned",
				params, new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						xListView.stopRefresh();
						dialog.dismiss();
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						// A code of 0 means success; any other code shows the server's "msg" as a
						// toast and leaves the list unchanged.
						if (code == 0) {
							String data = jsonResult.getString("data");
							List<DynamicModel> datas = JSON.parseArray(data, DynamicModel.class);
							// With row 20, a reply of 20 items enables load-more and moves page to
							// 1; a shorter reply disables it.
							if (datas.size() >= row) {
								xListView.setPullLoadEnable(true);
								page++;
							} else {
								xListView.setPullLoadEnable(false);
							}
							// Clearing and refilling keeps the same list instance that the adapter
							// has been given.
							dynamicList.clear();
							dynamicList.addAll(datas);
							dynamicAdapter.setData(dynamicList, 0);
							dynamicAdapter.notifyDataSetChanged();
						} else {
							xListView.stopRefresh();
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						xListView.stopRefresh();
						dialog.dismiss();
					}
				});
	}

	/**
	 * 分页请求动态数据
	 */
	private void loadMore() {
		AjaxParams params = new AjaxParams();
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/mine/getDynamicConcerned",
				params, new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						xListView.stopLoadMore();
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String data = jsonResult.getString("data");
							List<DynamicModel> datas = JSON.parseArray(data, DynamicModel.class);
							if (datas.size() >= row) {
								xListView.setPullLoadEnable(true);
								page++;
							} else {
								xListView.setPullLoadEnable(false);
							}
							// An empty page leaves the adapter untouched, and the size check above
							// has already turned load-more off.
							if (datas.size() != 0) {
								dynamicList.addAll(datas);
								dynamicAdapter.setData(dynamicList, 0);
							}
						} else {
							xListView.stopLoadMore();
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						xListView.stopLoadMore();
					}
				});
	}
	
	/**
	 * This overload calls Activity.setResult(int, Intent); the result carries only the
	 * activityClass tag, which the caller can use to tell which screen returned.
	 */
	private void setResult(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "CircleDynamicConcernedActivity");
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}
	
}
