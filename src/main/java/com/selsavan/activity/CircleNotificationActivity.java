/*
 * Shows the circle notification list, covering message types 9 to 16 read through MyApp in pages
 * of 20 into an XListView with pull-to-refresh and load-more. A tap on a row opens the screen for
 * that message's type, and join requests (type 9) can be agreed or refused in the row itself
 * through CirclesMsgManager, with the outcome written back through JChildMessageDao. The activity
 * and its adapter share one message list, and an offset counter `num` records where the next page
 * starts. Leaving by back or by the back icon sets result code 1 with the "activityClass" extra,
 * so the calling screen can refresh.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.db.JChildMessageDao;
import com.selsavan.dialog.ActivityJoinRefuseDialog;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.dialog.MoreCircleNotifyDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.SelsaVanMsgListener2;
import com.selsavan.model.JChildMessage;
import com.selsavan.msgs.CirclesMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 圈消息通知列表
 */
public class CircleNotificationActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Its header takes list position 0, so item clicks subtract one to reach msgs.
	 */
	private XListView xlv_circle_notification;
	private CircleNotificationAdapter adapter;
	private MoreCircleNotifyDialog dialog;
	/**
	 * Page size, and also the test for the load-more footer: a batch of exactly 20 rows turns the
	 * footer on, and a shorter batch turns it off.
	 */
	private int pageCount = 20;
	/**
	 * setMsgs stores this reference rather than a copy, so the adapter and the activity read the
	 * same list. Refresh replaces it with a new list, and load-more appends to it.
	 */
	private List<JChildMessage> msgs;
	private LoadProgressDialog progressDlg;
	/**
	 * Offset of the next page. It is reset to 0 on refresh and set to msgs.size() after a full
	 * page; for example, after a first page of 20 rows it is 20, so the next query starts there.
	 */
	private int num;
	private JChildMessageDao dao;

	/**
	 * A value of 0 means the caller sent no "msgId", and clearAllMessages then skips removing the
	 * chat-list entry.
	 */
	private int circleMsgId = 0;
	/**
	 * Read from the int extra "assignid" and widened to long. Together with circleMsgId it selects
	 * the entry removed on clear-all.
	 */
	private long assignId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_notification);
		
		//清理每消息类的红点数量
		MyApp.getInstance().resetJMessageCount(new int[]{9, 10, 11, 12, 13, 14, 15, 16});
		// Also resets contact-message counter 5, so opening this screen clears every badge tied to
		// it.
		MyApp.getInstance().resetCountContactMessage(5);
		
		// Builds the views and starts the first background load. progressDlg and dao below are
		// used only by later click callbacks, so creating them after this call is enough.
		init();
		circleMsgId = getIntent().getIntExtra("msgId",0);
		assignId = getIntent().getIntExtra("assignid",0);
		
		// The dialog reports a clear-all confirmation with isError false, and only then is the
		// list wiped.
		dialog = new MoreCircleNotifyDialog(this, new SelsaVanMsgListener() {
			
			@Override
			public void retuenResult(Object errmsg, boolean isError) {
				//执行清除全部消息
				if(!isError) {
					clearAllMessages();
				}
			}
		});
		//初始化等待框
		progressDlg = new LoadProgressDialog(this);
		//通知数据库
		dao = new JChildMessageDao(this);
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back handling: setResult sets code 1 and finishes, so the caller
		// gets the refresh signal on back as well.
		setResult();
		
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//处理页面返回，刷新显示页面
		if(resultCode==1&&data!=null) {
			// Only a return with code 1 and data gets this far. The child page names itself in
			// "activityClass".
			Bundle b = data.getExtras();
			String classname = b.getString("activityClass");
			// Only the join-request page triggers a reload, because agreeing or refusing there
			// changes stored records.
			if(classname.equals("NotificationApplyJoinCircleActivity")) {
				getMessage();//刷新界面
			}
		}
	}
	
	private void init() {
		// The list is created before initData so that, if the first query returns null, the UI
		// callback still has a non-null list to pass on and size.
		msgs = new ArrayList<JChildMessage>();
		initView();
		initData();
	}

	private void clearAllMessages() {
		//先删除该圈子聊天消息列表的该圈子通知记录
		if(circleMsgId!=0) {
			// The chat-list entry for this circle is removed first, only when a msgId was passed
			// in, and then every circle notification record is cleared.
			MyApp.getInstance().removeJmessageByAssignId(circleMsgId,assignId);
		}
		//删除圈子通知记录
		MyApp.getInstance().clearAllCircleNotify();
		//更新列表
		msgs.clear();
		// Clearing in place empties the list the adapter already holds, and setMsgs then redraws
		// it with no rows.
		adapter.setMsgs(msgs);
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		ImageView iv_more_operation = (ImageView) findViewById(R.id.iv_more_operation);
		iv_more_operation.setOnClickListener(this);
		
		//初始化通知列表
		initXLV();
	}

	/**
	 * 初始化通知列表
	 */
	private void initXLV() {
		xlv_circle_notification = (XListView) findViewById(R.id.xlv_circle_notification);
		adapter = new CircleNotificationAdapter();
		xlv_circle_notification.setAdapter(adapter);
		//设置下拉更新
		xlv_circle_notification.setPullRefreshEnable(true);
		// The footer stays hidden until initData gets a full page of 20 rows.
		xlv_circle_notification.setPullLoadEnable(false);
		xlv_circle_notification.setAutoLoadEnable(true);
		// A pull starts a fresh first-page load, and reaching the footer appends the next page.
		xlv_circle_notification.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				//重新获取最新的数据
				initData();
			}
			
			@Override
			public void onLoadMore() {
				//加载更多的数据
				loadMoreData();
			}
		});
		
		//设置点击事件
		xlv_circle_notification.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				//列表预留了一个位置给头部，索引要减一
				JChildMessage msg = msgs.get(position-1);
				
				// Types 10, 11 and 12 all open the same set-manager screen with the whole message
				// as "msg". Types 9, 14 and 15 start with request code 1, so their return reaches
				// onActivityResult; other values do nothing.
				switch (msg.getMsgid()) {
				case 9://加圈申请
					//跳转到处理加圈申请页面
					Intent intent9 = new Intent(CircleNotificationActivity.this,NotificationApplyJoinCircleActivity.class);
					// Type 9 passes its fields one by one, with getRelation under "relate" and
					// getCreate_time under "createtime".
					intent9.putExtra("assign_id", msg.getAssign_id());
					intent9.putExtra("name", msg.getName());
					intent9.putExtra("headicon", msg.getHeadicon());
					intent9.putExtra("user_id", msg.getUser_id());
					intent9.putExtra("nickname", msg.getNickname());
					intent9.putExtra("sex", msg.getSex());
					intent9.putExtra("birth", msg.getBirth());
					intent9.putExtra("content", msg.getContent());
					intent9.putExtra("relate", msg.getRelation());
					intent9.putExtra("id", msg.getId());
					intent9.putExtra("createtime", msg.getCreate_time());
					startActivityForResult(intent9, 1);
					break;
				case 10://设置圈主
					Intent intent10 = new Intent(CircleNotificationActivity.this,NotificationSetManagerActivity.class);
					intent10.putExtra("msg", msg);
					startActivity(intent10);
					break;
				case 11://提升管理员
					//跳转到设置管理员页面
					Intent intent11 = new Intent(CircleNotificationActivity.this,NotificationSetManagerActivity.class);
					intent11.putExtra("msg", msg);
					startActivity(intent11);
					break;
				case 12://取消管理员
					Intent intent12 = new Intent(CircleNotificationActivity.this,NotificationSetManagerActivity.class);
					intent12.putExtra("msg", msg);
					startActivity(intent12);
					break;
				case 13://踢出通知
					//跳转到踢出通知页面
					Intent intent13 = new Intent(CircleNotificationActivity.this,NotificationRemoveCircleActivity.class);
					intent13.putExtra("msg", msg);
					startActivity(intent13);
					break;
				case 14://审核结果通知
					Intent intent = new Intent();
					intent.setClass(CircleNotificationActivity.this, CircleDetailActivity.class);
					// The message's assign id is used as the circle id of the detail screen.
					intent.putExtra("circle_id", msg.getAssign_id());
					startActivityForResult(intent, 1);
					break;
				case 15://申请加圈被拒绝
					//显示拒绝通知和拒绝理由
					Intent intent15 = new Intent();
					intent15.setClass(CircleNotificationActivity.this, CheckNotifyActivity.class);
					intent15.putExtra("title", "申请加圈拒绝");
					// The circle name is built into the notice text, and the message content is
					// passed on as the refusal reason.
					String content = "你好，你申请加入的"+msg.getName()+"圈子已被圈管理员拒绝";
					intent15.putExtra("content", content);
					intent15.putExtra("reason", msg.getContent());
					startActivityForResult(intent15, 1);
					break;
				case 16://某人退出圈子
					Intent intent16 = new Intent(CircleNotificationActivity.this,NotificationOutCircleActivity.class);
					intent16.putExtra("msg", msg);
					startActivity(intent16);
					break;
				default:
					break;
				}
			}
			
		});
	}

	/**
	 * 重新获取数据
	 */
	private void getMessage() {
		// Reloads the first page on the calling thread. It resets num to 0 but leaves the footer
		// state as it was.
		int[] ids = {9, 10, 11, 12, 13, 14, 15, 16};
		num=0;
		List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(ids,num,pageCount);
		// A null result keeps the list already shown.
		if(datas!=null) {
			msgs = datas;
		}
		adapter.setMsgs(msgs);
	}
	
	/**
	 * 下拉更新处理
	 */
	private void initData(){
		// The query runs on a worker thread. The worker then waits 200 ms and posts the result to
		// the UI thread, where msgs, num and the footer are updated.
		new Thread(new Runnable() {
			//开启子线程
			@Override
			public void run() {
				//获取数据库最新的数据
				int[] ids = {9, 10, 11, 12, 13, 14, 15, 16};
				num=0;
				final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(ids,num,pageCount);
				//为了用户体验在这里短暂沉睡，等待刷新动画显示
				try {
					// The pause gives the refresh header time to show before the list changes.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 更新UI
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(datas!=null) {
							msgs = datas;
						}
						// 设置最新的显示数据
						adapter.setMsgs(msgs);
						xlv_circle_notification.stopRefresh();//隐藏头部
						// With 20 rows, num becomes 20 and the footer shows. With 7 rows, the
						// footer hides and num stays 0.
						if(msgs.size()>=pageCount) {
							num=msgs.size();//已加载的消息总数
							xlv_circle_notification.setPullLoadEnable(true);//页脚显示
						}else {
							xlv_circle_notification.setPullLoadEnable(false);//页脚隐藏
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 加载更多数据的处理
	 */
	private void loadMoreData(){
		int[] ids = {9, 10, 11, 12, 13, 14, 15, 16};
		// The page is queried and appended on the calling thread before any thread starts. The
		// worker thread below only delays the UI update.
		final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(ids,num,pageCount);
		if(datas!=null) {
			//把最新数据追加到原数据，原数据包含上一次的数据 + 更多最新的数据
			msgs.addAll(datas);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				//为了用户体验在这里短暂沉睡，等待加载动画显示
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 更新UI
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 设置最新的显示数据
						adapter.setMsgs(msgs);
						xlv_circle_notification.stopLoadMore();//隐藏页脚
						// The test uses this batch alone. For example, a second batch of 20 rows
						// sets num to 40 and keeps the footer, while a batch of 5 rows hides it.
						if(datas!=null&&datas.size()>=pageCount) {
							num=msgs.size();//已加载的消息总数
							xlv_circle_notification.setPullLoadEnable(true);//页脚显示
						}else {
							xlv_circle_notification.setPullLoadEnable(false);//页脚隐藏
						}
					}
				});
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			setResult();
			break;
		case R.id.iv_more_operation://跳转到更多操作弹窗
			dialog.show();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置返回更新页面数据
	 */
	private void setResult() {
		// The activity's name goes in "activityClass" so the caller can tell which screen
		// returned.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "CircleNotificationActivity");
		intent.putExtras(bundle);
		// Passes result code 1 to the caller, then closes the screen.
		setResult(1, intent);
		finish();
	}
	
	/**
	 * 设置文字颜色改变
	 * @param content
	 * @param keyWorld
	 * @param textView
	 */
	private void setColor(String content, String keyWorld, TextView textView){
		// Null or blank input returns at once and leaves the text set by the caller unchanged.
		if(content == null || content.trim().equals("") || keyWorld == null || keyWorld.trim().equals("")){
			return;
		}
		//关键字按普通文本匹配
		Pattern regex = Pattern.compile(Pattern.quote(keyWorld));
		// The key is quoted, so characters such as "." or "(" match literally.
		Matcher matcher = regex.matcher(content);
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		// Each occurrence is colored. For example, content "已加入abc圈子" with key "abc" gets one span
		// from index 3 to 6.
		while(matcher.find()){
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color5)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(builder);
	}
	
	/**
	 * 圈通知消息列表适配器
	 */
	private class CircleNotificationAdapter extends BaseAdapter{
		
		/**
		 * Holds the same list object as the activity's msgs after setMsgs.
		 */
		List<JChildMessage> msgs;
		
		public void setMsgs(List<JChildMessage> msgs) {
			this.msgs = msgs;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows.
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
			ViewHolder viewHolder = null;
			if(null==convertView){
				viewHolder = new ViewHolder();
				// Inflates a new row only when there is no recycled view, and caches its child
				// views in the tag for reuse.
				convertView = (View)LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_circle_notification_xlv, null);
				viewHolder.headcon = (ImageView) convertView.findViewById(R.id.headcon);
				viewHolder.circleIcon = (ImageView) convertView.findViewById(R.id.circle_headicon);
				viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
				viewHolder.tv_handle = (TextView) convertView.findViewById(R.id.tv_handle);
				viewHolder.tv_result_info = (TextView) convertView.findViewById(R.id.tv_handle_result);
				viewHolder.rlAge = (RelativeLayout) convertView.findViewById(R.id.rl_age);
				viewHolder.ageIv = (ImageView) convertView.findViewById(R.id.iv_age);
				viewHolder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
				viewHolder.ll_choice = (LinearLayout)convertView.findViewById(R.id.ll_choice);
				viewHolder.tv_refuse = (TextView) convertView.findViewById(R.id.tv_refuse);
				viewHolder.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			//获取数据对位显示
			final JChildMessage msg = msgs.get(position);
			int msgid = msg.getMsgid();//获取消息类型显示相应的布局，对不同类型的数据进行处理
			// Sex 0 picks the "nan" color, icon and background, and any other value picks "nv".
			if(msg.getSex()==0){
				viewHolder.tv_age.setTextColor(getResources().getColor(R.color.nan));
				viewHolder.ageIv.setImageResource(R.drawable.nan);
				viewHolder.rlAge.setBackgroundResource(R.drawable.nan_age_shape);
			}else{
				viewHolder.tv_age.setTextColor(getResources().getColor(R.color.nv));
				viewHolder.ageIv.setImageResource(R.drawable.nv);
				viewHolder.rlAge.setBackgroundResource(R.drawable.nv_age_shape);
			}
			// Every row is recycled, so each branch sets the visibility of the icons, the age
			// block, the choice buttons and the result text itself.
			switch (msgid) {
			case 9://加圈申请和处理
				if(msg.getHeadicon()!=null) {
					String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
					MyApp.getCCBmp().display(viewHolder.headcon, headIcon);
				}
				viewHolder.circleIcon.setVisibility(View.GONE);
				viewHolder.headcon.setVisibility(View.VISIBLE);
				viewHolder.tv_user_name.setText(msg.getNickname());
				// The age is worked out from the birth timestamp via TimeStampParser.
				viewHolder.tv_age.setText(TimeStampParser.getAge(TimeStampParser.timeStampToDateNorTime(msg.getBirth())));
				viewHolder.rlAge.setVisibility(View.VISIBLE);
				
				// Relation 0 shows the agree/refuse buttons. Relation 2 shows "已通过", and any other
				// value shows "已拒绝" with the handler name.
				if(msg.getRelation()==0) {
					viewHolder.tv_handle.setText("申请加入"+msg.getName());
					viewHolder.ll_choice.setVisibility(View.VISIBLE);
					viewHolder.tv_result_info.setVisibility(View.GONE);
				}else {
					if(msg.getRelation()==2) {
						viewHolder.tv_handle.setText("申请加入"+msg.getName()+" 处理人:"+msg.getHandle_name());
						viewHolder.tv_result_info.setText("已通过");
						viewHolder.ll_choice.setVisibility(View.GONE);
						viewHolder.tv_result_info.setVisibility(View.VISIBLE);
					}else {
						viewHolder.tv_handle.setText("申请加入"+msg.getName()+" 处理人:"+msg.getHandle_name());
						viewHolder.tv_result_info.setText("已拒绝");
						viewHolder.ll_choice.setVisibility(View.GONE);
						viewHolder.tv_result_info.setVisibility(View.VISIBLE);
					}
				}
				// The listener is bound again on every getView call, so a recycled row acts on
				// this position's msg, which the callbacks capture as final.
				viewHolder.tv_refuse.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The refuse dialog passes the entered reason as errmsg when isError is
						// false.
						ActivityJoinRefuseDialog refuseDlg = new ActivityJoinRefuseDialog(CircleNotificationActivity.this, new SelsaVanMsgListener() {
							
							@Override
							public void retuenResult(final Object errmsg, boolean isError) {
								//记录拒绝理由，准备网络请求
								if(!isError) {
									String reason = (String)errmsg;
									//提交到服务器，显示等待框
									progressDlg.show();
									// Refusing sends status 1 with the reason, and agreeing sends
									// 2 with an empty reason. On success the same number is stored
									// as the relation.
									CirclesMsgManager.verificateCircleMember(msg.getAssign_id(), msg.getUser_id(), 1,
											reason,new SelsaVanMsgListener2() {
										
										@Override
										public void retuenResult(Object errmsg, Object code, boolean isError) {
											progressDlg.dismiss();
											if(!isError) {
												//更新数据库
												dao.updateJChildMessageRelate(msg.getId(), 1);
												//更新列表
												msg.setRelation(1);
												// The row is updated in memory with the current
												// user's nickname as handler, so the relation branch
												// above redraws it without a reload.
												msg.setHandle_name(MyApp.getInstance().getNickName());
												adapter.notifyDataSetChanged();
											}else {
												// The code is cast to Integer. For codes 2 or 3 the
												// stored record is deleted before the reload, and
												// any other error code only reloads.
												int errCode = (Integer)code;
												if(errCode==2||errCode==3) {
													//删除数据库对应的消息记录
													dao.removeChildJMessage(msg.getId());
												}
												//更新列表
												getMessage();
												//显示错误信息
												String msg = (String)errmsg;
												T.ShortToast(msg);
											}
										}
									});
								}
							}
						});
						refuseDlg.show();
					}
				});
				viewHolder.tv_agree.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						progressDlg.show();
						// Sends status 2 with an empty reason. The callback below mirrors the
						// refuse path with relation 2.
						CirclesMsgManager.verificateCircleMember(msg.getAssign_id(), msg.getUser_id(), 2,
								"",new SelsaVanMsgListener2() {
							
							@Override
							public void retuenResult(Object errmsg, Object code, boolean isError) {
								progressDlg.dismiss();
								if(!isError) {
									//更新数据库
									dao.updateJChildMessageRelate(msg.getId(), 2);
									//更新列表
									msg.setRelation(2);
									msg.setHandle_name(MyApp.getInstance().getNickName());
									adapter.notifyDataSetChanged();
								}else {
									int errCode = (Integer)code;
									if(errCode==2||errCode==3) {
										//删除数据库对应的消息记录
										dao.removeChildJMessage(msg.getId());
									}
									//更新列表
									getMessage();
									//显示错误信息
									String msg = (String)errmsg;
									adapter.notifyDataSetChanged();
									T.ShortToast(msg);
								}
							}
						});
					}
				});
				break;
		     case 10://设置圈主
		     case 11://设置管理员
		     case 12://取消管理员
			 case 13://踢出通知
				if(msg.getCircle_avatar()!=null) {
					// Type 10 asks for an 80-pixel avatar, and types 11 to 13 ask for 100 pixels.
					int avatarSize = msgid==10 ? 80 : 100;
					String circleAvatar = OssFileUrlParser.parseOssFileUrl(msg.getCircle_avatar(), avatarSize, avatarSize);
					MyApp.getCCBmp().display(viewHolder.circleIcon, circleAvatar);
				}
				viewHolder.circleIcon.setVisibility(View.VISIBLE);
				viewHolder.headcon.setVisibility(View.GONE);
				viewHolder.tv_user_name.setText(msg.getName());
				String strHandle = "";
				// The inner switch only picks the label, and every one of these types then appends
				// the handler name.
				switch (msgid) {
				case 10://设置圈主
					strHandle = "将你设置圈主    处理人: ";
					break;
				case 11://设置管理员
					strHandle = "将你设置管理员    处理人: ";
					break;
				case 12://取消管理员
					strHandle = "取消管理员    处理人: ";
					break;
				case 13://踢出通知
					strHandle = "已被移出圈子   处理人: ";
					break;

				default:
					break;
				}
				strHandle+= msg.getHandle_name();
				viewHolder.tv_handle.setText(strHandle);
				viewHolder.rlAge.setVisibility(View.GONE);
				viewHolder.ll_choice.setVisibility(View.GONE);
				viewHolder.tv_result_info.setVisibility(View.GONE);
				break;
			case 14://提交的圈互动审核结果通知
				if(msg.getHeadicon()!=null) {
					String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
					MyApp.getCCBmp().display(viewHolder.headcon, headIcon);
				}
				viewHolder.circleIcon.setVisibility(View.GONE);
				viewHolder.headcon.setVisibility(View.VISIBLE);
				String strTitle="";
				strTitle = "已加入"+msg.getName()+"圈子";
				viewHolder.tv_user_name.setText(strTitle);
				// The plain text is set first, and setColor then replaces it with a spanned copy.
				// If the name is blank, the plain text stays.
				setColor(strTitle, msg.getName(), viewHolder.tv_user_name);
				strHandle = " 处理人: "+msg.getNickname();
				viewHolder.tv_handle.setText(strHandle);
				setColor(strHandle, msg.getNickname(), viewHolder.tv_handle);
				viewHolder.rlAge.setVisibility(View.GONE);
				viewHolder.ll_choice.setVisibility(View.GONE);
				viewHolder.tv_result_info.setVisibility(View.GONE);
				break;
			case 15://加圈时审核被拒绝通知
				if(msg.getHeadicon()!=null) {
					String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
					MyApp.getCCBmp().display(viewHolder.headcon, headIcon);
				}
				
				viewHolder.circleIcon.setVisibility(View.GONE);
				viewHolder.headcon.setVisibility(View.VISIBLE);
				// Same layout as type 14, with a refusal title instead.
				strTitle = "已拒绝" + msg.getName() + "圈子申请";
				viewHolder.tv_user_name.setText(strTitle);
				setColor(strTitle, msg.getName(), viewHolder.tv_user_name);
				strHandle = " 处理人: "+msg.getNickname();
				viewHolder.tv_handle.setText(strHandle);
				setColor(strHandle, msg.getNickname(), viewHolder.tv_handle);
				viewHolder.rlAge.setVisibility(View.GONE);
				viewHolder.ll_choice.setVisibility(View.GONE);
				viewHolder.tv_result_info.setVisibility(View.GONE); 
				break;
			case 16://某人退出圈子
				if(msg.getHeadicon()!=null) {
					String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
					MyApp.getCCBmp().display(viewHolder.headcon, headIcon);
				}
				viewHolder.circleIcon.setVisibility(View.GONE);
				viewHolder.headcon.setVisibility(View.VISIBLE);
				viewHolder.tv_user_name.setText(msg.getNickname());
				// Type 16 shows the nickname and age like a join request, but without the choice
				// buttons.
				viewHolder.tv_age.setText(TimeStampParser.getAge(TimeStampParser.timeStampToDateNorTime(msg.getBirth())));
				strHandle = "已退出圈";
				viewHolder.tv_handle.setText(strHandle);
				viewHolder.rlAge.setVisibility(View.VISIBLE);
				viewHolder.ll_choice.setVisibility(View.GONE);
				viewHolder.tv_result_info.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds the child views of one row, stored in the row's tag so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder{
		ImageView headcon;
		ImageView circleIcon;
		ImageView ageIv;
		TextView tv_user_name;
		TextView tv_handle;
		TextView tv_result_info;
		RelativeLayout rlAge;
		TextView tv_age;
		LinearLayout ll_choice;
		TextView tv_refuse;
		TextView tv_agree;
	}
}
