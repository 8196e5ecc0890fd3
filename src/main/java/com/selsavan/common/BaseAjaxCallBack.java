/*
 * Base for HTTP callbacks that checks string responses for a code that ends the session before
 * passing them to subclasses through onMySuccess. Failures are ignored by default.
 */
package com.selsavan.common;

import cc.frame.http.AjaxCallBack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.app.MyApp;

public abstract class BaseAjaxCallBack<T> extends AjaxCallBack<T> {
	@Override
	public void onSuccess(T t) {

		try {
			if (t instanceof String) {
				String json = (String) t;
				try {
					JSONObject object = JSON.parseObject(json);
					int ret = object.getIntValue("code");
					// Code 1006 or 1002 logs the user out and skips onMySuccess.
					if (ret == Constant.PROHBITE_CODE
							|| ret == Constant.UNLODIN_CODE) {
						MyApp.getInstance().logoutByConfict();
						return;
					}
				} catch (Exception e) {

				}
			}
			// Text that is not JSON still reaches here, because the parse error above is
			// swallowed.
			onMySuccess(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void onMySuccess(T t);

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {

	}
}
