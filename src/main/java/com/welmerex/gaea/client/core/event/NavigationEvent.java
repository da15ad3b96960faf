package com.welmerex.gaea.client.core.event;

/**
 * 导航事件。
 */
public class NavigationEvent extends BaseEvent
{
    public NavigationEvent()
    {
        super(0);
    }
}
