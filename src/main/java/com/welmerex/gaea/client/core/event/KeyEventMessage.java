/*
 * Event carrying a key code and its Android KeyEvent; the constructor also sets the inherited posY
 * to 2.
 */
package com.welmerex.gaea.client.core.event;

import android.view.KeyEvent;

/**
 * 键盘事件消息
 * 
 * 
 */
public class KeyEventMessage extends BaseEvent
{
    public int keyCode;

    public KeyEvent event;

    public KeyEventMessage()
    {
        super(42);
        posY = 2;
    }
}
