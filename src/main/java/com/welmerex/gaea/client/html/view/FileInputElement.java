/*
 * A form control that shows a chosen file's name beside a square button, draws an icon for the
 * file's type, and opens a generated file browser page when touched. The constructor applies theme
 * and class styles (loadStyle), then attributes (loadAttributes10). onLayout sizes the view, and
 * onDraw runs drawContent and layoutContent to place the button, clear icon and text areas.
 * onCanvasUpdate, onCanvas and onClickReleased turn touches into clearing or into upload(). The
 * selection lives in filePath and fileName and is mirrored into attribute 201, which acceptHeaders
 * sends as a "tempfilepath:" value. The touch handlers hit-test against the rectangles from the
 * last draw.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.ViewUpdateMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

/**
 * Holds colours that start from ThemeManager and can be replaced by class and stylesheet values,
 * geometry rebuilt on every draw, four icon states, and the current selection.
 */
public class FileInputElement extends ViewElement {
    /**
     * paleGrayColor strokes the frame, whiteColor fills the frame and text area, lightGrayColor
     * fills the button, and grayColor replaces fill and stroke while disabled or locked.
     */
    private int paleGrayColor;
    private int grayColor;
    private int whiteColor;
    private int lightGrayColor;
    private boolean hidden3;
    private String hint;
    /**
     * Set by onCanvas when the clear icon is hit and reset in onClickReleased; onDraw uses it to
     * choose the pressed clear image.
     */
    boolean clearPressed = false;
    /**
     * Recomputed on every onDraw as deletable plus a non-empty fileName, and read by layoutContent
     * and by the hit test in onCanvasUpdate.
     */
    boolean showClear = false;
    boolean deletable = false;
    private Rect2 buttonRect;
    private Rect2 clearRect;
    // 100: button on the right, 0: button on the left
    private int layoutMode;
    /**
     * Overwritten inside drawContent before each rounded fill, so the constructor value only
     * matters until the first draw.
     */
    private int paintMode;
    /**
     * Used as the button's width as well as its name, so the button is a square of 40 scaled
     * units.
     */
    private int buttonHeight;
    private String value3;
    private boolean locked;
    private Rect2 textRect;
    private Point3 iconSize;
    /**
     * Set by a press outside the clear icon and read by onClickReleased to decide whether to open
     * the browser page.
     */
    boolean uploadPending = false;
    /**
     * caption, overlay and overlayClick are only created by loadStyle's class branch or by
     * refreshStyle on the first draw; drawContent reads them.
     */
    private IconState caption;
    private IconState fileIcon;
    private IconState overlay;
    private IconState overlayClick;
    private String iconSrc;
    private String caption2;
    private String title;
    private String overlaySrc;
    private String overlayClickSrc;
    /**
     * fileName is the displayed name, filePath the full selection, directory the folder handed to
     * the browser page, and rootDir the folder as configured.
     */
    private String fileName;
    private String filePath;
    private String directory;
    private String rootDir;
    /**
     * When non-empty, a type-specific icon URL has been loaded into fileIcon, and drawContent
     * stops picking the icon from the extension.
     */
    public String fileUrl;
    public String changeCallback;
    private int fileScale;
    private String uploadUrl;
    /**
     * Defaults are set before loadStyle and loadAttributes10 because both read and overwrite them,
     * for example elementBox padding and layoutMode.
     */
    public FileInputElement(HtmlElement cn) {
            super(cn);
            clearRect = new Rect2();
            selectedFlag = false;
            menuOffset = new Rect2();
            fileName = "";
            directory = "/";
            fileUrl = "";
            rootDir = directory;
            fileIcon = new IconState();
            this.flags |= 1;
            this.buttonHeight = AppUtils.scaleSize(40);
            this.textRect = new Rect2();
            this.buttonRect = new Rect2();
            iconSize= new Point3(AppUtils.scaleSize(24),AppUtils.scaleSize(24));
            layoutMode = 100;
            this.paintMode = Painter.ROUND_LEFT;

            this.elementBox = new Margins(12, 8, 12, 8);
            // loadStyle runs first, so attribute 197 in loadAttributes10 replaces the class hint
            // colour held in fillWidth, and setDirectory sees the attribute's folder.
            loadStyle();
            loadAttributes10();
            // the folder picker a script opens hands its folder back under the view's id
            registerById(requestCode, this);
    }
    
