/*
 * Gives singleton access to locationinfotab, the local cache of location records. Each read,
 * insert, delete and count is synchronized and first calls checkColumns. checkColumns reopens the
 * database if close() cleared it and adds any missing columns. insertRecord stamps each row with a
 * batch number in reporttype that it derives from the current row count. deleteOldest removes the
 * whole batch of the oldest row, and deleteRecords removes rows by updatetime. readRecord maps a
 * row back to a LocationInfo by column position.
 */
package com.welmerex.xloc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.xloc.locate.Log2;
import com.welmerex.xloc.location.LocationInfo;

import java.util.ArrayList;

/**
 * <p>
 * 功能描述:定位信息本地数据库访问接口
 * </p>
 * 
 */
public class LocationStore 
{
	/**
	 * Created lazily by getInstance using the Context of the first caller.
	 */
	private static LocationStore instance;
	
	private DatabaseHelper helper;

	/**
	 * This is null when both opens failed or after close(); checkColumns then tries to reopen it.
	 */
	private SQLiteDatabase database;

	private String tableName = "locationinfotab";

	private LocationStore(Context context) 
	{
			helper = new DatabaseHelper(context);
			// Prefers a writable database and falls back to read-only. If both opens fail,
			// database stays null.
			try {
				database = helper.getWritableDatabase();
			} catch (Exception e) {
				try {
					database = helper.getReadableDatabase();
				} catch (Exception e1) {
				}
			}
			try {
				helper.createCellTable(database);
			} catch (Exception e) {
			}

	}
	/**
	 * 
	 * <p>
	 * 功能描述:取本地数据库的定位信息
	 * </p>
	 * 
	 * @param cursor
	 * @return 定位信息{@link LocationInfo}<br>
	 */
	private LocationInfo readRecord(Cursor cursor) 
	{
		// Reads the current cursor row by index in onCreate column order. Field names differ from
		// column names: reporttype goes to errorCode, reportid to ssid, radiotype to mcc and
		// updatetime to time.
		if (cursor == null) {
			return null;
		}
		
		LocationInfo requestInfo = new LocationInfo();
		requestInfo.requestId = cursor.getString(0);
		requestInfo.type = cursor.getString(1);
		requestInfo.errorCode = cursor.getInt(2);
		requestInfo.ssid = cursor.getString(3);
		requestInfo.cellId = cursor.getString(4);
		requestInfo.mcc = cursor.getString(5);
		requestInfo.bssid = cursor.getString(6);
		requestInfo.longitude = cursor.getString(7);
		requestInfo.latitude = cursor.getString(8);
		requestInfo.address = cursor.getString(9);
		requestInfo.time = cursor.getString(10);
		// lac is the third $-separated part of bssid, so "a$b$c" gives "c" and fewer than three
		// parts give an empty string. bssid must be non-null here because split is called on it.
		String[] locTypeList = requestInfo.bssid.split("\\$");
		if (locTypeList != null && locTypeList.length > 2) {
			requestInfo.lac = locTypeList[2];
		} else {
			requestInfo.lac = "";
		}
		try {
			requestInfo.accuracy = cursor.getString(11);
		} catch (Exception e) {
			requestInfo.accuracy = "";
			Log2.logError("数据库读取位置信息失败，原因是： " + e.getMessage());
		}

		requestInfo.netOpen = cursor.getString(12);
		requestInfo.gpsOpen = cursor.getString(13);
		requestInfo.locationType = cursor.getString(14);

		requestInfo.battery = cursor.getString(15);
		// A missing value, stored either as SQL NULL or as the text "null", becomes "-1".
		// startuptime below gets the same treatment.
		if (requestInfo.battery == null
				|| "null".equals(requestInfo.battery)) {
			Log2.logError("数据库读取battery为null");
			requestInfo.battery = "-1";
		}
		requestInfo.startupTime = cursor.getString(16);
		if (requestInfo.startupTime == null
				|| "null".equals(requestInfo.startupTime)) {
			Log2.logError("数据库读取startuptime为null");
			requestInfo.startupTime = "-1";
		}
		return requestInfo;
	}
	public static LocationStore getInstance(Context context)
	{
		// Later calls ignore their context argument and return the first instance.
		if(instance == null){
			instance = new LocationStore(context);
		}
		return instance;
	}
	/**
	 * 
	 * <p>
	 * 功能描述：检查表结构的正确
	 * </p>
	 * 
	 */
	public synchronized void checkColumns() 
	{
		// The read-only fallback is outside any try, so an exception from it reaches the caller.
		if (database == null) {
			try {
				database = helper.getWritableDatabase();
			} catch (Exception e) {
				database = helper.getReadableDatabase();
			}
		}
		if (database != null) 
		{
			// All rows are queried only to inspect the column names. getColumnIndex returns -1 for
			// a column the table lacks.
			Cursor cursor = database.query(tableName,
					null,
					null,
					null, null, null, "updatetime DESC");
			if (cursor != null) 
			{
				int columnIndex = cursor.getColumnIndex("netopen");
				// netopen stands for the group added by addNetworkColumns and battery for the pair
				// added by addBatteryColumns. The add is retried on every call while the column is
				// still missing.
				if (columnIndex == -1)
				{
					Log2.logError("数据库添加netopen等字段");
					helper.addNetworkColumns(database);
				}
				columnIndex = cursor.getColumnIndex("battery");
				if (columnIndex == -1) {
					Log2.logError("数据库添加battery等字段");
					helper.addBatteryColumns(database);
				}
				cursor.close();
			}
		}
	}

