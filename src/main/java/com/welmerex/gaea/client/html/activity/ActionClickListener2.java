package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;

final class ActionClickListener2
  implements View.OnClickListener
{
  final AppSetupInstallClickListener binder;
  
  ActionClickListener2(AppSetupInstallClickListener paramBinder)
  {
    this.binder = paramBinder;
  }
  
  /**
   * Sets the bound app up again with its native package.
   */
  public void onClick(View paramView)
  {
    this.binder.activity.appManager.installApp(this.binder.item);
  }
}