    /**
     * Draws, in order, the frame, the button fill, an overlay, the file icon, the text area fill
     * and the caption image, each on top of the last.
     */
    private void drawContent(Painter painter, Rect2 bounds) {
        int fillColor = this.whiteColor;
        int arrowColor = this.paleGrayColor;

        // scrolling overrides the grey look: with it set, a disabled or locked view keeps its
        // normal colours.
        if (!scrolling && (this.disabled || this.locked)) {
            arrowColor = this.grayColor;
            fillColor = this.grayColor;
        }
        painter.drawFrame(bounds, fillColor,arrowColor, this.marginTop, defaultFontSize, this.hidden3, -1.0);

        // bounds is menuOffset itself when called from onDraw, so this inset also changes
        // menuOffset, which layoutContent copies into textRect and the touch handlers add to event
        // coordinates.
        bounds.inflate(-(AppUtils.getBorderInset(defaultFontSize) + 1));
        layoutContent(bounds);
        // With the button on the right (100) its right corners are rounded; any other layoutMode
        // rounds the left corners.
        if (layoutMode != 100) {
            this.paintMode = Painter.ROUND_LEFT;
        } else {
            this.paintMode = Painter.ROUND_RIGHT;
        }

        if (!scrolling && (this.disabled || this.locked)) {
            painter.fillRoundRect(buttonRect, this.marginTop,0, fillColor, this.paintMode,Paint.Style.FILL);
        } else {
            painter.fillRoundRect(buttonRect, this.marginTop,0, this.lightGrayColor, this.paintMode,Paint.Style.FILL);
        }
        // needsRefresh() picks the overlayClick image over overlay; either is drawn only if its
        // drawable has been resolved.
        if(needsRefresh()){
            if (overlayClick.drawable != null)
                painter.drawDrawable(overlayClick.drawable, painter.getCanvas(), buttonRect, this);
        }
        else{
            if (overlay.drawable != null)
                painter.drawDrawable(overlay.drawable, painter.getCanvas(), buttonRect, this);
        }
        SystemImage iconType = SystemImage.SYSTEM_FILE_ICON;
        SystemImageCache imgPool = GaeaMain.screenHolder;
        // Icon priority: a chosen file with no icon URL uses its extension; otherwise a system
        // path or, unless isNone, a custom image from the pool. For "report.PDF", if
        // getFileExtension gives "PDF", resolveIcon returns SYSTEM_FILE_PDF.
        if (fileName != null && fileName.length() > 0&&(this.fileUrl==null||this.fileUrl.length()<=0)) {
        	iconType = resolveIcon(AppUtils.getFileExtension(fileName));
        	fileIcon.drawable = imgPool.getSystemImage(iconType, HtmlPage.getGlobalCounter());
        }
        else if(fileIcon.isSystem){
        	fileIcon.drawable = imgPool.getSystemImage(fileIcon.systemPath, HtmlPage.getGlobalCounter());
        }
        else {
        	if (!fileIcon.isNone) {
        		fileIcon.drawable = imgPool.getCustomImage2(fileIcon.path, HtmlPage.getGlobalCounter());
        	}
        }
        if (fileIcon.drawable != null) {
            Rect2 src = new Rect2(buttonRect);
            // The icon is drawn at iconSize, 24 by 24 scaled units, centred in the button rather
            // than stretched over it.
            Rect2 aligned = AppUtils.centerRect(buttonRect, iconSize.x, iconSize.y);
            painter.drawDrawable(fileIcon.drawable, painter.getCanvas(), aligned, this);
        }

        // For a left button the text area starts at the button's right edge and loses
        // defaultFontSize of width, and its rounding flips to the opposite side from the button.
        if (layoutMode != 100) {
        	this.paintMode = Painter.ROUND_RIGHT;
			this.textRect.x = buttonRect.x+buttonRect.width;
			this.textRect.width = this.textRect.width - defaultFontSize;
		}
        else {
			this.paintMode = Painter.ROUND_LEFT;
        }
        painter.fillRoundRect(this.textRect, this.marginTop,0, fillColor, this.paintMode,Paint.Style.FILL);
        if (caption.drawable != null) {
        	painter.drawDrawable(caption.drawable, painter.getCanvas(), this.textRect, this);
		}
    }

