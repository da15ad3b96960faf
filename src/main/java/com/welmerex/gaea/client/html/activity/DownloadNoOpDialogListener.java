/*
 * Dialog button listener for the download manager screen; its click handler has an empty body, so
 * choosing the button starts no action of its own.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.DialogInterface;

final class DownloadNoOpDialogListener implements DialogInterface.OnClickListener {
     final DownLoadManagerActivity activity;
     DownloadNoOpDialogListener(DownLoadManagerActivity activity2) {
         activity = activity2;
     }
     
     public void onClick(DialogInterface dialog, int which) {
         // 确定按钮按下，不作处理 
     }
 }
