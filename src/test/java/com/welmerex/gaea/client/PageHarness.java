package com.welmerex.gaea.client;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.IntPredicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens pages of a test app the way the program does: {@link #startEngine}, {@link #install} an app
 * folder (config.xml plus the given files), {@link #launch} it through AppUtils.launchApp and
 * GaeaAndroid's first draw; {@link #top} is the page shown, {@link #draw} its pixels (tests that
 * look at pixels run with {@code @GraphicsMode(NATIVE)}), {@link #pixels} counts them in a view.
 */
public final class PageHarness {

	private PageHarness() {
	}

	/** Each test is a fresh process: the engine's once-only flags and its storage path start cleared. */
	public static void freshProcess() {
		GlobalConfig.externalStoragePath = "";
		GaeaMain.initialized = false;
		GlobalConfig.initialized = false;
		GlobalConfig.fileRootPath = "";
		GlobalConfig.getInstance().logUpload = "";
		EventDispatcher.instance = null;
	}

	/** Starts the engine as the splash screen's start thread does, in a process of its own. */
	public static void startEngine() {
		Application app = RuntimeEnvironment.getApplication();
		freshProcess();
		AppInfo.init(app);
		GaeaMain.setAppContext(app);
		AppUtils.prepare();
		GlobalConfig.getInstance().initialize(app, 0, false);
		AppRegistry.getInstance().load();
		ThemeManager.getInstance();
		GaeaMain.init(app);
	}

	/** Writes app appId (home page homePage) with files given as name, text, name, text… */
	public static File install(String appId, String homePage, String... files) throws Exception {
		File dir = new File(AppUtils.getRootPath() + "apps/" + appId);
		write(new File(dir, "config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<config scope=\"all\">"
				+ "<appid>" + appId + "</appid><appname>" + appId + "</appname><version>1.0.0</version>"
				+ "<homepage src=\"" + homePage + "\"/></config>");
		for (int i = 0; i + 1 < files.length; i += 2) {
			write(new File(dir, files[i]), files[i + 1]);
		}
		return dir;
	}

	/** Launches an installed app as the desktop does and lets the page host draw its first frame. */
	public static GaeaAndroid launch(String appId) {
		Application app = RuntimeEnvironment.getApplication();
		if (!AppUtils.launchApp(appId, app)) {
			throw new AssertionError("launchApp refused " + appId);
		}
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		ActivityController<GaeaAndroid> controller = Robolectric.buildActivity(GaeaAndroid.class, intent).setup();
		draw();
		return controller.get();
	}

	/** The page on top of the page stack (module 0), or null. */
	public static HtmlPage top() {
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		return stack.currentPage() == null ? null : stack.currentPage().getCurrentPage();
	}

	/**
	 * Draws the page host's primary screen as Android's view system would and returns the pixels;
	 * a frame first hands on a pending page message, so two frames are drawn.
	 */
	public static Bitmap draw() {
		View screen = GaeaMain.getInstance().primaryScreen;
		int width = GlobalConfig.getInstance().getScreenWidth(), height = GlobalConfig.getInstance().getScreenHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 2; i++) {
			screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, width, height);
			bitmap.eraseColor(0);
			screen.draw(new Canvas(bitmap));
			ShadowLooper.idleMainLooper();
		}
		return bitmap;
	}

	/** Pixels inside view v's box that differ from the page's bottom-right pixel (its background). */
	public static int inked(Bitmap bitmap, ViewElement v) {
		int background = bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1);
		return pixels(bitmap, v, c -> c != background);
	}

	/** Pixels inside view v's box (placed as the page laid it out) whose colour matches. */
	public static int pixels(Bitmap bitmap, ViewElement v, IntPredicate match) {
		Point3 at = v.computeOffset();
		BlockView parent = (BlockView) v.getParentView();
		Point3 size = parent.getChildSize(parent.getChildren().indexOf(v));
		return pixels(bitmap, new Rect2(at.x, at.y, size.x, size.y), match);
	}

	/** Pixels inside r whose colour matches. */
	public static int pixels(Bitmap bitmap, Rect2 r, IntPredicate match) {
		int count = 0;
		for (int x = Math.max(r.x, 0); x < Math.min(r.x + r.width, bitmap.getWidth()); x++) {
			for (int y = Math.max(r.y, 0); y < Math.min(r.y + r.height, bitmap.getHeight()); y++) {
				count += match.test(bitmap.getPixel(x, y)) ? 1 : 0;
			}
		}
		return count;
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
