/*
 * Periodic timer task that tracks when the app went to the background and opens the pattern unlock
 * screen once it has been away long enough. The background flag and start time are shared statics
 * on LocusPassWordView.
 */
package com.selrelio.locus;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.TimerTask;

final class ScreenLockTask extends TimerTask { 
	final Context context; 
	final int minutes;

ScreenLockTask(Context context,int i) { 
  this.context = context;
  this.minutes = i;
}

public void run() {
  boolean lock = AppUtils.isBackground(this.context);
  
  // Only a change of state touches the timestamp, so backgroundTime keeps the moment the app first
  // left the foreground, and -1 means it is in front.
  if (lock!=LocusPassWordView.inBackground) {
    if (!lock) {
      LocusPassWordView.backgroundTime = -1;
    } else {
      LocusPassWordView.backgroundTime = System.currentTimeMillis();
    }
    LocusPassWordView.inBackground = lock;
  }
  // A minutes value of 0 locks on any background run. Otherwise, for example, 5 needs 300000 ms
  // since backgroundTime.
  if (LocusPassWordView.inBackground
      && ((PageStack) EventDispatcher.getInstance().getHandler(0)).currentPage() != null
      && (minutes == 0 ||
          ( LocusPassWordView.backgroundTime > 0 && 
            (System.currentTimeMillis() - LocusPassWordView.backgroundTime) >= (minutes * 60 * 1000) ))) {
    DrawPatternActivity.show(GaeaMain.getAppContext());
  }
} 
}
