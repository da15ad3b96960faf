package com.welmerex.upload.manager;

import android.content.Context;

import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.upload.logging.UploadLogger;
import com.welmerex.upload.model.UploadJob;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The background upload jobs, in the order they were added, kept in uploadjobs.json in the
 * app's files folder so they outlive the process.
 */
public class UploadJobManager {
	private static UploadJobManager instance;
	private final String filePath;
	private final ArrayList<UploadJob> jobs = new ArrayList<UploadJob>();

	private UploadJobManager(Context context) {
		filePath = context.getFilesDir() + File.separator + "upload" + File.separator + "uploadjobs.json";
		load();
	}

	public static synchronized UploadJobManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadJobManager(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return instance;
	}

	private void load() {
		String text = FileUtil.readText(filePath);
		if (text == null || text.length() == 0) {
			return;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				jobs.add(UploadJob.fromJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			UploadLogger.logError("UploadJobManager.load " + e.getMessage());
		}
	}

	/** Writes the jobs back to the file; a job's fields changed in place are kept this way. */
	public synchronized boolean saveJobs() {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < jobs.size(); i++) {
				array.put(jobs.get(i).toJson());
			}
		} catch (JSONException e) {
			UploadLogger.logError("UploadJobManager.save " + e.getMessage());
			return false;
		}
		return FileUtil.writeFile(filePath, array.toString());
	}

	/** A copy of the job list; the jobs in it are the managed ones. */
	public synchronized ArrayList<UploadJob> getJobs() {
		return new ArrayList<UploadJob>(jobs);
	}

	public synchronized void addJob(UploadJob job) {
		jobs.add(job);
		saveJobs();
	}

	/** Removes the jobs with the given job's id; false when there was none. */
	public synchronized boolean removeJob(UploadJob job) {
		boolean removed = false;
		for (int i = jobs.size() - 1; i >= 0; i--) {
			if (jobs.get(i).id.equals(job.id)) {
				jobs.remove(i);
				removed = true;
			}
		}
		if (removed) {
			saveJobs();
		}
		return removed;
	}

	public synchronized UploadJob findById(String id) {
		for (int i = 0; i < jobs.size(); i++) {
			if (jobs.get(i).id.equals(id)) {
				return jobs.get(i);
			}
		}
		return null;
	}

	/** The latest job made from the same form data, or null. */
	public synchronized UploadJob findByFormId(String formId) {
		for (int i = jobs.size() - 1; i >= 0; i--) {
			if (jobs.get(i).formId.equals(formId)) {
				return jobs.get(i);
			}
		}
		return null;
	}
}
