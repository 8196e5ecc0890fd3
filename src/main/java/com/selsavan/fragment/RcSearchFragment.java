/*
 * Lists activities in a paged pull-to-refresh list, fetched through ActivitiesMsgManager and drawn
 * by CircleActivitiesAdapter. loadFirstData replaces the list and resets paging, and loadMoreData
 * appends the next page to the same list. Both decide from the page size whether load-more stays
 * enabled. onResume reloads on the first visit or when MyApp's community id has changed since the
 * last load. A detail screen that reports a removal also triggers a reload.
 */
package com.selsavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selsavan.R;
import com.selsavan.adapter.CircleActivitiesAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.Activities;
import com.selsavan.msgs.ActivitiesMsgManager;
import com.selsavan.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class RcSearchFragment extends Fragment {
	private XListView xListView;
	private CircleActivitiesAdapter adapter;
	private List<Activities> list = new ArrayList<Activities>();
	/**
	 * Index of the next page to request; it is advanced only after a full page arrives.
	 */
	private int page = 0;
	private int pagecount = 20;
	/**
	 * Community id the shown data was loaded for, compared in onResume against MyApp's current
	 * one.
	 */
	private long curCommunityId = 0;
	private boolean isFirstVirsual = true;
	private FirstLoadingDialog loadDlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_rc_search_fragment, null);
		curCommunityId = MyApp.getInstance().getCommunityId();
		xListView = (XListView) view.findViewById(R.id.xlv_activities);
		adapter = new CircleActivitiesAdapter(getActivity(),"searchingActivity");
		xListView.setAdapter(adapter);
		RelativeLayout rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
		loadDlg = new FirstLoadingDialog(getActivity(), rlRoot);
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
		// Load-more stays off until a first page comes back full.
		xListView.setPullLoadEnable(false);
		xListView.autoRefresh();
		return view;
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// On first display or after a community switch, the overlay is shown and data is reloaded.
		// The id is then saved, so later resumes do nothing until it changes again.
		if(curCommunityId != MyApp.getInstance().getCommunityId() || isFirstVirsual ) {
			loadDlg.show();
			loadFirstData();
			curCommunityId = MyApp.getInstance().getCommunityId();
			isFirstVirsual = false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with an activityClass of ActivitiesDetailActivity and isRemove true
		// causes a reload.
		if(resultCode ==1){
			if(data!=null){
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					String flag = bundle.getString("activityClass");
					if(flag.equals("ActivitiesDetailActivity")){
						boolean isRemove = bundle.getBoolean("isRemove");
						if(isRemove){
							loadFirstData();
						}
					}
					
				}
			}
		}
	}
	
	private void loadFirstData() {
		page = 0;
		ActivitiesMsgManager.getActivities(0,page, pagecount, new SelsaVanMsgListener() {
			@SuppressWarnings("unchecked")
			public void retuenResult(Object data, boolean isError) {
				xListView.stopRefresh();
				loadDlg.dismiss();
				if (!isError) {
					List<Activities> datas = (List<Activities>) data;
					if (datas != null) {
						// A full page (20 or more rows) means more may exist, so page is set to
						// the next page and load-more is enabled. A shorter page leaves page as it
						// is and disables load-more.
						if (datas.size() >= pagecount) {
							xListView.setPullLoadEnable(true);
							page = 1;
						} else {
							xListView.setPullLoadEnable(false);
						}
						// The returned list becomes list itself, so loadMoreData appends into it.
						list = datas;
						adapter.setDatas(datas);
					}
				}
			}
		});
	}
	
	
	private void loadMoreData() {
		ActivitiesMsgManager.getActivities(0,page, pagecount, new SelsaVanMsgListener() {
			@SuppressWarnings("unchecked")
			public void retuenResult(Object data, boolean isError) {
				xListView.stopLoadMore();
				if (!isError) {
					List<Activities> datas = (List<Activities>) data;
					if (datas != null) {
						if (datas.size() >= pagecount) {
							xListView.setPullLoadEnable(true);
							// With page 1 after a full first page, a full second page moves page
							// to 2. Rows from every page accumulate in list.
							page += 1;
						} else {
							xListView.setPullLoadEnable(false);
						}
						list.addAll(datas);
						adapter.setDatas(list);
					}
				}
			}
		});
	}
}
