package com.welmerex.gaea.client.html.view.indexbar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexBarTest {

	/** Touching a letter on the side bar scrolls the list to that letter's first entry. */
	@Test
	public void touchingALetterScrollsToItsSection() throws Exception {
		StringBuilder groups = new StringBuilder();
		for (String letter : new String[] { "A", "B", "C", "D" }) {
			groups.append("<group index=\"").append(letter).append("\" text=\"").append(letter).append("\">");
			for (int i = 0; i < 6; i++) {
				groups.append("<item caption=\"").append(letter).append(" person ").append(i).append("\" sndcaption=\"555-0").append(i).append("\"/>");
			}
			groups.append("</group>");
		}
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml", "<html><body>"
				+ "<indexbar id=\"ib\" style=\"height:400px\">" + groups + "</indexbar></body></html>");
		PageHarness.launch("demo");
		HtmlPage page = PageHarness.top();
		IndexBarComponent bar = (IndexBarComponent) page.findElementByName("ib");
		assertEquals(24, bar.items.size());
		View root = bar.nativeView;
		View side = root.findViewById(AppUtils.getResourceId(root.getContext(), "R.id.exmobi_addressbooke_sidrbar"));
		ListView list = (ListView) root.findViewById(AppUtils.getResourceId(root.getContext(), "R.id.exmobi_addressbooke_country_lvcountry"));
		ShadowLooper.idleMainLooper();
		PageHarness.draw();
		assertEquals(0, list.getFirstVisiblePosition());

		// the third of four letters: C, whose first entry is the 13th
		float y = side.getHeight() * 2.5f / 4;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, side.getWidth() / 2f, y, 0);
		side.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, side.getWidth() / 2f, y, 0);
		side.dispatchTouchEvent(up);
		ShadowLooper.idleMainLooper();
		PageHarness.draw();
		assertEquals(12, list.getFirstVisiblePosition());
	}
}
