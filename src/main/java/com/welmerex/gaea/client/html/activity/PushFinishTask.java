/*
 * Finishes the stored WelcomMessagePushActivity instance and clears the static reference, so a
 * second run finds null and does nothing.
 */
package com.welmerex.gaea.client.html.activity;

final class PushFinishTask implements Runnable {
    
    /** 
     * the enclosing WelcomMessagePushActivity 
     */
    final WelcomMessagePushActivity activity;
    
    PushFinishTask(WelcomMessagePushActivity a){
        activity = a;
    }
    
    @Override
    public void run() {
    	if (WelcomMessagePushActivity.instance!=null){
			WelcomMessagePushActivity.instance.finish();
			WelcomMessagePushActivity.instance = null;
		} 
	}
}
