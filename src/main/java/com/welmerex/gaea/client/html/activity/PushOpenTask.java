/*
 * Opens a pushed app from the desktop. It first closes the welcome push screen. It then dispatches
 * a NamedMessage built from the payload to handler 3, and a visibility message to handler 0. Last,
 * it switches the app context to the desktop activity and posts a PushLaunchTask, which does the
 * actual launch.
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.NamedMessage;
import com.welmerex.gaea.client.core.event.VisibilityMessage;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.image.AppUtils;

final class PushOpenTask implements Runnable {
	
	final WelcomMessagePushActivity activity;
	final String payload;

	PushOpenTask(WelcomMessagePushActivity a, String pl){
	    activity = a;
	    payload = pl;
	}
	
	@Override
	public void run() {
		// Same finish-and-clear step as PushFinishTask, so the welcome screen is gone before the
		// desktop messages go out.
		if (WelcomMessagePushActivity.instance!=null){
			WelcomMessagePushActivity.instance.finish();
			WelcomMessagePushActivity.instance = null;
		}
		
        PageStack historyPage = (PageStack)EventDispatcher.getInstance().getHandler(0);
        //最大化并刷新百叶窗
        NamedMessage msg = null;
		msg = new NamedMessage(payload);
		msg.autoClose = false;
		EventDispatcher.getInstance().dispatch(3, msg,GaeaMain.getDeskTopActivity());
	    
        //显示3D百叶窗
        VisibilityMessage vmsg = new VisibilityMessage();
        // Handler 0 is read as a PageStack above, so the visibility message goes back to that same
        // handler and carries its currentIndex as the mode.
        vmsg.mode = historyPage.currentIndex;
        vmsg.visible = true;
        EventDispatcher.getInstance()
        .dispatch(0, vmsg, GaeaMain.getDeskTopActivity());

		// PushLaunchTask reads GaeaMain.getAppContext when it runs, so setting the desktop
		// activity here makes the launch happen in that context.
		GaeaMain.setAppContext(GaeaMain.getDeskTopActivity());
		AppUtils.handler.post(new PushLaunchTask(this));
    }
}
