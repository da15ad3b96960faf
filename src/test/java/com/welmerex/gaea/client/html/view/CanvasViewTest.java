package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The canvas layer (canvas): its background colour and its text are painted in its box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasViewTest {

	@Test
	public void canvasPaintsItsBackgroundAndText() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("cv", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><canvas id=\"c\" value=\"Hello\" style=\"height:100px;background-color:#00ff00;color:#000000;font-size:30px\"/></body></html>");
		PageHarness.launch("cv");
		HtmlPage page = PageHarness.top();
		ViewElement canvas = page.findElementByName("c");
		Bitmap screen = PageHarness.draw();
		int green = PageHarness.pixels(screen, canvas, c -> c == 0xff00ff00);
		int dark = PageHarness.pixels(screen, canvas, c -> Color.green(c) < 0x60);
		assertTrue(green > 320 * 100 * 8 / 10);
		assertTrue(dark > 50);
	}
}
