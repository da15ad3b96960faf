package com.welmerex.gaea.client.html.js;

import static com.welmerex.gaea.client.html.js.ScriptPage.run;
import static com.welmerex.gaea.client.html.js.ScriptPage.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.view.ButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The script's document object. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	/**
	 * getElementById hands the script one wrapper per element (null for an unknown id), and its
	 * members change the element the user sees.
	 */
	@Test
	public void getElementByIdHandsTheScriptTheElement() throws Exception {
		ScriptPage.open("function init(){}", "<input type=\"button\" id=\"b\" value=\"Send\"/>");
		run("var b = document.getElementById('b'); b.disabled = true; b.onclick = 'go()';"
				+ " b.value = [b.id, b.value, document.getElementById('b') === b, document.getElementById('none'), b.disabled, b.onclick].join()");
		ButtonView button = (ButtonView) PageHarness.top().findElementByName("b");
		assertEquals("b,Send,true,,true,go()", value("b"));
		assertTrue(button.isDisabled());
	}
}
