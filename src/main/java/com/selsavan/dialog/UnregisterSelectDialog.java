/*
 * Logout confirmation dialog: OK posts a logout request and closes at once, and the response
 * callback does the rest. A code of 0 logs out of the hxSDKHelper session and clears the stored
 * credentials, caches, cached user, push flag and friends. It then closes the local database,
 * opens LoginActivity and finishes every activity through AppManager. Any other code shows the
 * server's msg as a toast.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.activity.LoginActivity;
import com.selsavan.app.AppManager;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.db.DbOpenHelper;
import com.selsavan.model.ConfigModel;
import com.selsavan.tools.T;

/**
 * 注销确认框
 *
 */
public class UnregisterSelectDialog extends Dialog {

    private Activity activity;
    /**
     * The Activity is kept because the callback runs after this dialog is dismissed and still
     * needs it for the database helper and the login intent.
     */
    public UnregisterSelectDialog(Activity activitys) {
        super(activitys, R.style.dialogstyle);
        this.activity = activitys;
        setContentView(R.layout.layout_dialog_unregister_select);
        init();
    }

    private void init() {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unregister();
                // Dismissing right after unregister does not wait for the request; only
                // onMySuccess is handled here.
                dismiss();
            }
        });

    }

    private void unregister() {//注销
        String url = "http://app.example/AppServer/user/userLogout";
        // Sent with no parameters.
        AjaxParams params = new AjaxParams();
        MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                int code = object.getIntValue("code");
                if (code == 0) {
                    MyApp.hxSDKHelper.logout(false, null);
                    // 清空用户信息
                    MyApp.getInstance().setUserName("");
                    MyApp.getInstance().setPassword("");
                    MyApp.getInstance().clearMyJoinCircle();
                    MyApp.getInstance().clearCommunityCache();
                    MyApp.getInstance().clearAllUModel();
                    MyApp.getCache().put("login_user", "");
                    MyApp.setUser(null);
                    ConfigModel model = MyApp.getInstance().getLocalConfig();
                    // A missing local config is skipped; otherwise its push flag is reset and
                    // saved back.
                    if (model != null) {
                        model.setHasJpush(false);
                        MyApp.getInstance().setLocalConfig(model);
                    }
                    MyApp.hxSDKHelper.clearAllFriends();
                    DbOpenHelper.getInstance(activity).closeDB();

                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                } else {
                    T.ShortToast(object.getString("msg"));
                }
            }
        });
    }
}
