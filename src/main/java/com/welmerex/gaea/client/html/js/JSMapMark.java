package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.activity.MapInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * A place marked on a map (MapMark), as the map hands it to the script.
 */
public class JSMapMark extends ScriptableObject {

	private static final long serialVersionUID = 8861046012338470145L;

	private MapInfo markInfo;

	public JSMapMark() {
	}

	@Override
	public String getClassName() {
		return "MapMark";
	}

	public void setMarkInfo(MapInfo info) {
		markInfo = info;
	}

	public double jsGet_latitude() {
		return markInfo.latitude;
	}

	public double jsGet_longitude() {
		return markInfo.longitude;
	}

	public String jsGet_name() {
		return markInfo.title;
	}

	public String jsGet_address() {
		return markInfo.address;
	}

	public String jsGet_city() {
		return markInfo.city;
	}
}
