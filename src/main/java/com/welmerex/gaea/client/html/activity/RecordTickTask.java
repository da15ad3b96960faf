/*
 * Timer tick that shows now minus startTime plus pausedDuration. While timerRunning is true, it
 * posts activity.timerTask at the next whole second of uptime.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.SystemClock;

final class RecordTickTask implements Runnable {
    final RecordActivity activity;
    
    RecordTickTask(RecordActivity activity2) {
        activity = activity2;
    }

    @Override
    public void run() {
        if (activity.timerRunning) {
            activity.updateTime(System.currentTimeMillis() - activity.startTime + activity.pausedDuration);
            long mTimeNow = SystemClock.uptimeMillis();
            // Example: at uptime 12345 ms, 1000 - 345 = 655, so the next run is at 13000 ms.
            long mNextTime = mTimeNow + (1000 - mTimeNow % 1000);
            activity.timerHandler.postAtTime(activity.timerTask, mNextTime);
        }
    }
}
