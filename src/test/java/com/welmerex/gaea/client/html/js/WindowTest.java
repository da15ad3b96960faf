package com.welmerex.gaea.client.html.js;

import static com.welmerex.gaea.client.html.js.ScriptPage.await;
import static com.welmerex.gaea.client.html.js.ScriptPage.run;
import static com.welmerex.gaea.client.html.js.ScriptPage.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The window functions a page script calls. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {

	static final String BUTTONS = "<input type=\"button\" id=\"b\" value=\"B\"/><input type=\"button\" id=\"c\" value=\"C\"/>";

	static ConfirmDialog dialog() {
		ShadowLooper.idleMainLooper();
		return (ConfirmDialog) ShadowDialog.getLatestDialog();
	}

	static int stackSize() {
		return ((PageStack) EventDispatcher.getInstance().getHandler(0)).currentPage().getPageStack().size();
	}

	/** alert(text) shows the text; alert(text, f) runs f when the user presses OK. */
	@Test
	public void alertShowsItsTextAndRunsItsFunctionOnOk() throws Exception {
		ScriptPage.open("function init(){ alert('Saved'); }", BUTTONS);
		ConfirmDialog saved = dialog();
		assertTrue(saved.isShowing());
		assertEquals("Saved", saved.content);

		run("alert('Sent', function(){ document.getElementById('b').value = 'acknowledged'; })");
		ConfirmDialog sent = dialog();
		assertNotSame(saved, sent);
		assertEquals("Sent", sent.content);
		assertEquals(AlertType.ALERT_INFO, sent.alertType);
		assertEquals("B", value("b"));
		sent.performOk();
		ShadowLooper.idleMainLooper();
		assertEquals("acknowledged", value("b"));
	}

	/**
	 * setTimeout runs its function (or text) once its delay has passed, setInterval until it is
	 * cleared; a cleared timeout never runs.
	 */
	@Test
	public void timersRunAfterTheirDelayUnlessCleared() throws Exception {
		ScriptPage.open("var ticks = 0, every; function init(){}"
				+ "function mark(id, text){ document.getElementById(id).value = text; }", BUTTONS);

		run("setTimeout(function(){ mark('b', 'later'); }, 20); var t = setTimeout(\"mark('c', 'cleared ran')\", 20); clearTimeout(t);");
		assertEquals("B", value("b"));
		await(() -> "later".equals(value("b")));
		ScriptPage.idle(150);
		assertEquals("C", value("c"));

		run("setTimeout(\"mark('c', 'text ran')\", 10)");
		await(() -> "text ran".equals(value("c")));

		// ticks already handed to the main thread when the interval is cleared still run
		run("every = setInterval(function(){ ticks++; mark('c', 'tick ' + ticks); if (ticks == 3) clearInterval(every); }, 10);");
		await(() -> value("c").startsWith("tick "));
		ScriptPage.idle(100);
		String stopped = value("c");
		ScriptPage.idle(150);
		assertEquals(stopped, value("c"));
	}

	/**
	 * open and openPage put the page they name on top of the app's page stack; the session values
	 * a page sets reach the pages it opens.
	 */
	@Test
	public void openAndOpenPageShowTheirPages() throws Exception {
		ScriptPage.open("function init(){ setStringSession('user', 'Ann'); setArraySession('ids', 'x', 'y'); }", BUTTONS,
				"page/two.xhtml", ScriptPage.page("two", "function init(){ var ids = getArraySession('ids');"
						+ " document.getElementById('s').value = [getStringSession('user'), ids.length, ids[1], getArraySession('none').length].join(); }",
						"<div id=\"second\">Two</div><input type=\"button\" id=\"s\" value=\"S\"/>"),
				"page/three.xhtml", ScriptPage.page("three", "function init(){}", "<div id=\"third\">Three</div>"));
		HtmlPage first = PageHarness.top();

		run("open('res:page/two.xhtml')");
		await(() -> PageHarness.top() != first);
		assertNotNull(PageHarness.top().findElementByName("second"));
		assertEquals(2, stackSize());
		assertEquals("Ann,2,y,0", value("s"));

		run("openPage('res:page/three.xhtml')");
		await(() -> PageHarness.top().findElementByName("third") != null);
		assertEquals(3, stackSize());
	}

	/** Values saved with savePageData/saveCtrlData come back when the page is opened again. */
	@Test
	public void savedPageDataComesBackAfterReopening() throws Exception {
		String script = "function init(){}"
				+ "function save(){ var b = document.getElementById('b'), c = document.getElementById('c');"
				+ " b.value = 'Ann'; c.value = 'Bob';"
				+ " b.value = savePageData('form') + ',' + isSavedPageData('form') + ',' + saveCtrlData('one', 'c');"
				+ " c.value = 'changed'; }";
		String named = "<input type=\"button\" id=\"b\" name=\"b\" value=\"B\"/><input type=\"button\" id=\"c\" name=\"c\" value=\"C\"/>";
		ScriptPage.open(script, named);
		run("save()");
		assertEquals("true,true,true", value("b"));

		run("open('res:page/index.xhtml')");
		await(() -> stackSize() == 2);
		assertEquals("B", value("b"));
		run("loadPageData('form')");
		assertEquals("Ann", value("b"));
		assertEquals("Bob", value("c"));
		run("document.getElementById('c').value = 'C2'; loadCtrlData('one', 'c')");
		assertEquals("Bob", value("c"));
		run("removeCtrlData('one', 'c'); removePageData('form'); document.getElementById('b').value = isSavedCtrlData('one', 'c') + ',' + isSavedPageData('form')");
		assertEquals("false,false", value("b"));
	}
}
