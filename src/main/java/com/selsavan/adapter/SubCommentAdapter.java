/*
 * Shows the replies under a comment, each with the replier's avatar, name, relative time and text.
 * When a reply targets another user, the text is prefixed with "回复 " plus the target's name and a
 * colon. setTextViewColorContent then recolours that prefix with a span over the text just set.
 * Avatars are requested at 80 by 80 through the OSS URL helper and shown by the shared image
 * loader from MyApp.
 */
package com.selsavan.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.CommentDetailActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.SubComment;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

/***
 * 评价详情(子评价)
 * 
 */
public class SubCommentAdapter extends BaseAdapter {

	private List<SubComment> subcomments = new ArrayList<SubComment>();
	/**
	 * Used only to inflate rows and to read the highlight colour for reply prefixes.
	 */
	private CommentDetailActivity act;
	private LayoutInflater mInflater;

	public SubCommentAdapter(CommentDetailActivity activity) {
		this.act = activity;
		this.mInflater = LayoutInflater.from(act);
	}

	public void setDatas(List<SubComment> types) {
		if (types != null) {
			this.subcomments = types;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return subcomments.size();
	}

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
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();

			view = this.mInflater
					.inflate(R.layout.item_subcomment_adapter, null);
			holder.headIv = (ImageView) view.findViewById(R.id.head_icon_id);
			holder.userNameTv = (TextView) view.findViewById(R.id.user_name_tv);
			holder.contentTv = (TextView) view.findViewById(R.id.content_tv);
			holder.timeTv = (TextView) view.findViewById(R.id.time_tv);
			holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SubComment subComment = subcomments.get(pos);

		if (subComment.getUser_headicon() != null) {
			String user_headicon = OssFileUrlParser.parseOssFileUrl(
					subComment.getUser_headicon(), 80, 80);
			MyApp.getCCBmp().display(holder.headIv, user_headicon);
		} else {
			// Clearing the image stops a recycled row from showing the previous row's avatar.
			holder.headIv.setImageDrawable(null);
		}
		if (subComment.getUser_name() != null) {
			holder.userNameTv.setText(subComment.getUser_name());
		} else {
			holder.userNameTv.setText("");
		}

		String strTime = TimeStampParser
				.getTimeDesc(subComment.getCreate_time());
		holder.timeTv.setText(strTime);

		String strContent = subComment.getContent();
		if (strContent != null) {
			// A target user id of 0 means a plain comment; any other value makes this a reply to
			// that user.
			if (subComment.getTarget_user_id() != 0) {
				strContent = "回复 " + subComment.getTarget_name() + ":"
						+ strContent;
				holder.contentTv.setText(strContent);
				// This must run after setText, because the span is built from the TextView's
				// current text.
				setTextViewColorContent(holder.contentTv, subComment);
			} else {
				holder.contentTv.setText(strContent);
			}
		}

		return view;
	}

	/**
	 * 修改字体颜色
	 * 
	 * @param tv
	 * @param subComment
	 */
	private void setTextViewColorContent(TextView tv, SubComment subComment) {
		// The early return checks the replier's name, not the target's, so a reply whose replier
		// name is null keeps its plain prefix.
		if (tv == null || subComment == null || subComment.getUser_name() == null) {
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(tv.getText()
				.toString());
		// 将 第二部分设置颜色
		ForegroundColorSpan redSpan = new ForegroundColorSpan(
				act.getResources().getColor(R.color.font_color4));
		if (subComment.getTarget_user_id() != 0) {
			String str = "回复 ";
			String colorStr = subComment.getTarget_name() + ":";
			// The span starts at index 2, the space after "回复". It ends one past the colon. For
			// target "Tom", colorStr is "Tom:" (length 4), sIndex is 2 and eIndex is 7, covering "
			// Tom:" in "回复 Tom:…".
			int sIndex = str.length() - 1;
			int eIndex = sIndex + colorStr.length() + 1;
			builder.setSpan(redSpan, sIndex, eIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(builder);
		}
	}

	private class ViewHolder {
		public ImageView headIv;
		public TextView userNameTv;
		public TextView contentTv;
		public TextView timeTv;
		public RelativeLayout rlItem;
	}

}
