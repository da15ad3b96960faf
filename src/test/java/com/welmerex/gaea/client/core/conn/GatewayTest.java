package com.welmerex.gaea.client.core.conn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.view.ImgElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.stubserver.gateway.GatewayServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Gateway commands a running app relies on (URLREQ, AJAXREQ, QUERYLATESTCLIENT, faults, the
 * session cookie) and a direct request to a URL (command 107).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

	@Rule
	public GatewayHarness gw = new GatewayHarness();

	/**
	 * An image of a page comes from the server through the gateway (URLREQ) into the image
	 * cache; a "directurl:" image is fetched from its URL directly (GET, browser User-Agent).
	 */
	@Test
	public void pageImagesThroughGatewayAndDirect() throws Exception {
		byte[] png = png(0xff00ff00);
		byte[] png2 = png(0xff0000ff);
		GatewayHarness.write(new File(gw.site, "img/logo.png"), png);
		GatewayHarness.write(new File(gw.site, "img/direct.png"), png2);
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><head><title>Home</title></head><body><img id=\"pic\" src=\"" + gw.url("img/logo.png")
				+ "\" style=\"width:40px;height:40px\"/><img id=\"pic2\" src=\"directurl:" + gw.url("img/direct.png")
				+ "\" style=\"width:40px;height:40px\"/></body></html>");
		PageHarness.launch("demo");
		final ImgElement img = (ImgElement) PageHarness.top().findElementByName("pic");
		final ImgElement img2 = (ImgElement) PageHarness.top().findElementByName("pic2");
		GatewayHarness.await("images", () -> {
			PageHarness.draw();
			return img.imageSrc.startsWith(BaseEvent.imageCacheRoot) && img2.imageSrc.startsWith(BaseEvent.imageCacheRoot);
		});
		assertArrayEquals(png, Files.readAllBytes(new File(img.imageSrc).toPath()));
		assertArrayEquals(png2, Files.readAllBytes(new File(img2.imageSrc).toPath()));
		assertEquals(gw.url("img/logo.png"), gw.server.last("URLREQ").fields.get("url"));
		GatewayServer.Request direct = null;
		for (GatewayServer.Request r : gw.server.requests) {
			if (r.path.equals("/img/direct.png")) {
				direct = r;
			}
		}
		assertEquals("GET", direct.method);
		assertNull(direct.headers.get("cmd"));
		assertTrue(direct.headers.get("user-agent").startsWith("Mozilla/5.0"));
	}

	/**
	 * Before its first request the client asks for the latest client (QUERYLATESTCLIENT): the
	 * server's addresses go into the settings, a newer version is offered as an update, and the
	 * session cookie the server sets goes with the requests that follow.
	 */
	@Test
	public void latestClientQueryAndSessionCookie() throws Exception {
		gw.restart("9.9.9");
		gw.desktop();
		AppUtils.runScript("script:srvmng.list", GaeaMain.getAppContext());
		GatewayHarness.await("update offer", () -> dialog("script:gogaeaupdate") != null);
		assertEquals("script:gogaeaupdate.@%#*9.9.9", dialog("script:gogaeaupdate").functionName);
		assertEquals("http://127.0.0.1:" + gw.server.port() + "/process/c", GlobalConfig.getSetting().commandUrl);

		GatewayHarness.await("app list", () -> gw.server.last("GETAPPLIST") != null);
		String session = gw.server.sessions.get(0);
		assertEquals(session, gw.server.last("GETAPPLIST").headers.get("cookie"));
		assertEquals(session, GlobalConfig.getInstance().cookie);
	}

	/** A command the server refuses comes back as a fault, whose tip and code the client shows. */
	@Test
	public void faultShowsTheServersTip() throws Exception {
		gw.desktop();
		AppUtils.runScript("script:srvmng.setup?id=ghost.@%#*1.0.0", GaeaMain.getAppContext());
		GatewayHarness.await("error tip", () -> dialog("No app ghost") != null);
		assertTrue(dialog("No app ghost").content.contains("4004"));
		assertFalse(new File(AppUtils.getAppFilePath("ghost", "config.xml")).exists());
	}

	/** The shown page blocks with an ajax url get their content through the gateway (AJAXREQ, AjaxManager) once the page starts. */
	@Test
	public void ajaxBlocksAreFilledThroughTheGateway() throws Exception {
		GatewayHarness.write(new File(gw.site, "frag/news.xhtml"), "<div id=\"headline\">Rain</div>");
		GatewayHarness.write(new File(gw.site, "frag/sport.xhtml"), "<div id=\"score\">2:1</div>");
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><head><title>Home</title></head><body><page id=\"blk\" show=\"true\" ajaxurl=\"" + gw.url("frag/news.xhtml")
				+ "\"></page><page id=\"blk2\" show=\"true\" ajaxurl=\"" + gw.url("frag/sport.xhtml") + "\"></page></body></html>");
		PageHarness.launch("demo");
		final HtmlPage page = PageHarness.top();
		GatewayHarness.await("ajax content", () -> page.findElementByName("headline") != null && page.findElementByName("score") != null);
	}

	/** The last alert shown whose text or action holds the words. */
	private static ConfirmDialog dialog(String words) {
		ConfirmDialog found = null;
		for (Object d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ConfirmDialog && (((ConfirmDialog) d).content.contains(words)
					|| String.valueOf(((ConfirmDialog) d).functionName).contains(words))) {
				found = (ConfirmDialog) d;
			}
		}
		return found;
	}

	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
