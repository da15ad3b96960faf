/*
 * Opens the local SQLite file xdoc.db at schema version 1 and holds the table definitions for it.
 * onCreate builds locationinfotab with all seventeen columns, and also cellidinfotab. onUpgrade
 * drops both tables and rebuilds them, so raising the version discards every stored row.
 * LocationStore calls the public helpers on an already opened database to create the cell table or
 * to add the later columns to an older locationinfotab. Each helper does nothing for a null
 * database and ignores any SQL error.
 */
package com.welmerex.xloc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper 
{
	/**
	 * The constructor is package-private, so LocationStore in this package creates the helper.
	 * Version 1 means onUpgrade runs only when a database with a lower stored version is opened.
	 */
	DatabaseHelper(Context context) 
	{
		super(context, "xdoc.db", null, 1);
	}
	/**
	 * 创建cellidinfotab表（如不存在）
	 * @param database
	 */
	public void createCellTable(SQLiteDatabase database)
	{
		if (database != null) {
			// Any failure, such as a closed database, is swallowed, so the caller cannot tell
			// whether the table exists.
			try {
				StringBuffer buf = new StringBuffer();
				buf.append( "CREATE TABLE  IF NOT EXISTS cellidinfotab (");
				buf.append("cellid TEXT ,").append("longitude TEXT ,").append("latitude TEXT ,");
				buf.append("address TEXT ,").append("updatetime TEXT ,").append(
						"accuracy TEXT");
				buf.append(");");
				database.execSQL(buf.toString());
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 
	 * <p>
	 * 功能描述：
	 * 修改表结构，新增字段 netopen、gpsopen、ltype
	 * </p>
	 * 
	 * @param database<br>
	 */
	public void addNetworkColumns(SQLiteDatabase database)
	{
		if (database != null) {
			// A single try covers all three ALTERs. If the first fails, for example because
			// netopen already exists, gpsopen and ltype are not attempted.
			try {
				StringBuffer buf = new StringBuffer();
				buf.append("alter TABLE locationinfotab add netopen TEXT");
				database.execSQL(buf.toString());
				
				buf = new StringBuffer();
				buf.append("alter TABLE locationinfotab add gpsopen TEXT");
				database.execSQL(buf.toString());

				buf = new StringBuffer();
				buf.append("alter TABLE locationinfotab add ltype TEXT");
				database.execSQL(buf.toString());

			} catch (Exception e) {
			}
		}
	}

	/**
	 * 添加battery和startuptime字段
	 * @param database
	 */
	public void addBatteryColumns(SQLiteDatabase database) 
	{
		if (database != null) {
			// As with addNetworkColumns, if adding battery fails then startuptime is not
			// attempted.
			try {
				StringBuffer buf = new StringBuffer();
				buf.append("alter TABLE locationinfotab add battery TEXT");
				database.execSQL(buf.toString());
				
				buf = new StringBuffer();
				buf.append("alter TABLE locationinfotab add startuptime TEXT");
				database.execSQL(buf.toString());
			} catch (Exception e) {
			}
		}
	}
	
	//创建数据库
	@Override
	public void onCreate(SQLiteDatabase database) 
	{
		StringBuffer buf = new StringBuffer();
		// Column order matters because LocationStore.readRecord reads by position 0 to 16. ALTER
		// appends columns in the same order they appear here, so an upgraded table lines up with a
		// new one.
		buf.append("CREATE TABLE  IF NOT EXISTS locationinfotab (").append(
				"applicationid TEXT ,").append("type TEXT ,").append(
				"reporttype INTEGER ,").append("reportid TEXT ,").append(
				"cellid TEXT ,").append("radiotype TEXT ,").append(
				"bssid TEXT ,").append("longitude TEXT ,").append(
				"latitude TEXT ,").append("address TEXT ,").append(
				"updatetime TEXT ,").append("accuracy TEXT ,").append(
				"netopen TEXT ,").append("gpsopen TEXT ,")
				.append("ltype TEXT ,").append("battery TEXT ,").append(
						"startuptime TEXT");

		buf.append(");");
		database.execSQL(buf.toString());

		buf = new StringBuffer();
		buf.append("CREATE TABLE  IF NOT EXISTS cellidinfotab (");
		buf.append("cellid TEXT ,").append("longitude TEXT ,").append(
				"latitude TEXT ,");
		buf.append("address TEXT ,").append("updatetime TEXT ,").append(
				"accuracy TEXT");
		buf.append(");");
		database.execSQL(buf.toString());
		
	}
	//数据库升级
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
		// No data is migrated: after an upgrade both tables start empty.
		database.execSQL("DROP TABLE IF EXISTS locationinfotab");
		database.execSQL("DROP TABLE IF EXISTS cellidinfotab");
		onCreate(database);

	}
}
