/*
 * Feeds a sticky-header list of circle activities, or a single placeholder row when there is
 * nothing to show. getCount and getView use the same tests. A private circle (is_private 1) seen
 * by a non-member (state not 1) gives one row with the private notice. An empty or null list gives
 * one row with an empty-state view. Otherwise there is one row per activity, showing cover, title,
 * address, cost, time range, sign-up count and a state tag. setPrivate and setDatas change these
 * fields and refresh the list. Tapping a row opens ActivitiesDetailActivity for a result, and all
 * rows share one header.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.ActivitiesDetailActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.Activities;
import com.selsavan.tools.DensityUtil;
import com.selsavan.util.OssFileUrlParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CircleActivitiesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private List<Activities> activitiesList = new ArrayList<Activities>();
    private Activity activity;
    /**
     * is_private starts at 0 and state at 1, so until setPrivate is called the circle counts as
     * open and the viewer as a member.
     */
    private int is_private = 0;
    private int state = 1;
    /**
     * Stays false until setDatas runs, so before the first data arrives the empty row shows
     * neither empty-state view.
     */
    private boolean defaultShow = false;
    private String from;
    /**
     * Only the constructor that takes from sets this value: the window height minus 96dp, used to
     * size the empty view on the searchingActivity screen. With the other constructor from is
     * null, so that branch is never reached with a height of 0.
     */
    private int height = 0;

    public CircleActivitiesAdapter(Activity act) {
        this.activity = act;
        defaultShow = false;
    }

    public CircleActivitiesAdapter(Activity act, String from) {
        this.activity = act;
        this.from = from;
        defaultShow = false;
        height = act.getWindowManager().getDefaultDisplay().getHeight() - DensityUtil.dip2px(act, 96);
    }

    public void setPrivate(int is_private, int isMember) {
        this.is_private = is_private;
        this.state = isMember;
        this.notifyDataSetChanged();
    }

    /**
     * The list is stored as given. A null list is allowed and counts as empty in getCount and
     * getView.
     */
    public void setDatas(List<Activities> dataList) {

        this.activitiesList = dataList;
        defaultShow = true;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count;
        // Returns 1 in both placeholder cases so getView has one position for the notice or empty
        // state. getCount checks for an empty list first and getView checks privacy first, so a
        // private circle with an empty list still shows the private notice.
        if (activitiesList == null || activitiesList.size() == 0) {
            count = 1;
        } else if (is_private == 1 & state != 1) {
            count = 1;
        } else {
            count = activitiesList.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        public RelativeLayout rlItem;
        public ImageView bgIv;

        public TextView titleTv;

        public TextView addressTv;
        public TextView timeTv;
        public LinearLayout llActivitiesTag;
        public RelativeLayout rlDateTag;
        public RelativeLayout rlCostTag;
        public TextView joinCountTv;
        public TextView tvCost;
        public TextView tvTimeState;
        private RelativeLayout rl_no_activity;
        private LinearLayout llHasActivity;
        private LinearLayout llNoActivity;
        private LinearLayout llPrivateCircle;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_activities_adapter, null);
            holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
            holder.bgIv = (ImageView) view.findViewById(R.id.bg_iv_id);
            holder.titleTv = (TextView) view.findViewById(R.id.activity_title_id);
            holder.timeTv = (TextView) view.findViewById(R.id.activity_time_id);
            holder.addressTv = (TextView) view.findViewById(R.id.activity_address_id);
            holder.llActivitiesTag = (LinearLayout) view.findViewById(R.id.ll_activities_tags);
            holder.rlDateTag = (RelativeLayout) view.findViewById(R.id.rl_date_tag);
            holder.rlCostTag = (RelativeLayout) view.findViewById(R.id.rl_cost_tag);
            holder.joinCountTv = (TextView) view.findViewById(R.id.join_count_tv);
            holder.tvCost = (TextView) view.findViewById(R.id.tv_cost);
            holder.tvTimeState = (TextView) view.findViewById(R.id.tv_time_state);
            holder.llHasActivity = (LinearLayout) view.findViewById(R.id.ll_has_activity);
            holder.llNoActivity = (LinearLayout) view.findViewById(R.id.ll_no_activity);
            holder.llPrivateCircle = (LinearLayout) view.findViewById(R.id.ll_private_circle);
            holder.rl_no_activity = (RelativeLayout) view.findViewById(R.id.rl_no_activity);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (is_private == 1 & state != 1) {
            holder.llHasActivity.setVisibility(View.GONE);
            holder.llNoActivity.setVisibility(View.GONE);
            holder.llPrivateCircle.setVisibility(View.VISIBLE);
        } else if (activitiesList == null || activitiesList.size() == 0) {
            holder.llHasActivity.setVisibility(View.GONE);
            // For an empty list, the search screen shows rl_no_activity stretched to height as a
            // near full-screen message. Other screens use llNoActivity instead.
            if (defaultShow) {
                if (from != null) {
                    if (from.equals("searchingActivity")) {
                        holder.rl_no_activity.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, height);
                        holder.rl_no_activity.setLayoutParams(params);
                        holder.llNoActivity.setVisibility(View.GONE);
                    } else {
                        holder.rl_no_activity.setVisibility(View.GONE);
                        holder.llNoActivity.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.llNoActivity.setVisibility(View.VISIBLE);
                }
            } else {
                holder.llNoActivity.setVisibility(View.GONE);
            }
            holder.llPrivateCircle.setVisibility(View.GONE);
        } else {
            holder.rl_no_activity.setVisibility(View.GONE);
            holder.llHasActivity.setVisibility(View.VISIBLE);
            holder.llNoActivity.setVisibility(View.GONE);
            holder.llPrivateCircle.setVisibility(View.GONE);
            // pos indexes activitiesList directly, which is valid because getCount returns the
            // list size in this branch.
            final Activities model = activitiesList.get(pos);
            // The listener is set again on each bind so a recycled row opens its current model.
            // The id goes under "activities_id" and state under "isMember", with request code 1.
            holder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ActivitiesDetailActivity.class);
                    long activities_id = model.getActivity_id();
                    intent.putExtra("activities_id", activities_id);
                    intent.putExtra("isMember", state);
                    activity.startActivityForResult(intent, 1);
                }
            });

            if (model.getName() != null)
                holder.titleTv.setText(model.getName());
            else
                holder.titleTv.setText("");
            // Covers go through OssFileUrlParser with 300 and 400. A null cover clears the image
            // so a recycled row does not keep another activity's picture.
            if (model.getCover() != null) {

                String cover = OssFileUrlParser.parseOssFileUrl(model.getCover(),
                        300, 400);

                MyApp.getCCBmp().display(holder.bgIv, cover);

            } else {
                holder.bgIv.setImageDrawable(null);
            }

            if (model.getAddress() != null)
                holder.addressTv.setText(model.getAddress());
            else
                holder.addressTv.setText("");

            // A cost of 0 reads 免费. Any other value is followed by 元/人; for example, 30 gives
            // "30元/人".
            if (model.getCost() == 0) {
                holder.tvCost.setText("免费");
            } else {
                holder.tvCost.setText(model.getCost() + "元/人");
            }

            SimpleDateFormat dateformat = new SimpleDateFormat(
                    "yyyy年MM月dd日 HH:mm");
            // Start and end times are in seconds. Multiplying by 1000L gives milliseconds in long
            // arithmetic, so 1500000000 becomes 1500000000000.
            Date startDate = new Date(model.getStart_time() * 1000L);
            Date endDate = new Date(model.getEnd_time() * 1000L);
            String startTime = dateformat.format(startDate);
            String endTime = dateformat.format(endDate);
            String strTime = "活动时间: " + startTime + "- " + endTime;
            holder.timeTv.setText(strTime);
            String strMemCount = model.getMember_count() + "人报名";
            holder.joinCountTv.setText(strMemCount);
            // The current time in seconds, for comparison with the model's times, which are also
            // in seconds.
            long currentTime = System.currentTimeMillis() / 1000;

            // Status 0 and status 2 set the state tag; any other status clears it, so a recycled row
            // keeps no earlier row's tag. Status 2 is further split by time.
            if (model.getStatus() == 0) {
                holder.tvTimeState.setText("审核中");
                holder.rlDateTag.setBackgroundColor(activity.getResources().getColor(
                        R.color.bg_activity_today));
            } else if (model.getStatus() == 2) {

                // For status 2, checks run in this order: ended, then sign-up closed before start,
                // then ending within 86400 s, then not yet started versus running. With now 1000:
                // end 1000 gives 活动已结束. Join end 900, start 2000 gives 已截止报名. Start 500, end 50000
                // gives 今天, since 49000 < 86400. Join end 1500, start 2000, end 200000 gives
                // 接受报名中. Start 500, end 200000 gives 进行中.
                if (model.getEnd_time() <= currentTime) {
                    holder.tvTimeState.setText("活动已结束");
                    holder.rlDateTag.setBackgroundColor(activity.getResources().getColor(
                            R.color.font_color2));
                } else {
                    if (model.getJoin_end_time() < currentTime && model.getStart_time() > currentTime) {
                        holder.tvTimeState.setText("已截止报名");
                        holder.rlDateTag.setBackgroundColor(activity.getResources().getColor(
                                R.color.font_color2));
                    } else {
                        if (model.getEnd_time() - currentTime > 0 && model.getEnd_time() - currentTime < 60 * 60 * 24) {
                            //快要结束
                            holder.tvTimeState.setText("今天");
                            holder.rlDateTag.setBackgroundColor(activity.getResources().getColor(
                                    R.color.bg_activity_today));
                        } else {
                            if (model.getStart_time() > currentTime) {
                                holder.tvTimeState.setText("接受报名中");
                                holder.rlDateTag.setBackgroundColor(activity.getResources().getColor(
                                        R.color.bg_activity_ing));
                            } else {
                                holder.tvTimeState.setText("进行中");
                                holder.rlDateTag.setBackgroundColor(activity.getResources().getColor(
                                        R.color.bg_date_playing));
                            }

                        }
                    }
                }
            } else {
                holder.tvTimeState.setText("");
                holder.rlDateTag.setBackgroundColor(Color.TRANSPARENT);
            }
        }


        return view;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.head_sticky_publisher, null);

        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

}
