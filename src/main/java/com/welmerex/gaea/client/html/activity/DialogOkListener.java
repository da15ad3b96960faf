package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    /** 
     * the activity of the enclosing WelcomeHandler or PushStartupHandler
     */
    final Activity activity;
    
    
    DialogOkListener(WelcomeHandler wh){
        activity = wh.activity; 
    }

    DialogOkListener(PushStartupHandler ph){
        activity = ph.activity;
    }
    
    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which The button that was clicked (e.g.
     *            {@link DialogInterface#BUTTON1}) or the position
     *            of the item clicked.
     */
    @Override
    public void onClick(DialogInterface dialog,int which) {
    	// The activity finishes before the process is killed. killProcess ends this process, so
    	// restartPackage and System.exit run only if the kill does not take effect at once.
    	activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
        ActivityManager activitymanager =(ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        activitymanager.restartPackage(activity.getPackageName());      
        System.exit(0);
    }
}
