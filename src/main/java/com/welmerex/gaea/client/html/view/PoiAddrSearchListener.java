/*
 * Converts a search reply into a list of JSAddrInfo objects for a script callback. A reply is used
 * only when its a() equals the search object this listener was built with, so replies for any
 * other search fall through to the empty callback. Each item supplies coordinates and an address
 * made of item.a() followed by item.d(); name and city come from the request. The list is sent
 * through JsArrayCallback and every other case through JsCallTask, both posted on
 * AppUtils.handler.
 */
package com.welmerex.gaea.client.html.view;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.welmerex.gaea.client.html.js.JSAddrInfo;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.List;

final class PoiAddrSearchListener implements com.amap.api.services.poisearch.f {
  final GaodeMapElement owner;
  final com.amap.api.services.poisearch.e search;
  final String name;
  final String city;

  PoiAddrSearchListener(GaodeMapElement owner, com.amap.api.services.poisearch.e search, String name, String city) {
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
        ArrayList infos = new ArrayList();

        for(int index = 0; index < items.size(); ++index) {
          PoiItem item = (PoiItem)items.get(index);
          JSAddrInfo info = new JSAddrInfo();
          info.latitude = item.e().b() + "";
          info.longitude = item.e().a() + "";
          info.name = this.name;
          info.address = item.a() + item.d();
          info.city = this.city;
          infos.add(info);
        }

        AppUtils.handler.post(new JsArrayCallback(this, infos));
        return;
      }
    }

    AppUtils.handler.post(new JsCallTask(this));
  }

  /**
   * Detail replies are ignored.
   */
  @Override
  public void a(PoiItemDetail detail, int code) {
  }
}
