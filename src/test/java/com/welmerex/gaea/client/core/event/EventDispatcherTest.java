package com.welmerex.gaea.client.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.data.DataModule;
import com.welmerex.gaea.client.core.logic.LogicManager;
import com.welmerex.gaea.client.core.plugin.PluginManager;
import com.welmerex.gaea.client.html.activity.SettingActivity;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private Application app;

	private EventDispatcher dispatcher;

	/**
	 * The engine start (setAppContext, AppInfo.init, GaeaMain.init) loads the settings and
	 * registers the modules.
	 */
	@Before
	public void startEngine() {
		app = RuntimeEnvironment.getApplication();
		GlobalConfig.fileRootPath = storage.getRoot().getPath() + "/";
		GlobalConfig.initialized = false;
		GaeaMain.initialized = false;
		EventDispatcher.instance = null;
		GaeaMain.setAppContext(app);
		AppInfo.init(app);
		GaeaMain.init(app);
		dispatcher = EventDispatcher.getInstance();
		if (GaeaMain.getActivities() != null) {
			GaeaMain.getActivities().clear();
		}
	}

	/**
	 * The connection module's looper thread lives until the process ends, so the test ends it and
	 * leaves the engine to be started afresh by the next test.
	 */
	@After
	public void stopEngine() throws Exception {
		Object worker = ((ConnectManager2) dispatcher.getHandler(3)).worker;
		Method kill = worker.getClass().getMethod("kill");
		kill.setAccessible(true);
		kill.invoke(worker);
		EventDispatcher.instance = null;
		GaeaMain.initialized = false;
	}

	@Test
	public void startRegistersTheFiveModulesByIndexAndStartsThem() {
		assertTrue(dispatcher.getHandler(0) instanceof PageStack);
		assertTrue(dispatcher.getHandler(1) instanceof DataModule);
		assertTrue(dispatcher.getHandler(2) instanceof LogicManager);
		assertTrue(dispatcher.getHandler(3) instanceof ConnectManager2);
		assertTrue(dispatcher.getHandler(4) instanceof PluginManager);
		for (short i = 0; i < 5; i++) {
			assertEquals(i, dispatcher.getHandler(i).getModuleId());
		}
		// the start-up event reached the logic module
		assertNotNull(((LogicManager) dispatcher.getHandler(2)).srvManager);
	}

	/** A module sends a script command by index (aSend); the logic module runs it. */
	@Test
	public void aSendDeliversTheEventToTheModuleAtThatIndex() {
		ScriptMessage script = new ScriptMessage();
		script.name = "script:gosetting";
		assertTrue(dispatcher.getHandler(3).aSend(2, script, app));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
	}
}
