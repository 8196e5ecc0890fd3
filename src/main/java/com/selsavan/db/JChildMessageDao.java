/*
 * Stores and reads child message rows in the SQLite table JChildMessage through the database
 * helper held by each instance. saveJChildMessage flattens a JMessage into ContentValues and
 * writes it with replace. The five read methods run raw SELECT statements and rebuild
 * JChildMessage objects column by column, all with the same mapping. Most numeric ids and times
 * are written as decimal text and parsed back with Long.parseLong, so reads depend on the text the
 * save path produced. Every public method is synchronized on the DAO instance and first checks
 * that the database is open; if it is not, writes do nothing, the single-row read returns null and
 * list reads return an empty list.
 */
package com.selsavan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.app.MyApp;
import com.selsavan.model.JChildMessage;
import com.selsavan.model.JMessage;

import java.util.ArrayList;
import java.util.List;

public class JChildMessageDao {
	/**
	 * Table and column names used to build every statement in this class; renaming one changes the
	 * SQL in the save path and in all five read blocks, which look columns up by these names.
	 */
	public static final String TABLE_NAME = "JChildMessage";
	/**
	 * COLUMN_ID is never put by saveJChildMessage, so its value comes from the table itself; it is
	 * the key used by getJChildMessage, updateJChildMessageRelate and removeChildJMessage.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_MSG_ID = "msgid";

	public static final String COLUMN_ASSIGN_ID = "assign_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_NICK_NAME = "nickname";
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_BIRTH = "birth";
	public static final String COLUMN_HEADICON = "headicon";
	public static final String COLUMN_REPLY_USER_ID = "reply_user_id";
	public static final String COLUMN_REPLY_NAME = "reply_nickname";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_IMG = "img";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_HANDLE_NAME = "handle_name";
	public static final String COLUMN_PHOTO_ID = "photo_id";
	public static final String COLUMN_CIRCLE_ID = "circle_id";
	public static final String COLUMN_CIRCLE_NAME = "circle_name";
	/**
	 * The constant name's spelling differs from its value; code here refers only to the constant,
	 * so the string "circle_avatar" is what reaches the SQL.
	 */
	public static final String COLUMN_CIRLCE_AVATAR = "circle_avatar";
	public static final String COLUMN_CIRCLE_TYPE_NAME = "circle_type_name";
	public static final String COLUMN_RELATION = "relation";
	public static final String COLUMN_CREATE_TIME = "create_time";

	/**
	 * Source of readable and writable database handles; each method asks it for a handle at call
	 * time rather than keeping one in a field.
	 */
	private DbOpenHelper dbHelper;

