package com.welmerex.gaea.client.html.js;

import static com.welmerex.gaea.client.html.js.ScriptPage.await;
import static com.welmerex.gaea.client.html.js.ScriptPage.run;
import static com.welmerex.gaea.client.html.js.ScriptPage.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Rules the script host keeps for every page: errors stay in the script, timers die with their page. */
@RunWith(RobolectricTestRunner.class)
public class ScriptRulesTest {

	static final String MARK = "function mark(text){ document.getElementById('b').value = text; }";
	static final String BUTTON = "<input type=\"button\" id=\"b\" value=\"B\"/>";

	/**
	 * A script that fails (on load, in a link, in a timer) stops there: the page stays shown and
	 * runs later scripts, and a timer's error is told to the user.
	 */
	@Test
	public void scriptErrorsLeaveThePageRunning() throws Exception {
		HtmlPage page = ScriptPage.open(MARK + "function init(){ mark('started'); missing(); mark('never'); }", BUTTON);
		assertSame(page, PageHarness.top());
		assertEquals("started", value("b"));

		assertFalse(run("this is not script"));
		assertTrue(run("mark('still running')"));
		assertEquals("still running", value("b"));

		run("setTimeout(function(){ mark('timer ran'); null.x; }, 10)");
		await(() -> "timer ran".equals(value("b")) && ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		assertTrue(((ConfirmDialog) ShadowDialog.getLatestDialog()).content.contains("TypeError"));
		assertTrue(run("mark('after the timer')"));
		assertEquals("after the timer", value("b"));
	}

	/** Closing a page cancels its timers: its interval stops and no timer of it is left. */
	@Test
	public void closingAPageStopsItsTimers() throws Exception {
		ScriptPage.open(MARK + "function init(){}", BUTTON, "page/two.xhtml",
				ScriptPage.page("two", "var ticks = 0; function init(){ setInterval(function(){ ticks++; }, 10); setTimeout('ticks = -1', 5000); }", ""));
		HtmlPage first = PageHarness.top();
		run("open('res:page/two.xhtml')");
		await(() -> PageHarness.top() != first);
		JSWindowValue two = PageHarness.top().script.getWindowValue();
		await(() -> Context.toNumber(two.get("ticks", two)) > 2);
		assertEquals(2, two.getTimerMap().size());

		run("close()");
		await(() -> PageHarness.top() == first);
		ScriptPage.idle(100);
		assertNull(two.getTimerMap());
		double stopped = Context.toNumber(two.get("ticks", two));
		ScriptPage.idle(150);
		assertEquals(stopped, Context.toNumber(two.get("ticks", two)), 0);
	}
}
