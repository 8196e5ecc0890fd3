/*
 * Turns a list of JMessage items into notification rows for an Android list, and sends a tap on a
 * row to a screen chosen by the item's msgid. setDatas swaps in the list and asks the list to
 * redraw. getView then inflates or reuses a row, caches its child views in a ViewHolder stored as
 * the view's tag, and binds both a click handler and the shown text for that position. Each msgid
 * group is handled twice, once in the click handler and once in the display code, so a new message
 * type needs both. Taps start the chosen activity with request code 1, and most branches also
 * clear that type's unread state through the MyApp singleton.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.ActivitiesDetailActivity;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.NotificationActivity;
import com.selsavan.activity.NotificationApplyPublishActivity;
import com.selsavan.activity.NotificationCommentReplyActivity;
import com.selsavan.activity.NotificationCommunityInfoActivity;
import com.selsavan.activity.NotificationManagerCheckActivity;
import com.selsavan.activity.NotificationReportActivity;
import com.selsavan.activity.PhotoCommentNotifyActivity;
import com.selsavan.activity.PostDetailActivity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.JMessage;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心列表适配器
 * 
 */

public class NotificationAdapter extends BaseAdapter {

	/**
	 * Backing list for every row. setDatas stores the caller's list reference as it is, so the
	 * adapter and the caller share one list. It starts empty, so getCount returns 0 before any
	 * data arrives.
	 */
	private List<JMessage> messsages = new ArrayList<JMessage>();
	/**
	 * Used to inflate rows, build intents and call startActivityForResult, so every result comes
	 * back to this Activity's onActivityResult.
	 */
	private Activity activity = null;

	public NotificationAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A null argument is ignored: the old rows stay and no redraw happens. An empty list replaces
	 * the data and clears all rows.
	 */
	public void setDatas(List<JMessage> jMsgs) {
		if (jMsgs != null) {
			this.messsages = jMsgs;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Guards against a null list and reports 0 rows.
		return messsages == null ? 0 : messsages.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check, so position must be below getCount().
		return messsages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names a slot, not a message, and the same id can
		// point to another item after setDatas.
		return position;
	}

	@Override
	public View getView(int position, View converview, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convert view means no recycled row is available. Inflating with a null parent
		// ignores the layout_* attributes on the XML root.
		if (converview == null) {
			holder = new ViewHolder();
			converview = LayoutInflater.from(activity).inflate(
					R.layout.item_message_notify, null);
			holder.llItem = (LinearLayout) converview
					.findViewById(R.id.ll_item);

			holder.rlComment = (RelativeLayout) converview
					.findViewById(R.id.rl_comment_post);

			holder.tipTitleTv = (TextView) converview
					.findViewById(R.id.tv_post_title);

			holder.commentCountTv = (TextView) converview
					.findViewById(R.id.tv_post_comment_count);
			holder.rlComment2 = (LinearLayout) converview
					.findViewById(R.id.ll_notify_content);
			holder.head_con = (ImageView) converview
					.findViewById(R.id.head_con);
			holder.tv_title = (TextView) converview
					.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) converview
					.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) converview.findViewById(R.id.tv_time);
			holder.tv_msg_count = (TextView) converview
					.findViewById(R.id.tv_msg_count);
			// The holder goes in the tag so later binds of this view skip all the findViewById
			// calls.
			converview.setTag(holder);
		} else {
			holder = (ViewHolder) converview.getTag();
		}

