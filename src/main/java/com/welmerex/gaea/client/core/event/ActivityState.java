package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.CanvasConfig;

import java.util.ArrayList;

/**
 * 页面绘制状态：htmlNode为要绘制的页面，params为要刷新的区域。
 */
public class ActivityState
{
    public HtmlPage htmlNode;
    public ArrayList params = new ArrayList();
    public CanvasConfig canvasLayer;
    public int level;
    public int mode;
    public boolean checked;
    public boolean dirty;
    public boolean enabled;
    public boolean focused;
    public boolean hidden;
    public boolean paused;
    public boolean pressed;
    public boolean ready;
    public boolean running;
    public boolean selected;
    public boolean visible;
}
