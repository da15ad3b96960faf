package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * One cached entry (CacheInfo): its key and value.
 */
public class JSCacheInfoValue extends ScriptableObject {

	private static final long serialVersionUID = 3096120541473327885L;

	private String key_;
	private String value_;

	public JSCacheInfoValue() {
	}

	@Override
	public String getClassName() {
		return "CacheInfo";
	}

	public String jsGet_key() {
		return key_;
	}

	public void jsSet_key(String key) {
		key_ = key;
	}

	public String jsGet_value() {
		return value_;
	}

	public void jsSet_value(String value) {
		value_ = value;
	}
}
