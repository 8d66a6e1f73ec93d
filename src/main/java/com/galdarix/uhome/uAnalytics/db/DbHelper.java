/*
 * Creates the single cache table at schema version 2, and migrates or resets it when the stored
 * version differs. Opening the database is guarded by a fair read-write lock. The lock is released
 * as soon as the open call returns, so only the opening step is serialized, not later use of the
 * returned handle.
 */
package com.galdarix.uhome.uAnalytics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 负责数据库表的创建和升级，获取数据库时加读写锁。
 */
public class DbHelper extends SQLiteOpenHelper {
	private ReadWriteLock mLock = new ReentrantReadWriteLock(true);
	private Lock readLock = mLock.readLock();
	private Lock writeLock = mLock.writeLock();

	public DbHelper(Context context) {
		super(context, "uAnalytics.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	public void createTable(SQLiteDatabase db) {
		String sql = "create TABLE IF NOT EXISTS uanalytics_table"
				+ "(item_id integer PRIMARY KEY autoincrement, session bigint,"
				+ "json TEXT,uid TEXT, timedate time)";
		db.execSQL(sql);
	}

	public void dropTable(SQLiteDatabase db) {
		String sql = "drop table uanalytics_table";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
		case 1:
			// Version 1 tables lack timedate; existing rows get the upgrade time so CacheStore's
			// 30-day purge can age them out.
			db.execSQL("alter table uanalytics_table add column timedate time");
			db.execSQL("update uanalytics_table set timedate = "
					+ "datetime('now', 'localtime')");
			break;
		default:
			break;
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any downgrade drops the table, losing every cached row.
		dropTable(db);
		createTable(db);
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		this.readLock.lock();
		try {
			return super.getReadableDatabase();
		} finally {
			this.readLock.unlock();
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		this.writeLock.lock();
		try {
			return super.getWritableDatabase();
		} finally {
			this.writeLock.unlock();
		}
	}
}
