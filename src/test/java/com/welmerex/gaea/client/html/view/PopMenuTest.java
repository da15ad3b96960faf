package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopMenuTest {

	/** A popmenu link unfolds the pop menu over the page; picking an item folds it and runs the item. */
	@Test
	public void popMenuOpensAndRunsThePickedItem() throws Exception {
		HtmlPage page = ViewPages.open("<div id=\"opener\" href=\"script:popmenu(m1)\" style=\"height:40px\">Open menu</div>"
				+ "<contextmenu id=\"m1\"><item caption=\"Copy\" onclick=\"javascript:hit('copy')\"/>"
				+ "<item caption=\"Paste\" onclick=\"javascript:hit('paste')\"/></contextmenu>");
		EmphasisView menu = (EmphasisView) page.findElementByName("m1");
		assertEquals(2, menu.items.size());

		ViewPages.tap(page.findElementByName("opener"));
		assertSame(menu, page.contextMenu);
		assertTrue(ViewPages.frames(() -> !menu.animating));
		Rect2 b = new Rect2(menu.bounds);
		assertEquals(menu.startHeight, b.height);

		// the second of the two rows
		Fingers.tap(b.x + b.width / 2, b.y + b.height * 3 / 4);
		assertEquals("paste", ViewPages.out(page));
		assertTrue(ViewPages.frames(() -> page.contextMenu == null));
		assertNull(page.contextMenu);
	}

	/** A tap outside an open pop menu folds it and runs none of its items. */
	@Test
	public void tapOutsideFoldsTheMenu() throws Exception {
		HtmlPage page = ViewPages.open("<div id=\"opener\" href=\"script:popmenu(m1)\" style=\"height:40px\">Open menu</div>"
				+ "<contextmenu id=\"m1\"><item caption=\"Copy\" onclick=\"javascript:hit('copy')\"/></contextmenu>");
		EmphasisView menu = (EmphasisView) page.findElementByName("m1");
		ViewPages.tap(page.findElementByName("opener"));
		assertTrue(ViewPages.frames(() -> !menu.animating));
		Rect2 b = new Rect2(menu.bounds);
		Fingers.tap(b.x + b.width + 20, b.y + b.height + 100);
		assertTrue(ViewPages.frames(() -> page.contextMenu == null));
		assertEquals("none", ViewPages.out(page));
	}
}
