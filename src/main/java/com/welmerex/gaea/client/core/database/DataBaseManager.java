/*
 * Opens the system database at startup, prepares the tables of the caches and managers stored in
 * it, and keeps a map of per-app user databases keyed by app id. The constructor runs
 * initDatabases, which opens the system database and then registers one user database per app
 * listed by AppUtils.initAppList. When the system database file is absent, older cache databases
 * and directories are deleted first and the tables are created before they are loaded; otherwise
 * the existing tables are upgraded and reloaded. Callers share one instance through getInstance or
 * obtainInstance.
 */
package com.welmerex.gaea.client.core.database;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.appmgr.HandWritingDao;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.view.SystemImageCache;
import com.welmerex.gaea.client.html.view.preview.FilePreviewHelper;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.OpenFileCacheManager;
import com.welmerex.gaea.client.view.PageDataInfoTab;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;


public class DataBaseManager {

	public static String dbDirectory  = "sys:data/db";
	public static String systemDbName = "system.db3";

	/**
	 * Created by the first getInstance or obtainInstance call; later calls return it and ignore
	 * their Context argument.
	 */
	private static DataBaseManager instance = null;

	/**
	 * Maps app id to ClientContext; filled by loadUserDatabase, and entries are removed only by
	 * removeDatabase.
	 */
	private HashMap                  userDbs;
	private ClientContext systemDb;

	public DataBaseManager(Context context) {
		initDatabases(context);
	}

