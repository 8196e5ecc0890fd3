/*
 * Wraps the app server's user, friend, community and version endpoints, plus two chat-SDK
 * blacklist calls, as static methods that return nothing and report later through a
 * SelsaVanMsgListener. Each HTTP method builds AjaxParams, posts through the shared client from
 * MyApp.getApiClient(), and parses the reply with fastjson inside an anonymous BaseAjaxCallBack.
 * The listener gets either a payload with isError false or a message String with isError true, so
 * callers must check the flag before casting the first argument. The class holds no state, but
 * several methods call cancleTask on the shared client before posting.
 */
package com.selsavan.msgs;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.User;
import com.selsavan.model.Version;

import java.util.List;

/**
 * Has no fields; every method is static and void, and results arrive only through the listener
 * passed in.
 */
public class UserMsgManager {

	/**
	 * Sends jpush_id and reports only success or failure; unlike the friend endpoints it posts
	 * without calling cancleTask first.
	 */
	public static void updateJPushMsg(String jpush_id,
			final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("jpush_id", jpush_id);
		MyApp.getApiClient().post("http://api.example/AppServer/user/updateJPushID", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						// msg starts empty so the success path hands the listener an empty string
						// rather than null.
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							// fastjson's getIntValue yields 0 when code is absent, so a body
							// without a code field is treated as success.
							int code = obj.getIntValue("code");
							// Nothing is done for code 0; the shared listener call below then
							// reports the empty msg with isError false.
							if (code == 0) {

							} else {
								msg = obj.getString("msg");;
								isError = true;
							}
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						} catch (Exception e) {
							// Any parse failure ends here, including a NullPointerException from a
							// body that parses to nothing; e.getMessage() can itself be null, so a
							// listener may receive a null message with isError true.
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Transport failures ignore t, errorNo and strMsg and report this same
						// fixed message string with isError true.
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}
	
	
	/**
	 * Posts rcIds under the key target_rc_ids and, on code 0, hands the listener a List<User>
	 * built from the data array.
	 */
	public static void getUserDetailByRcIDs(String rcIds,
			final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("target_rc_ids", rcIds);
		MyApp.getApiClient().post("http://api.example/AppServer/user/getUserDetailByRcIDs", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								// The array is turned back into text and parsed again so
								// JSON.parseArray can bind each element to User; a missing data
								// field makes getJSONArray return null, and the resulting
								// exception is reported as an error below.
								String strJson = obj.getJSONArray("data").toJSONString();
								List<User> users = JSON.parseArray(strJson, User.class);
								if (listener != null) {
									// isError is still false on this path, so the list arrives as
									// a success payload.
									listener.retuenResult(users, isError);
								}
							} else {
								msg = obj.getString("msg");
								isError = true;
								if (listener != null) {
									listener.retuenResult(msg, isError);
								}
							}
							
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	/**
	 * 关注用户
	 * 
	 * @param target_user_id
	 * @param listener
	 */
	public static void attentionUser(long target_user_id,
			final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		// Ids are sent as decimal text, e.g. 42 becomes "42", matching how every numeric value in
		// this class is put into AjaxParams.
		params.put("target_user_id", String.valueOf(target_user_id));
		// cancleTask is called on the shared client before this post, as in all the friend
		// endpoints and the login and binding calls.
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://api.example/AppServer/friend/attention", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {

							} else {
								msg = obj.getString("msg");;
								isError = true;
							}
							// Both outcomes reach the listener through this single call: "" with
							// false on code 0, or the server's msg with true otherwise.
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	/**
	 * 取消关注用户
	 * 
	 * @param target_user_id
	 * @param listener
	 */
	public static void cancelAttentionUser(long target_user_id,
			final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("target_user_id", String.valueOf(target_user_id));
		MyApp.getApiClient().cancleTask();
		// Same request shape and response handling as attentionUser; only the endpoint path
		// differs, so a change to one is not picked up by the other.
		MyApp.getApiClient().post("http://api.example/AppServer/friend/cancelAttention", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {

							} else {
								// getString returns null when the body has no msg field, so an
								// error can be reported with a null message.
								msg = obj.getString("msg");;
								isError = true;
							}
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	/**
	 * 注释昵称
	 * 
	 * @param target_user_id
	 * @param alias
	 * @param listener
	 */
	public static void postAlias(long target_user_id, String alias,
			final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("target_user_id", String.valueOf(target_user_id));
		// alias is passed to AjaxParams exactly as given, with no trimming or length check here.
		params.put("alias", alias);
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://api.example/AppServer/friend/alias", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							// Success carries no payload; the caller learns the alias was accepted
							// only from isError being false.
							if (code == 0) {
					
							} else {
								msg = obj.getString("msg");;
								isError = true;
							}
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	/**
	 * 黑名单
	 * 
	 * @param target_user_id
	 * @param is_black
	 * @param listener
	 */
	public static void operateBlackList(long target_user_id, int is_black,
			final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("target_user_id", String.valueOf(target_user_id));
		// is_black goes as its decimal text, e.g. 1 becomes "1"; this method does not restrict it
		// to any range.
		params.put("is_black", String.valueOf(is_black));
		MyApp.getApiClient().cancleTask();
		// This changes the app server's list only; the chat SDK's blacklist is changed separately
		// through pushBlackList or pullUpBlacklist.
		MyApp.getApiClient().post("http://api.example/AppServer/friend/operateBlacklist", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {

							} else {
								msg = obj.getString("msg");;
								isError = true;
							}
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	/**
	 * 查询是否在黑名单
	 * 
	 * @param target_user_id
	 * @param listener
	 */
	public static void searchBlackList(long target_user_id,
			final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("target_user_id", String.valueOf(target_user_id));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://api.example/AppServer/friend/searchBlacklist", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								// The null check wraps the read of is_black, so with no listener
								// nothing further is parsed.
								if (listener != null) {
									int is_black = obj.getIntValue("is_black");
									// The payload here is an autoboxed Integer, not a String, and
									// a missing is_black field reads as 0, which is
									// indistinguishable from a real 0.
									listener.retuenResult(is_black, false);
								}
							} else {
								msg = obj.getString("msg");;
								isError = true;
							
								if (listener != null) {
									listener.retuenResult(msg, isError);
								}
							}
							
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	/**
	 * 获取朋友列表
	 * 
	 * @param page
	 * @param row
	 * @param listener
	 */
	public static void getFriends(int page, int row,
			final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("page", String.valueOf(page));
		// page and row are passed straight through as text; no defaults or bounds are applied
		// before the request.
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://api.example/AppServer/friend/getFriends", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								if (listener != null) {
									// data is handed over as raw JSON text rather than bound to
									// model objects, so the caller parses it; a missing data field
									// yields null with isError false.
									String data = obj.getString("data");
									listener.retuenResult(data, isError);
								}
							} else {
								msg = obj.getString("msg");;
								isError = true;
							
								if (listener != null) {
									listener.retuenResult(msg, isError);
								}
							}
							
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}
	
	
	/**
	 * 第三方用户登录
	 * 
	 * @param type
	 * @param uid
	 * @param nickname
	 * @param headicon
	 * @param sex
	 * @param listener
	 */
	public static void otherUserLogin(int type,String uid,String nickname,String headicon,int sex,final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("type", String.valueOf(type));
		params.put("uid", uid);
		params.put("nickname", nickname);
		params.put("headicon", headicon);
		// type and sex go as decimal text, while uid, nickname and headicon are put in unchanged.
		params.put("sex", String.valueOf(sex));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://api.example/AppServer/user/otherUserLogin", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								if (listener != null) {
									String data = obj.getString("data");
									// data is read as text and bound to User; when data is absent
									// fastjson returns null, so the listener can receive a null
									// User with isError false.
									User user = JSON.parseObject(data, User.class);
									listener.retuenResult(user, isError);
								}
							} else {
								msg = obj.getString("msg");;
								isError = true;
							
								if (listener != null) {
									listener.retuenResult(msg, isError);
								}
							}
							
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}
	
	
	/**
	 * 绑定信息
	 * 
	 * @param type
	 * @param uid
	 * @param listener
	 */
	public static void userBinding(int type,long uid,final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("type", String.valueOf(type));
		// Here uid is a long and is converted with String.valueOf, whereas otherUserLogin takes
		// uid as a String.
		params.put("uid", String.valueOf(uid));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://api.example/AppServer/user/userBinding", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								if (listener != null) {
									// Success sends a literal empty string, the same shape the
									// code-only endpoints deliver.
									listener.retuenResult("", isError);
								}
							} else {
								msg = obj.getString("msg");;
								isError = true;
							
								if (listener != null) {
									listener.retuenResult(msg, isError);
								}
							}
							
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}
	
	/**
	 * 绑定充填的信息
	 * 
	 * @param phone
	 * @param password
	 * @param headicon
	 * @param nickname
	 * @param sex
	 * @param birth
	 * @param sign
	 * @param listener
	 */
	public static void userBindingData(String phone,String password,String headicon,String nickname,int sex,
			String birth,String sign,final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("password", password);
		params.put("headicon", headicon);
		params.put("nickname", nickname);
		params.put("sex", String.valueOf(sex));
		params.put("birth", birth);
		params.put("sign", sign);
		MyApp.getApiClient().cancleTask();
		// The endpoint path is otherBindingUser rather than the method name, which matters when
		// tracing server behaviour.
		MyApp.getApiClient().post("http://api.example/AppServer/user/otherBindingUser", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								if (listener != null) {
									String data = obj.getString("data");
									// As in otherUserLogin, the data text is bound to User and
									// delivered as the success payload, possibly null.
									User user = JSON.parseObject(data, User.class);
									listener.retuenResult(user, isError);
								}
							} else {
								msg = obj.getString("msg");;
								isError = true;
							
								if (listener != null) {
									listener.retuenResult(msg, isError);
								}
							}
							
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}
	
	
	
	/**
	 * 获取社区详情
	 * @param communityid
	 * @param listener
	 */
	public static void getCommunityInfo(long communityid,final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		// The long communityid is sent under the key community_id, and no cancleTask call precedes
		// this post.
		params.put("community_id", String.valueOf(communityid));
		MyApp.getApiClient().post("http://api.example/AppServer/community/getCommunityByID", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String strJson = obj.getString("data");
								// Parsing runs before the listener check, so a malformed payload
								// throws into the catch even when no listener is given, where it
								// is then silently dropped.
								CommunityModel model = JSON.parseObject(
										strJson, CommunityModel.class);
								if (listener != null) {
									listener.retuenResult(model, isError);
								}
							} else {
								msg = obj.getString("msg");;
								isError = true;
							
								if (listener != null) {
									listener.retuenResult(msg, isError);
								}
							}
							
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}
	
	/**
	 * 向服务器更新用户信息（头像,,用户背景）
	 */
	public static void updateUserIcon(String headicon, String user_bg,
			final SelsaVanMsgListener listener) {
		AjaxParams params = new AjaxParams();
		// String.valueOf on a null headicon or user_bg yields the four-letter text null, and that
		// text is what the server receives.
		params.put("headicon", String.valueOf(headicon));
		params.put("user_bg", String.valueOf(user_bg));
		MyApp.getApiClient().post("http://api.example/AppServer/mine/updateUserIcon", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						String msg = "";
						boolean isError = false;
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								// The server's data field is never read; success is reported with
								// a fresh empty string.
								String data="";
								if (listener != null) {
									listener.retuenResult(data, isError);
								}
							} else {
								msg = obj.getString("msg");;
								isError = true;
							
								if (listener != null) {
									listener.retuenResult(msg, isError);
								}
							}
						} catch (Exception e) {
							isError = true;
							msg = e.getMessage();
							if (listener != null) {
								listener.retuenResult(msg, isError);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						String msg = "\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7ed9\u529b\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}
	
	
	/**
	 * 环信拉出黑名单
	 * @param rcId
	 * @param listener
	 */
	public static void pullUpBlacklist(final String rcId,final SelsaVanMsgListener listener) {
		// Starts a new thread per call, so the listener runs on that background thread rather than
		// the caller's; Android UI work in the listener has to be moved to the main thread by the
		// caller.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().deleteUserFromBlackList(rcId);
				} catch (EaseMobException e) {
					if (listener != null) {
						listener.retuenResult(e.getMessage(), true);
					}
					// Returning here skips the success report below, so a failure produces exactly
					// one callback, with isError true.
					return;
				}
				// Success is signalled with an empty string and false, the same shape the server
				// endpoints use.
				if (listener != null) {
					listener.retuenResult("", false);
				}
			}
		}).start();
	}
	
	/**
	 * 环信拉入黑名单
	 * @param rcId
	 * @param listener
	 */
	public static void pushBlackList(final String rcId,final SelsaVanMsgListener listener) {
		// Same threading and callback contract as pullUpBlacklist, but it adds rcId to the SDK
		// blacklist instead of removing it.
		new Thread(new Runnable() {
			public void run() {
				try {
					// The second argument is fixed at true; callers of this method cannot vary it.
					EMContactManager.getInstance().addUserToBlackList(rcId, true);
				} catch (EaseMobException e) {
					if (listener != null) {
						listener.retuenResult(e.getMessage(), true);
					}
					// Prevents a second, success callback after the error has been reported.
					return;
				}
				if (listener != null) {
					listener.retuenResult("", false);
				}
			}
		}).start();
		
	}
	
	
	/**
	 * 获取最新版本号
	 * @param listener
	 */
	public static void checkUpdate(final SelsaVanMsgListener listener) {

		// platformType is always sent as "0"; the value is not taken from the caller.
		AjaxParams params = new AjaxParams();
		// 平台类型
		params.put("platformType", String.valueOf(0));
		String url = "http://api.example/AppServer/version";
		MyApp.getApiClient().post(url, params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						try {
							// 接口返回数据
							JSONObject obj = JSON.parseObject(result);
							// This endpoint uses a different envelope: status comes from ret
							// instead of code, and the payload from version instead of data; a
							// missing ret reads as 0.
							long ret = obj.getLongValue("ret");
							if (ret == 0) {
								// get returns null when version is absent, so toString throws and
								// the catch reports the exception message instead.
								String strJson = obj.get("version").toString();
								Version version = JSON.parseObject(strJson,
										Version.class);

								// If binding the version text yields null, e.g. from an empty
								// value, it is reported as an error rather than passed on.
								if (version != null) {
									if (listener != null) {
										listener.retuenResult(version, false);
									}
								} else {
									if (listener != null) {
										// Both non-exception failures send a single space, not a
										// server message, so callers can rely only on the flag.
										listener.retuenResult(" ", true);
									}
								}
							} else {
								if (listener != null) {
									listener.retuenResult(" ", true);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.retuenResult(e.getMessage(), true);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Transport failure also sends a single space here, unlike the fixed
						// message string the other endpoints report.
						if (listener != null) {
							listener.retuenResult(" ", true);
						}
					}
				});
	}
}
