package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.preview.FilePreviewHelper;
import com.welmerex.stubserver.gateway.GatewayServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameSetViewTest {

	@Rule
	public GatewayHarness gw = new GatewayHarness();

	/** A file row opens its link, asks the server for a preview of its file, and opens the save-as page. */
	@Test
	public void fileRowActionsProduceTheirRequests() throws Exception {
		HtmlPage page = ViewPages.show("<hdiv id=\"open\" caption=\"Report.pdf\" href=\"javascript:hit('open')\"/>"
				+ "<hdiv id=\"preview\" caption=\"Preview\" type=\"preview\" url=\"docs/report.pdf\"/>"
				+ "<hdiv id=\"save\" caption=\"Save\" type=\"saveas\" url=\"docs/report.pdf\"/>");
		ViewPages.tap(page.findElementByName("open"));
		assertEquals("open", ViewPages.out(page));

		FrameSetView preview = (FrameSetView) page.findElementByName("preview");
		ViewPages.tap(preview);
		assertSame(preview, FilePreviewHelper.getInstance().owner);
		GatewayHarness.await("preview request", () -> request("docs/report.pdf") != null);
		assertEquals("/process/filepreview", request("docs/report.pdf").path);

		ViewPages.tap(page.findElementByName("save"));
		PageHarness.draw();
		assertNotSame(page, PageHarness.top());
	}

	private GatewayServer.Request request(String url) {
		synchronized (gw.server.requests) {
			for (GatewayServer.Request r : gw.server.requests) {
				if (url.equals(r.fields.get("url"))) {
					return r;
				}
			}
		}
		return null;
	}
}
