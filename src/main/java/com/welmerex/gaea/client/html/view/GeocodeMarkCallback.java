/*
 * Turns a geocoding reply into a map mark. The first returned address becomes a MapInfo, which is
 * appended to the owner's poiList, wrapped in a JSMapMark and delivered by MarkCallbackTask
 * through AppUtils.handler. Every other outcome posts MarkEmptyCallbackTask.
 */
package com.welmerex.gaea.client.html.view;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.b;
import com.amap.api.services.geocoder.c;
import com.welmerex.gaea.client.html.activity.MapInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.image.AppUtils;

final class GeocodeMarkCallback implements b {
  final GaodeMapElement owner;
  final String name;
  final String city;

  GeocodeMarkCallback(GaodeMapElement owner, String name, String city) {
    this.owner = owner;
    this.name = name;
    this.city = city;
  }

  @Override
  public void a(c result, int code) {
  }

  @Override
  public void a(com.amap.api.services.geocoder.a_2 result, int code) {
    if (code == 0 && result != null && result.a() != null && result.a().size() > 0) {
      GeocodeAddress address = (GeocodeAddress)result.a().get(0);
      MapInfo info = new MapInfo();
      // Longitude comes from address.b().a() and latitude from address.b().b(), the same order the
      // other search callbacks use.
      info.longitude = address.b().a();
      info.latitude = address.b().b();
      info.title = this.name;
      info.city = this.city;
      info.address = address.a();
      // A coordinate of -1.0 or a null poiList skips the add and falls through to the empty
      // callback below.
      if (this.owner.poiList != null && info.latitude != -1.0D && info.longitude != -1.0D) {
        this.owner.poiList.add(info);
        JSMapMark mark = new JSMapMark();
        mark.setMarkInfo(info);
        AppUtils.handler.post(new MarkCallbackTask(this, mark));
        return;
      }
    }

    AppUtils.handler.post(new MarkEmptyCallbackTask(this));
  }
}
