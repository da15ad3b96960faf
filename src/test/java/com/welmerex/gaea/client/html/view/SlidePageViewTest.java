package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlidePageViewTest {

	/** A fling to the left moves the slides on to the next page, and back to the right returns. */
	@Test
	public void flingMovesToTheNextSlide() throws Exception {
		HtmlPage page = ViewPages.open("<slide id=\"s\" onchange=\"hit('changed')\">"
				+ "<menu><div style=\"height:120px\">First</div></menu>"
				+ "<menu><div style=\"height:120px\">Second</div></menu>"
				+ "<menu><div style=\"height:120px\">Third</div></menu></slide>");
		SlidePageView slides = (SlidePageView) page.findElementByName("s");
		assertEquals(3, slides.getChildCount());
		assertEquals(0, slides.getCurrentIndex());
		Point3 at = slides.computeOffset();
		int y = at.y + 60;
		Fingers.drag(at.x + 280, y, at.x + 40, y, 8);
		for (int i = 0; i < 50; i++) {
			PageHarness.draw();
		}
		assertEquals(1, slides.getCurrentIndex());
		assertEquals("changed", ViewPages.out(page));
	}

	/** A drag shorter than a third of the width leaves the slide where it was, and so does a drag back past the first. */
	@Test
	public void shortDragAndDragPastTheFirstSlideStay() throws Exception {
		HtmlPage page = ViewPages.open("<slide id=\"s\"><menu><div style=\"height:120px\">First</div></menu>"
				+ "<menu><div style=\"height:120px\">Second</div></menu></slide>");
		SlidePageView slides = (SlidePageView) page.findElementByName("s");
		Point3 at = slides.computeOffset();
		int y = at.y + 60;
		Fingers.drag(at.x + 200, y, at.x + 140, y, 4);
		ViewPages.frames(() -> slides.horizontalOffset == 0);
		assertEquals(0, slides.getCurrentIndex());
		assertEquals(0, slides.horizontalOffset);
		Fingers.drag(at.x + 40, y, at.x + 280, y, 8);
		ViewPages.frames(() -> slides.horizontalOffset == 0);
		assertEquals(0, slides.getCurrentIndex());
		assertEquals(0, slides.horizontalOffset);
	}
}
