/*
 * Reads and writes friend records in the friends table of the shared per-user database, keyed by
 * rc_id. Each method asks the helper for the database each time and skips its work if the database
 * is not open. The methods are synchronized on the DAO instance, so calls through one UserDao
 * never interleave, but separate instances do not share that lock. Nick, avatar and alias are
 * written only when non-null; user_id is stored as decimal text, which getFriendList parses back
 * to a long.
 */
package com.selsavan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.model.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDao {
	/**
	 * DbOpenHelper's CREATE and ALTER statements also use this name, so changing it would not
	 * match tables in files that already exist.
	 */
	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_ID = "rc_id";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_ALIAS_ID="alias";
	public static final String COLUMN_USER_ID="user_id";

	/**
	 * Comes from the singleton, so every UserDao works on the same database.
	 */
	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存好友list
	 * @param contactList
	 */
	public synchronized void saveFriendList(List<Friend> contactList) {
		// A null list leaves the table untouched; an empty list clears it.
		if(contactList==null)return;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// All rows are wiped first so the table mirrors the list exactly. No transaction wraps
			// the loop, so an exception part-way through leaves only the friends inserted so far.
			db.delete(TABLE_NAME, null,null);
			for (Friend user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getRc_id());
				if(user.getNickname() != null)
					values.put(COLUMN_NAME_NICK, user.getNickname());
				if(user.getAvatar() != null)
					values.put(COLUMN_NAME_AVATAR, user.getAvatar());
				if(user.getAlias()!=null)
					values.put(COLUMN_ALIAS_ID, user.getAlias());
				// For example, a user_id of 42 is stored as "42".
				String strUserId=String.valueOf(user.getUser_id());
				values.put(COLUMN_USER_ID, strUserId);
				// replace keys on rc_id: if the list holds the same rc_id twice, the later entry
				// wins. Fields left out of values are stored as NULL because the whole row is
				// replaced.
				db.replace(TABLE_NAME, null, values);
			}
		}	
	}

	/**
	 * 获取好友list
	 * 
	 * @return
	 */
	public synchronized Map<String, Friend> getFriendList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, Friend> users = new HashMap<String, Friend>();
		if(db.isOpen()){
			// If the database is not open, an empty map is returned.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME , null);
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
				String alias = cursor.getString(cursor.getColumnIndex(COLUMN_ALIAS_ID));
				// Rows written by this class always hold digits here. A NULL or non-numeric value
				// would make parseLong throw NumberFormatException and abort the whole read.
				long userId=Long.parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
				Friend friend = new Friend();
				friend.setRc_id(username);
				friend.setAvatar(avatar);
				friend.setNickname(nick);
				friend.setAlias(alias);
				friend.setUser_id(userId);
				// save contact
				users.put(username, friend);
			}
			cursor.close();
			return users;
		}
		return users;
	}

	/**
	 * 删除一个联系人好友
	 * @param username
	 */
	public synchronized void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Deletes the row whose rc_id matches; an unknown rc_id deletes nothing.
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { username });
		}
	}

	/**
	 * 保存一个联系人好友
	 * @param user
	 */
	public synchronized void saveContact(Friend user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getRc_id());
		if(user.getNickname() != null)
			values.put(COLUMN_NAME_NICK, user.getNickname());
		if (user.getAvatar() != null) 
			values.put(COLUMN_NAME_AVATAR, user.getAvatar());
		if(user.getAlias()!=null)
			values.put(COLUMN_ALIAS_ID, user.getAlias());
		String strUserId=String.valueOf(user.getUser_id());
		values.put(COLUMN_USER_ID, strUserId);
		if(db.isOpen())
			db.replace(TABLE_NAME, null, values);
	}

	/**
	 * 更新联系人信息
	 */
	public synchronized void updateContact(Friend user) {
		if(user == null) return ;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getRc_id());
		if(user.getNickname() != null)
			values.put(COLUMN_NAME_NICK, user.getNickname());
		if (user.getAvatar() != null) 
			values.put(COLUMN_NAME_AVATAR, user.getAvatar());
		if(user.getAlias()!=null)
			values.put(COLUMN_ALIAS_ID, user.getAlias());
		String strUserId=String.valueOf(user.getUser_id());
		values.put(COLUMN_USER_ID, strUserId);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen())
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] {user.getRc_id()});
	}
	
	/**
	 * 修改好友备注
	 * @param rc_id
	 * @param aliase
	 */
	public synchronized void updateUserAliase(String rc_id,String aliase){
		if(rc_id == null) return ;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// A null alias is stored as an empty string, which clears the note instead of leaving the
		// old one.
		if(aliase!=null)
			values.put(COLUMN_ALIAS_ID, aliase);
		else values.put(COLUMN_ALIAS_ID, "");
		if(db.isOpen())
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { rc_id });
	}
	
	/**
	 * description - 删除所有好友信息
	 */
	public synchronized void clearAllFriends(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Removes every row but keeps the table itself.
			db.delete(TABLE_NAME, null,null);
		}
	}
}
