/*
 * Event module that loads plugin packages by name from the classpath and creates their components
 * on request. loadNativeComponents loads a package once and records the app id, and
 * createComponentByType uses the loaded factory whose key equals the requested type.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.html.view.NativeComponentView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginManager extends ModuleBase {

	static String TAG = "PluginManager======";

	private String currentAppId = "";
	public PluginManager() {
	}

	/**
	 * For package "video" it loads com.appplugin.video.ComponentFactory and
	 * com.appplugin.video.stub.ComponentContext. The factory needs a public no-arg constructor and
	 * a createComponent(String) method, and the context needs a public (Object, String, Context)
	 * constructor. Any Throwable leaves compMap unchanged.
	 */
	private boolean loadJAR(String packageName){
		try {
			String packageClsName = "com.appplugin."+packageName;
			Class jarClazz = Class.forName(packageClsName+".ComponentFactory");
			Object instance = jarClazz.getConstructor().newInstance();
			Method createComponentMethod = jarClazz.getDeclaredMethod(
					"createComponent", String.class);
			createComponentMethod.setAccessible(true);

			Class componentContextClazz = Class.forName(packageClsName+".stub.ComponentContext");
			Constructor componentContextConstructor = componentContextClazz
					.getConstructor(Object.class, String.class, Context.class);
			ComponentFactory factory = new ComponentFactory();
			factory.instance = instance;
			factory.clazz = jarClazz;
			factory.createComponentMethod = createComponentMethod;
			factory.componentContextClazz = componentContextClazz;
			factory.componentContextConstructor = componentContextConstructor;

			compMap.put(packageName, factory);
		} catch (Throwable e) {
			Log.e(TAG, "Load JAR fail ", e);
			return false;
		}
		return true;
	}

	/**
	 * The uri is both the compMap key and the type passed to the plugin, so it must equal a loaded
	 * package name; otherwise the result is null.
	 */
	public Component createComponentByType(String uri, NativeComponentView view, Context activity) {
		Component component = null;
		if (compMap.size() <= 0) {
			Log.d(TAG, "Native component not loaded");
			return null;
		} else {
			ComponentFactory factory = (ComponentFactory) compMap.get(uri);
			if(factory != null){
				component = factory.createComponentByType(uri, currentAppId, view, activity);
			}

		}
		return component;
	}

	@Override
	public short getModuleId() {
		return 4;
	}

	/**
	 * Returns true for every event without acting on it.
	 */
	@Override
	public boolean handleEvent(BaseEvent event, Context activityContext) {
		if(event.getEventType() == 1){
			
		}
		
		return true;
	}

	public HashMap compMap = new HashMap();

	/**
	 * A package already in compMap is not reloaded, and currentAppId keeps its value; after a
	 * successful load, every later component gets this app id.
	 */
	public void loadNativeComponents(String applicationId, String localPath) {

		if (compMap == null || compMap.size() <= 0 || !compMap.containsKey(localPath)) {
			boolean result = loadJAR(localPath);
			if (result) {
				currentAppId = applicationId;
			}
		}

	}

}
