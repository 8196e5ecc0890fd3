/*
 * Shows one shared item above its paged comments and lets the user praise, comment, share, report,
 * delete or collect it. The item can be a community news entry, a dynamic, or a circle or activity
 * post. The type extra picks the branch everywhere. "news" and "dynamic" use DynamicCommentAdapter
 * with DynamicComment lists. Every other value uses CommentAdapter with Comment rows, and
 * post_random chooses circle (0) or activity (1) endpoints. A pull-to-refresh fetches the item;
 * its callback stores it and calls setHeadView, which starts the first comment load once isLoad is
 * set. The page, sort_type and op fields are shared by all comment loaders, so one branch's
 * requests must finish before another's start.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.selsavan.model.Comment;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.DynamicComment;
import com.selsavan.model.DynamicModel;
import com.selsavan.model.EmSharePost;
import com.selsavan.model.Post;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.msgs.CommunityNewsMsgManager;
import com.selsavan.msgs.DynamicMsgManager;
import com.selsavan.msgs.PostMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.pulltorefresh.XListView.IXListViewListener;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CommentPopup;
import com.selsavan.widgets.KeyboardView;

import java.util.ArrayList;
import java.util.List;

public class SharePostCommentsActivity extends EmBaseActivity{

	/**
	 * The branch selector for the whole class. onCreate replaces a missing extra with "other", so
	 * later equals calls on it cannot meet null. Only "news" and "dynamic" get their own branches;
	 * any other value, including "collection", takes the post branch.
	 */
	private String type; //news,dynamic
	/**
	 * Set only when an item fetch returns a non-null item. setHeadView starts the first comment
	 * load only after this is true, so the early setHeadView call in onCreate loads nothing.
	 */
	private boolean isLoad; //已经load过post
	private long post_id;
	/**
	 * Selects circle (0) or activity (1) behaviour in the post branch: comment endpoints, report
	 * types, praise calls and collection arguments. Any other value leaves the comment URLs empty.
	 */
	private int post_random;
	private long community_News_id;
	private XListView xListView;
	private View headView;
	private View footerView;
	private ImageView share_iv_id,headIcon;
	private TextView  share_tv_id,post_content_id,praiseCountTv,commentCountTv ;
	private CommentAdapter commentAdapter;
	/**
	 * Rows behind CommentAdapter. Each first load replaces this list with the parsed page, and the
	 * chained and load-more requests append to it in place.
	 */
	List<Comment> comments = new ArrayList<Comment>();
	private DynamicCommentAdapter dynamicAdapter;
	private TextView userName,timeTv;
	private KeyboardView keyboardView;
	private RCFragmentPageAdapter rcPageAdapter;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager expressionViewPager;
	private MoreDialog moreDialog;
	/**
	 * Page size sent as commentcount or row. A response with at least this many rows is treated as
	 * full: load-more is enabled and page advances. A shorter one ends the current list.
	 */
	private int commentcount = 20;
	private int subcommentcount = 6;
	private RelativeLayout rlBottomMenu;
	/**
	 * Zero-based page index shared by all three branches. First and chained loads reset it to 0,
	 * and each full page adds 1, so load-more always asks for the next unseen page of the list in
	 * progress.
	 */
	private int page = 0;
	private Post post;
	private DynamicModel dynamic;
	private ViewLoadingDialog loadingDialog;
	private FrameLayout rootView;
	private Comment commentItem;
	/**
	 * Null until the first dynamic comment load succeeds. The item click handler indexes into it,
	 * so rows only react after a load.
	 */
	private List<DynamicComment> dynamicComment;
	/**
	 * Same role as dynamicComment, but for the news branch; filled by loadFirstNewsComment and
	 * extended by the later news loaders.
	 */
	private List<DynamicComment> newsCommentList;
	private DynamicComment dycommentItem;
	private ReportDialog reportDialog;
	/**
	 * Report target kind chosen in the popup's report case: 13 for news comments, 3 for dynamic
	 * comments, and 6 or 9 for circle or activity post comments.
	 */
	private int repostType;
	/**
	 * Id of the comment last picked for report or delete; the report dialog's callback reads it
	 * later, after the popup has returned.
	 */
	private long commentId  = 0;
	/**
	 * Value the load-more requests send. The first-page loaders store 1 here after a full first
	 * page, and the chained second-list loads store 0.
	 */
	private int sort_type = 0;
	/**
	 * Praise label of the row clicked most recently. The item click handler assigns it before the
	 * popup opens, and the popup's praise callbacks write the new count into it.
	 */
	private TextView pariseCount;
	private CommentPopup commentPopup;
	private LinearLayout ll_user_type;
	private TextView tv_user_type;
	private ImageView ivDianzan,title_iv_id,iv_top;
	private RelativeLayout rl_no_comment,rl_delete_news;
	private DeleteNewsDialog deleteNewsDialog;
	private String communityName;
	private long circle_id;
	/**
	 * Read from the intent, defaulting to 1. At 1 the bottom menu shows and the iv_top touch
	 * handler is installed; otherwise the keyboard is visible from the start and post-branch rows
	 * ignore clicks.
	 */
	private int isMember = 1;
	/**
	 * Sent only by the first-page loaders. It starts at 1 and drops to 0 after the first answer:
	 * in the post branch any answer, in the other branches only a code 0 answer. Later first loads
	 * therefore send 0, as the chained and load-more requests always do.
	 */
	private int op = 1;
	
	/**
	 * Reads the extras, builds the header, footer and adapter for the chosen branch, and wires
	 * every button, dialog and list listener before autoRefresh starts the first item fetch. The
	 * order matters. The listeners read fields such as type and post_random that must be set
	 * first, and setHeadView can run here only because it returns early while no item is loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_post_comment_activity);
		
		rootView = (FrameLayout)findViewById(R.id.rootView);
		loadingDialog = new ViewLoadingDialog(this, rootView);
		// Covers the screen until the first item fetch answers. Both the success and failure paths
		// of each fetch dismiss it.
		loadingDialog.show();
		
		findViewById(R.id.rl_back_icon).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setRsult();
			}
		});
		rlBottomMenu = (RelativeLayout) findViewById(R.id.rl_bottom_menu);
		ivDianzan = (ImageView) findViewById(R.id.iv_dianzan);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		type = getIntent().getStringExtra("type");
		if (type == null) {
			type = "other";
		}
		// Every numeric extra defaults to 0, except isMember, which defaults to 1.
		isMember = getIntent().getIntExtra("isMember", 1);
		community_News_id = getIntent().getLongExtra("community_news_id", 0);
		post_id = getIntent().getLongExtra("post_id", 0);
		post_random = getIntent().getIntExtra("post_random", 0);
		communityName = getIntent().getStringExtra("communityName");
		circle_id = getIntent().getLongExtra("circle_id", 0);
		xListView = (XListView)findViewById(R.id.xlv_post_comment);
		// Inflated once and kept. Each setHeadView call rewrites its views in place instead of
		// inflating a new header.
		headView = View.inflate(SharePostCommentsActivity.this, R.layout.head_share_post, null);
		footerView = View.inflate(this, R.layout.item_listview_footer, null);
		share_iv_id = (ImageView) headView.findViewById(R.id.share_iv_id);
		post_content_id = (TextView) headView.findViewById(R.id.post_content_id);
	    share_tv_id = (TextView) headView.findViewById(R.id.share_tv_id);
	    praiseCountTv = (TextView) headView.findViewById(R.id.tv_praise_count);
	    commentCountTv = (TextView) headView.findViewById(R.id.tv_comment_count);
	    headIcon = (ImageView) headView.findViewById(R.id.img_post_user_icon);
	    userName = (TextView)headView.findViewById(R.id.tv_post_user_nickname);
	    timeTv = (TextView) headView.findViewById(R.id.tv_publish_time);
	    rl_no_comment = (RelativeLayout) headView.findViewById(R.id.rl_no_comment);
	    ll_user_type = (LinearLayout) headView.findViewById(R.id.ll_user_type);
	    title_iv_id = (ImageView) headView.findViewById(R.id.title_iv_id);
	    tv_user_type = (TextView) headView.findViewById(R.id.tv_user_type);
	    rl_delete_news    = (RelativeLayout) findViewById(R.id.rl_delete_news);
		// At this point post and dynamic are both null, so setHeadView returns at its null check
		// without touching views or loading comments.
		setHeadView();
		// The header and footer are attached before setAdapter, which ListView required on older
		// Android versions.
		xListView.addHeaderView(headView);
		xListView.addFooterView(footerView);
		// Both news and dynamic use DynamicCommentAdapter: news passes the news id with flag 1,
		// dynamic passes post_id with flag 0. Every other type uses CommentAdapter with
		// post_random and the membership flag.
		if (type.equals("news")) {
			dynamicAdapter = new DynamicCommentAdapter(SharePostCommentsActivity.this, community_News_id, 1);
			xListView.setAdapter(dynamicAdapter);
		}else if (type.equals("dynamic")) {
			dynamicAdapter = new DynamicCommentAdapter(SharePostCommentsActivity.this, post_id, 0);
			xListView.setAdapter(dynamicAdapter);
			findViewById(R.id.iv_fenxiang).setVisibility(View.GONE);//把分享按钮隐藏掉
		}else {
			commentAdapter = new CommentAdapter(SharePostCommentsActivity.this, post_id,post_random);
			xListView.setAdapter(commentAdapter);
			commentAdapter.setIsMember(isMember);
		}
		// News items get a link to CommunityNewsActivity in place of the more menu. All other
		// types get the more menu, handled by moreEvent.
		if (type.equals("news")) {
			findViewById(R.id.rl_article_more).setVisibility(View.GONE);
			findViewById(R.id.rl_to_news).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_to_news).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SharePostCommentsActivity.this,CommunityNewsActivity.class);
	           		intent.putExtra("communityName", communityName);
	           		startActivityForResult(intent, 1);
				}
			});
		}else {
			findViewById(R.id.rl_to_news).setVisibility(View.GONE);
			findViewById(R.id.rl_article_more).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					moreEvent();
				}
			});
		}
		
		keyboardView = (KeyboardView) findViewById(R.id.keyboard_view_id);
		// Members start with the bottom menu and open the keyboard through the comment button.
		// Non-members see the keyboard directly and never get the bottom menu back, because the
		// iv_top handler is installed only for members.
		if (isMember == 1) {
			keyboardView.setVisibility(View.GONE);
			rlBottomMenu.setVisibility(View.VISIBLE);
		}else {
			keyboardView.setVisibility(View.VISIBLE);
			rlBottomMenu.setVisibility(View.GONE);
		}
		
		findViewById(R.id.iv_fanhui).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setRsult();
			}
		});
		
		ivDianzan.setOnClickListener( new OnClickListener () {

			@Override
			public void onClick(View v) {
				//先检测是否能发表评论
				if ((type != null && type.equals("dynamic"))||MyApp.getInstance().verificateCommunityMembers(SharePostCommentsActivity.this)) {
					praiseEvent();
				}
			}
		});

		findViewById(R.id.iv_fenxiang).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Post type 5 is never shared from here. For type 4 the content is the URL; other
				// types cast it to EmSharePost. Any missing field is sent as an empty string.
				if (post != null && post.getPost_type() != 5) {
					String url = "";
					String title = "";
					String content = "";
					String imgUrl = "";
					EmSharePost emPost = null;
					// Type 4 carries a plain URL string as content and its title on the post
					// itself. Every other non-5 type carries an EmSharePost, whose fields
					// overwrite the defaults.
					if (post.getPost_type() == 4) {
						if (post.getContent() != null) {
							url = (String) post.getContent();
						}
						if (post.getTitle() != null) {
							title = post.getTitle();
						}
					} else {
						// A null content leaves all four share fields as empty strings, and the
						// share still opens.
						emPost = (EmSharePost) post.getContent();
					}
					if (emPost != null) {
						if (emPost.getTitle() != null) {
							title = emPost.getTitle();
						}
						if (emPost.getDesc() != null) {
							content = emPost.getDesc();
						}
						if (emPost.getImg() != null) {
							imgUrl = emPost.getImg();
						}
						if (emPost.getUrl() != null) {
							url = emPost.getUrl();
						}
					}
					ShareSdkDialog.showShare(SharePostCommentsActivity.this,url, title, content, imgUrl);
				}
			}
		});
		
		//评论按钮
		findViewById(R.id.iv_pinlun).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//先检测是否能发表评论
				if ((type != null && type.equals("dynamic"))||MyApp.getInstance().verificateCommunityMembers(SharePostCommentsActivity.this)) {
					// Opens the comment keyboard: the keyboard shows, the bottom menu hides, and
					// the iv_top overlay appears. The overlay's touch handler reverses all three.
					keyboardView.setVisibility(View.VISIBLE);
					rlBottomMenu.setVisibility(View.GONE);
					iv_top.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The expression pager holds a single fragment. That fragment writes into the keyboard's
		// paste field, so picked expressions end up in the text that is sent.
		expressionViewPager = keyboardView.getViewPager();
		fragments.clear();
		fragments.add(new ExpressionFirstClassifyFragment(keyboardView.getPasteEditText()));
		rcPageAdapter = new RCFragmentPageAdapter(this.getSupportFragmentManager(), fragments);
		expressionViewPager.setAdapter(rcPageAdapter);
		// The page listener is empty; nothing reacts to page changes.
		expressionViewPager.setOnPageChangeListener(new OnPageChangeListener() {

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
		// Send handler for the keyboard. data is the typed text, and text that trims to empty is
		// dropped. The text goes to the branch's comment call. On success the first comment page
		// is reloaded and the keyboard cleared. On error the returned data is shown as a toast.
		keyboardView.setOnSelsavanListener(new SelsaVanMsgListener() {
			
			@Override
			public void retuenResult(Object data, boolean isError) {
				if (!isError) {
					String content = (String)data;
					if (TextUtils.isEmpty(content.trim())) {
						return;
					}else {
						if (type.equals("news")) {
							// Needs post to be loaded, since it supplies the target user id. The 0
							// argument is passed the same way as the 0 in the other branches'
							// comment calls.
							CommunityNewsMsgManager.commentNews(community_News_id, post.getUser_id(), 0, content, new SelsaVanMsgListener() {
								
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										loadFirstNewsComment();
										keyboardView.clear();
									}else {
										String msg = (String)data;
										T.ShortToast(msg);
									}
								}
							});
						}else if (type.equals("dynamic")) {
							if (content != null) {
								// Uses the loaded dynamic's user id and user_post_id, so a dynamic
								// must have been fetched before sending.
								DynamicMsgManager.addPostComment(dynamic.getUser_id(), 0, dynamic.getUser_post_id(), content,new SelsaVanMsgListener() {
									
									@Override
									public void retuenResult(Object data, boolean isError) {
										if (!isError) {
											loadFirstDynamic();
											keyboardView.clear();
										}else {
											String msg = (String)data;
											T.ShortToast(msg);
										}								
									}
								});
							}
						}else {
							if (content != null) {
								String url = "";
								// The endpoint follows post_random. Any value other than 0 or 1
								// leaves url empty, and that empty string is what gets passed to
								// publishComment.
								if (post_random == 0) {
									url = "http://app.example/AppServer/postcomment/push";
								}else if (post_random == 1) {
									url = "http://app.example/AppServer/activitypostcomment/push";
								}
								PostMsgManager.publishComment(url, post_id, 0, content, 0, new SelsaVanMsgListener() {
									
									@Override
									public void retuenResult(Object data, boolean isError) {
										if (!isError) {
											new PraiseDialog(SharePostCommentsActivity.this).show("评论成功");
											loadFirstData();
											keyboardView.clear();
										}else {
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
		});
		
		// A pull-down refetches the item. setHeadView then reloads the first comment page, so a
		// refresh redraws both header and comments. Load-more instead continues the list in
		// progress, using the current sort_type.
		xListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				if (type.equals("news")) {
					postGetNews(community_News_id);
				}else if (type.equals("dynamic")) {
					// Dynamics are fetched through random_type 2 with the intent's post_id. Posts
					// use 0 or 1 according to post_random; any other value sends nothing.
					getPostDetail(post_id,circle_id,2);
				}else {
					if (post_random == 0) {
						getPostDetail(post_id, circle_id,0);
					}else if (post_random == 1) {
						getPostDetail(post_id,circle_id, 1);
					}
				}
			}
			
			@Override
			public void onLoadMore() {
				if (type.equals("news")) {
					loadMoreNews();
				}else if (type.equals("dynamic")) {
					loadMoreDynamic(sort_type);
				}else {
					loadMoreData(sort_type);
				}
			}
		});
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until a loader receives a full page of commentcount rows.
		xListView.setPullLoadEnable(false);
		xListView.autoRefresh();
		
		// Popup actions arrive as itemId: 1 report, 2 delete, 3 private chat, 4 praise, 5 reply
		// detail. For 1 and 2 data is the comment id as a Long; for 3 to 5 it is the row object, a
		// DynamicComment for news and dynamic and a Comment otherwise. Every action first passes
		// the same membership gate as the buttons.
		commentPopup = new CommentPopup(SharePostCommentsActivity.this, new PopListener() {
			
			@Override
			public void retuenResult(Object data, int itemId) {
				//先验证是否是圈子成员
				if ((type != null && type.equals("dynamic"))||MyApp.getInstance().verificateCommunityMembers(SharePostCommentsActivity.this)) {
					switch (itemId) {
					case 1:
						//举报
						if (data != null) {
							commentId  = (Long)data;
							if (type.equals("news")) {
								repostType = 13;
							}else if (type.equals("dynamic")) {
								repostType = 3;
							}else {
								if (post_random == 0) {
									repostType = 6;
								}else if (post_random == 1) {
									repostType = 9;
								}
							}
							// A new ReportDialog is built for each report. The chosen reason_id is
							// sent with empty text, and only a successful answer shows a toast.
							reportDialog = new ReportDialog(SharePostCommentsActivity.this, new ReportDialogListener() {
								
								@Override
								public void setting(int reason_id,int positon) {
									CommonMsgManager.postRepost(repostType, commentId, reason_id, "", new SelsaVanMsgListener() {
										
										@Override
										public void retuenResult(Object data, boolean isError) {
											if (!isError) {
												T.ShortToast("举报成功");
											}
										}
									});
								}
							});
							reportDialog.show();
						}
						break;
					case 2:
						//删除评论
						if (data != null) {
							commentId  = (Long)data;
							if (type.equals("news")) {
								// After a successful delete, each branch reloads its first comment
								// page so the removed row disappears. Only the news and post
								// branches confirm with a message.
								CommunityNewsMsgManager.deleteNewsComment(commentId, new SelsaVanMsgListener() {
									
									@Override
									public void retuenResult(Object data, boolean isError) {
										if (!isError) {
											loadFirstNewsComment();
											T.ShortToast("删除成功");
										}
									}
								});
							}else if (type.equals("dynamic")) {
								DynamicMsgManager.delPostComment(commentId, new SelsaVanMsgListener() {
									
									@Override
									public void retuenResult(Object data, boolean isError) {
										if (!isError) {
											loadFirstDynamic();
										}								
									}
								});
							}else {
								PostMsgManager.removeComment(commentId, post_random, new SelsaVanMsgListener() {
									
									@Override
									public void retuenResult(Object data, boolean isError) {
										if (!isError) {
											new PraiseDialog(SharePostCommentsActivity.this).show("删除评论成功");
											loadFirstData();
										}
									}
								});
							}
						}
						break;
					case 3:
						//私聊
						if (data != null) {
							// All three branches open ChatActivity with chatType 1 and the
							// commenter's rc id converted to a string. They differ only in the row
							// type they cast data to.
							if (type.equals("news")) {
								dycommentItem = (DynamicComment)data;
								Intent intent = new Intent();
								intent.setClass(SharePostCommentsActivity.this, ChatActivity.class);	
								intent.putExtra("chatType", 1);	
								intent.putExtra("userId", String.valueOf(dycommentItem.getRc_id()));
								intent.putExtra("nickname", dycommentItem.getUser_name());
								intent.putExtra("headicon", dycommentItem.getUser_headicon());
								startActivityForResult(intent,1);
							}else if (type.equals("dynamic")) {
								dycommentItem = (DynamicComment)data;
								Intent intent = new Intent();
								intent.setClass(SharePostCommentsActivity.this, ChatActivity.class);	
								intent.putExtra("chatType", 1);	
								intent.putExtra("userId", String.valueOf(dycommentItem.getRc_id()));
								intent.putExtra("nickname", dycommentItem.getUser_name());
								intent.putExtra("headicon", dycommentItem.getUser_headicon());
								startActivityForResult(intent,1);
							}else {
								commentItem = (Comment)data;
								Intent intent = new Intent();
								intent.setClass(SharePostCommentsActivity.this, ChatActivity.class);	
								intent.putExtra("chatType", 1);	
								intent.putExtra("userId", String.valueOf(commentItem.getRc_id()));
								intent.putExtra("nickname", commentItem.getUser_name());
								intent.putExtra("headicon", commentItem.getUser_headicon());
								startActivityForResult(intent,1);
							}
						}
						break;
					case 4:
						//点赞
						if (data != null) {
							// For news comments, the third praiseNews argument is 0 when
							// getMypraise is 0 and 1 otherwise. On success the comment object's
							// praise_count is written into the clicked row's label, which is
							// hidden when the count is 0, and the first page is reloaded.
							if (type.equals("news")) {
								dycommentItem = (DynamicComment)data;
								if (dycommentItem != null) {
									if (dycommentItem.getMypraise() == 0) {
										CommunityNewsMsgManager.praiseNews(dycommentItem.getId(),2, 0, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean isError) {
												if (!isError) {
													if (dycommentItem.getPraise_count() == 0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);
														pariseCount.setText(dycommentItem.getPraise_count()+" 赞");
													}
													loadFirstNewsComment();
												}
											}
										});
									}else {
										CommunityNewsMsgManager.praiseNews(dycommentItem.getId(),2, 1, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean isError) {
												if (!isError) {
													if (dycommentItem.getPraise_count() == 0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);
														pariseCount.setText(dycommentItem.getPraise_count()+" 赞");
													}
													loadFirstNewsComment();
												}										
											}
										});
									}
								}
							}else if (type.equals("dynamic")) {
								// Dynamic comments send praiseDynamic(2, id) whatever the current
								// praise flag is, then update the label and reload the same way as
								// the other branches.
								dycommentItem = (DynamicComment)data;
								long comment_id = dycommentItem.getId();
								DynamicMsgManager.praiseDynamic(2,dycommentItem.getId(),new SelsaVanMsgListener() {
									
									@Override
									public void retuenResult(Object data, boolean isError) {
										if (!isError) {
											if (dycommentItem.getPraise_count() == 0) {
												pariseCount.setVisibility(View.GONE);
											}else {
												pariseCount.setVisibility(View.VISIBLE);
												pariseCount.setText(dycommentItem.getPraise_count()+" 赞");
											}
											loadFirstDynamic();
										}
									}
								});
							}else {
								commentItem = (Comment)data;
								// Post comments use updateCirclePostAndCommentPraise for circle
								// posts and updateActivityPostPraise for activity posts. The third
								// argument copies the state: 1 when getIspraise is 1, otherwise 0.
								if (post_random == 0) {
									if (commentItem.getIspraise() == 1) {
										PostMsgManager.updateCirclePostAndCommentPraise(2,commentItem.getId(), 1, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean isError) {
												if (!isError) {
													if (commentItem.getPraise_count() == 0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);
														pariseCount.setText(commentItem.getPraise_count()+" 赞");
													}										
													loadFirstData();
												}
											}
										});
									}else {
										PostMsgManager.updateCirclePostAndCommentPraise(2,commentItem.getId(), 0, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean isError) {
												if (!isError) {
													if (commentItem.getPraise_count() == 0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);
														pariseCount.setText(commentItem.getPraise_count()+" 赞");
													}
													loadFirstData();
												}
											}
										});
									}
								}else if (post_random == 1) {
									if (commentItem.getIspraise() == 1) {
										PostMsgManager.updateActivityPostPraise(2,commentItem.getId(), 1, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean isError) {
												if (!isError) {
													if (commentItem.getPraise_count() == 0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);
														pariseCount.setText(commentItem.getPraise_count()+" 赞");
													}
													loadFirstData();
												}
											}
										});
									}else {
										PostMsgManager.updateActivityPostPraise(2,commentItem.getId(), 0, new SelsaVanMsgListener() {
											
											@Override
											public void retuenResult(Object data, boolean isError) {
												if (!isError) {
													if (commentItem.getPraise_count() == 0) {
														pariseCount.setVisibility(View.GONE);
													}else {
														pariseCount.setVisibility(View.VISIBLE);
														pariseCount.setText(commentItem.getPraise_count()+" 赞");
													}
													loadFirstData();
												}
											}
										});
									}
								}
							
							}
						}
						break;
					case 5:
						//跳转回复详细页面
						if (data != null) {
							// News and dynamic replies open DynamicCommentDetailActivity with type
							// 1 or 0 and the matching item id. Post replies open
							// CommentDetailActivity with post_id and post_random. All of them are
							// started for a result.
							if (type.equals("news")) {
								dycommentItem = (DynamicComment)data;
								Intent intent = new Intent();
								intent.setClass(SharePostCommentsActivity.this,DynamicCommentDetailActivity.class);
								//先把当前的动态传过去，模型里面有其实动态的评论
								intent.putExtra("newsComment",dycommentItem);
								intent.putExtra("type", 1);
								intent.putExtra("community_news_id", community_News_id);
								startActivityForResult(intent, 1);
							}else if (type.equals("dynamic")) {
								dycommentItem = (DynamicComment)data;
								Intent intent = new Intent();
								intent.setClass(SharePostCommentsActivity.this,DynamicCommentDetailActivity.class);
								//先把当前的动态传过去，模型里面有其实动态的评论
								intent.putExtra("dynamicComment",dycommentItem);
								intent.putExtra("type", 0);
								intent.putExtra("post_id", dynamic.getUser_post_id());
								startActivityForResult(intent, 1);
							}else {
								commentItem = (Comment)data;
								Intent intent = new Intent();
								intent.setClass(SharePostCommentsActivity.this,CommentDetailActivity.class);
								//先把当前的帖子传递过去，模型里面有其实帖子的评论
								intent.putExtra("comment",commentItem);
								intent.putExtra("post_id", post_id);
								intent.putExtra("post_random", post_random);
								startActivityForResult(intent, 1);
							}
						}
						break;
					default:
						break;
					}
				}
			}
		});
		// arg2 counts the header rows, so data index = arg2 - 2; for example, a click at position
		// 4 shows the popup for the third comment, index 2. The len check skips positions past the
		// data, such as the footer. pariseCount is taken from the clicked view before any of these
		// checks, headers included.
		xListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				pariseCount = (TextView) arg1.findViewById(R.id.parise_count_id);
				if (arg2 < 2) {
					//为什么小于2？因为有在xListView加了2个headView
				}else {
					if (type.equals("news")) {
						int len = newsCommentList.size();
						if ((arg2-2) < len) {
							commentPopup.show(arg1.findViewById(R.id.btn_comment_id), (newsCommentList.get(arg2-2)));
						}
					}else if (type.equals("dynamic")) {
						int len = dynamicComment.size();
						if ((arg2-2) < len) {
							commentPopup.show(arg1.findViewById(R.id.btn_comment_id), (dynamicComment.get((arg2-2))));
						}
					}else if (isMember ==  1) {
						int len = comments.size();
						if ((arg2-2) < len) {
							commentPopup.show(arg1.findViewById(R.id.btn_comment_id), comments.get((arg2-2)));
						}
					}
				}
			}
		});
		
		if (isMember == 1) {
			// Only ACTION_DOWN is handled. It closes the keyboard, restores the bottom menu, hides
			// the overlay and dismisses an open comment popup. Returning false leaves the touch
			// unconsumed.
			iv_top.setOnTouchListener(new OnTouchListener() {
	            @Override
	            public boolean onTouch(View view, MotionEvent motionEvent) {
	                switch (motionEvent.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                    	keyboardView.setVisibility(View.GONE);
	            			rlBottomMenu.setVisibility(View.VISIBLE);
	            			iv_top.setVisibility(View.GONE);
	            			if (commentPopup.getPopupWindow() != null &&  (commentPopup.getPopupWindow().isShowing())) {
	            				commentPopup.getPopupWindow().dismiss();
							}
	                        break;
	                    case MotionEvent.ACTION_UP:
	                        break;
	                }
	                return false;
	        }
	     });
		}
		
		// Header click opens WebViewActivity. With a post, type 5 passes its raw string content
		// with isRaw, type 4 passes its content as url, and other types pass the EmSharePost url
		// when the content is present. With a dynamic, its fields overwrite type and add
		// dynamic-specific extras. With neither loaded, only type and communityName are sent.
		headView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SharePostCommentsActivity.this,WebViewActivity.class);
				intent.putExtra("type", type);
				if (post != null) {
					intent.putExtra("commentCount", post.getComment_count());
					intent.putExtra("praiseCount", post.getPraise_count());
					intent.putExtra("myPraise", post.getMypraise());
					if (post.getPost_type() == 5) {
						intent.putExtra("isRaw", true);
						intent.putExtra("content", (String)post.getContent());
					}else if(post.getPost_type() == 4) {
						intent.putExtra("url", (String)post.getContent());
					}else {
						EmSharePost emSharePost = (EmSharePost) post.getContent();
						if (emSharePost != null) {
							intent.putExtra("url", ((EmSharePost)post.getContent()).getUrl());
						}
					}
					
					if (type.equals("news")) {
						intent.putExtra("community_news_id", post.getCommunity_news_id());
						intent.putExtra("type", "news");
					}else {
						intent.putExtra("post_id", post.getPost_id());
						intent.putExtra("post_random", post_random);
					}
					intent.putExtra("target_user_id", post.getUser_id());
					intent.putExtra("post", post);
					intent.putExtra("circle_id", circle_id);
				}
				if (dynamic != null) {
					// The dynamic's counts are cast to long, so the extras always arrive as longs.
					intent.putExtra("commentCount", (long)dynamic.getComment_count());
					intent.putExtra("praiseCount", (long)dynamic.getPraise_count());
					intent.putExtra("myPraise", dynamic.getMypraise());
					EmSharePost emSharePost = (EmSharePost) dynamic.getContent();
					if (emSharePost != null) {
						intent.putExtra("url", ((EmSharePost)dynamic.getContent()).getUrl());
					}
					intent.putExtra("type", "dynamic");
					intent.putExtra("post_id", dynamic.getUser_post_id());
					intent.putExtra("target_user_id", dynamic.getUser_id());
					intent.putExtra("dynamic", dynamic);
				}
				intent.putExtra("communityName", communityName);
				startActivityForResult(intent,1);
			}
		});
		
		// Confirming with itemId 1 deletes the loaded news entry. On success it finishes with the
		// same result code and activityClass extra that setRsult sets.
		deleteNewsDialog = new DeleteNewsDialog(SharePostCommentsActivity.this, new DialogListener() {
			
			@Override
			public void retuenResult(int itemId) {
				if(itemId == 1){					
					CommunityNewsMsgManager.deleteNews(post.getCommunity_news_id(), new SelsaVanMsgListener() {
						
						@Override
						public void retuenResult(Object data, boolean isError) {
							if (!isError) {
								T.ShortToast("删除成功");
		
								Intent intent = new Intent();  
        						Bundle bundle = new Bundle();
       							bundle.putString("activityClass","SharePostCommentsActivity");
        						intent.putExtras(bundle);
        						SharePostCommentsActivity.this.setResult(1, intent);  
	 							SharePostCommentsActivity.this.finish();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * 获取圈子头条
	 * @param community_news_id
	 */
	private void postGetNews(long community_news_id){
		// Fetches the news entry. On code 0 the data string is parsed into post, and a non-null
		// result sets isLoad and calls setHeadView, which starts loadFirstNewsComment. The refresh
		// indicator is then stopped by that comment load, not here. A non-zero code shows msg and
		// stops the refresh; a network failure also dismisses the loading view.
		AjaxParams params = new AjaxParams();
		params.put("community_news_id", String.valueOf(community_news_id));
		MyApp.getApiClient().post("http://app.example/AppServer/communitynews/getNews",params,new BaseAjaxCallBack<String>(){

			@Override
			protected void onMySuccess(String result) {
				loadingDialog.dismiss();
				JSONObject jsonResult = JSON.parseObject(result);
				int code = jsonResult.getIntValue("code");
				if (code == 0) {
					String data = jsonResult.getString("data");
					post = JSON.parseObject(data, Post.class);
	               	if(post != null){
	               		isLoad = true;
						setHeadView();
	               	}
				}else {
					String msg = jsonResult.getString("msg");
					T.ShortToast(msg);
					xListView.stopRefresh();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadingDialog.dismiss();
				xListView.stopRefresh();
				T.ShortToast("网络异常");
			}
		});
	}
 
	/**
	 * Fetches the item chosen by random_type: 0 a circle post (with circle_id), 1 an activity
	 * post, 2 a dynamic stored into the dynamic field. A non-null result sets isLoad and redraws
	 * the header, which reloads the first comment page. An error only stops the refresh, and other
	 * random_type values send nothing.
	 */
	private void getPostDetail(long post_id,long circle_id,int random_type){
		//posts_random
		if (random_type == 0) {
			PostMsgManager.getCirlcePostDetail(post_id, circle_id, new SelsaVanMsgListener() {
				
				@Override
				public void retuenResult(Object data, boolean isError) {
					loadingDialog.dismiss();
					if (!isError) {
						Post t_post = (Post) data;	
		               	if(t_post != null){
		               		isLoad = true;
		               		post = t_post;
		               		setHeadView();
		               	}
	                }else {
	                	xListView.stopRefresh();
	                }
				}
			});
		}else if (random_type == 1) {
			PostMsgManager.GetActivitiesPostDetail(post_id,  new SelsaVanMsgListener() {
				
				@Override
				public void retuenResult(Object data, boolean isError) {
					loadingDialog.dismiss();
					if (!isError) {
						Post t_post = (Post) data;	
		               	if(t_post != null){
		               		isLoad = true;
		               		post = t_post;
		               		setHeadView();
		               	}
	                }else {
	                	xListView.stopRefresh();
	                }
				}
			});
		}else if (random_type == 2) {
			DynamicMsgManager.getDymicPostDetail(post_id,  new SelsaVanMsgListener() {
				
				@Override
				public void retuenResult(Object data, boolean isError) {
					loadingDialog.dismiss();
					if (!isError) {
						// This local post shadows the field; the result is stored in dynamic, and
						// the post field is left unchanged.
						DynamicModel post = (DynamicModel) data;	
		               	if(post != null){
		               		isLoad = true;
		               		dynamic = post;
		               		setHeadView();
		               	}
	                }else {
	                	xListView.stopRefresh();
	                }
				}
			});
		}
	}
	
	/**
	 * Toggles praise on the item itself. The current mypraise flag picks the request, and a
	 * successful answer updates the local model without a refetch: flag flipped, count moved by
	 * one, labels and icon rewritten. For example, with praise_count 7 and mypraise 0, success
	 * sets mypraise to 1 and shows "8赞". Nothing is sent while the item is not loaded.
	 */
	private void praiseEvent(){
		//先验证是否是圈子成员
		if ((type != null && type.equals("dynamic"))||MyApp.getInstance().verificateCommunityMembers(this)) {
			
			if (type.equals("news")) {
				if (post != null) {
					if (post.getMypraise() == 0) {
						CommunityNewsMsgManager.praiseNews(community_News_id, 1, 1, new SelsaVanMsgListener() {
							
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									post.setMypraise(1);
									post.setPraise_count(post.getPraise_count()+1);
									commentCountTv.setText(post.getComment_count()+"评论");
									praiseCountTv.setText(post.getPraise_count()+"赞");
									ivDianzan.setImageResource(R.drawable.d_dianzan_s);
								}					
							}
						});
					}else {
						CommunityNewsMsgManager.praiseNews(community_News_id, 1, 0, new SelsaVanMsgListener() {
							
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									post.setMypraise(0);
									post.setPraise_count(post.getPraise_count()-1);
									commentCountTv.setText(post.getComment_count()+"评论");
									praiseCountTv.setText(post.getPraise_count()+"赞");
									ivDianzan.setImageResource(R.drawable.d_dianzan);
								}										
							}
						});
					}
				}
			}else if (type.equals("dynamic")) {
				if (dynamic != null) {
					if (dynamic.getMypraise() == 0) {
						// Both dynamic paths send the same praiseDynamic(1, id) request; only the
						// local update after success differs.
						DynamicMsgManager.praiseDynamic(1,dynamic.getUser_post_id(), new SelsaVanMsgListener() {
							
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									dynamic.setMypraise(1);
									dynamic.setPraise_count(dynamic.getPraise_count()+1);
									commentCountTv.setText(dynamic.getComment_count()+"评论");
									praiseCountTv.setText(dynamic.getPraise_count()+"赞");
									ivDianzan.setImageResource(R.drawable.d_dianzan_s);
								}
							}
						});
					}else {
						DynamicMsgManager.praiseDynamic(1,dynamic.getUser_post_id(),new SelsaVanMsgListener() {
							
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									dynamic.setMypraise(0);
									dynamic.setPraise_count(dynamic.getPraise_count()-1);
									commentCountTv.setText(dynamic.getComment_count()+"评论");
									praiseCountTv.setText(dynamic.getPraise_count()+"赞");
									ivDianzan.setImageResource(R.drawable.d_dianzan);
								}
							}
						});
					}					
				}
			}else {
				if (post_random == 0) {
					if (post != null) {
						if (post.getMypraise() == 0) {
							// For circle posts the third argument is the new state: 1 to praise
							// when mypraise is 0, otherwise 0.
							PostMsgManager.updateCirclePostAndCommentPraise(1, post_id, 1, new SelsaVanMsgListener() {
								
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										post.setMypraise(1);
										post.setPraise_count(post.getPraise_count()+1);
										commentCountTv.setText(post.getComment_count()+"评论");
										praiseCountTv.setText(post.getPraise_count()+"赞");
										ivDianzan.setImageResource(R.drawable.d_dianzan_s);
									}
								}
							});
						}else {
							PostMsgManager.updateCirclePostAndCommentPraise(1, post_id, 0, new SelsaVanMsgListener() {
								
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										post.setMypraise(0);
										post.setPraise_count(post.getPraise_count()-1);
										commentCountTv.setText(post.getComment_count()+"评论");
										praiseCountTv.setText(post.getPraise_count()+"赞");
										ivDianzan.setImageResource(R.drawable.d_dianzan);
									}
								}
							});
						}
					}
					
				}else if (post_random == 1) {
					if (post != null) {
						if (post.getMypraise() == 0) {
							PostMsgManager.updateActivityPostPraise(1, post_id, 1, new SelsaVanMsgListener() {
								
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										post.setMypraise(1);
										post.setPraise_count(post.getPraise_count()+1);
										commentCountTv.setText(post.getComment_count()+"评论");
										praiseCountTv.setText(post.getPraise_count()+"赞");
										ivDianzan.setImageResource(R.drawable.d_dianzan_s);
									}
								}
							});
						}else {
							PostMsgManager.updateActivityPostPraise(1, post_id, 0, new SelsaVanMsgListener() {
								
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										post.setMypraise(0);
										post.setPraise_count(post.getPraise_count()-1);
										commentCountTv.setText(post.getComment_count()+"评论");
										praiseCountTv.setText(post.getPraise_count()+"赞");
										ivDianzan.setImageResource(R.drawable.d_dianzan);
									}										
								}
							});
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Copies the loaded item into the header views for the current type, then starts that branch's
	 * first comment load if isLoad is true. Each branch returns early while its item is null. That
	 * early return is what keeps the call in onCreate inert.
	 */
	private void setHeadView(){

		if (type.equals("news")) {
			if (post == null) return;
			// Types 4 and 5 show the post's cover and title directly. Other news types take their
			// content from an EmSharePost.
			if (post.getPost_type() == 4 || post.getPost_type() == 5) {
				if (post.getCover() != null) {
					// The list header uses 100 by 100 thumbnails, while the avatars below request
					// 180 by 180.
					String imgUrl = OssFileUrlParser.parseOssFileUrl(post.getCover(), 100, 100);
		       		MyApp.getCCBmp().display(share_iv_id, imgUrl);
				}
				if (post.getPost_type() == 5) {
					//原始贴去掉分享功能
					findViewById(R.id.iv_fenxiang).setVisibility(View.GONE);
				}
				if (post.getTitle() != null) {
					share_tv_id.setText(post.getTitle());
				}
				
			}else {
				// post_content_id gets the description when a title exists, and share_tv_id gets
				// the title when a description exists.
				EmSharePost sharePost = (EmSharePost) post.getContent();
				if(sharePost != null) {
					if (sharePost.getTitle() != null) {
						post_content_id.setText(sharePost.getDesc());
					}
					if (sharePost.getImg() != null) {
						String imgUrl = OssFileUrlParser.parseOssFileUrl(sharePost.getImg(), 100, 100);
			       		MyApp.getCCBmp().display(share_iv_id, imgUrl);
					}
					if (sharePost.getDesc() != null) {
						share_tv_id.setText(sharePost.getTitle());
					}
					
				}
			}
			
			// A blank or missing avatar hides the whole author block instead of showing an empty
			// icon.
			if (post.getHeadicon() != null && !post.getHeadicon().trim().equals("")) {
				String url = OssFileUrlParser.parseOssFileUrl(post.getHeadicon(), 180, 180);
				MyApp.getCCBmp().display(headIcon, url);
			}else {
				headView.findViewById(R.id.rl_post_info).setVisibility(View.GONE);
			}
			// The listener is replaced on every redraw. It reads post when clicked, so it always
			// opens the profile of the latest fetched item.
			headIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SharePostCommentsActivity.this,MsgUserDataActivity.class);
					intent.putExtra("target_user_id", post.getUser_id());
					startActivityForResult(intent,1);
				}
			});
			if (post.getNickname() != null) {
				userName.setText(post.getNickname());
			}
			
			if (post.getMypraise() == 0) {
				ivDianzan.setImageResource(R.drawable.d_dianzan);
			}else {
				ivDianzan.setImageResource(R.drawable.d_dianzan_s);
			}
			
			String strTime = TimeStampParser.getTimeDesc(post.getCreate_time());
			timeTv.setText(strTime);
			commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
			praiseCountTv.setText(String.valueOf(post.getPraise_count()+"赞 "));
			ll_user_type.setVisibility(View.GONE);
			// Roles 2 and 3 both show the same admin label and icon; every other role hides the
			// badge.
			if (post.getRole_id() == 2) {
				ll_user_type.setVisibility(View.VISIBLE);
				tv_user_type.setText("管理员");
				title_iv_id.setImageResource(R.drawable.quanzhu);
			}else if (post.getRole_id() == 3) {
				ll_user_type.setVisibility(View.VISIBLE);
				tv_user_type.setText("管理员");
				title_iv_id.setImageResource(R.drawable.quanzhu);
			}else {
				ll_user_type.setVisibility(View.GONE);
			}
			
			
			// The delete-news button appears only when the current community role is 2 or 3. Its
			// dialog is the one built at the end of onCreate.
			CommunityModel community = MyApp.getInstance().getCurCommunity();
			if (community != null && (community.getRole_id() == 3 ||community.getRole_id() == 2)) {
				rl_delete_news.setVisibility(View.VISIBLE);
				rl_delete_news.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteNewsDialog.show();
					}
				});
			}else {
				rl_delete_news.setVisibility(View.GONE);
			}
		}else if (type.equals("dynamic")){
			// Dynamics are always drawn from an EmSharePost content, with the same cross-guarded
			// fields as the news branch.
			if (dynamic == null) return;
			EmSharePost sharePost = (EmSharePost) dynamic.getContent();
			if(sharePost != null) {
				if (sharePost.getTitle() != null) {
					post_content_id.setText(sharePost.getDesc());
				}
				if (sharePost.getImg() != null) {
					String imgUrl = OssFileUrlParser.parseOssFileUrl(sharePost.getImg(), 100, 100);
		       		MyApp.getCCBmp().display(share_iv_id, imgUrl);
				}
				if (sharePost.getDesc() != null) {
					share_tv_id.setText(sharePost.getTitle());
				}
				
			}
			if (dynamic.getHeadicon() != null) {
				String url = OssFileUrlParser.parseOssFileUrl(dynamic.getHeadicon(), 180, 180);
				MyApp.getCCBmp().display(headIcon, url);
			}
			headIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SharePostCommentsActivity.this,MsgUserDataActivity.class);
					intent.putExtra("target_user_id", dynamic.getUser_id());
					startActivityForResult(intent,1);
				}
			});
			if (dynamic.getNickname() != null) {
				userName.setText(dynamic.getNickname());
			}
			String strTime = TimeStampParser.getTimeDesc(dynamic.getCreate_time());
			timeTv.setText(strTime);
			if (dynamic.getMypraise() == 0) {
				ivDianzan.setImageResource(R.drawable.d_dianzan);
			}else {
				ivDianzan.setImageResource(R.drawable.d_dianzan_s);
			}
			commentCountTv.setText(String.valueOf(" "+dynamic.getComment_count()+"评论"));
			praiseCountTv.setText(String.valueOf(dynamic.getPraise_count()+"赞 "));
			ll_user_type.setVisibility(View.GONE);
		}else {
			if (post == null ) return;
			// In this branch, post types 4 and 5 return here. Neither the header fields nor the
			// isLoad comment load after the branches run for them.
			if (post.getPost_type() == 4 || post.getPost_type() == 5) return;
			EmSharePost sharePost = (EmSharePost) post.getContent();
			if(sharePost != null) {
				if (sharePost.getTitle() != null) {
					post_content_id.setText(sharePost.getDesc());
				}
				if (sharePost.getImg() != null) {
					String imgUrl = OssFileUrlParser.parseOssFileUrl(sharePost.getImg(), 100, 100);
		       		MyApp.getCCBmp().display(share_iv_id, imgUrl);
				}
				if (sharePost.getDesc() != null) {
					share_tv_id.setText(sharePost.getTitle());
				}
				
			}
			if (post.getUser_headicon() != null) {
				String url = OssFileUrlParser.parseOssFileUrl(post.getUser_headicon(), 180, 180);
				MyApp.getCCBmp().display(headIcon, url);
			}
			headIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SharePostCommentsActivity.this,MsgUserDataActivity.class);
					intent.putExtra("target_user_id", post.getUser_id());
					startActivityForResult(intent,1);
				}
			});
			if (post.getUser_name() != null) {
				userName.setText(post.getUser_name());
			}
			String strTime = TimeStampParser.getTimeDesc(post.getCreate_time());
			timeTv.setText(strTime);
			if (post.getMypraise() == 0) {
				ivDianzan.setImageResource(R.drawable.d_dianzan);
			}else {
				ivDianzan.setImageResource(R.drawable.d_dianzan_s);
			}
			commentCountTv.setText(String.valueOf(" "+post.getComment_count()+"评论"));
			praiseCountTv.setText(String.valueOf(post.getPraise_count()+"赞 "));
			
			//0 未加入状态  1普通成员 2管理员 3圈主
			if (type.equals("collection")) {//收藏就把作者置空
				ll_user_type.setVisibility(View.GONE);
			}else {
				// post.getType() holds the author's role using the codes in the comment above: 2
				// and 3 get a badge, while 0 and 1 hide it.
				if (post.getType() == 1) {
					ll_user_type.setVisibility(View.GONE);
				}else if (post.getType() == 2) {
					ll_user_type.setVisibility(View.VISIBLE);
					tv_user_type.setText("管理员");
					title_iv_id.setImageResource(R.drawable.guanliyuan);
				}else if (post.getType() == 3) {
					ll_user_type.setVisibility(View.VISIBLE);
					tv_user_type.setText("圈主");
					title_iv_id.setImageResource(R.drawable.quanzhu);
				}else if (post.getType() == 0) {
					ll_user_type.setVisibility(View.GONE);
				}
			}
		}
		
		// Only reached once an item fetch has stored a non-null item. Every successful fetch or
		// refresh therefore reloads comments from page 0.
		if (isLoad) {
			if (type.equals("news")) {
				loadFirstNewsComment();
			}else if (type.equals("dynamic")){
				loadFirstDynamic();
			}else {
				//先加载,数据
				loadFirstData();
			}
		}
	}
	
	//更多弹框相关
	private void moreEvent(){
		// Builds a fresh MoreDialog for the branch, with mode 0 for news, 4 for dynamic and 3 for
		// posts. Reports send kind 12 for news, 2 for dynamics, and 5 or 8 for circle or activity
		// posts. itemId 2 deletes the item and, on success, closes the dialog and finishes through
		// setRsult. The news and post branches do nothing until post is loaded.
		if (type.equals("news")) {
			if (post != null) {
				moreDialog = new MoreDialog(this, 0, new ReportDialogListener() {
					
					@Override
					public void setting(int reason_id,int positon) {
						CommonMsgManager.postRepost(12, post.getCommunity_news_id(), reason_id, "", new SelsaVanMsgListener() {
							
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									T.ShortToast("举报成功");
								}
							}
						});
					}
				});
				moreDialog.show(post.getUser_id(), community_News_id,0);
				moreDialog.setDialogListener(new DialogListener() {
					
					@Override
					public void retuenResult(int itemId) {
						switch (itemId) {
						case 2:
							//删除头条
							CommunityNewsMsgManager.deleteNews(community_News_id, new SelsaVanMsgListener() {
								
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										T.ShortToast("删除成功");
										moreDialog.dismiss();
										setRsult();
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
			moreDialog = new MoreDialog(this, 4, new ReportDialogListener() {
				
				@Override
				public void setting(int reason_id,int positon) {
					CommonMsgManager.postRepost(2, dynamic.getUser_post_id(), reason_id, "", new SelsaVanMsgListener() {
						
						@Override
						public void retuenResult(Object data, boolean isError) {
							if (!isError) {
								T.ShortToast("举报成功");
							}
						}
					});
				}
			});
			// Needs dynamic to be loaded; its user id and user_post_id go to the dialog.
			moreDialog.show(dynamic.getUser_id(), dynamic.getUser_post_id(),0);
			moreDialog.setDialogListener(new DialogListener() {
				
				@Override
				public void retuenResult(int itemId) {
					switch (itemId) {
					case 2:
						//删除动态
						DynamicMsgManager.delDynamic(dynamic.getUser_post_id(), 0, 20, new SelsaVanMsgListener() {
							
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									if (data != null) {
										moreDialog.dismiss();
										setRsult();
									}
									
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
			if (post != null) {
				moreDialog = new MoreDialog(this,3, new ReportDialogListener() {
					
					@Override
					public void setting(int reason_id,int positon) {
						// This local type shadows the type field inside the report callback; it
						// holds the report kind, 5 for circle posts and 8 otherwise.
						int type  = 0;
						if (post_random == 0) {
							type = 5;
						}else {
							type = 8;
						}
						CommonMsgManager.postRepost(type, post.getPost_id(), reason_id, "", new SelsaVanMsgListener() {
							
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									T.ShortToast("举报成功");
								}
							}
						});
					}
				});
				// The current collection flag is passed in, so the dialog can offer collect or
				// uncollect.
				moreDialog.show(post.getUser_id(), post.getPost_id(),post.getIs_collection());
				moreDialog.setDialogListener(new DialogListener() {
					
					@Override
					public void retuenResult(int itemId) {
						switch (itemId) {
						case 1:
							//收藏和取消收藏
							if (post_random == 0) {
								if (post.getIs_collection() == 0) {
									CommonMsgManager.postCollection(post.getPost_id(), 0, 1, circle_id,new SelsaVanMsgListener() {
										
										@Override
										public void retuenResult(Object data, boolean isError) {
											if (!isError) {
												T.ShortToast("收藏成功");
												post.setIs_collection(1);
												moreDialog.dismiss();
											}
										}
									});
								}else {
									CommonMsgManager.postCollection(post.getPost_id(), 0, 0, circle_id,new SelsaVanMsgListener() {
										
										@Override
										public void retuenResult(Object data, boolean isError) {
											if (!isError) {
												T.ShortToast("取消成功");
												post.setIs_collection(0);
												moreDialog.dismiss();
											}
										}
									});
								}
							}else {
								if (post.getIs_collection() == 0) {
									CommonMsgManager.postCollection(post.getPost_id(), 1, 1, post.getActivity_id(),new SelsaVanMsgListener() {
										
										@Override
										public void retuenResult(Object data, boolean isError) {
											if (!isError) {
												post.setIs_collection(1);
												T.ShortToast("收藏成功");
												moreDialog.dismiss();
											}
										}
									});
								}else {
									CommonMsgManager.postCollection(post.getPost_id(), 1, 0, post.getActivity_id(),new SelsaVanMsgListener() {
										
										@Override
										public void retuenResult(Object data, boolean isError) {
											if (!isError) {
												post.setIs_collection(0);
												T.ShortToast("取消收藏");
												moreDialog.dismiss();
											}
										}
									});
								}
							}			
							break;
						case 2:
							//删除帖子
							if (post_random == 0) {
								PostMsgManager.delCirclePost(post.getCircle_id(), post.getPost_id(), new SelsaVanMsgListener() {
									
									@Override
									public void retuenResult(Object data, boolean isError) {
										if (!isError) {
											T.ShortToast("删除成功");
											moreDialog.dismiss();
											setRsult();
										}
									}
								});
							}else {
								PostMsgManager.delActivityPost(post.getPost_id(), new SelsaVanMsgListener() {
									
									@Override
									public void retuenResult(Object data, boolean isError) {
										if (!isError) {
											T.ShortToast("删除成功");
											moreDialog.dismiss();
											setRsult();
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
	
	/**加载评论，第一次点赞或者评论时候*/
	private void loadFirstData() {
		// Hot-top marking is cleared before the request and turned back on only when the answer
		// has rows. Page 0 is requested with sort_type 1. A full page of 20 or more is shown, sets
		// page to 1 and sort_type to 1, and lets load-more continue this list. A shorter page is
		// stored but not shown. setTopShow gets its row count, and loadHotComment fetches the
		// second list, then appends and shows both. For example, 7 rows followed by 3 from the
		// chained call display 10 rows, with load-more off.
		commentAdapter.setHotTop(false);
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("post_id",String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("subcommentcount", String.valueOf(subcommentcount));
		params.put("commentcount", String.valueOf(commentcount));
		params.put("sort_type", String.valueOf(1));//1时间降序
		params.put("op", String.valueOf(op));
		String url = "";
		if (post_random == 0) {
			url = "http://app.example/AppServer/postcomment/get";
		}else if (post_random == 1) {
			url = "http://app.example/AppServer/activitypostcomment/get";
		}
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				xListView.stopRefresh();
				try {
					// op is cleared before the code is checked, so even an error answer makes
					// later first loads send 0.
					if (op == 1) {
						op = 0;
					}
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<Comment> datas = JSON.parseArray(array_json,
								Comment.class);
						if (datas.size() > 0) {
							commentAdapter.setHotTop(true);
						}
						// In the full-page case the no-comment view is not updated; only the
						// chained loaders set it.
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							page++;
							sort_type = 1;
							comments = datas;
							commentAdapter.setDatas(comments);
						} else {
							comments = datas;
							//添加热门头部
							commentAdapter.setTopShow(datas.size(), true);
							sort_type = 0;
							loadHotComment(sort_type);
						}
					} else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请您稍后再试");
				xListView.stopRefresh();
			}
		});
	}
	/**加载完普通评论加载推荐评论*/
	private void loadHotComment(int sort_type) {
		// Restarts paging at 0 because the second list is paged separately from the first. The
		// sort_type parameter shadows the field; callers pass 0.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("post_id",String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("subcommentcount", String.valueOf(subcommentcount));
		params.put("commentcount", String.valueOf(commentcount));
		params.put("op", String.valueOf(0));
		params.put("sort_type", String.valueOf(sort_type));
		String url = "";
		if (post_random == 0) {
			url = "http://app.example/AppServer/postcomment/get";
		}else if (post_random == 1) {
			url = "http://app.example/AppServer/activitypostcomment/get";
		}
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				xListView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<Comment> datas = JSON.parseArray(array_json, Comment.class);
						// The no-comment view depends only on this second response, whatever the
						// first list held.
						if (datas.size() == 0) {
							rl_no_comment.setVisibility(View.VISIBLE);
						}else {
							rl_no_comment.setVisibility(View.GONE);
						}
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							page++;
						} else {
							xListView.setPullLoadEnable(false);
						}
						// Appends to the first list already stored in comments, so the rows from
						// the first request stay above these.
						comments.addAll(datas);
						commentAdapter.setDatas(comments);
					} else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请您稍后再试");
				xListView.stopRefresh();
			}
		});
	}
	
	/**
	 * Continues the list in progress using the field page and the given sort_type. A full page is
	 * appended and advances page.
	 */
	private void loadMoreData(int sort_type) {
		AjaxParams params = new AjaxParams();
		params.put("post_id",String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("subcommentcount", String.valueOf(subcommentcount));
		params.put("commentcount", String.valueOf(commentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		String url = "";
		if (post_random == 0) {
			url = "http://app.example/AppServer/postcomment/get";
		}else if (post_random == 1) {
			url = "http://app.example/AppServer/activitypostcomment/get";
		}
		MyApp.getApiClient().post(url,params,new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				xListView.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<Comment> datas = JSON.parseArray(array_json,Comment.class);
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							page++;
						}else {
							// A short page that ends the first list (sort_type still 1) is
							// appended, and setTopShow gets only this page's row count. sort_type
							// then switches to 0, and loadHotComment starts the second list from
							// page 0. The early return skips setDatas, because the chained call
							// shows the combined rows. For example, 5 rows on page 1 lead to a
							// chained request for page 0 with sort_type 0.
							if (SharePostCommentsActivity.this.sort_type == 1) {
								comments.addAll(datas);
								commentAdapter.setTopShow(datas.size(), true);
								SharePostCommentsActivity.this.sort_type = 0;
								loadHotComment(SharePostCommentsActivity.this.sort_type);
								return;
							}
						}
						comments.addAll(datas);
						commentAdapter.setDatas(comments);
					}else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请您稍后再试");
				xListView.stopLoadMore();
			}
		});
	}
	
	/**加载评论，第一次点赞或者评论时候*/
	private void loadFirstDynamic() {
		// Same flow as loadFirstData, but against the dynamic comment endpoint, with row and
		// row_sub as the size names and the loaded dynamic's user_post_id. It therefore needs
		// dynamic to be set. op is cleared only on a code 0 answer.
		page = 0;
		dynamicAdapter.setHotTop(false);
		AjaxParams params = new AjaxParams();
		params.put("post_id",String.valueOf(dynamic.getUser_post_id()));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(commentcount));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("sort_type", String.valueOf(1));//1时间降序
		params.put("op", String.valueOf(op));
		MyApp.getApiClient().post("http://app.example/AppServer/mine/getPostComment", params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				xListView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						if (op == 1) {
							op = 0;
						}
						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json,DynamicComment.class);
						if (datas.size() > 0) {
							dynamicAdapter.setHotTop(true);
						}
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							page++;
							sort_type = 1;
							dynamicComment = datas;
							dynamicAdapter.setDatas(dynamicComment);
						} else {
							dynamicComment = datas;
							dynamicAdapter.setTopShow(datas.size(), true);
							sort_type = 0;
							loadHotDynamic(sort_type);
						}
					} else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请您稍后再试");
				xListView.stopRefresh();
			}
		});
	}
	
	/**加载完普通评论加载推荐评论*/
	private void loadHotDynamic(int sort_type) {
		// Second-list request for dynamics. It resets page to 0, sends op 0, appends to
		// dynamicComment and updates the no-comment view from this response alone.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("post_id",String.valueOf(dynamic.getUser_post_id()));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(commentcount));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("sort_type", String.valueOf(sort_type));//1按时间降序
		params.put("op", String.valueOf(0));
		MyApp.getApiClient().post("http://app.example/AppServer/mine/getPostComment",params,new BaseAjaxCallBack<String>(){

			@Override
			protected void onMySuccess(String result) {
				xListView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json,DynamicComment.class);
						if (datas.size() == 0) {
							rl_no_comment.setVisibility(View.VISIBLE);
						}else {
							rl_no_comment.setVisibility(View.GONE);
						}
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							page++;
						} else {
							xListView.setPullLoadEnable(false);
						}
						dynamicComment.addAll(datas);
						dynamicAdapter.setDatas(dynamicComment);
					} else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请您稍后再试");
				xListView.stopRefresh();
			}
		});
	}
	
	/**
	 * Next page for dynamics, sent with the intent's post_id and the given sort_type. A short page
	 * either chains loadHotDynamic while the first list is running, or ends the second list and
	 * turns load-more off.
	 */
	private void loadMoreDynamic(int sort_type) {
		AjaxParams params = new AjaxParams();
		params.put("post_id",String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(commentcount));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		MyApp.getApiClient().post("http://app.example/AppServer/mine/getPostComment", params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				xListView.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json,DynamicComment.class);
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							page++;
						} else {
							if (SharePostCommentsActivity.this.sort_type == 1) {
								dynamicComment.addAll(datas);
								dynamicAdapter.setTopShow(datas.size(), true);
								SharePostCommentsActivity.this.sort_type = 0;
								loadHotDynamic(SharePostCommentsActivity.this.sort_type);
								return;
							}else {
								xListView.setPullLoadEnable(false);
							}
						}
						dynamicComment.addAll(datas);
						dynamicAdapter.setDatas(dynamicComment);
					} else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请您稍后再试");
				xListView.stopLoadMore();
			}
		});
	}
	
	/**加载评论，第一次点赞或者评论时候*/
	private void loadFirstNewsComment() {
		// Same flow as loadFirstDynamic, but against the news comment endpoint keyed by
		// community_news_id, with the results kept in newsCommentList.
		page = 0;
		dynamicAdapter.setHotTop(false);
		AjaxParams params = new AjaxParams();
		params.put("community_news_id",String.valueOf(community_News_id));
		params.put("page", String.valueOf(page));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("row", String.valueOf(commentcount));
		params.put("sort_type", String.valueOf(1));//1时间降序
		params.put("op", String.valueOf(op));
		MyApp.getApiClient().post("http://app.example/AppServer/communitynews/getComment", params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				xListView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						if (op == 1) {
							op = 0;
						}
						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json,DynamicComment.class);
						if (datas.size() > 0) {
							dynamicAdapter.setHotTop(true);
						}
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							page++;
							sort_type = 1;
							newsCommentList = datas;
							dynamicAdapter.setDatas(newsCommentList);
						} else {
							newsCommentList = datas;
							dynamicAdapter.setTopShow(datas.size(), true);
							sort_type = 0;
							loadHotNewsComment(sort_type);
						}
					} else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请您稍后再试");
				xListView.stopRefresh();
			}
		});
	}
	
	/**加载完普通评论加载推荐评论*/
	private void loadHotNewsComment(int sort_type) {
		// Second-list request for news comments. It restarts at page 0 and appends to
		// newsCommentList after the first list's rows.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("community_news_id",String.valueOf(community_News_id));
		params.put("page", String.valueOf(page));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("row", String.valueOf(commentcount));
		params.put("sort_type", String.valueOf(sort_type));//1按时间降序
		params.put("op", String.valueOf(0));
		MyApp.getApiClient().post("http://app.example/AppServer/communitynews/getComment",params,new BaseAjaxCallBack<String>(){

			@Override
			protected void onMySuccess(String result) {
				xListView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json,DynamicComment.class);
						if (datas.size() == 0) {
							rl_no_comment.setVisibility(View.VISIBLE);
						}else {
							rl_no_comment.setVisibility(View.GONE);
						}
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							page++;
						} else {
							xListView.setPullLoadEnable(false);
						}
						newsCommentList.addAll(datas);
						dynamicAdapter.setDatas(newsCommentList);
					} else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请您稍后再试");
				xListView.stopRefresh();
			}
		});
	}
	
	/**
	 * Next page for news comments. It reads the field sort_type directly, so the check below sees
	 * the value left by the last first or chained load.
	 */
	private void loadMoreNews() {
		AjaxParams params = new AjaxParams();
		params.put("community_news_id",String.valueOf(community_News_id));
		params.put("page", String.valueOf(page));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("row", String.valueOf(commentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		MyApp.getApiClient().post("http://app.example/AppServer/communitynews/getComment", params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				xListView.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<DynamicComment> datas = JSON.parseArray(array_json,DynamicComment.class);
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							page++;
						} else {
							// While the first list is still running, a short page is appended, the
							// second list is started, and the chained call handles display. Once
							// the second list is running, a short page simply turns load-more off.
							if (sort_type == 1) {
								newsCommentList.addAll(datas);
								dynamicAdapter.setTopShow(datas.size(), true);
								sort_type = 0;
								loadHotNewsComment(sort_type);
								return;
							}else {
								xListView.setPullLoadEnable(false);
							}
						}
						newsCommentList.addAll(datas);
						dynamicAdapter.setDatas(newsCommentList);
					} else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请您稍后再试");
				xListView.stopLoadMore();
			}
		});
	}
	
	/**
	 * Back goes through setRsult instead of the default finish, so the caller always gets result
	 * code 1.
	 */
	@Override
	public void onBackPressed() {
		setRsult();
	}
	
	/**
	 * Finishes with result code 1 and an activityClass extra naming this screen. Back, both back
	 * buttons and the delete paths in moreEvent all end here.
	 */
	private void setRsult(){
		Intent intent = new Intent();  
		Bundle bundle = new Bundle();
		bundle.putString("activityClass","SharePostCommentsActivity");
		intent.putExtras(bundle);
		SharePostCommentsActivity.this.setResult(1, intent);  
		SharePostCommentsActivity.this.finish();
	}
}
