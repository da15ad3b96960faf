package com.appplugin.demo.stub;

import android.content.Context;

/** Test data: the plugin's side of its link to the client component that hosts it. */
public class ComponentContext {

	public final Object component;
	public final String appId;
	public final Context activity;

	public ComponentContext(Object component, String appId, Context activity) {
		this.component = component;
		this.appId = appId;
		this.activity = activity;
	}
}
