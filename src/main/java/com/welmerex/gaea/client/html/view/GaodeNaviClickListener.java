/*
 * Handles a tap on a map point. When the point has no navigateKey, it launches external navigation
 * through a VIEW intent. Otherwise it hands the key to the owning GaodeMapElement.
 * owner.lastLocation only decides whether the launch is attempted; the intent carries the point's
 * own coordinates.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.activity.MapInfo;

final class GaodeNaviClickListener implements View.OnClickListener {
  final GaodeMapElement owner;
  final MapInfo poi;

  GaodeNaviClickListener(GaodeMapElement owner, MapInfo poi) {
    this.owner = owner;
    this.poi = poi;
  }

  @Override
  public void onClick(View view) {
    // Without a navigateKey the point can only go to the external app, and that needs a known current
    // location first.
    if (this.poi.navigateKey == null || this.poi.navigateKey.length() <= 0) {
      if (this.owner.lastLocation == null) {
        Toast.makeText(view.getContext(), ThemeManager.localizeText("exmobi_baidumapview_location", view.getContext()), Toast.LENGTH_SHORT).show();
      } else {
        // The URI carries the point's city as poiname, plus its id and coordinates; latitude 39.9
        // and longitude 116.4 become "&lat=39.9&lon=116.4".
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("androidamap://navi?sourceApplication=exmobi&poiname=" + this.poi.city + "&poiid=" + this.poi.id + "&lat=" + this.poi.latitude + "&lon=" + this.poi.longitude + "&dev=1&style=2"));
        // Pinning the package means startActivity throws when no matching app is installed, and
        // the catch below turns that into an install-prompt toast.
        intent.setPackage("com.autonavi.minimap");
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
          GaeaMain.appContext.startActivity(intent);
        } catch (Exception e) {
          Toast.makeText(view.getContext(), ThemeManager.localizeText("exmobi_gaodemapview_installgaodemap", view.getContext()), Toast.LENGTH_SHORT).show();
        }
      }
    } else {
      // A non-empty navigateKey routes inside the owning map element.
      this.owner.navigateToPoi(this.poi.navigateKey);
    }

  }
}
