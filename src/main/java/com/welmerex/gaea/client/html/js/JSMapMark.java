package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.activity.MapInfo;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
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

	/** The mark of a place a map gives a script, as the script sees it; null for no place. */
	static JSMapMark wrap(Scriptable scope, MapInfo info) {
		if (info == null) {
			return null;
		}
		JSMapMark mark = new JSMapMark();
		mark.setMarkInfo(info);
		mark.setParentScope(ScriptableObject.getTopLevelScope(scope));
		mark.setPrototype(ScriptableObject.getClassPrototype(scope, mark.getClassName()));
		return mark;
	}

	/**
	 * The place a script gives a map: a mark the map handed it, or an object with id, name,
	 * description, longitude, latitude and group.
	 */
	static MapInfo toMapInfo(Object value) {
		if (value instanceof JSMapMark) {
			return ((JSMapMark) value).markInfo;
		}
		Scriptable object = (Scriptable) value;
		MapInfo info = new MapInfo();
		info.id = text(object, "id", info.id);
		info.title = text(object, "name", info.title);
		info.description = text(object, "description", info.description);
		info.groupName = text(object, "group", null);
		info.longitude = Context.toNumber(text(object, "longitude", "-1"));
		info.latitude = Context.toNumber(text(object, "latitude", "-1"));
		return info;
	}

	private static String text(Scriptable object, String name, String otherwise) {
		Object value = ScriptableObject.getProperty(object, name);
		return value == Scriptable.NOT_FOUND ? otherwise : Context.toString(value);
	}
}
