package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Charts (chart) drawn from the element's data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewTest {

	/** Heights (columns) or lengths (bars) of the runs of red pixels across the chart's box. */
	static ArrayList<Integer> redRuns(Bitmap bitmap, ViewElement v, boolean columns) {
		Point3 at = v.computeOffset();
		BlockView parent = (BlockView) v.getParentView();
		Point3 size = parent.getChildSize(parent.getChildren().indexOf(v));
		ArrayList<Integer> runs = new ArrayList<Integer>();
		int outer = columns ? size.x : size.y, inner = columns ? size.y : size.x;
		int best = 0;
		for (int i = 0; i <= outer; i++) {
			int count = 0;
			for (int j = 0; i < outer && j < inner; j++) {
				int c = columns ? bitmap.getPixel(at.x + i, at.y + j) : bitmap.getPixel(at.x + j, at.y + i);
				count += Color.red(c) > 0xe0 && Color.green(c) < 0x20 && Color.blue(c) < 0x20 ? 1 : 0;
			}
			if (count > 0) {
				best = Math.max(best, count);
			} else if (best > 0) {
				runs.add(best);
				best = 0;
			}
		}
		return runs;
	}

	@Test
	public void columnAndBarLengthsFollowTheValues() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("charts", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><chart id=\"c\" type=\"columnchart\" caption=\"a,b,c\" style=\"width:300px;height:180px\">"
						+ "<item name=\"s\" value=\"10,20,40\" style=\"color:#ff0000\"/></chart>"
						+ "<chart id=\"b\" type=\"barchart\" caption=\"a,b\" style=\"width:300px;height:150px\">"
						+ "<item name=\"s\" value=\"30,15\" style=\"color:#ff0000\"/></chart>"
						+ "</body></html>");
		PageHarness.launch("charts");
		HtmlPage page = PageHarness.top();
		assertTrue(page.findElementByName("c") instanceof ColumnChartView);
		Bitmap screen = PageHarness.draw();

		ArrayList<Integer> columns = redRuns(screen, page.findElementByName("c"), true);
		assertEquals(3, columns.size());
		assertEquals(columns.get(0) * 2, columns.get(1), 2);
		assertEquals(columns.get(0) * 4, columns.get(2), 3);
		ArrayList<Integer> bars = redRuns(screen, page.findElementByName("b"), false);
		assertEquals(2, bars.size());
		assertEquals(bars.get(1) * 2, bars.get(0), 2);
	}
}
