/*
 * TimerTask that calls back into its owning TimeManager with the int given at construction when
 * the timer fires. It prints any exception instead of letting it escape, so the Timer's thread
 * keeps running.
 */
package com.welmerex.gaea.client.config;

import java.util.TimerTask;

class DelayedTask extends TimerTask {
    final TimeManager owner;
    /**
     * Holds the constructor's code argument, which is passed unchanged to onTimerFired.
     */
    int delay = 0;
    public DelayedTask(TimeManager timer, int code) {
        super();
        owner = timer;
        this.delay = code;
    }

    @Override
    public void run() {
        try {
            owner.onTimerFired(delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
