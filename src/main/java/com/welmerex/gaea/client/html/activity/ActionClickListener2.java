package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;

final class ActionClickListener2
  implements View.OnClickListener
{
  final ActionViewBinder binder;
  
  ActionClickListener2(ActionViewBinder paramBinder)
  {
    this.binder = paramBinder;
  }
  
  /**
   * Runs the bound item's action with its id and parameters in the application context.
   */
  public void onClick(View paramView)
  {
    this.binder.activity.actionHandler.perform(this.binder.item.id, this.binder.item.params, GaeaMain.appContext);
  }
}
