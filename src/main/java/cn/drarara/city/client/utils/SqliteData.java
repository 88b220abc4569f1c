/*
 * Keeps one static writable SQLite database and offers helpers to run SQL, check tables, delete
 * rows and query through a callback. The database opens from the application context the first
 * time a helper finds it null. CloseDb clears it, so the next call reopens it. SQL failures are
 * logged rather than thrown, and query results go to an ICursorCallback while the cursor is still
 * open.
 */
package cn.drarara.city.client.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.icallback.ICursorCallback;

public class SqliteData {
	static DBHelper dbHelper = null;
	static Context context;
	
	static SQLiteDatabase db = null;
	
	/**
	 * Exists only to fill the static fields; the object itself is discarded.
	 */
	private SqliteData() {
		context=AppContext.getInstance().getAppContext();
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
	}
	
	public static SQLiteDatabase getInstance() {
		if(null == db){
			new SqliteData();
		}
		
		return db;
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 */
	public static void doSql(String sql){
		try{
			if(null == db){
				OpenDb();
			}
			db.execSQL(sql);
		}catch (Exception e) {
			Log.e("appClient", e.toString(), e);
		}
	}
	
	public static void OpenDb(){
		getInstance();
	}
	
	/**
	 * db must be open: a second CloseDb in a row throws NullPointerException.
	 */
	public static void CloseDb(){
		db.close();
		db = null;
	}
	
	/**
	 * 判断某张表是否存在
	 * 
	 * @param tabName
	 *            表名
	 * @return
	 */
	public static boolean isTableExist(String tabName) {
		// Starts as true, so a failed lookup reports the table as existing; only a count of 0
		// makes it false.
		boolean isTableExist = true;
		try {
			if(null == db){
				OpenDb();
			}
			String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
			// The name is trimmed and bound as a parameter, not spliced into the SQL.
			Cursor c = db.rawQuery(sql, new String[]{tabName.trim()});
			if (c.moveToNext()) {
				int count = c.getInt(0);
				if (count > 0) {
					isTableExist = true;
				} else {
					isTableExist = false;
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e("appClient", e.toString(), e);
		}
		return isTableExist;
	}
	
	/**
	 * 删除表中指定字段等于给定值的记录
	 *
	 * @param idVale
	 * @return 始终为 0
	 */
	public static int deleteDate(String table, String id, String idVale) {
		int count = 0;
		try {
			if(null == db){
				OpenDb();
			}
			db.delete(table, id + "=?",new String[]{idVale});
		} catch (Exception e) {
			Log.e("appClient", e.toString(), e);
		}
		return count;
	}

	/**
	 * 数据库查询
	 * 
	 * @param tablename
	 *            查询表
	 * @param sql
	 *            sql语句
	 * @param cursorCallback
	 *            回调函数
	 * @return
	 */
	public static <T> T query(String tablename, String sql, ICursorCallback<T> cursorCallback) {
		// Returns null without running sql when the table does not exist.
		boolean tableCheck = SqliteData.isTableExist(tablename);
		if (!tableCheck) {
			return null;
		}
		return SqliteData.query(sql, cursorCallback);
	}

	/**
	 * 数据库查询
	 * 
	 * @param sql
	 *            sql语句
	 * @param cursorCallback
	 *            回调函数
	 * @return
	 */
	public static <T> T query(String sql, ICursorCallback<T> cursorCallback) {
		T result = null;
		if (cursorCallback == null) {
			return result;
		}
		if(null == db){
			OpenDb();
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				// The callback must finish reading the cursor before it returns, because the
				// finally block closes it.
				result = cursorCallback.callback(cursor);
			}
		} catch (Exception e) {
			Log.e("appClient", e.toString(), e);
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	public static <T> T queryData(String table, ICursorCallback<T> cursorCallback) {
		T result = null;
		if (cursorCallback == null) {
			return result;
		}
		
		if(null == db){
			OpenDb();
		}
		
		Cursor cursor = null;
		try {
			// Reads every column of every row in the table.
			cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				result = cursorCallback.callback(cursor);
			}
		} catch (Exception e) {
			Log.e("appClient", e.toString(), e);
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
}
