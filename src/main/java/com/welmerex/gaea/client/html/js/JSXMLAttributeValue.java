package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * One attribute of an XML element, as scripts read it from XMLElement.attributes.
 */
public class JSXMLAttributeValue extends ScriptableObject {

	private static final long serialVersionUID = 7350628012973392751L;

	private String name_;
	private String value_;

	public JSXMLAttributeValue() {
	}

	public JSXMLAttributeValue(String name, String value) {
		name_ = name;
		value_ = value;
	}

	@Override
	public String getClassName() {
		return "XMLAttribute";
	}

	public String jsGet_name() {
		return name_;
	}

	public String jsGet_value() {
		return value_;
	}
}
