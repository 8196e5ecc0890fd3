/*
 * Shows a friend list fetched from the server as a paged, pull-to-refresh list. onCreate builds
 * the screen in initView and then calls initData, which requests page 0 and replaces the list;
 * LoadMoreData requests the page held in the page field and appends to it. Both callbacks parse
 * the JSON reply and, only when code is 0, use the returned count to decide whether more pages may
 * exist. The activity's datas and the adapter's msgs are the same list object, so a removal made
 * after a friend's detail screen returns shows once the adapter is notified.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.model.DataFriends;
import com.selsavan.model.MineFriendsResponed;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;

public class MineFriendsActivity extends BaseActivity implements View.OnClickListener{
    private String url;
    private RelativeLayout rl_no_fan;
    private TextView tv_desc;
    private XListView xlv_my_fans;
    private FansAdapter adapter;
    /**
     * Friends currently shown; setMsgs hands this same object to the adapter, so adding to or
     * removing from it changes what the list draws after notifyDataSetChanged.
     */
    private ArrayList<DataFriends>  datas;
    private FirstLoadingDialog dialog;
    /**
     * Next page number that load-more will request; a refresh resets it to 0 and each callback
     * advances it only when a full page came back.
     */
    private int page;
    /**
     * Page size sent to the server, also the threshold for treating a reply as a full page that
     * may have more after it.
     */
    private int row=20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);
        init();
    }

    private void init() {
        this.url="http://app.reader.example/AppServer/friend/getFriends";
        initView();
        // initView must run first because the callbacks started here use xlv_my_fans, dialog and
        // adapter, which would still be null otherwise.
        initData();
    }

    private void initData() {
        AjaxParams params = new AjaxParams();
        // A refresh always asks for the first page, whatever value the page field holds.
        params.put("page", 0+"");
        params.put("row", row+"");
        MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>(){

            @Override
            protected void onMySuccess(String t) {
                xlv_my_fans.stopRefresh();
                dialog.dismiss();
                // Page is reset before counting the reply, so a refresh always restarts paging
                // from the beginning.
                page = 0;

                MineFriendsResponed mineFriendsResponed = JSON.parseObject(t, MineFriendsResponed.class);
                int code = mineFriendsResponed.getCode();
                mineFriendsResponed.getMsg();
                if (code==0) {

                    // With row 20, a reply of 20 friends moves page from 0 to 1 and enables
                    // load-more; a reply of 12 leaves page at 0 and disables it, because a short
                    // page is taken to be the last.
                    if (mineFriendsResponed.getData().getFriends().size()>=row) {
                        page++;
                        xlv_my_fans.setPullLoadEnable(true);
                    }else{
                        xlv_my_fans.setPullLoadEnable(false);
                    }

                    // The refresh replaces the list object entirely, dropping any pages appended
                    // earlier.
                    datas = mineFriendsResponed.getData().getFriends();
                    // An empty reply hides the list and shows the empty-state layout with its
                    // message; any other size restores the list.
                    if(datas.size()==0){
                        xlv_my_fans.setVisibility(View.GONE);
                        rl_no_fan.setVisibility(View.VISIBLE);
                        tv_desc.setText("暂无好友");
                    }else{
                        xlv_my_fans.setVisibility(View.VISIBLE);
                        rl_no_fan.setVisibility(View.GONE);
                    }
                    adapter.setMsgs(datas);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Stopping the refresh indicator and dismissing the loading dialog here keeps both
                // from staying on screen when the request fails.
                T.ShortToast("网络信号不给力，请稍后再试");
                xlv_my_fans.stopRefresh();
                dialog.dismiss();
            }

        });

    }

    private void initView() {
        RelativeLayout rl_root = (RelativeLayout) this.findViewById(R.id.rl_root);
        // The dialog is attached to the root layout and stays up until the first request succeeds
        // or fails.
        dialog = new FirstLoadingDialog(this,rl_root);
        dialog.show();
        this.findViewById(R.id.rl_back_icon).setOnClickListener(this);
        ((SelsaVanTextView) this.findViewById(R.id.tv_title)).setText("我的好友");
        ((ImageView) this.findViewById(R.id.iv_more_operation)).setVisibility(View.GONE);
        adapter = new FansAdapter();
        xlv_my_fans = (XListView) this.findViewById(R.id.xlv_my_fans);
        rl_no_fan = (RelativeLayout) this.findViewById(R.id.rl_no_fan);
        tv_desc = (TextView) this.findViewById(R.id.tv_desc);
        xlv_my_fans.setAdapter(adapter);
        xlv_my_fans.setPullRefreshEnable(true);
        // Load-more starts disabled and is switched on only after a full page arrives.
        xlv_my_fans.setPullLoadEnable(false);
        xlv_my_fans.autoRefresh();
        xlv_my_fans.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                LoadMoreData();
            }
        });
        xlv_my_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                Intent intent = new Intent(MineFriendsActivity.this,MsgUserDataActivity.class);
                // List positions run one ahead of datas indices, so a tap at position 3 opens the
                // friend at index 2.
                intent.putExtra("target_user_id", datas.get(position-1).getUser_id());
                intent.putExtra("activityClass", "MineFriendsActivity");
                intent.putExtra("position", position);
                // The position is sent along so that the returned result can say which row to
                // remove.
                startActivityForResult(intent, 1);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch tests resultCode rather than requestCode, so only a detail screen that
        // finishes with result 1 affects the list.
        switch (resultCode) {
            case 1:
                int relation = data.getIntExtra("relation", 0);
                int position = data.getIntExtra("position", 0);
                // Position 0 is skipped because it would map to index -1; it is also the default
                // when the extra is missing, so such a result changes nothing. A relation of 2
                // removes the row at position 3 as datas index 2.
                if (relation==2&&position!=0) {
                    datas.remove(position-1);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Requests the page stored by the last successful reply and appends the result, so it relies
     * on datas already holding earlier pages.
     */
    protected void LoadMoreData() {
        AjaxParams params = new AjaxParams();
        params.put("page", page+"");
        params.put("row", row+"");
        MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>(){

            @Override
            protected void onMySuccess(String t) {
                xlv_my_fans.stopLoadMore();

                MineFriendsResponed mineFriendsResponed = JSON.parseObject(t, MineFriendsResponed.class);
                int code = mineFriendsResponed.getCode();
                mineFriendsResponed.getMsg();
                if (code==0) {
                    // Same rule as a refresh: with page at 1, a reply of 20 moves it to 2 and
                    // keeps load-more on, while a reply of 7 leaves it at 1 and turns load-more
                    // off.
                    if (mineFriendsResponed.getData().getFriends().size()>=row) {
                        page++;
                        xlv_my_fans.setPullLoadEnable(true);
                    }else{
                        xlv_my_fans.setPullLoadEnable(false);
                    }

                    // New friends are appended to the existing list, so rows already shown keep
                    // their positions.
                    datas.addAll(mineFriendsResponed.getData().getFriends());
                    adapter.setMsgs(datas);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                xlv_my_fans.stopLoadMore();
                // Unlike a failed refresh, a failed load-more shows the error message passed to
                // the callback instead of a fixed text.
                T.ShortToast(strMsg);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_icon:
                finish();
                break;
            case R.id.iv_more_operation:
                T.ShortToast("更多操作");
                break;
            default:
                break;
        }
    }

    /**
     * Draws each friend from msgs, which is the same list as the activity's datas once setMsgs has
     * been called.
     */
    private class  FansAdapter extends BaseAdapter {
        ArrayList<DataFriends> msgs ;
        public void setMsgs(ArrayList<DataFriends> datas){
            msgs = datas;
        }
        @Override
        public int getCount() {
            // Before the first successful reply msgs is null, and the count of 0 keeps the list
            // empty instead of reading it.
            return msgs==null? 0:msgs.size();
        }

        @Override
        public Object getItem(int position) {
            return msgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift when a row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder myViewHolder ;
            DataFriends DataFriends = msgs.get(position);
            // Rows are recycled: a new view is inflated and its child views are looked up once,
            // then stored as the tag so later reuse skips the lookups.
            if (convertView==null) {
                myViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_my_fans, null);
                myViewHolder.cv_headcon = (CircularImage) convertView.findViewById(R.id.ci_headcon);
                myViewHolder.tv_user_name = (SelsaVanTextView) convertView.findViewById(R.id.tv_user_name);
                myViewHolder.tv_age = (SelsaVanTextView)convertView.findViewById(R.id.tv_age);
                myViewHolder.iv_age = (ImageView) convertView.findViewById(R.id.iv_age);
                myViewHolder.rl_age = (RelativeLayout) convertView.findViewById(R.id.rl_age);
                myViewHolder.tv_time = (SelsaVanTextView) convertView.findViewById(R.id.tv_time);
                myViewHolder.ll_desc = (LinearLayout) convertView.findViewById(R.id.ll_desc);
                myViewHolder.tv_tag_desc = (SelsaVanTextView) convertView.findViewById(R.id.tv_tag_desc);
                myViewHolder.ll_tag = (LinearLayout) convertView.findViewById(R.id.ll_tag);
                myViewHolder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
                myViewHolder.tv_tag_content = (SelsaVanTextView) convertView.findViewById(R.id.tv_tag_content);
                myViewHolder.btn_focus = (Button) convertView.findViewById(R.id.btn_focus);
                myViewHolder.btn_ingore = (Button) convertView.findViewById(R.id.btn_ingore);
                myViewHolder.btn_focused = (Button) convertView.findViewById(R.id.btn_focused);
                convertView.setTag(myViewHolder);
            }else{
                myViewHolder = (ViewHolder) convertView.getTag();
            }
            // A sex of 0 gets one text colour, icon and background; any other value gets the other
            // set. Both branches set all three so that a recycled row keeps nothing from the row
            // it showed before.
            if (DataFriends.getSex()==0) {
                myViewHolder.tv_age.setTextColor(getResources().getColor(R.color.nan));
                myViewHolder.iv_age.setImageResource(R.drawable.nan);
                myViewHolder.rl_age.setBackgroundResource(R.drawable.nan_age_shape);
            }else{
                myViewHolder.tv_age.setTextColor(getResources().getColor(R.color.nv));
                myViewHolder.iv_age.setImageResource(R.drawable.nv);
                myViewHolder.rl_age.setBackgroundResource(R.drawable.nv_age_shape);
            }
            // The age label is worked out from the birth timestamp, first turned into a date and
            // then into an age string.
            String age = TimeStampParser.getAge(TimeStampParser.timeStampToDateNorTime(DataFriends.getBirth()));
            myViewHolder.tv_age.setText(age);
            MyApp.getCCBmp().display(myViewHolder.cv_headcon, DataFriends.getHeadicon());
            myViewHolder.tv_user_name.setText(DataFriends.getNickname());
            myViewHolder.tv_time.setVisibility(View.GONE);
            // The signature takes precedence over the description; null and empty strings both
            // count as absent, and when both are absent both sections are hidden.
            if (DataFriends.getSign() != null && !DataFriends.getSign().equals("")) {
                myViewHolder.ll_tag.setVisibility(View.VISIBLE);
                myViewHolder.ll_desc.setVisibility(View.GONE);
                myViewHolder.tv_tag_content.setText(DataFriends.getSign());
            }else if (DataFriends.getDesc() != null && !DataFriends.getDesc().equals("")) {
                myViewHolder.ll_tag.setVisibility(View.GONE);
                myViewHolder.ll_desc.setVisibility(View.VISIBLE);
                myViewHolder.tv_tag_desc.setText(DataFriends.getDesc());
            }else{
                myViewHolder.ll_tag.setVisibility(View.GONE);
                myViewHolder.ll_desc.setVisibility(View.GONE);
            }
            // The time label and the three buttons in the shared row layout are hidden for every
            // friend row.
            myViewHolder.btn_focus.setVisibility(View.GONE);
            myViewHolder.btn_ingore.setVisibility(View.GONE);
            myViewHolder.btn_focused.setVisibility(View.GONE);
            return convertView;
        }

    }
    /**
     * Caches the child views of one inflated row so that getView can reuse them without looking
     * them up again.
     */
    private class  ViewHolder {
        CircularImage cv_headcon;
        SelsaVanTextView tv_user_name;
        SelsaVanTextView tv_age;
        ImageView iv_age;
        RelativeLayout rl_age;
        LinearLayout ll_desc;
        LinearLayout ll_tag;
        SelsaVanTextView tv_tag_desc;
        ImageView iv_tag;
        SelsaVanTextView tv_tag_content;
        SelsaVanTextView tv_time;
        Button btn_focus;
        Button btn_ingore;
        Button btn_focused;
    }
}
