/*
 * Prepares the info popup for the first marker. It selects index 0, fills the title and
 * description from the first MapInfo, and sets the navigation button's image and click listener.
 * It then moves the popup to the first overlay item's point and refreshes the map. overlayItems
 * and markers are read at the same index, so they must stay in step; nothing happens when
 * overlayItems is empty.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.MapInfo;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

final class MapTipUpdateTask implements Runnable {
  final BaiduMapView owner;

  MapTipUpdateTask(BaiduMapView view) {
    owner = view;

  }

  @Override
  public void run() {
    if (owner.overlayItems.size() > 0) {
      owner.selectedIndex = 0;
      GeoPoint point = ((OverlayItem) owner.overlayItems.get(0)).getPoint();
      MapInfo info = (MapInfo) owner.markers.get(0);
      // The popup is set to GONE here, and the later layout update only positions it without
      // changing its visibility.
      owner.popView.setVisibility(View.GONE);
      owner.titleView.setText(info.title);
      owner.descriptionView.setText(info.description);

      // A custom icon that fails to load or throws leaves the button's previous background. The
      // default arrow is used only when iconPath is null or empty.
      if (info.iconPath != null && info.iconPath.length() > 0) {
        try {
          String resfile2;
          // 加载配置的图标文件，加载成功时使用该图标
          resfile2 = AppUtils.toRealPath(info.iconPath);
          Drawable dr = FileUtil.loadDrawable(resfile2, GaeaMain.appContext);
          if (dr != null) {
            owner.navButton.setBackgroundDrawable(dr);

          }
        } catch (Exception ex) {

        }
      } else { // 都使用系统默认的图标
        owner.navButton.setBackgroundResource(AppUtils.getResourceId(GaeaMain.appContext, "R.drawable.exmobi_map_arrow"));

      }
      Log.e("baidumap=============tipicon==", String.valueOf(info.iconPath));
      owner.navButton.setOnClickListener(new MapNavigateListener(this, info));
      owner.mapView.updateViewLayout(owner.popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
          MapView.LayoutParams.WRAP_CONTENT, point, 0));
      owner.mapView.refresh();
    }
  }
}
