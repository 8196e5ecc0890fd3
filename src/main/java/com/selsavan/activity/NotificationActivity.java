/*
 * Lists notification messages with ids 2, 3 and 4 from the app's message store, paged through a
 * pull-to-refresh list. initView wires the list and requests an automatic refresh. onRefresh runs
 * initData, which resets the offset num and replaces msgList, and onLoadMore runs LoadMoreData,
 * which appends from num. Both methods query the store on the calling thread, then post the result
 * to the UI after a 200 ms wait on a background thread. MyNotifyAdapter draws each message
 * according to its id, using setColor to color parts of the text.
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

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationActivity extends BaseActivity implements View.OnClickListener{

	private XListView xlv_notify;
	private List<JChildMessage> msgList;
	private MyNotifyAdapter adapter;
	/**
	 * num is the store offset of the next page: the number of messages loaded so far. It only
	 * advances after a full page.
	 */
	private int num;
	private int pageCount = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initView();
	}

	private void initView() {
		RelativeLayout iv_back=(RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("活动通知");
		
		adapter=new MyNotifyAdapter();
		
		xlv_notify=(XListView) findViewById(R.id.xlv_notify);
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
		xlv_notify.setPullLoadEnable(false);
		
		xlv_notify.autoRefresh();
	}

	private void LoadMoreData() {
		// Only message ids 2, 3 and 4 are queried, the same ids that getView draws.
		final int[] ids={2,3,4};
		
		// The store query runs here on the caller's thread before the background thread starts.
		// The thread only delays delivery of a result that has already been read.
		final List<JChildMessage> datas=MyApp.getInstance().getChildMessagesByMsgIds(ids,num, pageCount);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// If the wait is interrupted, the stack trace is printed and the result is
					// still posted.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						xlv_notify.stopLoadMore();
						if(datas!=null){		
							// Appends to the list stored by initData. msgList is only assigned
							// there, so this relies on a refresh having completed first.
							msgList.addAll(datas);
							adapter.setMsgs(msgList);
							
							// With pageCount 20, a page of 20 moves num from 20 to 40, so the next
							// query starts at offset 40. Fewer than 20 turns load-more off and
							// leaves num unchanged.
							if(datas.size()>=pageCount){
								num=num+datas.size();
								xlv_notify.setPullLoadEnable(true);
							}else{
								xlv_notify.setPullLoadEnable(false);
							}
						}
					}
				});
			}
		}).start();
	}

	private void initData() {
		final int[] ids={2,3,4};
		
		// num is reset before the query, so a refresh always reads from offset 0.
		num=0;
		
		final List<JChildMessage> datas=MyApp.getInstance().getChildMessagesByMsgIds(ids,num, pageCount);
		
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
						xlv_notify.stopRefresh();
						if(datas!=null){
							// The returned list itself becomes msgList, so later load-more calls
							// append to it.
							msgList=datas;
							
							adapter.setMsgs(msgList);
							
							// After a full first page num becomes 20, and load-more starts from
							// there.
							if(datas.size()>=pageCount){
								num=num+datas.size();
								xlv_notify.setPullLoadEnable(true);
							}else{
								xlv_notify.setPullLoadEnable(false);
							}
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Keeps the list passed to setMsgs by reference. getCount returns 0 until the first call, and
	 * every set triggers a redraw.
	 */
	private class MyNotifyAdapter extends BaseAdapter{
		private List<JChildMessage> msgs;
		public void setMsgs(List<JChildMessage> msgs){
			this.msgs = msgs;
			notifyDataSetChanged();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final JChildMessage msg=msgs.get(position);
			ViewHolder viewHolder;
			if(null==convertView){
				viewHolder=new ViewHolder();
				convertView=View.inflate(NotificationActivity.this, R.layout.item_notificatation, null);
				viewHolder.llItem=(LinearLayout)convertView.findViewById(R.id.ll_item);
				viewHolder.rlHeadIcon=(RelativeLayout)convertView.findViewById(R.id.rl_headicon_id);
				viewHolder.logoIv=(ImageView)convertView.findViewById(R.id.logo_iv_id);
				viewHolder.ci_headcon=(CircularImage)convertView.findViewById(R.id.ci_headcon);
				viewHolder.tv_handle=(SelsaVanTextView)convertView.findViewById(R.id.tv_handle);
				viewHolder.tv_result=(SelsaVanTextView)convertView.findViewById(R.id.tv_result);
				viewHolder.tv_time=(SelsaVanTextView)convertView.findViewById(R.id.tv_time);
				viewHolder.rl_activity_info=(RelativeLayout)convertView.findViewById(R.id.rl_activity_info);
				viewHolder.iv_pic=(ImageView)convertView.findViewById(R.id.iv_pic);
				viewHolder.tv_title=(SelsaVanTextView)convertView.findViewById(R.id.tv_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// A new listener that does nothing is attached on every bind.
			viewHolder.llItem.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
			 // Rows are reused, so each case sets the avatar, texts, time and the visibility of
			 // the activity block. Any other id changes nothing, and the row keeps whatever the
			 // recycled view last showed.
			 switch (msg.getMsgid()) {
				//该活动被取消
				case 2:
					viewHolder.ci_headcon.setVisibility(View.VISIBLE);
					viewHolder.logoIv.setVisibility(View.GONE);

					// Without a head icon the image is cleared, so a recycled row does not keep
					// another message's avatar.
					if(msg.getHeadicon()!=null){
						// The stored icon path goes through parseOssFileUrl with an 80 by 80 size
						// before display.
						String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(),80, 80);
						MyApp.getCCBmp().display(viewHolder.ci_headcon, headIcon);
					}else{
						viewHolder.ci_headcon.setImageDrawable(null);
					}
					viewHolder.tv_handle.setText(msg.getNickname()+"取消了"+msg.getTitle()+"活动");
					// The two calls color the nickname and then the title. The second call passes
					// the view's current text, so the span from the first call is kept and both
					// parts end up colored.
					setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getNickname());
					setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getTitle());
					viewHolder.tv_result.setText("取消原因:"+msg.getContent());
					// Only the label before the reason is colored; the reason text keeps the
					// default color.
					setColor(viewHolder.tv_result.getText().toString(), viewHolder.tv_result, "取消原因:");
					viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
					viewHolder.rl_activity_info.setVisibility(View.GONE);
					break;
				//报名成功
				case 3:
					viewHolder.ci_headcon.setVisibility(View.VISIBLE);
					viewHolder.logoIv.setVisibility(View.GONE);

					if(msg.getHeadicon()!=null){
						String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(),80, 80);
						MyApp.getCCBmp().display(viewHolder.ci_headcon, headIcon);
					}else{
						viewHolder.ci_headcon.setImageDrawable(null);
					}
					viewHolder.tv_handle.setText("处理人:"+msg.getHandle_name());
					setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getHandle_name());
					viewHolder.tv_result.setText("报名活动成功");
					viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
					// Cases 3 and 4 show the activity block with its image and title, while case 2
					// hides it.
					viewHolder.rl_activity_info.setVisibility(View.VISIBLE);
					// The activity image is cleared when missing, in the same way as the avatar.
					if(msg.getImg()!=null){
						String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getImg(),80, 80);
						MyApp.getCCBmp().display(viewHolder.iv_pic, headIcon);
					}else{
						viewHolder.iv_pic.setImageDrawable(null);
					}
					viewHolder.tv_title.setText(msg.getTitle());
					break;
				//不给你报名	
				case 4:
					viewHolder.ci_headcon.setVisibility(View.VISIBLE);
					viewHolder.logoIv.setVisibility(View.GONE);

					if(msg.getHeadicon()!=null){
						String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(),80, 80);
						MyApp.getCCBmp().display(viewHolder.ci_headcon, headIcon);
					}else{
						viewHolder.ci_headcon.setImageDrawable(null);
					}
					viewHolder.tv_handle.setText(msg.getHandle_name()+"拒绝您的活动报名申请");
					setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getHandle_name());
					viewHolder.tv_result.setText("原因:"+msg.getContent());
					setColor(viewHolder.tv_result.getText().toString(), viewHolder.tv_result, "原因:");
					viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
					viewHolder.rl_activity_info.setVisibility(View.VISIBLE);
					
					if(msg.getImg()!=null){
						String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getImg(),80, 80);
						MyApp.getCCBmp().display(viewHolder.iv_pic, headIcon);
					}else{
						viewHolder.iv_pic.setImageDrawable(null);
					}
					viewHolder.tv_title.setText(msg.getTitle());
					break;
				default:
					break;
				}
			return convertView;
		}
	}
	
	private class ViewHolder{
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
	 * 设置部分字体颜色
	 */
	private void setColor(String origin, TextView textView, String text) {
		// Pattern.quote makes text match literally, so characters such as "." or "(" in a nickname
		// or title are not read as regex syntax. Every occurrence is colored.
		Pattern p = Pattern.compile(Pattern.quote(text));
		Matcher m = p.matcher(origin);
		SpannableStringBuilder style = new SpannableStringBuilder(
				origin.equals(textView.getText().toString()) ? textView.getText() : origin);
		while (m.find()) {
			// Each span covers exactly m.start() to m.end() in font_color4. With
			// EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not take the color.
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.font_color4)), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// This replaces the view's text with a copy of origin. Spans already on the view are kept
		// only when origin equals the view's current text.
		textView.setText(style);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		default:
			break;
		}
	}
}
