/*
 * Fills a list of circle rows from CircleItem data, and renders one placeholder row instead when
 * that list is empty. getCount and getView test the same emptiness condition, so the single extra
 * row that getCount reports is drawn as the empty hint and is never read from the list. Each bound
 * row can show a community name bar, an update badge, the circle name and an icon loaded through
 * the app's shared image loader. Tapping the info area opens CircleDetailActivity for that circle
 * with request code 1. setData swaps the backing list and triggers a redraw.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.CircleItem;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子列表Adapter
 */
public class CircleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Host activity; it supplies resources and launches the detail screen, so its onActivityResult
     * receives request code 1.
     */
    private Activity activity;

    /**
     * Starts empty rather than null, so getCount returns 1 and the placeholder shows before any
     * data arrives.
     */
    private List<CircleItem> circleItems = new ArrayList<>();

    public CircleAdapter(Activity activity) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
    }

    /**
     * A null argument is ignored, and the current list and display stay as they are; the given
     * list is stored by reference.
     */
    public void setData(List<CircleItem> datas) {

        if (datas != null) {
            this.circleItems = datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {

        //没有数据时仍显示一行空提示
        if (circleItems != null && circleItems.size() != 0) {
            return circleItems.size();
        }
        // One row is reported for the empty hint: size 0 gives 1, and size 3 gives 3.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return circleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are recycled, so the view lookups run only when a row is inflated, and the holder
        // travels in the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layou_circle_item, null);
            viewHolder.circleIcon = (ImageView) convertView.findViewById(R.id.iv_circleicon);
            viewHolder.communityName = (SelsaVanTextView) convertView.findViewById(R.id.tv_communityname);
            viewHolder.circleName = (SelsaVanTextView) convertView.findViewById(R.id.tv_circlename);
            viewHolder.rlCircleInfo = (RelativeLayout) convertView.findViewById(R.id.rl_circle_info);
            viewHolder.rlCommunityName = (RelativeLayout) convertView.findViewById(R.id.rl_communityname);
            viewHolder.dotIv = (TextView) convertView.findViewById(R.id.dot_update_tv);

            viewHolder.rl_no_circle = (RelativeLayout) convertView.findViewById(R.id.rl_no_circle);
            // These two fields look up the same ids as rlCommunityName and rlCircleInfo, so each
            // pair refers to the same view.
            viewHolder.rl_communityname = (RelativeLayout) convertView.findViewById(R.id.rl_communityname);
            viewHolder.rl_circle_info = (RelativeLayout) convertView.findViewById(R.id.rl_circle_info);

            viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            viewHolder.rlMsgCount = (RelativeLayout) convertView.findViewById(R.id.rl_msg_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //判断数据是否为空
        if (circleItems != null && circleItems.size() != 0) {
            //为每一行item添加底部线条
            viewHolder.ll_item.setBackground(activity.getResources().getDrawable(R.drawable.layer_bottom_line));
            // Every visibility set here has a counterpart in the empty branch, so a recycled
            // placeholder row turns back into a data row and the reverse.
            viewHolder.rl_no_circle.setVisibility(View.GONE);
            viewHolder.rl_communityname.setVisibility(View.VISIBLE);
            viewHolder.rl_circle_info.setVisibility(View.VISIBLE);
            final CircleItem model = circleItems.get(position);
            // A fresh listener is attached on each bind so that a recycled row opens the circle it
            // currently shows, passing its circle_id and community_id.
            viewHolder.rlCircleInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, CircleDetailActivity.class);
                    intent.putExtra("circle_id", model.getCircle_id());
                    intent.putExtra("community_id", model.getCommunity_id());
                    activity.startActivityForResult(intent, 1);
                }
            });
            //是否显示社区名称
            if (model.isHead()) {
                // Only items whose isHead() is true show the community name bar; the others hide
                // it.
                viewHolder.rlCommunityName.setVisibility(View.VISIBLE);

                if (model.getCommunityName() != null) {
                    viewHolder.communityName.setText(model.getCommunityName());
                }
            } else {
                viewHolder.rlCommunityName.setVisibility(View.GONE);
            }

            //是否显示更新提示
            if (model.getIsupdate() >= 1) {
                // Any update value of 1 or more shows the same fixed badge text, whatever the
                // number is.
                viewHolder.rlMsgCount.setVisibility(View.VISIBLE);
                if (model.getIsupdate() >= 99) {

                }
                viewHolder.dotIv.setText("有更新");

            } else {
                viewHolder.rlMsgCount.setVisibility(View.GONE);
            }

            // A null name clears the text so a recycled row does not keep the previous circle's
            // name.
            if (model.getCirlcleName() != null) {
                viewHolder.circleName.setText(model.getCirlcleName());
            } else {
                viewHolder.circleName.setText("");
            }

            if (model.getHeadicon() != null) {
                // The stored icon path is turned into a 100x100 request URL before display;
                // without an icon the image is cleared so a recycled row drops the old picture.
                String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 100, 100);
                MyApp.getCCBmp().display(viewHolder.circleIcon, headIcon);
            } else {
                viewHolder.circleIcon.setImageDrawable(null);
            }

        } else {
            // Placeholder state: the row divider background is removed and only the no-circle hint
            // is shown.
            viewHolder.ll_item.setBackground(null);
            viewHolder.rl_no_circle.setVisibility(View.VISIBLE);
            viewHolder.rl_communityname.setVisibility(View.GONE);
            viewHolder.rl_circle_info.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches one row's child views; as noted above, some fields hold the same view.
     */
    private class ViewHolder {
        RelativeLayout rl_communityname, rl_circle_info, rl_no_circle;

        ImageView circleIcon;
        SelsaVanTextView communityName;
        SelsaVanTextView circleName;
        RelativeLayout rlCircleInfo;
        RelativeLayout rlCommunityName;
        TextView dotIv;
        LinearLayout ll_item;
        RelativeLayout rlMsgCount;
    }
}
