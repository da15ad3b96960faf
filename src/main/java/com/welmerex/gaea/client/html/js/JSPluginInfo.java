/*
 * Read-only script view of one PluginInfoData record; each getter returns one field.
 * JSPluginManager builds these with the no-arg constructor and then assigns plguinInfo_ directly.
 * An instance left without data throws NullPointerException from every getter.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.config.PluginInfoData;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSPluginInfo extends ScriptableObject {

	public PluginInfoData plguinInfo_;
	private JSWindowValue glob_;
	
	public JSPluginInfo(){
		 
	}

	public JSPluginInfo(JSWindowValue glob, Object[] params){
		glob_ = glob;
		plguinInfo_ = new PluginInfoData();
	}
	
	@Override
	public String getClassName() {
		return "PluginInfo";
	}
	
    public void jsConstructor(Scriptable args) {
    	// A script-side constructor call replaces any data with an empty PluginInfoData, so every
    	// getter returns that object's defaults.
    	plguinInfo_ = new PluginInfoData();
    }
    

	public String jsGet_version() {
		return plguinInfo_.version;
	}
	
	public String jsGet_type() {
		return plguinInfo_.type;
	}
	
	public String jsGet_factoryname() {
		return plguinInfo_.factoryName;
	}
	
	/**
	 * The asset parser in JSPluginManager never fills objName, so for listed plugins this returns
	 * PluginInfoData's initial value.
	 */
	public String jsGet_objName() {
		return plguinInfo_.objName;
	}
	
	public String jsGet_description() {
		return plguinInfo_.description;
	}
	
	public String jsGet_date() {
		return plguinInfo_.date;
	}
	
	public String jsGet_vendor() {
		return plguinInfo_.vendor;
	}
	
	public String jsGet_email() {
		return plguinInfo_.email;
	}
	
	public String jsGet_url() {
		return plguinInfo_.url;
	}

}
