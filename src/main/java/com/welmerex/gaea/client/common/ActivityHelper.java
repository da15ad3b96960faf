package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * Small helpers shared by the screens: stored values (the package's shared preferences), the
 * window set-up the settings ask for, and starting screens.
 */
public class ActivityHelper
{
    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(context.getPackageName(), 0);
    }

    /**
     * Stores a value under key; Long, Integer, Boolean and Float keep their type, anything else
     * is stored as its text.
     */
    public static void put(Context context, String key, Object value)
    {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Long)
        {
            editor.putLong(key, (Long) value);
        }
        else if (value instanceof Integer)
        {
            editor.putInt(key, (Integer) value);
        }
        else if (value instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Float)
        {
            editor.putFloat(key, (Float) value);
        }
        else
        {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    /**
     * The value stored under key, read with the type of defaultValue; defaultValue when there is
     * none or it was stored with another type.
     */
    public static Object get(Context context, String key, Object defaultValue)
    {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(key))
        {
            return defaultValue;
        }
        try
        {
            if (defaultValue instanceof Long)
            {
                return sp.getLong(key, (Long) defaultValue);
            }
            if (defaultValue instanceof Integer)
            {
                return sp.getInt(key, (Integer) defaultValue);
            }
            if (defaultValue instanceof Boolean)
            {
                return sp.getBoolean(key, (Boolean) defaultValue);
            }
            if (defaultValue instanceof Float)
            {
                return sp.getFloat(key, (Float) defaultValue);
            }
            return sp.getString(key, (String) defaultValue);
        }
        catch (ClassCastException e)
        {
            return defaultValue;
        }
    }

    public static String getString(Context context, String key, String defaultValue)
    {
        Object value = get(context, key, defaultValue);
        return value instanceof String ? (String) value : defaultValue;
    }

    /**
     * Drops the theme stored for an app (key apptheme_themeid_ and its id), so its pages use the
     * client's theme again.
     */
    public static void applyAppTheme(Context context, String key)
    {
        prefs(context).edit().remove(key).commit();
    }

    /**
     * A window without a title bar; must run before the content view is set.
     */
    public static void setupWindow(Activity activity)
    {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Full screen when the settings ask for it (isfullscreen), and no screenshots when they
     * forbid them (prohibitscreenshot).
     */
    public static void applyScreenMode(Activity activity)
    {
        Window window = activity.getWindow();
        if (GlobalConfig.getInstance().isFullScreen)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (GlobalConfig.getSetting() != null && GlobalConfig.getSetting().prohibitScreenshot)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The window of a launcher screen: no title bar and the screen mode of the settings.
     */
    public static void applyTheme(Activity activity)
    {
        setupWindow(activity);
        applyScreenMode(activity);
    }

    /**
     * Share of the device memory in use, 0 to 100.
     */
    public static int getMemoryLevel(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
        {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0)
        {
            return 0;
        }
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    /**
     * Leaves a launcher screen for the client's main screen; finish closes the launcher screen.
     */
    public static void launch(Activity activity, boolean finish)
    {
        if (activity == null)
        {
            return;
        }
        if (finish)
        {
            AppUtils.startMainActivity(activity);
        }
        else
        {
            Intent intent = new Intent(activity, com.welmerex.gaea.client.base.GaeaAndroid.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    /**
     * Starts the screen class of a page, telling it the page's priority and stack index.
     */
    public static void launchPageActivity(Context context, int priority, int index, Class activityClass)
    {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("priority", priority);
        intent.putExtra("index", index);
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * While busy the screen stays on.
     */
    public static void setBusy(Context context, boolean busy)
    {
        if (context instanceof Activity)
        {
            Window window = ((Activity) context).getWindow();
            if (busy)
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else
            {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Builds the activity again, so it shows changed settings; without recreate it is only
     * redrawn.
     */
    public static void refreshActivity(Activity activity, boolean recreate)
    {
        if (activity == null)
        {
            return;
        }
        if (recreate)
        {
            activity.recreate();
        }
        else
        {
            activity.getWindow().getDecorView().invalidate();
        }
    }
}
