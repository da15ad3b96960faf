/*
 * Click handler that only forwards a click to the given DrawPatternActivity's quit method.
 */
package com.selrelio.locus;

import android.view.View;

final class DrawBackClickListener implements View.OnClickListener {
  final DrawPatternActivity activity;

  DrawBackClickListener(DrawPatternActivity paramDrawPatternActivity) {
    activity = paramDrawPatternActivity;
  }

  public void onClick(View paramView) {
    activity.quit();
  }
}
