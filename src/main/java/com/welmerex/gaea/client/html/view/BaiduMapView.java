/*
 * Embeds a Baidu Maps SDK MapView in the page's element tree and keeps its markers, lines and
 * polygons in step with the element's children and with script calls. attachToParent reads child
 * elements into the markers list, or into the pendingSearches queue when a child lacks
 * coordinates. The methods that change markers call refreshOverlays, which rebuilds the item
 * overlay from that list. Address and place lookups are queued as MapInfo entries and run one at a
 * time: processPendingSearch starts one, and searchAnswered starts the next. On each onDraw call
 * the view either places the live map over the page or paints a cached snapshot bitmap, and
 * graphicsByKey keeps one Graphic per group name so that redrawing a group replaces its old shape.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.GmapApiMan;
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
import com.welmerex.gaea.client.html.css.SizeParser;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.MapInfo;
import com.welmerex.gaea.client.html.activity.SearchType;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.gaea.client.image.FileUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Function;

public class BaiduMapView extends ViewElement
{
	/**
	 * Each constructor call overwrites this static with the newest view.
	 */
	private static BaiduMapView instance;
	MapView mapView;
	/**
	 * MapInfo entries shown as markers. attachToParent creates or clears the list, and
	 * releaseResources sets it to null only when it is non-empty, so the marker methods need
	 * attachToParent to have run first.
	 */
	public ArrayList markers;
	Drawable markerDrawable;
	View popView;
	TextView titleView;
	TextView descriptionView;
	ImageButton navButton;
	MyLocationOverlay locationOverlay = null;
	LocationClient locationClient;
	public Location currentLocation;
	public MapController mapController;
	/**
	 * Default zoom; loadConfig replaces it with an attribute value when one is present.
	 */
	public int zoomLevel = 13;
	/**
	 * -1 marks longitude and latitude as unset; loadConfig turns on location mode only when both
	 * parse and neither equals -1.
	 */
	public double longitude=-1;
	public double latitude=-1;
	private boolean locationMode = false;
	public boolean satelliteMode = false;
	String mapKey;
	/**
	 * FIFO queue of MapInfo lookups waiting to run. addPendingSearch and pollPendingSearch are
	 * synchronized on this view, so adds and polls do not interleave.
	 */
	public ArrayList pendingSearches;
	/**
	 * True while a lookup is in flight; searchAnswered clears it.
	 */
	private boolean searchStarted = false;
	/**
	 * Scratch list reused by updateLineGraphic and updatePolygonGraphic to collect one group's
	 * markers; marker removal clears it.
	 */
	public ArrayList selectedMarkers = new ArrayList();
	/**
	 * Snapshot painted in place of the live map. onDraw allocates it at display size, or at a
	 * quarter of that on OutOfMemoryError, and release recycles it.
	 */
	Bitmap canvasBitmap;
	MKSearch mkSearch;
	// The script functions line up with the Gaode element's: click takes the marks a search adds
	// (onMarkerFunc there), move the addresses and places a search finds (onInfoFunc), zoom the
	// POI addresses (onPoiFunc), load the map load (onMapLoadFunc).
	private Function clickCallback;
	private Function moveCallback;
	private Function zoomCallback;
	private Function loadCallback;
	/**
	 * Default style values. Opacities run from 0 to 1 and are scaled to a 0–255 alpha in buildLine
	 * and buildPolygon.
	 */
	private int lineColor = Color.parseColor("#800080");
	private int lineWidth = 2;
	private int polygonLineColor = Color.parseColor("#800080");
	private int polygonFillColor = 0;
	private float polygonLineOpacity = 1f;
	private float lineOpacity=1;
	private float polygonFillOpacity = 0;
	private int polygonLineWidth = 2;
	/**
	 * Mirrors the OverlayItems currently added to itemOverlay; refreshOverlays clears and refills
	 * both together.
	 */
	List overlayItems = new ArrayList();
	MapMarkerOverlay itemOverlay;
	/**
	 * 0 until onResume starts its refresh thread; onDraw resets it to 0 when it first sets
	 * focusable.
	 */
	private int startCount;
	private int drawState = Colors.defaultState;
	/**
	 * Index into markers, with -1 for none; getSelectedMarker checks it against the list bounds.
	 */
	public int selectedIndex = -1;
	public HtmlPage hostView; 
	
    GraphicsOverlay graphicsOverlay =null;
    /**
     * Maps a group name to the line or polygon Graphic drawn for it, so that redrawing or removing
     * the group can find the old graphic's id.
     */
    private HashMap graphicsByKey = new HashMap();
	
	MKMapViewListener mapListener = new MapSnapshotListener(this);
	public LocationReceiver gestureHandler = new LocationReceiver(this);
	
	LocationData locationData = null;
	
	/**
	 * Makes ensureMapShown post MapLoadedTask only once for this view.
	 */
	boolean mapShown = false;
	
    public byte[] emptyBuffer = new byte[0];
	
	public BaiduMapView(HtmlElement htmlElement)
	{
		super(htmlElement);
		// pointPosition stays (-1,-1) until resolveIntValue works out a width and height.
		// menuOffset later receives the display rectangle in onDraw.
		pointPosition = new Point3(-1, -1);
		instance = this;
		canvasBitmap = null;
		startCount = 0;
		menuOffset = new Rect2();
		this.loadConfig();
	}

	private void loadConfig()
	{
		// Attributes are looked up by numeric id, and each lookup's second argument is the default
		// used when the attribute is absent.
		AttributeMap map = this.getAttrs();
		mapKey = map.getString(317, "");
		String type = map.getString(733, "normal");
		groupKey = map.getString(228, "");
		// This writes a static field, so the last view configured sets the key for all views; an
		// absent attribute keeps the current value.
		GmapApiMan.apiKey = map.getString(739, GmapApiMan.apiKey);
		name = map.getString(200, "");
		zoomLevel = map.getInt(734, zoomLevel);
		// Only "satellite", in any letter case, turns satellite mode on; every other value leaves
		// it off.
		if (type.equalsIgnoreCase("satellite"))
		{
			satelliteMode = true;
		}
		// center is given as "longitude,latitude"
		String center = map.getString(738, "");
		if (center.length() > 0)
		{
			String[] coord = center.split(",");
			// For example, "116.40,39.91" gives longitude 116.40 and latitude 39.91. One part or
			// three parts are ignored. With "116.4,abc" the longitude is already assigned before
			// the exception, the latitude stays -1, and location mode stays off.
			if (coord.length == 2)
			{
				try
				{
					longitude = Double.parseDouble(coord[0]);
					latitude = Double.parseDouble(coord[1]);
					if (longitude != -1 && latitude != -1)
					{
						setLocationMode(true);
					}
				}
				catch (NumberFormatException err)
				{
				}
			}
		}
	}
	
	/**
	 * Builds layout params from menuOffset, the display rectangle copied in the last onDraw, so
	 * onDraw must run before this is called. It unhides the map on the primary screen and then
	 * lets GaeaMain position the view.
	 */
	private void addMapView()
	{
		MapView.LayoutParams  mapLayoutParam = new MapView.LayoutParams(menuOffset.width
				, menuOffset.height, menuOffset.x, menuOffset.y, 0);
		HtmlPage doc = this.getDocument();
		doc.primaryScreen.setGmapViewHide(false);
		
		GaeaMain.getInstance().setMapLayoutParams(mapLayoutParam, mapView, this.getDocument());	
	}
	
	/**
	 * Returns true when another page sits over the host page. For an HtmlPage2 that needs
	 * prevPage, parentPage and nextPage all set and none of them equal to hostView. Any other
	 * non-null page covers whenever it is not hostView. With no page stack or no current page the
	 * result is false.
	 */
	private boolean isCoveredByOtherView()
	{
		boolean isCover = false;
		PageStack pageStack = (PageStack)EventDispatcher.getInstance().getHandler(0);
		if(pageStack != null)
		{
			PageStack2 ps2 =  pageStack.currentPage();
			if(ps2 != null)
			{
				HtmlPage page = ps2.getCurrentPage();
				if(page instanceof HtmlPage2)
				{
					HtmlPage2 page2 = (HtmlPage2)page;
					if(page2.prevPage != null 
							&& page2.prevPage != hostView
							&& page2.parentPage != null 
							&& page2.parentPage != hostView   
							&& page2.nextPage != null
							&& page2.nextPage != hostView)
					{
						isCover = true;
					}
				}
				else if(page != null)
				{
					if(page != hostView)
					{
						isCover = true;
					}
				}
			}
		}
		return isCover;
	}

	final void moveToCenter()
	{
		// The center is built in micro-degrees. For example, latitude 39.91 becomes 39910000, and
		// the int cast truncates toward zero.
		GeoPoint gp = new GeoPoint(0, 0);
		if (isLocationMode())
		{
			gp.setLatitudeE6((int) (latitude * 1e6));
			gp.setLongitudeE6((int) (longitude * 1e6));
		}
		else
		{
			// Outside location mode the first overlay item is the center. With no items the method
			// returns without moving the map.
			if(overlayItems.size()<=0||overlayItems.get(0)==null)
			{
				return ;
			}
			else
			{
				GeoPoint geo = ((OverlayItem)overlayItems.get(0)).getPoint();
				gp.setLatitudeE6(geo.getLatitudeE6());
				gp.setLongitudeE6(geo.getLongitudeE6());
			}
		}
		if (gp != null && this.mapView != null)
		{
		
			// The animation is posted to the UI handler with a one-second delay, not run at once.
			AppUtils.handler.postDelayed(
					new MapAnimateTask(this,gp),1000);
		}
	}
	
	private void ensureMapShown()
	{
		// The load step runs only when the map exists and is VISIBLE, and mapShown keeps it to one
		// post per view.
		if(this.mapView!=null&&mapView.getVisibility()==android.view.View.VISIBLE)
		{
			if(!mapShown)
			{
				mapShown=true;
				AppUtils.handler.post(new MapLoadedTask(this));
			}
		}
	}

	final void processPendingSearch()
	{
		if(mkSearch==null)
		{
			mkSearch = new MKSearch();
		}
		// One search runs at a time; the next queued entry starts when it answers.
		if(!searchStarted)
		{
			// The flag is set before polling, so an empty poll also leaves it set until
			// searchAnswered clears it.
			searchStarted=true;
				MapInfo info = pollPendingSearch();
				if(info != null)
				{
					// Each search type leads to exactly one lookup method. A type with no case
					// here starts nothing. Search_Mark passes the queued MapInfo itself to the
					// listener, so the result can be written back into it.
					switch(info.searchType)
					{
					case Search_Mark:
						this.geocodeAndCallback(info.title, info.city, info);
						break;
					case Search_GetAddrResult:
						this.searchPoiByCity(info.title, info.city);
						break;
					case Search_AddMarksByName:
						this.searchPoiByCityName(info.title, info.city);
						break;
					case Search_GetGeoResult:
						this.geocodeCity(info.title, info.city);
						break;
					case Search_AddGeoMarkByName:
						this.geocodeAddressToMark(info.title, info.city);
						break;
					}
				}
		}
	}

	/** A search has answered: the next queued one starts. */
	final void searchAnswered()
	{
		searchStarted = false;
		// pendingSearches is checked for null because releaseResources can set it to null while a
		// lookup is still outstanding.
		if(pendingSearches != null && pendingSearches.size() > 0)
		{
			processPendingSearch();
		}
	}

	private synchronized MapInfo pollPendingSearch()
	{
		MapInfo info = null;
		// Always takes the head entry, so lookups run in the order they were queued.
		if(this.pendingSearches.size()>0)
		{
			info = (MapInfo) pendingSearches.get(0);
			this.pendingSearches.remove(info);
		}
		return info;
	}

	private boolean isMapVisibleFor(HtmlPage2 page2)
	{
		boolean visible = false;
		if(canvasBitmap != null)
		{
			// The snapshot counts as visible only when it exists and the page is suspended, or
			// when the page has a nonzero default offset and alignMode "main".
			if((page2.getDefaultOffset() != 0 && page2.alignMode.length() > 0 
					&& page2.alignMode.equals("main")) || page2.isSuspended)
			{
				visible = true;
			}
		}
		return visible;
	}

	private synchronized void addPendingSearch(MapInfo info)
	{
		pendingSearches.add(info);
	}
	
	/**
	 * Resolves addr against the document. Unless handlePopMenuLink consumes it, it opens addr as a
	 * link with a target parsed from an attribute. A null or empty addr does nothing.
	 */
	private void addAddressMarker(String addr)
	{
		if (addr != null && addr.length() > 0)
		{
			addr = this.resolveUrl(addr);
			if (this.handlePopMenuLink(addr) == false)
			{
				this.getDocument().openLink(this.buildUrlItem(addr, "", "",
						AppUtils.parseTarget(this.getAttrs().getString(234, ""))), this, false, GaeaMain.appContext);
			}
		}
	}

	/**
	 * Removes every marker whose groupName is non-empty, collecting them first so the list is not
	 * changed during the scan. When any are removed it also drops all selections and all graphics,
	 * then rebuilds the overlays. It returns true only if something was removed.
	 */
	public boolean removeNamedMarkers()
	{
		boolean removed = false;
		ArrayList removeList= new ArrayList();
		for(int ie = 0; ie<markers.size(); ie++)
		{
			MapInfo markerInfo = (MapInfo) markers.get(ie);
			if (markerInfo.groupName!=null && 
					markerInfo.groupName.length() > 0)
			{
				removeList.add(markerInfo);
			}
		}
		if(removeList.size()>0)
		{
			for(int i = 0;i < removeList.size();i ++)
			{
				MapInfo markerItem = (MapInfo) removeList.get(i);
				if (markerItem.groupName!=null&& 
						markerItem.groupName.length() > 0)
				{
					this.markers.remove(markerItem);
				}
			}
			removed = true;
			if(this.selectedMarkers!=null)
			{
				this.selectedMarkers.clear();
			}
			if(this.graphicsByKey!=null)
			{
				graphicsByKey.clear();
			}
			graphicsOverlay.removeAll();
			refreshOverlays();
		}
		return removed;
	}
	
	/**
	 * Type 0 yields the width and type 1 the height; any other type returns 0. Both results are
	 * also stored in pointPosition.
	 */
	@Override
    public int resolveIntValue(int type, Context context)
    {
    	int v = 0;
		switch(type)
		{
		case 0:
		{
			// A positive stylesheet width wins. Otherwise the screen width is reduced by the
			// body's left and right box, looking past one BlockView2 level. For example, 720 minus
			// 10+10 gives 700.
			int value = styleSheet.getWidth(GlobalConfig.getInstance().screenWidth, -1);
			if(value > 0)
			{
				pointPosition.x = value;
			}
			else
			{
				pointPosition.x = GlobalConfig.getInstance().screenWidth;
				ViewElement parent = this.getParentView();
				if(parent instanceof BlockView2)
				{
					parent = parent.getParentView();
				}
				if(parent != null && parent instanceof BodyView2)
				{
					BodyView2 bodyView = (BodyView2) parent;
					pointPosition.x -= (bodyView.elementBox.left + bodyView.elementBox.right);
				}
			}
			
			// Line and polygon styles are refreshed from the view holder during width layout; this
			// repeats the same setup done in attachToParent.
			lineColor = styleSheet.getLineColor(lineColor);
			lineWidth = styleSheet.getLineWidth(2);
			polygonLineColor = styleSheet.getStrokeColor(polygonLineColor, true);
			polygonFillColor = styleSheet.getFillColor(polygonFillColor, true);
			polygonLineOpacity= styleSheet.getOpacity(1f);
			polygonFillOpacity= styleSheet.getAlpha(0f);
			// A zero colour forces its opacity to 0, so an unset polygon fill draws with alpha 0
			// in buildPolygon.
			if(polygonLineColor==0){
				polygonLineOpacity= 0;
			}
			if(polygonFillColor==0){
				polygonFillOpacity= 0;
			}
			polygonLineWidth = styleSheet.getBorderWidth(2);
			
			v = pointPosition.x;
		}
			break;
		case 1:
		{
			// A positive stylesheet height wins. Otherwise computeHeight is reduced by the body's
			// top and bottom box in the same way as the width.
			int value = styleSheet.getHeight(0, -1);
			if(value > 0)
			{
				pointPosition.y = value;
			}
			else
			{
				pointPosition.y = this.computeHeight(false);
				ViewElement parent = this.getParentView();
				if(parent instanceof BlockView2)
				{
					parent = parent.getParentView();
				}
				if(parent != null && parent instanceof BodyView2)
				{
					BodyView2 bodyView = (BodyView2) parent;
					pointPosition.y -= (bodyView.elementBox.top + bodyView.elementBox.bottom);
				}
			}
			v = pointPosition.y;
		}
			break;
		}
		
		return v;
    }

	public Graphic buildLine(ArrayList items, String gaeaStyle)
	{
		Graphic graphic = null;
		// Points keep list order and become the line's vertices, converted to micro-degrees. An
		// empty list returns null, which callers check for.
		GeoPoint[] geoPoints = new GeoPoint[items.size()];
		for(int i=0;i<items.size();i++)
		{
			MapInfo mapInfo=(MapInfo) items.get(i);
			geoPoints[i]=new GeoPoint((int)(mapInfo.latitude*1E6), (int)(mapInfo.longitude*1E6));
		}
		if(geoPoints.length<1){
			return graphic;
		}
        Geometry lineGeometry = new Geometry();        
        lineGeometry.setPolyLine(geoPoints);
        
        Symbol lineSymbol = new Symbol();
        Symbol.Color lineColor = lineSymbol.new Color();
        int color=this.lineColor;
    	float opacity=this.lineOpacity;
        int lineWidth = this.lineWidth;
        // style string: "line-color:..;line-opacity:..;line-size:.."
        if(gaeaStyle!=null&&gaeaStyle.length()>0)
    	{
    		String[] styles= gaeaStyle.split(";");
    		for(int i=0;i<styles.length;i++)
    		{
    			// Matching uses contains, and the value is whatever follows the first colon:
    			// "line-color:#ff0000" gives "#ff0000". A "polygon-line-color:" entry also
    			// contains "line-color:", so it sets the line colour here too.
    			if(styles[i].contains("line-color:"))
    			{
    				String clr=styles[i].substring(styles[i].indexOf(":")+1);
    				color=ValueParser.parseColor(clr, this.lineColor, true);
    			}
    			else if(styles[i].contains("line-opacity:"))
    			{
    				String clr=styles[i].substring(styles[i].indexOf(":")+1);
    				opacity=AppUtils.parseFloat(clr,this.lineOpacity);
    			}
    			else if(styles[i].contains("line-size:"))
    			{
    				String clr=styles[i].substring(styles[i].indexOf(":")+1);
    				lineWidth=SizeParser.parse(clr, 0, this.lineWidth, false);
    			}
    		}
    	}
        lineColor.red = Color.red(color);
        lineColor.green = Color.green(color);
        lineColor.blue = Color.blue(color);
        // The opacity is scaled to alpha and truncated, so 0.5 gives 127.
        lineColor.alpha = (int) (opacity * 255);
        lineSymbol.setLineSymbol(lineColor, lineWidth);
        graphic=new Graphic(lineGeometry, lineSymbol);
        return graphic;
	}

	/**
	 * Takes longitude first. It turns on location mode so that moveToCenter uses these values
	 * rather than the first marker.
	 */
	public void setCenter(double lon, double lat)
	{
		setLocationMode(true);
		latitude=lat; 
		longitude=lon;
		
		moveToCenter();
	}

	@Override
	public void onLayout(int layoutLeft, int layoutTop
			, int layoutWidth, int layoutHeight, Context mainContext)
	{
		super.onLayout(layoutLeft, layoutTop, layoutWidth, layoutHeight, mainContext);
	}


	/**
	 * appContext must be an Activity. The layout and view ids are looked up by resource name at
	 * runtime.
	 */
	public void initPopView(Context appContext)
	{
		Activity act = (Activity) appContext;
		LayoutInflater inflater = act.getLayoutInflater();
		int layoutId = AppUtils.getResourceId(appContext, "R.layout.exmobi_gmap_popview");
		this.popView = inflater.inflate(layoutId, null);
		int titleId = AppUtils.getResourceId(appContext, "R.id.exmobi_map_pop_title");
		titleView = (TextView) popView.findViewById(titleId);
		int actionId = AppUtils.getResourceId(appContext, "R.id.exmobi_navigation_btn");
		navButton = (ImageButton) popView.findViewById(actionId);
		int actionId2 = AppUtils.getResourceId(appContext, "R.id.exmobi_map_pop_description");
		descriptionView = (TextView) popView.findViewById(actionId2);
		
		ViewElement parentElement = this.getParentView();
		// In display mode 1 the map is hidden, which needs mapView to be set already. Otherwise
		// the map is shown at once, unless the parent is an inactive BlockView2.
		int mode = styleSheet.getDisplayMode(0);
		if(mode == 1)
		{
			mapView.setVisibility(View.GONE);
		}
		else
		{
			if(parentElement instanceof BlockView2)
			{
				if(((BlockView2)parentElement).isActive())
				{
					this.ensureMapShown();
				}
			}
			else		
			{
				this.ensureMapShown();
			}
		}
	}

	/**
	 * markerDrawable must already be loaded, which attachToParent does; calling this before attachToParent
	 * throws.
	 */
	public void setMapView(MapView vw)
	{
		this.mapView = vw;
		// Gives the default marker its intrinsic size, because refreshOverlays uses it for markers
		// without their own icon.
		markerDrawable.setBounds(0, 0, markerDrawable.getIntrinsicWidth(), markerDrawable
				.getIntrinsicHeight());
	}

	@Override
	public void onDraw(Painter painter, Rect2 displayRect, Context appContext
			, SettingsHolder holder)
	{
		// Storing the display rectangle here is what addMapView later uses to place the live map.
		this.menuOffset.copyFrom(displayRect);
		if (this.mapView != null)
		{
			ensureMapShown();
			// The first draw after focusable is cleared allocates the snapshot. If both attempts
			// fail, for example 720x400 and then 180x100, canvasBitmap stays null, and that forces
			// the live-map path below.
			if(!focusable)
			{
				if(canvasBitmap == null)
				{
					try
					{
						canvasBitmap = Bitmap.createBitmap(displayRect.width, displayRect.height,
								Bitmap.Config.ARGB_8888);
					}
					catch (OutOfMemoryError e) 
					{
						try
						{
							canvasBitmap = Bitmap.createBitmap(
									displayRect.width / 4, displayRect.height / 4,
									Bitmap.Config.ARGB_8888);
						}
						catch(OutOfMemoryError err)
						{
							
						}
                        e.printStackTrace();
                    } 
				}
				focusable=true;
				// Resetting startCount lets the next onResume start the refresh thread again.
				startCount = 0;
			}
			HtmlPage vw = this.getDocument();
			PageStack pageStackView = (PageStack) EventDispatcher.getInstance().getHandler(0);
			// either show the live map view or paint the cached snapshot
			if(pageStackView.currentPage().getCurrentPage() instanceof HtmlPage2)
			{
				HtmlPage2 page = (HtmlPage2)pageStackView.currentPage().getCurrentPage();
				// When the page is in a state that shows the snapshot, the painter draws the
				// bitmap and the live map's shown state follows holder.enabled.
				if(isMapVisibleFor(page))
				{
					setShown(holder.enabled);
					painter.drawBitmap(this.canvasBitmap, displayRect);
				}
				else
				{
					// The live map is used when the document is active, not skipping refresh, has
					// no open pop menu, holder is not enabled and no script is running, or when
					// there is no snapshot to paint.
					if((vw.isActive && !vw.skipRefresh && !this.hasOpenPopMenu()
							&&!holder.enabled && !vw.isScriptRunning)
							||canvasBitmap == null)
					{
						// clipped makes MapRefreshTask post only once; onDetach clears it for the
						// next time the map goes live.
						if(!clipped)
						{
							AppUtils.handler.post(new MapRefreshTask(this));
							clipped = true;
						}
						
						if(!isCoveredByOtherView())
						{
							drawState = styleSheet.getBackgroundColor(drawState, false);
							addMapView();
						}
					}
					else
					{
						// Otherwise the live map is detached: the pop view is hidden and the
						// component disabled, and the snapshot is painted in its place.
						onDetach();
						painter.drawBitmap(this.canvasBitmap, displayRect);
					}
				}
			}
			else if((vw.isActive && !vw.skipRefresh && !this.hasOpenPopMenu()
					&&!holder.enabled && !vw.isScriptRunning)
					||canvasBitmap == null)
			{
				if(!clipped)
				{
					AppUtils.handler.post(new MapRefreshTask(this));
					clipped = true;
				}
				
				if(!isCoveredByOtherView())
				{
					drawState = styleSheet.getBackgroundColor(drawState, false);
					addMapView();
				}
			}
			else
			{
				onDetach();
				painter.drawBitmap(this.canvasBitmap, displayRect);
			}
		}
	}

	public void addMarker(MapInfo markerInfo)
	{
		// Duplicates are not checked; the overlays are rebuilt from the whole list.
		markers.add(markerInfo);
		refreshOverlays();
	}

	@Override
	public void attachToParent(ViewElement parent, Context appContext)
	{
		super.attachToParent(parent, appContext);
		HtmlPage vw = this.getDocument();
		// The activity class and the static load state are set on every attach, so the map
		// provider is shared by all pages.
		vw.mapActivityClass = GMapActivity.class;
		HtmlPage.loadState = MapProvider.BaiduMap;
        PageStack pageStackView = (PageStack) EventDispatcher.getInstance().getHandler(0);
        pageStackView.registerFloatView(this);
        this.hostView = getDocument();
        this.hostView.getPopupWindows().add(this);
        this.hostView.isRegistered = true;
        ViewElement parentElement = this.getParentView();
        // Every BlockView2 ancestor, not only the direct parent, is flagged as containing a map.
        while(parentElement != null)
        {
        	if(parentElement instanceof BlockView2)
        	{
        		((BlockView2)parentElement).containsMap=true;
        	}
        	parentElement = parentElement.getParentView();
        }
        
		this.markerDrawable = appContext.getResources().getDrawable(
				AppUtils.getResourceId(appContext, "R.drawable.exmobi_map_marker"));
		if(markers == null)
		{
			markers = new ArrayList();
		}
		else
		{
			markers.clear();
		}
		if(pendingSearches == null)
		{
			pendingSearches = new ArrayList();
		}
		else
		{
			pendingSearches.clear();
		}
		int cnt = elementSource.getChildCount();
		if(cnt > 0)
		{
			for(int i=0;i<cnt;i++)
			{
				MapInfo markerInfo = new MapInfo();
				HtmlElement item = elementSource.getChild(i);
				markerInfo.id = item.attributes.getString(228, "");
				// Coordinates default to bd09ll. refreshOverlays converts only entries marked
				// wgs84.
				markerInfo.coordType=item.attributes.getString(791, "bd09ll");
				try
				{
					markerInfo.longitude = Double.parseDouble(item.attributes.getString(735, "-1"));
					markerInfo.latitude = Double.parseDouble(item.attributes.getString(736, "-1"));
				}
				catch(NumberFormatException err)
				{
					
				}
				markerInfo.city = item.attributes.getString(763, "");
				markerInfo.title = item.attributes.getString(200, "");
				markerInfo.description = item.attributes.getString(737, "");
				markerInfo.iconPath = item.attributes.getString(258, "");
				markerInfo.tag = item.attributes.getString(773, "");
				markerInfo.extra = item.attributes.getString(774, "");
				// A child with both coordinates set becomes a marker. Without them it is queued
				// for lookup only if both title and city are non-empty; otherwise it is dropped.
				// Queued entries wait for the next processPendingSearch call.
				if(markerInfo.latitude != -1.0 && markerInfo.longitude != -1.0)
				{
					markers.add(markerInfo);
				}
				else
				{
					// markers without coordinates are resolved by a search later
					if(markerInfo.title.length() > 0 && markerInfo.city.length() > 0)
					{
						this.addPendingSearch(markerInfo);
					}
				}
			}
			for(int ie=0;ie<markers.size(); ie++)
			{
				MapInfo item = (MapInfo) markers.get(ie);
				if(item.visible)
				{
					// Only non-negative coordinates produce an item, so for example a longitude of
					// -73.9 is skipped.
					if(item.latitude>=0&&item.longitude>=0){
						GeoPoint geo = new GeoPoint((int)(item.latitude*1E6), (int)(item.longitude*1E6));
						OverlayItem ovitem = new OverlayItem(geo,item.title,item.description);
						if (item.iconPath != null && item.iconPath.length() > 0)
						{
							try
							{
								Drawable draw = FileUtil.createDrawable(FileUtil.readFile(item.iconPath), appContext);
								if (draw != null)
								{
									ovitem.setMarker(draw);
								}
							}
							catch (Exception e){}
						}
						overlayItems.add(ovitem);
					}
				}
			}
			// This style setup runs only when the element has children. Otherwise the fields keep
			// their defaults until resolveIntValue(0) runs.
			this.lineColor = styleSheet.getLineColor(lineColor);
			lineWidth = styleSheet.getLineWidth(2);
			polygonLineColor = styleSheet.getStrokeColor(polygonLineColor, true);
			polygonFillColor = styleSheet.getFillColor(polygonFillColor, true);
			polygonLineOpacity= styleSheet.getOpacity(1f);
			polygonFillOpacity= styleSheet.getAlpha(0f);
			if(polygonLineColor==0){
				polygonLineOpacity= 0;
			}
			if(polygonFillColor==0){
				polygonFillOpacity= 0;
			}
			polygonLineWidth = styleSheet.getBorderWidth(2);
		}
	}

	public void removeMarkersBySuffix(String action)
	{
		// The loop walks backwards so removals do not shift the entries still to be checked. Ids
		// "a_1" and "b_1" with action "_1" are both removed, and an empty action matches every id.
		for(int ie = this.markers.size() - 1; ie >= 0; ie--)
		{
			MapInfo item = (MapInfo) markers.get(ie);
			if(item.id.endsWith(action))
			{
				this.markers.remove(item);
			}
		}
		refreshOverlays();
	}

	public void searchAddress(String query, String region)
	{
		// Queues the lookup and tries to start it; if another lookup is running, it waits its turn
		// in the queue.
		MapInfo info = new MapInfo();
		info.title = query;
		info.city = region;
		info.searchType = SearchType.Search_GetAddrResult;
		this.addPendingSearch(info);
		this.processPendingSearch();
	}

	public void geocodeAndCallback(String addr
			, String region, MapInfo baiduPoint)
	{
		// Each lookup uses its own MKSearch. This needs mapView set, its context to be an
		// Activity, and that Activity's application to be a GmapApiMan.
		MKSearch search = new MKSearch();
		GmapApiMan mgr = (GmapApiMan)((Activity) mapView.getContext()).getApplication();
		search.init(mgr.mapManager, new SearchResultListener(this, addr, region, baiduPoint));
		search.geocode(addr, region);
	}

	public void setClickCallback(Function function)
	{
		this.clickCallback = function;
	}

	public void setLocationMode(boolean locationMode)
	{
		this.locationMode = locationMode;
	}

	public Graphic buildPolygon(ArrayList mapInfoList, String gaeaStyle)
	{
		Graphic graphic = null;
		// Builds the polygon the same way as buildLine. The fill uses polygonFillColor with the
		// fill opacity, and the outline uses a separate colour, opacity and width.
		GeoPoint[] geoPoints = new GeoPoint[mapInfoList.size()];
		for(int i=0;i<mapInfoList.size();i++)
		{
			MapInfo mapInfo=(MapInfo) mapInfoList.get(i);
			geoPoints[i]=new GeoPoint((int)(mapInfo.latitude*1E6), (int)(mapInfo.longitude*1E6));
		}
		if(geoPoints.length<1){
			return graphic;
		}
        Geometry lineGeometry = new Geometry();        
        lineGeometry.setPolygon(geoPoints);
        
        Symbol polygonLineSymbol = new Symbol();
        Symbol.Color polygonColor = polygonLineSymbol.new Color();
        int color=this.polygonFillColor;
    	float opacity=this.polygonLineOpacity;
    	float fill=this.polygonFillOpacity;
    	int lineColor=this.polygonLineColor;
        int lineWidth = this.polygonLineWidth;
        if(gaeaStyle!=null&&gaeaStyle.length()>0)
    	{
    		String[] styles= gaeaStyle.split(";");
    		for(int i=0;i<styles.length;i++)
    		{
    			// The two "polygon-background-" entries set the fill and the "polygon-line-"
    			// entries set the outline. For example, "polygon-background-opacity:0.5" gives a
    			// fill alpha of 127.
    			if(styles[i].contains("polygon-line-color:"))
    			{
    				String clr=styles[i].substring(styles[i].indexOf(":")+1);
    				lineColor=ValueParser.parseColor(clr, this.polygonLineColor, true);
    			}
    			else if(styles[i].contains("polygon-line-opacity:"))
    			{
    				String clr=styles[i].substring(styles[i].indexOf(":")+1);
    				opacity=AppUtils.parseFloat(clr,this.polygonLineOpacity);
    			}
    			else if(styles[i].contains("polygon-line-size:"))
    			{
    				String clr=styles[i].substring(styles[i].indexOf(":")+1);
    				lineWidth=SizeParser.parse(clr, 0, this.polygonLineWidth, false);
    			}
    			else if(styles[i].contains("polygon-background-color:"))
    			{
    				String clr=styles[i].substring(styles[i].indexOf(":")+1);
    				color=ValueParser.parseColor(clr, this.polygonFillColor, true);
    			}
    			else if(styles[i].contains("polygon-background-opacity:"))
    			{
    				String clr=styles[i].substring(styles[i].indexOf(":")+1);
    				fill=AppUtils.parseFloat(clr,this.polygonFillOpacity);
    			}
    		}
    	}
        polygonColor.red = Color.red(color);
        polygonColor.green = Color.green(color);
        polygonColor.blue = Color.blue(color);
        polygonColor.alpha = (int) (fill * 255);
        Symbol.Color strokeColor = new Symbol().new Color();
        strokeColor.red = Color.red(lineColor);
        strokeColor.green = Color.green(lineColor);
        strokeColor.blue = Color.blue(lineColor);
        strokeColor.alpha = (int) (opacity * 255);
        polygonLineSymbol.setSurface(polygonColor, 1, 3, new Symbol.Stroke(lineWidth, strokeColor));
        graphic=new Graphic(lineGeometry, polygonLineSymbol);
        return graphic;
	}

	public void navigateToMarker(String name)
	{
		// A current location is required. The method looks for the first marker whose id equals
		// name and whose coordinates are non-negative.
		if(this.currentLocation != null)
		{
			for(int ie=0;ie<markers.size(); ie++)
			{
				MapInfo item = (MapInfo) markers.get(ie);
				if(item.id.equals(name))
				{ 
					if(item.latitude>=0&&item.longitude>=0){
							
						try 
						{
							// The intent URI carries the current location as origin and the
							// marker's title and coordinates as destination, in driving mode.
							Intent intent = Intent.getIntent("intent://map/direction?origin=name:当前位置|latlng:" 
								+ this.currentLocation.getLatitude()+","+this.currentLocation.getLongitude()
								+ "&destination=name:" + item.title
								+ "|latlng:" + item.latitude + "," + item.longitude
								+ "&mode=driving"
								+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");  
	
							// NEW_TASK is needed because the activity is started from the
							// application context. A failed start shows a localized toast, and a
							// malformed URI is ignored.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try 
							{
								GaeaMain.appContext.startActivity(intent);
							} 
							catch(Exception e) 
							{
								Toast.makeText(GaeaMain.appContext,
										ThemeManager.localizeText("exmobi_baidumapview_baidumap", GaeaMain.appContext),
										Toast.LENGTH_SHORT).show();
							}
						} 
						catch (URISyntaxException e) 
						{
							
						}
						GeoPoint geo = new GeoPoint((int)(item.latitude*1E6), (int)(item.longitude*1E6));
						OverlayItem ovitem = new OverlayItem(geo,item.title,item.description);
						// The item goes into overlayItems only, not into itemOverlay. The early
						// return skips the not-found toast.
						this.overlayItems.add(ovitem);
						return;
					}
				}
			}
			Toast.makeText(GaeaMain.appContext,
					ThemeManager.localizeText("exmobi_baidumapview_nofand", GaeaMain.appContext),Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(GaeaMain.appContext,
					ThemeManager.localizeText("exmobi_baidumapview_location", GaeaMain.appContext),Toast.LENGTH_SHORT).show();
		}
	}

	public void searchPoiByCity(String query, String city)
	{
		MKSearch search = new MKSearch();
		GmapApiMan mgr = (GmapApiMan)((Activity) mapView.getContext()).getApplication();
		search.init(mgr.mapManager, new MapNoopSearchListenerA(this, city));
		// The SDK call takes the city first and the query second.
		search.poiSearchInCity(city, query);
	}

	public void setMoveCallback(Function function)
	{
		moveCallback = function;
	}

	public void searchMarksByName(String query, String city)
	{
		MapInfo info = new MapInfo();
		info.title = query;
		info.city = city;
		info.searchType = SearchType.Search_AddMarksByName;
		this.addPendingSearch(info);
		this.processPendingSearch();
	} 

	public void setZoomCallback(Function function)
	{
		zoomCallback = function;
	}

	public void setSatelliteMode(boolean satelliteMode)
	{
		this.satelliteMode = satelliteMode;
		// Requires mapView to be set already.
		mapView.setSatellite(satelliteMode);
	}

	/**
	 * Removes markers whose groupName equals name and returns true only if at least one matched. A
	 * graphic stored under a name with no remaining markers is left in place.
	 */
	public boolean removeGraphicByKey(String name)
	{
		boolean removed = false;
		ArrayList removeList = new ArrayList();
		for(int ie = 0; ie < markers.size(); ie++)
		{
			MapInfo markerInfo = (MapInfo) markers.get(ie);
			if (markerInfo.groupName!=null 
					&& markerInfo.groupName.equals(name))
			{
				removeList.add(markerInfo);
			}
		}
		if(removeList.size()>0)
		{
			for(int i = 0;i < removeList.size();i ++)
			{
				MapInfo markerInfo = (MapInfo) removeList.get(i);
				if (markerInfo.groupName!=null && markerInfo.groupName.equals(name))
				{
					markers.remove(markerInfo);
				}
			}
			removed = true;
			if(selectedMarkers!=null)
			{
				selectedMarkers.clear();
			}
			// A group whose markers never got a line or polygon graphic has no entry in
			// graphicsByKey; then only its markers are removed.
			Graphic g=(Graphic) graphicsByKey.get(name);
			if(g != null)
			{
				graphicsOverlay.removeGraphic(g.getID());
			}
			graphicsByKey.remove(name);
			refreshOverlays();
		}
		return removed;
	}
	
	@Override
	public void onDetach() 
	{
		// Clearing clipped makes the next live draw post MapRefreshTask again, and refreshOverlays
		// does nothing until that happens.
		this.clipped = false;
		if(this.popView != null)
		{
			this.popView.setVisibility(View.GONE);
		}
		GaeaMain.getInstance().setComponentEnabled(false,this.getDocument());
	}

	public void searchPoiByCityName(String markTitle, String city)
	{
		MKSearch search = new MKSearch();
		GmapApiMan mgr = (GmapApiMan)((Activity) mapView.getContext()).getApplication();
		search.init(mgr.mapManager, new MapNoopSearchListenerB(this, city));
		search.poiSearchInCity(city, markTitle);
	}

	public void setLoadCallback(Function function)
	{
		loadCallback = function;
	}

	public void searchGeoResult(String query, String city)
	{
		MapInfo info = new MapInfo();
		info.title = query;
		info.city = city;
		info.searchType = SearchType.Search_GetGeoResult;
		this.addPendingSearch(info);
		this.processPendingSearch();
	}

	public void geocodeCity(String query, String city)
	{
		MKSearch search = new MKSearch();
		GmapApiMan mgr = (GmapApiMan)((Activity) mapView.getContext()).getApplication();
		search.init(mgr.mapManager, new MapNoopSearchListenerC(this, query, city));
		search.geocode(query, city);
	}

	@Override
	public void setShown(boolean hidden)
	{
		// The argument is stored in visible as given, and false also detaches the live map.
		this.visible=hidden;
		if(!hidden)
		{
			this.onDetach();
		}
	}

	public void searchAddGeoMark(String query, String city)
	{
		MapInfo info = new MapInfo();
		info.title = query;
		info.city = city;
		info.searchType = SearchType.Search_AddGeoMarkByName;
		this.addPendingSearch(info);
		this.processPendingSearch();
	}

	public void geocodeAddressToMark(String query, String city)
	{
		MKSearch search = new MKSearch();
		GmapApiMan mgr = (GmapApiMan)((Activity) mapView.getContext()).getApplication();
		search.init(mgr.mapManager, new SearchResultListener2(this, query, city));
		search.geocode(query, city);
	}

	public void updateLineGraphic(String name, String gaeaStyle)
	{
		// The group's markers are collected in list order, and that order becomes the line's
		// vertex order.
		selectedMarkers.clear();
		for(int i=0;i<markers.size(); i++)
		{
			MapInfo info = (MapInfo) markers.get(i);
			if(info.groupName!=null&& 
					info.groupName.equals(name))
			{
				selectedMarkers.add(info);
			}
		}
		if(selectedMarkers.size()<=0){
			// With no markers in the group, every graphic of every group is removed from the
			// overlay, while graphicsByKey keeps its entries.
			graphicsOverlay.removeAll();
		}
		else
		{
			Graphic graphic =buildLine(selectedMarkers, gaeaStyle);
			if(graphic!=null)
			{
				// put returns the group's previous graphic, which is taken off the overlay by id
				// before the new one is added.
				Graphic old = (Graphic) graphicsByKey.put(name, graphic);
				if(old != null)
				{
					graphicsOverlay.removeGraphic(old.getID());
				}
				graphicsOverlay.setData(graphic);
			}
			refreshOverlays();
		}
	}

	/**
	 * Works like updateLineGraphic but builds a filled polygon from the group's markers.
	 */
	public void updatePolygonGraphic(String name, String style)
	{
		selectedMarkers.clear();
		for(int i=0;i<markers.size(); i++)
		{
			MapInfo info = (MapInfo) markers.get(i);
			if(info.groupName!=null&& 
					info.groupName.equals(name))
			{
				selectedMarkers.add(info);
			}
		}
		if(selectedMarkers.size()<=0)
		{
			graphicsOverlay.removeAll();
		}
		else
		{
			Graphic graphic =buildPolygon(selectedMarkers, style);
			if(graphic != null)
			{
				Graphic old = (Graphic) graphicsByKey.put(name, graphic);
				if(old != null)
				{
					graphicsOverlay.removeGraphic(old.getID());
				}
				graphicsOverlay.setData(graphic);
			}
			refreshOverlays();
		}
	}

	public void refreshOverlays()
	{
		// Nothing happens until the live map has been placed (clipped) and the controller and
		// graphics overlay exist. Until then, changes reach only the markers list.
		if(this.clipped
				&&this.mapController != null
				&&this.graphicsOverlay != null)
		{
			Window window = ((Activity)GaeaMain.appContext).getWindow();
			View  decorView =  window.peekDecorView();
			// When the window is attached, canvas sizes are reset to the base screen height, the
			// soft keyboard is hidden and skipRefresh is cleared.
			if(decorView != null && decorView.getWindowToken()!= null)
			{
				GlobalConfig.getInstance().setScreenHeight(this.getDocument().primaryScreen.baseHeight);
				GaeaMain.getInstance().selectCanvas(null, 2).setCanvasSize(this.getDocument().primaryScreen.baseHeight);
				if(GaeaMain.getActiveCanvas() != null)
				{
					GaeaMain.getActiveCanvas().setCanvasSize(this.getDocument().primaryScreen.baseHeight);
				}

				InputMethodManager imm = (InputMethodManager)((Activity)GaeaMain.appContext).
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
				this.getDocument().skipRefresh = false;
			}
			if(this.popView != null)
			{
				this.popView.setVisibility(View.GONE);
			}
			if(this.mapView != null)
			{
				if(overlayItems.size()>0)
				{
					overlayItems.clear();
					itemOverlay.removeAll();
				}
			}
			// With no markers left, the selection is reset and all graphics are removed before the
			// map refreshes.
			if(markers.size()<=0)
			{
				this.selectedIndex=-1;
				graphicsOverlay.removeAll();
				this.mapView.refresh();
			}
			else
			{
				for(int ie=0;ie< markers.size();ie++)
				{
					MapInfo item = (MapInfo) markers.get(ie);
					if(item.visible){
						if(item.latitude>=0&&item.longitude>=0)
						{
							GeoPoint geo = new GeoPoint((int)(item.latitude*1E6), (int)(item.longitude*1E6));
							// "WGS84" in any letter case is converted to Baidu coordinates; the
							// default bd09ll is used as stored.
							if(item.coordType.equalsIgnoreCase("wgs84")){
								geo=  CoordinateConvert.fromWgs84ToBaidu(geo);
							}
							OverlayItem ovitem = new OverlayItem(geo,item.title,item.description);
							if (item.iconPath != null && item.iconPath.length() > 0)
							{
								try
								{
									// A missing or unreadable icon gets the default marker. If
									// reading throws, no setMarker call is made for that item.
									Drawable draw = FileUtil.createDrawable(FileUtil.readFile(item.iconPath), GaeaMain.appContext);
									if (draw != null)
									{
										ovitem.setMarker(draw);
									}
									else
									{
										ovitem.setMarker(markerDrawable);
									}
								}
								catch (Exception e)
								{
								}
							}
							else
							{
								ovitem.setMarker(markerDrawable);
							}
							overlayItems.add(ovitem);
							itemOverlay.addItem(ovitem);
						}
					}
				}
				if(mapView!=null){
					AppUtils.handler.post(new MapTipUpdateTask(this));			
				}
			}
		}
	}

	public boolean isLocationMode()
	{
		return locationMode;
	}

	@Override
	public void release() 
	{
		// ShowRequestTask is posted before the fields are cleared. The snapshot is set to null
		// after recycling, so a second call skips the recycle.
		AppUtils.handler.post(new ShowRequestTask(this));
		if(this.canvasBitmap != null && !this.canvasBitmap.isRecycled())
		{
			this.canvasBitmap.recycle();
			this.canvasBitmap = null;
		}
		this.mapController = null;
		if(overlayItems!=null){
			overlayItems.clear();
			overlayItems=null;
		}
				
		markerDrawable=null;
		currentLocation=null;
		locationOverlay=null;
		graphicsOverlay=null;
	}

	public void clearMarkers()
	{
		if(markers!=null){
			markers.clear();
		}
		refreshOverlays();
	}
 
	@Override
	public void onResume()
	{
		if(this.mapView != null && this.startCount == 0)
		{
			// The refresh runs on a new background thread, and startCount 1 blocks further starts
			// until onDraw resets it.
			Thread t = new Thread(new MapRefreshTask2(this));
			t.start();
			this.startCount = 1;
		}
	}

	public MapInfo getSelectedMarker()
	{
		MapInfo mapInfo=null;
		// Returns null for a stored index that is out of range, for example 3 when there are three
		// markers.
		if(this.markers.size()>0 && selectedIndex>=0 && selectedIndex<markers.size())
		{
			mapInfo=(MapInfo) markers.get(this.selectedIndex);
		}
		return mapInfo;
	}

	public void releaseResources()
	{
		if (locationClient != null) 
		{
			locationClient.stop();
			locationClient = null;
		}
		PageStack pageStackView = (PageStack) EventDispatcher.getInstance().getHandler(0);
        pageStackView.unregisterFloatView(this);
		if (this.mapView != null) 
		{
			GaeaMain.getInstance().setComponentEnabled(false, this.getDocument());
		}
		
		// Each list is cleared and set to null only when non-empty, so empty lists stay non-null
		// after this call.
		if(markers != null && !markers.isEmpty())
		{
			markers.clear();
			markers = null;
		}
		
		if(pendingSearches != null && !pendingSearches.isEmpty())
		{
			pendingSearches.clear();
			pendingSearches = null;
		}
		
		if(overlayItems != null && !overlayItems.isEmpty())
		{
			overlayItems.clear();
			overlayItems = null;
		}
		
		mapController = null;
	}
	
	/**
	 * These getters return the script functions stored by the setters; each is null until its
	 * setter has been called.
	 */
	public Function getLoadCallback()
	{
		return this.loadCallback;
	}
	
	public Function getClickCallback()
	{
		return this.clickCallback;
	}
	
	public Function getMoveCallback()
	{
		return this.moveCallback;
	}
	
	public Function getZoomCallback()
	{
		return this.zoomCallback;
	}
}
