/*
 * Shows the text held in url as a link and opens the link target stored in attribute 216. The
 * constructor reads defaults from a matching view node and from attributes, and attachToParent
 * then lets the stylesheet and size attributes override them. onLayout measures the text width,
 * capped to the available width, and measureText wraps the text into paintState to get the height;
 * resolveIntValue reports both values. onDraw draws from paintState. A press first sets focus in
 * onCanvas, and then onClickReleased or a key event opens the link.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventQueue;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.preview.FilePreviewHelper;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.util.HashMap;

/**
 *超链接元素
 */
public class LinkElement extends ViewElement{

	/** text shown by the link */
	public String url;
	/** "active" state for links */
	public boolean isActive;
	/**
	 * Set to 0 by initFromConfig and in two of onDraw's cases.
	 */
	public int linkState;
	
	/**
	 * Style bits. They start at 8, gain bit 1 for element type 44, and are merged into the font
	 * style in buildPaintParams; onDraw sets or clears bit 1 from the stylesheet flag.
	 */
	private short styleFlags;
	/** parsed base link width (used if actual layout width is unknown) */
	private int baseWidth;
	/**
	 * Font weight default: 8 unless the view node supplies one.
	 */
	private int fontStyle;
	/**
	 * Colour used instead of the resolved one when a type-44 element is selected and needs
	 * refresh.
	 */
	private int alignValue;
	/**
	 * Nonzero value from attribute 206, which resolveFontSize returns directly, bypassing
	 * inheritance.
	 */
	private int lineSpacing;
	/**
	 * Horizontal alignment passed to drawText.
	 */
	private int paddingValue;
	/**
	 * Fallback for resolveFontSize when no ancestor yields a nonzero value.
	 */
	private int defaultFontSize2 = ThemeManager.colorDarkGray;
	/**
	 * Size from attribute 205, or -1 so that buildPaintParams inherits the size from ancestors.
	 */
	private int cachedStyle2 = -1;
	
	/** measured text characteristics */
	private int measuredExtra;
	/** cached batch drawing snapshot */
	public EventQueue paintState;
	
	public LinkElement(HtmlElement element) {
		super(element);
		pointPosition = new Point3(-1, -1);
		this.measuredExtra = 0;
		paintState = new EventQueue();

		// Order matters: view-node defaults are loaded first, then initFromConfig reads the
		// attributes and resets cachedStyle2 and styleFlags.
		loadViewConfig();
		initFromConfig(0, -1);
		menuOffset = new Rect2();
	}
	
	/** 检测该Link是否在Form表单内或CaptionText内 */
	private int findFormAncestor() {
		ViewElement element = getParentView();
		int iCaptionTextFlag = -1;
		// Walks up until an ancestor of type 3, 14, 15 or 1 is reached. Returns 1 if a type-44
		// ancestor with a nonzero flag was passed on the way, otherwise -1; a type-44 ancestor
		// above the stopping ancestor is never seen.
		while (element != null) 
		{
			int elementType = element.getElementType();
			if ((elementType == 3)
					|| (elementType == 14)
					|| (elementType == 15)
					|| (elementType == 1)) 
			{
				break;
			}
			else if((elementType == 44)&& (element.styleSheet.resolveFlag(styleFlags) != 0)){
				iCaptionTextFlag = 1;
			}		
			element = element.getParentView();
		}

		return iCaptionTextFlag;
	}
	
	/** Opens the hyperlink (standard handler) */
	private void openLinkFile() {
		HtmlPage page = this.getDocument();
		String lnk = getAttrs().getString(216, "");
		lnk = resolveUrl(lnk);
		// A link handled as a pop menu returns here, skipping notifyPageChange.
		if (handlePopMenuLink(lnk)) 
		{
			return;
		}
		else 
		{
			String tar = getAttrs().getString(234, "");
			HtmlAction item = buildUrlItem(lnk, getAttrs().getString(357, ""),
					getAttrs().getString(287, ""),
					AppUtils.parseTarget(tar));
			// An empty or unbuildable URL shows an information alert instead of navigating.
			if (item != null && item.url != null && item.url.length() > 0) {
				page.openLink(item, this, false, GaeaMain.getAppContext());
			} else {
				String title = ThemeManager.localizeText(
						"EXMOBI_RES_MSG_TIP", GaeaMain.getAppContext());
				String text = ThemeManager.localizeText(
						"EXMOBI_RES_MSG_LINKFILENOTEXIST", GaeaMain.getAppContext());
				AppUtils.showAlert(AlertType.ALERT_INFO, title, text,
						"", null, 0, GaeaMain.getAppContext());
			}
		}
		notifyPageChange();
	}

