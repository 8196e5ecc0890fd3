package com.selsavan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.model.JMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one row per notification in the JMessage table, with COLUMN_MSG_COUNT as a per-row
 * counter. All public methods are synchronized on this instance, so a read-then-write on the
 * counter cannot interleave with another call through the same instance, but calls through a
 * second instance can.
 */
public class JMessageDao {
	
	private DbOpenHelper dbHelper;

	//表名
	public static final String TABLE_NAME = "JMessage";
	//列id
	public static final String COLUMN_ID = "column_id";
	//cmd
	public static final String COLUMN_MSG_ID = "msgid";
	//问答或者邻居id
	public static final String COLUMN_ASSIGN_ID = "assign_id";
	//user_id
	public static final String COLUMN_USER_ID = "user_id";
	//名称
	public static final String COLUMN_NAME = "name";
	//昵称
	public static final String COLUMN_NICK_NAME = "nickname";
	//性别
	public static final String COLUMN_SEX = "sex";
	//出生日期
	public static final String COLUMN_BIRTH = "birth";
	//头像
	public static final String COLUMN_HEADICON = "headicon";
	//回复人的用户id
	public static final String COLUMN_REPLY_USER_ID = "reply_user_id";
	//回复人的昵称
	public static final String COLUMN_REPLY_NAME = "reply_nickname";
	//标题
	public static final String COLUMN_TITLE = "title";
	//图像
	public static final String COLUMN_IMG = "img";
	//内容
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_HANDLE_NAME = "handle_name";
	//图像ID
	public static final String COLUMN_PHOTO_ID = "photo_id";
	//圈子ID
	public static final String COLUMN_CIRCLE_ID = "circle_id";
	//微圈名称
	public static final String COLUMN_CIRCLE_NAME = "circle_name";
	//微圈图标地址
	public static final String COLUMN_CIRLCE_AVATAR = "circle_avatar";
	//创建时间
	public static final String COLUMN_CREATE_TIME = "create_time";
	//邻居圈类型
	public static final String COLUMN_CIRCLE_TYPE_NAME = "circle_type_name";
	//关系
	public static final String COLUMN_RELATION = "relation";
	//消息条数
	public static final String COLUMN_MSG_COUNT = "msgCount";

