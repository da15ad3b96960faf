package com.welmerex.xpush.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.xpush.model.PushAppInfo;
import com.welmerex.xpush.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The push database (xpush.db): received list messages (table pushmsg) and the apps registered
 * for push (table pushapp). It opens on first use with the push context, so it can be reached
 * before the push process has one; without any context it reads as empty.
 */
public class PushDatabase {
	static final String DB_NAME = "xpush.db";
	static final String MSG_COLUMNS = "rid, pushid, docid, appid, url, param, content, title, channel, operator, updated, hasattach, nextaction, readstate";

	private SQLiteOpenHelper helper;

	private synchronized SQLiteDatabase open() {
		if (helper == null) {
			Context context = AppContextHolder.currentContext();
			if (context == null) {
				return null;
			}
			helper = new SQLiteOpenHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("create table pushmsg (rid integer primary key autoincrement, pushid text, docid integer, appid text, url text, param text, content text, title text, channel text, operator text, updated text, hasattach text, nextaction text, readstate text, opened integer default 0)");
					db.execSQL("create table pushapp (packagename text, appname text, version text)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	/** Stores a message as unread and returns its record id, or -1. */
	public synchronized int insert(PushMessage message) {
		SQLiteDatabase db = open();
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("pushid", message.id);
		values.put("docid", message.docId);
		values.put("appid", message.appId);
		values.put("url", message.url);
		values.put("param", message.param);
		values.put("content", message.content);
		values.put("title", message.title);
		values.put("channel", message.channel);
		values.put("operator", message.operator);
		values.put("updated", message.updated);
		values.put("hasattach", message.hasAttach);
		values.put("nextaction", message.nextAction);
		values.put("readstate", "false");
		int rid = (int) db.insert("pushmsg", null, values);
		message.rid = String.valueOf(rid);
		message.readState = "false";
		return rid;
	}

	/** App id and page URL of the message with this record id, or null. */
	public synchronized String[] getPageInfo(int rid) {
		SQLiteDatabase db = open();
		if (db == null) {
			return null;
		}
		Cursor c = db.rawQuery("select appid, url from pushmsg where rid = ?", new String[] { String.valueOf(rid) });
		try {
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		} finally {
			c.close();
		}
	}

	/** Messages not read yet. */
	public int getUnreadCount() {
		return count("select count(*) from pushmsg where readstate = ?", new String[] { "false" });
	}

	/** All stored messages. */
	public int getMessageCount() {
		return count("select count(*) from pushmsg", null);
	}

	private synchronized int count(String sql, String[] args) {
		SQLiteDatabase db = open();
		if (db == null) {
			return 0;
		}
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Messages matching a clause the caller builds, such as "where pushid='..'". */
	public synchronized ArrayList<PushMessage> query(String whereClause) {
		ArrayList<PushMessage> list = new ArrayList<PushMessage>();
		SQLiteDatabase db = open();
		if (db == null) {
			return list;
		}
		Cursor c = db.rawQuery("select " + MSG_COLUMNS + " from pushmsg " + (whereClause == null ? "" : whereClause), null);
		try {
			while (c.moveToNext()) {
				PushMessage m = new PushMessage();
				m.rid = String.valueOf(c.getInt(0));
				m.id = c.getString(1);
				m.docId = c.getLong(2);
				m.appId = c.getString(3);
				m.url = c.getString(4);
				m.param = c.getString(5);
				m.content = c.getString(6);
				m.title = c.getString(7);
				m.channel = c.getString(8);
				m.operator = c.getString(9);
				m.updated = c.getString(10);
				m.hasAttach = c.getString(11);
				m.nextAction = c.getString(12);
				m.readState = c.getString(13);
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Record ids of all stored messages, oldest first. */
	public synchronized int[] getMessageIds() {
		SQLiteDatabase db = open();
		if (db == null) {
			return new int[0];
		}
		Cursor c = db.rawQuery("select rid from pushmsg order by rid", null);
		try {
			int[] ids = new int[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				ids[i] = c.getInt(0);
			}
			return ids;
		} finally {
			c.close();
		}
	}

	/** Notes that the message (or its notification) was opened. */
	public void markOpened(String pushId) {
		update("update pushmsg set opened = 1 where pushid = ?", new Object[] { pushId });
	}

	public void markRead(String pushId) {
		update("update pushmsg set readstate = 'true' where pushid = ?", new Object[] { pushId });
	}

	/** Deletes the message with this push id. */
	public void remove(int pushId) {
		update("delete from pushmsg where pushid = ?", new Object[] { String.valueOf(pushId) });
	}

	public void deleteAll() {
		update("delete from pushmsg", new Object[0]);
	}

	/** Takes an app off the push registrations. */
	public void removeApp(String packageName) {
		update("delete from pushapp where packagename = ?", new Object[] { packageName });
	}

	private synchronized void update(String sql, Object[] args) {
		SQLiteDatabase db = open();
		if (db != null) {
			db.execSQL(sql, args);
		}
	}

	/** Apps registered for push, as PushAppInfo. */
	public synchronized List getAll() {
		List list = new ArrayList();
		SQLiteDatabase db = open();
		if (db == null) {
			return list;
		}
		Cursor c = db.rawQuery("select packagename, appname, version from pushapp", null);
		try {
			while (c.moveToNext()) {
				PushAppInfo info = new PushAppInfo();
				info.packageName = c.getString(0);
				info.appName = c.getString(1);
				info.version = c.getString(2);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Registration rows of one app, each {packagename, appname, version}. */
	public synchronized List findByPackage(String packageName) {
		List list = new ArrayList();
		SQLiteDatabase db = open();
		if (db == null) {
			return list;
		}
		Cursor c = db.rawQuery("select packagename, appname, version from pushapp where packagename = ?", new String[] { packageName });
		try {
			while (c.moveToNext()) {
				list.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
			}
		} finally {
			c.close();
		}
		return list;
	}
}
