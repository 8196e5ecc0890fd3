/*
 * Runs the app's main screen: five bottom tabs drive a ViewPager of five fragments, and the header
 * bar changes with the selected tab. On create it sets up push and its alias, starts a one-minute
 * login-time countdown, registers chat connection and contact listeners, starts fetches of
 * contacts, groups and the current community, and writes a default avatar file. Chat events,
 * child-screen results and other classes (through the static instance) all go through refreshUi.
 * While the screen is stopped, that call only raises isRefresh, and onResume then replays the
 * refresh once. Location fixes from the base activity are sent to two servers in turn.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.selsavan.R;
import com.selsavan.adapter.FragmentViewPagerAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.chat.utils.HXSDKHelper;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.db.UserDao;
import com.selsavan.fragment.CircleFragment;
import com.selsavan.fragment.RcCommunityFragment;
import com.selsavan.fragment.RcMessageFragment;
import com.selsavan.fragment.RcMineFragment;
import com.selsavan.fragment.RcSearchFragment;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.ConfigModel;
import com.selsavan.model.Friend;
import com.selsavan.model.User;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.msgs.NearbyMsgMagager;
import com.selsavan.msgs.ParseJMessage;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.util.HttpPostSender;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the chat event listener, registered in onResume and unregistered in onStop, so
 * chat events reach onEvent only while the screen is between those two calls.
 */
public class MainActivity extends LocationBaseActivity implements EMEventListener {
	/**
	 * Set near the end of onCreate and cleared in onDestroy, so getInstance returns null before
	 * creation finishes and after destruction; callers have to check for null.
	 */
	private static MainActivity _instance;

	public static MainActivity getInstance() {
		return _instance;
	}

	private ViewPager viewPager;
	private FragmentViewPagerAdapter rcPageAdapter;

	/**
	 * Indexed by tab position 0 to 4, in the same order as tabBtnHolders, normalDrawables and
	 * fragments; setTabBtnActivited and setTabBtnNormal pick by the same index, so these arrays
	 * must keep equal length and order.
	 */
	private int[] activitedDrawables = { R.drawable.xiaoxi2_selectxl,
			R.drawable.shequ_selectxl, R.drawable.btn_shequ_highlightxl,
			R.drawable.fanmgwei_selectxl, R.drawable.wode_selectxl };

	private int[] normalDrawables = { R.drawable.xiaoxi2xl, R.drawable.wuzixl,
			R.drawable.kongquanxl, R.drawable.fangweixl, R.drawable.wodexl };

	/**
	 * 首页底部五个按钮
	 */

	class TabBtnHolder {
		/**
		 * Only holder 0 gets a tabMsg view (the unread badge); for tabs 1 to 4 it stays null, so
		 * badge code must only touch index 0.
		 */
		RelativeLayout relativeTab;
		ImageView tabIv;
		TextView tabTv;
		TextView tabMsg;
	}

	/**
	 * Empty slots until initContentView creates a holder for each index and binds its views;
	 * nothing may use a holder before that.
	 */
	private TabBtnHolder[] tabBtnHolders = new TabBtnHolder[5];

	/**
	 * Order is message, community, circle, search, mine; onActivityResult, refreshUi,
	 * jumpCommunityNewsInfo and onResume fetch fragments by these fixed indices and cast them, so
	 * reordering changes which fragment gets each call.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * 当前选择的按钮
	 */
	private int beSelectedIndex = 0;

	private RelativeLayout rlTop;
	private TextView msgTv;
	private TextView headTitleTv;
	private RelativeLayout rlMsg;
	private ImageView friendBtnIv;
	private ImageView ivPublishAct;
	private LinearLayout botom_linearlayout;

	/**
	 * True from onStop until the next onResume; while true, refreshUi and refreshContactorMessage
	 * only set isRefresh instead of touching views.
	 */
	private boolean isStop = false;
	/**
	 * Raised by deferred refreshes or by refresh(); onResume acts on it once and clears it.
	 */
	private boolean isRefresh = false;

	/**
	 * Starts as a bare file name; initDefaultImagePath replaces it with the full external-storage
	 * path once the file is in place, and the value is shared through this static field.
	 */
	public static String defalut_img_path = "default.png";// 默认头像路径

