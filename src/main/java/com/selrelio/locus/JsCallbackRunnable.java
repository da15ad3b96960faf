/*
 * Reports the result of pattern setup to the waiting script by calling the stored callback with
 * setSuccess as its only argument, once callback, page and page script are all set.
 */
package com.selrelio.locus;

final class JsCallbackRunnable implements Runnable {
  final SetPatternActivity activity;

  JsCallbackRunnable(SetPatternActivity paramSetPatternActivity) {
    activity = paramSetPatternActivity;
  }

  public void run() {
    if ((SetPatternActivity.jsCallback != null) && (SetPatternActivity.page != null) && (SetPatternActivity.page.script != null)) {
      SetPatternActivity.page.script.callJSFunction(SetPatternActivity.jsCallback, new Object[] { SetPatternActivity.setSuccess });
	  
	  // The shared statics are reset afterwards, so a later run does nothing and the next setup
	  // starts with no callback and a false result.
	  SetPatternActivity.jsCallback = null;
      SetPatternActivity.page = null;
      SetPatternActivity.setSuccess = Boolean.valueOf(false);
	  SetPatternActivity.jsCallback = null;
    }
  }
}
