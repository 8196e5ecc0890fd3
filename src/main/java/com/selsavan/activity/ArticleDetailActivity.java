/*
 * Shows one item with its comment thread, in one of three modes picked by the "type" intent extra:
 * "news" for a community news item, "dynamic" for a user post, and any other value for a circle or
 * activity post chosen by post_random. onCreate reads the intent, builds the header and list, and
 * wires the keyboard, the comment popup and the dialogs. It then starts the list's auto-refresh,
 * which reloads the header model and the first comment page, while load-more fetches the next
 * page. Every comment loader first asks for sort_type 1 and, once a batch comes back shorter than
 * commentcount, switches to sort_type 0 and appends that result; page, sort_type and op are fields
 * shared by these loaders. Praise, comment, report, delete and collection requests change the
 * local model and header labels only when their callback reports no error, and leaving the screen
 * returns result code 1 with an activityClass extra.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.selsavan.R;
import com.selsavan.adapter.CommentAdapter;
import com.selsavan.adapter.DynamicCommentAdapter;
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.DeleteNewsDialog;
import com.selsavan.dialog.MoreDialog;
import com.selsavan.dialog.PraiseDialog;
import com.selsavan.dialog.ReportDialog;
import com.selsavan.dialog.ShareSdkDialog;
import com.selsavan.dialog.ViewLoadingDialog;
import com.selsavan.fragment.ExpressionFirstClassifyFragment;
import com.selsavan.interfaces.DialogListener;
import com.selsavan.interfaces.PopListener;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.ArticalItem;
import com.selsavan.model.Comment;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.DynamicComment;
import com.selsavan.model.DynamicModel;
import com.selsavan.model.EmArtical;
import com.selsavan.model.EmArticalPost;
import com.selsavan.model.Post;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.msgs.CommunityNewsMsgManager;
import com.selsavan.msgs.DynamicMsgManager;
import com.selsavan.msgs.PostMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CommentPopup;
import com.selsavan.widgets.KeyboardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one model is in use per mode: post for post and news modes, dynamic for dynamic mode; the
 * other stays null.
 */
public class ArticleDetailActivity extends EmBaseActivity {

	private View listViewfooter;
	/**
	 * Inflated once in onCreate and added as the list header; setHeadView and postGetNews look up
	 * every header widget inside it, so it must exist before either runs.
	 */
	private View headView;
	/**
	 * Used only in post mode; news and dynamic modes use dynamicCommentAdapter instead, so
	 * whichever adapter the mode does not use stays null.
	 */
	private CommentAdapter commentAdapter;
	/**
	 * Shared by news and dynamic modes; the third constructor argument is 1 for news and 0 for
	 * dynamic.
	 */
	private DynamicCommentAdapter dynamicCommentAdapter;
	private XListView xlistView;
	private KeyboardView keyBoardView;
	private ViewPager expressionViewPager;
	private RCFragmentPageAdapter rcPageAdapter;
	/**
	 * Pages of the keyboard's expression ViewPager; onCreate clears it and adds a single page.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Comment rows of post mode: replaced by each first-page load and appended to by the hot and
	 * load-more requests; item clicks index it with list position minus two.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private List<ArticalItem> articalItems = new ArrayList<ArticalItem>();
	/**
	 * Holders for the image and description rows built in the header; cleared together with
	 * llArticalContent's children so a repeated setHeadView does not leave stale entries behind.
	 */
	private List<ViewHolder> holders =  new ArrayList<ViewHolder>();
	
	/**
	 * Id of the comment last picked in the popup; it is stored before the report dialog opens so
	 * the dialog's later callback reports that comment.
	 */
	private long commentId = 0L;
	/**
	 * Praise button in the bottom menu; its icon switches between d_dianzan and d_dianzan_s to
	 * mirror the current user's praise state.
	 */
	private ImageView ivDianzan;

	/**
	 * Filled from the "post" extra when hasload is false, from getPostDetail otherwise, and in
	 * news mode from postGetNews; it is null until one of these sets it, which is why most
	 * handlers check it first.
	 */
	private Post post;
	/**
	 * Id of the post or dynamic whose comments are loaded: taken from the passed model when
	 * hasload is false, otherwise from the postid extra.
	 */
	private long post_id;
	/**
	 * Shown at the start of onCreate over rootView and closed by the first reply, success or
	 * failure, of loadFirstData, loadFirstDynamic or postGetNews.
	 */
	private ViewLoadingDialog loadingDialog;
	private FrameLayout rootView;
	/**
	 * News mode only: id from the intent, used to fetch the news item, its comments and its
	 * praise.
	 */
	private long community_news_id;   
	/**
	 * Passed on to CommunityNewsActivity when the news shortcut is tapped.
	 */
	private String communityName;
	private MoreDialog moreDialog;
	private ReportDialog reportDialog;
	/**
	 * Report code for the comment picked in the popup; set from the mode just before the report
	 * dialog is built and read when the user chooses a reason.
	 */
	private int repostType;

	private LinearLayout llArticalContent;//显示贴子的内容的容器
	/**
	 * Bottom bar holding the praise, comment and share buttons; hidden while the keyboard is
	 * shown, and in post mode also for non-members.
	 */
	private RelativeLayout rlBottomMenu;

	private LinearLayout llEliteStick,llTop,llcircleTitle,llEssence;
	private TextView tv_post_title;
	private ImageView circleTitleIv,userIconIv;
	/**
	 * rl_hot_top shows once a first page has rows; rl_no_comment shows when the sort_type 0
	 * request returns none.
	 */
	private RelativeLayout rl_no_comment,rl_hot_top,rl_delete_news;
	private TextView nickNameTv, timeTv, article_content_id, pariseCountTv,
			commentCountTv,addrTv;
	private TextView circleTitleTv;
	/**
	 * Set only from the circleid extra when hasload is true; otherwise it stays 0 and is still
	 * passed to getPostDetail on every refresh.
	 */
	private long circle_id = 0;
	/**
	 * Page size, sent as commentcount or row; a batch at least this long is taken to mean another
	 * page exists. Example: 20 rows back enables load-more and advances page, 19 rows end the
	 * current sort order.
	 */
	private int commentcount = 20;
	/**
	 * Number of nested replies asked for per comment, sent as subcommentcount or row_sub.
	 */
	private int subcommentcount = 6;
	/**
	 * Next page index to request; each first-page and hot loader resets it to 0, and it advances
	 * only after a full batch.
	 */
	private int page = 0;
	/**
	 * Post mode: 0 selects the circle endpoints and report codes, 1 the activity ones; any other
	 * value leaves the comment URL empty.
	 */
	private int post_random = 0;
	private CommentPopup commentPopup;
	/**
	 * Praise-count label inside the comment row clicked last; set in onItemClick and updated by
	 * the comment praise callbacks.
	 */
	private TextView pariseCount;
	/**
	 * Mode switch read from the intent, "other" when absent; "collection" takes the post path but
	 * hides the role badge and elite row.
	 */
	private String type="other";
	/**
	 * 1 while the first sort order is being paged, 0 once paging has moved to the hot list; the
	 * load-more methods send it unchanged.
	 */
	private int sort_type = 0;
	/**
	 * Read from the intent only in post mode; 1 shows the bottom menu and lets list rows open the
	 * comment popup. News and dynamic modes keep the default 1.
	 */
	private int isMember = 1;
	/**
	 * Sent with first-page requests: starts at 1 and becomes 0 after the first successful
	 * first-page load of any mode, so later refreshes send 0; hot and load-more requests always
	 * send 0.
	 */
	private int op = 1;
	

	//动态对象
	private DynamicModel dynamic;
	//动态评论对象
	private List<DynamicComment> dynamicComment = new ArrayList<DynamicComment>();
	/**
	 * DynamicComment taken from the popup for chat, praise or detail; kept in a field so the
	 * praise callbacks can read its count when they run.
	 */
	private DynamicComment dycommentItem;
	//评论对象
	private Comment commentItem;
	//动态评论对象列表
	private List<DynamicComment>  newsCommentList;
	/**
	 * True while the bottom menu is visible; the comment button sets it false when it swaps in the
	 * keyboard, and a touch on the list restores the menu only in that state.
	 */
	private Boolean isShow = true;

