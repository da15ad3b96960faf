package com.welmerex.gaea.client.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Unit;
import com.welmerex.gaea.client.core.conn.LatestClientInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private Application app;

	private String root;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		GaeaMain.setAppContext(app);
		root = storage.getRoot().getPath() + "/";
		GlobalConfig.fileRootPath = root;
		GlobalConfig.getInstance().appId = "crm";
	}

	@Test
	public void resourceIdsByNameAreTheIdsOfRJava() {
		assertEquals(R.layout.exmobi_main, AppUtils.getResourceId(app, "R.layout.exmobi_main"));
		int id = AppUtils.getResourceId(app, "R.string.exmobi_projectname");
		assertEquals(R.string.exmobi_projectname, id);
		assertEquals(app.getString(id), AppUtils.getResString(app, "R.string.exmobi_projectname"));
		assertEquals(0, AppUtils.getResourceId(app, "R.layout.no_such_layout"));
		assertEquals(0, AppUtils.getResourceId(app, "exmobi_main"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dpFollowTheScreenDensity() {
		assertEquals(96, AppUtils.dp(48));
		assertEquals(48, AppUtils.pxToDp(96));
	}

	@Test
	public void clientUrlsResolveUnderTheStorageRoot() {
		assertEquals(root + "data/sys/setting.xml", AppUtils.toRealPath("sys:data/sys/setting.xml"));
		assertEquals(root + "apps/crm/page/a.xhtml", AppUtils.toRealPath("sys:\\apps\\crm\\page\\a.xhtml"));
		assertEquals(root + "apps/crm/page/a.xhtml", AppUtils.toRealPath("res:page/a.xhtml"));
		assertEquals("/mnt/sdcard/x.txt", AppUtils.toRealPath("file:/mnt/sdcard/x.txt"));
		assertEquals(root + "data/sys/setting.xml", AppUtils.joinPath("sys", "setting.xml"));
		assertEquals(root + "apps/crm/config.xml", AppUtils.getAppFilePath("crm", "config.xml"));
		// a page's relative link is taken from the page's folder
		assertEquals(root + "apps/crm/page/b.xhtml", AppUtils.resolveUrl("crm", "b.xhtml", "res:page/a.xhtml"));
		assertEquals(root + "apps/crm/img/c.png", AppUtils.resolveUrl("crm", "../img/c.png", "res:page/a.xhtml"));
		assertEquals("http://host/a", AppUtils.resolveUrl("crm", "http://host/a", "res:page/a.xhtml"));
		assertEquals("sys:apps/crm/a.xhtml", AppUtils.toUrlPath(root + "apps/crm/a.xhtml"));
	}

	/** The encoding of the registered user's values in setting.xml and in request headers. */
	@Test
	public void encodedTextDecodesBackAndPlainTextIsLeftAsItIs() {
		String text = "张三 <a&b> 13800138000";
		String encoded = AppUtils.encode(text);
		assertNotEquals(text, encoded);
		assertTrue(encoded.matches("[A-Za-z0-9+/=]+"));
		assertEquals(text, AppUtils.decodeText(encoded));
		assertEquals("", AppUtils.decodeText(AppUtils.encode("")));
		assertEquals("张三", AppUtils.decodeText("张三"));
		assertEquals("13800138000", AppUtils.decodeText("13800138000"));
	}

	/** QUERYLATESTCLIENT answers: JSON from interface version 2 on, XML before. */
	@Test
	public void latestClientAnswersParseInBothFormats() {
		LatestClientInfo json = new LatestClientInfo();
		assertTrue(AppUtils.parseLatestClient("2",
				"{\"valid\":\"true\",\"commandurl\":\"http://gw:8001/process/c\",\"version\":\"5.2.0\",\"lbsstatus\":\"0\"}",
				json));
		assertTrue(json.valid);
		assertEquals("http://gw:8001/process/c", json.commandUrl);
		assertEquals("5.2.0", json.version);
		assertEquals("0", json.lbsStatus);

		LatestClientInfo xml = new LatestClientInfo();
		assertTrue(AppUtils.parseLatestClient(null,
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><client><valid>false</valid><version>5.1</version></client>",
				xml));
		assertFalse(xml.valid);
		assertEquals("5.1", xml.version);

		assertFalse(AppUtils.parseLatestClient("2", "<client/>", new LatestClientInfo()));
	}

	@Test
	public void serverErrorDocumentsFillCodeAndTip() {
		StringBuffer code = new StringBuffer("-1");
		StringBuffer tip = new StringBuffer();
		StringBuffer content = new StringBuffer();
		StringBuffer stack = new StringBuffer();
		assertTrue(AppUtils.parseError("<fault><code>5013</code><tip>Please subscribe</tip><content>c</content></fault>",
				code, tip, content, stack));
		assertEquals("5013", code.toString());
		assertEquals("Please subscribe", tip.toString());
		assertEquals("c", content.toString());

		StringBuffer untouched = new StringBuffer("-1");
		assertFalse(AppUtils.parseError("<html><body>ok</body></html>", untouched, tip, content, stack));
		assertEquals("-1", untouched.toString());
	}

	/** An installed app's config.xml, as AppConfig.toXml writes it, reads back into the same fields. */
	@Test
	public void appConfigWrittenByToXmlLoadsBack() {
		AppConfig config = new AppConfig();
		config.appId = "crm";
		config.appName = "CRM";
		config.description = "Customers";
		config.version = "1.2.3";
		config.date = "2014-05-06";
		config.homepage = "res:page/index.xhtml";
		config.vendor = "Welmerex";
		config.vendorUrl = "http://vendor.example";
		config.email = "crm@vendor.example";
		config.theme = "blue";
		config.useClientV4 = true;
		config.unit = Unit.UNIT_PX;
		config.isDemo = true;
		config.landAccess = false;
		config.landOrientation = true;
		config.mainIcon = "res:icon/main.png";
		String path = AppUtils.getAppFilePath("crm", "config.xml");
		assertTrue(FileUtil.writeFile(path, config.toXml()));

		AppConfig read = AppUtils.loadAppConfig(path, app);
		assertEquals("crm", read.appId);
		assertEquals("CRM", read.appName);
		assertEquals("Customers", read.description);
		assertEquals("1.2.3", read.version);
		assertEquals("2014-05-06", read.date);
		assertEquals("res:page/index.xhtml", read.homepage);
		assertEquals("Welmerex", read.vendor);
		assertEquals("http://vendor.example", read.vendorUrl);
		assertEquals("crm@vendor.example", read.email);
		assertEquals("blue", read.theme);
		assertTrue(read.useClientV4);
		assertEquals(Unit.UNIT_PX, read.unit);
		assertTrue(read.isDemo);
		assertFalse(read.landAccess);
		assertTrue(read.landOrientation);
		assertEquals(root + "apps/crm/icon/main.png", read.mainIcon);
	}
}
