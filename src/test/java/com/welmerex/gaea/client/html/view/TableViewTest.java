package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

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
public class TableViewTest {

	/** A table lays its cells out in rows and columns; a tap on a link in a row's cell runs it. */
	@Test
	public void tableLaysOutCellsAndRunsTappedLink() throws Exception {
		HtmlPage page = ViewPages.open("<table id=\"t\" cellpadding=\"4\" cellspacing=\"2\">"
				+ "<tr><td id=\"a\">A</td><td id=\"b\"><div id=\"go\" href=\"javascript:hit('row1')\">Tap</div></td></tr>"
				+ "<tr><td id=\"c\">Longer text</td><td id=\"d\"><div style=\"height:60px\">Tall</div></td></tr>"
				+ "</table>");
		HtmlTableView table = (HtmlTableView) page.findElementByName("t");
		assertEquals(2, table.rowCount);
		assertEquals(2, table.columnCount);
		AlignedBlockView a = (AlignedBlockView) page.findElementByName("a");
		AlignedBlockView b = (AlignedBlockView) page.findElementByName("b");
		AlignedBlockView c = (AlignedBlockView) page.findElementByName("c");
		AlignedBlockView d = (AlignedBlockView) page.findElementByName("d");
		// a column shares its x and width, a row its y and height
		assertEquals(a.getPosition().x, c.getPosition().x);
		assertEquals(b.getPosition().x, d.getPosition().x);
		assertEquals(a.getContainerSize().x, c.getContainerSize().x);
		assertEquals(a.getPosition().y, b.getPosition().y);
		assertEquals(c.getContainerSize().y, d.getContainerSize().y);
		// the second column starts after the first plus both paddings and the spacing
		assertEquals(a.getPosition().x + a.getContainerSize().x + 2 * 4 + 2, b.getPosition().x);
		assertEquals(a.getPosition().y + a.getContainerSize().y + 2 * 4 + 2, c.getPosition().y);
		// the first column is as wide as its widest text, the second row as tall as its tall cell
		assertEquals(ViewPages.size(c.getChild(0)).x, a.getContainerSize().x);
		assertEquals(60, c.getContainerSize().y);

		Point3 at = table.computeOffset();
		Fingers.tap(at.x + b.getPosition().x + 5, at.y + b.getPosition().y + 5);
		assertEquals("row1", ViewPages.out(page));
	}

	/**
	 * A table wider than the screen follows a sideways drag and stops at its ends; a row with
	 * display:none takes no room.
	 */
	@Test
	public void wideTableScrollsSidewaysAndHiddenRowsTakeNoRoom() throws Exception {
		HtmlPage page = ViewPages.open("<table id=\"t\" cellpadding=\"4\" cellspacing=\"2\">"
				+ "<tr><td><div style=\"width:250px\">Wide one</div></td><td><div style=\"width:250px\">Wide two</div></td></tr>"
				+ "<tr style=\"display:none\"><td>hidden</td><td>row</td></tr>"
				+ "<tr><td id=\"last\">last</td><td>row</td></tr></table>");
		HtmlTableView table = (HtmlTableView) page.findElementByName("t");
		assertTrue(table.contentSize2.x > table.viewportSize.x);
		AlignedBlockView last = (AlignedBlockView) page.findElementByName("last");
		assertTrue(last.getPosition().y < 60);

		Point3 at = table.computeOffset();
		int y = at.y + 10;
		Fingers.drag(at.x + 250, y, at.x + 150, y, 5);
		assertTrue(table.scrollX < 0);
		// far past the right end: held at the last column
		Fingers.drag(at.x + 300, y, at.x + 10, y, 5);
		Fingers.drag(at.x + 300, y, at.x + 10, y, 5);
		assertEquals(table.viewportSize.x - table.contentSize2.x, table.scrollX);
		// and back past the left end: held at the first
		Fingers.drag(at.x + 10, y, at.x + 310, y, 5);
		Fingers.drag(at.x + 10, y, at.x + 310, y, 5);
		assertEquals(0, table.scrollX);
	}

	/**
	 * A row a script makes (a TableRow holding a TableCell) and inserts at 1 stands between the two
	 * rows, drawn with its cell's text, and the page finds the cell by its id.
	 */
	@Test
	public void rowMadeByAScriptIsInsertedAndDrawn() throws Exception {
		HtmlPage page = ViewPages.open("<table id=\"t\"><tr><td id=\"a\">A</td></tr><tr><td id=\"b\">B</td></tr></table>"
				+ "<input type=\"button\" id=\"add\" value=\"Add\" onclick=\"var r = new TableRow(); r.id = 'n1';"
				+ " var c = new TableCell(); c.id = 'n1a'; c.text = 'Nia'; r.addCell(c); document.getElementById('t').insertRow(r, 1);"
				+ " hit(document.getElementById('n1a').id)\"/>");
		ViewPages.tap(page.findElementByName("add"));
		assertEquals("n1a", ViewPages.out(page));
		HtmlTableView table = (HtmlTableView) page.findElementByName("t");
		assertEquals(3, table.rowCount);
		AlignedBlockView cell = (AlignedBlockView) page.findElementByName("n1a");
		assertTrue(((AlignedBlockView) page.findElementByName("a")).getPosition().y < cell.getPosition().y);
		assertTrue(cell.getPosition().y < ((AlignedBlockView) page.findElementByName("b")).getPosition().y);
		Point3 at = table.computeOffset();
		Bitmap screen = PageHarness.draw();
		int background = screen.getPixel(screen.getWidth() - 1, screen.getHeight() - 1);
		assertTrue(PageHarness.pixels(screen, new Rect2(at.x + cell.getPosition().x, at.y + cell.getPosition().y,
				cell.getContainerSize().x, cell.getContainerSize().y), c -> c != background) > 20);
	}
}
