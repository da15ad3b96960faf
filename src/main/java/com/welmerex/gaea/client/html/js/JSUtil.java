package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;

import com.selrelio.locus.DrawPatternActivity;
import com.selrelio.locus.SetPatternActivity;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.AppInfoEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Script helper object (window.util): argument readers for the other host classes, file and app
 * jobs, and the callbacks the activities report photo, zip and vpn results through.
 */
public class JSUtil extends ScriptableObject {

	private static final long serialVersionUID = 5273461172394413077L;

	/**
	 * Width a photo picked from the album is scaled down to; 0 keeps the picked file.
	 */
	public static int pwidth = 0;

	/**
	 * Pending script callbacks, each answered once through the script that set it.
	 */
	static Function photoCallback_;
	static Function zipCallback_;
	static Function unzipCallback_;
	static Function vpnCallback_;
	static Function vpnStopCallback_;
	static JScript script_;

	/**
	 * The last path a picked photo was reported with.
	 */
	static String photoPath_ = "";

	private JSWindowValue glob_;

	public JSUtil() {
	}

	public JSUtil(JSWindowValue glob) {
		glob_ = glob;
	}

	@Override
	public String getClassName() {
		return "JSUtil";
	}

	/**
	 * The argument at index as text, or null when it is missing, null or undefined.
	 */
	public static String getParamString(Object[] args, int index) {
		if (args == null || index < 0 || index >= args.length || args[index] == null
				|| args[index] instanceof Undefined) {
			return null;
		}
		return Context.toString(args[index]);
	}

