/*
 * Handles each completed pattern during setup in two rounds. The first drawing is stored, the view
 * cleared and the user asked to repeat it. A second drawing that matches, ignoring case, is saved,
 * reported by a toast and setSuccess, and closes the activity. A mismatch shows the error tip but
 * keeps the first pattern, so the second round can be retried any number of times.
 */
package com.selrelio.locus;

import android.widget.Toast;

import com.welmerex.gaea.client.image.AppUtils;

final class SetPatternListener implements PatternInputListener {
  final SetPatternActivity activity;

  SetPatternListener(SetPatternActivity paramSetPatternActivity) {
    activity = paramSetPatternActivity;
  }

  @Override
  public void onInput(String paramString) {
    if (activity.firstDone) {
      if (activity.firstPattern.equalsIgnoreCase(paramString)) {
        //通知上一个界面设置成功
    	LocusPassWordView.savePassword(activity.firstPattern);
        Toast.makeText(activity, activity.getResources().getText(AppUtils.getResourceId( activity, "R.string.exmobi_setpattern_tip_success")), Toast.LENGTH_SHORT).show();
        SetPatternActivity.setSuccess = Boolean.TRUE;
        activity.closeActivity();
      } else {
    	activity.passwordView.markError();
        activity.tipView.setTextColor(activity.errorColor);
        activity.tipView.setText(activity.getResources().getString(AppUtils.getResourceId( activity, "R.string.exmobi_setpattern_tip_different")));
      }
    } else {
    	activity.firstDone = true;
    	activity.firstPattern = paramString;
    	activity.passwordView.clearPassword();
    	// The normal color is restored because a too-short error may have left the tip in the
    	// error color.
    	activity.tipView.setTextColor(activity.tipColor);
    	activity.tipView.setText(activity.getResources().getString(AppUtils.getResourceId( activity, "R.string.exmobi_setpattern_tip_again")));
    }
  }
}