		// This is final so the anonymous listener can capture it. The listener is set again on
		// every bind, so a recycled row never opens the item it showed before.
		final JMessage model = messsages.get(position);
		holder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Album messages pass assign id, msgid and title to the photo comment screen, and
				// this branch does not reset any counts.
				if (model.getMsgid() == 8) {// 相册消息
					Intent intent = new Intent();
					intent.setClass(activity, PhotoCommentNotifyActivity.class);
					intent.putExtra("assignid", model.getAssign_id());
					intent.putExtra("msgid", model.getMsgid());
					intent.putExtra("name", model.getTitle());
					activity.startActivityForResult(intent, 1);
				} else if (model.getMsgid() == 6) {// 活动帖子评论消息
					Intent intent = new Intent();
					// Relation 0, 1 and 2 choose the post detail, shared-post comments and article
					// detail screens. The extras below are the same for all three.
					if (model.getRelation() == 0) {
						intent.setClass(activity, PostDetailActivity.class);
					} else if (model.getRelation() == 1) {
						intent.setClass(activity, SharePostCommentsActivity.class);
					} else if (model.getRelation() == 2) {
						intent.setClass(activity, ArticleDetailActivity.class);
					}
					long postId = model.getAssign_id();
					intent.putExtra("hasload", true);
					intent.putExtra("postid", postId);
					// This is the only extra that differs from the msgid 5 branch below, which
					// sends 0.
					intent.putExtra("post_random",1);
					activity.startActivityForResult(intent, 1);
					// Runs after the screen is started and removes only the entry that matches
					// both this msgid and this post id.
					MyApp.getInstance().removeJmessageByAssignId(
							model.getMsgid(), postId);
				} else if (model.getMsgid() == 5) {// 圈子帖子评论消息
					Intent intent = new Intent();
					if (model.getRelation() == 0) {
						intent.setClass(activity, PostDetailActivity.class);
					} else if (model.getRelation() == 1) {
						intent.setClass(activity, SharePostCommentsActivity.class);
					} else if (model.getRelation() == 2) {
						intent.setClass(activity, ArticleDetailActivity.class);
					}
					long postId = model.getAssign_id();
					intent.putExtra("hasload", true);
					intent.putExtra("postid", postId);
					intent.putExtra("post_random",0);
					activity.startActivityForResult(intent, 1);
					MyApp.getInstance().removeJmessageByAssignId(
							model.getMsgid(), postId);
				} else if (model.getMsgid() == 1) {// 活动报名消息
					Intent intent = new Intent();
					intent.setClass(activity, ActivitiesDetailActivity.class);
					intent.putExtra("activities_id", model.getAssign_id());
					activity.startActivityForResult(intent, 1);
					MyApp.getInstance().removeJmessageByAssignId(
							model.getMsgid(), model.getAssign_id());
				} else if (model.getMsgid() == 2 || model.getMsgid() == 3
						|| model.getMsgid() == 4) {// 活动通知消息
					Intent intent = new Intent();
					intent.setClass(activity, NotificationActivity.class);
					activity.startActivityForResult(intent, 1);
					// The array holds just the tapped row's msgid, so only that one type's count
					// is reset, not all of types 2 to 4.
					MyApp.getInstance()
							.resetJMessageCount(new int[] { model.getMsgid() });
				} else if (model.getMsgid() == 7) {// 圈子评论回复消息
					Intent intent = new Intent();
					intent.setClass(activity,
							NotificationCommentReplyActivity.class);
					// Unlike its neighbours, this branch leaves the unread count as it is.
					activity.startActivityForResult(intent, 1);
				} else if (model.getMsgid() == 82) {//举报消息
					Intent intent = new Intent();
					intent.setClass(activity, NotificationReportActivity.class);
					activity.startActivityForResult(intent, 1);
					MyApp.getInstance()
					.resetJMessageCount(new int[] { model.getMsgid() });
				} else if (model.getMsgid() == 83 || model.getMsgid() == 84
						|| model.getMsgid() == 90 || model.getMsgid() == 91) {// 社区管理员审核消息
					Intent intent = new Intent();
					intent.setClass(activity, NotificationManagerCheckActivity.class);
					activity.startActivityForResult(intent, 1);
					MyApp.getInstance()
					.resetJMessageCount(new int[] { model.getMsgid() });
				} else if (model.getMsgid() == 80 || model.getMsgid() == 81
						|| model.getMsgid() == 150 || model.getMsgid() == 87
						|| model.getMsgid() == 88 || model.getMsgid() == 153) {// 申请加入圈子审核消息
					Intent intent = new Intent();
					intent.setClass(activity, NotificationCommunityInfoActivity.class);
					activity.startActivityForResult(intent, 1);
					MyApp.getInstance()
					.resetJMessageCount(new int[] { model.getMsgid() });
				} else if(model.getMsgid() == 151 || model.getMsgid() ==152 ||
						model.getMsgid() ==154 ||model.getMsgid() == 155){// 申请发布活动审核消息
					Intent intent = new Intent();
					intent.setClass(activity, NotificationApplyPublishActivity.class);
					activity.startActivityForResult(intent, 1);
					MyApp.getInstance()
					.resetJMessageCount(new int[] { model.getMsgid() });
				}
			}
		});

		// These are cleared before the branch so a recycled row never shows the last item's title
		// or avatar. Each branch then sets the avatar only when it has a headicon or uses the
		// fixed drawable.
		holder.tipTitleTv.setText("");
		holder.head_con.setImageDrawable(null);
		// Types 8, 6, 5 and 1 show the title-and-count block and hide the avatar block. All the
		// later types do the reverse.
		if (model.getMsgid() == 8) {// 图库相册
			holder.rlComment.setVisibility(View.VISIBLE);
			holder.rlComment2.setVisibility(View.GONE);
			if (model.getTitle() != null)
				holder.tipTitleTv.setText("[相册]" + model.getTitle());

			// The count is printed raw with no cap, so msgCount 3 gives "3 条新评论".
			String strCount = String.valueOf(model.getMsgCount()) + " 条新评论";

			holder.commentCountTv.setText(strCount);
		} else if (model.getMsgid() == 6) {// 活动帖子评论
			holder.rlComment.setVisibility(View.VISIBLE);
			holder.rlComment2.setVisibility(View.GONE);
			if (model.getTitle() != null)
				holder.tipTitleTv.setText("[活动帖子]" + model.getTitle());// 圈子名/活动名

			String strCount = String.valueOf(model.getMsgCount()) + " 条新评论";

			holder.commentCountTv.setText(strCount);
		} else if (model.getMsgid() == 5) {// 圈子帖子评论
			holder.rlComment.setVisibility(View.VISIBLE);
			holder.rlComment2.setVisibility(View.GONE);
			if (model.getTitle() != null)
				holder.tipTitleTv.setText("[圈子帖子]" + model.getTitle());// 圈子名/活动名

			String strCount = String.valueOf(model.getMsgCount()) + " 条新评论";
			

			holder.commentCountTv.setText(strCount);
		} else if (model.getMsgid() == 1) {// 活动报名通知
			holder.rlComment.setVisibility(View.VISIBLE);
			holder.rlComment2.setVisibility(View.GONE);

			if (model.getTitle() != null)
				holder.tipTitleTv.setText("[活动]" + model.getTitle());// 圈子名/活动名

			// For example, msgCount 4 gives "新增 4 人报名".
			String strCount = "新增 " + String.valueOf(model.getMsgCount())
					+ " 人报名";

			holder.commentCountTv.setText(strCount);
		} else if (model.getMsgid() == 2 || model.getMsgid() == 3
				|| model.getMsgid() == 4) {// 活动通知消息
			holder.rlComment.setVisibility(View.GONE);
			holder.rlComment2.setVisibility(View.VISIBLE);
			// The headicon is turned into a URL by OssFileUrlParser with 100 and 100, then handed
			// to MyApp.getCCBmp().display for head_con.
			if (model.getHeadicon() != null) {// 头像
				String ossFileUrl = OssFileUrlParser.parseOssFileUrl(
						model.getHeadicon(), 100, 100);
				MyApp.getCCBmp().display(holder.head_con, ossFileUrl);
			}
			// The text is built piece by piece, and a null field just drops its piece. For msgid 2
			// with a null nickname and title "T" the result is "取消了 T活动". For msgid 3 the suffix
			// is added only along with a non-null title.
			String content = "";
			if (model.getMsgid() == 2) {
				if (model.getNickname() != null)
					content += model.getNickname();
				content += "取消了 ";
				if (model.getTitle() != null)
					content += model.getTitle();
				content += "活动";
			} else if (model.getMsgid() == 3) {
				content += "申请报名";
				if (model.getTitle() != null)
					content += model.getTitle() + "活动成功";
			} else if (model.getMsgid() == 4) {
				if (model.getNickname() != null)
					content += model.getNickname();
				content += "拒绝了你的报名申请 ";
			}
			holder.tv_content.setText(content);
			holder.tv_title.setText("活动通知");
			// Badge rule, repeated in each later branch: 0 hides the badge, 99 and above shows
			// "99" (150 becomes 99), and any other value, a negative one too, is shown as it is.
			int count = model.getMsgCount();
			if (count == 0) {
				holder.tv_msg_count.setVisibility(View.GONE);
			} else {
				if (count >= 99) {
					count = 99;
				}
				holder.tv_msg_count.setVisibility(View.VISIBLE);
				holder.tv_msg_count.setText(String.valueOf(count));
			}
			// create_time is turned into display text by TimeStampParser.getTimeDesc.
			String time = TimeStampParser.getTimeDesc(model.getCreate_time());
			holder.tv_time.setText(time);
		} else if (model.getMsgid() == 7) {// 圈子帖子评论回复通知
			holder.rlComment.setVisibility(View.GONE);
			holder.rlComment2.setVisibility(View.VISIBLE);

			if (model.getHeadicon() != null) {// 头像
				String ossFileUrl = OssFileUrlParser.parseOssFileUrl(
						model.getHeadicon(), 100, 100);
				MyApp.getCCBmp().display(holder.head_con, ossFileUrl);
			}
			holder.tv_title.setText("评论回复通知");
			int count = model.getMsgCount();
			if (count == 0) {
				holder.tv_msg_count.setVisibility(View.GONE);
			} else {
				if (count >= 99) {
					count = 99;
				}
				holder.tv_msg_count.setVisibility(View.VISIBLE);
				holder.tv_msg_count.setText(String.valueOf(count));
			}
			String time = TimeStampParser.getTimeDesc(model.getCreate_time());
			holder.tv_time.setText(time);
			String content = "";
			// A reply_user_id of 0 gives the form "A回复你 content". Otherwise the reply names a
			// third user: nickname "A", reply_nickname "B" and content "hi" give "A回复B hi".
			if (model.getReply_user_id() == 0L) {
				if (model.getNickname() != null)
					content += model.getNickname() + "回复你";
				if (model.getContent() != null)
					content += " " + model.getContent();
			} else {
				if (model.getNickname() != null)
					content += model.getNickname() + "回复";
				if (model.getReply_nickname() != null)
					content += model.getReply_nickname();
				if (model.getContent() != null)
					content += " " + model.getContent();
			}
			holder.tv_content.setText(content);
		}else if(model.getMsgid() == 82){// 举报通知
			holder.rlComment.setVisibility(View.GONE);
			holder.rlComment2.setVisibility(View.VISIBLE);

			if (model.getHeadicon() != null) {// 头像
				String ossFileUrl = OssFileUrlParser.parseOssFileUrl(
						model.getHeadicon(), 100, 100);
				MyApp.getCCBmp().display(holder.head_con, ossFileUrl);
			}
			holder.tv_title.setText("举报通知");
			int count = model.getMsgCount();
			if (count == 0) {
				holder.tv_msg_count.setVisibility(View.GONE);
			} else {
				if (count >= 99) {
					count = 99;
				}
				holder.tv_msg_count.setVisibility(View.VISIBLE);
				holder.tv_msg_count.setText(String.valueOf(count));
			}
			String time = TimeStampParser.getTimeDesc(model.getCreate_time());
			holder.tv_time.setText(time);
			String content = "";
			// Report text is shown exactly as sent, and a null content leaves the field empty.
			if (model.getContent() != null)
				content = model.getContent();
			holder.tv_content.setText(content);
		} else if (model.getMsgid() == 83 || model.getMsgid() == 84
				|| model.getMsgid() == 90 || model.getMsgid() == 91) {// 社区管理员权限审核消息
			holder.rlComment.setVisibility(View.GONE);
			holder.rlComment2.setVisibility(View.VISIBLE);

			
			int count = model.getMsgCount();
			if (count == 0) {
				holder.tv_msg_count.setVisibility(View.GONE);
			} else {
				if (count >= 99) {
					count = 99;
				}
				holder.tv_msg_count.setVisibility(View.VISIBLE);
				holder.tv_msg_count.setText(String.valueOf(count));
			}
			String time = TimeStampParser.getTimeDesc(model.getCreate_time());
			holder.tv_time.setText(time);
			holder.tv_title.setText("社区管理员权限审核通知");
			String content = "";
			// Types 83 and 84 load the sender's avatar, while 90 and 91 use the fixed drawable.
			// The text is the same in both pairs: 83 and 90 give "您申请"+name+"管理员审核通过", and 84 and
			// 91 give the 不通过 version.
			if (model.getMsgid() == 83 || model.getMsgid() == 84) {
				if (model.getHeadicon() != null) {// 头像
					String ossFileUrl = OssFileUrlParser.parseOssFileUrl(
							model.getHeadicon(), 100, 100);
					MyApp.getCCBmp().display(holder.head_con, ossFileUrl);
				}
				if (model.getMsgid() == 83) {
					content += "您申请";
					if (model.getName() != null)
						content += model.getName();
					content += "管理员审核通过";
				} else if (model.getMsgid() == 84) {
					content += "您申请";
					if (model.getName() != null)
						content += model.getName();
					content += "管理员审核不通过";
				}
			}else if(model.getMsgid() == 90 || model.getMsgid() == 91){
				holder.head_con.setImageResource(R.drawable.ycxms);
				if (model.getMsgid() == 90) {
					content += "您申请";
					if (model.getName() != null)
						content += model.getName();
					content += "管理员审核通过";
				} else if (model.getMsgid() == 91) {
					content += "您申请";
					if (model.getName() != null)
						content += model.getName();
					content += "管理员审核不通过";
				}
			}
			holder.tv_content.setText(content);
		} else if (model.getMsgid() == 80 || model.getMsgid() == 81
				|| model.getMsgid() == 150 || model.getMsgid() == 87
				|| model.getMsgid() == 88 || model.getMsgid() == 153) {// 加入圈子审核消息
			holder.rlComment.setVisibility(View.GONE);
			holder.rlComment2.setVisibility(View.VISIBLE);
			int count = model.getMsgCount();
			if (count == 0) {
				holder.tv_msg_count.setVisibility(View.GONE);
			} else {
				if (count >= 99) {
					count = 99;
				}
				holder.tv_msg_count.setVisibility(View.VISIBLE);
				holder.tv_msg_count.setText(String.valueOf(count));
			}
			String time = TimeStampParser.getTimeDesc(model.getCreate_time());
			holder.tv_time.setText(time);
			holder.tv_title.setText("社区信息通知");

			// Worked example: msgid 80, nickname "A" and name "N" give "A审核通过您申请加入N". With a null
			// nickname it would start at "审核通过".
			String content = "";
			// Types 80, 81 and 150 come from a user and show that user's avatar and nickname.
			// Types 87, 88 and 153 use the fixed drawable and name selsavan as the one acting.
			if (model.getMsgid() == 80 || model.getMsgid() == 81
					|| model.getMsgid() == 150) {
				if (model.getHeadicon() != null) {// 头像
					String ossFileUrl = OssFileUrlParser.parseOssFileUrl(
							model.getHeadicon(), 100, 100);
					MyApp.getCCBmp().display(holder.head_con, ossFileUrl);
				}
				if (model.getMsgid() == 80) {
					if (model.getNickname() != null)
						content += model.getNickname();
					content += "审核通过您申请加入";
					if (model.getName() != null)
						content += model.getName();
				} else if (model.getMsgid() == 81) {
					if (model.getNickname() != null)
						content += model.getNickname();
					content += "将您退出";
					if (model.getName() != null)
						content += model.getName();
				} else if (model.getMsgid() == 150) {
					if (model.getNickname() != null)
						content += model.getNickname();
					content += "拒绝您申请加入";
					if (model.getName() != null)
						content += model.getName();
				}
			} else if (model.getMsgid() == 87 || model.getMsgid() == 88 || model.getMsgid() == 153) {
				holder.head_con.setImageResource(R.drawable.ycxms);
				// These three texts use a fixed prefix and no nickname, so only a non-null name is
				// added after it.
				if (model.getMsgid() == 87) {
					content += "readchen审核通过您申请加入";
					if (model.getName() != null)
						content += model.getName();
				} else if (model.getMsgid() == 88) {
					content += "readchen将您退出";
					if (model.getName() != null)
						content += model.getName();
				} else if (model.getMsgid() == 153) {
					content += "readchen拒绝您申请加入";
					if (model.getName() != null)
						content += model.getName();
				}
			}
			holder.tv_content.setText(content);
		} else if (model.getMsgid() == 151 || model.getMsgid() == 152 || model.getMsgid() == 154 || model.getMsgid() == 155) {// 申请发布活动权限
			holder.rlComment.setVisibility(View.GONE);
			holder.rlComment2.setVisibility(View.VISIBLE);
			int count = model.getMsgCount();
			if (count == 0) {
				holder.tv_msg_count.setVisibility(View.GONE);
			} else {
				if (count >= 99) {
					count = 99;
				}
				holder.tv_msg_count.setVisibility(View.VISIBLE);
				holder.tv_msg_count.setText(String.valueOf(count));
			}
			String time = TimeStampParser.getTimeDesc(model.getCreate_time());
			holder.tv_time.setText(time);
			holder.tv_title.setText("申请发布活动审核通知");

			String content = "";
			// Types 151 and 152 use the sender's avatar and nickname, while 154 and 155 use the
			// fixed drawable and a literal prefix. For example, 151 with nickname "A" and title
			// "T" gives "A审核T活动通过", and 152 ends in "活动不通过".
			if (model.getMsgid() == 151) {
				if (model.getHeadicon() != null) {// 头像
					String ossFileUrl = OssFileUrlParser.parseOssFileUrl(
							model.getHeadicon(), 100, 100);
					MyApp.getCCBmp().display(holder.head_con, ossFileUrl);
				}
				if (model.getNickname() != null)
					content += model.getNickname();
				content += "审核";
				if (model.getTitle() != null)
					content += model.getTitle();
				content += "活动通过";
			} else if (model.getMsgid() == 152) {
				if (model.getHeadicon() != null) {// 头像
					String ossFileUrl = OssFileUrlParser.parseOssFileUrl(
							model.getHeadicon(), 100, 100);
					MyApp.getCCBmp().display(holder.head_con, ossFileUrl);
				}
				if (model.getNickname() != null)
					content += model.getNickname();
				content += "审核";
				if (model.getTitle() != null)
					content += model.getTitle();
				content += "活动不通过";
			}else if(model.getMsgid() == 154){
				holder.head_con.setImageResource(R.drawable.ycxms);
				content += "selsavan"+"审核";
				if (model.getTitle() != null)
					content += model.getTitle();
				content += "活动通过";
			}else if(model.getMsgid() == 155){
				holder.head_con.setImageResource(R.drawable.ycxms);
				content += "selsavan"+ "审核";
				if (model.getTitle() != null)
					content += model.getTitle();
				content += "活动不通过";
			}

			holder.tv_content.setText(content);
		}
		// The same view object is returned whether it was just inflated or recycled, now bound to
		// this position.
		return converview;
	}

	/**
	 * Holds the row's child views so recycled rows are not searched again. llItem takes the click.
	 * rlComment, tipTitleTv and commentCountTv serve the title-and-count types, and the rest
	 * belong to the rlComment2 avatar block.
	 */
	private class ViewHolder {
		public LinearLayout llItem;

		public RelativeLayout rlComment;

		public TextView tipTitleTv;

		public TextView commentCountTv;
		public LinearLayout rlComment2;

		public ImageView head_con;
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_content;
		public TextView tv_msg_count;
	}
}
