package com.welmerex.gaea.client.core.event;

/**
 * 输入结果消息：name为输入框编辑完成后的文本。
 */
public class NameMessage2 extends BaseEvent
{
    public String name = "";

    public NameMessage2()
    {
        super(11);
    }
}
