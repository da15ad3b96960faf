package com.welmerex.gaea.client.html.view.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ListTaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListViewTest {

	/**
	 * A list makes one row per JSON row from its item template, bound to the row's values and
	 * stacked under the header and painted in its box, as the page's script adds them; a tap
	 * selects the row under it.
	 */
	@Test
	public void rowsAreMadeFromTheDataThroughTheTemplate() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml", "<html><head><script><![CDATA[function fill(){"
				+ " var lv = document.getElementById('lv'); lv.add({who: 'Ann'}); lv.add({who: 'Carla'}); lv.insert({who: 'Bob'}, 1); }"
				+ "]]></script></head><body onload=\"fill()\">"
				+ "<listview id=\"lv\"><div role=\"listheader\">People</div>"
				+ "<div role=\"listitem\"><input type=\"text\" name=\"who\" value=\"?\"/></div></listview>"
				+ "</body></html>");
		PageHarness.launch("demo");
		HtmlPage page = PageHarness.top();
		ListView2 list = (ListView2) page.findElementByName("lv");
		Bitmap drawn = PageHarness.draw();

		assertEquals(3, list.presenter.getItemCount());
		ListItemInfo first = list.items.get(0), second = list.items.get(1), third = list.items.get(2);
		// rows stack under the header, one template height each
		int header = list.headerView.resolveIntValue(1, null);
		assertTrue(header > 0 && first.bounds.height > 0);
		assertEquals(header, first.top);
		assertEquals(first.top + first.bounds.height, second.top);
		assertEquals(second.top + second.bounds.height, third.top);
		assertEquals(3 * first.bounds.height, list.presenter.getContentHeight());
		// the template was bound to each row in turn, the last drawn row last
		assertEquals("Carla", list.presenter.itemView.getChild(0).value);
		// each row's box holds its text field (the left half: the page's scroll bar runs at the right)
		int background = drawn.getPixel(drawn.getWidth() - 1, drawn.getHeight() - 1);
		for (ListItemInfo row : new ListItemInfo[] { first, second, third }) {
			Rect2 box = new Rect2(row.bounds.x, row.bounds.y, row.bounds.width / 2, row.bounds.height);
			assertTrue(PageHarness.pixels(drawn, box, c -> c != background) > box.width * box.height / 4);
		}

		ListTaps.tap(second.bounds.x + second.bounds.width / 2, second.bounds.y + second.bounds.height / 2);
		assertEquals(1, list.selectedIndex);
	}
}
