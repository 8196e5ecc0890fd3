/*
 * Shows a single failed circle-creation notice built from extras of the launching Intent. init
 * copies the extras into fields and only then calls initView, which reads those fields to fill the
 * views. setColor tints the circle name and the reason label. The back area closes the screen.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationFailEstablishCircleActivity extends BaseActivity implements View.OnClickListener {
    private String name;
    private String headicon;
    private String handle_name;
    private String nickname;
    private String circle_type_name;
    private String content;
    private long birth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_model);
        init();
    }

    private void init() {
        Intent data = getIntent();

        name = data.getStringExtra("name");
        headicon = data.getStringExtra("headicon");
        handle_name = data.getStringExtra("handle_name");

        nickname = data.getStringExtra("nickname");
        circle_type_name = data.getStringExtra("circle_type_name");
        content = data.getStringExtra("content");
        // A missing birth extra defaults to 0, which then goes through the same formatting as any
        // other timestamp.
        birth = data.getLongExtra("birth", 0);

        initView();

    }

    /**
     * 设置字符串、变颜色
     *
     * @param allContent text to show
     * @param tv_content view that receives the text
     * @param regex      word to highlight
     */
    private void setColor(String allContent, TextView tv_content, String regex) {
        // Quoting makes the word match literally, and every occurrence is tinted.
        Pattern p = Pattern.compile(Pattern.quote(regex));
        Matcher m = p.matcher(allContent);

        // The builder starts from the plain string, so any spans already on the view are replaced;
        // each view here receives only one call.
        SpannableStringBuilder ssb = new SpannableStringBuilder(allContent);
        while (m.find()) {
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color4)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_content.setText(ssb);
    }

    private void initView() {
        RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
        iv_back.setOnClickListener(this);

        RelativeLayout rl_look_circle = (RelativeLayout) findViewById(R.id.rl_look_circle);
        rl_look_circle.setOnClickListener(this);

        SelsaVanTextView tv_title = (SelsaVanTextView) findViewById(R.id.tv_title);
        tv_title.setText("申请创建圈子失败");

        CircularImage ci_headcon = (CircularImage) findViewById(R.id.ci_headcon);
        // The headicon extra goes to the image loader as given, without the URL parsing used by
        // the list screen.
        MyApp.getCCBmp().display(ci_headcon, headicon);

        SelsaVanTextView tv_circle_name = (SelsaVanTextView) findViewById(R.id.tv_circle_name);
        tv_circle_name.setText(name);

        SelsaVanTextView tv_deal_people = (SelsaVanTextView) findViewById(R.id.tv_deal_people);
        tv_deal_people.setText("申请创建" + name + "圈子失败");
        setColor(tv_deal_people.getText().toString(), tv_deal_people, name);

        SelsaVanTextView tv_deal_desc = (SelsaVanTextView) findViewById(R.id.tv_deal_desc);
        tv_deal_desc.setText("拒绝原因:" + content);
        setColor(tv_deal_desc.getText().toString(), tv_deal_desc, "拒绝原因:");


        SelsaVanTextView tv_deal_time = (SelsaVanTextView) findViewById(R.id.tv_deal_time);
        // The timestamp is first formatted to a date string by timeStampToDateNorTime. That string
        // is passed to getAge, and its result is what the time view shows.
        String strBirthString = TimeStampParser.timeStampToDateNorTime(birth);
        String age = TimeStampParser.getAge(strBirthString);
        tv_deal_time.setText(age);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled; it finishes the activity.
        switch (v.getId()) {

            case R.id.rl_back_icon:
                finish();
                break;

        }
    }

}
