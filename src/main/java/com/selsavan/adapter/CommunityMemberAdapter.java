/*
 * Shows community members, one row each with a 200x200 avatar, a nickname and a sex icon. Tapping
 * a row opens that member's profile in MsgUserDataActivity with request code 1. setData replaces
 * the list reference and redraws; getCount and getView read the list directly, and item ids are
 * just positions.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.User;
import com.selsavan.tools.L;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.List;

public class CommunityMemberAdapter extends BaseAdapter {
    private List<User> members = new ArrayList<>();
    private LayoutInflater mInflater;
    private Activity activity;

    public CommunityMemberAdapter(Activity act) {
        this.activity = act;
        this.mInflater = LayoutInflater.from(act);
    }

    /**
     * Stores the given list as it is, with no copy, and redraws.
     */
    public void setData(List<User> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are found once on inflation and are reused from the tag on recycled rows.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_community_member, null);
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.bgIv = (ImageView) convertView.findViewById(R.id.bg_iv);
            holder.nickNameTv = (TextView) convertView.findViewById(R.id.nick_name_id);
            holder.sexIv = (ImageView) convertView.findViewById(R.id.member_sex_id);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final User user = members.get(pos);
        // A new listener on each bind ties the row to the member it currently shows, sending that
        // user's id as target_user_id.
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,MsgUserDataActivity.class);
                intent.putExtra("target_user_id",user.getUser_id());
                activity.startActivityForResult(intent,1);
            }
        });

        // A null nickname clears the recycled row's previous text.
        if (user.getNickname() != null){
            holder.nickNameTv.setText(user.getNickname());
        }else {
            holder.nickNameTv.setText("");
        }
        // The avatar path becomes a 200x200 URL; without one the image is cleared so a recycled
        // row does not keep another member's picture.
        if (user.getHeadicon() != null){
            String headIcon = OssFileUrlParser.parseOssFileUrl(user.getHeadicon(),200,200);
            MyApp.getCCBmp().display(holder.bgIv,headIcon);
        }else {
            holder.bgIv.setImageDrawable(null);
        }


        if (user.getNickname() != null){
            if (user.getNickname().equals("祖")){
                L.i(user.getNickname());
            }
        }

        // Only 0 selects the nan icon; any other value, such as 1 or 2, gets the nv icon.
        if (user.getSex() == 0){
            //为男生

            holder.sexIv.setImageResource(R.drawable.nan);
        }else {
            holder.sexIv.setImageResource(R.drawable.nv);
        }

        return convertView;
    }

    private class ViewHolder {
        public RelativeLayout rlItem;
        public ImageView bgIv;
        public TextView nickNameTv;
        public ImageView sexIv;
    }
}
