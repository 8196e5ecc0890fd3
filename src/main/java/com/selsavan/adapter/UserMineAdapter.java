/*
 * Shows the signed-in user's own profile as a single list row: stats, role badge, experience bar,
 * a recent-comments preview and a follow-update badge. getCount reports one row only after
 * setModel has supplied a UserMineModel. Each getView inflates a new layout, stores its child
 * views in the adapter's fields, attaches click handlers that open the related screens, then calls
 * setData to fill those fields from the model. setIcon stores a followed-user avatar URL and
 * forces a rebind. Because views are kept in fields rather than per row, setData always writes
 * into the most recently inflated layout.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.CircleDynamicConcernedActivity;
import com.selsavan.activity.MineAttentionActivity;
import com.selsavan.activity.MineFansActivity;
import com.selsavan.activity.MineFriendsActivity;
import com.selsavan.activity.MyActivity;
import com.selsavan.activity.MyCollectionActivity;
import com.selsavan.activity.MyCommunityActivity;
import com.selsavan.activity.MyDynamicActivity;
import com.selsavan.activity.MyPostActivity;
import com.selsavan.activity.MySetActivity;
import com.selsavan.activity.UserHomeActivity;
import com.selsavan.activity.UserMyAlbumActivity;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.ApplyJoinDialog;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.UserMineModel;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;

/***
 * 我的界面
 *
 */
public class UserMineAdapter extends BaseAdapter {

    /**
     * Model rendered by setData; while it is null the list has no rows, so setData is never
     * reached with a null user.
     */
    private UserMineModel user;
    private Activity activity;
    private ImageView iv_user_icon;
    private TextView tv_user_name;
    private TextView tv_level;
    private TextView tv_friend_num;
    private TextView tv_follow_num;
    private TextView tv_fans_num;
    private TextView tv_dynamic_num;
    private ImageView iv1, iv2, iv3, iv4;
    /**
     * The four preview thumbnail slots in order iv1 to iv4, rebuilt on each getView; its size caps
     * how many comment icons setData shows.
     */
    private ArrayList<ImageView> ivList;
    private TextView tv_jiav;
    private LinearLayout ll_edit_data, ll_have_dynamic, ll_no_dynamic;
    private TextView tv_nodynamic_desc;

    private TextView tv_experience;//经验
    private ProgressBar pb_experience;
    /**
     * Avatar URL set by setIcon; null or blank hides the follow-update badge in setData.
     */
    private String myFollowHeadicon = null;

    //我的关注更新
    private ImageView ivFollowIcon;
    private FrameLayout myFollowIconFra;

    public UserMineAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Does not notify the list, so the caller must refresh it for the row count to go from 0 to 1
     * or for new values to show.
     */
    public void setModel(UserMineModel model) {
        user = model;
    }

