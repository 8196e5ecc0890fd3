/*
 * Sends post, comment, praise and delete requests for circles, activities and community news to
 * fixed server endpoints, and reports each outcome to a SelsaVanMsgListener. Each static method
 * builds form parameters and posts them through the shared client from MyApp.getApiClient(). Its
 * callback parses the JSON reply: code 0 sends a payload with the flag false, and a nonzero code
 * sends the server's msg with true. Where parsing sits in a try block, its exception message goes
 * out with true, and onFailure always sends a fixed network-error text with true. The listener may
 * be null; every call site checks it, so results are then simply dropped.
 */
package com.selsavan.msgs;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.MineAttentionResponed;
import com.selsavan.model.Post;

/**
 * Holds only static request methods and no fields, so calls are independent apart from the shared
 * client they post through.
 */
public class PostMsgManager {

	// 发表圈子评论
	public static void publishCircleComment(long post_id, long parent_id,
			String content, long target_id, final SelsaVanMsgListener listener) {
		// Each id is sent as its decimal string, so a post_id of 42 goes out as "42"; content is
		// passed as given.
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("parent_id", String.valueOf(parent_id));
		params.put("target_id", String.valueOf(target_id));
		params.put("content", content);
		// The endpoint is fixed here, whereas publishComment sends the same four fields to a URL
		// chosen by its caller.
		MyApp.getApiClient().post("http://app.server.example/AppServer/postcomment/push", params,
				new BaseAjaxCallBack<String>() {
					// Called by the base callback with the reply text; code chooses between the
					// local success text and the server's msg, and parse faults are caught so the
					// listener still hears back.
					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							// fastjson's getIntValue yields 0 when code is missing, so a reply
							// without code takes the success branch.
							int code = obj.getIntValue("code");
							if (code == 0) {
								String msg = "发布成功";
								if (listener != null) {
									// The success text is fixed locally; the server's msg is read
									// only on the failure branch.
									listener.retuenResult(msg, false);
								}
							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							// Any exception, such as a reply that is not JSON, is reported with
							// its message and the flag true.
							String msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, true);
							}
						}
					}

