/*
 * Event naming one ViewElement, which is null until a sender sets it.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * 视图消息
 * 
 * 
 */
public class ViewMessage extends BaseEvent
{
    public ViewElement view;

    public ViewMessage()
    {
        super(57);
    }
}
