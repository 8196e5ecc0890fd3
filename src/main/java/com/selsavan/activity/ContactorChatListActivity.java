/*
 * Lists chat contacts for greetings, either received (chatType 0) or sent (chatType 1), as chosen
 * by the launching intent. Pages are read synchronously from MyApp.hxSDKHelper using num as the
 * offset and pageSize as the limit. After each load, a short background delay hands control back
 * to the UI thread, which stops the refresh or load-more indicator and advances num. Leaving by
 * back returns result code 1 tagged with this class's simple name.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.adapter.ContactorChatAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.model.Contactor;
import com.selsavan.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

/***
 * 聊天联系人列表
 *
 */
public class ContactorChatListActivity extends BaseActivity{
	private XListView xListView;
	private List<Contactor> contactors = new ArrayList<Contactor>();
	/**
	 * 0 means received and 1 means sent. Any other value leaves the title unchanged and loads
	 * empty pages.
	 */
	private int chatType;
	/**
	 * Offset of the next contact to load. It advances only when a full page came back, so a short
	 * page leaves it where it was.
	 */
	private int num = 0;
	private int pageSize = 20;
	private ContactorChatAdapter adapter;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.layout_conactor_chat_list_activity);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult();
			}
		});

		xListView = (XListView)findViewById(R.id.xlv_contactors);
		chatType = getIntent().getIntExtra("chatType", 0);
		TextView headTitleTv = (TextView) findViewById(R.id.head_title_id);
		if(chatType==0){
			headTitleTv.setText(" 收到的招呼");
		}else if(chatType==1){
			headTitleTv.setText("发出的招呼");
		}
		adapter = new ContactorChatAdapter(this);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				laodFirst();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.autoRefresh();
	}


	@Override
	public void onBackPressed() {
		setResult();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The list is only redrawn when returning from ChatActivity with result code 1 and extras
		// present.
		if(resultCode == 1 
			&& data != null 
			&& data.getExtras().getString("activityClass").equals("ChatActivity")){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Both the back icon and the system back key end up here. Calling setResult(1, intent)
	 * resolves to the Activity overload, not to this method.
	 */
	private void setResult(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "ContactorChatListActivity");
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}
	
	/**
	 * Resets the offset to 0 and replaces the adapter's data with the first page right away, on
	 * the calling thread.
	 */
	private void laodFirst() {
		num = 0;
		List<Contactor> temps = new ArrayList<Contactor>();
		if(chatType == 0){
			temps = getRecvContactors(num, pageSize);
		}else if(chatType == 1){
			temps = getSendContactors(num, pageSize);
		}
		
		contactors = temps;
		adapter.setDatas(contactors);
		
		final List<Contactor> msgContactors = temps;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The indicator is stopped about 200 ms later on the UI thread rather than
					// immediately.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						xListView.stopRefresh();
						if (msgContactors.size() >= pageSize){
							xListView.setPullLoadEnable(true);
							// Example with pageSize 20: a first page of 20 sets num to 20 and
							// enables load-more; a page of 12 leaves num at 0 and disables it.
							num =msgContactors.size();
						} else {
							xListView.setPullLoadEnable(false);
						}
					}
				});
			}
		}).start();
	}

	private void loadMore() {
		List<Contactor> temps = new ArrayList<Contactor>();
		if(chatType==0){
			temps = getRecvContactors(num, pageSize);
		}else if(chatType==1){
			temps = getSendContactors(num, pageSize);
		}
		// Appends to the same list the adapter already holds, then passes it again so the adapter
		// redraws.
		contactors.addAll(temps);
		adapter.setDatas(contactors);
		
		final List<Contactor> msgContactors = temps;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						xListView.stopLoadMore();
						if (msgContactors.size() >= pageSize){
							xListView.setPullLoadEnable(true);
							// For example, num moves from 20 to 40 after a second full page.
							num +=msgContactors.size();
						} else {
							xListView.setPullLoadEnable(false);
						}
					}
				});
			}
		}).start();

	}

	private List<Contactor> getRecvContactors(int num,int pageSize){
		List<Contactor> contactors = MyApp.hxSDKHelper.getRecvContactors(num, pageSize);

		return contactors;
	}
	private List<Contactor> getSendContactors(int num,int pageSize){
		List<Contactor> contactors = MyApp.hxSDKHelper.getSendContactors(num, pageSize);
		return contactors;
	}
}
