package com.welmerex.gaea.client.core.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.dom.HtmlAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageNavigationTest {

	static String page(String id, String body) {
		return "<html id=\"" + id + "\"><head><title>" + id + "</title></head><body>" + body + "</body></html>";
	}

	/**
	 * res: links open the app's pages: "_blank" on top of the current one, which back returns
	 * to, "_self" in its place; a link to a missing file tells the user and opens nothing.
	 */
	@Test
	public void resLinksOpenPagesAndBackReturns() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/one.xhtml",
				"page/one.xhtml", page("one", "<div id=\"first\">One</div>"),
				"page/two.xhtml", page("two", "<div id=\"second\">Two</div>"));
		GaeaAndroid host = PageHarness.launch("demo");
		HtmlPage first = PageHarness.top();
		PageStack2 app = ((PageStack) EventDispatcher.getInstance().getHandler(0)).currentPage();

		assertFalse(first.openLink(new HtmlAction("res:page/none.xhtml", "_blank", "demo"), null, false, host));
		ShadowLooper.idleMainLooper();
		assertEquals(host.getString(R.string.exmobi_res_msg_linkfilenotexist), ((ConfirmDialog) ShadowDialog.getLatestDialog()).content);
		assertSame(first, PageHarness.top());

		assertTrue(first.openLink(new HtmlAction("res:page/two.xhtml", "_blank", "demo"), null, false, host));
		PageHarness.draw();
		HtmlPage second = PageHarness.top();
		assertNotSame(first, second);
		assertNotNull(second.findElementByName("second"));
		assertEquals(2, app.getPageStack().size());

		GaeaMain.lastTimestamp = 0; // keys are taken at most once a second
		host.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		PageHarness.draw();
		assertSame(first, PageHarness.top());
		assertEquals(1, app.getPageStack().size());

		assertTrue(first.openLink(new HtmlAction("res:page/two.xhtml", "_self", "demo"), null, false, host));
		PageHarness.draw();
		assertNotNull(PageHarness.top().findElementByName("second"));
		assertEquals(1, app.getPageStack().size());
	}

	/** A home page with no markup root is not shown: the host tells the user and closes. */
	@Test
	public void pageWithoutMarkupShowsTheMarkupError() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("bad", "res:page/bad.xhtml", "page/bad.xhtml", "page text with no markup");
		GaeaAndroid host = PageHarness.launch("bad");
		ShadowLooper.idleMainLooper();

		String text = host.getString(R.string.exmobi_add_xml_error);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(text, dialog.content);
		assertTrue(host.isFinishing());
		assertEquals(0, ((PageStack) EventDispatcher.getInstance().getHandler(0)).getPageStack().size());
	}
}
