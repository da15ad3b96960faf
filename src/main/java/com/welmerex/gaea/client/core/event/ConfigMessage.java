package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.Rect2;
import java.util.HashMap;

/**
 * 打开页面（弹出窗口）消息：name为页面内容，attributes为窗口位置，type为入栈方式。
 */
public class ConfigMessage extends BaseEvent
{
    public String name = "";
    public String format = "";
    public String placeholder = "";
    public String hint = "";
    public String unit = "";
    public String suffix = "";
    public String prefix = "";
    public boolean changed;
    public boolean visible;
    public boolean locked;
    public boolean autoScroll;
    public boolean focused;
    public boolean checked;
    public boolean repeat;
    public int type;
    public int offsetX;
    public int offsetY;
    public int zIndex = -1;
    public int normalColor;
    public int pressedColor;
    public int retryTimes;
    public int popupOption;
    public Rect2 attributes = new Rect2(-1, -1, -1, -1);
    public HashMap properties = new HashMap();
    public Object extra = null;

    public ConfigMessage()
    {
        super(13);
    }
}
