/*
 * Shows the too-short message in the error color on the setup screen's tip; firstDone and
 * firstPattern are left unchanged.
 */
package com.selrelio.locus;

import com.welmerex.gaea.client.image.AppUtils;

final class ShortPatternHandler implements PatternShortListener {
  final SetPatternActivity activity;

  ShortPatternHandler(SetPatternActivity paramSetPatternActivity) {
    this.activity = paramSetPatternActivity;
  }

  @Override
  public void onTooShort() {
    activity.tipView.setTextColor(activity.errorColor);
    activity.tipView.setText(activity.getResources().getString(AppUtils.getResourceId( activity, "R.string.exmobi_setpattern_tip_short")));
  }
}
