package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/**
 * 树控件关闭时的取值：value为选中的值，open为根节点的展开状态。
 */
public class ValueChangeEvent extends BaseEvent
{
    public HtmlElement element;
    public boolean open;
    public String value = "";

    public ValueChangeEvent()
    {
        super(0);
    }
}
