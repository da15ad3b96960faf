package com.welmerex.gaea.client.core.event;

/**
 * 软键盘弹出消息：x、y、width、height为输入区域，bottom为键盘顶边，autoScroll为第一次弹出。
 */
public class ShowEvent extends BaseEvent
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int bottom;
    public int elementType;
    public boolean autoScroll;
    public int scrollY;
    public int previousScrollY;
    public int contentWidth;
    public int contentHeight;

    public ShowEvent()
    {
        super(14);
    }
}
