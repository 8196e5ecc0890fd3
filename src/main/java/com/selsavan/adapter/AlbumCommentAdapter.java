/*
 * Renders the comments of an album comment screen. Each row shows the commenter's avatar,
 * nickname, relative time and text, followed by up to five nested replies with colored names and a
 * "view more" line when there are more. Once a non-empty list has been supplied, the first row
 * also shows a top header. Tapping the reply area opens PhotoCommentDetailActivity for that
 * comment, started for a result from the hosting AlbumCommentDetialActivity. setDatas feeds the
 * list and flag, getView binds rows through a ViewHolder, and setTextViewContent recolors the name
 * parts of a reply after getView has set its text.
 */
package com.selsavan.adapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.AlbumCommentDetialActivity;
import com.selsavan.activity.PhotoCommentDetailActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.AlbumCommentModel;
import com.selsavan.model.AlbumSubCommentModel;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.SmileUtils;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

public class AlbumCommentAdapter extends BaseAdapter {
	private List<AlbumCommentModel> comments = new ArrayList<AlbumCommentModel>();
	private AlbumCommentDetialActivity activity;
	private LayoutInflater mInflater;
	private long photo_id = 0;
	private long album_id = 0;
	/**
	 * Replaced on every non-null setDatas and forwarded unchanged as the "is_comment" extra when
	 * the reply area is tapped.
	 */
	private int is_comment = 0;

