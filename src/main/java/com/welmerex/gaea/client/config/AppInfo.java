/*
 * Holds process-wide identity values in static fields that keep their defaults until init or a
 * getter runs. init reads the package name, the project name and a logging flag from string
 * resources that AppUtils looks up by name. It then copies the soft version into GlobalConfig and
 * reads a properties asset to set GlobalConfig.xpushEnabled and padScreenInches.
 */
package com.welmerex.gaea.client.config;

import android.content.Context;

import com.welmerex.gaea.client.image.AppUtils;

import java.util.Properties;

public class AppInfo
{
    public static String packageName = "com.welmerex.gaea.client";

    public static String projectName = "ExMobi";

    public static boolean logEnabled = true;

    public static void init(Context context)
    {
        packageName = context.getPackageName();

        int id = AppUtils
                .getResourceId(context, "R.string.exmobi_projectname");
        projectName = context.getString(id);

        id = AppUtils
                .getResourceId(context, "R.string.exmobi_printlog");
        String logString = context.getString(id);
        // Logging is turned off only when the string equals "false" in any letter case; any other
        // value, including empty, leaves it on.
        logEnabled = !"false".equalsIgnoreCase(logString);

        GlobalConfig.softVersion = AppUtils.getSoftVersion(context);

        Properties p = new Properties();
        // Any failure is swallowed, such as a missing asset, a missing key (get returns null, so
        // equals or toString throws) or an unparsable size. Settings made before the failure stay:
        // if only the pad size key is missing, xpushEnabled is already set but padScreenInches is
        // unchanged.
        try
        {
            p.load(context.getAssets().open("data/sys/system.properties"));
            boolean isPad = p.get("key.emp.ispad").equals("true");
            GlobalConfig.xpushEnabled = isPad;
            String size = p.get("key.pad.padsize").toString();
            GlobalConfig.padScreenInches = Float.parseFloat(size);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * With a context, the name is re-read from resources and cached on each call; with null, the
     * last cached value is returned.
     */
    public static String getProjectName(Context context)
    {
        if (context != null)
        {
            int id = AppUtils
                    .getResourceId(context, "R.string.exmobi_projectname");
            projectName = context.getString(id);
        }

        return projectName;
    }
    
    /**
     * The context must be non-null; the result also refreshes the static packageName.
     */
    public static String getPackageName(Context context){
        packageName = context.getPackageName();
        return packageName;
    }
}