					// Transport failures ignore t, errorNo and strMsg and report the same
					// network-error text every time.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	/**
	 * 活动评论--以及 帖子评论
	 */
	public static void publishComment(String url, long post_id, long parent_id,
			String content, long target_id, final SelsaVanMsgListener listener) {
		// Shared by activity comments and post comments: the caller picks the endpoint through
		// url, and the body matches publishCircleComment field for field.
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		params.put("parent_id", String.valueOf(parent_id));
		params.put("target_id", String.valueOf(target_id));
		params.put("content", content);
		MyApp.getApiClient().post(url, params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String msg = "发布成功";
								if (listener != null) {
									listener.retuenResult(msg, false);
								}
							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							String msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, true);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	// 圈子贴子点赞跟取消点赞
	public static void updateCirclePostAndCommentPraise(final int type,
			final long target_id, final int value,
			final SelsaVanMsgListener listener) {
		// type, target_id and value are sent unchanged as strings; value is captured as final
		// because the callback reads it again to pick its success text.
		AjaxParams params = new AjaxParams();
		params.put("type", String.valueOf(type));
		params.put("target_id", String.valueOf(target_id));
		params.put("value", String.valueOf(value));
		MyApp.getApiClient().post("http://app.server.example/AppServer/postpraise/update",
				params, new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String msg = "";
								// value 1 reports the praise-success text; any other value, such
								// as 0, reports the cancel-success text.
								if (value == 1) {
									msg = "点赞成功";
								} else {
									msg = "取消成功";
								}
								if (listener != null) {
									listener.retuenResult(msg, false);
								}

							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							String msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, true);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});

	}

	/**
	 * 
	 * 删除圈子贴子以及活动贴子评论
	 */
	public static void removeComment(long comment_id, int post_random,
			final SelsaVanMsgListener listener) {
		// post_random selects the endpoint: 0 uses the postcomment delete path and 1 the
		// activitypostcomment delete path.
		AjaxParams params = new AjaxParams();
		params.put("comment_id", String.valueOf(comment_id));
		String url = null;
		if (post_random == 0) {
			url = "http://app.server.example/AppServer/postcomment/delete";
		} else if (post_random == 1) {
			url = "http://app.server.example/AppServer/activitypostcomment/delete";
		}
		MyApp.getApiClient().post(url, params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								// The same fixed deleted text is reported whichever endpoint was
								// used.
								String msg = "删除成功";
								if (listener != null) {
									listener.retuenResult(msg, false);
								}
							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							String msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, true);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	// 圈子发布文章
	public static void publishCircleArticalPost(String circle_id,
			int post_type, String address, String title, String content,
			final SelsaVanMsgListener listener) {
		// circle_id is already a String and goes out as given, while post_type is converted;
		// address, title and content are sent as given.
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id);
		params.put("post_type", String.valueOf(post_type));
		params.put("address", address);
		params.put("title", title);
		params.put("content", content);
		MyApp.getApiClient().post("http://app.server.example/AppServer/post/push", params,
                new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								// On success the listener gets the new post's id as a long instead
								// of a text; getLongValue gives 0 if post_id is absent.
								long post_id = obj.getLongValue("post_id");
								if (listener != null) {
									listener.retuenResult(post_id, false);
								}
							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}

						} catch (Exception e) {
							if (listener != null) {
								listener.retuenResult(e.getMessage(), true);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	// 活动下动态发布文章
	public static void publishActivitiesPost(long activity_id, int post_type,
			String title, String content, String address,
			final SelsaVanMsgListener listener) {
		// Same fields as the circle article post, with activity_id in place of circle_id, but
		// success reports only a fixed published text and no new id.
		AjaxParams params = new AjaxParams();
		params.put("activity_id", String.valueOf(activity_id));
		params.put("post_type", String.valueOf(post_type));
		params.put("title", title);
		params.put("content", content);
		params.put("address", address);
		MyApp.getApiClient().post("http://app.server.example/AppServer/activityPost/push", params,
                new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								if (listener != null) {
									listener.retuenResult("发布成功", false);
								}
							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.retuenResult(e.getMessage(), true);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	// 获取圈子下发布的贴子详情
	public static void getCirlcePostDetail(long post_id, long circle_id,
			final SelsaVanMsgListener listener) {
		// Both ids are sent, and a successful reply is mapped onto Post.
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("post_id", String.valueOf(post_id));
		MyApp.getApiClient().post("http://app.server.example/AppServer/circle/getPost", params,
                new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								// The whole reply, not a nested field, is bound to Post, so Post's
								// fields line up with the top-level keys; the body is therefore
								// parsed twice, once for code and once for the model.
								Post post = JSON.parseObject(result, Post.class);
								if (listener != null) {
									listener.retuenResult(post, false);
								}
							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.retuenResult(e.getMessage(), true);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	// 获取活动里面其他类型的贴子详情
	public static void GetActivitiesPostDetail(long post_id,
			final SelsaVanMsgListener listener) {
		// Only post_id is needed for activity posts; the reply is handled the same way as in
		// getCirlcePostDetail.
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		MyApp.getApiClient().post("http://app.server.example/AppServer/activityPost/getPost", params,
                new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								Post post = JSON.parseObject(result, Post.class);
								if (listener != null) {
									listener.retuenResult(post, false);
								}
							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.retuenResult(e.getMessage(), true);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});

	}

	// 发布新闻
	public static void publishNews(String title, String content, int type,
			int from_type, final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("title", title);
		params.put("content", content);
		params.put("type", String.valueOf(type));
		params.put("from_type", String.valueOf(from_type));
		// cancleTask is invoked on the shared client before this post is sent; publishNewsPost
		// posts to the same endpoint without that call.
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.server.example/AppServer/communitynews/releaseNews", params,
                new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								// As with circle articles, success hands the listener the new id
								// read from post_id.
								long post_id = obj.getLongValue("post_id");
								if (listener != null) {
									listener.retuenResult(post_id, false);
								}
							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.retuenResult(e.getMessage(), true);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	// 发布我的贴子
	public static void publishUserPost(String title, String content,
			String address, int post_type, int page, int row,
			final SelsaVanMsgListener listener) {
		// page and row travel with the new post, and the reply is bound to MineAttentionResponed
		// rather than read as a raw JSONObject.
		AjaxParams params = new AjaxParams();
		params.put("title", title);
		params.put("content", content);
		params.put("address", address);
		params.put("post_type", String.valueOf(post_type));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().post("http://app.server.example/AppServer/mine/addDynamic", params,
                new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						try {
							MineAttentionResponed obj = JSON.parseObject(
									result, MineAttentionResponed.class);
							// getCode on the bound model stands in for the getIntValue("code")
							// lookup used elsewhere; success reports an empty text.
							int code = obj.getCode();
							if (code == 0) {
								String msg = "";
								if (listener != null) {
									listener.retuenResult(msg, false);
								}
							} else {
								String msg = obj.getMsg();
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							String msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, true);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}

				});

	}

	// 动态的点赞取消点赞
	public static void updateActivityPostPraise(final int type,
			final long target_id, final int value,
			final SelsaVanMsgListener listener) {
		// Mirrors updateCirclePostAndCommentPraise on the activity praise endpoint, but calls
		// cancleTask first and reports an empty text on success whatever value is.
		AjaxParams params = new AjaxParams();
		params.put("type", String.valueOf(type));
		params.put("target_id", String.valueOf(target_id));
		params.put("value", String.valueOf(value));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.server.example/AppServer/activitypostpraise/update", params,
                new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String msg = "";
								if (listener != null) {
									listener.retuenResult(msg, false);
								}
							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							String msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, true);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});

	}

	// 删除圈子下的帖子
	public static void delCirclePost(long circle_id, long circle_post_id,
			final SelsaVanMsgListener listener) {
		// Both circle_id and circle_post_id are sent; cancleTask runs on the shared client before
		// the post.
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("circle_post_id", String.valueOf(circle_post_id));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.server.example/AppServer/circle/delPost", params,
                new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String msg = "";
								if (listener != null) {
									listener.retuenResult(msg, false);
								}
							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							String msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, true);
							}

						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});

	}

	// 删除活动下的帖子
	public static void delActivityPost(long post_id,
			final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("post_id", String.valueOf(post_id));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.server.example/AppServer/activityPost/delPost", params,
                new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String msg = "";
								if (listener != null) {
									listener.retuenResult(msg, false);
								}
							} else if (code == 1) {
								String msg = "没有这个活动";
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							} else if (code == 2) {
								String msg = "您没有权限删除";
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							} else {
								String msg = obj.getString("msg");
								if (listener != null) {
									listener.retuenResult(msg, true);
								}
							}
						} catch (Exception e) {
							String msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, true);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	// 发布动态贴子
	public static void publishNewsPost(long communityId, String content,
			final SelsaVanMsgListener listener) {
		// Sends a community news item with an empty title, type 0, from_type 0 and the community
		// id to the same releaseNews endpoint that publishNews uses.
		AjaxParams params = new AjaxParams();
		params.put("title", "");
		params.put("content", content);
		params.put("type", String.valueOf(0));
		params.put("from_type", String.valueOf(0));
		params.put("community", String.valueOf(communityId));
		MyApp.getApiClient().post("http://app.server.example/AppServer/communitynews/releaseNews", params,
                new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						// Unlike the other callbacks, there is no try block here, so the listener
						// hears only about code-based outcomes and network failures.
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						// Success reports an empty text; unlike publishNews, no post_id is read
						// back.
						if (code == 0) {
							String msg = "";
							if (listener != null) {
								listener.retuenResult(msg, false);
							}
						} else {
							String msg = jsonResult.getString("msg");
							if (listener != null) {
								listener.retuenResult(msg, true);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}
}
