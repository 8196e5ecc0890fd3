/*
 * Builds the message page from ContactorMessage items, whose getObj holds a Contactor for types 1,
 * 3 and 4 and a JMessage for types 2, 5 and 6. setDatas keeps only those six types. getView fills
 * each row, or one placeholder row of the given height when the list is empty. A click goes
 * through openMessage to the screen for that type with request code 1, and a long press hands the
 * message to the RemoveMessageDialog. Unread counts for friend chats are read live from the chat
 * SDK's conversation; the other types use the count stored on the message.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.selsavan.R;
import com.selsavan.activity.ChatActivity;
import com.selsavan.activity.CircleNotificationActivity;
import com.selsavan.activity.ContactorChatListActivity;
import com.selsavan.activity.MyFansActivity;
import com.selsavan.activity.SelsavanBoardActivity;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.RemoveMessageDialog;
import com.selsavan.model.Contactor;
import com.selsavan.model.ContactorMessage;
import com.selsavan.model.JMessage;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页列表。msgType：1 好友会话，2 粉丝通知，3 发出的招呼，4 收到的招呼，5 圈消息通知，6 读尘公告。
 * 点击进入对应页面（结果回到宿主Activity），长按弹出删除框；没有消息时显示一行占满列表高度的提示。
 */
public class MsgContactAdapter extends BaseAdapter {
	private Activity activity;
	private RemoveMessageDialog msgDialog;
	private int height; // 无消息提示行的高度(px)
	private List<ContactorMessage> messages = new ArrayList<ContactorMessage>();

	public MsgContactAdapter(Activity activity, RemoveMessageDialog msgDialog, int height) {
		this.activity = activity;
		this.msgDialog = msgDialog;
		this.height = height;
	}

