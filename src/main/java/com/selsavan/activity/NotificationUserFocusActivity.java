/*
 * Lists follow and unfollow notifications for the current user, read page by page from MyApp's
 * stored child messages for a single message id. initData loads the first page and replaces
 * msgList, while LoadMoreData appends the next page. Both hand the shared list to MyNotifyAdapter
 * and then, after a 200 ms delay on a worker thread, stop the XListView spinner on the UI thread
 * and decide whether load-more stays enabled. The offset num is advanced only in that delayed
 * step, and only when a full page of pageCount rows came back. Each row shows the nickname in a
 * highlight color, the message content and a relative time.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.model.JChildMessage;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户被关注通知
 *
 *
 */
public class NotificationUserFocusActivity extends BaseActivity implements View.OnClickListener{

    private XListView xlv_notify;
    private MyNotifyAdapter adapter;
    /**
     * Both load paths share this list, and the adapter holds it by reference: initData replaces it
     * and LoadMoreData appends to it.
     */
    private List<JChildMessage> msgList;
    /**
     * num is the offset of the next page to request. pageCount is the page size, and also the
     * threshold that tells a full page (more may follow) from the last one.
     */
    private int num,pageCount = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        init();
    }

    private void init(){
        initView();
        initData();
    }

    private void initView(){
        RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
        iv_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("用户关注通知");
        adapter = new MyNotifyAdapter();
        xlv_notify = (XListView) findViewById(R.id.xlv_notify);
        // Load-more starts off and is turned on only after a load returns a full page.
        xlv_notify.setPullRefreshEnable(true);
        xlv_notify.setPullLoadEnable(false);
        xlv_notify.autoRefresh();
        // Pull-to-refresh restarts from offset 0, while pulling up at the end fetches the page at
        // the current num.
        xlv_notify.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                LoadMoreData();
            }
        });
    }

    /**
     * Appends the page at offset num to msgList, or uses the page as the list if nothing has
     * loaded yet. A null result leaves the list as it is, but the adapter is still refreshed.
     */
    private void LoadMoreData(){
        int [] msgids = new int[] {17};
        final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(msgids, num, pageCount);
        if(datas!=null) {
            if(msgList == null) msgList = datas;
            else msgList.addAll(datas);
        }
        adapter.setMsgs(msgList);
        adapter.notifyDataSetChanged();
        // Waits 200 ms before stopping the footer. UI calls go back through runOnUiThread because
        // this runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xlv_notify.stopLoadMore();
                        // Example: num is 20 and 20 rows come back, so num becomes 40 and
                        // load-more stays on. If 7 come back instead, num stays 20 and load-more
                        // turns off.
                        if(datas != null && datas.size() >= pageCount) {
                            num += pageCount;
                            xlv_notify.setPullLoadEnable(true);
                        } else {
                            xlv_notify.setPullLoadEnable(false);
                        }

                    }
                });
            }
        }).start();
    }

    private void initData(){
        //加载通知信息
        int[] msgIds = new int[] {17};
        // Resets the offset so a refresh always starts from the first page.
        num = 0;
        List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(msgIds, num, pageCount);
        // A null result keeps the previously shown list rather than clearing it.
        if(datas!=null) msgList = datas;
        adapter.setMsgs(msgList);
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xlv_notify.stopRefresh();
                        // Judged by the whole list, which after a reset holds only the first page,
                        // so a 20-row first page moves num to 20.
                        if(msgList.size() >= pageCount) {
                            num += pageCount;
                            xlv_notify.setPullLoadEnable(true);
                        } else {
                            xlv_notify.setPullLoadEnable(false);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 给指定字段标记颜色
     * @param txt 完整文本
     * @param textView 要标记的控件
     * @param ch 要标记的关键词
     */
    private void setColor(String txt, TextView textView, String ch) {
        // Quoting makes the keyword match literally, so a nickname containing characters such as a
        // dot or a plus is not read as a regex. Every occurrence gets its own color span.
        Pattern p = Pattern.compile(Pattern.quote(ch));
        Matcher m = p.matcher(txt);
        SpannableStringBuilder style = new SpannableStringBuilder(txt);
        while (m.find()) {
            // Exclusive-exclusive spans do not grow when text is inserted at either edge.
            style.setSpan(
                    new ForegroundColorSpan(NotificationUserFocusActivity.this
                            .getResources().getColor(R.color.font_color4)),
                    m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(style);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_icon:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 通知适配器
     *
     *
     */
    private class MyNotifyAdapter extends BaseAdapter{

        private List<JChildMessage> msgs;

        /**
         * Stores the list by reference, so later addAll calls on msgList show up after
         * notifyDataSetChanged without calling this again.
         */
        public void setMsgs(List<JChildMessage> msgs) {
            this.msgs = msgs;
        }

        @Override
        public int getCount() {
            // An unset list counts as empty, so the list view can be drawn before the first load.
            return msgs == null ? 0 : msgs.size();
        }

        @Override
        public Object getItem(int position) {
            return msgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered. Views are looked up once per inflated row
            // and cached in the ViewHolder tag.
            JChildMessage msg = msgs.get(position);
            ViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_notificatation, parent, false);
                viewHolder.ci_headcon = (CircularImage) convertView.findViewById(R.id.ci_headcon);
                viewHolder.tv_handle = (SelsaVanTextView) convertView.findViewById(R.id.tv_handle);
                viewHolder.tv_result = (SelsaVanTextView) convertView.findViewById(R.id.tv_result);
                viewHolder.tv_time = (SelsaVanTextView) convertView.findViewById(R.id.tv_time);
                viewHolder.rl_activity_info = (RelativeLayout) convertView.findViewById(R.id.rl_activity_info);
                viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.tv_title = (SelsaVanTextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Relation 0 and 1 choose the unfollow or the follow wording after the nickname.
            if(msg.getRelation() == 0){
                viewHolder.tv_handle.setText(msg.getNickname() + " 取消关注");
            } else if(msg.getRelation() == 1){
                viewHolder.tv_handle.setText(msg.getNickname() + " 关注你");
            }
            // Clears the old image first so a recycled row does not keep showing the previous
            // user's avatar while the new one loads.
            viewHolder.ci_headcon.setImageDrawable(null);
            MyApp.getCCBmp().display(viewHolder.ci_headcon, msg.getHeadicon());
            // Must run after the handle text is set, because it reads that text back and sets it
            // again with the nickname colored.
            setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getNickname());
            viewHolder.tv_result.setText(msg.getContent());
            // birth is the message timestamp, turned into a date description by TimeStampParser.
            viewHolder.tv_time.setText(TimeStampParser.getDateDesc(msg.getBirth()));
            return convertView;
        }
    }

    /**
     * Holds the child views of one inflated row so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        public CircularImage ci_headcon;
        public SelsaVanTextView tv_handle,tv_title,tv_result,tv_time;
        public RelativeLayout rl_activity_info;
        public ImageView iv_pic;
    }
}
