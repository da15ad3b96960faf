/*
 * Click handler for an app row that opens the native app detail screen: it stores the row's
 * AppConfig in the static NativeAppDetialActivity.currentApp and then starts that activity from
 * the adapter's context.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Intent;
import android.view.View;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;

final class OpenDetailClickListener2
  implements View.OnClickListener
{
  final LocalAppAdapter adapter;
  final AppConfig appConfig;

  OpenDetailClickListener2(LocalAppAdapter paramLocalAppAdapter, AppConfig paramAppConfig)
  {
    this.adapter = paramLocalAppAdapter;
    this.appConfig = paramAppConfig;
  }

  public final void onClick(View paramView)
  {
    // Set before startActivity, since the intent itself carries no extras.
    NativeAppDetialActivity.currentApp = this.appConfig;
    Intent localIntent = new Intent(this.adapter.context, NativeAppDetialActivity.class);
    this.adapter.context.startActivity(localIntent);
  }
}
