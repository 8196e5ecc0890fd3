/*
 * The app's chat helper. It caches the friend map and the private-message contact map in memory,
 * loads each lazily from DemoHXSDKModel, and writes changes through to it. onMessageReceived turns
 * each incoming single chat message into a type-0 Contactor keyed by the lowercased sender id.
 * getLeakContactor replays that for conversations that lack a contact. logout drops both caches so
 * the next get reloads them from the database.
 */
package com.selsavan.chat.utils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selsavan.chat.model.DefaultHXSDKModel;
import com.selsavan.model.Contactor;
import com.selsavan.model.ContactorMessage;
import com.selsavan.model.Friend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本应用的环信帮助类：好友列表和私信联系人，内存里一份，数据库里一份
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, Friend> contactList;
	private Map<String, Contactor> contactors;

	@Override
	protected DefaultHXSDKModel createModel() {
		return new DemoHXSDKModel(appContext);
	}

	/**
	 * hxModel is built by createModel during onInit, so this cast and every call that uses it need
	 * onInit to have run first.
	 */
	private DemoHXSDKModel model() {
		return (DemoHXSDKModel) hxModel;
	}

	@Override
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		super.logout(unbindDeviceToken, callback);
		// Cleared under the same lock the lazy getters use, so a getter cannot return a map that
		// is being dropped.
		synchronized (this) {
			contactList = null;
			contactors = null;
		}
	}

	/**
	 * 好友列表，按rc_id
	 */
	public synchronized Map<String, Friend> getContactList() {
		if (contactList == null) {
			contactList = model().getContactList();
		}
		return contactList;
	}

	/**
	 * 从服务器取到的好友列表，替换本地的
	 */
	public synchronized void setContactList(Map<String, Friend> list) {
		// The map is kept by reference and saved as a list of its values, then contacts are marked
		// synced; the argument must not be null.
		contactList = list;
		model().saveContactList(new ArrayList<Friend>(list.values()));
		setContactsSynced(true);
	}

	public synchronized void clearAllFriends() {
		model().clearAllFriends();
		// Only a loaded map is cleared; an unloaded one is later read from the database that was
		// just cleared.
		if (contactList != null) {
			contactList.clear();
		}
	}

	public synchronized void updateContacotorAliase(String rcId, String aliase) {
		model().updateContactorAliase(rcId, aliase);
		// getContactList may first load the map from the model, so the cached friend also gets the
		// new alias.
		Friend friend = getContactList().get(rcId);
		if (friend != null) {
			friend.setAlias(aliase);
		}
	}

	/**
	 * 应用不使用聊天群组，没有要取的群组
	 */
	public void asyncFetchGroupsFromServer(EMCallBack callback) {
		// Nothing is fetched: groups are marked synced and success is reported at once.
		setGroupsSynced(true);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * 私信联系人，按对方rcid(小写)
	 */
	public synchronized Map<String, Contactor> getContactors() {
		if (contactors == null) {
			contactors = model().getContacts();
		}
		return contactors;
	}

	public void saveContactor(Contactor contactor) {
		model().updateContactor(contactor);
	}

	/**
	 * 与rcId的会话已读：联系人的未读数清零
	 */
	public void resetContactorMsgCount(String rcId) {
		// Keys are lowercase so "ABC" and "abc" reach the same contact. The cached count is
		// cleared under the lock, and the database write happens outside it.
		String key = rcId.toLowerCase();
		synchronized (this) {
			Contactor contactor = getContactors().get(key);
			if (contactor != null) {
				contactor.setMsgcount(0);
			}
		}
		model().resetContactor(key);
	}

	/**
	 * 最近一个收到的陌生人私信，消息类型4
	 */
	public ContactorMessage getLastRecvStrangerContactor() {
		return toMessage(model().getLastRecvStrangerContactor(), 4);
	}

	/**
	 * 最近一个发出的陌生人私信，消息类型3
	 */
	public ContactorMessage getLastSendStrangerContactor() {
		return toMessage(model().getLastSendStrangerContactor(), 3);
	}

	public List<Contactor> getFriendsContactor(int num, int pageSize) {
		return model().getFriendsContactor(num, pageSize);
	}

	public List<Contactor> getRecvContactors(int num, int pageSize) {
		return model().getRecvContactors(num, pageSize);
	}

	public List<Contactor> getSendContactors(int num, int pageSize) {
		return model().getSendContactors(num, pageSize);
	}

	/**
	 * 补上漏掉的联系人：最后一条是收到的消息、却还没有联系人的单聊会话
	 */
	public void getLeakContactor() {
		// Replays only single chats whose last message was received and whose sender has no
		// lowercase key yet; chats whose last message was sent are skipped.
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			EMMessage last = conversation.getLastMessage();
			if (conversation.getType() == EMConversation.EMConversationType.Chat && last != null
					&& last.direct == EMMessage.Direct.RECEIVE
					&& !getContactors().containsKey(conversation.getUserName().toLowerCase())) {
				onMessageReceived(last);
			}
		}
	}

	/**
	 * 收到的单聊消息存为联系人(类型0)，未读数取会话的未读数；发送方昵称、头像在消息属性fromNickName、fromAvatar里
	 */
	@Override
	protected void onMessageReceived(EMMessage message) {
		if (message.getChatType() != EMMessage.ChatType.Chat) {
			return;
		}
		// Lowercasing matches the keys used by getContactors and resetContactorMsgCount.
		String key = message.getFrom().toLowerCase();
		Contactor contactor = new Contactor();
		contactor.setFromRcid(key);
		contactor.setContactorType(0);
		contactor.setTime(message.getMsgTime());
		contactor.setNickName(message.getStringAttribute("fromNickName", ""));
		contactor.setHeadIcon(message.getStringAttribute("fromAvatar", ""));
		contactor.setMsg(getMessageDigest(message));
		// The conversation is looked up by the sender id as received. Its unread count at this
		// moment becomes the contact's count.
		contactor.setMsgcount(EMChatManager.getInstance()
				.getConversationByType(message.getFrom(), EMConversation.EMConversationType.Chat).getUnreadMsgCount());
		synchronized (this) {
			Map<String, Contactor> map = getContactors();
			// Any earlier contact for this sender is replaced by this one, including nickname and
			// avatar taken from the message attributes, which default to "".
			map.remove(key);
			map.put(key, contactor);
		}
		saveContactor(contactor);
	}

	private static String getMessageDigest(EMMessage message) {
		switch (message.getType()) {
		case FILE:
			return "文件";
		case IMAGE:
			return "图片";
		case VIDEO:
			return "视频";
		case LOCATION:
			return "地理位置";
		case VOICE:
			return "语音";
		default:
			// Every type not listed, text included, is read as a TextMessageBody.
			return ((TextMessageBody) message.getBody()).getMessage();
		}
	}

	private static ContactorMessage toMessage(Contactor contactor, int msgType) {
		if (contactor == null) {
			return null;
		}
		ContactorMessage message = new ContactorMessage();
		message.setMsgType(msgType);
		// Contact time is in milliseconds while ContactorMessage holds seconds: 5500 becomes 5. A
		// null contact gives null.
		message.setCreate_time(contactor.getTime() / 1000);
		message.setMsgCount(contactor.getMsgcount());
		message.setObj(contactor);
		return message;
	}
}
