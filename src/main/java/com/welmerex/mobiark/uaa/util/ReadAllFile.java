/*
 * Background thread that uploads the cached statistics file of each given app id in turn and
 * deletes each file the server accepts with status 200. It first waits for WriteFile.claimFile to
 * succeed, and it sets UaaConstants.fileAvailable to true when done.
 */
package com.welmerex.mobiark.uaa.util;

import android.content.Context;
import android.os.Environment;

import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.mobiark.uaa.ResultMessage;

import java.io.File;
import java.util.ArrayList;

public class ReadAllFile extends Thread
{
    private ArrayList allAppids;
    public static Context context;

    public ReadAllFile(Context context, ArrayList allappids)
    {
        // The list is kept by reference, so changes the caller makes before the loop reads an
        // entry are seen.
        allAppids = new ArrayList();
        allAppids = allappids;
        ReadAllFile.context = context;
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
            for(int i = 0; i < allAppids.size(); i++)
            {
                String file_name = (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))).append("/mobclick_agent_cached_").append((String)allAppids.get(i)).toString();
                StringBuffer content = new StringBuffer();
                Utils.readTxtFile(file_name, content);
                Utils.printLog("i", "ReadFile", (new StringBuilder("Appid = ")).append((String)allAppids.get(i)).toString());
                if(content.length() != 0)
                {
                    // An empty or missing file is skipped without a request. A failed post keeps
                    // the file for a later upload.
                    ResultMessage resultmessage = NetworkUtil.post(MobArkAgent.getReportUrl(), content.toString());
                    if(resultmessage.isFlag())
                    {
                        File file = new File((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))).append("/mobclick_agent_cached_").append((String)allAppids.get(i)).toString());
                        file.delete();
                    }
                }
                Thread.sleep(50L);
            }

        }
        catch(Exception e)
        {
            // An exception ends the loop and leaves later app ids for another run.
            e.printStackTrace();
        }
        // Placed after the catch, so it runs on both the success and the failure path.
        UaaConstants.fileAvailable = true;
    }
}
