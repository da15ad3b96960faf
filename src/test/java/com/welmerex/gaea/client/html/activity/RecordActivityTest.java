package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.RecordItem;
import com.welmerex.gaea.client.html.view.RecordView;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

	/** Starts the engine and opens a page holding one record control, "voice"; returns it. */
	static RecordView recordPage() throws Exception {
		Screens.startEngine();
		PageHarness.install("notes", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><input type=\"record\" id=\"voice\"/></body></html>");
		PageHarness.launch("notes");
		return (RecordView) PageHarness.top().findElementByName("voice");
	}

	/** The record control of a page, opening the recorder as a tap on its icon does; set up. */
	static ActivityController<RecordActivity> openRecorder(RecordView control) throws Exception {
		Method start = RecordView.class.getDeclaredMethod("startRecording");
		start.setAccessible(true);
		start.invoke(control);
		Intent opened = Shadows.shadowOf((Activity) GaeaMain.appContext).getNextStartedActivity();
		return Robolectric.buildActivity(RecordActivity.class, opened).setup();
	}

	private static int icon(RecordActivity screen) {
		return Shadows.shadowOf(screen.recordButton.getDrawable()).getCreatedFromResId();
	}

	/**
	 * A recording made (started, paused, resumed, paused, kept by the list button) on the recorder
	 * goes to the page's record control; the list plays it and deletes it from the control.
	 */
	@Test
	public void recordingReachesTheControlAndTheListPlaysAndDeletesIt() throws Exception {
		RecordView control = recordPage();
		ActivityController<RecordActivity> recorder = openRecorder(control);
		RecordActivity screen = recorder.get();
		View toggle = Screens.find(screen, "exmobi_record_button_control");
		toggle.performClick();
		assertTrue(screen.recording);
		Thread.sleep(600);
		toggle.performClick();
		assertTrue(screen.paused);
		// the button shows the paused state
		assertEquals(screen.getResources().getIdentifier("exmobi_record_pause", "drawable", screen.getPackageName()), icon(screen));
		toggle.performClick();
		assertTrue(screen.recording && !screen.paused);
		assertEquals(screen.getResources().getIdentifier("exmobi_record_stop", "drawable", screen.getPackageName()), icon(screen));
		Thread.sleep(600);
		toggle.performClick();
		assertEquals(0, control.items.size());

		Screens.find(screen, "exmobi_record_button_list").performClick();
		assertFalse(screen.paused || screen.recording);
		assertEquals(1, control.items.size());
		RecordItem item = (RecordItem) control.items.get(0);
		assertEquals(control.filePath, item.filePath);
		assertTrue(item.duration >= 1000);
		FileUtil.writeFile(item.filePath, "#!AMR\n");

		Intent listIntent = Shadows.shadowOf(screen).getNextStartedActivity();
		RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class, listIntent).setup().get();
		ListView rows = (ListView) Screens.find(list, "exmobi_record_list_view");
		assertEquals(1, rows.getAdapter().getCount());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.filePath), new ShadowMediaPlayer.MediaInfo(2500, 0));
		Shadows.shadowOf(rows).performItemClick(0);
		assertEquals(RecordListActivity.STATE_PLAYING, list.playState);
		assertEquals("00:02", ((TextView) Screens.find(list, "exmobi_record_endTime")).getText().toString());
		assertTrue(item.selected);

		Screens.find(list, "exmobi_record_list_delete_btn").performClick();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, control.items.size());
		assertFalse(new File(item.filePath).exists());
	}

	/** Closing the recorder makes its newest recording the control's choice. */
	@Test
	public void closingTheRecorderPicksTheNewestRecording() throws Exception {
		RecordView control = recordPage();
		ActivityController<RecordActivity> recorder = openRecorder(control);
		RecordActivity screen = recorder.get();
		Screens.find(screen, "exmobi_record_button_control").performClick();
		Thread.sleep(1100);
		Screens.find(screen, "exmobi_record_button_right").performClick();
		assertTrue(screen.isFinishing());
		recorder.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		assertEquals(1, control.items.size());
		assertTrue(((RecordItem) control.items.get(0)).selected);
	}

	/** A recording already uploaded by its page stays on the list and on disk when delete is pressed. */
	@Test
	public void uploadedRecordingIsNotDeleted() throws Exception {
		RecordView control = recordPage();
		RecordItem uploaded = new RecordItem();
		uploaded.filePath = com.welmerex.gaea.client.image.AppUtils.getDirectory("tmp") + "sent.amr";
		uploaded.url = "http://127.0.0.1/files/sent.amr";
		uploaded.duration = 3000;
		uploaded.selected = true;
		FileUtil.writeFile(uploaded.filePath, "#!AMR\n");
		control.items.add(uploaded);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uploaded.filePath), new ShadowMediaPlayer.MediaInfo(3000, 0));
		RecordActivity.currentView = control;

		// as the control opens the list to play its picked recording
		Intent play = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RecordListActivity.class).putExtra("play", "yes");
		RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class, play).setup().get();
		ListView rows = (ListView) Screens.find(list, "exmobi_record_list_view");
		assertEquals(RecordListActivity.STATE_PLAYING, list.playState);
		Screens.find(list, "exmobi_record_list_delete_btn").performClick();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(1, control.items.size());
		assertTrue(new File(uploaded.filePath).exists());
	}
}
