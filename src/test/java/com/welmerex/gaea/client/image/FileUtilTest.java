package com.welmerex.gaea.client.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private String root;

	@Before
	public void setUp() {
		GaeaMain.setAppContext(RuntimeEnvironment.getApplication());
		root = storage.getRoot().getPath() + "/";
		GlobalConfig.fileRootPath = root;
	}

	@Test
	public void textIsWrittenReadCopiedAndDeletedWithItsFolder() {
		assertTrue(FileUtil.writeFile("sys:data/tmp/a/b/note.txt", "中文 text\r\nline 2"));
		assertEquals("中文 text\r\nline 2", FileUtil.readText(root + "data/tmp/a/b/note.txt"));
		assertTrue(FileUtil.copyFile("sys:data/tmp/a/b/note.txt", "sys:data/tmp/copy/note.txt"));
		assertEquals("中文 text\r\nline 2", FileUtil.readText("sys:data/tmp/copy/note.txt"));
		// the shipped assets are read through the same calls
		assertTrue(FileUtil.readText("assets:/data/sys/setting.xml").contains("<setting>"));

		assertTrue(FileUtil.deleteFile("sys:data/tmp/a"));
		assertFalse(new File(root + "data/tmp/a").exists());
		assertNull(FileUtil.readText("sys:data/tmp/a/b/note.txt"));
		assertTrue(new File(root + "data/tmp/copy/note.txt").isFile());
	}

	/** A folder zipped and unzipped again (also with a password, as page scripts do) is the same. */
	@Test
	public void zippedFolderUnzipsToTheSameFiles() {
		FileUtil.writeFile(root + "src/page/index.xhtml", "<html>首页</html>");
		FileUtil.writeFile(root + "src/config.xml", "<config/>");

		assertEquals(0, FileUtil.zipFolder(root + "src", root + "plain.zip", null));
		assertEquals(0, FileUtil.unzipFile(root + "plain.zip", root + "out1", null));
		assertEquals("<html>首页</html>", FileUtil.readText(root + "out1/page/index.xhtml"));
		assertEquals("<config/>", FileUtil.readText(root + "out1/config.xml"));

		assertEquals(0, FileUtil.zipFolder(root + "src", root + "sealed.zip", "s3cret"));
		assertEquals(3, FileUtil.unzipFile(root + "sealed.zip", root + "out2", "wrong"));
		assertEquals(0, FileUtil.unzipFile(root + "sealed.zip", root + "out3", "s3cret"));
		assertEquals("<html>首页</html>", FileUtil.readText(root + "out3/page/index.xhtml"));

		assertEquals(1, FileUtil.zipFolder(root + "missing", root + "none.zip", null));
		assertEquals(1, FileUtil.unzipFile(root + "none.zip", root + "out4", null));
	}

	/** A preloaded app zip is installed into apps/ only when it is newer than the installed copy. */
	@Test
	public void preloadedAppIsInstalledOnlyWhenNewer() {
		String apps = root + "apps/";
		HashMap versions = new HashMap();
		assertEquals(1, FileUtil.unzip(appZip("v12", "1.2", "one"), apps, versions));
		assertEquals("one", FileUtil.readText(apps + "crm/page/index.xhtml"));

		assertEquals(0, FileUtil.unzip(appZip("v11", "1.1", "older"), apps, versions));
		assertEquals(0, FileUtil.unzip(appZip("v12b", "1.2", "same"), apps, versions));
		assertEquals("one", FileUtil.readText(apps + "crm/page/index.xhtml"));

		assertEquals(1, FileUtil.unzip(appZip("v110", "1.10", "newer"), apps, versions));
		assertEquals("newer", FileUtil.readText(apps + "crm/page/index.xhtml"));

		// a version listed in setting.xml's preloadapp is taken before the zip's own
		versions.put("crm", "1.9");
		assertEquals(0, FileUtil.unzip(appZip("v20", "2.0", "listed"), apps, versions));
		assertEquals("newer", FileUtil.readText(apps + "crm/page/index.xhtml"));
	}

	/** build/<name>/crm.zip holding crm/config.xml (with the version) and crm/page/index.xhtml. */
	private String appZip(String name, String version, String page) {
		String dir = root + "build/" + name + "/";
		FileUtil.writeFile(dir + "tree/crm/config.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<config><appid>crm</appid><version>" + version
						+ "</version></config>");
		FileUtil.writeFile(dir + "tree/crm/page/index.xhtml", page);
		assertEquals(0, FileUtil.zipFolder(dir + "tree", dir + "crm.zip", null));
		return dir + "crm.zip";
	}
}
