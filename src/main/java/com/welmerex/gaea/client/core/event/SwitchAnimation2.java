package com.welmerex.gaea.client.core.event;

/**
 * 页面打开动画，编号与SwitchAnimation一致。
 */
public enum SwitchAnimation2
{
    SWITCH_SLIDERIGHT(0), // 向右滑动
    SWITCH_SLIDELEFT(1), // 向左滑动
    SWITCH_SLIDETOP(2), // 向上滑动
    SWITCH_SLIDEBOTTOM(3), // 向下滑动
    SWITCH_FADEIN(4), // 渐渐显示
    SWITCH_ZOOM(5);// 缩放

    private SwitchAnimation2(int code)
    {
        this.code = code;
    }

    /** 状态码 */
    public final int code;
}
