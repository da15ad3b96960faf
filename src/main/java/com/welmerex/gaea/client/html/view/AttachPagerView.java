/*
 * Draws a page-navigation bar along the bottom of the screen and a strip of popup items near the
 * top, and turns taps on them into page requests. Layout waits until the first onDraw, which
 * builds six nav items and five popup items; later hit-testing reads their bounds. Taps go from
 * onCanvasUpdate to handleTouchAt or handlePopupTouch, then to the first, previous, next or last
 * handlers, the page picker, or autoLoad. Each of these updates currentPage and calls
 * sendPageRequest. currentPage, pageCount, switchFlag and popupOpen are shared by drawing,
 * hit-testing and the request path, and release drops the item lists and bounds, so it has to be
 * the last call on the view.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HtmlDocMessage;
import com.welmerex.gaea.client.core.event.HttpRequestConfig;
import com.welmerex.gaea.client.core.event.ListMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.preview.FilePreviewHelper;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.locate.Log2;

import java.util.ArrayList;
import java.util.Iterator;

public class AttachPagerView extends LinkElement {
	
	/**
	 * Scratch slot that setCloseImage fills for each popup item in turn; only the fifth call
	 * leaves a non-null image in it.
	 */
	private Drawable imgClosePage = null;
	/**
	 * Drawn under the last popup item, before that item's own icon.
	 */
	public Drawable imgPageFlipClose = null;
	/**
	 * Drawn across pagerBounds behind the nav items while the popup is open.
	 */
	public Drawable backgroundImage = null;
	
	public Point3 scratchPoint = new Point3();

	// Interactive Rectangle
	public Rect2 pagerBounds = new Rect2();
	/**
	 * Strip near the top of the screen that holds the popup items: full screen width, 36 dp high,
	 * at y = 6 dp.
	 */
	public Rect2 barBounds = new Rect2();
	/**
	 * Six items laid out left to right in pagerBounds: first, previous, page indicator, next, last
	 * and auto-load, matched by index in setItemIcon and onNavItem.
	 */
	public ArrayList navItems = new ArrayList();
	/**
	 * Five items in barBounds; only the last one gets an image and a tap action.
	 */
	public ArrayList popupItems = new ArrayList();
	
	/**
	 * Page number counted from 1; -1 when the attribute is absent, which also hides the indicator
	 * text.
	 */
	public int currentPage;
	/**
	 * -1 when the attribute is absent; nextPage, lastPage and the page picker only act when it is
	 * positive.
	 */
	public int pageCount;
	public String requestName;
	/**
	 * The string "1", compared without case, turns on autoLoad and cached requests; single-page
	 * behaviour in touch handling and drawing also depends on it.
	 */
	public String switchFlag;
	
	/**
	 * Toggled by touches; while false, neither the nav bar nor the popup strip is drawn.
	 */
	public boolean popupOpen;

	public AttachPagerView(HtmlElement element) {
		super(element);
		
		// The first child's attribute gives the address, which AppUtils turns into a real path;
		// with no children, url keeps the superclass value.
		if(element.getChildCount() > 0){
			String src = element.getChild(0).getAttributes().getString(201, "");
			this.url = AppUtils.toRealPath(src);
	    }
		
		this.popupOpen = false;
		AttributeMap attrs = this.getAttrs();
		// Missing attributes default to -1 for both counts and to empty strings for the request
		// name and switch flag.
		this.pageCount = attrs.getInt(
				249, -1);
		this.currentPage = attrs.getInt(
				250, -1);
		this.requestName = attrs.getString(
				288, "");
		this.switchFlag = attrs.getString(
				602, "");
	}
	
	/**
	 * initial location and size of Item
	 */
	private void layoutItems() {
		// Clearing first keeps a repeated layout from doubling the item lists.
		navItems.clear();
		popupItems.clear();

		// All sizes depend on the screen: the pager is full width, 48 dp high, and sits flush with
		// the bottom edge.
		int screenWidth = AppUtils.getScreenWidth();
		int screenHeight = AppUtils.getScreenHeight();

		Point3 szPager = new Point3();
		Point3 szBar = new Point3();
		Point3 szNormal = new Point3();
		Point3 szSmall = new Point3();
		Point3 szWide = new Point3();

		szPager.x = screenWidth;
		szPager.y = AppUtils.dp(48);

		szBar.x = screenWidth;
		szBar.y = AppUtils.dp(36);

		szNormal.x = AppUtils.dp(48);
		szNormal.y = szNormal.x;

		szSmall.x = AppUtils.dp(36);
		szSmall.y = szSmall.x;

		szWide.x = AppUtils.dp(80);
		szWide.y = AppUtils.dp(36);

		pagerBounds.width = szPager.x;
		pagerBounds.height = szPager.y;

		barBounds.width = szBar.x;
		barBounds.height = szBar.y;
		
		pagerBounds.y = screenHeight - pagerBounds.height;
		barBounds.y = AppUtils.dp(6);

		int totalWidth = 0;
		// Index 2 is the wide page indicator (80 x 36 dp) and the only item marked visible; the
		// other five are 36 dp squares.
		int numItems = 6;
		
		for (int index=0; index<numItems; index++) {
			TabBarStyle item = new TabBarStyle();
			if (index==2) {
				item.bounds.width = szWide.x;
				item.bounds.height = szWide.y;
				item.visible = true;
			} else {
				item.bounds.width = szSmall.x;
				item.bounds.height = szSmall.y;
			}
			
			// The total width decides how much space is left to share as equal gaps before,
			// between and after the items.
			totalWidth += item.bounds.width;
			navItems.add(item);
		}
		
		// space between and around the items
		int space = (pagerBounds.width-totalWidth)/(numItems+1);
		
		// Example: if the screen is 411 px wide and dp(36) and dp(80) give 108 and 240, the items
		// total 5*108 + 240 = 780, so space = (411 - 780) / 7 = -52. The items are then rescaled
		// to fractions of the width: 411*66/411 = 66 for small items and 81 for the wide one.
		if (space<0) {
			// items do not fit: scale them to the pager width
			szSmall.x = (int)(pagerBounds.width*66.0/411.0);
			szSmall.y = AppUtils.scaleHeight(66, 58, szSmall.x);

			szWide.x= (int)(pagerBounds.width*81.0/411.0);
			szWide.y = AppUtils.scaleHeight(81, 58, szSmall.x);

			// With no gaps, the rescaled items sit edge to edge starting at the left.
			space = 0;
			
			for (int index=0; index<navItems.size(); index++) {
				TabBarStyle item = (TabBarStyle)navItems.get(index);
				if (index==2) {
					item.bounds.width = szWide.x;
					item.bounds.height = szWide.y;
				} else {
					item.bounds.width = szSmall.x;
					item.bounds.height = szSmall.y;
				}
			}
		}

		// position
		int y = pagerBounds.y + (pagerBounds.height - szSmall.y)/2;
		// x starts one gap in, so a gap also comes before the first item; y centres the items
		// vertically in the pager, using the small item height.
		int x=space;
		
		for (int i=0; i<navItems.size(); i++) {
			TabBarStyle item = (TabBarStyle)navItems.get(i);
			item.bounds.x = x;
			item.bounds.y = y;
			// Each step moves by the item's width plus one gap, e.g. 108 + 42 when a 1080 px
			// screen leaves (1080 - 780) / 7 = 42.
			x += item.bounds.width + space;
			
			// set image
			setItemIcon(item, i);
		}

		// Popup items are small squares placed left to right, 6 dp apart.
		int margin = AppUtils.dp(6);
		int popupX = margin;
		
		for (int i=0; i<5; i++) {
			TabBarStyle item = new TabBarStyle();
			
			// set image
			setCloseImage(i);
			// setCloseImage has just set the shared imgClosePage for this index, so it must run
			// before this copy.
			item.focusBackground = imgClosePage;
			
			item.bounds.x = popupX;
			item.bounds.y = barBounds.y;
			item.bounds.width = szSmall.x;
			item.bounds.height = szSmall.y;
			popupX += szSmall.x + margin;
	
			// the last item sticks to the right edge of the bar
			if (i == 4) {
				// Overrides the running popupX so the fifth item lines up with the bar's right
				// margin.
				item.bounds.x = barBounds.width-margin-item.bounds.width;
			}

			popupItems.add(item);
		}
		
		// all images
		backgroundImage = SystemImageCache.getInstance().getSystemImage(
				SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_BACKGROUND,
				HtmlPage.getGlobalCounter());
		imgPageFlipClose = SystemImageCache.getInstance().getSystemImage(
				SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_CLOSE_BACKGROUND,
				HtmlPage.getGlobalCounter());		
	}

	/**
	 * loads the current page when switching is enabled
	 */
	private void autoLoad() {
		// Acts only when switching is on, and re-requests the current page as cacheable, which
		// also makes sendPageRequest dispatch an HtmlDocMessage.
		if (this.switchFlag != null && this.switchFlag.equalsIgnoreCase("1")) {
			int page = this.currentPage;
			sendPageRequest(page, "1", true);
		}
	}

	/**
	 * dispatch the document message
	 */
	private void dispatchHtmlDoc() {
		HtmlPage htmlDoc = getDocument();
		// Carries the owning page in htmlNode; the fifth popup item triggers it.
		HtmlDocMessage msg = new HtmlDocMessage();
		msg.htmlNode = htmlDoc;
		EventDispatcher.getInstance().dispatch(0, msg, GaeaMain.getAppContext());
	}
	
	/**
	 * draw Drawable
	 */
	private void drawDrawable(Painter painter, Drawable image, Rect2 rect) {		
		// A null image or rect is skipped, which covers items without icons and the bounds cleared
		// by release.
		if (image != null && rect != null)  {
			painter.drawDrawable(image, painter.getCanvas(), rect, this);
		}
	}

	/**
	 * set Item focusBackground by its index
	 */
	private void setItemIcon(TabBarStyle item, int index){
		
		// Index 2 gets no icon, because it shows the page text instead.
		switch (index) {
		case 0:
			item.focusBackground = SystemImageCache.getInstance().getSystemImage(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_FIRST,
					HtmlPage.getGlobalCounter());
			break;
		case 1:
			item.focusBackground = SystemImageCache.getInstance().getSystemImage(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_PREV,
					HtmlPage.getGlobalCounter());
			break;
		case 3:
			item.focusBackground = SystemImageCache.getInstance().getSystemImage(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_NEXT,
					HtmlPage.getGlobalCounter());
			break;
		case 4:
			item.focusBackground = SystemImageCache.getInstance().getSystemImage(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_LAST,
					HtmlPage.getGlobalCounter());
			break;
		case 5:
			item.focusBackground = SystemImageCache.getInstance().getSystemImage(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_TOPIC,
					HtmlPage.getGlobalCounter());
			break;
		default:
			break;
		}
	}

	/**
	 * draw popup Items
	 */
	private void drawPopupItems(Painter painter, Rect2 yOffset) {
		if (!popupOpen) {
			return;
		}
		
		// The last item gets the flip-close background first, then its own icon on top.
		for (int i=0; i<popupItems.size(); i++) {
			TabBarStyle item = (TabBarStyle)popupItems.get(i);
			if (i==popupItems.size()-1) {
				drawDrawable(painter, imgPageFlipClose, item.bounds);
			}
			drawDrawable(painter, item.focusBackground, item.bounds);
		}
	}
	
	/**
	 * set imgClosePage Drawable
	 */
	private void setCloseImage(int index){
		// Indices 0 to 3 clear the shared field, so only the fifth item carries the close image.
		switch (index) {
		case 0:
			imgClosePage = null;
			break;
		case 1:
			imgClosePage = null;
			break;
		case 2:
			imgClosePage = null;
			break;
		case 3:
			imgClosePage = null;
			break;
		case 4:
			imgClosePage = SystemImageCache.getInstance().getSystemImage(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_CLOSE,
					HtmlPage.getGlobalCounter());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹框上Item点击
	 */
	private void onPopupItem(int index) {
		// Only the fifth popup item, the one with the close image, does anything.
		switch (index) {
		case 4:
			dispatchHtmlDoc();
			break;
		default:
			break;
		}
	}

	/**
	 * 导航栏上的按钮点击响应
	 */
	private void onNavItem(int index) {
		// Indices follow the navItems order set up in layoutItems.
		switch (index) {
		case 0:
			firstPage();
			break;
		case 1:
			previousPage();
			break;
		case 2:
			showPagePicker();
			break;
		case 3:
			nextPage();
			break;
		case 4:
			lastPage();
			break;
		case 5:
			autoLoad();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击弹框处理
	 */
	private void handlePopupTouch(int x, int y) {
		// The first item whose bounds contain the point wins, and the search stops there.
		for (int i=0; i<this.popupItems.size(); i++) {
			TabBarStyle item = (TabBarStyle)popupItems.get(i);
			if (item.bounds.contains(x, y)) {
				onPopupItem(i);
				break;
			}
		}
	}

	/**
	 * 点击栏处理
	 */
	private void handleTouchAt(int x, int y) {
		// The nav buttons work unless there is exactly one page and switching is on (switchFlag
		// not null and not "0"). In that case a tap in the pager only toggles popupOpen. Example:
		// pageCount 1 with switchFlag "1" toggles; pageCount 5 hit-tests the buttons.
		if (this.pageCount != 1 || this.switchFlag == null || this.switchFlag.equalsIgnoreCase("0")) {
			for (int i=0; i<this.navItems.size(); i++) {
				TabBarStyle item = (TabBarStyle)navItems.get(i);
				if (item.bounds.contains(x, y)) {
					onNavItem(i);
					return;
				}
			}
		} else { // pageCount == 1 and switching enabled
			if (popupOpen) {
				// An open popup closes only while pressedFlag is false.
				if (this.pressedFlag == false) {
					popupOpen = false;
				}
			} else {
				popupOpen = true;
			}
		}
	}

	/**
	 * Next Page
	 */
	private void nextPage() {
		// Example: with pageCount 5, page 4 becomes 5 and is requested, while page 5 fails the
		// test and nothing is sent. currentPage changes before the request goes out.
		if (this.pageCount > currentPage && pageCount > 0) {
			int page = currentPage + 1;
			currentPage = page;
			sendPageRequest(page, "0", false);
		}
	}

	/**
	 * Previous Page
	 */
	private void previousPage() {
		// Stops at page 1, so nothing is sent from the first page.
		if (currentPage > 1) {
			int page = currentPage - 1;
			currentPage = page;
			sendPageRequest(page, "0", false);
		}
	}

	/**
	 * Last Page
	 */
	private void lastPage() {
		// Skipped when pageCount is unknown (-1) or the last page is already showing.
		if (this.pageCount>0 && currentPage != pageCount) {
			
			currentPage = pageCount;
			sendPageRequest(currentPage, "0", false);
		}
	}

	/**
	 * First Page
	 */
	private void firstPage() {
		// Needs more than one page and a current page other than 1.
		if (this.pageCount > 1 && currentPage != 1) {
			int page = 1;
			currentPage = page;
			sendPageRequest(page, "0", false);
		}
	}

	/**
	 * shows a popup list for choosing a page
	 */
	private void showPagePicker() {
		Rect2 bounds1 = new Rect2();
		bounds1.x = 0;
		bounds1.y = 0;

		// build document
		StringBuffer docMarkup = new StringBuffer();

		// Builds a small markup page: a title bar with a localized prompt, then an option list
		// with one item per page whose value runs from 1 to pageCount, with the current page
		// marked selected.
		docMarkup.append("<html>");

		// append header
		docMarkup.append("<head><title show=\"false\" /></head>\r\n");
		docMarkup.append("<header style=\"background-color:transparent\">\r\n");
		docMarkup.append("<poppagetitlebar>");
		docMarkup.append(ThemeManager.localizeText("exmobi_pleaseselect", GaeaMain.getAppContext()));
		docMarkup.append("</poppagetitlebar>");
		docMarkup.append("</header>\r\n");

		docMarkup.append("<body style=\"background-color:transparent;margin:0\" >");
		docMarkup.append("<option>");

		// With pageCount -1 or 0, the loop adds no items.
		for (int i = 1; i <= this.pageCount; i++) {
			docMarkup.append("<item ");
			docMarkup.append(" value=\"").append(i).append("\" ");
			docMarkup.append(" caption=\"" + ThemeManager.localizeText("exmobi_previewtext_switch",GaeaMain.getAppContext())).append(i).append(ThemeManager.localizeText("exmobi_previewtext_page",GaeaMain.getAppContext()) + "\"");
			if (currentPage==i) {
				docMarkup.append(" selected=\"").append("true").append("\"");
			}
			docMarkup.append(" />");
		}

		docMarkup.append("</option>").append("</body>").append("</html>");
		
		// The markup travels in the name field; extra points back to this view.
		ConfigMessage configMsg = new ConfigMessage();
		configMsg.name = docMarkup.toString();
		configMsg.changed = false;
		configMsg.type = 1;
		configMsg.checked=true;
		
		// The popup shows at most four rows, fewer when there are fewer pages: pageCount 3 gives 3
		// rows, pageCount 10 gives 4.
		int nBuyingMaxShowItemCount=4;
		
        if(this.pageCount<nBuyingMaxShowItemCount)
		{
        	nBuyingMaxShowItemCount=this.pageCount;
		}

		AppUtils.layoutPopup(configMsg.attributes, nBuyingMaxShowItemCount, -1, false, null, getDocument());
		configMsg.extra = this;
		configMsg.type = 1;
		EventDispatcher.getInstance().dispatch(0, configMsg, GaeaMain.getAppContext());
	}
	
	/**
	 * format Page
	 * @param page
	 * @return
	 */
	public String formatPage(int page) {
		// Non-positive pages, such as the -1 default, are sent as "1".
		if (page <= 0) {
			page = 1;
		}
		
		return Integer.toString(page);
	}	
	
	@Override
	public void onLayout(int offsetX, int offsetY, int width,
			int height, Context context) {
		super.onLayout(offsetX, offsetY, width, height, context);
		int maxWidth = AppUtils.getScreenWidth();
		int maxHeight = AppUtils.getScreenHeight();
		
		// Both values are raised to at least the screen size and never lowered.
		if (this.fixedHeight<maxHeight) {
			this.fixedHeight = maxHeight;
		}
		
		if (this.leftOffset<maxWidth) {
			this.leftOffset = maxWidth;
		}
	}
	
	/**
	 * send Http Request
	 */
	public void sendPageRequest(int page, String label, boolean cached) {
		// Nothing is sent without a non-empty request name.
		int length = 0;
		if (requestName != null)  {
			length = requestName.length();
		}
		
		if (length > 0) {
			HtmlPage htmlDoc = getDocument();
			
			// The request carries the request name, the page's app id and session id, and the page
			// number as text in address; label is "1" from autoLoad and "0" from navigation.
			HttpRequestConfig req = new HttpRequestConfig();
			req.name = this.requestName;
			req.title = htmlDoc.appId;
			req.baseUrl = htmlDoc.sessionId;
			req.address = formatPage(page);
			req.label = label;
			req.enabled = false;
			// The page's charset is copied only when it is non-empty.
			if (htmlDoc.charset != null && htmlDoc.charset.length() > 0) {
				req.charset = htmlDoc.charset;
			}
			
			// A cacheable request also needs switching on, and an empty HtmlDocMessage is
			// dispatched before it.
			if (cached && this.switchFlag != null && this.switchFlag.equalsIgnoreCase("1")) {
				req.cacheable = true;
				HtmlDocMessage msg = new HtmlDocMessage();
				EventDispatcher.getInstance().dispatch(0, msg, GaeaMain.getAppContext());
			}
			
			EventDispatcher.getInstance().dispatch(1, req, GaeaMain.getAppContext());
			// After each request, this view is registered as the preview helper's owner.
			FilePreviewHelper fileHelper = FilePreviewHelper.getInstance();
			fileHelper.owner = this;
			Log2.logInfo("Dev$$@@@@@ === sendHttpRequest" );
		}
	}
	
	/**
	 * draw Navigation Item
	 * @param painter
	 * @param damageRect
	 */
	public void drawNavigation(Painter painter, Rect2 damageRect) {
		// A single page draws nothing unless switchFlag is "1"; a null switchFlag does not
		// suppress drawing.
		if ((this.pageCount == 1) && (switchFlag != null) && (!switchFlag.equalsIgnoreCase("1"))) {

			return;
		}
		
		// The bar is only drawn while popupOpen is true.
		if (popupOpen) {
			drawDrawable(painter, backgroundImage, pagerBounds);
			
			for (int i=0; i<navItems.size(); i++) {
				TabBarStyle item = (TabBarStyle)navItems.get(i);
				
				if (item.focusBackground!=null) {
					drawDrawable(painter, item.focusBackground, item.bounds);
				}
				
				// the page indicator shows "current/count"
				if (item.visible && this.currentPage!=-1 && this.pageCount!=-1) {
					// Example: currentPage 3 with pageCount 12 draws "3/12" in the indicator item.
					StringBuffer sb = new StringBuffer();
					sb.append(currentPage).append('/').append(pageCount);
					
					TextSize size = ThemeManager.instance.obtainFontSpec(8, AppUtils.scaledFontSize(1.0, isFormMode()));
					painter.drawText(sb.toString(), Colors.defaultColor, item.bounds, 50, 50, size, -1);
				}
			}
		}
	}

	/**
	 * the view on paint
	 * 
	 * @param g
	 *            the painter
	 * @param offset
	 *            offset
	 * @param context
	 * 			   current activity
	 * @param settings
	 */
	@Override
	public void onDraw(Painter g, Rect2 offset,
			Context context, SettingsHolder settings) {
		// lay out the items on the first paint
		if (!focusable) {
			// On the first paint, focusable is still false, so layout runs here once; setting
			// focusable afterwards keeps it from repeating.
			menuOffset.copyFrom(offset);
			layoutItems();
			focusable = true;
		}
		
		FilePreviewHelper fileHelper = FilePreviewHelper.getInstance();
		// The view registers itself again as the preview helper's owner on every paint.
		fileHelper.owner = this;
		
		if (this.paintState != null) {
			// Clears the items recorded by the previous paint before the superclass draws.
			this.paintState.count = 0;
			this.paintState.items.clear();
		}
		
		// The navigation and popup are drawn after the superclass, so they land on top.
		super.onDraw(g, offset, context, settings);

		// draw Navigation Item
		drawNavigation(g, offset);
		
		// draw popup Item
		drawPopupItems(g, offset);
	}

	public void onPageChanged(String url, String extra,String extra1,String extra2) {
		// extra1 must be a decimal integer, or parseInt throws. Only a change reporting the
		// current page acts: it prefetches the neighbouring pages. Example: currentPage 4 of 10
		// requests 3 and 5; on page 1, only page 2 is requested.
		int n = Integer.parseInt(extra1);
		if (n == this.currentPage) {

			n = currentPage-1;
			
			if(n>=1 && n<=pageCount) {
				sendPageRequest(n, "0", false);
			}
			
			n = currentPage+1;
			if(n>=1 && n<=pageCount) {
				sendPageRequest(n, "0", false);
			}
			// The new url is stored before the change notice goes out.
			this.url = url;
			notifyPageChange();
		}
	}
	
	/**
	 * mouse/touch events
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage event) {
		// Every path returns true, so the event counts as handled even when it is ignored.
		if (this.isInTopLevelNavigation()) {
			return true;
		}
		// out of bound, do nothing
		if (this.isOutOfBounds(event.x, event.y)) {
			return true;
		}
		
		// Nav item borders are reset before the touch is handled.
		resetItemStates();

		int x = event.x;
		int y = event.y;

		// Pager taps go to the buttons. With the popup open, taps in the bar hit popup items and
		// taps anywhere else close it; with it closed, any other tap opens it.
		if (pagerBounds!= null && pagerBounds.contains(x, y)) {
			handleTouchAt(x, y);
		} else if(popupOpen){
			if (barBounds!=null && barBounds.contains(x, y)) {
				handlePopupTouch(x, y);
			} else {
				popupOpen = false;
			}
		} else {
			popupOpen = true;
		}
		
		if(this.popupItems!=null)
		{
			for (int i=0; i<this.popupItems.size(); i++) {
				TabBarStyle item = (TabBarStyle)popupItems.get(i);
				item.borderWidth = 6;
			}		
		}
		
		// A change notice follows every touch that gets this far.
		notifyPageChange();
		
		return true;
	}

	/**
	 * mouse move events
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean onCanvas(CanvasMessage event) {
		// Move events are reported as handled and have no other effect.
		boolean bHandled = true;
		
		return bHandled;
	}

	/**
	 * event consume
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean handleEvent(BaseEvent event, Context context) {
		int n = -1;
		switch (event.getEventType()) {
		// The list index counts from 0, so index 2 selects page 3; an index past pageCount is
		// ignored. The method returns false in every case.
		case 16:
			ListMessage cme = (ListMessage) event;
			n = cme.index + 1;
			if (n <= this.pageCount) {
				this.currentPage = n;
				sendPageRequest(n, "0", false);
			}
			break;
		default:
		}
		return false;
	}

	@Override
	public void release() {
		// Each item is reset and non-empty lists are dropped; an empty list is kept.
		if(navItems!=null)
		{
			if(navItems.size()>0)
			{
				Iterator<TabBarStyle> it = navItems.iterator();
				while(it.hasNext()) {
					TabBarStyle element = it.next();
					if(element != null) {
						element.reset();
					}
				}
					
				navItems.clear();
				navItems = null;
			}
		}
		
		if(popupItems!=null)
		{
			if(popupItems.size()>0)
			{
				Iterator<TabBarStyle> it = popupItems.iterator();
				while(it.hasNext()) {
					TabBarStyle element = it.next();
					if(element != null) {
						element.reset();
					}
				}
				
				popupItems.clear();
				popupItems = null;
			}
		}

		backgroundImage=null;
		imgPageFlipClose=null;
		imgClosePage=null;
		
		pagerBounds = null;
		barBounds = null;
	
		scratchPoint = null;
	}

	public void resetItemStates() {
		// Sets every nav item's borderWidth to 6; navItems must still be non-null.
		for (int i=0; i<this.navItems.size(); i++) {
			TabBarStyle item = (TabBarStyle)navItems.get(i);
			item.borderWidth = 6;
		}
	}
}
