package com.welmerex.upload.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One background form upload. data is the whole JSON the script gave (url, jobName,
 * isOnlyWifi, data); resultCode is "0" once the server took it, "1" when it refused it, and
 * anything else while the job waits or runs.
 */
public class UploadJob {
	public String id = "";
	public String formId = "";
	public String jobName = "";
	public String type = "formsubmit";
	public String data = "";
	public String onlyWifi = "0";
	public String startTime = "";
	public String endTime = "";
	public String resultCode = "-1";
	public String resultText = "";

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("formId", formId);
		json.put("jobName", jobName);
		json.put("type", type);
		json.put("data", data);
		json.put("onlyWifi", onlyWifi);
		json.put("startTime", startTime);
		json.put("endTime", endTime);
		json.put("resultCode", resultCode);
		json.put("resultText", resultText);
		return json;
	}

	public static UploadJob fromJson(JSONObject json) {
		UploadJob job = new UploadJob();
		job.id = json.optString("id", job.id);
		job.formId = json.optString("formId", job.formId);
		job.jobName = json.optString("jobName", job.jobName);
		job.type = json.optString("type", job.type);
		job.data = json.optString("data", job.data);
		job.onlyWifi = json.optString("onlyWifi", job.onlyWifi);
		job.startTime = json.optString("startTime", job.startTime);
		job.endTime = json.optString("endTime", job.endTime);
		job.resultCode = json.optString("resultCode", job.resultCode);
		job.resultText = json.optString("resultText", job.resultText);
		return job;
	}

	/** Whether the job has ended, either way. */
	public boolean isFinished() {
		return "0".equals(resultCode) || "1".equals(resultCode);
	}
}
