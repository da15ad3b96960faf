package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragRefreshViewTest {

	/**
	 * Pulling the body down shows its refresh header, which asks to be released once pulled out
	 * past its height; let go there, it refreshes, shown above the content until its time is up,
	 * then it hides and its change script runs. Pulled out less, it slides back unrefreshed.
	 */
	@Test
	public void pullingTheBodyDownRefreshesIt() throws Exception {
		HtmlPage page = ViewPages.open("<dragrefresh id=\"r\" onchange=\"javascript:hit('refreshed')\" timeout=\"100\"/>"
				+ "<div id=\"c\">Content</div>");
		DragRefreshView header = (DragRefreshView) page.findElementByName("r");
		BodyView2 body = (BodyView2) header.getParentView();
		ViewElement content = page.findElementByName("c");
		int top = content.computeOffset().y;

		Fingers.down(160, 100);
		move(100, 140);
		assertEquals(PullState.State_Drag, header.state);
		assertTrue(content.computeOffset().y > top);
		move(140, 100 + header.viewHeight + 60);
		assertEquals(PullState.State_Release, header.state);
		Fingers.up(160, 100 + header.viewHeight + 60);
		assertEquals(PullState.State_Refresh, header.state);
		assertEquals(top + header.viewHeight, content.computeOffset().y);
		// the loading text is written in the gap above the content
		Bitmap bitmap = PageHarness.draw();
		int background = bitmap.getPixel(319, bitmap.getHeight() - 1);
		assertTrue(PageHarness.pixels(bitmap, new Rect2(0, top, 320, header.viewHeight), c -> c != background) > 100);

		assertTrue(ViewPages.frames(() -> header.state == PullState.State_None));
		assertEquals("refreshed", ViewPages.out(page));
		assertEquals(top, content.computeOffset().y);

		Fingers.down(160, 100);
		move(100, 150);
		Fingers.up(160, 150);
		assertEquals(PullState.State_None, header.state);
		assertEquals(top, content.computeOffset().y);
	}

	/** Moves the finger down from y0 to y1 in steps, drawing the page. */
	private static void move(int y0, int y1) {
		for (int y = y0 + 10; y <= y1; y += 10) {
			Fingers.move(160, y);
		}
		PageHarness.draw();
	}
}
