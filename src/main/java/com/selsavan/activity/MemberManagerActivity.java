/*
 * Lists the members of one circle in a pull-to-refresh list and lets the viewer select one member
 * to make a manager, stop being a manager, or be removed from the circle. onCreate reads circle_id
 * and the viewer's own type from the launching Intent, builds the views and loads page 0. Refresh
 * reloads from page 0, and load-more appends the next page. The shared membersList, the adapter
 * and selectorMemberPosition link the steps: a row tap records an index, each action dialog acts
 * on that index, and a successful server reply edits the same list entry before the adapter
 * redraws. Back returns the list to the caller through setResult.
 */
package com.selsavan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.selsavan.dialog.PraiseDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CircleMemberModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.pulltorefresh.XListView.IXListViewListener;
import com.selsavan.tools.T;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 圈成员管理页面
 */

public class MemberManagerActivity extends BaseActivity implements OnClickListener {

	private XListView	xlv_member_manager;
	/**
	 * type is the viewer's own role from the Intent and is compared with 2 and 3 in onClick;
	 * newCount holds the list size after a removal.
	 */
	private int type,newCount;
	private TextView rtv_page_count,rtv_set_manager,rtv_cnacel_manager,rtv_set_out_circle;
	private Dialog showDialog,dialog_set_manager,dialog_out_circle,showManagerLimit;
	private MemberManagerAdapter adapter;

