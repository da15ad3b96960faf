package com.welmerex.gaea.client.html.view.preview;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.DateTime;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.core.data.PageInfo;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.event.HttpRequestConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.view.AttachPagerView;
import com.welmerex.gaea.client.html.view.ControlView;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * File preview pages: keeps the pages the server converted (one file per request, keyed by the
 * md5 of the request) in a cache folder listed in the FilePreviewCaches table, and hands each
 * page to the view that asked for it, the active preview owner.
 */
public class FilePreviewHelper {
	private static final String TABLE = "FilePreviewCaches";
	private static final String CACHE_FOLDER = "previewcache";

	private static FilePreviewHelper instance = null;

	private ClientContext database = null;

	/** Request key to the client url ("sys:...") of its cached page. */
	private final HashMap cache = new HashMap();

	/**
	 * The view that receives the next preview result: a pager or document view sets itself here
	 * when it requests a page, and clears it on release while it still is the owner.
	 */
	public ViewElement owner;

	public FilePreviewHelper(ClientContext database) {
		this.database = database;
	}

	/**
	 * The first call fixes the database; later calls ignore their argument.
	 */
	public static FilePreviewHelper getInstance(ClientContext database) {
		if (instance == null)
			instance = new FilePreviewHelper(database);
		return instance;
	}

	public static FilePreviewHelper getInstance() {
		if (instance == null)
			instance = new FilePreviewHelper(DataBaseManager.getInstance(GaeaMain.getAppContext()).getSystemDb());
		return instance;
	}

	public void createTable(Context context) {
		execSQL("create table if not exists " + TABLE
				+ "(id text primary key, path text, updatetime integer);", null);
	}

	/**
	 * A database made before the preview cache existed gets its table here.
	 */
	public void upgradeTable() {
		createTable(null);
	}

	/**
	 * Reads the table into memory; rows whose file is gone are deleted.
	 */
	public void load() {
		synchronized (cache) {
			cache.clear();
			if (database == null)
				return;
			ArrayList rows = database.query("select id, path from " + TABLE + ";");
			// Row 0 holds the column names.
			for (int i = 1; i < rows.size(); i++) {
				String[] row = (String[]) rows.get(i);
				if (row.length < 2 || row[0] == null || row[1] == null)
					continue;
				if (new File(AppUtils.toRealPath(row[1])).exists()) {
					cache.put(row[0], row[1]);
				} else {
					execSQL("delete from " + TABLE + " where id = ?;", new Object[] { row[0] });
				}
			}
		}
	}

	/**
	 * The md5 of what names a preview page: file address, page, type and path.
	 */
	public String buildRequestKey(HttpRequestConfig msg) {
		StringBuilder sb = new StringBuilder();
		sb.append(msg.name).append('|').append(msg.address).append('|').append(msg.label)
				.append('|').append(msg.domain);
		return AppUtils.md5(sb.toString());
	}

	/**
	 * The cached page of this request, or "" when it is not cached.
	 */
	public String getLocalPath(HttpRequestConfig config) {
		String url;
		synchronized (cache) {
			url = (String) cache.get(buildRequestKey(config));
		}
		if (url == null || !new File(AppUtils.toRealPath(url)).exists())
			return "";
		return url;
	}

	/**
	 * Shows a cached page to the owner, as a fully converted page of the requested number; false
	 * when localPath is empty or its file is gone, so the page must be requested.
	 */
	public boolean openCached(HttpRequestConfig config, String localPath, Context context, String type,
			String script) {
		if (localPath == null || localPath.length() == 0
				|| !new File(AppUtils.toRealPath(localPath)).exists())
			return false;
		deliver(localPath, "100", config.address, "", "", script, context);
		return true;
	}

	public boolean tryLoadCached(HttpRequestConfig msg, String id, Context context, String type, String script) {
		String url;
		synchronized (cache) {
			url = (String) cache.get(id);
		}
		return openCached(msg, url, context, type, script);
	}

