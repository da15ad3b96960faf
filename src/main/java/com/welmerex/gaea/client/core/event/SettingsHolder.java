package com.welmerex.gaea.client.core.event;

/**
 * 一次绘制的设置：defaultMode为画布编号，enabled为直接绘制原生视图。
 */
public class SettingsHolder
{
    public int defaultMode;
    public int maxLevel;
    public boolean enabled;
    public boolean visible;
    public boolean dirty;
    public boolean active;
    public boolean ready;
    public boolean locked;
    public boolean scrolling;
    public boolean isPopup;
    public boolean isOffscreen;
}