    /**
     * Places the button and clear icon inside the inset bounds. Example for layoutMode 100 and
     * bounds x 0, width 276: the button spans 236 to 276, and the clear icon's x is 236 -
     * paddingLarge - paddingSmall.
     */
    private void layoutContent(Rect2 bounds) {
        buttonRect.copyFrom(bounds);
        clearRect.copyFrom(bounds);

        if (layoutMode == 100) {
            buttonRect.x += bounds.width - buttonHeight;
            clearRect.x += bounds.width - paddingLarge - paddingSmall - buttonHeight;
        } else {
            clearRect.x += bounds.width - paddingLarge - paddingSmall;
        }
        // The clear icon is a paddingLarge square centred vertically in the bounds.
        if (showClear) {
        	clearRect.width = paddingLarge;
        	clearRect.height = paddingLarge;
        	clearRect.y = bounds.y + ((bounds.height - paddingLarge) / 2);
        }
        else {
        	// Zero size keeps the clear area out of the text width below and out of hit tests in
        	// onCanvas.
        	clearRect.width = 0;
        	clearRect.height = 0;
		}
        

        buttonRect.width = buttonHeight;

        textRect.copyFrom(this.menuOffset);
        if (layoutMode == 0 && showClear) 
        	textRect.x = paddingLarge + paddingSmall;
        
        // Text width is the bounds width minus the button and the clear icon, and paddingSmall
        // more when clear shows. With width 276, the text gets 236 without clear and 236 -
        // paddingLarge - paddingSmall with it.
        textRect.width = this.menuOffset.width - buttonRect.width-clearRect.width;
       
        if (showClear) 
        	textRect.width = textRect.width - paddingSmall;
			
    }

