/*
 * Keeps a list of handler modules whose list position is the module type number, and routes an
 * event to one module by that number. registerHandlers must run first: it appends five modules in
 * a fixed order and sends each an initialization WrapperMessage. The dispatch variants differ only
 * when no module is registered: dispatch and dispatchQuiet return false, while dispatchOrFallback
 * exits the app. clearHandlers tears down the current page, notifies every module with a
 * CountMessage and empties the list; reset does that and then exits.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.data.DataModule;
import com.welmerex.gaea.client.core.logic.LogicManager;
import com.welmerex.gaea.client.core.plugin.PluginManager;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;

/**
 * 事件分发器，负责将事件转发给可处理消息的模块
 */
public class EventDispatcher {
    /**
     * Creates the shared instance on first call and returns it afterwards; dispatches through it
     * find modules only after registerHandlers has run.
     */
    public static final EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public static EventDispatcher instance;
    private ArrayList handlers; // 已注册的事件处理模块

    public EventDispatcher() {
        handlers = new ArrayList(7);
    }

    /**
     * 获取指定类别的ModuleBase
     */
    public ModuleBase getHandler(int moduleType) {
        // Returns null only when the list is empty; with modules present, a type outside 0 to
        // size-1 makes ArrayList.get throw IndexOutOfBoundsException instead.
        return (handlers.size() > 0) ? (ModuleBase) handlers.get(moduleType)
            : null;
    }

    /**
     * 模块的注册编号，未注册时为-1
     */
    public int indexOf(ModuleBase module) {
        return handlers.indexOf(module);
    }

    /**
     * 注册所有事件处理模块，并向每个模块派发初始化事件
     */
    public void registerHandlers(Context context) {
        // Insertion order fixes each type number: PageStack 0, DataModule 1, LogicManager 2,
        // ConnectManager2 3, PluginManager 4; reordering changes which module every numeric
        // dispatch reaches.
        handlers.add(new PageStack());
        handlers.add(new DataModule());
        handlers.add(new LogicManager());
        handlers.add(new ConnectManager2());
        handlers.add(new PluginManager());
        int count = handlers.size();
        for (int i = 0; i < count; i++) {
            // All five modules are already listed when the first receives its initialization
            // message, so a lookup made during initialization finds every module.
            dispatch(i, new WrapperMessage(null), context);
        }
    }

    /**
     * 向指定类型的模块派发BaseEvent，且该模块必须存在
     */
    public boolean dispatch(int moduleType, BaseEvent e, Context context) {
        // The short cast keeps only the low 16 bits, e.g. 70000 becomes 4464; the registered types
        // 0 to 4 pass unchanged.
        ModuleBase hander = getHandler((short) moduleType);
        if (hander == null) {
            return false;
        } else {
            return hander.handleEvent(e, context);
        }
    }

    public boolean dispatchOrFallback(short moduleType, BaseEvent e,
                                      Context context) {
        ModuleBase handler = getHandler(moduleType);
        boolean isHandle = false;
        if (handler == null) {

            GaeaMain.getInstance().exit(context, false);

        } else {
            isHandle = handler.handleEvent(e, context);
        }
        return isHandle;
    }

    /**
     * 重置平台
     */
    public void reset(Context context) {
        clearHandlers(context);
        GaeaMain.getInstance().exit(context, false);
    }

    /**
     * 向指定类型的模块派发BaseEvent，模块不一定存在 用于处于特殊业务处理的情况
     */
    public boolean dispatchQuiet(short moduleType, BaseEvent e, Context context) {
        ModuleBase hander = getHandler(moduleType);
        if (hander != null) {
            return hander.handleEvent(e, context);
        }
        return false;
    }

    /**
     * 复位EventDispatcher
     */
    public void clearHandlers(Context context) {
        // Type 0 is the PageStack; the current page of its first entry is destroyed and handed to
        // GaeaMain as a hidden view before the modules are torn down.
        PageStack pageStack = (PageStack) getInstance().getHandler(0);
        if (pageStack != null && pageStack.pageStack != null
            && pageStack.pageStack.size() > 0) {
            PageStack2 page = (PageStack2) pageStack.pageStack.get(0);
            HtmlPage v = page.getCurrentPage();
            if (v != null) {
                v.destroy();
                GaeaMain.getInstance().addHiddenView(v);
            }
        }
        int count = handlers.size();
        for (int i = 0; i < count; i++) {
            // Each module gets its own CountMessage(6) as the teardown notice; after clear,
            // getHandler returns null until registerHandlers runs again.
            CountMessage cm = new CountMessage(6);
            ModuleBase hander = (ModuleBase) handlers.get(i);
            hander.handleEvent(cm, context);
        }
        handlers.clear();
    }
}
