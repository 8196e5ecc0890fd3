// Stand-in for the EaseMob chat SDK (com.easemob): contacts and black list of the chat account, kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	private final List<String> contacts = new ArrayList<String>();
	private final List<String> blackList = new ArrayList<String>();
	private EMContactListener contactListener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}

	public void removeContactListener() {
		contactListener = null;
	}

	/** Adds a contact and tells the contact listener. */
	public void addContact(String username, String reason) throws EaseMobException {
		// Added at once here; the SDK only sends an invitation, and the contact appears after the
		// other side agrees.
		synchronized (this) {
			if (contacts.contains(username)) {
				throw new EaseMobException("已经是好友: " + username);
			}
			contacts.add(username);
		}
		if (contactListener != null) {
			contactListener.onContactAdded(Collections.singletonList(username));
		}
	}

	/** Removes a contact and tells the contact listener. */
	public void deleteContact(String username) throws EaseMobException {
		synchronized (this) {
			if (!contacts.remove(username)) {
				throw new EaseMobException("不是好友: " + username);
			}
		}
		if (contactListener != null) {
			contactListener.onContactDeleted(Collections.singletonList(username));
		}
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(contacts);
	}

	/**
	 * Copies the local list here; the SDK asks the server for it.
	 */
	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		return new ArrayList<String>(blackList);
	}

	public synchronized void saveBlackList(List<String> names) {
		blackList.clear();
		blackList.addAll(names);
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackList);
	}

	public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
		if (!blackList.contains(username)) {
			blackList.add(username);
		}
	}

	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		blackList.remove(username);
	}
}
