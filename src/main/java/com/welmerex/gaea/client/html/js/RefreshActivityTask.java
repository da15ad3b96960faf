/*
 * Refreshes the activity captured at construction time through ActivityHelper when run, passing
 * true as the second argument.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;

import com.welmerex.gaea.client.common.ActivityHelper;

final class RefreshActivityTask implements Runnable {
    final JSUtil jsUtil;
    final Activity top;
    
    RefreshActivityTask(JSUtil jsutil, Activity top){
        this.jsUtil = jsutil;
        this.top = top;
    }
    
    @Override
    public void run(){
        ActivityHelper.refreshActivity(top, true);
    }
}
