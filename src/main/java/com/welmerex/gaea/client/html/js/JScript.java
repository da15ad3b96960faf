/*
 * Runs a page's JavaScript in Rhino. The constructor enters a Context, turns a JSWindowValue for
 * the page into the global scope and registers the host classes on it. After that, parseScript
 * evaluates page code and the callJSFunction overloads post calls onto AppUtils.handler. Every
 * method shares js_context_ and glob_, so construction comes first and onDestroyed, which exits
 * the Context, comes last. defineClass exposes each Java class to script, and adopt gives objects
 * made in Java the prototype of their class when they reach script.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.data.DataModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.locate.Log2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.SpiderMonkey;
import org.mozilla.javascript.Undefined;

public class JScript{
	private HtmlPage pWindow_;
	public Context	 js_context_;
	public JSWindowValue glob_;
	public JSWindowValue parentGlob_;
	
	
	/**
	 * All setup runs here; a failure inside initDefineFunction is printed, not thrown, so the
	 * object can still be built with only part of the classes registered.
	 */
	public JScript(HtmlPage w) {
		
		pWindow_ = w;
		initDefineFunction();
	}


	
	private void initDefineFunction()
	{
		SpiderMonkey.gInstance.Init();
		try {
			// Context.enter binds a Context to the current thread; the matching Context.exit is in
			// onDestroyed.
			js_context_ = Context.enter();
			// initStandardObjects adds Object, Array and the other standard objects to the given
			// JSWindowValue and returns that same object, which is what the cast relies on.
			glob_ = (JSWindowValue)js_context_.initStandardObjects(new JSWindowValue(pWindow_));
			// glob_ is itself a JSWindowValue, so defineClass takes its own-class path: the
			// window's members go straight onto glob_ and no constructor is defined.
			defineClass(glob_, JSWindowValue.class);
			// The script-visible constructor name is the one each class's getClassName returns.
			defineClass(glob_, JSGpsValue.class);
			defineClass(glob_, JSProgressBar.class);
			defineClass(glob_, JSMailObjectValue.class);
			defineClass(glob_, JSTimeWindowValue.class);
			defineClass(glob_, JSCameraWindowValue.class);
			defineClass(glob_, JSLocationValue.class);
			defineClass(glob_, XMLHttpRequest.class);
			defineClass(glob_, JSAppManagerValue.class);
			defineClass(glob_, JSBaiduLocation.class);
			defineClass(glob_, JSLogValue.class);
			defineClass(glob_, JSUtil.class);
			defineClass(glob_, JSUtil2.class);
			defineClass(glob_, JSUaaManager.class);
			defineClass(glob_, JSBgServiceUtil.class);
			defineClass(glob_, JSBgLocationUtil.class);
			defineClass(glob_, JSDocumentValue.class);
			defineClass(glob_, JSLocalCacheValue.class);
			defineClass(glob_, JSCacheValue.class);
			defineClass(glob_, JSAnchorValue.class);
			defineClass(glob_, JSButtonValue.class);
			defineClass(glob_, JSCheckBoxValue.class);
			defineClass(glob_, JSDateBaseValue.class);
			defineClass(glob_, JSDivValue.class);
			defineClass(glob_, JSEDivValue.class);
			defineClass(glob_, JSScrollValue.class);
			defineClass(glob_, JSHdivValue.class);
			defineClass(glob_, JSXMLElementValue.class);
			defineClass(glob_, JSFormValue.class);
			defineClass(glob_, JSHiddenValue.class);
			defineClass(glob_, JSImgValue.class);
			defineClass(glob_, JSInputTextValue.class);
			defineClass(glob_, JSAnimationMenuValue.class);
			defineClass(glob_, JSOptionValue.class);
			defineClass(glob_, JSRadioButtonValue.class);
			defineClass(glob_, JSSelectValue.class);
			defineClass(glob_, JSESelectValue.class);
			defineClass(glob_, JSTextAreaValue.class);
			defineClass(glob_, JSXMLAttributeValue.class);
			defineClass(glob_, JSXMLDocumentValue.class);
			defineClass(glob_, JSArrayList.class);
			defineClass(glob_, JSHashMap.class);
			defineClass(glob_, JSToastValue.class);
			defineClass(glob_, JSHandSignValue.class);
			defineClass(glob_, JSHandWritingValue.class);
			defineClass(glob_, JSFileValue.class);
			defineClass(glob_, JSDateViewValue.class);
			defineClass(glob_, JSTimeValue.class);	
			defineClass(glob_, JSCameraValue.class);
			defineClass(glob_, JSFileSetValue.class);
			defineClass(glob_, JSFileItemValue.class);
			defineClass(glob_, JSMarqueeValue.class);
			defineClass(glob_, JSListItemValue.class);
			defineClass(glob_, JSBodyValue.class);
			defineClass(glob_, JSInputFileValue.class);	
			defineClass(glob_, JSTreeValue.class);	
			   

			defineClass(glob_, JSTreeItemVlaue.class);
			defineClass(glob_, JSTreeMenuItemValue.class);
			defineClass(glob_, JSStyleValue.class);
			defineClass(glob_, JSVcardValue.class);
			defineClass(glob_, JSVcardPhoneInfoValue.class);
			defineClass(glob_, JSVcardEmailInfoValue.class);
			defineClass(glob_, JSVcardGroupInfoValue.class);
			defineClass(glob_, JSCallRecordValue.class);		
			defineClass(glob_, JSCacheInfoValue.class);	
			defineClass(glob_, JSSettingInfo.class);	
			defineClass(glob_, JSApplicationValue.class);	
			defineClass(glob_, JSRegisterInfo.class);
			defineClass(glob_, JSDownloadInfo.class);
			defineClass(glob_, JsonArray.class);
			defineClass(glob_, JSPushInfo.class);	
			defineClass(glob_, JSDirectPushInfo.class);	
			defineClass(glob_, JSCellIdInfo.class);	
			defineClass(glob_, JSRecordWindowValue.class);
			defineClass(glob_, JSHtmlViewValue.class);
			defineClass(glob_, JSAutocompleteTextValue.class);
			defineClass(glob_, JSAudioPlayerValue.class);
			defineClass(glob_, JSAlbumValue.class);
			defineClass(glob_, JSPhotoValue.class);
			defineClass(glob_, JSSlidingItemValue.class);
			defineClass(glob_, JSSlidingContainerValue.class);
			defineClass(glob_, JSSlidingItemInfo.class);
			defineClass(glob_, JSPushParamInfo.class);
			defineClass(glob_, JSPushManager.class);
			defineClass(glob_, JSPushServiceInfoValue.class);
			defineClass(glob_, JSPushTypeInfoValue.class);
			defineClass(glob_, JSChannelInfo.class);
			defineClass(glob_, JSBaidumapValue.class);
			defineClass(glob_, JSGmapInfo.class);
			defineClass(glob_, JSAjaxValue.class);
			defineClass(glob_, JSDirectAjaxValue.class);
			defineClass(glob_, JSDirectDownloadValue.class);
			defineClass(glob_, JSDirectFormSubmitValue.class);
			defineClass(glob_, JSDateValue.class);
			defineClass(glob_, JSDbValue.class);
			defineClass(glob_, JSContextmenuValue.class);
			defineClass(glob_, JSListViewValue.class);
			defineClass(glob_, JSListDataProviderValue.class);
			defineClass(glob_, JSItemValue.class);
			defineClass(glob_, JSTableValue.class);
			defineClass(glob_, JSTableStyleValue.class);
			defineClass(glob_, JSTableRowValue.class);
			defineClass(glob_, JSTableCellValue.class);
			defineClass(glob_, JSHeaderValue.class);
			defineClass(glob_, JSFooterValue.class);
			defineClass(glob_, JSSwitchValue.class);
			defineClass(glob_, JSSliderValue.class);
			defineClass(glob_, JSBgServiceStatus.class);
			defineClass(glob_, JSToggleValue.class);
			defineClass(glob_, JSPrinterValue.class);
			defineClass(glob_, JSHwDecodeValue.class);
			defineClass(glob_, JSLeftContainerValue.class);
			defineClass(glob_, JSRightContainerValue.class);
			defineClass(glob_, JSFixValue.class);
			defineClass(glob_, JSFormResponse.class);
			defineClass(glob_, JSListItemOneline.class);
			defineClass(glob_, JSListItemTwoline.class);
			defineClass(glob_, JSPageView.class);
			defineClass(glob_, JSResponseInfoValue.class);
			defineClass(glob_, JSDecodeValue.class);
			defineClass(glob_, JSPhotoUploadValue.class);
			defineClass(glob_, JSTitleBar.class);
			defineClass(glob_, JSMenubarViewValue.class);
			defineClass(glob_, JSTabbarValue.class);
			defineClass(glob_, JSGridValue.class);
			defineClass(glob_, JSMapMark.class);
			defineClass(glob_, JSWeiboInfo.class);
			defineClass(glob_, JSGaodeMapValue.class);
			defineClass(glob_, JSTabbarCellValue.class);
			defineClass(glob_, JSMenubarMenuValue.class);
			defineClass(glob_, JSGridCellValue.class);
			defineClass(glob_, JSDragRefreshValue.class);
			defineClass(glob_, JSAddrInfo.class);
			defineClass(glob_, JSParameterInfo.class);
			defineClass(glob_, JSDialogValue.class);
			defineClass(glob_, JSRecordValue.class);
			defineClass(glob_, JSHtmlGroupValue.class);
			defineClass(glob_, JSIndexbarValue.class);
			defineClass(glob_, JSNativeComponentValue.class);
			defineClass(glob_, JSEFontValue.class);
			defineClass(glob_, JSWeixinInfo.class);
			defineClass(glob_, JSPluginManager.class);
			defineClass(glob_, JSPluginInfo.class);
			defineClass(glob_, JSSangforInfo.class);
			defineClass(glob_, JSHtmlValue.class);
		} catch (Exception e) {
			// An exception from any defineClass call skips every registration after it in the
			// list.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Registers cls on scope: through stock Rhino where it takes the class (its prototype inheriting
	 * the members of the script class it extends), else built the same way
	 * by hand, since stock Rhino refuses Object[] parameters: a constructor under getClassName()
	 * that makes instances with (JSWindowValue, Object[]) or no arguments, and a prototype holding
	 * each jsFunction_ method and each jsGet_ property (with its jsSet_). An Object[] method gets the
	 * script's arguments as they are. Given the class of scope itself, the members go onto scope.
	 */
	private static void defineClass(final JSWindowValue scope, Class cls) throws Exception {
		// True only when scope is an instance of cls, which in this file is the JSWindowValue
		// call.
		boolean own = cls.isInstance(scope);
		if (!own) {
			try {
				// sealed=false leaves the prototype writable, and mapInheritance=true chains it to
				// the prototype of the superclass. Only EvaluatorException falls through to the
				// hand-built path; any other exception reaches initDefineFunction.
				ScriptableObject.defineClass(scope, cls, false, true);
				return;
			} catch (EvaluatorException e) {
				// a parameter or constructor shape stock Rhino does not take
			}
		}
		// The hand-built path needs a public no-argument constructor to make the prototype
		// instance; without one, getConstructor throws out of defineClass.
		final ScriptableObject proto = own ? scope : (ScriptableObject) cls.getConstructor().newInstance();
		// getMethods includes inherited public methods, so a subclass's prototype also carries its
		// superclass's members directly.
		for (final Method m : cls.getMethods()) {
			String n = m.getName();
			if (!n.startsWith("jsFunction_") && !n.startsWith("jsGet_") && !n.startsWith("jsSet_")) {
				continue;
			}
			// The name is cut at the first underscore: "jsGet_value" gives "value", and
			// "jsFunction_show_all" gives "show_all".
			String name = n.substring(n.indexOf('_') + 1);
			BaseFunction f = new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
				public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
					Class[] types = m.getParameterTypes();
					Object[] params = new Object[types.length];
					for (int i = 0; i < types.length; i++) {
						// A missing argument is passed as Undefined and converted like any other.
						Object a = i < args.length ? args[i] : Undefined.instance;
						int tag = FunctionObject.getTypeTag(types[i]);
						// Only a sole Object[] parameter receives the raw argument array. An
						// Object[] next to other parameters has no type tag and goes through
						// jsToJava.
						if (types[i] == Object[].class && types.length == 1) {
							params[i] = args;
						} else if (tag != FunctionObject.JAVA_UNSUPPORTED_TYPE) {
							params[i] = FunctionObject.convertArg(cx, s, a, tag);
						} else {
							params[i] = Context.jsToJava(a, types[i]);
						}
					}
					// The prototype chain is walked until an instance of the declaring class is
					// found, so a call on an object that only inherits from the Java instance
					// still reaches it. If none is found, thisObj ends as null and invoke fails as
					// a script error.
					while (thisObj != null && !m.getDeclaringClass().isInstance(thisObj)) {
						thisObj = thisObj.getPrototype();
					}
					try {
						Object r = m.invoke(thisObj, params);
						// The result is adopted before wrapping, so a host object made inside the
						// method gets its class prototype.
						adopt(scope, r);
						return m.getReturnType() == Void.TYPE ? Undefined.instance : Context.javaToJS(r, scope);
					} catch (Exception e) {
						// Wrapping the Java exception lets a script try/catch see the failure.
						throw Context.throwAsScriptRuntimeEx(e);
					}
				}
			};
			if (n.startsWith("jsFunction_")) {
				// DONTENUM keeps methods out of for-in loops over instances.
				proto.defineProperty(name, f, ScriptableObject.DONTENUM);
			} else {
				try {
					cls.getMethod("jsGet_" + name);
					// Getter and setter land on the same named slot in whichever order getMethods
					// lists them; the last argument marks the jsSet_ one.
					proto.setGetterOrSetter(name, 0, f, n.startsWith("jsSet_"));
				} catch (NoSuchMethodException e) {
					// a jsSet_ with no jsGet_ stays out, as stock Rhino leaves it
				}
			}
		}
		if (own) {
			return;
		}
		Constructor ctor = null;
		// A (JSWindowValue, Object[]) constructor wins in any order, while a no-argument one is
		// kept only if nothing was chosen yet. For example, with [(), (JSWindowValue, Object[])],
		// () is taken first and then replaced.
		for (Constructor c : cls.getConstructors()) {
			Class[] types = c.getParameterTypes();
			if (types.length == 2 && types[0] == JSWindowValue.class && types[1] == Object[].class || ctor == null && types.length == 0) {
				ctor = c;
			}
		}
		final Constructor make = ctor;
		BaseFunction ctorFunction = new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
			public Scriptable construct(Context cx, Scriptable s, Object[] args) {
				try {
					// The two-argument form receives the global scope and the script's arguments
					// as given.
					ScriptableObject obj = (ScriptableObject) (make.getParameterTypes().length == 2 ? make.newInstance(scope, args) : make.newInstance());
					// Instances hold no members of their own; lookups reach the jsFunction_ and
					// jsGet_ entries through proto.
					obj.setPrototype(proto);
					obj.setParentScope(scope);
					return obj;
				} catch (Exception e) {
					throw Context.throwAsScriptRuntimeEx(e);
				}
			}

			// Calling the constructor without new behaves like new.
			public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
				return construct(cx, s, args);
			}
		};
		// Fixes proto as the constructor's prototype property, so Name.prototype is the object
		// that instances inherit from.
		ctorFunction.setImmunePrototypeProperty(proto);
		// Ends the chain at Object.prototype so toString and the other standard members resolve.
		proto.setPrototype(ScriptableObject.getObjectPrototype(scope));
		proto.setParentScope(scope);
		proto.defineProperty("constructor", ctorFunction, ScriptableObject.DONTENUM);
		// The global name comes from getClassName, not from the Java class name.
		ScriptableObject.defineProperty(scope, proto.getClassName(), ctorFunction, ScriptableObject.DONTENUM);
	}

	/**
	 * Gives an object made in Java (window.Util, a map mark, a found address, …), the objects in
	 * an array made in Java and those among the arguments of a call the prototype of their class,
	 * so their members reach the script.
	 */
	private static void adopt(JSWindowValue scope, Object r) {
		// Array elements are adopted first, one level per recursive call.
		for (int i = 0; r instanceof Object[] && i < ((Object[]) r).length; i++) {
			adopt(scope, ((Object[]) r)[i]);
		}
		// Only objects without a prototype are touched, so adopting an already placed object
		// changes nothing.
		if (r instanceof ScriptableObject && ((ScriptableObject) r).getPrototype() == null) {
			// Set first: a getter named as its class (window.BgLocationUtil) comes back here.
			((ScriptableObject) r).setPrototype(ScriptableObject.getObjectPrototype(scope));
			// Looks up the prototype registered under the object's class name; when none exists,
			// the object keeps Object.prototype.
			Scriptable proto = ScriptableObject.getClassPrototype(scope, ((ScriptableObject) r).getClassName());
			((ScriptableObject) r).setPrototype(proto != null ? proto : ((ScriptableObject) r).getPrototype());
			((ScriptableObject) r).setParentScope(scope);
			// A NativeArray made in Java has its elements adopted too, so objects inside it get
			// their class prototypes.
			if (r instanceof NativeArray) {
				Object[] items = ((NativeArray) r).toArray();
				for (int i = 0; i < items.length; i++) {
					adopt(scope, items[i]);
				}
			}
		}
	}

	public boolean parseScript(String code, boolean toBeStop)
	{
		boolean bReturnValue = false;
		try {
			// The code runs in glob_ with an empty source name. The result is true only when
			// evaluation finishes without an exception.
			js_context_.evaluateString(glob_, code, "", 0, null);
			bReturnValue =  true;
		} catch (RhinoException e) {
			// the error goes to the error log with the file, line and function it stands in
			DataModule.writeErrorLog(pWindow_.getScriptErrorInfo(e.lineNumber()) + "\r\n" + e.details());
		} catch (Exception e) {
			// other failures are reported through the return value alone
		}
		return bReturnValue;
	}

	public boolean callJSFunction(final String functionName){
		Log2.logDebug("call js function = "+functionName);
		// The string is evaluated as code, such as "onLoad()", after the handler runs the task.
		// The true returned does not reflect whether the call worked; errors are only logged.
		AppUtils.handler.post(new Runnable() {
			public void run(){
				try {
					js_context_.evaluateString(glob_, functionName, "", 1, null);
				} catch (Exception e) {
					Log2.logError("call js error = "+e);
					e.printStackTrace();
				}finally{
					Log2.logDebug("call js functend = "+System.currentTimeMillis());
				}
			}
		});
		
		return true;
	}
	
	public boolean callJSFunction(final String functionName,final Object[] args){
		Log2.logDebug("call js function = "+functionName);
		Log2.logDebug("call js function = "+System.currentTimeMillis());
		AppUtils.handler.post(new Runnable() {
			public void run(){
				try {
					// Adopting args gives each Java-made argument its class prototype before the
					// script sees it.
					adopt(glob_, args);
					((Function) ScriptableObject.getProperty(glob_, functionName)).call(js_context_, glob_, glob_, args);
				} catch (Exception e) {
					Log2.logError("call js error = "+e);
					e.printStackTrace();
				}finally{
					Log2.logDebug("call js functend = "+System.currentTimeMillis());
				}
			}
		});
		return true;
		
	}
	
	public boolean callJSFunction(final Function function,final Object[] args){
		// Only a null function gives false; otherwise true is returned before the call runs.
		if(function==null){
			return false;
		}
		Log2.logDebug("call js function = "+function.toString());
		Log2.logDebug("call js function = "+System.currentTimeMillis());
		AppUtils.handler.post(new Runnable() {
			public void run(){
				try {
					adopt(glob_, args);
					function.call(js_context_, glob_, glob_, args);
				} catch (Exception e) {
					Log2.logError("call js error = "+e);
					e.printStackTrace();
				}finally{
					Log2.logDebug("call js functend = "+System.currentTimeMillis());
				}
			}
		});
		
		return true;

	}
	
	
	public Context getContext(){
		return js_context_;
	}
	public Scriptable getGlobalObj(){
		return glob_;
	}
	public JSWindowValue getWindowValue(){
		// Returns the same object as getGlobalObj, typed as the window.
		return glob_;
	}
	
	public void onDestroyed(){
		try {
			// Context.exit applies to the Context of the calling thread, so this must run on the
			// thread that constructed the object. If exit throws, glob_.onDestroyed is skipped.
			Context.exit();
			glob_.onDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
