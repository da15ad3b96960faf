/*
 * Click handler that only forwards a click to the given SetPatternActivity's closeActivity.
 */
package com.selrelio.locus;

import android.view.View;

final class GoBackClickListener implements View.OnClickListener {
  final SetPatternActivity activity;

  GoBackClickListener(SetPatternActivity paramSetPatternActivity) {
    this.activity = paramSetPatternActivity;
  }

  public void onClick(View paramView) {
    activity.closeActivity();
  }
}
