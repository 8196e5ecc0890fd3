/*
 * A process-wide singleton that wraps one CCHttp client with a 20-second timeout. Each post adds
 * the logged-in user id, community and session id from MyApp before sending, so callers pass only
 * their own fields. cancleTask cancels through the same shared client.
 */
package com.selsavan.common;

import cc.frame.base.CCHttp;
import cc.frame.http.AjaxParams;

import com.selsavan.app.MyApp;

public class ApiClient {
	public static ApiClient client = new ApiClient();
	private CCHttp http = new CCHttp();

	private ApiClient() {
		http.configTimeout(20 * 1000);
	}

	public static ApiClient getInstance() {
		return client;
	}

	public void post(String url, AjaxParams params,
			BaseAjaxCallBack<String> callBack) {
		params.put("user_id", String.valueOf(MyApp.getInstance().getUserId_2()));
		String paramString = params.getParamString();
		// community_id is added only when the encoded params lack it, found by substring search,
		// so a value the caller sets is kept.
		if(paramString.indexOf("community_id") == -1){
			params.put("community_id",
					String.valueOf(MyApp.getInstance().getCommunityId()));
		}
		params.put("sessionid", MyApp.getInstance().getSessionid());
		http.post(url, params, callBack);
	}

	public void post(String url, AjaxParams params, String contentType,
			BaseAjaxCallBack<String> callBack) {
		params.put("user_id", String.valueOf(MyApp.getInstance().getUserId_2()));
		// Unlike the other overload, this one uses the key communityid and adds it without
		// checking for a caller value.
		params.put("communityid",
				String.valueOf(MyApp.getInstance().getCommunityId()));
		params.put("sessionid", MyApp.getInstance().getSessionid());
		http.post(url, null, params, contentType, callBack);
	}

	public void cancleTask() {
		http.cancle();
	}
}
