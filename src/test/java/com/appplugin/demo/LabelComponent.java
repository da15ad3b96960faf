package com.appplugin.demo;

import android.widget.TextView;

import com.appplugin.demo.stub.ComponentContext;

import java.util.ArrayList;
import java.util.Map;

/** Test data: a plugin component that shows its "label" attribute and counts its child elements. */
public class LabelComponent {

	public ComponentContext context;
	public String project;
	public final Map<String, String> attributes = new java.util.HashMap<String, String>();
	public final ArrayList<String> children = new ArrayList<String>();
	public TextView view;

	public void _sys_initComponent(Object context) {
		this.context = (ComponentContext) context;
	}

	public void setProjectName(String name) {
		project = name;
	}

	public void set(String key, String value) {
		attributes.put(key, value);
	}

	public String get(String key) {
		return attributes.get(key);
	}

	public void addChildElement(String tag, Object attributes) {
		children.add(tag + ((Map) attributes).get("name"));
	}

	public void init() {
		view = new TextView(context.activity);
		view.setText(attributes.get("label") + " " + children + " " + context.appId);
	}

	public Object getView() {
		return view;
	}

	public String call(String function, String a, String b, String c, String d, String e, String f, String g) {
		return function + a;
	}

	public void release() {
		view = null;
	}
}
