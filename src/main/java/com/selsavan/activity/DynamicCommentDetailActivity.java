/*
 * Shows one comment, from a dynamic post or a community news item as chosen by the "type" extra,
 * as the header of a pull-to-refresh list, with its replies paged in below it. onCreate reads the
 * comment and post id from the intent, fills the header and wires the emoji keyboard to send
 * replies. It then starts a refresh whose listener calls loadFirstData. Two CommentPopup
 * instances, one for the header comment and one for reply rows, turn menu item ids into report,
 * delete, private chat, praise and reply-target actions, and type picks which message manager and
 * endpoint each action uses. comment_id is set by setHeadView and keys every load and post.
 * selecteduser_id holds the reply target until a send succeeds, and page and list are shared by
 * both loaders.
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
import android.widget.ImageView;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.DynamicSubCommentAdapter;
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.ReportDialog;
import com.selsavan.fragment.ExpressionFirstClassifyFragment;
import com.selsavan.interfaces.PopListener;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.DynamicComment;
import com.selsavan.model.DynamicSubcomment;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.msgs.CommunityNewsMsgManager;
import com.selsavan.msgs.DynamicMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CommentPopup;
import com.selsavan.widgets.KeyboardView;

import java.util.ArrayList;
import java.util.List;

public class DynamicCommentDetailActivity extends EmBaseActivity {

	private XListView xListView;
	private View headView;
	private ImageView iv_view;

	private ImageView headIv;
	private TextView userNameTv;
	private TextView timeTv;
	private TextView praiseCountTv;
	private TextView contentTv;

	private KeyboardView keyboardView;
	private ViewPager expressionViewPager;
	private RCFragmentPageAdapter rcPageAdapter;
	private ArrayList<Fragment> fragments;

	private DynamicSubCommentAdapter adapter;

	/**
	 * Replies currently shown: loadFirstData replaces it and loadMoreData appends to it, and the
	 * row click handler indexes into it.
	 */
	private List<DynamicSubcomment> list = new ArrayList<DynamicSubcomment>();
	private DynamicComment comment;
	private DynamicComment dycommentItem;
	private DynamicSubcomment subCommentItem;

	private CommentPopup commentPopup;
	private CommentPopup subCommentPopup;

	/**
	 * Copied from the header comment in setHeadView; stays 0 when no comment was passed, and is
	 * sent as the parent id for loads and new replies.
	 */
	private long comment_id;
	/**
	 * Filled from the "post_id" extra for type 0 or the "community_news_id" extra for type 1.
	 */
	private long post_id = 0;
	/**
	 * Reply target user; 0 means the next send is a plain reply to the header comment.
	 */
	private long selecteduser_id;
	/**
	 * Id handed over by the last report or delete action; the report dialog callback reads it when
	 * a reason is picked, not when the dialog opens.
	 */
	private long commentId = 0;
	private String url;

	/**
	 * Index of the next page to request; it advances only after a page comes back with at least
	 * row items.
	 */
	private int page = 0;
	/**
	 * Page size sent to the server; a shorter page means there is nothing more to load.
	 */
	private int row = 20;
	/**
	 * Report category sent with a report: 3 for dynamic comments, 13 for news comments.
	 */
	private int reporstType;
	private int type = 0; // 0动态detail 1社区新闻detail

	private ReportDialog reportDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment_detail_activity);
		type = getIntent().getIntExtra("type", 0);
		fragments = new ArrayList<Fragment>();
		findViewById(R.id.rl_back_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						finish();
					}
				});

		iv_view = (ImageView) findViewById(R.id.iv_view);

		// 初始化条目
		xListView = (XListView) findViewById(R.id.xlv_comment);
		headView = LayoutInflater.from(this).inflate(
				R.layout.head_comment_detail, null);
		// The header is added before setAdapter, as ListView requires on older Android versions.
		// It also shifts adapter positions, which the row click handler compensates for.
		xListView.addHeaderView(headView);
		adapter = new DynamicSubCommentAdapter(this);
		xListView.setAdapter(adapter);

		// 读取数据
		if (type == 0) {
			// For any type other than 0 or 1, comment stays null and post_id stays 0. The header
			// is then left empty and sending returns early.
			comment = (DynamicComment) getIntent().getSerializableExtra(
					"dynamicComment");
			post_id = getIntent().getLongExtra("post_id", 0);
		} else if (type == 1) {
			comment = (DynamicComment) getIntent().getSerializableExtra(
					"newsComment");
			post_id = getIntent().getLongExtra("community_news_id", 0);
		}

		// 初始化headView
		headIv = (ImageView) headView.findViewById(R.id.user_icon);
		userNameTv = (TextView) headView.findViewById(R.id.user_name);
		timeTv = (TextView) headView.findViewById(R.id.time_tv);
		praiseCountTv = (TextView) headView.findViewById(R.id.parise_count_id);
		contentTv = (TextView) headView.findViewById(R.id.content_tv);
		// 初始化键盘
		keyboardView = (KeyboardView) findViewById(R.id.keyboard_view_id);

		expressionViewPager = keyboardView.getViewPager();
		fragments.clear();
		// The expression pager has a single page, bound to the keyboard's paste edit text so that
		// picked emoji go into the reply input.
		fragments.add(new ExpressionFirstClassifyFragment(keyboardView
				.getPasteEditText()));
		rcPageAdapter = new RCFragmentPageAdapter(getSupportFragmentManager(),
				fragments);
		expressionViewPager.setAdapter(rcPageAdapter);
		expressionViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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

		// Called when the keyboard sends text; error results are ignored.
		keyboardView.setOnSelsavanListener(new SelsaVanMsgListener() {

			@Override
			public void retuenResult(Object data, boolean isError) {
				if (!isError) {
					final String content = (String) data;
					// Without a header comment there is nothing to reply to, so the send is
					// dropped.
					if (content == null || comment == null) {
						return;
					}
					// Whitespace-only input such as "   " trims to empty and is not sent.
					if (TextUtils.isEmpty(content.trim())) {
						return;
					}
					// 若没有选择回复对象发布楼主评论
					long id = 0;
					long target_id = 0;
					if (selecteduser_id == 0) {
						id = comment_id;
					} else {
						// 发布楼层回复
						id = comment_id;
						target_id = selecteduser_id;
					}
					// On success, each branch reloads the first page, clears the input and resets
					// the reply target, so the next send goes back to the header comment.
					if (type == 0) {
						// 动态评论
						DynamicMsgManager.addPostComment(target_id, id,
								post_id, content, new SelsaVanMsgListener() {

									@Override
									public void retuenResult(Object data,
											boolean isError) {
										if (!isError) {
											loadFirstData();
											keyboardView.clear();
											selecteduser_id = 0;
										} else {
											String msg = (String) data;
											T.ShortToast(msg);
										}
									}
								});
					} else if (type == 1) {
						// 社区新闻评论
						CommunityNewsMsgManager.commentNews(post_id,
								target_id, id, content,
								new SelsaVanMsgListener() {

									@Override
									public void retuenResult(Object data,
											boolean isError) {
										if (!isError) {
											loadFirstData();
											keyboardView.clear();
											selecteduser_id = 0;
										} else {
											String msg = (String) data;
											T.ShortToast(msg);
										}
									}
								});
					}
				}
			}
		});

		// 装载数据
		setHeadView();
		// 设置监听器
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadFirstData();
			}

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		// Load-more stays off until a first page comes back full.
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		// onCreate makes no other call that loads replies, so the first list content depends on
		// this refresh.
		xListView.autoRefresh();

		// Actions for the header comment: 1 report, 2 delete, 3 private chat, 4 praise, 5 reply to
		// its author.
		commentPopup = new CommentPopup(this, new PopListener() {

			@Override
			public void retuenResult(Object data, int itemId) {
				switch (itemId) {
				// data carries the comment id as a Long. The report is posted with an empty text,
				// and only success is announced.
				case 1:
					if (data != null) {
						commentId = ((Long) data).longValue();
						if (type == 0) {
							reporstType = 3;
						} else if (type == 1) {
							reporstType = 13;
						}
						reportDialog = new ReportDialog(
								DynamicCommentDetailActivity.this,
								new ReportDialogListener() {

									@Override
									public void setting(int reason_id,
											int positon) {
										CommonMsgManager.postRepost(
												reporstType, commentId,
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
				// Deleting the header comment removes the thread this screen shows, so a
				// successful delete closes the activity. Only the news branch shows a toast first.
				case 2:
					if (data != null) {
						commentId = ((Long) data).longValue();
						if (type == 0) {
							DynamicMsgManager.delPostComment(commentId,
									new SelsaVanMsgListener() {

										@Override
										public void retuenResult(Object data,
												boolean isError) {
											if (!isError) {
												finish();
											}
										}
									});
						} else if (type == 1) {
							CommunityNewsMsgManager.deleteNewsComment(
									commentId, new SelsaVanMsgListener() {

										@Override
										public void retuenResult(Object data,
												boolean isError) {
											if (!isError) {
												T.ShortToast("删除成功");
												finish();
											}
										}
									});
						}
					}
					break;
				// Opens a one-to-one chat with chatType 1, passing the author's rc_id as a string
				// together with their name and avatar.
				case 3:
					if (data != null) {
						dycommentItem = (DynamicComment) data;
						Intent intent = new Intent();
						intent.setClass(DynamicCommentDetailActivity.this,
								ChatActivity.class);
						intent.putExtra("chatType", 1);
						intent.putExtra("userId",
								String.valueOf(dycommentItem.getRc_id()));
						intent.putExtra("nickname",
								dycommentItem.getUser_name());
						intent.putExtra("headicon",
								dycommentItem.getUser_headicon());
						startActivityForResult(intent, 1);
					}
					break;
				// Praise callbacks redraw the header count from dycommentItem as it is; nothing
				// here changes that count locally.
				case 4:
					if (data != null) {
						dycommentItem = (DynamicComment) data;
						if (type == 0) {
							DynamicMsgManager.praiseDynamic(2,
									dycommentItem.getId(),
									new SelsaVanMsgListener() {

										@Override
										public void retuenResult(Object data,
												boolean isError) {
											if (!isError) {
												if (dycommentItem
														.getPraise_count() == 0) {
													praiseCountTv
															.setVisibility(View.GONE);
												} else {
													praiseCountTv
															.setVisibility(View.VISIBLE);
													praiseCountTv
															.setText(String
																	.valueOf(dycommentItem
																			.getPraise_count())
																	+ " 赞");
												}
											}
										}
									});
						} else if (type == 1) {
							// mypraise 0 sends 0 as the third argument and any other value sends
							// 1, so the flag follows the user's current praise state.
							if (dycommentItem.getMypraise() == 0) {
								CommunityNewsMsgManager.praiseNews(
										dycommentItem.getId(), 2, 0,
										new SelsaVanMsgListener() {

											@Override
											public void retuenResult(
													Object data, boolean isError) {
												if (!isError) {
													if (dycommentItem
															.getPraise_count() == 0) {
														praiseCountTv
																.setVisibility(View.GONE);
													} else {
														praiseCountTv
																.setVisibility(View.VISIBLE);
														praiseCountTv
																.setText(String
																		.valueOf(dycommentItem
																				.getPraise_count())
																		+ " 赞");
													}
												}
											}
										});
							} else {
								CommunityNewsMsgManager.praiseNews(
										dycommentItem.getId(), 2, 1,
										new SelsaVanMsgListener() {

											@Override
											public void retuenResult(
													Object data, boolean isError) {
												if (!isError) {
													if (dycommentItem
															.getPraise_count() == 0) {
														praiseCountTv
																.setVisibility(View.GONE);
													} else {
														praiseCountTv
																.setVisibility(View.VISIBLE);
														praiseCountTv
																.setText(String
																		.valueOf(dycommentItem
																				.getPraise_count())
																		+ " 赞");
													}
												}
											}
										});
							}
						}
					}
					break;
				// Makes the header comment's author the reply target and shows their name as the
				// input hint.
				case 5:
					if (data != null) {
						dycommentItem = (DynamicComment) data;
						setSelectedComment(dycommentItem.getUser_id(),
								dycommentItem.getUser_name());
					}
					break;
				}
			}
		});
		// Shows the iv_view overlay and opens the popup anchored to the praise count view.
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_view.setVisibility(View.VISIBLE);
				commentPopup.show(praiseCountTv, comment);
			}
		});
		// A touch-down on the overlay hides it and dismisses whichever popup is open. It returns
		// false, so the event is not consumed.
		iv_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					iv_view.setVisibility(View.GONE);
					if (commentPopup.getPopupWindow() != null
							&& commentPopup.getPopupWindow().isShowing()) {
						commentPopup.getPopupWindow().dismiss();
					}
					// subCommentPopup is assigned later in onCreate, but this listener only runs
					// on user touch, after onCreate has finished.
					if (subCommentPopup.getPopupWindow() != null
							&& subCommentPopup.getPopupWindow().isShowing()) {
						subCommentPopup.getPopupWindow().dismiss();
					}
					break;
				}
				return false;
			}
		});

		// 初始化子评论弹窗
		subCommentPopup = new CommentPopup(this, 1, new PopListener() {

			@Override
			public void retuenResult(Object data, int itemId) {
				switch (itemId) {
				case 1:
					if (data != null) {
						commentId = ((Long) data).longValue();
						if (type == 0) {
							reporstType = 3;
						} else if (type == 1) {
							reporstType = 13;
						}
						reportDialog = new ReportDialog(
								DynamicCommentDetailActivity.this,
								new ReportDialogListener() {

									@Override
									public void setting(int reason_id,
											int positon) {
										CommonMsgManager.postRepost(
												reporstType, commentId,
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
				// Unlike deleting the header comment, deleting a reply keeps the screen open and
				// reloads the first page.
				case 2:
					if (data != null) {
						commentId = ((Long) data).longValue();
						if (type == 0) {
							DynamicMsgManager.delPostComment(commentId,
									new SelsaVanMsgListener() {

										@Override
										public void retuenResult(Object data,
												boolean isError) {
											if (!isError) {
												loadFirstData();
											}
										}
									});
						} else if (type == 1) {
							CommunityNewsMsgManager.deleteNewsComment(
									commentId, new SelsaVanMsgListener() {

										@Override
										public void retuenResult(Object data,
												boolean isError) {
											if (!isError) {
												loadFirstData();
											}
										}
									});
						}
					}
					break;
				case 3:
					// 私聊
					if (data != null) {
						subCommentItem = (DynamicSubcomment) data;
						Intent intent = new Intent();
						intent.setClass(DynamicCommentDetailActivity.this,
								ChatActivity.class);
						intent.putExtra("chatType", 1);
						intent.putExtra("userId",
								String.valueOf(subCommentItem.getRc_id()));
						intent.putExtra("nickname",
								subCommentItem.getUser_name());
						intent.putExtra("headicon",
								subCommentItem.getUser_headicon());
						startActivityForResult(intent, 1);
					}
					break;
				case 5:
					if (data != null) {
						subCommentItem = (DynamicSubcomment) data;
						setSelectedComment(subCommentItem.getUser_id(),
								subCommentItem.getUser_name());
					}
					break;
				}
			}
		});
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				iv_view.setVisibility(View.VISIBLE);
				// Position 2 maps to list.get(0), so the two rows before the first reply are
				// skipped. The popup is anchored to the row's time text.
				subCommentPopup
						.showSub(view.findViewById(R.id.time_tv),
								(DynamicSubcomment) list.get(position - 2));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 装载头部视图数据
	 */
	@SuppressWarnings("deprecation")
	private void setHeadView() {
		// When comment is null the header keeps its layout defaults and comment_id stays 0.
		if (comment != null) {
			comment_id = comment.getId();
			if (comment.getUser_headicon() != null) {
				// Requests a 100x100 variant of the avatar URL before loading it into the header
				// image.
				String headIcon = OssFileUrlParser.parseOssFileUrl(
						comment.getUser_headicon(), 100, 100);
				MyApp.getCCBmp().display(headIv, headIcon);
			}
			if (comment.getUser_name() != null) {
				userNameTv.setText(comment.getUser_name());
			}
			if (comment.getContent() != null) {
				contentTv.setText(comment.getContent());
			}
			String strTime = TimeStampParser.getTimeDesc(comment
					.getCreate_time());
			timeTv.setText(strTime);
			long pariseCount = comment.getPraise_count();
			// A count of 3 shows "3赞"; a count of zero or below hides the label.
			if (pariseCount > 0) {
				praiseCountTv.setVisibility(View.VISIBLE);
				praiseCountTv.setText(String.valueOf(pariseCount) + "赞");
			} else {
				praiseCountTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置回复对象并更新输入框提示
	 */
	public void setSelectedComment(long id, String nickName) {
		// Stored id becomes target_id on the next send, until a send succeeds and resets it to 0.
		selecteduser_id = id;
		keyboardView.setEditTextHint(nickName);
	}

	/**
	 * 加载第一个页面数据
	 */
	private void loadFirstData() {
		// Always restarts from page 0 so a refresh rebuilds the list from scratch.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("comment_id", String.valueOf(comment_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		// The endpoint follows type; for any other type, url keeps its previous value.
		if (type == 0) {
			url = "http://app.example/AppServer/mine/getPostSubComment";
		} else if (type == 1) {
			url = "http://app.example/AppServer/communitynews/getSubComment";
		}
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String t) {
				// The refresh indicator is stopped before parsing, so it ends even if parsing
				// throws.
				xListView.stopRefresh();
				try {
					JSONObject obj = JSON.parseObject(t);
					int code = obj.getIntValue("code");
					// Code 0 means success, with replies in the "data" array; any other code shows
					// the server's "msg".
					if (code == 0) {
						String array_json = obj.getJSONArray("data").toString();
						List<DynamicSubcomment> l = JSON.parseArray(array_json,
								DynamicSubcomment.class);
						// With row 20, a page of 20 enables load-more and moves page to 1. A page
						// of 7 disables it and leaves page at 0.
						if (l.size() >= row) {
							xListView.setPullLoadEnable(true);
							page++;
						} else {
							xListView.setPullLoadEnable(false);
						}
						// Replaces the list reference, so later appends from loadMoreData go into
						// this new list.
						list = l;
						adapter.setDatas(list);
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
				// On network failure the list is left unchanged and the refresh indicator stops.
				T.ShortToast("网络信号不给力，请您稍后再试");
				xListView.stopRefresh();
			}
		});
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Page is not reset here; it uses the value the last full page advanced it to.
		AjaxParams params = new AjaxParams();
		params.put("comment_id", String.valueOf(comment_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		if (type == 0) {
			url = "http://app.example/AppServer/mine/getPostSubComment";
		} else if (type == 1) {
			url = "http://app.example/AppServer/communitynews/getSubComment";
		}
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String t) {
				xListView.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(t);
					int code = obj.getIntValue("code");
					if (code == 0) {
						String array_json = obj.getJSONArray("data").toString();
						List<DynamicSubcomment> l = JSON.parseArray(array_json,
								DynamicSubcomment.class);
						if (l.size() >= row) {
							xListView.setPullLoadEnable(true);
							page++;
						} else {
							xListView.setPullLoadEnable(false);
						}
						// Appends in place and passes the grown list to the adapter again. A
						// failed or non-zero response leaves both list and page unchanged.
						list.addAll(l);
						adapter.setDatas(list);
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
}
