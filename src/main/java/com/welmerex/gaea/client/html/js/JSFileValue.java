package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * A file handed to scripts (File): its path in the window that made it.
 */
public class JSFileValue extends ScriptableObject {

	private static final long serialVersionUID = -1840261457390826530L;

	private JSWindowValue glob_;
	private String path_;
	private boolean flag_;

	public JSFileValue() {
	}

	public JSFileValue(JSWindowValue glob, String path, boolean flag) {
		glob_ = glob;
		path_ = path;
		flag_ = flag;
	}

	@Override
	public String getClassName() {
		return "File";
	}
}
