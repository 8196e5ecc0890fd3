/*
 * Renders the comments under a post. Each Comment gets a header with avatar, name, relative time,
 * praise count and text, followed by up to five reply lines, plus a "view more" line once there
 * are more than five replies. The host drives the adapter through setDatas, setIsMember,
 * setTopShow and setHotTop; each stores state and calls notifyDataSetChanged so that getView
 * reapplies it. When the reply area is tapped, CommentDetailActivity opens with the post id and
 * post_random from the second constructor, together with isMember, as extras. The one-argument
 * constructor leaves both of those values at zero. Reply lines are built as plain text, passed
 * through SmileUtils, then recoloured by setTextViewContent.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.CommentDetailActivity;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.Comment;
import com.selsavan.model.SubComment;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.SmileUtils;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于评论位置的adapter
 */
public class CommentAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Activity activity;
    private List<Comment> comments = new ArrayList<>();
    /**
     * Post id forwarded as the post_id extra; it stays 0 when the one-argument constructor is
     * used.
     */
    private long assign_id = 0;//动态id
    private int post_random;
    /**
     * Row position that gets the top badge while isShow is true; setTopShow sets both together.
     */
    private int showPos = 0;
    private boolean isShow = false;//置顶图片是否显示
    private boolean isHotShow = false;//热门动态图片是否显示
    /**
     * Forwarded unchanged as the isMember extra; it is 1 until setIsMember is called.
     */
    private int isMember = 1;//是否为圈子成员
    public CommentAdapter(Activity activity) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
    }

    public CommentAdapter(Activity activity, long assign_id, int post_random) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.assign_id = assign_id;
        this.post_random = post_random;
    }


    /**
     * Null is ignored and the current list is kept; the given list is stored by reference.
     */
    public void setDatas(List<Comment> comments) {

        if (comments != null) {
            this.comments = comments;
            notifyDataSetChanged();
        }
    }

    public void setIsMember(int isMember){
        this.isMember = isMember;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // There is no placeholder row, so an empty list shows nothing.
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; getView reads the comments list directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Views are looked up only on inflation and are cached in the tag for recycled rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_comment_adapter,
                    null);
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.headIv = (ImageView) convertView.findViewById(R.id.head_con);
            holder.nickNameTv = (TextView) convertView.findViewById(R.id.nick_name_id);
            holder.pariseCountTv = (TextView) convertView.findViewById(R.id.parise_count_id);
            holder.btnCommentIv = (ImageView) convertView.findViewById(R.id.btn_comment_id);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv_id);
            holder.commentContentTv = (TextView) convertView.findViewById(R.id.comment_content_id);
            holder.llChildComment = (LinearLayout) convertView.findViewById(R.id.ll_child_comment);
            //5条子评论内容
            holder.commentContentTv1 = (TextView) convertView.findViewById(R.id.comment_content_id1);
            holder.commentContentTv2 = (TextView) convertView.findViewById(R.id.comment_content_id2);
            holder.commentContentTv3 = (TextView) convertView.findViewById(R.id.comment_content_id3);
            holder.commentContentTv4 = (TextView) convertView.findViewById(R.id.comment_content_id4);
            holder.commentContentTv5 = (TextView) convertView.findViewById(R.id.comment_content_id5);
            holder.commentViewMoreTv = (TextView) convertView.findViewById(R.id.comment_view_more_id);
            holder.rl_top = (RelativeLayout) convertView.findViewById(R.id.rl_top);
            holder.rl_hot_top = (RelativeLayout) convertView.findViewById(R.id.rl_hot_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Comment model = comments.get(pos);
        // Both badges are reset first because a recycled row may still show one from another
        // position.
        holder.rl_top.setVisibility(View.GONE);
        holder.rl_hot_top.setVisibility(View.GONE);
        // The hot badge only ever appears on the first row.
        if (isHotShow && pos == 0){
            holder.rl_hot_top.setVisibility(View.VISIBLE);
        }
        if (isShow && pos == showPos){
            holder.rl_top.setVisibility(View.VISIBLE);
        }
        if (model.getUser_name() != null) {
            holder.nickNameTv.setText(model.getUser_name());
        } else {
            holder.nickNameTv.setText("");
        }
        //评论时间个性化显示
        String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
        holder.timeTv.setText(strTime);
        //评论者头像
        if (model.getUser_headicon() != null) {
            // The avatar path is converted to a 100x100 URL; a missing avatar clears the image so
            // a recycled row does not show someone else's picture.
            String headIcon = OssFileUrlParser.parseOssFileUrl(model.getUser_headicon(), 100, 100);
            MyApp.getCCBmp().display(holder.headIv, headIcon);
        } else {
            holder.headIv.setImageDrawable(null);
        }
        // Tapping the avatar opens the commenter's profile through the host activity with request
        // code 1.
        holder.headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MsgUserDataActivity.class);
                intent.putExtra("target_user_id", model.getUser_id());
                activity.startActivityForResult(intent, 1);
            }
        });

        //点赞数量
        if (model.getPraise_count() == 0) {
            // A count of zero hides the praise text; otherwise a count of 3, for example, shows as
            // "3 赞".
            holder.pariseCountTv.setVisibility(View.GONE);
        } else {
            holder.pariseCountTv.setVisibility(View.VISIBLE);
            holder.pariseCountTv.setText(String.valueOf(model.getPraise_count()) + " 赞");
        }

        //评论内容
        if (model.getContent() != null) {
            // Null content clears the text, for the same recycling reason.
            holder.commentContentTv.setText(model.getContent());
        } else {
            holder.commentContentTv.setText("");
        }

        //没有子评论时隐藏
        List<SubComment> subComments = model.getSubComments();

        // The view-more line is hidden first and is only turned back on when a sixth reply is
        // reached.
        if (subComments != null && subComments.size() > 0) {
            holder.llChildComment.setVisibility(View.VISIBLE);
            holder.commentViewMoreTv.setVisibility(View.GONE);
            for (int index = 0; index < subComments.size(); index++) {
                //添加用户名及对用户名的颜色处理
                SubComment subComment = subComments.get(index);
                String content;
                if (index > 4){
                    holder.commentViewMoreTv.setVisibility(View.VISIBLE);
                }else {

                    //有回复对象时用此格式
                    if (subComment.getTarget_user_id() != 0) {
                        content = subComment.getUser_name() + " 回复 " +
                                subComment.getTarget_name() + ": " +
                                subComment.getContent();
                    } else {
                        content = subComment.getUser_name() + ": " + subComment.getContent();

                    }
                    // SmileUtils converts the assembled string into a Spannable before it is
                    // displayed.
                    Spannable spanContent = SmileUtils.getSmiledText(activity, content);
                    if (index == 0) {
                        holder.commentContentTv1.setVisibility(View.VISIBLE);
                        holder.commentContentTv2.setVisibility(View.GONE);
                        holder.commentContentTv3.setVisibility(View.GONE);
                        holder.commentContentTv4.setVisibility(View.GONE);
                        holder.commentContentTv5.setVisibility(View.GONE);
                        holder.commentContentTv1.setText(spanContent);
                        // This call must come after setText, because setTextViewContent reads the
                        // text back from the view and recolours it.
                        setTextViewContent(holder.commentContentTv1, subComment);

                    } else if (index == 1) {
                        holder.commentContentTv1.setVisibility(View.VISIBLE);
                        holder.commentContentTv2.setVisibility(View.VISIBLE);
                        holder.commentContentTv3.setVisibility(View.GONE);
                        holder.commentContentTv4.setVisibility(View.GONE);
                        holder.commentContentTv5.setVisibility(View.GONE);
                        holder.commentContentTv2.setText(spanContent);
                        setTextViewContent(holder.commentContentTv2, subComment);

                    } else if (index == 2) {
                        holder.commentContentTv1.setVisibility(View.VISIBLE);
                        holder.commentContentTv2.setVisibility(View.VISIBLE);
                        holder.commentContentTv3.setVisibility(View.VISIBLE);
                        holder.commentContentTv4.setVisibility(View.GONE);
                        holder.commentContentTv5.setVisibility(View.GONE);
                        holder.commentContentTv3.setText(spanContent);
                        setTextViewContent(holder.commentContentTv3, subComment);

                    } else if (index == 3) {
                        holder.commentContentTv1.setVisibility(View.VISIBLE);
                        holder.commentContentTv2.setVisibility(View.VISIBLE);
                        holder.commentContentTv3.setVisibility(View.VISIBLE);
                        holder.commentContentTv4.setVisibility(View.VISIBLE);
                        holder.commentContentTv5.setVisibility(View.GONE);
                        holder.commentContentTv4.setText(spanContent);
                        setTextViewContent(holder.commentContentTv4, subComment);

                    } else if (index == 4) {
                        holder.commentContentTv1.setVisibility(View.VISIBLE);
                        holder.commentContentTv2.setVisibility(View.VISIBLE);
                        holder.commentContentTv3.setVisibility(View.VISIBLE);
                        holder.commentContentTv4.setVisibility(View.VISIBLE);
                        holder.commentContentTv5.setVisibility(View.VISIBLE);
                        holder.commentContentTv5.setText(spanContent);
                        setTextViewContent(holder.commentContentTv5, subComment);

                    }
                }
                // The listener is reassigned on every loop pass with the same extras, so tapping
                // the reply block opens the full thread for this row's comment with the post
                // context and membership flag.
                holder.llChildComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, CommentDetailActivity.class);
                        intent.putExtra("comment", model);
                        intent.putExtra("post_id", assign_id);
                        intent.putExtra("post_random", post_random);
                        intent.putExtra("isMember", isMember);
                        activity.startActivityForResult(intent, 1);
                    }
                });
            }
        } else {
            // With no replies the whole reply block is hidden, so stale contents in the five lines
            // are not seen.
            holder.llChildComment.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Child views of one comment row, filled once for each inflated view.
     */
    class ViewHolder {
        public RelativeLayout rlItem;
        public ImageView headIv;
        public TextView nickNameTv;
        public TextView pariseCountTv;
        public ImageView btnCommentIv;
        public TextView timeTv;
        public TextView commentContentTv;
        public LinearLayout llChildComment;
        public TextView commentContentTv1;
        public TextView commentContentTv2;
        public TextView commentContentTv3;
        public TextView commentContentTv4;
        public TextView commentContentTv5;
        public TextView commentViewMoreTv;
        public PopupWindow popupWindow;
        public RelativeLayout rl_top, rl_hot_top;
    }


    //为子评论的名称设置颜色
    private void setTextViewContent(TextView textView, SubComment subComment) {
        // Colours the speaker's name, and in replies the target's name, within text already set on
        // the view; it does nothing without a view, a reply or a speaker name.
        if (textView == null || subComment == null || subComment.getUser_name() == null) {
            return;
        }
        //通过SpannableStringBuilder 改变字符串颜色
        SpannableStringBuilder ssb;
        // Copies the view's current text, including its emoji spans, so the colour spans are added
        // on top of them.
        ssb = new SpannableStringBuilder(textView.getText());
        if (subComment.getTarget_user_id() != 0) {
            ForegroundColorSpan colorSpan1;
            colorSpan1 = new ForegroundColorSpan(activity.getResources().getColor(R.color.font_color4));
            int len;
            len = subComment.getUser_name().length();
            // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the end of the span also takes the
            // colour.
            ssb.setSpan(colorSpan1, 0, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (subComment.getTarget_name() != null) {
                // Worked example for "Ann 回复 Bo: hi": len1 is the length of "Bo:", which is 3, and
                // len2 is the 7 characters of "Ann 回复 " minus 1, which is 6. len is then 6 + 3 + 1
                // = 10, so characters 6 to 10 (" Bo:") are coloured, after "Ann" at 0 to 3.
                int len1 = (subComment.getTarget_name() + ":").length();
                int len2 = (subComment.getUser_name() + " 回复 ").length() - 1;
                len = len2 + len1 + 1;
                ForegroundColorSpan colorSpan;
                colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.font_color4));
                ssb.setSpan(colorSpan, len2, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(ssb);
        } else {
            // For "Ann: hi", len is 4, so the span colours "Ann:".
            int len = (subComment.getUser_name() + ":").length();
            ForegroundColorSpan colorSpan;
            colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.font_color4));
            ssb.setSpan(colorSpan, 0, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(ssb);
        }
    }

    /**
     * Shows the top badge on row pos while isShow is true; only one position is stored, so at most
     * one row carries the badge.
     */
    public void setTopShow(int pos, boolean isShow) {
        this.isShow = isShow;
        this.showPos = pos;
        notifyDataSetChanged();
    }

    /**
     * Toggles the hot badge, which getView only places on row 0.
     */
    public void setHotTop(boolean isHotShow){
        this.isHotShow = isHotShow;
        notifyDataSetChanged();
    }
}
