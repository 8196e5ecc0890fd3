/*
 * Asks the user to confirm leaving a circle. On confirm, it posts the circle id to the server and
 * then ends the host activity. show(long) must be called first to store the circle id that the
 * confirm button later sends.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.tools.T;


public class QuitCircleDialog extends Dialog{
	private Activity act;
	private long circleId;
	public QuitCircleDialog(Context context) {
		super(context,R.style.dialogstyle);
		// The host must be an Activity, because a successful leave sets its result and finishes
		// it.
		act = (Activity) context;
		setContentView(R.layout.layout_dialog_quit_circle);
		
		findViewById(R.id.tv_cencel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postLeaveCircle(circleId);
			}
		});
	}
	
	public void show(long circleId){
		this.circleId = circleId;
		super.show();
	}
	private void postLeaveCircle(long circleId) {
		
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circleId));
		// Calls cancleTask on the shared API client before starting this request.
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/circle/leaveCircle",params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String t) {
				JSONObject json = JSON.parseObject(t);
				int code = json.getIntValue("code");
				// Code 0 in the JSON body counts as success; any other code only shows a generic
				// network message and keeps the dialog open.
				if( code == 0){
					T.ShortToast("操作成功");
					dismiss();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("activityClass", "CircleDetailActivity");
					intent.putExtras(bundle);
					// Result code 1 with activityClass "CircleDetailActivity" tells the screen
					// that receives the result that this one closed after leaving the circle.
					act.setResult(1, intent);
					act.finish();
				}else{
					json.getString("msg");
					T.ShortToast("网络信号不给力，请您稍后再试");
				}
			}
		});
	}
}
