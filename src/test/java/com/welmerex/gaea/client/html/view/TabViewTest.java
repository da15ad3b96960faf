package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabViewTest {

	/**
	 * A tab bar without a theme is laid out across the page and shows its items; a tap on an item
	 * shows the page it is bound to in place of the page shown before.
	 */
	@Test
	public void tappedTabShowsItsBoundPage() throws Exception {
		HtmlPage page = ViewPages.open("<tabbar id=\"tb\" style=\"color:#ffffff\"><tab text=\"One\" bindpage=\"p1\" selected=\"true\"/>"
				+ "<tab text=\"Two\" bindpage=\"p2\"/></tabbar>"
				+ "<page id=\"p1\" wrap=\"true\"><div>First page</div></page><page id=\"p2\"><div>Second page</div></page>");
		TabBarView bar = (TabBarView) page.findElementByName("tb");
		BlockView2 p1 = (BlockView2) page.findElementByName("p1");
		BlockView2 p2 = (BlockView2) page.findElementByName("p2");
		assertEquals(320, ViewPages.size(bar).x);
		assertTrue(ViewPages.size(bar).y > 0);
		assertTrue(p1.computeOffset().y >= bar.computeOffset().y + ViewPages.size(bar).y);
		assertTrue(PageHarness.inked(PageHarness.draw(), bar) > 20);
		assertTrue(p1.isActive());
		assertFalse(p2.isActive());

		// the second of the items, each a third of the bar
		ViewPages.tap(bar);
		// the bound page slides in
		assertTrue(ViewPages.frames(() -> p2.isActive()));
		assertFalse(p1.isActive());
		assertEquals(1, bar.selectedIndex);
	}

	/**
	 * A tab bar whose columns attribute is 0 is laid out and drawn with its tabs, and tabs a
	 * script inserts after the selected one leave that tab selected.
	 */
	@Test
	public void zeroColumnsBarIsDrawnAndKeepsItsSelection() throws Exception {
		HtmlPage page = ViewPages.open("<tabbar id=\"tb\" columns=\"0\" style=\"color:#ffffff\"><tab text=\"One\" selected=\"true\"/><tab text=\"Two\"/></tabbar>"
				+ "<input type=\"button\" id=\"add\" value=\"Add\" onclick=\"document.getElementById('tb')"
				+ ".insertTabs('&lt;tab text=&quot;Mid&quot;/&gt;', 1); hit('added')\"/>");
		TabBarView bar = (TabBarView) page.findElementByName("tb");
		assertTrue(PageHarness.inked(PageHarness.draw(), bar) > 20);
		assertEquals(0, bar.selectedIndex);

		ViewPages.tap(page.findElementByName("add"));
		assertEquals("added", ViewPages.out(page));
		assertEquals(0, bar.selectedIndex);
	}
}
