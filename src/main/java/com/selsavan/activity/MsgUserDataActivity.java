/*
 * Shows another user's profile: a header with name, sex, age, a distance and last-login line, a
 * paged background gallery with dot indicators and follow, chat, album and more menus, above a
 * list that switches between the user's dynamic posts and their profile data. onCreate reads the
 * target id or rc id from the intent and builds the views. A pull refresh requests the user
 * detail, whose success fills the header, takes the user id from the response when it was 0, and
 * then requests the first page of dynamics. Loading more appends further pages using the shared
 * page counter. The follow relation kept on targetUser is handed back to MineFriendsActivity, with
 * the list position, when the page closes.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.MsgUserDataAdapter;
import com.selsavan.adapter.MsgUserDataDynamicAdapter;
import com.selsavan.adapter.SelsaVanFragmentPageerAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.MsgUserDataMoreDialog;
import com.selsavan.dialog.ViewLoadingDialog;
import com.selsavan.fragment.PictureFragment;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.DynamicModel;
import com.selsavan.model.User;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MsgUserDataActivity extends EmBaseActivity {

	/**
	 * Hosts headView as a header row; its adapter is swapped between dynamicAdapter and
	 * dataAdapter according to beSelectedIndex.
	 */
	private XListView xListView;
	private ViewPager viewPager;
	//资料菜单
	private LinearLayout llMore;
	//相册菜单
	private LinearLayout llAlbum;
	//关注菜单
	private LinearLayout llFollow;
	//私信菜单
	private LinearLayout llTalk;
	//圆点图层
	private LinearLayout llPointGroup;
	//简介
	private TextView tvDesc;
	//菜单菜单
	private LinearLayout llMenu;
	//space 
	private LinearLayout ll_space;
	//dialog
	private MsgUserDataMoreDialog dialog;
	//headview
	private View headView;
	/**
	 * Shown only on the dynamic tab when the last first-page dynamic request returned fewer than
	 * row items, marking the end of the list.
	 */
	private View footer;
	//名字
	private TextView tvName;
	//性别
	private ImageView ivSex;
	//年龄
	private TextView tvAge;
	//距离和登录时间
	private TextView tvTime;
	
	//动态标题
	private TextView tvDynamic;
	private LinearLayout llIndicatorDynamic;
	//用户数据标题
	private TextView tvUserData;
	private LinearLayout llIndicatorData;
	
	//关注图标
	private ImageView ivFollowStar;
	//关注
	private TextView tvFollow;
	
	
	/**
	 * Gallery pages built from the user's background images, or one page from the head icon when
	 * no background is set; handed to fragmentAapter through setFragments after each rebuild.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private SelsaVanFragmentPageerAdapter fragmentAapter;
	
	//被选中的状况
    private int beSelectedIndex =0;
    //动态数据的adapter
    private MsgUserDataDynamicAdapter dynamicAdapter;
    //用户数据的adapter
    private MsgUserDataAdapter dataAdapter;
	  
    /**
     * Holds every dynamic loaded so far; postGetDynamic replaces its content and loadMore appends
     * to it.
     */
    private List<DynamicModel> dynamicList = new ArrayList<DynamicModel>();
	/**
	 * Zero-based page index sent to the dynamic endpoint; it advances only when a response returns
	 * a full page of row items and is reset to 0 on refresh and on tab clicks.
	 */
	private int page = 0;
	/**
	 * Page size; a response with at least this many items is taken to mean another page may exist.
	 */
	private int row = 20;
	
	//loading
	private ViewLoadingDialog loadDlg;
	//是否关注
	private boolean isFollow=false;
	
	/**
	 * Filled from the user-detail response and null until the first successful load, so click
	 * handlers that need it check for null and do nothing before then.
	 */
	private User targetUser;
	private long target_user_id ;
	/**
	 * When present, the user detail is fetched by rc id instead of target_user_id.
	 */
	private String target_user_rcid=null;
	//当前社区角色为0时为false
	private boolean isCommunity=true;
	/**
	 * Name of the calling screen; only the value "MineFriendsActivity" makes the back actions
	 * return a result.
	 */
	private String activityClass;
	//位置
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_msg_user_data_activity);
		target_user_id = getIntent().getLongExtra("target_user_id",0);
		target_user_rcid = getIntent().getStringExtra("target_user_rcid");
		activityClass = getIntent().getStringExtra("activityClass");
		position = getIntent().getIntExtra("position", 0);
		// Role id 0 in the current community clears isCommunity, which hides the menu row and is
		// passed to the dynamic adapter; with no current community the flag stays true.
		CommunityModel curModel = MyApp.getInstance().getCurCommunity();
		if(curModel!=null){
			if(curModel.getRole_id()==0){
				isCommunity=false;
			}
		}
		initView();
		FrameLayout flRoot = (FrameLayout) findViewById(R.id.fl_root);
		// The overlay stays up until a dynamic request answers or a detail request fails or
		// returns a non-zero code, since only those callbacks dismiss it.
		loadDlg = new ViewLoadingDialog(this,flRoot);
		loadDlg.show();
		dialog = new MsgUserDataMoreDialog(this);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is the only one handled; the local activityClass shadows the field and
		// must name the alias editor for the alias to be applied.
		if(resultCode==1){
			if(data!=null){
				 Bundle bundle  = data.getExtras();
				 String activityClass = bundle.getString("activityClass");
				 if(activityClass.trim().equals("UserAlbumEditNameActivity")){
					 String aliase = bundle.getString("alias");
					 if(aliase!=null&&targetUser!=null){
						 // A blank alias is still stored for the contact, but the header falls
						 // back to the nickname; otherwise the alias itself is shown. Both paths
						 // close the more dialog.
						 if(aliase.trim().trim().equals("")){
							 MyApp.hxSDKHelper.updateContacotorAliase(String.valueOf(targetUser.getRc_id()), aliase);
							 tvName.setText(targetUser.getNicknameStr()+" ");
							 dialog.dismiss();
						 }else{
							 MyApp.hxSDKHelper.updateContacotorAliase(String.valueOf(targetUser.getRc_id()), aliase);
							 tvName.setText(aliase+" ");
							 dialog.dismiss();
						 }
						 
					 }
				 }
			}
		}
	}
	/**
	 * Header views are looked up in the inflated headView, not the activity layout, because they
	 * live in the list header.
	 */
	private void initView() {
		xListView = (XListView) findViewById(R.id.xlistview);
		headView = View.inflate(this, R.layout.head_msg_user_data, null);
		footer = View.inflate(this, R.layout.item_listview_footer, null);
		xListView.addFooterView(footer);
		footer.setVisibility(View.GONE);
		//headview
		
		tvName = (TextView) headView.findViewById(R.id.activity_head_title_id);
        ivSex = (ImageView) headView.findViewById(R.id.iv_sex);
       
        tvAge = (TextView) headView.findViewById(R.id.tv_age);
        
        tvTime = (TextView) headView.findViewById(R.id.tv_time);
		//viewpager
		viewPager = (ViewPager) headView.findViewById(R.id.view_pager);
		//更多
		llMore = (LinearLayout) headView.findViewById(R.id.ll_more);
		//相册
		llAlbum = (LinearLayout) headView.findViewById(R.id.ll_album);
		//关注
		llFollow = (LinearLayout) headView.findViewById(R.id.ll_follow);
		//关注星星图标
		ivFollowStar = (ImageView) headView.findViewById(R.id.iv_follow_Star);
		
		tvFollow = (TextView) headView.findViewById(R.id.tv_follow);
		
		//私信
		llTalk =(LinearLayout) headView.findViewById(R.id.ll_talk);
		//圆点
		llPointGroup = (LinearLayout) headView.findViewById(R.id.ll_piontgroup);
		//简介
		tvDesc =  (TextView) headView.findViewById(R.id.tv_desc);
		//菜单
		llMenu = (LinearLayout) headView.findViewById(R.id.ll_menu);
		//space
		ll_space = (LinearLayout) headView.findViewById(R.id.ll_space);
		//判断是不是自己
		if(target_user_id==MyApp.getInstance().getUserId_2()){
			//自己的话就不显示菜单
			llMenu.setVisibility(View.GONE);
		}
		if(!isCommunity){
			llMenu.setVisibility(View.GONE);
		}
		//返回
		headView.findViewById(R.id.return_activity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			      // For MineFriendsActivity callers, result code 1 carries the possibly changed
			      // relation and the row position back to the caller; onKeyDown does the same for
			      // the back key.
			      if(activityClass!=null){
			    	  if(activityClass.equals("MineFriendsActivity")&&targetUser!=null){
			    		  	Intent intent = new Intent();
							intent.putExtra("relation", targetUser.getRelation());
							intent.putExtra("position", position);
							setResult(1, intent);
			    	  }
			      }
				  finish();
			}
		});
		//跳转操作
		toSkip();
		
		 // The dynamic adapter receives isCommunity; dataAdapter is filled later from the detail
		 // response.
		 dynamicAdapter = new MsgUserDataDynamicAdapter(this,isCommunity);
		 dataAdapter = new MsgUserDataAdapter(this);
		 
		 fragmentAapter = new SelsaVanFragmentPageerAdapter(getSupportFragmentManager(), fragments);
		 viewPager.setAdapter(fragmentAapter);
		 xListView.setAdapter(dynamicAdapter);
		 xListView.addHeaderView(headView);
		 //第一个标题的指示器   和文字
		 tvDynamic = (TextView) headView.findViewById(R.id.tv_dynamic);
		 llIndicatorDynamic = (LinearLayout) headView.findViewById(R.id.ll_indicator_dynamic);
		 //第二个标题的指示器   和文字
		 tvUserData = (TextView) headView.findViewById(R.id.tv_user_data);
		 llIndicatorData = (LinearLayout) headView.findViewById(R.id.ll_indicator_data);
		 headView.findViewById(R.id.rl_dynamic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to dynamics swaps the adapter back, resets page and reloads the first
				// page; switching to profile data only swaps the adapter and resets page, since
				// dataAdapter already holds the last loaded User.
				if(beSelectedIndex!=0){
					setActiviesIndicator(0);
					 xListView.setAdapter(dynamicAdapter);
					 beSelectedIndex =0;
					 page=0;
					 postGetDynamic();
				}
			}
		 });
		 headView.findViewById(R.id.rl_user_data).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(beSelectedIndex!=1){
						setActiviesIndicator(1);
						 xListView.setAdapter(dataAdapter);
						 beSelectedIndex =1;
						 page=0;
					}
				}
			 });
		 // The dynamic tab is selected first; isMore is still false here, so the footer shows
		 // until the first dynamic response sets it.
		 setActiviesIndicator(0);
		 xListView.setXListViewListener(new XListView.IXListViewListener() {
				
				@Override
				public void onRefresh() {
					// A refresh reloads only the user detail; the dynamic list is reloaded from
					// that request's success callback.
					page=0;
					postGetUserDetail();
				}
				@Override
				public void onLoadMore() {
				     loadMore(); 
				}
		 });
		 xListView.setPullRefreshEnable(true);
		 // Load-more stays off until a dynamic response returns a full page.
		 xListView.setPullLoadEnable(false);
		
		 xListView.autoRefresh();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回时把关注关系和位置带回上一页
			 if(activityClass!=null){
		    	  if(activityClass.equals("MineFriendsActivity")&&targetUser!=null){
		    		  Intent intent = new Intent();
						intent.putExtra("relation", targetUser.getRelation());
						intent.putExtra("position", position);
						setResult(1, intent);
		    	  }
		      }
            finish();//调用finish()方法，结束本Activity，销毁。
            // Returning false after finish skips super.onKeyDown, so the default back handling
            // does not run as well.
            return false;
        }
		return super.onKeyDown(keyCode, event);
	}

	
	
	private void toSkip() {
		//更多
		llMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//检验是否是黑名单用户
				UserMsgManager.searchBlackList(target_user_id,new SelsaVanMsgListener() {
					@Override
					public void retuenResult(Object data, boolean isError) {
						if (isError == false) {
							if(data!=null&&targetUser!=null){
								//判断是否是黑名单
								boolean inbackList = MyApp.getInstance().hasBlackList(String.valueOf(targetUser.getRc_id()));
								if(inbackList){
									dialog.show(target_user_id,(int) data,targetUser.getRc_id(),1,targetUser.getRelation());
								}else{
									dialog.show(target_user_id,(int) data,targetUser.getRc_id(),0,targetUser.getRelation());
								}
							}
						}
					}
				});
				
			}
		});
		//相册
		llAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MsgUserDataActivity.this,UserMyAlbumActivity.class);
				// Type 1 is passed to the album screen with the viewed user's id.
				intent.putExtra("target_id", target_user_id);
				intent.putExtra("type", 1);
				startActivity(intent);
				
			}
		});
		//关注
		llFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relation 2 is set after cancelling and 1 after following, matching setHeadView,
				// which reads 2 as not followed. Following also requires
				// verificateCommunityMembers to pass; cancelling does not.
				if(isFollow){
					//发送取消关注请求
					
					UserMsgManager.cancelAttentionUser(target_user_id,new SelsaVanMsgListener() {
						@Override
						public void retuenResult(Object data, boolean isError) {
							if (isError == false) {
								T.ShortToast("取消了关注");
								ivFollowStar.setImageResource(R.drawable.guanzhuren);
								tvFollow.setTextColor(getResources().getColor(R.color.font_color2));
								tvFollow.setText("关注");
								if(targetUser!=null){
									targetUser.setRelation(2);
								}
								isFollow=false;
							}
						}
					});
				}else{
					//发送关注请求
					 if(MyApp.getInstance().verificateCommunityMembers(MsgUserDataActivity.this)){
						UserMsgManager.attentionUser(target_user_id, new SelsaVanMsgListener() {
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (isError == false) {
									T.ShortToast("关注成功");
									//如果是关注就改变图标样式
									ivFollowStar.setImageResource(R.drawable.guanzhuren_s);
									tvFollow.setTextColor(getResources().getColor(R.color.font_color2));
									tvFollow.setText("已关注");
									
									if(targetUser!=null){
										targetUser.setRelation(1);
									}
									isFollow=true;
								}
							}
						});
					 }
				}
			}
		});
		//私信
		llTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat opens only after the membership check passes and once targetUser is loaded,
				// using its rc id as the chat user id with chatType 1 and request code 1.
				if(MyApp.getInstance().verificateCommunityMembers(MsgUserDataActivity.this)){
					if(targetUser!=null){
						Intent intent = new Intent();
					    intent.setClass(MsgUserDataActivity.this, ChatActivity.class);
					    intent.putExtra("chatType", 1);
					    intent.putExtra("userId", String.valueOf(targetUser.getRc_id()));
					    intent.putExtra("nickname",targetUser.getNickname());
					    intent.putExtra("headicon",targetUser.getHeadicon());
						startActivityForResult(intent,1);
					}
				}
				
			}
		});
		
	}
	/**
	 * Runs after every successful detail load, so the gallery is rebuilt only when its source
	 * string changed, while text, icons and the follow state are set every time.
	 */
	private void setHeadView(User targetUser) {
		if(targetUser.getNickname()!=null){
			this.tvName.setText(String.valueOf(targetUser.getNickname())+" ");
		}
		//设置性别
		int sex = targetUser.getSex();
        // Sex 0 shows the male icon and colour; every other value shows the female ones.
        if(sex ==0){
        	ivSex.setImageResource(R.drawable.yh_nan);
        	tvAge.setTextColor(getResources().getColor(R.color.nan));
        }else{
	       	ivSex.setImageResource(R.drawable.yh_nv);
        	tvAge.setTextColor(getResources().getColor(R.color.nv));
        }
        
        String age = TimeStampParser.getAge(TimeStampParser.timeStampToDateNorTime(targetUser.getBirth()));
        tvAge.setText(age);
        
        // A login_time of 0 hides the time line entirely.
        if(targetUser.getLogin_time()!=0){
        	tvTime.setVisibility(View.VISIBLE);
        	String strTime = TimeStampParser.getTimeDesc(targetUser.getLogin_time());
        	String strDis="";
        	// Distance is computed only when both coordinates are present; an unparsable
        	// coordinate leaves strDis empty, so the line shows the time alone.
        	if((targetUser.getLatitude()!=null)&(targetUser.getLongitude()!=null)){
        		try{
	        		double xlatitude = MyApp.getInstance().getLatitude();
	        		double xlongitude =   MyApp.getInstance().getLongitude();
	        		double ylatitude = Double.parseDouble(targetUser.getLatitude());
	        		double ylongitude =   Double.parseDouble(targetUser.getLongitude());
	        		float dis =   MyApp.getInstance().getDisanceBylat(xlatitude,xlongitude,ylatitude,ylongitude);
	        		
	        		DecimalFormat df = new DecimalFormat("######0.0");  
	        		// The distance is treated as metres with one decimal: 850 gives "850.0m",
	        		// while 2345 becomes 2.345 and is formatted "2.3km".
	        		if(dis>1000){
	        			dis =  dis/1000;
	        			strDis=df.format(dis)+"km";
	        		}else{
	        			strDis=df.format(dis)+"m";
	        		}
        		}catch (java.lang.NumberFormatException e) {
        			
				}
        	}
        	// The distance is joined to the time with a bullet, except on the current user's own
        	// profile, where only the time shows.
        	if(strDis!=null&&!strDis.trim().equals("")&&(targetUser.getUser_id()!=MyApp.getInstance().getUserId_2())){
        		strDis +="•"+strTime;
        		tvTime.setText(strDis);
        	}else{
        		tvTime.setText(strTime);
        	}
        }else{
        	tvTime.setVisibility(View.GONE);
        }
        //设置背景
		String bgStr = targetUser.getUser_bg();
		// tempBg caches the last background string, so an identical string from a later refresh
		// leaves pages and dots untouched. A new one is split on commas; each entry becomes an
		// 800x800 thumbnail page of PictureFragment type 2, and one dot per page is added. For
		// example, "a,b,c" gives three pages and three dots, the first enabled.
		if(bgStr!=null){
			if(tempBg==null){
				tempBg = bgStr;
				bgs = bgStr.split(",");
				fragments.clear();
			   for(int i=0;i<bgs.length;i++){
			    	//取800x800的缩略图
			    	String smallBg = OssFileUrlParser.parseOssFileUrl(bgs[i], 800, 800);
			    	fragments.add(PictureFragment.newInstance(2,smallBg));
			    }
			   fragmentAapter.setFragments(fragments);
			   llPointGroup.removeAllViews();
			   //添加点
		       setPoint(bgs.length,llPointGroup);
		       viewPager.setCurrentItem(0);
		       fragmentAapter.notifyDataSetChanged();
			}else{
				if(!tempBg.equals(bgStr)){
					tempBg = bgStr;
					bgs = bgStr.split(",");
					fragments.clear();
				   for(int i=0;i<bgs.length;i++){
				    	//取800x800的缩略图
						String smallBg = OssFileUrlParser.parseOssFileUrl(bgs[i], 800, 800);
						fragments.add(PictureFragment.newInstance(2,smallBg));
				    }
				   
				   fragmentAapter.setFragments(fragments);
				   llPointGroup.removeAllViews();
				   //添加点
			       setPoint(bgs.length,llPointGroup);
			       viewPager.setCurrentItem(0);
			        fragmentAapter.notifyDataSetChanged();
				}
			}
		}else{
			// Without a background the head icon becomes the single page, cached in tempIcon the
			// same way; no dots are added and setPoint is not called here.
			if(tempIcon!=null){
				if(!tempIcon.equals(targetUser.getHeadicon())){
					tempIcon = targetUser.getHeadicon();
					fragments.clear();
					String smallBg = OssFileUrlParser.parseOssFileUrl(targetUser.getHeadicon(), 800, 800);
					fragments.add(PictureFragment.newInstance(2,smallBg));
				    fragmentAapter.setFragments(fragments);
				    llPointGroup.removeAllViews();

				}
				
			}else{
				
				tempIcon =targetUser.getHeadicon();
				fragments.clear();
				String smallBg = OssFileUrlParser.parseOssFileUrl(targetUser.getHeadicon(), 800, 800);
				fragments.add(PictureFragment.newInstance(2,smallBg));
			    fragmentAapter.setFragments(fragments);
			    llPointGroup.removeAllViews();
				
			}
		}
		
		
		//设置简介
  	    if(targetUser.getDesc()!=null){
  	    	this.tvDesc.setText(targetUser.getDesc());
  	    }
  	   //判断是否关注
  	   if(targetUser.getRelation()==2){
  		   ivFollowStar.setImageResource(R.drawable.guanzhuren);
		   tvFollow.setTextColor(getResources().getColor(R.color.font_color2));
		   tvFollow.setText("关注");
		   isFollow=false;
  	   }else{
  		   ivFollowStar.setImageResource(R.drawable.guanzhuren_s);
		   tvFollow.setTextColor(getResources().getColor(R.color.font_color2));
		   tvFollow.setText("已关注");
		   isFollow=true;
  	   }
  	   
  	   // Reattached on every call. The selected index is folded by bgs.length, and the dot at
  	   // lastPosition, which starts at 0 to match setPoint's first enabled dot, is disabled only
  	   // if it still exists. For example, after a rebuild with fewer images, an out-of-range
  	   // lastPosition is skipped.
  	   viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
  		   
  		 @Override
  		 public void onPageSelected(int position) {
  		    	position = position % bgs.length;
  		    	llPointGroup.getChildAt(position).setEnabled(true);
			    if(lastPosition<llPointGroup.getChildCount()){
			    	llPointGroup.getChildAt(lastPosition).setEnabled(false);
			    }
			    lastPosition=position;
  		 }
  		  
		@Override
		  public void onPageScrolled(int arg0, float arg1, int arg2) {
		  }
		  
		@Override
		  public void onPageScrollStateChanged(int position) {
		 }
		  
       });
	}
	
	 /**
	  * Index 0 selects dynamics: highlighted title, pull refresh on, spacer shown and footer shown
	  * only when isMore is false. Index 1 selects profile data with refresh off and the spacer and
	  * footer hidden. Other values change nothing.
	  */
	 private void setActiviesIndicator(int index) {
		 if(index == 0){
			 tvDynamic.setTextColor(getResources().getColor(R.color.font_color4));
			 llIndicatorDynamic.setBackgroundColor(getResources().getColor(R.color.activied_indicator));
			 tvUserData.setTextColor(getResources().getColor(R.color.font_color1));
			 llIndicatorData.setBackgroundColor(getResources().getColor(R.color.normal_indicator));
			 xListView.setPullRefreshEnable(true);
			 ll_space.setVisibility(View.VISIBLE);
			 if(!isMore){
				 footer.setVisibility(View.VISIBLE);
			 }else{
				footer.setVisibility(View.GONE);
			 }
			 
		 }else if(index ==1){
			 tvDynamic.setTextColor(getResources().getColor(R.color.font_color1));
			 llIndicatorDynamic.setBackgroundColor(getResources().getColor(R.color.normal_indicator));
			 tvUserData.setTextColor(getResources().getColor(R.color.font_color4));
			 llIndicatorData.setBackgroundColor(getResources().getColor(R.color.activied_indicator));
			 xListView.setPullRefreshEnable(false);
			 ll_space.setVisibility(View.GONE);
			 footer.setVisibility(View.GONE);
			 
		 }
	 }
	 
	 //上一个圆点位置
		private int lastPosition;
		private String[] bgs;
		private String tempIcon=null;
		private String tempBg=null;
		private boolean isMore=false;
	    /**
	     * Adds one dot per page with a right margin of 20 and the selector background; only the
	     * first is enabled.
	     */
	    private void setPoint(int listSize,LinearLayout llPoint) {
			for(int i=0;i<listSize;i++){
				ImageView point = new ImageView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.rightMargin=20;
				point.setLayoutParams(layoutParams);
				//加载drawable
				point.setBackgroundResource(R.drawable.point_small_bg_selector);
				if(i==0){
					point.setEnabled(true);
				}else{
					point.setEnabled(false);
				}
				llPoint.addView(point);
			}
			//请求数据
			postGetDynamic();
		}
	     
	    private void postGetUserDetail(){
			AjaxParams params = new AjaxParams();
			String url=null;
			// A non-null rc id switches both the parameter name and the endpoint to the rc-id
			// lookup.
			if(target_user_rcid==null){
				params.put("target_user_id",String.valueOf(target_user_id));
				url="http://app.server.example/SelsaVanAppServer/user/getUserDetail";
			}else{
				params.put("target_rc_id",target_user_rcid);
				url="http://app.server.example/SelsaVanAppServer/user/getUserDetailByRcID";
			}
			// The shared api client's cancleTask is called before every post in this class.
			MyApp.getApiClient().cancleTask();
			MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
				@Override
				protected void onMySuccess(String result) {
					JSONObject jsonResult = JSON.parseObject(result);
					int code = jsonResult.getIntValue("code");
					// On a non-zero code the server message is shown, and the overlay and refresh
					// spinner are stopped here because no dynamic request follows.
					if(code ==0){
						String data = jsonResult.getString("data");
						targetUser = JSON.parseObject(data, User.class);
						setHeadView(targetUser);
						// When the page was opened by rc id, target_user_id starts as 0 and is
						// taken from the response, so later dynamic, follow and album requests use
						// the real id.
						if(target_user_id==0){
							target_user_id=targetUser.getUser_id();
						}
						postGetDynamic();
						dataAdapter.setData(targetUser);
					}else{
						//隐藏进度dialog
						loadDlg.dismiss();
						xListView.stopRefresh();
						String msg = jsonResult.getString("msg");
						T.ShortToast(msg);
					}
					
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					//隐藏进度dialog
					loadDlg.dismiss();
					xListView.stopRefresh();
				}
			});
        }
	    
	    /**
	     * Loads page `page` and replaces the list. For example, page 0 returning 20 items enables
	     * load-more, sets isMore and moves page to 1; 12 items disable load-more, show the footer
	     * and leave page at 0.
	     */
	    private void postGetDynamic(){
			AjaxParams params = new AjaxParams();
			params.put("target_user_id",String.valueOf(target_user_id));
			params.put("page",String.valueOf(page));
			params.put("row",String.valueOf(row));
			MyApp.getApiClient().cancleTask();
			MyApp.getApiClient().post("http://app.server.example/SelsaVanAppServer/mine/getDynamic", params, new BaseAjaxCallBack<String>() {
				@Override
				protected void onMySuccess(String result) {
					xListView.stopRefresh();
					   //隐藏进度dialog
					loadDlg.dismiss();
					JSONObject jsonResult = JSON.parseObject(result);
					int code = jsonResult.getIntValue("code");
					if(code ==0){
						String data = jsonResult.getString("data");
						List<DynamicModel> datas = JSON.parseArray(data, DynamicModel.class);
						if(datas.size()>=row){
							xListView.setPullLoadEnable(true);
							isMore=true;
							page++;
							footer.setVisibility(View.GONE);
						}else{
							xListView.setPullLoadEnable(false);
							isMore=false;
							footer.setVisibility(View.VISIBLE);
						}
						dynamicList.clear();
						dynamicList.addAll(datas);
						dynamicAdapter.setData(dynamicList);
					}else{
						String msg = jsonResult.getString("msg");
						T.ShortToast(msg);
					}
					
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					xListView.stopRefresh();
					loadDlg.dismiss();
				}
			});
	    }
	    
	    /**
	     * Requests the current page and appends it; page advances only on a full page of row
	     * items. An empty result leaves the list unchanged, and isMore and the footer are not
	     * touched.
	     */
	    private void loadMore(){
	    	    AjaxParams params = new AjaxParams();
	    		params.put("target_user_id",String.valueOf(target_user_id));
	    		params.put("page",String.valueOf(page));
	    		params.put("row",String.valueOf(row));
	    		MyApp.getApiClient().cancleTask();
	    		MyApp.getApiClient().post("http://app.server.example/SelsaVanAppServer/mine/getDynamic", params, new BaseAjaxCallBack<String>() {
	    			@Override
	    			protected void onMySuccess(String result) {
	    				// The load-more spinner is stopped on success and on failure.
	    				xListView.stopLoadMore();
	    				JSONObject jsonResult = JSON.parseObject(result);
	    				int code = jsonResult.getIntValue("code");
	    				if(code ==0){
	    					String data = jsonResult.getString("data");
	    					List<DynamicModel> datas = JSON.parseArray(data, DynamicModel.class);
	    					if(datas.size()>=row){
	    						xListView.setPullLoadEnable(true);
	    						page++;
	    					}else{
	    						xListView.setPullLoadEnable(false);
	    					}
	    					if(datas.size()!=0){
	    						dynamicList.addAll(datas);
	    						dynamicAdapter.setData(dynamicList);
	    					}
	    				}else{
	    					String msg = jsonResult.getString("msg");
	    					T.ShortToast(msg);
	    				}
	    				
	    			}
	    			@Override
	    			public void onFailure(Throwable t, int errorNo, String strMsg) {
	    				super.onFailure(t, errorNo, strMsg);
	    				xListView.stopLoadMore();
	    			}
	    		});
			
		}
   
  
}
