/*
 * Opens a per-user SQLite database holding four tables: friends (uers), JMessage, JChildMessage
 * and contactor. One shared helper is built lazily from the application context and reused by
 * every caller of getInstance. closeDB closes the database and drops that helper, so the next
 * getInstance builds a new one whose file name reflects whichever user is set at that moment.
 * onCreate builds all four tables in one pass, and onUpgrade adds only the avatar column, for
 * files older than version 2.
 */
package com.selsavan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selsavan.app.MyApp;

public class DbOpenHelper extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on existing files that carry a
	 * lower number.
	 */
	private static final int DATABASE_VERSION = 4;
	
	/**
	 * Null until the first getInstance call, and null again after closeDB.
	 */
	private static DbOpenHelper instance;

	/**
	 * rc_id is the primary key, so a replace with an rc_id already stored overwrites that row
	 * instead of adding a second one.
	 */
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE " + UserDao.TABLE_NAME + " ("+ UserDao.COLUMN_NAME_NICK + " TEXT, "+ UserDao.COLUMN_NAME_AVATAR + " TEXT, " 
			+UserDao.COLUMN_ALIAS_ID+" TEXT, "+ UserDao.COLUMN_USER_ID +" TEXT, "
			+ UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY);";

	private static final String JMESSAGE_TABLE_CREATE = "CREATE TABLE JMessage (column_id  INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "msgid INTEGER, " 
			+ "assign_id TEXT, " 
			+ "name TEXT, " 
			+ "user_id TEXT, "
			+ "nickname TEXT, " 
			+ "sex INTEGER,"
			+ "birth TEXT, "
			+ "headicon TEXT, "
			+ "reply_user_id TEXT, "
			+ "reply_nickname TEXT, "
			+ "title TEXT, "
			+ "img TEXT, "
			+ "content TEXT, "
			+ "handle_name TEXT, "
			+ "photo_id TEXT, "
			+ "circle_id TEXT, "
			+ "circle_name TEXT, " 
			+ "circle_avatar TEXT, "
			+ "create_time TEXT, "
			+ "circle_type_name TEXT, "
			+ "relation INTEGER,msgCount INTEGER );";
	
	//子级消息表
	private static final String JCHildMESSAGE_TABLE_CREATE="CREATE TABLE JChildMessage"
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "msgid INTEGER, " 
			+ "assign_id TEXT, " 
			+ "name TEXT, " 
			+ "user_id TEXT, "
			+ "nickname TEXT, " 
			+ "sex INTEGER,"
			+ "birth TEXT, "
			+ "headicon TEXT, "
			+ "reply_user_id TEXT, "
			+ "reply_nickname TEXT, "
			+ "title TEXT, "
			+ "img TEXT, "
			+ "content TEXT, "
			+ "handle_name TEXT, "
			+ "photo_id TEXT, "
			+ "circle_id TEXT, "
			+ "circle_name TEXT, " 
			+ "circle_avatar TEXT, "
			+ "create_time TEXT, "
			+ "circle_type_name TEXT, "
			+ "relation INTEGER )";

	//私信联系人表
	private static final String CONTACTOR_TABLE_CREATE = "CREATE TABLE contactor ("
			+ "contactorId INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "msg TEXT, "	
			+ "time TEXT, "
			+ "fromRcid TEXT, "
			+ "toRcid TEXT, "
			+ "headIcon TEXT, "
			+ "nickname TEXT, "
			+ "longitude DOUBLE, "
			+ "latitude DOUBLE, "
			+ "contactorType INTEGER,"
			+ "contactorReply INTEGER,"
			+ "msgcount INTEGER)";
	
	private DbOpenHelper(Context context) {
		// The file name is fixed here, at construction; a later change of user does not switch
		// files until closeDB runs and getInstance is called again.
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// Holding the application context rather than the caller's context keeps the
			// long-lived singleton from pinning an Activity.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Prefixes the file name with the current user's rc_id so each account gets its own file, e.g.
	 * rc_id 12345 gives "12345demo_selsavan.db". With no user set, the name is just
	 * "demo_selsavan.db".
	 */
	private static String getUserDatabaseName() {
		String strName="";
		if(MyApp.getUser_2()!=null){
			strName = String.valueOf(MyApp.getUser_2().getRc_id());
		}
		return strName+"demo_selsavan.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(JMESSAGE_TABLE_CREATE);
		db.execSQL(JCHildMESSAGE_TABLE_CREATE);
		db.execSQL(CONTACTOR_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			// Brings files created at version 1 up to the current friends-table layout by adding
			// the avatar column.
			db.execSQL("ALTER TABLE " + UserDao.TABLE_NAME + " ADD COLUMN " + UserDao.COLUMN_NAME_AVATAR + " TEXT ;");
		}
	}
	
	public void closeDB() {
		if (instance != null) {
			try {
				// getWritableDatabase opens the file if it is not already open, and the database
				// is then closed; any exception is only printed.
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even if closing failed, so the next getInstance always builds a fresh
			// helper.
			instance = null;
		}
	}

}