	/** Extracts font size resolving inheritance */
	private int resolveFontSize() {
		int nSizeTmp =  0;
		
		// An explicit value from attribute 206 wins. Otherwise the value from the nearest ancestor
		// with a nonzero value, or defaultFontSize2, is passed through this element's own
		// stylesheet.
		if(lineSpacing == 0){
			ViewElement parent = this.getParentView();		
			while( parent != null ){
				int v = 0;
		
				v = parent.styleSheet.getTextColor(v, false);
				if (v != 0) {
					nSizeTmp = v;
					break;
				}
				parent = parent.getParentView();
			}
			
			if(nSizeTmp == 0){
				nSizeTmp =	this.defaultFontSize2;	
			}
			nSizeTmp = styleSheet.getTextColor(nSizeTmp, false);
		}
		else{
			nSizeTmp = lineSpacing;
		}
			
		return nSizeTmp;
	}

	/** Obtains font specification for this element */
	private TextSize buildPaintParams() {
		int style = this.styleFlags | this.styleSheet.getFontWeight(this.fontStyle)
				| this.styleSheet.getFontStyle();
		// Without an explicit size, the nearest ancestor with a size other than -1 is used, then
		// baseWidth, and this element's stylesheet resolves the final size from that.
		if (this.cachedStyle2 == -1) {
			
			int width = -1;
			ViewElement parent = this.getParentView();	
			
			while( parent != null ){			
				int v = -1;
				v = parent.styleSheet.getFontSize(v, isFormMode());
				if (v != -1) {
					width = v;
					break;
				}
				parent = parent.getParentView();			
			}
			if( width == -1 ){			
				width = this.baseWidth;
			}
			int measureWidth = this.styleSheet.getFontSize(width, isFormMode());
			return ThemeManager.instance.obtainFontSpec(style,
					measureWidth);
		}

		return ThemeManager.instance.obtainFontSpec(style, this.cachedStyle2);
	}
	
	/** Parse attributes after view structured generation */
	private void loadViewConfig() {
		HtmlPage page = this.getDocument();
		int vkey = ViewManager.getInstance().getViewId(this);
		this.alignValue = Colors.defaultColor;
		this.baseWidth = AppUtils.scaledFontSize(1.0, isFormMode());
		this.fontStyle = 8;
		// Only these view ids look up a node by the id in attribute 203; id 119 uses the node
		// stored under 45.
		if (vkey == 37
				|| vkey == 45
				|| vkey == 44
				|| vkey == 119) {
			String id = getAttrs().getString(203, "");
			ViewNode node = ViewManager.getInstance().findNode(vkey, page.appId, id);
			if (vkey == 119) {
				node = ViewManager.getInstance().findNode(45, page.appId, id);
			}
			if (node != null) {
				this.alignValue = node.attributes.getSelectedColor(
						Colors.defaultColor, false);
				this.paddingValue = node.attributes.getHorizontalAlign(0);
				/** 
				 * 设置按钮的默认值 
				 * */
				this.defaultFontSize2 = node.attributes.getTextColor(ThemeManager.colorDarkGray, false);
				this.baseWidth = node.attributes.getFontSize(AppUtils
						.scaledFontSize(1.0, isFormMode()), isFormMode());
				this.fontStyle = node.attributes.getFontWeight(8);
			}
		}	

	}
	
	/**
	 * 【重写】
	 * @desc 测量长度
	 * @param widthMetric
	 * @param heightMetric
	 * @return int
	 */
	@Override
	public int getStyleInt(int widthMetric, int heightMetric){
		
		return super.getStyleInt(widthMetric, heightMetric);
	}
	