	/**
	 * Next page index to request. requestData resets it to 0, and it goes up by one only when a
	 * response holds a full page of pagecount rows.
	 */
	private int page;
	private int pagecount = 20;
	/**
	 * Replaced on refresh and appended to on load more; the adapter is given this same list
	 * reference, so edits here show after notifyDataSetChanged.
	 */
	private List<CircleMemberModel> membersList;
	private long circle_id;
	/**
	 * Set by a row tap. Every action button checks selectorView != null and selectorMemberPosition
	 * != -1 before opening a dialog, and -1 means no member is selected.
	 */
	private View selectorView = null;
	private int selectorMemberPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membermanager);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// Missing extras give circle_id 0 and type 0. With type 0, set manager shows the hint
		// dialog, cancel manager shows a no-permission toast, and removal does nothing.
		circle_id = intent.getLongExtra("circle_id", 0);
		type  = intent.getIntExtra("type", 0);
		// initView must run before requestData, because the response callback writes into the list
		// view, the adapter and the count label.
		initView();
		requestData();
	}
	
	/**
	 * 设置为管理员dialog
	 * 
	 */
	private void dialogSetmanager() {
		// Builds the confirm dialog for promoting the selected member. onClick has already checked
		// that selectorMemberPosition is a valid index.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_manager_info,null);

		SelsaVanTextView Rtv_dialog_manager_commit = (SelsaVanTextView) view.findViewById(R.id.Rtv_dialog_info_commit);

		Rtv_dialog_manager_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends value 2 to setMemberPower. On success the local entry's type becomes "2",
				// so the row redraws with the manager label without a reload.
				postManagerData(2, new SelsaVanMsgListener() {
					
					@Override
					public void retuenResult(Object data, boolean isError) {
						dialog_set_manager.dismiss();
						if(!isError)
						{
							new PraiseDialog(MemberManagerActivity.this).show("设置管理员成功");
							membersList.get(selectorMemberPosition).setType("2");
							adapter.setMemberList(membersList);
							adapter.notifyDataSetChanged();
						}
						else
						{
							String msg = (String) data;
							T.ShortToast(msg);
						}
					}
				});
			}
		});

		SelsaVanTextView Rtv_dialog_manager_cancel = (SelsaVanTextView) view.findViewById(R.id.Rtv_dialog_info_cancel);

		Rtv_dialog_manager_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_set_manager.dismiss();
			}
		});
		SelsaVanTextView Rtv_dialog_content = (SelsaVanTextView) view.findViewById(R.id.Rtv_dialog_content);
		// The member's own type picks the dialog. For 2 the confirm button is made unclickable and
		// an "already a manager" text is shown; 1 gets the explanation text; any other type shows
		// no dialog.
		int type = Integer.valueOf(membersList.get(selectorMemberPosition).getType()) ;
		if (type==2) {
			Rtv_dialog_manager_commit.setClickable(false);
			Rtv_dialog_content.setText("TA已经是管理员");
			dialog_set_manager = new Dialog(MemberManagerActivity.this);
			dialog_set_manager.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_set_manager.setContentView(view);
			dialog_set_manager.show();
		} else if (type==1){
			Rtv_dialog_content.setText("管理员可对圈内帖子进行\r\n 置顶、加精、删除等操作。\r\n确定设为管理员。");
			dialog_set_manager = new Dialog(MemberManagerActivity.this);
			dialog_set_manager.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_set_manager.setContentView(view);
			dialog_set_manager.show();
		}
	}
	
	/**
	 * 取消管理员dialog
	 * 
	 */
	private void dialogCancelmanager() {
		// Cancel dialog reuses the dialog_set_manager field, so only one of the two manager
		// dialogs can be referenced at a time.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_set_member,null);

		SelsaVanTextView Rtv_dialog_manager_commit = (SelsaVanTextView) view.findViewById(R.id.Rtv_dialog_manager_commit);

		Rtv_dialog_manager_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends value 1. On success the local type goes back to "1", and the row loses its
				// manager label and badge when redrawn.
				postManagerData(1, new SelsaVanMsgListener() {
					
					@Override
					public void retuenResult(Object data, boolean isError) {
						dialog_set_manager.dismiss();
						if(!isError)
						{
							new PraiseDialog(MemberManagerActivity.this).show("取消管理员成功");
							membersList.get(selectorMemberPosition).setType("1");
							adapter.setMemberList(membersList);
							adapter.notifyDataSetChanged();
						}
						else
						{
							String msg = (String) data;
							T.ShortToast(msg);
						}
					}
				});
			}
		});

		SelsaVanTextView Rtv_dialog_manager_cancel = (SelsaVanTextView) view.findViewById(R.id.Rtv_dialog_manager_cancel);

		Rtv_dialog_manager_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_set_manager.dismiss();
			}
		});
		SelsaVanTextView Rtv_dialog_content = (SelsaVanTextView) view.findViewById(R.id.Rtv_dialog_content);
		// Only a member whose type is 2 gets this dialog; for any other type the method returns
		// without showing anything.
		int type = Integer.valueOf(membersList.get(selectorMemberPosition).getType());
		if (type == 2) {
			Rtv_dialog_content.setText("您要撤销TA的管理员权限吗");
			dialog_set_manager = new Dialog(MemberManagerActivity.this);
			dialog_set_manager.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_set_manager.setContentView(view);
			dialog_set_manager.show();
		}
	}
	
	
	/**
	 * 踢出成员dialog
	 * 
	 */
	private void dialog_out_member() {
		// Removal confirm dialog; its confirm button sends value 0 for the selected member.
		dialog_out_circle = new Dialog(MemberManagerActivity.this);
		dialog_out_circle.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_out_member, null);
		SelsaVanTextView Rtv_dialog_out_commit = (SelsaVanTextView) view.findViewById(R.id.Rtv_dialog_out_commit);
		Rtv_dialog_out_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postManagerData(0, new SelsaVanMsgListener() {
					
					@Override
					public void retuenResult(Object data, boolean isError) {
						dialog_out_circle.dismiss();
						if (!isError) {
							// After a successful removal the entry is dropped and the selection
							// reset to -1, because the old index now points at another member or
							// past the end. The count label shows the new size, for example 20
							// becomes 19.
							membersList.remove(selectorMemberPosition);
							selectorMemberPosition = -1;
							adapter.setMemberList(membersList);
							adapter.notifyDataSetChanged();
							newCount = membersList.size();
							rtv_page_count.setText(newCount+"");
							new PraiseDialog(MemberManagerActivity.this).show("踢出成员成功");
						} else {
							String msg = (String) data;
							T.ShortToast(msg);
						}
					}
				});
			}
		});

		SelsaVanTextView Rtv_dialog_out_cancel = (SelsaVanTextView) view.findViewById(R.id.Rtv_dialog_out_cancel);
		Rtv_dialog_out_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_out_circle.dismiss();
			}
		});
		dialog_out_circle.setContentView(view);
		dialog_out_circle.show();
	}
	
	private void showMyDialog()
	{
		// Hint dialog shown when an action is pressed with no member selected, or, for set
		// manager, when the viewer's type is neither 2 nor 3. Both of its buttons only dismiss it.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_member_manager, null);
		SelsaVanTextView rtv_cancel = (SelsaVanTextView) view.findViewById(R.id.Rtv_dialog_cancel);
		rtv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showDialog.dismiss();
			}
		});
		SelsaVanTextView rtv_dialog_commit = (SelsaVanTextView) view.findViewById(R.id.Rtv_dialog_commit);
		rtv_dialog_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog.dismiss();
			}
		});

		showDialog = new Dialog(MemberManagerActivity.this);
		showDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showDialog.setContentView(view);
		showDialog.show();
	}
	
	private void initView() {
		// The back icon, the count label and the three action buttons all route to this activity's
		// onClick switch.
		final RelativeLayout ibt_back_searchmemer = (RelativeLayout) findViewById(R.id.rl_back_icon);
		ibt_back_searchmemer.setOnClickListener(this);
		rtv_page_count = (TextView) findViewById(R.id.Rtv_page_count);
		rtv_page_count.setOnClickListener(this);
		
		TextView Rtv_commit = (TextView) findViewById(R.id.Rtv_commit);
		Rtv_commit.setOnClickListener(this);
		rtv_set_manager = (TextView) findViewById(R.id.Rtv_set_manager);
		rtv_set_manager.setOnClickListener(this);
		rtv_cnacel_manager = (TextView) findViewById(R.id.Rtv_cnacel_manager);
		rtv_cnacel_manager.setOnClickListener(this);
		rtv_set_out_circle = (TextView) findViewById(R.id.Rtv_set_out_circle);
		rtv_set_out_circle.setOnClickListener(this);
		
		
		Intent intent =getIntent();
		intent.getIntExtra("type", 0);
		
		rtv_set_manager.setClickable(true);
		rtv_cnacel_manager.setClickable(true);
		rtv_set_out_circle.setClickable(true);
		initXlv();
	}

	private void initXlv() {
		// Pull refresh is on, and load more stays off until a response proves the first page was
		// full. Taps go to XlvOnItemClickListener, and pulls go to MyIXListViewListener.
		xlv_member_manager = (XListView) findViewById(R.id.xlv_member_manager);
		adapter = new MemberManagerAdapter();
		xlv_member_manager.setAdapter(adapter);
		xlv_member_manager.setOnItemClickListener(new XlvOnItemClickListener());
		xlv_member_manager.setXListViewListener(new MyIXListViewListener());
		xlv_member_manager.setPullRefreshEnable(true);
		xlv_member_manager.setPullLoadEnable(false);
		xlv_member_manager.setAutoLoadEnable(true);
	}
	
	private void postManagerData(int value,final SelsaVanMsgListener listener)
	{
		// Posts circle_id, a one-element JSON array with the selected user id, and value (2 set
		// manager, 1 cancel manager, 0 remove, per the callers). The listener gets ("", false) for
		// code 0, the server msg with true for any other code, the exception message if parsing
		// fails, and a fixed network text on failure.
		JSONArray targetid = new JSONArray();
		targetid.put(membersList.get(selectorMemberPosition).getUser_id());
		
		String url = "http://app.example/AppServer/circle/setMemberPower";
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id + "");
		// Concatenation uses JSONArray.toString, so the server receives the array's JSON text
		// rather than a bare id.
		params.put("targetid", targetid+"");
		params.put("value", value + "");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						if(listener !=null) listener.retuenResult("", false);
					} else {
						String msg = obj.getString("msg");
						if(listener != null) listener.retuenResult(msg, true);
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null) listener.retuenResult(msg, true);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null) listener.retuenResult(msg, true);
			}
		});
	}
	
	private void removeOutMembers(List<CircleMemberModel> members) {
		// Drops members whose type parses to 0. It walks from the end so that remove(i) does not
		// shift unvisited elements: types [1,0,0,2] are checked at i=3 (kept), 2 (removed), 1
		// (removed), 0 (kept), leaving [1,2].
		for (int i = members.size() - 1; i >= 0; i--) {
			if (Integer.valueOf(members.get(i).getType()) == 0) members.remove(i);
		}
	}
	
	private void requestData() {
		// Clears the selection and restarts at page 0. MyMemberAjaxCallBack then replaces the
		// whole list with the response.
		selectorMemberPosition = -1;
		page = 0;
		String url = "http://app.example/AppServer/circle/getMember";
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id +"");
		params.put("page", page+"");
		params.put("pagecount", pagecount+"");
		MyApp.getApiClient().post(url, params, new MyMemberAjaxCallBack());
	}
	
	private void getMoreMemberData()
	{
		String url = "http://app.example/AppServer/circle/getMember";
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id +"");
		// Uses the page value already advanced by the previous full response, so after a 20-row
		// page 0 this requests page 1.
		params.put("page", page+"");
		params.put("pagecount", pagecount+"");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				xlv_member_manager.stopLoadMore();
				JSONObject obj = JSON.parseObject(result);
				int code = obj.getIntValue("code");
				try {
					if(code == 0)
					{
						String strJson = obj.getString("members");
						List<CircleMemberModel> members = JSON.parseArray(strJson, CircleMemberModel.class);
						// A page counts as full when it has at least pagecount (20) rows; only
						// then is load more kept on and page advanced. A 12-row reply turns load
						// more off and leaves page unchanged.
						if(members.size() >= pagecount)
						{
							xlv_member_manager.setPullLoadEnable(true);
							page ++;
						}
						else
						{
							xlv_member_manager.setPullLoadEnable(false);
						}
						// Filtering runs after the size check, so the full-page test uses the raw
						// server count even if some rows are then discarded.
						removeOutMembers(members);
						// Appends to the existing list, so earlier pages and their selection flags
						// stay in place.
						membersList.addAll(members);
						
						adapter.setMemberList(membersList);
						adapter.notifyDataSetChanged();
						rtv_page_count.setText(String.valueOf(membersList.size()));
					}
					else
					{
						T.ShortToast(obj.getString("msg"));
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				xlv_member_manager.stopLoadMore();
				T.ShortToast("网络信号不给力，请您稍后再试");
			}
			
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns membersList as an extra with result code 1 and finishes. The method
		// returns false for every key, including back.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(this, CircleMemberActivity.class);
			intent.putExtra("membersList", (Serializable)membersList);
			setResult(1, intent);
			finish();
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			Intent intent = new Intent(this, CircleMemberActivity.class);
			intent.putExtra("membersList", (Serializable)membersList);
			setResult(1, intent);
			finish();
			break;
		case R.id.Rtv_set_manager:
			// Set manager: a selected member with viewer type 2 gets a no-permission toast. Viewer
			// type 3 first counts the entries of type 2 currently loaded.
			if (selectorView!=null&&selectorMemberPosition!=-1 && type == 2) {
					T.ShortToast("您没有权限");
			}else if(selectorView!=null&&selectorMemberPosition!=-1 && type == 3){
								
				ArrayList<String> managerCount = new ArrayList<String>();
				for (int i = 0; i < membersList.size(); i++) {
					if (Integer.parseInt(membersList.get(i).getType())==2) {
						managerCount.add(membersList.get(i).getType());
					}
					
				}
				// The confirm dialog opens while managerCount is at most 10, so 10 existing
				// managers still open it and 11 show the limit dialog, whose two buttons only
				// dismiss it.
				if(managerCount.size()<=10){
					dialogSetmanager();
				} else {
					showManagerLimit = new Dialog(MemberManagerActivity.this);
					showManagerLimit.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View viewLimit = LayoutInflater.from(
							getApplicationContext()).inflate(
							R.layout.dialog_manager_limit, null);
					viewLimit.findViewById(R.id.Rtv_dialog_info_cancel).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {

									showManagerLimit.dismiss();
								}
							});
					viewLimit.findViewById(R.id.Rtv_dialog_info_commit).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									showManagerLimit.dismiss();
								}
							});
					showManagerLimit.setContentView(viewLimit);
					showManagerLimit.show();
				}
			}else {
				showMyDialog();
			}
			break;
		case R.id.Rtv_cnacel_manager:
			// Only viewer type 3 may open the cancel dialog; any other viewer type gets a
			// no-permission toast.
			if (selectorView!=null&&selectorMemberPosition!=-1) {
				if (type == 3 ) {
					dialogCancelmanager();
				} else {
						T.ShortToast("您没有权限");
				}
			}else {
				showMyDialog();
			}
			break;
		case R.id.Rtv_set_out_circle:
			if (selectorView!=null&&selectorMemberPosition!=-1) {
				String strType = membersList.get(selectorMemberPosition).getType();
				// This local type is the selected member's type and shadows the field; this.type
				// is the viewer's. Viewer 3 may remove any selected member, viewer 2 only members
				// of type 1, and any other combination does nothing.
				int type = Integer.valueOf(strType);
				if (this.type == 3) {
					dialog_out_member();
				} else if (this.type==2&&type==1) {
					dialog_out_member();
				}
			}else {
				showMyDialog();
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Holds whatever list setMemberList was given; getCount returns 0 until then, so the list can
	 * be attached before data arrives.
	 */
	private class MemberManagerAdapter extends BaseAdapter {
		private List<CircleMemberModel> memberList;
		public void setMemberList(List<CircleMemberModel> memberslist )
		{
			memberList = memberslist;
		}

		@Override
		public int getCount() {
			return memberList==null?0:memberList.size();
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
			ViewHolder viewHolder;
			final String s = member.getType();
			final int type = Integer.valueOf(s);

			// Rows are recycled: child views are looked up once per inflated row and cached in a
			// ViewHolder tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_member_manager, null);
				viewHolder.Rtv_selector_member = (TextView) convertView.findViewById(R.id.Rtv_selector_member);
				viewHolder.Rtv_power = (TextView) convertView.findViewById(R.id.Rtv_power);
				viewHolder.Rtv_nikyname = (TextView) convertView.findViewById(R.id.Rtv_nikyname);
				viewHolder.Rtv_desc = (TextView) convertView.findViewById(R.id.Rtv_desc);
				viewHolder.headicon = (CircularImage) convertView.findViewById(R.id.iv_head_icon);
				viewHolder.ll_pic = (LinearLayout) convertView.findViewById(R.id.ll_pic);
				viewHolder.iv_quanzhu = (ImageView) convertView.findViewById(R.id.iv_quanzhu);
				viewHolder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.Rtv_nikyname.setText(member.getNickname());
			// The selector's selected state comes from the model's flag, so a reused row shows the
			// state of the member now bound to it.
			viewHolder.Rtv_selector_member.setSelected(member.isSelector());
			
			// A type 0 row is removed from the backing list while drawing, and a redraw is
			// requested. Types 1 to 3 each set the power label, badge container and selector
			// visibility, because recycled rows carry over the previous values.
			switch (type) {
			case 0:
				memberList.get(position).setType("0");
				memberList.remove(position);
				adapter.setMemberList(memberList);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				viewHolder.Rtv_power.setText("");
				viewHolder.ll_pic.setVisibility(View.GONE);
				viewHolder.Rtv_selector_member.setVisibility(View.VISIBLE);
				break;
			case 2:
				viewHolder.Rtv_power.setText("管理员");
				viewHolder.ll_pic.setVisibility(View.VISIBLE);
				viewHolder.Rtv_selector_member.setVisibility(View.VISIBLE);
				viewHolder.iv_quanzhu.setImageResource(R.drawable.guanliyuan);
				break;
			case 3:
				viewHolder.Rtv_power.setText("圈主");
				viewHolder.ll_pic.setVisibility(View.VISIBLE);
				viewHolder.Rtv_selector_member.setVisibility(View.GONE);
				viewHolder.iv_quanzhu.setImageResource(R.drawable.quanzhu);
				break;
			default:
				break;
			}
			// A non-empty sign takes precedence and shows the mark icon. When sign is null, desc
			// is shown without the mark. When both are null the text and the mark are hidden.
			if (member.getSign() !=null) {
				if (!member.getSign().equals("") ) {
					viewHolder.iv_mark.setVisibility(View.VISIBLE);
					viewHolder.Rtv_desc.setVisibility(View.VISIBLE);
					viewHolder.Rtv_desc.setText(member.getSign());
				} 
			} else if (member.getDesc()!=null){
				viewHolder.iv_mark.setVisibility(View.GONE);
				viewHolder.Rtv_desc.setVisibility(View.VISIBLE);
				viewHolder.Rtv_desc.setText(member.getDesc());
			} else {
				viewHolder.Rtv_desc.setVisibility(View.GONE);
				viewHolder.iv_mark.setVisibility(View.GONE);
			}
			// The avatar is loaded through the app-wide image loader into the row's CircularImage.
			MyApp.getCCBmp().display(viewHolder.headicon, member.getHeadicon());
			return convertView;
		}
		
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		TextView Rtv_nikyname, Rtv_desc, Rtv_power, Rtv_type, Rtv_selector_member;
		CircularImage headicon;
		LinearLayout ll_pic;
		ImageView iv_quanzhu,iv_mark;

	}

	/**
	 * Maps list position p to membersList index p - 1, and keeps single selection by
	 * un-highlighting the previous row when another is chosen.
	 */
	private class XlvOnItemClickListener implements OnItemClickListener {
			
		/**
		 * Last tapped row view and its list position, used to clear the earlier selection;
		 * oldPosition is a list position, hence oldPosition - 1 when indexing.
		 */
		View oldView;
		int oldPosition = -1;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, 
				int position, long id) {
			
			TextView Rtv_selector_member = (TextView) view.findViewById(R.id.Rtv_selector_member);
			
			CircleMemberModel member = membersList.get(position - 1);
			// When nothing is selected, no earlier row needs clearing, so oldView is forgotten.
			if(selectorMemberPosition == -1) oldView = null;
			final String strType = member.getType();
			final int type1 = Integer.valueOf(strType);

			// Rows of type 3 ignore taps, matching getView, which hides their selector.
			if(type1 != 3)
			{
				// Tapping the selected row deselects it. Otherwise the row becomes selected and
				// the previous one is cleared. For example, tapping position 3 selects index 2;
				// then tapping position 5 selects index 4 and clears the flag on index 2.
				if(member.isSelector())
				{
					member.setSelector(false);
					Rtv_selector_member.setSelected(false);
					selectorMemberPosition = -1;
				}
				else
				{
					member.setSelector(true);
					Rtv_selector_member.setSelected(true);
					selectorView = view;
					selectorMemberPosition = position - 1;
					if(oldView !=null && oldPosition != position)
					{
						((TextView)oldView.findViewById(R.id.Rtv_selector_member)).setSelected(false);
						membersList.get(oldPosition - 1).setSelector(false);
					}
				}
				oldView = view;
				oldPosition = position;
			}
		}
	}

	/**
	 * Pull-down reloads from page 0, and pull-up asks for the next page.
	 */
	private class MyIXListViewListener implements IXListViewListener {

		@Override
		public void onRefresh() {
			requestData();
		}

		@Override
		public void onLoadMore() {
			getMoreMemberData();
		}
	
	}

	/**
	 * Handles the first-page response and always stops the refresh spinner before parsing.
	 */
	private class MyMemberAjaxCallBack extends BaseAjaxCallBack<String> {

		@Override
		protected void onMySuccess(String result) {
			xlv_member_manager.stopRefresh();
			
			try {
				JSONObject obj = JSON.parseObject(result);
				int code = obj.getIntValue("code");
				if(code == 0)
				{
					String strJson = obj.getString("members");
					List<CircleMemberModel> members = JSON.parseArray(strJson, CircleMemberModel.class);
					// Same full-page rule as load more: a page of 20 or more rows keeps load more
					// on and moves page from 0 to 1.
					if(members.size() >= pagecount)
					{
						xlv_member_manager.setPullLoadEnable(true);
						page ++;
					}
					else
					{
						xlv_member_manager.setPullLoadEnable(false);
					}
					removeOutMembers(members);
					// Replaces the list reference, so previously appended pages and any selection
					// flags are dropped.
					membersList = members;
					adapter.setMemberList(membersList);
					adapter.notifyDataSetChanged();
					rtv_page_count.setText(String.valueOf(membersList.size()));
				}
				else
				{
					T.ShortToast(obj.getString("msg"));
				}
			} catch (Exception e) {
				T.ShortToast(e.getMessage());
			}
		}
		
		/**
		 * On network failure the spinner stops and a fixed message is shown; the current list is
		 * left as it was.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			xlv_member_manager.stopRefresh();
			T.ShortToast("网络信号不给力，请您稍后再试");
		}
		
	}
}
