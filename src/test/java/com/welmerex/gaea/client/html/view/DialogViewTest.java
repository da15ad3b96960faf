package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogViewTest {

	/**
	 * A shown dialog takes its place with its caption, its body and two buttons, the caption and
	 * the button labels painted in the text colour without a theme; a button closes
	 * the dialog and runs its link. The page's script shows the dialog with its own caption.
	 */
	@Test
	public void dialogShowsAndRunsItsButtons() throws Exception {
		HtmlPage page = ViewPages.open("<dialog id=\"d\" title=\"Confirm\" lefttext=\"Yes\" lefthref=\"javascript:hit('yes')\""
				+ " righttext=\"No\" righthref=\"javascript:hit('no')\"><div style=\"height:200px\">Sure?</div></dialog>"
				+ "<input type=\"button\" id=\"show\" value=\"Show\" onclick=\"var d = document.getElementById('d'); d.caption = 'Really?'; d.showDialog()\"/>");
		DialogView dialog = (DialogView) page.findElementByName("d");
		assertEquals(0, ViewPages.size(dialog).y);

		ViewPages.tap(page.findElementByName("show"));
		assertEquals("Really?", dialog.getCaption());
		Point3 size = ViewPages.size(dialog);
		assertTrue(size.y > 0);
		assertTrue(dialog.leftButtonRect.width > 0 && dialog.rightButtonRect.width > 0);

		// caption, body and the button bar under it, the two buttons side by side
		assertTrue(size.y > 200 + dialog.buttonBarHeight);
		assertEquals(dialog.leftButtonRect.y, dialog.rightButtonRect.y);
		assertEquals(dialog.leftButtonRect.x + dialog.leftButtonRect.width, dialog.rightButtonRect.x);
		// dark text on the caption and on each button (their rounded corners alone give a few pixels)
		Bitmap drawn = PageHarness.draw();
		int background = drawn.getPixel(drawn.getWidth() - 1, drawn.getHeight() - 1);
		IntPredicate text = c -> c != background && Color.red(c) < 0x80;
		Rect2 caption = new Rect2(dialog.menuOffset.x, dialog.menuOffset.y, dialog.menuOffset.width, dialog.captionHeight);
		assertTrue(PageHarness.pixels(drawn, caption, text) > 20);
		assertTrue(PageHarness.pixels(drawn, dialog.leftButtonRect, text) > 20 && PageHarness.pixels(drawn, dialog.rightButtonRect, text) > 20);

		Rect2 left = new Rect2(dialog.leftButtonRect);
		Fingers.tap(left.x + left.width / 2, left.y + left.height / 2);
		PageHarness.draw();
		assertEquals("yes", ViewPages.out(page));
		assertEquals(0, ViewPages.size(dialog).y);
	}
}
