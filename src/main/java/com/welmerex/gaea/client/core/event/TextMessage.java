/*
 * Event carrying a single text string, empty by default.
 */
package com.welmerex.gaea.client.core.event;

public class TextMessage extends BaseEvent
{
    public String text = "";

    public TextMessage()
    {
        super(71);
    }
}
