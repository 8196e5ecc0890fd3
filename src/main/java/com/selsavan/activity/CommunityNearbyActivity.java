/*
 * Shows communities near the device's location in a pull-to-refresh list, and lets the user search
 * communities by keyword from a box in the list header. A location result from the base class sets
 * city and calls loadFirst, which resets paging; loadMore then appends further pages using the
 * shared num counter. Typing switches to a keyword search sent as a direct POST, whose results go
 * to a separate adapter data set, and clearing the box goes back to the nearby list. Picking a
 * community in the select dialog either returns a result to the caller or opens MainActivity,
 * depending on the isFirst extra.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.selsavan.R;
import com.selsavan.adapter.CommunityNearbyAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.CommunitySelectDialog;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.NearbyCommunity;
import com.selsavan.msgs.NearbyMsgMagager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近社区
 */
public class CommunityNearbyActivity extends LocationBaseActivity {
	private View headView;
	private XListView xlListView;
	/**
	 * Current nearby list: loadFirst replaces it with the first page, and loadMore appends to it
	 * before both hand it to the adapter.
	 */
	private List<NearbyCommunity> communities = new ArrayList<NearbyCommunity>();
	private List<CommunityModel> models = new ArrayList<CommunityModel>();
	private CommunityNearbyAdapter adapter;
	private EditText etSearch;
	/**
	 * Next page number to request. loadFirst resets it to 1, and it advances only after a page
	 * comes back full (pageSize items).
	 */
	private int num = 1;
	private int pageSize = 20;
	private String keyword = "";
	private CommunitySelectDialog dialog;
	/**
	 * True while the search box holds non-blank text. It decides whether a pull-to-refresh reruns
	 * the search or reloads the nearby list.
	 */
	private boolean isSearch = false;
	private FirstLoadingDialog loadDlg;
	/**
	 * Read from the isFirst intent extra. When true, a selection opens MainActivity instead of
	 * returning a result.
	 */
	private boolean isFirst = false;
	private String city = "";
	/**
	 * Counts failed first-page requests. It is never reset, so the retry allowance is shared
	 * across the whole life of the activity.
	 */
	private int readCount = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_community_nearby_activity);
		findViewById(R.id.return_activity).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		dialog = new CommunitySelectDialog(CommunityNearbyActivity.this,
				new SelsaVanMsgListener() {

					// An error from the dialog closes this screen. A successful pick returns
					// through setResult, unless the screen was opened as the first step, in which
					// case MainActivity is started.
					public void retuenResult(Object result, boolean isError) {
						if (isError) {
							finish();
						} else {
							if (!isFirst) {
								setResult();
							} else {
								Intent intent = new Intent();
								intent.setClass(CommunityNearbyActivity.this,
										MainActivity.class);
								startActivityForResult(intent, 1);
							}
						}
					}
				});
		// Location results arrive as an AMapLocation and supply the city. Only a non-null location
		// starts loading.
		setSelsavanListener(new SelsaVanMsgListener() {

			public void retuenResult(Object result, boolean isError) {
				if (!isError) {
					AMapLocation location = (AMapLocation) result;
					if (location != null) {
						city = location.getCity();
						loadFirst();
					}
				}
			}
		});
		isFirst = getIntent().getBooleanExtra("isFirst", false);
		RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		loadDlg = new FirstLoadingDialog(CommunityNearbyActivity.this, rlRoot);
		// Stays up until the first page loads, retries run out, or a refresh finds no city yet.
		loadDlg.show();
		init();
	}

	// 初始化
	private void init() {
		headView = LayoutInflater.from(CommunityNearbyActivity.this).inflate(
				R.layout.head_layout_community_nearby, null);
		xlListView = (XListView) findViewById(R.id.lv_community);
		adapter = new CommunityNearbyAdapter(this, dialog);
		xlListView.setAdapter(adapter);
		xlListView.addHeaderView(headView);
		etSearch = (EditText) headView.findViewById(R.id.et_search);
		// Builds the search hint: an ImageSpan of the search icon, sized to sousuo_size, covers
		// the first two characters of the text, and the word after the space stays visible.
		Drawable drawable = getResources().getDrawable(R.drawable.sousuo);
		drawable.setBounds(0 ,
				0, 
				getResources().getDimensionPixelSize(R.dimen.sousuo_size) ,
				getResources().getDimensionPixelSize(R.dimen.sousuo_size));
		SpannableString spannableString = new SpannableString("图片 搜索"); 
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE); 
        spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
        etSearch.setHint(spannableString);
		etSearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Every edit reruns a query: non-blank text posts a search, and blank text reloads the
			// nearby list from page one.
			public void afterTextChanged(Editable s) {
				keyword = s.toString().trim();
				if (!keyword.trim().equals("")) {
					postSearchCommunity(keyword);
					isSearch = true;
				} else {
					loadFirst();
					isSearch = false;
				}
			}
		});
		xlListView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				if (!isSearch) {
					// A refresh with no known city cannot query, so it only dismisses the loading
					// dialog.
					if (city != null && !city.trim().equals("") ) {
						loadFirst();
					} else {
						loadDlg.dismiss();
					}
				} else {
					postSearchCommunity(keyword);
				}
			}

			public void onLoadMore() {
				loadMore();
			}
		});
		xlListView.setPullRefreshEnable(true);
		xlListView.setPullLoadEnable(false);
		xlListView.autoRefresh();
	}

	/* 请求附近社区 */
	private void loadFirst() {
		// Restarts paging, so that after a full first page num becomes 2 for loadMore.
		num = 1;
		NearbyMsgMagager.GetLocalCommunity(city, num, pageSize,
				new SelsaVanMsgListener() {

					public void retuenResult(final Object result,
							final boolean isError) {
						// Results are applied on the UI thread because they touch the list view,
						// the dialog and the adapter.
						runOnUiThread(new Runnable() {
							public void run() {
								xlListView.stopRefresh();
								if (!isError) {
									loadDlg.dismiss();
									List<NearbyCommunity> datas = (List<NearbyCommunity>) result;
									if (datas != null) {
										// A full page (20 of 20) enables load-more and advances
										// num. A short page, for example 12 items, turns load-more
										// off.
										if (datas.size() >= pageSize) {
											xlListView.setPullLoadEnable(true);
											num++;
										} else {
											xlListView.setPullLoadEnable(false);
										}
										communities = datas;
										adapter.setData(communities);
									}
								} else {
									// Retries while readCount is 0 to 3, so the first four
									// failures each retry and the fifth dismisses the loading
									// dialog.
									if (readCount <= 3) {
										loadFirst();
									} else {
										loadDlg.dismiss();
									}
									readCount++;
								}

							}
						});
					}
				});
	}

	/* 加载更多数据 */
	private void loadMore() {
		// Requests page num without resetting it. On an error only the footer stops and num is
		// unchanged, so the next pull asks for the same page.
		NearbyMsgMagager.GetLocalCommunity(city, num, pageSize,
				new SelsaVanMsgListener() {

					public void retuenResult(final Object result,
							final boolean isError) {
						runOnUiThread(new Runnable() {
							public void run() {
								xlListView.stopLoadMore();
								if (!isError) {
									List<NearbyCommunity> datas = (List<NearbyCommunity>) result;
									if (datas != null) {
										if (datas.size() >= pageSize) {
											xlListView.setPullLoadEnable(true);
											num++;
										} else {
											xlListView.setPullLoadEnable(false);
										}
										communities.addAll(datas);
										adapter.setData(communities);
									}
								}
							}
						});
					}
				});
	}

	/* 搜索 */
	private void postSearchCommunity(final String keyword) {
		AjaxParams params = new AjaxParams();
		params.put("keyword", keyword);
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post(
				"http://app.example/AppServer/community/srhCommunityByKeyword",
				params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String strResult) {
						JSONObject jsonResult = JSON.parseObject(strResult);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String data = jsonResult.getString("data");
							List<CommunityModel> datas = JSON.parseArray(data,
									CommunityModel.class);
							if (datas != null) {
								// Search results replace the previous ones rather than being added
								// to them. They go to the adapter's community data set, which is
								// separate from the nearby list set by setData.
								models.clear();
								models.addAll(datas);
								adapter.setCommunityDatas(models);
							}
							// Search results are not paged, so load-more is turned off even if a
							// nearby page had enabled it.
							xlListView.setPullLoadEnable(false);

						} else {
							// A non-zero code shows the server's msg and leaves the earlier
							// results on screen.
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}

					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						T.ShortToast("网络异常");
					};
				});

	}

	/* 设置返回结果 */
	private void setResult() {
		// With no MainActivity instance, one is started. Otherwise result code 1 is set with
		// activityClass naming this screen, so the caller can tell where it returned from. The
		// screen finishes in both cases.
		if (MainActivity.getInstance() == null) {
			Intent intent = new Intent();
			intent.setClass(CommunityNearbyActivity.this, MainActivity.class);
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("activityClass", "CommunityNearbyActivity");
			intent.putExtras(bundle);
			setResult(1, intent);
		}
		finish();
	}

}
