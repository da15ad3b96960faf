/*
 * Resource-load event describing an image or file by name, local path, size and MIME type. Width
 * and height start at -1 and loaded starts false.
 */
package com.welmerex.gaea.client.core.event;

/**
 * 资源加载
 * 
 * 
 */
public class ResourceMessage extends BaseEvent
{
    public String name; // 资源名称
    public int width; // 图片宽
    public String path; // 本地文件路径
    public int height; // 图片高
    public boolean loaded; // 是否加载
    public String mime; // 类型

    public ResourceMessage()
    {
        super(69);
        this.name = "";
        this.width = -1;
        this.path = "";
        this.height = -1;
        this.loaded = false;
        this.mime = "";
    }
}