	@Override
	public int resolveIntValue(int iAxis,Context context) {	
		int iResult = 0;	
		// Any axis other than 1 falls through to the width.
		switch (iAxis) {
			case 0:		//测量左边距值
			default:
				iResult = this.leftOffset;
				break;		
			case 1:
				iResult = this.fixedHeight;
				break;
			
		}
		return iResult;
	}
	
	@Override
	public void onLayout(int viewLety, int contentLeft, int contentTop, int viewLetx, final Context context) {
	 	
		
		Painter painter = GaeaMain.getDrawer();
		TextSize fontParam = this.buildPaintParams();
		String sValue ="";
		sValue = this.url;
		// Width of the text. With underline bit 0x20 set, a 10-character text gains 10 more.
		this.leftOffset = painter.measureText(fontParam, sValue);	
		if ((fontParam.padding & 0x20) != 0) {		//文本有下划线时按字数加宽
			
			this.leftOffset += sValue.length()*1;
		}

		// 获取最终字体宽度
		if (viewLety < this.leftOffset) {
			this.leftOffset = viewLety; // 文本所占区域大于最大宽度
		}

		this.fixedHeight = measureText(this.leftOffset,viewLetx);
	}
	

	@Override
	public void onDraw(Painter painter,Rect2 dirty,Context stylesheet,SettingsHolder activity){
		
		// Bounds kept for onCanvasUpdate, which copies their size into emptyPoint.
		this.menuOffset.copyFrom(dirty);// 记录坐标信息
		
		int styleState = this.styleSheet.resolveFlag(this.styleFlags);
		// For -1, linkState is cleared and 1 is ORed in when findFormAncestor found a flagged
		// type-44 ancestor. For 0, bit 1 is cleared; for 1, it is set.
		switch (styleState) {
		case -1: {
			this.linkState = 0;

			int style = this.findFormAncestor();
			if (style != -1) {
				this.styleFlags = (short) (style | this.styleFlags);
			}
			break;
		}
		case 0:
			this.styleFlags = (short) (this.styleFlags & ~1);
			this.linkState = 0;
			break;
		case 1:
			this.styleFlags = (short) (styleState | this.styleFlags);
			break;
		}
		
		TextSize fontParam = this.buildPaintParams();
		int nFontSize = this.resolveFontSize();
		
		// Selected type-44 elements that need refresh use alignValue as the colour.
		if(((this.getElementType() == 44)&&(this.needsRefresh())))
		{
			if(this.selectedFlag){	
				nFontSize = this.alignValue;	
			}
		}
		
		if (this.selectedFlag && (this.needsRefresh() == true)
				&& ((this.flags & 0x1) != 0)) {
			painter.drawText(this.url, nFontSize, dirty,
					this.paddingValue, 50,
					fontParam, this.measuredExtra,this.paintState);
		} else {
			painter.drawText(this.url, nFontSize, dirty,
					this.paddingValue, 50, fontParam,
					this.measuredExtra,this.paintState);
		}
		
	}

	@Override
	public void attachToParent(ViewElement parent, final Context context) 
	{		
		super.attachToParent(parent,context);
		// The stylesheet overrides the view-node defaults here, after super has attached.
		this.alignValue = this.styleSheet.getSelectedColor(this.alignValue, false);
		
		AttributeMap map = getAttrs();
		int parsedWidth = ValueParser.parseSize(map.getString(
				205, ""), -1, isFormMode());
		// When parsing yields the default -1, buildPaintParams inherits the size from ancestors.
		if (parsedWidth == -1) {
			this.cachedStyle2 = -1;
		} else {
			this.cachedStyle2 = parsedWidth;
		}
		int parsedSize = ValueParser.parseSize(map.getString(
				206, ""), 0, true);
		// A value of 0 means no explicit value, so resolveFontSize inherits.
		if (parsedSize != 0) {
			this.lineSpacing = parsedSize;
		} else {
			this.lineSpacing = 0;
		}
		this.paddingValue = this.styleSheet.getHorizontalAlign(this.paddingValue);
	}
	
