package com.welmerex.gaea.client.image;

import android.content.DialogInterface;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.NameMessage;

final class DismissListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Object handler;

    DismissListener(Object obj)
    {
        handler = obj;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        long l = System.currentTimeMillis();
        // Uses the shared 1000 ms debounce, so a cancel straight after another dialog event is
        // dropped.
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
                // Cancel is sent as an empty name with enabled false.
                NameMessage namemessage = new NameMessage();
                namemessage.name = "";
                namemessage.enabled = false;
                modulebase.handleEvent(namemessage, GaeaMain.getAppContext());
            }
            return;
        }
    }
}
