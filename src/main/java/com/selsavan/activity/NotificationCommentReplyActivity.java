/*
 * Lists comment-reply notifications in a pull-to-refresh list. initView connects the XListView so
 * that onRefresh calls initData and onLoadMore calls LoadMoreData, then calls autoRefresh so the
 * first page loads at start. Both loaders read up to pageCount messages with id 7 from MyApp,
 * starting at offset num. A worker thread then waits 200 ms and posts the result to the UI thread,
 * where msgList is replaced or extended and handed to MyNotifyAdapter. num and the load-more
 * switch change only in those posted blocks: a full page enables loading the next page, and a
 * short page turns it off.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.model.JChildMessage;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationCommentReplyActivity extends BaseActivity implements View.OnClickListener  {
    private XListView xlv_notify;
    /**
     * Page size; a returned page of this many or more is taken as a sign that more data may exist.
     */
    private int pageCount=20;
    /**
     * Offset of the next page; a refresh resets it to 0 and each full page advances it, so after
     * two full pages it is 40.
     */
    private int num;
    /**
     * A refresh replaces this list and a load-more appends to it; the adapter holds the same
     * object.
     */
    private List<JChildMessage> msgList;
    private MyNotifyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initView();
    }

    private void initView() {
        //返回
        RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
        iv_back.setOnClickListener(this);
        //加标题
        TextView tv_tittle = (TextView) findViewById(R.id.tv_title);
        tv_tittle.setText("评论回复通知");

        adapter =new MyNotifyAdapter();
        xlv_notify= (XListView) findViewById(R.id.xlv_notify);
        xlv_notify.setAdapter(adapter);
        //给xlv_notify设置出发事件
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
        xlv_notify.setPullRefreshEnable(true);//设置可以刷新
        // Load-more stays off until a refresh returns a full page.
        xlv_notify.setPullLoadEnable(false);//暂时不能加载
        // Starts a refresh without a user pull, so initData runs as soon as the screen opens.
        xlv_notify.autoRefresh();
    }

    /**
     * Fetches the page at offset num on the calling thread; only the UI update is delayed and
     * posted back. The results are appended to msgList, so a refresh must already have set
     * msgList.
     */
    private  void  LoadMoreData(){
        int[] msgIds={7};
        final   List<JChildMessage> datas=MyApp.getInstance().getChildMessagesByMsgIds(msgIds,num,pageCount);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 200 ms pause only delays the UI update; an interruption prints the trace
                    // and the update still goes ahead.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the footer spinner first, so it ends even when datas is null.
                        xlv_notify.stopLoadMore();
                        if (datas != null) {
                            msgList.addAll(datas);
                            adapter.setMsgs(msgList);
                            // A short page marks the end of the data: 13 items against a page size
                            // of 20 turn load-more off and leave num unchanged.
                            if (datas.size() >= pageCount) {
                                num += datas.size();
                                xlv_notify.setPullLoadEnable(true);
                            } else {
                                xlv_notify.setPullLoadEnable(false);//不能加载更多
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void initData(){
        int[] msgIds={7};
        // Resets the offset before the query so that a refresh always reads the first page.
        num=0;
        final   List<JChildMessage> datas=MyApp.getInstance().getChildMessagesByMsgIds(msgIds,num,pageCount);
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
                        if (datas != null) {
                            // A refresh replaces the list instead of appending, which drops any
                            // pages loaded earlier.
                            msgList = datas;
                            adapter.setMsgs(msgList);
                            if (datas.size() >= pageCount) {
                                // num was just reset to 0, so a full first page sets it to 20, the
                                // offset of the next page.
                                num += datas.size();
                                xlv_notify.setPullLoadEnable(true);
                            } else {
                                xlv_notify.setPullLoadEnable(false);//不能加载更多
                            }
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Uses the same literal-match tinting as the manager notice; here it colors the replier's
     * nickname at every place it appears in the line, including inside the reply content.
     */
    private void setColor(String text,TextView tv,String textKey){
        Pattern pattern = Pattern.compile(Pattern.quote(textKey));
        Matcher matcher = pattern.matcher(text);
        SpannableStringBuilder builder=new SpannableStringBuilder(text);
        while(matcher.find())
        {
            ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.font_color4));
            builder.setSpan(colorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(builder);

    }

    /**
     * Shows the list given to setMsgs; getCount returns 0 while that list is null.
     */
    private class MyNotifyAdapter  extends BaseAdapter{
        private  List<JChildMessage> msgs= new ArrayList();

        /**
         * Stores the reference rather than a copy, so a later addAll on msgList shows up once
         * notifyDataSetChanged runs.
         */
        public void setMsgs(List<JChildMessage> msgs) {
            this.msgs = msgs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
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
            // Every field is rebound on each call because convertView may be recycled from another
            // position.
            JChildMessage msg = msgs.get(position);
            ViewHolder viewHolder;
            // Views are looked up once for each inflated row, and the holder is kept in the row's
            // tag for reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView=View.inflate(NotificationCommentReplyActivity.this,R.layout.item_notificatation,null);
                viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
                viewHolder.rlHeadIcon = (RelativeLayout) convertView.findViewById(R.id.rl_headicon_id);
                viewHolder.logoIv = (ImageView) convertView.findViewById(R.id.logo_iv_id);
                viewHolder.ci_headcon = (CircularImage) convertView.findViewById(R.id.ci_headcon);
                viewHolder.tv_handle = (SelsaVanTextView) convertView.findViewById(R.id.tv_handle);
                viewHolder.tv_result = (SelsaVanTextView) convertView.findViewById(R.id.tv_result);
                viewHolder.tv_time = (SelsaVanTextView) convertView.findViewById(R.id.tv_time);
                viewHolder.rl_activity_info= (RelativeLayout) convertView.findViewById(R.id.rl_activity_info);
                viewHolder.iv_pic= (ImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.tv_title= (SelsaVanTextView) convertView.findViewById(R.id.tv_title);


                
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // For this notification type the round avatar is always shown and the logo hidden.
            viewHolder.ci_headcon.setVisibility(View.VISIBLE);
            viewHolder.logoIv.setVisibility(View.GONE);
            if(msg.getHeadicon()!=null)
            {
                String headIcon = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
                MyApp.getCCBmp().display(viewHolder.ci_headcon, headIcon);
            }else{
                // Clearing the image keeps a recycled row from showing the previous message's
                // avatar.
                viewHolder.ci_headcon.setImageDrawable(null);
            }
            // A non-zero reply_user_id means the reply was aimed at another user, so that user's
            // nickname is named; otherwise the text says the reply was to you.
            if(msg.getReply_user_id()!=0){
                viewHolder.tv_handle.setText(msg.getNickname()+"回复了"+msg.getReply_nickname()+":"+msg.getContent());
                setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle,
                        msg.getNickname());
            }else{
                viewHolder.tv_handle.setText(msg.getNickname()+"回复了你:"+msg.getContent());
                setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle,
                        msg.getNickname());
            }
            // The result line is hidden and the info block with picture and title is shown for
            // every row here.
            viewHolder.tv_result.setVisibility(View.GONE);
            // The creation time is shown as the description from TimeStampParser, not as a raw
            // value.
            viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
            viewHolder.rl_activity_info.setVisibility(View.VISIBLE);
            if(msg.getImg()!=null)
            {
                String img = OssFileUrlParser.parseOssFileUrl(msg.getImg(), 80, 80);
                MyApp.getCCBmp().display(viewHolder.iv_pic, img);
            }else{
                // Cleared for the same recycling reason as the avatar.
                viewHolder.iv_pic.setImageDrawable(null);
            }
            viewHolder.tv_title.setText(msg.getTitle());
            return convertView;
        }
    }
    /**
     * Holds the views of one inflated row so getView can rebind them without searching the layout
     * again.
     */
    private class ViewHolder{

        LinearLayout llItem;
        RelativeLayout rlHeadIcon;
        ImageView logoIv;
        CircularImage ci_headcon;
        SelsaVanTextView tv_handle;
        SelsaVanTextView tv_result;
        SelsaVanTextView tv_time;
        RelativeLayout rl_activity_info;
        ImageView iv_pic;
        SelsaVanTextView tv_title;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back row is handled here; it closes the screen.
            case R.id.rl_back_icon:
                finish();
                break;
            default:break;
        }
    }
}
