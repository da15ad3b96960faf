package com.welmerex.gaea.client.image;

import android.app.Activity;
import android.database.Cursor;
import android.provider.CallLog;

import com.welmerex.gaea.client.base.GaeaMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallLogs
{
    
    private static final String[] COLUMNS =
        new String[] { "number", "name", "date", "type", "duration" };
    
    /**
     * Mode i picks the filter: 1 and 2 query outgoing calls (type 2) and are split by duration
     * further down, 3 is incoming (type 1), 4 is missed (type 3), and any other non-zero value
     * becomes 0 with no filter.
     */
    public static ArrayList queryCallLogs(int i)
    {
        String selection = null;
        if (i != 0)
        {
            if (i == 1)
            {
                selection = "type = 2";
                
            }
            else if (i == 2)
            {
                selection = "type = 2";
                
            }
            else if (i == 3)
            {
                selection = "type = 1";
                
            }
            else if (i == 4)
            {
                selection = "type = 3";
                
            }
            else
            {
                i = 0;
            }
        }
        ArrayList result = new ArrayList(0);
        Activity activity = GaeaMain.getTopActivity();
        try
        {
            // Any failure here, including a null top activity or cursor, lands in the empty catch,
            // so callers get the entries gathered so far, or an empty list.
            Cursor cursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, null, "date DESC");
            int j = cursor.getCount();
            for (int k = 0; k < j; k++)
            {
                cursor.moveToPosition(k);
                String number = cursor.getString(cursor.getColumnIndex(COLUMNS[0]));
                String name = cursor.getString(cursor.getColumnIndex(COLUMNS[1]));
                String date = cursor.getString(cursor.getColumnIndex(COLUMNS[2]));
                String type = cursor.getString(cursor.getColumnIndex(COLUMNS[3]));
                String durationText = cursor.getString(cursor.getColumnIndex(COLUMNS[4]));
                long duration = 0L;
                try
                {
                    // A missing or non-numeric duration counts as 0 seconds.
                    duration = Long.parseLong(durationText);
                }
                catch (Exception ignored)
                {
                }
                // 将系统通话类型转换为客户端的类型编码
                int typeCode = Integer.parseInt(type);
                // System type 1 maps to "3", type 2 to "2" when it has a duration or "1" when it
                // has none, type 3 to "4"; other types keep their raw text.
                if (1 == typeCode)
                {
                    type = "3";
                }
                else if (2 == typeCode)
                {
                    if (duration > 0L)
                    {
                        type = "2";
                    }
                    else
                    {
                        type = "1";
                    }
                }
                else if (3 == typeCode)
                {
                    type = "4";
                }
                long startMillis = Long.parseLong(date);
                // The kk pattern gives hours 1 to 24, so midnight is written as 24, not 00.
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                String startDate = simpledateformat.format(new Date(startMillis));
                // The end time is the start plus the duration in seconds, e.g. 65 s gives an end 1
                // minute 5 seconds after the start.
                String endDate = simpledateformat.format(new Date(startMillis + 1000L * duration));
                CallLogEntry calllogentry = new CallLogEntry();
                calllogentry.number = number;
                calllogentry.name = name;
                calllogentry.startDate = startDate;
                calllogentry.endDate = endDate;
                calllogentry.type = type;
                // 模式1只保留时长为0的记录，模式2只保留时长大于0的记录
                if (i == 1)
                {
                    if (duration == 0L)
                    {
                        result.add(calllogentry);
                    }
                }
                else if (i == 2)
                {
                    if (duration > 0L)
                    {
                        result.add(calllogentry);
                    }
                }
                else
                {
                    result.add(calllogentry);
                }
            }
            
        }
        catch (Exception exception)
        {
            
        }
        return result;
    }
}
