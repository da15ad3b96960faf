/*
 * Click handler that hands its stored RequestEvent and Context to the LogicManager's aSend with
 * code 3, passing that one event instance on each click.
 */
package com.welmerex.gaea.client.core.logic;

import android.content.Context;
import android.view.View;

import com.welmerex.gaea.client.core.event.RequestEvent;

/**
 * 控件事件处理类，响应click事件
 */

final class SendClickListener implements View.OnClickListener {
    final LogicManager owner;
    final RequestEvent request;
    final Context context;
    SendClickListener(LogicManager logicManager, RequestEvent requestEvent,Context context) {
        owner = logicManager;
        request = requestEvent;
        this.context = context;
    }
    
    @Override
    public void onClick(View view) {
    	owner.aSend(3, request,context);
    }

}
