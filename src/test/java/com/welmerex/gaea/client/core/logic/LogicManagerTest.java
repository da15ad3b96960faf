package com.welmerex.gaea.client.core.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.AboutActivity;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.js.ScriptPage;
import com.welmerex.gaea.client.html.view.ViewElement;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The built-in commands of page links ("script:…", "tel:", "open:"…), run by module 2. */
@RunWith(RobolectricTestRunner.class)
public class LogicManagerTest {

	static final String BUTTON = "<input type=\"button\" id=\"b\" value=\"B\"/>";

	/** Follows a link of the page shown, as a tap on it does. */
	static void follow(String url) {
		PageHarness.top().openLink(new HtmlAction(url, "_blank", "demo"), null, false, ScriptPage.host);
		ShadowLooper.idleMainLooper();
	}

	static Intent started() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** script:gosetting and script:goabout open the settings and about screens. */
	@Test
	public void settingAndAboutCommandsOpenTheirScreens() throws Exception {
		ScriptPage.open("function init(){}", BUTTON);
		started();
		follow("script:gosetting");
		assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
		follow("script:goabout");
		assertEquals(AboutActivity.class.getName(), started().getComponent().getClassName());
	}

	/** tel: dials the number, browser: hands the address to the browser. */
	@Test
	public void telAndBrowserLinksStartTheirApps() throws Exception {
		ScriptPage.open("function init(){}", BUTTON);
		started();
		follow("tel:10086");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		follow("browser:http://example.com/news?id=7");
		Intent browse = started();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.com/news?id=7", browse.getDataString());
	}

	/** An open: link to a page file of the app opens that page through the data module. */
	@Test
	public void openLinkOpensALocalPage() throws Exception {
		HtmlPage first = ScriptPage.open("function init(){}", BUTTON, "page/two.xhtml",
				ScriptPage.page("two", "function init(){}", "<div id=\"second\">Two</div>"));
		ViewElement link = first.findElementByName("b");
		String url = link.resolveUrl("open:res:page/two.xhtml");
		assertEquals("open:" + new File(first.pageParam).getParent() + "/two.xhtml", url);
		follow(url);
		ScriptPage.await(() -> PageHarness.top().findElementByName("second") != null);
		assertEquals("demo", PageHarness.top().appId);
	}

	/** exit and srvmng.remove ask the user first; nothing is done until the user says yes. */
	@Test
	public void exitAndRemoveAskFirst() throws Exception {
		HtmlPage page = ScriptPage.open("function init(){}", BUTTON);
		follow("script:exit");
		ConfirmDialog exit = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertNotNull(exit);
		assertTrue(exit.isShowing());
		assertEquals(AlertType.ALERT_ASK, exit.alertType);
		assertEquals("Exit the client?", exit.content);
		assertEquals("Confirm", exit.title);
		assertEquals("script:exit_", ((HtmlAction) exit.actions.get(0)).url);
		assertTrue(GaeaMain.initialized);
		assertSame(page, PageHarness.top());

		follow("script:srvmng.remove?id=demo");
		ConfirmDialog remove = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals("Uninstall this app?", remove.content);
		assertEquals("script:srvmng.removeimmediate?id=demo", ((HtmlAction) remove.actions.get(0)).url);
		assertTrue(new File(new File(page.pageParam).getParentFile().getParentFile(), "config.xml").exists());
	}
}
