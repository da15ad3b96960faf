/*
 * Event carrying a name, empty by default, and an enabled flag, false by default.
 */
package com.welmerex.gaea.client.core.event;

/**
 * 名字消息
 * 
 * 
 */
public class NameMessage extends BaseEvent
{
    public String name;
    public boolean enabled;

    public NameMessage()
    {
        super(53);
        this.name = "";
        this.enabled = false;
    }
}
