package com.welmerex.gaea.client.image;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NetworkUtil
{
    
    /**
     * Reflects into the connectivity service's hidden setMobileDataEnabled; every reflection
     * failure is only printed, so the call can quietly do nothing.
     */
    private static void setMobileDataEnabled(Context context, boolean flag)
    {
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService("connectivity");
        try
        {
            Class managerClass = Class.forName(connectivitymanager.getClass().getName());
            Field field = managerClass.getDeclaredField("mService");
            field.setAccessible(true);
            Object service = field.get(connectivitymanager);
            Class serviceClass = Class.forName(service.getClass().getName());
            Method method = serviceClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(service, flag);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            classnotfoundexception.printStackTrace();
        }
        catch (NoSuchFieldException nosuchfieldexception)
        {
            nosuchfieldexception.printStackTrace();
        }
        catch (SecurityException securityexception)
        {
            securityexception.printStackTrace();
        }
        catch (NoSuchMethodException nosuchmethodexception)
        {
            nosuchmethodexception.printStackTrace();
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            illegalargumentexception.printStackTrace();
        }
        catch (IllegalAccessException illegalaccessexception)
        {
            illegalaccessexception.printStackTrace();
        }
        catch (InvocationTargetException invocationtargetexception)
        {
            invocationtargetexception.printStackTrace();
        }
    }
    
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService("connectivity");
        if (connectivitymanager != null)
        {
            // Returns true as soon as any network reports CONNECTED.
            NetworkInfo anetworkinfo[] = connectivitymanager.getAllNetworkInfo();
            if (anetworkinfo != null)
            {
                for (int i = 0; i < anetworkinfo.length; i++)
                    if (anetworkinfo[i].getState() == android.net.NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                
            }
        }
        return false;
    }
    
    /**
     * With flag false, either wifi or mobile being connected is enough; with flag true, i picks
     * the network: 0 is mobile, 1 is wifi, and any other value returns false.
     */
    public static boolean isNetworkAvailable(Context context, boolean flag, int i)
    {
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
        if (connectivitymanager == null)
            return false;
        // Types 1 and 0 are the ConnectivityManager constants for wifi and mobile.
        NetworkInfo wifiInfo = connectivitymanager.getNetworkInfo(1);
        NetworkInfo mobileInfo = connectivitymanager.getNetworkInfo(0);
        if (!flag)
        {
            if (wifiInfo == null || !wifiInfo.isAvailable())
            {
                if (mobileInfo == null || !mobileInfo.isAvailable())
                    return false;
            }
            if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected()))
                return true;
        }
        else if (i == 0)
        {
            if (mobileInfo != null && mobileInfo.isAvailable() && mobileInfo.isConnected())
                return true;
        }
        else if (1 == i && wifiInfo != null && wifiInfo.isAvailable())
        {
            return wifiInfo.isConnected();
        }
        return false;
    }
    
    public static void sendNetworkSettingsWidgetBroadcast(Context context)
    {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        intent.addCategory("android.intent.category.ALTERNATIVE");
        Uri uri = Uri.parse("custom:3");
        intent.setData(uri);
        try
        {
            // A cancelled broadcast is ignored here, unlike the power-saving variant, which prints
            // it.
            PendingIntent.getBroadcast(context, 0, intent, 0).send();
        }
        catch (android.app.PendingIntent.CanceledException canceledexception) { }
    }
    
    public static void sendPowerSavingWidgetBroadcast(Context context)
    {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.powersavingmode.ConnectivityLocationWidgetProvider");
        intent.addCategory("android.intent.category.ALTERNATIVE");
        Uri uri = Uri.parse("custom:4");
        intent.setData(uri);
        try
        {
            PendingIntent.getBroadcast(context, 0, intent, 0).send();
        }
        catch (android.app.PendingIntent.CanceledException canceledexception)
        {
            canceledexception.printStackTrace();
        }
    }
    
    /**
     * From SDK 9 the reflection route is used; before that the APN rewrite runs only when the
     * phone type is not 2 (CDMA).
     */
    public static void enableMobileData(Context context)
    {
        if (Build.VERSION.SDK_INT >= 9)
        {
            setMobileDataEnabled(context, true);
        }
        else if (((TelephonyManager)context.getSystemService("phone")).getPhoneType() != 2)
        {
            resetApnSettings(context);
        }
    }
    
    public static void resetApnSettings(Context context)
    {
        Uri uri = Uri.parse("content://telephony/carriers");
        ContentResolver contentresolver = context.getContentResolver();
        // The single projection string holds all four column names joined by commas.
        Cursor cursor = contentresolver.query(uri, new String[] { "_id,apn,type,current" }, null, null, null);
        // Rows are read into a list first so the cursor is closed before any update runs; label
        // holds _id, key holds apn and extra holds type.
        List<StringTriple> list = new ArrayList<StringTriple>();
        while (cursor != null && cursor.moveToNext())
        {
            StringTriple stringtriple = new StringTriple();
            stringtriple.label = cursor.getString(cursor.getColumnIndex("_id"));
            stringtriple.key = cursor.getString(cursor.getColumnIndex("apn"));
            stringtriple.extra = cursor.getString(cursor.getColumnIndex("type"));
            list.add(stringtriple);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        for (StringTriple stringtriple : list)
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("apn", SchemeMatcher.normalizeScheme(stringtriple.key));
            contentvalues.put("type", SchemeMatcher.normalizeScheme(stringtriple.extra));
            // Each row is updated by its own _id with the normalized apn and type values.
            contentresolver.update(uri, contentvalues, "_id=?", new String[] { stringtriple.label });
        }
    }
}