	/**
	 * Splits the "filepreview" response header, name=value pairs joined by '&' or ';', into
	 * {transpercent, pagenum, pagemode, pagecount}; a missing value is "".
	 */
	public String[] parsePreviewArgs(String uri) {
		String[] args = { "", "", "", "" };
		if (uri == null)
			return args;
		String[] pairs = uri.split("[&;]");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq <= 0)
				continue;
			String name = pairs[i].substring(0, eq).trim().toLowerCase();
			String value = pairs[i].substring(eq + 1).trim();
			if (name.equals("transpercent")) {
				args[0] = value;
			} else if (name.equals("pagenum")) {
				args[1] = value;
			} else if (name.equals("pagemode")) {
				args[2] = value;
			} else if (name.equals("pagecount")) {
				args[3] = value;
			}
		}
		return args;
	}

	/**
	 * Stores a preview page that arrived and shows it to the owner. Without a page number in the
	 * header, the number the request asked for (pi.referer) is used.
	 */
	public void showPreview(PageInfo pi, byte[] body, String[] params, Context context, String title,
			String name, String script) {
		String url = savePage(pi.url, body, name);
		if (url == null)
			return;
		String page = params[1].length() > 0 ? params[1] : pi.referer;
		deliver(url, params[0], page, params[2], name, script, context);
	}

	/**
	 * As showPreview; a hidden page is only stored, for a later openCached.
	 */
	public void showPreviewAt(PageInfo pi, byte[] body, String[] params, boolean hidden, Context context,
			String title, String name, String script) {
		String url = savePage(pi.url, body, name);
		if (url == null || hidden)
			return;
		String page = params[1].length() > 0 ? params[1] : pi.referer;
		deliver(url, params[0], page, params[2], name, script, context);
	}

	/**
	 * Writes the page to the cache folder under its request key and records it; null when it
	 * could not be written.
	 */
	private String savePage(String id, byte[] body, String name) {
		if (id == null || id.length() == 0 || body == null)
			return null;
		String fileName = id;
		String url = "sys:data/" + CACHE_FOLDER + "/" + fileName;
		if (!FileUtil.writeFile(AppUtils.joinPath(CACHE_FOLDER, fileName), body))
			return null;
		DateTime now = new DateTime();
		execSQL("insert or replace into " + TABLE + "(id, path, updatetime) values(?, ?, ?);",
				new Object[] { id, url, Integer.valueOf(now.getSeconds()) });
		synchronized (cache) {
			cache.put(id, url);
		}
		return url;
	}

	/**
	 * Hands the page to the owner on the UI thread: a control or pager takes it as its current
	 * page, a web view loads it, any other view opens it as a page. The script, if any, then runs
	 * in the owner's page. With no owner the page stays cached only.
	 */
	private void deliver(final String url, final String percent, final String page, final String mode,
			final String name, final String script, final Context context) {
		final ViewElement target = owner;
		if (target == null)
			return;
		AppUtils.handler.post(new Runnable() {
			@Override
			public void run() {
				if (target instanceof ControlView) {
					((ControlView) target).setValue(url, percent, page, mode, false);
				} else if (target instanceof AttachPagerView) {
					((AttachPagerView) target).onPageChanged(url, percent, page, mode);
				} else if (target instanceof HtmlView) {
					((HtmlView) target).loadPage(url);
				} else {
					HtmlPage doc = target.getDocument();
					HtmlAction action = target.buildUrlItem(url, name, "", (short) -1);
					if (doc != null && action != null)
						doc.openLink(action, target, false, context);
				}
				HtmlPage doc = target.getDocument();
				if (script != null && script.length() > 0 && doc != null && doc.script != null)
					doc.script.parseScript(script, false);
			}
		});
	}

	private boolean execSQL(String sql, Object[] args) {
		if (database == null)
			return false;
		return args == null ? database.execSQL(sql) : database.execSQL(sql, args);
	}
}
