package com.welmerex.gaea.client.core.logic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.OpenFileCacheManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** openfile: links fetch a file through the gateway once and open it; later opens use the copy kept. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Intent started() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static int downloads(GatewayHarness gw) {
		int count = 0;
		synchronized (gw.server.requests) {
			for (int i = 0; i < gw.server.requests.size(); i++) {
				count += "DOWNLOAD".equals(gw.server.requests.get(i).cmd) ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void aRemoteFileIsDownloadedOnceAndOpened() throws Exception {
		GatewayHarness gw = new GatewayHarness(tmp.getRoot());
		try {
			GatewayHarness.write(new File(gw.site, "docs/report.txt"), "quarterly report");
			PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml", "<html><body>files</body></html>");
			GaeaAndroid host = PageHarness.launch("demo");
			HtmlPage page = PageHarness.top();
			HtmlAction link = new HtmlAction("openfile:" + gw.url("docs/report.txt"), "_blank", "demo");
			started();

			page.openLink(link, null, false, host);
			final Intent[] opened = new Intent[1];
			GatewayHarness.await("the file opened", () -> (opened[0] = started()) != null);
			assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
			String path = opened[0].getData().getPath();
			assertEquals("quarterly report", FileUtil.readText(path));
			assertEquals(1, downloads(gw));

			page.lastLink = null; // a link tapped again at once is taken once
			page.openLink(link, null, false, host);
			GatewayHarness.await("the file opened again", () -> (opened[0] = started()) != null);
			assertEquals(path, opened[0].getData().getPath());
			assertEquals(1, downloads(gw));
		} finally {
			gw.stop();
		}
	}

	/** With files kept for 7 days, the cache's cleanup at start keeps the files opened today. */
	@Test
	public void filesOpenedTodayStayThroughTheStartCleanup() throws Exception {
		GatewayHarness gw = new GatewayHarness(tmp.getRoot());
		try {
			PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml", "<html><body>files</body></html>");
			GaeaAndroid host = PageHarness.launch("demo");
			HtmlPage page = PageHarness.top();
			GlobalConfig.getSetting().saveCacheDays = "7 days";
			HtmlAction[] links = new HtmlAction[4];
			String[] paths = new String[links.length];
			started();
			for (int i = 0; i < links.length; i++) {
				GatewayHarness.write(new File(gw.site, "docs/f" + i + ".txt"), "file " + i);
				links[i] = new HtmlAction("openfile:" + gw.url("docs/f" + i + ".txt"), "_blank", "demo");
				page.openLink(links[i], null, false, host);
				final Intent[] opened = new Intent[1];
				GatewayHarness.await("file " + i + " opened", () -> (opened[0] = started()) != null);
				paths[i] = opened[0].getData().getPath();
			}

			OpenFileCacheManager.getInstance(RuntimeEnvironment.getApplication()).removeOrphanFiles();

			for (int i = 0; i < links.length; i++) {
				assertEquals("file " + i, FileUtil.readText(paths[i]));
				page.lastLink = null;
				page.openLink(links[i], null, false, host);
				final Intent[] opened = new Intent[1];
				GatewayHarness.await("file " + i + " opened again", () -> (opened[0] = started()) != null);
				assertEquals(paths[i], opened[0].getData().getPath());
			}
			assertEquals(links.length, downloads(gw));
		} finally {
			gw.stop();
		}
	}
}
