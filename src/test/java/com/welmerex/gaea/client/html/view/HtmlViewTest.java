package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The embedded web page (webview): a WebView loads its URL, sits in the element's box and bridges to the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlViewTest {

	@Test
	public void webViewLoadsItsUrlInItsBoxAndBridgesToThePage() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("web", "res:page/index.xhtml", "page/index.xhtml",
				"<html><head><script><![CDATA[function mark(v){ document.getElementById('b').value = v; }]]></script></head>"
						+ "<body><input type=\"button\" id=\"b\" value=\"x\"/>"
						+ "<webview id=\"w\" ajaxurl=\"http://127.0.0.1:9/news.html\" style=\"height:200px\"/></body></html>");
		PageHarness.launch("web");
		HtmlPage page = PageHarness.top();
		HtmlView web = (HtmlView) page.findElementByName("w");
		PageHarness.draw();
		ShadowLooper.idleMainLooper();

		ShadowWebView shadow = shadowOf(web.m_webView);
		assertEquals("http://127.0.0.1:9/news.html", shadow.getLastLoadedUrl());
		Point3 at = web.computeOffset();
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) web.m_webView.getLayoutParams();
		assertNotNull(web.m_webView.getParent());
		assertEquals(at.y, lp.y);
		assertEquals(200, lp.height);

		// the web page's script calls nativePage.executeScript: it runs in the page's script
		Object bridge = shadow.getJavascriptInterface("nativePage");
		((JsScriptBridge) bridge).executeScript("mark('from web')");
		ShadowLooper.idleMainLooper();
		assertEquals("from web", ((ButtonView) page.findElementByName("b")).getValue());
		assertTrue(shadow.getJavascriptInterface("browser") instanceof UrlLoader);

		// the web page asks the page's script for a value (NativeBridge.callRetStr) and waits: the
		// script's function gets the view and answers through it
		page.script.parseScript("function greet(view, id, name){ view.bridgeReturnStr(id, 'hello ' + name); }", false);
		final ReturnValueBridge ask = (ReturnValueBridge) shadow.getJavascriptInterface("NativeBridge");
		final String[] answer = new String[1];
		Thread asking = new Thread(() -> answer[0] = ask.callRetStr("greet", 7, "Ann", null, null, null, null, null, null));
		asking.start();
		while (asking.isAlive()) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertEquals("hello Ann", answer[0]);
	}
}
