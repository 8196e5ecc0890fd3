/*
 * Wraps two circle endpoints on the shared API client: one posts a member decision (op plus a
 * reason) to confirmMember, and the other sends a circle's edited profile fields. Each posts form
 * fields and answers only through its listener, treating a JSON code of 0 as success. The member
 * call uses SelsaVanMsgListener2, which also receives the numeric code, with -1 marking a local
 * parse exception or network failure.
 */
package com.selsavan.msgs;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.SelsaVanMsgListener2;

public class CirclesMsgManager {
	
	/**
	 * reason travels in the content field, and op is forwarded unchanged for the server to
	 * interpret.
	 */
	public static void verificateCircleMember(long circle_id, long target_id, int op, String reason, final SelsaVanMsgListener2 listener){
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("target_id", String.valueOf(target_id));
		params.put("op", String.valueOf(op));
		params.put("content", reason);
		
		MyApp.getApiClient().post("http://app.server.example/AppServer/circle/confirmMember", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						if(listener != null){
							listener.retuenResult("", code, false);
						}
					}else{
						String msg = obj.getString("msg");
						if(listener != null){
							// The server's code reaches the listener unchanged, both 0 on success
							// and any nonzero value on failure, so callers can branch on the exact
							// code.
							listener.retuenResult(msg, code, true);
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage();
					if(listener != null){
						// -1 is used both here and in onFailure, so a parse failure and a network
						// failure cannot be told apart by the code alone.
						listener.retuenResult(msg, -1, true);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//网络信号不给力，请您稍后再试
				String msg = "网络信号不给力，请您稍后再试";
				if(listener != null){
					listener.retuenResult(msg, -1, true);
				}
			}
		});
	}
	
	/**
	 * circle_id arrives as a String and is put as is, while latitude and longitude are doubles
	 * turned into text, for example 31.2 becomes "31.2".
	 */
	public static void updateCircleInfo(String circle_id, String headicon, String bg,
			String name, String circle_address, double latitude, double longitude, String desc, final SelsaVanMsgListener listener){
		
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id);
		params.put("headicon", headicon);
		params.put("bg", bg);
		params.put("name", name);
		params.put("circle_address", circle_address);
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		params.put("desc", desc);
		MyApp.getApiClient().post("http://app.server.example/AppServer/circle/updateCircleInfo", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){
						if(listener != null){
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

}
