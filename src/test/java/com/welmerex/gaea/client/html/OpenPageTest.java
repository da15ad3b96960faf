package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.ViewElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenPageTest {

	static final String PAGE = "<html id=\"p1\"><head><title>First</title>"
			+ "<style>div { color:#ff0000; font-size:30px } #b { fill-color:#0000ff }</style>"
			+ "<script><![CDATA[function init(){ document.getElementById('b').value = 'Done'; }]]></script>"
			+ "</head><body onload=\"init()\"><div id=\"box\">Hello world</div>"
			+ "<input type=\"button\" id=\"b\" value=\"Go\"/><input type=\"text\" id=\"i\" value=\"abc\"/>"
			+ "</body></html>";

	/** The desktop opens an app: its home page is parsed, styled, scripted, laid out and painted. */
	@Test
	public void launchAppShowsItsHomePage() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml", PAGE);
		PageHarness.launch("demo");

		HtmlPage page = PageHarness.top();
		assertEquals("demo", page.appId);
		HtmlElement body = page.pageSource.getRoot().getChild(2);
		assertEquals("body", body.getTagName());
		assertEquals("div", body.getChild(0).getTagName());
		assertEquals("Hello world", body.getChild(0).getChild(0).getAttributes().getString(201, ""));
		assertEquals("input", body.getChild(2).getTagName());
		ViewElement box = page.findElementByName("box");
		ButtonView button = (ButtonView) page.findElementByName("b");
		assertNotNull(page.findElementByName("i"));
		// the page's style reached the views
		assertEquals(0xffff0000, box.styleSheet.getTextColor(0, true));
		assertEquals(30, box.styleSheet.getFontSize(0, false));
		// onload ran the page script, which relabelled the button
		assertEquals("Done", button.getValue());

		Bitmap bitmap = PageHarness.draw();
		assertTrue(PageHarness.inked(bitmap, box) > 50);
		assertTrue(PageHarness.inked(bitmap, page.findElementByName("i")) > 50);
		// the button is filled with its style's blue
		assertTrue(PageHarness.pixels(bitmap, button, c -> Color.blue(c) > 0xc0 && Color.red(c) < 0x20 && Color.green(c) < 0x20) > 1000);
	}

	/** A page's link href style sheets and script src files are read from its app folder. */
	@Test
	public void linkedStyleAndScriptFilesAreLoaded() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/index.xhtml",
				"page/index.xhtml", "<html><head><link href=\"res:css/a.css\"/><script src=\"res:js/a.js\"/></head>"
						+ "<body onload=\"init()\"><div id=\"box\">x</div><input type=\"button\" id=\"b\" value=\"Go\"/></body></html>",
				"css/a.css", "#box { color:#00ff00 }",
				"js/a.js", "function init(){ document.getElementById('b').value = 'Linked'; }");
		PageHarness.launch("demo");

		HtmlPage page = PageHarness.top();
		assertEquals(0xff00ff00, page.findElementByName("box").styleSheet.getTextColor(0, true));
		assertEquals("Linked", ((ButtonView) page.findElementByName("b")).getValue());
	}
}
