package com.welmerex.gaea.client.image;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.StringMessage;
import com.welmerex.gaea.client.core.event.VisibilityMessage;

final class ApplyConfigTask
    implements Runnable
{

    final PageStack source;
    final Context appContext;
    final String phoneNumber;

    ApplyConfigTask(PageStack pagestack, Context context, String s)
    {
        source = pagestack;
        appContext = context;
        phoneNumber = s;
       
    }

    public void run()
    {
        VisibilityMessage visibilitymessage = new VisibilityMessage();
        // The page stack's current index is sent as the visibility mode.
        int i = source.currentIndex;
        visibilitymessage.mode = i;
        visibilitymessage.visible = true;
        EventDispatcher.getInstance().dispatch(0, visibilitymessage, appContext);
        // Makes the top activity the app context before the phone number is posted for dispatch on
        // the UI handler.
        Context context = GaeaMain.getTopActivity();
        GaeaMain.setAppContext((Context) context);
        StringMessage stringmessage = new StringMessage(phoneNumber);
        AppUtils.handler.post(new DispatchTask(this, stringmessage));
    }
}
