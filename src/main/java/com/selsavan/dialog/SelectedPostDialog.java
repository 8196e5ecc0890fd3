/*
 * Action sheet for one post, where each row turns a click into a numeric action code passed to
 * SelectedPostListener.setting along with the post and its list position. The constructor fixes
 * row visibility from circleRole. show(post, pos) stores the post, sets the toggle labels from its
 * flags, decides whether the remove row appears and only then displays the dialog.
 * setOnSelectedPostListener and show must both run before any row is clicked, because the handlers
 * use mListener and post without null checks.
 */
package com.selsavan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.SelectedPostListener;
import com.selsavan.model.Post;

public class SelectedPostDialog extends Dialog {
    private SelectedPostListener mListener = null;
    private RelativeLayout rlPreviewPost, rlTop, rlEssence, rlRemove, rlReport, rlCollection;
    private TextView tvTop, tvEssence, tvCollection;
    /**
     * Only 2 and 3 show the top and essence rows; 1 and any other value hide them.
     */
    private int circleRole = 1;//1,2,3
    private Post post;
    private int isEssence = 0;
    /**
     * List position of the post, passed back unchanged with every action so the caller can update
     * that item.
     */
    private int pos;

    public SelectedPostDialog(Context context, int circleRole) {
        super(context, R.style.dialogstyle3);
        setContentView(R.layout.layout_selected_post_diaog);
        findViewById(R.id.rl_cancle_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rlPreviewPost = (RelativeLayout) findViewById(R.id.rl_view_post_id);//查看帖子
        rlTop = (RelativeLayout) findViewById(R.id.rl_top);//置顶
        rlEssence = (RelativeLayout) findViewById(R.id.rl_essence);//精华
        rlRemove = (RelativeLayout) findViewById(R.id.rl_remove);//删除
        rlReport = (RelativeLayout) findViewById(R.id.rl_report);//举报
        rlCollection = (RelativeLayout) findViewById(R.id.rl_collection);//收藏
        tvTop = (TextView) findViewById(R.id.tv_top);
        tvEssence = (TextView) findViewById(R.id.tv_essence);
        tvCollection = (TextView) findViewById(R.id.tv_collection);
        this.circleRole = circleRole;
        rlPreviewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setting(post, pos, 1);
            }
        });
        rlTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle rows choose the code from the post's current flag, e.g. is_top 0 sends 2
                // and any other value sends 6; essence uses 3 and 7 and collection uses 8 and 9
                // the same way.
                if (post.getIs_top() == 0) {//置顶
                    mListener.setting(post, pos, 2);
                } else {//取消置顶
                    mListener.setting(post, pos, 6);
                }
            }
        });
        rlEssence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post.getIs_essence() == 0) {//推荐
                    mListener.setting(post, pos, 3);
                } else {//取消推荐
                    mListener.setting(post, pos, 7);
                }
            }
        });
        rlRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setting(post, pos, 4);
            }
        });
        rlReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setting(post, pos, 5);
            }
        });
        rlCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post.getIs_collection() == 0) {//收藏
                    mListener.setting(post, pos, 8);
                } else {//取消收藏
                    mListener.setting(post, pos, 9);
                }
            }
        });
        // Roles 3 and 2 get identical rows, as do 1 and every other value; the preview and report
        // rows are visible for all roles, and the remove row is decided later in show.
        if (this.circleRole == 3) {
            rlPreviewPost.setVisibility(View.VISIBLE);
            rlTop.setVisibility(View.VISIBLE);
            rlEssence.setVisibility(View.VISIBLE);
            rlReport.setVisibility(View.VISIBLE);
        } else if (this.circleRole == 2) {
            rlPreviewPost.setVisibility(View.VISIBLE);
            rlTop.setVisibility(View.VISIBLE);
            rlEssence.setVisibility(View.VISIBLE);
            rlReport.setVisibility(View.VISIBLE);
        } else if (this.circleRole == 1) {
            rlPreviewPost.setVisibility(View.VISIBLE);
            rlTop.setVisibility(View.GONE);
            rlEssence.setVisibility(View.GONE);
            rlReport.setVisibility(View.VISIBLE);
        } else {
            rlPreviewPost.setVisibility(View.VISIBLE);
            rlTop.setVisibility(View.GONE);
            rlEssence.setVisibility(View.GONE);
            rlReport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the preview row for an essence value of 1 and shows it for 0; other values leave the
     * visibility set by the constructor or an earlier call.
     */
    public void setIsEssence(int is_essence) {
        if (is_essence == 0) {
            rlPreviewPost.setVisibility(View.VISIBLE);
        } else if (is_essence == 1) {
            rlPreviewPost.setVisibility(View.GONE);
        }
    }

    public void show(Post post, int pos) {
        this.pos = pos;
        if (post != null) {
            this.post = post;
            // Remove appears when the post belongs to the current user or the role is 2 or 3; for
            // example role 1 viewing another user's post hides it.
            if ((this.post.getUser_id() == MyApp.getInstance().getUserId_2()) || circleRole == 2 || circleRole == 3) {//删除
                rlRemove.setVisibility(View.VISIBLE);
            } else {
                rlRemove.setVisibility(View.GONE);
            }

            if (post.getIs_top() == 1) {
                tvTop.setText("取消置顶");
            } else {
                tvTop.setText("置顶");
            }

            if (post.getIs_essence() == 1) {
                tvEssence.setText("取消推荐");
            } else {
                tvEssence.setText("推荐");
            }

            if (post.getIs_collection() == 0) {
                tvCollection.setText("收藏");
            } else {
                tvCollection.setText("取消收藏");
            }
            // With a null post nothing is shown, though pos has still been updated.
            super.show();
        }
    }

    public void setOnSelectedPostListener(SelectedPostListener listener) {
        this.mListener = listener;
    }
}
