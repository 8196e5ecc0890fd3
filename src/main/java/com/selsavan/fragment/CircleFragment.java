/*
 * Shows the circles the user has joined as a paged pull-to-refresh list. The first onResume shows
 * a loading dialog and loads page 0. A pull-to-refresh, or a result of 1 whose extras name
 * CircleDetailActivity, reloads page 0 and replaces the list; load-more appends the page held in
 * pageNO. After each successful load the whole list is regrouped by community id with sortCircle,
 * passed to the adapter and stored on MyApp. When a first-page load fails, setAcheData puts that
 * stored list back on screen.
 */
package com.selsavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.CircleAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.model.CircleItem;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区栏目的Fragment
 */
public class CircleFragment extends Fragment {

	private FirstLoadingDialog loadDlg;// 首次加载用的dialog

	private CircleAdapter adapter;// circle adapter

	private XListView xlvCircle;// 圈子的listview

	/**
	 * Replaced by the new list that sortCircle returns after each load, so the adapter gets a
	 * fresh list object each time.
	 */
	private List<CircleItem> circleItems = new ArrayList<CircleItem>();

	/**
	 * Page to request next; a refresh resets it to 0 and it moves forward only when a full page
	 * arrives.
	 */
	private int pageNO = 0;// 当前分页码

	private int perPageCount = 20;// 每次加载个数

	private ImageView ivUpdateUserIcon;// 更新用户头像

	/**
	 * Makes onResume start the first load only once for this fragment instance.
	 */
	private boolean isFirstVirsual = true;// 是否第一次可见

