/*
 * Wraps a java.util.Timer to run a one-shot delayed task that posts an IndexMessage carrying
 * requestCode through EventDispatcher. start schedules with requestCode as the task code and
 * pageIndex as the delay in milliseconds. stop cancels and discards the whole timer, so a stopped
 * instance cannot schedule again.
 */
package com.welmerex.gaea.client.config;

import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.IndexMessage;
import com.welmerex.gaea.client.html.view.ViewElement;

import java.util.Timer;

public class TimeManager {
    public ViewElement view;
    public int requestCode;
    public int pageIndex;
    public boolean running;
    
    private Timer timer = null;

    public TimeManager() {
        if (timer == null) {
            timer = new Timer();
        }
    }

    /**
     * Runs on the Timer's own thread. It builds an IndexMessage whose index is this manager's
     * requestCode and dispatches it quietly with the application context.
     */
    final void onTimerFired(int index)
    {
        IndexMessage evt = new IndexMessage();
        evt.index = this.requestCode;
        EventDispatcher eventDispatcher = EventDispatcher.getInstance();
        eventDispatcher.dispatchQuiet((short) 0, evt, GaeaMain.getAppContext());

    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            Log.i("TimeManager", "===================== stop Timer success");
        }
    }

    /**
     * Nothing is scheduled when requestCode is -1.
     */
    public void start()
    {
        if (this.requestCode != -1)
        {
            schedule(this.requestCode, this.pageIndex);
        }
    }

    /**
     * A zero index schedules nothing. java.util.Timer throws IllegalArgumentException for a
     * negative delay and IllegalStateException once the timer is cancelled.
     */
    public void schedule(int index, int delay) {

        if(index != 0){
            timer.schedule(new DelayedTask(this,index), delay);
        }
    }

    /**
     * Cancellation is skipped when requestCode is 0; otherwise the timer is cancelled and set to
     * null.
     */
    public void stop()
    {
        if (this.requestCode != 0)
        {
            cancelTimer();
        }
    }

}
