package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;

/**
 * 模块、页面和视图的基类：接收事件，并经事件分发器把事件发给其他模块。
 */
public class ModuleBase
{
    /**
     * 处理一个事件，返回是否已处理；基类不处理任何事件。
     */
    public boolean handleEvent(BaseEvent event, Context context)
    {
        return false;
    }

    /**
     * 本模块在事件分发器中的编号，未注册时为-1。
     */
    public short getModuleId()
    {
        return (short) EventDispatcher.getInstance().indexOf(this);
    }

    /**
     * 经事件分发器把事件发给编号为moduleType的模块。
     */
    public boolean aSend(int moduleType, BaseEvent event, Context context)
    {
        return EventDispatcher.getInstance().dispatch(moduleType, event, context);
    }

    /**
     * 停止编号为timerId的定时器。
     */
    public void stopTimer(int timerId)
    {
        TargetedMessage message = new TargetedMessage(timerId,
            KillTimeLevel.KILLTIMELEVEL_KILLTIMEBYIDONLY);
        EventDispatcher.getInstance().dispatchQuiet((short) 0, message,
            GaeaMain.getAppContext());
    }
}
