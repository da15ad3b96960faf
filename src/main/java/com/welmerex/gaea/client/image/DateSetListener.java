package com.welmerex.gaea.client.image;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.NameMessage;

final class DateSetListener
    implements DatePickerDialog.OnDateSetListener
{

    final Object handler;

    DateSetListener(Object obj)
    {
        handler = obj;
    }

    public void onDateSet(DatePicker datepicker, int i, int j, int k)
    {
        long l = System.currentTimeMillis();
        if (l - AppUtils.lastClickTime <= 1000L)

        {
            return;
        } else
        {
            AppUtils.lastClickTime = l;
            String s = "";
            // A year of 0 or less leaves the text empty.
            if (i > 0)
            {
                // DatePicker months start at 0, so one is added, e.g. 2020, 0, 5 gives "2020-01-05
                // " with a trailing space.
                s = (new StringBuilder()).append(i).append("-").append(AppUtils.formatTimeField(j + 1)).append("-").append(AppUtils.formatTimeField(k)).append(" ").toString();
            }
            if (handler != null)
            {
            	// confirm
                ModuleBase modulebase = (ModuleBase)handler;
                NameMessage namemessage = new NameMessage();
                namemessage.name = s;
                namemessage.enabled = true;
                modulebase.handleEvent(namemessage, GaeaMain.getAppContext());
            }
            return;
        }
    }
}