	/**
	 * A null argument is ignored, keeping the old list and skipping the refresh. Otherwise a new
	 * filtered list replaces the old one; for example, types [1, 82, 5] leave [1, 5].
	 */
	public void setDatas(List<ContactorMessage> messages) {
		if (messages != null) {
			// 只列出上面六种；MyApp 存下而不归入这六种的推送（如举报处理结果82）不在消息页
			List<ContactorMessage> known = new ArrayList<ContactorMessage>();
			for (ContactorMessage message : messages) {
				if (message.getMsgType() >= 1 && message.getMsgType() <= 6) {
					known.add(message);
				}
			}
			this.messages = known;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// An empty list still reports one row so that the placeholder can be drawn; getItem
		// returns null for that row.
		return messages.size() == 0 ? 1 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.size() == 0 ? null : messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_msg_contact, null);
			holder = new ViewHolder();
			holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.headIv = (ImageView) convertView.findViewById(R.id.head_con);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			holder.countTv = (TextView) convertView.findViewById(R.id.tv_msg_count);
			holder.rlNoMsg = (RelativeLayout) convertView.findViewById(R.id.rl_no_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (messages.size() == 0) {
			holder.llItem.setVisibility(View.GONE);
			holder.rlNoMsg.setVisibility(View.VISIBLE);
			// The cast requires rlNoMsg's parent in item_msg_contact to be a LinearLayout. The
			// height set here makes the hint fill the space passed to the constructor.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rlNoMsg.getLayoutParams();
			params.height = height;
			holder.rlNoMsg.setLayoutParams(params);
			return convertView;
		}
		// A recycled view may last have shown the placeholder, so both visibilities are reset
		// before a normal row is drawn.
		holder.rlNoMsg.setVisibility(View.GONE);
		holder.llItem.setVisibility(View.VISIBLE);

		final ContactorMessage message = messages.get(position);
		int type = message.getMsgType();
		int count = message.getMsgCount();
		// Types 1, 3 and 4 cast getObj to Contactor and all other types cast it to JMessage, so
		// the object must match its type. Greetings (3, 4) show a fixed title and "nickname:
		// message" as content.
		if (type == 1 || type == 3 || type == 4) {
			Contactor contactor = (Contactor) message.getObj();
			setHead(holder.headIv, contactor.getHeadIcon());
			if (type == 1) {
				holder.titleTv.setText(contactor.getNickName());
				holder.contentTv.setText(contactor.getMsg());
				// 好友会话的未读数取自聊天会话
				EMConversation conversation = EMChatManager.getInstance().getConversationByType(
						getRcid(contactor), EMConversation.EMConversationType.Chat);
				// A missing conversation counts as 0 unread, which hides the badge.
				count = conversation == null ? 0 : conversation.getUnreadMsgCount();
			} else {
				holder.titleTv.setText(type == 4 ? "收到的招呼" : "发出的招呼");
				holder.contentTv.setText(contactor.getNickName() + ": " + contactor.getMsg());
			}
		} else {
			JMessage jMsg = (JMessage) message.getObj();
			if (type == 2) {
				setHead(holder.headIv, jMsg.getHeadicon());
				holder.titleTv.setText("新的粉丝");
			} else {
				holder.headIv.setImageResource(R.drawable.ycxms);
				holder.titleTv.setText(type == 5 ? "圈消息通知" : "读尘公告");
			}
			// Null parts are skipped: nickname "A" and content "B" give "A B", only content "B"
			// gives "B", and both null give an empty line.
			String content = "";
			if (jMsg.getNickname() != null) {
				content += jMsg.getNickname() + " ";
			}
			if (jMsg.getContent() != null) {
				content += jMsg.getContent();
			}
			holder.contentTv.setText(content);
		}
		holder.timeTv.setText(TimeStampParser.getTimeDesc(message.getCreate_time()));
		// The badge is hidden at 0 and capped at 99, so 150 shows "99".
		if (count == 0) {
			holder.countTv.setVisibility(View.GONE);
		} else {
			holder.countTv.setVisibility(View.VISIBLE);
			holder.countTv.setText(String.valueOf(count >= 99 ? 99 : count));
		}

		holder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMessage(message);
			}
		});
		holder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				msgDialog.show(message);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Type 1 opens the chat with the peer id from getRcid. Types 3 and 4 share one list screen,
	 * with chatType 0 for received greetings (4) and 1 for sent greetings (3). Type 5 passes the
	 * notification's ids. Unknown types return without starting anything.
	 */
	private void openMessage(ContactorMessage message) {
		Intent intent = new Intent();
		switch (message.getMsgType()) {
		case 1: {
			Contactor contactor = (Contactor) message.getObj();
			intent.setClass(activity, ChatActivity.class);
			intent.putExtra("chatType", 1);
			intent.putExtra("userId", getRcid(contactor));
			intent.putExtra("nickname", contactor.getNickName());
			intent.putExtra("headicon", contactor.getHeadIcon());
			break;
		}
		case 2:
			intent.setClass(activity, MyFansActivity.class);
			break;
		case 3:
		case 4:
			intent.setClass(activity, ContactorChatListActivity.class);
			intent.putExtra("chatType", message.getMsgType() == 4 ? 0 : 1);
			break;
		case 5: {
			JMessage jMsg = (JMessage) message.getObj();
			intent.setClass(activity, CircleNotificationActivity.class);
			intent.putExtra("msgId", jMsg.getMsgid());
			intent.putExtra("assignid", (int) jMsg.getAssign_id());
			break;
		}
		case 6:
			intent.setClass(activity, SelsavanBoardActivity.class);
			break;
		default:
			return;
		}
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 0 收到的消息以发送方为聊天对象，1 发出的消息以接收方为聊天对象
	 */
	private String getRcid(Contactor contactor) {
		// getView uses this same id to read the unread count and openMessage uses it as the chat
		// userId, so both refer to the same conversation.
		return contactor.getContactorType() == 0 ? contactor.getFromRcid() : contactor.getToRcid();
	}

	private void setHead(ImageView headIv, String headIcon) {
		// A blank icon clears the image so a recycled row does not keep the previous avatar.
		// Otherwise the avatar is requested at 100x100.
		if (headIcon != null && !headIcon.trim().equals("")) {
			MyApp.getCCBmp().display(headIv, OssFileUrlParser.parseOssFileUrl(headIcon, 100, 100));
		} else {
			headIv.setImageDrawable(null);
		}
	}

	private class ViewHolder {
		LinearLayout llItem;
		ImageView headIv;
		TextView titleTv;
		TextView contentTv;
		TextView timeTv;
		TextView countTv;
		RelativeLayout rlNoMsg;
	}
}
