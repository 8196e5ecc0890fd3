/*
 * Shows one post with its comment thread and lets the user praise, comment, share, report, collect
 * or delete it. The intent extra "type" picks one of three modes: "news" (read-only, loaded once
 * by postGetNews), "dynamic" (feed posts on the dynamic endpoints), and any other value (circle or
 * activity posts, split by post_random 0 or 1). onCreate reads the extras, installs the list
 * header and footer, chooses the adapter and fills the header through setHeadView. Outside news
 * mode it also wires the controls and calls autoRefresh, whose onRefresh re-fetches the post
 * through getPostDetail and starts the first comment page. Comments load in two phases that share
 * page, sort_type, op and the comment list: sort_type 1 is paged first, then a short page switches
 * to sort_type 0, whose rows are appended to the same list. Every exit goes through setResult,
 * which returns result code 1.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.adapter.CommentAdapter;
import com.selsavan.adapter.DynamicCommentAdapter;
import com.selsavan.adapter.PostPicAdapter;
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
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
import com.selsavan.model.DynamicComment;
import com.selsavan.model.DynamicModel;
import com.selsavan.model.EmPhotoPost;
import com.selsavan.model.EmVedioPost;
import com.selsavan.model.PhotoModel;
import com.selsavan.model.Post;
import com.selsavan.model.PostPicModel;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.msgs.DynamicMsgManager;
import com.selsavan.msgs.PostMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.SmileUtils;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CommentPopup;
import com.selsavan.widgets.KeyboardView;

import java.util.ArrayList;
import java.util.List;

public class PostDetailActivity extends EmBaseActivity {

	/**
	 * Footer row added under the comments. It stays hidden while full pages keep arriving and is
	 * made visible once a request returns fewer than commentcount rows.
	 */
	private View listViewFooter;
	private RelativeLayout rlHotTop;
	/**
	 * Id of the shown post or dynamic, sent as "post_id" with every comment request. It comes from
	 * the serialized model, or from the "postid" extra when the caller sets "hasload".
	 */
	private long post_id;
	/**
	 * Cached circle or activity post. It is null on the hasload path until getPostDetail returns,
	 * and in news mode until postGetNews parses the response. Praise, collect and comment
	 * callbacks change its counters in place.
	 */
	private Post post;
	private GridView gridView;
	private PostPicAdapter picAdapter;
	private RelativeLayout rlBottomMenu;
	private View headView;
	private KeyboardView keyboardView; // 文本编辑框
	private XListView xListView;
	/**
	 * Adapter for news and circle/activity comments; null in dynamic mode, where dynamicAdapter is
	 * used instead.
	 */
	private CommentAdapter commentAdapter;
	private Comment commentItem;

	// dynamic
	private DynamicModel dynamic;
	/**
	 * Cached dynamic model, read from the "dynamic" extra or replaced by getPostDetail with random
	 * type 2. Its counters are edited locally after praise and comment calls.
	 */
	private DynamicCommentAdapter dynamicAdapter;
	/**
	 * Dynamic comment rows, assigned only by loadFirstDynamic. The hot-phase and load-more
	 * callbacks append to it, so they need a first load to have succeeded.
	 */
	private List<DynamicComment> dynamicComment;
	private DynamicComment dycommentItem;

	/**
	 * Circle/activity comment rows. loadFirstData replaces the list, while loadHotComment and
	 * loadMoreData append to it; the item click listener maps list positions into it.
	 */
	List<Comment> comments = new ArrayList<Comment>();
	private CommentPopup commentPopup; // 操作项对话框
	private TextView commentCountTv, praiseCountTv;
	/**
	 * Praise-count label of the most recently tapped comment row. It is captured in the item click
	 * listener and rewritten by the comment praise callbacks.
	 */
	private TextView pariseCount;
	private ReportDialog reportDialog;
	/**
	 * 0 selects the circle-post endpoints, report type 6 and circle praise calls; 1 selects the
	 * activity-post ones, report type 9 and activity praise calls. Any other value leaves the
	 * comment URLs empty and sends no praise.
	 */
	private int post_random = 0;
	/**
	 * Circle id passed to the circle post detail request. It is set from the "circleid" extra only
	 * on the hasload path; otherwise it stays 0.
	 */
	private long circle_id = 0;
	/**
	 * Page size: each comment request asks for this many rows, and a response with at least this
	 * many counts as a full page that may have a successor. subcommentcount is the per-comment
	 * sub-comment count sent alongside it, named "row_sub" on the dynamic endpoint.
	 */
	private int commentcount = 20;
	private int subcommentcount = 6;
	/**
	 * Index of the next page to request. It is reset to 0 at the start of each phase and
	 * incremented only when a full page arrives, so a short page leaves it unchanged.
	 */
	private int page = 0;
	/**
	 * Kept in a field because the collect and delete callbacks dismiss the menu after their
	 * requests succeed.
	 */
	private MoreDialog moreDialog;
	private ViewPager expressionViewPager;
	private RCFragmentPageAdapter rcPageAdapter;
	/**
	 * Holds the single expression fragment handed to the keyboard's pager; it is cleared before
	 * that fragment is added.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Header row shown when page 0 of the sort_type 0 ordering comes back empty.
	 */
	private RelativeLayout rl_no_comment;
	private ImageView ivDianzan;
	/**
	 * Loading overlay shown in onCreate. It is dismissed by the first success or failure callback
	 * of loadFirstData, loadFirstDynamic or postGetNews.
	 */
	private ViewLoadingDialog loadDlg;
	/**
	 * Mode string compared against "news", "dynamic", "mypost" and "collection". It stays "other"
	 * when the intent has no "type" extra, which routes to the circle/activity branch.
	 */
	private String type = "other";
	private FrameLayout rootView;
	/**
	 * Set false when the comment button swaps the menu for the keyboard; the list's touch listener
	 * swaps them back and sets it true.
	 */
	private Boolean isShow = true; // 底部菜单是否显示
	/**
	 * Id of the comment chosen in the popup for report or delete. It is kept in a field because
	 * the report dialog's listener reads it later, when a reason is picked.
	 */
	private long commentId = 0;
	/**
	 * 3 for dynamic comments, 6 for circle comments, 9 for activity comments; news mode leaves the
	 * previous value.
	 */
	private int repostType;// 举报类型
	private long community_news_id;
	/**
	 * Comment phase: 1 while the first ordering is paged, 0 after a short page switches to the hot
	 * ordering. loadMoreData and loadMoreDynamic read it to decide whether to switch.
	 */
	private int sort_type = 0;
	/**
	 * 1 shows the more button and bottom menu and lets circle/activity comment rows open the
	 * popup. Only circle posts (post_random 0) read another value, from the "isMember" extra.
	 */
	private int isMember = 1;
	/**
	 * Sent as "op" by the first-page loaders. It starts at 1 and drops to 0 after the first
	 * response with code 0, so later refreshes send 0. The hot and load-more requests always send
	 * 0.
	 */
	private int op = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_post_detail_activity);
		rootView = (FrameLayout) findViewById(R.id.rootView);
		// The overlay covers rootView until the first comment page or the news item answers.
		loadDlg = new ViewLoadingDialog(this, rootView);
		loadDlg.show();
		String temptype = getIntent().getStringExtra("type");
		if (temptype != null) {
			type = temptype;
		}
		// The back icon and the back press both leave through setResult, so the caller always gets
		// result code 1.
		findViewById(R.id.rl_back_icon).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						setResult();
					}
				});
		// isMember still holds its initial 1 here, so the menu listener is attached. The check
		// after the extras are read hides the button if the intent supplied another value.
		if (isMember == 1) {
			findViewById(R.id.rl_post_more).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							moreEvent();
						}
					});
		} else {
			findViewById(R.id.rl_post_more).setVisibility(View.GONE);
		}
		// With "hasload" the caller passes only ids ("postid", plus "circleid" for circle posts)
		// and the model arrives later from getPostDetail. Without it, a serialized model must be
		// in the extras and its id is used.
		boolean hasLoad = getIntent().getBooleanExtra("hasload", false);
		// News mode reads no post extras here; its id comes from "community_news_id" further down.
		if (type.equals("news")) {
		} else {
			if (type.equals("dynamic")) {
				if (!hasLoad) {
					// The "dynamic" extra must be present when hasload is false, since its id is
					// read right away.
					dynamic = (DynamicModel) getIntent().getSerializableExtra(
							"dynamic");
					post_id = dynamic.getUser_post_id();
				} else {
					post_id = getIntent().getLongExtra("postid", 0);
				}
				// Sharing is offered only for circle and activity posts.
				findViewById(R.id.iv_fenxiang).setVisibility(View.GONE);
			} else {
				post_random = getIntent().getIntExtra("post_random", 0);
				// Only circle posts read the membership flag; activity posts keep isMember at 1.
				if (post_random == 0) {
					isMember = getIntent().getIntExtra("isMember", 1);
				}
				if (!hasLoad) {
					post = (Post) getIntent().getSerializableExtra("post");
					post_id = post.getPost_id();
				} else {
					post_id = getIntent().getLongExtra("postid", 0);
					circle_id = getIntent().getLongExtra("circleid", 0);
				}
			}
		}
		if (isMember != 1) {
			findViewById(R.id.rl_post_more).setVisibility(View.GONE);
		}
		// Start in the first ordering before any comment request is sent.
		sort_type = 1;
		xListView = (XListView) findViewById(R.id.xlv_post);
		headView = LayoutInflater.from(this).inflate(
				R.layout.head_post_detail, null);
		// The footer is attached now but hidden until a short page arrives.
		listViewFooter = View.inflate(this, R.layout.item_listview_footer, null);
		xListView.addHeaderView(headView);
		xListView.addFooterView(listViewFooter);
		listViewFooter.setVisibility(View.GONE);
		rlBottomMenu = (RelativeLayout) findViewById(R.id.rl_bottom_menu);
		keyboardView = (KeyboardView) findViewById(R.id.keyboard_view_id);
		ivDianzan = (ImageView) findViewById(R.id.iv_dianzan);
		// news gets a CommentAdapter with no post id and dynamic gets a DynamicCommentAdapter.
		// Other types get a CommentAdapter bound to post_id and post_random and told the
		// membership flag.
		if (type.equals("news")) {
			// 官方推送评论列表
			commentAdapter = new CommentAdapter(this);
			xListView.setAdapter(commentAdapter);
		} else {
			if (type.equals("dynamic")) {
				// 动态列表
				dynamicAdapter = new DynamicCommentAdapter(this, post_id,0);
				xListView.setAdapter(dynamicAdapter);
			} else {
				// 圈子列表
				commentAdapter = new CommentAdapter(this, post_id, post_random);
				xListView.setAdapter(commentAdapter);
				commentAdapter.setIsMember(isMember);
			}
		}
		// Runs after ivDianzan is found, because setHeadView sets its praise icon. It also finds
		// commentCountTv and praiseCountTv, which later callbacks write to. On the hasload path
		// the model is still null here, so the header is filled only when getPostDetail returns.
		setHeadView();
		if (type.equals("news")) {
			// News items are read-only: no bottom menu, no keyboard, no pull to refresh or load
			// more, and a single fetch of the item.
			rlBottomMenu.setVisibility(View.GONE);
			keyboardView.setVisibility(View.GONE);
			// 关闭刷新
			xListView.setPullRefreshEnable(false);
			xListView.setPullLoadEnable(false);
			community_news_id = getIntent().getLongExtra("community_news_id", 0);
			postGetNews(community_news_id);
		} else {
			// Non-members get no bottom menu, so they have no praise, comment or share buttons.
			if (isMember == 1) {
				rlBottomMenu.setVisibility(View.VISIBLE);
			} else {
				rlBottomMenu.setVisibility(View.GONE);
			}
			keyboardView.setVisibility(View.GONE);
			findViewById(R.id.iv_fanhui).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							setResult();
						}
					});
			ivDianzan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dynamic posts skip the community membership check; every other mode needs
					// verificateCommunityMembers to return true.
					if ((type != null && type.equals("dynamic"))
							|| MyApp.getInstance()
									.verificateCommunityMembers(
											PostDetailActivity.this)) {
						praiseEvent();
					}
				}
			});
			findViewById(R.id.iv_fenxiang).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The share link path depends on post_random and ends with the post
							// id. The title is left empty and the text is the post text. The image
							// is a 120 by 120 thumbnail of the first photo for post_type 0, or of
							// the video cover for post_type 3.
							if (post != null) {
								String url = "http://app.example/AppServer/fengxian/";
								if (post_random == 0) {
									url += "circlepost?";
								} else if (post_random == 1) {
									url += "activitypost?";
								}
								url += "post_id=" + post.getPost_id();
								String title = "";
								String content = "";
								String imgUrl = "";
								if (post.getPost_type() == 0) {
									EmPhotoPost emPost = (EmPhotoPost) post
											.getContent();
									if (emPost != null) {
										content = emPost.getData();
										List<String> photoes = emPost
												.getPhotoes();
										if (photoes != null && photoes.size() > 0) {
											String strImgUrl = photoes.get(0);
											if (strImgUrl != null
													&& !strImgUrl.trim()
															.equals("")) {
												imgUrl = OssFileUrlParser.parseOssFileUrl(strImgUrl, 120, 120);
											}
										}
									}
								} else if (post.getPost_type() == 3) {
									EmVedioPost emPost = (EmVedioPost) post
											.getContent();
									if (emPost != null) {
										if (emPost.getData() != null) {
											content = emPost.getData();
										}
										if (emPost.getImg() != null) {
											imgUrl = OssFileUrlParser.parseOssFileUrl(emPost.getImg(), 120, 120);
										}
									}
								}
								ShareSdkDialog.showShare(PostDetailActivity.this, url, title,
										content, imgUrl);
							}
						}
					});
			findViewById(R.id.iv_pinlun).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 评论
							if ((type != null && type.equals("dynamic"))
									|| MyApp.getInstance()
											.verificateCommunityMembers(
													PostDetailActivity.this)) {
								// Swap the bottom menu for the keyboard and close any open popup.
								// Setting isShow false lets the list's touch listener undo this
								// later.
								isShow = false;
								if (commentPopup.getPopupWindow() != null
										&& commentPopup.getPopupWindow()
												.isShowing())
									commentPopup.getPopupWindow().dismiss();
								rlBottomMenu.setVisibility(View.GONE);
								keyboardView.setVisibility(View.VISIBLE);
							}
						}
					});
			// The keyboard's pager gets one expression fragment bound to the keyboard's paste
			// field; its page change listener does nothing.
			expressionViewPager = keyboardView.getViewPager();
			fragments.clear();
			fragments.add(new ExpressionFirstClassifyFragment(keyboardView
					.getPasteEditText()));
			rcPageAdapter = new RCFragmentPageAdapter(
					getSupportFragmentManager(), fragments);
			expressionViewPager.setAdapter(rcPageAdapter);
			expressionViewPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// 评论
			keyboardView.setOnSelsavanListener(new SelsaVanMsgListener() {

				@Override
				public void retuenResult(Object data, boolean isError) {
					if (!isError) {
						if ((type != null && type.equals("dynamic"))
								|| MyApp.getInstance()
										.verificateCommunityMembers(
												PostDetailActivity.this)) {
							String content = (String) data;
							if (TextUtils.isEmpty(content.trim()))
								return;
							if (type.equals("dynamic")) {
								// 动态评论
								if (content != null && dynamic != null) {
									// On success the first page is reloaded, the input cleared and
									// the cached count raised by one. The label shows that local
									// count, not a server value: a count of 4 becomes " 5评论".
									DynamicMsgManager.addPostComment(
											dynamic.getUser_id(), 0,
											dynamic.getUser_post_id(), content,
											new SelsaVanMsgListener() {

												@Override
												public void retuenResult(
														Object data,
														boolean isError) {
													if (!isError) {
														loadFirstDynamic(sort_type);
														keyboardView.clear();
														dynamic.setComment_count(dynamic
																.getComment_count() + 1);
														commentCountTv
																.setText(" "
																		+ dynamic
																				.getComment_count()
																		+ "评论");
													} else {
														String msg = (String) data;
														T.ShortToast(msg);
													}
												}
											});
								}
							} else {
								if (content != null && post != null) {
									String url = "";
									// Circle posts (0) and activity posts (1) use different
									// comment endpoints; any other post_random leaves the URL
									// empty.
									if (post_random == 0) {
										url = "http://app.example/AppServer/postcomment/push";
									} else if (post_random == 1) {
										url = "http://app.example/AppServer/activitypostcomment/push";
									}
									PostMsgManager.publishComment(url, post_id,
											0, content, 0,
											new SelsaVanMsgListener() {
												@Override
												public void retuenResult(
														Object data,
														boolean isError) {
													if (!isError) {
														new PraiseDialog(
																PostDetailActivity.this)
																.show("评论成功");
														loadFirstData(sort_type);
														keyboardView.clear();
														post.setComment_count(post
																.getComment_count() + 1);
														commentCountTv
																.setText(" "
																		+ post.getComment_count()
																		+ "评论");
													} else {
														String msg = (String) data;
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
			// Pull to refresh re-fetches the post (random type 2 for dynamics) and restarts the
			// comments at page 0. Load more continues whichever phase sort_type shows.
			xListView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					// 下拉刷新
					if (type.equals("dynamic")) {
						getPostDetail(post_id, circle_id, 2);
						loadFirstDynamic(sort_type);
					} else {
						getPostDetail(post_id, circle_id, post_random);
						loadFirstData(sort_type);
					}
				}

				@Override
				public void onLoadMore() {
					if (type.equals("dynamic")) {
						loadMoreDynamic(sort_type);
					} else {
						loadMoreData(sort_type);
					}
				}
			});
			// Load more stays off until a full page arrives. autoRefresh fires onRefresh, which is
			// what starts the first comment load outside news mode.
			xListView.setPullRefreshEnable(true);
			xListView.setPullLoadEnable(false);
			xListView.autoRefresh();
			// Popup actions by itemId: 1 report, 2 delete, 3 chat, 4 praise a comment, 5 open the
			// comment detail. For 1 and 2, data is the comment id as a Long; for 3 to 5 it is the
			// comment object.
			commentPopup = new CommentPopup(this, new PopListener() {
				private PraiseDialog praiseDlg;

				@Override
				public void retuenResult(Object data, int itemId) {
					switch (itemId) {
					case 1:
						// 举报
						if ((type != null && type.equals("dynamic"))
								|| MyApp.getInstance()
										.verificateCommunityMembers(
												PostDetailActivity.this)) {
							if(data==null)return;
							commentId = (Long) data;
							// The report type is stored in a field, like commentId, because the
							// dialog listener reads both only when a reason is chosen.
							if(!type.equals("news")){
								if (type.equals("dynamic")) {
									repostType = 3;
								} else {
									if (post_random == 0) {
										repostType = 6;
									} else if (post_random == 1) {
										repostType = 9;
									}
								}
							}
							reportDialog = new ReportDialog(
									PostDetailActivity.this,
									new ReportDialogListener() {
										@Override
										public void setting(int reason_id,
												int positon) {
											// Sends the report with the stored type and comment
											// id, the chosen reason and an empty extra text; only
											// a success shows a toast.
											CommonMsgManager.postRepost(
													repostType, commentId,
													reason_id, "",
													new SelsaVanMsgListener() {
														@Override
														public void retuenResult(
																Object data,
																boolean isError) {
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
						// 删除
						if (data != null) {
							commentId = (Long) data;
							praiseDlg = new PraiseDialog(PostDetailActivity.this);
							// News mode deletes nothing. Dynamic and post comments use their own
							// delete calls, then reload the first page and lower the cached
							// comment count by one.
							if (type.equals("news")) {
								//官方推送没有删除评论
							} else if (type.equals("dynamic")) {
								DynamicMsgManager.delPostComment(commentId,
										new SelsaVanMsgListener() {
											@Override
											public void retuenResult(
													Object data, boolean isError) {
												if (!isError) {
													praiseDlg
															.show("删除评论成功");
													loadFirstDynamic(sort_type);
													dynamic.setComment_count(dynamic
															.getComment_count() - 1);
													commentCountTv
															.setText(dynamic
																	.getComment_count()
																	+ "评论");
												}
											}
										});
							} else {
								PostMsgManager.removeComment(commentId,
										post_random,
										new SelsaVanMsgListener() {
											@Override
											public void retuenResult(
													Object data, boolean isError) {
												if (!isError) {
													praiseDlg
															.show("删除评论成功");
													loadFirstData(sort_type);
													post.setComment_count(post
															.getComment_count() - 1);
													commentCountTv.setText(post
															.getComment_count()
															+ "评论");
												}
											}
										});
							}
						}
						break;
					case 3:
						// 聊一下
						if ((type != null && type.equals("dynamic"))
								|| MyApp.getInstance()
										.verificateCommunityMembers(
												PostDetailActivity.this)) {
							if (data == null)
								return;
							// All three branches open the chat screen with chatType 1 and the
							// commenter's rc id, name and avatar. They differ only in the row
							// class, and news rows are read as DynamicComment.
							if (type.equals("news")) {
								dycommentItem = (DynamicComment) data;
								Intent intent = new Intent();
								intent.setClass(PostDetailActivity.this,
										ChatActivity.class);
								intent.putExtra("chatType", 1);
								intent.putExtra("userId", String.valueOf(dycommentItem.getRc_id()));
								intent.putExtra("nickname", dycommentItem.getUser_name());
								intent.putExtra("headicon", dycommentItem.getUser_headicon());
								startActivityForResult(intent, 1);
							} else if (type.equals("dynamic")) {
								DynamicComment item = (DynamicComment) data;
								dycommentItem = item;
								Intent intent = new Intent();
								intent.setClass(PostDetailActivity.this,
										ChatActivity.class);
								intent.putExtra("chatType", 1);
								intent.putExtra("userId", String.valueOf(dycommentItem.getRc_id()));
								intent.putExtra("nickname", dycommentItem.getUser_name());
								intent.putExtra("headicon", dycommentItem.getUser_headicon());
								startActivityForResult(intent, 1);
							} else {
								Comment item = (Comment) data;
								commentItem = item;
								Intent intent = new Intent();
								intent.setClass(PostDetailActivity.this,
										ChatActivity.class);
								intent.putExtra("chatType", 1);
								intent.putExtra("userId", String.valueOf(commentItem.getRc_id()));
								intent.putExtra("nickname", commentItem.getUser_name());
								intent.putExtra("headicon", commentItem.getUser_headicon());
								startActivityForResult(intent, 1);
							}
						}
						break;
					case 4:
						// 赞
						if ((type != null && type.equals("dynamic"))
								|| MyApp.getInstance()
										.verificateCommunityMembers(
												PostDetailActivity.this)) {
							if (data == null)
								return;
							if (type.equals("news")) {
								//官方推送没有赞
							} else if (type.equals("dynamic")) {
								dycommentItem = (DynamicComment) data;
								long id = dycommentItem.getId();
								// Comment praise on a dynamic passes 2, whereas praiseEvent passes
								// 1 for the dynamic itself. The tapped row's label is set from the
								// count the row already holds, then the first page is reloaded.
								DynamicMsgManager.praiseDynamic(2,
										dycommentItem.getId(),
										new SelsaVanMsgListener() {
											@Override
											public void retuenResult(
													Object data, boolean isError) {
												if (!isError) {
													if (dycommentItem
															.getPraise_count() == 0) {
														pariseCount
																.setVisibility(View.GONE);
													} else {
														pariseCount
																.setVisibility(View.VISIBLE);
														pariseCount
																.setText(dycommentItem
																		.getPraise_count()
																		+ " 赞");
													}
													loadFirstDynamic(sort_type);
												}
											}
										});
							} else {
								commentItem = (Comment) data;
								// Circle and activity comments use different praise calls. Both
								// pass 2 and the comment id, plus a flag of 1 when the row's
								// ispraise is 1, otherwise 0. Each success rewrites the tapped
								// row's label, hiding it at zero, then reloads the first page.
								if (post_random == 0) {
									if (commentItem.getIspraise() == 1) {
										PostMsgManager
												.updateCirclePostAndCommentPraise(
														2, commentItem.getId(),
														1,
														new SelsaVanMsgListener() {
															@Override
															public void retuenResult(
																	Object data,
																	boolean isError) {
																if (!isError) {
																	if (commentItem
																			.getPraise_count() == 0) {
																		pariseCount
																				.setVisibility(View.GONE);
																	} else {
																		pariseCount
																				.setVisibility(View.VISIBLE);
																		pariseCount
																				.setText(commentItem
																						.getPraise_count()
																						+ " 赞");
																	}
																	loadFirstData(sort_type);
																}
															}
														});
									} else {
										PostMsgManager
												.updateCirclePostAndCommentPraise(
														2, commentItem.getId(),
														0,
														new SelsaVanMsgListener() {
															@Override
															public void retuenResult(
																	Object data,
																	boolean isError) {
																if (!isError) {
																	if (commentItem
																			.getPraise_count() == 0) {
																		pariseCount
																				.setVisibility(View.GONE);
																	} else {
																		pariseCount
																				.setVisibility(View.VISIBLE);
																		pariseCount
																				.setText(commentItem
																						.getPraise_count()
																						+ " 赞");
																	}
																	loadFirstData(sort_type);
																}
															}
														});
									}
								} else if (post_random == 1) {
									if (commentItem.getIspraise() == 1) {
										PostMsgManager.updateActivityPostPraise(
												2, commentItem.getId(), 1,
												new SelsaVanMsgListener() {
													@Override
													public void retuenResult(
															Object data,
															boolean isError) {
														if (!isError) {
															if (commentItem
																	.getPraise_count() == 0) {
																pariseCount
																		.setVisibility(View.GONE);
															} else {
																pariseCount
																		.setVisibility(View.VISIBLE);
																pariseCount
																		.setText(commentItem
																				.getPraise_count()
																				+ " 赞");
															}
															loadFirstData(sort_type);
														}
													}
												});
									} else {
										PostMsgManager.updateActivityPostPraise(
												2, commentItem.getId(), 0,
												new SelsaVanMsgListener() {
													@Override
													public void retuenResult(
															Object data,
															boolean isError) {
														if (!isError) {
															if (commentItem
																	.getPraise_count() == 0) {
																pariseCount
																		.setVisibility(View.GONE);
															} else {
																pariseCount
																		.setVisibility(View.VISIBLE);
																pariseCount
																		.setText(commentItem
																				.getPraise_count()
																				+ " 赞");
															}
															loadFirstData(sort_type);
														}
													}
												});
									}
								}
							}
						}
						break;
					case 5:
						// 进入评论详情
						if ((type != null && type.equals("dynamic"))
								|| MyApp.getInstance()
										.verificateCommunityMembers(
												PostDetailActivity.this)) {
							if (data == null)
								return;
							if (type.equals("news")) {
								//官方推送没有评论详情
							} else if (type.equals("dynamic")) {
								dycommentItem = (DynamicComment) data;
								Intent intent = new Intent();
								intent.setClass(PostDetailActivity.this,
										DynamicCommentDetailActivity.class);
								intent.putExtra("dynamicComment", dycommentItem);
								intent.putExtra("post_id",
										dynamic.getUser_post_id());
								startActivityForResult(intent, 1);
							} else {
								commentItem = (Comment) data;
								Intent intent = new Intent();
								intent.setClass(PostDetailActivity.this,
										CommentDetailActivity.class);
								intent.putExtra("comment", commentItem);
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
			});
			// On touch down, bring back the bottom menu if the keyboard replaced it and close the
			// popup. Returning false lets the list still scroll and handle item clicks.
			xListView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (!isShow) {
							rlBottomMenu.setVisibility(View.VISIBLE);
							keyboardView.setVisibility(View.GONE);
							isShow = true;
						}
						if (commentPopup.getPopupWindow() != null
								&& commentPopup.getPopupWindow().isShowing())
							commentPopup.getPopupWindow().dismiss();
						break;
					}
					return false;
				}
			});
		}
		// The popup opens only for rows at position 2 or later, mapped to list index position
		// minus 2, and only while that index is inside the loaded list. News mode shows no popup,
		// and neither do circle/activity views where isMember is not 1. Example: position 5 opens
		// the popup for index 3.
		xListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pariseCount = (TextView) view
						.findViewById(R.id.parise_count_id);
				if (!type.equals("news")) {
					if (type.equals("dynamic")) {
						if (position >= 2) {
							int len = dynamicComment.size();
							if (position - 2 < len) {
								commentPopup
										.show(view.findViewById(R.id.btn_comment_id),
												dynamicComment.get(position - 2));
							}
						}
					} else {
						if (isMember == 1) {
							if (position >= 2) {
								int len = comments.size();
								if (position - 2 < len) {
									commentPopup
											.show(view.findViewById(R.id.btn_comment_id),
													comments.get(position - 2));
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult();
	}

	/**
	 * Toggles the praise on the shown dynamic or post by its cached mypraise flag: 0 sends a
	 * praise, anything else the reverse. On success it flips the flag, moves the cached count by
	 * one, rewrites both labels and swaps the icon; a count of 3 with mypraise 0 becomes "4赞 ".
	 * News mode, a null model or a post_random other than 0 or 1 send nothing.
	 */
	private void praiseEvent() {
		if (!type.equals("news")) {
			if (type.equals("dynamic")) {
				if (dynamic != null) {
					if (dynamic.getMypraise() == 0) {
						// For dynamics both directions issue the same call, praiseDynamic(1, id);
						// only the local update after success differs.
						DynamicMsgManager.praiseDynamic(1,
								dynamic.getUser_post_id(),
								new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object data,
											boolean isError) {
										if (!isError) {
											new PraiseDialog(
													PostDetailActivity.this)
													.show("点赞成功");
											dynamic.setMypraise(1);
											dynamic.setPraise_count(dynamic
													.getPraise_count() + 1);
											commentCountTv.setText(" "
													+ dynamic.getComment_count()
													+ "评论");
											praiseCountTv
													.setText(dynamic
															.getPraise_count()
															+ "赞 ");
											ivDianzan
													.setImageResource(R.drawable.d_dianzan_s);
										}
									}
								});
					} else {
						DynamicMsgManager.praiseDynamic(1,
								dynamic.getUser_post_id(),
								new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object data,
											boolean isError) {
										if (!isError) {
											new PraiseDialog(
													PostDetailActivity.this)
													.show("取消点赞成功");
											dynamic.setMypraise(0);
											dynamic.setPraise_count(dynamic
													.getPraise_count() - 1);
											commentCountTv.setText(" "
													+ dynamic.getComment_count()
													+ "评论");
											praiseCountTv
													.setText(dynamic
															.getPraise_count()
															+ "赞 ");
											ivDianzan
													.setImageResource(R.drawable.d_dianzan);
										}
									}
								});
					}
				}
			} else {
				if (post_random == 0) {
					if (post != null) {
						if (post.getMypraise() == 0) {
							// Circle post praise passes 1 for the post itself, then the post id,
							// then 1 to praise or 0 to withdraw, chosen from mypraise.
							PostMsgManager.updateCirclePostAndCommentPraise(1,
									post_id, 1, new SelsaVanMsgListener() {

										@Override
										public void retuenResult(Object data,
												boolean isError) {
											if (!isError) {
												new PraiseDialog(
														PostDetailActivity.this)
														.show("点赞成功");
												post.setMypraise(1);
												post.setPraise_count(post
														.getPraise_count() + 1);
												commentCountTv.setText(" "
														+ post.getComment_count()
														+ "评论");
												praiseCountTv.setText(post
														.getPraise_count()
														+ "赞 ");
												ivDianzan
														.setImageResource(R.drawable.d_dianzan_s);
											}
										}
									});
						} else {
							PostMsgManager.updateCirclePostAndCommentPraise(1,
									post_id, 0, new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object data,
												boolean isError) {
											if (!isError) {
												new PraiseDialog(
														PostDetailActivity.this)
														.show("取消点赞成功");
												post.setMypraise(0);
												post.setPraise_count(post
														.getPraise_count() - 1);
												commentCountTv.setText(" "
														+ post.getComment_count()
														+ "评论");
												praiseCountTv.setText(post
														.getPraise_count()
														+ "赞 ");
												ivDianzan
														.setImageResource(R.drawable.d_dianzan);
											}
										}
									});
						}
					}
				} else if (post_random == 1) {
					if (post != null) {
						if (post.getMypraise() == 0) {
							PostMsgManager.updateActivityPostPraise(1, post_id,
									1, new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object data,
												boolean isError) {
											if (!isError) {
												new PraiseDialog(
														PostDetailActivity.this)
														.show("点赞成功");
												post.setMypraise(1);
												post.setPraise_count(post
														.getPraise_count() + 1);
												commentCountTv.setText(" "
														+ post.getComment_count()
														+ "评论");
												praiseCountTv.setText(post
														.getPraise_count()
														+ "赞 ");
												ivDianzan
														.setImageResource(R.drawable.d_dianzan_s);
											}
										}
									});
						} else {
							PostMsgManager.updateActivityPostPraise(1, post_id,
									0, new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object data,
												boolean isError) {
											if (!isError) {
												new PraiseDialog(
														PostDetailActivity.this)
														.show("取消点赞成功");
												post.setMypraise(0);
												post.setPraise_count(post
														.getPraise_count() - 1);
												commentCountTv.setText(" "
														+ post.getComment_count()
														+ "评论");
												praiseCountTv.setText(post
														.getPraise_count()
														+ "赞 ");
												ivDianzan
														.setImageResource(R.drawable.d_dianzan);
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
	 * Opens the more menu for the shown item. Dynamics use menu mode 4 and report category 2, and
	 * offer delete. Posts use mode 3 and report category 5 (circle) or 8 (activity), and offer
	 * collect and delete. Successful deletes dismiss the menu and leave through setResult. Nothing
	 * happens in news mode or while post is null.
	 */
	private void moreEvent() {
		if (!type.equals("news")) {
			if (type.equals("dynamic")) {
				moreDialog = new MoreDialog(this,
						4,
						new ReportDialogListener() {

							@Override
							public void setting(int reason_id, int positon) {
								CommonMsgManager.postRepost(
										2,
										dynamic.getUser_post_id(), reason_id,
										"", new SelsaVanMsgListener() {
											@Override
											public void retuenResult(
													Object data, boolean isError) {
												if (!isError) {
													T.ShortToast("举报成功");
												}
											}
										});
							}

						});
				// The collection state is passed as 0 for dynamics, which have no collect action
				// here.
				moreDialog.show(dynamic.getUser_id(),
						dynamic.getUser_post_id(), 0);
				moreDialog.setDialogListener(new DialogListener() {

					@Override
					public void retuenResult(int itemId) {
						switch (itemId) {
						case 2:
							// Deletes the dynamic with the fixed arguments 0 and 20. The screen
							// closes only when the success response carries non-null data.
							DynamicMsgManager.delDynamic(
									dynamic.getUser_post_id(),
									0,
									20,
									new SelsaVanMsgListener() {

										@Override
										public void retuenResult(Object data,
												boolean isError) {
											if (!isError) {
												if (data != null) {
													moreDialog.dismiss();
													setResult();
												}
											}
										}
									});
							break;
						}
					}
				});
			} else {
				if (post != null) {
					moreDialog = new MoreDialog(this, 3,
							new ReportDialogListener() {

								@Override
								public void setting(int reason_id, int positon) {
									// Inside this listener the int local shadows the String field
									// type and holds the report category.
									int type = 0;
									if (post_random == 0) {
										type = 5;
									} else {
										type = 8;
									}
									CommonMsgManager.postRepost(type,
											post.getPost_id(), reason_id, "",
											new SelsaVanMsgListener() {
												@Override
												public void retuenResult(
														Object data,
														boolean isError) {
													if (!isError) {
														T.ShortToast("举报成功");
													}
												}
											});
								}

							});
					moreDialog.show(post.getUser_id(), post.getPost_id(),
							post.getIs_collection());
					moreDialog.setDialogListener(new DialogListener() {

						@Override
						public void retuenResult(int itemId) {
							switch (itemId) {
							case 1:
								// 收藏
								if ((type != null && type.equals("dynamic"))
										|| MyApp.getInstance()
												.verificateCommunityMembers(
														PostDetailActivity.this)) {
									// Collection arguments are the post id, 0 for circle or 1 for
									// activity, 1 to collect or 0 to cancel based on
									// is_collection, then the circle id or activity id. Success
									// flips the cached flag, so the next menu opening shows the
									// new state.
									if (post_random == 0) {
										if (post.getIs_collection() == 0) {
											CommonMsgManager.postCollection(
													post.getPost_id(), 0, 1,
													post.getCircle_id(),
													new SelsaVanMsgListener() {
														@Override
														public void retuenResult(
																Object data,
																boolean isError) {
															if (!isError) {
																T.ShortToast("收藏成功");
																post.setIs_collection(1);
																moreDialog.dismiss();
															}
														}
													});
										} else {
											CommonMsgManager.postCollection(
													post.getPost_id(), 0, 0,
													post.getCircle_id(),
													new SelsaVanMsgListener() {
														@Override
														public void retuenResult(
																Object data,
																boolean isError) {
															if (!isError) {
																T.ShortToast("取消成功");
																post.setIs_collection(0);
																moreDialog.dismiss();
															}
														}
													});
										}
									} else {
										if (post.getIs_collection() == 0) {
											CommonMsgManager.postCollection(
													post.getPost_id(), 1, 1,
													post.getActivity_id(),
													new SelsaVanMsgListener() {
														@Override
														public void retuenResult(
																Object data,
																boolean isError) {
															if (!isError) {
																post.setIs_collection(1);
																T.ShortToast("收藏成功");
																moreDialog.dismiss();
															}
														}
													});
										} else {
											CommonMsgManager.postCollection(
													post.getPost_id(), 1, 0,
													post.getActivity_id(),
													new SelsaVanMsgListener() {
														@Override
														public void retuenResult(
																Object data,
																boolean isError) {
															if (!isError) {
																post.setIs_collection(0);
																T.ShortToast("取消收藏");
																moreDialog.dismiss();
															}
														}
													});
										}
									}
								}
								break;
							case 2:
								// 删除
								if (post_random == 0) {
									// 删除圈子帖子
									PostMsgManager.delCirclePost(
											post.getCircle_id(),
											post.getPost_id(),
											new SelsaVanMsgListener() {
												@Override
												public void retuenResult(
														Object data,
														boolean isError) {
													if (!isError) {
														T.ShortToast("删除成功");
														// 返回更新结果
														moreDialog.dismiss();
														setResult();
													}
												}
											});
								} else {
									// 活动帖子
									PostMsgManager.delActivityPost(
											post.getPost_id(),
											new SelsaVanMsgListener() {
												@Override
												public void retuenResult(
														Object data,
														boolean isError) {
													if (!isError) {
														T.ShortToast("删除成功");
														moreDialog.dismiss();
														setResult();
													}
												}
											});
								}
								break;
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Restarts circle/activity comments at page 0 in the first ordering; the parameter is not
	 * read, the field is set to 1 and 1 is sent. A full page replaces the list and enables load
	 * more. A short page becomes the whole first phase and chains loadHotComment, which appends
	 * the hot ordering. Example: 7 rows arrive, so the adapter gets setTopShow(7, true), sort_type
	 * becomes 0 and hot page 0 is requested.
	 */
	private void loadFirstData(int sort_type) {
		// The hot-section header stays hidden until a non-empty response arrives.
		rlHotTop.setVisibility(View.GONE);
		page = 0;
		PostDetailActivity.this.sort_type = 1;
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("subcommentcount", String.valueOf(subcommentcount));
		params.put("commentcount", String.valueOf(commentcount));
		params.put("op", String.valueOf(op));
		params.put("sort_type", String.valueOf(1));
		String url = "";
		if (post_random == 0) {
			url = "http://app.example/AppServer/postcomment/get";
		} else if (post_random == 1) {
			url = "http://app.example/AppServer/activitypostcomment/get";
		}
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				// Whatever the response, the loading overlay and the pull spinner are stopped
				// first.
				loadDlg.dismiss();
				xListView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						// After the first successful response op stays 0 for the rest of the
						// screen's life.
						if (op == 1) {
							op = 0;
						}
						String array_json = obj.getString("data");
						List<Comment> datas = JSON.parseArray(array_json,
								Comment.class);
						if (datas.size() > 0) {
							rlHotTop.setVisibility(View.VISIBLE);
						}
						// A full page (at least commentcount rows, 20 here) moves page to 1 and
						// hands the rows to the adapter; load more then continues in ordering 1.
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							listViewFooter.setVisibility(View.GONE);
							page++;
							comments = datas;
							commentAdapter.setDatas(comments);
						} else {// 当前评论数量不足一页
							comments = datas;
							listViewFooter.setVisibility(View.VISIBLE);
							// On this path the adapter receives the rows only later, through
							// loadHotComment's setDatas after the hot rows are appended.
							commentAdapter.setTopShow(datas.size(), true);
							PostDetailActivity.this.sort_type = 0;
							loadHotComment(PostDetailActivity.this.sort_type);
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
				loadDlg.dismiss();
				T.ShortToast("网络信号不给力，请您稍后再试");
				xListView.stopRefresh();
			}
		});
	}

	/**
	 * Fetches page 0 of the given ordering (called with 0) and appends it to comments, so the list
	 * holds the first-phase rows followed by the hot rows. An empty response shows the no-comment
	 * row. A full page enables load more and moves page to 1; a short one turns load more off,
	 * since no further phase follows. Example: 7 first-phase rows plus 20 hot rows give 27 rows,
	 * and load more asks for hot page 1.
	 */
	private void loadHotComment(int sort_type) {
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("subcommentcount", String.valueOf(subcommentcount));
		params.put("commentcount", String.valueOf(commentcount));
		params.put("sort_type", String.valueOf(sort_type));
		// op is always 0 outside the first-page request.
		params.put("op", String.valueOf(0));
		String url = "";
		if (post_random == 0) {
			url = "http://app.example/AppServer/postcomment/get";
		} else if (post_random == 1) {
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
						List<Comment> datas = JSON.parseArray(array_json,
								Comment.class);
						if (datas.size() == 0) {
							rl_no_comment.setVisibility(View.VISIBLE);
						} else {
							rl_no_comment.setVisibility(View.GONE);
						}
						// In the hot phase a full page keeps load more on, and loadMoreData then
						// continues with sort_type 0.
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							listViewFooter.setVisibility(View.GONE);
							page++;
						} else {// 当前评论数量不足一页
							listViewFooter.setVisibility(View.VISIBLE);
							xListView.setPullLoadEnable(false);
						}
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
	 * Requests the current page in the given ordering and appends it. A full page advances page
	 * and keeps load more on. A short page in ordering 1 is appended, the adapter gets setTopShow
	 * with that page's row count, and the hot ordering starts at page 0; the early return prevents
	 * a second append. A short page in ordering 0 switches load more off. Example: pages of 20 and
	 * 5 leave 25 rows before hot rows follow.
	 */
	private void loadMoreData(int sort_type) {
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("subcommentcount", String.valueOf(subcommentcount));
		params.put("commentcount", String.valueOf(commentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		String url = "";
		if (post_random == 0) {
			url = "http://app.example/AppServer/postcomment/get";
		} else if (post_random == 1) {
			url = "http://app.example/AppServer/activitypostcomment/get";
		}
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xListView.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getString("data");
						List<Comment> datas = JSON.parseArray(array_json,
								Comment.class);
						if (datas.size() >= commentcount) {
							xListView.setPullLoadEnable(true);
							listViewFooter.setVisibility(View.GONE);
							page++;
						} else {// 当前评论数量不足一页
							listViewFooter.setVisibility(View.VISIBLE);
							// Reads the field, which tracks the current phase; onLoadMore passes
							// that same value as the parameter.
							if (PostDetailActivity.this.sort_type == 1) {
								comments.addAll(datas);
								commentAdapter.setTopShow(datas.size(), true);
								PostDetailActivity.this.sort_type = 0;
								loadHotComment(PostDetailActivity.this.sort_type);
								return;
							}
							xListView.setPullLoadEnable(false);
						}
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
				xListView.stopLoadMore();
			}
		});
	}

	/**
	 * Dynamic counterpart of loadFirstData on the dynamic comment endpoint, where page size and
	 * sub-comment count are sent as "row" and "row_sub". It dismisses the overlay and drops op to
	 * 0 after the first success. It either keeps a full page with load more on, or treats a short
	 * page as the first phase and chains loadHotDynamic. It is the only place that assigns
	 * dynamicComment.
	 */
	private void loadFirstDynamic(int sort_type) {
		page = 0;
		PostDetailActivity.this.sort_type = 1;
		rlHotTop.setVisibility(View.GONE);
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(commentcount));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("sort_type", String.valueOf(1));
		params.put("op", String.valueOf(op));
		MyApp.getApiClient().post(
				"http://app.example/AppServer/mine/getPostComment",
				params, new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						loadDlg.dismiss();
						xListView.stopRefresh();
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								if (op == 1) {
									op = 0;
								}
								String array_json = obj.getString("data");
								List<DynamicComment> datas = JSON.parseArray(
										array_json, DynamicComment.class);
								if (datas.size() > 0) {
									rlHotTop.setVisibility(View.VISIBLE);
								}
								if (datas.size() >= commentcount) {
									xListView.setPullLoadEnable(true);
									listViewFooter.setVisibility(View.GONE);
									page++;
									dynamicComment = datas;
									dynamicAdapter.setDatas(dynamicComment);
								} else {// 当前评论数量不足一页
									// The short page becomes the list that loadHotDynamic appends
									// to; it reaches the adapter only through that later setDatas.
									dynamicComment = datas;
									listViewFooter.setVisibility(View.VISIBLE);
									dynamicAdapter.setTopShow(datas.size(),
											true);
									PostDetailActivity.this.sort_type = 0;
									loadHotDynamic(PostDetailActivity.this.sort_type);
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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						loadDlg.dismiss();
						T.ShortToast("网络信号不给力，请您稍后再试");
						xListView.stopRefresh();
					}
				});
	}

	/**
	 * Same as loadHotComment for dynamic rows: page 0 of the given ordering is appended to
	 * dynamicComment. The no-comment row shows when it is empty, and load more stays on only after
	 * a full page.
	 */
	private void loadHotDynamic(int sort_type) {
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(commentcount));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		MyApp.getApiClient().post(
				"http://app.example/AppServer/mine/getPostComment",
				params, new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						xListView.stopRefresh();
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String array_json = obj.getString("data");
								List<DynamicComment> datas = JSON.parseArray(
										array_json, DynamicComment.class);
								if (datas.size() == 0) {
									rl_no_comment.setVisibility(View.VISIBLE);
								} else {
									rl_no_comment.setVisibility(View.GONE);
								}
								if (datas.size() >= commentcount) {
									xListView.setPullLoadEnable(true);
									listViewFooter.setVisibility(View.GONE);
									page++;
								} else {// 当前评论数量不足一页
									xListView.setPullLoadEnable(false);
									listViewFooter.setVisibility(View.VISIBLE);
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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						T.ShortToast("网络信号不给力，请您稍后再试");
						xListView.stopRefresh();
					}
				});
	}

	/**
	 * Same paging rules as loadMoreData for dynamic rows. A short page in ordering 1 switches to
	 * the hot ordering, and the early return prevents a double append.
	 */
	private void loadMoreDynamic(int sort_type) {
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(commentcount));
		params.put("row_sub", String.valueOf(subcommentcount));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("op", String.valueOf(0));
		MyApp.getApiClient().post(
				"http://app.example/AppServer/mine/getPostComment",
				params, new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						xListView.stopLoadMore();
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String array_json = obj.getString("data");
								List<DynamicComment> datas = JSON.parseArray(
										array_json, DynamicComment.class);
								if (datas.size() >= commentcount) {
									xListView.setPullLoadEnable(true);
									listViewFooter.setVisibility(View.GONE);
									page++;
								} else {// 当前评论数量不足一页
									listViewFooter.setVisibility(View.VISIBLE);
									if (PostDetailActivity.this.sort_type == 1) {
										dynamicComment.addAll(datas);
										dynamicAdapter.setTopShow(datas.size(),
												true);
										PostDetailActivity.this.sort_type = 0;
										loadHotDynamic(PostDetailActivity.this.sort_type);
										return;
									}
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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						T.ShortToast("网络信号不给力，请您稍后再试");
						xListView.stopLoadMore();
					}
				});
	}

	/**
	 * Fills the list header from the cached model for the current mode, making a fresh
	 * PostPicAdapter for the picture grid each time. getPostDetail calls it again whenever it
	 * replaces the model. News mode only hides the author, address and count rows and the
	 * keyboard; postGetNews supplies the text and pictures later. Nothing is filled for dynamics
	 * or posts while their model is null.
	 */
	private void setHeadView() {
		rl_no_comment = (RelativeLayout) headView
				.findViewById(R.id.rl_no_comment);
		// Both header rows are looked up in every mode, since the comment loaders toggle them.
		rlHotTop = (RelativeLayout) headView.findViewById(R.id.rl_hot_top);
		if (type.equals("news")) {
			gridView = (GridView) headView.findViewById(R.id.gv_post_imgs);
			picAdapter = new PostPicAdapter(this);
			gridView.setAdapter(picAdapter);
			headView.findViewById(R.id.rl_post_info).setVisibility(View.GONE);
			headView.findViewById(R.id.tv_publish_addr)
					.setVisibility(View.GONE);
			headView.findViewById(R.id.rl_praisecount_commentcount)
					.setVisibility(View.GONE);
			findViewById(R.id.keyboard_view_id).setVisibility(View.GONE);
		} else {
			if (type.equals("dynamic")) {
				if (dynamic != null) {
					gridView = (GridView) headView.findViewById(R.id.gv_post_imgs);
					picAdapter = new PostPicAdapter(this);
					gridView.setAdapter(picAdapter);
					headView.findViewById(R.id.ll_user_type)
							.setVisibility(View.GONE);
					headView.findViewById(R.id.ll_elite_stickied)
							.setVisibility(View.GONE);
					headView.findViewById(R.id.tv_publish_addr)
							.setVisibility(View.GONE);
					final RelativeLayout rl_video_pic = (RelativeLayout) headView
							.findViewById(R.id.rl_video_pic);
					ImageView iv_video_pic = (ImageView) headView.findViewById(R.id.iv_video_pic);
					
					ImageView headIv = (ImageView) headView
							.findViewById(R.id.img_post_user_icon);
					TextView nickNameTv = (TextView) headView
							.findViewById(R.id.tv_post_user_nickname);
					ImageView view = (ImageView) headView
							.findViewById(R.id.title_iv_id);
					TextView timeTv = (TextView) headView
							.findViewById(R.id.tv_publish_time);
					TextView postContentTv = (TextView) headView
							.findViewById(R.id.post_content_word);
					commentCountTv = (TextView) headView
							.findViewById(R.id.tv_comment_count);
					praiseCountTv = (TextView) headView
							.findViewById(R.id.tv_praise_count);

					if (dynamic.getHeadicon() != null) {
						String headIcon = OssFileUrlParser.parseOssFileUrl(dynamic.getHeadicon(), 180, 180);
						MyApp.getCCBmp().display(headIv, headIcon);
					}
					// Tapping the avatar opens the author's profile with the user id.
					headIv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PostDetailActivity.this,
									MsgUserDataActivity.class);
							intent.putExtra("target_user_id",
									dynamic.getUser_id());
							startActivityForResult(intent, 1);
						}
					});
					if (dynamic.getNickname() != null) {
						nickNameTv.setText(dynamic.getNickname());
					}
					String strTime = TimeStampParser.getTimeDesc(dynamic
							.getCreate_time());
					timeTv.setText(strTime);
					if (dynamic.getMypraise() == 0) {
						ivDianzan.setImageResource(R.drawable.d_dianzan);
					} else {
						ivDianzan.setImageResource(R.drawable.d_dianzan_s);
					}
					commentCountTv.setText(" " + dynamic.getComment_count()
							+ "评论");
					praiseCountTv
							.setText(dynamic.getPraise_count() + "赞 ");
					if (dynamic.getContent() != null) {
						// A nonzero photo group id marks an album upload. The content is then a
						// JSON string with "img_count" and "album_name", and the pictures come
						// from picList as PhotoModel items rather than from the content.
						if (dynamic.getPhoto_group_id() != 0) {// 相册动态
							JSONObject jsonResult = JSON.parseObject((String) dynamic
									.getContent());
							String img_count = jsonResult
									.getString("img_count");
							String album_name = jsonResult
									.getString("album_name");
							postContentTv.setText("上传" + img_count + "张照片到:"
									+ album_name);
							rl_video_pic.setVisibility(View.GONE);
							List<String> photoes = new ArrayList<String>();
							for (int i = 0; i < dynamic.getPicList().size(); i++) {
								photoes.add(((PhotoModel) dynamic.getPicList().get(i))
										.getPhoto_img());
							}
							if (photoes != null && photoes.size() != 0) {
								gridView.setVisibility(View.VISIBLE);
								List<PostPicModel> picModels = getPostPics(photoes);
								setPostPicLayout(picModels, gridView, picAdapter);
							} else {
								gridView.setVisibility(View.GONE);
							}
						} else {
							// post_type 3 is a video: the grid is hidden, the cover is shown, and
							// tapping it opens the player with the cover and media file URLs. Any
							// other type is read as a photo post whose text is rendered with
							// smileys.
							if (dynamic.getPost_type() == 3) {
								final EmVedioPost emVedioPost = (EmVedioPost) dynamic
										.getContent();
								if (emVedioPost != null) {
									postContentTv.setText(emVedioPost.getData());
									gridView.setVisibility(View.GONE);
									rl_video_pic.setVisibility(View.VISIBLE);
									MyApp.getCCBmp().display(iv_video_pic, emVedioPost.getImg());
									String romoteUrl = emVedioPost.getMediafile();
									iv_video_pic.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.setClass(PostDetailActivity.this, PlayVedioActivity.class);
											intent.putExtra("bgUrl", emVedioPost.getImg());
											intent.putExtra("romoteUrl", emVedioPost.getMediafile());
											startActivityForResult(intent, 1);
										}
									});
								}
							} else {
								EmPhotoPost photoPost = (EmPhotoPost) dynamic.getContent();
								if (photoPost != null) {
									if (photoPost.getData() != null) {
										Spannable spannable = SmileUtils.getSmiledText(this, photoPost.getData());
										postContentTv.setText(spannable);
									}
									rl_video_pic.setVisibility(View.GONE);
									List<String> photoes = photoPost.getPhotoes();
									if (photoes != null && photoes.size() != 0) {
										gridView.setVisibility(View.VISIBLE);
										List<PostPicModel> picModels = getPostPics(photoes);
										setPostPicLayout(picModels, gridView, picAdapter);
									} else {
										gridView.setVisibility(View.GONE);
									}
								}
							}
						}
					} 
				}
			} else {
				if (post != null) {
					// Syncs post_id with the model, which matters after getPostDetail replaces the
					// post.
					post_id = post.getPost_id();
					gridView = (GridView) headView.findViewById(R.id.gv_post_imgs);
					picAdapter = new PostPicAdapter(this);
					gridView.setAdapter(picAdapter);
					ImageView headIv = (ImageView) headView.findViewById(R.id.img_post_user_icon);
					TextView nickNameTv = (TextView) headView.findViewById(R.id.tv_post_user_nickname);
					LinearLayout llUserType = (LinearLayout) headView.findViewById(R.id.ll_user_type);
					ImageView titleIv = (ImageView) headView.findViewById(R.id.title_iv_id);
					TextView titleTv = (TextView) headView.findViewById(R.id.tv_user_type);
					TextView timeTv = (TextView) headView.findViewById(R.id.tv_publish_time);
					LinearLayout llEliteSticked = (LinearLayout) headView.findViewById(R.id.ll_elite_stickied);
					LinearLayout llEssence = (LinearLayout) headView.findViewById(R.id.ll_ession);
					LinearLayout llTop = (LinearLayout) headView.findViewById(R.id.ll_top);
					TextView postContentTv = (TextView) headView
							.findViewById(R.id.post_content_word);
					TextView addressTv = (TextView) headView
							.findViewById(R.id.tv_publish_addr);
					commentCountTv = (TextView) headView.findViewById(R.id.tv_comment_count);
					praiseCountTv = (TextView) headView.findViewById(R.id.tv_praise_count);
					final RelativeLayout rl_video_pic = (RelativeLayout) headView
							.findViewById(R.id.rl_video_pic);
					ImageView iv_video_pic = (ImageView) headView.findViewById(R.id.iv_video_pic);
					// "mypost" models carry avatar and name in headicon/nickname; all other modes
					// use user_headicon/user_name.
					if (type.equals("mypost")) {
						if (post.getHeadicon() != null) {
							String headIcon = OssFileUrlParser.parseOssFileUrl(post.getHeadicon(), 180, 180);
							MyApp.getCCBmp().display(headIv, headIcon);
						}
						if (post.getNickname() != null) {
							nickNameTv.setText(post.getNickname());
						}
					} else {
						if (post.getUser_headicon() != null) {
							String headIcon = OssFileUrlParser.parseOssFileUrl(post.getUser_headicon(), 180, 180);
							MyApp.getCCBmp().display(headIv, headIcon);
						}
						if (post.getUser_name() != null) {
							nickNameTv.setText(post.getUser_name());
						}
					}
					headIv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PostDetailActivity.this, MsgUserDataActivity.class);
							intent.putExtra("target_user_id", post.getUser_id());
							startActivityForResult(intent, 1);
						}
					});
					// Role badge: hidden for "collection" and for user types 0 and 1. Type 2 shows
					// the administrator badge and type 3 the circle-owner badge; other values
					// leave the row as laid out.
					if (type.equals("collection")) {
						llUserType.setVisibility(View.GONE);
					} else {
						if (post.getType() == 1) {
							llUserType.setVisibility(View.GONE);
						} else if (post.getType() == 2) {// 管理员
							llUserType.setVisibility(View.VISIBLE);
							titleTv.setText("管理员");
							titleIv.setImageResource(R.drawable.guanliyuan);
						} else if (post.getType() == 3) {// 圈主
							llUserType.setVisibility(View.VISIBLE);
							titleTv.setText("圈主");
							titleIv.setImageResource(R.drawable.quanzhu);
						} else if (post.getType() == 0) {
							llUserType.setVisibility(View.GONE);
						}
					}
					// The essence/top row is hidden only when neither flag is set; otherwise each
					// badge follows its own flag.
					if (post.getIs_essence() == 0 && post.getIs_top() == 0) {
						llEliteSticked.setVisibility(View.GONE);
					} else {
						if (post.getIs_essence() == 1) {
							llEssence.setVisibility(View.VISIBLE);
						} else {
							llEssence.setVisibility(View.GONE);
						}
						if (post.getIs_top() == 1) {
							llTop.setVisibility(View.VISIBLE);
						} else {
							llTop.setVisibility(View.GONE);
						}
					}
					String strTime = TimeStampParser.getTimeDesc(post
							.getCreate_time());
					timeTv.setText(strTime);
					addressTv.setVisibility(View.GONE);
					if (post.getMypraise() == 0) {
						ivDianzan.setImageResource(R.drawable.d_dianzan);
					} else {
						ivDianzan.setImageResource(R.drawable.d_dianzan_s);
					}
					commentCountTv.setText(" " + post.getComment_count() + "评论");
					praiseCountTv.setText(post.getPraise_count() + "赞 ");
					if (post.getContent() != null) {
						if (post.getPost_type() == 3) {
							final EmVedioPost emVedioPost = (EmVedioPost) post.getContent();
							if (emVedioPost != null) {
								postContentTv.setText(emVedioPost.getData());
								gridView.setVisibility(View.GONE);
								rl_video_pic.setVisibility(View.VISIBLE);
								MyApp.getCCBmp().display(iv_video_pic, emVedioPost.getImg());
								String romoteUrl = emVedioPost.getMediafile();
								iv_video_pic.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(PostDetailActivity.this, PlayVedioActivity.class);
										intent.putExtra("bgUrl", emVedioPost.getImg());
										intent.putExtra("romoteUrl", emVedioPost.getMediafile());
										startActivityForResult(intent, 1);
									}
								});
							}
						} else {
							EmPhotoPost photoPost = (EmPhotoPost) post.getContent();
							if (photoPost != null) {
								if (photoPost.getData() != null) {
									Spannable spannable = SmileUtils.getSmiledText(this, photoPost.getData());
									postContentTv.setText(spannable);
								}
								List<String> photoes = photoPost.getPhotoes();
								if (photoes != null && photoes.size() != 0) {
									gridView.setVisibility(View.VISIBLE);
									List<PostPicModel> picModels = getPostPics(photoes);
									setPostPicLayout(picModels, gridView, picAdapter);
								} else {
									gridView.setVisibility(View.GONE);
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * 根据传过来的图片构建显示图片模型
	 * 
	 * @param medias
	 *            图片地址，张数决定缩略图尺寸
	 */
	private List<PostPicModel> getPostPics(List<String> medias) {
		// Each model keeps the original URL as imgurl and a resized thumbnail URL as smallimgurl.
		// One picture uses the max width and height, two the middle square, four the small square,
		// and any other count the standard grid square. A null list gives an empty result.
		List<PostPicModel> imgs = new ArrayList<PostPicModel>();
		int index = 0;
		if (medias != null) {
			int len = medias.size();
			int width = 0, height = 0;
			for (index = 0; index < medias.size(); index++) {
				String resPath = medias.get(index);
				// len is fixed for the loop, so every picture of one post gets the same thumbnail
				// size.
				if (len == 1) {
					width = (int) getResources().getDimension(
							R.dimen.post_pic_grid_max_size_w);
					height = (int) getResources().getDimension(
							R.dimen.post_pic_grid_max_size_h);
					resPath = OssFileUrlParser
							.parseOssFileUrl(resPath, width, height);
				} else if (len == 2) {
					width = (int) getResources().getDimension(
							R.dimen.post_pic_grid_middle_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, width,
							width);
				} else if (len == 4) {
					width = (int) getResources().getDimension(
							R.dimen.min_post_pic_grid_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, width,
							width);
				} else {
					width = (int) getResources().getDimension(
							R.dimen.post_pic_grid_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, width,
							width);
				}

				PostPicModel model = new PostPicModel();
				model.setSmallimgurl(resPath);
				model.setImgurl(medias.get(index));
				imgs.add(model);
			}
		}
		return imgs;
	}

	/**
	 * 
	 * @param pics 图片，按张数设置网格尺寸
	 */
	private void setPostPicLayout(List<PostPicModel> pics, GridView gridView,
			PostPicAdapter adapter) {
		// Sizes the grid to fit its pictures exactly, with 4dp gaps. One picture gives 1 column at
		// the max dimensions, two give 2 columns, and four give 4 columns in one row. Any other
		// count gives 3 columns: one row for 3, two rows for 5 to 6, three rows for 7 to 9. Counts
		// outside these leave the height at 0.
		int len = pics.size();
		// 总的图片大小
		float mediaWidth = 0;
		float mediaHeight = 0;
		float designGridSize = getResources().getDimension(
				R.dimen.post_pic_grid_size);
		if (len == 1) {
			mediaWidth = getResources().getDimension(
					R.dimen.post_pic_grid_max_size_w);
			mediaHeight = getResources().getDimension(
					R.dimen.post_pic_grid_max_size_h);
			gridView.setNumColumns(1);
		} else if (len == 2) {
			// 1行2列
			float size = getResources().getDimension(
					R.dimen.post_pic_grid_middle_size);
			gridView.setNumColumns(2);
			// Two pictures: width is 2 squares plus one 4dp gap, height one square.
			mediaWidth = size * 2
					+ DensityUtil.dip2px(PostDetailActivity.this, 4);
			mediaHeight = size;
		} else if (len == 4) {
			gridView.setNumColumns(4);
			float size2 = getResources().getDimension(
					R.dimen.min_post_pic_grid_size);
			mediaWidth = size2
					* 4
					+ DensityUtil.dip2px(PostDetailActivity.this, 4)
					* 3;
			mediaHeight = size2;
		} else {
			// Example: with a 100px grid square and 4dp converting to 8px, the width is 3*100 +
			// 3*8 = 324px, and six pictures give a height of 2*100 + 2*8 = 216px.
			mediaWidth = designGridSize * 3
					+ DensityUtil.dip2px(PostDetailActivity.this, 4)
					* 3;
			gridView.setNumColumns(3);
			if (len == 3) {
				mediaHeight = designGridSize;
			} else if (len >= 5 && len <= 6) {
				mediaHeight = designGridSize * 2
						+ DensityUtil.dip2px(PostDetailActivity.this, 4)
						* 2;
			} else if (len >= 7 && len <= 9) {
				mediaHeight = designGridSize * 3
						+ DensityUtil.dip2px(PostDetailActivity.this, 4)
						* 3;
			}
		}
		// The float sizes are cast to whole pixels, dropping any fraction, before the pictures
		// reach the adapter.
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.width = (int) mediaWidth;
		param.height = (int) mediaHeight;
		gridView.setLayoutParams(param);
		adapter.setDatas(pics);
	}

	/**
	 * 官方推送消息
	 * 
	 * @param community_news_id
	 */
	private void postGetNews(long community_news_id) {
		// Loads an official news item once by its id and fills the header text and picture grid;
		// the comment list is not loaded here. The content is always read as a photo post, using
		// the grid and adapter that setHeadView prepared in news mode. The loading overlay is
		// dismissed on both paths, and a failure only shows a toast.
		AjaxParams params = new AjaxParams();
		params.put("community_news_id", String.valueOf(community_news_id));
		MyApp.getApiClient().post(
				"http://app.example/AppServer/communitynews/getNews", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						loadDlg.dismiss();
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							String data = jsonResult.getString("data");
							post = JSON.parseObject(data, Post.class);
							TextView postContentTv = (TextView) headView
									.findViewById(R.id.post_content_word);
							if (post.getContent() != null) {
								EmPhotoPost photoPost = (EmPhotoPost) post
										.getContent();
								if (photoPost != null) {
									if (photoPost.getData() != null) {
										Spannable spannable = SmileUtils
												.getSmiledText(
														PostDetailActivity.this,
														photoPost.getData());
										postContentTv.setText(spannable);
									}
									List<String> photoes = photoPost
											.getPhotoes();
									if (photoes != null
											&& photoes.size() != 0) {
										gridView.setVisibility(View.VISIBLE);
										List<PostPicModel> picModels = getPostPics(photoes);
										setPostPicLayout(picModels, gridView,
												picAdapter);
									} else {
										gridView.setVisibility(View.GONE);
									}
								}
							}
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadDlg.dismiss();
						T.ShortToast("网络异常");
					}
				});
	}

	/**
	 * 跳转过来请求帖子详情，更新触发该请求的帖子内容
	 * 
	 * @param postId
	 * @param random_type
	 *            0圈子 1活动 2动态
	 */
	private void getPostDetail(long postId, long circleId, int random_type) {
		// Random type 0 fetches a circle post with circle_id, 1 an activity post, 2 a dynamic;
		// other values do nothing. A non-null result replaces the cached model and rebuilds the
		// header. Errors are ignored, leaving the old header in place.
		if (random_type == 0) {
			PostMsgManager.getCirlcePostDetail(postId, circleId,
					new SelsaVanMsgListener() {

						@Override
						public void retuenResult(Object data, boolean isError) {
							if (!isError) {
								Post t_post = (Post) data;
								if (t_post != null) {
									post = t_post;
									// 刷新帖子后更新内容
									setHeadView();
								}
							}
						}
					});
		} else if (random_type == 1) {
			PostMsgManager.GetActivitiesPostDetail(postId,
					new SelsaVanMsgListener() {

						@Override
						public void retuenResult(Object data, boolean isError) {
							if (!isError) {
								Post t_post = (Post) data;
								if (t_post != null) {
									post = t_post;
									// 刷新帖子后更新内容
									setHeadView();
								}
							}
						}
					});
		} else if (random_type == 2) {
			DynamicMsgManager.getDymicPostDetail(postId,
					new SelsaVanMsgListener() {

						@Override
						public void retuenResult(Object data, boolean isError) {
							if (!isError) {
								// This local shadows the post field, so the dynamic is stored
								// through the qualified field name.
								DynamicModel post = (DynamicModel) data;
								if (post != null) {
									PostDetailActivity.this.dynamic = post;
									// 刷新帖子后更新内容
									setHeadView();
								}
							}
						}
					});
		}
	}

	/**
	 * Returns result code 1 with "activityClass" set to "PostDetailActivity" and closes the
	 * screen. The back icons, the back press and successful deletes all leave this way.
	 */
	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "PostDetailActivity");
		intent.putExtras(bundle);
		PostDetailActivity.this.setResult(1, intent);
		finish();
	}
}
