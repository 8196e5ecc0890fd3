package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.selsavan.R;
import com.selsavan.activity.ChatActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.Contactor;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到/发出的招呼列表：头像、昵称、最后一条消息、时间、未读数，点击进入聊天
 */
public class ContactorChatAdapter extends BaseAdapter {
	private Activity activity;
	private List<Contactor> contactors = new ArrayList<Contactor>();

	public ContactorChatAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setDatas(List<Contactor> contactors) {
		if (contactors != null) {
			this.contactors = contactors;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return contactors.size();
	}

	@Override
	public Object getItem(int position) {
		return contactors.get(position);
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
			holder.headIv = (ImageView) convertView.findViewById(R.id.head_con);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			holder.countTv = (TextView) convertView.findViewById(R.id.tv_msg_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Contactor contactor = contactors.get(position);
		// 0 收到的招呼以发送方为聊天对象，1 发出的招呼以接收方为聊天对象
		final String rcid = contactor.getContactorType() == 0 ? contactor.getFromRcid() : contactor.getToRcid();
		if (contactor.getHeadIcon() != null && !contactor.getHeadIcon().trim().equals("")) {
			MyApp.getCCBmp().display(holder.headIv, OssFileUrlParser.parseOssFileUrl(contactor.getHeadIcon(), 100, 100));
		}
		holder.titleTv.setText(contactor.getNickName());
		holder.contentTv.setText(contactor.getMsg());
		holder.timeTv.setText(TimeStampParser.getTimeDesc(contactor.getTime() / 1000));
		int count = 0;
		if (rcid != null) {
			EMConversation conversation = EMChatManager.getInstance().getConversationByType(rcid,
					EMConversation.EMConversationType.Chat);
			if (conversation != null) {
				count = conversation.getUnreadMsgCount();
			}
		}
		if (count == 0) {
			holder.countTv.setVisibility(View.GONE);
		} else {
			holder.countTv.setVisibility(View.VISIBLE);
			holder.countTv.setText(String.valueOf(count >= 99 ? 99 : count));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ChatActivity.class);
				intent.putExtra("chatType", 1);
				intent.putExtra("userId", rcid);
				intent.putExtra("nickname", contactor.getNickName());
				intent.putExtra("headicon", contactor.getHeadIcon());
				activity.startActivityForResult(intent, 1);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView headIv;
		TextView titleTv;
		TextView contentTv;
		TextView timeTv;
		TextView countTv;
	}
}
