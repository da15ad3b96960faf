package com.welmerex.gaea.client.core.event;

/**
 * 手写签名记录：name为文件夹名，value为文件名，valueType为类型，extra为时间。
 */
public class ParamInfo
{
    public String name = "";
    public String value = "";
    public String valueType = "";
    public String extra = "";
}
