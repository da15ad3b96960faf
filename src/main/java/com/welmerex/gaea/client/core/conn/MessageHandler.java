/*
 * Handler on a MessageLooperThread's loop: code 100 quits the loop, and code 101 takes an
 * HttpRequestInfo from msg.obj, hands it to dispatchToUi and then opens its stream.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.appmgr.HttpRequestInfo;

final class MessageHandler extends Handler {

    final MessageLooperThread owner;

    MessageHandler(MessageLooperThread owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // 中断操作
        if (msg.what == 100) {
            Looper.myLooper().quit();
        }
        // 处理页面流
        else if (msg.what == 101) {
            try {
                if (msg.obj != null) {
                    HttpRequestInfo mp = (HttpRequestInfo) msg.obj;
                    // Requests already marked finished are skipped.
                    if (mp != null && !mp.finished) {
                        owner.owner.dispatchToUi(mp);
                        // The stream is opened while holding the request's lock, so other code
                        // synchronizing on that request waits until it is open.
                        synchronized (mp) {
                            mp.openStream(owner.owner.context);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            super.handleMessage(msg);
        }
    }
}
