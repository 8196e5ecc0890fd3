/*
 * Sends location-related lookups and updates to the app server through the shared API client, and
 * reports each outcome to a SelsaVanMsgListener. Every method packs its query into one
 * ampersand-joined string and posts it as the single form field "arg". The response callback
 * parses the reply as JSON and treats status 1 as success. It then hands the listener either a
 * parsed list or fixed text with false, or error text with true. A null listener is allowed, and
 * the result is then dropped.
 */
package com.selsavan.msgs;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.NearbyCommunity;
import com.selsavan.model.NearbyUser;

import java.util.List;

/**
 * 周边相关接口
 */
public class NearbyMsgMagager {
	
	/**
	 * 获取社区列表
	 * @param city  查询城市
	 * @param page  页码
	 * @param limit 每页记录条数
	 * @param listener   回调函数
	 */
	public static void GetLocalCommunity(String city,int page,int limit,final SelsaVanMsgListener listener)
	{
		// Each pair starts with "&", so the string also begins with one; city "X", limit 20 and
		// page 1 give "&city=X&limit=20&page=1&keywords= ".
		String strParams = "";
		strParams += "&city="+city;
		strParams += "&limit="+String.valueOf(limit);
		strParams += "&page="+String.valueOf(page);
		// The keywords value is always a single space here rather than a parameter.
		strParams += "&keywords="+" ";
		
		AjaxParams params = new AjaxParams();
		params.put("arg", strParams);
		// The server gets all query values inside the one "arg" field, not as separate form
		// fields; the callback below runs once the reply arrives.
		MyApp.getApiClient().post("http://api.example/AppServer/gaode/getLocalCommunity", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {				
				try {
					// A body that is not JSON, or a "datas" value that does not parse as an array
					// of NearbyCommunity, throws into the catch and reports the generic error text
					// with true.
					JSONObject obj = JSON.parseObject(result);
					// fastjson's getIntValue yields 0 for a missing "status", so such a reply
					// takes the failure branch.
					int ret = obj.getIntValue("status");
					if (ret == 1) {
						// 成功
						String strJson = obj.getString("datas");
						List<NearbyCommunity> communitys = JSON.parseArray(strJson, NearbyCommunity.class);
						if (listener != null) {
							// False as the second argument marks success, and the payload is a
							// List; on every error path a String arrives with true, so listeners
							// must check the flag before casting.
							listener.retuenResult(communitys,false);
						}
					}else {
						// 失败
						String msg = obj.getString("info");
						if (listener != null) {
							listener.retuenResult(msg,true);
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.retuenResult("获取数据错误",true);
					}
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Network failures ignore errorNo and strMsg and always report this same fixed
				// text.
				String msg = "网络信号不给力，请您稍后再试";
				if (listener != null) {
					listener.retuenResult(msg,true);
				}
			}
		});

	}
	
	/**
	 * 获取周边用户
	 * @param keywords   相关关键字
	 * @param center     查询中心  经度，纬度
	 * @param radius     查询半径
	 * @param filter     字段的过滤条件
	 * @param page       当前页数
	 * @param limit      每页记录数据
	 * @param listener
	 */
	public static void getNearbyUser(String keywords,String center,int radius,String filter,int page,int limit,final SelsaVanMsgListener listener)
	{
		String arg = "";
		arg += "&keywords="+keywords;
		arg += "&center="+center;
		arg += "&radius="+String.valueOf(radius);
		arg += "&filter="+filter;
		// Results are requested under the "_distance" sort rule, and center is sent exactly as the
		// caller formats it.
		arg += "&sortrule="+"_distance";
		arg += "&limit="+String.valueOf(limit);
		// Concatenating the int directly gives the same text as String.valueOf used for limit.
		arg += "&page="+page;

		AjaxParams params = new AjaxParams();
		params.put("arg", arg);
		MyApp.getApiClient().post("http://api.example/AppServer/gaode/getAroundUser", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int ret = obj.getIntValue("status");
					if (ret == 1) {
						// 成功
						String strJson = obj.getString("datas");
						// getRoundedUser produces the same List<NearbyUser> type, so one listener
						// can handle both calls.
						List<NearbyUser> users = JSON.parseArray(strJson, NearbyUser.class);
						if (listener != null) {
							listener.retuenResult(users,false);
						}
					}else {
						// 失败
						String msg = obj.getString("info");
						if (listener != null) {
							listener.retuenResult(msg,true);
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.retuenResult("获取数据错误",true);
					}
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				String msg = "网络信号不给力，请您稍后再试";
				if (listener != null) {
					listener.retuenResult(msg,true);
				}
			}
		});
		
	}
	
	/**
	 * 获取同城用户
	 * @param keywords  相关关键字
	 * @param filter    字段的过滤条件
	 * @param page       当前页数
	 * @param limit      每页记录数据
	 * @param listener
	 */
	public static void getRoundedUser(String keywords,String filter,int page,int limit,final SelsaVanMsgListener listener)
	{
		String arg = "";
		arg += "&keywords="+keywords;
		// Unlike GetLocalCommunity, the city here is a fixed constant rather than a parameter.
		arg += "&city="+"全国";
		arg += "&filter="+filter;
		arg += "&limit="+String.valueOf(limit);
		arg += "&page="+page;

		AjaxParams params = new AjaxParams();
		params.put("arg", arg);
		MyApp.getApiClient().post("http://api.example/AppServer/gaode/getLocalUser", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int ret = obj.getIntValue("status");
					if (ret == 1) {
						// 成功
						String strJson = obj.getString("datas");
						List<NearbyUser> users = JSON.parseArray(strJson, NearbyUser.class);
						if (listener != null) {
							listener.retuenResult(users,false);
						}
					}else {
						// 失败
						String msg = obj.getString("info");
						if (listener != null) {
							listener.retuenResult(msg,true);
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.retuenResult("获取数据错误",true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				String msg = "网络信号不给力，请您稍后再试";
				if (listener != null) {
					listener.retuenResult(msg,true);
				}
			}
		});
	}
	
	/**
	 * 更新用户的地理位置信息
	 * @param url   未使用
	 * @param data
	 * @param _id
	 * @param listener
	 */
	public static void updateUserLocation(String url,String data,String _id,final SelsaVanMsgListener listener)
	{
		String strParams = "";
		// Only data and _id are sent in the packed string.
		strParams += "&data="+data;
		strParams += "&_id="+_id;

		AjaxParams params = new AjaxParams();
		params.put("arg", strParams);
		MyApp.getApiClient().post("http://api.example/AppServer/gaode/updateUser", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int ret = obj.getIntValue("status");
					if (ret == 1) {
						// 成功
						if (listener != null) {
							// Success reports fixed confirmation text; nothing from the reply
							// besides "status" is read.
							listener.retuenResult("更新成功",false);
						}
					}else {
						// 失败
						String msg = obj.getString("info");
						if (listener != null) {
							listener.retuenResult(msg,true);
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.retuenResult("获取数据错误",true);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				String msg = "网络信号不给力，请您稍后再试";
				if (listener != null) {
					listener.retuenResult(msg,true);
				}
			}
		});
	}
}
