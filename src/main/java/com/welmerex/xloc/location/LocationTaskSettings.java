package com.welmerex.xloc.location;

import org.json.JSONObject;

/**
 * A location task as the server sends it (the "task" object of a query or upload response); the
 * keys are the element names of locationtask.xml. LocationConfig.copyFrom takes it over.
 */
public class LocationTaskSettings {
	public String taskId = "";
	public String extraFrequency = "";
	public String cellIdFrequency = "";
	public String baiduFrequency = "";
	public String gpsFrequency = "";
	public String reportFrequency = "";
	public String weekFilter = "1111111";
	public String timeFilter = "00002400";
	public String startDate = "";
	public String endDate = "";
	public String reportId = "";
	public String gpsTimeout = "";

	/**
	 * Reads a task object; returns null when there is none. Missing keys keep their defaults.
	 */
	public static LocationTaskSettings fromJson(JSONObject task) {
		if (task == null) {
			return null;
		}
		LocationTaskSettings settings = new LocationTaskSettings();
		settings.taskId = task.optString("taskid", settings.taskId);
		settings.extraFrequency = task.optString("extrafrequence", settings.extraFrequency);
		settings.cellIdFrequency = task.optString("cellidfrequence", settings.cellIdFrequency);
		settings.baiduFrequency = task.optString("baidufrequence", settings.baiduFrequency);
		settings.gpsFrequency = task.optString("gpsfrequence", settings.gpsFrequency);
		settings.reportFrequency = task.optString("reportfrequence", settings.reportFrequency);
		settings.weekFilter = task.optString("weekfilter", settings.weekFilter);
		settings.timeFilter = task.optString("timefilter", settings.timeFilter);
		settings.startDate = task.optString("startdate", settings.startDate);
		settings.endDate = task.optString("enddate", settings.endDate);
		settings.reportId = task.optString("reportid", settings.reportId);
		settings.gpsTimeout = task.optString("gpstimeout", settings.gpsTimeout);
		return settings;
	}

	@Override
	public String toString() {
		return "taskid=" + taskId + " cellidfrequence=" + cellIdFrequency + " gpsfrequence="
				+ gpsFrequency + " baidufrequence=" + baiduFrequency + " extrafrequence="
				+ extraFrequency + " reportfrequence=" + reportFrequency + " weekfilter="
				+ weekFilter + " timefilter=" + timeFilter + " startdate=" + startDate
				+ " enddate=" + endDate + " reportid=" + reportId + " gpstimeout=" + gpsTimeout;
	}
}
