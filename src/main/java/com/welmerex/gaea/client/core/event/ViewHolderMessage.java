package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * 滑动页切换完成消息，view为发出的滑动视图。
 */
public class ViewHolderMessage extends BaseEvent
{
    public ViewElement view;

    public ViewHolderMessage()
    {
        super(68);
    }
}
