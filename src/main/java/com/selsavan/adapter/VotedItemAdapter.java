/*
 * Renders vote options as list rows, lets the user pick one option, and after voting shows each
 * option's tally with a percentage bar. The host supplies options with setDatas, switches voter
 * details on with setStatues, and passes the total vote count and voted flag through setVoted,
 * then reads the pick with getSelectedId, where 0 means none. Selection lives in the adapter
 * rather than in rows, so tapping a selector changes selectedId and rebinds every row. With no
 * options the list still reports one row, which shows the empty-state panel only once setDatas has
 * been called.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.activity.PhotoDetailActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.PostPicModel;
import com.selsavan.model.Vote;
import com.selsavan.util.OssFileUrlParser;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 投票适配器
 */
public class VotedItemAdapter extends BaseAdapter{
    /**
     * Starts as an empty list; setDatas replaces it with the caller's list reference.
     */
    private List<Vote> votes = new ArrayList<Vote>();
    private Activity activity;
    /**
     * When true, each row shows the voter's avatar, name and description.
     */
    private boolean isPassive = false;
    /**
     * Denominator for every percentage; while it is 0 every option shows 0.0%.
     */
    private int voted_count = 0; //总票数
    /**
     * Id of the picked option, 0 when nothing is picked.
     */
    private long selectedId = 0l;
    private boolean isVoted = false;
    /**
     * Stays false until setDatas runs, so the empty-state panel is not shown before data arrives.
     */
    private boolean defaultShow = false;
    public VotedItemAdapter(Activity act){
        activity = act;
        defaultShow = false;
    }

    /**
     * A null argument is ignored, keeping the previous list and leaving defaultShow unchanged.
     */
    public void setDatas(List<Vote> datas){
        if(datas != null){
            votes = datas;
            defaultShow = true;
            notifyDataSetChanged();
        }
    }
    
