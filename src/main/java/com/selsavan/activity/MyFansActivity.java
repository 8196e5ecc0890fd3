/*
 * Shows a paged list of messages of kind 17, each with the sender's avatar, nickname, age and
 * text, and lets the user follow the sender or ignore the message. Pull-to-refresh runs initData,
 * which reloads the first page into msgs. Pull-up runs LoadMoreData, which appends the page that
 * starts at offset num. Both methods share msgs and num with the adapter. After a 200 ms wait on a
 * worker thread, they stop the list animation on the UI thread and allow more loading only when a
 * full page of pageCount rows came back. Leaving the screen returns result code 1 tagged
 * "MyFansActivity".
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.db.JChildMessageDao;
import com.selsavan.dialog.MoreUserAttenedDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.JChildMessage;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;
import java.util.List;

public class MyFansActivity extends BaseActivity implements View.OnClickListener {

	private XListView xlv_my_fans;
	/**
	 * List shown by the adapter. initData may replace this reference and LoadMoreData appends to
	 * it, so both call adapter.setMsgs afterwards to keep the adapter on the same list.
	 */
	private List<JChildMessage> msgs = new ArrayList<JChildMessage>();
	private FansAdapter adapter;
	private MoreUserAttenedDialog dlg;
	private JChildMessageDao dao;
	/**
	 * Page size. A page of at least this many rows is taken to mean more rows may follow.
	 */
	private int pageCount=20;
	/**
	 * Offset of the next page. initData resets it to 0, and it advances only inside the UI-thread
	 * callbacks, and only when a full page arrived.
	 */
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);
		dao = new JChildMessageDao(this);
		// Dialog behind the more-operations icon. A non-error result empties the list through
		// clearAllFansMessage.
		dlg = new MoreUserAttenedDialog(this, new SelsaVanMsgListener() {

			@Override
			public void retuenResult(Object data, boolean isError) {
				if (!isError) {
					clearAllFansMessage();
				}
			}
		});
		// Clears the unread count for kind 17 and contact count 2 as soon as the screen opens;
		// init repeats the same reset after building the views.
		int msgkind[]={17};
		MyApp.getInstance().resetJMessageCount(msgkind);
		MyApp.getInstance().resetCountContactMessage(2);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with an Intent is handled. getExtras() is read without a null check,
		// so the caller must put the "activityClass" extra. A return from ApplyAttendedActivity
		// reloads the first page.
		if(resultCode==1&&data!=null){
			String activityName= data.getExtras().getString("activityClass");
			if(activityName.equals("ApplyAttendedActivity")){
				initData();
			}
			
		}
	}

	private void init() {
		initView();
		int msgkind[]={17};
		MyApp.getInstance().resetJMessageCount(msgkind);
		MyApp.getInstance().resetCountContactMessage(2);
		initData();
	}

	/**
	 * After setMsgs the adapter holds this same list, so clearing it and notifying shows an empty
	 * list without calling setMsgs again.
	 */
	private void clearAllFansMessage() {
		MyApp.getInstance().clearAllAttendedNotiy();
		msgs.clear();
		adapter.notifyDataSetChanged();
	}

	private void initData() {
		int msgkind[]={17};
		// Restart at offset 0 so a refresh always shows the first page.
		num=0;
		List<JChildMessage> datas=MyApp.getInstance().getChildMessagesByMsgIds(msgkind, num, pageCount);
		// A null result keeps the previous list instead of setting it to null.
		if(datas!=null) {
			msgs=datas;
		}
		adapter.setMsgs(msgs);
		
		adapter.notifyDataSetChanged();
		// Waits 200 ms on a background thread, then posts back with runOnUiThread, because the
		// XListView calls must run on the main thread.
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
						xlv_my_fans.stopRefresh();
						// Here msgs holds only the first page. With 20 rows, num becomes 20 and
						// pull-up is enabled. With 7 rows, num stays 0 and pull-up is disabled.
						if (msgs.size() >= pageCount) {
							num+=msgs.size();
							xlv_my_fans.setPullLoadEnable(true);
						}else{
							xlv_my_fans.setPullLoadEnable(false);
						}
					}
				});
			}
		}).start();
	}
	
	private void LoadMoreData() {
		int msgkind[]={17};
		// Fetches up to pageCount rows starting at num. datas is final so the delayed callback can
		// check how many rows this page added.
		final List<JChildMessage> datas=MyApp.getInstance().getChildMessagesByMsgIds(msgkind, num, pageCount);
		if(datas!=null) {
			msgs.addAll(datas);
		}
		adapter.setMsgs(msgs);
		
		adapter.notifyDataSetChanged();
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
						xlv_my_fans.stopLoadMore();
						// num grows only by a full page. With num 20 and a page of 20, num becomes
						// 40 and loading stays on. With a page of 5, num is unchanged and loading
						// is turned off.
						if (datas != null && datas.size() >= pageCount) {
							num+=datas.size();
							xlv_my_fans.setPullLoadEnable(true);
						}else{
							xlv_my_fans.setPullLoadEnable(false);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Builds the adapter, which must exist before init calls initData, because initData calls
	 * adapter.setMsgs. Pull-up starts disabled until a full first page arrives.
	 */
	private void initView() {
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		
		ImageView iv_more_operation = (ImageView) findViewById(R.id.iv_more_operation);
		iv_more_operation.setOnClickListener(this);
		
		adapter = new FansAdapter();
		xlv_my_fans = (XListView) findViewById(R.id.xlv_my_fans);
		xlv_my_fans.setAdapter(adapter);
		xlv_my_fans.setPullRefreshEnable(true);
		xlv_my_fans.setPullLoadEnable(false);
		xlv_my_fans.autoRefresh();
		xlv_my_fans.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				initData();
			}

			@Override
			public void onLoadMore() {
				LoadMoreData();
			}
		});
	}
	/**
	 * Holds its own reference to the list, set through setMsgs. getCount treats a null list as
	 * empty.
	 */
	private class FansAdapter extends BaseAdapter{

		List<JChildMessage> msgs;
		public void setMsgs(List<JChildMessage> msgs) {
			this.msgs = msgs;
		}

		@Override
		public int getCount() {
			return msgs==null?0:msgs.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row view is inflated once, and its children are cached in a ViewHolder stored
			// as the view tag, so recycled rows skip findViewById.
			final JChildMessage msg = msgs.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_my_fans, null);
				viewHolder.llItem=(LinearLayout) convertView.findViewById(R.id.ll_item);
				viewHolder.cv_headcon = (CircularImage) convertView.findViewById(R.id.ci_headcon);
				viewHolder.tv_user_name = (SelsaVanTextView) convertView.findViewById(R.id.tv_user_name);
				viewHolder.tv_age = (SelsaVanTextView) convertView.findViewById(R.id.tv_age);
				viewHolder.tv_time = (SelsaVanTextView) convertView.findViewById(R.id.tv_time);
				viewHolder.descTv= (TextView) convertView.findViewById(R.id.tv_tag_desc);
				viewHolder.ageIv= (ImageView) convertView.findViewById(R.id.iv_age);
				viewHolder.rlAge= (RelativeLayout) convertView.findViewById(R.id.rl_age);
				viewHolder.btn_focus = (Button) convertView.findViewById(R.id.btn_focus);
				viewHolder.btn_ingore = (Button) convertView.findViewById(R.id.btn_ingore);
				viewHolder.btn_focused = (Button) convertView.findViewById(R.id.btn_focused);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Sex 0 picks one icon, background and color set; any other value picks the other set.
			if (msg.getSex()==0) {
				viewHolder.ageIv.setImageResource(R.drawable.nan);
				viewHolder.rlAge.setBackgroundResource(R.drawable.nan_age_shape);
				viewHolder.tv_age.setTextColor(getResources().getColor(R.color.nan));
			}else {

				viewHolder.ageIv.setImageResource(R.drawable.nv);
				viewHolder.rlAge.setBackgroundResource(R.drawable.nv_age_shape);
				viewHolder.tv_age.setTextColor(getResources().getColor(R.color.nv));
			}
			if (msg.getHeadicon() != null) {
				// The head icon URL is passed through parseOssFileUrl with 100 by 100 before
				// display.
				String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 100, 100);
				MyApp.getCCBmp().display(viewHolder.cv_headcon,
						headIcon);
			}
			viewHolder.tv_user_name.setText(msg.getNickname());
			// The birth timestamp is turned into a date, then into an age string.
			String age = TimeStampParser.getAge(TimeStampParser
					.timeStampToDateNorTime(msg.getBirth()));
			viewHolder.tv_age.setText(age);
			viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
			// Blank or whitespace-only content is set to empty text, so a recycled row does not
			// keep an earlier row's text.
			if (msg.getContent()!=null&&!msg.getContent().trim().equals("")) {
				viewHolder.descTv.setText(msg.getContent());
			}else {
				viewHolder.descTv.setText("");
			}
			// Relation 0 shows the follow and ignore buttons, 1 shows the followed label, and any
			// other value, such as 2 after ignore, shows the ignored label. Each branch sets the
			// visibility of all three buttons, so a recycled row gets a consistent set.
			int relate=msg.getRelation();
			if (relate==0) {
				viewHolder.btn_focused.setVisibility(View.GONE);
				viewHolder.btn_focus.setVisibility(View.VISIBLE);
				viewHolder.btn_focus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						//关注
						UserMsgManager.attentionUser(msg.getUser_id(), new SelsaVanMsgListener() {

							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									
									dao.updateJChildMessageRelate(msg.getId(), 1);
									msg.setRelation(1);
									notifyDataSetChanged();
								}else {
									// This local String shadows the row's message only inside this
									// branch.
									String msg = (String) data;
									com.selsavan.tools.T.ShortToast(msg);
								}
							}
						});
					}
				});
				viewHolder.btn_ingore.setVisibility(View.VISIBLE);
				viewHolder.btn_ingore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//忽略
						dao.updateJChildMessageRelate(msg.getId(), 2);
						msg.setRelation(2);
						notifyDataSetChanged();
					}
				});
			}else if (relate==1) {
				viewHolder.btn_focus.setVisibility(View.GONE);
				viewHolder.btn_focused.setVisibility(View.VISIBLE);
				viewHolder.btn_ingore.setVisibility(View.GONE);
				viewHolder.btn_focused.setText("已关注");
			}else {
				viewHolder.btn_focus.setVisibility(View.GONE);
				viewHolder.btn_ingore.setVisibility(View.GONE);
				viewHolder.btn_focused.setVisibility(View.VISIBLE);
				viewHolder.btn_focused.setText("已忽略");
			}
			// Opens ApplyAttendedActivity with the message as an extra and request code 1. Its
			// result returns through onActivityResult.
			viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(MyFansActivity.this, ApplyAttendedActivity.class);
					intent.putExtra("msg", msg);
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
		
	}
	private class ViewHolder {

		CircularImage cv_headcon;
		SelsaVanTextView tv_user_name,tv_time,tv_age;
		Button btn_focus,btn_focused,btn_ingore;
		TextView descTv;
		ImageView ageIv;
		RelativeLayout rlAge;
		LinearLayout llItem;
	}
	/**
	 * Both the system back button and the back icon go through here, so the caller always receives
	 * code 1 with the "activityClass" tag before this screen finishes.
	 */
	private void setResult(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "MyFansActivity");
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		setResult();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			setResult();
			break;
		case R.id.iv_more_operation:
			dlg.show();
			break;
		default:
			break;
		}
	}
}
