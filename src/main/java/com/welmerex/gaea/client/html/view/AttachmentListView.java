/*
 * Shows an attachment element as a header bar above a column of file rows, and turns taps on rows
 * into script events or popup menus. The constructor sets defaults, takes colours and icons from a
 * matching ViewNode in initImages, then reads the element's attributes and its item children in
 * loadItems. onLayout measures every row and totals the height that resolveIntValue reports.
 * onDraw applies stylesheet values on its first call, then draws the header and the rows. onCanvas
 * marks the row under the touch as pressed and sets focusFlag; onCanvasUpdate acts only when that
 * flag is set, toggling expansion from the header or passing the hit row to onItemClick; onSize2
 * clears the pressed state. menuOffset is copied from the draw rectangle and added to every touch
 * coordinate, so touches compare against the same bounds stored during drawing.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.util.ArrayList;

public class AttachmentListView extends ViewElement
{
	// tools
	private String buildActionUrl(AttachmentItem item, String function, boolean isEncode) {
		HtmlPage doc = getDocument();
		StringBuffer buf = new StringBuffer();
		// "signpreview" is sent under the "signature" function name; the extra trailing "true"
		// field added at the end is the only thing that sets it apart.
		if (function.equals("signpreview")) {
			buf.append("script:").append("signature").append('.');
		} else {
			buf.append("script:").append(function).append('.');
		}
		buf.append(doc.appId).append(".@%#*");
		buf.append(doc.charset).append(".@%#*");
		buf.append(doc.pushIdentifier).append(".@%#*");		
		if(isEncode){
			buf.append(AppUtils.encodeUrl(item.url));
		}else{
			buf.append(item.url);
		}	
		buf.append(".@%#*");		
		// Resolves linkUrl against this element before it goes into the command, so a relative
		// link is sent in resolved form.
		String url = resolveUrl(item.linkUrl);
		if(isEncode){
			buf.append(AppUtils.encodeUrl(url)).append(".@%#*");
		}else{
			buf.append(url).append(".@%#*");
		}
		buf.append(doc.channelId);
		if (function.equals("signpreview")) {
			buf.append(".@%#*").append("true");
		}
		return buf.toString();
	}
	/**
	 * Wraps the menuitem fragment in a full page: a hidden title, a transparent header holding a
	 * localized "please select" title bar, and a transparent body with no margin or padding.
	 * onItemClick sends the returned string as the popup content.
	 */
	private String wrapMenuHtml(StringBuffer buf){
		//包装成Html 文件
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<head><title show=\"false\" /></head>\r\n");
		//add title template
		sb.append("<header style=\"background-color:transparent;border-size:0;border-radius:0;border-color:transparent\">\r\n");
		sb.append("<poppagetitlebar>").append(
				ThemeManager.localizeText("exmobi_pleaseselect",GaeaMain.getAppContext())).append("</poppagetitlebar>");
		sb.append("</header>\r\n");
		
		sb.append("<body style=\"background-color:transparent;margin:0;padding:0\" >\r\n").append(buf).append("</body>");
		sb.append("</html>");

		return sb.toString();
	}
	/**
	 * Every field that initImages or loadItems reads or writes is created first. In particular,
	 * iconBounds must exist before initImages sets its x and y, or that call would fail on null.
	 * loadItems runs last because it may override visibleCount and alwaysExpanded.
	 */
	public AttachmentListView(HtmlElement node)
	{
		super(node);
		pointPosition = new Point3(-1, -1); 
		
		// A default of 3 visible rows; loadItems replaces it with the element's own value and then
		// clamps it to the item count.
		visibleCount = 3;
		selectedIndex = 0;
		collapsible = false;
		expanded = false;
		alwaysExpanded = false;
		toggleArea = new Rect2();
		toggleRect = new Rect2();
		menuOffset = new Rect2();
		viewBounds = new Rect2();
		headerRect = new Rect2();
		footerRect = new Rect2();
		itemIconSpec = new IconState();
		flags |= 1;
        // The default text size is a scaled base font; a ViewNode in initImages or the stylesheet
        // in applyStyle5 may replace it.
        textSize = AppUtils.scaledFontSize(1.0, isFormMode());
        textColor5 = ThemeManager.colorDarkGray;
        margin = AppUtils.dp(10);
        gap = AppUtils.dp(8);
        spacing = AppUtils.dp(3);
        itemHeight = AppUtils.dp(48);
        iconBounds = new Point3();
        innerPadding = AppUtils.dp(4);
        
		initImages();
		loadItems();
	}

	private void drawHeader(Painter p, Rect2 rect, Context context) {
		// When alwaysExpanded is set, no header is drawn. This matches onLayout, which reserves
		// a title height of 0 in that case.
		if (alwaysExpanded) return;
		Rect2 bounds = new Rect2(rect);
		// The header is at least AppUtils.dp(40) tall and grows when the style's text size is
		// larger.
		bounds.height = Math.max(AppUtils.dp(40), textStyle.textSize);
		int bgColor = headerColor;
		//draw background image
		if (backgroundImage != null) {
			p.drawDrawable(backgroundImage, p.getCanvas(), bounds, this);
		} else {
			// The background image takes priority; the solid header colour is used only when no
			// background image was loaded in applyStyle5.
			p.fillRoundRect(bounds, marginTop, 0, bgColor, Painter.RADIUS_SMALL, Paint.Style.FILL);
		}
		
		
		// The file icon is a 24-unit square placed 8 units in from the left and centred
		// vertically. Taking AppUtils.dp(n) as n, a 40-unit header gives a y offset of (40 - 24) /
		// 2 = 8; Math.max pins it to the top if the header were ever shorter than the icon.
		Rect2 itemIconBounds = new Rect2(bounds);
		itemIconBounds.x += AppUtils.dp(8);
		itemIconBounds.width = AppUtils.dp(24);
		itemIconBounds.height = itemIconBounds.width;
		itemIconBounds.y += Math.max((bounds.height - itemIconBounds.height) / 2, 0);
		if (itemIcon != null) {
			p.drawDrawable(itemIcon, p.getCanvas(), itemIconBounds, this);
		}		
		
		if (titleSpec.drawable != null) {
			p.drawDrawable(titleSpec.drawable, p.getCanvas(), bounds, this);//draw title image
		}

		// toggleArea covers the whole header and is the tap target used by onCanvasUpdate.
		// toggleRect is only the 24-unit square for the toggle icon, placed 16 units in from the
		// right edge.
		toggleRect.copyFrom(bounds);
		toggleArea.copyFrom(bounds);
		toggleRect.width = AppUtils.dp(24);
		toggleRect.height = toggleRect.width;
		toggleRect.x = bounds.x + bounds.width - AppUtils.dp(16) - toggleRect.width;
		toggleRect.y = bounds.y + Math.max((bounds.height - toggleRect.height) / 2, 0);
		// A toggle icon is drawn only when there are more items than visibleCount. The expanded
		// state shows expandIcon and the collapsed state shows collapseIcon; neither is drawn if
		// its drawable is null.
		if (expanded && items.size() > visibleCount && expandIcon != null) {
			p.drawDrawable(this.expandIcon, p.getCanvas(), toggleRect, this);
		} else if (items.size() > visibleCount && collapseIcon != null){
			p.drawDrawable(this.collapseIcon, p.getCanvas(), toggleRect, this);
		}		
		
		// The title area starts after a 16-unit inset plus the icon width, which is 40 units from
		// the left. Its height is also read by drawItems to place the first row under the header.
		headerRect.height = bounds.height;
		headerRect.width = bounds.width - AppUtils.dp(40);
		headerRect.x = bounds.x + AppUtils.dp(16) + itemIconBounds.width;
		headerRect.y = bounds.y;
		// title is never null here because loadItems defaults it to an empty string.
		if (title.length() > 0) {
			int color = this.titleColor;
			p.drawText(title, color, headerRect, 
					0, 50,this.textStyle, -1);
		}
	}

	private void drawItems(Painter p, Rect2 rect, Context context) {
		// While collapsed, only the first visibleCount rows are drawn. For example, with 5 items
		// and visibleCount 3, rows 0 to 2 are painted until the header is tapped.
		int displayItems = items.size();
		if (!expanded && displayItems > visibleCount) {
			displayItems = visibleCount;
		}
		
		// Moves below the header band so that footerRect is sized from the header height less two
		// inner paddings and centred vertically in the next band.
		rect.y += rect.height;
		
		footerRect.height = rect.height - innerPadding * 2;
		footerRect.width = footerRect.height;
		footerRect.y = rect.y + (rect.height - footerRect.height) / 2;
		footerRect.x = rect.x + innerPadding * 2;
		
		// Rows are placed from menuOffset, the draw rectangle that onDraw saved, offset by the
		// header height. This keeps item.bounds in the same coordinates that the touch handlers
		// rebuild by adding menuOffset.
		rect.x = menuOffset.x;
		rect.y = menuOffset.y + headerRect.height ;
		rect.width = menuOffset.width;
		
		int itemPadding = innerPadding;
		// Row text starts two inner paddings plus the icon column width from the row's left edge.
		int gapX = itemPadding * 2 + iconBounds.x;
		
		int borderSize = AppUtils.dp(1);
		
		// Uses the same formula as tmpWidth in onLayout, so text is laid out in the width it was
		// measured at. With a 360-unit rect and a 36-unit icon column, this gives 360 - 32 - 36 =
		// 292.
		int viewWidth = rect.width - AppUtils.dp(32) - iconBounds.x;
		

		// A disabled or hidden list draws its separators in silver instead of the configured line
		// colour.
		int borderColor = disabled || hidden ? ThemeManager.colorSilver : lineColor;
		for (int i = 0; i < displayItems; i++)
		{
			int bgColor;
			
			AttachmentItem item = (AttachmentItem) items.get(i);
			
			// Each row keeps the height measured in onLayout. item.layout places the icon and
			// text inside that height.
			rect.height = item.bounds.height; 
			item.layout(rect, this, iconBounds, innerPadding, gapX, viewWidth);
						
			// The pressed state wins. Otherwise a scrolling list, or one that is enabled and
			// shown, uses the normal colour, and every other case falls back to gray.
			if (item.pressed)
			{
				bgColor = selectedColor;
			}
			else if (scrolling || (!disabled && !hidden))
			{
				bgColor = normalColor;
			}
			else
			{
				bgColor = ThemeManager.colorGray;
			}
				
			//绘制底部分割线
			if(i == displayItems - 1){
				int lineX1 = item.bounds.x;
				int lineX2 = item.bounds.x + item.bounds.width;
				int lineY = item.bounds.y + item.bounds.height;
				p.drawLine(lineX1, lineY, lineX2, lineY, borderColor, borderSize);
				p.fillRoundRect(item.bounds, marginTop, 0, bgColor, Painter.RADIUS_LARGE, Paint.Style.FILL);
				if(focusBackground != null){
					p.drawDrawable(focusBackground, p.getCanvas(), item.bounds, this);
				}
			}else{
				p.drawRect(item.bounds, bgColor, 0, -1.0, Paint.Style.FILL);
				if(pressedBackground != null){
					p.drawDrawable(pressedBackground, p.getCanvas(), item.bounds, this);
				}				
				int lineX1 = item.bounds.x;
				int lineX2 = item.bounds.x + item.bounds.width;
				int lineY = item.bounds.y + item.bounds.height;
				p.drawLine(lineX1, lineY, lineX2, lineY, borderColor, borderSize);
			}
			
			// Pressed rows are overlaid with the footer spec image; rows that are not pressed use
			// the item spec image.
			if (item.pressed)
			{
				if (footerSpec.drawable != null)
					p.drawDrawable(footerSpec.drawable, p.getCanvas(), item.bounds, this);
			}
			else if (itemSpec.drawable != null)
				p.drawDrawable(itemSpec.drawable, p.getCanvas(), item.bounds, this);// item圆角背景
			
			// Placeholder rows keep their background but get no icon and no text.
			if (!item.placeholder)
			{
				if (item.icon != null){
					p.drawDrawable(item.icon, p.getCanvas(),item.iconRect, this);
				}
				int color;
				// Text turns silver when the list is disabled or hidden, unless it is scrolling,
				// which mirrors the background rule above.
				if (!scrolling && (disabled || hidden))
				{
					color = ThemeManager.colorSilver;
				}
				else
				{
					color = textColor5;
				}
				
				// The item's url attribute is the visible label of the row; onLayout measured the
				// row height from this same string.
				p.drawText(item.url, color, item.textRect, 
							0, 50,this.textStyle, -1, null);				
			}

			// The step is row height plus 1dp, the same separator height onLayout adds per
			// item.
			rect.y += rect.height + AppUtils.dp(1);
		}
	}
	
	// methods
	private void loadItems() {
		// Reads the element's settings through numeric attribute keys, with a default for each one
		// that is missing.
		AttributeMap attrs = getAttrs();
		groupKey = attrs.getString(228, "");
		name = attrs.getString(200, "");
		title = attrs.getString(233, "");
		disabled = attrs.getBoolean(222, false);
		hidden = attrs.getBoolean(215, false);
		alwaysExpanded = attrs.getBoolean(646, false);
		scrolling = attrs.getBoolean(767, false);
		visibleCount = attrs.getInt(205, 3);
		// A visible count of zero or less is treated as missing and reset to 3.
		if (visibleCount < 1) visibleCount = 3;
		// The flag is true only when the attribute text equals "true", ignoring case; any other
		// value, including a missing one, leaves the extra menu entry off.
		commendEnabled=attrs.getString(772, "false").equalsIgnoreCase("true")?true:false;
		int itemCount = elementSource.getChildCount();
		for (int i = 0; i < itemCount; i++) {	
			HtmlElement itemNode = this.elementSource.getChild(i);
			// Only child elements tagged "item", compared without regard to case, become rows;
			// other children and untagged nodes are skipped.
			if (itemNode.tagName == null || !"item".equalsIgnoreCase(itemNode.tagName))
				continue;
			AttachmentItem item = new AttachmentItem();
			AttributeMap itemAttrs = itemNode.getAttributes();
			item.placeholder = false;
			item.group = itemAttrs.getString(228, "");
			item.name = itemAttrs.getString(200, "");
			item.url = itemAttrs.getString(251, "").trim();
			item.linkUrl = itemAttrs.getString(216, "");
			// The link is resolved once when it is loaded; buildActionUrl resolves it again before
			// sending it.
			item.linkUrl = resolveUrl(item.linkUrl);
			item.action = itemAttrs.getString(385, "");
			// The method attribute defaults to "get". The post flag below compares the same key
			// against "post", ignoring case.
			item.method = itemAttrs.getString(224, "get");
			item.extension = itemAttrs.getString(386, "");
			item.extension = item.extension.toLowerCase();
			// If no extension attribute is given, the extension is taken as the text after the
			// last dot in the url, in lower case. For example, "report.PDF" gives "pdf". A dot at
			// index 0, as in ".cfg", or a trailing dot, as in "file.", gives no extension.
			if(item.extension.length()==0){
				int extIndex = item.url.lastIndexOf('.');
				if(extIndex>0&&extIndex<item.url.length()-1){
					item.extension = item.url.substring(extIndex+1).toLowerCase();	
				}
			}
			// Whether the file can be previewed depends only on the extension, as decided by
			// AppUtils.isPreviewable.
			item.previewable = AppUtils.isPreviewable(item.extension);
			item.post = itemAttrs.getString(224, "").equalsIgnoreCase("post");
			item.style = itemAttrs.getString(238, "");
			items.add(item);
		}
		
		for (int i = 0, n = 1 - itemCount; i < n; i++) {
			AttachmentItem item = new AttachmentItem();
			item.placeholder = true;
			item.url = "";
			item.linkUrl = "";
			item.action = "0000";
			item.extension = "";
			item.previewable = false;
			item.post = false;
		} 
		// The count is clamped to the number of rows. Otherwise the list becomes collapsible: with
		// 2 items and a count of 3 it drops to 2, but with 3 or more items the count stays and the
		// toggle applies.
		if (visibleCount > items.size()) visibleCount = items.size();
		else collapsible = true;

		// An always-expanded list shows every row; onLayout also forces expanded to true and
		// removes the header height in this case.
		if (alwaysExpanded)
			visibleCount = items.size();
	}
	
	private void initImages()
	{
		// Built-in colours come first; each ViewNode getter receives the current value as its
		// fallback, so only the settings the node defines replace them.
		headerColor = ThemeManager.colorCharcoal;
		titleColor = ThemeManager.colorWhite;

		lineColor = ThemeManager.colorPaleGray;
		normalColor = ThemeManager.colorLightGray;
		selectedColor = ThemeManager.colorOrange;
		// The icon column is a square AppUtils.dp(36) wide; drawItems and onLayout subtract its x
		// from the text width.
		iconBounds.x = AppUtils.dp(36);
		iconBounds.y = iconBounds.x;
		HtmlPage doc = getDocument();
		int viewId = ViewManager.getInstance().getViewId(this);
		String viewName = getAttrs().getString(203, "");
		// The node is looked up by this view's id, the document's app id and the element's view
		// name. When no node matches, the defaults stay and the three specs remain null until
		// applyStyle5 creates them on the first draw.
		ViewNode viewNode = ViewManager.getInstance().findNode(viewId, doc.appId,viewName);
		if(viewNode != null){
			lineColor = viewNode.attributes.getLineColor(lineColor, false);
			headerColor = viewNode.attributes.getTitleBackgroundColor(headerColor, true);
			titleColor = viewNode.attributes.getTitleColor(titleColor, true);
			normalColor = viewNode.attributes.getBackgroundColor(normalColor, true);
			selectedColor = viewNode.attributes.getSelectedColor(selectedColor, true);
			textSize = viewNode.attributes.getFontSize(textSize, isFormMode());
			textColor5 = viewNode.attributes.getTextColor(textColor5, false);
			
			marginTop = viewNode.attributes.getMarginTop(AppUtils.dp(4));
			//load background image url
			backgroundUrl = viewNode.attributes.getBackgroundImage("");
			//load icon image url
			pressedIconUrl = viewNode.attributes.getPressedIconUrl("");
			collapseIconUrl = viewNode.attributes.getCollapseIconUrl();

			String titleSpecStr = viewNode.attributes.getTitleSpec();
			//load List title style
			titleSpec = new IconState();
			AppUtils.loadIcon(titleSpecStr, titleSpec, this, SystemImage.SYSTEM_COMMON_OVERLAY);
			
			String itemSpecStr = viewNode.attributes.getItemSpec();
			itemSpec = new IconState();
			AppUtils.loadIcon(itemSpecStr, itemSpec, this, null);
					
			String footerSpecStr = viewNode .attributes.getFooterSpec();
			footerSpec = new IconState();
			AppUtils.loadIcon(footerSpecStr, footerSpec, this, null);
			
			//load default image
			expandIcon = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_FILESET_EXPAND, HtmlPage.getGlobalCounter());
			collapseIcon = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_FILESET_COLLAPSE, HtmlPage.getGlobalCounter());
			itemIcon = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_IMAGE_FILESET_ICON, HtmlPage.getGlobalCounter());
			String titleIconUrl = viewNode.attributes.getItemIconUrl();
			if(titleIconUrl.length()>0){
				titleIconUrl = resolveUrl(titleIconUrl);					
				Drawable drawable = SystemImageCache.getInstance().getCustomImage2(titleIconUrl, HtmlPage.getGlobalCounter());
				if (null != drawable){
					itemIcon = drawable;
				}
			}
			
			String pressedImage = viewNode.attributes.getCollapseIconUrl2();
			if(pressedImage.length()>0){
				pressedImage = resolveUrl(pressedImage);					
				Drawable drawable = SystemImageCache.getInstance().getCustomImage2(pressedImage, HtmlPage.getGlobalCounter());
				if (null != drawable){
					collapseIcon = drawable;
				}
			}
			
			String expandImageUrl = viewNode.attributes.getExpandIconUrl();
			if(expandImageUrl.length()>0){
				expandImageUrl = resolveUrl(expandImageUrl);					
				Drawable drawable = SystemImageCache.getInstance().getCustomImage2(expandImageUrl, HtmlPage.getGlobalCounter());
				if (null != drawable){
					expandIcon = drawable;
				}
			}
		}
	}

	private void applyStyle5()
	{
		// Runs once, from the first onDraw. Stylesheet values override the ViewNode or default
		// values, and each current value is passed as the fallback.
		lineColor = styleSheet.getLineColor(lineColor, false);
		headerColor = styleSheet.getTitleBackgroundColor(headerColor, true);
		titleColor = styleSheet.getTitleColor(titleColor, true);
		
		normalColor = styleSheet.getBackgroundColor(normalColor, true);
		selectedColor = styleSheet.getSelectedColor(selectedColor, true);

		backgroundColor = styleSheet.getBackgroundColor(0, true); 
		marginTop = styleSheet.getMarginTop(AppUtils.dp(4));
		
		textSize = styleSheet.getFontSize(textSize, isFormMode());
		textColor5 = styleSheet.getTextColor(textColor5, false);
		
		// Each image url is loaded only when it is non-empty. The collapse icon url supplies
		// focusBackground, which sits behind the last row, and the pressed icon url supplies
		// pressedBackground, which sits behind the other rows.
		backgroundUrl = styleSheet.getBackgroundImage("");
		if(backgroundUrl != null && backgroundUrl.length()>0){
			backgroundImage = SystemImageCache.getInstance().getCustomImage2(backgroundUrl, HtmlPage.getGlobalCounter());
		}
		collapseIconUrl = styleSheet.getCollapseIconUrl();
		if(collapseIconUrl != null && collapseIconUrl.length()>0){
			focusBackground= SystemImageCache.getInstance().getCustomImage2(collapseIconUrl, HtmlPage.getGlobalCounter());
		}
		pressedIconUrl = styleSheet.getPressedIconUrl("");	
		if(pressedIconUrl != null && pressedIconUrl.length()>0){
			pressedBackground = SystemImageCache.getInstance().getCustomImage2(pressedIconUrl, HtmlPage.getGlobalCounter());
		}
		
		SystemImageCache cacheHolder = GaeaMain.screenHolder;
		String titleSpecStr =styleSheet.getTitleSpec();
		// A spec is created here when initImages found no ViewNode, so drawHeader and drawItems
		// can read its drawable field without a null check.
		if (titleSpec == null)
			titleSpec = new IconState();
		AppUtils.loadIcon(titleSpecStr, titleSpec, this, SystemImage.SYSTEM_COMMON_OVERLAY);
		// The system image is used when no image is named. Otherwise the path is used, unless
		// the spec is none.
		if (titleSpec.isSystem)
			titleSpec.drawable = cacheHolder.getSystemImage(titleSpec.systemPath, HtmlPage.getGlobalCounter());
		else if (!titleSpec.isNone)
			titleSpec.drawable = cacheHolder.getCustomImage2(titleSpec.path, HtmlPage.getGlobalCounter());
		
		String itemSpecStr = styleSheet.getItemSpec();
		if (itemSpec == null)
			itemSpec = new IconState();
		AppUtils.loadIcon(itemSpecStr, itemSpec, this, null);
		// A system spec needs a system path before it is looked up. A spec marked none keeps
		// whatever drawable it already had.
		if (itemSpec.isSystem && itemSpec.systemPath != null)
			itemSpec.drawable = cacheHolder.getSystemImage(itemSpec.systemPath, HtmlPage.getGlobalCounter());
		else if (!itemSpec.isNone)
			itemSpec.drawable = cacheHolder.getCustomImage2(itemSpec.path, HtmlPage.getGlobalCounter());
		
		String footerSpecStr = styleSheet.getFooterSpec();
		if (footerSpec == null)
			footerSpec = new IconState();
		AppUtils.loadIcon(footerSpecStr, footerSpec, this, null);
		if (footerSpec.isSystem && footerSpec.systemPath != null)
			footerSpec.drawable = cacheHolder.getSystemImage(footerSpec.systemPath, HtmlPage.getGlobalCounter());
		else if (!footerSpec.isNone)
			footerSpec.drawable = cacheHolder.getCustomImage2(footerSpec.path, HtmlPage.getGlobalCounter());
	
	}
	
	@Override
	public void onAttach() {
		super.onAttach();
	}
	
	/**
	 * Type 0 returns the width and type 1 the height, both computed in onLayout. Other types
	 * report 0.
	 */
	@Override
	public int resolveIntValue(int layoutType, Context context) {
		switch (layoutType)
		{
		case 0:
			return leftOffset;
		case 1:
			return fixedHeight;
		}
		
		return 0;
	}
	
	@Override
	public void onLayout(int width, int refHeight, int direction, int refWidth, Context context) {
		
		// The font combines the stylesheet's style and weight bits with its size, using textSize
		// as the fallback; both drawing methods and the measurement below depend on this value.
		textStyle = ThemeManager.instance.obtainFontSpec(
				this.styleSheet.getFontStyle() | this.styleSheet.getFontWeight(8), 
				this.styleSheet.getFontSize(textSize, isFormMode())
				);
		int titleH;
		// An always-expanded list has no header, so it reserves no title height and is forced
		// open.
		if(alwaysExpanded){
			expanded = true;
			titleH = 0;
		}else{
			titleH = Math.max(AppUtils.dp(40), AppUtils.getTextHeight(textStyle));
		}
		
		// The count of rows that contribute to the reported height: all rows when expanded,
		// otherwise visibleCount.
		int itemLast = expanded ? items.size() : visibleCount;
		int tmpWidth = width - AppUtils.dp(32) - iconBounds.x;
		
		// A width narrower than the margins and icon column would give a negative text width, so
		// it is floored at zero.
		if (tmpWidth < 0)
			tmpWidth = 0;
		
		Painter p = GaeaMain.getDrawer();
		int minHeight = AppUtils.dp(48);
		int itemCount = items.size();
		// Every item is measured, including rows hidden while collapsed, so bounds and icons are
		// ready when the list is expanded.
		for(int i=0;i<itemCount;i++ )
		{
			AttachmentItem item = (AttachmentItem) this.items.get(i);

			item.textRect.width = tmpWidth;
			item.titleRect.width = tmpWidth; 
			item.titleRect.height = 0;

			item.bounds.width = width; 
			int bodyH = p.measureText(textStyle, 
					item.url, item.textRect.width, -1, null);
			item.textRect.height = bodyH;
			// A row is at least AppUtils.dp(48) tall and grows to fit wrapped text.
			item.bounds.height = Math.max(minHeight, bodyH); 
			// The icon square is itemHeight less spacing on both sides; taking AppUtils.dp(n) as
			// n, that is 48 - 3 * 2 = 42.
			item.iconRect.height = itemHeight - spacing * 2;
			item.iconRect.width = item.iconRect.height; 
		
			String viewName = getAttrs().getString(203, "");
			// A file icon url configured for the extension wins and is loaded through the shared
			// itemIconSpec, which is reused for every item. If that url is non-empty but yields no
			// path, item.icon keeps its previous value. With no url, the platform file icon for
			// the extension is used.
			String iconUrl = ViewManager.getInstance().getFileIconUrl(
					item.extension, getElementType(), getPageName(), viewName, this);
			if(iconUrl != null && iconUrl.length()>0){
				SystemImageCache cacheHolder = GaeaMain.screenHolder;
				AppUtils.loadIcon(iconUrl, itemIconSpec, this, null);
				if(itemIconSpec.path != null && itemIconSpec.path.length()>0){
					item.icon = cacheHolder.getCustomImage2(
						itemIconSpec.path, HtmlPage.getGlobalCounter());
				}
			}else{
				item.icon = AppUtils.getFileIcon(context, item.extension);
			}					
		}

		// The reported width comes from the stylesheet, measured against the screen width; a
		// result of zero or less falls back to the default width.
		leftOffset = styleSheet.getWidth(GlobalConfig.getInstance().
				getScreenWidth(), -1);
		if(leftOffset <= 0) leftOffset = AppUtils.getDefaultWidth();		
		// The reported height is the sum of the counted row heights, plus AppUtils.dp(1) for every
		// item in the list, plus the title height. For example, 3 counted rows of 48 with 5 items
		// and a 40 title give 144 + 5 + 40 = 189.
		fixedHeight = 0;
		for(int i=0;i<itemLast;i++)
		{
			AttachmentItem item = (AttachmentItem) this.items.get(i);
			fixedHeight += item.bounds.height;
		}	
								
		fixedHeight += AppUtils.dp(1) * itemCount + titleH;
	}
	
	public void onItemClick(int x, int y, int index, Context context)
	{
		// The index comes from onCanvasUpdate's hit test, so it is always within the list.
		AttachmentItem item = (AttachmentItem) this.items.get(index);

		if (item.placeholder)
			return;
		
		String action = item.action; 
		// Placeholders, empty actions and the code "000" do nothing.
		if (action == null || action.length() == 0 || action.equalsIgnoreCase("000"))
			return;
		HtmlPage doc = getDocument();

		// Codes "001", "010", "100", "0001" and "00001" each map to one function (openfile,
		// preview, download, signature, signpreview). They dispatch a script message as event 2 at
		// once, without showing a menu and without encoding the urls.
		if (action.equalsIgnoreCase("001")){
			String url = buildActionUrl(item, "openfile",false);
			ScriptMessage scriptMsg = new ScriptMessage();
			scriptMsg.name = url;
			scriptMsg.view = doc;
			EventDispatcher.getInstance().dispatch(2,scriptMsg, context);	
			return;
		}
		if (action.equalsIgnoreCase("010")){
			String url = buildActionUrl(item, "preview",false);
			ScriptMessage scriptMsg = new ScriptMessage();
			scriptMsg.name = url;
			scriptMsg.view = doc;
			EventDispatcher.getInstance().dispatch(2,scriptMsg, context);			
			return;
		}
		if (action.equalsIgnoreCase("100")){
			String url = buildActionUrl(item, "download",false);
			ScriptMessage scriptMsg = new ScriptMessage();
			scriptMsg.name = url;
			scriptMsg.view = doc;
			EventDispatcher.getInstance().dispatch(2,scriptMsg, context);		
			return;
		}
		
		if (action.equalsIgnoreCase("0001")){
			String url = buildActionUrl(item, "signature",false);
			ScriptMessage scriptMsg = new ScriptMessage();
			scriptMsg.name = url;
			scriptMsg.view = doc;
			// The signature actions also carry the item's style string as the message.
			scriptMsg.message = item.style;
			EventDispatcher.getInstance().dispatch(2,scriptMsg, context);			
			return;
		}
		
		if (action.equalsIgnoreCase("00001")){
			String url = buildActionUrl(item, "signpreview",false);
			ScriptMessage scriptMsg = new ScriptMessage();
			scriptMsg.name = url;
			scriptMsg.view = doc;
			scriptMsg.message = item.style;
			EventDispatcher.getInstance().dispatch(2,scriptMsg, context);			
			return;
		}

		String html;
		
		// Two-entry menus start at 2 and gain one for the optional extra entry. The three-entry
		// codes set 3 or 4 directly. The count sizes the popup in layoutPopup.
		int menuItemCount = 2;

		String commendText = ThemeManager.localizeText("exmobi_nativecategory_appcategory", context);

		
		// Each multi-entry code lists its functions in a fixed order: download, then preview, then
		// openfile, then signature or signpreview. Each onclick carries an encoded command string
		// so it fits inside the attribute quotes.
		if (action.equalsIgnoreCase("110"))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_down", context)).append("\" ");
			String url = buildActionUrl(item, "download",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_priview", context)).append("\" ");
			url = buildActionUrl(item, "preview",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			if(commendEnabled){	
				sb.append("<menuitem ");
				sb.append("caption=\"").append(commendText).append("\" ");
				url = buildActionUrl(item, "commend",true);
				sb.append("onclick=\"").append(url).append("\" ");
				sb.append("/>\r\n");
				menuItemCount ++;
			}
			html = wrapMenuHtml(sb);

		}
		else if (action.equalsIgnoreCase("101"))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_down", context)).append("\" ");
			String url = buildActionUrl(item, "download",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_openfile", context)).append("\" ");
			url = buildActionUrl(item, "openfile",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			if(commendEnabled){	
				sb.append("<menuitem ");
				sb.append("caption=\"").append(commendText).append("\" ");
				url = buildActionUrl(item, "commend",true);
				sb.append("onclick=\"").append(url).append("\" ");
				sb.append("/>\r\n");
				menuItemCount ++;
			}
			html = wrapMenuHtml(sb);

		}
		else if (action.equalsIgnoreCase("011"))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_priview", context)).append("\" ");
			String url = buildActionUrl(item, "preview",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_openfile", context)).append("\" ");
			url = buildActionUrl(item, "openfile",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			if(commendEnabled){
				sb.append("<menuitem ");
				sb.append("caption=\"").append(commendText).append("\" ");
				url = buildActionUrl(item, "commend",true);
				sb.append("onclick=\"").append(url).append("\" ");
				sb.append("/>\r\n");
				menuItemCount ++;
			}
			html = wrapMenuHtml(sb);

		}

		else if (action.equalsIgnoreCase("111"))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_down", context)).append("\" ");
			String url = buildActionUrl(item, "download",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_priview", context)).append("\" ");
			url = buildActionUrl(item, "preview",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_openfile", context)).append("\" ");
			url = buildActionUrl(item, "openfile",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			if(commendEnabled){	
				sb.append("<menuitem ");
				sb.append("caption=\"").append(commendText).append("\" ");
				url = buildActionUrl(item, "commend",true);
				sb.append("onclick=\"").append(url).append("\" ");
				sb.append("/>\r\n");
				menuItemCount = 4;
			}else{
				menuItemCount = 3;
			}
			html = wrapMenuHtml(sb);

		}
		else if (action.equalsIgnoreCase("0011"))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_openfile", context)).append("\" ");
			String url = buildActionUrl(item, "openfile",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_signature", context)).append("\" ");
			url = buildActionUrl(item, "signature",true);
			sb.append("onclick=\"").append(url).append("\" ");
			// The signature entries also pass the item style as a menu attribute, as the direct
			// signature dispatch does through its message.
			sb.append("style=\"").append(item.style).append("\" ");
			sb.append("/>\r\n");
			if(commendEnabled){	
				sb.append("<menuitem ");
				sb.append("caption=\"").append(commendText).append("\" ");
				url = buildActionUrl(item, "commend",true);
				sb.append("onclick=\"").append(url).append("\" ");
				sb.append("/>\r\n");
				menuItemCount ++;
			}
			html = wrapMenuHtml(sb);

		}
		else if (action.equalsIgnoreCase("1001"))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_down", context)).append("\" ");
			String url = buildActionUrl(item, "download",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_signature", context)).append("\" ");
			url = buildActionUrl(item, "signature",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("style=\"").append(item.style).append("\" ");
			sb.append("/>\r\n");
			if(commendEnabled){	
				sb.append("<menuitem ");
				sb.append("caption=\"").append(commendText).append("\" ");
				url = buildActionUrl(item, "commend",true);
				sb.append("onclick=\"").append(url).append("\" ");
				sb.append("/>\r\n");
				menuItemCount ++;
			}
			html = wrapMenuHtml(sb);

		}
		else if (action.equalsIgnoreCase("1011"))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_down", context)).append("\" ");
			String url = buildActionUrl(item, "download",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_openfile", context)).append("\" ");
			url = buildActionUrl(item, "openfile",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_signature", context)).append("\" ");
			url = buildActionUrl(item, "signature",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("style=\"").append(item.style).append("\" ");
			sb.append("/>\r\n");
			if(commendEnabled){	
				sb.append("<menuitem ");
				sb.append("caption=\"").append(commendText).append("\" ");
				url = buildActionUrl(item, "commend",true);
				sb.append("onclick=\"").append(url).append("\" ");
				sb.append("/>\r\n");
				menuItemCount = 4;
			}else{
				menuItemCount = 3;
			}
			html = wrapMenuHtml(sb);

		}
		else if (action.equalsIgnoreCase("00101"))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_openfile", context)).append("\" ");
			String url = buildActionUrl(item, "openfile",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_signpriview", context)).append("\" ");
			url = buildActionUrl(item, "signpreview",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("style=\"").append(item.style).append("\" ");
			sb.append("/>\r\n");
			if(commendEnabled){	
				sb.append("<menuitem ");
				sb.append("caption=\"").append(commendText).append("\" ");
				url = buildActionUrl(item, "commend",true);
				sb.append("onclick=\"").append(url).append("\" ");
				sb.append("/>\r\n");
				menuItemCount ++;
			}
			html = wrapMenuHtml(sb);

		}
		else if (action.equalsIgnoreCase("10001"))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_down", context)).append("\" ");
			String url = buildActionUrl(item, "download",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_signpriview", context)).append("\" ");
			url = buildActionUrl(item, "signpreview",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("style=\"").append(item.style).append("\" ");
			sb.append("/>\r\n");
			if(commendEnabled){	
				sb.append("<menuitem ");
				sb.append("caption=\"").append(commendText).append("\" ");
				url = buildActionUrl(item, "commend",true);
				sb.append("onclick=\"").append(url).append("\" ");
				sb.append("/>\r\n");
				menuItemCount ++;
			}
			html = wrapMenuHtml(sb);

		}
		else if (action.equalsIgnoreCase("10101"))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_down", context)).append("\" ");
			String url = buildActionUrl(item, "download",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_openfile", context)).append("\" ");
			url = buildActionUrl(item, "openfile",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("/>\r\n");
			
			sb.append("<menuitem ");
			sb.append("caption=\"").append(ThemeManager.localizeText("exmobi_res_msg_signpriview", context)).append("\" ");
			url = buildActionUrl(item, "signpreview",true);
			sb.append("onclick=\"").append(url).append("\" ");
			sb.append("style=\"").append(item.style).append("\" ");
			sb.append("/>\r\n");
			if(commendEnabled){	
				sb.append("<menuitem ");
				sb.append("caption=\"").append(commendText).append("\" ");
				url = buildActionUrl(item, "commend",true);
				sb.append("onclick=\"").append(url).append("\" ");
				sb.append("/>\r\n");
				menuItemCount = 4;
			}else{
				menuItemCount = 3;
			}
			html = wrapMenuHtml(sb);

		}
		else
		{
			// An unrecognised action code shows nothing.
			return;
		}

		// The popup is sent as event 0 on the app context: the wrapped page in name, the popup
		// geometry filled in by layoutPopup from the entry count, and this view in extra.
		ConfigMessage configMsg = new ConfigMessage();
		configMsg.name = html.toString();
		configMsg.changed = false;
		configMsg.type = 1;
		configMsg.checked = true;
		AppUtils.layoutPopup(configMsg.attributes, menuItemCount, -1, false, null, getDocument());
		configMsg.extra = this;
		configMsg.type = 1;
		configMsg.zIndex = 5;
		configMsg.offsetX = menuItemCount;
		EventDispatcher.getInstance().dispatch(0,configMsg, GaeaMain.getAppContext());
		
	}
	
	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder hotStyles) {
		
		// The current clip is intersected with the draw rect into viewBounds, and the canvas state
		// is saved, so everything drawn here stays inside this view. Both are restored at the end.
		Rect2 rc = painter.getClip();
		Rect2.intersectInto(rc, rect, viewBounds);

        int sc = painter.getCanvas().save();
        painter.clipTo(viewBounds, getDocument());

		// Must happen before drawing. drawItems places rows from menuOffset, and the touch
		// handlers add menuOffset to their coordinates to hit those rows.
		menuOffset.copyFrom(rect);
		
		// focusable serves as a one-time flag: the stylesheet is applied on the first draw only,
		// and later style changes are not read again here.
		if (!this.focusable) {
			applyStyle5();
			focusable = true;
		}
		
		// A copy is used because drawHeader reads the rect and drawItems moves and resizes it.
		Rect2 tmpRect = new Rect2(rect); 	
		drawHeader(painter, tmpRect, context);
		drawItems(painter, tmpRect, context);
		
		painter.restoreClip(rc, getDocument());
		
		painter.getCanvas().restoreToCount(sc);
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		// A disabled or hidden list still opens and closes from its header but never selects rows;
		// returning true marks the event as handled.
		if (disabled || hidden)
		{
			selectedFlag = false;
			focusFlag = false;
			
			if (toggleArea.contains(msg.x + menuOffset.x, msg.y + menuOffset.y))
			{
				expanded = !expanded;//取反操作
				getDocument().isPaused = true;
				ViewState state = new ViewState();
				state.visible = true;
				state.focused = true;
				handleViewState(state);
				collapsible = true;
	
				notifyPageChange();
			}
			return true;
		}
		
		
		// Pressed highlights from onCanvas are cleared before any further check, so every path
		// leaves no row highlighted.
		int count = items.size();
		for (int i = 0; i < count; i++)
		{
			AttachmentItem item = (AttachmentItem) items.get(i);
			item.pressed = false;
		}
		
		// Nothing else happens unless onCanvas set focusFlag for this touch; the flag is then
		// cleared so a repeated event is ignored.
		if (!focusFlag)
			return true;
		
		selectedFlag = false;
		focusFlag = false;

		if(isInTopLevelNavigation()){
			return false;
		}
		
		if (isOutOfBounds(msg.x, msg.y))
			return false;

		// A header tap flips expanded, pauses the document and sends a visible, focused view
		// state. Rows are not hit-tested in this case.
		if (toggleArea.contains(msg.x + menuOffset.x, msg.y + menuOffset.y))
		{
			expanded = !expanded;//取反操作
			getDocument().isPaused = true;
			ViewState state = new ViewState();
			state.visible = true;
			state.focused = true;
			handleViewState(state);
			collapsible = true;
		}
		else
		{
			collapsible = false;
			
			for (int i = 0, n = items.size(); i < n; i++)
			{
				AttachmentItem item = (AttachmentItem) items.get(i);
				
				// The first row containing the point becomes selected. A row with a non-empty
				// action goes to onItemClick and returns without redrawing; a row with no action
				// just stops the search.
				if (item.bounds.contains(msg.x + menuOffset.x, msg.y + menuOffset.y))
				{
					selectedIndex = i;
					if(getSelectedItem().action.length()>0){
						onItemClick(msg.x + menuOffset.x, msg.y + menuOffset.y, selectedIndex,GaeaMain.getAppContext());
						return true;
					}
					break;
				}
			}
		}

		notifyPageChange();
		return true;
	}
	
	@Override
	public boolean onCanvas(CanvasMessage msg) {
		if (disabled || hidden)
		{
			focusFlag = true;
			notifyPageChange();
			return true;
		}
		
		// The message's width and height fields are used as the touch coordinates, shifted by
		// menuOffset as in onCanvasUpdate.
		int refX = msg.width + menuOffset.x;
		int refY = msg.height + menuOffset.y;
		for(int i=0, n = items.size(); i<n; i++)
		{
			AttachmentItem item = (AttachmentItem) items.get(i);
			// Only the row under the touch is marked pressed, and the keyboard is hidden when a
			// row is hit; every other row is unmarked.
			if(item.bounds.contains(refX, refY))
			{
				hideKeyboard();
				item.pressed = true;
			}
			else
				item.pressed = false;
		}
			
		focusFlag = true;
		// Also resets collapsible and selectedIndex through the override below when the list has
		// more rows than it shows.
		setTouchable(true);
		notifyPageChange();
		return true;
	}

	@Override
	public boolean onSize2(SizeMessage2 msg) {	
		// Clears focus and every pressed mark, so a following onCanvasUpdate does nothing.
		focusFlag = false;
		
		for (int i = 0, n = items.size(); i < n; i++)
		{
			AttachmentItem item = (AttachmentItem) items.get(i);
			item.pressed = false;
		}

		notifyPageChange();
		return true;
	}

	@Override
	public void onReset() {}
	
	@Override
	public boolean setTouchable(boolean flag) {
		super.setTouchable(flag);
		
		// When there are more items than visibleCount, enabling touch makes the list collapsible
		// and moves the selection back to the first row; the result is true in every case.
		if (flag && items.size() > visibleCount )
		{
			collapsible = true;
			selectedIndex = 0;
		}
		
		return true;
	}

	public AttachmentItem getSelectedItem() {
		// A negative index means nothing is selected. An index past the end would throw
		// IndexOutOfBoundsException from ArrayList.
		return selectedIndex < 0 ? null : (AttachmentItem) items.get(selectedIndex);
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void release() {
		backgroundImage = null;
		pressedBackground = null;
		focusBackground = null;
		expandIcon = null;
		collapseIcon = null;
		itemIcon = null;
		// Each item releases its own resources before the list is cleared. With a non-empty list,
		// items is then null, so release must be the last call on this view; an empty list is left
		// in place.
		if (items != null && !items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				((AttachmentItem) items.get(i)).release();
			}
			items.clear();
			items = null;
		}
	}

	// fields
	public ArrayList items = new ArrayList(0);
	public String title;
	private int headerColor;
	private int titleColor;
	private int lineColor;
	private int normalColor;
	private int selectedColor;
	
	public int backgroundColor;
	/**
	 * How many rows a collapsed list shows; after loadItems it never exceeds the item count, and
	 * it equals the count for an always-expanded list.
	 */
	public int visibleCount;
	/**
	 * Index of the last tapped row, or 0 after setTouchable; getSelectedItem treats a negative
	 * value as no selection.
	 */
	private int selectedIndex;
	/**
	 * Set when the list has more rows than it shows, and again on each header toggle; cleared when
	 * a row is tapped.
	 */
	public boolean collapsible;
	public boolean expanded;	
	private boolean alwaysExpanded;
	public boolean commendEnabled;
	
	public Drawable expandIcon;
	public Drawable collapseIcon;
	public Drawable itemIcon;
	private String pressedIconUrl;
	private String collapseIconUrl;
	public Drawable pressedBackground;
	public Drawable focusBackground;
	public Drawable backgroundImage;
	
	private String backgroundUrl;
	private IconState titleSpec;
	private IconState itemSpec;
	private IconState footerSpec;
	
	/**
	 * Both are recomputed on every drawHeader call; toggleArea is the whole header and is used for
	 * tap tests, while toggleRect only places the toggle icon.
	 */
	private Rect2 toggleArea;
	private Rect2 toggleRect;
	

    public TextSize textStyle;
	/**
	 * The clip area of the most recent onDraw: the current clip intersected with the draw rect.
	 */
	public Rect2 viewBounds;
	public Rect2 headerRect;
	public Rect2 footerRect;
	public IconState itemIconSpec;
	
	private int textSize;
	private int textColor5;
	
	public int margin;
	public int gap;
	
	public int spacing;
	public int itemHeight;
	
	/**
	 * x is the icon column width and y the same value; both are set in initImages.
	 */
	public Point3 iconBounds;	
	private int innerPadding;
	

}
