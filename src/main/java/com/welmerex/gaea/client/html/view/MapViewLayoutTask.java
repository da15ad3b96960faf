/*
 * Places a map view on the screen, at the position and size taken from the map's layout params.
 * The first run adds the view and sets the screen's mapMode so it is not added twice. While the
 * screen is not suspended, each run also applies the position and makes the map visible.
 */
package com.welmerex.gaea.client.html.view;

import android.view.View;

import com.baidu.mapapi.map.MapView;

final class MapViewLayoutTask implements Runnable {
    final ScreenView screenView;
    final MapView.LayoutParams params;
    final MapView mapView;

    MapViewLayoutTask(ScreenView screenView, MapView.LayoutParams params, MapView mapView) {
        this.screenView = screenView;
        this.params = params;
        this.mapView = mapView;
    }

    public void run() {
        // Width, height, x and y are copied into AbsoluteLayout params for use by addView and
        // setLayoutParams.
        android.widget.AbsoluteLayout.LayoutParams layoutParams = new android.widget.AbsoluteLayout.LayoutParams(
                params.width, params.height, params.x, params.y);

        if (!screenView.mapMode) {
            // The flag is set before addView, so any later run skips adding.
            screenView.mapMode = true;
            screenView.addView(mapView, layoutParams);
        }
        // A suspended screen keeps the view added but leaves its position and visibility
        // unchanged.
        if (!screenView.suspended) {
            mapView.setLayoutParams(layoutParams);
            mapView.setVisibility(View.VISIBLE);
        }
    }
}
