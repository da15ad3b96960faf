/*
 * Base event passed between modules: an integer event type chosen by each subclass, a handled flag
 * and a position, plus static cache directory paths under the configured file root and the names
 * of two script calls run while a download is in progress or done.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.GlobalConfig;

/**
 * 负责组件间通信的事件类
 */
public class BaseEvent {
    /**
     * Public and also returned by getEventType, so a direct write changes what getEventType
     * reports.
     */
    public int eventType;

    /**
     * Not set by the constructor, so every event starts unhandled.
     */
    public boolean handled;

    public int posX;

    public int posY;

    /**
     * 基础初始化
     */
    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return this.eventType;
    }

    // 图片缓存根目录，以'/'结尾
    public static final String imageCacheRoot = GlobalConfig.getFileRootPath()
        + "data/imagecache/";

    // 下载图片缓存目录，以'/'结尾
    public static final String imageCacheDir = GlobalConfig.getFileRootPath()
        + "data/imagecache/";

    // 下载文件缓存目录，以'/'结尾
    public static final String downloadCacheDir = GlobalConfig.getFileRootPath()
        + "data/downloadcache/";
    // 下载文件缓存目录：普通文件，以'/'结尾
    public static final String downloadNormalDir = GlobalConfig.getFileRootPath()
        + "data/downloadcache/normal/";
    // 下载文件缓存目录：app文件，以'/'结尾
    public static final String downloadAppDir = GlobalConfig.getFileRootPath()
        + "data/downloadcache/app/";
    // 下载文件缓存目录：client文件，以'/'结尾
    public static final String downloadClientDir = GlobalConfig.getFileRootPath()
        + "data/downloadcache/client/";

    // 下载图片成功时执行的JS脚本
    public static String onDownloadedScript = "onclickdownloaded()";

    // 正在下载文件时执行的JS脚本
    public static String onDownloadingScript = "onclickdownloading()";

}
