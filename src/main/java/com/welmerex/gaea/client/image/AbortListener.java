package com.welmerex.gaea.client.image;

import android.content.DialogInterface;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.NameMessage;

final class AbortListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Object handler;

    AbortListener(Object obj)
    {
        handler = obj;
    }

    public void onCancel(DialogInterface dialoginterface)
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
                // Abort reports an empty name with enabled false, the same as cancel.
                NameMessage namemessage = new NameMessage(); 
                namemessage.name = "";
                namemessage.enabled = false;
                modulebase.handleEvent(namemessage, GaeaMain.getAppContext());
            }
            return;
        }
    }
}
