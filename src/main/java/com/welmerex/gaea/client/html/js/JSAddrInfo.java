package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * An address found by a map search, as the map hands it to the script.
 */
public class JSAddrInfo extends ScriptableObject {

	private static final long serialVersionUID = -1175683460929116572L;

	public String latitude = "";
	public String longitude = "";
	public String name = "";
	public String address = "";
	public String city = "";

	public JSAddrInfo() {
	}

	@Override
	public String getClassName() {
		return "JSAddrInfo";
	}

	public String jsGet_latitude() {
		return latitude;
	}

	public String jsGet_longitude() {
		return longitude;
	}

	public String jsGet_name() {
		return name;
	}

	public String jsGet_address() {
		return address;
	}

	public String jsGet_city() {
		return city;
	}
}
