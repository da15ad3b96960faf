/*
 * Verifies each pattern drawn on DrawPatternActivity and counts attempts in its failCount. A match
 * clears the static lock flag and removes the activity. When a script callback, page and page
 * script are all set, it then posts JsCallRunnable to the app handler. Running out of attempts
 * makes the activity quit. Otherwise the view marks an error and the tip shows how many tries
 * remain.
 */
package com.selrelio.locus;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.AppUtils;

final class DrawPatternListener implements PatternInputListener {
  final DrawPatternActivity activity;

  DrawPatternListener(DrawPatternActivity paramDrawPatternActivity) {
    activity = paramDrawPatternActivity;
  }

  @Override
  public void onInput(String paramString) {
    // The count rises before the check, so every input uses an attempt, correct or not. With a
    // maximum of 5, the sixth input quits without being verified.
    activity.failCount = (1 + activity.failCount);
    if (activity.failCount > LocusPassWordView.getMaxAttempts()) {
      activity.quit();
    }
    else if (activity.passwordView.verifyPassword(paramString)) {
      DrawPatternActivity.isLocked = false;
      GaeaMain.removeActivity(activity);
      if ((DrawPatternActivity.jsCallback != null) && (DrawPatternActivity.page != null) && (DrawPatternActivity.page.script != null))
        AppUtils.handler.post(new JsCallRunnable(this));
    }
    else if (activity.failCount >= LocusPassWordView.getMaxAttempts()) {
      activity.quit();
    } else {
      activity.passwordView.markError();
      activity.tipView.setTextColor(activity.errorColor);

      // English locales get spaces around the number. With failCount 2 of 5, that is the error
      // text, a space, 3, a space, then the time text; other locales join the three parts
      // directly.
      if (activity.getResources().getConfiguration().locale.getLanguage().toLowerCase().startsWith("en"))
        activity.tipView.setText(new StringBuilder().append(activity.getResources().getString(AppUtils.getResourceId( activity, "R.string.exmobi_setpattern_tip_error"))).append(" ").append(LocusPassWordView.getMaxAttempts() - activity.failCount).append(" ").append(activity.getResources().getString(AppUtils.getResourceId( activity, "R.string.exmobi_setpattern_tip_time"))).toString());
      else
        activity.tipView.setText(new StringBuilder().append(activity.getResources().getString( AppUtils.getResourceId( activity, "R.string.exmobi_setpattern_tip_error"))).append(LocusPassWordView.getMaxAttempts() - activity.failCount).append(activity.getResources().getString(AppUtils.getResourceId( activity, "R.string.exmobi_setpattern_tip_time"))).toString());
    }
  }
}
