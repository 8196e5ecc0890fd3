/*
 * Searches community members by keyword and shows the hits in a three-column grid with pull-down
 * refresh and scroll-to-end loading. onCreate itself sends no request. The first search comes from
 * the keyboard's search action, which stores the trimmed text in keyword, resets page and calls
 * postSearchMember to replace memberList. Scrolling to the end calls loadMore with the same
 * keyword, which appends to memberList. Both requests send flag, the keyword as "value", page and
 * row, and advance page only when at least row users come back.
 */
package com.selsavan.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.CommunityMemberAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.model.User;
import com.selsavan.pulltorefresh.PullToRefreshBase;
import com.selsavan.pulltorefresh.PullToRefreshGridView;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;

public class CommunityMemberSearchActivity extends BaseActivity {

	private EditText etSearch;
	private PullToRefreshGridView refreshGridView;
	private GridView gridView;
	private CommunityMemberAdapter memberAdapter;
	private String value;
	//圈子成员
	private List<User> memberList = new ArrayList<User>();

	/**
	 * Sent unchanged as the "flag" parameter with every search request.
	 */
	private int flag = 4;
	/**
	 * Zero-based page of the next request. A new search or a pull-down resets it to 0.
	 */
	private int page = 0;
	private int row = 20;
	/**
	 * Last submitted search text, initially empty. Pull-down and load-more reuse it, so they
	 * repeat the last search instead of reading what is typed now.
	 */
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_community_member_search_activity);
		toSkip();
		initView();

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


	private void initView() {
		etSearch = (EditText) findViewById(R.id.et_search);
		Drawable drawable = getResources().getDrawable(R.drawable.sousuo);
		// The icon is bounded to a square of sousuo_size pixels so it fits the hint line.
		drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.sousuo_size), 
				getResources().getDimensionPixelSize(R.dimen.sousuo_size)); 
		SpannableString spannableString = new SpannableString("图片 搜索");
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);      
		// The span covers characters 0 and 1 of the hint text, so the icon is drawn in their
		// place, ahead of the rest of the hint.
		spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);      
		etSearch.setHint(spannableString);  
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action starts a query. Returning false leaves the event to the
				// default editor handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					keyword = etSearch.getText().toString().trim();
					page = 0;
					postSearchMember(keyword);
				}
				
				return false;
			}
		});
		refreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_member);
		gridView = refreshGridView.getRefreshableView();
		gridView.setNumColumns(3);
		// Vertical spacing here is 10 raw pixels, not converted from dp.
		gridView.setVerticalSpacing(10);
		memberAdapter = new CommunityMemberAdapter(this);
		gridView.setAdapter(memberAdapter);
		refreshGridView.setPullLoadEnabled(false);
		refreshGridView.setScrollLoadEnabled(true);
		refreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						page = 0;
						// Pull-down repeats the stored search from page 0, replacing the current
						// results.
						postSearchMember(keyword);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						loadMore(keyword);
					}
				});
	}

	private void postSearchMember(String value) {
		AjaxParams params = new AjaxParams();
		params.put("flag", String.valueOf(flag));
		params.put("value", value);
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/community/searchMembers", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String s) {
						refreshGridView.onPullDownRefreshComplete();
						JSONObject jsonResult = JSON.parseObject(s);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String datas = jsonResult.getString("data");
							List<User> dataList = JSON.parseArray(datas,
									User.class);
							// A null result counts as a short page. With 20 hits page goes from 0
							// to 1 and scroll loading stays on; with null or 5 hits scroll loading
							// is turned off.
							if (dataList != null && dataList.size() >= row) {
								page++;
								refreshGridView.setScrollLoadEnabled(true);
							} else {
								refreshGridView.setScrollLoadEnabled(false);
							}
							// A null result keeps the previous hits, and the adapter is given
							// memberList either way.
							if (dataList != null) {								
								// The field now points at the parsed list, so a later loadMore
								// appends to it.
								memberList = dataList;
							}
							memberAdapter.setData(memberList);

						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}

					// On a network failure the indicator stops, a fixed toast is shown, and page
					// stays the same, so a retry asks for the same page.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						refreshGridView.onPullDownRefreshComplete();
						T.ShortToast("网络异常");
					}

				});
	}

	private void loadMore(String value) {
		AjaxParams params = new AjaxParams();
		params.put("flag", String.valueOf(flag));
		params.put("value", value);
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/community/searchMembers", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String s) {
						// Only the pull-up indicator is completed, matching the scroll-to-end
						// trigger.
						refreshGridView.onPullUpRefreshComplete();
						JSONObject jsonResult = JSON.parseObject(s);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String datas = jsonResult.getString("data");
							List<User> dataList = JSON.parseArray(datas,
									User.class);
							if (dataList != null && dataList.size() >= row) {
								page++;
								refreshGridView.setScrollLoadEnabled(true);
							} else {
								refreshGridView.setScrollLoadEnabled(false);
							}
							
							// New hits are appended without checking for users already listed.
							if (dataList != null) {								
								memberList.addAll(dataList);
							}
							memberAdapter.setData(memberList);

						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						refreshGridView.onPullUpRefreshComplete();
						T.ShortToast("网络异常");
					}

				});
	}
}
