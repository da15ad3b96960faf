/*
 * Starts DrawPatternActivity from the given context; as a Runnable it can be posted to a handler
 * or run directly.
 */
package com.selrelio.locus;

import android.content.Context;
import android.content.Intent;

final class LaunchPatternRunnable implements Runnable {
  final Context context;

  LaunchPatternRunnable(Context context) {
    this.context = context;
  }

  public void run() {
    Intent localIntent = new Intent(context, DrawPatternActivity.class);
    context.startActivity(localIntent);
  }
}
