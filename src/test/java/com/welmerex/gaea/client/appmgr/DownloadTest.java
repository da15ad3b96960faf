package com.welmerex.gaea.client.appmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ToggleMessage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Gateway downloads (DOWNLOAD) into the download manager, paused and resumed with Range. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Rule
	public GatewayHarness gw = new GatewayHarness();

	/**
	 * A download stopped from the downloading list keeps its bytes; downloading it again asks for
	 * the rest (Range) and the file ends whole, listed as downloaded.
	 */
	@Test
	public void stoppedDownloadResumesWithRange() throws Exception {
		final byte[] data = new byte[50000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31 + i / 7);
		}
		GatewayHarness.write(new File(gw.site, "files/report.bin"), data);
		String script = "script:download.demo.@%#*utf-8.@%#*.@%#*report.bin.@%#*" + gw.url("files/report.bin") + ".@%#*";
		gw.desktop();

		gw.server.holdAfter(20000);
		AppUtils.runScript(script, GaeaMain.getAppContext());
		final File saved = new File(AppUtils.getRootPath() + "data/download/report.bin");
		GatewayHarness.await("first part", () -> saved.length() == 20000
				&& ClientManager.downloads.count(0) == 1 && ClientManager.downloads.get(0, 0).progress == 20000);
		EventDispatcher.getInstance().dispatch(3, new ToggleMessage(ClientManager.downloads.get(0, 0).requestId),
				GaeaMain.getAppContext());
		gw.server.release();

		AppUtils.runScript(script, GaeaMain.getAppContext());
		GatewayHarness.await("whole file", () -> ClientManager.downloads.count(1) == 1);
		assertEquals("bytes=20000-", gw.server.last("DOWNLOAD").headers.get("range"));
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		assertEquals(0, ClientManager.downloads.count(0));
		assertNull(ClientManager.getInstance(null).getRecord(gw.url("files/report.bin"), ClientManager.DOWNLOAD_TYPE_FILE));
	}

	/** A file the server does not have: its fault is shown and the download leaves the list. */
	@Test
	public void missingFileLeavesTheDownloadingList() throws Exception {
		gw.desktop();
		AppUtils.runScript("script:download.demo.@%#*utf-8.@%#*.@%#*gone.bin.@%#*" + gw.url("files/gone.bin") + ".@%#*",
				GaeaMain.getAppContext());
		GatewayHarness.await("fault", () -> gw.server.last("DOWNLOAD") != null && ClientManager.downloads.count(0) == 0);
		GatewayHarness.await("tip", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
				&& ((ConfirmDialog) ShadowDialog.getLatestDialog()).content.contains("Not found: " + gw.url("files/gone.bin")));
	}
}
