package com.welmerex.gaea.client.core.event;

/**
 * 停止定时器消息：target为停止的级别，timerId为按id停止时的定时器。
 */
public class TargetedMessage extends BaseEvent
{
    public int timerId;
    public KillTimeLevel target;

    public TargetedMessage(int timerId, KillTimeLevel target)
    {
        super(56);
        this.timerId = timerId;
        this.target = target;
    }
}