	/**
	 * The helper is obtained from DbOpenHelper.getInstance with the given context; no database
	 * handle is requested here, only when a method calls getReadableDatabase or
	 * getWritableDatabase.
	 */
	public JChildMessageDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存消息
	 * 
	 * @param jchildMessage
	 */
	synchronized public void saveJChildMessage(JMessage jchildMessage) {
		// A null message is ignored, with no write and no error.
		if (jchildMessage != null) {
			ContentValues values = new ContentValues();
			// msgid is stored as the value returned by getMsgid, while the id-like fields below go
			// through String.valueOf and are stored as decimal text, which the read methods turn
			// back into longs with Long.parseLong.
			values.put(COLUMN_MSG_ID, jchildMessage.getMsgid());
			values.put(COLUMN_ASSIGN_ID, String.valueOf(jchildMessage.getAssign_id()));
			// Text fields are put only when non-null; a skipped key is simply absent from the
			// insert, so that column gets whatever default the table defines.
			if (jchildMessage.getName() != null) {
				values.put(COLUMN_NAME, jchildMessage.getName());
			}
			values.put(COLUMN_USER_ID, String.valueOf(jchildMessage.getUser_id()));
			if (jchildMessage.getNickname() != null) {
				values.put(COLUMN_NICK_NAME, jchildMessage.getNickname());
			}
			// sex is stored directly from getSex rather than as text, and the readers take it back
			// with getInt.
			values.put(COLUMN_SEX, jchildMessage.getSex());
			values.put(COLUMN_BIRTH, String.valueOf(jchildMessage.getBirth()));
			if (jchildMessage.getHeadicon() != null) {
				values.put(COLUMN_HEADICON, jchildMessage.getHeadicon());
			}
			values.put(COLUMN_REPLY_USER_ID, String.valueOf(jchildMessage.getReply_user_id()));
			if (jchildMessage.getReply_nickname() != null) {
				values.put(COLUMN_REPLY_NAME, jchildMessage.getReply_nickname());
			}
			if (jchildMessage.getTitle() != null) {
				values.put(COLUMN_TITLE, jchildMessage.getTitle());
			}
			if (jchildMessage.getImg() != null) {
				values.put(COLUMN_IMG, jchildMessage.getImg());
			}
			if (jchildMessage.getContent() != null) {
				values.put(COLUMN_CONTENT, jchildMessage.getContent());
			}
			if (jchildMessage.getHandle_name() != null) {
				values.put(COLUMN_HANDLE_NAME, jchildMessage.getHandle_name());
			}
            // Photo id, circle id, create time and relation are put unconditionally as text from
            // String.valueOf, so unlike the text fields they are never left out of the row.
            values.put(COLUMN_PHOTO_ID, String.valueOf(jchildMessage.getPhoto_id()));
            values.put(COLUMN_CIRCLE_ID, String.valueOf(jchildMessage.getCircle_id()));
            if (jchildMessage.getCircle_name() != null) {
            	values.put(COLUMN_CIRCLE_NAME, jchildMessage.getCircle_name());
            }
            if (jchildMessage.getCircle_avatar() != null) {
            	values.put(COLUMN_CIRLCE_AVATAR, jchildMessage.getCircle_avatar());
            }
            values.put(COLUMN_CREATE_TIME, String.valueOf(jchildMessage.getCreate_time()));
            if (jchildMessage.getCircle_type_name() != null) {
            	values.put(COLUMN_CIRCLE_TYPE_NAME, jchildMessage.getCircle_type_name());
            }
            values.put(COLUMN_RELATION, String.valueOf(jchildMessage.getRelation()));
			
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// If the helper hands back a handle that is not open, the message is dropped without
			// any error.
			if (db.isOpen()) {
				// replace inserts the row, and if a table constraint finds an existing row with
				// the same key it deletes that row first and inserts this one, so columns not put
				// above do not keep their old values.
				db.replace(TABLE_NAME, null, values);
			}
			
		}
	}
	
