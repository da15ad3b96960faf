package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.locate.Log2;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.SpiderMonkey;

/**
 * Owns one Rhino context and one global window object per HtmlPage; every script, timer callback
 * and bound class for that page runs against glob_.
 */
public class JScript{
	private HtmlPage pWindow_;
	/**
	 * Rhino contexts are tied to the thread that entered them, so this field is only valid on the
	 * thread that built this object.
	 */
	public Context	 js_context_;
	public JSWindowValue glob_;
	public JSWindowValue parentGlob_;
	
	
	public JScript(HtmlPage w) {
		
		pWindow_ = w;
		// Runs from the constructor, so a failure inside leaves js_context_ or glob_ null and
		// later calls throw instead of the constructor.
		initDefineFunction();
	}


	
	/**
	 * Enters the context, builds the window global and registers every host class on it. Order
	 * matters only in that glob_ must exist before any defineClass call.
	 */
	private void initDefineFunction()
	{
		// The engine must be set up before Context.enter, since the context created next depends
		// on it.
		SpiderMonkey.gInstance.Init();
		try {
			js_context_ = Context.enter();
			// The window object itself becomes the global scope, so standard objects such as
			// Object and Math hang off it and the HtmlPage is passed to its constructor.
			glob_ = (JSWindowValue)js_context_.initStandardObjects(new JSWindowValue(pWindow_));
			// The script-visible constructor name is the one each class's getClassName returns.
			ScriptableObject.defineClass(glob_, JSGpsValue.class);
			ScriptableObject.defineClass(glob_, JSProgressBar.class);
			ScriptableObject.defineClass(glob_, JSMailObjectValue.class);
			ScriptableObject.defineClass(glob_, JSTimeWindowValue.class);
			ScriptableObject.defineClass(glob_, JSCameraWindowValue.class);
			ScriptableObject.defineClass(glob_, JSLocationValue.class);
			ScriptableObject.defineClass(glob_, XMLHttpRequest.class);
			ScriptableObject.defineClass(glob_, JSAppManagerValue.class);
			ScriptableObject.defineClass(glob_, JSBaiduLocation.class);
			ScriptableObject.defineClass(glob_, JSLogValue.class);
			ScriptableObject.defineClass(glob_, JSUtil.class);
			ScriptableObject.defineClass(glob_, JSUtil2.class);
			ScriptableObject.defineClass(glob_, JSUaaManager.class);
			ScriptableObject.defineClass(glob_, JSBgServiceUtil.class);
			ScriptableObject.defineClass(glob_, JSBgLocationUtil.class);
			ScriptableObject.defineClass(glob_, JSDocumentValue.class);
			ScriptableObject.defineClass(glob_, JSLocalCacheValue.class);
			ScriptableObject.defineClass(glob_, JSCacheValue.class);
			ScriptableObject.defineClass(glob_, JSAnchorValue.class);
			ScriptableObject.defineClass(glob_, JSButtonValue.class);
			ScriptableObject.defineClass(glob_, JSCheckBoxValue.class);
			ScriptableObject.defineClass(glob_, JSDateBaseValue.class);
			ScriptableObject.defineClass(glob_, JSDivValue.class);
			ScriptableObject.defineClass(glob_, JSEDivValue.class);
			ScriptableObject.defineClass(glob_, JSScrollValue.class);
			ScriptableObject.defineClass(glob_, JSHdivValue.class);
			ScriptableObject.defineClass(glob_, JSXMLElementValue.class);
			ScriptableObject.defineClass(glob_, JSFormValue.class);
			ScriptableObject.defineClass(glob_, JSHiddenValue.class);
			ScriptableObject.defineClass(glob_, JSImgValue.class);
			ScriptableObject.defineClass(glob_, JSInputTextValue.class);
			ScriptableObject.defineClass(glob_, JSAnimationMenuValue.class);
			ScriptableObject.defineClass(glob_, JSOptionValue.class);
			ScriptableObject.defineClass(glob_, JSRadioButtonValue.class);
			ScriptableObject.defineClass(glob_, JSSelectValue.class);
			ScriptableObject.defineClass(glob_, JSESelectValue.class);
			ScriptableObject.defineClass(glob_, JSTextAreaValue.class);
			ScriptableObject.defineClass(glob_, JSXMLAttributeValue.class);
			ScriptableObject.defineClass(glob_, JSXMLDocumentValue.class);
			ScriptableObject.defineClass(glob_, JSArrayList.class);
			ScriptableObject.defineClass(glob_, JSHashMap.class);
			ScriptableObject.defineClass(glob_, JSToastValue.class);
			ScriptableObject.defineClass(glob_, JSHandSignValue.class);
			ScriptableObject.defineClass(glob_, JSHandWritingValue.class);
			ScriptableObject.defineClass(glob_, JSFileValue.class);
			ScriptableObject.defineClass(glob_, JSDateViewValue.class);
			ScriptableObject.defineClass(glob_, JSTimeValue.class);	
			ScriptableObject.defineClass(glob_, JSCameraValue.class);
			ScriptableObject.defineClass(glob_, JSFileSetValue.class);
			ScriptableObject.defineClass(glob_, JSFileItemValue.class);
			ScriptableObject.defineClass(glob_, JSMarqueeValue.class);
			ScriptableObject.defineClass(glob_, JSListItemValue.class);
			ScriptableObject.defineClass(glob_, JSBodyValue.class);
			ScriptableObject.defineClass(glob_, JSInputFileValue.class);	
			ScriptableObject.defineClass(glob_, JSTreeValue.class);	
			   

			ScriptableObject.defineClass(glob_, JSTreeItemVlaue.class);
			ScriptableObject.defineClass(glob_, JSTreeMenuItemValue.class);
			ScriptableObject.defineClass(glob_, JSStyleValue.class);
			ScriptableObject.defineClass(glob_, JSVcardValue.class);
			ScriptableObject.defineClass(glob_, JSVcardPhoneInfoValue.class);
			ScriptableObject.defineClass(glob_, JSVcardEmailInfoValue.class);
			ScriptableObject.defineClass(glob_, JSVcardGroupInfoValue.class);
			ScriptableObject.defineClass(glob_, JSCallRecordValue.class);		
			ScriptableObject.defineClass(glob_, JSCacheInfoValue.class);	
			ScriptableObject.defineClass(glob_, JSSettingInfo.class);	
			ScriptableObject.defineClass(glob_, JSApplicationValue.class);	
			ScriptableObject.defineClass(glob_, JSRegisterInfo.class);
			ScriptableObject.defineClass(glob_, JSDownloadInfo.class);
			ScriptableObject.defineClass(glob_, JsonArray.class);
			ScriptableObject.defineClass(glob_, JSPushInfo.class);	
			ScriptableObject.defineClass(glob_, JSDirectPushInfo.class);	
			ScriptableObject.defineClass(glob_, JSCellIdInfo.class);	
			ScriptableObject.defineClass(glob_, JSRecordWindowValue.class);
			ScriptableObject.defineClass(glob_, JSHtmlViewValue.class);
			ScriptableObject.defineClass(glob_, JSAutocompleteTextValue.class);
			ScriptableObject.defineClass(glob_, JSAudioPlayerValue.class);
			ScriptableObject.defineClass(glob_, JSAlbumValue.class);
			ScriptableObject.defineClass(glob_, JSPhotoValue.class);
			ScriptableObject.defineClass(glob_, JSSlidingItemValue.class);
			ScriptableObject.defineClass(glob_, JSSlidingContainerValue.class);
			ScriptableObject.defineClass(glob_, JSSlidingItemInfo.class);
			ScriptableObject.defineClass(glob_, JSPushParamInfo.class);
			ScriptableObject.defineClass(glob_, JSPushManager.class);
			ScriptableObject.defineClass(glob_, JSPushServiceInfoValue.class);
			ScriptableObject.defineClass(glob_, JSPushTypeInfoValue.class);
			ScriptableObject.defineClass(glob_, JSChannelInfo.class);
			ScriptableObject.defineClass(glob_, JSBaidumapValue.class);
			ScriptableObject.defineClass(glob_, JSGmapInfo.class);
			ScriptableObject.defineClass(glob_, JSAjaxValue.class);
			ScriptableObject.defineClass(glob_, JSDirectAjaxValue.class);
			ScriptableObject.defineClass(glob_, JSDirectDownloadValue.class);
			ScriptableObject.defineClass(glob_, JSDirectFormSubmitValue.class);
			// Registered under "Date", so the class bound here is what scripts get as Date once
			// registration reaches this point.
			ScriptableObject.defineClass(glob_, JSDateValue.class);
			ScriptableObject.defineClass(glob_, JSDbValue.class);
			ScriptableObject.defineClass(glob_, JSContextmenuValue.class);
			ScriptableObject.defineClass(glob_, JSListViewValue.class);
			ScriptableObject.defineClass(glob_, JSListDataProviderValue.class);
			ScriptableObject.defineClass(glob_, JSItemValue.class);
			ScriptableObject.defineClass(glob_, JSTableValue.class);
			ScriptableObject.defineClass(glob_, JSTableStyleValue.class);
			ScriptableObject.defineClass(glob_, JSTableRowValue.class);
			ScriptableObject.defineClass(glob_, JSTableCellValue.class);
			ScriptableObject.defineClass(glob_, JSHeaderValue.class);
			ScriptableObject.defineClass(glob_, JSFooterValue.class);
			ScriptableObject.defineClass(glob_, JSSwitchValue.class);
			ScriptableObject.defineClass(glob_, JSSliderValue.class);
			ScriptableObject.defineClass(glob_, JSBgServiceStatus.class);
			ScriptableObject.defineClass(glob_, JSToggleValue.class);
			ScriptableObject.defineClass(glob_, JSPrinterValue.class);
			ScriptableObject.defineClass(glob_, JSHwDecodeValue.class);
			ScriptableObject.defineClass(glob_, JSLeftContainerValue.class);
			ScriptableObject.defineClass(glob_, JSRightContainerValue.class);
			ScriptableObject.defineClass(glob_, JSFixValue.class);
			ScriptableObject.defineClass(glob_, JSFormResponse.class);
			ScriptableObject.defineClass(glob_, JSListItemOneline.class);
			ScriptableObject.defineClass(glob_, JSListItemTwoline.class);
			ScriptableObject.defineClass(glob_, JSPageView.class);
			ScriptableObject.defineClass(glob_, JSResponseInfoValue.class);
			ScriptableObject.defineClass(glob_, JSDecodeValue.class);
			ScriptableObject.defineClass(glob_, JSPhotoUploadValue.class);
			ScriptableObject.defineClass(glob_, JSTitleBar.class);
			ScriptableObject.defineClass(glob_, JSMenubarViewValue.class);
			ScriptableObject.defineClass(glob_, JSTabbarValue.class);
			ScriptableObject.defineClass(glob_, JSGridValue.class);
			ScriptableObject.defineClass(glob_, JSMapMark.class);
			ScriptableObject.defineClass(glob_, JSWeiboInfo.class);
			ScriptableObject.defineClass(glob_, JSGaodeMapValue.class);
			ScriptableObject.defineClass(glob_, JSTabbarCellValue.class);
			ScriptableObject.defineClass(glob_, JSMenubarMenuValue.class);
			ScriptableObject.defineClass(glob_, JSGridCellValue.class);
			ScriptableObject.defineClass(glob_, JSDragRefreshValue.class);
			ScriptableObject.defineClass(glob_, JSAddrInfo.class);
			ScriptableObject.defineClass(glob_, JSParameterInfo.class);
			ScriptableObject.defineClass(glob_, JSDialogValue.class);
			ScriptableObject.defineClass(glob_, JSRecordValue.class);
			ScriptableObject.defineClass(glob_, JSHtmlGroupValue.class);
			ScriptableObject.defineClass(glob_, JSIndexbarValue.class);
			ScriptableObject.defineClass(glob_, JSNativeComponentValue.class);
			ScriptableObject.defineClass(glob_, JSEFontValue.class);
			ScriptableObject.defineClass(glob_, JSWeixinInfo.class);
			ScriptableObject.defineClass(glob_, JSPluginManager.class);
			ScriptableObject.defineClass(glob_, JSPluginInfo.class);
			ScriptableObject.defineClass(glob_, JSSangforInfo.class);
			ScriptableObject.defineClass(glob_, JSHtmlValue.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns true only when evaluation finished without an exception. toBeStop has no effect
	 * here.
	 */
	public boolean parseScript(String code, boolean toBeStop)
	{
		boolean bReturnValue = false;
		try {
			// An empty source name and line 0 mean engine error messages carry no location.
			js_context_.evaluateString(glob_, code, "", 0, null);
			bReturnValue =  true;
		} catch (Exception e) {
			// script errors are only reported through the return value
		}
		return bReturnValue;
	}

	/**
	 * Queues the call on the main handler and returns at once, so true only means the call was
	 * posted, never that the function ran or succeeded.
	 */
	public boolean callJSFunction(final String functionName){
		Log2.logDebug("call js function = "+functionName);
		AppUtils.handler.post(new Runnable() {
			public void run(){
				try {
					// Runs on the handler's thread, which must be the thread that entered
					// js_context_, or Rhino rejects the use of the context.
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
	
	/**
	 * A null function is the only case that returns false; every other outcome is reported through
	 * the log.
	 */
	public boolean callJSFunction(final Function function,final Object[] args){
		if(function==null){
			return false;
		}
		Log2.logDebug("call js function = "+function.toString());
		Log2.logDebug("call js function = "+System.currentTimeMillis());
		AppUtils.handler.post(new Runnable() {
			public void run(){
				try {
					// The callback runs later, so args must still hold valid values when the
					// handler gets to it.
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
		return glob_;
	}
	
	/**
	 * Exits the context first, so window cleanup runs with no entered context; an exception from
	 * either step is only printed.
	 */
	public void onDestroyed(){
		try {
			Context.exit();
			glob_.onDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
