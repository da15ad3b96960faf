/*
 * Clears HtmlPage.isBusy, a static flag shared across pages, when run.
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.html.HtmlPage;

final class ResetFlagRunnable
  implements Runnable
{
  final GaodeMapActivity activity;
  
  ResetFlagRunnable(GaodeMapActivity paramGaodeMapActivity)
  {
    this.activity = paramGaodeMapActivity;
  }
  
  public void run()
  {
    HtmlPage.isBusy = false;
  }
}
