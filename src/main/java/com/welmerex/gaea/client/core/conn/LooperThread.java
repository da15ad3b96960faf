/*
 * Thread that owns an Android message loop with a DispatchHandler; other threads pass Messages in
 * with sendMessage and end the loop with kill. A latch lets senders wait until the loop's handler
 * exists, and the running flag marks whether the loop is still active.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {

    private volatile Handler handler;
    private volatile boolean running;
    /**
     * Counted down once the handler is ready, and again in finally, so waiting senders are
     * released even if setup throws.
     */
    private final CountDownLatch started = new CountDownLatch(1);

    final ConnectManager owner;

    public LooperThread(ConnectManager owner) {
        super();
        this.owner = owner;
    }

    public void kill() {
        // Ends the loop; messages sent after it are dropped.
        if (handler != null) {
            handler.getLooper().quit();
        }
    }

    public void sendMessage(Message message) {
        // Waits for a just-started loop; messages sent after it ends are dropped.
        try {
            started.await();
        } catch (InterruptedException e) {
            return;
        }
        if (!running) {
            return;
        }
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void run() {
        try {
            // 创建消息队列
            Looper.prepare();
            handler = new DispatchHandler(this);
            running = true;
            started.countDown();
            // 将当前线程放入消息循环
            Looper.loop();
            running = false;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            started.countDown();
        }
    }
}
