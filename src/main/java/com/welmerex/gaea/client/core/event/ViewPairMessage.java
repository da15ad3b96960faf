package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * 从滑动视图leftView中移除子视图rightView。
 */
public class ViewPairMessage extends BaseEvent
{
    public ViewElement leftView;
    public ViewElement rightView;

    public ViewPairMessage()
    {
        super(75);
    }
}
