/*
 * Lets a user apply to join the circle passed in the intent. Depending on the "showType" extra, it
 * asks for either a password or an application message, then posts the request and returns a
 * result to the caller. onCreate shows only the matching input row, and the header's right button
 * runs submit. submit reads and checks that row, then hands off to post. post always sends the
 * circle id with both the message and password keys. A reply with code 0 ends in setResult, which
 * closes the activity with result code 1.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.model.Circle;
import com.selsavan.tools.T;

public class CircleJoinActivity extends BaseActivity {
    private TextView tvWorknum;
    /**
     * Rebuilt by showCount on every edit; holds the styled counter text.
     */
    private SpannableString ss;

    private Circle circle;
    /**
     * Both default to empty, so post always sends these keys; submit overwrites only the one that
     * matches showType.
     */
    private String examineMsg = "";
    private String password = "";
    private String showType;
    private RelativeLayout rlPassword;
    private RelativeLayout rlDesc;

    private EditText etExamineMsg;
    private EditText etPassword;
    private LoadProgressDialog loadDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_circle_join_activity);
        rlPassword = (RelativeLayout) findViewById(R.id.rl_password);
        rlDesc = (RelativeLayout) findViewById(R.id.rl_desc);
        // If showType is null or neither of the two known values, no input row is shown and submit
        // posts with both fields empty.
        showType = this.getIntent().getStringExtra("showType");
        // circle must be present: initView2 reads its tips and post reads its id.
        circle = (Circle) this.getIntent().getSerializableExtra("circle");
        if (showType != null) {
            if (showType.equals("password")) {
                rlPassword.setVisibility(View.VISIBLE);
                initView1();
            } else if (showType.equals("examineMsg")) {
                rlDesc.setVisibility(View.VISIBLE);
                initView2();
            }
        }
        findViewById(R.id.tv_head_right)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Submission only goes ahead when the app-level member check passes for
                        // this activity.
                        if (MyApp.getInstance().verificateCommunityMembers(CircleJoinActivity.this)) {
                            submit();
                        }
                    }
                });
        findViewById(R.id.rl_back_icon)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        loadDlg = new LoadProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only called in password mode, so etPassword stays null otherwise; submit reads it only under
     * the same showType check.
     */
    private void initView1() {
        etPassword = (EditText) findViewById(R.id.et_password);
    }

    private void initView2() {
        etExamineMsg = (EditText) findViewById(R.id.et_examine_msg);
        etExamineMsg.setHint(circle.getExamine_tips());
        tvWorknum = (TextView) findViewById(R.id.tv_worknum);
        // Caps the message at 30 characters and starts the counter at " 0/30"; the 30 here matches
        // the fixed "/30" text built in showCount.
        LimitWordNum(etExamineMsg, 30);
        showCount(0);
    }

    private void submit() {
        if (showType != null) {
            if (showType.equals("password")) {
                password = etPassword.getText().toString().trim();
                // The value is trimmed, so whitespace-only input also stops here and nothing is
                // posted; message mode has no such check and may send an empty message.
                if (password.equals("")) {
                    T.ShortToast("请输入密码");
                    return;
                }
            } else if (showType.equals("examineMsg")) {
                examineMsg = etExamineMsg.getText().toString().trim();
            }
        }
        post();
    }

    private void post() {
        AjaxParams params = new AjaxParams();
        params.put("circle_id", String.valueOf(circle.getCircle_id()));
        params.put("examine_msg", examineMsg);
        params.put("password", password);
        // The dialog is shown before the request and dismissed in both callbacks.
        loadDlg.setMessage("正在提交申请...");
        loadDlg.show();
        MyApp.getApiClient().post("http://app.bookcircle.example/AppServer/circle/joinCircle", params,
                new BaseAjaxCallBack<String>() {

                    @Override
                    protected void onMySuccess(String result) {
                        loadDlg.dismiss();
                        // Any code other than 0 shows the server's msg and leaves the screen open,
                        // so the user can try again.
                        JSONObject jsonResult = JSON.parseObject(result);
                        int code = jsonResult.getIntValue("code");
                        if (code == 0) {
                            T.ShortToast("申请成功");
                            setResult();
                        } else {
                            String msg = jsonResult.getString("msg");
                            T.ShortToast(msg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        loadDlg.dismiss();
                        // A fixed network message is shown; errorNo and strMsg are not used.
                        String msg = "网络信号不给力，请您稍后再试";
                        T.ShortToast(msg);
                    }
                });
    }

    /**
     * Builds the counter so the count always fills the first two characters: a one-digit count
     * gets a leading space, so 7 gives " 7/30" and 12 gives "12/30". The spans style characters
     * 0–2 (the count) at 14dp in one colour and 2–5 ("/30") at 10dp in another. These fixed ranges
     * assume the five-character form these branches produce for counts below 100.
     */
    public void showCount(int length) {
        if (length == 0) {
            ss = new SpannableString(" 0/30");
        } else {
            int ten = length / 10;
            if (ten == 0) {
                ss = new SpannableString(" " + length + "/30");
            } else {
                ss = new SpannableString(length + "/30");
            }
        }
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color2)), 2, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(14, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.deep_bule_color)), 0, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(10, true), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvWorknum.setText(ss);
    }

    /**
     * Attaches a watcher that refreshes the counter after every edit and trims the text when it
     * goes past num characters.
     */
    public void LimitWordNum(final EditText editText, final int num) {
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                private int selectionStart;
                private int selectionEnd;
                private CharSequence temp;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // temp keeps the sequence handed in before the change; afterTextChanged both
                    // compares and displays its length.
                    temp = s;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    selectionStart = editText.getSelectionStart();
                    selectionEnd = editText.getSelectionEnd();
                    // When over the limit, deletes from one before the selection start up to the
                    // selection end (the character before a collapsed caret). It then writes the
                    // text back, and that setText runs this watcher again.
                    if (temp.length() > num) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        editText.setText(s);
                        editText.setSelection(tempSelection);
                    }
                    showCount(temp.length());
                }
            });
        }
    }

    /**
     * Reports success to the caller with result code 1 and an "activityClass" extra naming this
     * activity, then closes it.
     */
    private void setResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("activityClass", "CircleJoinActivity");
        intent.putExtras(bundle); // 这里是你向上一个Activity传递的数据
        this.setResult(1, intent);
        finish();
    }
}
