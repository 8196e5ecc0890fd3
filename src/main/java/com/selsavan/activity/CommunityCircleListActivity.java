/*
 * Shows the circles of one category, whose id and title arrive as the "type_id" and "type_name"
 * intent extras, in a pull-to-refresh list fetched page by page from the server. onCreate shows a
 * loading dialog and then wires the list so that refresh runs firstLoad and pull-up runs loadMore,
 * before asking the list to auto-refresh. Both requests share page and row: a response holding at
 * least row circles advances page and enables load-more, and a shorter one disables it. firstLoad
 * replaces the shown list, while loadMore appends to circleList.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.RecommdCircleStickyAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.model.Circle;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类下面的圈子列表
 *
 */
public class CommunityCircleListActivity extends BaseActivity {

	/**
	 * Category id sent with every request; it is 0 when the extra is absent.
	 */
	private long type_id;
	/**
	 * Backing list handed to the adapter. firstLoad swaps in the parsed page, and loadMore appends
	 * to whichever list is current.
	 */
	private List<Circle> circleList = new ArrayList<Circle>();

	private XListView xListView;
	/**
	 * Loading overlay shown in onCreate. Only firstLoad's callbacks dismiss it.
	 */
	private FirstLoadingDialog dialog;
	private RecommdCircleStickyAdapter adapter;

	/**
	 * Zero-based index of the next page to request. Refresh resets it to 0, and it moves on only
	 * after a full page arrives: a first response of 20 circles sets it to 1, so the next loadMore
	 * asks for page 1.
	 */
	private int page = 0;
	/**
	 * Page size sent to the server and used as the "more may follow" threshold.
	 */
	private int row = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_community_circle_list_aticity);
		
		type_id=getIntent().getLongExtra("type_id", 0);
		String name=getIntent().getStringExtra("type_name");
		TextView titleTv=(TextView)findViewById(R.id.activity_head_title_id);
		// Without the extra, the title keeps the text from the layout.
		if(name!=null){
			titleTv.setText(name);
		}
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rl_view);
		dialog = new FirstLoadingDialog(this, rootView);
		dialog.show();
		toSkip();
		init();
	}

	private void toSkip() {
		findViewById(R.id.rl_back_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void init() {
		xListView = (XListView) findViewById(R.id.xlv_circle_list);
		adapter = new RecommdCircleStickyAdapter(this);
		xListView.setAdapter(adapter);
		
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 0;
				firstLoad();

			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
	
		xListView.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only after a response fills a whole page.
		xListView.setPullLoadEnable(false);
		xListView.autoRefresh();
	}

	private void firstLoad() {
		AjaxParams params = new AjaxParams();
		params.put("type_id", String.valueOf(type_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/community/getCirclesByType", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String s) {
						// Stopping the refresh first ends the spinner whichever branch follows.
						xListView.stopRefresh();
						JSONObject jsonResult = JSON.parseObject(s);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String data = jsonResult.getString("data");
							List<Circle> circles = JSON.parseArray(data,
									Circle.class);
							// With 20 circles, load-more is enabled and page becomes 1. With 7
							// circles, load-more is disabled and page stays 0.
							if (circles.size() >= row) {
								xListView.setPullLoadEnable(true);
								page++;
							} else {
								xListView.setPullLoadEnable(false);
							}
							dialog.dismiss();
							// The old list is emptied and then replaced by the parsed one, so
							// later loadMore calls append to this new list.
							circleList.clear();
							circleList = circles;
							adapter.setDatas(circleList);
						} else {
							dialog.dismiss();
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
							xListView.stopRefresh();
						}

					}

					// On a network failure both the spinner and the loading dialog are cleared,
					// and page is left unchanged.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						xListView.stopRefresh();
						dialog.dismiss();
					}
				});
	}

	private void loadMore() {
		AjaxParams params = new AjaxParams();
		params.put("type_id", String.valueOf(type_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/community/getCirclesByType", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String s) {
						xListView.stopLoadMore();
						JSONObject jsonResult = JSON.parseObject(s);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String data = jsonResult.getString("data");
							List<Circle> circles = JSON.parseArray(data,
									Circle.class);
							if (circles.size() >= row) {
								xListView.setPullLoadEnable(true);
								page++;
							} else {
								xListView.setPullLoadEnable(false);
							}
							// The page is appended as received, with no check for circles already
							// listed.
							circleList.addAll(circles);
							adapter.setDatas(circleList);	
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
							xListView.stopLoadMore();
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
}