	/**
	 * Reads at most one row by the id column and maps every column into a new JChildMessage;
	 * returns null when no row matches or the database is not open.
	 */
	synchronized public JChildMessage getJChildMessage(int id) {
		JChildMessage childJMessage = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			StringBuilder sb = new StringBuilder();
			// The id is an int concatenated as digits, so the statement needs no bound arguments;
			// for example id 42 yields " select * from JChildMessage where id = 42".
			sb.append(" select * from ")
			.append(TABLE_NAME)
			.append(" where ")
			.append(COLUMN_ID)
			.append(" = ")
			.append(String.valueOf(id));
			String sql = sb.toString();
			// rawQuery gets null selection arguments because every value is already inlined in the
			// SQL text.
			Cursor cursor = db.rawQuery(sql, null);
			// Only the first row is read; moveToNext returns false on an empty result, leaving
			// childJMessage null.
			if (cursor.moveToNext()) {
				childJMessage = new JChildMessage();
				// Row id and msgid are read directly as ints with no null check, unlike the
				// text-stored numbers below.
				int keyId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				childJMessage.setId(keyId);
				int msgId = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_ID));
				childJMessage.setMsgid(msgId);
				// Text-stored numbers are parsed only when the column is non-null; a null column
				// leaves the object's field at its default, while non-numeric text makes
				// Long.parseLong throw NumberFormatException out of this method.
				String strAssignId = cursor.getString(cursor.getColumnIndex(COLUMN_ASSIGN_ID));
				if (strAssignId != null) {
					long assignid = Long.parseLong(strAssignId);
					childJMessage.setAssign_id(assignid);
				}
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
				if (name != null) {
					childJMessage.setName(name);
				}
				String strUserId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
				if (strUserId != null) {
					long userId = Long.parseLong(strUserId);
					childJMessage.setUser_id(userId);
				}
				String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME));
				if (nickName != null) {
					childJMessage.setNickname(nickName);
				}
				int sex = cursor.getInt(cursor.getColumnIndex(COLUMN_SEX));
				childJMessage.setSex(sex);
				String strBirth = cursor.getString(cursor.getColumnIndex(COLUMN_BIRTH));
				if (strBirth != null) {
					long birth = Long.parseLong(strBirth);
					childJMessage.setBirth(birth);
				}
				String headicon = cursor.getString(cursor.getColumnIndex(COLUMN_HEADICON));
				if (headicon != null) {
					childJMessage.setHeadicon(headicon);
				}
				String strReplyUserId = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_USER_ID));
				if (strReplyUserId != null) {
					long replyUserId = Long.parseLong(strReplyUserId);
					childJMessage.setReply_user_id(replyUserId);
				}
				String replyNcikName = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_NAME));
				if (replyNcikName != null) {
					childJMessage.setReply_nickname(replyNcikName);
				}
				String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
				if (title != null) {
					childJMessage.setTitle(title);
				}
				String strImg = cursor.getString(cursor.getColumnIndex(COLUMN_IMG));
				if (strImg != null) {
					childJMessage.setImg(strImg);
				}
				String strContent = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
				if (strContent != null) {
					childJMessage.setContent(strContent);
				}
				String handle_name = cursor.getString(cursor.getColumnIndex(COLUMN_HANDLE_NAME));
				if (handle_name != null) {
					childJMessage.setHandle_name(handle_name);
				}
				String strPhotoId = cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO_ID));
				if (strPhotoId != null) {
					long photoId = Long.parseLong(strPhotoId);
					childJMessage.setPhoto_id(photoId);
				}
				String strCircleId = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_ID));
				if (strCircleId != null) {
					long circleId = Long.parseLong(strCircleId);
					childJMessage.setCircle_id(circleId);
				}
				String circleName = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_NAME));
				if (circleName != null) {
					childJMessage.setCircle_name(circleName);
				}
				String circleAvatar = cursor.getString(cursor.getColumnIndex(COLUMN_CIRLCE_AVATAR));
				if (circleAvatar != null) {
					childJMessage.setCircle_avatar(circleAvatar);
				}
				String circleTypeName = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_TYPE_NAME));
				if (circleTypeName != null) {
					childJMessage.setCircle_type_name(circleTypeName);
				}
				// relation is written as text by saveJChildMessage and as an int by
				// updateJChildMessageRelate; reading it with getInt lets SQLite convert either
				// form to an integer.
				int relation = cursor.getInt(cursor.getColumnIndex(COLUMN_RELATION));
				childJMessage.setRelation(relation);
				String strCreateTime = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_TIME));
				if (strCreateTime != null) {
					long createTime = Long.parseLong(strCreateTime);
					childJMessage.setCreate_time(createTime);
				}
			}
				
			// The cursor is closed once mapping is done, whether or not a row was found.
			cursor.close();
		}
		return childJMessage;
	}
	
	/**
	 * Sets relation to relate and overwrites handle_name for the row whose id matches; no row
	 * changes if the id is absent or the handle is not open.
	 */
	synchronized public void updateJChildMessageRelate(int id, int relate) {
		ContentValues values = new ContentValues();
		// relate is stored as an integer here, while saveJChildMessage stores relation as text;
		// the readers use getInt for this column, which covers both forms.
		values.put(COLUMN_RELATION, relate);
		// The nickname is whatever MyApp returns at call time, so a later update replaces the
		// handle_name written by an earlier one or by saveJChildMessage.
		values.put(COLUMN_HANDLE_NAME, MyApp.getInstance().getNickName());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The id is bound through the "?" placeholder rather than concatenated as in the read
			// methods.
			db.update(TABLE_NAME, values, COLUMN_ID + " = ? ", new String[] { String.valueOf(id) });
		}
	}
	
	/**
	 * Returns one page of rows whose assign_id equals assignId, sorted by create_time descending;
	 * num is how many sorted rows to skip and pageCount the most rows to return.
	 */
	synchronized public List<JChildMessage> getJChildMessageByAssignId(long assignId, int num, int pageCount) {
		List<JChildMessage> childMessages = new ArrayList<JChildMessage>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		// For assignId 8, num 0 and pageCount 15 the text is " select * from JChildMessage where
		// assign_id = 8 ORDER BY create_time DESC  limit 0 , 15".
		sb.append(" select * from ")
		.append(TABLE_NAME)
		.append(" where ")
		.append(COLUMN_ASSIGN_ID)
		.append(" = ")
		.append(String.valueOf(assignId))
		.append(" ORDER BY ")
		.append(COLUMN_CREATE_TIME)
		.append(" DESC ")
		.append(" limit ")
		.append(num)
		.append(" , ")
		.append(String.valueOf(pageCount));
		String sql = sb.toString();
		// The SQL string is built before this check but runs only when the handle is open;
		// otherwise the empty list is returned.
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, null);
			// Each row goes through the same column-to-field mapping as getJChildMessage; a change
			// to the table's columns must be mirrored in all five of these blocks and in
			// saveJChildMessage.
			while (cursor.moveToNext()) {
				JChildMessage childJMessage = new JChildMessage();
				int keyId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				childJMessage.setId(keyId);
				int msgId = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_ID));
				childJMessage.setMsgid(msgId);
				String strAssignId = cursor.getString(cursor.getColumnIndex(COLUMN_ASSIGN_ID));
				if (strAssignId != null) {
					long assignid = Long.parseLong(strAssignId);
					childJMessage.setAssign_id(assignid);
				}
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
				if (name != null) {
					childJMessage.setName(name);
				}
				String strUserId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
				if (strUserId != null) {
					long userId = Long.parseLong(strUserId);
					childJMessage.setUser_id(userId);
				}
				String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME));
				if (nickName != null) {
					childJMessage.setNickname(nickName);
				}
				int sex = cursor.getInt(cursor.getColumnIndex(COLUMN_SEX));
				childJMessage.setSex(sex);
				String strBirth = cursor.getString(cursor.getColumnIndex(COLUMN_BIRTH));
				if (strBirth != null) {
					long birth = Long.parseLong(strBirth);
					childJMessage.setBirth(birth);
				}
				String headicon = cursor.getString(cursor.getColumnIndex(COLUMN_HEADICON));
				if (headicon != null) {
					childJMessage.setHeadicon(headicon);
				}
				String strReplyUserId = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_USER_ID));
				if (strReplyUserId != null) {
					long replyUserId = Long.parseLong(strReplyUserId);
					childJMessage.setReply_user_id(replyUserId);
				}
				String replyNcikName = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_NAME));
				if (replyNcikName != null) {
					childJMessage.setReply_nickname(replyNcikName);
				}
				String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
				if (title != null) {
					childJMessage.setTitle(title);
				}
				String strImg = cursor.getString(cursor.getColumnIndex(COLUMN_IMG));
				if (strImg != null) {
					childJMessage.setImg(strImg);
				}
				String strContent = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
				if (strContent != null) {
					childJMessage.setContent(strContent);
				}
				String handle_name = cursor.getString(cursor.getColumnIndex(COLUMN_HANDLE_NAME));
				if (handle_name != null) {
					childJMessage.setHandle_name(handle_name);
				}
				String strPhotoId = cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO_ID));
				if (strPhotoId != null) {
					long photoId = Long.parseLong(strPhotoId);
					childJMessage.setPhoto_id(photoId);
				}
				String strCircleId = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_ID));
				if (strCircleId != null) {
					long circleId = Long.parseLong(strCircleId);
					childJMessage.setCircle_id(circleId);
				}
				String circleName = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_NAME));
				if (circleName != null) {
					childJMessage.setCircle_name(circleName);
				}
				String circleAvatar = cursor.getString(cursor.getColumnIndex(COLUMN_CIRLCE_AVATAR));
				if (circleAvatar != null) {
					childJMessage.setCircle_avatar(circleAvatar);
				}
				String circleTypeName = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_TYPE_NAME));
				if (circleTypeName != null) {
					childJMessage.setCircle_type_name(circleTypeName);
				}
				int relation = cursor.getInt(cursor.getColumnIndex(COLUMN_RELATION));
				childJMessage.setRelation(relation);
				String strCreateTime = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_TIME));
				if (strCreateTime != null) {
					long createTime = Long.parseLong(strCreateTime);
					childJMessage.setCreate_time(createTime);
				}
				
				// Rows are appended in cursor order, so the list keeps the create_time descending
				// order of the query.
				childMessages.add(childJMessage);
				
			}
			cursor.close();
			return childMessages;
		}
		
		return childMessages;
	}
	
	/**
	 * Returns one page of rows whose msgid is in msgIds, with the same ordering and "limit num ,
	 * pageCount" paging as the other list reads.
	 */
	synchronized public List<JChildMessage> getJChildMessages(int[] msgIds, int num, int pageCount) {
		List<JChildMessage> childMessages = new ArrayList<JChildMessage>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The IN list is built by string concatenation; because the elements are ints, only
		// digits, minus signs, spaces, commas and parentheses enter the SQL.
		String strMsgIds = "";
		if (msgIds != null) {
			strMsgIds = "( ";
			// Separators go between elements only; for example {3, 7, 9} gives "( 3 , 7 , 9 ) "
			// and {5} gives "( 5 ) ".
			for (int i = 0; i < msgIds.length; i++) {
				strMsgIds += String.valueOf(msgIds[i]);
				if (i < msgIds.length - 1) {
					strMsgIds += " , ";
				}
			}
			strMsgIds += " ) ";
		}
		
		// Unlike the other list reads, the statement here is built only inside the isOpen check.
		if (db.isOpen()) {
			StringBuilder sb = new StringBuilder();
			sb.append(" select * from ")
			.append(TABLE_NAME)
			.append(" where ")
			.append(COLUMN_MSG_ID)
			.append(" in ")
			.append(strMsgIds)
			.append(" ORDER BY ")
			.append(COLUMN_CREATE_TIME)
			.append(" DESC ")
			.append(" limit ")
			.append(num)
			.append(" , ")
			.append(String.valueOf(pageCount));
			String sql = sb.toString();
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				JChildMessage childJMessage = new JChildMessage();
				int keyId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				childJMessage.setId(keyId);
				int msgId = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_ID));
				childJMessage.setMsgid(msgId);
				String strAssignId = cursor.getString(cursor.getColumnIndex(COLUMN_ASSIGN_ID));
				if (strAssignId != null) {
					long assignid = Long.parseLong(strAssignId);
					childJMessage.setAssign_id(assignid);
				}
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
				if (name != null) {
					childJMessage.setName(name);
				}
				String strUserId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
				if (strUserId != null) {
					long userId = Long.parseLong(strUserId);
					childJMessage.setUser_id(userId);
				}
				String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME));
				if (nickName != null) {
					childJMessage.setNickname(nickName);
				}
				int sex = cursor.getInt(cursor.getColumnIndex(COLUMN_SEX));
				childJMessage.setSex(sex);
				String strBirth = cursor.getString(cursor.getColumnIndex(COLUMN_BIRTH));
				if (strBirth != null) {
					long birth = Long.parseLong(strBirth);
					childJMessage.setBirth(birth);
				}
				String headicon = cursor.getString(cursor.getColumnIndex(COLUMN_HEADICON));
				if (headicon != null) {
					childJMessage.setHeadicon(headicon);
				}
				String strReplyUserId = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_USER_ID));
				if (strReplyUserId != null) {
					long replyUserId = Long.parseLong(strReplyUserId);
					childJMessage.setReply_user_id(replyUserId);
				}
				String replyNcikName = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_NAME));
				if (replyNcikName != null) {
					childJMessage.setReply_nickname(replyNcikName);
				}
				String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
				if (title != null) {
					childJMessage.setTitle(title);
				}
				String strImg = cursor.getString(cursor.getColumnIndex(COLUMN_IMG));
				if (strImg != null) {
					childJMessage.setImg(strImg);
				}
				String strContent = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
				if (strContent != null) {
					childJMessage.setContent(strContent);
				}
				String handle_name = cursor.getString(cursor.getColumnIndex(COLUMN_HANDLE_NAME));
				if (handle_name != null) {
					childJMessage.setHandle_name(handle_name);
				}
				String strPhotoId = cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO_ID));
				if (strPhotoId != null) {
					long photoId = Long.parseLong(strPhotoId);
					childJMessage.setPhoto_id(photoId);
				}
				String strCircleId = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_ID));
				if (strCircleId != null) {
					long circleId = Long.parseLong(strCircleId);
					childJMessage.setCircle_id(circleId);
				}
				String circleName = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_NAME));
				if (circleName != null) {
					childJMessage.setCircle_name(circleName);
				}
				String circleAvatar = cursor.getString(cursor.getColumnIndex(COLUMN_CIRLCE_AVATAR));
				if (circleAvatar != null) {
					childJMessage.setCircle_avatar(circleAvatar);
				}
				String circleTypeName = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_TYPE_NAME));
				if (circleTypeName != null) {
					childJMessage.setCircle_type_name(circleTypeName);
				}
				int relation = cursor.getInt(cursor.getColumnIndex(COLUMN_RELATION));
				childJMessage.setRelation(relation);
				String strCreateTime = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_TIME));
				if (strCreateTime != null) {
					long createTime = Long.parseLong(strCreateTime);
					childJMessage.setCreate_time(createTime);
				}
				
				childMessages.add(childJMessage);
				
			}
			cursor.close();
			return childMessages;
		}
		
		return childMessages;
	}
	
	/**
	 * Same paging and mapping as getJChildMessageByAssignId, filtered by user_id instead; uid is
	 * concatenated as a number literal.
	 */
	synchronized public List<JChildMessage> getJChildMessageByUid(long uid, int num, int pageCount) {
		List<JChildMessage> childMessages = new ArrayList<JChildMessage>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		// For uid 100, num 10 and pageCount 10 the text ends in "where user_id = 100 ORDER BY
		// create_time DESC  limit 10 , 10", which returns the second page of ten.
		sb.append(" select * from ")
		.append(TABLE_NAME)
		.append(" where ")
		.append(COLUMN_USER_ID)
		.append(" = ")
		.append(String.valueOf(uid))
		.append(" ORDER BY ")
		.append(COLUMN_CREATE_TIME)
		.append(" DESC ")
		.append(" limit ")
		.append(num)
		.append(" , ")
		.append(String.valueOf(pageCount));
		String sql = sb.toString();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				JChildMessage childJMessage = new JChildMessage();
				int keyId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				childJMessage.setId(keyId);
				int msgId = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_ID));
				childJMessage.setMsgid(msgId);
				String strAssignId = cursor.getString(cursor.getColumnIndex(COLUMN_ASSIGN_ID));
				if (strAssignId != null) {
					long assignid = Long.parseLong(strAssignId);
					childJMessage.setAssign_id(assignid);
				}
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
				if (name != null) {
					childJMessage.setName(name);
				}
				String strUserId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
				if (strUserId != null) {
					long userId = Long.parseLong(strUserId);
					childJMessage.setUser_id(userId);
				}
				String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME));
				if (nickName != null) {
					childJMessage.setNickname(nickName);
				}
				int sex = cursor.getInt(cursor.getColumnIndex(COLUMN_SEX));
				childJMessage.setSex(sex);
				String strBirth = cursor.getString(cursor.getColumnIndex(COLUMN_BIRTH));
				if (strBirth != null) {
					long birth = Long.parseLong(strBirth);
					childJMessage.setBirth(birth);
				}
				String headicon = cursor.getString(cursor.getColumnIndex(COLUMN_HEADICON));
				if (headicon != null) {
					childJMessage.setHeadicon(headicon);
				}
				String strReplyUserId = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_USER_ID));
				if (strReplyUserId != null) {
					long replyUserId = Long.parseLong(strReplyUserId);
					childJMessage.setReply_user_id(replyUserId);
				}
				String replyNcikName = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_NAME));
				if (replyNcikName != null) {
					childJMessage.setReply_nickname(replyNcikName);
				}
				String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
				if (title != null) {
					childJMessage.setTitle(title);
				}
				String strImg = cursor.getString(cursor.getColumnIndex(COLUMN_IMG));
				if (strImg != null) {
					childJMessage.setImg(strImg);
				}
				String strContent = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
				if (strContent != null) {
					childJMessage.setContent(strContent);
				}
				String handle_name = cursor.getString(cursor.getColumnIndex(COLUMN_HANDLE_NAME));
				if (handle_name != null) {
					childJMessage.setHandle_name(handle_name);
				}
				String strPhotoId = cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO_ID));
				if (strPhotoId != null) {
					long photoId = Long.parseLong(strPhotoId);
					childJMessage.setPhoto_id(photoId);
				}
				String strCircleId = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_ID));
				if (strCircleId != null) {
					long circleId = Long.parseLong(strCircleId);
					childJMessage.setCircle_id(circleId);
				}
				String circleName = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_NAME));
				if (circleName != null) {
					childJMessage.setCircle_name(circleName);
				}
				String circleAvatar = cursor.getString(cursor.getColumnIndex(COLUMN_CIRLCE_AVATAR));
				if (circleAvatar != null) {
					childJMessage.setCircle_avatar(circleAvatar);
				}
				String circleTypeName = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_TYPE_NAME));
				if (circleTypeName != null) {
					childJMessage.setCircle_type_name(circleTypeName);
				}
				int relation = cursor.getInt(cursor.getColumnIndex(COLUMN_RELATION));
				childJMessage.setRelation(relation);
				String strCreateTime = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_TIME));
				if (strCreateTime != null) {
					long createTime = Long.parseLong(strCreateTime);
					childJMessage.setCreate_time(createTime);
				}
				
				childMessages.add(childJMessage);
				
			}
			cursor.close();
			return childMessages;
		}
		
		return childMessages;
	}
	
	/**
	 * Same paging and mapping as the other list reads, filtered by a single msgid; the capitalised
	 * parameter Msgid is distinct from the local msgId read inside the loop.
	 */
	synchronized public List<JChildMessage> getJChildMessageByMsgId(int Msgid, int num, int pageCount) {
		List<JChildMessage> childMessages = new ArrayList<JChildMessage>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append(" select * from ")
		.append(TABLE_NAME)
		.append(" where ")
		.append(COLUMN_MSG_ID)
		.append(" = ")
		.append(String.valueOf(Msgid))
		.append(" ORDER BY ")
		.append(COLUMN_CREATE_TIME)
		.append(" DESC ")
		.append(" limit ")
		.append(num)
		.append(" , ")
		.append(String.valueOf(pageCount));
		String sql = sb.toString();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				JChildMessage childJMessage = new JChildMessage();
				int keyId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				childJMessage.setId(keyId);
				int msgId = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_ID));
				childJMessage.setMsgid(msgId);
				String strAssignId = cursor.getString(cursor.getColumnIndex(COLUMN_ASSIGN_ID));
				if (strAssignId != null) {
					long assignid = Long.parseLong(strAssignId);
					childJMessage.setAssign_id(assignid);
				}
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
				if (name != null) {
					childJMessage.setName(name);
				}
				String strUserId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
				if (strUserId != null) {
					long userId = Long.parseLong(strUserId);
					childJMessage.setUser_id(userId);
				}
				String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME));
				if (nickName != null) {
					childJMessage.setNickname(nickName);
				}
				int sex = cursor.getInt(cursor.getColumnIndex(COLUMN_SEX));
				childJMessage.setSex(sex);
				String strBirth = cursor.getString(cursor.getColumnIndex(COLUMN_BIRTH));
				if (strBirth != null) {
					long birth = Long.parseLong(strBirth);
					childJMessage.setBirth(birth);
				}
				String headicon = cursor.getString(cursor.getColumnIndex(COLUMN_HEADICON));
				if (headicon != null) {
					childJMessage.setHeadicon(headicon);
				}
				String strReplyUserId = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_USER_ID));
				if (strReplyUserId != null) {
					long replyUserId = Long.parseLong(strReplyUserId);
					childJMessage.setReply_user_id(replyUserId);
				}
				String replyNcikName = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_NAME));
				if (replyNcikName != null) {
					childJMessage.setReply_nickname(replyNcikName);
				}
				String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
				if (title != null) {
					childJMessage.setTitle(title);
				}
				String strImg = cursor.getString(cursor.getColumnIndex(COLUMN_IMG));
				if (strImg != null) {
					childJMessage.setImg(strImg);
				}
				String strContent = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
				if (strContent != null) {
					childJMessage.setContent(strContent);
				}
				String handle_name = cursor.getString(cursor.getColumnIndex(COLUMN_HANDLE_NAME));
				if (handle_name != null) {
					childJMessage.setHandle_name(handle_name);
				}
				String strPhotoId = cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO_ID));
				if (strPhotoId != null) {
					long photoId = Long.parseLong(strPhotoId);
					childJMessage.setPhoto_id(photoId);
				}
				String strCircleId = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_ID));
				if (strCircleId != null) {
					long circleId = Long.parseLong(strCircleId);
					childJMessage.setCircle_id(circleId);
				}
				String circleName = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_NAME));
				if (circleName != null) {
					childJMessage.setCircle_name(circleName);
				}
				String circleAvatar = cursor.getString(cursor.getColumnIndex(COLUMN_CIRLCE_AVATAR));
				if (circleAvatar != null) {
					childJMessage.setCircle_avatar(circleAvatar);
				}
				String circleTypeName = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_TYPE_NAME));
				if (circleTypeName != null) {
					childJMessage.setCircle_type_name(circleTypeName);
				}
				int relation = cursor.getInt(cursor.getColumnIndex(COLUMN_RELATION));
				childJMessage.setRelation(relation);
				String strCreateTime = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_TIME));
				if (strCreateTime != null) {
					long createTime = Long.parseLong(strCreateTime);
					childJMessage.setCreate_time(createTime);
				}
				
				childMessages.add(childJMessage);
				
			}
			cursor.close();
			return childMessages;
		}
		
		return childMessages;
	}
	
	/**
	 * Deletes the row whose id matches, with the id passed as a bound argument; a missing id
	 * deletes nothing.
	 */
	synchronized public void removeChildJMessage(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
		}
	}
	
	/**
	 * Deletes every row with the given msgid, which is the same set getJChildMessageByMsgId pages
	 * through.
	 */
	synchronized public void removeChildJmessages(int msgId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_MSG_ID + " = ?", new String[] { String.valueOf(msgId) });
		}
	}
	
	/**
	 * Deletes every row for one user; uid is bound as text, the same String.valueOf form used when
	 * user_id was saved.
	 */
	synchronized public void removeChildJMessageByUid(long uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_USER_ID + " = ?", new String[] { String.valueOf(uid) });
		}
	}
	
	/**
	 * A null array does nothing; otherwise one delete is issued per element.
	 */
	synchronized public void removeAllChildMessages(int[] msgIds) {
		if (msgIds != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// Each delete runs as its own statement with no enclosing transaction, so an
				// exception partway leaves the earlier msgids deleted; a duplicate id just deletes
				// nothing the second time.
				for (int i = 0; i < msgIds.length; i++) {
					db.delete(TABLE_NAME, COLUMN_MSG_ID + " = ?", new String[] { String.valueOf(msgIds[i]) });
				}
			}
		}
	}


}
