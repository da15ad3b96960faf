package com.welmerex.gaea.client.core.event;

//切换动画
public enum SwitchAnimation
{
    SWITCH_SLIDERIGHT(0), // 向右滑动
    SWITCH_SLIDELEFT(1), // 向左滑动
    SWITCH_SLIDETOP(2), // 向上滑动
    SWITCH_SLIDEBOTTOM(3), // 向下滑动
    SWITCH_FADEOUT(4), // 渐渐隐藏
    SWITCH_ZOOM(5);// 缩放

    /**
     * Each code matches the constant's declaration order, 0 through 5.
     */
    private SwitchAnimation(int code)
    {
        this.code = code;
    }

    /** 状态码 */
    public final int code;
}
