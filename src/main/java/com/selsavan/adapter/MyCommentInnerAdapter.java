/*
 * Supplies the rows of a list of inner comments, inflating item_comments only when no recycled
 * view is given and caching its child views in a ViewHolder stored as the view's tag. The list is
 * given through setComments, and getView needs the context passed to the one-argument constructor,
 * because it inflates and reads colors through it. Only row 0 shows the header block, with the
 * head icon from MyApp.getUser_2() and the comment's user name and time. Every other row hides
 * that block, and the last row hides the divider view.
 */
package com.selsavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.model.InnerComment;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;

public class MyCommentInnerAdapter extends BaseAdapter {

	private ArrayList<InnerComment> comments;
	private Context context;

	/**
	 * Keeps the caller's list reference and does not notify observers, so the list refreshes only
	 * after a separate notifyDataSetChanged call.
	 */
	public void setComments(ArrayList<InnerComment> comments) {
		this.comments = comments;
	}

	public MyCommentInnerAdapter(Context context) {
		this.context = context;
	}

	public MyCommentInnerAdapter() {

	}

	/**
	 * A null list, as before setComments is called, reports zero rows, so the list never asks
	 * getView or getItem for a row.
	 */
	public int getCount() {
		if (comments == null) {
			return 0;
		}
		return comments.size();
	}

	/**
	 * Has no null guard, so it is valid only for positions from 0 to getCount() - 1.
	 */
	public Object getItem(int position) {
		return comments.get(position);

	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final InnerComment comment = comments.get(position);
		ViewHolder viewHolder;
		// Inflating with a null parent ignores the item root's layout params inside the list.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_comments, null);
			viewHolder.tv_user_name = (SelsaVanTextView) convertView
					.findViewById(R.id.tv_user_name);
			viewHolder.tv_create_time = (SelsaVanTextView) convertView
					.findViewById(R.id.tv_create_time);
			viewHolder.tv_comment = (SelsaVanTextView) convertView
					.findViewById(R.id.tv_comment);
			viewHolder.cv_user_headcon = (CircularImage) convertView
					.findViewById(R.id.cv_user_headcon);
			viewHolder.tv_time = (SelsaVanTextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_target_user_name = (SelsaVanTextView) convertView
					.findViewById(R.id.tv_target_user_name);
			viewHolder.view = convertView.findViewById(R.id.view);
			viewHolder.rl_need_to_gone = (RelativeLayout) convertView
					.findViewById(R.id.rl_need_to_gone);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		// Both branches set visibility, because a recycled row that once showed the header would
		// otherwise keep showing it at later positions.
		if (position == 0 && MyApp.getUser_2().getHeadicon() != null) {
			viewHolder.rl_need_to_gone.setVisibility(View.VISIBLE);
			MyApp.getCCBmp().display(viewHolder.cv_user_headcon,
					MyApp.getUser_2().getHeadicon());
			viewHolder.tv_user_name.setText(comment.getUser_name());
			viewHolder.tv_create_time.setText(TimeStampParser.getTimeDesc(comment.getCreate_time()));

		} else {
			viewHolder.rl_need_to_gone.setVisibility(View.GONE);
		}
		
		// A missing comment is written as empty text so a recycled row never keeps the previous
		// comment.
		if (comment.getComment_content() != null) {

			viewHolder.tv_comment.setText(comment.getComment_content());
		} else {
			viewHolder.tv_comment.setText("");
		}
			
		if(comment.getTarget_user_name() != null)
		{
			viewHolder.tv_target_user_name.setVisibility(View.VISIBLE);
			// The name is wrapped as a reply prefix, so "Ann" is shown as " Ann : ".
			viewHolder.tv_target_user_name.setText(" "+comment.getTarget_user_name()+" : ");
			viewHolder.tv_target_user_name.setTextColor(context.getResources().getColor(R.color.font_color5));
		}else {
			viewHolder.tv_target_user_name.setVisibility(View.GONE);
			
		}
		
		// A create time of zero or less clears the time view.
		if (comment.getCreate_time()>0) {
			viewHolder.tv_time.setText(TimeStampParser.getTimeDesc(comment.getCreate_time()));
		} else {
			viewHolder.tv_time.setText("");
		}
		
		// For example, with 3 comments only position 2 hides the divider, so no separator is drawn
		// after the final row.
		if (position == comments.size() - 1) {
			viewHolder.view.setVisibility(View.GONE);
		} else {
			viewHolder.view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the child views found once at inflation so that binding a recycled row skips
	 * findViewById.
	 */
	private class ViewHolder {

		CircularImage cv_user_headcon;
		SelsaVanTextView tv_user_name, tv_time, tv_create_time, tv_comment,tv_target_user_name;
		RelativeLayout rl_need_to_gone;
		View view;

	}

}
