// Stand-in for the EaseMob chat SDK (com.easemob): the chat service, with its session, conversations and listeners in memory.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private String currentUser;
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	/** Messages that arrived while nobody listened for new messages; handed over as offline messages. */
	private final List<EMMessage> offlineMessages = new ArrayList<EMMessage>();
	/** The chat server's copy of what was said in each chat room (group id -> messages), kept across sessions. */
	private final Map<String, List<EMMessage>> rooms = new LinkedHashMap<String, List<EMMessage>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Opens the session on the calling thread. Any non-blank user name and password are accepted;
	 * the connection listeners then hear onConnected.
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.trim().equals("") || password == null || password.trim().equals("")) {
			callback.onError(-1, "用户名或密码不能为空");
			return;
		}
		List<EMConnectionListener> listeners;
		synchronized (this) {
			currentUser = username;
			listeners = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		callback.onSuccess();
		for (EMConnectionListener listener : listeners) {
			listener.onConnected();
		}
	}

	/** Closes the session and drops the conversations kept for it. */
	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			conversations.clear();
			offlineMessages.clear();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized boolean isLoggedIn() {
		return currentUser != null;
	}

	/** Conversations are only kept in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public synchronized EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, type);
			conversations.put(username, conversation);
			// 进入聊天室时，聊天服务器给出室里已有的消息
			if (type == EMConversation.EMConversationType.GroupChat && currentUser != null && rooms.containsKey(username)) {
				for (EMMessage message : rooms.get(username)) {
					conversation.addMessage(message.copyFor(currentUser));
				}
			}
		}
		return conversation;
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(conversations);
	}

	/** Stores a message of the logged-in user, then tells the listeners the conversation list changed. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (!isLoggedIn()) {
			callback.onError(-1, "未登录聊天服务器");
			return;
		}
		message.direct = EMMessage.Direct.SEND;
		message.setFrom(getCurrentUser());
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			synchronized (this) {
				if (!rooms.containsKey(message.getTo())) {
					rooms.put(message.getTo(), new ArrayList<EMMessage>());
				}
				rooms.get(message.getTo()).add(message);
			}
		}
		getConversationByType(message.getTo(), message.getChatType() == EMMessage.ChatType.GroupChat
				? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat).addMessage(message);
		callback.onSuccess();
		post(EMNotifierEvent.Event.EventConversationListChanged, null);
	}

	/**
	 * Delivers a message addressed to the logged-in user, as the chat server would: it is stored in
	 * the sender's conversation and the new-message listeners hear of it on the calling thread. With
	 * no such listener it waits as an offline message. Returns false for a message to anyone else.
	 */
	public boolean deliver(EMMessage message) {
		synchronized (this) {
			if (currentUser == null || !currentUser.equals(message.getTo())) {
				return false;
			}
		}
		message.direct = EMMessage.Direct.RECEIVE;
		getConversationByType(message.getFrom(), EMConversation.EMConversationType.Chat).addMessage(message);
		if (!post(EMNotifierEvent.Event.EventNewMessage, message)) {
			synchronized (this) {
				offlineMessages.add(message);
			}
		}
		return true;
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (this) {
			eventListeners.put(listener, Arrays.asList(events));
		}
		setAppInited();
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	/** Hands the waiting offline messages to the listeners of offline messages. */
	public void setAppInited() {
		List<EMMessage> messages;
		synchronized (this) {
			if (offlineMessages.isEmpty()) {
				return;
			}
			messages = new ArrayList<EMMessage>(offlineMessages);
		}
		if (post(EMNotifierEvent.Event.EventOfflineMessage, messages)) {
			synchronized (this) {
				offlineMessages.removeAll(messages);
			}
		}
	}

	/** A listener added while a session is open hears onConnected at once. */
	public void addConnectionListener(EMConnectionListener listener) {
		synchronized (this) {
			connectionListeners.add(listener);
		}
		if (isLoggedIn()) {
			listener.onConnected();
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		synchronized (this) {
			connectionListeners.remove(listener);
		}
	}

	private boolean post(EMNotifierEvent.Event event, Object data) {
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (this) {
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
				if (entry.getValue().contains(event)) {
					targets.add(entry.getKey());
				}
			}
		}
		for (EMEventListener listener : targets) {
			listener.onEvent(new EMNotifierEvent(event, data));
		}
		return !targets.isEmpty();
	}

	/** Downloads remoteUrl to localPath on a background thread, reporting progress in percent. */
	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						callback.onError(conn.getResponseCode(), conn.getResponseMessage());
						return;
					}
					int total = conn.getContentLength();
					File file = new File(localPath);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						if (total > 0) {
							callback.onProgress((int) (done * 100 / total), null);
						}
					}
					out.close();
					in.close();
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.getMessage());
				}
			}
		}.start();
	}
}
