/*
 * Back button for the upload manager: it finishes the activity, then sets the slide-right exit
 * animations. overridePendingTransition has to follow finish to apply to this exit.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

final class UploadManagerBackListener
  implements View.OnClickListener
{
  final BgServiceUploadManagerActivity activity;
  
  UploadManagerBackListener(BgServiceUploadManagerActivity paramBgServiceUploadManagerActivity)
  {
    this.activity = paramBgServiceUploadManagerActivity;
  }
  
  public void onClick(View paramView)
  {
    this.activity.finish();
    this.activity.overridePendingTransition(AppUtils.getResourceId(this.activity, "R.anim.exmobi_slide_right_in"), 
      AppUtils.getResourceId(this.activity, "R.anim.exmobi_slide_right_out"));
  }
}
