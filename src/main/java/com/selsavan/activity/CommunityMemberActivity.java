/*
 * Shows a community's members in a three-column pull-to-refresh grid, under a header with the
 * community name, member count and description. postGetCommunityMember loads from page 0, on open
 * and on pull-down, and rebuilds the members map and membersList from scratch. loadMore runs when
 * the grid is scrolled to the end and adds the next page through the same map. Both take the
 * header data and the users from the first element of the parsed model list, and both advance page
 * only after receiving row users. Leaving through the back icon or the back key goes through
 * setResult, which returns result code 1 with an "activityClass" extra.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.adapter.CommunityMemberAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.model.CommunityMemberModel;
import com.selsavan.model.User;
import com.selsavan.pulltorefresh.PullToRefreshBase;
import com.selsavan.pulltorefresh.PullToRefreshGridView;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityMemberActivity extends BaseActivity {

	/**
	 * Parsed response of the latest successful request; each response overwrites it.
	 */
	private List<CommunityMemberModel> modelList;
	private TextView tvCommunityName, tvMemberNum, tvCommunityDesc;
	/**
	 * Empty-state view that replaces the grid when a refresh returns no users.
	 */
	private RelativeLayout rl_no_member;
	private PullToRefreshGridView refreshGridView;
	private GridView gridView;
	private CommunityMemberAdapter memberAdapter;
	// 圈子成员
	private List<User> membersList = new ArrayList<User>();
	/**
	 * Users keyed by user id, kept in step with membersList. The map lets a user who appears
	 * twice, in one page or across pages, be listed only once, in order of first arrival.
	 */
	private Map<Long, User> members = new HashMap<Long, User>();

	/**
	 * Zero-based index of the next page. Pull-down resets it to 0, and a full page of row users
	 * advances it.
	 */
	private int page = 0;
	private int row = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_community_member_activity);
		findViewById(R.id.rl_back_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setResult();
					}
				});
		findViewById(R.id.tv_head_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CommunityMemberActivity.this,
								FriendAddActivity.class);
						// Opens the friend-add screen with request code 1.
						startActivityForResult(intent, 1);
					}
				});
		initView();
		refreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_member);
		rl_no_member = (RelativeLayout) findViewById(R.id.rl_no_member);

		gridView = refreshGridView.getRefreshableView();
		// Gives the grid 10dp margins on the left, right and top, converted to pixels by
		// DensityUtil.dip2px so the gaps scale with screen density.
		android.widget.FrameLayout.LayoutParams fParams = new android.widget.FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		fParams.leftMargin = DensityUtil.dip2px(this, 10);
		fParams.rightMargin = DensityUtil.dip2px(this, 10);
		fParams.topMargin = DensityUtil.dip2px(this, 10);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setLayoutParams(fParams);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(DensityUtil.dip2px(this, 10));
		gridView.setVerticalSpacing(DensityUtil.dip2px(this, 10));
		memberAdapter = new CommunityMemberAdapter(this);
		gridView.setAdapter(memberAdapter);
		// The pull-up gesture is off and loading is triggered by scrolling to the end. Each
		// response then switches that loading on or off.
		refreshGridView.setPullLoadEnabled(false);
		refreshGridView.setScrollLoadEnabled(true);
		refreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						page = 0;
						postGetCommunityMember();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						loadMore();
					}
				});

		postGetCommunityMember();
	}

	/**
	 * The back key is routed through setResult so the caller gets the same result as from the back
	 * icon.
	 */
	@Override
	public void onBackPressed() {
		setResult();
	}

	private void initView() {
		tvCommunityName = (TextView) findViewById(R.id.tv_community_name);
		tvMemberNum = (TextView) findViewById(R.id.tv_member_num);
		tvCommunityDesc = (TextView) findViewById(R.id.tv_community_desc);
	}

	/**
	 * 设置圈子头部信息
	 * 
	 * @param modelList
	 */
	private void setHeadView(List<CommunityMemberModel> modelList) {
		tvCommunityName.setText(modelList.get(0).getCommunity_name());
		tvMemberNum.setText(String.valueOf(modelList.get(0).getMember_count()));
		tvCommunityDesc.setText(modelList.get(0).getDesc());
	}

	private void postGetCommunityMember() {
		AjaxParams params = new AjaxParams();
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/community/getCommunityMembers", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String s) {
						// Completing the pull-down indicator first stops it for both the success
						// and the error-code branch.
						refreshGridView.onPullDownRefreshComplete();
						JSONObject jsonResult = JSON.parseObject(s);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String data = jsonResult.getString("data");
							modelList = JSON.parseArray(data,
									CommunityMemberModel.class);							
							// When "data" is absent the parse gives null, and the header, grid and
							// paging are all left as they were.
							if (modelList != null) {
								setHeadView(modelList);
								List<User> users = modelList.get(0)
										.getMemberList();
								// An empty first page hides the grid and shows the empty-state
								// view, and a non-empty one does the reverse.
								if (users.size() == 0) {
									rl_no_member.setVisibility(View.VISIBLE);
									refreshGridView.setVisibility(View.GONE);
								} else {
									rl_no_member.setVisibility(View.GONE);
									refreshGridView.setVisibility(View.VISIBLE);
								}
								// If 20 users arrive, page goes from 0 to 1 and scroll loading
								// stays on. If 7 arrive, scroll loading is turned off and page
								// stays 0.
								if (users.size() >= row) {
									page++;
									refreshGridView.setScrollLoadEnabled(true);
								} else {
									refreshGridView.setScrollLoadEnabled(false);
								}
								// Both collections are cleared before refilling so that a refresh
								// drops users from earlier pages.
								members.clear();
								membersList.clear();
								for (int i = 0; i < users.size(); i++) {
									User user = users.get(i);
									if (!members.containsKey(user.getUser_id())) {
										members.put(user.getUser_id(), user);
										membersList.add(user);
									}
								}
								memberAdapter.setData(membersList);
							}
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						refreshGridView.onPullDownRefreshComplete();
					}
				});
	}

	private void loadMore() {
		AjaxParams params = new AjaxParams();
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/community/getCommunityMembers", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String s) {
						// Only the pull-up indicator is completed here, matching the gesture that
						// started this request.
						refreshGridView.onPullUpRefreshComplete();
						JSONObject jsonResult = JSON.parseObject(s);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String data = jsonResult.getString("data");
							modelList = JSON.parseArray(data,
									CommunityMemberModel.class);
							if (modelList != null) {
								List<User> users = modelList.get(0)
										.getMemberList();
								// Paging follows the same rule as the first load: a full page
								// advances page, and a short one turns off scroll loading.
								if (users.size() >= row) {
									page++;
									refreshGridView.setScrollLoadEnabled(true);
								} else {
									refreshGridView.setScrollLoadEnabled(false);
								}
								// Going through the shared map keeps users already shown from
								// being added twice. For example, a user with id 5 returned on
								// both page 0 and page 1 appears once.
								for (int i = 0; i < users.size(); i++) {
									User user = users.get(i);
									if (!members.containsKey(user.getUser_id())) {
										members.put(user.getUser_id(), user);
										membersList.add(user);
									}
								}
								memberAdapter.setData(membersList);
							}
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
					}
				});
	}
	
	/**
	 * Puts "activityClass" = "CommunityMemberActivity" in the result intent, sets result code 1
	 * through the two-argument overload and finishes.
	 */
	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "CommunityMemberActivity");
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}
}
