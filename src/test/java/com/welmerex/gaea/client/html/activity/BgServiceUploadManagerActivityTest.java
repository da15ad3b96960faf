package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.upload.manager.UploadJobManager;
import com.welmerex.upload.model.UploadJob;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BgServiceUploadManagerActivityTest {

	static UploadJob job(String id, String name, String resultCode) {
		UploadJob job = new UploadJob();
		job.id = id;
		job.jobName = name;
		job.resultCode = resultCode;
		job.startTime = "2024-05-01 10:00";
		return job;
	}

	static String text(View row, String id) {
		return ((TextView) row.findViewById(AppUtils.getResourceId(row.getContext(), "R.id." + id))).getText().toString();
	}

	/** The screen lists the upload jobs with their state; cancel drops a waiting job and stops it. */
	@Test
	public void listsJobsAndCancelRemovesOne() throws Exception {
		Screens.startEngine();
		Context app = RuntimeEnvironment.getApplication();
		UploadJobManager jobs = UploadJobManager.getInstance(app);
		for (UploadJob old : jobs.getJobs()) {
			jobs.removeJob(old);
		}
		jobs.addJob(job("j1", "Visit form", "-1"));
		jobs.addJob(job("j2", "Photo form", "0"));

		// as JSBgServiceUtil.openBgServiceManagerUI opens it
		BgServiceUploadManagerActivity screen = Robolectric.buildActivity(BgServiceUploadManagerActivity.class,
				new Intent(app, BgServiceUploadManagerActivity.class)).setup().get();
		ListView list = (ListView) Screens.find(screen, "exmobi_upload_list");
		assertEquals(2, list.getAdapter().getCount());
		View waiting = list.getAdapter().getView(0, null, list);
		assertEquals("Visit form", text(waiting, "exmobi_uploading_item_info_filename"));
		assertEquals(AppUtils.getResString(app, "R.string.exmobi_bg_upload_waiting"), text(waiting, "exmobi_uploading_item_info_progress"));
		View done = list.getAdapter().getView(1, null, list);
		assertEquals("Photo form", text(done, "exmobi_uploading_item_info_filename"));
		assertEquals(AppUtils.getResString(app, "R.string.exmobi_bg_upload_success"), text(done, "exmobi_uploading_item_info_progress"));

		waiting.findViewById(AppUtils.getResourceId(app, "R.id.exmobi_uploading_item_cancel")).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, jobs.getJobs().size());
		assertEquals("j2", jobs.getJobs().get(0).id);
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent stop = sent.get(sent.size() - 1);
		assertEquals(app.getPackageName() + ".upload.notify.delete", stop.getAction());
		assertEquals("j1", stop.getStringExtra("ItemId"));
	}
}
