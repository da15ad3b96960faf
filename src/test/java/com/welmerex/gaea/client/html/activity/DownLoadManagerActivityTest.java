package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerActivityTest {

	static DownLoadManagerActivity open() {
		// as LogicManager opens it for the download manager script
		DownLoadManagerActivity screen = Robolectric.buildActivity(DownLoadManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DownLoadManagerActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	static String name(ListView list, int position, String id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(AppUtils.getResourceId(list.getContext(), "R.id." + id))).getText().toString();
	}

	/** Rows the list shows once laid out again. */
	static int rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildCount();
	}

	/**
	 * A running download shows under "downloading"; once complete it leaves that list for
	 * "downloaded", from where a long press copies the file to the download folder.
	 */
	@Test
	public void downloadMovesToDownloadedAndIsCopied() throws Exception {
		Screens.startEngine();
		Context app = RuntimeEnvironment.getApplication();
		ClientManager.downloads.clear(0);
		ClientManager.downloads.clear(1);
		ClientManager manager = ClientManager.getInstance(null);
		String url = "http://127.0.0.1/files/report.pdf";
		manager.handleRequest("report.pdf", 41, url, app);

		DownLoadManagerActivity screen = open();
		assertTrue(screen.downloadingTabSelected);
		assertEquals(1, rows(screen.downloadingListView));
		assertEquals("report.pdf", name(screen.downloadingListView, 0, "exmobi_downloading_item_info_filename"));

		String path = manager.getSavePath(41, url, "report.pdf");
		FileUtil.writeFile(path, "%PDF-1.4 report");
		manager.completeDownload(41, app);
		ShadowLooper.idleMainLooper();
		assertEquals(0, rows(screen.downloadingListView));

		screen.downloadedTab.performClick();
		assertFalse(screen.downloadingTabSelected);
		assertEquals(View.GONE, screen.emptyView.getVisibility());
		assertEquals(1, screen.downloadedListView.getAdapter().getCount());
		assertEquals("report.pdf", name(screen.downloadedListView, 0, "exmobi_downloaded_item_filename"));

		screen.downloadedListView.getAdapter().getView(0, null, screen.downloadedListView).performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(AppUtils.getResString(app, "R.string.exmobi_filecopysucc"), ShadowToast.getTextOfLatestToast());
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
		assertEquals("%PDF-1.4 report", FileUtil.readText(copy.getPath()));
	}

	/** With nothing downloading the screen opens on "downloaded", whose empty note shows. */
	@Test
	public void opensOnDownloadedWhenNothingRuns() throws Exception {
		Screens.startEngine();
		ClientManager.downloads.clear(0);
		ClientManager.downloads.clear(1);
		DownLoadManagerActivity screen = open();
		assertFalse(screen.downloadingTabSelected);
		assertEquals(View.VISIBLE, screen.downloadedListView.getVisibility());
		assertEquals(View.GONE, screen.downloadingListView.getVisibility());
		assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
	}
}
