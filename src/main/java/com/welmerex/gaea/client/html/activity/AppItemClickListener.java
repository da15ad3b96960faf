/*
 * Launches the app behind a tapped grid cell by handing the appId of its AppConfig, with the home
 * activity, to AppUtils.launchApp.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.AdapterView;

import com.welmerex.gaea.client.common.AppGridAdapter;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;

final class AppItemClickListener
  implements AdapterView.OnItemClickListener
{
  final DemoHomeActivity activity;
  
  AppItemClickListener(DemoHomeActivity paramDemoHomeActivity)
  {
    this.activity = paramDemoHomeActivity;
  }
  
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The cast requires the AdapterView's adapter to be an AppGridAdapter whose items are
    // AppConfig objects; any other adapter throws ClassCastException.
    AppConfig localAppConfig = (AppConfig)((AppGridAdapter)paramAdapterView.getAdapter()).getItem(paramInt);
    AppUtils.launchApp(localAppConfig.appId, this.activity);
  }
}
