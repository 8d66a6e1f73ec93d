/*
 * Keeps analytics payloads in a local SQLite table until they are sent. Callers store rows with
 * saveItem, list distinct users with getUids, read each user's rows grouped by session with
 * getSessions, and remove the rows they handled with deleteItems. The single shared instance opens
 * and closes the database around each call.
 */
package com.galdarix.uhome.uAnalytics.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 封装对数据库的添加，删除，查询操作。 CacheItem来表示数据库中的记录。
 * 在任何对数据库操作的时候都同步。
 */
public class CacheStore {
	private static volatile CacheStore instance;
	private static DbHelper dbHelper;

	private CacheStore() {
	}

	/**
	 * The whole method is synchronized, so the inner check already runs under a held lock; the
	 * context from the first call is the only one used to build the helper.
	 */
	public static synchronized CacheStore getInstance(Context context) {
		if (instance == null) {
			synchronized (CacheStore.class) {
				if (instance == null) {
					instance = new CacheStore();
					dbHelper = new DbHelper(context);

					// 同时删除所有30天前的事件
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// Runs once per process, on first access; timedate holds the text written by
					// saveItem and is compared as text against SQLite's datetime output.
					db.execSQL("delete from uanalytics_table "
							+ "where timedate < datetime('now', '-30 day')");
					db.close();
				}
			}
		}
		return instance;
	}

	/**
	 * 保存一个项到数据库中
	 */
	public synchronized void saveItem(CacheItem item) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String insert = "insert into uanalytics_table (item_id,session, "
				+ "json,uid,timedate) values (NULL,?,?,?,?)";

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Every value is bound as a parameter. A null uid is stored as the text "null".
		db.execSQL(insert, new Object[] { item.getSession(), item.getJson(),
				String.valueOf(item.getUid()), df.format(new Date()) });
		db.close();
	}

	/**
	 * 删除已经保存下来的记录
	 */
	public synchronized void deleteItems(ArrayList items) {
		// An empty list still opens and closes the database; an id with no matching row deletes
		// nothing.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Iterator itor = items.iterator();
		while (itor.hasNext()) {
			CacheItem item = (CacheItem) itor.next();
			String delSql = "delete from uanalytics_table where item_id="
					+ item.getItemId();
			db.execSQL(delSql);
		}

		db.close();
	}

	/**
	 * 获取数据库中所有uid的列表。
	 */
	public synchronized ArrayList getUids() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList result = new ArrayList();

		// Each stored uid appears once; rows saved with a null uid show up as the string "null".
		Cursor cursor = db.rawQuery(
				"select DISTINCT uid from uanalytics_table", new String[] {});
		while (cursor.moveToNext()) {
			result.add(cursor.getString(cursor.getColumnIndex("uid")));
		}
		cursor.close();
		db.close();

		return result;
	}

	/**
	 * 获取某一个uid的所有session的记录，每个session最多50条
	 */
	public synchronized Map getSessions(String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Map itemsMap = new HashMap();

		// 首先查询一次uid对应的session的值
		Cursor cursor = db.rawQuery(
				"select * from uanalytics_table where uid=? "
						+ "group by session", new String[] { uid });

		// 然后按照session查找一下别的信息
		while (cursor.moveToNext()) {
			// The grouped query above yields one row per distinct session of this uid; this query
			// then takes at most 50 of that session's rows by ascending item_id, so a session with
			// 60 rows returns its 50 lowest ids and the other 10 are left for a later call.
			Cursor sessionCursor = db.rawQuery("select * from uanalytics_table"
					+ " where session=? and uid=? order by item_id LIMIT 50",
					new String[] { cursor.getLong(cursor
							.getColumnIndex("session")) + "", uid });

			ArrayList sessionList = new ArrayList();
			while (sessionCursor.moveToNext()) {
				CacheItem item = new CacheItem();

				item.setItemId(sessionCursor.getInt(sessionCursor
						.getColumnIndex("item_id")));
				item.setSession(sessionCursor.getLong(sessionCursor
						.getColumnIndex("session")));
				item.setJson(sessionCursor.getString(sessionCursor
						.getColumnIndex("json")));
				item.setUid(sessionCursor.getString(sessionCursor
						.getColumnIndex("uid")));

				sessionList.add(item);
			}
			sessionCursor.close();

			// Map keys are the session number as decimal text, each mapped to an ArrayList of
			// CacheItem.
			itemsMap.put(
					cursor.getLong(cursor.getColumnIndex("session")) + "",
					sessionList);
		}
		cursor.close();
		db.close();

		return itemsMap;
	}
}
