/*
 * Lets a circle manager view and change the circle's join rules and visibility, and open the
 * screens for editing circle details and posting permissions. onCreate binds views and listeners,
 * then loads the current settings through initValue, which fills the integer flags, text fields
 * and toggles. The toggle and option listeners keep joinNeedAudit, joinNeedPsw and is_private in
 * step with the screen, and checkEvent makes audit and password mutually exclusive. The submit
 * button validates the active option's text, and commint posts all flags and closes the activity
 * whatever the reply. A successful edit in the circle-info screen is passed further up with result
 * code 1.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.tools.T;
import com.zcw.togglebutton.ToggleButton;

public class CircleManageActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout ivBackIcon;
    private RelativeLayout rlChatPostPermissionSetting;
    private RelativeLayout rlModifyCircleInfo;

    private TextView et_data_commint;

    private ToggleButton tbJoinNeedAudit;
    private ToggleButton tbNotMemberCanView;

    private EditText etAuditCondition;
    private EditText etJoinPsw;

    /**
     * Defaults to 0 when the extra is absent; it is sent as-is in every request.
     */
    private long circle_id;
    /**
     * Only the value 3 unlocks the circle-info editor in onClick.
     */
    private int type;

    /**
     * 0/1 flags that mirror the server's is_examine, is_password and is_private; initValue
     * overwrites them once the settings load.
     */
    private int joinNeedAudit = 0;
    private int joinNeedPsw = 0;
    private int is_private = 0;
    private String joinAuditCondition = "";
    private String joinPsw = "";

    private ImageView icon1, icon2;
    private LinearLayout ll_chose, ll_condition, ll_psw;
    private int inputType = 0;// 0--inputCondition,1--inputPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_circle_manage_activity);
        circle_id = getIntent().getLongExtra("circle_id", 0);
        type = getIntent().getIntExtra("type", 0);
        etAuditCondition = (EditText) findViewById(R.id.et_audit_condition);
        etJoinPsw = (EditText) findViewById(R.id.et_join_auth_pwd);
        ivBackIcon = (RelativeLayout) findViewById(R.id.rl_back_icon);
        et_data_commint = (TextView) findViewById(R.id.et_data_commint);
        rlChatPostPermissionSetting = (RelativeLayout) findViewById(R.id.rl_chat_post_permission_setting);
        rlModifyCircleInfo = (RelativeLayout) findViewById(R.id.rl_modify_circle_info);
        tbJoinNeedAudit = (ToggleButton) findViewById(R.id.tb_join_need_audit);
        tbNotMemberCanView = (ToggleButton) findViewById(R.id.tb_not_member_can_view);
        icon1 = (ImageView) findViewById(R.id.iv_icon1);
        icon2 = (ImageView) findViewById(R.id.iv_icon2);
        ll_chose = (LinearLayout) findViewById(R.id.ll_chose);
        ll_condition = (LinearLayout) findViewById(R.id.ll_condition);
        ll_psw = (LinearLayout) findViewById(R.id.ll_psw);
        ivBackIcon.setOnClickListener(this);
        rlChatPostPermissionSetting.setOnClickListener(this);
        rlModifyCircleInfo.setOnClickListener(this);
        et_data_commint.setOnClickListener(this);
        ll_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputType = 0;
                checkEvent();
            }
        });
        ll_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputType = 1;
                checkEvent();
            }
        });

        tbJoinNeedAudit.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Switching on shows both options and reapplies the current inputType, so the last
                // chosen option (audit by default) becomes active. Switching off hides them and
                // clears both flags, so neither text is sent.
                if (on) {
                    ll_chose.setVisibility(View.VISIBLE);
                    checkEvent();
                } else {
                    ll_chose.setVisibility(View.GONE);
                    joinNeedAudit = 0;
                    joinNeedPsw = 0;
                }
            }
        });
        tbNotMemberCanView.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // The toggle means non-members can view, so on maps to is_private 0 and off maps
                // to 1.
                if (on) {
                    is_private = 0;
                    T.ShortToast("已设置成为公开圈子");
                } else {
                    is_private = 1;
                    T.ShortToast("已设置成为私密圈子");
                }
            }
        });
        // Runs last, after every listener is bound, so the loaded values are applied to fully
        // wired views.
        initValue();
    }

    private void initValue() {
        AjaxParams params = new AjaxParams();
        params.put("circle_id", circle_id + "");
        MyApp.getApiClient().post("http://app.bookcircle.example/AppServer/circle/getCircleConfig", params, new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String bodyData) {
                JSONObject obj = JSON.parseObject(bodyData);
                int code = obj.getIntValue("code");
                String msg = obj.getString("msg");
                if (code == 0) {
                    JSONObject data = obj.getJSONObject("data");
                    if (data != null) {
                        joinNeedAudit = data.getIntValue("is_examine");
                        joinNeedPsw = data.getIntValue("is_password");
                        is_private = data.getIntValue("is_private");
                        joinAuditCondition = data.getString("examine_tips");
                        joinPsw = data.getString("password");
                        etAuditCondition.setText(joinAuditCondition);
                        etJoinPsw.setText(joinPsw);
                        if (is_private == 0) tbNotMemberCanView.setToggleOn();
                        else tbNotMemberCanView.setToggleOff();
                        // Either join rule being set counts as the join-approval switch being on.
                        if (joinNeedAudit == 1 || joinNeedPsw == 1) {
                            ll_chose.setVisibility(View.VISIBLE);
                            tbJoinNeedAudit.setToggleOn();
                        } else {
                            ll_chose.setVisibility(View.GONE);
                            tbJoinNeedAudit.setToggleOff();
                        }
                        // These two checks run in order. If the server reports both flags as 1,
                        // the second call wins: inputType ends as 1, joinNeedAudit is reset to 0,
                        // and only the password option stays active.
                        if (joinNeedAudit == 1) {
                            inputType = 0;
                            checkEvent();
                        }
                        if (joinNeedPsw == 1) {
                            inputType = 1;
                            checkEvent();
                        }
                    }
                } else {
                    T.ShortToast(msg);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Shows the HTTP library's message; the screen keeps its default values.
                T.ShortToast(strMsg);
            }
        });

    }

    /**
     * Posts the whole configuration with the current user's id. The tip and password are re-read
     * from their fields and trimmed, and each is sent only for the active option; the inactive one
     * goes as an empty string.
     */
    private void commint() {
        AjaxParams params = new AjaxParams();
        params.put("user_id", MyApp.getUser_2().getUser_id() + "");
        params.put("circle_id", circle_id + "");
        params.put("is_examine", joinNeedAudit + "");
        params.put("is_private", is_private + "");
        params.put("is_password", joinNeedPsw + "");
        params.put("examine_tips", joinNeedAudit == 0 ? "" : etAuditCondition.getText().toString().trim());
        params.put("password", joinNeedPsw == 0 ? "" : etJoinPsw.getText().toString().trim());
        MyApp.getApiClient().post("http://app.bookcircle.example/AppServer/circle/setCircleConfig", params, new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String bodyData) {
                JSONObject obj = JSON.parseObject(bodyData);
                int code = obj.getIntValue("code");
                String msg = obj.getString("msg");
                if (code == 0) {
                    T.ShortToast("设置成功");
                } else {
                    T.ShortToast(msg);
                }
                // Closes on any reply, including a non-zero code after its message is shown.
                finish();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                T.ShortToast(strMsg);
                // A failed request also closes the screen, so unsent edits are lost.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_icon://返回
                this.finish();
                break;
            case R.id.et_data_commint://提交
                // Stored untrimmed here; the checks below trim it, so whitespace-only input is
                // rejected, and commint trims the fields again itself.
                joinAuditCondition = etAuditCondition.getText().toString();
                joinPsw = etJoinPsw.getText().toString();
                // Only the active option's text is required. For example, with joinNeedAudit 1 and
                // an empty condition field, the toast shows and nothing is posted.
                if (joinNeedAudit == 1 && joinAuditCondition.trim().length() == 0) {
                    T.ShortToast("请输入审核条件");
                    return;
                }
                if (joinNeedPsw == 1 && joinPsw.trim().length() == 0) {
                    T.ShortToast("请输入加入圈子的密码");
                    return;
                }
                commint();
                break;
            case R.id.rl_modify_circle_info://修改圈子资料
                // Only type 3 may open the editor; it starts with request code 1, and
                // onActivityResult reacts to its result.
                if (type == 3) {
                    Intent intent = new Intent(CircleManageActivity.this, ModifyCircleInfoActivity.class);
                    intent.putExtra("circle_id", circle_id);
                    startActivityForResult(intent, 1);
                } else {
                    T.ShortToast("您没有修改圈子资料权限");
                }
                break;
            case R.id.rl_chat_post_permission_setting://讨论发言权限设置
                // The posting-permission screen is started without expecting a result.
                Intent intent = new Intent(CircleManageActivity.this, ChatPostPermissionSettingActivity.class);
                intent.putExtra("circle_id", circle_id);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 whose activityClass is "ModifyCircleInfoActivity" is handled. This
        // activity then reports result code 1 naming itself and closes, passing the change up;
        // requestCode is not checked and other results are ignored.
        if (resultCode == 1 && data != null) {
            // Bundle集合读取
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // 根据类型读内容
                String activityClass = bundle.getString("activityClass");
                if (activityClass != null && activityClass.trim().equals("ModifyCircleInfoActivity")) {
                    Intent intent = new Intent();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("activityClass", "CircleManageActivity");
                    intent.putExtras(bundle2); // 这里是你向上一个Activity传递的数据
                    this.setResult(1, intent);
                    CircleManageActivity.this.finish();
                }
            }
        }
    }

    /**
     * Applies the option chosen by inputType: 0 activates the audit condition and 1 activates the
     * password. It swaps the two icons' drawables, shows only the matching text field and sets
     * exactly one of joinNeedAudit and joinNeedPsw to 1. Callers must therefore set inputType
     * before calling.
     */
    private void checkEvent() {
        if (inputType == 0) {
            icon1.setImageResource(R.drawable.dahou_s);
            icon2.setImageResource(R.drawable.dagou);
            etJoinPsw.setVisibility(View.GONE);
            etAuditCondition.setVisibility(View.VISIBLE);
            joinNeedAudit = 1;
            joinNeedPsw = 0;
        } else {
            icon1.setImageResource(R.drawable.dagou);
            icon2.setImageResource(R.drawable.dahou_s);
            etJoinPsw.setVisibility(View.VISIBLE);
            etAuditCondition.setVisibility(View.GONE);
            joinNeedAudit = 0;
            joinNeedPsw = 1;
        }


    }
}
