/*
 * Handler on a ProcessLooperThread's loop: code 1 quits the loop, code 2 releases the ViewElement
 * in msg.obj, and other codes go to the default Handler.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.html.view.ViewElement;

final class ViewMessageHandler extends Handler {

    final ProcessLooperThread owner;

    ViewMessageHandler(ProcessLooperThread owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Looper.myLooper().quit();
        } else if (msg.what == 2) {
            try {
                if (msg.obj != null) {
                    ViewElement view = (ViewElement) msg.obj;
                    view.release();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            super.handleMessage(msg);
        }
    }
}
