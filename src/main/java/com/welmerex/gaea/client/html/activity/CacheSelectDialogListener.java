/*
 * On click, builds and shows a list dialog of the settings activity's cache types, with a title
 * and an icon looked up by resource name.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

final class CacheSelectDialogListener implements View.OnClickListener {
     final SettingActivity activity;

     CacheSelectDialogListener(SettingActivity activity2) {
         activity = activity2;
     }

     public void onClick(View v) {
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         //设置对话框的标题
         builder.setTitle(AppUtils.getResourceId(activity, "R.string.exmobi_setting_advance_cache_select"));
         builder.setIcon(AppUtils.getResourceId(activity, "R.drawable.exmobi_popmenu_icon"));
         //设置对话框的内容
         builder.setItems(SettingActivity.cacheTypes, new CacheSelectItemListener(this));
         Dialog dialog = builder.create();
         dialog.show();
     }        
}
