package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;

import java.lang.reflect.Field;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens a page holding a map the way the desktop does (from an activity): the page host starts
 * the page's full-screen map screen, which is then built from the intent it was started with.
 */
final class MapScreens {

	private MapScreens() {
	}

	/** A page with a button b, the map element tag (id map) holding two marks, and scripts. */
	static String page(String tag, String attributes) {
		return "<html><head><script><![CDATA[function loaded(){ document.getElementById('b').value = 'loaded'; }"
				+ "function onMark(m, code){ document.getElementById('b').value = m.name + ',' + m.latitude + ',' + code; }]]></script></head>"
				+ "<body><input type=\"button\" id=\"b\" value=\"x\"/><" + tag + " id=\"map\" " + attributes + " style=\"height:200px\">"
				+ "<mark id=\"m1\" name=\"Gate\" description=\"North gate\" longitude=\"116.397\" latitude=\"39.908\"/>"
				+ "<mark id=\"m2\" name=\"Park\" longitude=\"116.4\" latitude=\"39.92\"/></" + tag + "></body></html>";
	}

	/**
	 * Starts the engine, installs app appId whose page holds the map element tag (loaded() as its
	 * onload, satellite, zoom 15), and opens it (see {@link #open(String, Class)}).
	 */
	static Activity open(String tag, String appId, Class<? extends Activity> expected) throws Exception {
		PageHarness.startEngine();
		PageHarness.install(appId, "res:page/index.xhtml", "page/index.xhtml",
				page(tag, "onload=\"loaded()\" maptype=\"satellite\" zoom=\"15\""));
		return open(appId, expected);
	}

	/** Launches app appId from an activity and returns the map screen the page host started, set up. */
	private static Activity open(String appId, Class<? extends Activity> expected) {
		Activity desk = Robolectric.buildActivity(Activity.class).setup().get();
		if (!AppUtils.launchApp(appId, desk)) {
			throw new AssertionError("launchApp refused " + appId);
		}
		Robolectric.buildActivity(GaeaAndroid.class, shadowOf(desk).getNextStartedActivity()).setup();
		PageHarness.draw();
		Intent intent = shadowOf(desk).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("map screen not started: " + intent);
		}
		Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
		draw(screen);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		draw(screen);
		return screen;
	}

	/** Lays out and draws the screen's window as Android would, twice, running what each frame posts. */
	static Bitmap draw(Activity screen) {
		View root = screen.getWindow().getDecorView();
		int w = GlobalConfig.getInstance().getScreenWidth(), h = GlobalConfig.getInstance().getScreenHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 2; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
			root.draw(new Canvas(bitmap));
			ShadowLooper.idleMainLooper();
		}
		return bitmap;
	}

	/** The SDK's map view is laid over the element's box (200px high, as page() makes it) and shown. */
	static void assertOverElement(ViewElement element, View mapView) {
		Point3 at = element.computeOffset();
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mapView.getLayoutParams();
		assertEquals(at.x, lp.x);
		assertEquals(at.y, lp.y);
		assertEquals(200, lp.height);
		assertEquals(View.VISIBLE, mapView.getVisibility());
	}

	/** A function the page's script defines, as the map's script API would hand it to the element. */
	static Function function(HtmlPage page, String name) {
		return (Function) ScriptableObject.getProperty(page.script.getGlobalObj(), name);
	}

	static String button(HtmlPage page) {
		ShadowLooper.idleMainLooper();
		return ((ButtonView) page.findElementByName("b")).getValue();
	}

	/** Sets a field of a stand-in SDK object the way the SDK fills its results. */
	static <T> T with(T target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
		return target;
	}

	static Object field(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
