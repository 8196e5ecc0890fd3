/*
 * Shows either a remote page or a supplied HTML fragment in a WebView, with a bottom bar for
 * commenting on and praising the shown item. The "type" extra picks the item kind: community news,
 * a dynamic, or otherwise a post whose endpoints depend on post_random. onCreate reads all state
 * from Intent extras, loads the content, and wires the send action, the praise tap and the
 * comment-list tap. For "news" it also fetches the item from the server, which replaces the post
 * object and the counters. Each successful server callback adjusts the counter fields and calls
 * setHeadView to redraw the bar.
 */
package com.selsavan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.PraiseDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.DynamicModel;
import com.selsavan.model.Post;
import com.selsavan.msgs.CommunityNewsMsgManager;
import com.selsavan.msgs.DynamicMsgManager;
import com.selsavan.msgs.PostMsgManager;
import com.selsavan.tools.T;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

	private WebView webView;
	private RelativeLayout rlBottom;
	private TextView commentCountTv;
	private TextView praiseCountTv;
	private EditText etContent;
	/**
	 * Chooses the endpoints for posts that are neither news nor dynamic: 0 uses postcomment and
	 * updateCirclePostAndCommentPraise, 1 uses activitypostcomment and updateActivityPostPraise;
	 * any other value sends comments with an empty url and makes the praise tap do nothing.
	 */
	private int post_random = 0;
	private PraiseDialog dialog;
	private long post_id;
	private long target_user_id;
	private long community_news_id;
	/**
	 * commentCount, praiseCount and myPraise are what setHeadView draws; they start from the
	 * extras, are replaced by the getNews response for news, and change by one after each
	 * successful comment or praise call.
	 */
	private long commentCount;
	private long praiseCount;
	private int myPraise;
	/**
	 * Only "news" and "dynamic" are matched; every other value, including this default, takes the
	 * post branches.
	 */
	private String type = "other";
	private int isMember = 1;
	/**
	 * Read from the extras, but for news it is overwritten by postGetNews; the news and post
	 * praise branches ignore taps while it is null.
	 */
	private Post post;
	private DynamicModel dynamic;
	private RelativeLayout rl_praise,rl_pinglun;
	private TextView tv_pinglun,tv_dianzans;
	private ImageView iv_dianzans;
	private String communityName;
	private long circle_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests window-level hardware acceleration before the layout is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		this.setContentView(R.layout.layout_web_view_activity);
		webView = (WebView) this.findViewById(R.id.web_view_id);
		rlBottom = (RelativeLayout) this.findViewById(R.id.rl_bottom);
		commentCountTv = (TextView) this.findViewById(R.id.comment_count_id);
		praiseCountTv = (TextView) this.findViewById(R.id.parise_count_id);
		tv_pinglun=(TextView) this.findViewById(R.id.tv_pinglun);
		tv_dianzans=(TextView) this.findViewById(R.id.tv_dianzans);
		rl_praise=(RelativeLayout) this.findViewById(R.id.rl_praise);
		rl_pinglun=(RelativeLayout) this.findViewById(R.id.rl_pinglun);
		iv_dianzans=(ImageView) this.findViewById(R.id.iv_dianzans);
		dialog = new PraiseDialog(this);
		String temptype = this.getIntent().getStringExtra("type");
		if (temptype != null) {
			type = temptype;
		}
		this.findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = this.getIntent().getStringExtra("url");
		commentCount = this.getIntent().getLongExtra("commentCount", 0);
		praiseCount = this.getIntent().getLongExtra("praiseCount", 0);
		myPraise = this.getIntent().getIntExtra("myPraise", 0);
		// The counters were read from the extras just above, so a later getNews response replaces
		// them rather than being replaced by them.
		if (type.equals("news")) {
			community_news_id = this.getIntent().getLongExtra("community_news_id", 0);
			postGetNews(community_news_id);
		}
		String content = this.getIntent().getStringExtra("content"); // 直接加载网页内容,不加载网页url
		// Picks between loading url (false) and rendering content as HTML (true).
		isRaw = this.getIntent().getBooleanExtra("isRaw", false);
		post_id = this.getIntent().getLongExtra("post_id", 0);
		post_random = this.getIntent().getIntExtra("post_random", 0);
		target_user_id = this.getIntent().getLongExtra("target_user_id", 0);
		post = (Post) this.getIntent().getSerializableExtra("post");
		dynamic=(DynamicModel) this.getIntent().getSerializableExtra("dynamic");
		circle_id=this.getIntent().getLongExtra("circle_id", 0);
		communityName=this.getIntent().getStringExtra("communityName");
		
		// First draw of the bar using the extra-supplied counts.
		setHeadView();
		
		if (!isRaw) {
			// With isRaw false and a null or blank url, nothing is loaded and the WebView stays
			// empty.
			if (url != null && !url.trim().equals("")) {
				webView.loadUrl(url);
				WebSettings settings = webView.getSettings();

				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); // 硬件加速

				settings.setJavaScriptEnabled(true);
				settings.setCacheMode(WebSettings.LOAD_DEFAULT);
				settings.setLoadWithOverviewMode(true);
				settings.setUseWideViewPort(true);
			
				webView.setWebChromeClient(new WebChromeClient());
				// Returning false lets the WebView open clicked links itself instead of passing
				// them to another app.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return false;
					}
				});
			}
		} else {
			// The prepended style pads the body and makes images inside the listed parent tags
			// fill the width; a missing content extra is appended as the text "null".
			content = "<style type='text/css'>body{width:100%;height:auto;padding:10px;margin:0;box-sizing: border-box; overflow-x: hidden; } li > img, a > img, ol > img, th > img, ul > img, samp > img, br > img,link > img, div > img, span > img, strong > img,td > img, p > img{width:100%;height:auto;margin-bottom:5px;}</style>" + content;
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
		etContent = (EditText) this.findViewById(R.id.content_et_id);
		etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the send action is handled; blank input returns true and sends nothing, and
				// after dispatching a request the method returns false.
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEND:
					String contentStr = v.getText().toString();
					if (TextUtils.isEmpty(contentStr.trim())) {
						return true;
					}
					// News comments go through commentNews with community_news_id and
					// target_user_id, dynamics through addPostComment with post_id, and everything
					// else through publishComment with a url chosen by post_random.
					if (type.equals("news")) {
						CommunityNewsMsgManager.commentNews(community_news_id, target_user_id, 0, contentStr, new SelsaVanMsgListener() {
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									dialog.show("评论成功");
									// On success the local count rises and the input is cleared;
									// on error data is cast to String and shown as a toast.
									commentCount++;
									setHeadView();
									etContent.setText("");
								}else{
									String	msg=(String) data;
									T.ShortToast(msg);
								}
							}
						});
					}else if (type.equals("dynamic")) {
						if (contentStr != null) {
							DynamicMsgManager.addPostComment(target_user_id, 0, post_id, contentStr, new SelsaVanMsgListener() {
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										dialog.show("评论成功");
										commentCount++;
										setHeadView();
										etContent.setText("");
									}else{
										String	msg=(String) data;
										T.ShortToast(msg);
									}
								}
							});
						}
					} else {
						if (contentStr != null) {
							String url = "";
							// For example post_random 1 selects the activitypostcomment endpoint.
							if (post_random == 0) {
								url = "http://app.server.example/AppServer/postcomment/push";
							} else if (post_random == 1){
								url = "http://app.server.example/AppServer/activitypostcomment/push";
							}
							PostMsgManager.publishComment(url, post_id, 0, contentStr, 0, new SelsaVanMsgListener() {
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										dialog.show("评论成功");
										commentCount++;
										setHeadView();
										etContent.setText("");
									}else{
										String	msg=(String) data;
										T.ShortToast(msg);
									}
								}
							});
						}
					}
					break;
				default:
				}
				return false;
			}
		});
		rl_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praiseEvent();
			}
		});
		// Opens the comment list with the same identifiers this screen received, under request
		// code 1.
		rl_pinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WebViewActivity.this,SharePostCommentsActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("community_news_id", community_news_id);
				intent.putExtra("post_id", post_id);
				intent.putExtra("post_random", post_random);
				intent.putExtra("communityName",communityName);
				intent.putExtra("circle_id",circle_id);
				startActivityForResult(intent, 1);
			}
		});
	}
	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity itself.
		webView.clearCache(true);
		webView.destroy();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Lifecycle calls are forwarded so the WebView pauses and resumes its own processing with
		// the activity.
		webView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; with no history it finishes and still passes the
		// key on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Hides the comment count when it is 0 or less, shows the filled praise icon for any nonzero
	 * myPraise, and writes praiseCount before "人喜欢", e.g. 3 gives "3人喜欢".
	 */
	private void setHeadView(){
		if(commentCount > 0){
			tv_pinglun.setVisibility(View.VISIBLE);
			tv_pinglun.setText(String.valueOf(commentCount));
		}else{
			tv_pinglun.setVisibility(View.GONE);
		}
		if (myPraise == 0) {
			iv_dianzans.setImageResource(R.drawable.dianzan_news);
		}else{
			iv_dianzans.setImageResource(R.drawable.d_dianzan_s);
		}
		tv_dianzans.setText(new StringBuilder(String.valueOf(String.valueOf(praiseCount))).append("人喜欢").toString());
	}
	
	private void praiseEvent(){
		// Because && binds tighter than ||, a "dynamic" item skips the membership check; every
		// other type goes through verificateCommunityMembers first.
		if (type != null && type.equals("dynamic") || MyApp.getInstance().verificateCommunityMembers(WebViewActivity.this)) {
			// The toggle direction comes from post.getMypraise(), not from myPraise; the third
			// argument is 1 to praise and 0 to cancel.
			if (type.equals("news")) {
				if (post != null) {
					if (post.getMypraise() == 0) {
						CommunityNewsMsgManager.praiseNews(community_news_id, 1, 1, new SelsaVanMsgListener() {
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									dialog.show("点赞成功");
									post.setMypraise(1);
									myPraise = 1;
									// The count is changed on the post object and then copied, so
									// post and praiseCount stay equal.
									post.setPraise_count(post.getPraise_count() + 1);
									praiseCount = post.getPraise_count();
									setHeadView();
								}
							}
						});
					}else{
						CommunityNewsMsgManager.praiseNews(community_news_id, 1, 0, new SelsaVanMsgListener() {
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									dialog.show("取消点赞");
									post.setMypraise(0);
									myPraise = 0;
									post.setPraise_count(post.getPraise_count() - 1);
									praiseCount = post.getPraise_count();
									setHeadView();
								}
							}
						});
					}
				}
			} else if (type.equals("dynamic")) {
				if (dynamic != null) {
					if (dynamic.getMypraise() == 0) {
						// Praising passes post_id, while cancelling passes
						// dynamic.getUser_post_id().
						DynamicMsgManager.praiseDynamic(1, post_id, new SelsaVanMsgListener() {
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									dialog.show("点赞成功");
									dynamic.setMypraise(1);
									myPraise = 1;
									dynamic.setPraise_count(dynamic.getPraise_count() + 1);
									praiseCount = dynamic.getPraise_count();
									setHeadView();
								}
							}
						});
					}else{
						DynamicMsgManager.praiseDynamic(1,dynamic.getUser_post_id(), new SelsaVanMsgListener() {
							@Override
							public void retuenResult(Object data, boolean isError) {
								if (!isError) {
									dialog.show("取消点赞");
									dynamic.setMypraise(0);
									myPraise = 0;
									dynamic.setPraise_count(dynamic.getPraise_count() - 1);
									praiseCount = dynamic.getPraise_count();
									setHeadView();
								}
							}
						});
					}
				}
			}else{
				// Same praise and cancel toggle as news, sent to the endpoint chosen by
				// post_random.
				if (post_random == 0) {
					if (post != null) {
						if (post.getMypraise() == 0) {
							PostMsgManager.updateCirclePostAndCommentPraise(1, post_id, 1, new SelsaVanMsgListener() {
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										dialog.show("点赞成功");
										post.setMypraise(1);
										myPraise = 1;
										post.setPraise_count(post.getPraise_count() + 1);
										praiseCount = post.getPraise_count();
										setHeadView();
									}
								}
							});
						}else{
							PostMsgManager.updateCirclePostAndCommentPraise(1, post_id, 0, new SelsaVanMsgListener() {
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										dialog.show("取消点赞");
										post.setMypraise(0);
										myPraise = 0;
										post.setPraise_count(post.getPraise_count() - 1);
										praiseCount = post.getPraise_count();
										setHeadView();
									}
								}
							});
						}
					}
				}else if(post_random == 1){
					if (post != null) {
						if (post.getMypraise() == 0) {
							PostMsgManager.updateActivityPostPraise(1, post_id, 1, new SelsaVanMsgListener() {
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										dialog.show("点赞成功");
										post.setMypraise(1);
										myPraise = 1;
										post.setPraise_count(post.getPraise_count() + 1);
										praiseCount = post.getPraise_count();
										setHeadView();
									}
								}
							});
						}else{
							PostMsgManager.updateActivityPostPraise(1, post_id, 0, new SelsaVanMsgListener() {
								@Override
								public void retuenResult(Object data, boolean isError) {
									if (!isError) {
										dialog.show("取消点赞");
										post.setMypraise(0);
										myPraise = 0;
										post.setPraise_count(post.getPraise_count() - 1);
										praiseCount = post.getPraise_count();
										setHeadView();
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
	 * Set in onCreate from the "isRaw" extra before anything is loaded.
	 */
	private boolean isRaw = false;
	
	private void postGetNews(long community_news_id){
		AjaxParams params=new AjaxParams();
		params.put("community_news_id", String.valueOf(community_news_id));
	    // The shared client is asked to cancel its current task before this request is posted.
	    MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.server.example/AppServer/communitynews/getNews", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				JSONObject jsonResult = JSON.parseObject(result);
				// Code 0 means success: data is parsed into a Post, which replaces post and
				// supplies all three counters; any other code shows the server's msg.
				int code = jsonResult.getIntValue("code");
				if (code == 0) {
					String data = jsonResult.getString("data");
					post=JSON.parseObject(data, Post.class);
					if (post != null) {
						commentCount=post.getComment_count();
						praiseCount=post.getPraise_count();
						myPraise=post.getMypraise();
					    setHeadView();
					}
				}else{
					String msg = jsonResult.getString("msg");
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
	
}
