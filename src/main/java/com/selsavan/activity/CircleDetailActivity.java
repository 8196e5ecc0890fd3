/*
 * Shows one circle: a header with a paging background gallery, name, stats, distance and a join or
 * sign-in button; three tabs for posts, recommended posts and activities; and a right-hand sliding
 * menu with filters, sort order and admin actions. onCreate wires the views and sends the first
 * getDetail request. Its response replaces `circle`, builds the post adapter and calls upHeadUi,
 * which fills the header and binds the posts. The other post loaders call getMorePost with
 * different `type` and `target_id` values and restart at page 0, while the load-more paths append.
 * They share the fields `page`, `sort_type`, `target_id`, `getMostType`, `beSelectedIndex` and
 * `onlySee`. A one-second Timer feeds a Handler that turns the background pager every fourth tick.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selsavan.R;
import com.selsavan.adapter.CircleActivitiesAdapter;
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.adapter.StickyPostAdapter;
import com.selsavan.app.AppManager;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.dialog.PostToSikpDialog;
import com.selsavan.dialog.QuitCircleDialog;
import com.selsavan.dialog.ReportDialog;
import com.selsavan.dialog.SelectedPostDialog;
import com.selsavan.dialog.ShareSdkDialog;
import com.selsavan.dialog.ViewLoadingDialog;
import com.selsavan.fragment.PictureFragment;
import com.selsavan.interfaces.DlgBtnCallBackListnter;
import com.selsavan.interfaces.ListScrollDistanceCalculator;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.interfaces.SelectedPostListener;
import com.selsavan.model.Activities;
import com.selsavan.model.Circle;
import com.selsavan.model.CircleMemberModel;
import com.selsavan.model.Post;
import com.selsavan.model.PostPicModel;
import com.selsavan.msgs.ActivitiesMsgManager;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.tools.NetUtil;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.UIUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import se.emilsjolander.stickylistheaders.IXListViewListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CircleDetailActivity extends FragmentActivity{
	
	//listview
	private StickyListHeadersListView stickHeadListview;
	/**
	 * Backing list for the post adapter. upHeadUi points it at the circle's own post list, and the
	 * loaders clear or append to it. targetPos indexes into it, so its order must match what the
	 * adapter shows.
	 */
	private List<Post> posts = new ArrayList<Post>();
	//adapter
	private StickyPostAdapter stickPostAdapter;
	/**
	 * Created once in onCreate and only set on the list when the activities tab is chosen;
	 * otherwise the list shows stickPostAdapter.
	 */
	private CircleActivitiesAdapter activityAdapter;
	//view
	private Circle circle = null;
	private TextView headTitleTv;
	private View headView;
	//ViewPager
	private ViewPager viewPager;
	//fragments
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	//adapter
	private RCFragmentPageAdapter rcPageAdapter;
	
	//圈子背景图的数量
	private int circlecount = 0;
	/**
	 * Read from the launching Intent (default 0) and sent as `circle_id` with every request on
	 * this screen.
	 */
	private long circle_id;
	//排序类型
	private int sort_type=1;
	//分隔点布局
	private LinearLayout llPoint;
	//当前角标
	private int lastPosition;
	//分页
	private int page = 0;
	//分页单位
	private int pagecount = 15;
	//目标对象user_id
	private long target_id = 0;
	/**
	 * Sent as `type` to getMorePost. The code uses 0 for the plain list, 1 for the recommended tab
	 * (the adapter is marked as essence) and 2 for the "my comment" filter.
	 */
	private int getMostType = 0;   //0：全部，1：热门
	/**
	 * Starts as the current user id. The "only see this author" menu item replaces it, and
	 * loadFirst reuses it while onlySee is true.
	 */
	private long tempPostUserId = MyApp.getInstance().getUserId_2();
	/**
	 * When true, loadFirst on tab 0 reloads only tempPostUserId's posts instead of checking the
	 * menu filters.
	 */
	private Boolean onlySee = false;
	//侧滑布局
	private SlidingMenu silderMenu;
	private CheckBox side_cb1,side_cb2,cb_mypost,cb_mycomment;
	private TextView side_search;
	//获取指定用户的动态弹出框
	private SelectedPostDialog selectedDlg;
	/**
	 * Chooses which request loadFirst and onLoadMore send. Value 2 also means the list currently
	 * holds activityAdapter.
	 */
	private int beSelectedIndex = 0; //0代表动态，1代表推荐，2代表活动
	//头部的栏目indicator
	private TextView dynamicTv,recommandTv,activityTv;//tabtv
	private LinearLayout llDynamicIndicator,llRecommandIndicator,llActivityIndicator;  //tabindicator
	//活动集合
	private List<Activities> activityList = new ArrayList<Activities>();
	//底部布局
	private View footer;
	
	private TextView circleNameTv;
	private TextView circleDescTv;
	private TextView circleDistanceTv;
	private TextView tvCiecleAttr;
	
	private TextView tvCheatroom;
	private RelativeLayout rlHead;
	
	private RelativeLayout rlPublishPost;
	
	private PostToSikpDialog ptsdlg;
	private long community_id;
	private FrameLayout flRoot;
	private ViewLoadingDialog loadDlg;
	private ImageView circleHeadIv;
	private TextView tvRegister;
	private TextView pointNew;
	/**
	 * Set by upHeadUi from circle.getState() (1 means joined). The header button joins when this
	 * is 0 and signs in otherwise.
	 */
	private int isJoin = 0;
	/**
	 * 1 once today's sign-in is done; the header button then does nothing for a member.
	 */
	private int isRegister = 0;
	private QuitCircleDialog qcddlg;
	private AlertAddDlg delDialog;
	private OssFileManager ossFileManager;
	/**
	 * Scroll movement summed in one direction only; it is reset whenever the direction flips or
	 * after the chat button animates.
	 */
	private int distance = 0;
	/**
	 * True while the chat-room button's slide animation runs; scroll deltas are ignored meanwhile
	 * so a second animation can't start.
	 */
	private boolean isPlaying = false;
	/**
	 * Adapter position of the post picked in the post dialog. The top, essence and delete
	 * callbacks read posts.get(targetPos) when the server answers.
	 */
	private int targetPos = 0;
	private ReportDialog crddlg;
	/**
	 * Stored before the report dialog opens, because the dialog's callback only passes back the
	 * reason id and position.
	 */
	private long targetPostId;
	/**
	 * Pauses the background auto-advance. It is true while a finger moves on the pager and while
	 * the activity is stopped.
	 */
	private boolean isBreak = false;
	/**
	 * Sent as `examine_msg` by the direct join request. Nothing in this class assigns it, so that
	 * request sends an empty string.
	 */
	private String examineMsg = "";
	private String password = "";
	/**
	 * Background images as picture models for the full-screen viewer; rebuilt in upHeadUi for each
	 * loaded circle.
	 */
	private List<PostPicModel> bgMoldes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed again in onDestroy through the same AppManager.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.layout_circle_detail_activity);
		// Both ids come from the launching Intent. community_id is only passed on to the post-type
		// dialog.
		circle_id = this.getIntent().getLongExtra("circle_id", 0);
		community_id = this.getIntent().getLongExtra("community_id", 0);
		headTitleTv = (TextView) this.findViewById(R.id.head_tv_title);
		rlHead = (RelativeLayout) this.findViewById(R.id.rl_head);
		
		// Inflated with no parent and added as the list's header below. setHeadView looks up its
		// children, so this must run before setHeadView.
		headView = LayoutInflater.from(this).inflate(R.layout.head_circle_new, null);
		this.findViewById(R.id.return_activity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Return button and back key both go through setResult, which reports result code
				// 1 and then finishes.
				setResult();
			}
		});
		this.findViewById(R.id.sider_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				silderMenu.showMenu(true);
			}
		});
		
		
		stickHeadListview = (StickyListHeadersListView)this.findViewById(R.id.stick_list_view_id);

		footer = View.inflate(this, R.layout.item_listview_footer, null);
		// Dialogs are built once and reused for every post or quit action on this screen.
		ptsdlg = new PostToSikpDialog(this);
		qcddlg = new QuitCircleDialog(this);
		crddlg = new ReportDialog(this, new ReportDialogListener() {						
			@Override
			public void setting(int reason_id,int positon) {
				// Report type 5 with the post id stored in targetPostId; the position argument is
				// not used.
				postReport(5, targetPostId, reason_id, "");
			}
		});
		// The header is added before any adapter is set on the list.
		stickHeadListview.addHeaderView(headView);
		// Must run before the first request, because its success callback and loadFirst read
		// cb_mypost and cb_mycomment, which are created here.
		setMenuContent();
		
		// Placeholder so setHeadView can wire its listeners before any data has arrived.
		circle = new Circle();
		setHeadView();
		// 获取圈子的具体信息及圈子历史动态
		if (NetUtil.isOpenNetwork()) {
			loadFristCircleDetailData();
		} else {
			T.ShortToast("请查看网络");
		}

		// Pull-to-refresh reloads the first page of whatever tab and filter is active. Load-more
		// fetches activities on tab 2 and posts otherwise, using getMostType as the type.
		stickHeadListview.setXListViewListener(new IXListViewListener() {

					@Override
					public void onRefresh() {
						CircleDetailActivity.this.loadFirst();
					}

					@Override
					public void onLoadMore() {
						if (beSelectedIndex != 2) {
							loadMorePost(getMostType);
						} else {
							loadMoreActivity();
						}
					}
				});
		stickHeadListview.setPullRefreshEnable(true);
		// Load-more stays off until a response returns a full page of pagecount items.
		stickHeadListview.setPullLoadEnable(false);
		stickHeadListview.autoRefresh();
		activityAdapter = new CircleActivitiesAdapter(this);
		flRoot = (FrameLayout)this.findViewById(R.id.fl_root);
		// Overlay on fl_root; only the first-detail callbacks dismiss it.
		loadDlg = new ViewLoadingDialog(this, flRoot);
		loadDlg.show();
		ListView listView = stickHeadListview.getListView();
		
		// 监听滚动偏移量，控制标题栏透明度和聊天室按钮的显示
		final ListScrollDistanceCalculator listener = new ListScrollDistanceCalculator(
				listView, headView);
		listener.setScrollDistanceListener(new ListScrollDistanceCalculator.ScrollDistanceListener() {
					@Override
					public void onScrollDistanceDelta(int delta) {
						// Only joined members (state 1) get the chat-button show/hide behaviour,
						// and nothing happens while an animation is running.
						if (circle == null || circle.getState() != 1 || isPlaying) {
							return;
						}
						// A positive delta first drops any negative sum, so only steady movement
						// one way counts. For example, distance -40 then delta +30 gives 30, and
						// the button slides in once the sum passes 100 while it is hidden.
						if (delta > 0) {
							if (distance < 0) {
								distance = 0;
							}
							distance += delta;
							// Skipped for type 1 members whose chat_speech is 1; upHeadUi hides
							// the button for that same case.
							if (!((circle.getChat_speech()==1)&(circle.getType()==1))) {
								if (Math.abs(distance) > 100) {
									if (tvCheatroom.getVisibility() == View.GONE) {
										Animation anim = AnimationUtils.loadAnimation(CircleDetailActivity.this, R.anim.slide_in);
										tvCheatroom.setVisibility(View.VISIBLE);
										tvCheatroom.startAnimation(anim);
										anim.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {
												isPlaying = true;
											}
											@Override
											public void onAnimationRepeat(Animation animation) {
											}
											@Override
											public void onAnimationEnd(Animation animation) {
												tvCheatroom.clearAnimation();
												isPlaying = false;
											}
										});
										// Reset after starting the animation, so the next trigger
										// needs another run of more than 100.
										distance = 0;
									}
								}
							}
						} else {	//down
							// Mirror of the upward case: a positive sum is dropped, and a negative
							// run of more than 100 slides a visible button out.
							if (distance > 0) {
								distance = 0;
							}
							distance += delta;
							if (!((circle.getChat_speech() == 1) & (circle.getType() == 1))) {
								if (Math.abs(distance) > 100) {
									if (tvCheatroom.getVisibility() == View.VISIBLE) {
										Animation anim = AnimationUtils.loadAnimation(CircleDetailActivity.this, R.anim.slide_out);
										// Fill-after keeps the button at its end position until
										// onAnimationEnd sets it to GONE.
										anim.setFillAfter(true);
										tvCheatroom.startAnimation(anim);
										anim.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {
												isPlaying = true;
											}

											@Override
											public void onAnimationRepeat(Animation animation) {
											}

											@Override
											public void onAnimationEnd(Animation animation) {
												tvCheatroom.clearAnimation();
												tvCheatroom.setVisibility(View.GONE);
												isPlaying = false;
											}
										});
										distance = 0;
									}
								}
							}
						}
					}

					@Override
					public void onScrollDistanceChanged(int offtop) {
						// Title bar alpha is 0 while the header offset is zero or positive,
						// otherwise |offtop|/200 capped at 1. For example, offtop -50 gives 0.25
						// and offtop -300 gives 1.5, which is clamped to 1.
						float alaph = 0;
						if (offtop >= 0) {
							alaph = 0;
						} else {
							alaph = Math.abs(offtop);
						}
						alaph = alaph / 200;
						if (alaph > 1) {
							rlHead.setAlpha(1);
						} else {
							rlHead.setAlpha(alaph);
						}
					}
				});
		
		// The calculator is installed as the inner ListView's scroll listener, which is how it
		// receives scroll events.
		listView.setOnScrollListener(listener);
		delDialog = new AlertAddDlg(this);
		ossFileManager = OssFileManager.getInstace(this);
		// Must come after setHeadView has assigned viewPager, since the handler's ticks change its
		// current page.
		setTimers();
		// A move sets isBreak to pause auto-advance and lifting the finger clears it. Returning
		// false leaves the pager's own swipe handling intact.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()== MotionEvent.ACTION_MOVE){
					isBreak = true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					isBreak = false;
				}
				return false;
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		// Stops the one-second ticks so the handler stops receiving messages.
		timer.cancel();
	}
	
	@Override
	public void onBackPressed() {
		setResult();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled. Child screens name themselves in the "activityClass"
		// extra, and that name picks the branch.
		if (resultCode == 1) {
			if(data!=null){
				Bundle bundle = data.getExtras();
				String activityClass = bundle.getString("activityClass");
				// A recorded video goes on to the publish-video screen with the file path, name
				// and this circle's id and name.
				if (activityClass.equals("RecorderVideoActivity")) {
					String localFilePath = bundle.getString("path");
					String name = bundle.getString("name");
					if (circle != null) {
						Intent intent = new Intent();
						intent.setClass(this, PublishVedioActivity.class);
						intent.putExtra("name", name);
						intent.putExtra("localFilePath", localFilePath);
						intent.putExtra("post_random", 0);
						intent.putExtra("assignid", circle.getCircle_id());
						intent.putExtra("circlename", circle.getName());
						startActivityForResult(intent, 1);
					}
				}else if(activityClass.equals("ActivitiesDetailActivity")){
					// The activity detail screen reports whether the activity was removed; only
					// then is the current tab reloaded.
					boolean isRemove = bundle.getBoolean("isRemove");
					if(isRemove){
						this.loadFirst();
					}
				}else if(activityClass.equals("AttornCircleActivity")){
					// After transfer or manage screens return, the side menu is toggled and the
					// current tab reloaded.
					silderMenu.toggle();
					this.loadFirst();
				}else if (activityClass.equals("CircleManageActivity")) {
					silderMenu.toggle();
					this.loadFirst();
				}else if(activityClass.equals("PublishPostActivity")
						|| activityClass.equals("PublishVedioActivity")
						|| activityClass.equals("PublishActivitiesActivity")
						|| activityClass.equals("PublishArticleActivity")){
					this.loadFirst();
				}else if (activityClass.equals("CircleMemberActivity")) {
					// The member screen returns its pending count, defaulting to -1 when absent so
					// the stored count is kept. getNewWait then asks the server again to set the
					// red dot.
					int waitNum = bundle.getInt("waitNum",-1);
					if(circle.getType() == 3){
						if(waitNum >= 0){
							circle.setNeedconfirmmember__count(waitNum);
						}
						getNewWait();
					}
				}
			}
		}
	}

	/**
	 * Reloads page 0 for the active tab and filters. On tab 0, onlySee wins, then "my posts", then
	 * "my comments", and otherwise a full getDetail reload. Tab 1 loads type 1, and any other tab
	 * reloads activities.
	 */
	private void loadFirst() {
		if(beSelectedIndex==0){
			if(!onlySee){
				// Cleared first so a later loadMorePost is unfiltered unless the "my posts" branch
				// sets it again.
				target_id = 0;
				if(cb_mypost.isChecked()){
					page = 0;
					getMostType = 0;
					target_id = MyApp.getInstance().getUserId_2();
					postByID(MyApp.getInstance().getUserId_2());
				}else if (cb_mycomment.isChecked()) {
					page = 0;
					getMostType = 2;
					postEssAndCom(getMostType);
				} else {
					page = 0;
					getMostType = 0;
					loadFristCircleDetailData();
				}
			}else{
				page = 0;
				getMostType = 0;
				target_id = tempPostUserId;
				postByID(tempPostUserId);
			}
		} else if(beSelectedIndex==1){
			page = 0;
			getMostType = 1;
			postEssAndCom(getMostType);
		}else {
			page = 0;
			postGetActivity();
		}
	}
	
	/**
	 * 设置视图
	 */
	private void setHeadView() {
		if (circle != null) {
			viewPager = (ViewPager) headView.findViewById(R.id.view_pager);
			circleHeadIv = (ImageView)headView.findViewById(R.id.circle_head_id);
			circleNameTv = (TextView)headView.findViewById(R.id.circle_name_id);
			circleDistanceTv = (TextView)headView.findViewById(R.id.circle_distance);
			circleDescTv = (TextView)headView.findViewById(R.id.circle_desc_tv);
			tvCiecleAttr = (TextView)headView.findViewById(R.id.tv_ciecle_attr);
			llPoint = (LinearLayout)this.findViewById(R.id.ll_point);
			tvRegister = (TextView)headView.findViewById(R.id.tv_register);
			tvCheatroom = (TextView)this.findViewById(R.id.tv_cheatroom);
			rlPublishPost = (RelativeLayout)this.findViewById(R.id.rl_publish_post);
			dynamicTv = (TextView)headView.findViewById(R.id.dynamic_tv_id);
			llDynamicIndicator = (LinearLayout) headView.findViewById(R.id.ll_indicator_dynamic);
			recommandTv = (TextView)headView.findViewById(R.id.recommand_tv_id);
			llRecommandIndicator = (LinearLayout) headView.findViewById(R.id.ll_indicator_recommand);
			activityTv = (TextView)headView.findViewById(R.id.activity_tv_id);
			llActivityIndicator = (LinearLayout) headView.findViewById(R.id.ll_indicator_activity);
			pointNew = (TextView)this.findViewById(R.id.point_new_waitmenber);
			headView.findViewById(R.id.iv_circlemenber).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Private circles hide the member list when type is 0. The join rules
							// elsewhere treat type 0 as not yet a member.
							if(MyApp.getInstance().verificateBand(CircleDetailActivity.this)){
								if ((circle.getIs_private() == 1)&&(circle.getType() == 0)) {
									T.ShortToast("您要加入圈子才可以查看哦");
								}else{
									Intent intent = new Intent(CircleDetailActivity.this, CircleMemberActivity.class);
									intent.putExtra("type", circle.getType());
									intent.putExtra("circle_id", circle.getCircle_id());
									intent.putExtra("waitNum", circle.getNeedconfirmmember__count());
									startActivityForResult(intent, 1);
								}
							}
						}
					});
			headView.findViewById(R.id.iv_circlechare).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (circle != null) {
								// Private circles can't be shared. Missing name, description or
								// icon become empty strings, and the icon is resized to 250x250
								// for the share.
								if (circle.getIs_private() == 1) {
									T.ShortToast("私密圈不可分享");
								} else {
									String userName = "";
									if(circle.getHeadicon()!=null){
										userName = OssFileUrlParser.parseOssFileUrl(circle.getHeadicon(), 250, 250);	
									}
									String title = "";
									if(circle.getName()!=null){
										title = circle.getName();
									}
									String content = "";
									if(circle.getDesc()!=null){
										content = circle.getDesc();
									}
									String url = "http://app.circle-server.example/AppServer"+ "/fengxian/circle?";
									url = url + "circle_id="+ String.valueOf(circle.getCircle_id());
									ShareSdkDialog.showShare(CircleDetailActivity.this, url, title, content, userName);
								}
							}
						}
					});
			rlPublishPost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 1 members may post only while getPost() is 0, type 0 must join first,
					// and every other type always gets the post-type dialog.
					if(circle.getType()==1){
						if(circle.getPost()==0){
							ptsdlg.show(circle.getCircle_id(), circle.getName(), circle.getHeadicon(), community_id);
						}
					}else if(circle.getType() == 0){
						T.ShortToast("需要加入圈子才能发帖哦");
					}else{
						ptsdlg.show(circle.getCircle_id(), circle.getName(), circle.getHeadicon(), community_id);
					}
				}
			});
			tvRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One button for two jobs: join when not a member, sign in when a member who
					// hasn't signed, and nothing once signed.
					if(isJoin == 0){
						if(MyApp.getInstance().verificateCommunityMembers(CircleDetailActivity.this)){
							postJoinCircle();
						}
					}else{
						if(isRegister == 0){
							postsign();
						}
					}
					
				}
			});
			// viewPager滑动监听事件动态改变分隔点的选中状态
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int arg0) {
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageSelected(int position) {
							// Wraps the position into the fragment count, enables the new dot and
							// disables the previous one.
							position = position % fragments.size();
							llPoint.getChildAt(position).setEnabled(true);
							llPoint.getChildAt(lastPosition).setEnabled(false);
							lastPosition = position;
						}
					});
			headView.findViewById(R.id.rl_hot_post).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the tab that is already selected does nothing. Tab 0 reloads
					// through getDetail, which also builds a fresh post adapter.
					if(beSelectedIndex!=0){
						setActiviesIndicator(0);
						stickHeadListview.setAdapter(stickPostAdapter);
						beSelectedIndex = 0;
						page = 0;
						getMostType = 0;
						loadFristCircleDetailData();
					}
					
				}
			});
			headView.findViewById(R.id.rl_recommand).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving tab 0 unchecks the "my posts" and "my comments" filters so a later
					// refresh does not bring them back.
					if(beSelectedIndex!=1){
						setActiviesIndicator(1);
						stickHeadListview.setAdapter(stickPostAdapter);
						cb_mypost.setChecked(false);
						cb_mycomment.setChecked(false);
						beSelectedIndex = 1;
						page = 0;
						getMostType = 1;
						postEssAndCom(getMostType);
					}
				}
			});
			headView.findViewById(R.id.rl_hot_activity).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activities tab swaps in activityAdapter before loading, so
					// postGetActivity's result is what the list shows.
					if(beSelectedIndex!=2){
						setActiviesIndicator(2);
						stickHeadListview.setAdapter(activityAdapter);
						cb_mypost.setChecked(false);
						cb_mycomment.setChecked(false);
						beSelectedIndex = 2;
						page = 0;
						postGetActivity();
					}
				}
			});
			tvCheatroom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requires a non-blank chat room id. Type 1 members also need chat_speech 0,
					// while other types go straight in.
					if ((circle != null)
							&& (circle.getChat_room_id() != null)
							&& (!circle.getChat_room_id().trim().equals(""))) {
						if(circle.getType() == 1){
							if(circle.getChat_speech()==0){
								String chatRoom = circle.getChat_room_id();
								Intent intent = new Intent();
								intent.setClass(CircleDetailActivity.this, ChatRoomActivity.class);
								intent.putExtra("groupId", chatRoom);
								startActivityForResult(intent, 1);
							}else{
								T.ShortToast("您没有进入聊天室的权限，赶紧来加入我们吧");
							}
						}else{
							String chatRoom = circle.getChat_room_id();
							Intent intent = new Intent();
							intent.setClass(CircleDetailActivity.this, ChatRoomActivity.class);
							intent.putExtra("groupId", chatRoom);
							startActivityForResult(intent, 1);
						}
					}
				}
			});
			// The posts tab is highlighted at start, matching beSelectedIndex 0.
			setActiviesIndicator(0);
		}
	}
	/**
	 * Colours the chosen tab's text and indicator as active and the other two as normal. Index
	 * values other than 0, 1 or 2 change nothing.
	 */
	private void setActiviesIndicator(final int index){
		if(index == 0){
			dynamicTv.setTextColor(getResources().getColor(R.color.font_color4));
			llDynamicIndicator.setBackgroundColor(getResources().getColor(R.color.activied_indicator));
			recommandTv.setTextColor(getResources().getColor(R.color.font_color1));
			llRecommandIndicator.setBackgroundColor(getResources().getColor(R.color.normal_indicator));
			activityTv.setTextColor(getResources().getColor(R.color.font_color1));
			llActivityIndicator.setBackgroundColor(getResources().getColor(R.color.normal_indicator));
		}else if(index == 1){
			dynamicTv.setTextColor(getResources().getColor(R.color.font_color1));
			llDynamicIndicator.setBackgroundColor(getResources().getColor(R.color.normal_indicator));
			recommandTv.setTextColor(getResources().getColor(R.color.font_color4));
			llRecommandIndicator.setBackgroundColor(getResources().getColor(R.color.activied_indicator));
			activityTv.setTextColor(getResources().getColor(R.color.font_color1));
			llActivityIndicator.setBackgroundColor(getResources().getColor(R.color.normal_indicator));
		}else if(index == 2){
			dynamicTv.setTextColor(getResources().getColor(R.color.font_color1));
			llDynamicIndicator.setBackgroundColor(getResources().getColor(R.color.normal_indicator));
			recommandTv.setTextColor(getResources().getColor(R.color.font_color1));
			llRecommandIndicator.setBackgroundColor(getResources().getColor(R.color.normal_indicator));
			activityTv.setTextColor(getResources().getColor(R.color.font_color4));
			llActivityIndicator.setBackgroundColor(getResources().getColor(R.color.activied_indicator));
		}
	}
	/**
	 * 侧滑菜单
	 */
	private void setMenuContent(){
		// Menu slides in from the right, and dragging only starts from the screen margin.
		silderMenu = new SlidingMenu(this);
		silderMenu.setMode(SlidingMenu.RIGHT);
		silderMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		silderMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出效果的值
		silderMenu.setFadeDegree(0.35f);
		// The menu is attached to this activity's content, so menu views are found through
		// silderMenu.
		silderMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		silderMenu.setMenu(R.layout.layout_menu_content);
		silderMenu.setSlidingEnabled(true);
		
		side_cb1=(CheckBox) silderMenu.findViewById(R.id.side_order_cb1);
		side_cb2=(CheckBox) silderMenu.findViewById(R.id.side_order_cb2);
		//根据target_id筛选
		cb_mypost = (CheckBox) silderMenu.findViewById(R.id.cb_mypost);
		cb_mycomment = (CheckBox) silderMenu.findViewById(R.id.cb_mycomment);
		side_search = (TextView) this.findViewById(R.id.side_search);
		side_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search opens for public circles. Private circles require a joined member (state
				// 1).
				if (circle.getIs_private() == 1) {
					if (circle.getState() == 1) {
						Intent intent = new Intent(CircleDetailActivity.this,SearchArticlescrapActivity.class);
						intent.putExtra("circle_id", circle.getCircle_id());
						CircleDetailActivity.this.startActivity(intent);
					} else {
						T.ShortToast("您还没有加入该圈子哦，赶紧来加入我们吧");
					}
				}else{
					Intent intent = new Intent(CircleDetailActivity.this,SearchArticlescrapActivity.class);
					intent.putExtra("circle_id", circle.getCircle_id());
					CircleDetailActivity.this.startActivity(intent);
				}
			}
		});
		silderMenu.findViewById(R.id.side_filtrate_ll2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the "my posts" filter. Turning it on switches to the posts tab and loads
				// the current user's posts; turning it off loads unfiltered posts with
				// postByID(0). posts is cleared at once either way.
				posts.clear();
				if(!cb_mypost.isChecked()){
					setActiviesIndicator(0);
					stickHeadListview.setAdapter(stickPostAdapter);
					cb_mypost.setChecked(true);
					cb_mycomment.setChecked(false);
					getMostType = 0;
					target_id = MyApp.getInstance().getUserId_2();
					postByID(MyApp.getInstance().getUserId_2());
				}else{
					cb_mypost.setChecked(false);
					target_id = 0;
					postByID(0);
				}
				silderMenu.toggle();
			}
		});
		silderMenu.findViewById(R.id.side_filtrate_ll3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				posts.clear();
				if(!cb_mycomment.isChecked()){
					setActiviesIndicator(0);
					stickHeadListview.setAdapter(stickPostAdapter);
					cb_mypost.setChecked(false);
					cb_mycomment.setChecked(true);
					// Turning "my comments" on loads type 2 through postEssAndCom. Turning it off
					// falls back to postByID(0), the unfiltered list.
					getMostType = 2;
					postEssAndCom(2);
				}else{
					cb_mycomment.setChecked(false);
					postByID(0);
				}
				silderMenu.toggle();
			}
		});
		silderMenu.findViewById(R.id.side_order_ll1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setActiviesIndicator(0);
				stickHeadListview.setAdapter(stickPostAdapter);
				// The two sort options act as a radio pair. A request is sent only when switching
				// from the other option, and tapping the selected one just keeps it checked.
				if(side_cb2.isChecked()){
					side_cb1.setChecked(true);
					side_cb2.setChecked(false);
					posts.clear();
					sort_type = 1;
					silderMenu.toggle();		
					getPostBySort(sort_type);
				}else{
					side_cb1.setChecked(true);
				}
			}
		});
		silderMenu.findViewById(R.id.side_order_ll2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setActiviesIndicator(0);
				stickHeadListview.setAdapter(stickPostAdapter);
				if(side_cb1.isChecked()){
					side_cb2.setChecked(true);
					side_cb1.setChecked(false);
					posts.clear();
					sort_type = 2;
					silderMenu.toggle();
					getPostBySort(sort_type);
				}else{
					side_cb2.setChecked(true);
				}
			}
		});
		silderMenu.findViewById(R.id.side_caozuo_ll1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only type 3 may open the transfer screen; the manage item below checks the same.
				if (circle.getType() == 3) {
					Intent intent = new Intent(CircleDetailActivity.this,AttornCircleActivity.class);
					intent.putExtra("type", circle.getType());
					intent.putExtra("circle_id", circle.getCircle_id());
					startActivityForResult(intent, 1);
				} else {
					T.ShortToast("您尚未有权限操作嗷");
				}
			}
		});
		silderMenu.findViewById(R.id.side_caozuo_ll2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (circle.getType() == 3) {
							Intent intent = new Intent(CircleDetailActivity.this,CircleManageActivity.class);
							intent.putExtra("circle_id", circle.getCircle_id());
							intent.putExtra("type", circle.getType());
							startActivityForResult(intent, 1);
						}else{
							T.ShortToast("您尚未有权限操作嗷");
						}
					}
				});
		silderMenu.findViewById(R.id.side_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 3 must transfer the circle before quitting, and types other than 1 or 2 are
				// not members; only types 1 and 2 reach the quit dialog.
				if(circle.getType() == 3){
					T.ShortToast("请先转让圈子");
				}else if((circle.getType() != 1)&&(circle.getType() != 2)){
					T.ShortToast("您还不是圈子里的成员呢");
				}else{
					qcddlg.show(circle.getCircle_id());
				}
			}
		});
	}
	
	/**
	 * Loads the circle with its first post page using the current sort, page and pagecount. On
	 * code 0 it rebuilds the post adapter for the circle's type, clears the filter checkboxes and
	 * hands off to upHeadUi. A non-zero code shows the server's msg, and a failure shows a network
	 * message.
	 */
	private void loadFristCircleDetailData() {
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.circle-server.example/AppServer/circle/getDetail", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						stickHeadListview.stopRefresh();
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							// The whole response is parsed again as a Circle, so the header fields
							// and postlist come from the same JSON.
							circle = JSON.parseObject(result, Circle.class);
							int type = circle.getType();
							stickPostAdapter = new StickyPostAdapter(CircleDetailActivity.this,type);
							stickPostAdapter.setIsEssence(0);
							stickHeadListview.setAdapter(stickPostAdapter);
							cb_mypost.setChecked(false);
							cb_mycomment.setChecked(false);
							stickPostAdapter.changeShowHead(false);
							// With pagecount 15, a page of 15 posts turns load-more on and moves
							// page from 0 to 1. A page of 9 turns it off and leaves page
							// unchanged.
							if (circle.getPostlist().size()>= pagecount) {
								stickHeadListview.setPullLoadEnable(true);
								page++;
							} else {
								stickHeadListview.setPullLoadEnable(false);
							}
							// Runs after the adapter is created, since upHeadUi passes posts to it
							// and takes its dialog.
							upHeadUi(circle);
							loadDlg.dismiss();
						} else {
							loadDlg.dismiss();
							String msg = jsonResult.getString("msg");
							T.ShortToast( msg);
						}
				}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						T.ShortToast( "网络信号不给力，请您稍后再试");
						stickHeadListview.stopRefresh();
						loadDlg.dismiss();
					}
				});
	}
	
	/**
	 * Signs in to the circle. On code 0 it marks isRegister and restyles the header button as
	 * signed; any other code shows the server's msg.
	 */
	private void postsign(){
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.circle-server.example/AppServer/circle/sign", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							isRegister = 1;
							tvRegister.setText("+ 已签到");
							tvRegister.setTextColor(getResources().getColor(R.color.font_color2));
							tvRegister.setBackgroundDrawable(getResources().getDrawable(R.drawable.layer_gray_circle_sign_in_frame_corner));
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
				}
		});
	}

	/**
	 * 获取更多帖子
	 * 
	 */
	public void loadMorePost(int getType) {
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("target_id", String.valueOf(target_id));
		params.put("page", String.valueOf(page));
		params.put("type", String.valueOf(getType));
		params.put("pagecount", String.valueOf(pagecount));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post(
				"http://app.circle-server.example/AppServer/circle/getMorePost", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						stickHeadListview.stopLoadMore();
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String post = jsonResult.getString("posts");
							List<Post> data = JSON.parseArray(post, Post.class);
							if (data.size() >= pagecount) {
								stickHeadListview.setPullLoadEnable(true);
								page++;
							} else {
								stickHeadListview.setPullLoadEnable(false);
							}
							// The whole list, old and new posts, is handed back to the adapter.
							posts.addAll(data);
							setPostsData(posts);
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast( msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						T.ShortToast( "网络信号不给力，请您稍后再试");
						stickHeadListview.stopLoadMore();
					}
				});
	}
	
	/**
	 * First page of one user's posts (type 0). The parameter hides the field, so callers set
	 * target_id themselves; 0 means no user filter. The result replaces posts.
	 */
	public void postByID(long target_id){
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("target_id", String.valueOf(target_id));
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		params.put("type", String.valueOf(0));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.circle-server.example/AppServer/circle/getMorePost", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						stickHeadListview.stopRefresh();
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String post = jsonResult.getString("posts");
							List<Post> data = JSON.parseArray(post, Post.class);
							if (data.size() >= pagecount) {
								stickHeadListview.setPullLoadEnable(true);
								page++;
							} else {
								stickHeadListview.setPullLoadEnable(false);
							}
							posts.clear();
							posts.addAll(data);
							setPostsData(posts);
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast( msg);
						}
					}
				});
	}
	
	/**
	 * First page of posts of the given type with no user filter; type 1 also marks the adapter as
	 * essence. It does nothing before getDetail has built the adapter. The target_id field is left
	 * as is and is still used by loadMorePost.
	 */
	private void postEssAndCom(int getType){
		if (stickPostAdapter == null) {
			return;
		}
		stickPostAdapter.changeShowHead(false);
		page = 0;
		if(getType==1){
			stickPostAdapter.setIsEssence(1);
		}else{
			stickPostAdapter.setIsEssence(0);
		}
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		params.put("type", String.valueOf(getType));
		params.put("target_id", String.valueOf(0));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.circle-server.example/AppServer/circle/getMorePost", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						stickHeadListview.stopRefresh();
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String post = jsonResult.getString("posts");
							List<Post> data = JSON.parseArray(post, Post.class);
							if (data.size() >= pagecount) {
								stickHeadListview.setPullLoadEnable(true);
								page++;
							} else {
								stickHeadListview.setPullLoadEnable(false);
							}
							posts.clear();
							posts.addAll(data);
							setPostsData(posts);
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast( msg);
						}
					}
				});
	}
	
	/**
	 * First page in the given sort order. The target_id field keeps any user filter and the type
	 * is fixed at 0; the result replaces posts.
	 */
	private void getPostBySort(int sort_type){
		if (stickPostAdapter == null) {
			return;
		}
		stickPostAdapter.changeShowHead(false);
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("target_id", String.valueOf(target_id));
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		params.put("type", String.valueOf(0));
		MyApp.getApiClient().post("http://app.circle-server.example/AppServer/circle/getMorePost", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String post = jsonResult.getString("posts");
							List<Post> data = JSON.parseArray(post, Post.class);
							if (data.size() >= pagecount) {
								stickHeadListview.setPullLoadEnable(true);
								page++;
							} else {
								stickHeadListview.setPullLoadEnable(false);
							}
							posts.clear();
							posts.addAll(data);
							setPostsData(posts);
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast( msg);
						}
					}
				});
	}
	
	/**
	 * state 0 means an application is already pending. Circles that need a password or approval
	 * open CircleJoinActivity with the circle. Otherwise a direct join is sent, and on success tab
	 * 0 is reset and the circle reloaded.
	 */
	private void postJoinCircle(){
		if(circle.getState() == 0){
			T.ShortToast("您已提交申请，正在审核中");
		}else{
			if(circle.getIs_password()==1){
				Intent intent = new Intent(this, CircleJoinActivity.class);
				intent.putExtra("showType", "password");
				intent.putExtra("circle", circle);
				startActivityForResult(intent, 1);
			}else if (circle.getIs_examine() == 1) {
				Intent intent = new Intent(this, CircleJoinActivity.class);
				intent.putExtra("showType", "examineMsg");
				intent.putExtra("circle", circle);
				startActivityForResult(intent, 1);
			} else {
				AjaxParams params = new AjaxParams();
				params.put("circle_id", String.valueOf(circle_id));
				params.put("examine_msg", examineMsg);
				params.put("password", password);
				MyApp.getApiClient().cancleTask();
				MyApp.getApiClient().post("http://app.circle-server.example/AppServer/circle/joinCircle", params,
						new BaseAjaxCallBack<String>() {
							@Override
							protected void onMySuccess(String result) {
								JSONObject jsonResult = JSON.parseObject(result);
								int code = jsonResult.getIntValue("code");
								if (code == 0) {
									setActiviesIndicator(0);
									page = 0;
									loadFristCircleDetailData();
									T.ShortToast( "加入成功");
								} else {
									String msg = jsonResult.getString("msg");
									T.ShortToast( msg);
								}
							}
						});
			}
		}
	}
	
	/**
	 * Sets (1) or clears (0) the post's top flag on the server, then updates the post at targetPos
	 * in place and refreshes the adapter.
	 */
	private void postSetPostTop(long postId,final int state){
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("circle_post_id", String.valueOf(postId));
		params.put("state", String.valueOf(state));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.circle-server.example/AppServer/circle/setPostTop", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							if(state == 0)
								posts.get(targetPos).setIs_top(0);
							else
								posts.get(targetPos).setIs_top(1);
							stickPostAdapter.notifyDataSetChanged();
							T.ShortToast( "操作成功");
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast( msg);
						}
					}
				});
	}
	
	/**
	 * Same flow as postSetPostTop for the essence flag: state 1 sets it, 0 clears it, applied at
	 * targetPos on success.
	 */
	private void postSetPostEssence(long postId,final int state){
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("circle_post_id", String.valueOf(postId));
		params.put("state", String.valueOf(state));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.circle-server.example/AppServer/circle/setPostEssence", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							if(state == 0)
								posts.get(targetPos).setIs_essence(0);
							else
								posts.get(targetPos).setIs_essence(1);
							stickPostAdapter.notifyDataSetChanged();
							T.ShortToast( "操作成功");
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast( msg);
						}
					}
				});
	}
	
	private void postDelPost(long postId){
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("circle_post_id", String.valueOf(postId));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.circle-server.example/AppServer/circle/delPost", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							// Image paths are read before the post is removed from posts; each is
							// then passed to ossFileManager.removeObj.
							List<String> tempPaths = UIUtil.getImagePath(posts.get(targetPos));
							posts.remove(targetPos);
							stickPostAdapter.notifyDataSetChanged();
							T.ShortToast( "删除成功");
							if (tempPaths != null) {
								for (int i = 0; i < tempPaths.size(); i++) {
									ossFileManager.removeObj(tempPaths.get(i));
								}
							}
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast( msg);
						}
					}
				});
	}
	
	/**
	 * Loads page 0 of the circle's activities. It replaces activityList with the returned list and
	 * sets page 1 only for a full page. An error or null data leaves the list as it was.
	 */
	private void postGetActivity() {
		page = 0;
		ActivitiesMsgManager.getActivities(
				circle_id, page, pagecount, new SelsaVanMsgListener() {
					@Override
					public void retuenResult(Object data, boolean isError) {
						stickHeadListview.stopRefresh();
						if(!isError){
							List<Activities> datas = (List<Activities>) data;
							if (datas != null) {
								if (datas.size() >= pagecount) {
									stickHeadListview.setPullLoadEnable(true);
									page++;
								} else {
									stickHeadListview.setPullLoadEnable(false);
								}
								activityList = datas;
								activityAdapter.setDatas(datas);
								// The adapter also gets the circle's privacy flag and membership
								// state.
								activityAdapter.setPrivate(circle.getIs_private(), circle.getState());
							}
						}
					}
				});
	}
	
	/**
	 * Sends a report and shows whatever the listener returns as a message, whether or not isError
	 * is set.
	 */
	private void postReport(int type,long target_id,int reason_id,String notes){
		CommonMsgManager.postRepost(type, target_id, reason_id, notes, new SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				T.ShortToast((String)data);
			}
		});
	}
	
	/**
	 * Appends the next activity page to activityList and rebinds the adapter; paging works as for
	 * posts.
	 */
	private void loadMoreActivity(){
		ActivitiesMsgManager.getActivities(circle_id, page, pagecount, new SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				stickHeadListview.stopLoadMore();
				if(!isError){
					List<Activities> datas = (List<Activities>) data;
					if (datas != null) {
						if (datas.size() >= pagecount) {
							stickHeadListview.setPullLoadEnable(true);
							page++;
						} else {
							stickHeadListview.setPullLoadEnable(false);
						}
						activityList.addAll(datas);
						activityAdapter.setDatas(activityList);
						activityAdapter.setPrivate(circle.getIs_private(), circle.getState());
					}
				}
			}
		});
	}

	/**
	 * 更新头部的信息，根据帖子数据的加载情况，背景是否加载完毕
	 * 
	 * @param circle
	 */
	private void upHeadUi(Circle circle) {
		if (circle != null) {
			llPoint.removeAllViews();
			if(circle.getName()!=null)
				headTitleTv.setText(circle.getName());
			circleNameTv.setText(circle.getName());
			circleDescTv.setText(circle.getDesc());
			final String imgUrl = circle.getHeadicon();
			// The icon is only loaded when its url is non-blank; the click below still opens the
			// viewer with imgUrl.
			if((imgUrl!=null)&&(!imgUrl.trim().equals(""))){
				String url = OssFileUrlParser.parseOssFileUrl(imgUrl, 200, 200);
				MyApp.getCCBmp().display(circleHeadIv, url);
			}
			circleHeadIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					List<String> urls = new ArrayList<String>();
					urls.add(imgUrl);
					List<PostPicModel> models = getPicModels(urls,200,200);
					bundle.putInt("pagenum", 0);
					bundle.putInt("photoType", 2);
					bundle.putSerializable("pics",(Serializable) models);
					intent.putExtras(bundle);
					intent.setClass(CircleDetailActivity.this, PhotoDetailActivity.class);
					startActivity(intent);
				}
			});
			// Line of member count, level and circle id.
			tvCiecleAttr.setText(String.valueOf(circle.getMember_count())+ "成员·等级LV" + circle.getLevel() + "·圈号" + circle.getCircle_id());
			double xlatitude = MyApp.getInstance().getLatitude();
			double xlongitude = MyApp.getInstance().getLongitude();
			double ylatitude = circle.getLatitude();
			double ylongitude = circle.getLongitude();
			// A latitude or longitude of exactly 0 counts as no location, so the pin and distance
			// are hidden.
			if ((ylatitude == 0) || (ylongitude == 0)) {
				headView.findViewById(R.id.location_iv_id).setVisibility(View.GONE);
				circleDistanceTv.setVisibility(View.GONE);
			} else {
				// The result is divided by 1000 and shown with two decimals, so 2500 becomes
				// "2.50km".
				float distance = MyApp.getInstance().getDisanceBylat(xlatitude,xlongitude, ylatitude, ylongitude);
				DecimalFormat df = new DecimalFormat("######0.00");
				distance = distance / 1000;
				String strDisce = String.valueOf(df.format(distance)) + "km";
				circleDistanceTv.setText(strDisce);
				headView.findViewById(R.id.location_iv_id).setVisibility(View.VISIBLE);
				circleDistanceTv.setVisibility(View.VISIBLE);
			}
			fragments.clear();
			// bg holds comma-separated image paths. Each becomes a PictureFragment with a
			// 1000x1000 resized url, while bgUrls keeps the raw paths for the full-screen viewer.
			String [] bgs = circle.getBg().split(",");
			//fragments
			List<String> bgUrls = new ArrayList<String>();
			for (int i = 0; i < bgs.length; i++) {
				String bg = OssFileUrlParser.parseOssFileUrl(bgs[i], 1000, 1000);
				fragments.add(PictureFragment.newInstance(2, bg));
				bgUrls.add(bgs[i]);
			}
			bgMoldes = getPicModels(bgUrls,1000,1000);
			rcPageAdapter = new RCFragmentPageAdapter(getSupportFragmentManager(), fragments);
			circlecount = bgs.length;
			viewPager.setAdapter(rcPageAdapter);
			// Dots are rebuilt for the new fragment count, and lastPosition goes back to 0 to
			// match the pager's first page.
			UIUtil.setPoint(this, fragments.size(), llPoint);
			lastPosition = 0;
			// posts now refers to the circle's own list, so later clear or add calls change that
			// list.
			posts = circle.getPostlist();
			setPostsData(posts);
			// Private circles hide publishing from non-members. For members it is decided again
			// below: type 1 with post 1 hides it.
			if((circle.getIs_private()==1)&&circle.getState()!=1){
				rlPublishPost.setVisibility(View.GONE);
			}else{
				rlPublishPost.setVisibility(View.VISIBLE);
			}
			if (circle.getState() == 1) {
				isJoin = 1;
				if((circle.getPost() == 1)&(circle.getType() == 1)){
					rlPublishPost.setVisibility(View.GONE);
				}else{
					rlPublishPost.setVisibility(View.VISIBLE);
				}
				// Members see the chat button, except type 1 members with chat_speech 1.
				tvCheatroom.setVisibility(View.VISIBLE);
				if(((circle.getChat_speech() == 1)&(circle.getType() == 1))){
					tvCheatroom.setVisibility(View.GONE);
				}
				// is_sign 0 offers sign-in; any other value shows the signed style and sets
				// isRegister.
				if(circle.getIs_sign()==0){
					isRegister = 0;
					tvRegister.setText("+ 签到");
					tvRegister.setTextColor(getResources().getColor(R.color.deep_bule_color));
					tvRegister.setBackgroundDrawable(getResources().getDrawable(R.drawable.layer_circle_sign_in_frame_corner));
				}else{
					isRegister = 1;
					tvRegister.setText("+ 已签到");
					tvRegister.setTextColor(getResources().getColor(R.color.font_color2));
					tvRegister.setBackgroundDrawable(getResources().getDrawable(R.drawable.layer_gray_circle_sign_in_frame_corner));
				}
			} else {
				isJoin = 0;
				tvRegister.setText("+ 加入");
				tvRegister.setTextColor(getResources().getColor(R.color.deep_bule_color));
				tvRegister.setBackgroundDrawable(getResources().getDrawable(R.drawable.layer_circle_sign_in_frame_corner));
			}
			if(sort_type==1){
				side_cb1.setChecked(true);
				side_cb2.setChecked(false);
			}else{
				side_cb2.setChecked(true);
				side_cb1.setChecked(false);
			}
			//待处理人数
			if(circle.getType() == 3){
				if(circle.getNeedconfirmmember__count()>0){
					pointNew.setVisibility(View.VISIBLE);
				}else{
					pointNew.setVisibility(View.GONE);
				}
			}else{
				pointNew.setVisibility(View.GONE);
			}
			//帖子操作弹出框的选中监听
			selectedDlg = stickPostAdapter.getDialog();
			selectedDlg.setOnSelectedPostListener(new SelectedPostListener() {
				@Override
				public void setting(final Post post, int pos, int itemId) {
					// Stored first because the top, essence and delete callbacks read posts at
					// this index.
					targetPos = pos;
					switch (itemId) {
					case 1:
						stickPostAdapter.showHeadTile(post.getUser_name());
						tempPostUserId = post.getUser_id();
						target_id = tempPostUserId;
						// Keeps this author filter for later refreshes until setOnlySee changes
						// it.
						onlySee = true;
						postByID(post.getUser_id());
						selectedDlg.dismiss();
						break;
					case 2:
						postSetPostTop(post.getPost_id(),1);
						selectedDlg.dismiss();
						break;
					case 3:
						postSetPostEssence(post.getPost_id(),1);
						selectedDlg.dismiss();
						break;
					case 4:
						selectedDlg.dismiss();
						delDialog.Show("是否删除帖子!","确定",new DlgBtnCallBackListnter() {
								@Override
								public void OnBtnClick(View view) {
									postDelPost(post.getPost_id());
								
							}
						});
						break;
					case 5:
						selectedDlg.dismiss();
						targetPostId = post.getPost_id();
						crddlg.show();
						break;
					case 6:
						postSetPostTop(post.getPost_id(),0);
						selectedDlg.dismiss();
						break;
					case 7:
						postSetPostEssence(post.getPost_id(),0);
						selectedDlg.dismiss();
						break;
					case 8:
						CommonMsgManager.postCollection(post.getPost_id(), 0, 1, circle_id, new SelsaVanMsgListener() {
							@Override
							public void retuenResult(Object data, boolean isError) {
								if(!isError){
									T.ShortToast( "收藏成功");
									post.setIs_collection(1);
									// The dialog is dismissed only when the request succeeds.
									selectedDlg.dismiss();
								}
							}
						});
						break;
					case 9:
						CommonMsgManager.postCollection(post.getPost_id(), 0, 0, circle_id,new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object data, boolean isError) {
										if(!isError){
											T.ShortToast( "取消成功");
											post.setIs_collection(0);
											selectedDlg.dismiss();
										}
									}
								});
						break;
					default:
						break;
					}
				}
			});
		}
	}

	private void setPostsData(List<Post> postsList) {
		// Passes the circle's privacy flag and state along with the posts, so the adapter must
		// exist and circle must be loaded.
		stickPostAdapter.setDatas(postsList,circle.getIs_private(),circle.getState());
	}
	
	//获取圈主待审核的新成员
	private void getNewWait(){
		String url = "http://app.circle-server.example/AppServer/circle/getMember";
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("page", String.valueOf(0));
		params.put("pagecount", String.valueOf(1));
		params.put("type", String.valueOf(0));
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String strJson = obj.get("members").toString();
						ArrayList<CircleMemberModel> modelList = (ArrayList<CircleMemberModel>) JSON.parseArray(strJson,CircleMemberModel.class);
						if(modelList.size()>0){
							pointNew.setVisibility(View.VISIBLE);
						}else{
							pointNew.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					T.ShortToast( e.getMessage());
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast( "网络信号不给力，请稍后在试");
			}
		});
	}
	
	/**
	 * Lets other code end the "only this author" mode that loadFirst checks.
	 */
	public void setOnlySee(Boolean onlySee){
		this.onlySee = onlySee;
	}
	
	/**
	 * Result code 1 with activityClass "CircleDetailActivity", the same format this screen reads
	 * back from its own children.
	 */
	private void setResult(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "CircleDetailActivity");
		intent.putExtras(bundle);
		this.setResult(1, intent);
		this.finish();
	}

	/**
	 * Opens the background images full-screen at the page the pager shows now; does nothing
	 * without backgrounds.
	 */
	public void jumpToPhotoDetail() {
		if((bgMoldes!=null)&&(bgMoldes.size()>0)){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("pagenum", lastPosition);
			bundle.putInt("photoType", 2);
			bundle.putSerializable("pics", (Serializable) bgMoldes);
			intent.putExtras(bundle);
			intent.setClass(this, PhotoDetailActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Pairs each original url with a resized url of w by h, keeping the input order.
	 */
	private List<PostPicModel> getPicModels(List<String> urls,int w,int h){
		List<PostPicModel> models = new ArrayList<PostPicModel>();
		for (int index = 0; index < urls.size(); index++) {
			String imgUrl = urls.get(index);
			String smallUrl = OssFileUrlParser.parseOssFileUrl(imgUrl, w, h);
			PostPicModel model = new PostPicModel();
			model.setImgurl(imgUrl);
			model.setSmallimgurl(smallUrl);
			models.add(model);
		}
		return models;
	}
	
	/**
	 * Runs on the main thread. Each tick lowers i, and when it reaches 0 the pager moves one page,
	 * wrapping to page 0 after the last. With 3 backgrounds and lastPosition 2 it returns to 0;
	 * otherwise it goes to lastPosition + 1.
	 */
	Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
			if(msg.what==1){
				i--;
				if(i== 0){
					if(!isBreak){
						// Fewer than two backgrounds means nothing to rotate.
						if((fragments!=null)&&(fragments.size()>=2)){
							if(lastPosition>=fragments.size()-1){
								viewPager.setCurrentItem(0);
							}else{
								viewPager.setCurrentItem(lastPosition+1);		
							}
						}
					}
					// Reset after every fourth tick even when isBreak skipped the move, so the
					// next try comes four seconds later.
					i=4;
				}
			}
		super.handleMessage(msg);
	}
	};
	
	Timer timer = null;
	TimerTask task = null;
	
	/**
	 * Tick countdown shared by setTimers and the handler; starts at 4.
	 */
	private int i = 4;
	/**
	 * 设置定时器工作
	 */
	private void setTimers(){
		timer = new Timer();
		// The task runs on the Timer's thread and only posts a message, so the pager is changed on
		// the handler's thread.
		task = new TimerTask(){
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		i=4;
		// First tick after one second, then one every second.
		timer.schedule(task, 1000, 1000);
	}
	
	@Override
	protected void onResume() {
		// Resuming clears isBreak so auto-advance continues; onStop sets it again to pause while
		// hidden.
		isBreak = false;
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		isBreak = true;
		super.onStop();
	}
}
