package com.welmerex.gaea.client;

import android.os.Message;

import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.conn.ConnectManager;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.conn.ConnectManager3;
import com.welmerex.gaea.client.core.conn.ListConnection;
import com.welmerex.gaea.client.core.conn.MainConnection;
import com.welmerex.gaea.client.core.conn.SyncConnection;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.stubserver.gateway.GatewayServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the engine (PageHarness) and the stand-in gateway, and points the client's settings
 * (setting.xml ip/port) at it. {@link #stop} lets the connections and the server go, so the next
 * test starts from fresh connections as a new process would. As a JUnit rule
 * ({@code @Rule public GatewayHarness gw = new GatewayHarness();}) it starts on a new temporary
 * folder before each test and stops after it.
 */
public final class GatewayHarness implements TestRule {

	public GatewayServer server;
	public File apps;
	public File site;
	private TemporaryFolder tmp;

	/** The rule; it starts when the test does. */
	public GatewayHarness() {
	}

	/** A server whose latest client is the one running. */
	public GatewayHarness(File dir) throws Exception {
		this(dir, null);
	}

	public GatewayHarness(File dir, String clientVersion) throws Exception {
		start(dir, clientVersion);
	}

	@Override
	public Statement apply(final Statement test, Description description) {
		tmp = new TemporaryFolder();
		return tmp.apply(new Statement() {
			@Override
			public void evaluate() throws Throwable {
				start(tmp.getRoot(), null);
				try {
					test.evaluate();
				} finally {
					stop();
				}
			}
		}, description);
	}

	/** Under the rule: stops the server and starts one whose latest client is clientVersion. */
	public void restart(String clientVersion) throws Exception {
		stop();
		start(tmp.newFolder(), clientVersion);
	}

	private void start(File dir, String clientVersion) throws Exception {
		dropConnections();
		PageHarness.startEngine();
		// the storage root may be one an earlier test filled: start with no apps and downloads
		for (String folder : new String[] { "apps", "data/download", "data/tmp" }) {
			deleteTree(new File(AppUtils.getRootPath() + folder));
		}
		AppRegistry.getInstance().load();
		apps = new File(dir, "apps");
		site = new File(dir, "site");
		apps.mkdirs();
		site.mkdirs();
		server = new GatewayServer(apps, site, clientVersion != null ? clientVersion
				: GlobalConfig.getInstance().loadSoftVersion(GaeaMain.getAppContext()));
		server.start();
		com.welmerex.gaea.client.config2.AppConfig setting = GlobalConfig.getSetting();
		setting.serverUrl = "127.0.0.1";
		setting.port = server.port();
		setting.useHttps = false;
	}

	/** Opens the desktop, the screen the app manager and downloads are used from. */
	public DeskTopActivity desktop() {
		return Robolectric.buildActivity(DeskTopActivity.class).setup().get();
	}

	/** URL of a file of the site folder on the stand-in server. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.port() + "/" + path;
	}

	public void stop() throws Exception {
		server.stop();
		dropConnections();
	}

	/** Writes an app the server holds: apps/<appId>/config.xml plus files given as name, text, … */
	public File serverApp(String appId, String version, String... files) throws Exception {
		File dir = new File(apps, appId);
		write(new File(dir, "config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<config scope=\"all\">"
				+ "<appid>" + appId + "</appid><appname>" + appId + " app</appname><version>" + version
				+ "</version><homepage src=\"res:page/index.xhtml\"/></config>");
		for (int i = 0; i + 1 < files.length; i += 2) {
			write(new File(dir, files[i]), files[i + 1]);
		}
		return dir;
	}

	public static void write(File file, String text) throws Exception {
		write(file, text.getBytes("UTF-8"));
	}

	public static void write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/** Runs the main looper until the condition holds (at most 15 s). */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 750; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static void deleteTree(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteTree(files[i]);
		}
		file.delete();
	}

	// the connection singletons outlive a test in the same class loader: release them
	private static void dropConnections() throws Exception {
		release(ListConnection.class, "instance");
		release(SyncConnection.class, "instance");
		release(MainConnection.class, "MainConnectionInstance");
		if (ConnectManager3.instance != null) {
			Message quit = Message.obtain();
			quit.what = 100;
			call(ConnectManager3.class.getField("workerThread").get(ConnectManager3.instance), "post", quit);
		}
		ConnectManager3.instance = null;
		if (EventDispatcher.instance != null && EventDispatcher.getInstance().getHandler(3) != null) {
			Thread worker = (Thread) ConnectManager2.class.getField("worker").get(EventDispatcher.getInstance().getHandler(3));
			call(worker, "kill");
			// its last messages are handled before the next test's engine starts
			if (worker != null) {
				worker.join(2000);
			}
		}
		ConnectManager.hasPendingUpload = false;
		ClientManager.current = null;
	}

	// worker threads are package-private classes: their quit methods are called by reflection
	private static void call(Object target, String name, Object... args) throws Exception {
		if (target != null) {
			for (Method m : target.getClass().getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					m.invoke(target, args);
				}
			}
		}
	}

	private static void release(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		ConnectManager connection = (ConnectManager) field.get(null);
		if (connection != null) {
			connection.release();
			field.set(null, null);
		}
	}
}
