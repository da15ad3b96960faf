/*
 * Deferred Runnable that builds a JsCallMessage from an AlertType, four texts and a JsCallBack,
 * then dispatches it through the EventDispatcher singleton with code 0 and the stored context.
 */
package com.welmerex.gaea.client.core.callback;

import android.content.Context;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.html.js.JsCallBack;

final class SubmitRequestTask implements Runnable {

    final PageStack owner;
    final AlertType loader;
    final String firstText;
    final String secondText;
    final String thirdText;
    final String fourthText;
    final JsCallBack callback;
    final boolean flag;
    final String param;
    final Context context;

    SubmitRequestTask(PageStack owner, AlertType loader, String firstText, String secondText,
            String thirdText, String fourthText, JsCallBack callback, boolean flag, String param,
            Context context) {
        super();
        this.owner = owner;
        this.loader = loader;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.callback = callback;
        this.flag = flag;
        this.param = param;
        this.context = context;
    }

    @Override
    public void run() {
        // The message is built inside run, so each run makes a new message from the captured
        // values.
        JsCallMessage message = new JsCallMessage(loader, firstText, secondText, thirdText,
                fourthText, callback);
        // The flag argument becomes the message's cancelled field and param becomes its result;
        // neither goes through the JsCallMessage constructor.
        message.cancelled = flag;
        message.result = param;
        EventDispatcher.getInstance().dispatch(0, message, context);
    }
}
