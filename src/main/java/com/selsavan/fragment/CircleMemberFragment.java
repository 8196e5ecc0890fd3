/*
 * Lists the members of one circle in a pull-to-refresh list. Tapping a row opens that user's
 * profile, and tapping the search row opens a member search. initView wires the adapter and
 * listener and calls autoRefresh; refreshes reach requestDate through MyIXListViewListener.
 * requestDate resets page to 0, and its callback replaces rcmemberList; LoadMoreDate fetches the
 * page held in page and appends to rcmemberList. Both callbacks move page forward and enable
 * load-more only when a full page of pagecount members arrives. rcmemberList is shared by the
 * callbacks, the adapter and the item-click handler.
 */
package com.selsavan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.activity.SearchMemberActivity;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.model.CircleMemberModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;

import java.util.List;

/**
 * 圈子成员
 */
public class CircleMemberFragment extends Fragment implements View.OnClickListener {
	/**
	 * MyMemberAdapter
	 * 
	 */
	private class MyMemberAdapter extends BaseAdapter {
		/**
		 * Holds the list it is given; after a load this is the same object as rcmemberList, so
		 * items appended there show up after notifyDataSetChanged.
		 */
		private List<CircleMemberModel> memberList;

		public void setPosts(List<CircleMemberModel> posts) {
			this.memberList = posts;
		}

		@Override
		public int getCount() {
			// Gives zero rows before the first load has set a list.
			return memberList == null ? 0 : memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			CircleMemberModel member = memberList.get(position);
			String s = member.getType();
			// The member type string must parse as an integer: 1 is a plain member, 2 an admin,
			// and any other value the circle owner.
			int type = Integer.valueOf(s);
			// Views are looked up once per new row and kept in the tag; recycled rows reuse the
			// holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_circel_member, null);
				viewHolder.ll_pic = (LinearLayout) convertView
						.findViewById(R.id.ll_pic);
				viewHolder.tv_member_name = (TextView) convertView
						.findViewById(R.id.Rtv_member_name);
				viewHolder.tv_pic = (TextView) convertView
						.findViewById(R.id.Rtv_pic);
				viewHolder.tv_mark = (TextView) convertView
						.findViewById(R.id.Rtv_mark);
				viewHolder.quanzhu = (ImageView) convertView
						.findViewById(R.id.iv_quanzhu);
				viewHolder.pv_icon = (ImageView) convertView
						.findViewById(R.id.pv_icon);
				viewHolder.iv_mark = (ImageView) convertView
						.findViewById(R.id.iv_mark);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_member_name = (TextView) convertView
					.findViewById(R.id.Rtv_member_name);
			viewHolder.tv_member_name.setText(member.getNickname());
			// The label and the badge picture follow the type: 1 hides the badge row, 2 shows the
			// admin badge, and other values show the owner badge.
			if (type == 1) {
				viewHolder.tv_pic.setText("群成员");
				viewHolder.ll_pic.setVisibility(View.GONE);
			} else if (type == 2) {
				viewHolder.quanzhu
						.setBackgroundResource(R.drawable.renyuan);
				viewHolder.ll_pic.setVisibility(View.VISIBLE);
				viewHolder.tv_pic.setText("管理员");
			} else {
				viewHolder.ll_pic.setVisibility(View.VISIBLE);
				viewHolder.quanzhu
						.setBackgroundResource(R.drawable.quanzhu_white);
				viewHolder.tv_pic.setText("圈主");
			}
			// A null or blank icon clears the image, so a recycled row doesn't keep the previous
			// member's picture.
			if (member.getHeadicon() != null && !member.getHeadicon().trim().equals("")) {
				String headIcon = OssFileUrlParser.parseOssFileUrl(
						member.getHeadicon(), 200, 200);
				MyApp.getCCBmp().display(viewHolder.pv_icon, headIcon);
			} else {
				viewHolder.pv_icon.setImageDrawable(null);
			}
			// A non-null sign wins over desc. An empty sign hides the line and desc is not
			// consulted.
			if (member.getSign() != null) {
				if (!member.getSign().equals("")) {
					viewHolder.iv_mark.setVisibility(View.VISIBLE);
					viewHolder.tv_mark.setVisibility(View.VISIBLE);
					viewHolder.tv_mark.setText(member.getSign());
				} else {
					viewHolder.tv_mark.setVisibility(View.GONE);
					viewHolder.iv_mark.setVisibility(View.GONE);
				}
			} else if (member.getDesc() != null) {
				viewHolder.iv_mark.setVisibility(View.GONE);
				viewHolder.tv_mark.setVisibility(View.VISIBLE);
				viewHolder.tv_mark.setText(member.getDesc());
			} else {
				viewHolder.tv_mark.setVisibility(View.GONE);
				viewHolder.iv_mark.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	private class ViewHolder {
		LinearLayout ll_pic;
		TextView tv_member_name;
		TextView tv_pic;
		ImageView quanzhu;
		TextView tv_mark;
		ImageView pv_icon;
		ImageView iv_mark;
	}

	/**
	 * Handles the response to a refresh, which always asks for page 0.
	 */
	private class MyMemberAjaxCallBack extends BaseAjaxCallBack<String> {

		@Override
		protected void onMySuccess(String result) {
			xlv_member.stopRefresh();
			try {
				JSONObject obj = JSON.parseObject(result);
				int code = obj.getIntValue("code");
				if (code == 0) {
					// The member array is read from the members key.
					String strJson = obj.get("members").toString();
					List<CircleMemberModel> modelList = JSON.parseArray(strJson,
							CircleMemberModel.class);
					// Example: with pagecount 20, a 20-member reply sets page to 1 and enables
					// load-more; 12 members leave page at 0 and turn load-more off.
					if (modelList.size() >= pagecount) {
						xlv_member.setPullLoadEnable(true);
						page++;
					} else {
						xlv_member.setPullLoadEnable(false);
					}
					// A refresh replaces the shared list instead of appending to it.
					rcmemberList = modelList;
					adapter.setPosts(rcmemberList);
					adapter.notifyDataSetChanged();
				} else {
					obj.getString("msg");
				}
			} catch (Exception e) {
				T.ShortToast(e.getMessage());
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			T.ShortToast("网络信号不给力，请您稍后再试");
			// The refresh header is closed after the failure message.
			xlv_member.stopRefresh();
		}

	}

	private class MyIXListViewListener implements XListView.IXListViewListener {

		/**
		 * 下拉刷新时回调
		 */
		@Override
		public void onRefresh() {
			requestDate();
		}

		/**
		 * 上拉加载更多时回调
		 */
		@Override
		public void onLoadMore() {
			LoadMoreDate();
		}

	}

	// 圈子ID
	private long circle_id;
	// 上下文
	private Context mContext;
	// page
	private int page = 0;
	// pagecount
	private int pagecount = 20;
	// 根视图
	private View mContextView;
	// 下拉刷新的ListView
	private XListView xlv_member;
	// 成员列表适配器
	private MyMemberAdapter adapter;
	// 成员实体类集合
	private List<CircleMemberModel> rcmemberList;
	// handler
	private Handler handler;

	/**
	 * Passed on to SearchMemberActivity together with circle_id.
	 */
	private int type;

	/**
	 * circle_id selects which circle's members are requested; type and handler are stored as
	 * given.
	 */
	public CircleMemberFragment(long circle_id, int type, Handler handler) {
		this.circle_id = circle_id;
		this.type = type;
		this.handler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContextView = inflater
				.inflate(R.layout.fragment_circle_member, null);
		// The application context is used for the adapter's inflation and for the intents built
		// here.
		mContext = getActivity().getApplicationContext();
		initView();
		return mContextView;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		RelativeLayout rl_search_member = (RelativeLayout) mContextView
				.findViewById(R.id.rl_search_member);
		rl_search_member.setOnClickListener(this);
		xlv_member = (XListView) mContextView.findViewById(R.id.xlv_member);
		adapter = new MyMemberAdapter();
		xlv_member.setAdapter(adapter);
		xlv_member.setXListViewListener(new MyIXListViewListener());
		xlv_member.setPullRefreshEnable(true);
		xlv_member.setPullLoadEnable(false);
		// Starts the first load without a user pull.
		xlv_member.autoRefresh();// 自动刷新
		xlv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						MsgUserDataActivity.class);

				// position减1是因为列表有下拉刷新的头部
				long target_user_id = rcmemberList.get(position - 1)
						.getUser_id();

				// The profile screen receives the member's user_id under target_user_id.
				intent.putExtra("target_user_id", target_user_id);
				startActivity(intent);
			}
		});
	}

