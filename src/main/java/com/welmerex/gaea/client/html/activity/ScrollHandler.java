/*
 * Polls the desktop's scroll position every 50 ms with message 100 while it changes and updates
 * the page indicator each time. The page is scrollY divided by pageHeight with integer division,
 * for example 950 / 400 gives page 2. Polling stops once two polls read the same position, unless
 * needRecheck is set. A pageHeight of 0 throws ArithmeticException.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.Handler;
import android.os.Message;

final class ScrollHandler
  extends Handler
{
  final DeskTopActivity activity;
  
  ScrollHandler(DeskTopActivity paramDeskTopActivity)
  {
    this.activity = paramDeskTopActivity;
  }
  
  public void handleMessage(Message msg)
  {
    int position;
    if (msg.what == 100)
    {
      int showPage = this.activity.scrollView.getScrollY();
      // once scrolling has stopped, one more check is scheduled before polling ends
      if (this.activity.lastScrollY == showPage)
      {
        position = showPage / this.activity.pageHeight;
        this.activity.pageIndicator.setCurrentPage(this.activity.scrollView, this.activity.pageHeight, position);
        // The flag is cleared before rescheduling, so it buys only one extra poll.
        if (this.activity.needRecheck)
        {
          this.activity.needRecheck = false;
          this.activity.scrollHandler.sendEmptyMessageDelayed(100, 50L);
        }
      }
      else
      {
        position = showPage / this.activity.pageHeight;
        this.activity.pageIndicator.setCurrentPage(this.activity.scrollView, this.activity.pageHeight, position);
        // Storing the position lets the next poll tell whether scrolling has stopped.
        this.activity.lastScrollY = showPage;
        this.activity.scrollHandler.sendEmptyMessageDelayed(100, 50L);
      }
    }
  }
}