	/**
	 * Kept in a field so onDestroy can remove the same instance that initHuanXin added.
	 */
	private MyConnectionListener connectionListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_activity);
		// Views, tab holders and fragments must exist before the later steps, since
		// refreshMssageCount writes the badge and setCurrentItem fires the page listener.
		initContentView();

		JPushInterface.setDebugMode(false);
		// The push SDK is initialised with the application context before any alias is set below.
		JPushInterface.init(getApplicationContext());

		// 设置极光推送别名
		ConfigModel model = MyApp.getInstance().getLocalConfig();
		if (model != null) {
			// 第一次登录时创建系统消息
			if (model.isHasFirst()) {
				ParseJMessage.createSelsavanMessage();
				model.setHasFirst(false);
				MyApp.getInstance().setLocalConfig(model);
			}

			if (!model.isHasJpush()) {

				int rcid = MyApp.getUser_2().getRc_id();
				String aliase = "user_" + String.valueOf(rcid);// 设置别名
				// The alias is "user_" plus the rc id, so rc id 42 gives "user_42". It is set only
				// while hasJpush is false, and the callback marks it set only on result code 0,
				// so it is not sent again once it has succeeded.
				JPushInterface.setAlias(this, aliase, new TagAliasCallback() {
					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
						ConfigModel model = MyApp.getInstance()
								.getLocalConfig();
						if (arg0 == 0 && model != null) {
							model.setHasJpush(true);
							MyApp.getInstance().setLocalConfig(model);
						}
					}
				});
			}
		}

		// The base activity calls this with a location fix; only a non-error result with both a
		// location and a logged-in user goes on to updateLocation.
		setSelsavanListener(new SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				if (!isError) {
					AMapLocation location = (AMapLocation) data;
					User user = MyApp.getUser_2();
					if (location != null && user != null) {
						updateLocation(location);
					}
				}
			}
		});
		// 一分钟后更新用户活跃时间
		updateLoginTime();
		// 加载数据库中的数据
		MyApp.getInstance().loadDbData();
		// Published after the local data load and before the chat listeners and fetches start.
		_instance = this;

		// 每次进入主界面都重新加载应用中的好友和群组数据
		initHuanXin();
		asyncFetchContactsFromServer(); // 下载联系人列表
		// Group fetch is started with a null callback, so nothing here waits for or reacts to its
		// result.
		MyApp.hxSDKHelper.asyncFetchGroupsFromServer(null);
		MyApp.hxSDKHelper.getLeakContactor();

		// 获取当前圈子信息
		getCurCommunityInfo();

		// Shows the unread badge and the notification dot from the data loaded above, without the
		// isStop check that refreshUi makes.
		refreshMssageCount();
		// 初始化默认图片
		initDefaultImagePath();
		// Moves to the community tab without animation; the page listener then resets tab 0's
		// icon, highlights tab 1 and hides the header, replacing the tab 0 state set in
		// initContentView.
		viewPager.setCurrentItem(1, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (timer != null) {
			// Stops the once-per-second ticks started by updateLoginTime.
			timer.cancel();
		}
		// Drops ticks already queued, so the handler does not act after the screen is gone.
		handler.removeMessages(1);
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		EMContactManager.getInstance().removeContactListener();

		// Cleared last so outside callers stop reaching this destroyed screen.
		_instance = null;
	}

	@Override
	protected void onResume() {
		// Each resume re-registers the chat event listener below, pairing with the unregister in
		// onStop.
		super.onResume();

		isStop = false;

		// A refresh was missed while stopped: both refreshUi paths run (contact badge and message
		// list, then notification dot), and the mine fragment reloads if it is the tab on screen.
		if (isRefresh) {
			// 刷新好友的信息
			refreshUi(true);
			refreshUi(false);
			Fragment fragment = fragments.get(beSelectedIndex);
			if (fragment instanceof RcMineFragment) {
				((RcMineFragment) fragment).initData();
			}
			isRefresh = false;
		}

		// 注册消息事件监听
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventConversationListChanged });

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Paired with the registration in onResume, so events arriving while stopped are not
		// handled here; missed counts are picked up through isRefresh or later refreshes.
		EMChatManager.getInstance().unregisterEventListener(this);

		isStop = true;
	}

	/**
	 * 初始化默认图片
	 */
	private void initDefaultImagePath() {
		// Folder under the external storage root; the avatar file inside it is named default.png.
		String savePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/selsavan/defalut/";
		try {
			File savedir = new File(savePath);
			// If the folder cannot be made, createNewFile below throws and the outer catch only
			// prints the trace, leaving defalut_img_path already set to the new path.
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			defalut_img_path = savePath + "default.png";
			File file = new File(defalut_img_path);
			// An existing file is kept as it is, so the bitmap is written only when the file is
			// absent.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo2);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					// The logo bitmap is encoded as JPEG at quality 100 into the new file.
					pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} catch (Throwable t) {
					// A half-written file is removed so the next launch finds no file and writes
					// it again; the rethrow reaches the outer catch, which only logs.
					file.delete();
					throw t;
				} finally {
					// The stream is closed on both the success and the failure path.
					fos.close();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 初始化环信
	 */
	private void initHuanXin() {
		// Contact changes from the chat SDK reach MyContactListener, which updates the shared
		// contact map and the local database.
		EMContactManager.getInstance().setContactListener(new MyContactListener());
		connectionListener = new MyConnectionListener();
		// Added here and removed in onDestroy using the same field.
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	/**
	 * 初始化内容
	 */
	private void initContentView() {
		initHeadView();
		// initHeadView runs first because getMsgXlvDisplay reads the layout params of rlTop and
		// botom_linearlayout that it binds.
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		// Each slot gets a holder before the view bindings below assign its fields.
		for (int i = 0; i < tabBtnHolders.length; i++) {
			tabBtnHolders[i] = new TabBtnHolder();
		}

		tabBtnHolders[0].relativeTab = (RelativeLayout) findViewById(R.id.tab_btn_1);
		tabBtnHolders[0].tabIv = (ImageView) findViewById(R.id.tab_btn_iv1);
		tabBtnHolders[0].tabTv = (TextView) findViewById(R.id.tab_btn_tv1);
		// Only tab 0 binds a badge view.
		tabBtnHolders[0].tabMsg = (TextView) findViewById(R.id.tab_msg_id);

		tabBtnHolders[1].relativeTab = (RelativeLayout) findViewById(R.id.tab_btn_2);
		tabBtnHolders[1].tabIv = (ImageView) findViewById(R.id.tab_btn_iv2);
		tabBtnHolders[1].tabTv = (TextView) findViewById(R.id.tab_btn_tv2);

		tabBtnHolders[2].relativeTab = (RelativeLayout) findViewById(R.id.tab_btn_3);
		tabBtnHolders[2].tabIv = (ImageView) findViewById(R.id.tab_btn_iv3);
		tabBtnHolders[2].tabTv = (TextView) findViewById(R.id.tab_btn_tv3);

		tabBtnHolders[3].relativeTab = (RelativeLayout) findViewById(R.id.tab_btn_4);
		tabBtnHolders[3].tabIv = (ImageView) findViewById(R.id.tab_btn_iv4);
		tabBtnHolders[3].tabTv = (TextView) findViewById(R.id.tab_btn_tv4);

		tabBtnHolders[4].relativeTab = (RelativeLayout) findViewById(R.id.tab_btn_5);
		tabBtnHolders[4].tabIv = (ImageView) findViewById(R.id.tab_btn_iv5);
		tabBtnHolders[4].tabTv = (TextView) findViewById(R.id.tab_btn_tv5);

		// 获得屏幕的高度，设置Msg的高度——>Xlv的高度
		getMsgXlvDisplay();

		// height must be set by getMsgXlvDisplay before this line, because the message fragment is
		// created with it.
		fragments.add(RcMessageFragment.newInstance(height));
		fragments.add(new RcCommunityFragment());
		fragments.add(new CircleFragment());
		fragments.add(new RcSearchFragment());
		fragments.add(new RcMineFragment());

		// The adapter receives the pager and the same list object, so the indices used elsewhere
		// match the pages.
		rcPageAdapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), viewPager, fragments);
		viewPager.setAdapter(rcPageAdapter);
		// For swipes this listener keeps the tabs and header in step: the old tab is
		// un-highlighted, the index recorded, the header set and the new tab highlighted, in that
		// order.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				viewPager.setCurrentItem(position);
				setTabBtnNormal(beSelectedIndex);
				beSelectedIndex = position;
				setHeadView(position);
				setTabBtnActivited(beSelectedIndex);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Clicks do nothing on the tab already selected. If the page listener fires inside
		// setCurrentItem, it has already moved beSelectedIndex and set the header, so the lines
		// after it reset and re-highlight the same tab; either way, the clicked tab ends up
		// highlighted.
		tabBtnHolders[0].relativeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (beSelectedIndex != 0) {
					viewPager.setCurrentItem(0, false);
					setTabBtnNormal(beSelectedIndex);
					// 设置选中索引
					beSelectedIndex = 0;
					setTabBtnActivited(beSelectedIndex);
				}
			}
		});
		tabBtnHolders[1].relativeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (beSelectedIndex != 1) {
					viewPager.setCurrentItem(1, false);
					setTabBtnNormal(beSelectedIndex);
					beSelectedIndex = 1;
					// 将要选中的
					setTabBtnActivited(beSelectedIndex);
				}
			}
		});
		tabBtnHolders[2].relativeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (beSelectedIndex != 2) {
					viewPager.setCurrentItem(2, false);
					setTabBtnNormal(beSelectedIndex);
					beSelectedIndex = 2;
					setTabBtnActivited(beSelectedIndex);
				}
			}
		});
		tabBtnHolders[3].relativeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (beSelectedIndex != 3) {
					viewPager.setCurrentItem(3, false);
					// 之前被选中的设置为平常状态
					setTabBtnNormal(beSelectedIndex);
					// 更改之前选中的索引
					beSelectedIndex = 3;
					// 将要选中的
					setTabBtnActivited(beSelectedIndex);
				}
			}
		});
		tabBtnHolders[4].relativeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (beSelectedIndex != 4) {
					viewPager.setCurrentItem(4, false);
					// 之前被选中的设置为平常状态
					setTabBtnNormal(beSelectedIndex);
					// 更改之前选中的索引
					beSelectedIndex = 4;
					// 将要选中的
					setTabBtnActivited(beSelectedIndex);
				}
			}
		});

		// Starting state is tab 0 highlighted with its header; onCreate later switches to tab 1.
		beSelectedIndex = 0;
		setTabBtnActivited(beSelectedIndex);
		setHeadView(beSelectedIndex);
	}

	/**
	 * Pixel height left between the header bar and the bottom tab bar, handed to the message
	 * fragment.
	 */
	private int height;

	private void getMsgXlvDisplay() {
		WindowManager wm = this.getWindowManager();
		// Full display height in pixels from the default display.
		int h = wm.getDefaultDisplay().getHeight();

		RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) rlTop
				.getLayoutParams();
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) botom_linearlayout
				.getLayoutParams();

		// The two layout heights are already in pixels, and their sum is taken off the screen
		// height.
		int h2 = topParams.height + bottomParams.height;

		// For example, a 1920 screen with a 144 header and a 150 tab bar gives 1920 - 294 = 1626.
		// This only holds if both layout heights are fixed sizes; wrap or match values are
		// negative constants and would add -2 or -1.
		height = h - h2;
	}

	/**
	 * 初始化Head
	 */
	private void initHeadView() {
		rlTop = (RelativeLayout) findViewById(R.id.rl_top);
		headTitleTv = (TextView) findViewById(R.id.tvTitle);

		rlMsg = (RelativeLayout) findViewById(R.id.rl_msg_btn);
		botom_linearlayout = (LinearLayout) findViewById(R.id.botom_linearlayout);

		msgTv = (TextView) findViewById(R.id.system_msg_id);
		friendBtnIv = (ImageView) findViewById(R.id.friend_btn);
		ivPublishAct = (ImageView) findViewById(R.id.iv_publish_activity);

		// Publishing opens only when verificateCommunityMembers accepts the current user for this
		// screen.
		ivPublishAct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApp.getInstance().verificateCommunityMembers(
						MainActivity.this)) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							PublishActivitiesActivity.class);
					// All three header buttons use request code 1; onActivityResult ignores the
					// request code and routes by the "activityClass" extra the child returns.
					startActivityForResult(intent, 1);
				}
			}
		});

		friendBtnIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入联系人
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ContactorActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		findViewById(R.id.rl_msg_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(MainActivity.this,
						MessageNotifyActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * 底部按钮置默认状态
	 */
	private void setTabBtnNormal(int index) {
		// index must be 0 to 4; it picks both the holder and the matching drawable.
		tabBtnHolders[index].tabIv.setImageResource(normalDrawables[index]);
		tabBtnHolders[index].tabTv.setTextColor(getResources().getColor(
				R.color.tab_text_color));
	}

	/**
	 * 底部按钮置激活状态
	 */
	private void setTabBtnActivited(int index) {
		// Same index rule as setTabBtnNormal, using the highlighted drawable and colour.
		tabBtnHolders[index].tabIv.setImageResource(activitedDrawables[index]);
		tabBtnHolders[index].tabTv.setTextColor(getResources().getColor(
				R.color.tab_activted_color));
	}

	/**
	 * 设置Head信息
	 */
	private void setHeadView(int pos) {

		// Each tab sets which header parts show. Tab 1 hides the whole bar. Tab 3 takes its title
		// from the current community; with no community or no name, the title keeps whatever the
		// previous tab set.
		if (pos == 0) {
			rlTop.setVisibility(View.VISIBLE);
			headTitleTv.setText("消息");

			rlMsg.setVisibility(View.VISIBLE);
			friendBtnIv.setVisibility(View.VISIBLE);

			ivPublishAct.setVisibility(View.GONE);
		} else if (pos == 1) {
			rlTop.setVisibility(View.GONE);
		} else if (pos == 2) {
			rlTop.setVisibility(View.VISIBLE);
			rlMsg.setVisibility(View.VISIBLE);
			headTitleTv.setText("我加入的圈子");
			friendBtnIv.setVisibility(View.GONE);
			ivPublishAct.setVisibility(View.GONE);
		} else if (pos == 3) {
			rlTop.setVisibility(View.VISIBLE);
			CommunityModel model = MyApp.getInstance().getCurCommunity();

			if (model != null) {
				if (model.getCommunity_name() != null) {
					headTitleTv.setText(model.getCommunity_name());
				}
			}

			ivPublishAct.setVisibility(View.VISIBLE);
			rlMsg.setVisibility(View.GONE);
			friendBtnIv.setVisibility(View.GONE);
		} else if (pos == 4) {
			rlTop.setVisibility(View.VISIBLE);
			headTitleTv.setText("我的");
			rlMsg.setVisibility(View.GONE);
			friendBtnIv.setVisibility(View.GONE);
			ivPublishAct.setVisibility(View.GONE);
		}
	}

	/**
	 * 从其他页面返回后,刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with code 1 and an intent are handled; the returning screen names itself in
		// "activityClass", and an unknown name does nothing.
		if (resultCode == 1 && null != data) {
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");

			// A successful profile edit passes the new head icon and nickname straight to the mine
			// fragment at index 4.
			if (activityClass.equals("UserHomeActivity")) {// 编辑
				Boolean isPostSuccess = bundle.getBoolean("isPostSuccess");
				if (isPostSuccess) {
					String nickname = bundle.getString("nickname");
					String headicon = bundle.getString("headicon");

					((RcMineFragment) fragments.get(4)).setData(headicon,
							nickname);
				}
			} else if (activityClass.equals("CommunityNearbyActivity")
					|| activityClass.equals("MyCommunityActivity")) {
				// From the community screens: if the community tab is showing, its fragment is
				// told to refresh; otherwise the pager jumps there, and the page listener updates
				// the tabs and header.
				if (beSelectedIndex == 1) {
					Fragment fragment = fragments.get(1);
					if (fragment instanceof RcCommunityFragment) {
						((RcCommunityFragment) fragment).setRefresh();
					}
				} else {// 强制跳转到社区页
					viewPager.setCurrentItem(1, false);
				}
			} else if (activityClass.equals("ChatActivity")) {
				// 聊天界面带过来的数据
				refreshUi(true);
			} else if (activityClass.equals("CircleNotificationActivity")) {
				refreshUi(true);
			} else if (activityClass.equals("SelsavanBoardActivity")) {
				refreshUi(true);
			} else if (activityClass.equals("ContactorChatListActivity")) {
				refreshUi(true);
			} else if (activityClass.equals("MessageNotifyActivity")) {
				// A return from the notification screen only updates the notification dot, not the
				// contact badge.
				refreshUi(false);
			} else if (activityClass.equals("MyFansActivity")) {
				refreshUi(true);
			} else if (activityClass.equals("CommunityMemberActivity")) {
				refreshUi(true);
			} else if (activityClass.equals("MineFansActivity")) {
				// These results are passed on unchanged to the fragment that owns them: index 4
				// (mine) here and below, index 2 (circle) for circle details.
				fragments.get(4).onActivityResult(requestCode, resultCode, data);
			} else if (activityClass.equals("CircleDetailActivity")) {
				fragments.get(2).onActivityResult(requestCode, resultCode, data);
			} else if (activityClass.trim().equals("CircleDynamicConcernedActivity")) {
				fragments.get(4).onActivityResult(requestCode, resultCode, data);
			} else if (activityClass.equals("MyDynamicActivity")) {
				fragments.get(4).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 刷新好友消息
	 */
	private void refreshContactorMessage() {
		// Deferred while stopped. For example, a count of 150 shows "99", a count of 3 shows "3",
		// and 0 hides the badge.
		if (isStop) {
			isRefresh = true;
		} else {
			int msgCount = MyApp.getInstance().getContactorsMsgCount();
			if (msgCount == 0) {
				tabBtnHolders[0].tabMsg.setVisibility(View.GONE);
			} else {
				tabBtnHolders[0].tabMsg.setVisibility(View.VISIBLE);
				if (msgCount >= 99) {
					msgCount = 99;
				}
				tabBtnHolders[0].tabMsg.setText(String.valueOf(msgCount));
			}

			// The message list is reloaded only when tab 0 is on screen.
			if (beSelectedIndex == 0) {
				// 刷新消息页面
				Fragment fragment = fragments.get(beSelectedIndex);
				if (fragment instanceof RcMessageFragment) {
					((RcMessageFragment) fragment).refreshMsg();
				}
			}
		}
	}

	/**
	 * 刷新用户通知
	 */
	private void refreshNotifyMessage() {
		// The dot shows only whether any system message is unread, never how many.
		int msgCount = MyApp.getInstance().getSystemMsgCount();
		if (msgCount == 0) {
			msgTv.setVisibility(View.GONE);
		} else {
			msgTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新消息
	 */
	public void refreshUi(boolean hasRefreshMessage) {
		// Public entry point for chat events, child results and other classes: true updates the
		// contact badge and the message list, false updates the notification dot. While stopped,
		// either call only raises isRefresh.
		if (isStop) {
			isRefresh = true;
		} else {
			if (hasRefreshMessage) {
				refreshContactorMessage();
				Fragment fragment = fragments.get(0);
				if (fragment instanceof RcMessageFragment) {
					((RcMessageFragment) fragment).refreshMsg();
				}
			} else {
				refreshNotifyMessage();
			}
		}
	}

	/**
	 * 刷新消息个数
	 */
	private void refreshMssageCount() {
		// Same badge rule as refreshContactorMessage, capped at 99, but without the isStop check
		// or the list reload, followed by the notification dot; onCreate calls it once.
		int msgCount = MyApp.getInstance().getContactorsMsgCount();
		if (msgCount == 0) {
			tabBtnHolders[0].tabMsg.setVisibility(View.GONE);
		} else {
			tabBtnHolders[0].tabMsg.setVisibility(View.VISIBLE);
			if (msgCount >= 99) {
				msgCount = 99;
			}
			tabBtnHolders[0].tabMsg.setText(String.valueOf(msgCount));
		}

		refreshNotifyMessage();
	}

	/**
	 * 从server获取联系人
	 */
	private void asyncFetchContactsFromServer() {
		// Fetch of all friends for the current user id, with a null callback, so handling the
		// result is left to HttpPostSender.
		HttpPostSender.getInstance().getFriends("http://app.example/AppServer/friend/getAllFriends", MyApp.getInstance().getUserId_2(), null);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Every branch ends by posting refreshUi(true) to the UI thread with runOnUiThread,
		// because refreshUi changes views. Single and offline messages are first handed to the SDK
		// helper's notifier.
		if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
			EMMessage message = (EMMessage) event.getData();
			// 提示新消息
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

			runOnUiThread(new Runnable() {
				public void run() {
					refreshUi(true);
				}
			});
		} else if (event.getEvent() == EMNotifierEvent.Event.EventOfflineMessage) {
			// Offline events carry a list of messages, cast here without a check.
			List<EMMessage> messages = (List<EMMessage>) event.getData();
			HXSDKHelper.getInstance().getNotifier().onNewMesg(messages);

			runOnUiThread(new Runnable() {
				public void run() {
					refreshUi(true);
				}
			});
		} else if (event.getEvent() == EMNotifierEvent.Event.EventConversationListChanged) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUi(true);
				}
			});
		}
	}

	// 更新用户的地理位置,同步到服务器
	private void updateLocation(final AMapLocation location) {
		// A fix with longitude or latitude exactly 0 is dropped, so nothing is stored or sent for
		// it.
		if (location.getLongitude() == 0 || location.getLatitude() == 0) {
			return;
		}
		// _id是高德地图的ID
		JSONObject jsObject = new JSONObject();
		User user = MyApp.getUser_2();
		String _id = user.getGaodemap_id();
		jsObject.put("_id", _id);// 高德地图ID
		// Longitude comes first: a fix at 116.4, 39.9 gives "116.4,39.9". The app-wide location is
		// stored before either server is contacted.
		String _location = location.getLongitude() + "," + location.getLatitude();
		MyApp.getInstance().setLoation(location.getLongitude(), location.getLatitude());
		jsObject.put("_location", _location);// 高德地图的位置 ，格式为经度,纬度
		jsObject.put("sex", user.getSex());
		jsObject.put("headicon", user.getHeadicon());
		jsObject.put("desc", user.getDesc());
		jsObject.put("sign", user.getSign());
		jsObject.put("birth", user.getBirth());
		jsObject.put("_name", user.getNickname());

		String data = JSON.toJSONString(jsObject);
		// Two-step sync: the map-service record is updated first, and only when that reports no
		// error is the app server given the same coordinates.
		NearbyMsgMagager.updateUserLocation("http://app.example/AppServer/gaode/updateUser", data, _id, new SelsaVanMsgListener() {
			public void retuenResult(Object data, boolean isError) {
				if (!isError) {
					updateLocationInServer(location.getLongitude(), location.getLatitude());
				}
			}
		});
	}

	// 同步更新服务器上用户地理位置
	private void updateLocationInServer(double longitude, double latitude) {
		// Coordinates go to the app server as decimal strings through String.valueOf.
		AjaxParams params = new AjaxParams();
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));

		// A success result is ignored; failures get only the base callback's handling.
		MyApp.getApiClient().post("http://app.example/AppServer/user/updateLocation", params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 更新用户上次登陆时间
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only ticks with what == 1, posted by the timer task, count down.
			if (msg.what == 1) {
				// One decrement per tick. Starting from 59, the 59th tick, about 59 seconds after
				// start, brings i to 0 and triggers the single login-time update. Later ticks push
				// i below zero, so the update does not repeat.
				--i;
				if (i == 0) {
					CommonMsgManager.updateLoginTime();
				}
			}

			super.handleMessage(msg);
		}
	};

	Timer timer = null;
	TimerTask task = null;
	/**
	 * The start value 60 is replaced with 59 in updateLoginTime before any tick.
	 */
	private int i = 60;

	/**
	 * The TimerTask runs on the timer's own thread and only posts a message; the handler, created
	 * on the main thread with the activity, does the counting there.
	 */
	private void updateLoginTime() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};

		i = 59;
		// First tick after one second, then one per second until onDestroy cancels the timer.
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * 获取圈子内容
	 */
	private void getCurCommunityInfo() {
		// Looks up the community for the stored id; a non-error, non-null result is saved as the
		// app's current community, which the tab 3 header reads.
		long comId = MyApp.getInstance().getCommunityId();
		UserMsgManager.getCommunityInfo(comId, new SelsaVanMsgListener() {

			@Override
			public void retuenResult(Object data, boolean isError) {
				if (!isError) {
					CommunityModel model = (CommunityModel) data;
					if (model != null) {
						MyApp.getInstance().setCommunity(model);
					}
				}
			}
		});
	}

	/**
	 * 圈子广告跳转，外部类调用
	 */
	public void jumpCommunityNewsInfo() {
		// Called from outside the activity; it acts only if the fragment at index 1 is the
		// community fragment.
		Fragment fragment = fragments.get(1);
		if (fragment instanceof RcCommunityFragment) {
			((RcCommunityFragment) fragment).actionCommunityNews();
		}
	}

	// 标记在下次恢复时刷新界面
	public void refresh() {
		// Only sets the flag, so the work happens on the next onResume.
		isRefresh = true;
	}

	public class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			// Receiving events is enabled only after both contacts and groups are synced, and that
			// call runs on a new background thread.
			boolean contactSynced = MyApp.hxSDKHelper.isContactsSyncedWithServer();
			boolean groupSynced = MyApp.hxSDKHelper.isGroupsSyncedWithServer();
			if (contactSynced && groupSynced) {
				new Thread() {
					@Override
					public void run() {
						MyApp.hxSDKHelper.notifyForRecevingEvents();
					}
				}.start();
			}
		}
		@Override
		public void onDisconnected(final int error) {
			// These string lookups have their results discarded.
			getResources().getString(
					R.string.can_not_connect_chat_server_connection);
			getResources().getString(R.string.the_current_network);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Both of these error codes lead to logoutByConfict, posted once more to the
					// UI thread from inside this runnable.
					if (error == -1023) {
						// 显示帐号已经被移除
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyApp.getInstance().logoutByConfict();
							}
						});
					} else if (error == -1014) {
						// 显示帐号在其他设备登录
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyApp.getInstance().logoutByConfict();
							}
						});
					} else {
						// For any other error, a re-login is tried only if a network is present
						// and the stored user name and password are both non-blank after trimming;
						// all three callback methods are empty, so the result is not reported.
						if (NetUtils.hasNetwork(MainActivity.this)) {
							// 尝试重连
							String userName = MyApp.getInstance().getUserName();
							String password = MyApp.getInstance().getPassword();
							if ((userName != null)
									&& !(userName.trim().equals("")) && (password != null)
									&& !(password.trim().equals(""))) {
								MyApp.hxSDKHelper.login(
										userName, password, new EMCallBack() {
											@Override
											public void onSuccess() {
											}
											@Override
											public void onProgress(int progress, String status) {
											}
											@Override
											public void onError(int code, String message) {
											}
										});
							}
						}
					}
				}
			});
		}
	}


	/**
	 * 联系人变化监听
	 */
	public class MyContactListener implements EMContactListener {
		@Override
		public void onContactAdded(List<String> usernameList) {
			// 保存增加的联系人
			Map<String, Friend> localUsers = MyApp.hxSDKHelper.getContactList();
			Map<String, Friend> toAddUsers = new HashMap<String, Friend>();
			UserDao dao = new UserDao(MainActivity.this);
			for (String username : usernameList) {
				Friend user = new Friend();
				// 更新数据库和环信好友列表
				try {
					user.setRc_id(username);
					if (!localUsers.containsKey(username)) {
						dao.saveContact(user);
						toAddUsers.put(username, user);
					}
				} catch (NumberFormatException e) {
				}
			}
			localUsers.putAll(toAddUsers);
		}
		@Override
		public void onContactDeleted(final List<String> usernameList) {
			// 删除联系人
			Map<String, Friend> localUsers = MyApp.hxSDKHelper.getContactList();
			// Each name is taken out of the shared contact map and the database, with a new
			// UserDao per name, before the badge and message list are refreshed on the UI thread.
			for (String username : usernameList) {
				localUsers.remove(username);
				UserDao dao = new UserDao(MainActivity.this);
				dao.deleteContact(username);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUi(true);
				}
			});
		}
		/**
		 * Invitations, acceptances and refusals are received but not acted on.
		 */
		@Override
		public void onContactInvited(String username, String reason) {
		}
		@Override
		public void onContactAgreed(String username) {
		}
		@Override
		public void onContactRefused(String username) {

		}
	}
}
