/*
 * Handles a click on a map tip item. When the item has a navigate key, it asks the map view
 * (reached through the owning MapTipUpdateTask) to move to that marker. Otherwise it builds a
 * driving-directions intent URI that runs from the current location to the item's title and
 * coordinates, and starts it from the application context. A short localized toast is shown when
 * no location is known or the launch throws.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.activity.MapInfo;

import java.net.URISyntaxException;

final class MapNavigateListener implements View.OnClickListener {
    final MapTipUpdateTask owner;
    final MapInfo item;

    MapNavigateListener(MapTipUpdateTask owner, MapInfo item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        try {
            // The navigate key takes priority over directions, and an empty key counts as absent.
            // With a key, no location check or intent is made.
            if (item.navigateKey != null && item.navigateKey.length() > 0) {
                owner.owner.navigateToMarker(item.navigateKey);
                return;
            }


            // Directions need an origin, so a null current location ends the click with a toast
            // only.
            if (this.owner.owner.currentLocation == null) {
                Toast.makeText(
                        view.getContext(),
                        ThemeManager
                                .localizeText(
                                        "exmobi_baidumapview_location",
                                        view.getContext()),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The URI is parsed with the intent-URI syntax, so the origin, destination, mode,
                // scheme and target package all travel in one string. A parse failure throws
                // URISyntaxException, which the outer catch absorbs, and the click then does
                // nothing visible.
                Intent i1 = Intent.getIntent("intent://map/direction?"
                        + "origin="
                        + "name:当前位置|"
                        + "latlng:"
                        + owner.owner.currentLocation.getLatitude()
                        + ","
                        + owner.owner.currentLocation.getLongitude()
                        + "&"
                        + "destination="
                        + "name:"
                        + item.title
                        + "|"
                        + "latlng:" + item.latitude
                        + "," + item.longitude + "&"
                        + "mode=driving" + "#Intent;"
                        + "scheme=bdapp;"
                        + "package=com.baidu.BaiduMap;"
                        + "end");

                try {
                    // Any exception from starting the activity is caught here, so it reaches the
                    // user only as the second toast and never escapes the click handler.
                    GaeaMain
                            .appContext
                            .startActivity(
                                    i1);
                } catch (Exception e) {
                    Toast.makeText(
                            view.getContext(),
                            ThemeManager
                                    .localizeText(
                                            "exmobi_baidumapview_baidumap",
                                            view.getContext()),
                            Toast.LENGTH_SHORT).show();
                }
            }


        } catch (URISyntaxException e) {
            ;
        }
    }
}
