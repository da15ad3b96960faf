/*
 * Grid item listener that stores the open animation picked by position, marks that cell selected
 * with its click background, and resets every other visible cell to its normal background.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.AdapterView;

import com.welmerex.gaea.client.image.AppUtils;

final class SettingItemClickListener implements AdapterView.OnItemClickListener {
     final SettingActivity activity;

     SettingItemClickListener(SettingActivity activity2) {
         activity = activity2;
     }
     public void onItemClick(AdapterView<?> arg0,
             View view, int pos, long id) {
         activity.openAnimation = AppUtils.getOpenAnimation(pos);
         // Each visible child's tag must be a GridItemHolder, or the cast fails.
         int cnt = arg0.getChildCount();
         for (int i = 0; i < cnt; i++) {
             GridItemHolder holder = (GridItemHolder)(arg0.getChildAt(i).getTag());
           if(i==pos){
             holder.selected = true;
             holder.imageView.setBackgroundResource(holder.clickResId);
           }else{
             holder.selected = false;
             holder.imageView.setBackgroundResource(holder.normalResId);
           }
         }
     }        }
