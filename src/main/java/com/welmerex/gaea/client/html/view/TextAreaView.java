/*
 * Multi-line text field that paints itself into a private bitmap and hands real editing to a
 * separate editor component opened through GaeaMain. onLayout fixes the font and a height based on
 * cols. The first onDraw after setFocusable(false) rebuilds the bitmap, insets and measured text
 * height, and every onDraw records textBounds, which openEditor uses to place the editor. A tap is
 * tracked by onCanvas and then onCanvasUpdate, which opens the editor; edited text comes back
 * through onEvent or onText and is mirrored into attribute 201. When hidden or disabled, onRange
 * scrolls the drawn text, measuring from the point onCanvas stored.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.NameMessage2;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.TitleMessage;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.core.event.ViewUpdateMessage;
import com.welmerex.gaea.client.core.event.WebViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.SizeParser;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

public class TextAreaView extends ViewElement implements ActiveWindow {
	private String tagName;
	public String target;
	private int cols;
	private int rows;
	/**
	 * Parsed from attribute 727; when it contains "%" it is a percentage of the computed bounds'
	 * y. openEditor passes it on as nextId.
	 */
	private int sizeValue;
	public boolean spellCheck;
	public String placeholder;
	private int extraValue;
	private String resolvedUrl;
	private String hint;
	private short textAlign;
	private String fontFamily;
    private Rect2 viewBounds;
    public String name2;
	/**
	 * Amount by which scrollToCursorInParent scrolled the body. onCanvasUpdate resets it to zero
	 * after opening the editor.
	 */
	private int offsetDelta;
	/**
	 * The offscreen bitmap, canvas and painter are created by the first onDraw and sized to the
	 * view. drawContent and drawText reuse them, and release drops them.
	 */
	private Bitmap bitmap;	
	private Canvas canvas;
	private Painter painter;

	/**
	 * fillColor is the theme value and fillColorResolved the value after the element's own style
	 * sheet. drawContent tests the theme value for zero.
	 */
	private int fillColor,fillColorResolved;
	private int textScale;
	private int focusColor;
	private int innerPadding;
	private int bgColor;
	private int disabledColor;
	private int borderColor;
	private int hintColor,hintColorResolved;
	/**
	 * Height of value measured at the drawBounds width during set-up. onRange scrolls only when it
	 * exceeds fixedHeight.
	 */
	private int contentHeight;
	/**
	 * Pointer position that onRange measures from. onCanvas seeds it and each accepted move
	 * updates it.
	 */
	public Offset scrollPoint;
	/**
	 * scrollPos totals the applied scroll. scrollOffset is the step added to it and subtracted
	 * from drawBounds.y, and drawText resets it when it draws the value.
	 */
	private int scrollPos;
	private int scrollOffset;
	private boolean editorOpened;
	private boolean readOnly;
	/**
	 * contentBounds is the enclosing body or block area, set by syncScrollFromParent. drawBounds
	 * is the text rectangle inside the bitmap. textBounds is that rectangle in page coordinates,
	 * refreshed on every onDraw.
	 */
	private Rect2 contentBounds;
	private Rect2 drawBounds;
	private Rect2 textBounds;
	public TextAreaView(HtmlElement element)
	{
		super(element);
		flags |= 1;
		target = "_blank";
		pointPosition = new Point3(-1, -1);
		viewBounds = new Rect2();
		editorOpened = false;
		readOnly = false;
		elementBox = new Margins();
		marginLeft = AppUtils.dp(4);
		fontSize = AppUtils.dp(1);
		sourceText = "";
		offsetDelta = 0;
		scrollOffset = 0;
		scrollPos = 0;
		contentHeight = 0;
		contentBounds = new Rect2();
		drawBounds = new Rect2();
		scrollPoint = new Offset();
		textBounds = new Rect2();
		loadDefaultStyles();
		loadAttributes2();
	}
	/**
	 * Fills in theme colors and sizes, then lets the theme node found by view id, app id and
	 * attribute 203 override them. tabIndex receives the text color default, fillHeight the hint
	 * color, marginLeft the corner radius and fontSize the padding. applyStyles uses each as the
	 * fallback for the matching style value.
	 */
	private void loadDefaultStyles()
	{
		bgColor = ThemeManager.colorPaleGray;
		hintColor = ThemeManager.colorPaleGray;
		tabIndex = ThemeManager.colorDarkGray;
		fillColor = ThemeManager.colorWhite;
		borderColor = ThemeManager.colorSilver;
		focusColor = ThemeManager.colorGray;
		disabledColor = ThemeManager.colorSilver;
		textScale  = AppUtils.scaledFontSize(1.0, isFormMode());
		fillHeight = ThemeManager.colorInactive;
		HtmlPage curDocument = this.getDocument();		
		//主题中的样式覆盖默认值
		int viewId = ViewManager.getInstance().getViewId(this);
		String s = this.getAttrs().getString(203, "");
		ViewNode viewNode = ViewManager.getInstance().findNode(viewId, curDocument.appId, s);
		if(viewNode != null){
			elementBox.left = viewNode.attributes.getPaddingLeft(elementBox.left);
			elementBox.top = viewNode.attributes.getPaddingTop(elementBox.top);
			elementBox.right = viewNode.attributes.getPaddingRight(elementBox.right);
			elementBox.bottom = viewNode.attributes.getPaddingBottom(elementBox.bottom);
			tabIndex = viewNode.attributes.getTextColor(tabIndex, false);
			marginLeft = viewNode.attributes.getCornerRadius(AppUtils.dp(4));
			bgColor = viewNode.attributes.getBackgroundColor(bgColor, false);
			hintColor = viewNode.attributes.getFocusColor(hintColor, false);
			fillColor = viewNode.attributes.getFillColor(fillColor, true);
			extraValue = viewNode.attributes.getExtra(extraValue);
			fillHeight = viewNode.attributes.getHintColor(fillHeight, false);
			textScale = viewNode.attributes.getFontSize(textScale, this.isFormMode());
			fontSize = viewNode.attributes.getPadding(fontSize);
		}
	}
	/**
	 * Resolves the element's style sheet against those defaults into the fields the painters use:
	 * baseLine for text color, marginTop for corner radius, hintColorResolved for the focus frame,
	 * innerPadding for background, fillWidth for placeholder color and defaultFontSize for
	 * padding. A nonzero attribute 197 overrides the placeholder color.
	 */
	private void applyStyles()
	{
		readBoxOffsets();
		baseLine = styleSheet.getTextColor(tabIndex, false);
		marginTop = styleSheet.getCornerRadius(marginLeft); //矩形圆角
		hintColorResolved = styleSheet.getFocusColor(hintColor, false); //焦点虚框颜色
		fillColorResolved = styleSheet.getFillColor(fillColor, true);
		innerPadding = styleSheet.getBackgroundColor(bgColor,false);		
		fillWidth = styleSheet.getHintColor(fillHeight, false); //提示文字颜色(placeholder专用的)
		defaultFontSize = styleSheet.getPadding(fontSize);		
		int tmpFillWidth = this.getAttrs().getInt(197, 0, true);		
		if(tmpFillWidth!=0){
			fillWidth = tmpFillWidth;
		}
	}
	
	/**
	 * Hides the page and asks GaeaMain to show the editor over textBounds. The editor is inset by
	 * defaultFontSize on each side and raised by dp(2). For textBounds (10, 20, 200, 80),
	 * defaultFontSize 4 and elementBox left and right 2, the rect is x 14, width 192, height 76.
	 * textBounds must have been set by an earlier onDraw.
	 */
	private void openEditor(){	
		GaeaMain.getInstance().hidePage(this.getDocument());	
		
		nextId = sizeValue;
        int w = textBounds.width - defaultFontSize * 2;
        int h = textBounds.height + elementBox.left + elementBox.right - defaultFontSize * 2;
		int x = this.textBounds.x + this.defaultFontSize;
		int y = this.textBounds.y -  AppUtils.dp(2);
		Rect2 rect = new Rect2(x, y, w, h);
		WebViewState ws = new WebViewState();
		ws.name = value;
		ws.rect.copyFrom(rect);		
		ws.visible = false;
		ws.closed = false;
		ws.index = cols;
		// validateRules chooses the editor type code: one for email or english, one for num or
		// tel, and a default for anything else.
		if(this.validateRules.equalsIgnoreCase("email") || this.validateRules.equalsIgnoreCase("english")){
			ws.type = 4096;
		}else if(this.validateRules.equalsIgnoreCase("num") || this.validateRules.equalsIgnoreCase("tel")){
			ws.type = 3;
		}else{
			ws.type = 1;
		}
			
		ws.bounds = font;
		ws.style = baseLine;		
		GaeaMain.getInstance().setCurrentComponent(this, ws, this.getDocument());
		editorOpened = true;
		this.notifyPageChange();
	}
	/**
	 * Walks up to the nearest ancestor of type 3, 14 or 15. Only when it is the type 3 body does
	 * it scroll that body by contentBounds.y minus textBounds.y; with 300 and 250, scrollY grows
	 * by 50. A nearer ancestor of type 14 or 15 stops the walk and nothing scrolls.
	 */
	private void scrollToCursorInParent()
	{
		ViewElement parent = this.getParentView();
		int type = 0;
		while (parent != null)
		{
			type = parent.getElementType();
			if ((type == 3) || (type == 14) || (type == 15))
				break;
			else
				parent = parent.getParentView();
		}
		if(parent != null){
			if(type==3){
				BodyView2 bv = (BodyView2)parent;
				this.offsetDelta = this.contentBounds.y - this.textBounds.y;
				bv.scrollY = bv.scrollY + this.offsetDelta;
				this.notifyPageChange();	}
	 	} 
	}
	/**
	 * Same ancestor walk as scrollToCursorInParent. It copies the body's bounds for type 3 and the
	 * block's marginBox for types 14 and 15. With no such ancestor, contentBounds stays unchanged.
	 */
	private void syncScrollFromParent()
	{
		ViewElement parent = this.getParentView();
		int type = 0;
		while (parent != null)
		{
			type = parent.getElementType();
			if ((type == 3) || (type == 14) || (type == 15))
				break;
			else
				parent = parent.getParentView();
		}
		if(parent != null){
			if(type==3){
				BodyView2 bv = (BodyView2)parent;
				this.contentBounds.copyFrom(bv.getBounds());
			}else{
				BlockView container = (BlockView)parent;	
				this.contentBounds.copyFrom(container.marginBox);
			}	
	 	} 
	}
	/**
	 * Clears the bitmap and draws the frame at the bitmap origin. bounds is moved to 0,0 in place.
	 */
	private void drawContent(Rect2 bounds, boolean enabled)
	{
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //清空
		bounds.x = 0;
		bounds.y = 0; 
		int fillCol = fillColorResolved;
		// On an enabled view, a zero theme fill borrows the parent's textColor as background.
		if(enabled && (this.fillColor == 0x0)){
			ViewElement parent = this.getParentView();
			fillCol = parent.textColor;		//子view的背景为默认值0时，使用父view的背景色
		}
		// Disabled or hidden without scrolling uses focusColor and borderColor. Otherwise the
		// frame uses hintColorResolved while selectedFlag is set and innerPadding when it is not.
		if (!scrolling && (disabled || hidden))
			painter.drawFrame(bounds, focusColor, borderColor, marginTop, defaultFontSize, readOnly, -1.0);
		else
		{
			if (selectedFlag)
				painter.drawFrame(bounds, fillCol, hintColorResolved, marginTop, defaultFontSize, readOnly, -1.0);
			else
				painter.drawFrame(bounds, fillCol, innerPadding, marginTop, defaultFontSize, readOnly, -1.0);
		}
	}

	/**
	 * Clips to the view shifted down by elementBox.left minus dp(2), but only when that overlaps
	 * the current clip. Text color is disabledColor when disabled or hidden without scrolling, or
	 * fillWidth when value is empty and a placeholder exists.
	 */
	private void drawText()
	{
		Rect2 bounds = painter.getClip();
		Rect2 clipRegion = new Rect2(viewBounds.x, viewBounds.y + elementBox.left - AppUtils.dp(2), viewBounds.width, viewBounds.height);
		Rect2 clipRect = Rect2.intersection(bounds, clipRegion);
		if ((clipRect.width > 0) && (clipRect.height > 0))
			painter.clipTo(clipRect, this.getDocument());
		int textColor = baseLine;
		if (!scrolling && (disabled || hidden))
			textColor = disabledColor;
		else
		{
			if ((value != null) && (value.length() <= 0) && (sourceText.length() > 0))
				textColor = fillWidth;
		}			
		// While the view is selected and the editor is open, no text is painted; only the clip is
		// restored.
		if (selectedFlag && editorOpened)		{
			painter.restoreClip(bounds, this.getDocument());
		}
		else
		{
			if ((value != null) && (value.length() <= 0) && (sourceText.length() > 0))
				painter.drawText(sourceText, textColor, drawBounds, 0, 0, font, -1, null);
			else
			{
				painter.drawText(value, textColor, drawBounds, 0, 0, font, -1, null);
				scrollOffset = 0;
			}			
			painter.restoreClip(bounds, this.getDocument());
		}
	}
	/**
	 * Item 0 gives the width and item 1 the height set by onLayout; any other item gives 0.
	 */
	@Override
	public int resolveIntValue(int item, Context rc)
	{
		int value = 0;
		switch (item)
		{
		case 0:
			value = leftOffset;
			break;
		case 1:
			value = fixedHeight;
			break;
		}
		return value;
	}
	/**
	 * Only stores the value and attribute 213; the layout height comes from cols.
	 */
	public void setRows(int var)
	{
		rows = var;
		this.getAttrs().put(213, rows+"");
	}
	/**
	 * Width is always the full screen width. Height is textSize plus 6 for each col, plus the
	 * vertical insets: with textSize 16, cols 5 and elementBox left and right 4 each, fixedHeight
	 * is 22 * 5 + 8 = 118. The font built here is needed by onDraw, openEditor and onPause.
	 */
	@Override
	public void onLayout(int width, int height, int maxWidth, int maxHeight, Context rc)
	{		
		textScale = styleSheet.getFontSize(textScale, this.isFormMode());
		font = new TextSize(styleSheet.getFontStyle() | styleSheet.getFontWeight(8), textScale);

		leftOffset = AppUtils.getScreenWidth();
		fixedHeight = (font.textSize + 6) * cols + elementBox.left + elementBox.right;
	}
	/**
	 * focusable acts as a set-up flag. While it is false, the bitmap, painter, insets and
	 * contentHeight are rebuilt from bounds; it is then set true so later frames only repaint into
	 * the existing bitmap.
	 */
	@Override
	public void onDraw(Painter drawer, Rect2 bounds, Context rc, SettingsHolder settings)
	{
		
		if(!this.focusable){
			this.menuOffset.copyFrom(bounds);
			viewBounds = new Rect2(bounds);
			viewBounds.x = 0;
			viewBounds.y = 0;
			drawBounds.copyFrom(viewBounds);
			this.applyStyles();
			// The text inset is elementBox.bottom plus defaultFontSize on the left and
			// elementBox.left plus defaultFontSize on top. For a 200 by 100 view with bottom and
			// top 4, left and right 6 and defaultFontSize 2, drawBounds becomes x 6, y 8, width
			// 188, height 84.
			drawBounds.x += elementBox.bottom + defaultFontSize;
			drawBounds.y += elementBox.left + defaultFontSize;
			drawBounds.width -= elementBox.bottom + elementBox.top + defaultFontSize*2;

			drawBounds.height -= elementBox.left + elementBox.right + defaultFontSize * 2;

			this.syncScrollFromParent();
			
			
			baseLine = styleSheet.getTextColor(tabIndex, false);
			bitmap = Bitmap.createBitmap(viewBounds.width, viewBounds.height, Bitmap.Config.ARGB_4444);
	        canvas = new Canvas(bitmap);
	        painter = new Painter(rc, viewBounds.width, viewBounds.height, canvas);
	   
			// Measurement uses the shared GaeaMain drawer. With no drawer or an empty value,
			// contentHeight keeps its previous value.
			Painter drawer2 = GaeaMain.getDrawer();
			if(drawer2 != null){
		        if ((value != null) && (value.length() > 0) ){		        
			        contentHeight = drawer2.measureText(font, value, drawBounds.width, -1, null);
		        }
				
			}
	       
	        
			focusable = true;
		}
		
		drawContent(viewBounds, settings.enabled);
		drawText();
		
        // textBounds turns the inset origin into page coordinates for openEditor and
        // onCanvasUpdate.
        textBounds.x =  bounds.x + elementBox.bottom;
		textBounds.y =  bounds.y + elementBox.left ;			
		textBounds.width = drawBounds.width;
		textBounds.height = drawBounds.height;
        drawer.drawBitmap(bitmap, bounds);
	}
	/**
	 * Box offsets are read again once the view has a parent.
	 */
	@Override
	public void attachToParent(ViewElement child, Context rc)
	{
		super.attachToParent(child, rc);
		this.readBoxOffsets();
		
	}
	/**
	 * onAttach copies the caption into value and attribute 201, so the displayed text becomes the
	 * caption.
	 */
	public void setHint(String caption)
	{
		this.titleText = caption;
		this.onAttach();
	}
	/**
	 * Only clears the editor-open and selected state, so the next drawText paints the value again.
	 */
	@Override
	public void setText(String text, Object data, int code)
	{
		editorOpened = false;
		selectedFlag = false;
	}
	/**
	 * Sets hidden, which enables onRange scrolling and the muted drawing, and mirrors it in
	 * attribute 215. Scroll resets either way, and a repaint happens only when visible.
	 */
	public void setSpellCheck(boolean checked)
	{
		hidden = checked;
		if (hidden)
		{
			scrollOffset = 0;
			scrollPos = 0;
			this.getAttrs().put(215,String.valueOf(hidden));
		}
		else
		{
			scrollOffset = 0;
			scrollPos = 0;
			this.getAttrs().remove(215);
		}
		if (this.visible)
			this.notifyPageChange();
	}
	
	/**
	 * When attribute 222 (the one setDisabled writes) is set, the view passes without checks.
	 * Valid input flushes the post action and, when enabled and not hidden, first dispatches a
	 * ViewUpdateMessage if the view is not visible, then opens the editor and returns false.
	 * Invalid input returns true and, when the attribute 200 tip is non-empty, adds it to msg
	 * mapped to the attribute 201 text.
	 */
	@Override
	public boolean acceptHeaders(HeaderMap msg){	
		boolean ret = true;
		AttributeMap attrs = this.getAttrs();
		boolean isReadOnly = attrs.getBoolean(222, false);
 		if(!isReadOnly){
			boolean isVald = validateInput();
			if(isVald){
				this.flushPostAction();
				if (!disabled && !hidden)
				{ 
					if (!this.visible){
						HtmlPage curDocument = this.getDocument();
						ViewUpdateMessage msg2 = new ViewUpdateMessage();
						msg2.depth = 0;
						msg2.viewRef = this;
						msg2.htmlNode = curDocument;
						EventDispatcher.getInstance().dispatch(0, msg2, GaeaMain.getAppContext());
					}	
					this.setTouchable(true);
					openEditor();
					editorOpened = true;
				}
				ret = false;
			}else{
				String validateTip = attrs.getString(200, "");
				String postAction = attrs.getString(201, "");
				if (validateTip.length() > 0 ){
					msg.put(validateTip, postAction);			 
				}
			}
		}
		return ret;
	}
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg)
	{
		// Opens only when the touch began on this view (focusFlag from onCanvas) and ended
		// inside it.
		if (!focusFlag || this.isOutOfBounds(msg.x, msg.y) )
		{
			return false;
		}
		// When the parent area starts below the text area, the body is scrolled first.
		if(this.contentBounds.y > this.textBounds.y){
			scrollToCursorInParent();
		}
		
		focusFlag = false;
		// In top-level navigation the tap is still consumed, but no editor opens.
		if (!this.isInTopLevelNavigation())
		{
			openEditor();
			editorOpened = true;
			offsetDelta = 0;
			this.notifyPageChange();
		}
		return true;
	}
	/**
	 * Scrolls only while hidden or disabled, and only when contentHeight exceeds fixedHeight.
	 * Moves of dp(5) or less are consumed without scrolling. delta is the previous y minus the new
	 * y: with dy 400 and to 380, delta is 20, and if that exceeds dp(5), drawBounds moves up by
	 * the accumulated scrollOffset.
	 */
	@Override
	public boolean onRange(RangeMessage msg)
	{
		if (hidden || disabled)
		{
			int delta = scrollPoint.dy - msg.to;
			boolean moved = false;
			if (contentHeight > fixedHeight)
			{
				if (Math.abs(delta) >AppUtils.dp(5))
				{
					if (delta > 0)
					{							
							scrollOffset += delta;
							int maxScroll = contentHeight - fixedHeight + elementBox.right + elementBox.left ;
							// The limit is checked against scrollPos before this step is added, so
							// the step that crosses it still applies.
							if(scrollPos > maxScroll){
								scrollOffset = 0;
							}
							
					}
					else if (delta < 0)
					{								
							scrollOffset += delta;
							// Scrolling back stops once scrollPos has reached zero or less.
							if(scrollPos <= 0){
								scrollOffset = 0;
							}
					}			
					
					scrollPoint.dx = msg.from;
					scrollPoint.dy = msg.to;
					scrollPos += scrollOffset;
					// Moving the top up and growing the height by the same step keeps the bottom
					// edge of drawBounds fixed.
					this.drawBounds.y -= scrollOffset;
					this.drawBounds.height += scrollOffset;
					this.notifyPageChange();
				}
				moved = true;
			}
			if (moved)
			return true;
		}
		return false;
	}
	@Override
	public boolean onCanvas(CanvasMessage msg)
	{
		// Records the touch start point that onRange measures its delta from.
		scrollPoint.dx = msg.width;
		scrollPoint.dy = msg.height;
		// focusFlag is set only for an enabled, non-hidden view, and that is what lets
		// onCanvasUpdate open the editor. A hidden view only becomes touchable and repaints.
		if (!disabled)		{
			if (hidden)	{
				this.setTouchable(true);
				this.notifyPageChange();
			}else{
				this.hideKeyboard();
				focusFlag = true;
				this.setTouchable(true);
			}
		}
		return true;
	}

	/**
	 * Event 11 carries edited text, which is trimmed and stored in value and attribute 201. If it
	 * differs from the old text ignoring case and attribute 220 gives a link, the link is first
	 * tried as a popup menu and otherwise loaded by a PageLoadTask posted on the AppUtils handler.
	 * A shown popup returns true before the repaint. Event 59 only replaces value, without
	 * touching attribute 201 or repainting.
	 */
	@Override
	public boolean onEvent(BaseEvent event)
	{
		switch (event.getEventType())
		{
		case 11:
			value = ((NameMessage2) event).name;
			AttributeMap attrs = this.getAttrs();
			String oldV = attrs.getString(201,"").trim();
			value = value.trim();
			attrs.put(201,value);
			if(!oldV.equalsIgnoreCase(value)){
				if (name2.length() > 0)
				{
					this.selectedFlag = false;
					HtmlPage curDocument = this.getDocument();
					AttributeMap attrs2 = this.getAttrs();
					String requestUrl = resolveUrl(name2);
					boolean shown = this.handlePopMenuLink(requestUrl);
					if(shown){
						return true;
					}
					Handler handler = AppUtils.handler;
					PageLoadTask task = new PageLoadTask(this, attrs2, requestUrl, curDocument, this);
					handler.post(task);
				}
			}
			this.notifyPageChange();
			break;
		case 59:
			value = ((TitleMessage)event).title;
			break;
		default:
			break;
		}
		return false;
	}
	@Override
	public String getName()
	{
		return name;
	}
	

	/**
	 * Besides storing attribute 214, setFocusable(false) makes the next onDraw rebuild the bitmap;
	 * the onLayout height depends on cols.
	 */
	public void setCols(int var)
	{
		this.setFocusable(false);		
		cols = var;
		this.getAttrs().put(214, cols+"");
		ViewState viewState = new ViewState();
		viewState.visible = true;
		viewState.focused = true;
		this.handleViewState(viewState);
	}
	public void setValue(String var)
	{
		if (var != null)
		{
			// The "&#10;" entity becomes a newline. A null value is ignored and leaves the old
			// text.
			value = var.replaceAll("&#10;", "\n").trim();
			this.getAttrs().put(201,value);
			this.notifyPageChange();
		}
	}
	/**
	 * Same scroll reset as setSpellCheck, writing or removing attribute 222, but it repaints even
	 * when not visible.
	 */
	@Override
	public void setDisabled(boolean var) {
		disabled = var;
		if (disabled){
			scrollOffset = 0;
			scrollPos = 0;
			this.getAttrs().put(222,String.valueOf(disabled));
		}else{
			scrollOffset = 0;
			scrollPos = 0;
			this.getAttrs().remove(222);
		}	
		this.notifyPageChange();
    }
	/**
	 * Null becomes an empty string so drawText's length checks on sourceText can run.
	 */
	public void setPlaceholder(String caption)
	{
		if(caption == null){
			caption = "";
		}
		sourceText = caption;
		this.getAttrs().put(198,sourceText);
		this.notifyPageChange();
	}
	@Override
	public void onAttach()
	{
		value = this.titleText;
		this.getAttrs().put(201,value);
	}
	/**
	 * Called once from the constructor, after loadDefaultStyles.
	 */
	public void loadAttributes2()
	{
		AttributeMap attrs = this.getAttrs();
		this.resolvedUrl = attrs.getString(783,"");
		resolvedUrl = resolveUrl(resolvedUrl);
		this.fontFamily = attrs.getString(782, "");
		this.textAlign =  AppUtils.parseTarget(attrs.getString(784,""));
		placeholder = attrs.getString(785,"");
		String check = attrs.getString(771, "false");
		// Any value other than "false", ignoring case, turns spell check on, which also makes this
		// view the document's firstPaintElement.
		spellCheck = check.equalsIgnoreCase("false") ? false : true;
		if(spellCheck)
			this.getDocument().firstPaintElement = this;
		
		String sizeStr = attrs.getString(727,"");
		// A percentage is taken of the y of the bounds reported by computeBounds; anything else is
		// parsed as an absolute size.
		if(sizeStr.contains("%")){
			Point3 basePoint = new Point3();
			this.computeBounds(basePoint, new Point3());
			sizeValue = SizeParser.parse(sizeStr, basePoint.y, 0, true);
		}else{
			sizeValue = SizeParser.parse(sizeStr, 0, 0, false);
		}
		
		readOnly = attrs.getBoolean(194, false);
		name = attrs.getString(200,"");
		value = attrs.getString(201,"");
		value = value.replaceAll("&#10;", "\n").trim();
		titleText = value;
		rows = attrs.getInt(213, 20);
		cols = attrs.getInt(214, 5);
		
		// A cols value of zero or less falls back to 5, so onLayout never yields a height made of
		// the insets alone.
		if(cols<=0) cols = 5;
		
		hint = attrs.getString(228,"");
		hidden = attrs.getBoolean(215, false);
		disabled = attrs.getBoolean(222, false);
		
		this.name2 = attrs.getString(220,"");
		tagName = "textarea";
		this.scrolling = attrs.getBoolean(767, false);
		sourceText = attrs.getString(198,"");
		
		int tmpFillWidth = attrs.getInt(197, 0, true);
		// Attribute 197 sets the placeholder color only when none is set yet; applyStyles applies
		// it again on each set-up draw.
		if(fillWidth==0){
			fillWidth = tmpFillWidth;
		}
		target = attrs.getString(234,"_blank");
		validateRules = attrs.getString(667,"");
		postAction = attrs.getString(668,"");

	}
	/**
	 * Turning touch off also pauses the editor component. The result is always false.
	 */
	@Override
	public boolean setTouchable(boolean flag)
	{
		super.setTouchable(flag);
		if (!flag)
			GaeaMain.getInstance().pauseComponent(this.getDocument());
		return false;
	}
	public void refreshEditor(){
	}
	@Override
	public void onText(String value){
		this.setValue(value);
	}
	/**
	 * Returns the attribute 228 text held in hint.
	 */
	@Override
	public String getGroupName(){
		return this.hint;
	}
	@Override
	public boolean isHidden(){
		return hidden;
	}
	public int getCols(){
		return cols;
	}
	public int getRows(){
		return rows;
	}
	/**
	 * Returns titleText, the text last set by setHint or loaded as value, not the hint field.
	 */
	public String getHint(){
		return titleText;
	}
	public String getValue(){
		return value;
	}
	public String getSourceText(){
		return sourceText;
	}
	@Override
	public int getViewType(){
		return 57;
	}
	@Override
	public String getTagName(){
		return "textarea";
	}
	@Override
	public String getDescription(){
		return getValue();
	}
	

	/**
	 * Re-reads only the theme padding into elementBox; colors stay as they are.
	 */
	@Override
	public void onCleanup() {
		if (elementBox != null) {
			HtmlPage curDocument = this.getDocument();
			int viewId = ViewManager.getInstance().getViewId(this);
			String s = this.getAttrs().getString(203, "");
			ViewNode viewNode = ViewManager.getInstance().findNode(viewId, curDocument.appId, s);
			if (viewNode != null) {
				elementBox.left = viewNode.attributes.getPaddingLeft(elementBox.left);
				elementBox.top = viewNode.attributes.getPaddingTop(elementBox.top);
				elementBox.right = viewNode.attributes.getPaddingRight(elementBox.right);
				elementBox.bottom = viewNode.attributes.getPaddingBottom(elementBox.bottom);
			}
		}
	}
	/**
	 * Leaves an open editor in place when the page skips refresh. Otherwise it disables touch on
	 * the active dialog. Once laid out (font set) and not excluded by its display or visibility
	 * style, it scrolls to the bottom, becomes touchable and reopens the editor.
	 */
	@Override
	public void onPause() {
		HtmlPage curDocument = this.getDocument();
		if (curDocument.skipRefresh && selectedFlag) {
			return;
		}
		if (curDocument.activeDialog != null) {
			curDocument.activeDialog.setTouchable(false);
		}
		if (font == null || styleSheet.getDisplay(0) == 1 || styleSheet.getVisibility(1)==2) {
			return;
		}
		super.onPause();
		
		this.scrollToBottom();
		
		this.setTouchable(true);
		
		this.openEditor();
	}
	/**
	 * Frees the bitmap and drops the drawing and geometry objects. The view must not be drawn or
	 * touched afterwards, because onDraw, onRange and openEditor use them.
	 */
	@Override
	public void release()
	{
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		canvas = null;
		painter = null;
		textBounds  = null;
		scrollPoint = null;
		drawBounds = null;
		contentBounds = null;
		viewBounds = null;
	}
	@Override
	public boolean isDisabled() {
		return disabled;
	}
}
