/*
 * Offers three actions on one member of an activity: open that user's profile screen, remove them
 * from the activity through a server call, or close. The removal posts the target and activity
 * ids. A response code of 0 shows a toast and sends an empty message to the caller's handler; any
 * other code shows the server's msg text instead.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.tools.T;

public class ActivitiesMemberControlDialog extends Dialog
{

	public ActivitiesMemberControlDialog(final Activity context, final long target_user_id, final long activity_id,final Handler handler)
	{
		super(context, R.style.dialogstyle3);
		setContentView(R.layout.layout_activities_member_control_dialog);

		//查看客户资料
		findViewById(R.id.rl_look_consumer).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context,MsgUserDataActivity.class);
				// The id travels as a long extra under this key.
				intent.putExtra("target_user_id",target_user_id);
				context.startActivity(intent);
				dismiss();

			}
		});

		//踢出活动报名人员
		findViewById(R.id.rl_cancle_join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AjaxParams params = new AjaxParams();
				String url = "http://app.sample-server.example/AppServer/activity/kicked";
				// Both ids are sent as decimal strings, for example 15 becomes "15".
				params.put("target_id",target_user_id+"");
				params.put("activity_id",activity_id+"");


				MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						JSONObject object = JSON.parseObject(result);
						int code = object.getIntValue("code");
						// Only a code of 0 counts as success.
						if (code == 0) {
							T.ShortToast("成功踢出活动报名人员。");
							// The message is empty (what is 0), so the receiving handler can rely
							// only on its arrival, not on its contents.
							handler.sendMessage(new Message());
						}else {
							T.ShortToast(object.getString("msg"));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						T.ShortToast("网络信号不给力,请您稍后在试。");
					}
				});
				// The dialog closes at once, before the response arrives; the callback still runs
				// afterwards and shows its toasts.
				dismiss();
			}
		});

		findViewById(R.id.rl_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});



	}
}
