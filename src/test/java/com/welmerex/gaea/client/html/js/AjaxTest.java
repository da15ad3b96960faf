package com.welmerex.gaea.client.html.js;

import static com.welmerex.gaea.client.html.js.ScriptPage.await;
import static com.welmerex.gaea.client.html.js.ScriptPage.run;
import static com.welmerex.gaea.client.html.js.ScriptPage.value;
import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests page scripts make: Ajax and XMLHttpRequest through the gateway, the direct ones to their URL. */
@RunWith(RobolectricTestRunner.class)
public class AjaxTest {

	@Rule
	public GatewayHarness gw = new GatewayHarness();

	@Before
	public void open() throws Exception {
		GatewayHarness.write(new File(gw.site, "hello.txt"), "Hello there");
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml", ScriptPage.page("index", ScriptClassesTest.MARK
				+ " function show(r){ mark(r.status + ':' + r.responseText); }"
				+ " function ajax(url, method){ var a = new Ajax(); a.url = url; a.method = method; a.data = 'name=Ann&city=Rome';"
				+ " a.successFunction = show; a.failFunction = function(r){ mark('failed ' + r.status); }; a.send(); }"
				+ " function saved(r){ mark(r.downloadPath); }"
				+ " function direct(kind, url){ var d = new kind(); d.url = url; d.successFunction = 'show'; return d; }",
				ScriptClassesTest.BUTTON));
		ScriptPage.host = PageHarness.launch("demo");
	}

	/** Ajax posts its data through the gateway and hands the answer to its success function; a missing URL calls its fail function. */
	@Test
	public void ajaxCallsItsFunctionsWithTheAnswer() throws Exception {
		run("ajax('" + gw.url("form") + "', 'post')");
		await(() -> value("b").startsWith("200:"));
		assertEquals("name=Ann&city=Rome", gw.server.last("AJAXREQ").fields.get("content"));
		assertEquals(true, value("b").contains("value=\"name=Ann&amp;city=Rome\""));

		run("ajax('" + gw.url("missing.txt") + "', 'get')");
		await(() -> value("b").startsWith("failed"));
		assertEquals("failed 4004", value("b"));
	}

	/** XMLHttpRequest sends through the gateway and tells onreadystatechange when the answer is in. */
	@Test
	public void xmlHttpRequestReportsTheAnswer() throws Exception {
		run("var x = new XMLHttpRequest(); x.open('GET', '" + gw.url("hello.txt") + "');"
				+ " x.onreadystatechange = function(){ mark(x.readyState + ',' + x.status + ',' + x.responseText); }; x.send();");
		await(() -> !"B".equals(value("b")));
		assertEquals("4,200,Hello there", value("b"));
	}

	/** An XMLHttpRequest opened again sends only the body of its new send. */
	@Test
	public void reopenedXmlHttpRequestSendsOnlyTheNewBody() throws Exception {
		run("var r = new XMLHttpRequest(); var n = 0; r.onreadystatechange = function(){ n++; mark(n + ':' + r.status); };"
				+ " r.open('POST', '" + gw.url("form") + "'); r.send('a=1');");
		await(() -> value("b").startsWith("1:"));
		run("r.open('POST', '" + gw.url("form") + "'); r.send('b=2');");
		await(() -> value("b").startsWith("2:"));
		assertEquals("b=2", gw.server.last("AJAXREQ").fields.get("content"));
	}

	/** An empty file comes to XMLHttpRequest as status 200 with an empty text. */
	@Test
	public void xmlHttpRequestReportsAnEmptyAnswer() throws Exception {
		GatewayHarness.write(new File(gw.site, "empty.txt"), "");
		run("var x = new XMLHttpRequest(); x.open('GET', '" + gw.url("empty.txt") + "');"
				+ " x.onreadystatechange = function(){ mark(x.readyState + ',' + x.status + ',' + x.responseText); }; x.send();");
		await(() -> !"B".equals(value("b")));
		assertEquals("4,200,", value("b"));
	}

	/** The direct requests go to their URL itself: an ajax post, a form of fields, and a download into the given path. */
	@Test
	public void directRequestsGoToTheirUrl() throws Exception {
		run("var d = direct(DirectAjax, '" + gw.url("echo") + "'); d.data = 'a=1&b=2'; d.send();");
		await(() -> !"B".equals(value("b")));
		assertEquals("200:a=1&b=2", value("b"));

		run("var f = direct(DirectFormSubmit, '" + gw.url("form") + "'); f.addData('name', 'Ann'); f.addData('city', 'Rome'); f.send();");
		await(() -> value("b").contains("Rome"));
		assertEquals("200:name=Ann&city=Rome", value("b"));

		String target = AppUtils.getAppFilePath("demo", "got/hello.txt");
		run("var g = direct(DirectDownload, '" + gw.url("hello.txt") + "'); g.method = 'get'; g.downloadPath = '" + target
				+ "'; g.successFunction = 'saved'; g.send();");
		await(() -> value("b").equals(target));
		assertEquals("Hello there", FileUtil.readText(target));
	}
}
