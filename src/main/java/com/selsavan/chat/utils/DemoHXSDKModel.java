/*
 * Extends a default chat SDK model to turn on roster use and debug mode, and sends contact storage
 * to two local DAOs. UserDao handles the friend list and aliases, and ContactorDao handles
 * conversation contactors, which are split into friends and received or sent strangers. Each
 * method builds a new DAO on the inherited context and makes one delegated call, so the class
 * keeps no state beyond that context. closeDB closes the shared DemoDBManager singleton that these
 * DAOs rely on.
 */
package com.selsavan.chat.utils;

import android.content.Context;

import com.selsavan.chat.model.DefaultHXSDKModel;
import com.selsavan.db.ContactorDao;
import com.selsavan.db.DemoDBManager;
import com.selsavan.db.UserDao;
import com.selsavan.model.Contactor;
import com.selsavan.model.Friend;

import java.util.List;
import java.util.Map;

public class DemoHXSDKModel extends DefaultHXSDKModel {

	public DemoHXSDKModel(Context ctx) {
		super(ctx);
	}

	@Override
	public boolean getUseHXRoster() {
		return true;
	}

	@Override
	public boolean isDebugMode() {
		return true;
	}

	/**
	 * Always returns true; the result does not reflect whether UserDao stored the list.
	 */
	public boolean saveContactList(List<Friend> contactList) {
		UserDao dao = new UserDao(context);
		dao.saveFriendList(contactList);
		return true;
	}

	public Map<String, Friend> getContactList() {
		UserDao dao = new UserDao(context);
		return dao.getFriendList();
	}

	public void saveContact(Friend user) {
		UserDao dao = new UserDao(context);
		dao.saveContact(user);

	}

	public void updateContactorAliase(String rcId, String aliase) {
		UserDao dao = new UserDao(context);
		dao.updateUserAliase(rcId, aliase);
	}

	public void clearAllFriends() {
		UserDao dao = new UserDao(context);
		dao.clearAllFriends();

	}

	public Map<String, Contactor> getContacts() {
		ContactorDao dao = new ContactorDao(context);
		return dao.getContactors();
	}

	public Contactor getLastRecvStrangerContactor() {
		ContactorDao dao = new ContactorDao(context);
		return dao.getLastRecvStrangerContactor();
	}

	public Contactor getLastSendStrangerContactor() {
		ContactorDao dao = new ContactorDao(context);
		return dao.getLastSendStrangerContactor();
	}

	/**
	 * A null contactor is ignored and never reaches the DAO.
	 */
	public void updateContactor(Contactor contactor) {
		if (contactor != null) {
			ContactorDao dao = new ContactorDao(context);
			dao.udpateContactor(contactor);
		}
	}

	public void resetContactor(String rcId) {
		ContactorDao dao = new ContactorDao(context);
		dao.resetContactorMsgCount(rcId);
	}

	/**
	 * num and pageSize go to the DAO unchanged, so their paging meaning is set there.
	 */
	public List<Contactor> getFriendsContactor(int num, int pageSize) {
		ContactorDao dao = new ContactorDao(context);
		return dao.getFriendsContactors(num, pageSize);
	}

	public List<Contactor> getRecvContactors(int num, int pageSize) {
		ContactorDao dao = new ContactorDao(context);
		return dao.getRecvStrangerContactors(num, pageSize);
	}

	public List<Contactor> getSendContactors(int num, int pageSize) {
		ContactorDao dao = new ContactorDao(context);
		return dao.getSendStrangerContactors(num, pageSize);
	}

	public void closeDB() {
		DemoDBManager.getInstance().closeDB();
	}

	/**
	 * The process name is taken to be the context's package name.
	 */
	@Override
	public String getAppProcessName() {
		return context.getPackageName();
	}

}