    public void setStatues(boolean isPassive){
        this.isPassive = isPassive;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports one row for an empty list so that row can carry the empty-state panel.
        return votes == null || votes.size() == 0 ? 1 : votes.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup arg2) {
        ViewHolder holder;
        // Holder pattern: child views are looked up once per inflated row and reused through the
        // view tag when the row is recycled.
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_voted_adapter, null);
            holder.rlUser = (RelativeLayout)view.findViewById(R.id.rl_user_info);
            holder.headIv = (ImageView)view.findViewById(R.id.head_iv);
            holder.nickNameTv = (TextView)view.findViewById(R.id.nick_name_tv);
            holder.nickDescTv = (TextView)view.findViewById(R.id.nick_desc_tv);
            holder.voteDesvTv = (TextView)view.findViewById(R.id.vote_desc_tv);
            holder.imgBgIv = (ImageView)view.findViewById(R.id.img_bg_id);
            holder.selectedIv = (ImageView)view.findViewById(R.id.selected_iv_id);
            holder.rlProgress = (RelativeLayout)view.findViewById(R.id.progress_id);
            holder.pbVote = (ProgressBar)view.findViewById(R.id.pb_vote_id);
            holder.voteCountTv = (TextView)view.findViewById(R.id.vote_count_tv);
            holder.votePrecentTv = (TextView)view.findViewById(R.id.vote_precent_tv);
            holder.ll_no_voted = (LinearLayout)view.findViewById(R.id.ll_no_voted);
            holder.ll_top = (LinearLayout)view.findViewById(R.id.ll_top);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        // Both panels are hidden first because a recycled row may still show whichever one its
        // previous bind left visible.
        holder.ll_top.setVisibility(View.GONE);
        holder.ll_no_voted.setVisibility(View.GONE);
        if(votes == null || votes.size() == 0){
            //没有投票数据时，显示没有此信息
            if(defaultShow){
                holder.ll_no_voted.setVisibility(View.VISIBLE);
            }
        }else{
            holder.ll_top.setVisibility(View.VISIBLE);
            // Declared final so the click listeners below can capture this row's option.
            final Vote model = votes.get(pos);
            if(!isPassive){
                holder.rlUser.setVisibility(View.GONE);
            }else{
                holder.rlUser.setVisibility(View.VISIBLE);
                //头像URL取80*80
                if(model.getUser_headicon() != null && !model.getUser_headicon().trim().equals("")){
                    String head = OssFileUrlParser.parseOssFileUrl(model.getUser_headicon(), 80, 80);
                    MyApp.getCCBmp().display(holder.headIv, head);
                }else{
                    // Cleared so a recycled row does not keep the previous option's avatar.
                    holder.headIv.setImageDrawable(null);
                }
                if(model.getUser_name() != null){
                    holder.nickNameTv.setText(model.getUser_name());
                }else{
                    holder.nickNameTv.setText("");
                }
                if(model.getUser_desc() != null){
                    holder.nickDescTv.setText(model.getUser_desc());
                }else{
                    holder.nickDescTv.setText("");
                }
            }

            if(model.getDesc() != null){
                holder.voteDesvTv.setText(model.getDesc());
            }else{
                holder.voteDesvTv.setText("");
            }

            if(model.getImg() != null && !model.getImg().trim().equals("")){
                String url = OssFileUrlParser.parseOssFileUrl(model.getImg(), 400, 400);
                MyApp.getCCBmp().display(holder.imgBgIv, url);
            }else{
                holder.imgBgIv.setImageDrawable(null);
            }
            // Listeners are reassigned on every bind, replacing those left from the option the
            // recycled row showed before.
            holder.imgBgIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps on an option without an image do nothing.
                    if(model.getImg() == null || model.getImg().trim().equals("")){
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(activity, PhotoDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Opens the photo viewer at page 0 with a one-picture list whose small URL is
                    // the 400×400 variant and whose full URL is the stored image.
                    bundle.putInt("pagenum", 0);
                    List<PostPicModel> list = new ArrayList<PostPicModel>();
                    PostPicModel picModel = new PostPicModel();
                    String url = OssFileUrlParser.parseOssFileUrl(model.getImg(), 400, 400);
                    picModel.setSmallimgurl(url);
                    picModel.setImgurl(model.getImg());
                    list.add(picModel);
                    bundle.putSerializable("pics", (Serializable)list);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });

            String strCount = String.valueOf(model.getVote_count()) + "票";
            holder.voteCountTv.setText(strCount);
            // The selected mark is chosen by comparing ids with selectedId, so it follows the
            // option rather than the row.
            if(model.getId() == selectedId){
                holder.selectedIv.setImageResource(R.drawable.pictures_selected);
            }else{
                holder.selectedIv.setImageResource(R.drawable.picture_unselected);
            }
            //如果投票后,则选中下面的选择按钮消失，显示效果
            if(isVoted){
                holder.selectedIv.setVisibility(View.GONE);
                holder.rlProgress.setVisibility(View.VISIBLE);
            }else{
                holder.selectedIv.setVisibility(View.VISIBLE);
                holder.rlProgress.setVisibility(View.GONE);
            }

            // Tapping the selected option clears the pick and tapping another replaces it; the
            // rebind of every row keeps exactly one mark shown.
            holder.selectedIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long id = model.getId();
                    if(id == selectedId){
                        selectedId = 0;
                    }else{
                        selectedId = id;
                    }
                    notifyDataSetChanged();
                }
            });

            // Avatar taps open the voter's user page by target_user_id.
            holder.headIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, MsgUserDataActivity.class);
                    intent.putExtra("target_user_id", model.getUser_id());
                    activity.startActivity(intent);
                }
            });
            //计算百分比
            float percent = 0;
            // For example 3 votes out of 8 gives 0.375, so the bar gets (int)(37.5) = 37 and the
            // label reads 37.5%.
            if(voted_count != 0){
                percent = (float)model.getVote_count() / voted_count;
            }
            holder.pbVote.setProgress((int)(percent * 100));
            percent = percent * 100;
            // Formats to one decimal place, so 12.345 shows as 12.3.
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            String strPercent = decimalFormat.format(percent);
            holder.votePrecentTv.setText(strPercent + "%");
        }

        return view;
    }

    public long getSelectedId() {
        return selectedId;
    }

    /**
     * Does not notify the list, so the caller must refresh it for tallies and the voted layout to
     * appear.
     */
    public void setVoted(int voted_count,boolean isVoted) {
        this.voted_count = voted_count;
        this.isVoted = isVoted;
    }

    /**
     * Caches one row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder{
        public LinearLayout ll_top;
        public LinearLayout ll_no_voted;
        public RelativeLayout rlUser;//用户信息(头像、昵称、描述)
        public ImageView headIv;
        public TextView nickNameTv;
        public TextView nickDescTv;
        public TextView voteDesvTv;//对投票描述
        public ImageView imgBgIv;//背景图
        public ImageView selectedIv; //是否选择状态
        public RelativeLayout rlProgress; //进度条和票数区域
        public ProgressBar pbVote; //进度条
        public TextView voteCountTv; //票数总计
        public TextView votePrecentTv;//百分比
    }
}
