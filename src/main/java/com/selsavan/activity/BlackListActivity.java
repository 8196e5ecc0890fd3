/*
 * Shows the users on the current user's block list. onCreate attaches the adapter and calls
 * loadData, which posts to the block-list endpoint and, on a reply code of 0, replaces users and
 * calls refresh. The adapter reads the shared users field directly. Each row's remove button asks
 * UserMsgManager to unblock that user, then drops the row locally and refreshes. refresh toggles
 * the empty-state text and redraws the list.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.common.URLs;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.User;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单：列出被我拉黑的用户，可移出黑名单
 */
public class BlackListActivity extends BaseActivity {
	/**
	 * Shared with the adapter, which reads this field on every call, so replacing it here is
	 * enough for the next redraw.
	 */
	private List<User> users = new ArrayList<User>();
	private BlackListAdapter adapter;
	private TextView tvNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		adapter = new BlackListAdapter();
		((ListView) findViewById(R.id.lv_black_list)).setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		MyApp.getApiClient().post(URLs.GET_BLACK_LIST, new AjaxParams(), new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				JSONObject obj = JSON.parseObject(result);
				if (obj.getIntValue("code") == 0) {
					List<User> datas = JSON.parseArray(obj.getString("data"), User.class);
					// A null parse keeps the previous list instead of setting users to null, which
					// getCount would then dereference.
					if (datas != null) {
						users = datas;
					}
					// Runs even when the list is unchanged, so the empty-state text is set after
					// the first load.
					refresh();
				} else {
					T.ShortToast(obj.getString("msg"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请您稍后再试");
			}
		});
	}

	private void refresh() {
		// An empty list shows the no-data text, and any row hides it.
		tvNoData.setVisibility(users.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private class BlackListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BlackListActivity.this).inflate(R.layout.item_black_list, null);
			}
			final User user = users.get(position);
			ImageView headIv = (ImageView) convertView.findViewById(R.id.iv_head);
			// Clears the recycled view's old picture first, so a row without a head icon does not
			// keep another user's image.
			headIv.setImageBitmap(null);
			if (user.getHeadicon() != null) {
				// Requests a 100x100 version of the stored icon URL.
				MyApp.getCCBmp().display(headIv, OssFileUrlParser.parseOssFileUrl(user.getHeadicon(), 100, 100));
			}
			((TextView) convertView.findViewById(R.id.tv_nickname)).setText(user.getNickname());
			convertView.findViewById(R.id.tv_remove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 0 移出黑名单
					UserMsgManager.operateBlackList(user.getUser_id(), 0, new SelsaVanMsgListener() {
						@Override
						public void retuenResult(Object data, boolean isError) {
							if (isError) {
								T.ShortToast((String) data);
							} else {
								T.ShortToast("成功取消");
								// The row's user was captured when the view was bound, so it is
								// removed by identity rather than by position.
								users.remove(user);
								refresh();
							}
						}
					});
				}
			});
			return convertView;
		}
	}
}
