/*
 * Hosts a native map view inside a page element. Attributes and child elements supply zoom,
 * center, map type and points of interest, and attachToParent splits the points into poiList
 * (coordinates known) and pendingPoiList (to be geocoded). onDraw renders the map into an
 * offscreen bitmap, then either paints that snapshot or posts InitViewRunnable and lays the live
 * view over the element's rect, depending on page state. When y_ runs, script callbacks fire,
 * pending entries are geocoded, markers are redrawn and the camera is centred. markerList holds
 * one marker per poiList entry that passes the showMarker and non-negative coordinate filter, in
 * poiList order, and selectedIndex, poiIndexOfMarker and the popup all depend on that order.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.b;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.MapProvider;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.MapInfo;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Function;

/**
 * Implements several map-library listener interfaces so that one instance receives the callbacks
 * typed on AMapLocation and marker objects; bindMapView and y_ register it on aMap.
 */
public class GaodeMapElement extends ViewElement implements com.amap.api.location.h, com.amap.api.maps2d.a_2, b,
        com.amap.api.maps2d.f, com.amap.api.maps2d.j, com.amap.api.maps2d.s {

    /**
     * Set only from a non-null fix in a(AMapLocation) and cleared by release; centerMap prefers it
     * over the first POI, and navigateToPoi will not start without it.
     */
    public Location lastLocation;
    /**
     * Created lazily in a(q) and nulled by a(), so at most one client is held at a time.
     */
    private com.amap.api.location.b locationClient;
    public com.amap.api.maps2d.p aMap;
    private com.amap.api.maps2d.q mapListener;
    /**
     * When true, fixes are still stored in lastLocation but are neither forwarded to mapListener
     * nor used to move the camera; a valid center attribute turns it on.
     */
    private boolean locationSuspended = false;

    public HtmlPage hostPage;
    public MapView mapView;

    /**
     * Default zoom, overridable by attribute 734; applied when a fix moves the camera and again at
     * the end of y_.
     */
    public int zoomLevel = 13;
    public boolean satelliteMode = false;
    /**
     * -1 means no explicit center; centerMap uses this pair only when both values are
     * non-negative.
     */
    public double centerLongitude = -1;
    public double centerLatitude = -1;
    /**
     * Markers created by redrawOverlays, in the same order as the poiList entries that pass its
     * filter; route markers are never added here.
     */
    private List markerList = new ArrayList();
    /**
     * POIs with known coordinates; selectedIndex indexes into this list.
     */
    public ArrayList poiList;
    /**
     * Children that had no coordinates but did have a title and city; y_ geocodes them.
     */
    public ArrayList pendingPoiList;
    /**
     * Name of a script function taken from attribute 317 and called by name in y_; an empty string
     * skips the call.
     */
    private String onMapLoadedCallback;

    /**
     * Overwritten by every constructor call, so it refers to the most recently built element.
     */
    private static GaodeMapElement instance;

    /**
     * routeLines and routePoints share the same route keys; removePolyline rebuilds routes from
     * both maps, so each key must appear in both.
     */
    HashMap routeLines = new HashMap();
    HashMap routePoints = new HashMap();

    private int layoutFlags = Colors.defaultColor;
    /**
     * Index into poiList of the selected entry, or -1 when nothing is selected.
     */
    public int selectedIndex = -1;

    /**
     * Fallback used only when an entry has a non-empty iconPath whose bitmap cannot be loaded;
     * entries with an empty iconPath get no icon set at all.
     */
    BitmapDescriptor defaultMarkerIcon;

    /**
     * Popup view returned from d(); it is filled by initPopView, which must run before any popup
     * is requested.
     */
    private View popView;
    private TextView popTitle;
    private TextView popDescription;
    private ImageButton navButton;

    private int lineColor = Colors.defaultLineColor;
    private int lineWidth = 2;

    /**
     * Offscreen snapshot of the map, painted instead of the live view while another page or a
     * modal state covers the element.
     */
    private Bitmap mapBitmap = null;
    private Canvas mapCanvas = null;

    /**
     * loadAttributes11 runs last so attribute values override the field defaults.
     */
    public GaodeMapElement(HtmlElement tag) {
        super(tag);

        this.pointPosition = new Point3(-1, -1);
        instance = this;

        mapBitmap = null;
        mapCanvas = null;

        loadAttributes11();
    }

    /**
     * Reads the element's own attributes; child elements are read later, in attachToParent.
     */
    private void loadAttributes11() {
        AttributeMap htmlElement = getAttrs();

        onMapLoadedCallback = htmlElement.getString(317, "");

        // The map type comparison ignores case, and any value other than satellite leaves the
        // normal mode.
        String mapType = htmlElement.getString(733, "normal");
        groupKey = htmlElement.getString(228, "");
        name = htmlElement.getString(200, "");
        zoomLevel = htmlElement.getInt(734, zoomLevel);

        if (mapType.equalsIgnoreCase("satellite"))
            satelliteMode = true;

        // The center is given as "longitude,latitude"; for example "116.4,39.9" sets
        // centerLongitude to 116.4 and centerLatitude to 39.9, and any count of parts other than
        // two is ignored.
        String mapCenter = htmlElement.getString(738, "");
        if (mapCenter.length() > 0) {
            String[] parts = mapCenter.split(",");
            if (parts.length == 2) {
                try {
                    centerLongitude = Double.parseDouble(parts[0]);
                    centerLatitude = Double.parseDouble(parts[1]);

                    // A usable explicit center suspends location-driven camera moves, so the first
                    // fix does not pull the view away from it.
                    if (centerLongitude != -1 && centerLatitude != -1)
                        setLocationSuspended(true);

                } catch (NumberFormatException nfe) {
                    // Ignore
                }
            }
        }
    }


    /**
     * Uses menuOffset, which onDraw copies from the draw rect, so this must follow at least one
     * onDraw to place the view over the right area.
     */
    private void showMapView() {
        AbsoluteLayout.LayoutParams menuParam = new AbsoluteLayout.LayoutParams(menuOffset.width, menuOffset.height, menuOffset.x, menuOffset.y);
        this.getDocument().primaryScreen.setGmapViewHide(false);
        GaeaMain.getInstance().setComponentLayout(menuParam, getDocument());
    }

    /**
     * Reports whether the current page is a different page that covers the host page; with no page
     * stack or current page entry it returns false and the map may be shown.
     */
    private boolean hasOverlappingView() {

        boolean flag = false;
        PageStack pagestack = (PageStack) EventDispatcher.getInstance().getHandler(0);
        if (pagestack == null) {
            return false;
        }
        PageStack2 pagestack2 = pagestack.currentPage();
        if (pagestack2 == null) {
            return false;
        }
        HtmlPage htmlpage = pagestack2.getCurrentPage();
        // For an HtmlPage2, the result is true only when its prev, parent and next pages all exist
        // and none of them is the host page; any other page counts as overlapping whenever it
        // differs from the host.
        if (htmlpage instanceof HtmlPage2) {
            if (htmlpage.prevPage != null && htmlpage.prevPage != hostPage
                    && htmlpage.parentPage != null
                    && htmlpage.parentPage != hostPage
                    && htmlpage.nextPage != null
                    && htmlpage.nextPage != hostPage)
                flag = true;
        } else if (htmlpage != null && htmlpage != hostPage) {
            flag = true;
        }
        return flag;
    }

    /**
     * Picks the target in priority order: an explicit center, then the last fix, then the first
     * POI. Negative values, including the -1 default, fall through to the next source.
     */
    private void centerMap() {
        LatLng ptTarget = null;

        if (centerLongitude >= 0 && centerLatitude >= 0) {
            ptTarget = new LatLng(centerLatitude, centerLongitude);
        } else if (lastLocation != null) {
            ptTarget = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else if (poiList.size() > 0 && poiList.get(0) != null) {
            ptTarget = new LatLng(((MapInfo) poiList.get(0)).latitude, ((MapInfo) poiList.get(0)).longitude);
        }

        // Camera errors are swallowed so a map that is not ready yet does not break the caller.
        if (ptTarget != null && mapView != null) {
            try {
                aMap.a(com.amap.api.maps2d.l.a(ptTarget));
            } catch (Exception ex) {

            }
        }
    }


    /**
     * Returns false whenever no snapshot bitmap exists; otherwise true for a page aligned as
     * "main" with a nonzero default offset, or for a suspended page.
     */
    private boolean isMainPage(HtmlPage2 page) {
        boolean flag = true;
        if (mapBitmap == null)
            flag = false;
        else if (page.getDefaultOffset() != 0 && page.alignMode.length() > 0 && page.alignMode.equals("main"))
            return true;
        else if (page.isSuspended) {
            return true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * The resolved URL is first offered to the pop-menu handler, and only when that declines is it
     * opened as a link with the target parsed from attribute 234.
     */
    private void loadUrl(String gotoUrl) {
        if (gotoUrl != null && gotoUrl.length() > 0) {
            gotoUrl = resolveUrl(gotoUrl);
            if (!handlePopMenuLink(gotoUrl)) {
                String titleUrl = "";
                String rumtimeParam = "";
                getDocument().openLink(buildUrlItem(gotoUrl, titleUrl, rumtimeParam, AppUtils.parseTarget(getAttrs().getString(234, ""))),
                        this, false, GaeaMain.appContext);
            }
        }
    }

    public Function getOnMapLoadFunc() {
        return onMapLoadFunc;
    }


    /**
     * Forgets every stored route, then redrawOverlays re-adds only the POI markers and location
     * style, so routes are not drawn again.
     */
    public void clearOverlays() {
        routeLines.clear();
        routePoints.clear();
        redrawOverlays();
    }


    /**
     * Rebuilds markerList from scratch on every call, so marker objects obtained earlier are no
     * longer tracked after it runs.
     */
    public void redrawOverlays() {
        markerList.clear();
        aMap.b();


        // The location style is sent again after aMap.b() on every redraw, with the same values
        // that y_ uses.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.b(0xff000000);
        myLocationStyle.a(Color.argb(100, 0, 0, 180));
        myLocationStyle.a(1.0F);
        aMap.a(myLocationStyle);
        aMap.a(true);

        MapInfo info;
        for (Iterator iterator = poiList.iterator(); iterator.hasNext(); ) {
            info = (MapInfo) iterator.next();
            // This filter must stay identical to the one in poiIndexOfMarker, or popup clicks will
            // map to the wrong poiList entry.
            if (info.showMarker && info.latitude >= 0 && info.longitude >= 0) {
                MarkerOptions opt = new MarkerOptions();
                opt.a(new LatLng(info.latitude, info.longitude));
                opt.a(info.title).b(info.description);
                opt.a(true);

                BitmapDescriptor bd = null;
                // A failed bitmap load leaves bd null and falls back to defaultMarkerIcon.
                if (info.iconPath != null && info.iconPath.length() > 0) {
                    try {
                        bd = com.amap.api.maps2d.model.p.b(FileUtil.loadBitmap(info.iconPath));
                    } catch (Exception ex) {
                    }
                    if (bd == null)
                        bd = defaultMarkerIcon;
                }
                if (bd != null)
                    opt.a(bd);
                // Only markers that pass the filter are kept, which keeps markerList aligned with
                // the filtered poiList order.
                markerList.add(aMap.a(opt));
            }

        }
    }

    /**
     * Case 0 yields the width and case 1 the height, each also stored in pointPosition; any other
     * index returns 0.
     */
    @Override
    public int resolveIntValue(int i, Context context) {
        int j = 0;
        switch (i) {
            case 0:
                int k = styleSheet.getWidth(GlobalConfig.getInstance().screenWidth, -1);
                // A positive style width wins outright; otherwise the element fills the screen
                // width minus the body's horizontal box insets.
                if (k > 0) {
                    this.pointPosition.x = k;
                    j = k;
                } else {
                    ViewElement panel = null;
                    this.pointPosition.x = GlobalConfig.getInstance().screenWidth;
                    panel = getParentView();
                    // A BlockView2 wrapper is skipped so that the insets come from the body above
                    // it.
                    if (panel instanceof BlockView2) {
                        panel = panel.getParentView();
                    }

                    if (panel != null && panel instanceof BodyView2) {
                        BodyView2 body2 = (BodyView2) panel;

                        // For example, a 1080-pixel screen inside a body with left and right
                        // values of 16 gives a width of 1048.
                        this.pointPosition.x -= body2.elementBox.left + body2.elementBox.right;
                    }
                    j = this.pointPosition.x;
                }
                break;

            case 1:
                k = styleSheet.getHeight(0, -1);
                if (k > 0) {
                    this.pointPosition.y = k;
                    j = k;
                } else {
                    // Without a positive style height, computeHeight supplies the base value,
                    // reduced by the body's top and bottom insets in the same way as the width.
                    this.pointPosition.y = this.computeHeight(false);
                    ViewElement panel = null;
                    panel = getParentView();
                    if (panel instanceof BlockView2) {
                        panel = panel.getParentView();
                    }

                    if (panel != null && panel instanceof BodyView2) {
                        BodyView2 body2 = (BodyView2) panel;

                        this.pointPosition.y -= body2.elementBox.top + body2.elementBox.bottom;
                    }
                    j = this.pointPosition.y;
                }
                break;
        }
        return j;
    }

    /**
     * Detaches this listener from the location client and drops both the client and mapListener;
     * a(q) creates a fresh client the next time it is called.
     */
    @Override
    public void a() {
        mapListener = null;
        if (locationClient != null) {
            locationClient.a(this);
            locationClient.a();
        }
        locationClient = null;
    }

    /**
     * Longitude comes first, the reverse of LatLng's argument order; passing -1 lets centerMap
     * fall back to the last fix or the first POI.
     */
    public void setMapCenter(double longitude, double latitude) {
        centerLatitude = latitude;
        centerLongitude = longitude;
        centerMap();
    }

    @Override
    public void onLayout(int x, int y, int width, int height, Context context) {
        super.onLayout(x, y, width, height, context);
    }

    /**
     * Stores the points under routeKey and draws one line through all of them. Route markers are
     * not added to markerList, so they play no part in selection or the popup index mapping.
     */
    public void addRoute(ArrayList routePoints, String routeKey) {
        this.routePoints.put(routeKey, routePoints);
        PolylineOptions routeLine = new PolylineOptions();
        routeLine.a((float) lineWidth);
        routeLine.a(lineColor);

        MapInfo info;
        for (Iterator iterator = routePoints.iterator(); iterator.hasNext(); ) {
            info = (MapInfo) iterator.next();
            // Every point joins the line; only the marker is subject to the showMarker and
            // coordinate check.
            routeLine.a(new LatLng(info.latitude, info.longitude));
            if (info.showMarker && info.latitude >= 0 && info.longitude >= 0) {
                MarkerOptions opt = new MarkerOptions();
                opt.a(new LatLng(info.latitude, info.longitude));
                opt.a(info.title).b(info.description);
                opt.a(true);

                BitmapDescriptor bd = null;
                if (info.iconPath != null && info.iconPath.length() > 0) {
                    try {
                        bd = com.amap.api.maps2d.model.p.b(FileUtil.loadBitmap(info.iconPath));
                    } catch (Exception ex) {
                    }
                    if (bd == null)
                        bd = defaultMarkerIcon;
                }
                if (bd != null)
                    opt.a(bd);
                aMap.a(opt);
            }

        }

        // The polyline is kept so that removePolyline can read its points back when it rebuilds
        // the remaining routes.
        com.amap.api.maps2d.model.m polyline = aMap.a(routeLine);
        routeLines.put(routeKey, polyline);
    }

    /**
     * Resource ids are looked up by name at runtime; context must be an Activity for the cast to
     * succeed.
     */
    public void initPopView(Context context) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        popView = inflater.inflate(AppUtils.getResourceId(context, "R.layout.exmobi_gmap_popview"), null);

        popTitle = (TextView) popView.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_map_pop_title"));
        navButton = (ImageButton) popView.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_navigation_btn"));
        popDescription = (TextView) popView.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_map_pop_description"));
    }

    @Override
    public void a(AMapLocation paramAMapLocation) {
        // A null fix still stops the client below, but is not recorded or used to move the camera.
        if (mapListener != null && paramAMapLocation != null && !isLocationSuspended()) {
            mapListener.a(paramAMapLocation);
        }
        // a() runs on every callback, null or not, so the client is dropped after the first
        // delivery and a(q) must be called again for another fix.
        a();
        if (paramAMapLocation == null) {
            return;
        }

        // Only latitude and longitude are copied from the fix; the provider name is left empty.
        lastLocation = new Location("");
        lastLocation.setLatitude(paramAMapLocation.getLatitude());
        lastLocation.setLongitude(paramAMapLocation.getLongitude());

        if (!isLocationSuspended()) {
            LatLng ptTarget = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (ptTarget != null && mapView != null) {
                try {
                    // Unlike centerMap, this move also applies zoomLevel.
                    aMap.a(com.amap.api.maps2d.l.a(ptTarget, zoomLevel));
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * aMap is obtained only on the first bind and kept for later binds, while mapView always
     * points to the latest view.
     */
    public void bindMapView(MapView _mapView) {
        mapView = _mapView;
        if (aMap == null)
            aMap = _mapView.b();
        aMap.a((b) this);
        aMap.a((com.amap.api.maps2d.j) this);
        aMap.a((com.amap.api.maps2d.f) this);
        aMap.a((com.amap.api.maps2d.s) this);

        aMap.c().a(false);
    }

    @Override
    public void a(com.amap.api.maps2d.model.o marker) {
        // Do nothing
    }

    /**
     * Keeps only the latest listener; if a client is already running, it is reused rather than
     * created again.
     */
    @Override
    public void a(com.amap.api.maps2d.q listener) {
        mapListener = listener;
        if (locationClient == null) {
            locationClient = com.amap.api.location.b.a(GaeaMain.getAppContext());
            locationClient.a("lbs", 2000L, 10.0F, this);
        }
    }

    @Override
    public void onDraw(Painter painter, Rect2 rect, Context appContext, SettingsHolder settingsHolder) {
        // Copied before the null check, so showMapView always sees the latest rect even before a
        // map view is bound.
        menuOffset.copyFrom(rect);

        if (mapView == null) {
            return;
        }

        // Render the map bitmap if necessary
        if (!focusable) {
            try {
                mapBitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
                mapCanvas = new Canvas(mapBitmap);
            } catch (OutOfMemoryError oofme) {
                try {
                    // On out-of-memory, a quarter-size bitmap is tried, e.g. 800x600 becomes
                    // 200x150; if that also fails, mapBitmap and mapCanvas remain as they were.
                    mapBitmap = Bitmap.createBitmap(rect.width / 4, rect.height / 4, Bitmap.Config.ARGB_8888);
                    mapCanvas = new Canvas(mapBitmap);
                } catch (OutOfMemoryError oofme2) {
                }
                oofme.printStackTrace();
            }
            focusable = true;
        }
        mapView.draw(mapCanvas);

        // Render frame to screen
        HtmlPage htmlpage = getDocument();
        PageStack pageStack = (PageStack) EventDispatcher.getInstance().getHandler(0);
        // When the current page is an HtmlPage2 that isMainPage accepts, the live view is disabled
        // and only the snapshot is painted.
        if (pageStack.currentPage().getCurrentPage() instanceof HtmlPage2 && isMainPage((HtmlPage2) pageStack.currentPage().getCurrentPage())) {
            onDetach();
            painter.drawBitmap(mapBitmap, rect);
        } else if (htmlpage.isActive && !htmlpage.skipRefresh && !hasOpenPopMenu()
                && !settingsHolder.enabled && !htmlpage.isScriptRunning || mapBitmap == null) {
            // clipped makes the init runnable post once per show; onDetach resets it so the
            // view is re-initialised the next time it becomes visible.
            if (!clipped) {
                InitViewRunnable inittask = new InitViewRunnable(this);
                AppUtils.handler.post(inittask);
                clipped = true;
            }
            // The live view is laid out only when no other page covers the host page; otherwise it
            // stays where it was.
            if (!hasOverlappingView()) {
                layoutFlags = styleSheet.getTextColor(layoutFlags, false);
                showMapView();
            }
        } else {
            onDetach();
            painter.drawBitmap(mapBitmap, rect);
        }
    }


    /**
     * When nothing is selected yet, selection moves to the first marker as soon as one exists.
     */
    public void addPoi(MapInfo poi) {
        poiList.add(poi);
        redrawOverlays();
        if (selectedIndex == -1 && mapView != null) {
            if (markerList.size() > 0) {
                selectedIndex = 0;
                ((com.amap.api.maps2d.model.o) markerList.get(selectedIndex)).e();
            }
        }
    }

    @Override
    public void attachToParent(ViewElement _panel, Context appContext) {
        super.attachToParent(_panel, appContext);

        // The line style is read here, so routes added before attach use the field defaults of
        // Colors.defaultLineColor and width 2.
        lineColor = styleSheet.getLineColor(Colors.defaultLineColor);
        lineWidth = styleSheet.getLineWidth(2);

        // Marks the document as a map host and registers this element as a float view and as a
        // page dialog; releaseData undoes the float-view registration.
        getDocument().mapActivityClass = GaodeMapActivity.class;
        HtmlPage.loadState = MapProvider.GaoDeMap;
        ((PageStack) EventDispatcher.getInstance().getHandler(0)).registerFloatView(this);

        hostPage = getDocument();
        hostPage.getDialogs().add(this);
        hostPage.isRegistered = true;

        ViewElement parent = getParentView();
        if (parent instanceof BlockView2) {
            ((BlockView2) parent).animationDisabled = true;
        }

        defaultMarkerIcon = com.amap.api.maps2d.model.p.a(AppUtils.getResourceId(GaeaMain.appContext, "R.drawable.exmobi_map_marker"));

        // Lists from a previous attach are cleared and reused rather than replaced.
        if (poiList == null)
            poiList = new ArrayList();
        else
            poiList.clear();

        if (pendingPoiList == null)
            pendingPoiList = new ArrayList();
        else
            pendingPoiList.clear();

        int nChildElemCount = elementSource.getChildCount();
        if (nChildElemCount > 0) {
            for (int i = 0; i < nChildElemCount; i++) {
                MapInfo map;
                map = new MapInfo();

                HtmlElement childElem = elementSource.getChild(i);
                map.id = childElem.attributes.getString(228, "");

                map.city = childElem.attributes.getString(763, "");

                try {
                    // Missing coordinates default to the string "-1" and parse to -1.0, which the
                    // checks below treat as unknown; a parse failure keeps whatever value the
                    // fields held before.
                    map.longitude = Double.parseDouble(childElem.attributes.getString(735, "-1"));
                    map.latitude = Double.parseDouble(childElem.attributes.getString(736, "-1"));
                } catch (NumberFormatException nfe) {
                }

                map.title = childElem.attributes.getString(200, "");
                map.description = childElem.attributes.getString(737, "");

                // If we already have lat/lon defined, add the marker
                if (map.latitude != -1 && map.longitude != -1) {
                    poiList.add(map);
                } // otherwise, add a request to geocoder list
                else if (map.title.length() > 0 && map.city.length() > 0) {
                    pendingPoiList.add(map);
                }

                // These fields are set after insertion but still reach the stored entry, because
                // the list holds the same object; a child with neither coordinates nor both title
                // and city goes into no list.
                map.iconPath = childElem.attributes.getString(258, "");
                map.tag = childElem.attributes.getString(773, "");
                map.extra = childElem.attributes.getString(774, "");
            }
        }
    }

    /**
     * Removes only the first entry whose id matches; index stays -1 when nothing matches.
     */
    public void removePoi(String id) {
        int index = -1;
        MapInfo info;
        int total = poiList.size();
        for (int i = 0; i < total; i++) {
            info = (MapInfo) poiList.get(i);
            if (info.id.equals(id)) {
                index = i;
                poiList.remove(info);
                break;
            }
        }
        redrawOverlays();
        // Selection resets to the first marker when the removed entry was the selected one;
        // because an unmatched id leaves index at -1, it also resets when nothing was selected.
        if (selectedIndex == index && mapView != null && markerList.size() > 0) {
            selectedIndex = 0;
            ((com.amap.api.maps2d.model.o) markerList.get(selectedIndex)).e();
        }
    }


    /**
     * Builds the same query as searchPoiInCity; the two methods differ only in the listener,
     * PoiAddrSearchListener here and PoiMarkSearchListener there.
     */
    public void searchPoi(String address, String city) {
        com.amap.api.services.poisearch.e query = new com.amap.api.services.poisearch.e(address, "", city);

        query.b(10);
        query.a(0);

        com.amap.api.services.poisearch.c poiSearch = new com.amap.api.services.poisearch.c(GaeaMain.getAppContext(), query);
        poiSearch.a(new PoiAddrSearchListener(this, query, address, city));
        poiSearch.b();
    }

    public void searchPoiInCity(String address, String city) {
        com.amap.api.services.poisearch.e query = new com.amap.api.services.poisearch.e(address, "", city);

        query.b(10);
        query.a(0);

        com.amap.api.services.poisearch.c poiSearch = new com.amap.api.services.poisearch.c(GaeaMain.getAppContext(), query);
        poiSearch.a(new PoiMarkSearchListener(this, query, address, city));
        poiSearch.b();
    }

    public void setOnMarkerFunc(Function function) {
        this.onMarkerFunc = function;
    }

    public void setLocationSuspended(boolean paramBoolean) {
        locationSuspended = paramBoolean;
    }

    Function onMarkerFunc;
    Function onInfoFunc;
    Function onPoiFunc;

    public void setOnInfoFunc(Function paramFunction) {
        this.onInfoFunc = paramFunction;
    }

    @Override
    public boolean b(com.amap.api.maps2d.model.o paramMarker) {
        return false;
    }

    @Override
    public View c(com.amap.api.maps2d.model.o paramMarker) {
        return null;
    }

    /**
     * Needs a known fix, then launches external navigation for each poiList entry with a matching
     * id and non-negative coordinates, passing its title, id and coordinates in the URI.
     */
    public void navigateToPoi(String poiId) {
        if (lastLocation == null) {
            Toast.makeText(GaeaMain.appContext, ThemeManager.localizeText("exmobi_baidumapview_location", GaeaMain.appContext), Toast.LENGTH_SHORT).show();
        } else {
            boolean found = false;
            MapInfo info;
            Iterator iterator = poiList.iterator();
            while (iterator.hasNext()) {
                info = (MapInfo) iterator.next();
                if (info.id.equals(poiId) && info.latitude >= 0 && info.longitude >= 0) {
                    found = true;

                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("androidamap://navi?sourceApplication=exmobi&poiname=" + info.title + "&poiid=" + poiId + "&lat=" + info.latitude + "&lon=" + info.longitude + "&dev=1&style=2"));
                    intent.setPackage("com.autonavi.minimap");
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        GaeaMain.appContext.startActivity(intent);
                        found = true;
                    } catch (Exception ex) {
                        Toast.makeText(GaeaMain.appContext,
                                ThemeManager.localizeText("exmobi_gaodemapview_installgaodemap", GaeaMain.appContext), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // An unknown id, or a match with negative coordinates, shows the same message as a
            // failed launch.
            if (!found) {
                Toast.makeText(GaeaMain.appContext,
                        ThemeManager.localizeText("exmobi_gaodemapview_installgaodemap", GaeaMain.appContext), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * cityCode is null when the name is empty or the lookup fails, and that null goes into the
     * query. The callback receives the address before the city; geocodeAddress passes them to
     * GeocodeMarkCallback in the opposite order.
     */
    public void geocodeCity(String address, String cityName) {
        String cityCode = lookupCityCode(cityName);

        com.amap.api.services.geocoder.e addrSearch = new com.amap.api.services.geocoder.e(GaeaMain.getAppContext());
        addrSearch.a(new GeocodeAddrCallback(this, address, cityName));
        com.amap.api.services.geocoder.f query = new com.amap.api.services.geocoder.f(address, cityCode);
        addrSearch.b(query);
    }

    public void setOnPoiFunc(Function paramFunction) {
        onPoiFunc = paramFunction;
    }

    /**
     * Keeps satelliteMode in step with the map so that refreshMap applies the same mode again.
     */
    public void setSatelliteMode(boolean paramBoolean) {
        satelliteMode = paramBoolean;
        if (paramBoolean)
            aMap.a(2);
        else
            aMap.a(1);
    }

    /**
     * Clearing clipped lets onDraw post InitViewRunnable again the next time the live view is
     * needed.
     */
    @Override
    public void onDetach() {
        clipped = false;
        GaeaMain.getInstance().setComponentEnabled(false, getDocument());
    }

    /**
     * Fills the popup from the marker, then wires the navigation button to the poiList entry
     * behind it.
     */
    @Override
    public View d(com.amap.api.maps2d.model.o paramMarker) {
        popTitle.setText(paramMarker.c());
        popDescription.setText(paramMarker.d());

        int index = markerList.indexOf(paramMarker);

        if (index >= 0) {
            // The marker's position in markerList is converted back to its poiList index, since
            // entries filtered out by redrawOverlays have no marker.
            selectedIndex = poiIndexOfMarker(index);
            // The marker index is mapped back to the poiList entry that produced the marker.
            final MapInfo info = (MapInfo) poiList.get(selectedIndex);

            navButton.setOnClickListener(new GaodeNaviClickListener(this, info));
            return popView;
        } else {
            // A marker that is not in markerList, such as a route marker, clears the selection but
            // still shows the popup.
            selectedIndex = -1;
            return popView;
        }


    }

    /**
     * Counts only entries that pass the redrawOverlays filter. For example, with poiList [A, B
     * hidden, C], marker index 1 skips A (count becomes 1) and B, then returns 2 for C; -1 means
     * no such entry.
     */
    private int poiIndexOfMarker(int markerIndex) {
        int count = 0;
        for (int i = 0; i < poiList.size(); i++) {
            MapInfo info = (MapInfo) poiList.get(i);
            if (info.showMarker && info.latitude >= 0 && info.longitude >= 0) {
                if (count == markerIndex)
                    return i;
                count++;
            }
        }
        return -1;
    }

    /**
     * redrawOverlays runs first so that POI markers come back; each remaining route is then drawn
     * again from the points of its stored polyline, together with its stored route markers.
     */
    public void removePolyline(String id) {
        HashMap routeLines_tmp = new HashMap();
        redrawOverlays();
        routeLines.remove(id);
        routePoints.remove(id);

        for (Iterator iter = routeLines.keySet().iterator(); iter.hasNext(); ) {
            String routeKey = (String) iter.next();
            PolylineOptions routeLine = new PolylineOptions();
            routeLine.a((float) lineWidth);
            routeLine.a(lineColor);

            com.amap.api.maps2d.model.m polyline = (com.amap.api.maps2d.model.m) routeLines.get(routeKey);
            for (Iterator itor = polyline.a().iterator(); itor.hasNext(); ) {
                LatLng point = (LatLng) itor.next();
                routeLine.a(point);
            }
            polyline = aMap.a(routeLine);
            // New polylines collect in routeLines_tmp and are swapped in after the loop, leaving
            // routeLines unchanged while its keys are iterated.
            routeLines_tmp.put(routeKey, polyline);

            ArrayList routePoints_tmp = (ArrayList) routePoints.get(routeKey);
            MapInfo info;
            for (Iterator iterator = routePoints_tmp.iterator(); iterator.hasNext(); ) {
                info = (MapInfo) iterator.next();
                // Here markers are filtered by coordinates and null entries only; showMarker is
                // not consulted.
                if (info != null && info.latitude >= 0 && info.longitude >= 0) {
                    MarkerOptions opt = new MarkerOptions();
                    opt.a(new LatLng(info.latitude, info.longitude));
                    opt.a(info.title).b(info.description);
                    opt.a(true);

                    BitmapDescriptor bd = null;
                    if (info.iconPath != null && info.iconPath.length() > 0) {
                        try {
                            bd = com.amap.api.maps2d.model.p.b(FileUtil.loadBitmap(info.iconPath));
                        } catch (Exception ex) {
                        }
                        if (bd == null)
                            bd = defaultMarkerIcon;
                    }
                    if (bd != null)
                        opt.a(bd);
                    aMap.a(opt);
                }
            }
        }
        routeLines.clear();
        routeLines.putAll(routeLines_tmp);
    }

    /**
     * Same lookup as geocodeCity but with GeocodeMarkCallback, which receives the city name before
     * the address.
     */
    public void geocodeAddress(String address, String cityName) {
        String cityCode = lookupCityCode(cityName);

        com.amap.api.services.geocoder.e addrSearch = new com.amap.api.services.geocoder.e(GaeaMain.getAppContext());
        addrSearch.a(new GeocodeMarkCallback(this, cityName, address));
        com.amap.api.services.geocoder.f query = new com.amap.api.services.geocoder.f(address, cityCode);
        addrSearch.b(query);
    }

    public void setOnMapLoadFunc(Function _onMapLoadFunc) {
        this.onMapLoadFunc = _onMapLoadFunc;
    }


    /**
     * Maps a city name to a code through a local SQLite table, copying the database out of the app
     * assets on first use; a null or empty name returns null at once.
     */
    public String lookupCityCode(String cityName) {
        String cityCode = null;

        if (cityName != null && cityName.length() != 0) {
            // Every occurrence of that character is removed and surrounding whitespace is trimmed
            // before the lookup.
            cityName = cityName.replaceAll("市", "").trim();
            String dbPath = GlobalConfig.fileRootPath + "data/db/city.db3";
            File dbFile = new File(dbPath);

            if (!dbFile.exists()) {// 如果不存在，则从工程asset中拷贝该文件到该目录中
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = GaeaMain.appContext.getAssets().open("data/city.s3db");
                    // The asset is streamed in 4096-byte chunks; an IOException while copying
                    // returns null before any query runs.
                    os = new FileOutputStream(dbFile);
                    byte[] buffer = new byte[4096];
                    int count = 0;
                    while ((count = is.read(buffer, 0, buffer.length)) > 0) {
                        os.write(buffer, 0, count);
                    }
                } catch (IOException ioe) {
                    return cityCode;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ioe) {
                            // nothing more can be done
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ioe) {
                            // nothing more can be done
                        }
                    }
                }
            }

            // Column 1 of the first matching row holds the code.
            String selectsql = "select * from city_number where city=?";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
                cursor = db.rawQuery(selectsql, new String[]{cityName});

                // When the city has no row, getString throws, the catch absorbs it and null is
                // returned.
                if (cursor != null && cursor.getCount() >= 0) {
                    cursor.moveToFirst();
                    cityCode = cursor.getString(1);

                    // Prepend a 0 if the code lacks one
                    if (!cityCode.startsWith("0")) {
                        // For example "10" becomes "010", while "021" is left unchanged.
                        cityCode = "0" + cityCode;
                    }
                }
            } catch (Exception ex) {
                // ignore
            } finally {
                try {
                    cursor.close();
                    db.close();
                } catch (Exception ingored) {
                }
            }
        }

        return cityCode;
    }

    // Looks up the coordinates of an address on a background thread
    public void reverseGeocode(String url, String name) {
        // Each call starts its own thread; GeocodeTask receives the name before the url.
        final Geocoder geocoder = new Geocoder(GaeaMain.appContext);
        Thread taskThread = new Thread(new GeocodeTask(this, geocoder, name, url));
        taskThread.start();
    }

    @Override
    public void setShown(boolean shown) {
        // Hiding the element also disables the live view through onDetach, while showing it waits
        // for the next onDraw.
        visible = shown;
        if (!shown) {
            onDetach();
        }
    }

    /**
     * Does nothing until onDraw has posted the init task (clipped) and while markerList is null
     * after a release.
     */
    public void refreshMap() {
        if (!clipped || markerList == null) {
            return;
        }

        Activity activity = (Activity) GaeaMain.appContext;
        View currentFocus = activity.getWindow().peekDecorView();
        // When a refresh was skipped and a window is present, screen and canvas heights are
        // restored to baseHeight, the soft keyboard is hidden, and skipRefresh is cleared so this
        // runs only once.
        if (getDocument().skipRefresh && currentFocus != null
                && currentFocus.getWindowToken() != null) {
            GlobalConfig.getInstance().setScreenHeight(getDocument().primaryScreen.baseHeight);
            GaeaMain.getInstance().selectCanvas(null, 2).setCanvasSize(getDocument().primaryScreen.baseHeight);
            if (GaeaMain.getActiveCanvas() != null) {
                GaeaMain.getActiveCanvas().setCanvasSize(getDocument().primaryScreen.baseHeight);
            }
            ((InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

            getDocument().skipRefresh = false;
        }

        // The mode from satelliteMode is applied again, so the 2 and 1 values match those in
        // setSatelliteMode.
        if (satelliteMode)
            aMap.a(2);
        else
            aMap.a(1);

        // After the redraw, a non-empty markerList always selects the first marker, overriding any
        // earlier selection.
        if (poiList.size() <= 0)
            selectedIndex = -1;

        redrawOverlays();

        if (mapView != null) {
            if (markerList.size() > 0) {
                selectedIndex = 0;
                ((com.amap.api.maps2d.model.o) markerList.get(selectedIndex)).e();
            }
        }
    }


    public boolean isLocationSuspended() {
        return locationSuspended;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
    }

    /**
     * Drops the script callbacks and posts a screen refresh; under a BlockView2 the refresh is
     * posted only while that block is active. The snapshot bitmap is recycled and markerList is
     * set to null, which stops later y_ and refreshMap calls.
     */
    @Override
    public void release() {
        onMarkerFunc = null;
        onInfoFunc = null;
        onPoiFunc = null;
        onMapLoadFunc = null;

        HtmlPage page = getDocument();
        ViewElement parent = getParentView();
        if (parent instanceof BlockView2) {
            if (((BlockView2) parent).isActive()) {
                RefreshScreenTaskRunnable task = new RefreshScreenTaskRunnable(this, page);
                AppUtils.handler.post(task);
            }
        } else {
            RefreshScreenRunnable task = new RefreshScreenRunnable(this, page);
            AppUtils.handler.post(task);
        }

        if (mapBitmap != null && !mapBitmap.isRecycled()) {
            mapBitmap.recycle();
            mapBitmap = null;
        }
        mapCanvas = null;
        if (markerList != null) {
            markerList.clear();
            markerList = null;
        }

        if (mapView != null) {
            mapView.removeAllViews();
            mapView = null;
        }
        mapView = null;

        lastLocation = null;
    }

    /**
     * routeLines and routePoints are left untouched, so removePolyline can still rebuild stored
     * routes after this.
     */
    public void clearPoints() {
        if (poiList != null) {
            poiList.clear();
        }
        if (markerList != null) {
            markerList.clear();
        }

        aMap.b();
        selectedIndex = -1;
    }

    /**
     * Returns null for an empty list or an out-of-range selectedIndex, including -1.
     */
    public MapInfo getSelectedPoi() {
        if (poiList.size() > 0 && selectedIndex >= 0 && selectedIndex < poiList.size()) {
            return (MapInfo) poiList.get(selectedIndex);
        }
        return null;
    }

    public void releaseData() {
        // Undoes the registerFloatView call made in attachToParent.
        PageStack pageStack = (PageStack) EventDispatcher.getInstance().getHandler(0);
        pageStack.unregisterFloatView(this);

        // Lists are nulled only when non-empty, so an empty list survives and can be reused by a
        // later attachToParent.
        if (poiList != null && !poiList.isEmpty()) {
            poiList.clear();
            poiList = null;
        }

        if (pendingPoiList != null && !pendingPoiList.isEmpty()) {
            pendingPoiList.clear();
            pendingPoiList = null;
        }

        if (markerList != null && !markerList.isEmpty()) {
            markerList.clear();
            markerList = null;
        }
    }

    public Function getOnMarkerFunc() {
        return onMarkerFunc;
    }

    public Function getOnInfoFunc() {
        return onInfoFunc;
    }

    public Function getOnPoiFunc() {
        return onPoiFunc;
    }

    Function onMapLoadFunc;

    /**
     * Runs only while markerList exists. The named callback runs first, with its errors logged;
     * the function set through setOnMapLoadFunc runs next. After that the location style and
     * registration are applied, pending entries are geocoded, markers are refreshed and the camera
     * is centred and zoomed.
     */
    @Override
    public void y_() {
        if (markerList != null) {
            JScript script = getDocument().script;
            if (script != null && onMapLoadedCallback != null && onMapLoadedCallback.length() > 0) {
                try {
                    script.callJSFunction(onMapLoadedCallback);
                } catch (Exception ex) {
                    Log.e("地图回调", "onMaploaded(): " + ex.getMessage());
                }
            }
            if (script != null) {
                script.callJSFunction(getOnMapLoadFunc(), new Object[0]);
            }

            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.b(0xff000000);
            myLocationStyle.a(Color.argb(100, 0, 0, 180));
            myLocationStyle.a(1.0F);
            aMap.a(myLocationStyle);
            // This registration happens here rather than in bindMapView, so it takes effect only
            // after this method has run.
            aMap.a((com.amap.api.maps2d.a_2) this);
            aMap.c().b(false);
            aMap.a(true);


            for (int i = 0; i < pendingPoiList.size(); i++) {
                MapInfo info = (MapInfo) pendingPoiList.get(i);
                // Only entries still at the -1 sentinel are looked up; attachToParent places anything
                // with both coordinates into poiList instead. The arguments go in title-then-city
                // order, which reverseGeocode receives as its url and name parameters.
                if (info.latitude == -1 || info.longitude == -1) {
                    reverseGeocode(info.title, info.city);
                }
            }

            // refreshMap returns at once unless clipped is set, which happens only after onDraw
            // has posted InitViewRunnable, so marker drawing here depends on a frame having been
            // rendered first.
            refreshMap();

            // Centring comes before the zoom update, so the final zoom is applied at the chosen
            // center.
            centerMap();
            aMap.a(com.amap.api.maps2d.l.a(zoomLevel));
        }
    }
}
