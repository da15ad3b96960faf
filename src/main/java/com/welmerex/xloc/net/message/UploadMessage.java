package com.welmerex.xloc.net.message;

import android.content.Context;

import com.welmerex.xloc.location.LocationInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored location records for the server's upload URL. uploadType 1 is an upload asked for at
 * once (sent as type 2), any other value the service's own report (type 8).
 */
public class UploadMessage {
	public Context context;
	public int uploadType;
	public String deviceId = "";
	public String taskId = "";
	private ArrayList locations = new ArrayList();

	public UploadMessage(int uploadType, String deviceId, String taskId) {
		this.uploadType = uploadType;
		this.deviceId = deviceId;
		this.taskId = taskId;
	}

	public void setLocations(ArrayList locations) {
		this.locations = locations != null ? locations : new ArrayList();
	}

	/** The message type: it picks the URL and the handler message. */
	public int getType() {
		return uploadType == 1 ? 2 : 8;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uploadtype", uploadType);
		json.put("deviceid", deviceId);
		json.put("taskid", taskId);
		JSONArray array = new JSONArray();
		for (int i = 0; i < locations.size(); i++) {
			LocationInfo info = (LocationInfo) locations.get(i);
			JSONObject item = new JSONObject();
			item.put("applicationid", info.requestId);
			item.put("type", info.type);
			item.put("latitude", info.latitude);
			item.put("longitude", info.longitude);
			item.put("accuracy", info.accuracy);
			item.put("address", info.address);
			item.put("time", info.time);
			item.put("cellid", info.cellId);
			item.put("radiotype", info.mcc);
			item.put("bssid", info.bssid);
			item.put("reportid", info.ssid);
			item.put("netopen", info.netOpen);
			item.put("gpsopen", info.gpsOpen);
			item.put("ltype", info.locationType);
			item.put("battery", info.battery);
			item.put("startuptime", info.startupTime);
			array.put(item);
		}
		json.put("locations", array);
		return json;
	}
}
