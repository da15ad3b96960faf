package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.welmerex.gaea.client.GatewayHarness;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.stubserver.gateway.GatewayServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A form (tag 140, DefaultImageHolder) submitted by its submit button posts its inputs'
 * values to its action through the gateway (FORMSUBMIT), and its onsuccess function gets the
 * server's answer; inputs that fail their validation keep the form from being sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormSubmitTest {

	@Rule
	public GatewayHarness gw = new GatewayHarness();

	@Before
	public void setUp() throws Exception {
		DefaultImageHolder.instance = null;
	}

	HtmlPage open(String form) throws Exception {
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><head><script><![CDATA[function done(r){ document.getElementById('out').value ="
				+ " r.status + ':' + (r.responseText.indexOf('value=\"bob\"') >= 0); }]]></script></head><body>"
				+ "<form id=\"f\" action=\"" + gw.url("login") + "\" onsuccess=\"done\">" + form
				+ "<input type=\"submit\" id=\"send\" value=\"Send\"/></form>"
				+ "<input type=\"button\" id=\"out\" value=\"-\"/><div id=\"blank\" style=\"height:40px\">.</div></body></html>");
		PageHarness.launch("demo");
		return PageHarness.top();
	}

	/** Types text into a text input through the editor ScreenView lays over it. */
	static void type(HtmlPage page, String id, String text) throws Exception {
		Taps.tap(page.findElementByName(id));
		GaeaMain.getInstance().primaryScreen.inputField.setText(text);
		Taps.tap(page.findElementByName("blank"));
	}

	@Test
	public void submitPostsTheInputsAndTheAnswerReachesOnsuccess() throws Exception {
		final HtmlPage page = open("<input type=\"text\" id=\"user\" name=\"user\" value=\"ann\"/>"
				+ "<input type=\"password\" name=\"pw\" value=\"secret\"/><input type=\"hidden\" name=\"h\" value=\"hv\"/>"
				+ "<input type=\"checkbox\" id=\"c1\" name=\"c1\" value=\"one\" checked=\"true\"/>"
				+ "<input type=\"checkbox\" id=\"c2\" name=\"c2\" value=\"two\"/>"
				+ "<input type=\"radio\" id=\"ra\" name=\"r\" value=\"a\"/><input type=\"radio\" name=\"r\" value=\"b\" checked=\"true\"/>"
				+ "<select name=\"s\"><option>Apple</option><option selected=\"true\">Banana</option></select>"
				+ "<textarea name=\"t\">hello</textarea><date type=\"date\" name=\"d\" value=\"2020-01-02\"/>"
				+ "<date type=\"time\" name=\"tm\" value=\"10:30\"/>"
				+ "<date type=\"range\" id=\"n\" name=\"n\" value=\"50\"/>"
				+ "<switch name=\"sw\" value=\"on\" checked=\"true\"/><input type=\"text\" name=\"x\" value=\"1\" disabled=\"true\"/>");
		type(page, "user", "bob");
		Taps.tap(page.findElementByName("c1"));
		Taps.tap(page.findElementByName("c2"));
		Taps.tap(page.findElementByName("ra"));
		int[] n = Taps.centre(page.findElementByName("n"));
		Taps.tap(n[0] * 2 - 4, n[1]);
		// the submit button is below the screen: the page is scrolled up to it
		Taps.drag(160, 440, 100);
		Taps.tap(page.findElementByName("send"));

		GatewayHarness.await("form submit", () -> gw.server.last("FORMSUBMIT") != null);
		GatewayServer.Request sent = gw.server.last("FORMSUBMIT");
		Map<String, String> expected = new LinkedHashMap<String, String>();
		String[] pairs = { "url", gw.url("login"), "appid", "demo", "user", "bob", "pw", "secret", "h", "hv",
				"c2", "two", "r", "a", "s", "Banana", "t", "hello", "d", "2020-01-02", "tm", "10:30", "n", "100",
				"sw", "on" };
		for (int i = 0; i < pairs.length; i += 2) {
			expected.put(pairs[i], pairs[i + 1]);
		}
		Map<String, String> fields = new LinkedHashMap<String, String>(sent.fields);
		fields.remove("method");
		fields.remove("charset");
		assertEquals(expected, fields);
		assertEquals("demo", sent.headers.get("appid"));

		final ButtonView out = (ButtonView) page.findElementByName("out");
		GatewayHarness.await("onsuccess", () -> !out.getValue().equals("-"));
		assertEquals("200:true", out.getValue());
	}

	/**
	 * A required input left empty, or a value that is not an e-mail address where one is asked
	 * for, stops the submit and opens that input's editor; once it is filled the form goes.
	 */
	@Test
	public void invalidInputsStopTheSubmit() throws Exception {
		HtmlPage page = open("<input type=\"text\" id=\"name\" name=\"name\" validate=\"required\"/>"
				+ "<input type=\"text\" id=\"mail\" name=\"mail\" value=\"nobody\" validate=\"email\"/>");
		Taps.tap(page.findElementByName("send"));
		ScreenView screen = GaeaMain.getInstance().primaryScreen;
		assertNull(DefaultImageHolder.instance);
		assertEquals(View.VISIBLE, screen.inputField.getVisibility());
		assertSame(page.findElementByName("name"), screen.activeWindow);

		type(page, "name", "Ann");
		Taps.tap(page.findElementByName("send"));

		assertNull(DefaultImageHolder.instance);
		assertSame(page.findElementByName("mail"), screen.activeWindow);

		type(page, "mail", "ann@example.com");
		Taps.tap(page.findElementByName("send"));
		GatewayHarness.await("form submit", () -> gw.server.last("FORMSUBMIT") != null);
		assertEquals("Ann", gw.server.last("FORMSUBMIT").fields.get("name"));
		assertEquals("ann@example.com", gw.server.last("FORMSUBMIT").fields.get("mail"));
		assertTrue(gw.server.requests.size() > 0);
	}

	/**
	 * A tap on a file input opens the file browser at its folder: the path above, a row for the
	 * sub-folder and each file, drawn. A tap on the sub-folder lists it in place; a tap on a file
	 * there gives the input that file and closes the browser, and the submit sends the file.
	 */
	@Test
	public void aFilePickedInTheBrowserIsSent() throws Exception {
		File dir = new File(AppUtils.getRootPath(), "docs");
		new File(dir, "sub").mkdirs();
		new File(dir, "a.txt").createNewFile();
		new File(dir, "b.txt").createNewFile();
		new File(dir, "sub/c.txt").createNewFile();
		Files.write(new File(dir, "sub/d.txt").toPath(), "dee".getBytes());
		HtmlPage page = open("<input type=\"file\" id=\"doc\" name=\"doc\" dir=\"" + dir.getPath() + "\"/>");
		FileInputElement input = (FileInputElement) page.findElementByName("doc");
		int empty = PageHarness.pixels(PageHarness.draw(), input, c -> Color.red(c) < 0x60);
		Taps.tap(input);
		HtmlPage browser = PageHarness.top();
		assertNotSame(page, browser);
		Bitmap screen = Bitmap.createBitmap(Taps.screen().getWidth(), Taps.screen().getHeight(), Bitmap.Config.ARGB_8888);
		Taps.screen().draw(new Canvas(screen));
		List<ViewElement> parts = ((BlockView) browser.rootView).getChildren();
		GridView3 path = (GridView3) ((BlockView) parts.get(parts.size() - 2)).getChildren().get(1);
		assertEquals(dir.getPath(), path.filePath);
		BlockView body = (BlockView) parts.get(parts.size() - 1);
		assertEquals("a.txt b.txt sub (2)", labels(body));
		for (Object row : body.getChildren()) {
			assertTrue(PageHarness.inked(screen, (ViewElement) row) > 20);
		}

		Taps.tap(row(body, "sub (2)"));
		assertEquals("c.txt d.txt", labels(body));
		assertEquals(new File(dir, "sub").getPath(), path.filePath);
		Taps.tap(row(body, "d.txt"));
		assertSame(page, PageHarness.top());
		assertEquals(new File(dir, "sub/d.txt").getPath(), input.getFileName());
		// the name is drawn in the input, dark on its light box
		assertTrue(PageHarness.pixels(PageHarness.draw(), input, c -> Color.red(c) < 0x60) > empty + 20);

		Taps.tap(page.findElementByName("send"));
		GatewayHarness.await("form submit", () -> gw.server.last("FORMSUBMIT") != null);
		Map<String, String> fields = gw.server.last("FORMSUBMIT").fields;
		assertEquals("d.txt", fields.get("doc.filename"));
		assertEquals("dee", fields.get("doc.data=3"));
	}

	private static String labels(BlockView rows) {
		TreeSet<String> names = new TreeSet<String>();
		for (Object row : rows.getChildren()) {
			names.add(((FrameSetView) row).getLabelText());
		}
		return String.join(" ", names);
	}

	private static ViewElement row(BlockView rows, String label) {
		for (Object row : rows.getChildren()) {
			if (((FrameSetView) row).getLabelText().equals(label)) {
				return (ViewElement) row;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/**
	 * Two photos of one size, the second given a tag by the page's script, reach the gateway each
	 * once, with its own file name, its tag and its bytes.
	 */
	@Test
	public void photosGoEachOnceWithTheirOwnNames() throws Exception {
		HtmlPage page = open("<photoupload id=\"up\" name=\"pics\"/>");
		PhotoUploadView upload = (PhotoUploadView) page.findElementByName("up");
		upload.ensureUploadDir();
		Files.write(new File(upload.getBaseDir(), "a.jpg").toPath(), "AAAA".getBytes());
		Files.write(new File(upload.getBaseDir(), "b.jpg").toPath(), "BBBB".getBytes());
		// as the album hands its folder back
		upload.reloadPhotos(false, upload.getBaseDir());
		page.openLink(new HtmlAction("javascript:document.getElementById('up').setDescribe(1, 'cat')", "_self", "demo"),
				null, false, GaeaMain.getAppContext());
		Taps.tap(page.findElementByName("send"));
		GatewayHarness.await("form submit", () -> gw.server.last("FORMSUBMIT") != null);
		List<String> files = new ArrayList<String>();
		for (String pair : new String(gw.server.last("FORMSUBMIT").body, "UTF-8").split("\0")) {
			if (pair.startsWith("pics")) {
				files.add(pair);
			}
		}
		assertEquals(List.of("pics.filename:a.jpg", "pics.data=4:AAAA", "pics.filename:b.jpg", "pics.description:cat",
				"pics.data=4:BBBB"), files);
	}
}
