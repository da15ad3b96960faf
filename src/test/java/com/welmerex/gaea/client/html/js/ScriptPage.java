package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.view.ButtonView;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the script tests: an app "demo" whose home page holds a script (its init() runs
 * on load) and a body, script run the way a "javascript:" link runs it, and a bounded wait for
 * work that timers and threads hand to the main thread.
 */
public final class ScriptPage {

	public static GaeaAndroid host;

	private ScriptPage() {
	}

	/** The markup of a page whose head holds script and whose body runs init() on load. */
	public static String page(String id, String script, String body) {
		return "<html id=\"" + id + "\"><head><title>" + id + "</title><script><![CDATA[" + script
				+ "]]></script></head><body onload=\"init()\">" + body + "</body></html>";
	}

	/** Starts the engine, installs app demo (home page script/body, then files) and launches it. */
	public static HtmlPage open(String script, String body, String... files) throws Exception {
		PageHarness.startEngine();
		String[] all = new String[files.length + 2];
		all[0] = "page/index.xhtml";
		all[1] = page("index", script, body);
		System.arraycopy(files, 0, all, 2, files.length);
		PageHarness.install("demo", "res:page/index.xhtml", all);
		host = PageHarness.launch("demo");
		return PageHarness.top();
	}

	/** Runs script on the page shown, as a link with href "javascript:…" does. */
	public static boolean run(String script) {
		return PageHarness.top().openLink(new HtmlAction("javascript:" + script, "_self", "demo"), null, false, host);
	}

	/** The label of button id on the page shown. */
	public static String value(String id) {
		return ((ButtonView) PageHarness.top().findElementByName(id)).getValue();
	}

	/** Lets the main thread run (and pages draw) until the condition holds, for a bounded while. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250; i++) {
			PageHarness.draw();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Lets the main thread and timers run for a while (ms), for things that must not happen. */
	public static void idle(long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}
}