	public AlbumCommentAdapter(AlbumCommentDetialActivity activity, long photo_id, long album_id) {
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		this.photo_id = photo_id;
		this.album_id = album_id;
	}
	/**
	 * A null list is ignored entirely, including the flag. isShowTop is only ever set to true
	 * here, so an empty list leaves it as it was.
	 */
	public void setDatas(List<AlbumCommentModel> comments,int is_comment) {
		if (comments!=null) {
			this.is_comment = is_comment;
			this.comments = comments;
			if (comments.size()!=0) {
				isShowTop = true;
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		public RelativeLayout rlItem;
		public ImageView headIv;
		public TextView nickNameTv;
		public TextView pariseCountTv;
		public ImageView btnCommentIv;
		public TextView timeTv;
		
		public TextView commentContentTv;
		public LinearLayout llChildComment;//评论的容器
		public TextView commentContentTv1;
		public TextView commentContentTv2;
		public TextView commentContentTv3;
		public TextView commentContentTv4;
		public TextView commentContentTv5;
		public TextView commentViewMoreTv;
		public RelativeLayout rl_top;
	}
	/**
	 * Becomes true once any non-empty list arrives. getView uses it to decide whether position 0
	 * shows rl_top.
	 */
	private boolean isShowTop = false;

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {

		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_comment_adapter, null);
			holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
			holder.headIv = (ImageView) view.findViewById(R.id.head_con);
			holder.nickNameTv = (TextView) view.findViewById(R.id.nick_name_id);
			holder.pariseCountTv = (TextView) view.findViewById(R.id.parise_count_id);
			holder.btnCommentIv = (ImageView) view.findViewById(R.id.btn_comment_id);
			holder.timeTv = (TextView) view.findViewById(R.id.time_tv_id);
			holder.commentContentTv = (TextView) view.findViewById(R.id.comment_content_id);
			holder.llChildComment = (LinearLayout) view.findViewById(R.id.ll_child_comment);
			holder.commentContentTv1 = (TextView) view.findViewById(R.id.comment_content_id1);
			holder.commentContentTv2 = (TextView) view.findViewById(R.id.comment_content_id2);
			holder.commentContentTv3 = (TextView) view.findViewById(R.id.comment_content_id3);
			holder.commentContentTv4 = (TextView) view.findViewById(R.id.comment_content_id4);
			holder.commentContentTv5 = (TextView) view.findViewById(R.id.comment_content_id5);
			holder.commentViewMoreTv = (TextView) view.findViewById(R.id.comment_view_more_id);
			holder.rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final AlbumCommentModel model = (AlbumCommentModel) comments.get(pos);
		
		// Reset to GONE first because rows are recycled. Only position 0 is made VISIBLE, and only
		// while isShowTop is true.
		holder.rl_top.setVisibility(View.GONE);
		if (isShowTop) {
			if (pos==0) {
				holder.rl_top.setVisibility(View.VISIBLE);
			}else {
				holder.rl_top.setVisibility(View.GONE);
			}
		}else {
			holder.rl_top.setVisibility(View.GONE);
		}
		
		if (model.getNickname() != null) {
			holder.nickNameTv.setText(model.getNickname());
		} else {
			holder.nickNameTv.setText("");
		}
		String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
		holder.timeTv.setText(strTime);
		if (model.getHeadicon() != null) {
			// The avatar URL is passed through OssFileUrlParser with 100 by 100 before
			// MyApp.getCCBmp() loads it. A null avatar clears the image so a recycled row does not
			// keep another user's picture.
			String headIcon = OssFileUrlParser.parseOssFileUrl(model.getHeadicon(), 100, 100);
			MyApp.getCCBmp().display(holder.headIv, headIcon);
		} else {
			holder.headIv.setImageDrawable(null);
		}
		if (model.getContent() != null) {
			holder.commentContentTv.setText(model.getContent());
		} else {
			holder.commentContentTv.setText("");
		}

		// 添加子评论
		List<AlbumSubCommentModel> subComments =  model.getSubcommentList();
		if (subComments != null && subComments.size() > 0) {
			holder.llChildComment.setVisibility(View.VISIBLE);
			// Hidden before the loop because the row may be reused, then shown as soon as index 5
			// is reached. Example: with 7 replies, indices 0 to 4 fill rows one to five, and
			// indices 5 and 6 only make "view more" visible.
			holder.commentViewMoreTv.setVisibility(View.GONE);
			for (int i = 0; i < subComments.size(); i++) {

				AlbumSubCommentModel subComment = subComments.get(i);
				if (i > 4) {
					holder.commentViewMoreTv.setVisibility(View.VISIBLE);
				} else {
					String content = "";
					// A non-zero target user id means the reply addresses someone, giving "nick 回复
					// target: text". Otherwise the format is "nick: text".
					// SmileUtils.getSmiledText turns the string into a Spannable for display.
					if (subComment.getTarget_user_id()!=0) {
						content = subComment.getNickname() + " 回复 " + subComment.getTarget_name() + ": "+ subComment.getContent();
					}else {
						content = subComment.getNickname() + ": "+ subComment.getContent();
					}
					Spannable span = SmileUtils.getSmiledText(activity, content);
					// Each branch sets the visibility of all five rows, so after the loop the
					// first min(count, 5) rows are visible. The text is set before
					// setTextViewContent because that method reads back the TextView's current
					// text.
					if (i == 0) {
						holder.commentContentTv1.setVisibility(View.VISIBLE);
						holder.commentContentTv2.setVisibility(View.GONE);
						holder.commentContentTv3.setVisibility(View.GONE);
						holder.commentContentTv4.setVisibility(View.GONE);
						holder.commentContentTv5.setVisibility(View.GONE);
						holder.commentContentTv1.setText(span);
						setTextViewContent(holder.commentContentTv1,subComment);
					} else if (i == 1) {
						holder.commentContentTv1.setVisibility(View.VISIBLE);
						holder.commentContentTv2.setVisibility(View.VISIBLE);
						holder.commentContentTv3.setVisibility(View.GONE);
						holder.commentContentTv4.setVisibility(View.GONE);
						holder.commentContentTv5.setVisibility(View.GONE);
						holder.commentContentTv2.setText(span);
						setTextViewContent(holder.commentContentTv2,subComment);
					} else if (i == 2) {
						holder.commentContentTv1.setVisibility(View.VISIBLE);
						holder.commentContentTv2.setVisibility(View.VISIBLE);
						holder.commentContentTv3.setVisibility(View.VISIBLE);
						holder.commentContentTv4.setVisibility(View.GONE);
						holder.commentContentTv5.setVisibility(View.GONE);
						holder.commentContentTv3.setText(span);
						setTextViewContent(holder.commentContentTv3,subComment);
					} else if (i == 3) {
						holder.commentContentTv1.setVisibility(View.VISIBLE);
						holder.commentContentTv2.setVisibility(View.VISIBLE);
						holder.commentContentTv3.setVisibility(View.VISIBLE);
						holder.commentContentTv4.setVisibility(View.VISIBLE);
						holder.commentContentTv5.setVisibility(View.GONE);
						holder.commentContentTv4.setText(span);
						setTextViewContent(holder.commentContentTv4,subComment);
					} else if (i == 4) {
						holder.commentContentTv1.setVisibility(View.VISIBLE);
						holder.commentContentTv2.setVisibility(View.VISIBLE);
						holder.commentContentTv3.setVisibility(View.VISIBLE);
						holder.commentContentTv4.setVisibility(View.VISIBLE);
						holder.commentContentTv5.setVisibility(View.VISIBLE);
						holder.commentContentTv5.setText(span);
						setTextViewContent(holder.commentContentTv5,subComment);
					}
				}

			}

		} else {
			// With no replies the whole container is hidden. Its child rows keep whatever state
			// they had, since they are not visible.
			holder.llChildComment.setVisibility(View.GONE);
		}
		// 跳转至二级评论页面
		holder.llChildComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Attached on every bind and captures this position's model. The request code is
				// 1, so the result returns to the hosting activity's onActivityResult.
				Intent intent = new Intent();
				intent.setClass(activity, PhotoCommentDetailActivity.class);
				intent.putExtra("comment", model);
				intent.putExtra("photo_id", photo_id);
				intent.putExtra("album_id", album_id);
				intent.putExtra("is_comment", is_comment);
				activity.startActivityForResult(intent, 1);
			}
		});
		return view;
	}
	
	/**
	 * Copies the TextView's current text into a SpannableStringBuilder and colors the name parts
	 * with font_color4. Offsets are measured on the plain strings that getView built. The method
	 * does nothing when the nickname is null, which leaves the text uncolored.
	 */
	private void setTextViewContent(TextView textView,AlbumSubCommentModel subComment){
		if (textView!=null&&subComment!=null&&subComment.getNickname()!=null) {
			SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText()); 
			if (subComment.getTarget_user_id()!=0) {
				int len = subComment.getNickname().length();
				ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.font_color4));
				// With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end takes the color,
				// while text inserted at its start does not. For a reply from "Ann" this first
				// span covers 0 to 3, that is "Ann".
				builder.setSpan(redForegroundColorSpan, 0, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				if (subComment.getTarget_name()!=null) {
					String colorText = subComment.getTarget_name() + ":";
					len = colorText.length();
					// Trace for nickname "Ann" and target "Bob", where the text is "Ann 回复 Bob:
					// hi". start = length("Ann 回复 ") - 1 = 7 - 1 = 6, and len = 6 + length("Bob:")
					// + 1 = 6 + 4 + 1 = 11. The span therefore covers offsets 6 to 11, " Bob:".
					int start = (subComment.getNickname() + " 回复 ").length()-1;
					len = start+len+1;
					redForegroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.font_color4));
					builder.setSpan(redForegroundColorSpan, start, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				textView.setText(builder);
			}else {
				// For a direct reply "Ann: hi", the colored range is 0 to length("Ann:") = 4,
				// covering the name and its colon.
				String colorText = subComment.getNickname() + ":";
				int len = colorText.length();
				ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.font_color4));
				builder.setSpan(redForegroundColorSpan, 0, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				textView.setText(builder);
			}
		}
	}
}
