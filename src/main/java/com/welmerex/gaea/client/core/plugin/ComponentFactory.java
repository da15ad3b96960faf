/*
 * Holds one loaded plugin's factory object and the reflective handles that PluginManager.loadJAR
 * fills in, and turns a type name into an initialised Component.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.html.view.NativeComponentView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ComponentFactory {

	String TAG = "ComponentFactory";
	Class clazz;
	Object instance;
	Method createComponentMethod;
	Class componentContextClazz;
	Constructor componentContextConstructor;

	/**
	 * Any exception while creating, binding or initialising the peer yields null instead of a
	 * partly set up component.
	 */
	Component createComponentByType(String type,
			String appId, NativeComponentView view, Context activity) {
		Component component = null;
		try {
			Object object = createComponentMethod.invoke(instance, type);
			component = new Component(this, object, appId, view, activity);
			component.loadMethods();
			component._sys_initComponent();
		} catch (Exception e) {
			Log.e(TAG, "component createComponentByType fail", e);
			e.printStackTrace();
			component = null;
		}
		return component;
	}
	
	/**
	 * Builds the plugin's context from the component, its app id and its activity; returns null on
	 * failure, which _sys_initComponent then reports as an error.
	 */
	Object createComponentContext(Component component) {
		Object object = null;
		try {
			object = componentContextConstructor.newInstance(component,
					component.appId,component.activity);
		} catch (Exception e) {
			Log.e(TAG, "component createComponentContext fail", e);
			e.printStackTrace();
		}
		return object;
	}

}
