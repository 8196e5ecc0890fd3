/*
 * Keeps one row per chat peer in the contactor table and answers list, page and latest-row queries
 * over it. Every reader goes through query, which maps each column of a row into a Contactor.
 * Friend and stranger sets are decided in SQL by checking the peer id against the ids in UserDao's
 * table. A user added to or removed from that table therefore moves between lists without any
 * change to contactor. All public methods are synchronized on the instance.
 */
package com.selsavan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.model.Contactor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 私信联系人表，每个聊天对象一行：收到的(类型0)以fromRcid为对方，发出的(类型1)以toRcid为对方。
 * 对方在好友表里的是好友联系人，其余是陌生人。
 */
public class ContactorDao {
	public static final String TABLE_NAME = "contactor";
	public static final String COLUMN_ID = "contactorId";
	public static final String COLUMN_MSG = "msg";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_FROM_RCID = "fromRcid";
	public static final String COLUMN_TO_RCID = "toRcid";
	public static final String COLUMN_HEAD_ICON = "headIcon";
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_TYPE = "contactorType";
	public static final String COLUMN_REPLY = "contactorReply";
	public static final String COLUMN_MSG_COUNT = "msgcount";

	// time是TEXT列，按数值排序
	private static final String BY_TIME = "cast(time as integer)";
	/**
	 * Subquery of every id in the friends table, reused by the three filters below.
	 */
	private static final String FRIEND_IDS = "(select " + UserDao.COLUMN_NAME_ID + " from " + UserDao.TABLE_NAME + ")";
	/**
	 * A row counts as a friend chat when its peer column, picked by contactorType, matches a
	 * friend id. A row whose type is neither 0 nor 1 matches none of these filters.
	 */
	private static final String WHERE_FRIENDS = "(contactorType = 0 and fromRcid in " + FRIEND_IDS + ") or (contactorType = 1 and toRcid in " + FRIEND_IDS + ")";
	private static final String WHERE_RECV_STRANGERS = "contactorType = 0 and fromRcid not in " + FRIEND_IDS;
	private static final String WHERE_SEND_STRANGERS = "contactorType = 1 and toRcid not in " + FRIEND_IDS;

	/**
	 * Shared helper; a database is fetched from it on each call rather than held.
	 */
	private DbOpenHelper dbHelper;

	public ContactorDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 所有联系人，按对方id，时间早的在前
	 */
	public synchronized Map<String, Contactor> getContactors() {
		Map<String, Contactor> contactors = new LinkedHashMap<String, Contactor>();
		// Rows come oldest first, so for a peer with several rows the newest one ends up in the
		// map. LinkedHashMap keeps the position where that peer first appeared.
		for (Contactor contactor : query(null, BY_TIME + " asc", null)) {
			String key = contactor.getContactorType() == 0 ? contactor.getFromRcid() : contactor.getToRcid();
			// Lower-casing makes peer ids that differ only in letter case share one entry.
			contactors.put(key.toLowerCase(), contactor);
		}
		return contactors;
	}

