package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerViewTest {

	/** Rich text is wrapped into lines no wider than the room it is given. */
	@Test
	public void richTextWrapsIntoTheWidth() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			text.append("words flow on ");
		}
		HtmlPage page = ViewPages.open("<efont id=\"rt\">" + text + "</efont><efont id=\"short\">Hi</efont>");
		DrawerView rich = (DrawerView) page.findElementByName("rt");
		DrawerView small = (DrawerView) page.findElementByName("short");
		int width = ViewPages.size(rich).x, height = ViewPages.size(rich).y;
		assertTrue(width <= 320);
		int line = ViewPages.size(small).y;
		// many lines for the long text, one for the short one
		assertTrue(height >= 3 * line);
		assertTrue(line > 0);
		assertEquals(0, height % line);
		// written in the default colour without a theme
		assertTrue(PageHarness.inked(PageHarness.draw(), small) > 20);
	}
}
