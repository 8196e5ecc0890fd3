/*
 * Shows who has signed up for an activity, split into a confirmed tab and a waiting tab in a
 * ViewPager, with each tab's count fetched from the getConfirmDetail endpoint. The waiting tab and
 * the tab bar appear only when the logged-in user is the activity's owner; other users see just
 * the confirmed list. A Handler given to PassCheckFragment lets that fragment ask this activity to
 * reload the counts and both fragments' data. A result code of 1 from a launched screen does the
 * same through onActivityResult. Tab styling is kept in step both when a tab header is clicked and
 * when the pager is swiped.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.fragment.PassCheckFragment;
import com.selsavan.fragment.WaitCheckFragment;
import com.selsavan.tools.T;

import java.util.ArrayList;

/**
 * 报名详细
 *
 */
public class PartakeActivity extends EmBaseActivity implements
        View.OnClickListener {
    private RelativeLayout rl_past, rl_wait;
    private ViewPager vp_check_member;
    private ArrayList<Fragment> fragmentList;
    private PassCheckFragment passCheckFragment;
    private WaitCheckFragment waitCheckFragment;
    private TextView pass, wait, tv_pass, tv_wait;
    private View v_pass, v_wait;
    /**
     * Both ids are read from the launching intent and default to 0 when the extra is missing.
     */
    private long activity_id, ower_id;
    /**
     * page is always sent as 0. pagecount is the page size sent with the count request.
     */
    private int page, pagecount = 20;
    /**
     * Highlight and plain text colors for the selected and unselected tab headers.
     */
    private int selectorcolor, normalcolor;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partake);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        activity_id = intent.getLongExtra("activities_id", 0);
        ower_id = intent.getLongExtra("ower_id", 0);
        // Created before initView because PassCheckFragment receives it in its constructor. Any
        // message, whatever its content, reloads the counts and asks both fragments to request
        // their data again.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                initData();
                passCheckFragment.requestData();
                waitCheckFragment.requestData();
            }
        };
        initView();
        initData();

    }


    /**
     * Posts the activity id with page 0 and the page size. On code 0 the confirmed and waiting
     * counts fill the two tab badges; otherwise the server's msg is shown as a toast and the
     * counts are left unchanged.
     */
    private void initData() {
        page = 0;
        String url = "http://app.server.example/AppServer/activity/getConfirmDetail";
        AjaxParams params = new AjaxParams();
        params.put("activity_id", +activity_id + "");
        params.put("page", page + "");
        params.put("pagecount", pagecount + "");
        MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String result) {
                JSONObject obj = JSON.parseObject(result);
                // getIntValue yields 0 for a missing key, so absent counts show as 0.
                int code = obj.getIntValue("code");
                int confirmedCount = obj.getIntValue("confirmedCount");
                int needconfirmCount = obj.getIntValue("needconfirmCount");
                if (code == 0) {
                    tv_pass.setText(confirmedCount + "");
                    tv_wait.setText(needconfirmCount + "");
                } else {
                    String msg = obj.getString("msg");
                    T.ShortToast(msg);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Network failures show a generic retry toast, and the counts keep their previous
                // values.
                T.ShortToast("网络信号不给力，请稍后再试");
            }
        });
    }


    private void initView() {
        selectorcolor = getResources().getColor(R.color.font_color5);
        normalcolor = getResources().getColor(R.color.font_color2);
        RelativeLayout ibt_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
        ibt_back.setOnClickListener(this);
        rl_past = (RelativeLayout) findViewById(R.id.rl_past);
        // The confirmed tab starts selected, matching pager page 0.
        rl_past.setSelected(true);
        rl_past.setOnClickListener(this);
        rl_wait = (RelativeLayout) findViewById(R.id.rl_wait);
        rl_wait.setSelected(false);
        rl_wait.setOnClickListener(this);
        pass = (TextView) findViewById(R.id.pass);
        tv_pass = (TextView) findViewById(R.id.tv_pass);
        v_pass = findViewById(R.id.v_pass);
        wait = (TextView) findViewById(R.id.wait);
        tv_wait = (TextView) findViewById(R.id.tv_wait);
        v_wait = findViewById(R.id.v_wait);
        RelativeLayout rl_choice = (RelativeLayout) findViewById(R.id.rl_choice);
        fragmentList = new ArrayList<Fragment>();
        // Both fragments are always built, so the handler and onActivityResult can call them even
        // when only the first is added to the pager.
        passCheckFragment = new PassCheckFragment(activity_id, ower_id, handler);
        waitCheckFragment = new WaitCheckFragment(activity_id, ower_id);
        fragmentList.add(passCheckFragment);
        // Only when the current user id equals ower_id does the pager get the second page and the
        // tab bar become visible.
        if (MyApp.getInstance().getUserId_2() == ower_id) {
            fragmentList.add(waitCheckFragment);
            rl_choice.setVisibility(View.VISIBLE);
        } else {
            rl_choice.setVisibility(View.GONE);
        }

        vp_check_member = (ViewPager) findViewById(R.id.vp_check_member);
        CheckAdapter adapter = new CheckAdapter(
                getSupportFragmentManager());
        vp_check_member.setAdapter(adapter);
        // Swiping mirrors the header click logic so the header colors follow the page: index 0
        // highlights the confirmed tab, and any other index highlights the waiting tab.
        vp_check_member.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                if (index == 0) {
                    rl_past.setSelected(true);
                    pass.setTextColor(selectorcolor);
                    tv_pass.setTextColor(selectorcolor);
                    v_pass.setBackgroundColor(selectorcolor);
                    rl_wait.setSelected(false);
                    wait.setTextColor(normalcolor);
                    tv_wait.setTextColor(normalcolor);
                    v_wait.setBackgroundColor(Color.TRANSPARENT);

                } else {
                    rl_past.setSelected(false);
                    pass.setTextColor(normalcolor);
                    tv_pass.setTextColor(normalcolor);
                    v_pass.setBackgroundColor(Color.TRANSPARENT);
                    rl_wait.setSelected(true);
                    wait.setTextColor(selectorcolor);
                    tv_wait.setTextColor(selectorcolor);
                    v_wait.setBackgroundColor(selectorcolor);

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 triggers a reload. The request code is not checked here and is passed
        // on unchanged to both fragments.
        switch (resultCode) {
            case 1:
                initData();
                waitCheckFragment.onActivityResult(requestCode, resultCode, data);
                passCheckFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_icon:
                finish();
                break;
            case R.id.rl_past:
                // Does nothing when the tab is already selected, which avoids a redundant page
                // change.
                if (!rl_past.isSelected()) {
                    rl_past.setSelected(true);
                    pass.setTextColor(selectorcolor);
                    tv_pass.setTextColor(selectorcolor);
                    v_pass.setBackgroundColor(selectorcolor);
                    vp_check_member.setCurrentItem(0);
                    rl_wait.setSelected(false);
                    wait.setTextColor(normalcolor);
                    tv_wait.setTextColor(normalcolor);
                    v_wait.setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            case R.id.rl_wait:
                if (!rl_wait.isSelected()) {
                    rl_past.setSelected(false);
                    pass.setTextColor(normalcolor);
                    tv_pass.setTextColor(normalcolor);
                    v_pass.setBackgroundColor(Color.TRANSPARENT);
                    rl_wait.setSelected(true);
                    wait.setTextColor(selectorcolor);
                    tv_wait.setTextColor(selectorcolor);
                    v_wait.setBackgroundColor(selectorcolor);
                    // setCurrentItem also fires onPageSelected, which applies the same styling a
                    // second time.
                    vp_check_member.setCurrentItem(1);
                }
                break;
        }
    }

    /**
     * Serves the prebuilt fragments in list order, so the pager has one page for non-owners and
     * two for the owner.
     */
    private class CheckAdapter extends FragmentPagerAdapter {

        public CheckAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }


        @Override
        public int getCount() {
            return fragmentList.size();
        }


    }
}
