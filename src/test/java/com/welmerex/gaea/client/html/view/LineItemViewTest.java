package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewConfiguration;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineItemViewTest {

	@Rule
	public GatewayHarness gw = new GatewayHarness();

	/**
	 * One- and two-line items show their captions in rows; a tap on a row opens its link, from the
	 * server or the page's own script.
	 */
	@Test
	public void lineItemsShowTheirCaptionsAndOpenTheirLinks() throws Exception {
		HtmlPage page = ViewPages.show("<listitem id=\"one\" type=\"oneline\" caption=\"Inbox\" href=\"javascript:hit('inbox')\"/>"
				+ "<listitem id=\"two\" type=\"twoline\" caption=\"Mail\" sndcaption=\"From Ann\" href=\"" + gw.url("mail.xhtml") + "\"/>");
		LineItemView one = (LineItemView) page.findElementByName("one");
		LineItemView two = (LineItemView) page.findElementByName("two");
		assertTrue(one instanceof CameraMenuView);
		assertTrue(two instanceof AttachPagerContainer);
		// the second line sits under the first, and the two-line row is the taller
		assertTrue(two.subtitleBounds.y >= two.titleBounds.y + two.titleBounds.height);
		assertTrue(two.titleBounds.height > 10 && two.subtitleBounds.height > 8);
		assertTrue(ViewPages.size(two).y >= ViewPages.size(one).y);

		ViewPages.tap(one);
		assertEquals("inbox", ViewPages.out(page));
		ViewPages.tap(two);
		GatewayHarness.await("mail page asked for", () -> gw.server.last("URLREQ") != null);
		assertEquals(gw.url("mail.xhtml"), gw.server.last("URLREQ").fields.get("url"));
	}

	/** Lifting the finger after a long press on a row does not open the row's link. */
	@Test
	public void releaseAfterALongPressOpensNoLink() throws Exception {
		HtmlPage page = ViewPages.show("<listitem id=\"one\" type=\"oneline\" caption=\"Inbox\" href=\"javascript:hit('inbox')\"/>");
		int[] c = ViewPages.centre(page.findElementByName("one"));
		Fingers.down(c[0], c[1]);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		Fingers.up(c[0], c[1]);
		assertEquals("none", ViewPages.out(page));
	}
}
