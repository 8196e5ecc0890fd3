/*
 * Lists community news for the community named in the intent, grouped by each item's map key with
 * the largest key first. Pull-to-refresh calls loadFirstData, which resets page to 0 and replaces
 * newsList, and load-more calls loadMoreData, which appends the next page. Both rerun sortNews
 * over the whole newsList and hand the grouped result to the adapter, so a new page can add items
 * to groups already shown. A publish button, shown only for role ids 2 and 3, opens a post dialog.
 * Coming back from either of two named screens with result 1 reloads the first page.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.CommunityNewsListAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.PostToSikpDialog;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.CommunityNewsModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 社区要闻
 * 
 */
public class CommunityNewsActivity extends BaseActivity {
	private TextView headTitle;
	private XListView lvNewsList;
	private CommunityNewsListAdapter adapter;
	private ImageView ivPublishPhoto;
	private List<CommunityNewsModel> newsList;
	private List<List<CommunityNewsModel>> sortedNews;
	private long sortKey;
	private int page = 0;
	private int row = 20;
	private String communityName;
	private PostToSikpDialog dialog;
	//没有信息时显示的View
	private RelativeLayout rl_no_news;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// newsList and the adapter are created before init, because init attaches the adapter to
		// the list view.
		newsList = new ArrayList<CommunityNewsModel>();
		adapter = new CommunityNewsListAdapter(CommunityNewsActivity.this);
		setContentView(R.layout.layout_community_new_activity);
		toSkip();
		init();
		CommunityModel community = MyApp.getInstance().getCurCommunity();
		// The publish button is made visible only when a current community exists with role_id 3
		// or 2. Any other case leaves its visibility as the layout sets it.
		if (community != null
				&& (community.getRole_id() == 3 || community.getRole_id() == 2)) {
			ivPublishPhoto.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 carries an activityClass extra, the same key that
		// CommunityNearbyActivity.setResult writes. Only results from SharePostCommentsActivity or
		// ArticleDetailActivity trigger a reload from page one.
		if (resultCode == 1 && data != null) {
			String activityClass = data.getExtras().getString("activityClass");
			if (activityClass.equals("SharePostCommentsActivity")
					|| activityClass.equals("ArticleDetailActivity")) {
				loadFirstData();
			}
		}
	}

