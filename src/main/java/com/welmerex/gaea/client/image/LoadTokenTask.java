package com.welmerex.gaea.client.image;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ExtraMessage;
import com.welmerex.gaea.client.core.event.StringMessage;

final class LoadTokenTask
    implements Runnable
{

    LoadTokenTask()
    {
    }

    public void run()
    {
        // Handler slot 0 is cast to PageStack; nothing runs when there is no current page.
        PageStack pagestack = (PageStack)EventDispatcher.getInstance().getHandler(0);
        // 当前页面对象
        PageStack2 pagestack2 = pagestack.currentPage();
        if (pagestack2 != null)
        {
            // 当前页面的应用ID
            String s = pagestack2.appId;
            ExtraMessage extramessage = new ExtraMessage();
            // The ExtraMessage goes to slot 0 first; the app ID request is then posted to the UI
            // handler.
            EventDispatcher.getInstance().dispatch(0, extramessage, GaeaMain.getAppContext());
            StringMessage stringmessage = new StringMessage(s);
            AppUtils.handler.post(new RequestDispatcher(this, stringmessage));
        }
    }
}
