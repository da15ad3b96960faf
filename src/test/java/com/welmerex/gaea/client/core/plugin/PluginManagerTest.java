package com.welmerex.gaea.client.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.ScriptPage;
import com.welmerex.gaea.client.html.view.NativeComponentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Native plugin components (module 4), loaded by the type a page's nativecomponent names. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

	/**
	 * A nativecomponent whose type has a plugin (com.appplugin.demo) shows the plugin's view,
	 * built from the element's attributes and children; a type with no plugin shows nothing and
	 * the page opens all the same.
	 */
	@Test
	public void aPageShowsThePluginComponentItsTypeNames() throws Exception {
		HtmlPage page = ScriptPage.open("function init(){}",
				"<nativecomponent type=\"demo\" id=\"nc\" label=\"Hello\"><item name=\"a\"/><item name=\"b\"/></nativecomponent>"
						+ "<nativecomponent type=\"absent\" id=\"none\"/><div id=\"after\">after</div>");
		assertEquals(page, PageHarness.top());
		NativeComponentView nc = (NativeComponentView) page.findElementByName("nc");
		assertTrue(nc.nativeView instanceof TextView);
		assertEquals("Hello [itema, itemb] demo", ((TextView) nc.nativeView).getText().toString());
		PluginManager plugins = (PluginManager) EventDispatcher.getInstance().getHandler(4);
		assertTrue(plugins.compMap.containsKey("demo"));

		assertNull(((NativeComponentView) page.findElementByName("none")).nativeView);
		assertEquals(false, plugins.compMap.containsKey("absent"));
		assertTrue(page.findElementByName("after") != null);
	}
}
