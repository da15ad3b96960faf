package com.welmerex.gaea.client.core.data;

import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.ScriptPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data module's local page request: a page file of the app read and handed to the page stack. */
@RunWith(RobolectricTestRunner.class)
public class LocalPageRequestTest {

	/** The page opened gets the parameters of its link, and its file names the page's saved data. */
	@Test
	public void aLocalPageGetsItsLinkParameters() throws Exception {
		HtmlPage first = ScriptPage.open("function init(){}", "",
				"page/two.xhtml", ScriptPage.page("two", "function init(){ document.getElementById('b').value ="
						+ " [getParameter('who'), getParameter('n'), getParameter('none')].join('|'); }",
						"<input type=\"button\" id=\"b\" value=\"B\"/>"));
		ScriptPage.run("open('res:page/two.xhtml', false, false, '', 'who=Ann&n=2')");
		ScriptPage.await(() -> PageHarness.top() != first);
		HtmlPage two = PageHarness.top();
		assertEquals("Ann|2|", ScriptPage.value("b"));
		assertEquals("demo", two.appId);
		assertEquals(first.layoutName.replace("index.xhtml", "two.xhtml"), two.layoutName);
	}
}
