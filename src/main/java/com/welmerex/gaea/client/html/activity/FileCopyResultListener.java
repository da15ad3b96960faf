/*
 * Dialog confirm action that copies the stored file path through the download manager activity,
 * then toasts a localized success or failure message chosen by copyFile's boolean result.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.welmerex.gaea.client.image.AppUtils;

final class FileCopyResultListener implements DialogInterface.OnClickListener {
     final DownLoadManagerActivity activity;
     final String filePath;
     FileCopyResultListener(DownLoadManagerActivity activity2, String aFilePath) {
         activity = activity2;
         filePath = aFilePath;
     }
     public void onClick(DialogInterface dialog, int which) {
         boolean backWork = activity.copyFile(filePath);
         // The success text is loaded first and replaced only when the copy returns false.
         String tips = activity.getResources().getString(AppUtils.getResourceId(activity, "R.string.exmobi_filecopysucc"));
         if(!backWork){
             tips = activity.getResources().getString(AppUtils.getResourceId(activity, "R.string.exmobi_filecopyfail"));
         }
         Toast.makeText(activity, tips,Toast.LENGTH_SHORT).show();
     }
 }
