package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Opens a one-page app whose body is the markup given, followed by a button "out" that the page
 * function hit(text) relabels: a test sees which link or script a gesture ran by reading it.
 */
final class ViewPages {

	private ViewPages() {
	}

	/** Opens the page; files are more files of the app, given as name, text, name, text... */
	static HtmlPage open(String body, String... files) throws Exception {
		PageHarness.startEngine();
		return show(body, files);
	}

	/** As open, on an engine already started (by a GatewayHarness, say). */
	static HtmlPage show(String body, String... files) throws Exception {
		String[] all = new String[files.length + 2];
		all[0] = "page/index.xhtml";
		all[1] = "<html><head><script><![CDATA[function hit(n){ document.getElementById('out').value = n; }]]></script>"
				+ "</head><body>" + body + "<input type=\"button\" id=\"out\" value=\"none\"/></body></html>";
		System.arraycopy(files, 0, all, 2, files.length);
		PageHarness.install("demo", "res:page/index.xhtml", all);
		PageHarness.launch("demo");
		return PageHarness.top();
	}

	/** Taps the middle of a view as the page laid it out (a child of a block). */
	static void tap(ViewElement v) {
		int[] c = centre(v);
		Fingers.tap(c[0], c[1]);
		PageHarness.draw();
	}

	static int[] centre(ViewElement v) {
		Point3 at = v.computeOffset();
		Point3 size = size(v);
		return new int[] { at.x + size.x / 2, at.y + size.y / 2 };
	}

	/** Draws frames until the condition holds (an animation ends), at most 200. */
	static boolean frames(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			PageHarness.draw();
		}
		return done.getAsBoolean();
	}

	/** The size the view's parent block gave it. */
	static Point3 size(ViewElement v) {
		BlockView parent = (BlockView) v.getParentView();
		return parent.getChildSize(parent.getChildren().indexOf(v));
	}

	/** The label of the page's "out" button: what the last hit(text) wrote. */
	static String out(HtmlPage page) {
		return ((ButtonView) page.findElementByName("out")).getValue();
	}
}
