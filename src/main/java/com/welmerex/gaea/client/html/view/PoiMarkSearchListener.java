/*
 * Turns a search reply into marks on the owning GaodeMapElement. A reply is accepted only when
 * result.a() equals the stored search object and the item list is non-empty. Each item becomes a
 * MapInfo wrapped in a JSMapMark, points with valid coordinates join owner.poiList, and the
 * overlays are redrawn once. If onInfoFunc is set, the marks are posted to the script callback;
 * rejected replies post CallbackNullRunnable.
 */
package com.welmerex.gaea.client.html.view;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.welmerex.gaea.client.html.activity.MapInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.List;

final class PoiMarkSearchListener implements com.amap.api.services.poisearch.f {
  final GaodeMapElement owner;
  final com.amap.api.services.poisearch.e search;
  final String name;
  final String city;

  PoiMarkSearchListener(GaodeMapElement owner, com.amap.api.services.poisearch.e search, String name, String city) {
    this.owner = owner;
    this.search = search;
    this.name = name;
    this.city = city;
  }

  @Override
  public void a(com.amap.api.services.poisearch.a_2 result, int code) {
    if (code == 0 && result != null && result.a() != null && result.a().equals(this.search)) {
      List items = result.b();
      if (items != null && items.size() > 0) {
        ArrayList marks = new ArrayList();

        for(int index = 0; index < items.size(); ++index) {
          PoiItem item = (PoiItem)items.get(index);
          MapInfo info = new MapInfo();
          info.latitude = item.e().b();
          info.longitude = item.e().a();
          info.title = this.name;
          info.city = this.city;
          info.address = item.b();
          // A point with a -1.0 coordinate is kept off poiList but still produces a mark in the
          // posted array.
          if (info.latitude != -1.0D && info.longitude != -1.0D) {
            this.owner.poiList.add(info);
          }

          JSMapMark mark = new JSMapMark();
          mark.setMarkInfo(info);
          marks.add(mark);
        }

        // Overlays are redrawn once after the loop, so all added points appear together.
        this.owner.redrawOverlays();
        // With no onInfoFunc, the points are drawn but nothing is posted, not even the empty
        // callback.
        if (this.owner.onInfoFunc != null) {
          AppUtils.handler.post(new CallbackArrayRunnable(this, marks));
        }

        return;
      }
    }

    AppUtils.handler.post(new CallbackNullRunnable(this));
  }

  @Override
  public void a(PoiItemDetail detail, int code) {
  }
}
