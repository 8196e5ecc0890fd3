/*
 * Searches the members of one circle as the user types and lists the matches in a pull list that
 * can refresh and load further pages. Each text change stores the trimmed text in searchchar, then
 * either posts a page-0 request or empties the list. Load-more asks for the page held in page.
 * searchSeq is shared by all of these: each callback captures its value when it is created and
 * drops its response if a newer search has begun since. Tapping a row opens MsgUserDataActivity
 * with that member's user id, and the adapter draws each row with a role badge and a sign or
 * description line.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.model.CircleMemberModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.List;

public class SearchMemberActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_search_member;
	/**
	 * Circle id from the launching Intent, 0 when the extra is absent; it is sent with every
	 * request.
	 */
	private long circle_id;
	private XListView xlv_show_member;
	/**
	 * Rows of the current search: null until the first successful response, replaced by each new
	 * search and extended by load-more. After setPosts the adapter holds this same list object, so
	 * clear() here also empties what the adapter shows.
	 */
	private List<CircleMemberModel> memberList;
	private MyAdapter adapter;
	/**
	 * Index of the next page for load-more: requestData resets it to 0, and it advances after a
	 * response that suggests more rows exist.
	 */
	private int page;
	private int pagecount=20;
	/**
	 * Trimmed current search text, read by both request methods and by onRefresh; null before the
	 * first text change.
	 */
	private String searchchar;
	/**
	 * Generation counter, bumped on every text change and every new search; a response whose
	 * captured value differs from it is ignored.
	 */
	private int searchSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchmember);
		circle_id = getIntent().getLongExtra("circle_id", 0);
		init();
	}

	private void init() {
		initView();
	}

	//初始控件
	private void initView() {
		TextView tv_cancel=(TextView) findViewById(R.id.Rtv_dialog_cancel);
		tv_cancel.setOnClickListener(this);
		et_search_member=(EditText) findViewById(R.id.et_search_member);
		et_search_member.addTextChangedListener(new MyTextWatcher());
		ImageView iv_cancel_member=(ImageView) findViewById(R.id.iv_cancel_member);
		iv_cancel_member.setOnClickListener(this);
		initXlv();
	}
	
	private void initXlv() {
		xlv_show_member=(XListView) findViewById(R.id.xlv_show_member);
		adapter = new MyAdapter();
		xlv_show_member.setAdapter(adapter);
		xlv_show_member.setXListViewListener(new MyIXListViewListener());
		xlv_show_member.setPullRefreshEnable(true);
		// Load-more starts off and is switched on only by a response that suggests a further page.
		xlv_show_member.setPullLoadEnable(false);
		xlv_show_member.setAutoLoadEnable(true);
		xlv_show_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Intent intent=new Intent(SearchMemberActivity.this,MsgUserDataActivity.class);
				// The click position is shifted down by one to index memberList, so a click at
				// position 1 opens memberList.get(0).
				long target_user_id=memberList.get(position-1).getUser_id();
				intent.putExtra("target_user_id", target_user_id);
				startActivity(intent);
			}
		});

	}
	
	//EditText添加监听器
	private class MyTextWatcher implements TextWatcher{
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			String next_text=s.toString().trim();
			searchchar=next_text;
			// Bumped even when the new text is empty and no request is sent, so a response still
			// pending for the old text is dropped instead of refilling the cleared list.
			searchSeq++;
			if(next_text!=null&&!next_text.trim().equals("")){
				requestData();
			}else{
				if(memberList!=null){
					memberList.clear();
					adapter.notifyDataSetChanged();
				}
			}
		}
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void afterTextChanged(Editable s) {}	
	}
	
	//XlistView加载数据
	private void requestData(){
		// The page is reset and searchSeq bumped before the callback is built at 117, so the new
		// callback captures the new generation and all older ones become stale.
		page=0;
		searchSeq++;
		String url="http://app.server.example/AppServer/circle/searchMember";
		AjaxParams params=new AjaxParams();
		params.put("circle_id", circle_id+"");
		params.put("searchchar", searchchar);
		params.put("page", page+"");
		params.put("pagecount", pagecount+"");
		
		MyApp.getApiClient().post(url, params, new MyBaseAjaxCallBack());
	}
	
	private class MyBaseAjaxCallBack extends BaseAjaxCallBack<String>{
		/**
		 * This initializer runs when the callback is constructed inside requestData, after the
		 * increment, so it holds this request's generation.
		 */
		private final int seq=searchSeq;
		@Override
		protected void onMySuccess(String result) {
			// The refresh indicator is stopped before the staleness check, so it ends even for a
			// response that is then ignored.
			xlv_show_member.stopRefresh();
			if(seq!=searchSeq){
				return;
			}
			try {
				JSONObject obj=JSON.parseObject(result);
				int code=obj.getIntValue("code");
				if(code==0){
					String strJson=obj.get("members").toString();
					List<CircleMemberModel> circleMember=JSON.parseArray(strJson, CircleMemberModel.class);
					// A full first page of 20 rows sets page to 1 and turns load-more on; 7 rows
					// leave page at 0 and turn it off.
					if(circleMember.size()>=pagecount){
						page++;
						xlv_show_member.setPullLoadEnable(true);
					}else{
						xlv_show_member.setPullLoadEnable(false);
					}
					// A new search replaces the list rather than appending to it.
					memberList=circleMember;
					adapter.setPosts(memberList);
					adapter.notifyDataSetChanged();
				}else{
					String msg=obj.getString("msg");
					T.ShortToast(msg);
				}
			} catch (Exception e) {
				// Any parse failure, including a response without a members entry, is shown as a
				// toast of the exception message.
				T.ShortToast(e.getMessage());
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			xlv_show_member.stopRefresh();
			T.ShortToast("网络信号不给力，请您稍后再试");
		}
	}
	//xListView监听器	
	private class MyIXListViewListener implements XListView.IXListViewListener {
		@Override public void onRefresh() {
			// With no search text there is nothing to query, so only the indicator is stopped.
			if(searchchar!=null&&!searchchar.equals("")){
				requestData();
			}else{
				xlv_show_member.stopRefresh();
			}
		}
		@Override public void onLoadMore() {
			loadMoreData();
		}
	}
	
	//加载更多
	private void loadMoreData(){
		String url="http://app.server.example/AppServer/circle/searchMember";
		AjaxParams params=new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("searchchar", searchchar);
		params.put("page", page+"");
		params.put("pagecount", pagecount+"");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>(){
			// loadMoreData does not bump searchSeq, so this response becomes stale only if a new
			// search or refresh starts before it returns.
			private final int seq=searchSeq;
			@Override
			protected void onMySuccess(String result) {
				xlv_show_member.stopLoadMore();
				if(seq!=searchSeq){
					return;
				}
				try {
					JSONObject obj=JSON.parseObject(result);
					int code=obj.getIntValue("code");
					if(code==0){
						String strJson=obj.get("members").toString();
						List<CircleMemberModel> posts=JSON.parseArray(strJson, CircleMemberModel.class);
						// Unlike the first page, any non-empty page keeps load-more on: page 1
						// returning 5 rows moves page to 2, and a later empty page turns load-more
						// off.
						if(posts.size()>=1){
							xlv_show_member.setPullLoadEnable(true);
							page++;
						}else{
							xlv_show_member.setPullLoadEnable(false);
						}
						// Appends to the list set by the first search; load-more is only switched
						// on by the callback that sets memberList.
						memberList.addAll(posts);
						adapter.setPosts(memberList);
						adapter.notifyDataSetChanged();
					}else{
						T.ShortToast(obj.getString("msg"));
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failure here ends the load indicator without a toast.
				super.onFailure(t, errorNo, strMsg);
				xlv_show_member.stopLoadMore();
			}
		});
	}
	
	
	//按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Rtv_dialog_cancel:
			SearchMemberActivity.this.finish();
			break;
		case R.id.iv_cancel_member:
			// Setting empty text fires MyTextWatcher, which bumps searchSeq so any pending
			// response is ignored.
			et_search_member.setText("");
			if(memberList!=null){
				memberList.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	
	//适配器
	private class MyAdapter extends BaseAdapter{
		/**
		 * Separate from the activity's field of the same name; it points to whatever list setPosts
		 * was last given.
		 */
		private List<CircleMemberModel> memberList;
		
		public void setPosts(List<CircleMemberModel> circleMembers){
			memberList=circleMembers;
		}
		/**
		 * Reports no rows until setPosts supplies a list.
		 */
		@Override public int getCount() {return memberList == null ? 0 : memberList.size();}
		@Override public Object getItem(int position) {return memberList.get(position);}
		@Override public long getItemId(int position) {return position;}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CircleMemberModel member=memberList.get(position);
			ViewHolder viewHolder;
			String s=member.getType();
			// The member type arrives as a string and is parsed to choose the role badge below.
			int type=Integer.valueOf(s);
			if(convertView==null){
				viewHolder=new ViewHolder();
				// A row is inflated and its child views looked up only when no recycled view is
				// passed in.
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_search_member, null);
				viewHolder.Rtv_name_searched=(SelsaVanTextView) convertView.findViewById(R.id.Rtv_name_searched);
				viewHolder.Rtv_pic_searched=(SelsaVanTextView) convertView.findViewById(R.id.Rtv_pic_searched);
				viewHolder.ll_pic=(LinearLayout) convertView.findViewById(R.id.ll_pic);
				viewHolder.iv_quanzhu=(ImageView) convertView.findViewById(R.id.iv_quanzhu);
				viewHolder.pv_icon_searched=(CircularImage) convertView.findViewById(R.id.pv_icon_searched);
				viewHolder.Rtv_mark_searched=(SelsaVanTextView) convertView.findViewById(R.id.Rtv_mark_searched);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.Rtv_name_searched.setText(member.getNickname());
			switch (type) {
			case 1:
				viewHolder.ll_pic.setVisibility(View.GONE);
				break;
			case 2:
				viewHolder.Rtv_pic_searched.setText("管理员");
				viewHolder.ll_pic.setVisibility(View.VISIBLE);
				viewHolder.iv_quanzhu.setImageResource(R.drawable.guanliyuan);
				break;
			case 3:
				viewHolder.Rtv_pic_searched.setText("圈主");
				viewHolder.ll_pic.setVisibility(View.VISIBLE);
				viewHolder.iv_quanzhu.setImageResource(R.drawable.quanzhu);
				break;
			// For any other type the badge views keep what the recycled row last showed.
			default:
				break;
			}
			
			// The sign takes priority over the description, and the line is hidden when both are
			// null.
			if(member.getSign()!=null){
				viewHolder.Rtv_mark_searched.setText(member.getSign());
				viewHolder.Rtv_mark_searched.setVisibility(View.VISIBLE);
			}else if(member.getDesc()!=null){
				viewHolder.Rtv_mark_searched.setText(member.getDesc());
				viewHolder.Rtv_mark_searched.setVisibility(View.VISIBLE);
			}else{
				viewHolder.Rtv_mark_searched.setVisibility(View.GONE);
			}
			MyApp.getCCBmp().display(viewHolder.pv_icon_searched, member.getHeadicon());

			return convertView;
		}
	}
	
	
	/**
	 * Caches a row's child views in its tag so findViewById runs only when the row is first
	 * inflated.
	 */
	private class ViewHolder{
		SelsaVanTextView Rtv_name_searched;
		SelsaVanTextView Rtv_pic_searched;
		LinearLayout ll_pic;
		ImageView iv_quanzhu;
		CircularImage pv_icon_searched;
		SelsaVanTextView Rtv_mark_searched;
	}

}
