/*
 * Binds a list of sub-comments to rows that show avatar, nickname, relative time and content.
 * setDatas swaps in a new list and refreshes, and getView fills each recycled row through a
 * ViewHolder. A reply to another user gets the prefix "回复 name:". setTextViewColorContent then
 * colors that prefix, working from the text already set on the TextView.
 */
package com.selsavan.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.PhotoCommentDetailActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.AlbumSubCommentModel;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册下的子评论列表
 */

public class AlbumSubCommentAdapter extends BaseAdapter {
    private List<AlbumSubCommentModel> subcomments = new ArrayList<>();
    private PhotoCommentDetailActivity act;
    private LayoutInflater mInflater;

    public AlbumSubCommentAdapter(PhotoCommentDetailActivity activity) {
        act = activity;
        mInflater = LayoutInflater.from(act);
    }

    /**
     * A null list is ignored, so the previous list and rows stay as they were.
     */
    public void setDatas(List<AlbumSubCommentModel> subcomments) {
        if (subcomments != null) {
            this.subcomments = subcomments;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return subcomments.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so item lookups through the
     * list view give no model.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_subcomment_adapter, null);
            holder.headIv = (ImageView) view.findViewById(R.id.head_icon_id);
            holder.userNameTv = (TextView) view.findViewById(R.id.user_name_tv);
            holder.contentTv = (TextView) view.findViewById(R.id.content_tv);
            holder.timeTv = (TextView) view.findViewById(R.id.time_tv);
            holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AlbumSubCommentModel subComment = subcomments.get(pos);

        // With no avatar the image is cleared, so a recycled row does not keep another user's
        // picture. With an avatar, the URL goes through OssFileUrlParser with 80 and 80 before it
        // is displayed.
        if (subComment.getHeadicon() != null) {
            String user_headicon = OssFileUrlParser.parseOssFileUrl(
                    subComment.getHeadicon(), 80, 80);

            MyApp.getCCBmp()
                    .display(
                            holder.headIv, user_headicon);

        } else {
            holder.headIv.setImageDrawable(null);
        }

        if (subComment.getNickname() != null) {
            holder.userNameTv.setText(subComment.getNickname());
        } else {
            holder.userNameTv.setText("");
        }

        String strTime = TimeStampParser.getTimeDesc(subComment.getCreate_time());
        holder.timeTv.setText(strTime);
        String strContent = subComment.getContent();

        if (strContent != null) {

            // A nonzero target user id marks a reply. The prefixed text must be set first because
            // setTextViewColorContent reads the text back from the view to build its span.
            if (subComment.getTarget_user_id() != 0) {
                strContent = "回复 " + subComment.getTarget_name() + ":"
                        + strContent;
                holder.contentTv.setText(strContent);
                setTextViewColorContent(holder.contentTv, subComment);
            } else {
                holder.contentTv.setText(strContent);
            }
        }

        return view;
    }

    private class ViewHolder {
        public ImageView headIv;
        public TextView userNameTv;
        public TextView contentTv;
        public TextView timeTv;
        public RelativeLayout rlItem;
    }

    /**
     * 对回复对象的昵称设置颜色
     */
    private void setTextViewColorContent(TextView textView,
                                         AlbumSubCommentModel subComment) {
        // The null check is on the comment's own nickname, while the span covers the target name,
        // so a null nickname leaves the reply prefix uncolored.
        if (textView == null || subComment == null
                || subComment.getNickname() == null)
            return;
        SpannableStringBuilder build = new SpannableStringBuilder(textView
                .getText().toString());
        ForegroundColorSpan m_fc = new ForegroundColorSpan(act.getResources()
                .getColor(R.color.font_color4));

        if (subComment.getTarget_user_id() != 0) {
            String nickname = subComment.getTarget_name() + ":";
            // Example: target name "Ann" gives "Ann:" of length 4. start is 3 - 1 = 2 and end is 4
            // + 2 + 1 = 7, so in "回复 Ann:hi" the span covers indices 2 to 6: the space, the name
            // and the colon.
            int start = "回复 ".length() - 1, end = nickname.length() + start + 1;
            build.setSpan(m_fc, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(build);
        }
    }
}
