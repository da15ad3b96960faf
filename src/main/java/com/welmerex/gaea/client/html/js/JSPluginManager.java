/*
 * Lists the native plugins packaged in the app's assets. Each subfolder of "natives" is expected
 * to hold a config.xml, which is parsed into a PluginInfoData and cached in plugininfo_ on first
 * use. getPluginInfo returns the first cached entry whose type equals the argument, and
 * getPluginInfos wraps every entry. Both return JSPluginInfo objects that share the cached data.
 */
package com.welmerex.gaea.client.html.js;

import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.PluginInfoData;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSPluginManager extends ScriptableObject {
	
	/**
	 * Filled lazily by getPluginInfos. If no plugin parses, the list stays empty and the asset
	 * scan repeats on every later call.
	 */
	ArrayList<PluginInfoData> plugininfo_ = new ArrayList<PluginInfoData>();
	private JSWindowValue window_;
	private JSWindowValue glob_;
	
	public JSPluginManager() {
		super();
	}
	
	public JSPluginManager(JSWindowValue glob) {
		window_ = glob;
		glob_ = glob;
	}
	
	public JSPluginManager(JSWindowValue glob, Object[] params) {
		window_ = glob;
		glob_ = glob;
	}

	@Override
	public String getClassName() {
		return "JSPluginManager";
	}

	private void getPluginInfos(){
		// Scans only while the cache is empty, so a populated cache is never refreshed.
		if(plugininfo_.size()<=0){
			String[] plugins = null;
			try{
				plugins = GaeaMain.getAppContext().getAssets().list("natives");
			} catch (IOException e) {
				// If listing fails, the error is logged, plugins stays null and nothing is loaded.
				Log.e("AppActivityManager installPreload 1:", e.getMessage());
	        }
			if(plugins != null && plugins.length > 0){
				for(String plugin : plugins){
					// For example, a folder named "scanner" is read from
					// "natives/scanner/config.xml".
					String xmfilepath = "natives/"+plugin+"/config.xml";
					// Any exception for one plugin is swallowed by the catch below, so that plugin
					// is skipped and the loop continues with the next folder.
					try{
						InputStream ips = GaeaMain.getAppContext().getAssets().open(xmfilepath);
						if(ips != null){
							int size = ips.available();
							byte[] buffer=new byte[size];
							ips.read(buffer);
							ips.close();
							String xml = new String(buffer,"UTF-8");
							if(xml != null){
								DomElement rooteElement = XmlDomParser.parse(xml);
								
								PluginInfoData plugininfodata = new PluginInfoData();
								// Each child element is optional; a missing one leaves that field
								// at its PluginInfoData default.
								DomElement versionEle = rooteElement.findChild("version");
								if(versionEle != null){
									plugininfodata.version = versionEle.getText();
								}
								DomElement typeEle = rooteElement.findChild("type");
								if(typeEle != null){
									plugininfodata.type = typeEle.getText();
								}
								DomElement factoryNameEle = rooteElement.findChild("factoryname");
								if(factoryNameEle != null){
									plugininfodata.factoryName = factoryNameEle.getText();
								}
								DomElement descriptionEle = rooteElement.findChild("description");
								if(descriptionEle != null){
									plugininfodata.description = descriptionEle.getText();
								}
								DomElement dateEle = rooteElement.findChild("date");
								if(dateEle != null){
									plugininfodata.date = dateEle.getText();
								}
								DomElement vendorEle = rooteElement.findChild("vendor");
								if(vendorEle != null){
									plugininfodata.vendor = vendorEle.getText();
									// Email and url come from attributes of the vendor element, so
									// they are filled only when a vendor element exists.
									plugininfodata.email = vendorEle.getAttribute("email");
									plugininfodata.url = vendorEle.getAttribute("url");
								}
								plugininfo_.add(plugininfodata);
							}
						}
					}catch(Exception e){
						
					}
				}
			}
		}
	}
	public Object jsFunction_getPluginInfo(Object[] params){
		JSPluginInfo rtn = null;
		String arg = JSUtil.getParamString(params, 0);
		// A null or empty type returns null without scanning the assets.
		if(arg != null && arg.length()>0){
			getPluginInfos();
			if(plugininfo_.size()>0){
				for(int i = 0; i<plugininfo_.size();i++){
					PluginInfoData plina = plugininfo_.get(i);
					// Compares against type, not the folder name. When two plugins share a type,
					// the first one listed wins.
					if(plina != null && arg.equals(plina.type)){
						rtn = new JSPluginInfo();
						rtn.plguinInfo_ = plina;
						break;
					}				
				}
			}
		}
		return rtn;
	}
	
	public Object jsFunction_getPluginInfos(){
		ArrayList<JSPluginInfo> pluginlist = new ArrayList<JSPluginInfo>();
		try{
			getPluginInfos();
			for(int i =0;i< plugininfo_.size();i++){
				PluginInfoData plina = plugininfo_.get(i);
				JSPluginInfo jsp = new JSPluginInfo();
				jsp.plguinInfo_ = plina;
				pluginlist.add(jsp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// When no plugins are found, this returns an empty array. If an exception occurs mid-loop,
		// the array holds the wrappers built before it.
		return new NativeArray(pluginlist.toArray());
	}

	public String jsGet_className() {
		return "PluginManager";
	}
}
