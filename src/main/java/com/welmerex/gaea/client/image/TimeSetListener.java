package com.welmerex.gaea.client.image;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.NameMessage;

final class TimeSetListener
    implements TimePickerDialog.OnTimeSetListener
{

    final Object handler;

    TimeSetListener(Object obj)
    {
        handler = obj;
    }

    public void onTimeSet(TimePicker timepicker, int i, int j)
    {
        long l = System.currentTimeMillis();
        // Shares the 1000 ms debounce stamp with the other dialog listeners, so a quick second
        // event is ignored.
        if (l - AppUtils.lastClickTime <= 1000L)

        {
            return;
        } else
        {
            AppUtils.lastClickTime = l;
            StringBuilder stringbuilder = new StringBuilder();
            // Builds "HH:mm" from the picked hour and minute, each formatted by formatTimeField.
            StringBuilder hourPart = stringbuilder.append(AppUtils.formatTimeField(i)).append(":");
            String minuteText = AppUtils.formatTimeField(j);
            hourPart.append(minuteText);
            if (handler != null)
            {
            	// confirm
                ModuleBase modulebase = (ModuleBase)handler;
                NameMessage namemessage = new NameMessage();
                String time = stringbuilder.toString();
                namemessage.name = time;
                // enabled true marks a confirmed time, unlike the cancel listeners, which send
                // false.
                namemessage.enabled = true;
                modulebase.handleEvent(namemessage, GaeaMain.getAppContext());
            }
            return;
        }
    }
}
