/*
 * Shows a pull-to-refresh list of administrator-permission review notices, built from messages
 * with ids 83, 84, 90 or 91. A refresh resets the offset and replaces the list, and a load-more
 * appends the next page; both paths share msgList, num and the single adapter. Each fetch runs on
 * the calling thread. A worker thread then waits 200 ms and posts the result back to the UI
 * thread, which stops the refresh or load-more indicator and turns paging on or off. The adapter
 * picks avatar mode and wording by message id, and setColor highlights names and labels in each
 * row.
 */
package com.selsavan.activity;

import android.graphics.drawable.Drawable;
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
 * 
 *审核管理员通知活动
 */
public class NotificationManagerCheckActivity extends BaseActivity implements View.OnClickListener{
	private MyNotifyAdapter adapter;
	private XListView xlv_notify;
	/**
	 * Null until the first refresh returns data; after that the adapter holds this same list
	 * object, so load-more appends land in the list the adapter reads.
	 */
	private List<JChildMessage> msgList;
	/**
	 * Page size: a page with at least this many items means more may follow, and a shorter page
	 * ends paging.
	 */
	private int pageCount = 20;
	/**
	 * Offset of the next page to fetch. Refresh resets it to 0, and each full page advances it by
	 * that page's size.
	 */
	private int num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initView();
	}
	
	private void initView() {

		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		TextView tvTitle=(TextView) findViewById(R.id.tv_title);
		tvTitle.setText("管理员权限审核通知");
		xlv_notify = (XListView) findViewById(R.id.xlv_notify);

		adapter = new MyNotifyAdapter();

		xlv_notify.setAdapter(adapter);

		xlv_notify.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				initData();

			}

			@Override
			public void onLoadMore() {
				// 加载更多
				LoadMoreData();
			}

		});
		// Load-more starts disabled and is only turned on after a full page arrives, so
		// LoadMoreData never runs before msgList is set. autoRefresh triggers the first initData.
		xlv_notify.setPullRefreshEnable(true);
		xlv_notify.setPullLoadEnable(false);
		xlv_notify.autoRefresh();
	}

	/**
	 * Fetches the page at offset num and appends it. Example: the first refresh returns 20 items,
	 * so num becomes 20 and load-more is enabled. This call then asks for offset 20; if 7 come
	 * back they are appended, num stays 20 and load-more is disabled.
	 */
	private void LoadMoreData() {
		final int[] msgid=new int[4];
		msgid[0]=83;
		msgid[1]=84;
		msgid[2]=90;
		msgid[3]=91;
		// The query runs here on the calling thread before the worker starts; the worker thread
		// only delays the UI update.
		final List<JChildMessage> datas =MyApp.getInstance().getChildMessagesByMsgIds(msgid, num, pageCount);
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
						// The indicator stops whether or not data came back; a null result leaves
						// the list, the offset and the load-more flag unchanged.
						xlv_notify.stopLoadMore();
						if (datas != null) {
						msgList.addAll(datas);
						adapter.setMsgs(msgList);
						// 是否还有更多的数据显示
						if (datas.size() >= pageCount) {
							// num only advances on a full page, because a short page ends paging
							// and no further offset is needed.
							num = num + datas.size();
							xlv_notify.setPullLoadEnable(true);
						} else
							xlv_notify.setPullLoadEnable(false);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Starts over from offset 0 and replaces the whole list with the first page.
	 */
	private void initData() {

		final int[] msgid=new int[4];
		msgid[0]=83;
		msgid[1]=84;
		msgid[2]=90;
		msgid[3]=91;
		num = 0;

		final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(msgid, num,
				pageCount);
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
						if(datas!=null)
						{
						// Keeps the fetched list object itself, dropping all earlier rows.
						msgList=datas;
						adapter.setMsgs(msgList);
						// 是否还有更多的数据显示
						if (datas.size() >= pageCount) {
							num = num + datas.size();
							xlv_notify.setPullLoadEnable(true);
						} else
							xlv_notify.setPullLoadEnable(false);
						}
					}
				});
			}
		}).start();

	}
	/**
	 * Colors every literal occurrence of rText in text with font_color4 and sets the result on the
	 * view. When text equals the view's current text, the current CharSequence and its spans
	 * become the base, so calls in a row stack highlights: after the nickname call, the name call
	 * keeps the nickname colored. Pattern.quote makes characters such as '.' or '(' in rText match
	 * themselves.
	 */
	private void setColor(String text,TextView tv_deal_desc,String rText)
	{
		Pattern p = Pattern.compile(Pattern.quote(rText));  
		Matcher m = p.matcher(text);  
		CharSequence current = tv_deal_desc.getText();
		SpannableStringBuilder style=new SpannableStringBuilder(text.equals(current.toString()) ? current : text); 
		while (m.find())
		{  
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color4)), m.start(), m.end(),  
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		}
		tv_deal_desc.setText(style); 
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
	/**
	 * Row adapter. setMsgs swaps the list reference and redraws, and getCount treats a null list
	 * as empty.
	 */
	private class MyNotifyAdapter extends BaseAdapter {

		private List<JChildMessage> msgs = new ArrayList<JChildMessage>();

		public void setMsgs(List<JChildMessage> msgs) {
			this.msgs = msgs;
			notifyDataSetChanged();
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			final JChildMessage msg = msgs.get(position);
			ViewHolder holder;

			// New rows are inflated and their child views looked up once; recycled rows reuse the
			// holder stored in the view's tag.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(NotificationManagerCheckActivity.this,
						R.layout.item_notificatation, null);
				
				holder.llItem = (LinearLayout) view.findViewById(R.id.ll_item);
				holder.rlHeadIcon = (RelativeLayout) view.findViewById(R.id.rl_headicon_id);
				// The background is captured from the freshly inflated layout. Cases 83 and 84
				// restore it after a recycled row was given the white-stroke circle by case 90 or
				// 91.
				holder.headIconBg = holder.rlHeadIcon.getBackground();
				holder.logoIv = (ImageView) view.findViewById(R.id.logo_iv_id);
				holder.ci_headcon = (CircularImage) view
						.findViewById(R.id.ci_headcon);
				holder.tv_handle = (SelsaVanTextView) view
						.findViewById(R.id.tv_handle);
				holder.tv_result = (SelsaVanTextView) view
						.findViewById(R.id.tv_result);
				holder.tv_time = (SelsaVanTextView) view
						.findViewById(R.id.tv_time);
				holder.rl_activity_info = (RelativeLayout) view
						.findViewById(R.id.rl_activity_info);
				holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
				holder.tv_title = (SelsaVanTextView) view
						.findViewById(R.id.tv_title);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			holder.llItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					}
			});

			// The message id selects avatar mode, wording and label; any other id leaves the row's
			// views as they were.
			int msgid = msg.getMsgid();
			switch (msgid) {
			case 83:
			{//83权限申请通过
				holder.ci_headcon.setVisibility(View.VISIBLE);
				holder.logoIv.setVisibility(View.GONE);
				holder.rlHeadIcon.setBackgroundDrawable(holder.headIconBg);
				if(msg.getHeadicon()!=null)
				{
					// The avatar URL goes through OssFileUrlParser with 80 and 80 before display.
					// With no avatar the image is cleared, so a recycled row does not keep a
					// previous picture.
					String headicon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
					MyApp.getCCBmp().display(holder.ci_headcon, headicon);
				}
				else
					holder.ci_headcon.setImageDrawable(null);
				holder.tv_handle.setText(msg.getNickname() + " 通过您的 "
						+ msg.getName() + "管理员权限申请");
				// The second setColor call builds on the spans from the first, so the nickname and
				// the community name both end up highlighted.
				setColor(holder.tv_handle.getText().toString(),holder.tv_handle,msg.getNickname());
				setColor(holder.tv_handle.getText().toString(),holder.tv_handle,msg.getName());
				holder.tv_result.setText("社区描述:"+msg.getContent());
				setColor(holder.tv_result.getText().toString(),holder.tv_result,"社区描述:");
				holder.tv_time
						.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
			}
				break;
			case 84:
			{//84权限申请拒绝
				holder.ci_headcon.setVisibility(View.VISIBLE);
				holder.logoIv.setVisibility(View.GONE);
				holder.rlHeadIcon.setBackgroundDrawable(holder.headIconBg);
				if(msg.getHeadicon()!=null)
				{
					String headicon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
					MyApp.getCCBmp().display(holder.ci_headcon, headicon);
				}
				else
					holder.ci_headcon.setImageDrawable(null);
				holder.tv_handle.setText(msg.getNickname() + " 拒绝您的 "
						+ msg.getName() + "管理员权限申请");
				setColor(holder.tv_handle.getText().toString(),holder.tv_handle,msg.getNickname());
				setColor(holder.tv_handle.getText().toString(),holder.tv_handle,msg.getName());
				holder.tv_result.setText("拒绝原因:"+msg.getContent());
				setColor(holder.tv_result.getText().toString(),holder.tv_result,"拒绝原因:");
				holder.tv_time
						.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
			}
				break;
			case 90:
			{//90权限自动通过
				// Automatic decisions hide the user avatar, show the logo image and use the fixed
				// sender text "selsavan".
				holder.ci_headcon.setVisibility(View.GONE);
				holder.logoIv.setVisibility(View.VISIBLE);
				holder.rlHeadIcon.setBackgroundResource(R.drawable.circle_light_white_stroke);
				holder.tv_handle.setText("selsavan 通过您的 "
						+ msg.getName() + "管理员权限申请");
				setColor(holder.tv_handle.getText().toString(),holder.tv_handle,"selsavan");
				setColor(holder.tv_handle.getText().toString(),holder.tv_handle,msg.getName());
				holder.tv_result.setText("社区描述:"+msg.getContent());
				setColor(holder.tv_result.getText().toString(),holder.tv_result,"社区描述:");
				holder.tv_time
						.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
			}
				break;
			case 91:
			{//91权限自动拒绝
				holder.ci_headcon.setVisibility(View.GONE);
				holder.logoIv.setVisibility(View.VISIBLE);
				holder.rlHeadIcon.setBackgroundResource(R.drawable.circle_light_white_stroke);
				holder.tv_handle.setText("selsavan 拒绝您的 "
						+ msg.getName() + "管理员权限申请");
				setColor(holder.tv_handle.getText().toString(),holder.tv_handle,"selsavan");
				setColor(holder.tv_handle.getText().toString(),holder.tv_handle,msg.getName());
				// The text has a space after the colon, but the highlighted pattern "拒绝原因:" still
				// matches the prefix in front of it.
				holder.tv_result.setText("拒绝原因: "+msg.getContent());
				setColor(holder.tv_result.getText().toString(),holder.tv_result,"拒绝原因:");
				holder.tv_time
						.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
			}
				break;

			default:
				break;
			}
			return view;
		}

	}

	/**
	 * Child views of one row, cached in the row's tag. headIconBg is the layout's original avatar
	 * background, kept so it can be restored.
	 */
	private class ViewHolder {
		LinearLayout llItem;
		RelativeLayout rlHeadIcon;
		Drawable headIconBg;
		ImageView logoIv;
		CircularImage ci_headcon;
		SelsaVanTextView tv_handle;
		SelsaVanTextView tv_result;
		SelsaVanTextView tv_time;
		RelativeLayout rl_activity_info;
		ImageView iv_pic;
		SelsaVanTextView tv_title;
	}

}