	/**
	 * Builds the screen in a fixed order: read type and ids from the intent, inflate header and
	 * footer, choose the adapter, fill the header, then attach listeners and start auto-refresh.
	 * The adapter must exist before setHeadView, because in news mode setHeadView starts
	 * postGetNews, whose reply feeds dynamicCommentAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_article_detail);
		rootView = (FrameLayout)findViewById(R.id.rootView);
		loadingDialog = new ViewLoadingDialog(this, rootView);
		// The overlay stays up until the first header or comment reply arrives.
		loadingDialog.show();
		// A missing extra keeps the default "other", which selects post mode.
		String temptype = this.getIntent().getStringExtra("type");
		if (temptype != null) {
			type=temptype;
		}
		
		// The top-left back icon leaves the screen the same way as the hardware back key.
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				setResult();
			}
		});
		
		// News mode hides the more menu and shows a shortcut into the community news list instead.
		if (type.equals("news")) {
			findViewById(R.id.rl_article_more).setVisibility(View.GONE);
			
			findViewById(R.id.rl_to_news).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_to_news).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(ArticleDetailActivity.this, CommunityNewsActivity.class);
					intent.putExtra("communityName", communityName);
					// Opened with request code 1, like every other screen started from here.
					startActivityForResult(intent,1);
					
				}
			});
		}else if (type.equals("dynamic") || this.getIntent().getIntExtra("isMember", 1)==1) {			
			findViewById(R.id.rl_article_more).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (type.equals("news")) {
						if (post!=null) {
							moreDialog = new MoreDialog(ArticleDetailActivity.this,0, new ReportDialogListener() {
								
								@Override
								public void setting(int reason_id, int positon) {
									CommonMsgManager.postRepost(12, post.getCommunity_news_id(), reason_id, "", new SelsaVanMsgListener() {
										
										@Override
										public void retuenResult(Object data, boolean error) {
											if (!error) {
												T.ShortToast("举报成功");
											}
										}
									});
								}
							});
							moreDialog.show(post.getUser_id(), post.getCommunity_news_id(),0);
							moreDialog.setDialogListener(new DialogListener() {
								
								@Override
								public void retuenResult(int itemId) {
									
									switch (itemId) {	
									case 2:		
										
										CommunityNewsMsgManager.deleteNews(community_news_id, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean error) {
												if (!error) {
													T.ShortToast("删除成功");
													moreDialog.dismiss();
													setResult();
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
					}else if (type.equals("dynamic")) {
						
						// Dynamic mode: a report reason is sent with report code 2 for this
						// dynamic, and item 2 deletes it; a successful delete closes the screen
						// through setResult().
						moreDialog = new MoreDialog(ArticleDetailActivity.this,4, new ReportDialogListener() {
							@Override
							public void setting(int reason_id, int positon) {
								
								CommonMsgManager.postRepost(2, dynamic.getUser_post_id(), reason_id, "", new SelsaVanMsgListener() {
									
									@Override
									public void retuenResult(Object data, boolean error) {
										if (!error) {
											T.ShortToast("举报成功");
										}
									}
								});
							}
						});
						moreDialog.show(dynamic.getUser_id(), dynamic.getUser_post_id(),0);
						moreDialog.setDialogListener(new DialogListener() {

							@Override
							public void retuenResult(int itemId) {
							    switch (itemId) {
								case 2:
									// The dialog is dismissed and the screen closed only when the
									// delete succeeds; on error the dialog stays open.
									DynamicMsgManager.delDynamic(dynamic.getUser_post_id(), 0, 20, new SelsaVanMsgListener() {

										@Override
										public void retuenResult(Object data,boolean error) {
											if (!error) {
												moreDialog.dismiss();
												setResult();
											}
										}
									});
									break;
								default:
									break;
								}
								
							}
						});
					}else {
						// Post mode ignores taps until post is loaded, which with hasload true
						// means until getPostDetail has returned.
						if (post != null) {
							moreDialog = new MoreDialog(ArticleDetailActivity.this,3, new ReportDialogListener() {

								@Override
								public void setting(int reason_id, int positon) {
									// Report code for the post itself: 5 for a circle post
									// (post_random 0), 8 otherwise; this local shadows the type
									// field inside the callback.
									int type = 5;
									if (post_random==0) {
										type = 5;
									}else {
										type = 8;
									}
									
									CommonMsgManager.postRepost(type, post.getPost_id(),reason_id,"", new SelsaVanMsgListener() {
										
										@Override
										public void retuenResult(Object data, boolean error) {
											if (!error) {
												T.ShortToast("举报成功");
											}
										}
									});
								}
							});

							// The third argument is the current collection flag; the dynamic
							// branch passes 0 there.
							moreDialog.show(post.getUser_id(), post.getPost_id(),post.getIs_collection());
							
							moreDialog.setDialogListener(new DialogListener() {
								
								@Override
								public void retuenResult(int itemId) {
									switch (itemId) {
									// Item 1 toggles collection: is_collection 0 sends 1, anything
									// else sends 0. The second argument follows post_random and
									// the last is the circle id or the activity id. The local flag
									// flips only after success, so the next tap sends the opposite
									// request.
									case 1:
										if (post_random == 0) {
											if (post.getIs_collection() == 0) {
												CommonMsgManager.postCollection(post.getPost_id(), 0, 1, post.getCircle_id(), new SelsaVanMsgListener() {
													@Override
													public void retuenResult(Object data, boolean error) {
														if (!error) {
															T.ShortToast("收藏成功");
															post.setIs_collection(1);
															moreDialog.dismiss();
														}
													}
												});
											}else {
												CommonMsgManager.postCollection(post.getPost_id(), 0, 0, post.getCircle_id(), new SelsaVanMsgListener() {
													@Override
													public void retuenResult(Object data, boolean error) {
														if (!error) {
															T.ShortToast("取消成功");
															post.setIs_collection(0);
															moreDialog.dismiss();
														}
													}
												});
											}
										}else {
											if (post.getIs_collection() == 0) {
												CommonMsgManager.postCollection(post.getPost_id(), 1, 1, post.getActivity_id(), new SelsaVanMsgListener() {
													
													@Override
													public void retuenResult(Object data, boolean error) {
														if (!error) {
															post.setIs_collection(1);
															T.ShortToast("收藏成功");
															moreDialog.dismiss();
														}
													}
												});
											}else {
												CommonMsgManager.postCollection(post.getPost_id(), 1, 0, post.getActivity_id(), new SelsaVanMsgListener() {
													
													@Override
													public void retuenResult(Object data, boolean error) {
														if (!error) {
															post.setIs_collection(0);
															T.ShortToast("取消收藏");
															moreDialog.dismiss();
														}
													}
													
												});
											}
										}			
										
										break;
									// Item 2 deletes the post through the circle or activity
									// endpoint chosen by post_random, then closes the screen with
									// setResult().
									case 2:
										if (post_random == 0) {
											PostMsgManager.delCirclePost(post.getCircle_id(), post.getPost_id(), new SelsaVanMsgListener() {
												
												@Override
												public void retuenResult(Object data, boolean error) {
													if (!error) {
														T.ShortToast("删除成功");
														moreDialog.dismiss();
														setResult();
													}
												}
											});
										}else {
											PostMsgManager.delActivityPost(post.getPost_id(), new SelsaVanMsgListener() {
												
												@Override
												public void retuenResult(Object data, boolean error) {
													if (!error) {
														T.ShortToast("删除成功");
														moreDialog.dismiss();
														setResult();
													}
												}
											});
										}	
										
										break;

									default:
										break;
									}
								}
							});
						}
					}
				}
			});
		}else {
			// Non-member post views get no more menu.
			findViewById(R.id.iv_article_more).setVisibility(View.GONE);
		}

		
		// hasload true means the caller passes only ids (postid, circleid) and the model arrives
		// with getPostDetail on the first refresh; false means a serialized model is passed and
		// its id is used.
		boolean hasLoad = this.getIntent().getBooleanExtra("hasload", false);
		if (type.equals("news")) {
			community_news_id = this.getIntent().getLongExtra("community_news_id", 0);
			communityName = getIntent().getStringExtra("communityName");
		}else if(type.equals("dynamic")){
			if (!hasLoad) {
				// The extra must be present when hasload is false, because dynamic is dereferenced
				// at once.
				dynamic = (DynamicModel)(this.getIntent().getSerializableExtra("dynamic"));
				post_id =  dynamic.getUser_post_id();
			}else {
				post_id =  this.getIntent().getLongExtra("postid", 0);
			}
			
			// Dynamic mode has no share action.
			findViewById(R.id.iv_fenxiang).setVisibility(View.GONE);
		}else {
			
			// Post mode: post_random and isMember are read here, before the adapter and the bottom
			// menu use them.
			post_random = this.getIntent().getIntExtra("post_random", 0);
			isMember = this.getIntent().getIntExtra("isMember", 1);
			if (!hasLoad) {
				// As with dynamic, the "post" extra must be present when hasload is false.
				post = (Post) (this.getIntent().getSerializableExtra("post"));
				post_id =  post.getPost_id();
			}else {
				post_id =  this.getIntent().getLongExtra("postid", 0);
				circle_id = this.getIntent().getLongExtra("circleid", 0);
			}
		}
		
		xlistView = (XListView) findViewById(R.id.xListView_article_detail);
		headView = LayoutInflater.from(this).inflate(
				R.layout.head_article_detail, null);
		// Footer inflated without a parent and attached only to the list.
		listViewfooter = View.inflate(this, R.layout.item_listview_footer,null);
		rl_delete_news = (RelativeLayout) findViewById(R.id.rl_delete_news);
		// Header and footer are added before setAdapter, as ListView requires on older platform
		// versions; the leading rows push the first comment to list position 2.
		xlistView.addHeaderView(headView);
		xlistView.addFooterView(listViewfooter);
		
		rlBottomMenu = (RelativeLayout) findViewById(R.id.rl_bottom_menu);
		

		keyBoardView = (KeyboardView) findViewById(R.id.keyboard_view_id);
		ivDianzan = (ImageView) findViewById(R.id.iv_dianzan);

		// Adapter choice follows the mode: news and dynamic both use DynamicCommentAdapter keyed
		// by their own id, post mode uses CommentAdapter with post_id and post_random.
		if (type.equals("news")) {
			dynamicCommentAdapter = new DynamicCommentAdapter(this,community_news_id,1);
			xlistView.setAdapter(dynamicCommentAdapter);
			
		}else if(type.equals("dynamic")){
			/**
			 * 初始化动态帖子
			 */
			dynamicCommentAdapter = new DynamicCommentAdapter(this,post_id,0);
			xlistView.setAdapter(dynamicCommentAdapter);
		}else {
			commentAdapter = new CommentAdapter(this, post_id, post_random);
			xlistView.setAdapter(commentAdapter);
			// isMember is passed on to the adapter as well as used for the bottom menu.
			commentAdapter.setIsMember(isMember);
		}
		
		
		
		// Fills the header from the model already in hand; with hasload true the model is still
		// null, so the header stays empty until getPostDetail calls setHeadView again.
		setHeadView();

		// The keyboard starts hidden; the comment button swaps it in for the bottom menu.
		keyBoardView.setVisibility(View.GONE);
		

		// isMember stays 1 in news and dynamic modes, so the bottom menu always shows there.
		if (isMember==1) {
			rlBottomMenu.setVisibility(View.VISIBLE);
		}else {
			rlBottomMenu.setVisibility(View.GONE);
		}

		
		
		findViewById(R.id.iv_fanhui).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult();
			}
		});
		
		// Dynamic praise needs no community membership; the other modes first go through
		// verificateCommunityMembers, and a false result drops the tap.
		ivDianzan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (type!=null&&type.equals("dynamic")) {
				    praiseEvent();
				}else {
				    if (MyApp.getInstance().verificateCommunityMembers(ArticleDetailActivity.this)) {
						
					    praiseEvent();
					}
				}
				
			}
		});

		// Share works only once post is loaded; dynamic mode has hidden this button.
		findViewById(R.id.iv_fenxiang).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (post!=null) {
							// The link is the base address, then a path chosen by post_random,
							// then the post_id query; a post_random other than 0 or 1 adds no
							// path.
							String url = "http://app.sample.example/AppServer/fengxian/";
							
							if (post_random==0) {
								url = url+"circlepost?";
							}else if (post_random==1) {
								url = url+"activitypost?";
							}
							
							 url = url+"post_id="+post.getPost_id();

							 String title = "";
							 if (post.getTitle()!=null) {
								title = post.getTitle();
							}
							 
							 String content = "";
							 String imgUrl = "";
							 // Description is the post text when it is not blank; the image is the
							 // first content block's picture requested at 120 by 120 through
							 // OssFileUrlParser. Each falls back to an empty string.
							 EmArticalPost emPost =  (EmArticalPost) post.getContent();
							 if (emPost!=null) {
								 if (emPost.getContent()!=null&&!emPost.getContent().trim().equals("")) {
									content =  emPost.getContent();
								}
								List<EmArtical> articals = emPost.getEmArticals();
								if (articals!=null&&articals.size()>0) {
									EmArtical emArtical = articals.get(0);
									if (emArtical.getImg() != null) {
										imgUrl = OssFileUrlParser.parseOssFileUrl(emArtical.getImg(),120,120);
									}
								}
								 
							}
							
							ShareSdkDialog.showShare(ArticleDetailActivity.this,url,title,content,imgUrl);
						}

						
					}
				});

		// Opens the comment keyboard: dynamic mode directly, other modes only after the membership
		// check.
		findViewById(R.id.iv_pinlun).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				
				if (type!=null&&type.equals("dynamic")) {
					isShow = false;
					
					// Any open comment popup is closed before the keyboard replaces the bottom
					// menu.
					if (commentPopup.getPopupWindow()!=null && commentPopup.getPopupWindow().isShowing()) {
						commentPopup.getPopupWindow().dismiss();

					}
					
					rlBottomMenu.setVisibility(View.GONE);
					keyBoardView.setVisibility(View.VISIBLE);
				}else {
					
					if (MyApp.getInstance().verificateCommunityMembers(ArticleDetailActivity.this)) {
						
						isShow = false;
						
						if (commentPopup.getPopupWindow()!=null && commentPopup.getPopupWindow().isShowing()) {
							commentPopup.getPopupWindow().dismiss();

						}
						
						rlBottomMenu.setVisibility(View.GONE);
						keyBoardView.setVisibility(View.VISIBLE);
					}
				}
				
				
			}
		});

		// The keyboard's ViewPager gets one expression page tied to the keyboard's edit text.
		expressionViewPager = keyBoardView.getViewPager();
		// 初始化翻页滑动View.
		fragments.clear();// 清空
		fragments.add(new ExpressionFirstClassifyFragment(keyBoardView
				.getPasteEditText()));
		rcPageAdapter = new RCFragmentPageAdapter(
				getSupportFragmentManager(), fragments);
		expressionViewPager.setAdapter(rcPageAdapter);
		expressionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Receives what is typed in the keyboard: data is the comment text and error is false when
		// it is sent. Blank or whitespace-only text is ignored; dynamic mode skips the membership
		// check that the other modes require.
		keyBoardView.setOnSelsavanListener(new SelsaVanMsgListener() {
			
			// One PraiseDialog for this listener, reused to show the success message after each
			// comment is sent.
			private PraiseDialog praiseDlg = new PraiseDialog(ArticleDetailActivity.this);
			
			@Override
			public void retuenResult(Object data, boolean error) {
				if (!error) {
					
					
					if (type!=null&&type.equals("dynamic")) {
						
				        String content = (String)data;
						
						if (!TextUtils.isEmpty(content.trim())) {
							  
							if (type.equals("news")) {
								CommunityNewsMsgManager.commentNews(post.getCommunity_news_id(), post.getUser_id(), 0, content, new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object data, boolean error) {
										if (!error) {
											praiseDlg.show("评论成功");
											postGetNews(community_news_id);
											keyBoardView.clear();
										}
										else				
										{
											String msg = (String)data;
											T.ShortToast(msg);
										}
									}
								});
								
								
							}else if (type.equals("dynamic")) {
								// Posts the comment under the dynamic, then reloads the first
								// comment page and adds one to the local count, so a header
								// showing " 4评论" shows " 5评论" without refetching the dynamic.
								if (content != null && dynamic != null) {
									DynamicMsgManager.addPostComment(dynamic.getUser_id(), 0, dynamic.getUser_post_id(), content, new SelsaVanMsgListener() {
										
										@Override
										public void retuenResult(Object data, boolean error) {
											if (!error) {
												praiseDlg.show("评论成功");
												loadFirstDynamic();
												keyBoardView.clear();
												dynamic.setComment_count(dynamic.getComment_count()+1);
								 				commentCountTv.setText(String.valueOf(" "+dynamic.getComment_count()+"评论"));
											}
											else				
											{
												String msg = (String)data;
												T.ShortToast(msg);
											}
										}
									});
								}
								
								
							}else {
								if (content != null && post != null) {
									String url = "";
									if (post_random==0) {
										url = "http://app.sample.example/AppServer/postcomment/push";
									}else if (post_random==1) {
										url = "http://app.sample.example/AppServer/activitypostcomment/push";
									}
									PostMsgManager.publishComment(url, post_id, 0, content, 0, new SelsaVanMsgListener() {
										
										@Override
										public void retuenResult(Object data, boolean error) {
											if (!error) {
												praiseDlg.show("评论成功");
												loadFirstData();
												keyBoardView.clear();
												post.setComment_count(post.getComment_count()+1);
												commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
											}
											else				
											{
												String msg = (String)data;
												T.ShortToast(msg);
											}
										}
									});
									
									
								}
								
							}
						}
					}else {
					
						// Other modes: the whole send is dropped unless the user passes the
						// membership check.
						if (MyApp.getInstance().verificateCommunityMembers(ArticleDetailActivity.this)) {
							
					        String content = (String)data;
							
							if (!TextUtils.isEmpty(content.trim())) {
								  
								// News comments use the news id and author from post as loaded by
								// postGetNews; success refetches the whole news item, which in
								// turn reloads its comments.
								if (type.equals("news")) {
									CommunityNewsMsgManager.commentNews(post.getCommunity_news_id(), post.getUser_id(), 0, content, new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object data, boolean error) {
											if (!error) {
												praiseDlg.show("评论成功");
												postGetNews(community_news_id);
												keyBoardView.clear();
											}
											else				
											{
												String msg = (String)data;
												T.ShortToast(msg);
											}
										}
									});
									
									
								}else if (type.equals("dynamic")) {
									if (content != null && dynamic != null) {
										DynamicMsgManager.addPostComment(dynamic.getUser_id(), 0, dynamic.getUser_post_id(), content, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean error) {
												if (!error) {
													praiseDlg.show("评论成功");
													loadFirstDynamic();
													keyBoardView.clear();
													dynamic.setComment_count(dynamic.getComment_count()+1);
									 				commentCountTv.setText(String.valueOf(" "+dynamic.getComment_count()+"评论"));
												}
												else				
												{
													String msg = (String)data;
													T.ShortToast(msg);
												}
											}
										});
									}
									
									
								}else {
									// Post comments pick the comment endpoint by post_random and
									// send post_id with the text.
									if (content != null && post != null) {
										String url = "";
										if (post_random==0) {
											url = "http://app.sample.example/AppServer/postcomment/push";
										}else if (post_random==1) {
											url = "http://app.sample.example/AppServer/activitypostcomment/push";
										}
										PostMsgManager.publishComment(url, post_id, 0, content, 0, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean error) {
												if (!error) {
													praiseDlg.show("评论成功");
													// Success reloads comments from page 0 and adds one
													// to the header count without refetching the post.
													loadFirstData();
													keyBoardView.clear();
													post.setComment_count(post.getComment_count()+1);
													commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
												}
												else				
												{
													String msg = (String)data;
													T.ShortToast(msg);
												}
											}
										});
										
										
									}
									
								}
							}
						}
					}
				}
			}
			
		});
		
		// Pull-to-refresh reloads the header model and the first comment page; news mode does both
		// through postGetNews, which loads the comments after the news arrives.
		xlistView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (type.equals("news")) {
					postGetNews(community_news_id);
				}else if (type.equals("dynamic")) {					
					// Random type 2 selects the dynamic detail request in getPostDetail; circle_id
					// is unused on that path.
					getPostDetail(post_id,circle_id,2);
					loadFirstDynamic();
				}else {					
					
					getPostDetail(post_id,circle_id,post_random);
					loadFirstData();
				}
			}

			@Override
			public void onLoadMore() {
				// Load-more continues from the current page and sort_type.
				if (type.equals("news")) {
					loadMoreNews();
				}else if (type.equals("dynamic")) {
					loadMoreDynamic();
				}else {
					loadMoreData();
				}
			}
		});
		// Load-more starts off and is switched on only after a full page arrives; autoRefresh
		// triggers the first load.
		xlistView.setPullRefreshEnable(true);
		xlistView.setPullLoadEnable(false);
		xlistView.autoRefresh();

		// Handles the action picked in a comment's popup. Items 1 and 2 receive the comment id as
		// a Long, items 3 to 5 the comment object; 1 reports, 2 deletes, 3 opens a chat with the
		// author, 4 toggles praise and 5 opens the comment's detail screen.
		commentPopup = new CommentPopup(ArticleDetailActivity.this, new PopListener() {
			
			private PraiseDialog praiseDlg = new PraiseDialog(ArticleDetailActivity.this);
			
			@Override
			public void retuenResult(Object data, int itemId) {
				switch (itemId) {
				case 1:
					
					
					// Dynamic mode reports comments without the membership check; all other modes
					// require it.
					if (type!=null&&type.equals("dynamic")) {
						if (data != null) {
							// Id and code are kept in fields because the report dialog's callback
							// runs later and reads them from there.
							commentId = ((Long)data).longValue();
							if (type.equals("news")) {
								repostType = 13;
							}else if (type.equals("dynamic")) {
								// Dynamic comments are reported with code 3.
								repostType = 3;
							}else {
								if (post_random==0) {
									repostType = 6;
								}else if (post_random==1) {
									repostType = 9;
								}
							}										
							reportDialog = new ReportDialog(ArticleDetailActivity.this, new ReportDialogListener() {

								@Override
								public void setting(int reason_id, int positon) {
									CommonMsgManager.postRepost(repostType, commentId, reason_id, "", new SelsaVanMsgListener() {
										
										@Override
										public void retuenResult(Object data, boolean error) {
											if (!error) {
												T.ShortToast("举报成功");
											}
										}
									});
									
								}
							});
							reportDialog.show();
						}
					}else {
						
						if (MyApp.getInstance().verificateCommunityMembers(ArticleDetailActivity.this)) {
							if (data!=null) {
								commentId = ((Long)data).longValue();
								// Comment report codes by mode: 13 for news, 6 for a circle-post
								// comment, 9 for an activity-post comment.
								if (type.equals("news")) {
									repostType = 13;
								}else if (type.equals("dynamic")) {
									repostType = 3;
								}else {
									if (post_random==0) {
										repostType = 6;
									}else if (post_random==1) {
										repostType = 9;
									}
								}										
								reportDialog = new ReportDialog(ArticleDetailActivity.this, new ReportDialogListener() {

									@Override
									public void setting(int reason_id, int positon) {
										CommonMsgManager.postRepost(repostType, commentId, reason_id, "", new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean error) {
												if (!error) {
													T.ShortToast("举报成功");
												}
											}
										});
										
									}
								});
								reportDialog.show();
							}
							
						}
					}
					
					break;
				case 2:
					
					// Deleting a comment needs no membership check. Each mode uses its own
					// endpoint and then reloads the first comment page; dynamic and post modes
					// also subtract one from the header count.
					if (data!=null) {
						commentId = ((Long)data).longValue();
						if (type.equals("news")) {
							CommunityNewsMsgManager.deleteNewsComment(commentId, new SelsaVanMsgListener() {
								@Override
								public void retuenResult(Object data, boolean error) {
									if (!error) {
										praiseDlg.show("删除评论成功");
										loadFirstNewsComment();
									}
								}
							});
						}else if (type.equals("dynamic")) {
							DynamicMsgManager.delPostComment(commentId, new SelsaVanMsgListener() {
								
								@Override
								public void retuenResult(Object data, boolean error) {
									if (!error) {
										praiseDlg.show("删除评论成功");
										loadFirstDynamic();
										
										dynamic.setComment_count(dynamic.getComment_count()-1);
						 				commentCountTv.setText(String.valueOf(" "+dynamic.getComment_count()+"评论"));
										
									}
								}
							});
							
						}else {
							// Post mode passes post_random together with the comment id.
							PostMsgManager.removeComment(commentId, post_random, new SelsaVanMsgListener() {
								
								@Override
								public void retuenResult(Object data, boolean error) {
									if (!error) {
										praiseDlg.show("删除评论成功");
										if (!type.equals("news")) {
											if (type.equals("dynamic")) {
												loadFirstDynamic();
												dynamic.setComment_count(dynamic.getComment_count()-1);
								 				commentCountTv.setText(String.valueOf(" "+dynamic.getComment_count()+"评论"));
											}else {
												loadFirstData();
												post.setComment_count(post.getComment_count()-1);
												commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
											}
											
										}
									}
								}
							});
							
						}
					}
					
					
					
					break;
				// Opens a one-to-one chat with the comment's author, passing the author's rc_id as
				// a string plus name and icon; DynamicComment is cast in news and dynamic modes,
				// Comment in post mode.
				case 3:
					
					if (type!=null&&type.equals("dynamic")) {
						if (data!=null) {
							if (type.equals("news")) {
								dycommentItem = (DynamicComment) data;
								Intent intent = new Intent();
								intent.setClass(ArticleDetailActivity.this, ChatActivity.class);
								intent.putExtra("chatType", 1);
								intent.putExtra("userId", String.valueOf(dycommentItem.getRc_id()));
								intent.putExtra("nickname", dycommentItem.getUser_name());
								intent.putExtra("headicon", dycommentItem.getUser_headicon());
								startActivityForResult(intent, 1);
							}else if (type.equals("dynamic")) {
								dycommentItem = (DynamicComment) data;
								Intent intent = new Intent();
								intent.setClass(ArticleDetailActivity.this, ChatActivity.class);
								intent.putExtra("chatType", 1);
								intent.putExtra("userId", String.valueOf(dycommentItem.getRc_id()));
								intent.putExtra("nickname", dycommentItem.getUser_name());
								intent.putExtra("headicon", dycommentItem.getUser_headicon());
								startActivityForResult(intent, 1);
							}else {
								commentItem = (Comment) data;
								Intent intent = new Intent();
								intent.setClass(ArticleDetailActivity.this, ChatActivity.class);
								intent.putExtra("chatType", 1);
								intent.putExtra("userId", String.valueOf(commentItem.getRc_id()));
								intent.putExtra("nickname", commentItem.getUser_name());
								intent.putExtra("headicon", commentItem.getUser_headicon());
								startActivityForResult(intent, 1);
							}
						}
					}else {
						
						if (MyApp.getInstance().verificateCommunityMembers(ArticleDetailActivity.this)) {
							if (data!=null) {
								if (type.equals("news")) {
									dycommentItem = (DynamicComment) data;
									Intent intent = new Intent();
									intent.setClass(ArticleDetailActivity.this, ChatActivity.class);
									intent.putExtra("chatType", 1);
									intent.putExtra("userId", String.valueOf(dycommentItem.getRc_id()));
									intent.putExtra("nickname", dycommentItem.getUser_name());
									intent.putExtra("headicon", dycommentItem.getUser_headicon());
									startActivityForResult(intent, 1);
								}else if (type.equals("dynamic")) {
									dycommentItem = (DynamicComment) data;
									Intent intent = new Intent();
									intent.setClass(ArticleDetailActivity.this, ChatActivity.class);
									intent.putExtra("chatType", 1);
									intent.putExtra("userId", String.valueOf(dycommentItem.getRc_id()));
									intent.putExtra("nickname", dycommentItem.getUser_name());
									intent.putExtra("headicon", dycommentItem.getUser_headicon());
									startActivityForResult(intent, 1);
								}else {
									commentItem = (Comment) data;
									Intent intent = new Intent();
									intent.setClass(ArticleDetailActivity.this, ChatActivity.class);
									intent.putExtra("chatType", 1);
									intent.putExtra("userId", String.valueOf(commentItem.getRc_id()));
									intent.putExtra("nickname", commentItem.getUser_name());
									intent.putExtra("headicon", commentItem.getUser_headicon());
									startActivityForResult(intent, 1);
								}
							}
							
						}
					}
					
					break;
				// Toggles the current user's praise on a comment. Every praise call here passes 2
				// where praiseEvent passes 1 for the main item. On success the clicked row's label
				// is set from the comment object, then the first page is reloaded so the row is
				// rebuilt from server data.
				case 4:
					
					
					if (type!=null&&type.equals("dynamic")) {
						if (data!=null) {
							if (type.equals("news")) {
								dycommentItem = (DynamicComment) data;
								if (dycommentItem!=null) {
									
									if (dycommentItem.getMypraise()==0) {
										CommunityNewsMsgManager.praiseNews(dycommentItem.getId(), 2, 0, new SelsaVanMsgListener() {
											@Override
											public void retuenResult(Object data, boolean error) {
												if (!error) {
										    		if (dycommentItem.getPraise_count()==0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);	
														pariseCount.setText(String.valueOf(dycommentItem.getPraise_count())+" 赞");
													}
										    		loadFirstNewsComment();
												}
											}
										});
									}else {
										CommunityNewsMsgManager.praiseNews(dycommentItem.getId(), 2, 1, new SelsaVanMsgListener() {
											@Override
											public void retuenResult(Object data, boolean error) {
												if (!error) {
										    		if (dycommentItem.getPraise_count()==0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);	
														pariseCount.setText(String.valueOf(dycommentItem.getPraise_count())+" 赞");
													}
										    		loadFirstNewsComment();

												}
											}
										});
									}
								}
							}else if (type.equals("dynamic")) {
								dycommentItem = (DynamicComment) data;
								dycommentItem.getId();
								
								DynamicMsgManager.praiseDynamic(2, dycommentItem.getId(), new SelsaVanMsgListener() {

									@Override
									public void retuenResult(Object data, boolean error) {
										if (!error) {
											if (dycommentItem.getPraise_count()==0) {
												pariseCount.setVisibility(View.GONE);
											}else {
												pariseCount.setVisibility(View.VISIBLE);	
												pariseCount.setText(String.valueOf(dycommentItem.getPraise_count())+" 赞");
											}
											loadFirstDynamic();
										}
									}
								});
								
							}else {
								commentItem = (Comment) data;
								if (post_random == 0) {
									if (commentItem.getIspraise()==1) {
										
										PostMsgManager.updateCirclePostAndCommentPraise(2, commentItem.getId(), 1, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean error) {
												if (!error) {
										    		if (commentItem.getPraise_count()==0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);	
														pariseCount.setText(String.valueOf(commentItem.getPraise_count())+" 赞");
													}
										    		loadFirstData();
												}
											}
										});
									}else {
										
										PostMsgManager.updateCirclePostAndCommentPraise(2, commentItem.getId(), 0, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean error) {
												if (!error) {
										    		if (commentItem.getPraise_count()==0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);	
														pariseCount.setText(String.valueOf(commentItem.getPraise_count())+" 赞");
													}
										    		loadFirstData();
												}
											}
										});
									}
									
								}else if (post_random == 1){
									if (commentItem.getIspraise()==1) {										
										PostMsgManager.updateActivityPostPraise(2, commentItem.getId(), 1, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean error) {
												if (!error) {
										    		if (commentItem.getPraise_count()==0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);	
														pariseCount.setText(String.valueOf(commentItem.getPraise_count())+" 赞");
													}
										    		loadFirstData();
												}
											}
										});
									}else {										
										PostMsgManager.updateActivityPostPraise(2, commentItem.getId(), 0, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean error) {
												if (!error) {
										    		if (commentItem.getPraise_count()==0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);	
														pariseCount.setText(String.valueOf(commentItem.getPraise_count())+" 赞");
													}
										    		loadFirstData();
												}
											}
										});
									}
								}
								
								
							}
						}
					}else {
						
						// Non-dynamic modes run the same praise logic only after the membership
						// check.
						if (MyApp.getInstance().verificateCommunityMembers(ArticleDetailActivity.this)) {
							if (data!=null) {
								if (type.equals("news")) {
									dycommentItem = (DynamicComment) data;
									if (dycommentItem!=null) {
										
										// News comments: mypraise 0 sends flag 0, anything else
										// sends 1.
										if (dycommentItem.getMypraise()==0) {
											CommunityNewsMsgManager.praiseNews(dycommentItem.getId(), 2, 0, new SelsaVanMsgListener() {
												@Override
												public void retuenResult(Object data, boolean error) {
													if (!error) {
											    		// pariseCount points at the row clicked last (set in
											    		// onItemClick); a zero count hides the label,
											    		// otherwise it reads for example "3 赞".
											    		if (dycommentItem.getPraise_count()==0) {
															pariseCount.setVisibility(View.GONE);
														}else {
															pariseCount.setVisibility(View.VISIBLE);	
															pariseCount.setText(String.valueOf(dycommentItem.getPraise_count())+" 赞");
														}
											    		loadFirstNewsComment();
													}
												}
											});
										}else {
											CommunityNewsMsgManager.praiseNews(dycommentItem.getId(), 2, 1, new SelsaVanMsgListener() {
												@Override
												public void retuenResult(Object data, boolean error) {
													if (!error) {
											    		if (dycommentItem.getPraise_count()==0) {
															pariseCount.setVisibility(View.GONE);
														}else {
															pariseCount.setVisibility(View.VISIBLE);	
															pariseCount.setText(String.valueOf(dycommentItem.getPraise_count())+" 赞");
														}
											    		loadFirstNewsComment();

													}
												}
											});
										}
									}
								}else if (type.equals("dynamic")) {
									dycommentItem = (DynamicComment) data;
									dycommentItem.getId();
									
									// Dynamic comments are praised with one call that carries no
									// praise flag, whatever the current state.
									DynamicMsgManager.praiseDynamic(2, dycommentItem.getId(), new SelsaVanMsgListener() {

										@Override
										public void retuenResult(Object data, boolean error) {
											if (!error) {
												if (dycommentItem.getPraise_count()==0) {
													pariseCount.setVisibility(View.GONE);
												}else {
													pariseCount.setVisibility(View.VISIBLE);	
													pariseCount.setText(String.valueOf(dycommentItem.getPraise_count())+" 赞");
												}
												loadFirstDynamic();
											}
										}
									});
									
								}else {
									commentItem = (Comment) data;
									// Post mode: circle comments use
									// updateCirclePostAndCommentPraise and activity comments
									// updateActivityPostPraise; ispraise 1 sends 1, anything else
									// sends 0. A post_random other than 0 or 1 sends nothing.
									if (post_random == 0) {
										if (commentItem.getIspraise()==1) {
											
											PostMsgManager.updateCirclePostAndCommentPraise(2, commentItem.getId(), 1, new SelsaVanMsgListener() {
												
												@Override
												public void retuenResult(Object data, boolean error) {
													if (!error) {
											    		if (commentItem.getPraise_count()==0) {
															pariseCount.setVisibility(View.GONE);
														}else {
															pariseCount.setVisibility(View.VISIBLE);	
															pariseCount.setText(String.valueOf(commentItem.getPraise_count())+" 赞");
														}
											    		loadFirstData();
													}
												}
											});
										}else {
											
											PostMsgManager.updateCirclePostAndCommentPraise(2, commentItem.getId(), 0, new SelsaVanMsgListener() {
												
												@Override
												public void retuenResult(Object data, boolean error) {
													if (!error) {
											    		if (commentItem.getPraise_count()==0) {
															pariseCount.setVisibility(View.GONE);
														}else {
															pariseCount.setVisibility(View.VISIBLE);	
															pariseCount.setText(String.valueOf(commentItem.getPraise_count())+" 赞");
														}
											    		loadFirstData();
													}
												}
											});
										}
										
									}else if (post_random == 1){
										if (commentItem.getIspraise()==1) {										
											PostMsgManager.updateActivityPostPraise(2, commentItem.getId(), 1, new SelsaVanMsgListener() {
												
												@Override
												public void retuenResult(Object data, boolean error) {
													if (!error) {
											    		if (commentItem.getPraise_count()==0) {
															pariseCount.setVisibility(View.GONE);
														}else {
															pariseCount.setVisibility(View.VISIBLE);	
															pariseCount.setText(String.valueOf(commentItem.getPraise_count())+" 赞");
														}
											    		loadFirstData();
													}
												}
											});
										}else {										
											PostMsgManager.updateActivityPostPraise(2, commentItem.getId(), 0, new SelsaVanMsgListener() {
												
												@Override
												public void retuenResult(Object data, boolean error) {
													if (!error) {
											    		if (commentItem.getPraise_count()==0) {
															pariseCount.setVisibility(View.GONE);
														}else {
															pariseCount.setVisibility(View.VISIBLE);	
															pariseCount.setText(String.valueOf(commentItem.getPraise_count())+" 赞");
														}
											    		loadFirstData();
													}
												}
											});
										}
									}
									
									
								}
							}
						}
						
					}
					
					
					
					
					break;
				// Opens the comment's detail screen: news and dynamic comments go to
				// DynamicCommentDetailActivity with type 1 plus the news id or type 0 plus the
				// dynamic id; post comments go to CommentDetailActivity with post_id and
				// post_random.
				case 5:
					
					if (type!=null&&type.equals("dynamic")) {
						if (data!=null) {
							if (type.equals("news")) {
								dycommentItem = (DynamicComment) data;
								Intent intent = new Intent();
								intent.setClass(ArticleDetailActivity.this, DynamicCommentDetailActivity.class);
								intent.putExtra("newsComment", dycommentItem);
								intent.putExtra("type", 1);
								intent.putExtra("community_news_id", community_news_id);
								startActivityForResult(intent, 1);
								
							}else if (type.equals("dynamic")) {
								dycommentItem = (DynamicComment) data;
								Intent intent = new Intent();
								intent.setClass(ArticleDetailActivity.this, DynamicCommentDetailActivity.class);
								intent.putExtra("dynamicComment", dycommentItem);
								intent.putExtra("type", 0);
								intent.putExtra("post_id", dynamic.getUser_post_id());
								startActivityForResult(intent, 1);
							}else {
								commentItem = (Comment) data;
								Intent intent = new Intent();
								intent.setClass(ArticleDetailActivity.this, CommentDetailActivity.class);
								intent.putExtra("comment", commentItem);
								intent.putExtra("post_id", post_id);
								intent.putExtra("post_random", post_random);
								startActivityForResult(intent, 1);
							}
						}
					}else {
						
						if (MyApp.getInstance().verificateCommunityMembers(ArticleDetailActivity.this)) {
							if (data!=null) {
								if (type.equals("news")) {
									dycommentItem = (DynamicComment) data;
									Intent intent = new Intent();
									intent.setClass(ArticleDetailActivity.this, DynamicCommentDetailActivity.class);
									intent.putExtra("newsComment", dycommentItem);
									intent.putExtra("type", 1);
									intent.putExtra("community_news_id", community_news_id);
									startActivityForResult(intent, 1);
									
								}else if (type.equals("dynamic")) {
									dycommentItem = (DynamicComment) data;
									Intent intent = new Intent();
									intent.setClass(ArticleDetailActivity.this, DynamicCommentDetailActivity.class);
									intent.putExtra("dynamicComment", dycommentItem);
									intent.putExtra("type", 0);
									intent.putExtra("post_id", dynamic.getUser_post_id());
									startActivityForResult(intent, 1);
								}else {
									commentItem = (Comment) data;
									Intent intent = new Intent();
									intent.setClass(ArticleDetailActivity.this, CommentDetailActivity.class);
									intent.putExtra("comment", commentItem);
									intent.putExtra("post_id", post_id);
									intent.putExtra("post_random", post_random);
									startActivityForResult(intent, 1);
								}
							}
							
						}
					}
					
					
					break;
				default:
					break;
				}
				
			}
		});
		
		
		// On finger down, hides the keyboard and restores the bottom menu if the keyboard was
		// open, and closes any open comment popup. Returning false lets the list still scroll and
		// deliver item clicks.
		xlistView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					if (!isShow) {
						rlBottomMenu.setVisibility(View.VISIBLE);
						keyBoardView.setVisibility(View.GONE);
						isShow = true;
					}
					
					if (commentPopup.getPopupWindow()!=null && commentPopup.getPopupWindow().isShowing()) {
						commentPopup.getPopupWindow().dismiss();
					}
					
					break;
				}
				return false;
			}
		});
		
		// Positions 0 and 1 are the leading rows, so position 2 maps to comment index 0; the bound
		// check skips the footer and rows past the loaded list. Example: with 5 comments, position
		// 6 opens index 4 and position 7 is ignored.
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				if (position >= 2) {
					// Remembered so that a praise picked later in the popup can update this row's
					// count.
					pariseCount = (TextView) view.findViewById(R.id.parise_count_id);
					
					if (type.equals("news")) {
						int len = newsCommentList.size();
						if ((position - 2) < len) {
							commentPopup.show(view.findViewById(R.id.btn_comment_id), newsCommentList.get(position-2));
						}
					}else if (type.equals("dynamic")) {
						/****基础数据项多占用了两个item***/
						int len = dynamicComment.size();
						if ((position - 2) < len) {
							commentPopup.show(view.findViewById(R.id.btn_comment_id), dynamicComment.get(position-2));
						}
					}else {
						// Non-members in post mode get no popup.
						if (isMember==1) {
							int len = comments.size();
							if ((position - 2) < len) {
								commentPopup.show(view.findViewById(R.id.btn_comment_id), comments.get(position-2));
							}
						}
						
					}
					
					
				}
			}
		});
		
		// Confirmation for deleting the news item, opened from rl_delete_news; item 1 deletes it
		// and returns the same result and extra as setResult() before finishing.
		deleteNewsDialog = new DeleteNewsDialog(ArticleDetailActivity.this, new DialogListener() {
			
			@Override
			public void retuenResult(int itemId) {
				switch (itemId) {
				case 1:
					
					CommunityNewsMsgManager.deleteNews(post.getCommunity_news_id(), new SelsaVanMsgListener() {
						
						@Override
						public void retuenResult(Object data, boolean error) {
							
							if (!error) {
								T.ShortToast("删除成功");
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
				                bundle.putString("activityClass", "ArticleDetailActivity");
				                intent.putExtras(bundle);
								setResult(1, intent);
								finish();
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

	/**
	 * Built at the end of onCreate and shown from the delete button that postGetNews enables for
	 * community role 2 or 3.
	 */
	private DeleteNewsDialog deleteNewsDialog;
	
	/**
	 * Toggles the current user's praise on the main item. The request depends on the mode (news,
	 * dynamic, circle post, activity post) and the current mypraise; on success the model's flag
	 * and count flip locally and the header labels and icon are redrawn. Nothing happens while the
	 * model is still null.
	 */
	private void praiseEvent() {
		
		
		if (type.equals("news")) {
				if(post!=null){
			//点赞处理
			if (post.getMypraise() == 0) {
				// mypraise 0 sends flag 1 and adds one, otherwise flag 0 and subtracts one.
				// Example: 7 praises, not yet praised: after success the label reads "8赞 " and the
				// icon becomes d_dianzan_s.
				CommunityNewsMsgManager.praiseNews(community_news_id, 1, 1, new SelsaVanMsgListener() {
					@Override
					public void retuenResult(Object data, boolean error) {
						if (!error){
							post.setMypraise(1);
							post.setPraise_count(post.getPraise_count() + 1);
							commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
							pariseCountTv.setText(String.valueOf(post.getPraise_count()+"赞 "));
							ivDianzan.setImageResource(R.drawable.d_dianzan_s);
						}
					}
				});
			}else {
				CommunityNewsMsgManager.praiseNews(community_news_id, 1, 0, new SelsaVanMsgListener() {
					@Override
					public void retuenResult(Object data, boolean error) {
						if (!error){
							post.setMypraise(0);
							post.setPraise_count(post.getPraise_count() - 1);
							commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
							pariseCountTv.setText(String.valueOf(post.getPraise_count()+"赞 "));
							ivDianzan.setImageResource(R.drawable.d_dianzan);
						}
					}
				});
			}
				}
			}else if (type.equals("dynamic")) {
				if (dynamic!=null) {
					//点赞处理
					if (dynamic.getMypraise() == 0) {
						// Both branches send the same praiseDynamic call; the branch only decides
						// which local state, message and icon follow success.
						DynamicMsgManager.praiseDynamic(1, dynamic.getUser_post_id(), new SelsaVanMsgListener() {
							
							@Override
							public void retuenResult(Object data, boolean error) {
								if (!error) {
									
									PraiseDialog dlg = new PraiseDialog(ArticleDetailActivity.this);
									dlg.show("点赞成功");
									
									dynamic.setMypraise(1);
									dynamic.setPraise_count(dynamic.getPraise_count() + 1);
					 				commentCountTv.setText(String.valueOf(" "+dynamic.getComment_count()+"评论"));
		           		            pariseCountTv.setText(String.valueOf(dynamic.getPraise_count()+"赞 "));
				           		    ivDianzan.setImageResource(R.drawable.d_dianzan_s);
								}
							}
						});
						
					}else {
						
						
						DynamicMsgManager.praiseDynamic(1, dynamic.getUser_post_id(), new SelsaVanMsgListener() {
							
							@Override
							public void retuenResult(Object data, boolean error) {
								if (!error) {
									PraiseDialog dlg = new PraiseDialog(ArticleDetailActivity.this);
									dlg.show("取消点赞");
									
									dynamic.setMypraise(0);
									dynamic.setPraise_count(dynamic.getPraise_count() - 1);
					 				commentCountTv.setText(String.valueOf(" "+dynamic.getComment_count()+"评论"));
		           		            pariseCountTv.setText(String.valueOf(dynamic.getPraise_count()+"赞 "));
				           		    ivDianzan.setImageResource(R.drawable.d_dianzan);
								}
							}
						});
						
					
					}
				}
			}else {
			
				if (post_random==0)   // 论坛类型
				{               
					
					
					if(post!=null)
						{
								if (post.getMypraise() == 0)// 0表示没有赞过
								{
									// Circle post: flag 1 when not yet praised, 0 otherwise, with
									// the count adjusted by one after success.
									PostMsgManager.updateCirclePostAndCommentPraise(1, post_id, 1, new SelsaVanMsgListener() {
										@Override 
										public void retuenResult(Object data, boolean error) {
											if (!error){
												PraiseDialog dlg = new PraiseDialog(ArticleDetailActivity.this);
												dlg.show("点赞成功");													
												post.setMypraise(1);
												post.setPraise_count(post.getPraise_count() + 1);
												
												commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
				           		                pariseCountTv.setText(String.valueOf(post.getPraise_count()+"赞 "));
						           		        ivDianzan.setImageResource(R.drawable.d_dianzan_s);
											}
										}
									});
								}else {
									PostMsgManager.updateCirclePostAndCommentPraise(1, post_id, 0, new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object data, boolean error) {
											if (!error){
												PraiseDialog dlg = new PraiseDialog(ArticleDetailActivity.this);
												dlg.show("取消点赞");
												
												post.setMypraise(0);
												post.setPraise_count(post.getPraise_count() - 1);
								 				commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
				           		                pariseCountTv.setText(String.valueOf(post.getPraise_count()+"赞 "));
						           		    ivDianzan.setImageResource(R.drawable.d_dianzan);
											}
										}
									});
								}
						}
				}
				else if (post_random==1)   // 活动类型
				{
					if(post!=null)
						{
								if (post.getMypraise() == 0)// 0表示没有赞过
								{
									// Activity post: same flag and count handling as the circle
									// branch, through the activity endpoint.
									PostMsgManager.updateActivityPostPraise(1, post_id, 1, new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object data, boolean error) {
											if (!error){
												PraiseDialog dlg = new PraiseDialog(ArticleDetailActivity.this);
												dlg.show("点赞成功");													
												post.setMypraise(1);
												post.setPraise_count(post.getPraise_count() + 1);
												
												commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
				           		                pariseCountTv.setText(String.valueOf(post.getPraise_count()+"赞 "));
						           		        ivDianzan.setImageResource(R.drawable.d_dianzan_s);
											}
											
										}
									});
								}else {
									PostMsgManager.updateActivityPostPraise(1, post_id, 0, new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object data, boolean error) {
											if (!error){
												PraiseDialog dlg = new PraiseDialog(ArticleDetailActivity.this);
												dlg.show("取消点赞");													
												post.setMypraise(0);
												post.setPraise_count(post.getPraise_count() - 1);
								 				commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
				           		                pariseCountTv.setText(String.valueOf(post.getPraise_count()+"赞 "));
						           		    ivDianzan.setImageResource(R.drawable.d_dianzan);
											}
										}
									});
									
								}
						}
				}
			}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Looks up the header widgets for the current mode and fills them from the model in hand. News
	 * mode only binds the views and starts postGetNews, which fills them later; dynamic and post
	 * modes do nothing while their model is null. getPostDetail calls this again after each
	 * success, so content rows are cleared before they are rebuilt.
	 */
	public void setHeadView() {

		// These three are bound in every mode because the comment loaders show and hide them.
		tv_post_title = (TextView) headView.findViewById(R.id.tv_post_title);
		rl_hot_top = (RelativeLayout) headView.findViewById(R.id.rl_hot_top);
		rl_no_comment = (RelativeLayout) headView.findViewById(R.id.rl_no_comment);
		
		if (type.equals("news")) {
			headView.findViewById(R.id.ll_user_type).setVisibility(View.GONE);
			headView.findViewById(R.id.ll_elite_stickied).setVisibility(View.GONE);
			headView.findViewById(R.id.tv_publish_addr).setVisibility(View.GONE);
			headView.findViewById(R.id.tv_publish_addr).setVisibility(View.GONE);
			llArticalContent = (LinearLayout)headView.findViewById(R.id.ll_article_content);
			
			findViewById(R.id.keyboard_view_id).setVisibility(View.GONE);
			
			
			article_content_id = (TextView) headView.findViewById(R.id.article_content_id);
			userIconIv = (ImageView) headView.findViewById(R.id.img_post_user_icon);
			nickNameTv = (TextView) headView.findViewById(R.id.tv_post_user_nickname);
			pariseCountTv = (TextView) headView.findViewById(R.id.tv_praise_count);
			commentCountTv = (TextView) headView.findViewById(R.id.tv_comment_count);
			timeTv = (TextView) headView.findViewById(R.id.tv_publish_time);
			
			llcircleTitle = (LinearLayout) headView.findViewById(R.id.ll_user_type);
			circleTitleIv = (ImageView) headView.findViewById(R.id.title_iv_id);
			circleTitleTv = (TextView) headView.findViewById(R.id.tv_user_type);

			// Starts the news request; its reply fills these widgets and then loads the comments.
			postGetNews(community_news_id);
			
		}else if(type.equals("dynamic")){
			/**
			 *初始化动态
			 */
			if (dynamic!=null) {
				userIconIv = (ImageView) headView.findViewById(R.id.img_post_user_icon);
				nickNameTv = (TextView) headView.findViewById(R.id.tv_post_user_nickname);
				headView.findViewById(R.id.ll_user_type).setVisibility(View.GONE);
				headView.findViewById(R.id.ll_elite_stickied).setVisibility(View.GONE);
				headView.findViewById(R.id.tv_publish_addr).setVisibility(View.GONE);
				circleTitleIv = (ImageView) headView.findViewById(R.id.title_iv_id);
				circleTitleTv = (TextView) headView.findViewById(R.id.tv_user_type);
				timeTv = (TextView) headView.findViewById(R.id.tv_publish_time);
				llArticalContent = (LinearLayout)headView.findViewById(R.id.ll_article_content);
				pariseCountTv = (TextView) headView.findViewById(R.id.tv_praise_count);
				commentCountTv = (TextView) headView.findViewById(R.id.tv_comment_count);
				article_content_id = (TextView) headView.findViewById(R.id.article_content_id);
				// Removes rows from an earlier fill so that a refresh does not duplicate images.
				llArticalContent.removeAllViews();
				holders.clear();
				if (dynamic.getTitle()!=null) {
					tv_post_title.setText(dynamic.getTitle());
				}
				
				if (dynamic.getHeadicon()!=null) {
					// The avatar is requested at 180 by 180 through OssFileUrlParser.
					String headIcon = OssFileUrlParser.parseOssFileUrl(dynamic.getHeadicon(),180,180);
					MyApp.getCCBmp().display(userIconIv, headIcon);
				}
				
				userIconIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the avatar opens the author's profile screen.
						Intent intent = new Intent(ArticleDetailActivity.this, MsgUserDataActivity.class);
						intent.putExtra("target_user_id", dynamic.getUser_id());
						startActivityForResult(intent, 1);
					}
				});
				
				if (dynamic.getNickname()!=null) {
					nickNameTv.setText(dynamic.getNickname());
				}
				
				long creatTime = dynamic.getCreate_time();
				String strTime = TimeStampParser.getTimeDesc(creatTime);
				timeTv.setText(strTime);
				
				if (dynamic.getMypraise() == 0) {
					ivDianzan.setImageResource(R.drawable.d_dianzan);
				} else {
					ivDianzan.setImageResource(R.drawable.d_dianzan_s);
				}
				
				pariseCountTv.setText(String.valueOf(dynamic.getPraise_count() + "赞 "));
				commentCountTv.setText(String.valueOf(" "+dynamic.getComment_count()+"评论"));
				
				// Content is cast to EmArticalPost; its text is set when content exists, then one
				// inflated row is added per content block, with image and description each set
				// only when present.
				EmArticalPost articalPost = (EmArticalPost) dynamic.getContent();
				if (dynamic.getContent() != null){
					article_content_id.setText(articalPost.getContent());
				}
				if (articalPost!=null) {
					List<EmArtical> articals = articalPost.getEmArticals();
					if (articals != null) {
						ViewHolder holder = null;
						for (int index = 0; index < articals.size(); index++) {
							EmArtical emArtical = articals.get(index);
							View head = LayoutInflater.from(this).inflate(
									R.layout.item_article_content, null);
							holder = new ViewHolder();
							holder.postPicIv = (DynamicHeightImageView) head
									.findViewById(R.id.article_pic_id);
							holder.postDescTv = (TextView) head
									.findViewById(R.id.article_desc_tv_id);
							if (emArtical.getImg() != null) {
								MyApp.getCCBmp().display(holder.postPicIv,
										emArtical.getImg());
							}
							if (emArtical.getDesc() != null) {
								holder.postDescTv.setText(emArtical.getDesc());
							}
							holders.add(holder);
							llArticalContent.addView(head);
						}
					}
				}
				
			}
			
		}else {
			if (post!=null) {
				// Keeps post_id in step with the loaded model.
				post_id=post.getPost_id();
				
				userIconIv = (ImageView) headView.findViewById(R.id.img_post_user_icon);
				nickNameTv = (TextView) headView.findViewById(R.id.tv_post_user_nickname);
				llcircleTitle = (LinearLayout) headView.findViewById(R.id.ll_user_type);
				circleTitleIv = (ImageView) headView.findViewById(R.id.title_iv_id);
				circleTitleTv = (TextView) headView.findViewById(R.id.tv_user_type);
				timeTv = (TextView) headView.findViewById(R.id.tv_publish_time);
				llEliteStick = (LinearLayout) headView.findViewById(R.id.ll_elite_stickied);
				llEssence = (LinearLayout) headView.findViewById(R.id.ll_essence_id);
				llTop = (LinearLayout) headView.findViewById(R.id.ll_top);
				article_content_id = (TextView) headView.findViewById(R.id.article_content_id);
				llArticalContent = (LinearLayout)headView.findViewById(R.id.ll_article_content);
				addrTv = (TextView) headView.findViewById(R.id.tv_publish_addr);
				pariseCountTv = (TextView) headView.findViewById(R.id.tv_praise_count);
				commentCountTv = (TextView) headView.findViewById(R.id.tv_comment_count);
				
				llEliteStick.setVisibility(View.GONE);
				llArticalContent.removeAllViews();
				holders.clear();
				if (post.getTitle()!=null) {
					tv_post_title.setText(post.getTitle());
				}
				
				if (post.getUser_headicon()!=null) {
					String headIcon = OssFileUrlParser.parseOssFileUrl(post.getUser_headicon(),180,180);
					MyApp.getCCBmp().display(userIconIv, headIcon);
				}
				
				userIconIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ArticleDetailActivity.this, MsgUserDataActivity.class);
						intent.putExtra("target_user_id", post.getUser_id());
						startActivityForResult(intent, 1);
					}
				});
				
				if (post.getUser_name()!=null) {
					nickNameTv.setText(post.getUser_name());
				}
				
				// Role badge: collection mode always hides it; otherwise type 2 shows "管理员" with
				// guanliyuan, type 3 shows "圈主" with quanzhu, and 0 or 1 hide it. Any other type
				// leaves the badge as it was.
				if (type.equals("collection")) {
					llcircleTitle.setVisibility(View.GONE);
				}else {
					if (post.getType()==1) {
						llcircleTitle.setVisibility(View.GONE);
					}else if (post.getType()==2) {
						llcircleTitle.setVisibility(View.VISIBLE);
						circleTitleTv.setText("管理员");
						circleTitleIv.setImageResource(R.drawable.guanliyuan);
					}else if (post.getType()==3) {
						llcircleTitle.setVisibility(View.VISIBLE);
						circleTitleTv.setText("圈主");
						circleTitleIv.setImageResource(R.drawable.quanzhu);
					}else if (post.getType()==0) {
						llcircleTitle.setVisibility(View.GONE);
					}
					
				}
				
				
				long creatTime = post.getCreate_time();
				String strTime = TimeStampParser.getTimeDesc(creatTime);
				timeTv.setText(strTime);
				
				if (type.equals("collection")) {
					llEliteStick.setVisibility(View.GONE);
				}

				if (post.getMypraise() == 0) {
					ivDianzan.setImageResource(R.drawable.d_dianzan);
				} else {
					ivDianzan.setImageResource(R.drawable.d_dianzan_s);
				}
				
				pariseCountTv.setText(String.valueOf(post.getPraise_count() + "赞 "));
				commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
				// The publish address is always hidden in post mode.
				addrTv.setVisibility(View.GONE);
				
				
				
				EmArticalPost articalPost = (EmArticalPost) post.getContent();
				if (post.getContent() != null){
					article_content_id.setText(articalPost.getContent());
				}
				if (articalPost!=null) {
					List<EmArtical> articals = articalPost.getEmArticals();
					if (articals != null) {
						ViewHolder holder = null;
						for (int index = 0; index < articals.size(); index++) {
							EmArtical emArtical = articals.get(index);
							View head = LayoutInflater.from(this).inflate(
									R.layout.item_article_content, null);
							holder = new ViewHolder();
							holder.postPicIv = (DynamicHeightImageView) head
									.findViewById(R.id.article_pic_id);
							holder.postDescTv = (TextView) head
									.findViewById(R.id.article_desc_tv_id);
							if (emArtical.getImg() != null) {
								MyApp.getCCBmp().display(holder.postPicIv,
										emArtical.getImg());
							}
							if (emArtical.getDesc() != null) {
								holder.postDescTv.setText(emArtical.getDesc());
							}
							holders.add(holder);
							llArticalContent.addView(head);
						}
					}
				}			
				
			}
				
		}

	}

	/**
	 * Image and text view of one content row in the header.
	 */
	private class ViewHolder {
		public DynamicHeightImageView postPicIv;
		public TextView postDescTv;
	}

	/**
	 * 论坛评论分页，获取第一屏
	 */
	private void loadFirstData() {
		// Restarts the post comment list at page 0 with sort_type 1 and the current op. A full
		// page replaces the list and enables load-more; a short one is kept, its size goes to
		// setTopShow, and loadHotComment appends the sort_type 0 page. Example: 7 rows, then 20
		// hot rows, give 27 rows with load-more on and page 1.
		rl_hot_top.setVisibility(View.GONE);
		
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("subcommentcount", String.valueOf(subcommentcount));
		params.put("commentcount", String.valueOf(commentcount));
		// Kept in the field so that loadMoreData continues in the same order.
		sort_type = 1;
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(op));
		String url = "";
		// Endpoint follows post_random; any other value leaves the URL empty.
		if (post_random == 0) {
			url = "http://app.sample.example/AppServer/postcomment/get";
		} else if (post_random == 1) {
			url = "http://app.sample.example/AppServer/activitypostcomment/get";
		}
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				// The first reply closes the loading overlay opened in onCreate.
				loadingDialog.dismiss();
				xlistView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code==0) {
						// op drops to 0 after the first successful first-page load, so only that
						// request sends 1.
						if (op==1) {
							op=0;
						}
						
						String array_json = obj.getString("data");
						List<Comment> datas = JSON
								.parseArray(array_json, Comment.class);
						if (datas.size()>0) {
							rl_hot_top.setVisibility(View.VISIBLE);
						}
						if (datas.size() >= commentcount) {						
							xlistView.setPullLoadEnable(true);
							page++;
							comments = datas;
							commentAdapter.setDatas(comments);
						}else {
							comments = datas;
							commentAdapter.setTopShow(datas.size(), true);	
							sort_type=0;
							//第一数据集合，不满足一页，的情况下，要显示热门推荐数据
							loadHotComment(sort_type);
						}
					}else {
						String msg = obj.getString("msg");
						com.selsavan.tools.T.ShortToast(msg);
					}
				} catch (Exception e) {
					// Parse failures and other exceptions are shown as a toast with the exception
					// message.
					com.selsavan.tools.T.ShortToast(e.getMessage());
				}
			}

			// Network failure: toast, stop the refresh spinner and keep the rows already shown.
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loadingDialog.dismiss();
		    	com.selsavan.tools.T.ShortToast("网络信号不给力，请您稍后再试");
		    	xlistView.stopRefresh();
		    }
		});
	}

	/**
	 *论坛评论分页，获取热门 或者 最新留言
	 */
	private void loadHotComment(int sort_type) {
		// Requests page 0 in the given order (both callers pass 0) with op 0 and appends the
		// result to comments, so it must follow a short batch that has already been stored.
		// Because it resets the shared page, load-more then continues in hot order from page 1, or
		// stops.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("subcommentcount", String.valueOf(subcommentcount));
		params.put("commentcount", String.valueOf(commentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		String url = "";
		if (post_random == 0)
			url = "http://app.sample.example/AppServer/postcomment/get";
		else if (post_random == 1)
			url = "http://app.sample.example/AppServer/activitypostcomment/get";

		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlistView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code==0) {
						String array_json = obj.getString("data");
						List<Comment> datas = JSON
								.parseArray(array_json, Comment.class);
						
						// rl_no_comment reflects only this hot batch: empty shows it, anything
						// else hides it.
						if (datas.size()==0) {
							rl_no_comment.setVisibility(View.VISIBLE);
						}else {
							rl_no_comment.setVisibility(View.GONE);
						}
						// A full hot page enables load-more and advances page; a short one
						// switches load-more off.
						if (datas.size() >= commentcount) {
							xlistView.setPullLoadEnable(true);
							page++;
						}else {
							xlistView.setPullLoadEnable(false);
						}
						comments.addAll(datas);
						commentAdapter.setDatas(comments);
					}else {
						String msg = obj.getString("msg");
						com.selsavan.tools.T.ShortToast(msg);
					}
				} catch (Exception e) {
					com.selsavan.tools.T.ShortToast(e.getMessage());
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				com.selsavan.tools.T.ShortToast("网络信号不给力，请您稍后再试");
				xlistView.stopRefresh();
			}
		});

	}

	/**
	 * Fetches page in the current sort_type and appends it. A full batch advances page. A short
	 * batch in sort_type 1 is appended, passed to setTopShow, and followed by loadHotComment; the
	 * early return skips the shared append below so the batch is not added twice. A short batch in
	 * sort_type 0 switches load-more off. Example: 20 rows then 5 give 25 rows before the hot rows
	 * follow.
	 */
	private void loadMoreData() {
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("subcommentcount", String.valueOf(subcommentcount));
		params.put("commentcount", String.valueOf(commentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		String url = "";
		if (post_random == 0) {
			url = "http://app.sample.example/AppServer/postcomment/get";
		} else if (post_random == 1) {
			url = "http://app.sample.example/AppServer/activitypostcomment/get";
		}
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				// The load-more spinner stops before parsing, whatever the outcome.
				xlistView.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code==0) {
						String array_json = obj.getString("data");
						List<Comment> datas = JSON
								.parseArray(array_json, Comment.class);
						if (datas.size() >= commentcount) {
							xlistView.setPullLoadEnable(true);
							page++;
						}else {
							if (sort_type==1) {
								comments.addAll(datas);
								commentAdapter.setTopShow(datas.size(), true);
								sort_type=0;
								//最新数据集合，不满足一页，的情况下，要显示热门推荐数据
								loadHotComment(sort_type);
								return;
							}else {
								xlistView.setPullLoadEnable(false);
							}
							
						}
						comments.addAll(datas);
						commentAdapter.setDatas(comments);
					}else {
						String msg = obj.getString("msg");
						com.selsavan.tools.T.ShortToast(msg);
					}
				} catch (Exception e) {
					com.selsavan.tools.T.ShortToast(e.getMessage());
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				com.selsavan.tools.T.ShortToast("网络信号不给力，请您稍后再试");
				xlistView.stopLoadMore();
			}
		});
	}

	/**
	 * 动态评论分页，获取第一屏
	 */
	private void loadFirstDynamic() {
		// Dynamic counterpart of loadFirstData against the getPostComment endpoint; page size is
		// sent as row and replies as row_sub. A full page replaces dynamicComment, a short one is
		// kept and loadHotDynamic appends to it.
		page = 0;
		rl_hot_top.setVisibility(View.GONE);
		
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(commentcount));
		params.put("row_sub", String.valueOf(subcommentcount));
		sort_type = 1;
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(op));
		
		MyApp.getApiClient().post("http://app.sample.example/AppServer/mine/getPostComment", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				// Closes the overlay opened in onCreate, as loadFirstData does.
				loadingDialog.dismiss();
				xlistView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						if (op == 1) {
							op = 0;
						}

						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json, DynamicComment.class);
						if (datas.size() > 0) {
							rl_hot_top.setVisibility(View.VISIBLE);
						}
						
						if (datas.size() >= commentcount) {
							xlistView.setPullLoadEnable(true);
							page++;
							dynamicComment = datas;
							dynamicCommentAdapter.setDatas(dynamicComment);
						} else {
							dynamicComment = datas;
							dynamicCommentAdapter.setTopShow(datas.size(), true);
							sort_type = 0;
							// 第一数据集合，不满足一页，的情况下，要显示热门推荐数据
							loadHotDynamic(sort_type);
						}

					} else {
						String msg = obj.getString("msg");
						com.selsavan.tools.T.ShortToast(msg);
					}
				} catch (Exception e) {
					com.selsavan.tools.T.ShortToast(e.getMessage());
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loadingDialog.dismiss();
				com.selsavan.tools.T.ShortToast("网络信号不给力，请您稍后再试");
				xlistView.stopRefresh();
			}
		});
	}
	
	/**
	 *动态评论分页，获取热门 或者 最新留言
	 */
	private void loadHotDynamic(int sort_type) {
		// Same as loadHotComment for dynamic comments: page 0 in order 0, appended to
		// dynamicComment, with rl_no_comment shown when the batch is empty.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(commentcount));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		
		MyApp.getApiClient().post("http://app.sample.example/AppServer/mine/getPostComment", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlistView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json, DynamicComment.class);
						
						if (datas.size() == 0) {
							rl_no_comment.setVisibility(View.VISIBLE);
						} else {
							rl_no_comment.setVisibility(View.GONE);
						}
						
						if (datas.size() >= commentcount) {
							xlistView.setPullLoadEnable(true);
							page++;
						} else {
							xlistView.setPullLoadEnable(false);
						}
						dynamicComment.addAll(datas);
						dynamicCommentAdapter.setDatas(dynamicComment);
					} else {
						String msg = obj.getString("msg");
						com.selsavan.tools.T.ShortToast(msg);
					}
				} catch (Exception e) {
					com.selsavan.tools.T.ShortToast(e.getMessage());
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				com.selsavan.tools.T.ShortToast("网络信号不给力，请您稍后再试");
				xlistView.stopRefresh();
			}
		});
	}
	
	/**
	 * Same paging rules as loadMoreData, applied to dynamicComment and loadHotDynamic.
	 */
	private void loadMoreDynamic() {
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(commentcount));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		
		MyApp.getApiClient().post("http://app.sample.example/AppServer/mine/getPostComment", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlistView.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json, DynamicComment.class);
						if (datas.size() >= commentcount) {
							xlistView.setPullLoadEnable(true);
							page++;
						} else {
							if (sort_type == 1) {
								dynamicComment.addAll(datas);
								dynamicCommentAdapter.setTopShow(datas.size(),true);
								sort_type = 0;
								// 最新数据集合，不满足一页，的情况下，要显示热门推荐数据
								loadHotDynamic(sort_type);
								// Returns so that this short batch, already appended, is not
								// appended again below.
								return;
							} else {
								xlistView.setPullLoadEnable(false);
							}
						}
						dynamicComment.addAll(datas);
						dynamicCommentAdapter.setDatas(dynamicComment);
					} else {
						String msg = obj.getString("msg");
						com.selsavan.tools.T.ShortToast(msg);
					}
				} catch (Exception e) {
					com.selsavan.tools.T.ShortToast(e.getMessage());
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				com.selsavan.tools.T.ShortToast("网络信号不给力，请您稍后再试");
				xlistView.stopLoadMore();
			}
		});
	}
	
	/**
	 * 获取点击的新闻详情
	 * @param community_news_id
	 */
	private void postGetNews(long community_news_id) {

		// Fetches the news item by id, stores it in post, fills the header widgets bound by
		// setHeadView, and ends by reloading the first comment page. A non-zero code toasts the
		// server message and stops the refresh spinner.
		AjaxParams params = new AjaxParams();
		params.put("community_news_id", String.valueOf(community_news_id));

		MyApp.getApiClient().post("http://app.sample.example/AppServer/communitynews/getNews", params, new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						
					    // The overlay closes on any reply, before the code is checked.
					    loadingDialog.dismiss();
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String data = jsonResult.getString("data");
							// Replaces post, so later praise and comment handlers in news mode act
							// on this copy.
							post = JSON.parseObject(data, Post.class);
							
							if (post.getTitle()!=null) {
								tv_post_title.setText(post.getTitle());
							}
							
							if (post.getMypraise() == 0) {
								ivDianzan.setImageResource(R.drawable.d_dianzan);
							} else {
								ivDianzan.setImageResource(R.drawable.d_dianzan_s);
							}
							
							// A missing or blank avatar hides the whole author info block.
							if (post.getHeadicon()!=null&& !post.getHeadicon().trim().equals("")) {
								String headIcon = OssFileUrlParser.parseOssFileUrl(post.getHeadicon(),180,180);
								MyApp.getCCBmp().display(userIconIv, headIcon);
							} else {
								headView.findViewById(R.id.rl_article_info).setVisibility(View.GONE);
							}
							
							userIconIv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ArticleDetailActivity.this, MsgUserDataActivity.class);
									intent.putExtra("target_user_id", post.getUser_id());
									startActivityForResult(intent, 1);
								}
							});
							
							if (post.getNickname()!=null) {
								nickNameTv.setText(post.getNickname());
							}
							
							long creatTime = post.getCreate_time();
							String strTime = TimeStampParser.getTimeDesc(creatTime);
							timeTv.setText(strTime);

							pariseCountTv.setText(String.valueOf(post.getPraise_count() + "赞 "));
							commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));

							// Content rows are rebuilt inside runOnUiThread, with old rows removed
							// first.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									EmArticalPost articalPost = (EmArticalPost) post.getContent();
									if (post.getContent() != null)
										article_content_id.setText(articalPost.getContent());
									if (articalPost != null) {
										List<EmArtical> articals = articalPost.getEmArticals();
										llArticalContent.removeAllViews();
										if (articals != null) {
											ViewHolder holder = null;
											for (int index = 0; index < articals.size(); index++) {
												EmArtical emArtical = articals.get(index);
												View head = LayoutInflater.from(
														ArticleDetailActivity.this).inflate(
														R.layout.item_article_content, null);
												holder = new ViewHolder();
												holder.postPicIv = (DynamicHeightImageView) head
														.findViewById(R.id.article_pic_id);
												holder.postDescTv = (TextView) head
														.findViewById(R.id.article_desc_tv_id);
												if (emArtical.getImg() != null) {
													MyApp.getCCBmp().display(
															holder.postPicIv,
															emArtical.getImg());
												}
												if (emArtical.getDesc() != null) {
													holder.postDescTv.setText(emArtical
															.getDesc());
												}
												holders.add(holder);
												llArticalContent.addView(head);
											}
										}
									}
								}
							});
							// Role 2 or 3 shows the badge with "管理员" and the quanzhu icon; any
							// other role hides it.
							if (post.getRole_id()==2) {
								llcircleTitle.setVisibility(View.VISIBLE);
								circleTitleTv.setText("管理员");
								circleTitleIv.setImageResource(R.drawable.quanzhu);
							}else if (post.getRole_id()==3) {
								llcircleTitle.setVisibility(View.VISIBLE);
								circleTitleTv.setText("管理员");
								circleTitleIv.setImageResource(R.drawable.quanzhu);
							}else {
								llcircleTitle.setVisibility(View.GONE);
							}
							
							
							// The delete button shows only when the current community's role is 2
							// or 3; it opens deleteNewsDialog.
							CommunityModel community = MyApp.getInstance().getCurCommunity();
							
							if (community != null && (community.getRole_id() == 3 || community.getRole_id() == 2)) {
								rl_delete_news.setVisibility(View.VISIBLE);
								
								rl_delete_news.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										deleteNewsDialog.show();
									}
								});
								
							} else {
								rl_delete_news.setVisibility(View.GONE);
							}
							
							// Comments load only after the news item itself has arrived, so a
							// failed news fetch loads no comments.
							loadFirstNewsComment();
						}
						else
						{
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
							xlistView.stopRefresh();
						}
					}

					// Calls the base failure handler first, then closes the overlay and the
					// refresh spinner.
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadingDialog.dismiss();
						xlistView.stopRefresh();
						com.selsavan.tools.T.ShortToast("网络异常");
					}

			});
	}
	
	
	/**
	 * 新闻评论分页，获取第一屏
	 */
	private void loadFirstNewsComment() {
		// News counterpart of loadFirstData against getComment, keyed by community_news_id; it
		// assigns newsCommentList, which is null until this first succeeds. It leaves the overlay
		// alone, since postGetNews has already closed it.
		page = 0;
		rl_hot_top.setVisibility(View.GONE);
		
		AjaxParams params = new AjaxParams();
		params.put("community_news_id", String.valueOf(community_news_id));
		params.put("page", String.valueOf(page));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("row", String.valueOf(commentcount));
		sort_type = 1;
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(op));
		
		MyApp.getApiClient().post("http://app.sample.example/AppServer/communitynews/getComment", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlistView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						if (op == 1) {
							op = 0;
						}

						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json, DynamicComment.class);
						if (datas.size() > 0) {
							rl_hot_top.setVisibility(View.VISIBLE);
						}
						
						if (datas.size() >= commentcount) {
							xlistView.setPullLoadEnable(true);
							page++;
							newsCommentList = datas;
							dynamicCommentAdapter.setDatas(newsCommentList);
						} else {
							newsCommentList = datas;
							dynamicCommentAdapter.setTopShow(datas.size(), true);
							sort_type = 0;
							// 第一数据集合，不满足一页，的情况下，要显示热门推荐数据
							loadHotNewsComment(sort_type);
						}

					} else {
						String msg = obj.getString("msg");
						com.selsavan.tools.T.ShortToast(msg);
					}
				} catch (Exception e) {
					com.selsavan.tools.T.ShortToast(e.getMessage());
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				com.selsavan.tools.T.ShortToast("网络信号不给力，请您稍后再试");
				xlistView.stopRefresh();
			}
		});
	}

	private void loadHotNewsComment(int sort_type) {
		// Appends the sort_type 0 page to newsCommentList, so it must follow a first-page success
		// that set that list.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("community_news_id", String.valueOf(community_news_id));
		params.put("page", String.valueOf(page));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("row", String.valueOf(commentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		
		MyApp.getApiClient().post("http://app.sample.example/AppServer/communitynews/getComment", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlistView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json, DynamicComment.class);
						
						if (datas.size() == 0) {
							rl_no_comment.setVisibility(View.VISIBLE);
						} else {
							rl_no_comment.setVisibility(View.GONE);
						}
						if (datas.size() >= commentcount) {
							xlistView.setPullLoadEnable(true);
							page++;
						} else {
							xlistView.setPullLoadEnable(false);
						}
						newsCommentList.addAll(datas);
						dynamicCommentAdapter.setDatas(newsCommentList);
					} else {
						String msg = obj.getString("msg");
						com.selsavan.tools.T.ShortToast(msg);
					}
				} catch (Exception e) {
					com.selsavan.tools.T.ShortToast(e.getMessage());
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				com.selsavan.tools.T.ShortToast("网络信号不给力，请您稍后再试");
				xlistView.stopRefresh();
			}
		});
	}
	
	/**
	 * Same paging rules as loadMoreData, applied to newsCommentList and loadHotNewsComment.
	 */
	private void loadMoreNews() {
		AjaxParams params = new AjaxParams();
		params.put("community_news_id", String.valueOf(community_news_id));
		params.put("page", String.valueOf(page));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("row", String.valueOf(commentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		
		MyApp.getApiClient().post("http://app.sample.example/AppServer/communitynews/getComment", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlistView.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json, DynamicComment.class);
						if (datas.size() >= commentcount) {
							xlistView.setPullLoadEnable(true);
							page++;
						} else {
							if (sort_type == 1) {
								newsCommentList.addAll(datas);
								dynamicCommentAdapter.setTopShow(datas.size(),true);
								sort_type = 0;
								// 最新数据集合，不满足一页，的情况下，要显示热门推荐数据
								loadHotNewsComment(sort_type);
								// Returns so that this short batch, already appended, is not
								// appended again below.
								return;
							} else {
								xlistView.setPullLoadEnable(false);
							}
						}
						newsCommentList.addAll(datas);
						dynamicCommentAdapter.setDatas(newsCommentList);
					} else {
						String msg = obj.getString("msg");
						com.selsavan.tools.T.ShortToast(msg);
					}
				} catch (Exception e) {
					com.selsavan.tools.T.ShortToast(e.getMessage());
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				com.selsavan.tools.T.ShortToast("网络信号不给力，请您稍后再试");
				xlistView.stopLoadMore();
			}
		});
	}

	/**
	 * 获取指定的帖子，，，用于刷新帖子内容
	 * 
	 * @param postId
	 * @param circleId
	 * @param random_type
	 */
	private void getPostDetail(long postId, long circleId, int random_type) {
		// random_type 0 fetches a circle post (using circleId), 1 an activity post, 2 a dynamic;
		// any other value sends nothing. A non-null result replaces post or dynamic and
		// setHeadView redraws the header; an error leaves the old header in place.
		if (random_type == 0) {
			PostMsgManager.getCirlcePostDetail(postId, circleId,
					new SelsaVanMsgListener() {
						@Override
						public void retuenResult(Object data, boolean error) {
							if (!error) {
								Post t_post = (Post) data;
								if (t_post != null) {
									post = t_post;
									setHeadView();
								}
							}
						}
					});

		} else if (random_type == 1) {
			PostMsgManager.GetActivitiesPostDetail(postId, new SelsaVanMsgListener() {
				@Override
				public void retuenResult(Object data, boolean error) {
					if (!error) {
						Post t_post = (Post) data;
						if (t_post != null) {
							post = t_post;
							setHeadView();
							
						}
					}
				}
			});
		}else if (random_type==2) {
			DynamicMsgManager.getDymicPostDetail(postId, new SelsaVanMsgListener() {
				@Override
				public void retuenResult(Object data, boolean error) {
					if (!error) {
						// This local named post holds a DynamicModel and shadows the field; only
						// dynamic is updated here.
						DynamicModel post = (DynamicModel) data;
						if (post != null) {
							dynamic = post;
							setHeadView();
						}
					}
				}
			});
		}
	}
	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// The hardware back key returns the same result as the back icons instead of the default
		// finish.
		setResult();
	}

	/**
	 * 返回
	 */
	private void setResult() {
		   // Returns result code 1 with an activityClass extra naming this screen, then finishes;
		   // used by both back controls and by the post and dynamic deletes.
		   Intent intent = new Intent();
           Bundle bundle = new Bundle();
           bundle.putString("activityClass", "ArticleDetailActivity");
           intent.putExtras(bundle);
		   setResult(1, intent);
		   finish();
	}
	
}
