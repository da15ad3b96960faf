package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * 创建定时器消息：index为定时器id，count为间隔，visible为触发后是否继续，view为接收者。
 */
public class ViewMessage2 extends BaseEvent
{
    public int index;
    public int count;
    public boolean visible;
    public ViewElement view;

    public ViewMessage2()
    {
        super(52);
    }
}