	/**
	 * The argument at index as an integer, or null when it is missing or not a number.
	 */
	public static Integer getParamInteger(Object[] args, int index) {
		String text = getParamString(args, index);
		if (text == null) {
			return null;
		}
		if (args[index] instanceof Number) {
			return Integer.valueOf(((Number) args[index]).intValue());
		}
		try {
			return Integer.valueOf((int) Double.parseDouble(text.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The argument at index as a boolean, or null when it is missing or neither a boolean nor the
	 * text "true" or "false".
	 */
	public static Boolean getParamBoolean(Object[] args, int index) {
		String text = getParamString(args, index);
		if (text == null) {
			return null;
		}
		if (args[index] instanceof Boolean) {
			return (Boolean) args[index];
		}
		if ("true".equalsIgnoreCase(text.trim()) || "false".equalsIgnoreCase(text.trim())) {
			return Boolean.valueOf(text.trim());
		}
		return null;
	}

	/**
	 * The argument at index when it is a function, else null.
	 */
	public static Function getParamFunction(Object[] args, int index) {
		if (args == null || index < 0 || index >= args.length || !(args[index] instanceof Function)) {
			return null;
		}
		return (Function) args[index];
	}

	/**
	 * The arguments from index on as text; a missing or undefined one gives null.
	 */
	public static String[] toStringArray(Object[] args, int from) {
		int count = args == null ? 0 : Math.max(args.length - from, 0);
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = getParamString(args, from + i);
		}
		return values;
	}

	/**
	 * Reports a picked photo's path to the pending photo callback.
	 */
	public static void setPhotoPath(String path) {
		photoPath_ = path == null ? "" : path;
		callBack(photoCallback_, new Object[] { photoPath_ });
		photoCallback_ = null;
	}

	/**
	 * Reports a zip job: result 0 with the zip path, or 2 with null.
	 */
	public static void zipFileCallBack(int result, String path) {
		callBack(zipCallback_, new Object[] { Integer.valueOf(result), path });
		zipCallback_ = null;
	}

	/**
	 * Reports an unzip job: result 0 with the folder path, or 2 with null.
	 */
	public static void unzipFileCallBack(int result, String path) {
		callBack(unzipCallback_, new Object[] { Integer.valueOf(result), path });
		unzipCallback_ = null;
	}

	/**
	 * Reports a vpn login: 0 logged in, 1 the vpn did not start, 2 the login failed.
	 */
	public static void onvpnCallback(int result) {
		callBack(vpnCallback_, new Object[] { Integer.valueOf(result) });
	}

	/**
	 * Reports that the vpn session ended.
	 */
	public static void onvpnStopCallback(int result) {
		callBack(vpnStopCallback_, new Object[] { Integer.valueOf(result) });
	}

	private static void callBack(Function callback, Object[] args) {
		if (callback != null && script_ != null) {
			script_.callJSFunction(callback, args);
		}
	}

	/**
	 * Resolves a page path (res:, sys: or relative) against this window's page.
	 */
	private String resolve(String path) {
		HtmlPage page = page();
		if (page == null) {
			return AppUtils.resolveUrl(path);
		}
		return AppUtils.resolveUrl(page.appId, path, page.pageToken, page.pushIdentifier);
	}

	private JScript script() {
		HtmlPage page = page();
		return page != null ? page.getScript() : null;
	}

	private HtmlPage page() {
		return glob_ != null ? glob_.getPageWindow() : AppUtils.getCurrentPage();
	}

	/**
	 * Refreshes the top activity.
	 */
	public void jsFunction_refresh() {
		Activity top = GaeaMain.getTopActivity();
		if (top != null) {
			AppUtils.handler.post(new RefreshActivityTask(this, top));
		}
	}

	/**
	 * Creates a folder and its missing parents.
	 */
	public void jsFunction_mkdirs(String path) {
		new Thread(new MakeDirsTask(this, new File(resolve(path)))).start();
	}

	/**
	 * Inserts an image file into the system album.
	 */
	public void jsFunction_saveImageToAlbum(String path) {
		new Thread(new SaveToAlbumTask(this, resolve(path))).start();
	}

	/**
	 * Unzips zipPath into folderPath; callback(result, folderPath or null) follows.
	 */
	public void jsFunction_unzipFile(String zipPath, String folderPath, String password, Function callback) {
		unzipCallback_ = callback;
		script_ = script();
		new Thread(new UnzipTask(this, resolve(folderPath), resolve(zipPath), password)).start();
	}

	/**
	 * Zips folderPath into zipPath; callback(result, zipPath or null) follows.
	 */
	public void jsFunction_zipFile(String folderPath, String zipPath, String password, Function callback) {
		zipCallback_ = callback;
		script_ = script();
		new Thread(new ZipTask(this, resolve(zipPath), resolve(folderPath), password)).start();
	}

	/**
	 * Asks the server for an app anew, with no version, so it is installed again.
	 */
	public void jsFunction_resetApp(String appId) {
		AppInfoEvent resetAppEvent = new AppInfoEvent(appId, "");
		resetAppEvent.requiresConfirm = false;
		AppUtils.handler.post(new ResetAppTask(this, resetAppEvent));
	}

	/**
	 * Closes the current app and opens it again.
	 */
	public void jsFunction_restartApp() {
		AppUtils.handler.post(new RestartAppTask(this));
	}

	/**
	 * Opens the screen that sets the lock pattern (drawn twice); callback(true) follows once it is
	 * saved, callback(false) when the screen is left without one.
	 */
	public void jsFunction_setPattern(Function callback) {
		SetPatternActivity.jsCallback = callback;
		SetPatternActivity.page = page();
		Activity top = GaeaMain.getTopActivity();
		top.startActivity(new Intent(top, SetPatternActivity.class));
	}

	/**
	 * Opens the unlock screen; callback() follows once the saved pattern is drawn. With no pattern
	 * saved the screen asks for one instead, and the callback is told as setPattern's is.
	 */
	public void jsFunction_drawPattern(Function callback) {
		DrawPatternActivity.jsCallback = callback;
		DrawPatternActivity.page = page();
		DrawPatternActivity.show(GaeaMain.getTopActivity());
	}
}