    /**
     * Maps an extension, ignoring case, to a system icon. Both an empty and an unmatched extension
     * give SYSTEM_FILE_UNKOWN, because every branch assigns iconId. fileExt must not be null,
     * since toLowerCase is called on it.
     */
    public static SystemImage resolveIcon(String fileExt) {

        SystemImage iconId = SystemImage.SYSTEM_FILE_ICON;
        String ext = fileExt.toLowerCase();

        if (ext.length() <= 0) {
            iconId = SystemImage.SYSTEM_FILE_UNKOWN;
        } else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")) {
            iconId = SystemImage.SYSTEM_FILE_DOC;
        } else if (ext.equalsIgnoreCase("pdf")) {
            iconId = SystemImage.SYSTEM_FILE_PDF;
        } else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")) {
            iconId = SystemImage.SYSTEM_FILE_PPT;
        } else if (ext.equalsIgnoreCase("rar") || ext.equalsIgnoreCase("zip")) {
            iconId = SystemImage.SYSTEM_FILE_ZIP;
        } else if (ext.equalsIgnoreCase("txt")) {
            iconId = SystemImage.SYSTEM_FILE_REGULAR;
        } else if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("wmv") || ext.equalsIgnoreCase("rm")
                        || ext.equalsIgnoreCase("rmvb") || ext.equalsIgnoreCase("avi") || ext.equalsIgnoreCase("mov")) {
            iconId = SystemImage.SYSTEM_FILE_PLAY;
        } else if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("bmp")
                        || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("jpeg")) {
            iconId = SystemImage.SYSTEM_FILE_PIC;
        } else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) {
            iconId = SystemImage.SYSTEM_FILE_EXCEL;
        } else if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wma")) {
            iconId = SystemImage.SYSTEM_FILE_MUSIC;
        } else {
            iconId = SystemImage.SYSTEM_FILE_UNKOWN;
        }

        return iconId;

    }

    /**
     * Reads the view's attributes into fields. fileName and filePath are cleared here, so a newly
     * built view starts with no selection.
     */
    private void loadAttributes10() {
        AttributeMap map = getAttrs();
        deletable = map.getBoolean(776, false);
        this.validateRules = map.getString(667, "");
        this.postAction = map.getString(668, "");
        disabled = map.getBoolean(222, false);
        this.changeCallback = map.getString(740,"");
        titleText = "";
        this.hint = map.getString(228, "");
        this.title = map.getString(204,"");
        this.hidden3 = map.getBoolean(194, false);
        fileName = "";
        filePath = "";
        sourceText = map.getString(198, "");
        this.fillWidth = map.getInt(197, ThemeManager.colorInactive, true);
    	// A colour of 0 from attribute 197 is replaced by colorInactive, so that value cannot be
    	// used as the placeholder colour.
    	if(this.fillWidth == 0)
    		this.fillWidth = ThemeManager.colorInactive;
        value3 = map.getString(200, "");
        locked = map.getBoolean(215, false);
        directory = map.getString(634,"");
		this.uploadUrl = map.getString(664, "");
		this.scrolling = map.getBoolean(767, false);
		
		// setDirectory normalises the folder: an empty attribute 634 gives "/" for both directory
		// and rootDir.
		this.setDirectory(directory);
    }

    /**
     * Starts from ThemeManager colours, then looks up a class node by this view's id, the page's
     * appId and attribute 203, and lets it override padding, colours, radius, border width, font
     * size, icon side and images.
     */
    private void loadStyle() {
        paleGrayColor = ThemeManager.colorPaleGray;
        whiteColor = ThemeManager.colorWhite;
        this.lightGrayColor = ThemeManager.colorLightGray;
        this.baseLine= ThemeManager.colorDarkGray;
        grayColor = ThemeManager.colorGray;
        this.fillWidth = ThemeManager.colorInactive;
        // the size the class branch falls back to, so a page without a theme rule draws the name
        this.fileScale = AppUtils.scaledFontSize(1.0, isFormMode());
        HtmlPage root = this.getDocument();
	    int className = ViewManager.getInstance().getViewId(this);
	    String cssClass = this.getAttrs().getString(203, "");
	    ViewNode classNode = ViewManager.getInstance().findNode(className, root.appId, cssClass);
	    // With no matching node, caption, overlay and overlayClick stay null until refreshStyle
	    // creates them on the first draw.
	    if(classNode != null){
	    	this.elementBox.left = classNode.attributes.getPaddingLeft(this.elementBox.left);
	    	this.elementBox.top = classNode.attributes.getPaddingTop(this.elementBox.top);
	    	this.elementBox.right = classNode.attributes.getPaddingRight(this.elementBox.right);
	    	this.elementBox.bottom = classNode.attributes.getPaddingBottom(this.elementBox.bottom);
	    	this.baseLine = classNode.attributes.getTextColor(this.baseLine, false);
	    	this.paleGrayColor = classNode.attributes.getBorderColor(this.paleGrayColor, false);
	    	this.whiteColor = classNode.attributes.getBackgroundColor(this.whiteColor, true);
	    	lightGrayColor = classNode.attributes.getButtonColor(this.lightGrayColor, true);
	    	// marginTop receives the border radius, defaulting to 4 scaled units, and
	    	// defaultFontSize receives the border width; drawContent uses them as radius and frame
	    	// width.
	    	this.marginTop = classNode.attributes.getBorderRadius(AppUtils.scaleSize(4));
	    	this.defaultFontSize = classNode.attributes.getBorderWidth(this.defaultFontSize);
	    	this.fileScale = classNode.attributes.getFontSize(AppUtils.scaledFontSize(1.0, isFormMode()), isFormMode());
	    	layoutMode = classNode.attributes.getIconAlign(layoutMode);
	    	this.fillWidth = classNode.attributes.getHintColor(this.fillWidth,false);
	    	caption2 = classNode.attributes.getBackgroundImage("");
	    	caption = new IconState();
            AppUtils.loadIcon(caption2, caption,this,null);
            iconSrc = classNode.attributes.getIconImage();
            AppUtils.loadIcon(iconSrc, fileIcon,this,SystemImage.SYSTEM_FILE_ICON);
            overlaySrc = classNode.attributes.getOverlayImage();
            overlay = new IconState();
            AppUtils.loadIcon(overlaySrc, overlay,this,SystemImage.SYSTEM_COMMON_OVERLAY);
            overlayClickSrc = classNode.attributes.getOverlayClickImage();
            overlayClick = new IconState();
            AppUtils.loadIcon(overlayClickSrc, overlayClick,this,SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
	    }
        
    }
    /**
     * Reapplies stylesheet values, passing each current value as the fallback, so class-node
     * settings survive where the stylesheet has none. It then fetches each icon's drawable from
     * the shared pool straight away instead of waiting for drawContent.
     */
    public void refreshStyle() {
    	this.baseLine = styleSheet.getTextColor(this.baseLine,false);
    	this.paleGrayColor = styleSheet.getBorderColor(this.paleGrayColor, false);
    	this.whiteColor = styleSheet.getBackgroundColor(this.whiteColor,true);
    	lightGrayColor = styleSheet.getButtonColor(this.lightGrayColor, true);
    	this.fillWidth = styleSheet.getHintColor(this.fillWidth,false);
    	this.marginTop = styleSheet.getBorderRadius(this.marginTop);
    	this.defaultFontSize = styleSheet.getBorderWidth(this.defaultFontSize);
    	layoutMode = styleSheet.getIconAlign(layoutMode);
    	SystemImageCache imgPool = GaeaMain.screenHolder;
        
        caption2 = styleSheet.getBackgroundImage("");
        if (caption == null) 
        	caption = new IconState();
        AppUtils.loadIcon(caption2, caption,this,null);
		// The caption drawable is only fetched when loadIcon left a non-empty path, so a missing
		// background image leaves it unset.
		if (caption.path != null&&caption.path.length()>0) {
	        caption.drawable = imgPool.getCustomImage2(caption.path, HtmlPage.getGlobalCounter());
		}
        
        iconSrc = styleSheet.getIconImage();
        if (fileIcon == null) {
        	fileIcon = new IconState();
        }
        AppUtils.loadIcon(iconSrc, fileIcon,this,SystemImage.SYSTEM_FILE_ICON);
        if(fileIcon.isSystem){
        	fileIcon.drawable = imgPool.getSystemImage(fileIcon.systemPath, HtmlPage.getGlobalCounter());
        }
        else{
	        if (!fileIcon.isNone) {
	    		fileIcon.drawable = imgPool.getCustomImage2(fileIcon.path, HtmlPage.getGlobalCounter());
	    	}
        }
        
        overlaySrc = styleSheet.getOverlayImage(); 
        if (overlay == null) {
        	overlay = new IconState();
        }
        AppUtils.loadIcon(overlaySrc, overlay,this,SystemImage.SYSTEM_COMMON_OVERLAY);
        if(overlay.isSystem){
        	overlay.drawable = imgPool.getSystemImage(overlay.systemPath, HtmlPage.getGlobalCounter());
        }
        else {
	        if (!overlay.isNone) {
	            overlay.drawable = imgPool.getCustomImage2(overlay.path, HtmlPage.getGlobalCounter());
	        }
        }
        overlayClickSrc = styleSheet.getOverlayClickImage();
        if (overlayClick == null) {
        	overlayClick = new IconState();
        }
        AppUtils.loadIcon(overlayClickSrc, overlayClick,this,SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
        if(overlayClick.isSystem){
        	overlayClick.drawable = imgPool.getSystemImage(overlayClick.systemPath, HtmlPage.getGlobalCounter());
        }
        else {
	        if (!overlayClick.isNone) {
	    		overlayClick.drawable = imgPool.getCustomImage2(overlayClick.path, HtmlPage.getGlobalCounter());
	        }
        }
    }

    @Override
    public int resolveIntValue(int id,Context ctx) {
        // Id 0 returns the width from onLayout and id 1 the height; any other id gives 0.
        switch (id) {
            case 0:
                return this.leftOffset;
            case 1:
                return fixedHeight;
        }

        return 0;
    }

    @Override
    public void onLayout(int availableWidth, int availableHeight,int fixedWidth, int fixedHeight,Context ctx) {
        // Height is the text height plus elementBox.left and elementBox.right, with a floor of 40
        // scaled units. With a text height of 30 and the default 12 + 12 that is 54; with 10 it
        // would be 34, so it is raised to 40.
        this.fileScale = styleSheet.getFontSize(this.fileScale,this.isFormMode());
        this.font = new TextSize(styleSheet.getFontStyle()|styleSheet.getFontWeight(8), fileScale);
        this.leftOffset = AppUtils.getDefaultWidth();
        this.fixedHeight = AppUtils.getTextHeight(this.font) + this.elementBox.left + this.elementBox.right;
        this.fixedHeight = Math.max(this.fixedHeight, AppUtils.scaleSize(40));
    }

    @Override
    public void onDraw(Painter painter, Rect2 bounds,Context ctx,SettingsHolder sh) {
        // focusable works as a first-draw flag: refreshStyle and checkInputMode run once, then the
        // flag is set so later draws skip them.
        if (!this.focusable) {
            refreshStyle();
            this.focusable = true;
            this.checkInputMode();
        }
        // The shown name is the part after the last '/'. "/sdcard/docs/a.pdf" gives "a.pdf". A
        // path with no slash has lastIndexOf -1, so it is shown whole.
        if(this.filePath!=null&&this.filePath.length()>0){
        	this.fileName = this.filePath;
        	this.fileName = this.filePath.substring(this.filePath.lastIndexOf('/')+1);
        }

		if (deletable && fileName != null && fileName.length() > 0)
			showClear = true;
		else
			showClear = false;
        this.menuOffset.copyFrom(bounds);
        drawContent(painter, this.menuOffset);

        // elementBox.bottom and top, 8 each by default, act here as left and right text padding,
        // so the text is 16 narrower than textRect was after layout.
        this.textRect.x += this.elementBox.bottom;
        this.textRect.width = this.textRect.width - (this.elementBox.bottom + this.elementBox.top);
        int textColor = baseLine;

        if (!scrolling && (this.disabled || this.locked)) {
        	textColor = ThemeManager.colorSilver;
		}
        // A chosen file is drawn in baseLine (silver when greyed). Otherwise sourceText is drawn
        // as a placeholder in the fillWidth colour; with neither, no text is drawn.
        if (fileName != null && fileName.length() > 0)
            painter.drawText(fileName, textColor, this.textRect, 0, 50, this.font, -1);
		else if(this.sourceText!=null&&this.sourceText.length()>0){
			if (!scrolling && (this.disabled || this.locked)) {
				painter.drawText(this.sourceText, ThemeManager.colorSilver, this.textRect, 0, 50,
                                this.font, -1);
			} else {
				painter.drawText(this.sourceText, this.fillWidth, this.textRect, 0, 50,
                                this.font, -1);
			}
		}

        if (showClear) {
            if (clearPressed) {
            	// The clear image is looked up by resource name on every draw, choosing the
            	// pressed variant while clearPressed is set.
            	painter.drawDrawable(ctx.getResources().getDrawable(AppUtils.getResourceId(ctx, "R.drawable.exmobi_clear_click")), painter.getCanvas(), clearRect, this);
            } else {
            	painter.drawDrawable(ctx.getResources().getDrawable(AppUtils.getResourceId(ctx, "R.drawable.exmobi_clear")),painter.getCanvas(), clearRect, this);
            }

        }
    }

    @Override
    public void attachToParent(ViewElement cn,Context ctx) {
        super.attachToParent(cn,ctx);
    }

    /**
     * Stores the same string as name and path. onDraw later cuts fileName down to the last path
     * segment, because filePath is non-empty.
     */
    public void setFilePath(String fileName){
    	this.fileName = fileName;
    	this.filePath = fileName;
    	this.getAttrs().put(Integer.valueOf(201), this.fileName);
    }

    @Override
    public boolean acceptHeaders(HeaderMap headers) {
        AttributeMap map = this.getAttrs();
        boolean disabled = map.getBoolean(222, false);
        if (disabled)
            return true;
        
		String formId = map.getString(200, "");
		String path = map.getString(201, "");
		// On this branch the post action is flushed and false is returned. If the view is not
		// visible, a depth-0 ViewUpdateMessage for this view and its page is dispatched first, and
		// the view is made touchable again.
		if (validateInput()) {
			this.flushPostAction();
			if (this.disabled||this.locked) {
				return false;
			} else {
				if(!this.visible) {
					HtmlPage page = this.getDocument();
					ViewUpdateMessage message = new ViewUpdateMessage();
					message.depth = 0;
					message.viewRef = this;
					message.htmlNode = page;
					EventDispatcher.getInstance().dispatch(0, message, GaeaMain.getAppContext());
				}
				this.setTouchable(true);
				return false;
			}
		} else {
			String result = path;
			// Paths with a res:, sys: or file: scheme are resolved first. "file:a.txt" becomes
			// "tempfilepath:" followed by what resolveUrl returns; any other path is prefixed
			// unchanged.
			if (result != null && (result.startsWith("res:") || result.startsWith("sys:") || result.startsWith("file:")||result.startsWith("file:SD"))) {
				result = this.resolveUrl(result);
			}
			path = new StringBuffer().append("tempfilepath:").append(result).toString();
			// The header key is attribute 200, the same value getName returns. An empty key sends
			// nothing, but true is still returned.
			if (formId.length() > 0)
				headers.put(formId, path);
		} 
		return true;
        
    }

    @Override
    public boolean onCanvasUpdate(CanvasUpdateMessage paramUIEvent) {
    	// A press on the clear icon, with a margin of 2*paddingSmall on each side, clears the file
    	// at once. A press anywhere else marks an upload that onClickReleased starts when the touch
    	// ends.
    	if(this.isInTopLevelNavigation()||this.isOutOfBounds(paramUIEvent.x, paramUIEvent.y))
    		return true;
    	if(this.disabled||this.locked)
    		return true;
    	paramUIEvent.canvas.targetView = this;
        // Event coordinates are offset by menuOffset, the inset rectangle from the last draw, so
        // they match the rectangles layoutContent placed.
        int offSetX = this.menuOffset.x + paramUIEvent.x;
        int pressY = this.menuOffset.y + paramUIEvent.y;
       
		if (showClear && this.clearRect.containsWithMargin(offSetX, pressY, 2 * paddingSmall, this.menuOffset.height)) {
			this.setFilePathAndLoad("");
			uploadPending = false;
		} else {
			this.uploadPending = true;
		}
        return true;
    }

    @Override
    public boolean onCanvas(CanvasMessage canvasGestureEvent) {
        if(disabled||this.locked)
            return false;

		// Here the event's width and height fields carry the touch point, and they are offset by
		// menuOffset as in onCanvasUpdate.
		int offSetX = this.menuOffset.x+canvasGestureEvent.width;
		int pressY = this.menuOffset.y+canvasGestureEvent.height;
        this.focusFlag = true;
        canvasGestureEvent.shape.touchedView = this;
		// A clear-icon hit only marks it pressed and asks for a redraw; the clearing itself
		// happens in onCanvasUpdate. A button hit records the touch time instead.
		if (this.clearRect.contains(offSetX, pressY)) {
			this.clearPressed = true;
            this.focusFlag = true;
			this.notifyPageChange();
		} else if (buttonRect.contains(offSetX, pressY)) {
			this.markTouchTime();
		}
        return true;
    }

    @Override
    public String getName() {
        return this.value3;
    }

    @Override
    public void setDisabled(boolean disabled) {
        // Attribute 222 is set to 1 or removed so acceptHeaders, which reads the attribute, agrees
        // with the field; the redraw request is skipped while invisible.
        this.disabled = disabled;
        if(this.disabled){
        	this.getAttrs().put(Integer.valueOf(222), Integer.valueOf(1));
		}else{
			this.getAttrs().remove(222);
		}
        if(this.visible)
        	this.notifyPageChange();
    }

    @Override
    public void onAttach() {
        // Clears the selection and attribute 201, so a reattached view shows the placeholder and
        // sends an empty path.
        this.filePath = "";
    	this.fileName = "";
    	this.getAttrs().put(Integer.valueOf(201), this.filePath);
    }
    
    /**
     * filePath gets the resolved form while attribute 201 keeps the argument as given. fileName is
     * emptied so onDraw rebuilds it from filePath. Passing "" is how onCanvasUpdate clears the
     * selection.
     */
    public void setFilePathAndLoad(String fileName){
    	this.filePath = this.resolveUrl(fileName);
    	this.fileName="";
    	AttributeMap map = this.getAttrs();
    	map.put(Integer.valueOf(201), fileName);
        String homePath = map.getString(203, "");
        String realFilePath = AppUtils.getFileExtension(this.filePath);
		// Asks ViewManager for an icon URL matching the file's extension; when one comes back,
		// fileIcon is reloaded from it and drawContent draws it instead of the extension icon.
		fileUrl = ViewManager.getInstance().getFileIconUrl(realFilePath, 707, this.getPageName(), homePath,this);
		
		if(fileUrl!=null&&fileUrl.length()>0){
    	    SystemImageCache imgPool = GaeaMain.screenHolder;
            AppUtils.loadIcon(fileUrl, fileIcon,this,null);
            if (fileIcon.path != null&&fileIcon.path.length()>0) {
                fileIcon.drawable = imgPool.getCustomImage2(fileIcon.path, HtmlPage.getGlobalCounter());
    		}
    	}
    	if(this.visible)
    		this.notifyPageChange();
    }

    /**
     * For a non-empty dir, rootDir keeps the value as given and directory gets the buildLinkUrl
     * result, with a leading five-character "file:" removed so the browser page gets a plain path.
     */
    public void setDirectory(String dir){
    	if (dir != null && dir.length() > 0) {
			this.rootDir = dir;
			this.directory = this.buildLinkUrl(rootDir, "");
			if(this.directory.startsWith("file:"))
				this.directory = this.directory.substring(5);
		}
    	else{
    		this.directory = "/";
    		this.rootDir = this.directory;
    	}
    }

    /**
     * Unlike setFilePathAndLoad, the path is stored without resolveUrl. Attribute 201 is written
     * before the change callback runs, so the script sees the new value. An ActivityState for the
     * page is dispatched last.
     */
    public void setFile(String fileName) {
    	this.filePath = fileName;
    	AttributeMap map = this.getAttrs();
        String homePath = map.getString(203, "");
        String realFilePath = AppUtils.getFileExtension(this.filePath);
		fileUrl = ViewManager.getInstance().getFileIconUrl(realFilePath, 707, this.getPageName(), homePath,this);
		if(fileUrl!=null&&fileUrl.length()>0){
    	    SystemImageCache imgPool = GaeaMain.screenHolder;
            AppUtils.loadIcon(fileUrl, fileIcon,this,null);
            if (fileIcon.path != null&&fileIcon.path.length()>0) {
                fileIcon.drawable = imgPool.getCustomImage2(fileIcon.path, HtmlPage.getGlobalCounter());
    		}
    	}
    	map.put(Integer.valueOf(201), this.filePath);
    	if(this.changeCallback != null && this.changeCallback.length() > 0)
    		this.getDocument().script.callJSFunction(this.changeCallback, new Object[]{fileName});
    	ActivityState state = new ActivityState();
    	state.htmlNode = this.getDocument();
    	GaeaMain.getInstance().dispatchActivityState(state);
    }

    @Override
    public boolean onClickReleased(){
    	this.focusFlag = false;
		clearPressed = false;
		this.handleTouchEnd();
		if (uploadPending) {
			upload();
		}
    	return false;
    }

	@Override
	public void onText(String text) {
		setFile(text);
	}

	@Override
	public String getGroupName() {
		return this.hint;
	}

	/**
	 * Builds the browser page HTML for the current directory, page name and upload URL, and
	 * dispatches it in a StreamMessage whose name holds the HTML and whose owner is this view.
	 */
	public void upload(){
		String html = FileBrowserPage.buildFileBrowserPage(this.directory, this.getPageName(), uploadUrl,false);
        StreamMessage pageMsg = new StreamMessage();
        pageMsg.name = html;
        pageMsg.priority = 1;
        pageMsg.length = 15;
        pageMsg.text = this.getPageName();
        pageMsg.owner = this;
        EventDispatcher.getInstance().dispatch(0, pageMsg, GaeaMain.getAppContext());
	}
	
	/**
	 * Returns attribute 201 with a leading "tempfilepath:" (13 characters) removed, so
	 * "tempfilepath:/a.txt" gives "/a.txt"; other values come back unchanged.
	 */
	public String getFileName(){
		String fileName = this.getAttrs().getString(201,"");
		if (fileName.length() > 0) {
			if (fileName.startsWith("tempfilepath:")) {
				fileName = fileName.substring(13);
			}
		}
		return fileName;
	}

	@Override
	public String getTagName() {
		return "file";
	}
	
	@Override
	public String getDescription() {
		return this.getFileName();
	}
    @Override
    public void onCleanup() {
        super.onCleanup();
    }
    /**
     * Each icon state is released and then nulled, and the null checks let a second call pass over
     * the icon states without dereferencing null.
     */
    @Override
    public void release() {
        menuOffset = null;
        buttonRect = null;
        if (overlayClick != null) {
			overlayClick.release();
			overlayClick = null;
		}
		if (caption != null) {
			caption.release();
			caption = null;
		}
        if (overlay != null) {
            overlay.release();
            overlay = null;
        }
		if (fileIcon != null) {
			fileIcon.release();
			fileIcon = null;
		}
		buttonRect = null;
		textRect = null;
    }

	@Override
	public boolean isDisabled() {
		return this.disabled;
	}

	/**
	 * Returns the folder as configured before buildLinkUrl, or "/" when none was set.
	 */
	public String getRootDir(){
		return this.rootDir;
	}
}
