package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.appmgr.SrvManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.AppStatus;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The apps of the client: those installed under sys:apps, and the list shown by the app lists
 * (installed apps merged with the server's app list). App list adapters register to hear of
 * changes.
 */
public class AppRegistry
{
    /** Category of the installed apps. */
    public static final int CATEGORY_INSTALLED = 1;
    /** Category of the apps to download: not installed, or with a newer version on the server. */
    public static final int CATEGORY_DOWNLOAD = 4;

    private static AppRegistry instance = null;

    private ArrayList apps = new ArrayList();
    private ArrayList listApps = null;
    private ArrayList observers = new ArrayList();

    public static synchronized AppRegistry getInstance()
    {
        if (instance == null)
        {
            instance = new AppRegistry();
        }
        return instance;
    }

    /**
     * Reads the installed apps from their config.xml files.
     */
    public synchronized void load()
    {
        apps = SrvManager.loadLocalApps();
        Collections.sort(apps, new ItemComparator(this));
    }

    /**
     * Reads the installed apps again and tells the lists.
     */
    public void reload()
    {
        load();
        refresh();
    }

    /**
     * Tells the registered lists to show the apps again, on the main thread.
     */
    public void refresh()
    {
        final ArrayList list;
        synchronized (this)
        {
            list = new ArrayList(observers);
        }
        AppUtils.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < list.size(); i++)
                {
                    ((AppGridObserver) list.get(i)).onChanged();
                }
            }
        });
    }

    /**
     * Installed apps.
     */
    public synchronized ArrayList getApps()
    {
        return apps;
    }

    /**
     * The list shown by the app lists, usually the installed apps merged with the server's list.
     */
    public void setApps(ArrayList list)
    {
        synchronized (this)
        {
            listApps = list == null ? null : new ArrayList(list);
            if (listApps != null)
            {
                Collections.sort(listApps, new ItemComparator(this));
            }
        }
        refresh();
    }

    /**
     * An installed app by id (case ignored), or null.
     */
    public synchronized AppConfig getAppInfo(String appId)
    {
        if (appId == null)
        {
            return null;
        }
        for (int i = 0; i < apps.size(); i++)
        {
            AppConfig app = (AppConfig) apps.get(i);
            if (appId.equalsIgnoreCase(app.appId))
            {
                return app;
            }
        }
        return null;
    }

    public synchronized void register(AppGridObserver observer)
    {
        if (!observers.contains(observer))
        {
            observers.add(observer);
        }
    }

    public synchronized void unregister(AppGridObserver observer)
    {
        observers.remove(observer);
    }

    private ArrayList itemsOf(int category)
    {
        ArrayList source = listApps != null && category != CATEGORY_INSTALLED ? listApps : apps;
        ArrayList result = new ArrayList();
        for (int i = 0; i < source.size(); i++)
        {
            AppConfig app = (AppConfig) source.get(i);
            if (category == CATEGORY_INSTALLED && app.setupState == AppStatus.NOTSETUP)
            {
                continue;
            }
            if (category == CATEGORY_DOWNLOAD && app.setupState != AppStatus.NOTSETUP
                    && app.setupState != AppStatus.NEEDUPDATE)
            {
                continue;
            }
            result.add(app);
        }
        return result;
    }

    public synchronized int getCount(int category)
    {
        return itemsOf(category).size();
    }

    public synchronized AppConfig getItem(int index, int category)
    {
        ArrayList items = itemsOf(category);
        return index >= 0 && index < items.size() ? (AppConfig) items.get(index) : null;
    }

    /**
     * Closes the progress the page stack's loading view shows for an app operation.
     */
    public void dismissProgress()
    {
        PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
        if (stack != null && stack.loadingView != null)
        {
            stack.loadingView.reset();
        }
    }
}
