/*
 * Opens the app manager screen from the home activity.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Intent;
import android.view.View;

final class OpenAppManagerListener
  implements View.OnClickListener
{
  final DemoHomeActivity activity;
  
  OpenAppManagerListener(DemoHomeActivity paramDemoHomeActivity)
  {
    this.activity = paramDemoHomeActivity;
  }
  
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.activity, DemoAppManagerActivity.class);
    // A negative request code makes startActivityForResult act like startActivity, so no result
    // comes back to the home activity.
    this.activity.startActivityForResult(localIntent, -1);
  }
}
