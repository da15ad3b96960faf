package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageLooperThread extends Thread {
	final ConnectManager3 owner;

    public MessageLooperThread(ConnectManager3 owner) {
        this.owner = owner;
    }

    private Handler handler;

    private boolean ready = false;

    @Override
	public void run() {
        try {
            Looper.prepare();

            this.handler = new MessageHandler(this);
            this.ready = true;
            Looper.loop();
            this.ready = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages are dropped when the thread is not ready.
     */
    public void post(Message message) {
        if (this.ready && this.handler != null) {
            this.handler.sendMessage(message);
        }
    }
}