	/* 跳转 */
	private void toSkip() {

		findViewById(R.id.rl_back_icon).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		//发布信息按钮
		ivPublishPhoto = (ImageView) findViewById(R.id.tv_head_right);
		// dialog is assigned in init, which onCreate runs right after toSkip, so it is set before
		// any click can arrive.
		ivPublishPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show("news");//“news”参数是为了显示对应界面。
			}
		});
	}

	/* 初始化 */
	private void init() {
		dialog = new PostToSikpDialog(this);
		headTitle = (TextView) findViewById(R.id.activity_head_title_id);
		lvNewsList = (XListView) findViewById(R.id.lv_news_list);
		rl_no_news = (RelativeLayout) findViewById(R.id.rl_no_news);
		lvNewsList.setAdapter(adapter);
		communityName = getIntent().getStringExtra("communityName");
		// The title is the community name from the extra followed by the news suffix, and the
		// adapter receives the same name.
		headTitle.setText(communityName + "要闻");
		adapter.setCommunityName(communityName);
		lvNewsList.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				loadFirstData();
			}

			public void onLoadMore() {
				loadMoreData();
			}
		});
		lvNewsList.setPullRefreshEnable(true);
		lvNewsList.setPullLoadEnable(false);
		lvNewsList.autoRefresh();

	}

	/* 分类 */
	private List<List<CommunityNewsModel>> sortNews(
			List<CommunityNewsModel> newsList) {
		// Groups items by getMapKey in a TreeMap, which keeps keys ascending, then reads the keys
		// back to front so the group with the largest key comes first. Items inside a group keep
		// their list order. Example: items a, b, c, d with keys 5, 3, 5, 7 give {3:[b], 5:[a,c],
		// 7:[d]} and then [[d], [a,c], [b]]. A null list returns null, and an empty list returns
		// an empty list.
		if (newsList != null) {
			Map<Long, List<CommunityNewsModel>> dataMap = new TreeMap<Long, List<CommunityNewsModel>>();
			List<List<CommunityNewsModel>> sortedMap = new ArrayList<List<CommunityNewsModel>>();
			if (!newsList.isEmpty()) {
				// sortKey records the key of the first item in list order, taken before grouping.
				sortKey = newsList.get(0).getMapKey();
			}
			for (CommunityNewsModel item : newsList) {
				if (!dataMap.containsKey(item.getMapKey())) {
					ArrayList<CommunityNewsModel> temp = new ArrayList<CommunityNewsModel>();
					temp.add(item);
					dataMap.put(item.getMapKey(), temp);
				} else {
					dataMap.get(item.getMapKey()).add(item);
				}
			}

			List<Long> keyList = new ArrayList<Long>();
			for (Long key : dataMap.keySet()) {
				keyList.add(key);
			}
			for (int i = 0; i < keyList.size(); i++) {// 从后向前,倒序
				sortedMap
						.add(dataMap
								.get(keyList.get(keyList.size() - 1
										- i)));
			}
			return sortedMap;
		}
		return null;
	}

	/* 加载第一页数据 */
	private void loadFirstData() {
		// Paging here starts at 0. page rises to 1 only if the first page comes back full (row =
		// 20 items).
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/communitynews/getNewsList",params,new BaseAjaxCallBack<String>() {
							@Override
							protected void onMySuccess(String strResult) {
								lvNewsList.stopRefresh();
								JSONObject jsonResult = JSON
										.parseObject(strResult);
								int code = jsonResult.getIntValue("code");
								if(code ==0){
									String data = jsonResult.getString("data");
									List<CommunityNewsModel> news = JSON
											.parseArray(data,
													CommunityNewsModel.class);
	                                // A full page of 20 enables load-more and advances page, and a
	                                // shorter page disables it.
	                                if (news.size() >= row) {
	                                    lvNewsList.setPullLoadEnable(true);
	                                    page++;
	                                } else {
	                                    lvNewsList.setPullLoadEnable(false);
	                                }
	                                //判断是否没有信息，没有显示对应view
	                                if (news.size()==0){
	                                    rl_no_news.setVisibility(View.VISIBLE);
	                                    lvNewsList.setVisibility(View.GONE);
	                                }else{
	                                    rl_no_news.setVisibility(View.GONE);
	                                    lvNewsList.setVisibility(View.VISIBLE);
	                                }
	                                // The list is cleared and refilled in place, because
	                                // loadMoreData later appends to this same list.
	                                newsList.clear();
	                                newsList.addAll(news);
	                                if (newsList != null) {
	                                    sortedNews = sortNews(newsList);
	                                }
	                                adapter.setData(sortedNews);
								}else {
									String msg = jsonResult.getString("msg");
									T.ShortToast(msg);
								};
					}
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						lvNewsList.stopRefresh();
					}
				});
	}

	/* 加载更多 */
	private void loadMoreData() {
		AjaxParams params = new AjaxParams();
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/communitynews/getNewsList",params,new BaseAjaxCallBack<String>() {
							@Override
							protected void onMySuccess(String strResult) {
								// The footer is stopped before parsing, so it also stops when the
								// code is non-zero.
								lvNewsList.stopLoadMore();
								JSONObject jsonResult = JSON
										.parseObject(strResult);
								int code = jsonResult.getIntValue("code");
								if(code ==0){
									String data = jsonResult.getString("data");
									List<CommunityNewsModel> news = JSON
											.parseArray(data,
													CommunityNewsModel.class);
	                                if (news.size() >= row) {
	                                    lvNewsList.setPullLoadEnable(true);
	                                    page++;
	                                } else {
	                                    lvNewsList.setPullLoadEnable(false);
	                                }
	                                // New items join the whole list and everything is regrouped,
	                                // so an item whose key matches an existing group lands in that
	                                // group rather than at the end. Only loadFirstData toggles the
	                                // empty view.
	                                newsList.addAll(news);
	                                if (newsList != null) {
	                                    sortedNews = sortNews(newsList);
	                                }
	                                adapter.setData(sortedNews);
								}else {
									lvNewsList.stopLoadMore();
									String msg = jsonResult.getString("msg");
									T.ShortToast(msg);
								};
					}
					// On a network failure page is unchanged, so the next load-more asks for the
					// same page.
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						lvNewsList.stopLoadMore();
					}
				});
	}

}
