package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.nativeapp.NaiveShareClientActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppMarkActivity;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class AppManager, registered on the window: it opens the app store and the
 * share-client screen.
 */
public class JSAppManagerValue extends ScriptableObject {

	private static final long serialVersionUID = 1484076886330200238L;

	public JSAppManagerValue() {
	}

	@Override
	public String getClassName() {
		return "AppManager";
	}

	/** Opens the app store, whose lists are this manager's (nativeapp.AppManager). */
	public void jsFunction_openAppMark() {
		open(NativeAppMarkActivity.class);
	}

	/** Opens the screen that tells how to share the client. */
	public void jsFunction_openShareClient() {
		open(NaiveShareClientActivity.class);
	}

	private static void open(Class screen) {
		Activity top = GaeaMain.getTopActivity();
		top.startActivity(new Intent(top, screen));
	}
}
