/*
 * Shows community notifications for six message ids in a pull-to-refresh list with paging. A
 * pull-to-refresh runs initData, which resets the offset and replaces the list; autoRefresh also
 * triggers it once at startup. A load-more runs LoadMoreData, which appends the next page at the
 * current offset. Both read the page from MyApp on the calling thread, then use a worker thread
 * that waits briefly and posts back to the UI thread, where the list indicator stops and the
 * adapter updates. The adapter picks an avatar or a logo and the action wording per message id,
 * and setColor tints names and labels inside the row text.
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
import com.selsavan.dialog.MoreSelsaVanBoardDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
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

/**
 * Notification 通知里面社区信息界面
 * 显示加入、移出、拒绝等
 */
public class NotificationCommunityInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows on screen. initData replaces this list with the fetched page and LoadMoreData appends
     * to it. The adapter holds this same list object, so a refresh must set it before any
     * load-more runs.
     */
    private List<JChildMessage> msgList;
    private XListView xlv_notify;
    private MyNotifyAdapter adapter;
    /**
     * Offset of the next page. It is reset to 0 on refresh and advanced only when a full page
     * comes back: 20 rows returned moves it from 0 to 20, and the next load-more asks from row 20.
     */
    private int num;
    /**
     * Page size. A page shorter than this is taken as the last one and turns load-more off.
     */
    private int pageCount = 20;
    private MoreSelsaVanBoardDialog clearDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        clearDlg = new MoreSelsaVanBoardDialog(this, new SelsaVanMsgListener() {
            @Override
            public void retuenResult(Object object, boolean flag) {

            }
        });
        // The more-operation button only shows the dialog built above.
        findViewById(R.id.iv_more_operation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDlg.show();
            }
        });


        init();
    }


    private void init() {
        initView();
    }

    private void initView() {
        RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
        iv_back.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("社区信息通知");

        adapter = new MyNotifyAdapter();
        xlv_notify = (XListView) findViewById(R.id.xlv_notify);
        xlv_notify.setAdapter(adapter);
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
        xlv_notify.setPullRefreshEnable(true);
        // Load-more stays off until a refresh returns a full page.
        xlv_notify.setPullLoadEnable(false);
        // autoRefresh calls onRefresh, so the first page is loaded through initData.
        xlv_notify.autoRefresh();
    }

    /**
     * 加载更多数据
     */
    private void LoadMoreData() {
        // message ids shown on this screen
        final int[] ids = new int[]{80, 81, 150, 87, 88, 153};

        // The query runs on the UI thread before the worker starts. The worker only waits 200 ms
        // and then posts the result back, so stopLoadMore and all list changes run on the UI
        // thread.
        final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(ids, num, pageCount);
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
                        // A null result leaves the list and the offset unchanged; only the
                        // load-more indicator is ended.
                        if (datas != null) {
                            // Appending to msgList also changes the adapter's list, since it is
                            // the same object, and setMsgs then calls notifyDataSetChanged.
                            // Example: a first page of 20 rows followed by 7 more gives 27 rows,
                            // leaves num at 20 and disables load-more.
                            msgList.addAll(datas);
                            adapter.setMsgs(msgList);
                            if (datas.size() >= pageCount) {
                                num += datas.size();
                                xlv_notify.setPullLoadEnable(true);
                            } else {
                                xlv_notify.setPullLoadEnable(false);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void initData() {
        // message ids shown on this screen
        final int[] ids = new int[]{80, 81, 150, 87, 88, 153};
        // Refresh always restarts from offset 0, so after it load-more continues right after the
        // first page.
        num = 0;
        final List<JChildMessage> datas = MyApp.getInstance().getChildMessagesByMsgIds(ids, num, pageCount);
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
                            if (datas.size() >= pageCount) {
                                // For a full first page, e.g. 20 rows, num becomes 20 and
                                // load-more is enabled; a shorter page keeps num at 0 and
                                // load-more off.
                                num += datas.size();
                                xlv_notify.setPullLoadEnable(true);
                            } else {
                                xlv_notify.setPullLoadEnable(false);
                            }
                            // The fetched list replaces the old one instead of being merged, so
                            // pages loaded earlier are dropped.
                            msgList = datas;
                            adapter.setMsgs(msgList);
                        }
                    }
                });
            }
        }).start();


    }

    /**
     * 设置字符串、group里面指定单词变颜色
     *
     * @param allContent text to show
     * @param tv_content view that receives the text
     * @param regex      word to highlight
     */
    private void setColor(String allContent, TextView tv_content, String regex) {
        // If the text or the word is null, the view is left as it is.
        if (allContent != null && regex != null) {
            // Quoting makes the word match literally, so characters such as '.' or '(' in a name
            // are not read as pattern syntax. Every occurrence receives the colour span.
            Pattern p = Pattern.compile(Pattern.quote(regex));
            Matcher m = p.matcher(allContent);

            // When the view already shows the same text, the builder starts from the view's
            // spanned text, so earlier highlights are kept. Rows call this twice on one view: for
            // "nickname ... name" the first call tints the nickname, and the second keeps that
            // span and adds one on the name.
            SpannableStringBuilder ssb = new SpannableStringBuilder(allContent.equals(tv_content.getText().toString()) ? tv_content.getText() : allContent);
            while (m.find()) {
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color4)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_content.setText(ssb);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back area has an action here; it closes the screen.
        switch (v.getId()) {

            case R.id.rl_back_icon:
                finish();
                break;

        }
    }

    /**
     * Starts with an empty list, so getCount returns 0 before the first page arrives. getItem and
     * getView index whatever list setMsgs last supplied.
     */
    private class MyNotifyAdapter extends BaseAdapter {
        private List<JChildMessage> msgs = new ArrayList<JChildMessage>();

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
            // The row position is used as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JChildMessage msg = msgs.get(position);
            ViewHolder viewHolder = null;
            // Rows are recycled. A new row is inflated and its children are looked up once, then
            // kept in a ViewHolder stored as the view's tag for later reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(
                        NotificationCommunityInfoActivity.this,
                        R.layout.item_notificatation, null);
                viewHolder.llItem = (LinearLayout) convertView
                        .findViewById(R.id.ll_item);
                viewHolder.rlHeadIcon = (RelativeLayout) convertView
                        .findViewById(R.id.rl_headicon_id);
                viewHolder.logoIv = (ImageView) convertView
                        .findViewById(R.id.logo_iv_id);
                viewHolder.ci_headcon = (CircularImage) convertView
                        .findViewById(R.id.ci_headcon);
                viewHolder.tv_handle = (SelsaVanTextView) convertView
                        .findViewById(R.id.tv_handle);
                viewHolder.tv_result = (SelsaVanTextView) convertView
                        .findViewById(R.id.tv_result);
                viewHolder.tv_time = (SelsaVanTextView) convertView
                        .findViewById(R.id.tv_time);
                viewHolder.rl_activity_info = (RelativeLayout) convertView
                        .findViewById(R.id.rl_activity_info);
                viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.tv_title = (SelsaVanTextView) convertView.findViewById(R.id.tv_title);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.llItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                }
            });

            // 80, 81, 150: action by a community admin (avatar shown)
            // 87, 88, 153: action by the system (logo shown)
            viewHolder.rlHeadIcon.setBackgroundResource(0);
            // Each case sets avatar and logo visibility itself, because a recycled row may come
            // from the other kind; the background reset just above clears the ring that logo rows
            // add. Ids 80, 81 and 150 show the sender's avatar and nickname, while 87, 88 and 153
            // show the logo and a fixed sender label. 150 and 153 put a refusal-reason label
            // before the content instead of the description label.
            switch (msg.getMsgid()) {
                case 80:
                    viewHolder.ci_headcon.setVisibility(android.view.View.VISIBLE);
                    viewHolder.logoIv.setVisibility(android.view.View.GONE);
                    // Without a headicon the avatar view is hidden, leaving the head area empty.
                    if (msg.getHeadicon() != null) {
                        // The avatar URL is built by OssFileUrlParser from the stored headicon
                        // before the image loader displays it.
                        String url = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
                        MyApp.getCCBmp().display(viewHolder.ci_headcon, url);
                    } else {
                        viewHolder.ci_headcon.setVisibility(android.view.View.GONE);
                    }
                    viewHolder.tv_handle.setText(msg.getNickname() + " 同意您加入 " + msg.getName());
                    // The nickname and then the community name are tinted in the same view; this
                    // works because setColor keeps the first span when the text is unchanged.
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getNickname());
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getName());
                    viewHolder.tv_result.setText("社区描述:" + msg.getContent());
                    setColor(viewHolder.tv_result.getText().toString(), viewHolder.tv_result, "社区描述:");
                    viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
                    break;
                case 81:
                    viewHolder.ci_headcon.setVisibility(android.view.View.VISIBLE);
                    viewHolder.logoIv.setVisibility(android.view.View.GONE);
                    if (msg.getHeadicon() != null) {
                        String url = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
                        MyApp.getCCBmp().display(viewHolder.ci_headcon, url);
                    } else {
                        viewHolder.ci_headcon.setVisibility(android.view.View.GONE);
                    }
                    viewHolder.tv_handle.setText(msg.getNickname() + " 将您移出 " + msg.getName());
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getNickname());
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getName());
                    viewHolder.tv_result.setText("社区描述:" + msg.getContent());
                    setColor(viewHolder.tv_result.getText().toString(), viewHolder.tv_result, "社区描述:");
                    viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
                    break;
                case 87:
                    viewHolder.ci_headcon.setVisibility(android.view.View.GONE);
                    viewHolder.logoIv.setVisibility(android.view.View.VISIBLE);
                    // Only logo rows get the ring background; the reset before the switch removes
                    // it from other rows.
                    viewHolder.rlHeadIcon.setBackgroundResource(R.drawable.circle_light_white_stroke);

                    viewHolder.tv_handle.setText("selsavan 同意您加入 " + msg.getName());
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, "selsavan");
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getName());
                    viewHolder.tv_result.setText("社区描述:" + msg.getContent());
                    setColor(viewHolder.tv_result.getText().toString(), viewHolder.tv_result, "社区描述:");
                    viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
                    break;
                case 88:
                    viewHolder.ci_headcon.setVisibility(android.view.View.GONE);
                    viewHolder.logoIv.setVisibility(android.view.View.VISIBLE);
                    viewHolder.rlHeadIcon.setBackgroundResource(R.drawable.circle_light_white_stroke);

                    viewHolder.tv_handle.setText("selsavan 将您移出 " + msg.getName());
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, "selsavan");
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getName());
                    viewHolder.tv_result.setText("社区描述:" + msg.getContent());
                    setColor(viewHolder.tv_result.getText().toString(), viewHolder.tv_result, "社区描述:");
                    viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
                    break;
                case 150:
                    viewHolder.ci_headcon.setVisibility(android.view.View.VISIBLE);
                    viewHolder.logoIv.setVisibility(android.view.View.GONE);

                    if (msg.getHeadicon() != null) {
                        String url = OssFileUrlParser.parseOssFileUrl(msg.getHeadicon(), 80, 80);
                        MyApp.getCCBmp().display(viewHolder.ci_headcon, url);
                    } else {
                        viewHolder.ci_headcon.setVisibility(android.view.View.GONE);
                    }
                    viewHolder.tv_handle.setText(msg.getNickname() + " 拒绝您加入 " + msg.getName());
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getNickname());
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getName());
                    viewHolder.tv_result.setText("拒绝原因:" + msg.getContent());
                    setColor(viewHolder.tv_result.getText().toString(), viewHolder.tv_result, "拒绝原因:");
                    viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));

                    break;
                case 153:
                    viewHolder.ci_headcon.setVisibility(android.view.View.GONE);
                    viewHolder.logoIv.setVisibility(android.view.View.VISIBLE);
                    viewHolder.rlHeadIcon.setBackgroundResource(R.drawable.circle_light_white_stroke);

                    viewHolder.tv_handle.setText("selsavan 拒绝您加入 " + msg.getName());
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, "selsavan");
                    setColor(viewHolder.tv_handle.getText().toString(), viewHolder.tv_handle, msg.getName());
                    viewHolder.tv_result.setText("拒绝原因:" + msg.getContent());
                    setColor(viewHolder.tv_result.getText().toString(), viewHolder.tv_result, "拒绝原因:");
                    viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(msg.getCreate_time()));
                    break;
            }

            return convertView;
        }
    }

    /**
     * Child views of one inflated row, looked up once and stored as that row's tag.
     */
    private class ViewHolder {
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

}
