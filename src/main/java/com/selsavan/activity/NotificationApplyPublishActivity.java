/*
 * Lists activity-publish notifications in a pull-to-refresh XListView and pages through them.
 * initView wires the list and calls autoRefresh, whose onRefresh runs initData for the first page,
 * while onLoadMore runs LoadMoreData for later ones. Both query MyApp for the same four message
 * ids on the calling thread, then sleep 200 ms on a worker thread and post back to the UI thread.
 * There they stop the spinner, pass msgList to MyNotifyAdapter, and enable load-more only when a
 * full page arrived. num is the offset they share.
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

public class NotificationApplyPublishActivity extends BaseActivity implements View.OnClickListener{

	private List<JChildMessage> msgList;
	/**
	 * pageCount is the page size and num is the query offset. Example: a first page of 20 sets num
	 * to 20 and enables load-more; a next page of 7 leaves num at 20 and disables it.
	 */
	private int pageCount = 20, num;
	private MyNotifyAdapter adapter;
	private XListView xlv_notify;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("申请发布活动审核通知");
		
		adapter = new MyNotifyAdapter();
		xlv_notify = (XListView) findViewById(R.id.xlv_notify);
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
		// Load-more starts off, and only a full page switches it on.
		xlv_notify.setPullLoadEnable(false);
		xlv_notify.autoRefresh();
	}
	
	/**
	 * LoadMoreData
	 */
	private void LoadMoreData() {
		final int[] ids = {151, 152, 154, 155};
		// The query runs here, before the worker starts, using the current num as the offset.
		final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(ids, num, pageCount);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The data is already fetched at this point, so the worker only delays the UI
					// update.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						xlv_notify.stopLoadMore();
						if(datas!=null){
							// Appends to the list object that initData installed, so the adapter
							// keeps the same growing list.
							msgList.addAll(datas);
							adapter.setMsgs(msgList);
							if(datas.size()>=pageCount){
								num+=datas.size();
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
	 * 刷新数据
	 */
	private void initData() {
		final int[] ids = {151, 152, 154, 155};
		// Resetting the offset makes a pull-to-refresh start again from the first message.
		num = 0;
		final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(ids, num, pageCount);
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
							// The reference is replaced rather than appended to, so earlier pages
							// are dropped on refresh.
							msgList = datas;
							adapter.setMsgs(msgList);
							if(datas.size()>=pageCount){
								num+=datas.size();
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
	 * Each message is bound by its msgid; a message whose id matches no case keeps the cleared
	 * images and the recycled row's earlier text.
	 */
	private class MyNotifyAdapter extends BaseAdapter{

		private List<JChildMessage> msgs = new ArrayList<JChildMessage>();
		
		/**
		 * Stores the caller's list reference and redraws; getCount treats a null list as empty.
		 */
		public void setMsgs(List<JChildMessage> msgs) {
			this.msgs = msgs;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final JChildMessage msg = msgs.get(position);
			ViewHolder viewHolder = null;
			// A row is inflated once and then reused; the ViewHolder kept as its tag avoids
			// repeating findViewById on every bind.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(NotificationApplyPublishActivity.this, R.layout.item_notificatation, null);
				viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
				viewHolder.rlHeadIcon = (RelativeLayout) convertView.findViewById(R.id.rl_headicon_id);
				viewHolder.logoIv = (ImageView) convertView.findViewById(R.id.logo_iv_id);
				viewHolder.ci_headcon = (CircularImage) convertView.findViewById(R.id.ci_headcon);
				viewHolder.tv_handle = (SelsaVanTextView) convertView.findViewById(R.id.tv_handle);
				viewHolder.tv_result = (SelsaVanTextView) convertView.findViewById(R.id.tv_result);
				viewHolder.tv_time = (SelsaVanTextView) convertView.findViewById(R.id.tv_time);
				viewHolder.rl_activity_info = (RelativeLayout) convertView.findViewById(R.id.rl_activity_info);
				viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				viewHolder.tv_title = (SelsaVanTextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// These are cleared before each bind so that a reused row does not show the previous
			// message's avatar, picture or ring when the new message has none or its image is
			// still loading.
			viewHolder.ci_headcon.setImageDrawable(null);
			viewHolder.iv_pic.setImageDrawable(null);
			viewHolder.rlHeadIcon.setBackgroundResource(0);
			switch (msg.getMsgid()) {
			case 151:		//申请发布活动通过
				// Visibility is set in every case because a recycled row may have been a logo row.
				viewHolder.ci_headcon.setVisibility(View.VISIBLE);
				viewHolder.logoIv.setVisibility(View.GONE);
				if(msg.getHeadicon()!=null){
					// Avatars are requested at 80x80 through parseOssFileUrl, as are the activity
					// pictures below.
					String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
					MyApp.getCCBmp().display(viewHolder.ci_headcon, headIcon);
				}
				viewHolder.tv_handle.setText(msg.getNickname()+"同意您的活动申请");
				viewHolder.tv_result.setText("");
				
				viewHolder.rl_activity_info.setVisibility(View.VISIBLE);
				if(msg.getImg()!=null){
					String img = OssFileUrlParser.parseOssFileUrl(msg.getImg(), 80, 80);
					MyApp.getCCBmp().display(viewHolder.iv_pic, img);
				}
				viewHolder.tv_title.setText(msg.getTitle());
				viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
				break;
			case 152:		//申请发布活动拒绝
				viewHolder.ci_headcon.setVisibility(View.VISIBLE);
				viewHolder.logoIv.setVisibility(View.GONE);
				if(msg.getHeadicon()!=null){
					String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
					MyApp.getCCBmp().display(viewHolder.ci_headcon, headIcon);
				}
				viewHolder.tv_handle.setText(msg.getNickname()+"拒绝您的活动申请");
				viewHolder.tv_result.setText("拒绝原因:"+msg.getContent());
				// Only the fixed prefix is coloured, so the reason text after it keeps the default
				// colour.
				setColor(viewHolder.tv_result.getText().toString(), viewHolder.tv_result, "拒绝原因:");
				
				viewHolder.rl_activity_info.setVisibility(View.VISIBLE);
				if(msg.getImg()!=null){
					String img = OssFileUrlParser.parseOssFileUrl(msg.getImg(), 80, 80);
					MyApp.getCCBmp().display(viewHolder.iv_pic, img);
				}
				viewHolder.tv_title.setText(msg.getTitle());
				viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
				break;
			case 154:		//活动发布成功
				// 154 and 155 show the logo and the fixed sender "selsavan" instead of a user's
				// avatar and nickname.
				viewHolder.ci_headcon.setVisibility(View.GONE);
				viewHolder.logoIv.setVisibility(View.VISIBLE);
				// The ring background is added only for logo rows, and the reset above removes it
				// again when the row is reused for a user message.
				viewHolder.rlHeadIcon.setBackgroundResource(R.drawable.circle_light_white_stroke);
				// The sender name is fixed text in this case and does not come from the message.
				viewHolder.tv_handle.setText("readchen同意您的活动申请");
				viewHolder.tv_result.setText("");
				viewHolder.rl_activity_info.setVisibility(View.VISIBLE);
				if(msg.getImg()!=null){
					String img = OssFileUrlParser.parseOssFileUrl(msg.getImg(), 80, 80);
					MyApp.getCCBmp().display(viewHolder.iv_pic, img);
				}
				viewHolder.tv_title.setText(msg.getTitle());
				viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
				break;
			case 155:		//活动发布失败
				viewHolder.ci_headcon.setVisibility(View.GONE);
				viewHolder.logoIv.setVisibility(View.VISIBLE);
				viewHolder.rlHeadIcon.setBackgroundResource(R.drawable.circle_light_white_stroke);
				viewHolder.tv_handle.setText("readchen拒绝您的活动申请");
				viewHolder.tv_result.setText("拒绝原因:"+msg.getContent());
				setColor(viewHolder.tv_result.getText().toString(), viewHolder.tv_result, "拒绝原因:");
				
				viewHolder.rl_activity_info.setVisibility(View.VISIBLE);
				if(msg.getImg()!=null){
					String img = OssFileUrlParser.parseOssFileUrl(msg.getImg(), 80, 80);
					MyApp.getCCBmp().display(viewHolder.iv_pic, img);
				}
				viewHolder.tv_title.setText(msg.getTitle());
				viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
				break;
			default:
				break;
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds the child views of one item_notificatation row; they are filled once per inflated row
	 * and reused when binding.
	 */
	private class ViewHolder{
		LinearLayout llItem;
		RelativeLayout rlHeadIcon;
		ImageView logoIv;
		CircularImage ci_headcon;
		SelsaVanTextView tv_handle, tv_time, tv_result;
		RelativeLayout rl_activity_info;
		ImageView iv_pic;
		SelsaVanTextView tv_title;
	}
	
	/**
	 * Here keyword is compiled as a regex exactly as given, and nulls are not checked. The only
	 * caller passes the fixed prefix, which contains no regex metacharacters. Example: "拒绝原因:太晚"
	 * gets one span from 0 to 5.
	 */
	private void setColor(String text,TextView view,String keyword) {
		Pattern regex = Pattern.compile(keyword);
		Matcher matcher = regex.matcher(text);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		while (matcher.find()) {
			builder.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.font_color4)), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(builder);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			// Back only finishes this screen, without setting a result.
			finish();
			break;
			
		default:
			break;
		}
	}
}
