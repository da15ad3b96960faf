package com.welmerex.gaea.client.config.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.database.DataBaseManager;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientContextTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private Application app;

	/** The databases open after the settings are loaded (GlobalConfig.initialize). */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		GaeaMain.setAppContext(app);
		GlobalConfig.fileRootPath = storage.getRoot().getPath() + "/";
		GlobalConfig.initialized = false;
		AppInfo.init(app);
		GlobalConfig.getInstance().initialize(app, 0, false);
	}

	/**
	 * The system database gets its tables; an app's database (opened the way a page stack opens
	 * it) keeps its rows across close and reopen, and goes with the app.
	 */
	@Test
	public void appDatabaseKeepsRowsAcrossReopenAndIsRemovedWithTheApp() {
		DataBaseManager manager = new DataBaseManager(app);
		assertTrue(new File(storage.getRoot(), "data/db/system.db3").isFile());
		assertTrue(manager.getSystemDb().tableExists("DownloadRecordTab"));

		manager.loadUserDatabase("crm");
		File file = new File(storage.getRoot(), "data/db/crm.db3");
		assertTrue(file.isFile());
		ClientContext db = manager.getDatabase("crm");
		assertTrue(db.open("crm.db3", true, "", "", "crm"));
		assertFalse(db.tableExists("notes"));
		assertTrue(db.execSQL("create table notes(id integer, body text)"));
		assertTrue(db.execSQL("insert into notes values(?, ?)", new Object[] { 7, "it's <b>" }));
		assertFalse(db.execSQL("insert into nowhere values(1)"));
		db.close();
		assertFalse(db.execSQL("delete from notes"));

		assertTrue(db.open("crm.db3", false, "", "", "crm"));
		assertTrue(db.tableExists("notes"));
		ArrayList<String[]> rows = db.query("select id, body from notes where id = ?", new String[] { "7" });
		assertEquals(2, rows.size());
		assertArrayEquals(new String[] { "id", "body" }, rows.get(0));
		assertArrayEquals(new String[] { "7", "it's <b>" }, rows.get(1));

		manager.removeDatabase("crm");
		assertFalse(file.exists());
		assertNull(manager.getDatabase("crm"));
		assertEquals(0, db.query("select * from notes").size());
	}
}
