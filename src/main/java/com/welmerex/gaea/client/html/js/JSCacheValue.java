/*
 * Script cache object backed by a key/value table in a database shared by all instances through
 * the static cache_. setValue stores the page and opens the database only while cache_ is null,
 * passing a create-table statement; getCache reopens it on demand after release has closed it.
 * Scripts can read a value by exact key, list entries whose key contains a substring, remove a
 * key, or replace a key's value by deleting and then inserting.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.db.cache.SqlCacheDatabase;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.DefaultImageHolder;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;

public class JSCacheValue extends JSCtrlValue{

	private static final long serialVersionUID = -3534683584478246201L;
	/**
	 * 缓存数据库对象
	 */
	private static SqlCacheDatabase cache_ = null;
	/**
	 * These names are spliced into SQL text: uid is the autoincrement row key, url holds the cache
	 * key and value holds the data.
	 */
	private static String CACHE_DB_NAME = "cacheData.db";
	private static String CACHE_TABLE_NAME = "cacheData";
	private static String CACHE_TABLE_UID = "uid";
	private static String CACHE_TABLE_KEY = "url";
	private static String CACHE_TABLE_VALUE = "value";
	
	public JSCacheValue(){

	}
	
	/**
	 * The script constructor opens the shared database through setValue with the window's page.
	 */
	public JSCacheValue(JSWindowValue win, Object[] args){
		glob_ = win;
		setValue(win.getPageWindow());
	}
	
	
	/**
	 * After release sets cache_ to null, the next call reopens the database through setValue with
	 * the current page.
	 */
	public SqlCacheDatabase getCache() {
		if (cache_ == null) {
			setValue(window_);
		}
		return cache_;
	}

	@Override
	public String getClassName(){
		return "JSCacheValue";
	}

	/**
	 * 清空缓存
	 * 
	 * @return 是否成功
	 */
	public boolean jsFunction_clear(){
		// Deletes every row whatever its key and always reports success.
		String sql = "delete from " + CACHE_TABLE_NAME;
		getCache().execute(sql);
		return true;
	}

	/**
	 * 获取缓存的值
	 * 
	 * @param params
	 *            键，String类型
	 * @return 缓存的值
	 */
    public String jsFunction_getCache( Object[] params){
		// Null for a wrong argument count or a null argument; a blank key returns "" without a
		// query.
		String result = null;
		if (params.length == 1 && params[0] != null) {
			String key = Context.toString(params[0]);
			if (key != null && !"".equals(key.trim())) {
				String prefix = null;
				ArrayList forms = window_
						.getElementsByType("form");
				if (forms != null && forms.size() > 0) {
					prefix = ((DefaultImageHolder) forms.get(0)).getPrefix();
				}
				// 转义单引号，避免拼接SQL注入
				String sql = String.format("select %s from %s where %s='%s'",
						CACHE_TABLE_VALUE,
						CACHE_TABLE_NAME, CACHE_TABLE_KEY, key.replace("'", "''"));
				// The value comes from the row whose key equals the escaped key, as returned by
				// queryValue.
				result = getCache().queryValue(sql);
			} else {
				result = "";
			}
		}
		return result;
	}

	/**
	 * 获取缓存的数据集合
	 * 
	 * @param params
	 *            键，String类型
	 * @return 键包含该值的缓存数据对象列表
	 */
   public Object jsFunction_getCaches( Object[] params){
		Object result = null;
		if (params.length == 1 && params[0] != null) {
			String val = Context.toString(params[0]);
			if (val != null && !"".equals(val.trim())) {
				String prefix = null;
				ArrayList<JSCacheInfoValue> lst = new ArrayList<JSCacheInfoValue>();
				ArrayList forms = window_
						.getElementsByType("form");
				if (forms != null && forms.size() > 0) {
					prefix = ((DefaultImageHolder) forms.get(0)).getPrefix();
				}
				// 转义单引号，避免拼接SQL注入
				String sql = "select " + CACHE_TABLE_KEY + ","
						+ CACHE_TABLE_VALUE + " from " + CACHE_TABLE_NAME
						+ " where " + CACHE_TABLE_KEY + " like '%" + val.replace("'", "''") + "%'";
				// LIKE '%val%' returns rows whose key contains val, so "user" matches "user/a" and
				// "a/user/b"; a % or _ in val still acts as a wildcard.
				ArrayList<String[]> list = getCache()
						.queryRows(sql);

				// In each row, column 0 is the key and column 1 is the value.
				for (int i = 0; i < list.size(); i++) {
					JSCacheInfoValue map = new JSCacheInfoValue();
					map.jsSet_key((list.get(i))[0]);
					map.jsSet_value((list.get(i))[1]);
					lst.add(map);
				}

				// Returns a script array, which is empty when nothing matches; a blank substring
				// gives "" instead.
				result = new NativeArray(lst.toArray());
			} else {
				result = "";
			}
		}
		return result;
	}
    
	/**
	 * 删除指定键的缓存
	 * 
	 * @param params
	 *            键，String类型
	 * @return 是否成功
	 */
    public boolean jsFunction_remove( Object[] params){
		boolean bResult = false;
		if (params.length == 1 && params[0] != null) {
			String key = Context.toString(params[0]);
			String prefix = null;
			ArrayList forms = window_
					.getElementsByType("form");
			if (forms != null && forms.size() > 0) {
				prefix = ((DefaultImageHolder) forms.get(0)).getPrefix();
			}
			if (prefix == null) {
				prefix = "";
			}
			// Keys are stored without the form prefix.
			String[] args = new String[1];
			args[0] = key;

			String sql = "delete from " + CACHE_TABLE_NAME + " where "
					+ CACHE_TABLE_KEY + "=?";
			// The key is bound as a parameter, and true is returned once the statement runs,
			// whether or not a row matched.
			getCache().execute(sql,
					args);
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 设置缓存
	 * 
	 * @param params
	 *            键和数据，均为String类型
	 */
    public void jsFunction_setCache( Object[] params){
		if (params.length == 2 && params[0] != null && params[1] != null) {
			String key = Context.toString(params[0]);
			String valStr = Context.toString(params[1]);

			String prefix = null;
			ArrayList forms = window_
					.getElementsByType("form");
			if (forms != null && forms.size() > 0) {
				prefix = ((DefaultImageHolder) forms.get(0)).getPrefix();
			}
			if (prefix == null) {
				prefix = "";
			}
			String[] args = new String[1];
			args[0] = key;

			// Deleting before inserting leaves one row per key: setCache("k","a") followed by
			// setCache("k","b") leaves a single row with value b.
			String sql = "delete from " + CACHE_TABLE_NAME + " where "
					+ CACHE_TABLE_KEY + "=?";
			getCache().execute(sql,
					args);

			args = new String[2];
			// The insert uses the key without the prefix, as the preceding delete does.
			args[0] = key;
			args[1] = valStr;
			sql = "insert into " + CACHE_TABLE_NAME + "(" + CACHE_TABLE_KEY
					+ ", " + CACHE_TABLE_VALUE + ") values (?,?)";
			// Each insert gets a new uid from the autoincrement column.
			getCache().execute(sql,
					args);

		}
	}
	
	
	public String jsGet_objName(){
		return "cache";
	}
	
	@Override
	public void release(){
		super.release();
		if (cache_ != null) {
			// The close is static, so releasing any one instance closes the database for every
			// instance until getCache reopens it.
			SqlCacheDatabase.close();
			cache_ = null;
		}
	}
	
	@Override
	public void setValue(HtmlPage window_){
		this.window_ = window_;
		if (cache_ == null) {
			// The create-table statement is passed to open together with the database file name.
			cache_ = new SqlCacheDatabase();
			String sql = String.format(
					"create table %s( %s integer primary key autoincrement, %s TEXT, %s TEXT )", 
					CACHE_TABLE_NAME, CACHE_TABLE_UID, CACHE_TABLE_KEY, CACHE_TABLE_VALUE);
			cache_.open(CACHE_DB_NAME, sql);
		}
	}

	@Override
	public String toString(){
		return "[Object cache]";
	}
}
