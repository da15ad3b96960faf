/*
 * Takes the hour and minute chosen in a time picker and stores them on the TimeInputView. It then
 * updates the view's value and notifies the page.
 */
package com.welmerex.gaea.client.html.view;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimePickerListener implements TimePickerDialog.OnTimeSetListener{

    final TimeInputView owner;

    TimePickerListener( TimeInputView owner ){
        this.owner = owner;
    }

    @Override
    public void onTimeSet( TimePicker view, int hour, int minute ) {
        owner.hour = hour;
        owner.minute = minute;
        owner.updateValue();
        owner.notifyPageChange();
        // Clearing pickerDialog drops the view's reference to the finished dialog.
        owner.pickerDialog = null;
    }

}
