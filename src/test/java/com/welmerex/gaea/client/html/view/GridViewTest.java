package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridViewTest {

	/** A grid puts its cells in rows of the given column count; a tap on a cell selects it and runs its link. */
	@Test
	public void gridPlacesCellsInRowsAndColumnsAndRunsTappedCell() throws Exception {
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			cells.append("<td text=\"Cell ").append(i).append("\" href=\"javascript:hit('cell").append(i).append("')\"/>");
		}
		HtmlPage page = ViewPages.open("<grid id=\"g\" columns=\"3\" layout=\"text\" style=\"spacing-h:6px;spacing-v:4px\">"
				+ cells + "</grid>");
		GridView2 grid = (GridView2) page.findElementByName("g");
		assertEquals(5, grid.cells.size());
		Rect2[] b = new Rect2[5];
		for (int i = 0; i < 5; i++) {
			b[i] = ((ViewState) grid.cells.get(i)).bounds;
		}
		int width = grid.resolveIntValue(0, null);
		// three to a row, the rows stacked with the vertical spacing between them
		assertEquals(b[0].y, b[2].y);
		assertEquals(b[0].x, b[3].x);
		assertEquals(b[1].x, b[4].x);
		assertEquals(b[0].y + b[0].height + grid.spacingV, b[3].y);
		assertEquals(b[0].x + b[0].width + grid.spacingH, b[1].x);
		// the last column takes the rest of the width
		assertEquals(width, b[2].x + b[2].width);
		assertEquals(2 * b[0].height + grid.spacingV, grid.resolveIntValue(1, null));
		// the captions are written, in the default colour without a theme
		assertTrue(PageHarness.inked(PageHarness.draw(), grid) > 100);

		Point3 at = grid.computeOffset();
		Fingers.tap(at.x + b[4].x + b[4].width / 2, at.y + b[4].y + b[4].height / 2);
		PageHarness.draw();
		assertEquals(4, grid.selectedIndex);
		assertEquals("cell4", ViewPages.out(page));
	}
}
