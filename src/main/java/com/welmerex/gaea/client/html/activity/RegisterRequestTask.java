package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ScriptCallMessage;
import com.welmerex.gaea.client.config2.AppConfig;

final class RegisterRequestTask implements Runnable{
    /** 
     * the enclosing RegisterActivity 
     */
    final RegisterActivity activity;
    final AppConfig data;
    
    
    RegisterRequestTask(RegisterActivity ra,AppConfig ac){
        activity = ra;
        data = ac;
    }
    
    /**
     * Starts executing the active part of the class' code. This method is
     * called when a thread is started that has been created with a class which
     * implements {@code Runnable}.
     */
    @Override
    public void run() {
        ScriptCallMessage msgData = new ScriptCallMessage();
        // The register ec, name and phone travel in the pageName, title and content fields.
        // Receivers must read them under those field names.
        msgData.pageName = data.ecCode;
        msgData.title = data.userName;
        msgData.content = data.msisdn;
        msgData.busy = false;
        // Event type 1 goes out with busy false, through the application context rather than the
        // activity.
        EventDispatcher.getInstance().dispatch(1, msgData,
                GaeaMain.getAppContext());
    }
}
