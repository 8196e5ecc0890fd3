/*
 * Shows the current user's fans in a pull-to-refresh list, fetched page by page from a fans
 * endpoint and bound through an inner adapter. A refresh resets the page counter and replaces the
 * list, while load-more requests the next page and appends to it. Each row can offer a follow
 * button, and a successful follow removes that fan from the shared list and marks the screen as
 * changed. Leaving by the back key or the back icon finishes the activity, setting result code 1
 * only if any follow succeeded.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.model.MineFansResponed;
import com.selsavan.model.MineFriendsData;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;

public class MineFansActivity extends BaseActivity implements View.OnClickListener {

	private String url;
	/**
	 * Page size sent with every request; a response of at least this many items is taken to mean
	 * more pages may follow.
	 */
	private int row = 20;

	private XListView xlv_my_fans;
	private FansAdapter adapter;
	/**
	 * Zero-based page index for the next request, starting at 0; it advances only when a full page
	 * arrives.
	 */
	private int page;
	/**
	 * Same list instance the adapter holds, so additions and removals here show up in the list
	 * after notifyDataSetChanged.
	 */
	private ArrayList<MineFriendsData> datas;
	private RelativeLayout rl_no_fan;
	private TextView tv_desc;
	private FirstLoadingDialog dialog;
	/**
	 * Set once a follow succeeds; the back paths read it to decide whether to set a result for the
	 * caller.
	 */
	boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);
		init();
	}

	/**
	 * initView must run first because the request callbacks use the list view, the dialog and the
	 * adapter that it creates.
	 */
	private void init() {
		url = "http://api.example/AppServer/friend/getFans";
		initView();
		initData();
	}

	/**
	 * Loads the page held in page and replaces the displayed list; the refresh listener resets
	 * page to 0 before calling this.
	 */
	private void initData() {
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("row", row + "");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String t) {
				xlv_my_fans.stopRefresh();
				// Dismissed on every reply, though it is only shown once in initView.
				dialog.dismiss();
				MineFansResponed parseObject = JSON.parseObject(t,
						MineFansResponed.class);
				int code = parseObject.getCode();
				String msg = parseObject.getMsg();
				if (code == 0) {

					// A full page enables load-more and advances page: with row 20, 20 items move
					// page from 0 to 1, while 7 items disable load-more and leave page unchanged.
					if (parseObject.getData().size() >= row) {
						page++;
						xlv_my_fans.setPullLoadEnable(true);
					} else {
						xlv_my_fans.setPullLoadEnable(false);
					}
					datas = parseObject.getData();
					// An empty first page swaps the list for the no-fans panel with a fixed
					// message.
					if (datas.size() == 0) {
						xlv_my_fans.setVisibility(View.GONE);
						rl_no_fan.setVisibility(View.VISIBLE);
						tv_desc.setText("暂无粉丝");
					} else {
						xlv_my_fans.setVisibility(View.VISIBLE);
						rl_no_fan.setVisibility(View.GONE);
					}
					adapter.setMsgs(datas);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Shows a fixed network-error toast and stops the refresh indicator so the list
				// does not stay in its loading state.
				T.ShortToast("网络信号不给力，请稍后再试");
				xlv_my_fans.stopRefresh();
				dialog.dismiss();
			}
		});
	}

	private void initView() {
		RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		// The loading dialog is attached to the root layout and stays up until the first request
		// replies.
		dialog = new FirstLoadingDialog(this, rl_root);
		dialog.show();
		findViewById(R.id.rl_back_icon).setOnClickListener(this);
		((SelsaVanTextView) findViewById(R.id.tv_title)).setText("我的粉丝");
		((ImageView) findViewById(R.id.iv_more_operation))
				.setVisibility(View.GONE);
		adapter = new FansAdapter();
		xlv_my_fans = (XListView) findViewById(R.id.xlv_my_fans);
		rl_no_fan = (RelativeLayout) findViewById(R.id.rl_no_fan);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		xlv_my_fans.setAdapter(adapter);
		xlv_my_fans.setPullRefreshEnable(true);
		xlv_my_fans.setPullLoadEnable(false);
		xlv_my_fans.autoRefresh();
		xlv_my_fans.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 0;
				initData();
			}

			@Override
			public void onLoadMore() {
				LoadMoreData();
			}
		});
		xlv_my_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Intent intent = new Intent(MineFansActivity.this,
						MsgUserDataActivity.class);
				// The list position is treated as one past the index in datas, so position - 1
				// selects the tapped fan.
				intent.putExtra("target_user_id", datas.get(position - 1)
						.getUser_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * Requests the page held in page and appends the results to datas; load-more is enabled only
	 * in a success callback after a full page, so datas has already been set by then.
	 */
	protected void LoadMoreData() {
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("row", row + "");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String t) {
				xlv_my_fans.stopLoadMore();
				MineFansResponed parseObject = JSON.parseObject(t,
						MineFansResponed.class);
				int code = parseObject.getCode();
				String msg = parseObject.getMsg();
				if (code == 0) {

					if (parseObject.getData().size() >= row) {
						page++;
						xlv_my_fans.setPullLoadEnable(true);
					} else {
						xlv_my_fans.setPullLoadEnable(false);
					}
					datas.addAll(parseObject.getData());
					adapter.setMsgs(datas);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Only the footer spinner is stopped; page is left unchanged, so the next
				// load-more asks for the same page again.
				xlv_my_fans.stopLoadMore();
			}
		});
	}

	/**
	 * Binds one row per fan, reusing recycled rows through a ViewHolder stored in the view's tag.
	 */
	private class FansAdapter extends BaseAdapter {

		ArrayList<MineFriendsData> msgs;

		public void setMsgs(ArrayList<MineFriendsData> datas) {
			this.msgs = datas;
		}

		@Override
		public int getCount() {
			// A null list, which holds until the first successful load, counts as empty.
			return msgs == null ? 0 : msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MineFriendsData msg = msgs.get(position);
			ViewHolder viewHolder;
			// Child views are looked up only when a new row is inflated; recycled rows get their
			// holder back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_my_fans, null);
				viewHolder.cv_headcon = (CircularImage) convertView
						.findViewById(R.id.ci_headcon);
				viewHolder.tv_user_name = (SelsaVanTextView) convertView
						.findViewById(R.id.tv_user_name);
				viewHolder.tv_age = (SelsaVanTextView) convertView
						.findViewById(R.id.tv_age);
				viewHolder.iv_age = (ImageView) convertView
						.findViewById(R.id.iv_age);
				viewHolder.rl_age = (RelativeLayout) convertView
						.findViewById(R.id.rl_age);
				viewHolder.tv_time = (SelsaVanTextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.ll_tag = (LinearLayout) convertView
						.findViewById(R.id.ll_tag);
				viewHolder.iv_tag = (ImageView) convertView
						.findViewById(R.id.iv_tag);
				viewHolder.tv_tag_content = (SelsaVanTextView) convertView
						.findViewById(R.id.tv_tag_content);
				viewHolder.ll_desc = (LinearLayout) convertView
						.findViewById(R.id.ll_desc);
				viewHolder.tv_tag_desc = (SelsaVanTextView) convertView
						.findViewById(R.id.tv_tag_desc);
				viewHolder.btn_focus = (Button) convertView
						.findViewById(R.id.btn_focus);
				viewHolder.btn_ingore = (Button) convertView
						.findViewById(R.id.btn_ingore);
				viewHolder.btn_focused = (Button) convertView
						.findViewById(R.id.btn_focused);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Sex 0 gets one colour, icon and background set, and any other value gets the other
			// set. Both branches set all three so a recycled row keeps nothing from its earlier
			// fan.
			if (msg.getSex() == 0) {
				viewHolder.tv_age.setTextColor(getResources().getColor(
						R.color.nan));
				viewHolder.iv_age.setImageResource(R.drawable.nan);
				viewHolder.rl_age.setBackgroundResource(R.drawable.nan_age_shape);
			} else {
				viewHolder.tv_age.setTextColor(getResources().getColor(
						R.color.nv));
				viewHolder.iv_age.setImageResource(R.drawable.nv);
				viewHolder.rl_age.setBackgroundResource(R.drawable.nv_age_shape);
			}

			// The birth timestamp is first turned into a date and then into an age text.
			String age = TimeStampParser.getAge(TimeStampParser
					.timeStampToDateNorTime(msg.getBirth()));
			viewHolder.tv_age.setText(age);
			MyApp.getCCBmp().display(viewHolder.cv_headcon, msg.getHeadicon());
			viewHolder.tv_user_name.setText(msg.getNickname());
			viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg
					.getCreate_time()));

			// A non-empty sign takes priority over desc. When neither is present, both desc and
			// the tag are hidden.
			if (msg.getSign() != null && !msg.getSign().equals("")) {
				viewHolder.ll_tag.setVisibility(View.VISIBLE);
				viewHolder.ll_desc.setVisibility(View.GONE);
				viewHolder.tv_tag_content.setText(msg.getSign());
			} else if (msg.getDesc() != null && !msg.getDesc().equals("")) {
				viewHolder.ll_tag.setVisibility(View.GONE);
				viewHolder.ll_desc.setVisibility(View.VISIBLE);
				viewHolder.tv_tag_desc.setText(msg.getDesc());
			} else {
				viewHolder.ll_tag.setVisibility(View.GONE);
				viewHolder.ll_desc.setVisibility(View.GONE);
			}

			// The follow button is shown only when is_atten is 0, meaning the user does not follow
			// this fan yet.
			if (msg.getIs_atten() == 0) {
				viewHolder.btn_focus.setVisibility(View.VISIBLE);
			} else {
				viewHolder.btn_focus.setVisibility(View.GONE);
			}

			viewHolder.btn_focus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the index at bind time; focusPeople reads that entry of datas when
					// the click happens.
					focusPeople(position);
				}
			});
			// The ignore and already-followed buttons are always hidden in this list.
			viewHolder.btn_ingore.setVisibility(View.GONE);
			viewHolder.btn_focused.setVisibility(View.GONE);
			return convertView;
		}

	}

	/**
	 * Posts a follow request for the fan at position, sending the current paging values along with
	 * the target id.
	 */
	private void focusPeople(final int position) {
		String url = "http://api.example/AppServer/friend/attention";
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("row", row + "");
		params.put("target_user_id", datas.get(position).getUser_id() + "");
		// The entry is captured before the request so the reply removes that object by identity,
		// even if the list has moved in the meantime.
		final MineFriendsData target = datas.get(position);
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String t) {
				JSONObject parseObject = JSON.parseObject(t);
				int code = parseObject.getIntValue("code");
				String msg = parseObject.getString("msg");
				if (code == 0) {
					// A success marks the screen as changed so the caller is given a result on
					// exit.
					if (!isChange) {
						isChange = true;
					}
					// The followed fan leaves the list; page is not adjusted for the removal.
					datas.remove(target);
					adapter.notifyDataSetChanged();
					T.ShortToast(msg);
				} else {
					T.ShortToast(msg);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力,请稍后再试");
			}
		});
	}

	private class ViewHolder {
		CircularImage cv_headcon;
		SelsaVanTextView tv_user_name, tv_age, tv_time, tv_tag_content,
				tv_tag_desc;
		ImageView iv_age, iv_tag;
		LinearLayout ll_tag, ll_desc;
		RelativeLayout rl_age;
		Button btn_focus, btn_ingore, btn_focused;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the constant value of KeyEvent.KEYCODE_BACK; on it the activity builds the
		// same result intent as the back icon and finishes.
		if (keyCode == 4) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("activityClass", "MineFansActivity");
			intent.putExtras(b);
			// Result code 1 with the activityClass extra is set only after a follow succeeded;
			// otherwise the caller gets the default result.
			if (isChange) {
				setResult(1, intent);
			}
			finish();
		}
		// Returns false for every key, including the back key that already finished the activity.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same exit path as the back key: the result is set only when isChange is true, then the
		// activity finishes.
		case R.id.rl_back_icon:
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("activityClass", "MineFansActivity");
			intent.putExtras(b);
			if (isChange) {
				setResult(1, intent);
			}
			finish();
			break;
		}
	}

}
