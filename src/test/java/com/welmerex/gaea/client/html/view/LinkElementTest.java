package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkElementTest {

	/** The page host's whole window drawn: the screens of all pages, in the order they lie. */
	static Bitmap window(GaeaAndroid host) {
		View root = host.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A link on a page with no theme shows its text; a tap opens its page over the first, seen in
	 * its own colours, and back shows the first page again as it was.
	 */
	@Test
	public void linkOpensItsPageOnTopAndBackShowsTheFirst() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/one.xhtml",
				"page/one.xhtml", "<html><head><title>One</title></head><body style=\"background-color:#ff0000\">"
						+ "<a id=\"go\" href=\"res:page/two.xhtml\">Go to two</a></body></html>",
				"page/two.xhtml", "<html><head><title>Two</title></head><body style=\"background-color:#00ff00\">"
						+ "<div>Two</div></body></html>");
		GaeaAndroid host = PageHarness.launch("demo");
		HtmlPage first = PageHarness.top();
		ViewElement link = first.findElementByName("go");
		assertTrue(PageHarness.inked(PageHarness.draw(), link) > 20);

		Taps.tap(link);
		assertNotSame(first, PageHarness.top());
		assertEquals(0xff00ff00, window(host).getPixel(160, 300));

		GaeaMain.lastTimestamp = 0; // keys are taken at most once a second
		host.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Taps.settle();
		assertSame(first, PageHarness.top());
		assertEquals(0xffff0000, window(host).getPixel(160, 300));
	}
}
