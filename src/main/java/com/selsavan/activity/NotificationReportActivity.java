/*
 * Shows report notifications as a paged pull-to-refresh list. Rows come from
 * MyApp.getInstance().getChildMessagesByMsgIds, filtered to message id 82, starting at offset num,
 * with pageCount rows per page. A pull-to-refresh calls initData, which resets the offset and
 * replaces the list. A load-more calls LoadMoreData, which appends to the list. Both methods query
 * on the calling thread, then start a thread that only sleeps 200 ms before posting the result to
 * the UI thread. On the UI thread the XListView indicator is stopped, the adapter is updated, and
 * num and the load-more switch are advanced. Load-more is enabled only after a full page arrives.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.model.JChildMessage;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 举报通知
 * 
 */
public class NotificationReportActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Its listener routes refresh to initData and load-more to LoadMoreData.
	 */
	private XListView xlv_notify;
	private MyNotifyAdapter adapter;
	/**
	 * Shared by both loaders. It is null until initData delivers a non-null result, and it is the
	 * same list object that the adapter holds.
	 */
	private List<JChildMessage> msgList;
	/**
	 * The page size. A result at least this long is taken to mean more pages may follow.
	 */
	private int pageCount = 20;
	/**
	 * Offset of the next page. It is reset to 0 by initData and advances only when a full page is
	 * received.
	 */
	private int num ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initView();
	}
	
	private void initView() {
		
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		
		tv_title.setText("举报通知");
		
		adapter = new MyNotifyAdapter();
		
		xlv_notify = (XListView)findViewById(R.id.xlv_notify);
		
		xlv_notify.setAdapter(adapter);
		
		xlv_notify.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
                initData();
			}

			@Override
			public void onLoadMore() {
				LoadMoreData();
			}
		});
		
		xlv_notify.setPullRefreshEnable(true);
		// Load-more stays off until a first full page has arrived.
		xlv_notify.setPullLoadEnable(false);
		xlv_notify.autoRefresh();
	}
	private void LoadMoreData() {
		int[] ids = {82};
		
		// The query runs synchronously on the caller's thread at the current offset. The worker
		// thread below only delays delivery of the result.
		final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(ids, num, pageCount);
		new Thread(
				new Runnable() {
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						NotificationReportActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								// The load-more indicator is stopped even when the query returned
								// null.
								xlv_notify.stopLoadMore();
								
								if(datas != null){
									// msgList must already have been set by initData, because this
									// appends to it. Since the adapter holds the same list,
									// setMsgs just triggers a redraw.
									msgList.addAll(datas);
									adapter.setMsgs(msgList);
									
									// With pageCount 20, a page of 20 moves num from 20 to 40 and
									// keeps load-more on. A page of 7 leaves num unchanged and
									// turns load-more off.
									if(datas.size() >= pageCount){
										
										num = num + datas.size();
										
										xlv_notify.setPullLoadEnable(true);
										
									}else{
										
										xlv_notify.setPullLoadEnable(false);	
									}
								}
							}// run
						});// runOnUiThread
					}// run
				}).start();
	}
	private void initData() {
		int[] ids = {82};
		
		// Resetting the offset before the query makes each refresh fetch the first page.
		num = 0;
		final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(ids, num, pageCount);
		new Thread(
				new Runnable() {
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						NotificationReportActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								
								xlv_notify.stopRefresh();
								
								if(datas != null){
									
									// The returned list object itself becomes msgList, so later
									// load-more calls add into it.
									msgList = datas;
									adapter.setMsgs(msgList);
									
									// A first page of 20 sets num to 20 and enables load-more. A
									// first page of 5 leaves num at 0 and disables load-more.
									if(datas.size() >= pageCount){
										
										num = num + datas.size();
										
										xlv_notify.setPullLoadEnable(true);
										
									}else{
										
										xlv_notify.setPullLoadEnable(false);	
									}
									
								}
								
								
							}// run
						});// runOnUiThread
					}// run
				}).start();
	}
	
	/**
	 * Binds JChildMessage rows to item_notificatation rows. It starts with an empty list and
	 * afterwards holds whatever list setMsgs was given.
	 */
	private class MyNotifyAdapter extends  BaseAdapter{
		private List<JChildMessage> msgs = new ArrayList<JChildMessage>();
		public void setMsgs(List<JChildMessage> msgs) {
			// The reference is stored as given, not copied, so changes made to msgList later show
			// up after the next notify.
			this.msgs = msgs;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (msgs == null) ? 0 : msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final JChildMessage msg = msgs.get(position);
			ViewHolder viewHolder = null;
			// Each row is inflated only once. Its child views are looked up then and cached in the
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(NotificationReportActivity.this, R.layout.item_notificatation, null);
				viewHolder.llItem = (LinearLayout)convertView.findViewById(R.id.ll_item);
				viewHolder.rlHeadIcon = (RelativeLayout)convertView.findViewById(R.id.rl_headicon_id);
				viewHolder.logoIv = (ImageView)convertView.findViewById(R.id.logo_iv_id);
				viewHolder.ci_headcon = (CircularImage)convertView.findViewById(R.id.ci_headcon);
				viewHolder.tv_handle =  (SelsaVanTextView)convertView.findViewById(R.id.tv_handle);
				viewHolder.tv_result =  (SelsaVanTextView)convertView.findViewById(R.id.tv_result);
				viewHolder.tv_time =  (SelsaVanTextView)convertView.findViewById(R.id.tv_time);
				viewHolder.rl_activity_info =  (RelativeLayout)convertView.findViewById(R.id.rl_activity_info);
				viewHolder.iv_pic =  (ImageView)convertView.findViewById(R.id.iv_pic);
				viewHolder.tv_title =  (SelsaVanTextView)convertView.findViewById(R.id.tv_title);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			// Visibility is set again on each bind because a recycled row may carry state from
			// another message.
			viewHolder.ci_headcon.setVisibility(View.VISIBLE);
			viewHolder.logoIv.setVisibility(View.GONE);
			if(msg.getHeadicon() != null){
				String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
				MyApp.getCCBmp().display(viewHolder.ci_headcon, headIcon);
			}else{
				// Clearing the image stops a recycled row from showing the previous message's
				// avatar when this message has none.
				viewHolder.ci_headcon.setImageDrawable(null);
			}
			// This line shows the message's nickname, and that nickname is highlighted.
			viewHolder.tv_handle.setText("处理人:" + msg.getNickname());
			setColor(viewHolder.tv_handle.getText().toString(),viewHolder.tv_handle,msg.getNickname());
			viewHolder.tv_result.setText("处理结果:" + msg.getContent());
			// Here the fixed label "处理结果:" is highlighted, not the content, e.g. only the first
			// five characters of "处理结果:已处理".
			setColor(viewHolder.tv_result.getText().toString(),viewHolder.tv_result,"处理结果:");
			
			viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
			
			return convertView;
		}
		
	}
	
	/**
	 * Child views of one inflated row, kept in the row's tag for reuse.
	 */
	private class ViewHolder {
		LinearLayout llItem;
		RelativeLayout rlHeadIcon;
		ImageView logoIv;
		CircularImage ci_headcon;
		SelsaVanTextView tv_handle;
		SelsaVanTextView tv_result;
		SelsaVanTextView tv_time;
		RelativeLayout rl_activity_info;
		ImageView iv_pic;
		SelsaVanTextView tv_title;
		
	}

	/**
	 * Each literal occurrence of colorKey gets a colour span, and the view's text is replaced with
	 * the spanned builder.
	 */
	private void setColor(String allText,TextView tv,String colorKey){  
        Pattern p = Pattern.compile(Pattern.quote(colorKey));                                   
        Matcher m = p.matcher(allText);                                            
        SpannableStringBuilder ssb = new SpannableStringBuilder(allText);    
        while(m.find()){                                                           
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color4)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                       
        }                                                                          
        tv.setText(ssb);                                                                                                                                                  
    } 
	
	
	@Override
	public void onClick(View v) {
		// Only the back tile is handled. Any other click does nothing.
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		default:
			break;
		}
	}
}
