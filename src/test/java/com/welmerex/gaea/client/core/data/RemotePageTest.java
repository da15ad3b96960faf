package com.welmerex.gaea.client.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.KeyEvent;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ViewElement;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pages from the server: a link or a form action to an http URL goes through the data module
 * to the gateway (URLREQ, FORMSUBMIT) and the page the gateway answers opens on the page stack.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePageTest {

	@Rule
	public GatewayHarness gw = new GatewayHarness();

	/** A link to a page of the server opens that page, with its DOM, above the linking page. */
	@Test
	public void aLinkToTheServerOpensItsPage() throws Exception {
		GatewayHarness.write(new File(gw.site, "news/today.xhtml"), "<html id=\"today\"><head><title>Today</title>"
				+ "</head><body><div id=\"headline\">Rain at noon</div></body></html>");
		HtmlPage first = open("<a id=\"go\" href=\"" + gw.url("news/today.xhtml") + "\">News</a>");

		HtmlPage page = activate(first, "go");
		assertEquals(gw.url("news/today.xhtml"), gw.server.last("URLREQ").fields.get("url"));
		assertEquals("demo", gw.server.last("URLREQ").headers.get("appid"));
		assertEquals("Rain at noon", page.findElementByName("headline").elementSource.getChild(0)
				.getAttributes().getString(201, ""));
		assertEquals("demo", page.appId);
		assertEquals(2, ((PageStack) EventDispatcher.getInstance().getHandler(0)).currentPage().getPageStack().size());
	}

	/** A form posted to the server without script callbacks opens the server's answer as a page. */
	@Test
	public void aFormSentToTheServerOpensTheResultPage() throws Exception {
		HtmlPage first = open("<form id=\"f\" action=\"" + gw.url("login") + "\"><input type=\"text\" name=\"user\""
				+ " value=\"ann\"/><input type=\"submit\" id=\"send\" value=\"Send\"/></form>");

		HtmlPage result = activate(first, "send");
		assertEquals("ann", gw.server.last("FORMSUBMIT").fields.get("user"));
		// the stand-in answers with a page holding the fields it received
		assertEquals("ann", result.findElementByName("user").getAttrs().getString(201, ""));
		assertEquals(gw.url("login"), result.findElementByName("url").getAttrs().getString(201, ""));
	}

	private HtmlPage open(String body) throws Exception {
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><head><title>Home</title></head><body>" + body + "</body></html>");
		host = PageHarness.launch("demo");
		return PageHarness.top();
	}

	GaeaAndroid host;

	/** Presses the element's key (its click action) and waits for the page that opens. */
	private HtmlPage activate(final HtmlPage page, String id) throws Exception {
		ViewElement element = page.findElementByName(id);
		element.onKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, host);
		GatewayHarness.await("the server's page", () -> {
			PageHarness.draw();
			return PageHarness.top() != page;
		});
		assertNotSame(page, PageHarness.top());
		return PageHarness.top();
	}
}
