/*
 * Shows one album photo with its comment thread: a header with the uploader, the photo and praise
 * and comment counts, then a paged comment list, with a bottom menu for praising and an emoji
 * keyboard for writing. Opening the screen auto-refreshes the list; the refresh loads the photo
 * title, which rebuilds the header, which then reloads the first comment page. Both reads and the
 * write paths (post, praise, delete) update the shared photoTitle counts and the comments list in
 * place. The page counter advances only when the server returns a full page. Leaving through the
 * back arrow or the back key returns the photo id to the caller.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.AlbumCommentAdapter;
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.ReportDialog;
import com.selsavan.dialog.ViewLoadingDialog;
import com.selsavan.fragment.ExpressionFirstClassifyFragment;
import com.selsavan.interfaces.PopListener;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.AlbumCommentModel;
import com.selsavan.model.AlbumSubCommentModel;
import com.selsavan.model.PhotoTitleModel;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.msgs.PhotoMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CommentPopup;
import com.selsavan.widgets.KeyboardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片评论详情界面
 */

public class AlbumCommentDetialActivity   extends EmBaseActivity {
	
	/**
	 * Holds, in position order, the pull-refresh header, headView, one row per comment, and the
	 * footer.
	 */
	private     XListView      xListView;
	private     View           headView;
	private     AlbumCommentAdapter   commentAdapter;
	/**
	 * Replaced by each first-page load, and appended to by load-more and by a successful post;
	 * click positions index into this list.
	 */
	private    List<AlbumCommentModel>    comments   = new   ArrayList<AlbumCommentModel>();

	
	/**
	 * Overwritten by postPhotoSubComment with the server's sub-comment list.
	 */
	private     List<AlbumSubCommentModel>   subComments   = new  ArrayList<AlbumSubCommentModel>();
	
	
	/**
	 * Starts as an empty model so the first setHeadView call, made before any title has loaded,
	 * has an object to read.
	 */
	private  PhotoTitleModel    photoTitle     = new  PhotoTitleModel();
	
	/**
	 * Zero-based index of the next comment page to request; reset to 0 before every first-page
	 * reload.
	 */
	private    int   page  = 0;
	/**
	 * Page size; a response with at least this many items is treated as a full page, so another
	 * page may exist.
	 */
	private    int   row   = 20;
	/**
	 * Sent as child_row with every comment-page request.
	 */
	private    int    child_row  = 20;
	
	private     long    album_id;
	private     long    photo_id;
	
	private     AlbumCommentModel    comentItem;
	
	private  int   is_praise  ;//1 显示点赞
	private  int   is_comment ;//1 显示评论
	
	
	private  ImageView     ivIcon;
	private  TextView      tvUserName;
	private  TextView      tvPublishTime;
	private  TextView      tvPhotoCount;
	private  TextView      tvAlbumName;
	private  ImageView     ivPhoto;
	private  TextView      tvCommentCount;
	private  TextView      tvPraiseCount;
	private  RelativeLayout   rl_no_comment;
    private   RelativeLayout  rlBottomMenu;
    // 表情选择Viewpager
 	private ViewPager expressionViewPager;
    private RCFragmentPageAdapter   rcPageAdapter;
 	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private   KeyboardView        keyboardView;
	
	private   ImageView              iv_view;
	private   ImageView              ivDianzan;
	
	 /**
	  * True while the bottom menu is showing, false while the keyboard is open; the overlay touch
	  * handler uses it to switch back.
	  */
	 private  Boolean     isShow = true;
	 
	 private   CommentPopup   commentPopup ;
	 private   long         comment_id ;
	 private   long      parent_id  = 0;
	 private   long      target_user_id =0;
	
	 private    View   footer;
	 