	/**
	 * 刷新请求数据
	 */
	private void requestDate() {
		// A refresh always restarts at page 0.
		page = 0;
		String url = "http://app.service.example/AppServer/circle/getMember";
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		// The refresh request always sends type 1.
		params.put("type", String.valueOf(1));
		MyApp.getApiClient().post(url, params, new MyMemberAjaxCallBack());

	}

	/**
	 * 获取更多
	 */
	private void LoadMoreDate() {
		String url = "http://app.service.example/AppServer/circle/getMember";
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		MyApp.getApiClient().post(url, params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						xlv_member.stopLoadMore();
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String strJson = obj.get("members").toString();
								List<CircleMemberModel> posts = JSON.parseArray(
										strJson, CircleMemberModel.class);
								// Same rule as the refresh: only a full page of pagecount members
								// moves page forward and keeps load-more on.
								if (posts.size() >= pagecount) {
									xlv_member.setPullLoadEnable(true);
									page++;
								} else {
									xlv_member.setPullLoadEnable(false);
								}
								// Appends to the list the adapter already holds; re-setting it and
								// notifying redraws the rows.
								rcmemberList.addAll(posts);
								adapter.setPosts(rcmemberList);
								adapter.notifyDataSetChanged();
							} else {
								obj.getString("msg");

							}
						} catch (Exception e) {
							T.ShortToast(e.getMessage());
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						T.ShortToast("网络信号不给力，请您稍后再试");
						xlv_member.stopLoadMore();
					}

				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Starts a refresh first. If the result carries a membersList extra, that list is shown at
		// once, until the refresh response puts rcmemberList back in the adapter.
		requestDate();
		@SuppressWarnings("unchecked")
		List<CircleMemberModel> membersList = (List<CircleMemberModel>) data
				.getSerializableExtra("membersList");
		if (membersList != null) {
			adapter.setPosts(membersList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 查询本群成员
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search_member:
			Intent intent = new Intent(mContext, SearchMemberActivity.class);
			// The search screen gets the circle id and the type this fragment was built with.
			intent.putExtra("circle_id", circle_id);
			intent.putExtra("type", type);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

}
