package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * 滚动页面消息：depth为0时滚到viewRef或名为tag的元素，1时按handler方向滚动kind，2时滚到kind。
 */
public class ViewUpdateMessage extends BaseEvent
{
    public int depth;
    public int kind;
    public MoveDirection handler;
    public HtmlPage htmlNode;
    public ViewElement viewRef;
    public String tag = "";

    public ViewUpdateMessage()
    {
        super(66);
    }
}
