package com.welmerex.gaea.client.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.js.ScriptPage;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The logs the client keeps go to the gateway once it announces logupload. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

	@Rule
	public GatewayHarness gw = new GatewayHarness();

	/**
	 * A page script's error is kept in the error log; the first answer announcing logupload has it
	 * sent with ERRORLOGUPLOAD (deleted once taken) and turns on the log of the pages opened, which
	 * the next run sends with NORMALLOGUPLOAD.
	 */
	@Test
	public void announcedLogUploadSendsTheLogs() throws Exception {
		File errorLog = new File(AppUtils.joinPath("data", "emperrorlog_"));
		launch();
		assertFalse(ScriptPage.run("broken()"));
		assertTrue(errorLog.exists());
		gw.server.logUpload = "1";
		ScriptPage.run("request()");
		GatewayHarness.await("the error log taken", () -> !errorLog.exists());
		JSONObject sent = gw.server.logs.get(0);
		assertEquals("ERRORLOGUPLOAD", sent.getString("cmd"));
		assertTrue(sent.getString("log"), sent.getString("log").contains("index.xhtml\r\nLine: 3\r\nFunction: broken()\r\nReferenceError: \"missing\""));
		PageHarness.top().openLink(new HtmlAction("res:page/next.xhtml", "_self", "demo"), null, false, ScriptPage.host);
		GatewayHarness.await("the next page", () -> PageHarness.top().layoutName.endsWith("next.xhtml"));

		gw.restart(null);
		launch();
		gw.server.logUpload = "1";
		ScriptPage.run("request()");
		GatewayHarness.await("the page log", () -> gw.server.logs.size() > 0);
		sent = gw.server.logs.get(0);
		assertEquals("NORMALLOGUPLOAD", sent.getString("cmd"));
		assertTrue(sent.getString("log"), sent.getString("log").contains("next.xhtml"));
		assertFalse(sent.getString("log"), sent.getString("log").contains("index.xhtml"));
		assertNull(gw.server.last("ERRORLOGUPLOAD"));
	}

	// the engine started as the splash screen starts it, with its background service
	private void launch() throws Exception {
		GaeaMain.startBackgroundService(RuntimeEnvironment.getApplication());
		GatewayHarness.write(new File(gw.site, "hello.txt"), "Hello");
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml", ScriptPage.page("index", "function init(){}"
				+ " function broken(){ var a = 1;\n\n missing(); }"
				+ " function request(){ var a = new Ajax(); a.url = '" + gw.url("hello.txt") + "'; a.method = 'get'; a.send(); }", ""),
				"page/next.xhtml", ScriptPage.page("next", "function init(){}", ""));
		ScriptPage.host = PageHarness.launch("demo");
	}
}
