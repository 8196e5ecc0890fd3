/*
 * Shows one comment with its paged replies and lets a member reply, report, delete, praise or open
 * a chat through two popups. onCreate reads the comment, post id, post_random and isMember from
 * the launching intent, fills the header row through setHeadView, then calls autoRefresh so
 * loadFirstData fetches page 0 of the replies. loadMoreData appends later pages, and both loaders
 * share the page counter. post_random chooses between two server endpoint families (0 and 1) for
 * posting, loading, praising and reporting. selecteduser_id is set by setSelectedComment from the
 * reply actions, decides whether a sent reply targets a user, and is reset after a successful
 * post.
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
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.adapter.SubCommentAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.PraiseDialog;
import com.selsavan.dialog.ReportDialog;
import com.selsavan.fragment.ExpressionFirstClassifyFragment;
import com.selsavan.interfaces.PopListener;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.Comment;
import com.selsavan.model.SubComment;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.msgs.PostMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CommentPopup;
import com.selsavan.widgets.KeyboardView;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends EmBaseActivity {
	/**
	 * Overlay shown while a popup is open; an ACTION_DOWN on it hides it and dismisses whichever
	 * popup is showing.
	 */
	private ImageView iv_view;
	private XListView xListView;
	private View headView;
	private SubCommentAdapter adapter;
	/**
	 * Last Comment handed over by the main popup; the praise callbacks read it after the request
	 * returns.
	 */
	private Comment commentItem;
	private SubComment subCommentItem;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private ImageView headIv;
	private TextView userNameTv;
	private TextView timeTv;

	private TextView praiseCountTv;
	private TextView contentTv;
    private KeyboardView keyboardView;
    /**
     * User the next reply is aimed at; 0 means the reply goes to the comment itself with target_id
     * 0.
     */
    private long selecteduser_id;

	private Comment comment;

	private CommentPopup commentPopup;
    private CommentPopup subCommentPopup;
    /**
     * Replies backing the adapter: replaced by loadFirstData, extended by loadMoreData, and
     * indexed by the item click handler.
     */
    private List<SubComment> list = new ArrayList<>();

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager expressionViewPager;
    private RCFragmentPageAdapter rcPageAdapter;
    /**
     * Filled from the intent's comment in setHeadView; stays 0 when no comment was passed.
     */
    private long comment_id = 0;
    private long post_id = 0;
    /**
     * 0 or 1 selects the endpoint family; any other value leaves the request url empty and
     * repostType unchanged.
     */
    private  int post_random;
    /**
     * Next page to request; it moves forward only when a full page arrives.
     */
    private int page = 0;
    /**
     * Page size. A response with at least this many items turns load-more on, e.g. 20 items move
     * page from 0 to 1, while 7 items leave load-more off.
     */
    private int subcommentcount = 20;
    private ReportDialog reportDialog;
    /**
     * 6 when post_random is 0 and 9 when it is 1; the report dialog callback reads it later.
     */
    private int repostType;
    /**
     * Id of the comment being reported or deleted, shared by both popups; the report dialog reads
     * it only when a reason is picked, so it must be set before the dialog is shown.
     */
    private long commentId = 0;
    /**
     * Comes from the intent with a default of 1; any other value hides the input bar and disables
     * the header and item popups.
     */
    private int isMember = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment_detail_activity);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_view = (ImageView) findViewById(R.id.iv_view);
		xListView = (XListView) findViewById(R.id.xlv_comment);

		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		headView = LayoutInflater.from(this).inflate(R.layout.head_comment_detail, null);
		xListView.addHeaderView(headView);

		adapter = new SubCommentAdapter(this);
		xListView.setAdapter(adapter);


        // comment may be null; setHeadView then returns early and the send handler ignores every
        // input.
        comment = (Comment) getIntent().getSerializableExtra("comment");
        post_id = getIntent().getLongExtra("post_id", 0);
        post_random = getIntent().getIntExtra("post_random",0);
        isMember = getIntent().getIntExtra("isMember",1);


		headIv = (ImageView) headView.findViewById(R.id.user_icon);
		userNameTv = (TextView) headView.findViewById(R.id.user_name);
		timeTv = (TextView) headView.findViewById(R.id.time_tv);
		praiseCountTv = (TextView) headView.findViewById(R.id.parise_count_id);
		contentTv = (TextView) headView.findViewById(R.id.content_tv);
        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view_id);

        // Non-members get no input bar, so they cannot send replies.
        if(isMember != 1){
            keyboardView.setVisibility(View.GONE);
        }
        expressionViewPager = keyboardView.getViewPager();

        fragments.clear();
        // The only expression page writes into the keyboard's paste edit text.
        fragments.add(new ExpressionFirstClassifyFragment(keyboardView.getPasteEditText()));
        rcPageAdapter = new RCFragmentPageAdapter(getSupportFragmentManager(), fragments);
        expressionViewPager.setAdapter(rcPageAdapter);
        expressionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs when the keyboard delivers text to send; it stops on an error flag, a failed
        // membership check, a missing comment or whitespace-only text.
        keyboardView.setOnSelsavanListener(new SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				if (isError) {
					return;
				}
                if(!MyApp.getInstance().verificateCommunityMembers(CommentDetailActivity.this)){
                    return;
                }
                String  content = (String) data;
                if (content == null || comment == null){
                    return;
                }
                // Only the emptiness check uses the trimmed text; the untrimmed content is what
                // gets sent.
                if (TextUtils.isEmpty(content.trim())){
                    return;
                }
               long  commentId;
                long target_id;
               // Both branches send comment_id; only target_id changes, taking the chosen user
               // when one was picked through setSelectedComment.
               if(selecteduser_id ==0){
                   commentId = comment_id;
                   target_id = 0L;
               }else{
                   commentId = comment_id;
                   target_id = selecteduser_id;
               }

                String url = "";
                // For a post_random value other than 0 or 1 the url stays empty.
                if(post_random == 0){
                    url = "http://app.server.example/AppServer/postcomment/push";
                }else if(post_random == 1){
                    url = "http://app.server.example/AppServer/activitypostcomment/push";
                }

                // On success the replies reload from page 0, the input is cleared and the target
                // is reset, so the next reply goes to the comment again; on failure data is shown
                // as the message.
                PostMsgManager.publishComment(url, post_id, commentId, content, target_id, new SelsaVanMsgListener() {
					@Override
					public void retuenResult(Object data, boolean isError) {
						if (!isError) {
							//评论成功
							new PraiseDialog(CommentDetailActivity.this).show("评论成功");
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
		});
        // Must run before autoRefresh, because it sets comment_id, which loadFirstData sends.
        setHeadView();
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

		// Load-more starts disabled and is switched on only once a full page has been received.
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
        xListView.autoRefresh();
		// Popup for the main comment. Items 1 and 2 hand over a long id, while 3, 4 and 5 hand
		// over a Comment, so each case casts data accordingly.
		commentPopup = new CommentPopup(this, new PopListener() {
			@Override
			public void retuenResult(Object data, int itemId) {
				switch (itemId) {
					case 1:    //举报评论
						if(!MyApp.getInstance().verificateCommunityMembers(CommentDetailActivity.this)){
							return;
						}
						if (data != null) {
							commentId = (long) data;
                            if(post_random == 0){
                                repostType = 6;
                            }else if(post_random == 1){
                                repostType = 9;
                            }
							// The listener ignores its id argument and reports the commentId and
							// repostType fields with an empty extra text.
							reportDialog = new ReportDialog(CommentDetailActivity.this, new ReportDialogListener() {
								@Override
								public void setting(int reason_id, int id) {
									CommonMsgManager.postRepost(repostType, commentId, reason_id, "", new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object result, boolean isError) {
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
					case 2:   //删除评论
						if (data != null) {
                            commentId = (long) data;
							PostMsgManager.removeComment(commentId,post_random,new SelsaVanMsgListener() {


								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										new PraiseDialog(CommentDetailActivity.this).show("删除评论成功");
										// Deleting the main comment closes the screen, since its
										// header and replies no longer apply.
										finish();
									}
								}
							});
						}

						break;
					case 3:     //私聊（留言）
						if(!MyApp.getInstance().verificateCommunityMembers(CommentDetailActivity.this)){
							return;
						}
						if (data != null) {
							commentItem = (Comment) data;
							Intent intent = new Intent();
							intent.setClass(CommentDetailActivity.this, ChatActivity.class);
							intent.putExtra("chatType", 1);
							intent.putExtra("userId", String.valueOf(commentItem.getRc_id()));
							intent.putExtra("nickname", commentItem.getUser_name());
							intent.putExtra("headicon", commentItem.getUser_headicon());
							startActivityForResult(intent, 1);
						}
						break;
					case 4:        //赞
						if(!MyApp.getInstance().verificateCommunityMembers(CommentDetailActivity.this)){
							return;
						}
						if (data != null) {
							commentItem = (Comment) data;
                            if(post_random == 0){
                                // The third argument follows ispraise: 1 when the comment is
                                // already praised, 0 otherwise, and the first argument is always
                                // 2.
                                if (commentItem.getIspraise() == 1) {
                                    PostMsgManager.updateCirclePostAndCommentPraise(2, commentItem.getId(), 1, new SelsaVanMsgListener() {

                                        @Override
                                        public void retuenResult(Object data, boolean isError) {
                                            if (!isError) {
                                                // The shown count is read from commentItem, which
                                                // this handler itself does not update; a count of 0
                                                // hides the label.
                                                if (commentItem.getPraise_count() == 0) {
                                                    praiseCountTv.setVisibility(View.GONE);
                                                } else {
                                                    praiseCountTv.setVisibility(View.VISIBLE);
                                                    praiseCountTv.setText(String.valueOf(commentItem.getPraise_count()) + " 赞");
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    PostMsgManager.updateCirclePostAndCommentPraise(2, commentItem.getId(), 0, new SelsaVanMsgListener() {

                                        @Override
                                        public void retuenResult(Object data, boolean isError) {
                                            if (!isError) {
                                                if (commentItem.getPraise_count() == 0) {
                                                    praiseCountTv.setVisibility(View.GONE);
                                                } else {
                                                    praiseCountTv.setVisibility(View.VISIBLE);
                                                    praiseCountTv.setText(String.valueOf(commentItem.getPraise_count()) + " 赞");
                                                }
                                            }
                                        }
                                    });
                                }
                            }else if(post_random == 1){
                                // The same ispraise-driven choice as above, but sent through
                                // updateActivityPostPraise for activity posts.
                                if (commentItem.getIspraise() == 1) {
                                    PostMsgManager.updateActivityPostPraise(2, commentItem.getId(), 1, new SelsaVanMsgListener() {

                                        @Override
                                        public void retuenResult(Object data, boolean isError) {
                                            if (!isError) {
                                                if (commentItem.getPraise_count() == 0) {
                                                    praiseCountTv.setVisibility(View.GONE);
                                                } else {
                                                    praiseCountTv.setVisibility(View.VISIBLE);
                                                    praiseCountTv.setText(String.valueOf(commentItem.getPraise_count()) + " 赞");
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    PostMsgManager.updateActivityPostPraise(2, commentItem.getId(), 0, new SelsaVanMsgListener() {

                                        @Override
                                        public void retuenResult(Object data, boolean isError) {
                                            if (!isError) {
                                                if (commentItem.getPraise_count() == 0) {
                                                    praiseCountTv.setVisibility(View.GONE);
                                                } else {
                                                    praiseCountTv.setVisibility(View.VISIBLE);
                                                    praiseCountTv.setText(String.valueOf(commentItem.getPraise_count()) + " 赞");
                                                }
                                            }
                                        }
                                    });
                                }
                            }

						}
						break;
					case 5:       //回复指定评论
						if(!MyApp.getInstance().verificateCommunityMembers(CommentDetailActivity.this)){
							return;
						}
						if (data != null) {
							commentItem = (Comment) data;
							// Replying to the comment's author only sets the target and the input
							// hint; sending happens later through the keyboard.
							setSelectedComment(commentItem.getUser_id(),commentItem.getUser_name());
						}
						break;
				}
			}
		});

		// Tapping the header shows the overlay and opens the popup anchored at the praise count,
		// for members only.
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isMember == 1){
					iv_view.setVisibility(View.VISIBLE);
					commentPopup.show(praiseCountTv, comment);
				}
			}
		});

		iv_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						iv_view.setVisibility(View.GONE);
						// Both popups are checked because either may be open. The listener returns
						// false, so the touch is not consumed.
						if (commentPopup.getPopupWindow() != null && commentPopup.getPopupWindow().isShowing()) {
							commentPopup.getPopupWindow().dismiss();
						}
                        if (subCommentPopup.getPopupWindow() != null && subCommentPopup.getPopupWindow().isShowing()) {
                            subCommentPopup.getPopupWindow().dismiss();
                        }
						break;
				}
				return false;
			}
		});

        // Popup for a single reply, built with the extra argument 1. Its handlers do no membership
        // check, and it has no case 4, so a praise item from it does nothing here.
        subCommentPopup = new CommentPopup(this,1, new PopListener() {
            @Override
            public void retuenResult(Object data, int itemId) {
                switch (itemId) {
                    case 1:    //举报评论
                        if (data != null) {
                            commentId = (long) data;
                            if(post_random == 0){
                                repostType = 6;
                            }else if(post_random == 1){
                                repostType = 9;
                            }
                            reportDialog = new ReportDialog(CommentDetailActivity.this, new ReportDialogListener() {
                                @Override
                                public void setting(int reason_id, int id) {
                                    CommonMsgManager.postRepost(repostType, commentId, reason_id, "", new SelsaVanMsgListener() {
                                        @Override
                                        public void retuenResult(Object result, boolean isError) {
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
                    case 2:   //删除评论
                        if (data != null) {
                            commentId = (long) data;
                            PostMsgManager.removeComment(commentId,post_random,new SelsaVanMsgListener() {
                                @Override
                                public void retuenResult(Object data, boolean isError) {
                                    if (!isError) {
                                        new PraiseDialog(CommentDetailActivity.this).show("删除评论成功");
                                        // Deleting a reply reloads the list from page 0 instead of
                                        // closing the screen.
                                        loadFirstData();
                                    }
                                }
                            });
                        }
                        break;
                    case 3:     //私聊（留言）
                        if (data != null) {
                            subCommentItem = (SubComment) data;
                            Intent intent = new Intent();
                            intent.setClass(CommentDetailActivity.this, ChatActivity.class);
                            intent.putExtra("chatType", 1);
                            intent.putExtra("userId", String.valueOf(subCommentItem.getRc_id()));
                            intent.putExtra("nickname", subCommentItem.getUser_name());
                            intent.putExtra("headicon", subCommentItem.getUser_headicon());
                            startActivityForResult(intent, 1);
                        }
                        break;
                    case 5:       //回复指定评论
                        if (data != null) {
                            subCommentItem = (SubComment) data;
                            setSelectedComment(subCommentItem.getUser_id(),subCommentItem.getUser_name());
                        }
                        break;
                }
            }
        });

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 are treated as header rows, so data starts at 2: a click on
				// position 2 opens the popup for list.get(0), anchored at that row's time label.
				if(isMember == 1 && position >= 2){
                    iv_view.setVisibility(View.VISIBLE);
                    subCommentPopup.showSub(view.findViewById(R.id.time_tv), list.get(position-2));
				}
			}
		});



	}

	/**
	 * Fills the header from comment and sets comment_id; with no comment it returns before
	 * anything is bound.
	 */
	private void setHeadView(){
		if (comment == null) {
			return;
		}
        comment_id = comment.getId();
		if (comment.getUser_headicon() != null){
            // The avatar url is requested at 100 by 100 through OssFileUrlParser and loaded only
            // when an icon is present.
            String headIcon = OssFileUrlParser.parseOssFileUrl(comment.getUser_headicon(),100,100);
            MyApp.getCCBmp().display(headIv, headIcon);
        }
		headIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap on the avatar opens the author's profile, passing the author's user id.
				Intent intent = new Intent(CommentDetailActivity.this, MsgUserDataActivity.class);
				intent.putExtra("target_user_id", comment.getUser_id());
				startActivityForResult(intent, 1);
			}
		});
		if (comment.getUser_name() != null){
            userNameTv.setText(comment.getUser_name());
        }
		if (comment.getContent() != null){
            contentTv.setText(comment.getContent());
        }
		String strTime = TimeStampParser.getTimeDesc(comment.getCreate_time());
		timeTv.setText(strTime);
		// A positive count is shown with the 赞 suffix, e.g. 3 becomes "3赞"; zero or below hides
		// the label.
		long pariseCount = comment.getPraise_count();
		if (pariseCount > 0) {
			praiseCountTv.setVisibility(View.VISIBLE);
			praiseCountTv.setText(String.valueOf(pariseCount) + "赞");
		} else {
			praiseCountTv.setVisibility(View.GONE);
		}
	}
    /**
     * 设置选中的用户
     */
    public  void setSelectedComment(long forUserId,String forNickname){
        // The stored id is read by the send handler, and the nickname becomes the input hint so
        // the user sees who is being answered.
        selecteduser_id = forUserId;
        keyboardView.setEditTextHint(forNickname);
    }

    /**
     * Resets page to 0 and requests the first page of replies for comment_id. On code 0 the result
     * replaces list and, when it is full, page becomes 1 for the next loadMoreData; otherwise the
     * server's msg is shown.
     */
    private void loadFirstData() {
        page = 0;
        AjaxParams params = new AjaxParams();
        params.put("comment_id", String.valueOf(comment_id));
        params.put("page", String.valueOf(page));
        params.put("subcommentcount", String.valueOf(subcommentcount));
        String url = "";
        if(post_random == 0){
            url = "http://app.server.example/AppServer/postcomment/getSub";
        }else if(post_random == 1){
            url = "http://app.server.example/AppServer/activitypostcomment/getSub";
        }
        MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String result) {
                // The refresh indicator stops before parsing, so it ends even on a non-zero code
                // or a parse error.
                xListView.stopRefresh();
                try {
                    JSONObject obj = JSON.parseObject(result);
                    int code = obj.getIntValue("code");
                    if (code == 0) {
                        String array_json = obj.getJSONArray("data").toString();
                        List<SubComment> subComments = JSON.parseArray(array_json, SubComment.class);
                        if (subComments.size() >= subcommentcount) {
                            xListView.setPullLoadEnable(true);
                            page = page + 1;
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                        // list is replaced, not cleared, so item clicks index the new result.
                        list = subComments;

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
                xListView.stopRefresh();
            }
        });
    }

    /**
     * Requests the current page without resetting it and appends the result; it relies on page
     * having been advanced by an earlier full page.
     */
    private void loadMoreData() {
        final AjaxParams params = new AjaxParams();
        params.put("comment_id", String.valueOf(comment_id));
        params.put("page", String.valueOf(page));
        params.put("subcommentcount", String.valueOf(subcommentcount));
        String url = "";
        if(post_random == 0){
            url = "http://app.server.example/AppServer/postcomment/getSub";
        }else if(post_random == 1){
            url = "http://app.server.example/AppServer/activitypostcomment/getSub";
        }
        MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String result) {
                xListView.stopLoadMore();
                try {
                    JSONObject obj = JSON.parseObject(result);
                    int code = obj.getIntValue("code");
                    if (code == 0) {
                        String array_json = obj.getJSONArray("data").toString();
                        List<SubComment> subComments = JSON.parseArray(array_json, SubComment.class);
                        if (subComments.size() >= subcommentcount) {
                            xListView.setPullLoadEnable(true);
                            // A partial page disables load-more and leaves page unchanged; the
                            // next pull-to-refresh starts again from 0.
                            page = page + 1;
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                        // The new items are appended onto the list from the last loadFirstData,
                        // and the adapter is handed the whole list again.
                        list.addAll(subComments);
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
                // The load-more indicator is stopped on failure as well, so the footer does not
                // stay in its loading state.
                xListView.stopLoadMore();
            }
        });
    }
}
