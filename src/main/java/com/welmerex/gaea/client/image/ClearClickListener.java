package com.welmerex.gaea.client.image;

import android.content.DialogInterface;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.NameMessage;

final class ClearClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Object handler;

    ClearClickListener(Object obj)
    {
        handler = obj;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        long l = System.currentTimeMillis();
        // Uses the shared 1000 ms debounce with the other dialog listeners.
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
                // The clear button sends the same empty, disabled message as cancel.
                NameMessage namemessage = new NameMessage();
                namemessage.name = "";
                namemessage.enabled = false;
                modulebase.handleEvent(namemessage, GaeaMain.getAppContext());
            }
            return;
        }
    }
}
