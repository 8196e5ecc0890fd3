/*
 * Lets the user pick one member of a circle from a paged, pull-to-refresh list and, after a
 * confirmation dialog, posts a setMemberPower request with value 3 for that member. A refresh
 * resets the page counter and replaces memberList. Load-more appends the next page to the same
 * list object the adapter holds. Row taps keep selectorMemberPosition and the isSelector flags on
 * the models in step; the submit button, the dialog and postAttorn all read that index. On success
 * the activity sets result code 1 and finishes.
 */
package com.selsavan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.selsavan.model.CircleMemberModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.pulltorefresh.XListView.IXListViewListener;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;

import java.util.List;

import org.json.JSONArray;

public class AttornCircleActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Page size sent to the server. A reply with at least this many members counts as a full page,
	 * which turns load-more on and advances page.
	 */
	private int pagecount = 20;
	/**
	 * Index of the next page to request. Refresh sets it to 0 and each full reply adds one. With
	 * 20 items on refresh, the next load-more asks for page 1; a short reply leaves it unchanged
	 * and disables load-more.
	 */
	private int page;
	private XListView xlvMember;
	private MyListViewAdapter adapter;
	private long circle_id;
	private List<CircleMemberModel> memberList;
	/**
	 * Zero-based index into memberList of the chosen member, or -1 when none. List-view positions
	 * are one higher because of the header row.
	 */
	private int selectorMemberPosition = -1;
	/**
	 * Taken from the launching intent; the confirm button only proceeds when it equals 3.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attorn_circle);
		init();
	}

	private void init() {
		type=getIntent().getIntExtra("type", 0);
		// Falls back to 1 when the launcher passes no circle_id.
		circle_id = getIntent().getLongExtra("circle_id", 1);
		initView();
		requestGetMemberData();
	}

	private void initView() {

		TextView submit = (TextView) findViewById(R.id.tv_submit);
		submit.setOnClickListener(this);
		RelativeLayout clean = (RelativeLayout) findViewById(R.id.rl_back_icon);
		clean.setOnClickListener(this);
		RelativeLayout search_member=(RelativeLayout)findViewById(R.id.rl_search);
		search_member.setOnClickListener(this);
		initLv();
	}

	private void initLv() {

		xlvMember = (XListView) findViewById(R.id.xlv_show_member);
		adapter = new MyListViewAdapter();
		xlvMember.setAdapter(adapter);
		xlvMember.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only by a full page, so loadMoreMemberData cannot
		// run before a refresh has set memberList.
		xlvMember.setPullLoadEnable(false);
		xlvMember.setAutoLoadEnable(true);
		xlvMember.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				requestGetMemberData();
			}

			@Override
			public void onLoadMore() {
				loadMoreMemberData();
			}
		});
		// Enforces a single selection: the last tapped row and its position are remembered, so
		// picking a different row clears the earlier row's checkmark and model flag.
		xlvMember.setOnItemClickListener(new OnItemClickListener() {
			View oldView;
			int oldPosition=-1;
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				TextView tc_choic=(TextView) view.findViewById(R.id.tc_choic);
				// list positions are shifted by one for the pull-to-refresh header
				CircleMemberModel member =memberList.get(position-1);
				// Tapping the current user's own row never selects it and resets the selection
				// index to -1.
				if(member.getUser_id()==MyApp.getInstance().getUserId_2()){
					selectorMemberPosition=-1;
				}else{
				
				// A second tap on a selected row deselects it.
				if(member.isSelector()){
					member.setSelector(false);
					tc_choic.setSelected(false);
					selectorMemberPosition=-1;
				}else{
					member.setSelector(true);
					tc_choic.setSelected(true);
					// Only a still-active earlier selection on another row is cleared. oldPosition
					// is a list-view position, hence the -1 when indexing memberList.
					if(oldView!=null&&selectorMemberPosition!=-1){
						if(oldPosition!=position){
							((TextView)oldView.findViewById(R.id.tc_choic)).setSelected(false);
							memberList.get(oldPosition-1).setSelector(false);
						}
					}
					selectorMemberPosition=position-1;
				}
				oldPosition=position;
				oldView=view;
			}
			}
		});
	}

	/**
	 * Loads the first page and replaces the whole list, clearing the selection index because the
	 * new models carry no selection.
	 */
	private void requestGetMemberData() {
		page = 0;
		String url = "http://api.app.example/AppServer/circle/getMember";
		final AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id + "");
		params.put("page", page + "");
		params.put("pagecount", pagecount + "");
		MyApp.getApiClient().post(url, params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						// Stops the refresh header before parsing so it collapses on success,
						// server error and parse error alike.
						xlvMember.stopRefresh();
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							// A non-zero code shows the server's msg and leaves the current list
							// untouched.
							if (code==0) {
								String strJson = obj.get("members").toString();
								List<CircleMemberModel> memberModels = JSON
										.parseArray(strJson,
												CircleMemberModel.class);
								if (memberModels.size() >= pagecount) {
									xlvMember.setPullLoadEnable(true);
									page++;
								} else {
									xlvMember.setPullLoadEnable(false);
								}
								selectorMemberPosition = -1;
								memberList = memberModels;
								adapter.setMemberList(memberList);
								adapter.notifyDataSetChanged();
							} else {
								T.ShortToast(obj.getString("msg"));
							}
						} catch (Exception e) {
							// Any parse problem, such as a missing members field making toString
							// throw, is reported by its exception message.
							T.ShortToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						T.ShortToast("请检查网络!");
						xlvMember.stopRefresh();
					}
				});
	}

	/**
	 * Requests the page at the current index without resetting it and appends the reply, so
	 * existing indices, including selectorMemberPosition, stay valid.
	 */
	private void loadMoreMemberData() {
		String url = "http://api.app.example/AppServer/circle/getMember";
		final AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id + "");
		params.put("page", page + "");
		params.put("pagecount", pagecount + "");
		MyApp.getApiClient().post(url, params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						xlvMember.stopLoadMore();
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code== 0) {
								String strJson = obj.get("members").toString();
								List<CircleMemberModel> memberModels = JSON
										.parseArray(strJson,
												CircleMemberModel.class);
								if (memberModels.size() >= pagecount) {
									xlvMember.setPullLoadEnable(true);
									page++;
								} else {
									xlvMember.setPullLoadEnable(false);
								}
								memberList.addAll(memberModels);
								adapter.setMemberList(memberList);
								adapter.notifyDataSetChanged();
							} else {
								T.ShortToast(obj.getString("msg"));
							}
						} catch (Exception e) {

							T.ShortToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						T.ShortToast("请检查网络!");
						xlvMember.stopLoadMore();
					}

				});

	}

	/**
	 * Shares the activity's list object, so setMemberList plus notifyDataSetChanged is all either
	 * request needs to redraw.
	 */
	private class MyListViewAdapter extends BaseAdapter {

		private List<CircleMemberModel> memberList;

		public void setMemberList(List<CircleMemberModel> memberList) {
			this.memberList = memberList;
		}

		@Override
		public int getCount() {
			// Reports an empty list until the first successful refresh supplies data.
			return memberList == null ? 0 : memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CircleMemberModel member = memberList.get(position);
			String s = member.getType();
			// The member type must be a numeric string, or Integer.valueOf throws. Values 1 and 2
			// keep the choice marker visible; any other value hides it, so that row shows no
			// checkmark.
			int type = Integer.valueOf(s);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_attom_circle, null);
				viewHolder.tv_member_name = (TextView) convertView
						.findViewById(R.id.Rtv_member_name);
				viewHolder.tv_desc = (TextView) convertView
						.findViewById(R.id.Rtv_mark);
				viewHolder.tc_choic=(TextView)convertView.findViewById(R.id.tc_choic);
				viewHolder.iv_headicon = (ImageView) convertView
						.findViewById(R.id.pv_icon);
				viewHolder.ll_pic=(LinearLayout)convertView.findViewById(R.id.ll_pic);
				viewHolder.tv_pic = (TextView) convertView
						.findViewById(R.id.Rtv_pic);
				viewHolder.quanzhu = (ImageView) convertView
						.findViewById(R.id.iv_quanzhu);
				viewHolder.iv_mark = (ImageView) convertView
						.findViewById(R.id.iv_mark);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_member_name.setText(member.getNickname());
			viewHolder.tc_choic.setSelected(member.isSelector());
			// Each branch sets the badge area and marker visibility because rows are recycled and
			// would otherwise keep the previous member's state.
			if (type == 1) {
				viewHolder.tv_pic.setText("群成员");
				viewHolder.quanzhu.setVisibility(View.GONE);
				viewHolder.ll_pic.setVisibility(View.GONE);
				viewHolder.tc_choic.setVisibility(View.VISIBLE);
			} else if (type == 2) {
				viewHolder.quanzhu.setVisibility(View.VISIBLE);
				viewHolder.quanzhu.setImageResource(R.drawable.guanliyuan);
				viewHolder.ll_pic.setVisibility(View.VISIBLE);
				viewHolder.tc_choic.setVisibility(View.VISIBLE);
				viewHolder.tv_pic.setText("管理员");
			} else {
				viewHolder.quanzhu.setVisibility(View.VISIBLE);
				viewHolder.quanzhu.setImageResource(R.drawable.quanzhu);
				viewHolder.tv_pic.setText("\u5708\u4e3b");
				viewHolder.ll_pic.setVisibility(View.VISIBLE);
				viewHolder.tc_choic.setVisibility(View.GONE);
			}
			// The head icon is requested at 200 by 200 from the stored URL and only loaded when
			// one is present.
			if (member.getHeadicon() != null) {
				String headIcon = OssFileUrlParser.parseOssFileUrl(
						member.getHeadicon(), 200, 200);
				MyApp.getCCBmp().display(viewHolder.iv_headicon, headIcon);
			}
			// A signature wins over a description, and the mark icon only appears alongside a
			// signature.
			if (member.getSign() != null) {
				viewHolder.tv_desc.setText(member.getSign());
				viewHolder.tv_desc.setVisibility(View.VISIBLE);
				viewHolder.iv_mark.setVisibility(View.VISIBLE);
			} else if (member.getDesc() != null) {
				viewHolder.tv_desc.setText(member.getDesc());
				viewHolder.tv_desc.setVisibility(View.VISIBLE);
				viewHolder.iv_mark.setVisibility(View.GONE);
			} else {
				viewHolder.tv_desc.setVisibility(View.GONE);
				viewHolder.iv_mark.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		ImageView quanzhu, iv_headicon,iv_mark;
		TextView tv_member_name, tv_pic, tv_desc,tc_choic;
		LinearLayout ll_pic;
	}

	/**
	 * Sends the chosen member's user id as a one-element JSON array, whose string form becomes the
	 * targetid parameter, together with value 3.
	 */
	private void postAttorn() {
		JSONArray targetid = new JSONArray();
		targetid.put(memberList.get(selectorMemberPosition).getUser_id());
		String url = "http://api.app.example/AppServer/circle/setMemberPower";
		final AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id + "");
		params.put("targetid", targetid + "");
		params.put("value", "3");
		MyApp.getApiClient().post(url, params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						JSONObject obj = JSON.parseObject(result);
						// On a non-zero code the list and screen are left as they were.
						if (obj.getIntValue("code") != 0) {
							T.ShortToast(obj.getString("msg"));
							return;
						}
						// Updates the local models before closing: index 0 becomes type 1 and the
						// chosen member becomes type 3.
						memberList.get(0).setType("1");
						final CircleMemberModel circleMemberModel= memberList.get(selectorMemberPosition);
						circleMemberModel.setType("3");
						adapter.setMemberList(memberList);
						adapter.notifyDataSetChanged();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("activityClass", "AttornCircleActivity");
						intent.putExtras(bundle);
						// Result code 1 with activityClass in the extras is what the caller
						// receives.
						setResult(1, intent);
						finish();
						T.LongToast("转让圈子成功");
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						T.ShortToast("请检查网络!");
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.tv_submit:
			// Submit is refused with a toast until a row is selected.
			if (selectorMemberPosition == -1) {
				T.ShortToast("请选择转让人");
			}else {
				final Dialog atton_circle_dialog = new Dialog(AttornCircleActivity.this);
				atton_circle_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.dialog_atton_circle, null);
				view.findViewById(R.id.tv_cancel).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								atton_circle_dialog.dismiss();
							}
						});
				view.findViewById(R.id.tv_ok).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Rechecks the selection, then requires that the chosen member is
								// not already type 3 and that the intent's type is 3. Otherwise it
								// toasts and leaves the dialog open.
								if(selectorMemberPosition!=-1){
									int mytype=Integer.parseInt(memberList.get(selectorMemberPosition).getType());
									if(selectorMemberPosition!=-1&&mytype!=3&&type==3){
										postAttorn();
										atton_circle_dialog.dismiss();
									}else{
										T.LongToast("请选择圈成员！");
									}
								}
							}
						});
				atton_circle_dialog.setContentView(view);
				atton_circle_dialog.show();
			}
			break;
			// Opens member search for the same circle, passing circle_id, and closes this list
			// screen right away.
			case R.id.rl_search:
				Intent intent=new Intent(this,SearchAttronMemberActivity.class);
				intent.putExtra("circle_id", circle_id);
				startActivityForResult(intent, 1);
				finish();
				break;
		}
	}
	
}
