package com.welmerex.gaea.client.appmgr;

import android.content.Context;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ServerConfig;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.activity.TaskCallback;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Download manager of the gateway downloads: the list of downloading (0) and downloaded (1) files
 * shown by the download screens, and the resume records of interrupted downloads, kept in the
 * system database.
 */
public class ClientManager {
	/** Record types: plain file downloads, the client package, app packages, files to open. */
	public static final String DOWNLOAD_TYPE_FILE = "0";
	public static final String DOWNLOAD_TYPE_CLIENT = "1";
	public static final String DOWNLOAD_TYPE_APP = "2";
	public static final String DOWNLOAD_TYPE_OPEN = "3";

	private static final String RECORD_TABLE = "DownloadRecordTab";
	private static final String DOWNLOADED_TABLE = "DownloadInfoTab";

	public static ClientManager current = null;
	public static DownloadList downloads = new DownloadList();

	public ClientContext database;
	public Context context;
	/** Folder shown by the last save-file page. */
	public String currentDir = "";
	/** Holds the name of the file last handed to the download list. */
	public ServerConfig serverConfig = new ServerConfig();
	private ArrayList<DownloadRecord> records = new ArrayList<DownloadRecord>();

	private ClientManager(ClientContext db) {
		database = db;
	}

	/**
	 * The one manager; a database given later replaces the one it was made with.
	 */
	public static synchronized ClientManager getInstance(ClientContext db) {
		if (current == null) {
			current = new ClientManager(db);
		} else if (db != null) {
			current.database = db;
		}
		return current;
	}

	public void init(Context ctx) {
		context = ctx;
	}

	public boolean createTable(Context ctx) {
		context = ctx;
		if (database == null) {
			return false;
		}
		boolean result = true;
		if (!database.tableExists(RECORD_TABLE)) {
			result = database.execSQL("create table " + RECORD_TABLE
					+ "(uid INTEGER primary key autoincrement, appkey nvarchar(512),"
					+ " type nvarchar(4), filepath nvarchar(512), totallength INTEGER,"
					+ " downloadedlength INTEGER)");
		}
		if (!database.tableExists(DOWNLOADED_TABLE)) {
			result = database.execSQL("create table " + DOWNLOADED_TABLE
					+ "(uid INTEGER primary key autoincrement, filename nvarchar(256),"
					+ " savepath nvarchar(512), url nvarchar(512), size INTEGER)") && result;
		}
		return result;
	}

	/**
	 * Reads the resume records and the downloaded files from the database. Records whose file is
	 * gone and downloaded entries whose file is gone are dropped.
	 */
	public void load() {
		if (database == null) {
			return;
		}
		synchronized (records) {
			records.clear();
			ArrayList<String[]> rows = database.query("select appkey, type, filepath, totallength,"
					+ " downloadedlength from " + RECORD_TABLE);
			for (int i = 1; i < rows.size(); i++) {
				String[] row = rows.get(i);
				DownloadRecord record = new DownloadRecord();
				record.key = row[0];
				record.type = row[1];
				record.filePath = row[2] == null ? "" : row[2];
				record.totalLength = AppUtils.parseInt(row[3], 0);
				record.downloadedLength = AppUtils.parseInt(row[4], 0);
				if (record.filePath.length() > 0 && !new File(record.filePath).exists()) {
					database.execSQL("delete from " + RECORD_TABLE + " where appkey = ?",
							new Object[] { record.key });
					continue;
				}
				records.add(record);
			}
		}
		downloads.clear(1);
		ArrayList<String[]> rows = database.query("select filename, savepath, url, size from "
				+ DOWNLOADED_TABLE);
		for (int i = 1; i < rows.size(); i++) {
			String[] row = rows.get(i);
			if (row[1] == null || !new File(row[1]).exists()) {
				database.execSQL("delete from " + DOWNLOADED_TABLE + " where savepath = ?",
						new Object[] { row[1] });
				continue;
			}
			DownloadItem item = new DownloadItem();
			item.fileName = row[0];
			item.title = row[0];
			item.savePath = row[1];
			item.url = row[2];
			item.size = AppUtils.parseInt(row[3], 0);
			item.progress = item.size;
			item.markFinished();
			downloads.add(1, item);
		}
	}

