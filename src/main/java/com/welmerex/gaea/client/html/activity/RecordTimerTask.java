/*
 * Timer tick that shows the time since startTime, with no paused offset added. While timerRunning
 * is true, it posts activity.timerTask at the next whole second of uptime.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.SystemClock;

final class RecordTimerTask implements Runnable {
    final RecordActivity activity;
    
    RecordTimerTask(RecordActivity activity2) {
        activity = activity2;
    }
    @Override
    public void run() {
        if (activity.timerRunning) {
            activity.updateTime(System.currentTimeMillis() - activity.startTime);
            long mTimeNow = SystemClock.uptimeMillis();
            // Example: at uptime 4200 ms, 1000 - 200 = 800, so the next tick is at 5000 ms.
            long mNextTime = mTimeNow + (1000 - mTimeNow % 1000);
            activity.timerHandler.postAtTime(activity.timerTask, mNextTime);
        }
    }
}
