/*
 * Supplies a grid of circle icons, each a URL string from the held list, shown as 100x100
 * thumbnails through the app's shared image loader. setData swaps in a new list and refreshes the
 * grid, and getItem returns the position rather than the URL.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.util.OssFileUrlParser;

import java.util.List;

public class GVselectCircleAdapter extends BaseAdapter {
    private List<String> circle_iconList;
    private Activity activity;

    public GVselectCircleAdapter(Activity activity, List<String> circle_iconList) {
        this.activity = activity;
        this.circle_iconList = circle_iconList;
    }

    public void setData( List<String> circle_iconList) {
       // A null argument is ignored, leaving the current list and what is on screen unchanged.
       if (circle_iconList != null){
           this.circle_iconList = circle_iconList;
           notifyDataSetChanged();
       }
    }

    @Override
    public int getCount() {
        return circle_iconList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Each cell is inflated once and its ImageView kept in the tag, so a recycled cell
            // skips the lookup.
            convertView = View.inflate(activity, R.layout.item_post_gv_select_circle, null);
            holder.iv_select_circle = (ImageView) convertView.findViewById(R.id.iv_select_circle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String imgUrl = circle_iconList.get(position);
        if (imgUrl != null && !imgUrl.trim().equals("")) {
            String url = OssFileUrlParser.parseOssFileUrl(imgUrl, 100, 100);
            MyApp.getCCBmp().display(holder.iv_select_circle, url);
        } else {
            // Clearing the drawable keeps a recycled cell from still showing the previous
            // position's icon when this entry has no URL.
            holder.iv_select_circle.setImageDrawable(null);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_select_circle;
    }
}