	public DownloadRecord getRecord(String key, String type) {
		synchronized (records) {
			for (int i = 0; i < records.size(); i++) {
				DownloadRecord record = records.get(i);
				if (record.key.equals(key) && record.type.equals(type)) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * Removes every record under the key, whatever its type.
	 */
	public void removeRecord(String key) {
		synchronized (records) {
			for (int i = records.size() - 1; i >= 0; i--) {
				if (records.get(i).key.equals(key)) {
					records.remove(i);
				}
			}
		}
		if (database != null) {
			database.execSQL("delete from " + RECORD_TABLE + " where appkey = ?",
					new Object[] { key });
		}
	}

	/**
	 * Stores the resume record of an interrupted download. The bytes already downloaded are the
	 * length of the file, or the progress of the session's list entry when there is no file.
	 */
	public void addDownload(int sessionId, String key, String type, String filePath,
			int totalLength) {
		int downloaded = 0;
		File file = new File(filePath == null ? "" : filePath);
		if (filePath != null && filePath.length() > 0 && file.exists()) {
			downloaded = (int) file.length();
		} else {
			DownloadItem item = downloads.find(0, sessionId);
			if (item != null) {
				downloaded = (int) item.progress;
			}
		}
		removeRecord(key);
		DownloadRecord record = new DownloadRecord();
		record.key = key;
		record.type = type;
		record.filePath = filePath == null ? "" : filePath;
		record.totalLength = totalLength;
		record.downloadedLength = downloaded;
		synchronized (records) {
			records.add(record);
		}
		if (database != null) {
			database.execSQL("insert into " + RECORD_TABLE
					+ "(appkey, type, filepath, totallength, downloadedlength) values(?, ?, ?, ?, ?)",
					new Object[] { key, type, record.filePath, totalLength, downloaded });
		}
	}

	/**
	 * Sets the bytes downloaded so far and the whole length of the records under the key.
	 */
	public void updateProgress(String key, int downloaded, int total) {
		synchronized (records) {
			for (int i = 0; i < records.size(); i++) {
				DownloadRecord record = records.get(i);
				if (record.key.equals(key)) {
					record.downloadedLength = downloaded;
					record.totalLength = total;
				}
			}
		}
		if (database != null) {
			database.execSQL("update " + RECORD_TABLE
					+ " set downloadedlength = ?, totallength = ? where appkey = ?",
					new Object[] { downloaded, total, key });
		}
	}

	/**
	 * Progress of a running download: the list entry of the session is updated on the main
	 * thread.
	 */
	public void updateProgress(int sessionId, int completed, int total, Context ctx) {
		AppUtils.handler.post(new TimerRunnable(this, sessionId, total, completed));
	}

	/**
	 * Parses a Content-Range value such as "bytes 400-999/1000" into start, end and whole length.
	 * Parts that cannot be read keep defStart, defTotal - 1 and defTotal.
	 */
	public int[] parseRange(String range, int defStart, int defTotal) {
		int[] result = new int[] { defStart, defTotal - 1, defTotal };
		if (range == null) {
			return result;
		}
		String value = range.trim();
		if (value.startsWith("bytes")) {
			value = value.substring(5).trim();
		}
		if (value.startsWith("=")) {
			value = value.substring(1).trim();
		}
		int dash = value.indexOf('-');
		int slash = value.indexOf('/');
		if (dash > 0) {
			result[0] = AppUtils.parseInt(value.substring(0, dash).trim(), defStart);
			String end = slash > dash ? value.substring(dash + 1, slash) : value.substring(dash + 1);
			result[1] = AppUtils.parseInt(end.trim(), result[1]);
		}
		if (slash >= 0) {
			result[2] = AppUtils.parseInt(value.substring(slash + 1).trim(), defTotal);
		}
		return result;
	}

	/**
	 * Whether a range sent by the server continues the stored download: it must start where the
	 * record stopped and end inside its length. Without a record only a range from 0 fits.
	 */
	public boolean checkRange(String key, String type, int start, int end, int command) {
		DownloadRecord record = getRecord(key, type);
		if (record == null) {
			return start == 0;
		}
		if (start != record.downloadedLength) {
			return false;
		}
		return record.totalLength <= 0 || end < record.totalLength;
	}

	/**
	 * The temporary file of a download: the same for the same key and type, so a resumed
	 * download writes on after the bytes it has.
	 */
	public String getTempFilePath(String key, int sessionId, String type) {
		String dir = GlobalConfig.getFileRootPath() + "data/download/";
		new File(dir).mkdirs();
		return dir + AppUtils.md5(key + "_" + type) + ".tmp";
	}

	/**
	 * Where a downloaded file is saved: data/download/ and its name. The list entry of the
	 * session takes the name and the path.
	 */
	public String getSavePath(int sessionId, String key, String fileName) {
		String dir = GlobalConfig.getFileRootPath() + "data/download/";
		new File(dir).mkdirs();
		String path = dir + fileName;
		DownloadItem item = downloads.find(0, sessionId);
		if (item != null) {
			item.fileName = fileName;
			item.title = fileName;
			item.savePath = path;
			downloads.refresh(0);
		}
		return path;
	}

	/**
	 * A download request is about to be sent: a file download gets an entry in the downloading
	 * list, or takes over the entry of the same url left by an interrupted download.
	 */
	public void handleRequest(String fileName, int sessionId, String key, Context ctx) {
		if (fileName == null || fileName.length() <= 0) {
			return;
		}
		serverConfig.url = fileName;
		DownloadItem item = downloads.findByUrl(0, key);
		if (item == null) {
			item = new DownloadItem();
			item.url = key;
			item.fileName = fileName;
			item.title = fileName;
			DownloadRecord record = getRecord(key, DOWNLOAD_TYPE_FILE);
			if (record != null) {
				item.paused = true;
				item.startOffset = record.downloadedLength;
				item.progress = record.downloadedLength;
				item.size = record.totalLength;
			}
			item.requestId = sessionId;
			item.taskId = sessionId;
			downloads.add(0, item);
		} else {
			item.requestId = sessionId;
			item.taskId = sessionId;
			item.errorMsg = "";
			downloads.refresh(0);
		}
	}

	/**
	 * The download of the session was stopped and can go on later from the bytes it has.
	 */
	public void resumeDownload(int sessionId, Context ctx) {
		DownloadItem item = downloads.find(0, sessionId);
		if (item != null) {
			item.paused = true;
			item.startOffset = item.progress;
			downloads.refresh(0);
		}
	}

	/**
	 * The download of the session has nothing to go on from: it starts again at 0.
	 */
	public void restartDownload(int sessionId, Context ctx) {
		DownloadItem item = downloads.find(0, sessionId);
		if (item != null) {
			item.paused = false;
			item.startOffset = 0;
			item.progress = 0;
			downloads.refresh(0);
		}
	}

	/**
	 * The file of the session is complete: its entry moves to the downloaded list and is stored.
	 */
	public void completeDownload(int sessionId, Context ctx) {
		DownloadItem item = downloads.find(0, sessionId);
		if (item == null) {
			return;
		}
		if (item.savePath.length() > 0) {
			long length = new File(item.savePath).length();
			if (length > 0) {
				item.size = length;
			}
		}
		item.progress = item.size;
		item.paused = false;
		item.markFinished();
		downloads.remove(0, item);
		downloads.add(1, item);
		removeRecord(item.url);
		if (database != null) {
			database.execSQL("delete from " + DOWNLOADED_TABLE + " where savepath = ?",
					new Object[] { item.savePath });
			database.execSQL("insert into " + DOWNLOADED_TABLE
					+ "(filename, savepath, url, size) values(?, ?, ?, ?)",
					new Object[] { item.fileName, item.savePath, item.url, item.size });
		}
	}

	/**
	 * The request of the session ended without a file: its entry leaves the downloading list.
	 */
	public void finishTask(int sessionId, Context ctx) {
		DownloadItem item = downloads.find(0, sessionId);
		if (item != null) {
			downloads.remove(0, item);
		}
	}

	/**
	 * The server answered the download of the session with a fault: no file comes, so its entry
	 * leaves the downloading list (the fault's tip is shown on its own).
	 */
	public void markFailed(int sessionId) {
		finishTask(sessionId, null);
	}

	/**
	 * Entries of a list: 0 downloading, 1 downloaded.
	 */
	public ArrayList getDownloadItems(int type) {
		return downloads.items(type);
	}

	/**
	 * All pages were closed: their requests are gone, so the downloading list is emptied and the
	 * list screens are let go. Resume records stay.
	 */
	public void closeAll(Context ctx) {
		downloads.clear(0);
		downloads.setCallback(0, null);
		downloads.setCallback(1, null);
	}

	/**
	 * Shows an alert while the download manager is on screen.
	 */
	public void openWindow(AlertType type, String title, String message, String action,
			String extraData, JsCallBack callback, Context ctx) {
		AppUtils.showAlert(type, title, message, action, callback, 0, ctx);
	}

	/**
	 * The two download lists and the screens that show them; a change is told to the list's
	 * callback on the main thread.
	 */
	public static class DownloadList {
		private final ArrayList[] lists = new ArrayList[] { new ArrayList(), new ArrayList() };
		private final TaskCallback[] callbacks = new TaskCallback[2];

		public synchronized int count(int type) {
			return lists[type].size();
		}

		public synchronized DownloadItem get(int type, int index) {
			return (DownloadItem) lists[type].get(index);
		}

		public synchronized ArrayList items(int type) {
			return new ArrayList(lists[type]);
		}

		public synchronized DownloadItem find(int type, int requestId) {
			for (int i = 0; i < lists[type].size(); i++) {
				DownloadItem item = (DownloadItem) lists[type].get(i);
				if (item.requestId == requestId) {
					return item;
				}
			}
			return null;
		}

		public synchronized DownloadItem findByUrl(int type, String url) {
			for (int i = 0; i < lists[type].size(); i++) {
				DownloadItem item = (DownloadItem) lists[type].get(i);
				if (item.url.equals(url)) {
					return item;
				}
			}
			return null;
		}

		public void add(int type, DownloadItem item) {
			synchronized (this) {
				lists[type].add(item);
			}
			refresh(type);
		}

		public void remove(int type, final DownloadItem item) {
			synchronized (this) {
				lists[type].remove(item);
			}
			final TaskCallback callback = callbacks[type];
			if (callback != null) {
				AppUtils.handler.post(new Runnable() {
					@Override
					public void run() {
						callback.remove(item);
					}
				});
			}
		}

		public void clear(int type) {
			synchronized (this) {
				lists[type].clear();
			}
			refresh(type);
		}

		/**
		 * The progress of an entry changed: the downloading screen redraws its row.
		 */
		public void update(final DownloadItem item) {
			final TaskCallback callback = callbacks[0];
			if (callback != null) {
				AppUtils.handler.post(new Runnable() {
					@Override
					public void run() {
						callback.add(item);
					}
				});
			}
		}

		public void refresh(int type) {
			final TaskCallback callback = callbacks[type];
			if (callback != null) {
				AppUtils.handler.post(new Runnable() {
					@Override
					public void run() {
						callback.refresh();
					}
				});
			}
		}

		public void setCallback(int type, TaskCallback callback) {
			callbacks[type] = callback;
		}
	}
}
