package com.welmerex.gaea.client.html.js;

import static com.welmerex.gaea.client.html.js.ScriptPage.await;
import static com.welmerex.gaea.client.html.js.ScriptPage.run;
import static com.welmerex.gaea.client.html.js.ScriptPage.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.html.view.ProgressDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The classes JScript registers, used from a page script. */
@RunWith(RobolectricTestRunner.class)
public class ScriptClassesTest {

	static final String BUTTON = "<input type=\"button\" id=\"b\" value=\"B\"/>";
	static final String MARK = "function init(){} function mark(text){ document.getElementById('b').value = text; }";

	/**
	 * Scripts construct the registered classes by their script names; a progress bar shows its
	 * dialog and, once its timeout passes, Java calls the script's timeout function back.
	 */
	@Test
	public void progressBarShowsAndCallsTheScriptBackOnTimeout() throws Exception {
		ScriptPage.open(MARK, BUTTON);
		run("mark([new XMLDocument().objName, new XMLDocument().createElement('x') instanceof XMLElement, new HashMap() instanceof HashMap,"
				+ " typeof new Toast(), new ProgressBar().objName].join())");
		assertEquals("xmldocument,true,true,object,progressbar", value("b"));

		run("var bar = new ProgressBar(); bar.timeout = 30; bar.onTimeoutCallback = function(){ mark('timed out'); };"
				+ " bar.setMessage('Loading'); bar.show(true);");
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof ProgressDialog);
		assertTrue(shown.isShowing());
		await(() -> "timed out".equals(value("b")));
		assertFalse(shown.isShowing());
	}

	/** XMLDocument parses XML text and files of the app; scripts walk the elements. */
	@Test
	public void xmlDocumentParsesXmlForTheScript() throws Exception {
		ScriptPage.open(MARK, BUTTON, "data/list.xml", "<list><item id=\"f\" kind=\"file\">From file</item></list>");
		run("var doc = new XMLDocument(); doc.parseXmlText('<list><item id=\"a\" kind=\"x\">One</item><item id=\"b\">Two</item></list>');"
				+ " var root = doc.rootElement, items = doc.getElementsByName('item');"
				+ " mark([root.getName(), doc.getElementById('b').getText(), items.length, items[0].getAttribute('kind'),"
				+ " root.childNodes.length, root.childNodes[1].id].join())");
		assertEquals("list,Two,2,x,2,b", value("b"));
		run("mark([root.selectChildNodes('item').length, root.selectChildNode('item').id, root.selectChildNode('none')].join())");
		assertEquals("2,a,", value("b"));

		run("var f = new XMLDocument(); mark(f.parseXmlFile('res:data/list.xml') + ',' + f.getElementById('f').getText())");
		assertEquals("true,From file", value("b"));

		// a missing file or text that is no XML is reported, not taken for a document
		run("var g = new XMLDocument(); mark(g.parseXmlFile('res:data/none.xml') + ',' + g.parseXmlText('no xml here'))");
		assertEquals("false,false", value("b"));
	}

	/**
	 * A cache made while the page loads stores entries the script reads later; the window's
	 * BgLocationUtil hands on its methods (a setting without its addresses is refused).
	 */
	@Test
	public void cacheAndBgLocationUtilServeTheScript() throws Exception {
		ScriptPage.open(MARK.replace("function init(){}", "var cache; function init(){ cache = new JSCacheValue(); cache.setCache('k', 'v'); }"), BUTTON);
		run("mark([cache.getCache('k'), new JSCacheValue().getCache('none'), BgLocationUtil.setBgLocationUrl({})].join())");
		assertEquals("v,,false", value("b"));
	}

	/** On a page whose form has a prefix, a key set twice holds the last value once, and is removed. */
	@Test
	public void cacheKeyIsReplacedAndRemovedOnAPageWithAFormPrefix() throws Exception {
		ScriptPage.open(MARK, "<form id=\"f\" prefix=\"p_\"></form>" + BUTTON);
		run("var c = new JSCacheValue(); c.setCache('draft', 'a'); c.setCache('draft', 'b'); var rows = c.getCaches('draft');"
				+ " mark([rows.length, rows[0].value].join())");
		assertEquals("1,b", value("b"));
		run("c.remove('draft'); mark([c.getCache('draft'), c.getCaches('draft').length].join())");
		assertEquals(",0", value("b"));
	}

	/** A push's parameters reach the page it opens as parsed JSON (NativeJson). */
	@Test
	public void pushParametersReachTheScriptAsJson() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml", ScriptPage.page("index",
				"function init(){ var p = getPushParameters();"
						+ " document.getElementById('b').value = [p.title, p.count + 1, p.tags.length, p.tags[1], getPushParameter('title')].join(); }",
				BUTTON));
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(AppUtils.launchApp("demo", app, null, "{\"title\":\"Meeting\",\"count\":3,\"tags\":[\"a\",\"b\"]}"));
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(GaeaAndroid.class, intent).setup();
		PageHarness.draw();
		assertEquals("Meeting,4,2,b,Meeting", value("b"));
	}

	/** window.Util makes folders and zips and unzips files of the app, then calls the script back. */
	@Test
	public void utilZipsAndUnzipsAppFiles() throws Exception {
		ScriptPage.open(MARK, BUTTON, "data/notes/a.txt", "first note", "data/notes/sub/b.txt", "second note");
		File app = new File(AppUtils.getAppFilePath("demo", ""));

		run("Util.mkdirs('res:made/deep')");
		await(() -> new File(app, "made/deep").isDirectory());

		run("Util.zipFile('res:data/notes', 'res:out/notes.zip', '', function(r, path){"
				+ " Util.unzipFile('res:out/notes.zip', 'res:copy', '', function(r2, path2){ mark(r + ',' + r2); }); })");
		await(() -> !"B".equals(value("b")));
		assertEquals("0,0", value("b"));
		assertTrue(new File(app, "out/notes.zip").length() > 0);
		assertEquals("first note", FileUtil.readText(new File(app, "copy/a.txt").getPath()));
		assertEquals("second note", FileUtil.readText(new File(app, "copy/sub/b.txt").getPath()));
	}
}