	public static DataBaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseManager(context);
		}
		return instance;
	}

	public static DataBaseManager obtainInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseManager(context);
		}
		return instance;
	}

	/**
	 * Removes files of older storage layouts: three database files and three cache directories
	 * under sys:data. The flag starts true and is ANDed with each delete result, so it ends false
	 * if any existing database file could not be deleted, and that logs the error; directory
	 * deletion results are not checked.
	 */
	private void deleteLegacyFiles() {
		boolean deleteDownloadDBInfoFileFail = true;

		String download_fileInfo = AppUtils.toRealPath("sys:\\data\\db\\downloadInfo.db");
		File download_file = new File(download_fileInfo);
		if (download_file.exists()) {
			deleteDownloadDBInfoFileFail = download_file.delete() &
					deleteDownloadDBInfoFileFail;
		}
		String opened_download_fileInfo = AppUtils.toRealPath("sys:\\data\\db\\openedcache.db");
		File opened_download_file = new File(opened_download_fileInfo);
		if (opened_download_file.exists()) {
			deleteDownloadDBInfoFileFail = opened_download_file.delete()
					& deleteDownloadDBInfoFileFail;
		}
		String preview_fileInfo = AppUtils.toRealPath("sys:\\data\\db\\previewInfo.db");
		File preview_download_file = new File(preview_fileInfo);
		if (preview_download_file.exists()) {
			deleteDownloadDBInfoFileFail = preview_download_file.delete() & deleteDownloadDBInfoFileFail;
		}

		String downloadcache = AppUtils.toRealPath("sys:\\data\\downloadcache\\");
		File downloadcacheDir = new File(downloadcache);
		if (downloadcacheDir.exists()) {
			FileUtil.deleteFile(downloadcacheDir);
		}
		String openedcache = AppUtils.toRealPath("sys:\\data\\openedcache\\");
		File openedcacheDir = new File(openedcache);
		if (openedcacheDir.exists()) {
			FileUtil.deleteFile(openedcacheDir);
		}
		String previewcache = AppUtils.toRealPath("sys:\\data\\previewcache\\");
		File previewcacheDir = new File(previewcache);
		if (previewcacheDir.exists()) {
			FileUtil.deleteFile(previewcacheDir);
		}
		if (!deleteDownloadDBInfoFileFail) {
			Log.e("DataBaseManager", "Can not delete DB file!");
		}
	}

	private void initDatabases(Context context) {

		systemDb = new ClientContext();
		userDbs = new HashMap();

		openSystemDb(context);

	}


	private void openSystemDb(Context context) {

		boolean b;
		String systemDb_dir = GlobalConfig.getFileRootPath() + "data/db/";
		String systemDb_path = systemDb_dir + systemDbName;
		File systemDbFile = new File(systemDb_path);

		// No system database yet: legacy files are cleared, and the tables are created before the
		// load and cleanup steps that read them.
		if (!systemDbFile.exists()) {

			deleteLegacyFiles();

			b = systemDb.open(systemDbName, true, "", "", "");
			// If the database cannot be created, setup stops here and no user databases are
			// registered.
			if (!b) return;
			else {
				OpenFileCacheManager.getInstance(systemDb).createTable(context);
				ClientManager.getInstance(systemDb).createTable(context);
				FilePreviewHelper.getInstance(systemDb).createTable(context);
				SystemImageCache.initInstance(systemDb).initImageTables(context);

				PageDataInfoTab.getInstance(systemDb).createTableAndClean();
				OpenFileCacheManager.getInstance(systemDb).removeOrphanFiles();
				ClientManager.getInstance(systemDb).load();
				FilePreviewHelper.getInstance(systemDb).load();
				SystemImageCache.initInstance(systemDb).checkCacheFiles();
				HandWritingDao.getInstance(systemDb).createTable();
			}
		} else {

			systemDb.open(systemDbName, true, "", "", "");


			SystemImageCache.initInstance(systemDb).initImageTables(context);
			OpenFileCacheManager.getInstance(systemDb).removeOrphanFiles();
			ClientManager.getInstance(systemDb).load();

			// Only an existing database gets the preview table upgrade; a new one goes through
			// createTable instead.
			FilePreviewHelper.getInstance(systemDb).upgradeTable();

			FilePreviewHelper.getInstance(systemDb).load();
			SystemImageCache.initInstance(systemDb).checkCacheFiles();

			PageDataInfoTab.getInstance(systemDb).createTableAndClean();

			HandWritingDao.getInstance(systemDb).createTable();
		}
		// Registers a user database for each configured app; loadUserDatabase skips empty ids and
		// the reserved home id.
		ArrayList list = new ArrayList();
		AppUtils.initAppList(list);
		for (int i = 0; i < list.size(); i++) {
			AppConfig config = (AppConfig) list.get(i);
			loadUserDatabase(config.appId);
		}
	}

	private String dbFileNameOf(String dbId) {
		StringBuffer sb = new StringBuffer();
		sb.append(dbId).append(".db3");

		return sb.toString();
	}

	// All user databases share the same directory
	private String dbDirOf(String dbId) {
		StringBuffer sb = new StringBuffer();
		sb.append("sys:/data/db");
		return sb.toString();
	}

	/**
	 * Returns null for a null id or for an id that loadUserDatabase never registered.
	 */
	public ClientContext getDatabase(String dbId) {

		if (dbId == null) {
			return null;
		}

		ClientContext cc = (ClientContext) userDbs.get(dbId);

		return cc;
	}

	/**
	 * Closes only the system database; user databases in userDbs are left as they are. Afterwards
	 * getSystemDb returns null.
	 */
	public void close() {

		if(systemDb != null) {

			systemDb.close();
			systemDb = null;
		}

	}

	public boolean containsDatabase(ClientContext context) {

		return   (userDbs != null) ? userDbs.containsValue(context) : false;

	}
	public ClientContext getSystemDb() {

		return systemDb;
	}
	/**
	 * Closes the context but keeps it registered, so getDatabase still returns it; removeDatabase
	 * also unregisters the id and deletes the file.
	 */
	public void closeDatabase(String dbId) {

		ClientContext cc = (ClientContext) userDbs.get(dbId);

		if (cc != null) {
			cc.close();
		}

	}

	/**
	 * Does nothing for an unregistered id; otherwise it closes the context, unregisters it and
	 * deletes the .db3 file at getDatabasePath.
	 */
	public void removeDatabase(String dbId) {

		ClientContext cc = (ClientContext) userDbs.get(dbId);

		if (cc != null) {
			cc.close();
			userDbs.remove(dbId);
			String dbPath =  getDatabasePath(dbId);
			File dbFile = new File(dbPath);
			if(dbFile.exists()){
				dbFile.delete();
			}
		}
	}

	/**
	 * Builds "sys:/data/db\<id>.db3" and has AppUtils.resolveUrl resolve it in the context of that
	 * app id; for example, "mail" gives the resolved form of "sys:/data/db\mail.db3".
	 */
	public String getDatabasePath(String dbId){
		StringBuffer v7_buf = new StringBuffer();
		v7_buf.append(dbDirOf(dbId))
				.append("\\")
				.append(dbFileNameOf(dbId));
		String v7_dbPath = AppUtils.resolveUrl(dbId,
				v7_buf.toString(), null);
		return v7_dbPath;
	}





	/**
	 * When the file is missing, it is created through ClientContext.open with the app id, closed,
	 * and stored only if open succeeded. When the file already exists, a new context is stored
	 * that this method does not open. A null or empty id, or the reserved home id (compared
	 * case-insensitively), registers nothing.
	 */
	public void loadUserDatabase(String dbId) {
		boolean b = false;
		String dbFileName = dbFileNameOf(dbId);
		String dbDir = dbDirOf(dbId);
		StringBuffer sb = new StringBuffer(50);
		sb.append(dbDir).append("\\").append(dbFileName);
		String dbPath = AppUtils.toRealPath(sb.toString());
		File userDbFile = new File(dbPath);

		if((!userDbFile.exists())
				&& dbId != null
				&& dbId.length() > 0
				&& !dbId.equalsIgnoreCase("home_exmobi@welmerex")){
			ClientContext cc = new ClientContext();

			b = cc.open(dbFileName, true, "", "", dbId);
			if (b) {
				cc.close();
				userDbs.put(dbId, cc);
			}
		}else if((userDbFile.exists()
				&& dbId != null
				&& dbId.length() > 0
				&& !dbId.equalsIgnoreCase("home_exmobi@welmerex"))){
			ClientContext cc = new ClientContext();
			userDbs.put(dbId, cc);
		}

	}

}
