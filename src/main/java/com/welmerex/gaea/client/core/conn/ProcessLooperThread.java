package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProcessLooperThread extends Thread {
	final ConnectManager2 owner;

    public ProcessLooperThread(ConnectManager2 owner) {
        this.owner = owner;
    }

    private Handler handler;

    private boolean ready = false;

    /**
     * Ends the loop; messages posted after it are dropped.
     */
    public void kill() {
        if (this.handler != null) {
            this.handler.getLooper().quit();
        }
    }

    @Override
	public void run() {
        try {
            Looper.prepare();

            this.handler = new ViewMessageHandler(this);
            this.ready = true;
            Looper.loop();

            this.ready = false;

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages posted before the looper is ready, or after it quits, are dropped without any
     * notice.
     */
    public void post(Message message) {
        if (this.ready && this.handler != null) {
            this.handler.sendMessage(message);
        }
    }
}
