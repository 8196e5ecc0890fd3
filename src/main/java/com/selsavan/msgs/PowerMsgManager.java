/*
 * Fetches album and circle-permission data for a SelsaVanMsgListener, each static method posting
 * an id-based form through MyApp.getApiClient() and parsing the JSON reply. Code 0 reports the
 * payload with false; a nonzero code, a parse exception or a network failure reports a text with
 * true.
 */
package com.selsavan.msgs;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.AlbumModel;

public class PowerMsgManager {

	/**
	 * 获取相册名字
	 */
	public static void getAlbumdata(long album_id,
			final SelsaVanMsgListener listener) {
		// On success the reply's data field is read as text and then bound to AlbumModel, so the
		// listener receives an object rather than the raw string.
		AjaxParams params = new AjaxParams();
		params.put("album_id", String.valueOf(album_id));
		MyApp.getApiClient().post("http://app.server.example/AppServer/photo/getAlbumTitle", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String data = obj.getString("data");
								AlbumModel albumTitle = JSON.parseObject(data,
										AlbumModel.class);
								if (listener != null) {
									listener.retuenResult(albumTitle, false);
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
						// The base class's onFailure runs first, then the listener gets the fixed
						// network-error text.
						super.onFailure(t, errorNo, strMsg);
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

	// 获取用户在圈子中的权限
	public static void getCircleData(long circle_id, long user_id,
			final SelsaVanMsgListener listener) {
		// Both ids are sent; on success the data field is handed to the listener as raw text, with
		// no parsing here, so its format is left to the caller.
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		params.put("user_id", String.valueOf(user_id));
		MyApp.getApiClient().post("http://app.server.example/AppServer/circle/getUserPowerOfCircle", params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String data = obj.getString("data");
								if (listener != null) {
									listener.retuenResult(data, false);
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
						// As in getAlbumdata, the base handler runs before the listener is told of
						// the network failure.
						super.onFailure(t, errorNo, strMsg);
						String msg = "网络信号不给力，请您稍后再试";
						if (listener != null) {
							listener.retuenResult(msg, true);
						}
					}
				});
	}

}
