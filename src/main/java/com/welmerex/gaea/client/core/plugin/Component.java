/*
 * Wraps one plugin object, the peer, and forwards calls to it through reflection. ComponentFactory
 * builds it; loadMethods then resolves the peer's methods and _sys_initComponent hands the peer a
 * context object, and every forwarding call depends on that order. The helper_ methods give the
 * reverse path: resolving URLs, opening scripts, loading images and using a per-document cache.
 * After release sets peer to null, the guarded calls return early with null, an empty string or
 * false.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.js.JSCacheValue;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.lang.reflect.Method;
import java.util.Map;

public class Component {

	ComponentFactory factory;

	/**
	 * The plugin object; it becomes null after release, which turns most methods into no-ops.
	 */
	Object peer;

	String appId;
	NativeComponentView view;
	Context activity;
	static String TAG = "Client-Component";

	/**
	 * Created on first use by getCacheDatabase and released in release.
	 */
	JSCacheValue cache_;

	Method method_addChildElement;
	Method method_call;
	Method method_get;
	Method method_getView;
	Method method_init;
	Method method_release;
	Method method_set;
	Method method_setProjectName;
	Method method_sys_initComponent;

	/**
	 * Optional hooks, left null when the peer lacks them.
	 */
	Method method_onActivityResult;
	Method method_onStart;
	Method method_onStop;

	protected Component(ComponentFactory factory, Object peer, String appId,
			NativeComponentView view, Context activity) {
		super();
		this.factory = factory;
		this.peer = peer;
		this.appId = appId;
		this.view =view;
		this.activity = activity;
	}

	/**
	 * Binds a JSCacheValue to the view's document on first use; if that throws, the error is
	 * logged and the returned value may be null.
	 */
	private JSCacheValue getCacheDatabase() {

		try {
			if (cache_ == null) {
				cache_ = new JSCacheValue();
				cache_.setValue(view.getDocument());
			}
		} catch (Exception e) {
			Log.e(TAG, "get Cache Database fail", e);
			e.printStackTrace();
		}

		return cache_;
	}

	/**
	 * Asks the factory for the plugin's context object and passes it to the peer. Any failure,
	 * including a null context, is rethrown unchecked through sneakyThrow, so the catch in
	 * ComponentFactory.createComponentByType can discard the component.
	 */
	public void _sys_initComponent() {
		try {
			Object object = factory.createComponentContext(this);
			if (object != null) {
				method_sys_initComponent.invoke(peer, object);
			} else {
				throw new Exception("Can not init component");
			}
		} catch (Throwable e) {
			sneakyThrow(e);
		}
	}

	public void addChildElement(String str, Map attrMap) {
		if(peer != null){
			try {
				method_addChildElement.invoke(peer,str , attrMap);
			} catch (Throwable e) {
				Log.e(TAG, "component addChildElement fail", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * The peer's call takes exactly eight String parameters, so params is copied into an
	 * eight-slot array: entries past the eighth are dropped and missing slots stay null. For
	 * example, {"play", "a.mp4"} becomes play, a.mp4 and six nulls. The first entry is the
	 * function name, hence the empty-array check.
	 */
	public String call(String[] params) {
		if(peer == null){
			return null;
		}

		if (params.length == 0) {
			Log.e(TAG, "must give a function name in parameter");
			return "";
		}

		Object[] arguments = new Object[8];
		for (int i = 0; i < 8 && i < params.length; ++i) {
			arguments[i] = params[i];
		}

		String result = null;
		try {
			result = (String) method_call.invoke(peer, arguments);
		}  catch (Throwable e) {
			Log.e(TAG, "component call fail", e);
			e.printStackTrace();
		}

		return result;

	}

	public String get(String str) {
		if(peer == null){
			return null;
		}

		Log.d(TAG, "call native component get " + str);
		String value = null;
		try {
			value = (String) method_get.invoke( peer,str);
		} catch (Throwable e) {
			Log.e(TAG, "component get fail", e);
			e.printStackTrace();
		}
		return value;
	}

	public View getView() {
		if(peer == null){
			return null;
		}
		View view = null;

		try {
			view = (View) method_getView.invoke(peer);
		} catch (Exception e) {
			Log.e(TAG, "component getView fail", e);
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Resolves the script against the view and opens it as a link with target _blank in the view's
	 * document; returns false for null inputs, an empty script or an error.
	 */
	public boolean helper_callJsScript(String script) {
		if(peer == null || view == null || script == null){
			return false;
		}
		boolean result = false;
		
		try {
			if(script.length() > 0){
				String URL = view.resolveUrl(script);
				HtmlPage document = view.getDocument();
				result = document.openLink(new HtmlAction(URL, "_blank", document.appId), view, false,GaeaMain.appContext);
			}
		} catch (Exception e) {
			Log.e(TAG, "call jsScript fail", e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the input unchanged when there is no peer or view, or when resolution throws.
	 */
	public String helper_getAbsolutePath(String script) {
		if(peer == null || view == null){
			return script;
		}

		try {
			return view.resolveUrl(script);
		} catch (Exception e) {
			Log.e(TAG, "call getAbsolutePath fail", e);
			e.printStackTrace();

		}
		return script;
	}

	public String helper_getCacheItem(String key) {
		if(peer == null ){
			return null;
		}
		String result = null;

		try {
			result = getCacheDatabase().jsFunction_getCache(new Object[]{key}) ;
		} catch (Exception e) {
			Log.e(TAG, "get Cache Item fail", e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Resolves the uri with the owning document's appId, pageToken, pushIdentifier and
	 * hostContext; unlike the other helpers, this method and the next do not check peer or view
	 * first.
	 */
	public Drawable helper_getImage(String uri) {
		String path = AppUtils.resolveUrl(view.getDocument().appId,uri,view.getDocument().pageToken,view.getDocument().pushIdentifier,view.getDocument().hostContext);
		Drawable drawable = FileUtil.loadDrawable(path, GaeaMain.appContext);
		return drawable;
	}

	public String helper_getRealpathOfUri(String uri) {
		String path = AppUtils.resolveUrl(view.getDocument().appId,uri,view.getDocument().pageToken,view.getDocument().pushIdentifier,view.getDocument().hostContext);
		return path;
	}

	/**
	 * Reads the value through view.getName2; helper_setValue writes it with view.setName.
	 */
	public String helper_getValue() {
		if(peer == null || view == null ){
			return "";
		}
		String result = "";
		try {
			result = view.getName2();
		} catch (Exception e) {
			Log.e(TAG, "call setValue fail", e);
			e.printStackTrace();
		}

		return result;
	}

	public void helper_removeCacheItem(String key) {
		if(peer == null ){
			return;
		}

		try {
			getCacheDatabase().jsFunction_remove(new Object[]{key});
		} catch (Exception e) {
			Log.e(TAG, "remove Cache Item fail", e);
			e.printStackTrace();
		}
	}

	/**
	 * Has no peer check and no catch, so any error from the cache reaches the caller.
	 */
	public void helper_setCacheItem(String key, String value) {
		getCacheDatabase().jsFunction_setCache(new Object[]{key, value});
	}

	public void helper_setRequestCode(Integer requestCode) {
		if(peer == null || view == null){
			return;
		}

		try {
			view.setCacheIndex(requestCode);
		} catch (Exception e) {
			Log.e(TAG, "call setRequestCode fail", e);
			e.printStackTrace();
		}
	}

	public void helper_setValue(String value) {
		if(peer == null || view == null){
			return;
		}

		try {
			view.setName(value);
		} catch (Exception e) {
			Log.e(TAG, "call setValue fail", e);
			e.printStackTrace();
		}
	}

	public void init() {
		if(peer == null){
			return;
		}
		Log.d(TAG, "call native component init");
		try {
			method_init.invoke(peer);
		} catch (Exception e) {
			Log.e(TAG, "component init fail", e);
			e.printStackTrace();
		}
	}

	/**
	 * Must run before any forwarding call. A missing required method throws NoSuchMethodException,
	 * which makes the factory drop the component; the three lifecycle hooks are looked up
	 * separately and stay null if absent. getMethod finds only public methods, inherited ones
	 * included.
	 */
	void loadMethods() throws NoSuchMethodException{
		Class clazz = peer.getClass();

		method_sys_initComponent = clazz.getMethod("_sys_initComponent",
				Object.class);
		method_sys_initComponent.setAccessible(true);

		method_init = clazz.getMethod("init");
		method_init.setAccessible(true);
		method_release = clazz.getMethod("release");
		method_release.setAccessible(true);
		method_getView = clazz.getMethod("getView");
		method_getView.setAccessible(true);
		method_setProjectName = clazz.getMethod("setProjectName",
				String.class);
		method_setProjectName.setAccessible(true);
		method_set = clazz.getMethod("set", String.class, String.class);
		method_set.setAccessible(true);
		method_get = clazz.getMethod("get", String.class);
		method_get.setAccessible(true);

		method_addChildElement = clazz.getMethod("addChildElement",
				String.class, Object.class);
		method_addChildElement.setAccessible(true);

		method_call = clazz.getMethod("call", String.class, String.class,
				String.class, String.class, String.class, String.class,
				String.class, String.class);
		method_call.setAccessible(true);
		try {
			method_onActivityResult = clazz.getMethod("onActivityResult",
					Integer.class, Object.class);
			method_onActivityResult.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			method_onStart = clazz.getMethod("onStart");
			method_onStart.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			method_onStop = clazz.getMethod("onStop");
			method_onStop.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * requestCode is boxed to Integer to match the signature looked up in loadMethods.
	 */
	public void onActivityResult(int requestCode, Intent data) {
		if (peer != null) {
			try {
				method_onActivityResult.invoke(peer, requestCode, data);
			} catch (Throwable e) {
				Log.e(TAG, "component onActivityResult fail", e);
				e.printStackTrace();
			}
		}
	}

	public void onStart() {
		if (peer == null) {
			return;
		}

		if(method_onStart != null){
			try {
				method_onStart.invoke(peer);
			} catch (Throwable e) {
				Log.e(TAG, "component onStart fail", e);
				e.printStackTrace();
			}
		}
	}

	public void onStop() {
		if (peer == null) {
			return;
		}
		if(method_onStop != null){
			try {
				method_onStop.invoke(peer);
			} catch (Throwable e) {
				Log.e(TAG, "component onStop fail", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases the peer first, then the cache, and clears peer last so later calls return early;
	 * the cache is released even if the peer's release throws.
	 */
	public void release() {
		if(peer == null){
			return;
		}
		Log.d(TAG, "call native component release");
		try {
			method_release.invoke(peer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cache_ != null) {
			try {
				cache_.release();
				cache_ = null;
			} catch (Exception e) {
				Log.e(TAG, "component release fail", e);
				e.printStackTrace();
			}
		}
		peer = null;
	}

	public void set(String key, String value) {
		if(peer == null){
			return;
		}
		Log.d(TAG, "call native component set " + key + "=" + value);
		try {
			method_set.invoke(peer, key, value);
		} catch (Throwable e) {
			Log.e(TAG, "component set fail", e);
			e.printStackTrace();
		}
	}

	public void setProjectName(String name) {

		if(peer == null){
			return;
		}
		Log.d(TAG, "call native component setProjectName (" + name + ")");
		try {
			method_setProjectName.invoke(peer, name);
		} catch (Throwable e) {
			Log.e(TAG, "component setProjectName fail", e);
			e.printStackTrace();
		}
	}

	/**
	 * T is inferred as an unchecked type at the call site, and casts to a type variable are not
	 * checked after erasure, so this throws any Throwable, checked ones included, without
	 * declaring it. It never returns normally.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}

}
