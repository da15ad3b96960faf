/*
 * Window event carrying a window's identity (tag, name, URL, referrer, icon, label), its document
 * and view holders, and layout data: size and position maps, level, index, width and height. The
 * constructor takes a tag and a level. Strings start empty, width and height start at -1, index at
 * 0, boolean flags end up false, and fresh size and position maps are created.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * 窗口消息
 * 
 * 
 */
public class WindowMessage extends BaseEvent
{
    public String tag;
    public String url;
    public String referrer;
    public String icon;
    public String name;
    public String state;
    public String cookie;
    public String label;
    public HtmlPage htmlDoc = null;
    public ViewElement viewHolder = null;
    public ModuleBase windowState = null;

    public boolean visible;
    public boolean closed;
    public boolean active;
    public boolean loading;

    public int index;
    public HeaderMap size;
    public HeaderMap position;
    public int level;
    public String extra;

    public boolean dirty;
    public boolean absolute;
    public boolean resizable;
    public int count;

    public boolean modal;
    public short style;

    public boolean flag;
    public int width;
    public int height;

    public WindowMessage(String tag, int level)
    {
        super(22);
        this.title = "";
        this.url = "";
        this.referrer = "";
        this.icon = "";
        this.state = "";
        this.cookie = "";
        this.label = "";
        this.visible = false;
        this.closed = false;
        this.index = 0;
        // A null tag is stored as the empty string, so readers can use tag without a null check.
        if (tag != null)
        {
            this.tag = tag;
        }
        else
        {
            this.tag = "";
        }
        this.active = false;
        this.loading = false;
        this.size = new HeaderMap();
        this.position = new HeaderMap();
        this.level = level;
        this.extra = "";
        this.flag = false;
        this.width = -1;
        this.height = -1;
        this.dirty = false;
        this.name = "";
    }

    /**
     * Declared after the constructor but still an instance field, which the constructor sets to
     * empty.
     */
    public String title;
}
