package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.upload.manager.UploadJobManager;
import com.welmerex.upload.model.UploadJob;

import java.util.ArrayList;

/**
 * The background upload jobs: each with its name, state and times; a job that has not ended can
 * be cancelled, which takes it off the list and stops the upload service.
 */
public class BgServiceUploadManagerActivity extends Activity {
	private final ArrayList<UploadJob> jobs = new ArrayList<UploadJob>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.applyTheme(this);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_bgupload_layout"));
		GaeaMain.addActivity(this);

		((TextView) find("exmobi_desktop_taskbar_text")).setText(AppUtils.getResourceId(this, "R.string.exmobi_bg_upload_title"));
		find("exmobi_desktop_taskbar_goback").setOnClickListener(new UploadManagerBackListener(this));
		adapter = new JobAdapter();
		((ListView) find("exmobi_upload_list")).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	private void reload() {
		jobs.clear();
		jobs.addAll(UploadJobManager.getInstance(this).getJobs());
		adapter.notifyDataSetChanged();
	}

	/** Drops the job and tells the upload receiver, which stops the running upload. */
	private void cancel(UploadJob job) {
		UploadJobManager.getInstance(this).removeJob(job);
		Intent intent = new Intent(getApplicationInfo().packageName + ".upload.notify.delete");
		intent.putExtra("ItemId", job.id);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		reload();
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}

	/** Rows of the job list: a job still waiting or running gets the row with a cancel button. */
	private class JobAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int position) {
			return jobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return jobs.get(position).isFinished() ? 1 : 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final UploadJob job = jobs.get(position);
			Context ctx = BgServiceUploadManagerActivity.this;
			if (view == null) {
				view = LayoutInflater.from(ctx).inflate(AppUtils.getResourceId(ctx, job.isFinished()
						? "R.layout.exmobi_bgservice_upload_item" : "R.layout.exmobi_bgservice_uploading_item"), null);
			}
			String state;
			if ("0".equals(job.resultCode)) {
				state = AppUtils.getResString(ctx, "R.string.exmobi_bg_upload_success");
			} else if ("1".equals(job.resultCode)) {
				state = AppUtils.getResString(ctx, "R.string.exmobi_bg_upload_fail") + " " + job.resultText;
			} else {
				state = AppUtils.getResString(ctx, "R.string.exmobi_bg_upload_waiting");
			}
			((TextView) view.findViewById(AppUtils.getResourceId(ctx, "R.id.exmobi_uploading_item_info_filename")))
					.setText(job.jobName.length() > 0 ? job.jobName : job.id);
			((TextView) view.findViewById(AppUtils.getResourceId(ctx, "R.id.exmobi_uploading_item_info_progress")))
					.setText(state);
			((TextView) view.findViewById(AppUtils.getResourceId(ctx, "R.id.exmobi_uploading_item_info_progress1")))
					.setText(job.endTime.length() > 0 ? job.startTime + " - " + job.endTime : job.startTime);
			View cancel = view.findViewById(AppUtils.getResourceId(ctx, "R.id.exmobi_uploading_item_cancel"));
			if (cancel != null) {
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel(job);
					}
				});
			}
			return view;
		}
	}
}
