/*
 * Shows a paginated list of activities for the circle whose id arrives in the "circle_id" extra.
 * Pull-to-refresh reloads from page 0 and replaces the list, and load-more appends the next page.
 * Both requests go through ActivitiesMsgManager.getActivities and are handled in its callback. A
 * full page advances the page counter and turns load-more on; a short page turns it off. Returning
 * from PublishActivitiesActivity, opened with request code 1, triggers another refresh.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selsavan.R;
import com.selsavan.adapter.CircleActivitiesAdapter;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.Activities;
import com.selsavan.msgs.ActivitiesMsgManager;
import com.selsavan.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class CircleActivitiesActivity extends BaseActivity{

	/**
	 * Defaults to 0 when the intent lacks the extra; it is passed both to the publish screen and
	 * to every fetch.
	 */
	private long circle_id;
	private XListView xListView;
	private CircleActivitiesAdapter adapter;
	
	private List<Activities> list = new ArrayList<Activities>();//活动数据集合
	/**
	 * Index of the next page to request: reset to 0 on refresh and incremented only after a full
	 * page arrives.
	 */
	private int page = 0;//页码
	private int pagecount = 20;//每页个数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_circle_activities_activity);
		
		circle_id = this.getIntent().getLongExtra("circle_id", 0);
		
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.create_activities_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(CircleActivitiesActivity.this, PublishActivitiesActivity.class);
				intent.putExtra("circle_id", circle_id);
				// Request code 1 is matched in onActivityResult, which ignores the result code, so
				// any return from the publish screen refreshes the list.
				CircleActivitiesActivity.this.startActivityForResult(intent, 1);
			}
		});
		
		xListView = (XListView)findViewById(R.id.xlv_activities);
		adapter = new CircleActivitiesAdapter(this);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				loadFirstData();
			}
			
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until the first response shows that a full page exists.
		xListView.setPullLoadEnable(false);
		xListView.autoRefresh();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			xListView.autoRefresh();
		}
	}

	/**
	 * 刷新数据
	 */
	private void loadFirstData(){
		page = 0;
		ActivitiesMsgManager.getActivities(circle_id, page, pagecount, new SelsaVanMsgListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void retuenResult(Object data, boolean isError) {
				// The indicator is stopped before the error check, so it stops even on error; on
				// error or null data, the list and page stay unchanged.
				xListView.stopRefresh();
				if (!isError) {
					List<Activities> datas = (List<Activities>)data;
					if (datas != null) {
						// With pagecount 20, a reply of 20 items enables load-more and sets page
						// to 1 for the next request; a reply of 7 marks the last page and leaves
						// page at 0.
						if (datas.size() >= pagecount) {
							xListView.setPullLoadEnable(true);
							page++;
						} else {
							xListView.setPullLoadEnable(false);
						}
						// The returned list becomes the accumulator, so later load-more results
						// are appended to this same object.
						list = datas;
						adapter.setDatas(datas);
					}
				}
			}
		});

	}
	
	/**
	 * 分页获取数据
	 */
	private void loadMoreData() {
		ActivitiesMsgManager.getActivities(circle_id, page, pagecount, new SelsaVanMsgListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void retuenResult(Object data, boolean isError) {
				xListView.stopLoadMore();
				if (!isError) {
					List<Activities> datas = (List<Activities>)data;
					if (datas != null) {
						if (datas.size() >= pagecount) {
							xListView.setPullLoadEnable(true);
							page++;
						} else {
							xListView.setPullLoadEnable(false);
						}
						// New items go onto the accumulated list, and the whole list is handed to
						// the adapter again.
						list.addAll(datas);
						adapter.setDatas(list);
					}
				}
			}
		});
	}
	
}
