package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleBarViewTest {

	/** A title bar shows its title between its two buttons; each button runs its own link. */
	@Test
	public void titleBarShowsTitleAndRunsItsButtons() throws Exception {
		HtmlPage page = ViewPages.open("<titlebar id=\"tb\" title=\"Inbox\" caption=\"Back\" rcaption=\"Save\""
				+ " iconhref=\"javascript:hit('back')\" riconhref=\"javascript:hit('save')\" style=\"background-color:#2040c0\"/>");
		TitleBarView bar = (TitleBarView) page.findElementByName("tb");
		Point3 at = bar.computeOffset();
		Point3 size = ViewPages.size(bar);
		assertEquals(320, size.x);
		Bitmap bitmap = PageHarness.draw();
		// the bar is painted in its blue (under the overlay), and the title is written in white,
		// the default without a theme, across its middle
		assertTrue(PageHarness.pixels(bitmap, bar, c -> Color.blue(c) > Color.red(c) + 0x40) > size.x * size.y / 2);
		int ink = 0;
		for (int x = at.x + size.x / 3; x < at.x + 2 * size.x / 3; x++) {
			for (int y = at.y; y < at.y + size.y; y++) {
				ink += Color.red(bitmap.getPixel(x, y)) > 0xc0 ? 1 : 0;
			}
		}
		assertTrue(ink > 20);

		Fingers.tap(at.x + 20, at.y + size.y / 2);
		assertEquals("back", ViewPages.out(page));
		Fingers.tap(at.x + size.x - 20, at.y + size.y / 2);
		assertEquals("save", ViewPages.out(page));
	}

	/** A title bar whose left button stands for the back key runs that button's link on back. */
	@Test
	public void backKeyRunsTheLeftButton() throws Exception {
		HtmlPage page = ViewPages.open("<titlebar id=\"tb\" title=\"Inbox\" caption=\"Back\" laction=\"back\""
				+ " iconhref=\"javascript:hit('back')\"/>");
		IndexMessage2 key = new IndexMessage2();
		key.count = KeyEvent.KEYCODE_BACK;
		EventDispatcher.getInstance().dispatch(0, key, GaeaMain.getAppContext());
		PageHarness.draw();
		assertEquals("back", ViewPages.out(page));
	}
}