    /**
     * Notifies so getView runs again and setData shows or hides the badge from this value.
     */
    public void setIcon(String headicon) {
        myFollowHeadicon = headicon;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows until a model is set, which guards setData, since it reads user without a null
        // check.
        return user == null ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new layout is inflated on every call, so each rebind builds
        // fresh views and re-registers every listener; the fields then refer to this newest
        // layout.
        convertView = LayoutInflater.from(activity).inflate(R.layout.item_user_mine, null);
        iv_user_icon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
        tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
        tv_jiav = (TextView) convertView.findViewById(R.id.tv_jiav);
        tv_level = (TextView) convertView.findViewById(R.id.tv_level);
        tv_experience = (TextView) convertView.findViewById(R.id.tv_experience);
        pb_experience = (ProgressBar) convertView.findViewById(R.id.pb_experience);
        tv_friend_num = (TextView) convertView.findViewById(R.id.tv_friend_num);
        tv_follow_num = (TextView) convertView.findViewById(R.id.tv_follow_num);
        tv_fans_num = (TextView) convertView.findViewById(R.id.tv_fans_num);
        tv_dynamic_num = (TextView) convertView.findViewById(R.id.tv_dynamic_num);
        //我的关注更新
        myFollowIconFra = (FrameLayout) convertView.findViewById(R.id.fl_update_user_icon);
        ivFollowIcon = (ImageView) convertView.findViewById(R.id.iv_update_user_icon);

        iv1 = (ImageView) convertView.findViewById(R.id.iv1);
        iv2 = (ImageView) convertView.findViewById(R.id.iv2);
        iv3 = (ImageView) convertView.findViewById(R.id.iv3);
        iv4 = (ImageView) convertView.findViewById(R.id.iv4);

        // Recreated per call so the slots refer to views in the layout just inflated.
        ivList = new ArrayList<ImageView>();
        ivList.add(iv1);
        ivList.add(iv2);
        ivList.add(iv3);
        ivList.add(iv4);
        ll_edit_data = (LinearLayout) convertView.findViewById(R.id.ll_edit_data);
        ll_have_dynamic = (LinearLayout) convertView.findViewById(R.id.ll_have_dynamic);
        ll_no_dynamic = (LinearLayout) convertView.findViewById(R.id.ll_no_dynamic);
        tv_nodynamic_desc = (TextView) convertView.findViewById(R.id.tv_nodynamic_desc);

        //我的好友
        convertView.findViewById(R.id.rl_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MineFriendsActivity.class);
                activity.startActivityForResult(intent, 1);
            }
        });
        //我的关注
        convertView.findViewById(R.id.ll_my_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CircleDynamicConcernedActivity.class);
                activity.startActivityForResult(intent, 1);
            }
        });
        //我关注的人
        convertView.findViewById(R.id.rl_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MineAttentionActivity.class);
                activity.startActivityForResult(intent, 1);
            }
        });
        //我的粉丝
        convertView.findViewById(R.id.ll_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MineFansActivity.class);
                activity.startActivityForResult(intent, 1);
            }
        });
        //个人资料
        convertView.findViewById(R.id.ll_edit_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserHomeActivity.class);
                // The user id comes from MyApp.getUser_2(), not from the adapter's model.
                intent.putExtra("user_id", MyApp.getUser_2().getUser_id());
                activity.startActivityForResult(intent, 1);
            }
        });
        // Both dynamic panels open the same screen, so whichever panel setData leaves visible
        // leads there.
        ll_have_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //最新评论
                Intent intent = new Intent(activity, MyDynamicActivity.class);
                activity.startActivityForResult(intent, 1);
            }
        });
        ll_no_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //最新评论
                Intent intent = new Intent(activity, MyDynamicActivity.class);
                activity.startActivityForResult(intent, 1);
            }
        });
        //我的相册
        convertView.findViewById(R.id.rl_to_myalbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserMyAlbumActivity.class);
                activity.startActivity(intent);
            }
        });
        //我的帖子
        convertView.findViewById(R.id.rl_to_mypost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyPostActivity.class);
                activity.startActivity(intent);
            }
        });
        //我报名&参与的圈活动
        convertView.findViewById(R.id.rl_to_myactivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyActivity.class);
                activity.startActivity(intent);
            }
        });
        //我加入的萌圈
        convertView.findViewById(R.id.rl_to_mycommunity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyCommunityActivity.class);
                activity.startActivityForResult(intent, 1);
            }
        });
        //我的收藏
        convertView.findViewById(R.id.rl_to_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyCollectionActivity.class);
                activity.startActivity(intent);
            }
        });
        //设置
        convertView.findViewById(R.id.rl_to_mysetup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MySetActivity.class);
                activity.startActivity(intent);
            }
        });
        //我的申请
        convertView.findViewById(R.id.rl_to_myapply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry opens a dialog over the current screen instead of starting an
                // activity.
                ApplyJoinDialog dialog = new ApplyJoinDialog(activity);
                dialog.show();
            }
        });

        // Must run after every field above is assigned, because setData writes into them.
        setData();
        return convertView;
    }

    private void setData() {
        //设置头像
        String imgUrl = user.getHeadicon();
        // Blank or null avatars are skipped, leaving the freshly inflated image as laid out;
        // otherwise a 120×120 variant URL is loaded.
        if (imgUrl != null && !imgUrl.trim().equals("")) {
            String url = OssFileUrlParser.parseOssFileUrl(imgUrl, 120, 120);
            MyApp.getCCBmp().display(iv_user_icon, url);
        }
        // The role badge depends on the app-wide current community, not on the user model. Role 2
        // and 3 are checked before the join flag, so a role 2 entry with is_join 0 still shows
        // 管理员; any other role with is_join 0 shows 游客, else 成员; with no community the badge is
        // hidden.
        CommunityModel curCommunity = MyApp.getInstance().getCurCommunity();
        if (curCommunity != null) {
            tv_jiav.setVisibility(View.VISIBLE);
            if (curCommunity.getRole_id() == 2) {
                tv_jiav.setText("管理员");
            } else if (curCommunity.getRole_id() == 3) {
                tv_jiav.setText("超级管理员");
            } else if (curCommunity.getIs_join() == 0) {
                tv_jiav.setText("游客");
            } else {
                tv_jiav.setText("成员");
            }
        } else {
            tv_jiav.setVisibility(View.GONE);
        }
        tv_user_name.setText(user.getNickname());
        tv_level.setText("LV." + user.getLevel());
        //加载好友、关注人、粉丝个数
        tv_friend_num.setText(String.valueOf(user.getFriend()));
        tv_follow_num.setText(String.valueOf(user.getAttention()));
        tv_fans_num.setText(String.valueOf(user.getFans()));

        // Both numbers pass through int casts, so if getExp returned 35.7 and getExp_upgrade 100
        // the label reads 35/100.
        tv_experience.setText(String.valueOf((int) user.getExp() + "/" + (int) user.getExp_upgrade()));
        // Max is set before progress because ProgressBar clamps progress to the current max; with
        // exp 250 and upgrade 500, setting progress first against the default max would leave it
        // stuck at that max.
        pb_experience.setMax((int) user.getExp_upgrade());
        pb_experience.setProgress((int) user.getExp());

        // With no new comments the empty panel shows; the hint text under it appears only when
        // has_dynamic is 0, and is hidden otherwise.
        if (user.getNew_count() == 0) {
            //该用户没有新的动态
            ll_no_dynamic.setVisibility(View.VISIBLE);
            ll_have_dynamic.setVisibility(View.GONE);
            if (user.getHas_dynamic() == 0) {
                //你发表的动态全是隐私模式
                tv_nodynamic_desc.setVisibility(View.VISIBLE);
            } else {
                //暂无最新评论
                tv_nodynamic_desc.setVisibility(View.GONE);
            }
        } else {
            ll_no_dynamic.setVisibility(View.GONE);
            ll_have_dynamic.setVisibility(View.VISIBLE);
            // For example new_count 3 gives 3条评论.
            tv_dynamic_num.setText(String.valueOf(user.getNew_count()) + "条评论");

            if (user.getIcons() != null) {
                // Icons arrive as one comma-separated string; with a,,b,c,d slot 0 gets a, slot 1
                // is left as laid out because the entry is blank, slots 2 and 3 get b and c, and d
                // is dropped because only four slots exist.
                String[] tempIcons = user.getIcons().split(",");
                //最多只有ivList.size()个图片位置
                for (int i = 0; i < tempIcons.length && i < ivList.size(); i++) {
                    String s = tempIcons[i];
                    if (tempIcons[i] != null && !tempIcons[i].trim().equals("")) {
                        //更换帖子头像尺寸
                        String url = OssFileUrlParser.parseOssFileUrl(tempIcons[i], 200, 200);
                        MyApp.getCCBmp().display(ivList.get(i), url);
                    }
                }
            }
        }
        //我的关注更新
        if (myFollowHeadicon != null) {
            if (!myFollowHeadicon.trim().equals("")) {
                myFollowIconFra.setVisibility(View.VISIBLE);
                String url = OssFileUrlParser.parseOssFileUrl(myFollowHeadicon, 120, 120);
                MyApp.getCCBmp().display(ivFollowIcon, url);
            } else {
                myFollowIconFra.setVisibility(View.GONE);
            }
        } else {
            myFollowIconFra.setVisibility(View.GONE);
        }
    }

}