	 private  FrameLayout   rootView;
	 private  ViewLoadingDialog  loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_album_comment_detail_activity);
		
		// Missing extras default to 0, so is_praise and is_comment hide their controls unless the
		// caller passes 1.
		album_id   = getIntent().getLongExtra("album_id", 0);
		photo_id   = getIntent().getLongExtra("photo_id", 0);
		is_praise  = getIntent().getIntExtra("is_praise", 0);
		is_comment = getIntent().getIntExtra("is_comment", 0);
		
		rootView = (FrameLayout)findViewById(R.id.rootView);
		// The dialog is dismissed only in postPhotoTitle's success and failure callbacks, so the
		// first title load is what hides it.
		loadingDialog = new ViewLoadingDialog(this, rootView);
		loadingDialog.show();
		
		
		initView();
		
		// Routes through setResult so the caller receives photo_id, as with the back key.
		findViewById(R.id.iv_back_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult();
			}
		});
		
	}
	
	@Override
		public void onBackPressed() {
			setResult();
		}
	
	private  void      initView(){
		xListView  = (XListView)findViewById(R.id.xlv_album);
		// Inflated without a parent because the list attaches it as a header.
		headView   = LayoutInflater.from(this).inflate(R.layout.head_album_photo_detail, null);
		footer   = LayoutInflater.from(this).inflate(R.layout.item_listview_footer, null);
		// Header and footer are added before setAdapter, the order ListView requires on older
		// Android releases.
		xListView.addHeaderView(headView);
		
		xListView.addFooterView(footer);
		
		// These views are looked up before setHeadView, because setHeadView sets the praise icon's
		// image.
		rlBottomMenu  =  (RelativeLayout)findViewById(R.id.rl_bottom_menu);
		iv_view       =  (ImageView)findViewById(R.id.iv_view);
		ivDianzan     =  (ImageView)findViewById(R.id.iv_dianzan);
		// This first pass fills the header from the empty model and also issues a first-page
		// comment request.
		setHeadView();
		
		commentAdapter    = new  AlbumCommentAdapter(this, photo_id, album_id);
		xListView.setAdapter(commentAdapter);
		
		keyboardView = (KeyboardView)findViewById(R.id.keyboard_view_id);
		expressionViewPager = keyboardView.getViewPager();
		
		    fragments.clear();
		    // A single emoji page, bound to the keyboard's own edit text so that chosen emoji go
		    // straight into the draft.
		    fragments.add(new   ExpressionFirstClassifyFragment(keyboardView.getPasteEditText()));
			rcPageAdapter = new RCFragmentPageAdapter(
					getSupportFragmentManager(), fragments);
			expressionViewPager.setAdapter(rcPageAdapter);
			
			expressionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int arg0) {
					
				}
			});
		
        keyboardView.setOnSelsavanListener(new    SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				// The keyboard callback carries the typed text; text that is empty after trimming
				// is not posted.
				if(!isError){
					String  content  = (String)data;
					if(!TextUtils.isEmpty(content.trim())){
						// A comment sent from the keyboard is top-level: parent 0, and the photo
						// owner as target user.
						postCommentPhoto(content, 0,photoTitle.getUser_id());
					}
				}
			}
		});
		
		xListView.setXListViewListener(new  XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh restarts from page 0 by reloading the title; setHeadView then
				// reloads the comments.
				page  = 0;
				postPhotoTitle();
			}

			@Override
			public void onLoadMore() {
				  loadMoreComment();
			}
		});
		
		xListView.setPullRefreshEnable(true);
		// Load-more stays disabled until a response fills a whole page of row items.
		xListView.setPullLoadEnable(false);
		// Triggers onRefresh, which starts the title, header and comments chain on open.
		xListView.autoRefresh();
		
		rlBottomMenu.setVisibility(View.VISIBLE);
		keyboardView.setVisibility(View.GONE);
		iv_view.setVisibility(View.GONE);
		// The praise button appears only when the caller passes is_praise 1.
		if(is_praise==1){
			ivDianzan.setVisibility(View.VISIBLE);
		}else{
			ivDianzan.setVisibility(View.GONE);
		}
		// This closes the screen with finish alone, without the result that setResult sends.
		rlBottomMenu.findViewById(R.id.iv_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivDianzan.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praiseEvent();
			}
		});
		findViewById(R.id.iv_fenxiang).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				T.ShortToast("分享");
			}
		});
		if (is_comment==1){
			findViewById(R.id.iv_pinlun).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.iv_pinlun).setVisibility(View.GONE);
		}
		findViewById(R.id.iv_pinlun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the keyboard shows the overlay; the overlay's next touch-down restores
				// the bottom menu.
				isShow = false ;
				rlBottomMenu.setVisibility(View.GONE);
				keyboardView.setVisibility(View.VISIBLE);
				iv_view.setVisibility(View.VISIBLE);
			}
		});
		
		   commentPopup = new CommentPopup(this, 
				   new  PopListener() {
					@Override
					public void retuenResult(Object data, int itemId) {
						// Items 1 and 2 receive a comment id as a Long; items 3 and 5 receive the
						// whole AlbumCommentModel. No other item ids are handled.
						switch (itemId) {
						case 1://举报
							 if(data!=null){
								 commentId  = (Long)data;
								 reportDialog  = new  ReportDialog(AlbumCommentDetialActivity.this,
											new ReportDialogListener() {
										@Override
										public void setting(int reason_id, int positon) {
											// Sends the report for the stored commentId with the
											// chosen reason and an empty text.
											CommonMsgManager.postRepost(11,
													commentId, reason_id, "", new SelsaVanMsgListener() {
														@Override
														public void retuenResult(Object data, boolean isError) {
															if(!isError){
																T.ShortToast("举报成功");
															}
														}
													});
										}
									});
								 reportDialog.show();
							 }
							break;
						case  2://移除
							if(data!=null){
								commentId = (Long)data;
								PhotoMsgManager.delPhotoComment(commentId, album_id, new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object data, boolean isError) {
										if(!isError){
											  // The count is decreased only from 1 or more, so it
											  // never shows a negative number.
											  if(photoTitle.getComment_count()>=1){
												  photoTitle.setComment_count(photoTitle.getComment_count()-1);
												  tvCommentCount.setText(photoTitle.getComment_count()+"评论");
											  }
											  // The list reloads from page 0, so the deleted row
											  // is gone without any local removal.
											  page = 0;
											  postGetPhotoComment();
										}
									}
								});
							}
							break;
							
						case  3://私信
							if(data!=null){
								comentItem = (AlbumCommentModel)data;
								Intent   intent  =new Intent();
								intent.setClass(AlbumCommentDetialActivity.this, ChatActivity.class);
								intent.putExtra("chatType", 1);
								// Chat is addressed by the commenter's rc_id, passed as a string.
								intent.putExtra("userId", String.valueOf(comentItem.getRc_id()));
								intent.putExtra("nickname", comentItem.getNickname());
								intent.putExtra("headicon", comentItem.getHeadicon());
								startActivityForResult(intent, 1);
							}
							break;
							
						case  5://详情
							if(data!=null){
								comentItem = (AlbumCommentModel)data;
								Intent  intent  =  new  Intent();
								intent.setClass(AlbumCommentDetialActivity.this, PhotoCommentDetailActivity.class);
								intent.putExtra("comment",comentItem);
								intent.putExtra("photo_id",photo_id);
								intent.putExtra("album_id",album_id);
								intent.putExtra("is_comment",is_comment);
								startActivityForResult(intent, 1);
							}
						}
					}
				});
		   
		   // Full-screen overlay, shown while the keyboard or the popup is open, that closes both
		   // on touch-down.
		   iv_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case  MotionEvent.ACTION_DOWN:
					if(!isShow){
						 rlBottomMenu.setVisibility(View.VISIBLE);
						 keyboardView.setVisibility(View.GONE);
						 iv_view.setVisibility(View.GONE);
						 isShow = true ;
					}
					if(commentPopup.getPopupWindow()!=null){
						if (commentPopup.getPopupWindow().isShowing()) {
							commentPopup.getPopupWindow().dismiss();
						} 
					}
					break;	
			    default	:
			      break;
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});
		   
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				//前两项为列表头部
				if(arg2>=2 && arg2-2<comments.size()){
					iv_view.setVisibility(View.VISIBLE);
					commentPopup.show(arg1.findViewById(R.id.btn_comment_id), comments.get(arg2-2));
				}
			}
		});
		
		
		
		
	}
	
	
	private void praiseEvent(){
		// The server call does not return a new count; on success the local count and icon are
		// flipped from the current mypraise flag.
		PhotoMsgManager.praisePhoto(photo_id,album_id, new  SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				if(!isError){
					// Example: 3 praises with mypraise 0 become 4 with mypraise 1; a second tap
					// brings them back to 3 and 0.
					if(photoTitle.getMypraise()==0){
						  photoTitle.setPraise_count(photoTitle.getPraise_count()+1);
						  tvPraiseCount.setText(photoTitle.getPraise_count()+"赞");
						  photoTitle.setMypraise(1);
						  ivDianzan.setImageResource(R.drawable.d_dianzan_s);
					}else{
						 photoTitle.setPraise_count(photoTitle.getPraise_count()-1);
						 tvPraiseCount.setText(photoTitle.getPraise_count()+"赞");
						 photoTitle.setMypraise(0);
						 ivDianzan.setImageResource(R.drawable.d_dianzan);
					}
				}
			}
		});
	}
	
	private void   setHeadView(){
		ivIcon   = (ImageView)headView.findViewById(R.id.iv_icon);
		tvUserName  = (TextView)headView.findViewById(R.id.tv_user_name);
		tvPublishTime = ( TextView)headView.findViewById(R.id.tv_publish_time);
		tvPhotoCount  = (TextView)headView.findViewById(R.id.tv_photo_count);
		tvAlbumName   = (TextView)headView.findViewById(R.id.tv_album_name);
		ivPhoto       = (ImageView)headView.findViewById(R.id.iv_photo);
		tvCommentCount = (TextView)headView.findViewById(R.id.tv_comment_count);
		tvPraiseCount  = (TextView)headView.findViewById(R.id.tv_praise_count);
		rl_no_comment  = (RelativeLayout)headView.findViewById(R.id.rl_no_comment);
		
		// The avatar and photo load only when a non-blank URL is present, so the empty initial
		// model leaves both images unset.
		String ivIconUrl = photoTitle.getHeadicon();
		if(ivIconUrl!=null && !ivIconUrl.trim().equals("")){
		  String url = OssFileUrlParser.parseOssFileUrl(ivIconUrl, 1000, 1000);
		  MyApp.getCCBmp().display(ivIcon, url);	
		}
		tvUserName.setText(photoTitle.getNickname());
		String strTime = TimeStampParser.getTimeDesc(photoTitle.getCreate_time());
		tvPublishTime.setText(strTime);
		tvPhotoCount.setText("上传"+photoTitle.getGroup_count()+"张照片到:  ");
		tvAlbumName.setText(photoTitle.getAlbum_name());
		
		String ivPhotoUrl = photoTitle.getPhoto_img();
		if(ivPhotoUrl!=null && !ivPhotoUrl.trim().equals("")){
			String url = OssFileUrlParser.parseOssFileUrl(ivPhotoUrl, 800, 800);
			MyApp.getCCBmp().display(ivPhoto, url);
		}
		
		
		// When either flag is not 1, the shared separator tv1 is hidden along with that counter.
		if(is_praise==1){  //1 显示点赞
			tvPraiseCount.setText(photoTitle.getPraise_count()+"赞");
		}else{
			tvPraiseCount.setVisibility(View.GONE);
			headView.findViewById(R.id.tv1).setVisibility(View.GONE);
		}
		
		if(is_comment==1){
			tvCommentCount.setText(photoTitle.getComment_count()+"评论");
		}else{
			tvCommentCount.setVisibility(View.GONE);
			headView.findViewById(R.id.tv1).setVisibility(View.GONE);
		}
		
        // The icon follows mypraise, so after each title load it shows whether the user has
        // already praised.
        if(photoTitle.getMypraise()==0){
			ivDianzan.setImageResource(R.drawable.d_dianzan);
		}else{
			ivDianzan.setImageResource(R.drawable.d_dianzan_s);
		}
        // Every header rebuild also reloads the first comment page, which is how a refresh reaches
        // the comments.
        page = 0;
        postGetPhotoComment();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//获取图片详情
		private void   postPhotoTitle(){
			// Loads the photo's header data; a success with code 0 replaces photoTitle and
			// rebuilds the header.
			AjaxParams   params  = new  AjaxParams();
			params.put("photo_id", String.valueOf(photo_id));
			MyApp.getApiClient().cancleTask();
			MyApp.getApiClient().post("http://app.example/AppServer/photo/getPhotoTitle", params,
				   new BaseAjaxCallBack<String>() {
				@Override
				protected void onMySuccess(String result) {
					loadingDialog.dismiss();
					JSONObject  jsonResult = JSON.parseObject(result);
					int code = jsonResult.getIntValue("code");
					// A nonzero code keeps the previous photoTitle and shows the server's msg.
					if(code == 0){
						String  data  = jsonResult.getString("data");
						photoTitle   = JSON.parseObject(data, PhotoTitleModel.class);
						setHeadView();
					}else{
						String msg  = jsonResult.getString("msg");
						T.ShortToast(msg);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					loadingDialog.dismiss();
					T.ShortToast("网络异常");
				}
				
			});
		}
		
		
	//获取评论
		private void   postGetPhotoComment(){
			AjaxParams  params  =new AjaxParams();
			params.put("photo_id", String.valueOf(photo_id));
			params.put("page", String.valueOf(page));
			params.put("row",  String.valueOf(row));
			params.put("child_row",  String.valueOf(child_row));
			MyApp.getApiClient().cancleTask();
			MyApp.getApiClient().post("http://app.example/AppServer/photo/getPhotoComment", params,
					new  BaseAjaxCallBack<String>() {
				@Override
				protected void onMySuccess(String result) {
					// Ends the pull-refresh animation before parsing, so it stops on server errors
					// too.
					xListView.stopRefresh();
					JSONObject  jsonResult  = JSON.parseObject(result);
					int  code = jsonResult.getIntValue("code");
					if(code==0){
						String dataStr = jsonResult.getString("data");
						List<AlbumCommentModel>   datas    = JSON.parseArray(dataStr, AlbumCommentModel.class);
						// The no-comment notice lives inside the header and is shown only when the
						// first page is empty.
						if(datas.size()==0){
							rl_no_comment.setVisibility(View.VISIBLE);
						}else{
						    rl_no_comment.setVisibility(View.GONE);
						}
						// Example: 20 items with row 20 move page from 0 to 1 and enable
						// load-more; 7 items leave page at 0 and disable it.
						if(datas.size()>=row){
						    xListView.setPullLoadEnable(true);
						    page  = page+1;
						}else{
							xListView.setPullLoadEnable(false);
						}
						// The first page replaces the whole list, which drops older pages and any
						// locally added rows.
						comments  = datas;
						commentAdapter.setDatas(comments,is_comment);
					}else{
						String msg  = jsonResult.getString("msg");
						T.ShortToast(msg);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					T.ShortToast("网络异常");
					xListView.stopRefresh();
				}
			});
		}
	
	
	// 加载更多评论
	private void   loadMoreComment(){
		   AjaxParams    params  = new  AjaxParams();
		   params.put("photo_id", String.valueOf(photo_id));
		   // Requests the page that the last full response advanced to.
		   params.put("page", String.valueOf(page));
		   params.put("row",  String.valueOf(row));
		   params.put("child_row",  String.valueOf(child_row));
		   MyApp.getApiClient().cancleTask();
		   MyApp.getApiClient().post("http://app.example/AppServer/photo/getPhotoComment", params,
				   new  BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						xListView.stopLoadMore();
						JSONObject  jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if(code==0){
							String dataStr  = jsonResult.getString("data");
							List<AlbumCommentModel>   datas  = JSON.parseArray(dataStr, AlbumCommentModel.class);
							// The same full-page rule as the first load: page advances only when
							// at least row items arrive.
							if(datas.size()>=row){
								xListView.setPullLoadEnable(true);
								page  = page+1;
							}else{
							    xListView.setPullLoadEnable(false);
							}
							// Later pages are appended to the existing list rather than replacing
							// it.
							comments.addAll(datas);
							commentAdapter.setDatas(comments, is_comment);
						}else{
							String msg  = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						T.ShortToast("网络异常");
						xListView.stopLoadMore();
					}
			    });
	}
		
		
	//子评论
		private void postPhotoSubComment(long  comment_id){
			// Uses the same endpoint as the comment list, adds comment_id, and shares the screen's
			// page and row values.
			AjaxParams   params   = new  AjaxParams();
			params.put("photo_id", String.valueOf(photo_id));
			params.put("comment_id", String.valueOf(comment_id));
			params.put("page", String.valueOf(page));
			params.put("row", String.valueOf(row));
			MyApp.getApiClient().cancleTask();
			MyApp.getApiClient().post("http://app.example/AppServer/photo/getPhotoComment",params,
					new  BaseAjaxCallBack<String>() {
				@Override
				protected void onMySuccess(String result) {
					JSONObject  jsonResult = JSON.parseObject(result);
					int code  = jsonResult.getIntValue("code");
					if(code==0){
						String  datas  = jsonResult.getString("data");
						 // Each success replaces subComments with the parsed list.
						 subComments  = JSON.parseArray(datas, AlbumSubCommentModel.class);
					}else{
						String msg  = jsonResult.getString("msg");
						T.ShortToast(msg);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					T.ShortToast("网络异常");
				}
			});
		}
		/**
		 * Set from the popup: commentId holds the target of the latest report or delete, and
		 * reportDialog holds the latest report dialog.
		 */
		private  ReportDialog   reportDialog;
		private  long   commentId;
		
		
			//评论图片
			private void   postCommentPhoto(String content,long parent_id,long target_user_id){
				// Posts a comment with the given parent and target user.
				AjaxParams params  = new  AjaxParams();
				params.put("content", content);
				params.put("album_id", String.valueOf(album_id));
				params.put("photo_id", String.valueOf(photo_id));
				params.put("parent_id", String.valueOf(parent_id));
				params.put("target_user_id", String.valueOf(target_user_id));
				MyApp.getApiClient().cancleTask();
				MyApp.getApiClient().post("http://app.example/AppServer/photo/commentPhoto",params, 
						new  BaseAjaxCallBack<String>() {
							@Override
							protected void onMySuccess(String result) {
								JSONObject jsonResult  =  JSON.parseObject(result);
								int code    = jsonResult.getIntValue("code");
								if(code==0){
									String data  = jsonResult.getString("data");
									AlbumCommentModel  nextComment =  JSON.parseObject(data, AlbumCommentModel.class);
									// The new comment is shown at once, then replaced by the
									// reload below.
									comments.add(nextComment);
									commentAdapter.setDatas(comments, is_comment);
									// The draft is cleared only after the server accepts the
									// comment, so a failed post keeps the text.
									keyboardView.clear();
									photoTitle.setComment_count(photoTitle.getComment_count()+1);
									tvCommentCount.setText(photoTitle.getComment_count()+"评论");
									// The first page is reloaded from the server, so the list
									// matches its order and paging.
									page = 0;
									postGetPhotoComment();
								}else{
									T.ShortToast(jsonResult.getString("msg"));
								}
							}
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								T.ShortToast("网络异常");
							}
				});
			}
			
			/**
			 * Sends result code 1 with activityClass and photo_id, then finishes.
			 */
			private   void   setResult(){
				Intent intent = new Intent();
			    Bundle  bundle =new Bundle();
			    bundle.putString("activityClass", "AlbumCommentDetialActivity");
			    bundle.putLong("photo_id", photo_id);
			    intent.putExtras(bundle);
				setResult(1, intent);
			    finish();
			}
			/**
			 * Gives other components access to this screen's keyboard view.
			 */
			public   KeyboardView  getKeyboard(){
				return keyboardView;
			}
			/**
			 * Stores the parent id in the field; postCommentPhoto takes its parent from its own
			 * argument.
			 */
			public void setParentId(long  parent_id){
				this.parent_id = parent_id;
			}
			
			public  void  setTargetId(long  target_user_id){
				this.target_user_id  = target_user_id;
			}
	
}
