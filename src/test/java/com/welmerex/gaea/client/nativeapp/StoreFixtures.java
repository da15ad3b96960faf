package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageInfo;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app store's surroundings: a connection module that keeps what is sent to it (module 3)
 * instead of sending it, stored native apps under nativeapps/, and Android packages.
 */
final class StoreFixtures {

	private StoreFixtures() {
	}

	private static EventDispatcher engine;

	/**
	 * Starts the engine with an empty store (no stored native apps, none known to AppManager) and
	 * records what is sent to the connection module (see {@link #recordConnection()}).
	 */
	static List<BaseEvent> startStore() {
		PageHarness.startEngine();
		clearStore();
		AppManager.getInstance().clearAll();
		return recordConnection();
	}

	/** Puts a dispatcher in front of the started engine that records the events meant for module 3. */
	static List<BaseEvent> recordConnection() {
		engine = EventDispatcher.getInstance();
		final List<BaseEvent> sent = new ArrayList<>();
		EventDispatcher.instance = new EventDispatcher() {
			@Override
			public ModuleBase getHandler(int moduleType) {
				return engine.getHandler(moduleType);
			}

			@Override
			public int indexOf(ModuleBase module) {
				return engine.indexOf(module);
			}

			@Override
			public boolean dispatch(int moduleType, BaseEvent e, Context context) {
				if (moduleType == 3) {
					sent.add(e);
					return true;
				}
				return engine.dispatch(moduleType, e, context);
			}
		};
		return sent;
	}

	/** Gives the engine its own dispatcher back. */
	static void restoreConnection() {
		EventDispatcher.instance = engine;
	}

	/** Removes the native apps stored by earlier tests (the storage root outlives a test). */
	static void clearStore() {
		delete(new File(AppUtils.getRootPath() + "nativeapps"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/**
	 * Delivers a package broadcast as Android delivers it to receivers registered at run time on
	 * registeredBy: onReceive gets that context itself (Robolectric would hand its base context).
	 */
	static void packageChanged(Activity registeredBy, String action, String pkg) {
		Uri data = Uri.parse("package:" + pkg);
		Intent intent = new Intent(action, data);
		List<ShadowApplication.Wrapper> receivers = new ArrayList<>(
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers());
		for (ShadowApplication.Wrapper receiver : receivers) {
			if (receiver.getContext() == registeredBy.getBaseContext()
					&& receiver.getIntentFilter().match(action, null, "package", data, null, "test") >= 0) {
				receiver.getBroadcastReceiver().onReceive(registeredBy, intent);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Stores native app appId as the store download leaves it: config.xml and, if withApk, application.apk. */
	static File storeApp(String appId, String name, String version, String pkg, boolean withApk) throws Exception {
		File dir = new File(AppUtils.getRootPath() + "nativeapps/" + appId);
		dir.mkdirs();
		write(new File(dir, "config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<config scope=\"all\">"
				+ "<appid>" + appId + "</appid><appname>" + name + "</appname><version>" + version + "</version>"
				+ "<packageAndroid>" + pkg + "</packageAndroid><activity>.MainActivity</activity></config>");
		File apk = new File(dir, "application.apk");
		if (withApk) {
			write(apk, "PK apk of " + pkg);
		}
		return apk;
	}

	/** Installs (or, with false, removes) Android package pkg as the system installer would. */
	static void installed(String pkg, boolean installed) {
		if (installed) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		} else {
			Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
		}
	}

	private static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
