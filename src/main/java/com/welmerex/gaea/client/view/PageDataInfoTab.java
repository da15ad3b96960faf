/*
 * Stores cached page data in a database table through ClientContext, building each statement as a
 * string with single quotes doubled in values. Rows are matched by key and id. createTableAndClean
 * creates the table and deletes rows whose update time is older than the configured number of
 * cache days. Query results are lists whose first entry is skipped; each later entry is a field
 * array in the table's column order. Insert and update stamp updatetime with the current date-time
 * text that the cleanup later parses.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;

public class PageDataInfoTab {
	public static String tableName = "PageDataInfoTab";
	private ClientContext database;
	private static PageDataInfoTab instance;
	
	/**
	 * 构造函数，初始化数据库对象
	 * 
	 * @param database: 数据库操作对象
	 */
	public PageDataInfoTab(ClientContext database) {
		// A null database is not stored, so the field stays null, and every statement method
		// depends on it.
		if (database != null) {
			this.database = database;
		}
	}
	
	/**
	 * 获取当前对象实例
	 */
	public static PageDataInfoTab getInstance(ClientContext context) {
		// Built on the first call only; the context passed on later calls is ignored.
		if (instance == null) {
			instance = new PageDataInfoTab(context);
		}
		return instance;
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(Object value) {
		// Null passes through and is appended as the text null. Otherwise a value such as it's
		// becomes it''s, so the quote cannot end the quoted literal.
		if (value == null) {
			return null;
		}
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 拼写删除语句
	 * 
	 * @param url,页面的url地址
	 * @param key, 数据key值
	 * @param id, 数据Id值
	 * 
	 * @return 拼写好的sql语句
	 */
	public String buildDeleteSql(String url, String key, String id) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("delete from ").append(tableName).append(" where ");
		
		// Only a non-empty key and a non-empty id become conditions, joined by and. For example,
		// key a and id 7 give: delete from PageDataInfoTab where key = 'a' and id = '7' ;
		if ((key != null) && (key.length() > 0)) {
			sbSql.append("key = '").append(escapeSql(key)).append("' ");
		}
		if ((id != null) && (id.length() > 0)) {
			sbSql.append(((key != null) && (key.length() > 0)) ? "and " : "").append("id = '").append(escapeSql(id)).append("' ");
		}
			sbSql.append(";");
			return sbSql.toString();
	}
	
	/**
	 * 新建表，并删除过期的记录
	 */
	public boolean createTableAndClean() {
		
		StringBuffer sbSql = new StringBuffer();
		// Column order uid, url, key, id, type, value, updatetime fixes the field indices 0 to 6
		// that the row readers below use.
		sbSql.append("create table ").append(tableName).append("(").append("uid INTEGER primary key autoincrement").append(',').append("url TEXT").append(',').append("key nvarchar(100)").append(',').append("id nvarchar(100)").append(',').append("type nvarchar(100)").append(',').append(
				"value TEXT").append(',').append("updatetime nvarchar(30)").append(")");
		
		boolean rtn = database.execSQL(sbSql.toString());
		// Cache days converted to seconds, so 2 days give 172800; a value of zero or less turns
		// the age check off.
		int timelimit = GlobalConfig.getSetting().pageDataCacheDay * 24 * 60 * 60;
		int nowInt = 0;
		nowInt = AppUtils.getCurrentSeconds();
		String sql = new String("select * from PageDataInfoTab;");
		ArrayList list = this.database.query(sql);
		// Index 0 of the query result is not read as a row, which hasRecord also assumes.
		for (int i = 1; i < list.size(); i++) {
			String[] fields = (String[]) list.get(i);
			PageDataInfo tmpRequest = new PageDataInfo();
			tmpRequest.url = fields[1];
			tmpRequest.key = fields[2];
			tmpRequest.id = fields[3];
			tmpRequest.type = fields[4];
			tmpRequest.value = fields[5];
			tmpRequest.updateTime = fields[6];
			// The stored date text is parsed back to epoch seconds so it can be compared with
			// nowInt.
			long beforeInt = AppUtils.parseDate(tmpRequest.updateTime).getTime()/1000L;
			if (((nowInt - beforeInt) > timelimit) && (timelimit > 0)) {
				// Deletes by key and id, so every row sharing them is removed, not only this uid.
				deleteRecord(tmpRequest);
			}
		}
		return rtn;
	}
	
	/**
	 * 删除一条或多条记录
	 * 
	 * @param info 查询条件所在的记录对象
	 * 
	 * @return 删除是否成功
	 */
	public boolean deleteRecord(PageDataInfo info) {
		String strSql = buildDeleteSql(info.url, info.key, info.id);
		boolean rtn = database.execSQL(strSql);
		return rtn;
	}
	
	/**
	 * 拼写查询语句
	 * 
	 * @param url 页面的url地址
	 * @param key 数据key值
	 * @param id 数据Id值
	 * @return 拼写好的sql语句
	 */
	public String buildSelectSql(String url, String key, String id) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select * from ").append(tableName).append(" where ");
		if ((key != null) && (key.length() > 0)) {
			sbSql.append("key = '").append(escapeSql(key)).append("' ");
		}
		if ((id != null) && (id.length() > 0)) {
			sbSql.append(((key != null) && (key.length() > 0)) ? "and " : "").append("id = '").append(escapeSql(id)).append("' ");
		}
		sbSql.append(';');
		return sbSql.toString();
	}
	
	/**
	 * 清空表里数据
	 */
	
	public boolean clearTable() {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("delete from ").append(tableName).append(";");
		
		boolean rtn = database.execSQL(sbSql.toString());
		return rtn;
	}
	
	/**
	 * 更新记录
	 * 
	 * @param info 数据对象
	 * 
	 * @return 更新是否成功
	 */
	public boolean updateRecord(PageDataInfo info) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("UPDATE ").append(tableName).append(" ");
		// Only value and updatetime change; updatetime is reset to now, which restarts the cache
		// age used by createTableAndClean.
		sbSql.append("SET value='").append(escapeSql(info.value)).append("' ");
		sbSql.append(" ,updatetime='").append(AppUtils.getCurrentDateTime()).append("' ");
		sbSql.append("where ");
		if ((info.key != null) && (info.key.length() > 0)) {
			sbSql.append("key = '").append(escapeSql(info.key)).append("' ");
		}
		if ((info.id != null) && (info.id.length() > 0)) {
				sbSql.append(((info.key != null) && (info.key.length() > 0)) ? "and " : "").append("id = '").append(escapeSql(info.id)).append("' ");
		}
		sbSql.append(";");
		String sql = sbSql.toString();
		boolean rtn = database.execSQL(sql);
		return rtn;
	}
	
	/**
	 * 查询记录
	 * 
	 * @param url 页面的url地址
	 * @param key 数据key值
	 * @param id 数据Id值
	 * @return 查询到的记录列表
	 */
	public ArrayList queryRecords(String url, String key, String id) {
		String sql = buildSelectSql(url, key, id);
		
		ArrayList list = this.database.query(sql);
		ArrayList result = new ArrayList();
		
		// Each field array is copied into a PageDataInfo; fields[0], the uid, is not kept.
		for (int i = 1; i < list.size(); i++) {
			String[] fields = (String[]) list.get(i);
			PageDataInfo info = new PageDataInfo();
			info.url = fields[1];
			info.key = fields[2];
			info.id = fields[3];
			info.type = fields[4];
			info.value = fields[5];
			info.updateTime = fields[6];
			result.add(info);
		}
		
		return result;
	}
	
	public boolean insertRecord(PageDataInfo info) {
		
		StringBuffer sbSql = new StringBuffer();
		// Values follow the listed columns; uid is left to autoincrement.
		sbSql.append("insert into ").append(tableName).append("(url,key,id,type,value,updatetime) values(");
		sbSql.append('\'').append(escapeSql(info.url)).append('\'');
		sbSql.append(",").append('\'').append(escapeSql(info.key)).append('\'');  //key
		sbSql.append(",").append('\'').append(escapeSql(info.id)).append('\'');    //id
		sbSql.append(",").append('\'').append(escapeSql(info.type)).append('\'');
		sbSql.append(",").append('\'').append(escapeSql(info.value)).append('\'');
		// This current date-time text is what createTableAndClean later parses to age the row.
		sbSql.append(",").append('\'').append(AppUtils.getCurrentDateTime()).append('\'');
		
		sbSql.append(");");
		boolean rtn = database.execSQL(sbSql.toString());
		return rtn;
		
	}
	
	public boolean hasRecord(String url, String key, String id) {
		boolean rtn = false;
		String sql = buildSelectSql(url, key, id);
		ArrayList list = this.database.query(sql);
		// More than one entry means at least one row beyond index 0 matched.
		if (list != null && list.size() > 1) {
			rtn = true;
		}
		return rtn;
	}
}
