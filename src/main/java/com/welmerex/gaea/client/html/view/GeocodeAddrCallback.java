/*
 * Turns a geocoding reply into a JSAddrInfo for a script callback. On success, the first returned
 * address supplies the coordinates and address text, while name and city come from the request.
 * Either the filled info or an empty reply is posted to AppUtils.handler, so the callback runs on
 * that handler's thread.
 */
package com.welmerex.gaea.client.html.view;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.b;
import com.amap.api.services.geocoder.c;
import com.welmerex.gaea.client.html.js.JSAddrInfo;
import com.welmerex.gaea.client.image.AppUtils;

final class GeocodeAddrCallback implements b {
  final GaodeMapElement owner;
  final String name;
  final String city;

  GeocodeAddrCallback(GaodeMapElement owner, String name, String city) {
    this.owner = owner;
    this.name = name;
    this.city = city;
  }

  /**
   * The c-typed overload does nothing; only the a_2 reply is acted on.
   */
  @Override
  public void a(c result, int code) {
  }

  @Override
  public void a(com.amap.api.services.geocoder.a_2 result, int code) {
    // Success means code 0 and a non-empty list; any other outcome, including a null result, posts
    // JsCallbackTask with no data.
    if (code == 0 && result != null && result.a() != null && result.a().size() > 0) {
      GeocodeAddress address = (GeocodeAddress)result.a().get(0);
      JSAddrInfo info = new JSAddrInfo();
      info.latitude = address.b().b() + "";
      info.longitude = address.b().a() + "";
      info.name = this.name;
      info.address = address.a();
      info.city = this.city;
      AppUtils.handler.post(new JsAddrCallbackTask(this, info));
    } else {
      AppUtils.handler.post(new JsCallbackTask(this));
    }

  }
}