	public void setUrl2(String url) {
		this.url = url;
		// Drops the lines laid out for the previous text; the next measureText call refills
		// paintState.
		if (paintState != null) {			
			this.paintState.items.clear();
			this.paintState.count = 0;
		}
	}


	
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage message){
		boolean flag=true;
		// A press inside the element's bounds only registers if the element already has focus from
		// onCanvas; a press outside clears focus.
		if(!isInTopLevelNavigation() && !isOutOfBounds(message.x, message.y))
		{
			// Returns false only for a press inside the bounds without prior focus. A press
			// outside returns true after dropping focus.
			if(this.focusFlag)
			{
				// Records the press position and the drawn size, and makes this element the canvas
				// target.
				this.emptyPoint.x = message.left;
				this.emptyPoint.y = message.top;
				this.emptyPoint.width = this.menuOffset.width;
				this.emptyPoint.height = this.menuOffset.height;
				message.canvas.targetView = this;
				this.notifyPageChange();
			}
			else
			{
				flag=false;
			}
		}
		else
		{
			this.focusFlag = false;
		}
		return flag;
	}
	
	
	@Override
	public boolean onCanvas(CanvasMessage message)
	{
		boolean isTouchable = true;
		String lnk = getAttrs().getString(216,"");
		// Only elements with a non-empty link take focus and touch; the others return false.
		if((lnk!=null)&&(lnk.length()>0))
		{
			this.focusFlag = true;
			
			this.setTouchable(true);
			this.markTouchTime();
			
			message.shape.touchedView = this;
		}
		else
		{
			isTouchable = false;
		}
		
		return isTouchable;
	}
	
	@Override
	public boolean onSize2(SizeMessage2 message) {
		// Focus is dropped on a size change before the base handling runs.
		this.focusFlag = false;		
		return super.onSize2(message);
	}
	
	@Override
	public void requestRefresh() {
		this.styleSheet.resolveFlag(this.styleFlags);
	}
	
	public void initFromConfig(int state, int style) {
		// Resets style state, and sets flags bit 1, which onDraw tests, when attribute 216 is
		// non-empty. The display text comes from attribute 201.
		this.cachedStyle2 = -1;
		this.styleFlags = (short) 8;
		this.linkState = 0;
		if (this.getElementType() == 44) {
			this.styleFlags = (short) (this.styleFlags | 1);
		}
		AttributeMap map = getAttrs();
		this.value = map.getString(201, "");
		this.name = map.getString(200, "");
		String target = map
				.getString(216, "");
		if (target != null && target.length() > 0) {
			this.flags = (this.flags | 1);
		}

		this.url = this.value;
		this.disabled = map.getBoolean(222, false);
		this.hidden = map.getBoolean(215, false);
		applyMenuTargets();
	}
	
	/**
	 * 【重写】
	 * @desc 按键事件
	 * @param iKeyCode  键值
	 * @param context   上下文
	 * @return boolean  true-事件已处理
	 */
	@Override
	public boolean onKeyEvent(int iKeyCode,Context context){
		// Any key opens the link and reports the event as handled.
		this.openLinkFile();
		return true;
	}
	
	public int measureText(int iWidth,int iScreenHeight) {
		// Wraps url into paintState and returns layoutText's result, which onLayout stores as
		// fixedHeight.
		int nAdditLines = 0;
		TextSize fontParam = this.buildPaintParams();
		int nFontSize = this.measuredExtra;
		int width = -1;
		// measuredExtra is computed once: iScreenHeight 40 against a font size of 16 stores 24,
		// and later calls reuse it.
		if (nFontSize <= 0) {
			width = this.styleSheet.getFontSize(this.baseWidth, isFormMode());
			if (iScreenHeight > width) {
				nFontSize = iScreenHeight - width;
				this.measuredExtra = nFontSize;
			}
		}
		// 测量长度
		if (nFontSize <= 0) {
			
			int tmpObj = GlobalConfig.getInstance().getScreenWidth();
			int sWidth = this.styleSheet.getWidth(tmpObj, -1);

			
			int widthOfForm = 0;
			// The wrap width is the stylesheet width when that is positive and no larger than
			// iWidth. iWidth 300 with width 200 gives 200; width -1 gives 300.
			if (iWidth >= sWidth && sWidth > 0) {

				widthOfForm = sWidth;

			} else {
				widthOfForm = iWidth;
			}

			if (sWidth <= 0) {
				GlobalConfig.getInstance().getScreenWidth();
			}
			
			
			nAdditLines = GaeaMain.getDrawer().layoutText(fontParam, this.url,
					 widthOfForm, nFontSize, this.paintState);

			
			
		} else {
			
			nAdditLines = GaeaMain.getDrawer().layoutText(fontParam,
					this.url, iWidth, nFontSize, this.paintState);
		}
		return nAdditLines;
	}
	
	
	/** 定时事件处理 */
	@Override
	public void onTimer(int timerId) {
	}
	
	@Override
	public boolean onClickReleased()
	{
		// Focus is cleared and the touch ended before navigating. Returns false.
		this.focusFlag = false;
		this.handleTouchEnd();
		this.openLinkFile();
		return false;
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * 【public】
	 * @desc 打开超链接
	 * @return void
	 */
	public void openLink(){
		// Disabled links never open.
		if(this.disabled){
			return;
		}
		
		HtmlPage page = this.getDocument();
		
		AttributeMap map = getAttrs();
		String lnk = map.getString(216, "");
		lnk = resolveUrl(lnk);
		if (lnk != null) {
			String tar = map.getString(234, "");
			byte tar2 = AppUtils.parseTarget(tar);
			HtmlAction item = buildUrlItem(lnk, "", "", tar2);
			if (item != null) {
				// page.hostContext must be an Activity for this cast. Unlike openLinkFile, there
				// is no pop menu check, no alert and no page-change notice.
				page.openLink(item, null, false, (Activity)page.hostContext);
			}
		}

	}
	
	@Override
	public void onCleanup(){		
		// Runs only when isApnProxy is false, and parentView must be non-null here.
		if (GlobalConfig.getInstance().isApnProxy == false) {
			int parenttype = -1;
			parenttype = this.parentView.getElementType();
			int cType = this.getElementType();
	
			//针对链接元素的宽度和对齐方式添加，去除与父元素中的不同
			if (cType == 45 && parenttype == 44) {
				HashMap cAttributes = this.styleSheet.attrs;
				HashMap pAttributes = this.parentView.styleSheet.attrs;
				String cWidth = "", cAlign = "", pWidth = "", pAlign = "";
				if (pAttributes != null && cAttributes != null) {
					pWidth = (String) pAttributes.get("width");
					cWidth = (String) cAttributes.get("width");
					pAlign = (String) pAttributes.get("align");
					cAlign = (String) cAttributes.get("align");
					if (pWidth == null) {
						pWidth = "";
					}
					if (cWidth == null) {
						cWidth = "";
					}
					if (pAlign == null) {
						pAlign = "";
					}
					if (cAlign == null) {
						cAlign = "";
					}
					// The width goes up to the parent when the parent has none or the two differ
					// case-insensitively. A parent width of 100 with an empty child width leaves
					// the parent width empty.
					if (pWidth.length() <= 0 && cWidth.length() > 0) {

						pAttributes.put("width", cWidth);
					} else if (pWidth.length() > 0
							&& pWidth.equalsIgnoreCase(cWidth) == false) {
						pAttributes.put("width", cWidth);
					}
					// Align is copied whenever it differs, including when the child value is
					// empty.
					if (pAlign.equalsIgnoreCase(cAlign) == false) {

						pAttributes.put("align", cAlign);

					}
				}
			}
		}
	}
	
	@Override
	public void release()
	{
		// An active link gives up FilePreviewHelper ownership if it still holds it.
		if(this.isActive){
			if(FilePreviewHelper.getInstance().owner == this){
				FilePreviewHelper.getInstance().owner = null;
			}			
		}
	}
	}
