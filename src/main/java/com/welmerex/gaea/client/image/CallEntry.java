package com.welmerex.gaea.client.image;

public class CallEntry
{
    
    /**
     * 是否可用
     */
    public boolean enabled;

    /**
     * Purpose not shown by the code.
     */
    public String value;

    /**
     * 文本
     */
    public String label;

    /**
     * 计数
     */
    public int count;
}
