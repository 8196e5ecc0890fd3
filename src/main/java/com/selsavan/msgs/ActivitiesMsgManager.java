/*
 * Wraps the server's activity endpoints. Each static method packs its arguments into string form
 * fields and posts them through the shared API client from MyApp. It reports back only through the
 * SelsaVanMsgListener passed in. In every response handler a JSON "code" of 0 means success, and
 * the listener gets a payload with the error flag false; any other code, a parse exception or a
 * transport failure gives a message string with the flag true. No state is kept between calls, and
 * a null listener just drops the result.
 */
package com.selsavan.msgs;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.Activities;
import com.selsavan.model.Post;
import com.selsavan.model.Vote;

import java.util.List;

public class ActivitiesMsgManager {
	
	/**
	 * Sends every activity field in one post. Numbers become text through String.valueOf, so a
	 * cost of 12.5f is sent as "12.5" and 10f as "10.0", while the int flags is_confirm, is_voted
	 * and is_post go out as plain decimal digits.
	 */
	public static void publishActivities(String name, String cover, String desc, String address,
			long start_time, long end_time, long join_end_time, int join_limit, float cost,
			String phone, int is_confirm, int is_voted,
			int voted_type, long circle_id, double latitude, double longitude, int is_post, String vote_itm, final SelsaVanMsgListener listener){
		
		AjaxParams params = new AjaxParams();
		params.put("name", name);
		params.put("cover", cover);
		params.put("desc", desc);
		params.put("address", address);
		params.put("start_time", String.valueOf(start_time));
		params.put("end_time", String.valueOf(end_time));
		params.put("join_end_time", String.valueOf(join_end_time));
		params.put("join_limit", String.valueOf(join_limit));
		params.put("cost", String.valueOf(cost));
		params.put("phone", phone);
		params.put("is_confirm", String.valueOf(is_confirm));
		params.put("is_voted", String.valueOf(is_voted));
		params.put("voted_type", String.valueOf(voted_type));
		params.put("circle_id", String.valueOf(circle_id));
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		params.put("is_post", String.valueOf(is_post));
		// vote_itm also goes through String.valueOf, which picks the Object overload, so a null
		// argument is sent as the four-letter text null instead of being left out.
		params.put("vote_items", String.valueOf(vote_itm));
		
		MyApp.getApiClient().post("http://app.server.example/AppServer/activity/push", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					// fastjson's getIntValue returns 0 when the key is absent, so a body with no
					// code is treated as success here and in every handler below.
					int code = obj.getIntValue("code");
					if(code == 0){
						if(listener != null){
							// Success carries an empty string, so callers must rely on the boolean
							// flag, not the payload, to tell the outcome.
							listener.retuenResult("", false);
						}
					}else{
						String msg = obj.getString("msg");
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						listener.retuenResult(msg, true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, true);
				}
			}
		});
		
	}
	
	/**
	 * Requests one page of a circle's activities. page and pagecount are passed through unchecked,
	 * so their base and range are whatever the server expects.
	 */
	public static void getActivities(long circle_id, int page, int pagecount, final SelsaVanMsgListener listener){
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		MyApp.getApiClient().post("http://app.server.example/AppServer/activity/get", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						// The list sits under the data key. On success the listener receives a
						// List<Activities> rather than a string, so the caller must cast according
						// to the flag.
						String array_json = obj.getString("data");
						List<Activities> datas = JSON.parseArray(array_json, Activities.class);
						if(listener != null){
							listener.retuenResult(datas, false);
						}
					}else{
						String msg = obj.getString("msg");
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						listener.retuenResult(msg, true);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, true);
				}
			}
		});
	}
	
	/**
	 * Sends the same sort and paging fields as getActivitiesPost and getActivitiesVoted, but the
	 * answer is a single object instead of a list.
	 */
	public static void getActivitiesDetail(long activity_id, int sort_type, int page, int pagecount, final SelsaVanMsgListener listener){
		AjaxParams params = new AjaxParams();
		params.put("activity_id", String.valueOf(activity_id));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		
		MyApp.getApiClient().post("http://app.server.example/AppServer/activity/getDetail", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						// Unlike the list calls, the whole response body, not a data sub-object,
						// is mapped onto Activities, so the detail fields are expected at the top
						// level beside code.
						Activities model = JSON.parseObject(result, Activities.class);
						if(listener != null){
							listener.retuenResult(model, false);
						}
					}else{
						String msg = obj.getString("msg");
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						listener.retuenResult(msg, true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, true);
				}
			}
		});
	}
	
	public static void getActivitiesPost(long activity_id, int sort_type, int page, int pagecount, final SelsaVanMsgListener listener){
		AjaxParams params = new AjaxParams();
		params.put("activity_id", String.valueOf(activity_id));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		
		MyApp.getApiClient().post("http://app.server.example/AppServer/activityPost/get", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						String strJson = obj.getString("data");
						// Posts are read from the data array and handed over as a List<Post> with
						// the flag false.
						List<Post> posts = JSON.parseArray(strJson, Post.class);
						
						if(listener != null){
							listener.retuenResult(posts, false);
						}
					}else{
						String msg = obj.getString("msg");
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						listener.retuenResult(msg, true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, true);
				}
			}
		});
	}
	
	public static void getActivitiesVoted(long activity_id, int sort_type, int page, int pagecount, final SelsaVanMsgListener listener){
		AjaxParams params = new AjaxParams();
		params.put("activity_id", String.valueOf(activity_id));
		params.put("sort_type", String.valueOf(sort_type));
		params.put("page", String.valueOf(page));
		params.put("pagecount", String.valueOf(pagecount));
		
		MyApp.getApiClient().post("http://app.server.example/AppServer/activity/getMoreVotes", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						// Vote entries come from the top-level vote_items key, not from data as in
						// the other list calls.
						String strJson = obj.getString("vote_items");
						List<Vote> votes = JSON.parseArray(strJson, Vote.class);
						
						if(listener != null){
							listener.retuenResult(votes, false);
						}
					}else{
						String msg = obj.getString("msg");
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						listener.retuenResult(msg, true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, true);
				}
			}
		});
	}
	
	/**
	 * op is forwarded unchanged. The handler turns codes 0 to 3 into fixed local messages, so for
	 * those codes the caller receives display text rather than the code.
	 */
	public static void updateJoinActivities(long activity_id, int op, final SelsaVanMsgListener listener){
		AjaxParams params = new AjaxParams();
		params.put("activity_id", String.valueOf(activity_id));
		params.put("op", String.valueOf(op));
		MyApp.getApiClient().post("http://app.server.example/AppServer/activity/jion", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					int code = JSON.parseObject(result).getIntValue("code");
					// Only code 0 clears the error flag. Codes 1, 2 and 3 (already signed up,
					// quota full, sign-up deadline passed) are each reported as errors with local
					// text, and the server's msg is not consulted.
					if(code == 0){
						//报名成功
						String msg = "报名成功";
						if(listener != null){
							listener.retuenResult(msg, false);
						}
					}else if(code == 1){
						//已报过名
						String msg = "已报过名";
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}else if(code == 2){
						//报名人数已满
						String msg = "报名人数已满";
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}else if(code == 3){
						//报名时间已截止
						String msg = "报名时间已截止";
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}else{
						// Any other code parses the body a second time to read the server's msg,
						// because this handler does not keep the first parse result in a variable.
						String msg = JSON.parseObject(result).getString("msg");
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						listener.retuenResult(msg, true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, true);
				}
			}
		});
	}
	
	/**
	 * Sign-up variant that also sends an image and a description. Its response handling repeats
	 * updateJoinActivities code for code, so the two mappings stay in step only if they are edited
	 * together.
	 */
	public static void joinPassiveActivities(long activity_id, String img, String desc, final SelsaVanMsgListener listener){
		AjaxParams params = new AjaxParams();
		params.put("activity_id", String.valueOf(activity_id));
		params.put("img", img);
		params.put("desc", desc);
		MyApp.getApiClient().post("http://app.server.example/AppServer/activity/jionVote", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					int code = JSON.parseObject(result).getIntValue("code");
					if(code == 0){
						//报名成功
						String msg = "报名成功";
						if(listener != null){
							listener.retuenResult(msg, false);
						}
					}else if(code == 1){
						//已报过名
						String msg = "已报过名";
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}else if(code == 2){
						//报名人数已满
						String msg = "报名人数已满";
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}else if(code == 3){
						//报名时间已截止
						String msg = "报名时间已截止";
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}else{
						String msg = JSON.parseObject(result).getString("msg");
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						listener.retuenResult(msg, true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, true);
				}
			}
		});
	}
	
	/**
	 * Posts the activity and the entry id being voted for. Success returns fixed text meaning the
	 * vote succeeded, and failure returns the server's msg.
	 */
	public static void votedActivities(long activity_id, long id, final SelsaVanMsgListener listener){
		AjaxParams params = new AjaxParams();
		params.put("activity_id", String.valueOf(activity_id));
		params.put("id", String.valueOf(id));
		
		MyApp.getApiClient().post("http://app.server.example/AppServer/activity/vote", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						//投票成功
						String msg = "投票成功";
						if(listener != null){
							listener.retuenResult(msg, false);
						}
					}else{
						String msg = obj.getString("msg");
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						listener.retuenResult(msg, true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, true);
				}
			}
		});
	}
	
	public static void activityKicked(long activity_id, long target_id, final SelsaVanMsgListener listener){
		AjaxParams params = new AjaxParams();
		params.put("activity_id", String.valueOf(activity_id));
		params.put("target_id", String.valueOf(target_id));
		// cancleTask is called on the shared client right before this post. It is the only method
		// in this class that calls it.
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.server.example/AppServer/activity/kicked", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						//操作成功
						String msg = "";
						if(listener != null){
							listener.retuenResult(msg, false);
						}
					}else{
						String msg = obj.getString("msg");
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						listener.retuenResult(msg, true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, true);
				}
			}
		});
	}
	
	public static void publishVoteItemes(long activity_id, String vote_items, final SelsaVanMsgListener listener){
		AjaxParams params = new AjaxParams();
		params.put("activity_id", String.valueOf(activity_id));
		params.put("vote_items", vote_items);
		MyApp.getApiClient().post("http://app.server.example/AppServer/activity/addVoteItem", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						// Unlike the other handlers, success passes the server's own msg with the
						// flag false, so a response without msg gives the listener null instead of
						// text.
						String msg = obj.getString("msg");
						if(listener != null){
							listener.retuenResult(msg, false);
						}
					}else{
						String msg = obj.getString("msg");
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						listener.retuenResult(msg, true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, true);
				}
			}
		});
	}
	
	/**
	 * activityId and content are the only fields sent. Success reports an empty string with the
	 * flag false, and failure reports the server's msg.
	 */
	public static void cancleActivity(long activityId, String content, final SelsaVanMsgListener listener){
		AjaxParams params = new AjaxParams();
		params.put("activity_id", String.valueOf(activityId));
		params.put("content", content);
		MyApp.getApiClient().post("http://app.server.example/AppServer/activity/cancel", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						if(listener != null){
							String msg = "";
							listener.retuenResult(msg, false);
						}
					}else{
						String msg = obj.getString("msg");
						if(listener != null){
							listener.retuenResult(msg, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						listener.retuenResult(msg, true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, true);
				}
			}
		});
	}

}
