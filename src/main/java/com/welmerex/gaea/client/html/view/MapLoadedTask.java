/*
 * Sets up a BaiduMapView's map, doing nothing unless the owner has an overlayItems list. It first
 * calls the page script: the function named by mapKey, then the owner's load callback. It then
 * attaches the hidden popup, sets zoom and satellite mode, and starts location tracking unless the
 * owner is in location mode. Last, it adds the graphics and marker overlays, replays queued
 * searches, refreshes the overlays, centres the map and registers the map listener.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.html.js.JScript;

final class MapLoadedTask implements Runnable {
    final BaiduMapView owner;

    MapLoadedTask(BaiduMapView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.overlayItems != null) {
            JScript script = this.owner.getDocument().script;
            // mapKey is called only with a script and a non-empty name, and its exception is
            // logged so the rest still runs; the load callback below has no such guard.
            if (!(script == null || this.owner.mapKey == null || this.owner.mapKey.length() <= 0)) {
                try {
                    script.callJSFunction(this.owner.mapKey);
                } catch (Exception e) {
                    Log.e("\u5730\u56fe\u56de\u8c03", "onMaploaded(): " + e.getMessage());
                }
            }
            if (script != null) {
                script.callJSFunction(this.owner.getLoadCallback(), new Object[0]);
            }
            // A view can have one parent only, so addView would throw if the popup were still
            // attached; removeAllViews clears every child of that MapView, not just the popup.
            ViewParent vp = this.owner.popView.getParent();
            if (vp != null && (vp instanceof com.baidu.mapapi.map.MapView)) {
                ((com.baidu.mapapi.map.MapView) vp).removeAllViews();
            }
            // The popup is gone until a marker shows it.
            this.owner.mapView.addView(this.owner.popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 0));
            this.owner.popView.setVisibility(View.GONE);
            this.owner.mapController = this.owner.mapView.getController();
            this.owner.mapController.enableClick(true);
            // A zoomLevel of -1 means unset, and 14 is used instead.
            if (this.owner.zoomLevel != -1) {
                this.owner.mapController.setZoom(this.owner.zoomLevel);
            } else {
                this.owner.mapController.setZoom(14);
            }
            this.owner.mapView.setSatellite(this.owner.satelliteMode);
            if (!this.owner.isLocationMode()) {
                this.owner.locationOverlay = new MyLocationOverlay(this.owner.mapView);
                this.owner.locationData = new LocationData();
                this.owner.locationOverlay.setData(this.owner.locationData);
                this.owner.mapView.getOverlays().add(this.owner.locationOverlay);
                this.owner.locationOverlay.enableCompass();
                this.owner.locationClient = new LocationClient(GaeaMain.appContext);
                this.owner.locationClient.registerLocationListener(this.owner.gestureHandler);
                // GPS-enabled updates in bd09ll coordinates every 1000 ms go to gestureHandler;
                // the overlay shows the shared locationData object.
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("bd09ll");
                option.setScanSpan(1000);
                this.owner.locationClient.setLocOption(option);
                this.owner.locationClient.start();
            }
            // The overlays are built once and reused, but each run adds them to the overlay list
            // again.
            if (this.owner.graphicsOverlay == null) {
                this.owner.graphicsOverlay = new GraphicsOverlay(this.owner.mapView);
            }
            this.owner.mapView.getOverlays().add(this.owner.graphicsOverlay);
            if (this.owner.itemOverlay == null) {
                this.owner.itemOverlay = new MapMarkerOverlay(this.owner, this.owner.markerDrawable, GaeaMain.appContext, this.owner.mapView);
            }
            this.owner.mapView.getOverlays().add(this.owner.itemOverlay);
            // Queued searches run only now that the controller and marker overlay exist.
            if (this.owner.pendingSearches.size() > 0) {
                this.owner.processPendingSearch();
            }
            this.owner.refreshOverlays();
            this.owner.moveToCenter();
            this.owner.mapView.regMapViewListener(((GmapApiMan) ((Activity) this.owner.mapView.getContext()).getApplication()).mapManager, this.owner.mapListener);
        }
    }
}
