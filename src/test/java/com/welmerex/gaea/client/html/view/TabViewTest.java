package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabViewTest {

	/** A tap on a tab shows the page it is bound to in place of the page shown before. */
	@Test
	public void tappedTabShowsItsBoundPage() throws Exception {
		HtmlPage page = ViewPages.open("<tab id=\"t1\" text=\"One\" bindpage=\"p1\" selected=\"true\"/><tab id=\"t2\" text=\"Two\" bindpage=\"p2\"/>"
				+ "<page id=\"p1\" wrap=\"true\"><div>First page</div></page><page id=\"p2\"><div>Second page</div></page>");
		BlockView2 p1 = (BlockView2) page.findElementByName("p1");
		BlockView2 p2 = (BlockView2) page.findElementByName("p2");
		assertTrue(p1.isActive());
		assertFalse(p2.isActive());

		ViewPages.tap(page.findElementByName("t2"));
		// the bound page slides in
		assertTrue(ViewPages.frames(() -> p2.isActive()));
		assertFalse(p1.isActive());
		assertTrue(page.findElementByName("t2").selectedFlag);
	}
}
