/*
 * Worker thread that fetches the push server list through PushSyncTask.fetchServerList and stores
 * it in the owning registrar's serverList. It then sends empty message 0 to the handler, so the
 * completion is handled on the handler's thread.
 */
package com.welmerex.xpush.register;

import android.os.Handler;

import com.welmerex.gaea.client.appmgr.PushSyncTask;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;

import org.mozilla.javascript.Function;

final class RegisterThread extends Thread
{

    RegisterThread(PushRegistrar owner1, PushRegistrar pushregistrar, Function callback1, boolean flag, Handler handler1)
    {
        owner = owner1;
        registrar = pushregistrar;
        callback=callback1;
        showProgress = flag;
        handler = handler1;
    }

    public void run()
    {
        String pageUrl = "";
        if(GaeaMain.getTopActivity() != null)
            pageUrl = ((PageStack)EventDispatcher.getInstance().getHandler(0)).currentPage().appId;
        	owner.serverList = (new PushSyncTask()).fetchServerList(registrar, owner.context, callback, showProgress, pageUrl);
    // Message 0 is sent even when the fetch returns null, so RegisterHandler runs either way; an
    // exception from the fetch skips it.
    handler.sendEmptyMessage(0);
    }

    final PushRegistrar owner;
    final PushRegistrar registrar;
    final Function callback;
    final boolean showProgress;
    final Handler handler;
}
