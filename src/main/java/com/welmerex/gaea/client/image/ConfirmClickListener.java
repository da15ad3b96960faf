package com.welmerex.gaea.client.image;

import android.content.DialogInterface;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.NameMessage;

final class ConfirmClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Object handler;

    ConfirmClickListener(Object obj)
    {
        handler = obj;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        long l = System.currentTimeMillis();
        // Taps within 1000 ms of the last handled dialog event are dropped; the timestamp is
        // shared with the other listeners in this package.
        if (l - AppUtils.lastClickTime <= 1000L)

        {
            return;
        } else
        {
            AppUtils.lastClickTime = l;
            if (handler != null)
            {
                // cancel
                ModuleBase modulebase = (ModuleBase)handler;
                // An empty name with enabled false is how this listener reports cancel to the
                // module.
                NameMessage namemessage = new NameMessage(); 
                namemessage.name = "";
                namemessage.enabled = false;
                modulebase.handleEvent(namemessage, GaeaMain.getAppContext());
            }
            return;
        }
    }
}
