/*
 * Background thread that uploads the cached statistics file of the current MobArkAgent.appkey and
 * deletes it once the server answers 200. Like ReadAllFile, it first waits for WriteFile.claimFile
 * and sets UaaConstants.fileAvailable to true at the end.
 */
package com.welmerex.mobiark.uaa.util;

import android.content.Context;
import android.os.Environment;

import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.mobiark.uaa.ResultMessage;

import java.io.File;

public class ReadFile extends Thread
{
    public static Context context;

    public ReadFile(Context ctx)
    {
        context = ctx;
    }

    @Override
    public void run()
    {
        // Polls every 500 ms, with no limit, until the claim succeeds.
        while(!WriteFile.claimFile()) {
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try
        {
            // appkey is read when the thread runs, not when it was created, so a key change in
            // between uploads the newer key's file.
            String file_name = (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))).append("/mobclick_agent_cached_").append(MobArkAgent.appkey).toString();
            StringBuffer sb = new StringBuffer();
            Utils.readTxtFile(file_name, sb);
            Utils.printLog("i", "ReadFile", (new StringBuilder("sb = ")).append(sb.toString()).toString());
            if(sb.length() != 0)
            {
                ResultMessage resultMessage = NetworkUtil.post(MobArkAgent.getReportUrl(), sb.toString());
                if(resultMessage.isFlag())
                {
                    File file = new File((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))).append("/mobclick_agent_cached_").append(MobArkAgent.appkey).toString());
                    file.delete();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Placed after the catch, so it runs even when the upload throws.
        UaaConstants.fileAvailable = true;
    }
}
