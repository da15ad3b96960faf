package com.welmerex.xloc.location;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.welmerex.xloc.XlocTestState;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationConfigTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		XlocTestState.reset(app);
	}

	/**
	 * locationtask.xml keeps every setting of the task and the times of the last samples; the
	 * copy on the SD card stands in when the one in the app's files is gone, and without either
	 * the task is empty with the default filters.
	 */
	@Test
	public void taskFileKeepsEverySettingAndFallsBackToTheSdCopy() {
		LocationConfig empty = LocationConfig.loadConfig(app);
		assertEquals("", empty.taskId);
		assertEquals("1111111", empty.weekFilter);
		assertEquals("00002400", empty.timeFilter);
		assertEquals(15, empty.timeout);

		LocationConfig config = new LocationConfig();
		config.queryTaskUrl = "http://127.0.0.1:1/q";
		config.confirmTaskUrl = "http://127.0.0.1:1/c";
		config.uploadUrl = "http://127.0.0.1:1/u";
		config.taskId = "T7";
		config.userId = "u7";
		config.ecId = "ec7";
		config.timeout = 20;
		config.locationType = 2;
		config.gpsForce = 0;
		config.netForce = 0;
		config.cellIdFrequency = "60";
		config.gpsFrequency = "120";
		config.baiduFrequency = "180";
		config.extraFrequency = "240";
		config.reportFrequency = "300";
		config.weekFilter = "0111110";
		config.timeFilter = "07302130";
		config.startDate = "2031-01-01";
		config.endDate = "2031-06-30";
		config.reportId = "R7";
		config.gpsTimeout = "45";
		config.cellIdTime = 1001;
		config.gpsTime = 1002;
		config.baiduTime = 1003;
		config.uploadTime = 1004;
		assertEquals(true, config.saveConfig());

		check(config, LocationConfig.loadConfig(app));
		new File(LocationGlobals.getInternalConfigPath()).delete();
		check(config, LocationConfig.loadConfig(app));
	}

	private static void check(LocationConfig expected, LocationConfig loaded) {
		assertEquals(expected.queryTaskUrl, loaded.queryTaskUrl);
		assertEquals(expected.confirmTaskUrl, loaded.confirmTaskUrl);
		assertEquals(expected.uploadUrl, loaded.uploadUrl);
		assertEquals(expected.taskId, loaded.taskId);
		assertEquals(expected.userId, loaded.userId);
		assertEquals(expected.ecId, loaded.ecId);
		assertEquals(expected.timeout, loaded.timeout);
		assertEquals(expected.locationType, loaded.locationType);
		assertEquals(expected.gpsForce, loaded.gpsForce);
		assertEquals(expected.netForce, loaded.netForce);
		assertEquals(expected.cellIdFrequency, loaded.cellIdFrequency);
		assertEquals(expected.gpsFrequency, loaded.gpsFrequency);
		assertEquals(expected.baiduFrequency, loaded.baiduFrequency);
		assertEquals(expected.extraFrequency, loaded.extraFrequency);
		assertEquals(expected.reportFrequency, loaded.reportFrequency);
		assertEquals(expected.weekFilter, loaded.weekFilter);
		assertEquals(expected.timeFilter, loaded.timeFilter);
		assertEquals(expected.startDate, loaded.startDate);
		assertEquals(expected.endDate, loaded.endDate);
		assertEquals(expected.reportId, loaded.reportId);
		assertEquals(expected.gpsTimeout, loaded.gpsTimeout);
		assertEquals(expected.cellIdTime, loaded.cellIdTime);
		assertEquals(expected.gpsTime, loaded.gpsTime);
		assertEquals(expected.baiduTime, loaded.baiduTime);
		assertEquals(expected.uploadTime, loaded.uploadTime);
	}
}
