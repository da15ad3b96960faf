/*
 * Thread that runs an Android Looper served by a MessageHandler tied to a ConnectManager3. The
 * latch is released once the handler exists, and again in finally, so post never waits forever,
 * even if setup throws. After the wait, post forwards a message only while the loop is marked
 * ready.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

class MessageLooperThread extends Thread {
	final ConnectManager3 owner;

    public MessageLooperThread(ConnectManager3 owner) {
        this.owner = owner;
    }

    private Handler handler;

    private boolean ready = false;

    private final CountDownLatch started = new CountDownLatch(1);

    @Override
	public void run() {
        try {
            Looper.prepare();

            this.handler = new MessageHandler(this);
            this.ready = true;
            this.started.countDown();
            Looper.loop();
            // Reached only after the looper quits; later posts are then dropped.
            this.ready = false;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            this.started.countDown();
        }
    }

    /**
     * Waits for a just-started loop; messages are dropped when the thread is not ready.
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
