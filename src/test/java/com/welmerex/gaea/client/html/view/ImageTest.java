package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Images on a page: a file of the app, a remote image kept in the image cache, an animated GIF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static boolean red(int c) {
		return Color.red(c) > 0xe0 && Color.green(c) < 0x20 && Color.blue(c) < 0x20;
	}

	static boolean blue(int c) {
		return Color.blue(c) > 0xe0 && Color.green(c) < 0x20 && Color.red(c) < 0x20;
	}

	static Point3 box(ViewElement v) {
		BlockView parent = (BlockView) v.getParentView();
		return parent.getChildSize(parent.getChildren().indexOf(v));
	}

	/** An image of the app folder is decoded, scaled to the width its style gives (keeping its ratio) and drawn. */
	@Test
	public void appImageIsScaledToItsBoxAndDrawn() throws Exception {
		PageHarness.startEngine();
		File app = PageHarness.install("pics", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><img id=\"i\" src=\"res:img/a.png\" style=\"width:120px\"/></body></html>");
		GatewayHarness.write(new File(app, "img/a.png"), ImageFixtures.png(40, 20, Color.RED));
		PageHarness.launch("pics");

		ImgElement img = (ImgElement) PageHarness.top().findElementByName("i");
		Bitmap screen = PageHarness.draw();
		assertEquals(40, img.image.getIntrinsicWidth());
		assertEquals(120, box(img).x);
		assertEquals(60, box(img).y);
		assertEquals(120 * 60, PageHarness.pixels(screen, img, ImageTest::red));
	}

	/**
	 * A remote image with cache="true" is fetched through the gateway, drawn, written to the image
	 * cache and recorded in ImgInfoCacheTab; after a restart the record keeps the file and the page
	 * shows it again without asking the server.
	 */
	@Test
	public void cachedRemoteImageIsRecordedAndFoundAgain() throws Exception {
		GatewayHarness gw = new GatewayHarness(tmp.getRoot());
		try {
			GatewayHarness.write(new File(gw.site, "pics/b.png"), ImageFixtures.png(30, 30, Color.BLUE));
			PageHarness.install("pics", "res:page/index.xhtml", "page/index.xhtml",
					"<html><body><img id=\"i\" src=\"" + gw.url("pics/b.png") + "\" cache=\"true\" style=\"width:60px;height:60px\"/></body></html>");
			PageHarness.launch("pics");
			final ImgElement img = (ImgElement) PageHarness.top().findElementByName("i");
			GatewayHarness.await("remote image", () -> {
				PageHarness.draw();
				return img.image != null;
			});
			assertEquals(1, urlRequests(gw));
			assertEquals(60 * 60, PageHarness.pixels(PageHarness.draw(), img, ImageTest::blue));

			ArrayList<String[]> rows = DataBaseManager.getInstance(GaeaMain.getAppContext()).getSystemDb()
					.query("select cachefilename from ImgInfoCacheTab where url = ?", new String[] { AppUtils.md5("b.png") });
			assertEquals(2, rows.size());
			String cached = rows.get(1)[0];
			assertTrue(cached.startsWith(BaseEvent.imageCacheRoot));
			assertTrue(new File(cached).isFile());

			PageHarness.startEngine();
			DataBaseManager.getInstance(GaeaMain.getAppContext());
			PageHarness.launch("pics");
			ImgElement again = (ImgElement) PageHarness.top().findElementByName("i");
			assertTrue(new File(cached).isFile());
			assertEquals(cached, again.imageSrc);
			assertEquals(60 * 60, PageHarness.pixels(PageHarness.draw(), again, ImageTest::blue));
			assertEquals(1, urlRequests(gw));
		} finally {
			gw.stop();
		}
	}

	static int urlRequests(GatewayHarness gw) {
		int count = 0;
		synchronized (gw.server.requests) {
			for (int i = 0; i < gw.server.requests.size(); i++) {
				count += "URLREQ".equals(gw.server.requests.get(i).cmd) ? 1 : 0;
			}
		}
		return count;
	}

	/**
	 * An inline data: image is decoded into the image cache and drawn; an image whose file is
	 * missing shows its errorsrc picture instead.
	 */
	@Test
	public void inlineImagesAndFallbackPictures() throws Exception {
		PageHarness.startEngine();
		String data = android.util.Base64.encodeToString(ImageFixtures.png(10, 10, Color.BLUE), android.util.Base64.NO_WRAP);
		File app = PageHarness.install("pics", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><img id=\"d\" src=\"data:image/png;base64," + data + "\" style=\"width:50px;height:50px\"/>"
						+ "<img id=\"f\" src=\"res:img/missing.png\" errorsrc=\"res:img/broken.png\" style=\"width:40px;height:40px\"/></body></html>");
		GatewayHarness.write(new File(app, "img/broken.png"), ImageFixtures.png(8, 8, Color.RED));
		PageHarness.launch("pics");
		Bitmap screen = PageHarness.draw();
		ImgElement inline = (ImgElement) PageHarness.top().findElementByName("d");
		ImgElement fallback = (ImgElement) PageHarness.top().findElementByName("f");
		assertEquals(50 * 50, PageHarness.pixels(screen, inline, ImageTest::blue));
		assertTrue(new File(inline.imageSrc).isFile());
		assertEquals(40 * 40, PageHarness.pixels(screen, fallback, ImageTest::red));
	}

	/** An animated GIF is decoded into its frames and the view steps through them. */
	@Test
	public void animatedGifStepsThroughItsFrames() throws Exception {
		PageHarness.startEngine();
		File app = PageHarness.install("pics", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><img id=\"g\" src=\"res:img/a.gif\" style=\"width:40px;height:40px\"/></body></html>");
		GatewayHarness.write(new File(app, "img/a.gif"), ImageFixtures.gif(20, 20,
				ImageFixtures.fill(20, 20, 0xffff0000), ImageFixtures.fill(20, 20, 0xff0000ff)));
		PageHarness.launch("pics");
		final GifImageElement gif = (GifImageElement) PageHarness.top().findElementByName("g");
		try {
			PageHarness.draw();
			assertNotNull(gif.gifDecoder);
			assertEquals(2, gif.gifDecoder.getFrameCount());
			final boolean[] seen = new boolean[2];
			GatewayHarness.await("both frames shown", () -> {
				Bitmap screen = PageHarness.draw();
				seen[0] |= PageHarness.pixels(screen, gif, ImageTest::red) == 40 * 40;
				seen[1] |= PageHarness.pixels(screen, gif, ImageTest::blue) == 40 * 40;
				return seen[0] && seen[1];
			});
		} finally {
			gif.cancelLoader();
		}
	}
}
