/*
 * Event carrying the value given to the constructor and an enabled flag that starts false.
 */
package com.welmerex.gaea.client.core.event;

public class ToggleMessage extends BaseEvent
{
    public int value;
    public boolean enabled;
    
    public ToggleMessage(int value)
    {
        super(29);
        this.value = value;
        this.enabled =  false;
    }
}