	/**
	 * 
	 * <p>
	 * 功能描述：删除数据库的记录
	 * </p>
	 * 
	 */
	public synchronized void deleteRecords(ArrayList infoList) 
	{
		checkColumns();
		if (database != null && infoList != null) 
		{
			for (int i = 0; i < infoList.size(); i++) 
			{
				// Each element must be a LocationInfo. A null time is matched as the text "null"
				// because of String.valueOf.
				LocationInfo locInfo = (LocationInfo) infoList.get(i);
				String whereClause = "updatetime=?";
				try 
				{
					long count = database.delete(tableName,
							whereClause,
							new String[] { String.valueOf(locInfo.time) });
					// All rows with the same updatetime are deleted together. Any count other than
					// exactly 1 is only logged.
					if (count != 1L) {
						Log2.logError("第" + i + "数据删除失败："
								+ locInfo.toString());
					}
				} 
				catch (Exception e) 
				{
					Log2.logError("第" + i + "数据删除异常：" + locInfo.toString()
							+ "原因：" + e.getMessage());
				}
			}
		}
	}

	/**
	 * 
	 * <p>
	 * 功能描述：删除在数据库中最早的记录
	 * </p>
	 * 
	 * @param info
	 * @return boolean<br>
	 */
	public synchronized boolean deleteOldest(LocationInfo info) 
	{
		boolean result = true;
		checkColumns();
		if (database != null) 
		{
			Cursor cursor = database.query(tableName,
					null,
					null,
					null, null, null, "updatetime DESC");
			if (cursor == null) {
				return false;
			}
			int count = cursor.getCount();
			int reportType = 0;
			if (count > 0) 
			{
				// Rows are sorted newest first, so the last position holds the oldest row and its
				// reporttype becomes the delete key. With an empty table the key stays 0.
				cursor.moveToPosition(count - 1);
				LocationInfo record = readRecord(cursor);
				reportType = record.errorCode;
			}
			cursor.close();
			// Deletes every row in that reporttype batch, not a single row. The result is true
			// only if exactly one row was removed, so clearing a batch of several rows returns
			// false. With no database the method returns true.
			String whereClause = "reporttype='" + reportType + "'";
			try 
			{
				long delCount = database.delete(tableName,
						whereClause,
						null);
				if (delCount != 1L) {
					result = false;
				}
			} 
			catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 
	 * <p>
	 * 功能描述：将定位信息插入到数据库表中
	 * </p>
	 * 
	 * @param info
	 * 
	 * @param tag
	 *            写入日志的标识<br>
	 */
	public synchronized boolean insertRecord(LocationInfo info, String tag) 
	{
		boolean result = true;
		ContentValues values = new ContentValues();
		values.put("applicationid", info.requestId);
		values.put("type", info.type);
		values.put("reporttype", info.errorCode);
		values.put("reportid", info.ssid);
		values.put("cellid", info.cellId);
		values.put("radiotype", info.mcc);
		values.put("bssid", info.bssid);
		values.put("longitude", info.longitude);
		values.put("latitude", info.latitude);
		values.put("address", info.address);
		values.put("updatetime", info.time);
		values.put("accuracy", info.accuracy);
		values.put("netopen", info.netOpen);
		values.put("gpsopen", info.gpsOpen);
		values.put("ltype", info.locationType);
		values.put("battery", info.battery);
		values.put("startuptime", info.startupTime);
		// strTmp is used only in the failure log. For the tag "CellID", in any case, the cell id
		// is appended after a colon.
		String strTmp = tag;
		if ("CellID".equalsIgnoreCase(tag)) {
			strTmp = strTmp + ":" + info.cellId;
		}

		checkColumns();
		if (database != null) 
		{
			int reportType = 0;
			Cursor cursor = database.query(tableName,
					null,
					null,
					null, null, null, "updatetime DESC");
			if (cursor != null) 
			{
				int count = cursor.getCount();
				// The batch number is the row count before the insert divided by 240. Counts 0 to
				// 239 give 0 and 240 to 479 give 1, so with 500 rows stored the new row gets 2.
				// This value replaces the errorCode put earlier.
				reportType = count / 240;
				cursor.close();
			}
			values.put("reporttype", reportType);
			// insert returns -1 on failure.
			if (database.insert(tableName, null, values) == -1L) 
			{
				Log2.logError(strTmp + "  插入本地数据库失败!!!  ");
				result = false;
			}
		}
		else
		{
			result = false;
		}
		return result;

	}

	/**
	 * 
	 * <p>
	 * 功能描述：将数据库中的所有缓存数据都取出来
	 * </p>
	 * 
	 * @param info
	 * @return 定位信息{@link LocationInfo}列表<br>
	 */
	public synchronized ArrayList loadAll(LocationInfo info) 
	{
		checkColumns();
		// Returns null when no database is open. Otherwise it returns a list, possibly empty, in
		// newest-first order.
		ArrayList reqInfoList = null;
		if (database != null) 
		{
			Cursor cursor = database.query(tableName,
					null, null, null, null, null,
					"updatetime DESC");
			
			reqInfoList = new ArrayList(1);
			if (cursor != null) 
			{
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) 
				{
					cursor.moveToPosition(i);
					LocationInfo record = readRecord(cursor);
					if (record != null) {
						reqInfoList.add(record);
					}
				}
				cursor.close();
			}
		}
		return reqInfoList;
	}

	/**
	 * 
	 * <p>
	 * 功能描述：  close database
	 * </p>
	 * 
	 */
	public synchronized void close() 
	{
		if (database != null) 
		{
			database.close();
			// Clearing the field lets the next checkColumns reopen the database through the
			// helper.
			database = null;
		}
	}

	/**
	 * 
	 * <p>
	 * 功能描述：获取缓存数据的大小
	 * </p>
	 * 
	 * @return int<br>
	 */
	public synchronized int count() 
	{
		checkColumns();
		int count=0;
		// Only the query is guarded, so an exception from checkColumns above still reaches the
		// caller. A failed query gives 0 and runs createCellTable, which creates only
		// cellidinfotab.
		try 
		{
			if (database != null) 
			{
				Cursor cursor = database.query(tableName,null,null,null,
				null, null, "updatetime DESC");
				count = 0;
				if (cursor != null) {
					count = cursor.getCount();
					cursor.close();
				}
			}
		} catch (Exception e1) {
			try {
				helper.createCellTable(database);
			} catch (Exception e) {
			}
			count = 0;
		}
		return count;
		
	}
}
