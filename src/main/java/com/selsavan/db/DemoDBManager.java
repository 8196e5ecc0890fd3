/*
 * Eager singleton whose closeDB closes the DbOpenHelper instance obtained for the application
 * context.
 */
package com.selsavan.db;

import com.selsavan.app.MyApp;

/**
 * 数据库管理：关闭当前用户的数据库，下次使用时按当时的用户重新打开
 */
public class DemoDBManager {
	private static DemoDBManager dbMgr = new DemoDBManager();

	public static synchronized DemoDBManager getInstance() {
		return dbMgr;
	}

	public synchronized void closeDB() {
		DbOpenHelper.getInstance(MyApp.getContext()).closeDB();
	}
}