	private FrameLayout flUpdateUserIcon;;// 更新用户头像的容器

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_circle_fragment, container,
				false);
		xlvCircle = (XListView) view.findViewById(R.id.xlv_circle);
		// 加载对话框
		RelativeLayout rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
		loadDlg = new FirstLoadingDialog(getActivity(), rlRoot);

		adapter = new CircleAdapter(getActivity());
		xlvCircle.setAdapter(adapter);
		xlvCircle.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadFirstDataByDefault();// 刷新默认加载，即是全加载并覆盖
			}

			@Override
			public void onLoadMore() {
				loadMoreDataByDefault();// 加载更多
			}
		});
		xlvCircle.setPullRefreshEnable(true);
		// Load-more stays off until a first page comes back full.
		xlvCircle.setPullLoadEnable(false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirstVirsual) {
			loadDlg.show();
			loadFirstDataByDefault();
			isFirstVirsual = false;
		}
	}

	/**
	 * 设置用户头像
	 */
	private void upUserHeadIcon(String headIcon) {
		flUpdateUserIcon.setVisibility(View.GONE);
		if (headIcon != null)
			if (!headIcon.trim().equals("")) {
				flUpdateUserIcon.setVisibility(View.VISIBLE);
				String url = OssFileUrlParser
						.parseOssFileUrl(headIcon, 200, 200);
				MyApp.getCCBmp().display(ivUpdateUserIcon, url);
			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when resultCode is 1 and the returned activityClass extra is
		// CircleDetailActivity.
		if (resultCode == 1 && data != null) {
			String activityClass = data.getExtras().getString("activityClass");
			if (activityClass.trim().equals("CircleDetailActivity"))
				loadFirstDataByDefault();// 加载数据
		}
	}

	/**
	 * 获取最后更新的关注用户的头像信息
	 */
	public void getLastUpdateAttentionUser() {
		AjaxParams params = new AjaxParams();
		MyApp.getApiClient().post(
				"http://app.service.example/AppServer/circle/getLastUpdateAttentionUser",
				params, new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							// A code of 0 means success; any other code shows the server's msg
							// text.
							if (code == 0) {
								String headIcon = obj.getString("headicon");
								upUserHeadIcon(headIcon);
							} else {
								String msg = obj.getString("msg");
								T.ShortToast(msg);
							}
						} catch (Exception e) {
							T.ShortToast(e.getMessage());
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

					}
				});

	}

	/**
	 * 加载第一页数据，每次刷新都要加载的新数据
	 */
	public void loadFirstDataByDefault() {
		AjaxParams params = new AjaxParams();
		pageNO = 0;
		params.put("page", String.valueOf(pageNO));
		params.put("pagecount", perPageCount + "");
		MyApp.getApiClient().post(
				"http://app.service.example/AppServer/circle/getJoinCircles",
				params, new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						// The refresh header and the first-load dialog are closed before parsing,
						// so they end even if parsing throws.
						xlvCircle.stopRefresh();
						loadDlg.dismiss();
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String array_json = obj.getJSONArray("data")
										.toString();
								List<CircleItem> datas = JSON.parseArray(
										array_json, CircleItem.class);
								// Example: with perPageCount 20, a 20-item reply sets pageNO to 1
								// and enables load-more, so the next load-more asks for page 1; a
								// 15-item reply leaves pageNO at 0 and turns load-more off.
								if (datas.size() >= perPageCount) {
									xlvCircle.setPullLoadEnable(true);
									pageNO++;
								} else {
									xlvCircle.setPullLoadEnable(false);
								}
								if (datas.size() >= 0) {
									// Clearing first makes a refresh replace the list instead of
									// appending to it.
									circleItems.clear();
									circleItems.addAll(datas);
									circleItems = sortCircle(circleItems);
									adapter.setData(circleItems);
									// This stored list is what setAcheData falls back to when a
									// later load fails.
									MyApp.getInstance().setMyJoinCircle(
											circleItems);
								}
							} else {
								String msg = obj.getString("msg");
								T.ShortToast(msg);
								// An error code or a parse failure also falls back to the stored
								// list.
								setAcheData();
							}
						} catch (Exception e) {
							setAcheData();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						setAcheData();
						xlvCircle.stopRefresh();
						loadDlg.dismiss();
					}
				});
	}

	/**
	 * 加载下一页数据
	 */
	private void loadMoreDataByDefault() {
		AjaxParams params = new AjaxParams();
		params.put("page", pageNO + "");
		params.put("pagecount", perPageCount + "");
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post(
				"http://app.service.example/AppServer/circle/getJoinCircles",
				params, new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						xlvCircle.stopLoadMore();
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String array_json = obj.getString("data");
								List<CircleItem> datas = JSON.parseArray(
										array_json, CircleItem.class);
								if (datas.size() >= perPageCount) {
									xlvCircle.setPullLoadEnable(true);
									pageNO++;
								} else {
									xlvCircle.setPullLoadEnable(false);
								}
								// An empty page leaves the list unchanged; only load-more is
								// turned off.
								if (datas.size() > 0) {
									circleItems.addAll(datas);
									circleItems = sortCircle(circleItems);
									adapter.setData(circleItems);
									MyApp.getInstance().setMyJoinCircle(
											circleItems);
								}
							} else {
								String msg = obj.getString("msg");
								T.ShortToast(msg);
							}
						} catch (Exception e) {
							T.ShortToast(e.getMessage());
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						xlvCircle.stopLoadMore();
					}
				});
	}

	/**
	 * 按圈子分组排序，每组第一条标记为组头
	 * 
	 * @param datas
	 * @return
	 */
	private List<CircleItem> sortCircle(List<CircleItem> datas) {
		// Keyed by community id; each value holds that circle's items in the order they arrived.
		Map<Long, List<CircleItem>> dataMap = new HashMap<Long, List<CircleItem>>();
		List<CircleItem> sortedCircleItems = new ArrayList<CircleItem>();
		for (CircleItem item : datas) {
			// The first item seen for each id is marked as the group head and later ones are not;
			// setHead changes the items themselves.
			if (!dataMap.containsKey(item.getCommunity_id())) {
				List<CircleItem> temp = new ArrayList<CircleItem>();
				item.setHead(true);
				temp.add(item);
				dataMap.put(item.getCommunity_id(), temp);
			} else {
				item.setHead(false);
				dataMap.get(item.getCommunity_id()).add(item);
			}
		}
		// Groups come out in HashMap key order, not in the order the ids first appeared. Example:
		// ids 5, 7, 5 give the groups [5 head, 5] and [7 head], and either group may come first.
		for (Long key : dataMap.keySet()) {
			sortedCircleItems.addAll(dataMap.get(key));
		}
		return sortedCircleItems;
	}

	/**
	 * 加载失败时使用缓存数据
	 */
	private void setAcheData() {
		List<CircleItem> datas = MyApp.getInstance().getMyJoinCirlce();
		// A null or empty store leaves the list on screen as it is.
		if (datas != null && datas.size() > 0) {
			circleItems = sortCircle(datas);
			adapter.setData(circleItems);
		}
	}
}
