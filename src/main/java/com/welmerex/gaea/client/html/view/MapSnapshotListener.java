/*
 * Map listener for a BaiduMapView that acts only on the current-map callback, where it replaces
 * the view's canvasBitmap with the delivered bitmap; clicks on points of interest and the
 * animation, load and move finish callbacks do nothing.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;

final class MapSnapshotListener extends MKMapViewListener
{

    MapSnapshotListener(BaiduMapView mapView)
    {
        this$0 = mapView;
    }

    @Override
    public void onClickMapPoi(MapPoi mappoi)
    {
    }

    @Override
    public void onGetCurrentMap(Bitmap bitmap)
    {
        this$0.canvasBitmap = bitmap;
    }

    @Override
    public void onMapAnimationFinish()
    {
    }

    @Override
    public void onMapLoadFinish()
    {
    }

    @Override
    public void onMapMoveFinish()
    {
    }

	final BaiduMapView this$0;
}
