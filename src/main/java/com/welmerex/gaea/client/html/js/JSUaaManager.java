package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.ArrayList;
import java.util.Arrays;

import org.mozilla.javascript.ScriptableObject;

public class JSUaaManager extends ScriptableObject{

	private static final long serialVersionUID = 112312321313L;

    private JSWindowValue glob_;
	
    public JSUaaManager() {
	}

	public JSUaaManager(JSWindowValue glob_) {
		this.glob_ = glob_;
	}

	public JSUaaManager(JSWindowValue jsGlobal, Object[] arg1) {
		this.glob_ = jsGlobal;
	}
    
    @Override
    public String getClassName() {
        return "JSUaaManager";
    }
    
    /**
     * The attribute string is optional and becomes empty when missing; the event id may still be
     * null if the first argument does not convert. A third argument is the event's duration in
     * milliseconds.
     */
    public void jsFunction_onEvent(Object[] args) {
    	if(args == null || args.length < 1){    //参数必须大于等于1个
    	    return;
    	}
        String eventId = JSUtil.getParamString(args, 0);  //事件名称
        String attrStr = JSUtil.getParamString(args, 1);  //属性字串
        if(attrStr == null){
        	attrStr = "";
        }

    	MobArkAgent.onEvent(GaeaMain.getAppContext(), eventId, attrStr, JSUtil.getParamString(args, 2));
            
    }   

    /** Records an error message at the given time. */
    public void jsFunction_onEventEx(Object[] args) {
        MobArkAgent.onEventEx(GaeaMain.getAppContext(), JSUtil.getParamString(args, 0), JSUtil.getParamString(args, 1));
    }

    /** Reports the kept records of the apps whose ids are given. */
    public void jsFunction_uploadAllData(Object[] args) {
        MobArkAgent.uploadAllData(GaeaMain.getAppContext(), new ArrayList(Arrays.asList(JSUtil.toStringArray(args, 0))));
    }

    public void jsFunction_setReportPolicy(Object[] args) {
        MobArkAgent.setReportPolicy(JSUtil.getParamString(args, 0));
    }

    public void jsFunction_setEcid(Object[] args) {
        MobArkAgent.setEcid(JSUtil.getParamString(args, 0));
    }

    public void jsFunction_setDebugMode(Object[] args) {
        MobArkAgent.setDebugMode(Boolean.TRUE.equals(JSUtil.getParamBoolean(args, 0)));
    }
	
    public void jsFunction_onPause() {
 	    MobArkAgent.onPause(GaeaMain.getAppContext(), AppUtils.getConfig().appId);          
    }
	
    public void jsFunction_onResume() {
  	    MobArkAgent.onResume(GaeaMain.getAppContext(), AppUtils.getConfig().appId);       
    }
}
