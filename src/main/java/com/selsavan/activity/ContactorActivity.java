/*
 * Shows the user's friend list under a header with fan and following counts, using a
 * pull-to-refresh list that pages through UserMsgManager.getFriends. A refresh runs loadFirst,
 * which resets paging, updates both header counts and replaces the list; load-more runs loadMore,
 * which appends the next page. Both share the page counter, the users list and the adapter, and
 * they turn load-more on only when a reply fills a whole page. Tapping a friend opens
 * MsgUserDataActivity with that friend's user id; the two header rows open the fans and following
 * screens.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.DataFriends;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;
import java.util.List;

/***
 * 我的好友
 * 
 */
public class ContactorActivity extends BaseActivity{
	private View headView;
	private XListView xListView;
	/**
	 * Zero-based page index sent to getFriends. It is reset by loadFirst and advanced only after a
	 * full page arrives, so loadMore always asks for the page after the last full one.
	 */
	private int page = 0;
	/**
	 * Page size sent to the server, and also the threshold that decides whether more pages may
	 * exist.
	 */
	private int row = 20;
	/**
	 * Backs the adapter. loadFirst replaces it with the parsed list and loadMore appends to it,
	 * and the adapter keeps the same reference through setMsgs.
	 */
	private List<DataFriends> users = new ArrayList<DataFriends>();
	private TextView fanTv;
	private TextView attentionTv;
	private FansAdapter adapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.layout_contactor_activity);
        findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		xListView = (XListView)findViewById(R.id.xlv_contactor);
		adapter = new FansAdapter();
		xListView.setAdapter(adapter);
		headView = View.inflate(this, R.layout.head_contactor_activity, null);
		xListView.addHeaderView(headView);
		initHeadView();
		xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadFirst();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until loadFirst receives a full page.
		xListView.setPullLoadEnable(false);
		xListView.autoRefresh();
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ContactorActivity.this, MsgUserDataActivity.class);
                // the first two rows are the pull-refresh header and the head view
                if(users != null && i >= 2 && i-2 < users.size()){
                    // Position 2 maps to users.get(0) and position 5 to users.get(3); taps on the
                    // two top rows or past the end of the list do nothing.
                    intent.putExtra("target_user_id", users.get(i - 2).getUser_id());
                    startActivity(intent);
                }
			}
		});
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
	}
	
	private void initHeadView(){
		fanTv=(TextView) headView.findViewById(R.id.fan_tv);
		attentionTv=(TextView) headView.findViewById(R.id.attention_tv);
		headView.findViewById(R.id.rl_fans).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(ContactorActivity.this,MineFansActivity.class);
                // Both header rows start their screens with the same request code, 1.
                startActivityForResult(intent, 1);
			}
		});
		headView.findViewById(R.id.rl_attention).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(ContactorActivity.this,MineAttentionActivity.class);
                startActivityForResult(intent, 1);
			}
		});
	}
	
	private void loadFirst(){
		// A refresh always restarts from the first page.
		page = 0;
		UserMsgManager.getFriends(page, row, new SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				// Stopping the refresh before the error check ends the indicator on failed replies
				// too.
				xListView.stopRefresh();
				if(!isError){
					String strJson = (String)data;
					try{
						JSONObject obj = JSON.parseObject(strJson);

						// The key is read exactly as spelled here; fastjson's getIntValue gives 0
						// when a key is absent, so the header shows (0) rather than failing.
						int attention_count = obj.getIntValue("attentin_count");
						int fans_count = obj.getIntValue("fans_count");
						fanTv.setText("我的粉丝 ("+fans_count+")");
						attentionTv.setText("我关注的 ("+attention_count+")");
						
						// If the reply has no "friends" key, toString throws and the catch below
						// leaves the list and the load-more state unchanged, though the header
						// counts were already updated.
						String strFriens = obj.get("friends").toString();
						List<DataFriends> friends = JSON.parseArray(strFriens,DataFriends.class);

                        // The list is replaced rather than cleared, so later loadMore calls append
                        // into this parsed list.
                        users = friends;
                        // Example with row 20: a reply of 20 friends moves page from 0 to 1 and
                        // enables load-more; a reply of 7 leaves page at 0 and disables it.
                        if (friends.size() >= row){
                            page++;
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }

                        adapter.setMsgs(users);
					}catch(Exception ne){

					}
				}

			}
		});
	}
	
	private void loadMore(){
		// Requests the current value of page, which loadFirst or an earlier loadMore already
		// advanced past the last full page.
		UserMsgManager.getFriends(page, row, new SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				xListView.stopLoadMore();
				if(!isError){
					if(!isError){
						String strJson = (String)data;
						try{
							JSONObject obj = JSON.parseObject(strJson);
							String strFriens = obj.get("friends").toString();
							List<DataFriends> friends = JSON.parseArray(strFriens,DataFriends.class);
							// New friends go after the existing ones; the page check below works
							// the same way as in loadFirst.
							users.addAll(friends);
	                        if (friends.size() >= row){
	                            page++;
	                            xListView.setPullLoadEnable(true);
	                        } else {
	                            xListView.setPullLoadEnable(false);
	                        }
	                        
	                        adapter.setMsgs(users);
						}catch(Exception e){

						}
					}
				}
			}
			
		});
	}
	
	private class FansAdapter extends BaseAdapter{
		List<DataFriends> msgs;
		
		/**
		 * Stores the caller's list without copying it and redraws, so later changes to users
		 * appear on the next notify.
		 */
		public void setMsgs(List<DataFriends> datas){
			msgs = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list draws no rows before the first load.
			return msgs == null? 0 : msgs.size();
		}

		@Override
		public Object getItem(int position) {
			// Assumes msgs is set; the list only asks for items when getCount is above 0.
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			DataFriends friend =  msgs.get(position);
			// Looks up the child views once per new row view and caches them in a ViewHolder tag
			// so recycled rows skip findViewById.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_my_fans, null);
				viewHolder.cv_headcon = (CircularImage)convertView.findViewById(R.id.ci_headcon);
				viewHolder.tv_user_name = (SelsaVanTextView)convertView.findViewById(R.id.tv_user_name);
				viewHolder.tv_age = (SelsaVanTextView) convertView.findViewById(R.id.tv_age);
				viewHolder.iv_age = (ImageView)convertView.findViewById(R.id.iv_age);
				viewHolder.rl_age = (RelativeLayout)convertView.findViewById(R.id.rl_age);
				viewHolder.tv_time = (SelsaVanTextView)convertView.findViewById(R.id.tv_time);
				viewHolder.ll_desc = (LinearLayout) convertView.findViewById(R.id.ll_desc);
				viewHolder.tv_tag_desc = (SelsaVanTextView) convertView.findViewById(R.id.tv_tag_desc);
				viewHolder.ll_tag = (LinearLayout)convertView.findViewById(R.id.ll_tag);
				viewHolder.iv_tag = (ImageView)convertView.findViewById(R.id.iv_tag);
				viewHolder.tv_tag_content= (SelsaVanTextView)convertView.findViewById(R.id.tv_tag_content);
				viewHolder.btn_focus = (Button)convertView.findViewById(R.id.btn_focus);
				viewHolder.btn_ingore = (Button)convertView.findViewById(R.id.btn_ingore);
				viewHolder.btn_focused = (Button)convertView.findViewById(R.id.btn_focused);
				
				convertView.setTag(viewHolder);
				
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Sex 0 selects the nan color, icon and background; any other value selects the nv
			// set.
			if(friend.getSex() == 0){
				viewHolder.tv_age.setTextColor(getResources().getColor(R.color.nan));
				viewHolder.iv_age.setImageResource(R.drawable.nan);
				viewHolder.rl_age.setBackgroundResource(R.drawable.nan_age_shape);
			}else{
				viewHolder.tv_age.setTextColor(getResources().getColor(R.color.nv));
				viewHolder.iv_age.setImageResource(R.drawable.nv);
				viewHolder.rl_age.setBackgroundResource(R.drawable.nv_age_shape);
			}
			
			// The birth timestamp is turned into a date and then into an age string through
			// TimeStampParser.
			String age = TimeStampParser.getAge(TimeStampParser.timeStampToDateNorTime(friend.getBirth()));
			viewHolder.tv_age.setText(age);
			MyApp.getCCBmp().display(viewHolder.cv_headcon, friend.getHeadicon());
			viewHolder.tv_user_name.setText(friend.getNickname());
			viewHolder.tv_time.setVisibility(View.GONE);
			
			// A non-empty signature takes precedence over the description. Every branch sets both
			// containers' visibility so a recycled row never keeps the previous friend's state.
			if(friend.getSign() != null && !friend.getSign().equals("")){
				// 个性签名
				viewHolder.ll_tag.setVisibility(View.VISIBLE);
				viewHolder.ll_desc.setVisibility(View.GONE);
				viewHolder.tv_tag_content.setText(friend.getSign());
			}else{
				if(friend.getDesc() != null && !friend.getDesc().equals("")){
					viewHolder.ll_tag.setVisibility(View.GONE);
					viewHolder.ll_desc.setVisibility(View.VISIBLE);
					viewHolder.tv_tag_desc.setText(friend.getDesc());
				}else{
					viewHolder.ll_tag.setVisibility(View.GONE);
					viewHolder.ll_desc.setVisibility(View.GONE);
				}
			}
			// The follow, ignore and followed buttons from the shared item layout are always
			// hidden on this screen.
			viewHolder.btn_focus.setVisibility(View.GONE);
			viewHolder.btn_ingore.setVisibility(View.GONE);
			viewHolder.btn_focused.setVisibility(View.GONE);
			return convertView;
		}
		
	}
	
    /**
     * Caches one row's child views. A row is built from the item_my_fans layout, and getView fills
     * every field.
     */
    private class ViewHolder{
        CircularImage cv_headcon;
        SelsaVanTextView tv_user_name;
        SelsaVanTextView tv_time;
        SelsaVanTextView tv_age;
        ImageView iv_age;
        RelativeLayout rl_age;
        LinearLayout ll_desc;
        SelsaVanTextView tv_tag_desc;
        LinearLayout ll_tag;
        ImageView iv_tag;
        SelsaVanTextView tv_tag_content;

        Button btn_focus;
        Button btn_ingore;
        Button btn_focused;
    }
}
