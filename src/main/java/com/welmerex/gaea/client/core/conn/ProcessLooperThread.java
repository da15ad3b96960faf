/*
 * Thread owned by a ConnectManager2 that runs an Android Looper served by a ViewMessageHandler.
 * run prepares the looper, creates the handler, marks the thread ready and opens the latch before
 * looping. kill quits that looper, after which run clears ready. post waits on the latch until
 * setup has finished or failed, because finally also counts down, and then sends only while ready.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

class ProcessLooperThread extends Thread {
	final ConnectManager2 owner;

    public ProcessLooperThread(ConnectManager2 owner) {
        this.owner = owner;
    }

    private Handler handler;

    private boolean ready = false;

    private final CountDownLatch started = new CountDownLatch(1);

    /**
     * Ends the loop; messages posted after it are dropped.
     */
    public void kill() {
        if (this.handler != null) {
            // If kill runs before run has created the handler, the handler is null and the call
            // does nothing.
            this.handler.getLooper().quit();
        }
    }

    @Override
	public void run() {
        try {
            Looper.prepare();

            this.handler = new ViewMessageHandler(this);
            this.ready = true;
            this.started.countDown();
            Looper.loop();

            this.ready = false;

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            this.started.countDown();
        }
    }

    /**
     * Waits for a just-started loop; messages posted after it quits are dropped without any
     * notice.
     */
    public void post(Message message) {
        try {
            this.started.await();
        } catch (InterruptedException e) {
            return;
        }
        if (this.ready && this.handler != null) {
            this.handler.sendMessage(message);
        }
    }
}
