/*
 * Runnable that, when run, hands the stored message to the shared event dispatcher with code 0 and
 * the desktop activity as context.
 */
package com.welmerex.gaea.client.image;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.StringMessage;

final class RequestDispatcher implements Runnable
{
    final LoadTokenTask host;

    final StringMessage request;

    RequestDispatcher(LoadTokenTask task, StringMessage message)
    {
        host = task;
        request = message;
    }

    @Override
    public void run()
    {
        EventDispatcher.getInstance().dispatch(0,
                request,
                GaeaMain.getDeskTopActivity());
    }
}
