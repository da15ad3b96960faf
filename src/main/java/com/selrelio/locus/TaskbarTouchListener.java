/*
 * Swaps the back control's image while it is touched: the activity's pressed image on down, and
 * the normal image in backStyle on up or cancel. Returning false leaves the event unconsumed, so
 * the click listener still closes the activity.
 */
package com.selrelio.locus;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welmerex.gaea.client.html.view.IconState;

final class TaskbarTouchListener implements View.OnTouchListener {
  final SetPatternActivity activity;
  final ImageView goBackView;
  final IconState backStyle;

  TaskbarTouchListener(SetPatternActivity paramSetPatternActivity, ImageView paramImageView, IconState paramIconState) {
    activity = paramSetPatternActivity;
    goBackView = paramImageView;
    backStyle = paramIconState;
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
    switch (paramMotionEvent.getAction()) {
    // Raw action codes: 0 is down, 1 up, 3 cancel and 2 move; a move changes nothing.
    case 0:
      goBackView.setBackgroundDrawable(activity.taskbarStyle.drawable);
      break;
    case 1:
      goBackView.setBackgroundDrawable(backStyle.drawable);
      break;
    case 3:
      goBackView.setBackgroundDrawable(backStyle.drawable);
    case 2:
    }
    return false;
  }
}