	/**
	 * The helper supplies every database used here. No method closes the databases it gets, only
	 * the cursors.
	 */
	public JMessageDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}
	
	/**
	*保存消息通知
	*/
	public synchronized void updateJMessage(JMessage messge,int[] uids){
		if (messge != null && uids !=null) {
			JMessage temp = null;
			int keyId = 0;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				// Builds the IN list by hand. For example, uids {3, 7} gives "( 3 , 7 ) ".
				String strArg = "( ";
				for (int i = 0; i < uids.length; i++) {
					strArg = strArg + String.valueOf(uids[i]);
					if (i < uids.length - 1) {
						strArg = strArg + " , ";
					}
				}
				strArg = strArg + " ) ";
				String sql = "select * from " + TABLE_NAME + " where "
						+ COLUMN_MSG_ID + " in " + strArg;
				Cursor cursor = db.rawQuery(sql, null);
				// Only the first matching row is read. If other rows share one of these msgids,
				// their counts are left alone.
				if (cursor.moveToNext()) {
					temp = new JMessage();
					keyId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					int msgCount = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_COUNT));
					temp.setMsgCount(msgCount);
				}
				cursor.close();
			}
			// The new count is derived from the stored one. For example, a stored 2 is written
			// back as 3. If the read database was not open, temp stays null and the message is
			// saved as new with count 1.
			if (temp != null) {
				int count = temp.getMsgCount();
				count++;
				messge.setMsgCount(count);
			}
			// Null strings are left out of values. An update therefore keeps the old column value
			// rather than nulling it. Numeric fields are stored as their decimal text and parsed
			// back with Long.parseLong on read.
			ContentValues values = new ContentValues();
			values.put(COLUMN_MSG_ID, messge.getMsgid());
			values.put(COLUMN_ASSIGN_ID,String.valueOf(messge.getAssign_id()));
			if(messge.getName() != null)values.put(COLUMN_NAME,messge.getName());
			values.put(COLUMN_USER_ID,String.valueOf(messge.getUser_id()));
			if(messge.getNickname() != null)values.put(COLUMN_NICK_NAME,messge.getNickname());
			values.put(COLUMN_SEX, messge.getSex());
			values.put(COLUMN_BIRTH, String.valueOf(messge.getBirth()));
			if(messge.getHeadicon() != null)values.put(COLUMN_HEADICON,messge.getHeadicon());
			values.put(COLUMN_REPLY_USER_ID, String.valueOf(messge.getReply_user_id()));
			if(messge.getReply_nickname() != null)values.put(COLUMN_REPLY_NAME,messge.getReply_nickname());
			if(messge.getTitle() != null)values.put(COLUMN_TITLE,messge.getTitle());
			if(messge.getImg() != null)values.put(COLUMN_IMG,messge.getImg());
			if(messge.getContent() != null)values.put(COLUMN_CONTENT,messge.getContent());
			if(messge.getHandle_name() != null)values.put(COLUMN_HANDLE_NAME,messge.getHandle_name());
			values.put(COLUMN_PHOTO_ID, String.valueOf(messge.getPhoto_id()));
			values.put(COLUMN_CIRCLE_ID,String.valueOf(messge.getCircle_id()));
			if(messge.getCircle_name() != null)values.put(COLUMN_CIRCLE_NAME,messge.getCircle_name());
			if(messge.getCircle_avatar() != null)values.put(COLUMN_CIRLCE_AVATAR,messge.getCircle_avatar());
			values.put(COLUMN_CREATE_TIME,String.valueOf(messge.getCreate_time()));
			if(messge.getCircle_type_name() != null)values.put(COLUMN_CIRCLE_TYPE_NAME,messge.getCircle_type_name());
			values.put(COLUMN_RELATION,String.valueOf(messge.getRelation()));
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// replace rather than insert, so a row hitting a uniqueness conflict is removed
				// and rewritten instead of failing.
				if (temp == null) {
					values.put(COLUMN_MSG_COUNT, 1);
					db.replace(TABLE_NAME, null, values);
				} else {
					values.put(COLUMN_MSG_COUNT, messge.getMsgCount());
					// The update targets the exact row that was read, by its column_id, so the
					// incremented count lands on the same row it came from.
					db.update(TABLE_NAME, values, "column_id = ?",
							new String[] { String.valueOf(keyId) });
				}
			}
		}
	}
	
	/**
	*保存消息通知（重复新消息合并）
	*/
	public synchronized void updateJMessage(JMessage messge,int type){//0:仅仅按assid type-1：按userid+assid
		if (messge != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = null;
			if(type == 0)sql = "select * from " + TABLE_NAME + " where " + COLUMN_MSG_ID + " = "+ messge.getMsgid() +" and "+ COLUMN_ASSIGN_ID + " = "+ messge.getAssign_id();
			else sql = "select * from " +TABLE_NAME + " where " + COLUMN_MSG_ID + " = "+ messge.getMsgid() +" and "+ COLUMN_USER_ID + " = "+ messge.getUser_id() +" and "+ COLUMN_ASSIGN_ID + " = "+ messge.getAssign_id();
			Cursor cursor = db.rawQuery(sql, null);
			JMessage temp = null;
			// The count comes from the first match only. The update below uses the same key as the
			// select, so every row with that key gets this one count.
			if (cursor.moveToNext()) {
				temp = new JMessage();
				temp.setMsgid(messge.getMsgid());
				int msgCount = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_COUNT));
				temp.setMsgCount(msgCount);
			}
			cursor.close();
			if (temp != null) {
				int count = temp.getMsgCount();
				count++;
				messge.setMsgCount(count);
			}
			ContentValues values = new ContentValues();
			values.put(COLUMN_MSG_ID, messge.getMsgid());
			values.put(COLUMN_ASSIGN_ID,String.valueOf(messge.getAssign_id()));
			if(messge.getName() != null)values.put(COLUMN_NAME,messge.getName());
			values.put(COLUMN_USER_ID,String.valueOf(messge.getUser_id()));
			if(messge.getNickname() != null)values.put(COLUMN_NICK_NAME,messge.getNickname());
			values.put(COLUMN_SEX, messge.getSex());
			values.put(COLUMN_BIRTH, String.valueOf(messge.getBirth()));
			if(messge.getHeadicon() != null)values.put(COLUMN_HEADICON,messge.getHeadicon());
			values.put(COLUMN_REPLY_USER_ID, String.valueOf(messge.getReply_user_id()));
			if(messge.getReply_nickname() != null)values.put(COLUMN_REPLY_NAME,messge.getReply_nickname());
			if(messge.getTitle() != null)values.put(COLUMN_TITLE,messge.getTitle());
			if(messge.getImg() != null)values.put(COLUMN_IMG,messge.getImg());
			if(messge.getContent() != null)values.put(COLUMN_CONTENT,messge.getContent());
			if(messge.getHandle_name() != null)values.put(COLUMN_HANDLE_NAME,messge.getHandle_name());
			values.put(COLUMN_PHOTO_ID, String.valueOf(messge.getPhoto_id()));
			values.put(COLUMN_CIRCLE_ID,String.valueOf(messge.getCircle_id()));
			if(messge.getCircle_name() != null)values.put(COLUMN_CIRCLE_NAME,messge.getCircle_name());
			if(messge.getCircle_avatar() != null)values.put(COLUMN_CIRLCE_AVATAR,messge.getCircle_avatar());
			values.put(COLUMN_CREATE_TIME,String.valueOf(messge.getCreate_time()));
			if(messge.getCircle_type_name() != null)values.put(COLUMN_CIRCLE_TYPE_NAME,messge.getCircle_type_name());
			values.put(COLUMN_RELATION,String.valueOf(messge.getRelation()));
			// The select and the update must use the same key columns for the chosen type.
			// Otherwise the count read and the rows written would differ.
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				if (temp == null) {
					values.put(COLUMN_MSG_COUNT, 1);
					db.replace(TABLE_NAME, null, values);
				} else {
					values.put(COLUMN_MSG_COUNT, messge.getMsgCount());
					if(type == 0)db.update(TABLE_NAME, values, COLUMN_MSG_ID + " = ? and " +COLUMN_ASSIGN_ID + " = ? ",new String[] { String.valueOf(messge.getMsgid()),String.valueOf(messge.getAssign_id())});
					else db.update(TABLE_NAME, values, COLUMN_MSG_ID + " = ? and "+ COLUMN_USER_ID + " = ?  and "+ COLUMN_ASSIGN_ID + " = ? ",new String[] { String.valueOf(messge.getMsgid()),String.valueOf(messge.getUser_id()),String.valueOf(messge.getAssign_id())});
				}
			}
		}
	}

	//消息计数减1
	public synchronized void decreaseMessageCount(int msgid,long assignid,boolean clear){
		JMessage temp = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String sql = "select * from " + TABLE_NAME + " where " + COLUMN_MSG_ID + " = "+ String.valueOf(msgid) +" and "+ COLUMN_ASSIGN_ID + " = "+ String.valueOf(assignid);
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				temp = new JMessage();
				int msgCount = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_COUNT));
				temp.setMsgCount(msgCount);
			}
			cursor.close();
		}
		if (temp != null) {
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				if(clear){
					values.put(COLUMN_MSG_COUNT, 0);
					db.update(TABLE_NAME, values, COLUMN_MSG_ID + " = ? and " +COLUMN_ASSIGN_ID + " = ? ",new String[] { String.valueOf(msgid),String.valueOf(assignid)});
				}	
				else{
					// The new value is based on the first matching row's count, but it is written
					// to all rows with that msgid and assign_id.
					int msgCount = temp.getMsgCount();
					values.put(COLUMN_MSG_COUNT, Math.max(msgCount-1, 0));
					db.update(TABLE_NAME, values, COLUMN_MSG_ID + " = ? and " +COLUMN_ASSIGN_ID + " = ? ",new String[] { String.valueOf(msgid),String.valueOf(assignid)});
				}	
			}
		}
	}

	//消息计数清空
	public synchronized void resetMessageCount(int[] msgids){
		if(msgids != null){
			for (int i = 0; i < msgids.length; i++) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				if (db.isOpen()) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_MSG_COUNT, 0);
					db.update(TABLE_NAME, values, COLUMN_MSG_ID + " = ? ",new String[] { String.valueOf(msgids[i])});
				}
			}
		}
	}
	
	/**
	*保存消息
	*/
	public synchronized void saveJMessage(JMessage messge){
		if (messge != null) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_MSG_ID, messge.getMsgid());
			values.put(COLUMN_ASSIGN_ID,String.valueOf(messge.getAssign_id()));
			if(messge.getName() != null)values.put(COLUMN_NAME,messge.getName());
			values.put(COLUMN_USER_ID,String.valueOf(messge.getUser_id()));
			if(messge.getNickname() != null)values.put(COLUMN_NICK_NAME,messge.getNickname());
			values.put(COLUMN_SEX, messge.getSex());
			values.put(COLUMN_BIRTH, String.valueOf(messge.getBirth()));
			if(messge.getHeadicon() != null)values.put(COLUMN_HEADICON,messge.getHeadicon());
			values.put(COLUMN_REPLY_USER_ID, String.valueOf(messge.getReply_user_id()));
			if(messge.getReply_nickname() != null)values.put(COLUMN_REPLY_NAME,messge.getReply_nickname());
			if(messge.getTitle() != null)values.put(COLUMN_TITLE,messge.getTitle());
			if(messge.getImg() != null)values.put(COLUMN_IMG,messge.getImg());
			if(messge.getContent() != null)values.put(COLUMN_CONTENT,messge.getContent());
			if(messge.getHandle_name() != null)values.put(COLUMN_HANDLE_NAME,messge.getHandle_name());
			values.put(COLUMN_PHOTO_ID, String.valueOf(messge.getPhoto_id()));
			values.put(COLUMN_CIRCLE_ID,String.valueOf(messge.getCircle_id()));
			if(messge.getCircle_name() != null)values.put(COLUMN_CIRCLE_NAME,messge.getCircle_name());
			if(messge.getCircle_avatar() != null)values.put(COLUMN_CIRLCE_AVATAR,messge.getCircle_avatar());
			values.put(COLUMN_CREATE_TIME,String.valueOf(messge.getCreate_time()));
			if(messge.getCircle_type_name() != null)values.put(COLUMN_CIRCLE_TYPE_NAME,messge.getCircle_type_name());
			values.put(COLUMN_RELATION,String.valueOf(messge.getRelation()));
			SQLiteDatabase  db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				values.put(COLUMN_MSG_COUNT, 1);
				db.replace(TABLE_NAME, null, values);
			}
		}
	}
	
	/**
	*保存小区管理消息
	*/
	public synchronized void saveCommunityManagerJMessage(JMessage messge){
		if (messge != null) {
			JMessage temp = null;
			SQLiteDatabase  db = dbHelper.getReadableDatabase();
			int keyId = 0;
			if (db.isOpen()) {
				String sql = "select * from " + TABLE_NAME + " where " + COLUMN_MSG_ID + " = ? and " + COLUMN_USER_ID + " = ? ";
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(messge.getMsgid()), String.valueOf(messge.getUser_id()) });
				if (cursor.moveToNext()) {
					temp = new JMessage();
					keyId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					int msgCount = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_COUNT));
					temp.setMsgCount(msgCount);
				}
				cursor.close();
			}
			if (temp != null) {
				int count = temp.getMsgCount();
				count++;
				messge.setMsgCount(count);
			}
			ContentValues values = new ContentValues();
			values.put(COLUMN_MSG_ID, messge.getMsgid());
			values.put(COLUMN_ASSIGN_ID,String.valueOf(messge.getAssign_id()));
			if(messge.getName() != null)values.put(COLUMN_NAME,messge.getName());
			values.put(COLUMN_USER_ID,String.valueOf(messge.getUser_id()));
			if(messge.getNickname() != null)values.put(COLUMN_NICK_NAME,messge.getNickname());
			values.put(COLUMN_SEX, messge.getSex());
			values.put(COLUMN_BIRTH, String.valueOf(messge.getBirth()));
			if(messge.getHeadicon() != null)values.put(COLUMN_HEADICON,messge.getHeadicon());
			values.put(COLUMN_REPLY_USER_ID, String.valueOf(messge.getReply_user_id()));
			if(messge.getReply_nickname() != null)values.put(COLUMN_REPLY_NAME,messge.getReply_nickname());
			if(messge.getTitle() != null)values.put(COLUMN_TITLE,messge.getTitle());
			if(messge.getImg() != null)values.put(COLUMN_IMG,messge.getImg());
			if(messge.getContent() != null)values.put(COLUMN_CONTENT,messge.getContent());
			if(messge.getHandle_name() != null)values.put(COLUMN_HANDLE_NAME,messge.getHandle_name());
			values.put(COLUMN_PHOTO_ID, String.valueOf(messge.getPhoto_id()));
			values.put(COLUMN_CIRCLE_ID,String.valueOf(messge.getCircle_id()));
			if(messge.getCircle_name() != null)values.put(COLUMN_CIRCLE_NAME,messge.getCircle_name());
			if(messge.getCircle_avatar() != null)values.put(COLUMN_CIRLCE_AVATAR,messge.getCircle_avatar());
			values.put(COLUMN_CREATE_TIME,String.valueOf(messge.getCreate_time()));
			if(messge.getCircle_type_name() != null)values.put(COLUMN_CIRCLE_TYPE_NAME,messge.getCircle_type_name());
			values.put(COLUMN_RELATION,String.valueOf(messge.getRelation()));
			db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				if (temp == null) {
					values.put(COLUMN_MSG_COUNT, 1);
					db.replace(TABLE_NAME, null, values);
				} else {
					values.put(COLUMN_MSG_COUNT, messge.getMsgCount());
					// Targets the found row, of the same msgid and user_id, by column_id.
					db.update(TABLE_NAME, values, "column_id = ?",new String[] { String.valueOf(keyId) });
				}
			}
		}
	}
	
	/**
	*获取消息
	*/
	public synchronized JMessage getJmessages(int[] uids){
		JMessage temp = null;
		if(uids != null){
			String strArg = "( ";
			for (int i = 0; i < uids.length; i++) {
				strArg = strArg + String.valueOf(uids[i]);
				if (i < uids.length - 1) {
					strArg = strArg + " , ";
				}
			}
			strArg = strArg + " ) ";
			String sql = "select * from " + TABLE_NAME + " where "+ COLUMN_MSG_ID + " in " + strArg;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					temp = new JMessage();
					int msgid = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_ID));
					temp.setMsgid(msgid);
					String strAssignId = cursor.getString(cursor.getColumnIndex(COLUMN_ASSIGN_ID));
					// Numeric fields were written as text by the save methods. A null column
					// leaves the JMessage default in place instead of being parsed.
					if(strAssignId != null){
						long assid = Long.parseLong(strAssignId);
						temp.setAssign_id(assid);
					}
					String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
					if(name != null)temp.setName(name);

					String strUserId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
					if(strUserId != null){
						long uid = Long.parseLong(strUserId);
						temp.setUser_id(uid);
					}
					String nickname = cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME));
					if(nickname != null)temp.setNickname(nickname);
					// sex and relation are read with getInt even though relation is written as
					// text. SQLite converts numeric text on read.
					int sex = cursor.getInt(cursor.getColumnIndex(COLUMN_SEX));
					temp.setSex(sex);

					String strBirth = cursor.getString(cursor.getColumnIndex(COLUMN_BIRTH));
					if(strBirth != null){
						long birth = Long.parseLong(strBirth);
						temp.setBirth(birth);
					}
						
					String icon = cursor.getString(cursor.getColumnIndex(COLUMN_HEADICON));
					if(icon != null)temp.setHeadicon(icon);

					String strReplyUserId = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_USER_ID));
					if(strReplyUserId != null){
						long id = Long.parseLong(strReplyUserId);
						temp.setReply_user_id(id);
					}
						
					String replyname = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_NAME));
					if(replyname != null)temp.setReply_nickname(replyname);
					String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
					if(title != null)temp.setTitle(title);
					String img = cursor.getString(cursor.getColumnIndex(COLUMN_IMG));
					if(img != null)temp.setImg(img);
					String content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
					if(content != null)temp.setContent(content);
					String handle_name = cursor.getString(cursor.getColumnIndex(COLUMN_HANDLE_NAME));
					if(handle_name != null)temp.setHandle_name(handle_name);

					String strPhotoId = cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO_ID));
					if(strPhotoId != null){
						long photoid = Long.parseLong(strPhotoId);
						temp.setPhoto_id(photoid);
					}
						
					String strCircleId = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_ID));
					if(strCircleId != null){
						long circleid = Long.parseLong(strCircleId);
						temp.setCircle_id(circleid);
					}
						
					String circlename = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_NAME));
					if(circlename != null)temp.setCircle_name(circlename);
					String circle_avatar = cursor.getString(cursor.getColumnIndex(COLUMN_CIRLCE_AVATAR));
					if(circle_avatar != null)temp.setCircle_avatar(circle_avatar);
					String circle_type_name = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_TYPE_NAME));
					if(circle_type_name != null)temp.setCircle_type_name(circle_type_name);
					int relation = cursor.getInt(cursor.getColumnIndex(COLUMN_RELATION));
					temp.setRelation(relation);

					String create_time = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_TIME));
					if(create_time != null){
						long ctime = Long.parseLong(create_time);
						temp.setCreate_time(ctime);
					}

					int msgCount = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_COUNT));
					temp.setMsgCount(msgCount);
				}
				cursor.close();
			}
		}
		
		return temp;
	}

	/**
	*更新消息关系
	*/
	public synchronized void updateJMessageRelate(int msgid,long assignid,long user_id ,int relate){
		ContentValues values = new ContentValues();
		values.put(COLUMN_RELATION, relate);
		SQLiteDatabase  db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_MSG_ID + " = ? and " +COLUMN_ASSIGN_ID + " = ? and "+ COLUMN_USER_ID + " = ? ",new String[] { String.valueOf(msgid),String.valueOf(assignid),String.valueOf(user_id)});
		}
	}	
	
	
	/**
	*获取消息列表
	*/
	public synchronized List<JMessage> getArrayJmessages(int[] uids){
		List<JMessage> msgs = new ArrayList<JMessage>();
		if(uids != null){
			String strArg = "( ";
			for (int i = 0; i < uids.length; i++) {
				strArg = strArg + String.valueOf(uids[i]);
				if (i < uids.length - 1) {
					strArg = strArg + " , ";
				}
			}
			strArg = strArg + " ) ";
			String sql = "select * from " + TABLE_NAME + " where "+ COLUMN_MSG_ID + " in " + strArg;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					JMessage temp = new JMessage();
					int msgid = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_ID));
					temp.setMsgid(msgid);
					String strAssignId = cursor.getString(cursor.getColumnIndex(COLUMN_ASSIGN_ID));
					if(strAssignId != null){
						long assid = Long.parseLong(strAssignId);
						temp.setAssign_id(assid);
					}
					String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
					if(name != null)temp.setName(name);

					String strUserId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
					if(strUserId != null){
						long uid = Long.parseLong(strUserId);
						temp.setUser_id(uid);
					}
					String nickname = cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME));
					if(nickname != null)temp.setNickname(nickname);
					int sex = cursor.getInt(cursor.getColumnIndex(COLUMN_SEX));
					temp.setSex(sex);

					String strBirth = cursor.getString(cursor.getColumnIndex(COLUMN_BIRTH));
					if(strBirth != null){
						long birth = Long.parseLong(strBirth);
						temp.setBirth(birth);
					}
						
					String icon = cursor.getString(cursor.getColumnIndex(COLUMN_HEADICON));
					if(icon != null)temp.setHeadicon(icon);

					String strReplyUserId = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_USER_ID));
					if(strReplyUserId != null){
						long id = Long.parseLong(strReplyUserId);
						temp.setReply_user_id(id);
					}
						
					String replyname = cursor.getString(cursor.getColumnIndex(COLUMN_REPLY_NAME));
					if(replyname != null)temp.setReply_nickname(replyname);
					String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
					if(title != null)temp.setTitle(title);
					String img = cursor.getString(cursor.getColumnIndex(COLUMN_IMG));
					if(img != null)temp.setImg(img);
					String content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
					if(content != null)temp.setContent(content);
					String handle_name = cursor.getString(cursor.getColumnIndex(COLUMN_HANDLE_NAME));
					if(handle_name != null)temp.setHandle_name(handle_name);

					String strPhotoId = cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO_ID));
					if(strPhotoId != null){
						long photoid = Long.parseLong(strPhotoId);
						temp.setPhoto_id(photoid);
					}
						
					String strCircleId = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_ID));
					if(strCircleId != null){
						long circleid = Long.parseLong(strCircleId);
						temp.setCircle_id(circleid);
					}
						
					String circlename = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_NAME));
					if(circlename != null)temp.setCircle_name(circlename);
					String circle_avatar = cursor.getString(cursor.getColumnIndex(COLUMN_CIRLCE_AVATAR));
					if(circle_avatar != null)temp.setCircle_avatar(circle_avatar);
					String circle_type_name = cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_TYPE_NAME));
					if(circle_type_name != null)temp.setCircle_type_name(circle_type_name);
					int relation = cursor.getInt(cursor.getColumnIndex(COLUMN_RELATION));
					temp.setRelation(relation);

					String create_time = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_TIME));
					if(create_time != null){
						long ctime = Long.parseLong(create_time);
						temp.setCreate_time(ctime);
					}

					int msgCount = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_COUNT));
					temp.setMsgCount(msgCount);
					msgs.add(temp);
				}
				cursor.close();
			}
		}
		return msgs;
	}
	
	/**
	*删除消息
	*/
	public synchronized void removeJmessages (int[] msgs){
		// An empty array returns before opening a database. Each id deletes every row with that
		// msgid, whatever its assign_id or user_id.
		if (msgs != null && msgs.length != 0) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				for (int i = 0; i < msgs.length; i++) {
					db.delete(TABLE_NAME, COLUMN_MSG_ID + " = ? ",new String[] { String.valueOf(msgs[i]) });
				}
			}
		}
	}
	
	/**
	*删除消息
	*/
	public synchronized void removeJmessage(int msg){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Deletes all rows with this msgid.
			db.delete(TABLE_NAME, COLUMN_MSG_ID + " = ? ",new String[] { String.valueOf(msg) });
		}
	}

	/**
	*按assign_id删除消息
	*/
	public synchronized void removeJmessageByAssignId(int msg,long assid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Deletes only rows matching both msgid and assign_id. Rows under the same msgid with
			// other assign_ids remain.
			db.delete(TABLE_NAME, COLUMN_MSG_ID + " = ? and "+ COLUMN_ASSIGN_ID + " = ? ",new String[] { String.valueOf(msg) ,String.valueOf(assid)});
		}
	}

	/**
	*按user_id和assign_id删除消息
	*/
	public synchronized void removeJmessageByUidId(int msg,long assid ,long uid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The arguments are bound in the order msgid, uid, assid to match the placeholders,
			// which differs from the parameter order.
			db.delete(TABLE_NAME, COLUMN_MSG_ID + " = ? and "+ COLUMN_USER_ID + " = ?  and "+ COLUMN_ASSIGN_ID  + " = ? ",new String[] { String.valueOf(msg) ,String.valueOf(uid), String.valueOf(assid)});
		}
	}
	
	
}
