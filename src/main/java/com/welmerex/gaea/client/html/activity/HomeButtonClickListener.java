/*
 * Forwards a click to the home activity's onHomeButtonClick.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class HomeButtonClickListener
  implements View.OnClickListener
{
  final DemoHomeActivity activity;
  
  HomeButtonClickListener(DemoHomeActivity paramDemoHomeActivity)
  {
    this.activity = paramDemoHomeActivity;
  }
  
  public void onClick(View paramView)
  {
    this.activity.onHomeButtonClick();
  }
}