	public synchronized Contactor getLastRecvStrangerContactor() {
		List<Contactor> list = query(WHERE_RECV_STRANGERS, BY_TIME + " desc", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized Contactor getLastSendStrangerContactor() {
		List<Contactor> list = query(WHERE_SEND_STRANGERS, BY_TIME + " desc", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 好友联系人，最新的在前，从第num条起取pageSize条
	 */
	public synchronized List<Contactor> getFriendsContactors(int num, int pageSize) {
		// The limit string uses SQLite's offset,count form: num 20 and pageSize 10 return the 21st
		// to 30th newest rows.
		return query(WHERE_FRIENDS, BY_TIME + " desc", num + "," + pageSize);
	}

	public synchronized List<Contactor> getRecvStrangerContactors(int num, int pageSize) {
		return query(WHERE_RECV_STRANGERS, BY_TIME + " desc", num + "," + pageSize);
	}

	public synchronized List<Contactor> getSendStrangerContactors(int num, int pageSize) {
		return query(WHERE_SEND_STRANGERS, BY_TIME + " desc", num + "," + pageSize);
	}

	public synchronized List<Contactor> getRecvAllStrangerContsactor() {
		return query(WHERE_RECV_STRANGERS, BY_TIME + " desc", null);
	}

	/**
	 * 保存联系人：替换与同一对方的旧记录，新的contactorId写回contactor
	 */
	public synchronized void udpateContactor(Contactor contactor) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			String rcId = contactor.getContactorType() == 0 ? contactor.getFromRcid() : contactor.getToRcid();
			// Removes every earlier row for this peer in either direction, so after the insert the
			// table holds a single row for it.
			db.delete(TABLE_NAME, "(contactorType = 0 and fromRcid = ?) or (contactorType = 1 and toRcid = ?)", new String[] { rcId, rcId });
			ContentValues values = new ContentValues();
			values.put(COLUMN_MSG, contactor.getMsg());
			values.put(COLUMN_TIME, contactor.getTime());
			values.put(COLUMN_FROM_RCID, contactor.getFromRcid());
			values.put(COLUMN_TO_RCID, contactor.getToRcid());
			values.put(COLUMN_HEAD_ICON, contactor.getHeadIcon());
			values.put(COLUMN_NICKNAME, contactor.getNickName());
			values.put(COLUMN_LONGITUDE, contactor.getLongitude());
			values.put(COLUMN_LATITUDE, contactor.getLatitude());
			values.put(COLUMN_TYPE, contactor.getContactorType());
			values.put(COLUMN_REPLY, contactor.getContactorReply());
			values.put(COLUMN_MSG_COUNT, contactor.getMsgcount());
			// insert returns the new row id, or -1 on failure, and that value becomes the
			// contactor's id.
			contactor.setContactorId((int) db.insert(TABLE_NAME, null, values));
		}
	}

	/**
	 * 与rcId的联系人未读数清零
	 */
	public synchronized void resetContactorMsgCount(String rcId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_MSG_COUNT, 0);
			// Matches the id in either column whatever the type, so rows where rcId is the local
			// side are zeroed as well.
			db.update(TABLE_NAME, values, "fromRcid = ? or toRcid = ?", new String[] { rcId, rcId });
		}
	}

	public synchronized void removeContactor(int contactorId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(contactorId) });
		}
	}

	/**
	 * 删除所有收到的(0)或发出的(1)陌生人联系人
	 */
	public synchronized void removeAllStrangerContactor(int contactorType) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Any contactorType other than 0 clears the sent-stranger rows.
			db.delete(TABLE_NAME, contactorType == 0 ? WHERE_RECV_STRANGERS : WHERE_SEND_STRANGERS, null);
		}
	}

	private List<Contactor> query(String where, String orderBy, String limit) {
		List<Contactor> list = new ArrayList<Contactor>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Passing null for columns selects every column. Each filter is a constant string, so
			// no bound arguments are needed.
			Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, orderBy, limit);
			while (cursor.moveToNext()) {
				Contactor contactor = new Contactor();
				contactor.setContactorId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
				contactor.setMsg(cursor.getString(cursor.getColumnIndex(COLUMN_MSG)));
				contactor.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
				contactor.setFromRcid(cursor.getString(cursor.getColumnIndex(COLUMN_FROM_RCID)));
				contactor.setToRcid(cursor.getString(cursor.getColumnIndex(COLUMN_TO_RCID)));
				contactor.setHeadIcon(cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_ICON)));
				contactor.setNickName(cursor.getString(cursor.getColumnIndex(COLUMN_NICKNAME)));
				contactor.setLongitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE)));
				contactor.setLatitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE)));
				contactor.setContactorType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
				contactor.setContactorReply(cursor.getInt(cursor.getColumnIndex(COLUMN_REPLY)));
				contactor.setMsgcount(cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_COUNT)));
				list.add(contactor);
			}
			cursor.close();
		}
		return list;
	}
}
