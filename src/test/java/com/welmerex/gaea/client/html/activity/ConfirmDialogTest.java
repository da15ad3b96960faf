package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.view.ButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

	static final String PAGE = "<html><head><script><![CDATA["
			+ "function ask(){ confirm('Delete the draft?', function(){ Document.getElementById('b').value = 'deleted'; },"
			+ " function(){ Document.getElementById('b').value = 'kept'; }); }"
			+ "]]></script></head><body onload=\"ask()\"><input type=\"button\" id=\"b\" value=\"asked\"/></body></html>";

	static ConfirmDialog open() throws Exception {
		Screens.startEngine();
		PageHarness.install("notes", "res:page/index.xhtml", "page/index.xhtml", PAGE);
		PageHarness.launch("notes");
		ConfirmDialog ask = Screens.confirm();
		assertEquals("Delete the draft?", ask.content);
		return ask;
	}

	static String button() {
		return ((ButtonView) PageHarness.top().findElementByName("b")).getValue();
	}

	/** A page's confirm box runs the page's OK function when OK is pressed. */
	@Test
	public void okRunsTheOkFunction() throws Exception {
		ConfirmDialog ask = open();
		Screens.tap(ask, true);
		assertFalse(ask.isShowing());
		assertEquals("deleted", button());
	}

	/** ... and its cancel function when cancel is pressed. */
	@Test
	public void cancelRunsTheCancelFunction() throws Exception {
		ConfirmDialog ask = open();
		Screens.tap(ask, false);
		assertFalse(ask.isShowing());
		assertEquals("kept", button());
	}
}
