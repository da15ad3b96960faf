/*
 * Runnable that sets the activity's time display to three "00" fields through setTime.
 */
package com.welmerex.gaea.client.html.activity;

final class RecordTimeResetTask implements Runnable {
    final RecordActivity activity;
    
    RecordTimeResetTask(RecordActivity activity2) {
        activity = activity2;
    }
    @Override
    public void run() {
        activity.setTime("00", "00", "00");
    }
}
