/*
 * Implements a select control drawn as a framed button: an icon area on one side and a text area
 * showing the current choice, which is kept as attribute 201 of the element's attribute map. The
 * constructor reads attributes and theme defaults, attachToParent builds the option list from the
 * element's children, onLayout sizes the control, and the first onDraw loads the style-sheet icons
 * before painting. A press (onCanvas) arms focusFlag, onCanvasUpdate records which area is under
 * the pointer, and onClickReleased opens either a popup window or a generated HTML option page.
 * Results come back through setText, onEvent and handleEvent, and acceptHeaders submits attribute
 * 201 under the element's name.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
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
import com.welmerex.gaea.client.core.event.NameMessage2;
import com.welmerex.gaea.client.core.event.ListMessage;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.core.event.WebViewState;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.SizeParser;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.util.ArrayList;

import org.mozilla.javascript.Function;

public class SelectPopup extends ViewElement implements ActiveWindow {
	/**
	 * Raw list of OptionItem entries in child order; every cast in this class assumes that type,
	 * and selectedIndex is a position in it.
	 */
	private ArrayList options = new ArrayList(0);

	/**
	 * Written by onCanvasUpdate and read by onClickReleased; while it is NOCLICK a release opens
	 * nothing.
	 */
	SelectClickArea touchState = SelectClickArea.NOCLICK;

	/**
	 * -1 means no selection; clearOptions restores -1, while removeOption falls back to 0.
	 */
	private int selectedIndex = -1;

	private int rowHeight;

	/**
	 * Parsed from attribute 727 by readAttributes and handed to nextId when the popup window
	 * opens.
	 */
	private int textColor9;
	private int borderColor;
	private int backColor;
	/**
	 * Holds the icon-area fill colour (from getIconBackgroundColor), not an alignment.
	 */
	private int textAlign;
	/**
	 * Base fill used by drawButton when the control is disabled or hidden and not scrolling.
	 */
	private int pressedColor;
	/**
	 * Value 100 puts the icon area at the right edge (see layoutRects); any other value keeps it
	 * at the left.
	 */
	private int alignMode;
	/**
	 * Corner mode passed to fillRoundRect; drawButton recomputes it twice per paint, once for the
	 * icon area and once for the text area.
	 */
	private int paintColor;
	/**
	 * While true, drawLabel draws no text; setText, onEvent type 11 and setTouchable(false) clear
	 * it.
	 */
	private boolean popupShowing = false;
	private String normalIconName;
	private String selectIconName;
	private String overlayIconName;
	private String overlayClickIconName;
	private IconState normalIcon;
	private IconState selectIcon;
	private IconState overlayIcon;
	private IconState overlayClickIcon;
	/**
	 * Set by onCanvas and consumed by the next drawButton, so the pressed overlay shows for one
	 * paint only.
	 */
	private boolean clickPending = false;
	private boolean multiSelect = false;
	/**
	 * A value of 2 raises the option page to zIndex 30; anything else uses 3.
	 */
	private int popupMode = 1;
	public Function changeHandler = null;
	public String title;
	/**
	 * Index of the preselected option recorded by attachToParent; onAttach restores selectedIndex
	 * to it.
	 */
	private int defaultIndex = 0;
	private int columns;
	private Rect2 iconRect;
	private Rect2 textRect;
	private int iconWidth;
	private Point3 iconSize;

	public SelectPopup(HtmlElement bodyElement) {
		super(bodyElement);
		this.selectedFlag = false;
		this.popupShowing = false;
		this.clickPending = false;
		this.multiSelect = false;
		this.popupMode = 1;
		this.changeHandler = null;
		this.defaultIndex = 0;
		contentOffset = new Rect2();
		this.flags |= 1;
		this.iconRect = new Rect2();
		this.textRect = new Rect2();
		// Inset fields are used crosswise: bottom shifts the text horizontally in drawLabel and
		// showPopupWindow, and left plus right are added to the height in onLayout.
		elementBox = new Margins(12, 8, 12, 8);
		this.iconWidth = AppUtils.dp(40);
		this.iconSize = new Point3(AppUtils.dp(24), AppUtils.dp(24));
		this.alignMode = 100;
		this.paintColor = Painter.ROUND_LEFT;
		this.fillWidth = Colors.PLACEHOLDER;
		title = "";
		columns = 4;
		// Pad devices get six option columns instead of four; attribute 766 may still override
		// either in readAttributes.
		String devType = GlobalConfig.getInstance().getDeviceType();
		if (devType.equalsIgnoreCase("pad")) {
			columns = 6;
		}
		// Order matters: loadThemeDefaults runs second, so when a view node matches it replaces
		// the hint colour read from attribute 197 and the colours set above.
		readAttributes();
		loadThemeDefaults();
	}

	/**
	 * Called from onDraw the first time only. Each style-sheet getter receives the current field
	 * as its fallback, so theme values survive unless the style sheet sets them; marginTop carries
	 * the corner radius, defaultFontSize the border width, fillWidth the hint colour and baseLine
	 * the text colour.
	 */
	private void loadIconStates() {
		popupMode = styleSheet.getPopMode(popupMode);
		borderColor = styleSheet.getBorderColor(borderColor, false);
		baseLine = styleSheet.getTextColor(baseLine, false);
		fillWidth = styleSheet.getHintColor(fillWidth, false);
		backColor = styleSheet.getBackgroundColor(backColor, false);
		textAlign = styleSheet.getIconBackgroundColor(textAlign, false);
		marginTop = styleSheet.getBorderRadius(marginTop);
		alignMode = styleSheet.getIconAlign(alignMode);
		defaultFontSize = styleSheet.getBorderWidth(defaultFontSize);
		multiSelect = styleSheet.isMultiple(multiSelect);

		SystemImageCache imageCache = GaeaMain.screenHolder;
		normalIconName = styleSheet.getBackgroundImage("");

		// The icon states may still be null here when loadThemeDefaults found no view node.
		if (normalIcon == null) {
			normalIcon = new IconState();
		}
		AppUtils.loadIcon(normalIconName, normalIcon, this, null);
		// The normal icon has no system fallback, so it only gets a drawable when a custom path
		// was resolved.
		if (normalIcon.path != null && normalIcon.path.length() > 0) {
			normalIcon.drawable = imageCache.getCustomImage2(
					normalIcon.path, HtmlPage.getGlobalCounter());
		}
		selectIconName = styleSheet.getIconImage();

		if (selectIcon == null) {
			selectIcon = new IconState();
		}
		AppUtils.loadIcon(selectIconName, selectIcon, this,
				SystemImage.SYSTEM_SELECT_ICON);
		
		// A system image is used when loadIcon resolved to one; otherwise a custom path is loaded
		// unless the icon is marked none, which leaves drawable unchanged.
		if (selectIcon.isSystem) {
			selectIcon.drawable = imageCache.getSystemImage(
					selectIcon.systemPath, HtmlPage.getGlobalCounter());
		} else if (selectIcon.isNone == false) {
			selectIcon.drawable = imageCache.getCustomImage2(
					selectIcon.path, HtmlPage.getGlobalCounter());
		}
		overlayIconName = styleSheet.getOverlayImage();

		if (overlayIcon == null) {
			overlayIcon = new IconState();
		}
		
		AppUtils.loadIcon(overlayIconName, overlayIcon, this,
				SystemImage.SYSTEM_COMMON_OVERLAY);
	
		// Same three-way choice as for the select icon.
		if (overlayIcon.isSystem) {
			overlayIcon.drawable = imageCache.getSystemImage(
					overlayIcon.systemPath, HtmlPage.getGlobalCounter());
		} else if (overlayIcon.isNone == false) {
			overlayIcon.drawable = imageCache.getCustomImage2(
					overlayIcon.path, HtmlPage.getGlobalCounter());
		}
		overlayClickIconName = styleSheet.getOverlayClickImage();

		if (overlayClickIcon == null) {
			overlayClickIcon = new IconState();
		}
		
		AppUtils.loadIcon(overlayClickIconName, overlayClickIcon, this,
				SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
	
		if (overlayClickIcon.isSystem) {
			overlayClickIcon.drawable = imageCache.getSystemImage(
					overlayClickIcon.systemPath, HtmlPage.getGlobalCounter());
		} else if (overlayClickIcon.isNone == false) {
			overlayClickIcon.drawable = imageCache.getCustomImage2(
					overlayClickIcon.path, HtmlPage.getGlobalCounter());
		}
	}

	/**
	 * Hides the current page and registers this element as the current component with a
	 * WebViewState over the text area. Example: textRect.x 100, width 300 and elementBox.bottom 8
	 * give a popup at x 108 that is 292 wide; its height is menuOffset.height plus 1dp and it
	 * starts 3dp above menuOffset.y.
	 */
	private void showPopupWindow() {
		if (this.hidden || this.disabled) {
			return;
		}
		GaeaMain.getInstance().hidePage(this.getDocument());
		this.nextId = textColor9;
		String name = this.getAttrs().getString(201, "");
		int poppupWidth = textRect.width - elementBox.bottom;
		int popupHeight = menuOffset.height
				+ AppUtils.dp(1);
		int popupX = textRect.x + elementBox.bottom;
		int popupY = menuOffset.y
				- AppUtils.dp(3);

		Rect2 popupBounds = new Rect2(popupX, popupY, poppupWidth,
				popupHeight);
		WebViewState popupState = new WebViewState();
		popupState.name = name;
		popupState.rect.copyFrom(popupBounds);
		popupState.visible = true;
		popupState.closed = false;
		popupState.style = baseLine;
		popupState.bounds = font;
		popupState.type = 1;
		GaeaMain.getInstance().setCurrentComponent(this , popupState, this.getDocument());
		// Suppresses label drawing until the popup reports back or touch is withdrawn.
		this.popupShowing = true;
		this.notifyPageChange();
	}

	/**
	 * Only the per-option flags are cleared; selectedIndex is left as it is.
	 */
	private void clearSelections() {
		for (int i = 0; i < options.size(); i++) {
			OptionItem o = (OptionItem) options.get(i);
			o.selected = false;
		}
	}

	/**
	 * Joins the captions of selected options with ';' into attribute 201, e.g. A and C selected
	 * give "A;C" once the trailing separator is cut. With none selected it falls back to the first
	 * option's caption; with no options it stores an empty string.
	 */
	private void updateSelectedText() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < options.size(); i++) {
			OptionItem option = (OptionItem) options.get(i);
			if (option.selected) {
				buf.append(option.caption).append(";");
			}
		}
		if (buf.length() == 0) {
			if (options.size() > 0) {
				buf.append(((OptionItem) options.get(0)).caption)
						.append(";");
			}
		}
		String selectedText = buf.toString();
		if (selectedText.length() == 0) {
			this.getAttrs().put(201, "");
		} else {
			selectedText = selectedText.substring(0, selectedText.length() - 1);
			this.getAttrs().put(201, selectedText);
		}
	}

	private void drawButton(Painter p, Rect2 rc, Context context) {
		int baseColor = backColor;
		// Disabled or hidden controls use pressedColor unless scrolling is set.
		if (!this.scrolling && (this.disabled || this.hidden)) {
			baseColor = pressedColor;
		}
		p.drawFrame(rc, baseColor, borderColor, marginTop,
				defaultFontSize, false, -1.0);
		// Icon on the right, so the left-hand part gets the base fill with left-rounded corners,
		// and the reverse otherwise.
		if (alignMode == 100) {
			Rect2 rc2 = new Rect2(rc.x, rc.y, rc.width - iconRect.width,
					rc.height);
			rc2.inflate(-AppUtils.getBorderInset(defaultFontSize));
			p.fillRoundRect(rc2, marginTop,
					1, baseColor, Painter.ROUND_LEFT,
					Paint.Style.FILL);
		} else {
			Rect2 rc2 = new Rect2(rc.x + iconRect.width, rc.y, rc.width
					- iconRect.width, rc.height);
			rc2.inflate(-AppUtils.getBorderInset(defaultFontSize));
			p.fillRoundRect(rc2, marginTop,
					1, baseColor, Painter.ROUND_RIGHT,
					Paint.Style.FILL);
		}
		// When called from onDraw, rc is menuOffset itself, so this shrinks menuOffset before
		// layoutRects copies it into textRect; onDraw resets menuOffset on every call.
		rc.inflate(-AppUtils.getBorderInset(defaultFontSize) - 1);
		layoutRects(rc);
		// The icon area is rounded on its outer side: right corners when it sits at the right
		// edge.
		if (alignMode != 100) {
			paintColor = Painter.ROUND_LEFT;
		} else {
			paintColor = Painter.ROUND_RIGHT;
		}
		if ((!this.disabled && !this.hidden)) {
			p.fillRoundRect(this.iconRect, marginTop,
					0, textAlign, paintColor,
					Paint.Style.FILL);
		} else {
			p.fillRoundRect(this.iconRect, marginTop,
					0, baseColor, paintColor,
					Paint.Style.FILL);
		}
		
		// Consuming the flag here makes the click overlay a one-frame effect after onCanvas.
		if (this.clickPending) {
			this.clickPending = false;
			if (overlayClickIcon.drawable != null) {
				p
						.drawDrawable(overlayClickIcon.drawable,
								p.getCanvas(), iconRect, this);
			}
		} else {
			if (overlayIcon.drawable != null) {
				p.drawDrawable(overlayIcon.drawable, p.getCanvas(),
						iconRect, this);
			}
		}

		if (selectIcon.drawable != null) {
			Rect2 rc2 = new Rect2(iconRect);
			// The select icon is drawn at iconSize (24dp square) centred in the icon area.
			rc2 = AppUtils.centerRect(iconRect, iconSize.x, iconSize.y);
			p.drawDrawable(selectIcon.drawable, p
					.getCanvas(), rc2, this);
		}
		// With the icon on the left, the text area starts after it and gives up the border width.
		if (alignMode != 100) {
			paintColor = Painter.ROUND_RIGHT;
			textRect.x = iconRect.x + iconRect.width;
			textRect.width = textRect.width - defaultFontSize;
		} else {
			paintColor = Painter.ROUND_LEFT;
		}
        
		p.fillRoundRect(textRect, marginTop,
        		0, baseColor,
				paintColor, Paint.Style.FILL);
		// The normal icon is stretched over the whole text area, above its fill.
		if (normalIcon.drawable != null) {
			p.drawDrawable(normalIcon.drawable, p.getCanvas(),
					textRect, this);
		}
	}

	/**
	 * iconRect takes rc's position and height with iconWidth, pinned to the right edge when
	 * alignMode is 100; textRect copies menuOffset minus the icon width. Example: rc.x 10, width
	 * 200, iconWidth 40 give iconRect.x 170 for mode 100, else 10.
	 */
	private void layoutRects(Rect2 rc) {
		this.iconRect.copyFrom(rc);
		if (alignMode == 100) {
			this.iconRect.x = this.iconRect.x + rc.width - iconWidth;
		}
		this.iconRect.width = iconWidth;
		this.textRect.copyFrom(this.menuOffset);
		this.textRect.width = this.menuOffset.width - iconRect.width;
	}

	/**
	 * Builds an HTML page listing the options and dispatches it in a ConfigMessage; with no
	 * options nothing is shown.
	 */
	private void showOptionList(int x, int y) {
		if (this.options.size() <= 0) {
			return;
		}
		ConfigMessage configMessage = new ConfigMessage();
		boolean needRefresh = true;
		configMessage.checked = needRefresh;
		StringBuffer bf = new StringBuffer();
		bf.append("<html>");
		bf.append("<head><title show=\"false\" /></head>\r\n");
		bf.append("<header style=\"background-color:transparent\">\r\n").append(
				"<poppagetitlebar >").append(title).append(
				"</poppagetitlebar>").append("</header>\r\n");
		bf
				.append(
						"<body style=\"background-color:transparent;margin:0;padding:0\" >")
				.append("<option>");
		// Value, caption and onclick are XML-escaped; urltype, filename and target are appended as
		// they stand.
		for (int i = 0; i < this.options.size(); i++) {
			OptionItem option = (OptionItem) this.options.get(i);
			bf.append("<item" + " value=\"").append(
					AppUtils.escapeXml(option.value));
			bf.append("\" caption=\"").append(
					AppUtils.escapeXml(option.caption));
			bf.append("\" onclick=\"").append(
					AppUtils.escapeXml(option.onClick));
			bf.append("\" urltype=\"").append(option.urlType);
			bf.append("\" filename=\"").append(option.fileName);
			bf.append("\" target=\"").append(option.target);
			// Only the option at selectedIndex is marked, whatever other options have their
			// selected flag set.
			if (i ==  selectedIndex){
			bf.append("\" selected=\"").append("selected");
			}
			if (option.disabled) {
				bf.append("\" disabled=\"").append("true");
			}
			bf.append("\" />");
		}
		bf.append("</option>").append("</body>").append("</html>");
		configMessage.name = bf.toString();
		configMessage.changed = false;
		configMessage.type = 1;
		configMessage.autoScroll = true;
		// layoutPopup fills the message attributes from the option count and column count.
		AppUtils.layoutPopup(configMessage.attributes,
				this.options.size(), columns, false, this.options, getDocument());
		configMessage.checked = true;
		configMessage.extra = this;
		// locked carries the multi-select setting and offsetX the option count to the receiver.
		configMessage.locked = this.multiSelect;
		HtmlPage cm = this.getDocument();
		if (cm != null) {
			configMessage.hint = cm.pageToken;
		}
		configMessage.type = 1;
		configMessage.offsetX = this.options.size();
		if (popupMode == 2) {
			configMessage.zIndex = 30;
		} else {
			configMessage.zIndex = 3;
		}

		EventDispatcher.getInstance().dispatch(
				0, configMessage,
				GaeaMain.getAppContext());
	}

	/**
	 * Draws attribute 201 in textRect, inset by elementBox.bottom, or else the placeholder
	 * sourceText in the hint colour. Text turns silver when disabled or hidden and not scrolling,
	 * and the value also when the option at selectedIndex is disabled.
	 */
	private void drawLabel(Painter p, Rect2 rc, Context c) {
		Rect2 rcD = new Rect2(this.textRect);
		rcD.x += elementBox.bottom;
		rcD.width -= elementBox.bottom;
		String value = this.getAttrs().getString(201, "");
		// Nothing is drawn while the popup window is open.
		if (this.popupShowing) {
			return;
		}
		if (value.length() > 0) {
			boolean disableOption = false;
			if (selectedIndex >= 0 && selectedIndex < options.size()) {
				OptionItem option = (OptionItem) options
						.get(selectedIndex);
				if (option != null && option.disabled) {
					disableOption = true;
				}
			}
			int color = this.baseLine;
			if (!this.scrolling && (this.disabled || disableOption || this.hidden)) {
				color = ThemeManager.colorSilver;
			}
			p.drawText(value, color, rcD,
					0,
					50, this.font, -1);
		} else if (value.length() <= 0) {
			value = this.sourceText;
			if (value.length() > 0) {
				int color = this.fillWidth;

				if (!this.scrolling && (this.disabled || this.hidden)) {
					color = ThemeManager.colorSilver;
				}
				p.drawText(value, color, rcD,
						0,
						50, this.font, -1);
			}
		}
	}

	/**
	 * Attributes are looked up by numeric key; each read supplies its own default when the key is
	 * absent.
	 */
	private void readAttributes() {
		AttributeMap attributeMap = this.getAttrs();
		if (attributeMap != null) {
			this.scrolling = attributeMap
					.getBoolean(767, false);
			this.textColor9 = SizeParser.parse(attributeMap.getString(
					727, ""), 0, 0, false);
			this.value = attributeMap.getString(201, "");
			this.titleText = value;
			this.name = attributeMap.getString(200, "select");
			this.disabled = attributeMap.getBoolean(222, false);
			this.hidden = attributeMap.getBoolean(215, false);
			this.sourceText = attributeMap.getString(198, "");
			this.fillWidth = attributeMap.getInt(
					197,
					ThemeManager.colorInactive, true);
			// A hint colour of 0 counts as unset and falls back to the inactive theme colour.
			if (fillWidth == 0) {
				fillWidth = ThemeManager.colorInactive;
			}
			this.columns = AppUtils.parseInt(attributeMap
					.getString(766, ""), columns);
			title = attributeMap.getString(382,
					"");
			// An empty title falls back to a localized prompt.
			if (title == null || title.length() <= 0) {
				String sampleName = "exmobi_pleaseselect";
				title = ThemeManager.localizeText(sampleName, GaeaMain
						.getAppContext());

			}

		}
	}

	/**
	 * Theme colours first, then overrides from the view node of kind 56 matching the class name in
	 * attribute 203; this needs a non-null document.
	 */
	private void loadThemeDefaults() {
		borderColor = ThemeManager.colorPaleGray;
		backColor = ThemeManager.colorWhite;
		textAlign = ThemeManager.colorLightGray;

		baseLine = ThemeManager.colorDarkGray;
		pressedColor = ThemeManager.colorGray;
		rowHeight = AppUtils.scaledFontSize(1.0, this.isFormMode());
		HtmlPage doc = this.getDocument();
		String intCss = this.getAttrs().getString(203,
				"");
		ViewNode vn = ViewManager.getInstance().findNode(56,
				doc.appId, intCss);
		if (vn != null) {
			this.elementBox.left = vn.attributes.getPaddingLeft(elementBox.left);
			this.elementBox.top = vn.attributes.getPaddingTop(elementBox.top);
			this.elementBox.right = vn.attributes.getPaddingRight(elementBox.right);
			this.elementBox.bottom = vn.attributes
					.getPaddingBottom(elementBox.bottom);
			borderColor = vn.attributes.getBorderColor(borderColor, false);
			// The fallback here is the inactive colour, not the current field, so attribute 197 is
			// discarded when a node matches.
			fillWidth = vn.attributes.getHintColor(
					ThemeManager.colorInactive, false);
			baseLine = vn.attributes.getTextColor(baseLine,
					false);
			backColor = vn.attributes.getBackgroundColor(backColor, false);
			textAlign = vn.attributes.getIconBackgroundColor(textAlign, false);
			// Radius and border width default to 4dp and 1dp rather than their current values.
			marginTop = vn.attributes.getBorderRadius(AppUtils.dp(4));
			rowHeight = vn.attributes.getFontSize(rowHeight, this.isFormMode());
			alignMode = vn.attributes.getIconAlign(alignMode);

			defaultFontSize = vn.attributes.getBorderWidth(AppUtils.dp(1));

			normalIconName = vn.attributes
					.getBackgroundImage("");
			// Fresh icon states hold only names and paths; loadIconStates attaches drawables on
			// first draw.
			normalIcon = new IconState();
			AppUtils.loadIcon(normalIconName, normalIcon, this, null);

			selectIconName = vn.attributes.getIconImage();

			selectIcon = new IconState();
			AppUtils.loadIcon(selectIconName, selectIcon, this,
					SystemImage.SYSTEM_SELECT_ICON);

			overlayIconName = vn.attributes.getOverlayImage();

			overlayIcon = new IconState();
			AppUtils.loadIcon(overlayIconName, overlayIcon, this,
					SystemImage.SYSTEM_COMMON_OVERLAY);

			overlayClickIconName = vn.attributes.getOverlayClickImage();

			overlayClickIcon = new IconState();
			AppUtils.loadIcon(overlayClickIconName, overlayClickIcon, this,
					SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
			multiSelect = vn.attributes.isMultiple(false);
		}
	}

	/**
	 * Axis 0 answers the width set in onLayout, axis 1 the height; any other axis gives 0.
	 */
	@Override
	public int resolveIntValue(int axis, Context c) {
		int result = 0;
		switch (axis) {
		case 0:
			result = this.leftOffset;
			break;
		case 1:
			result = this.fixedHeight;
			break;
		}
		return result;
	}

	public int indexOfOption(OptionItem o) {
		return this.options.indexOf(o);
	}

	/**
	 * Out-of-range indexes are ignored; the caption goes into attribute 201, but option selected
	 * flags are not touched.
	 */
	public void selectIndex(int index) {
		if (index < this.options.size() && index >= 0) {
			this.selectedIndex = index;
			OptionItem option = (OptionItem) this.options
					.get(selectedIndex);
			this.getAttrs().put(201, option.caption);
		}

	}

	@Override
	public void onLayout(int width, int wc, int height, int hc, Context c) {
		// Height is the text height plus elementBox.left and right, never below iconWidth; e.g. 18
		// + 12 + 12 = 42 px is raised to iconWidth if that is larger.
		rowHeight = styleSheet.getFontSize(rowHeight, this.isFormMode());
		this.font = new TextSize(8, rowHeight);
		this.leftOffset = AppUtils.getDefaultWidth();
		this.fixedHeight = AppUtils.getTextHeight(this.font)
				+ this.elementBox.left + this.elementBox.right;
		this.fixedHeight = Math.max(fixedHeight, iconWidth);
	}

	@Override
	public void onDraw(Painter painter, Rect2 offset, Context ctx,
			SettingsHolder holder) {
		this.menuOffset.copyFrom(offset);
		// focusable serves as a one-shot flag so icons are loaded only on the first draw.
		if (!this.focusable) {
			loadIconStates();
			this.focusable = true;
		}
		this.drawButton(painter, this.menuOffset, ctx);
		this.drawLabel(painter, menuOffset, ctx);
	}

	@Override
	public void attachToParent(ViewElement container, Context ctx) {
		super.attachToParent(container, ctx);
		// Each child element becomes an OptionItem whose caption is attribute 201 of the child's
		// first child.
		this.readBoxOffsets();
		HtmlElement el = this.elementSource;
		int count = el.getChildCount();
		if (count > 0) {
			// The list is cleared only when children exist; with none, any existing options are
			// kept.
			this.options.clear();
			for (int i = 0; i < count; i++) {
				OptionItem option = new OptionItem();
				HtmlElement optionElement = el
						.getChild(i);
				option.index = i;
				option.selected = optionElement.attributes.getBoolean(
						232, false);
				HtmlElement textElement = optionElement
						.getChild(0);
				if (textElement != null) {
					option.caption = textElement
							.attributes
							.getString(201, "");
				}
				option.onClick = optionElement.attributes
						.getString(219,
								"");
				option.disabled = optionElement.attributes
						.getBoolean(222, false);
				option.target = optionElement.attributes
						.getString(234,
								"_blank");
				option.urlType = optionElement.attributes.getString(
						287, "");
				option.fileName = optionElement.attributes.getString(
						357, "");
				this.options.add(option);
				// The last option that is both selected and enabled wins.
				if (option.selected && !option.disabled) {
					this.selectedIndex = i;
				}
			}
			OptionItem selectedOption = null;
			if (this.selectedIndex >= 0) {
				selectedOption = (OptionItem) this.options
						.get(selectedIndex);
			}
			this.value = getAttrs().getString(201, "");
			// The preselected caption is written only when attribute 201 is blank; defaultIndex is
			// then recorded for onAttach.
			if (selectedOption != null && value.trim().length() == 0) {
				this.defaultIndex = selectedIndex;
				this.titleText = selectedOption.caption;
				getAttrs().put(201, this.titleText);
			}
		}
	}

	/**
	 * Matches captions, not values, and stops at the first match; with no match selectedIndex
	 * keeps its old value but the text is still stored.
	 */
	public void selectByValue(String value) {
		if (value != null) {
			for (int i = 0; i < this.options.size(); i++) {
				OptionItem option = (OptionItem) this.options.get(i);
				if (value.equals(option.caption)) {
					this.selectedIndex = i;
					break;
				}
			}
			this.value = value;
			getAttrs().put(201, this.value);
		}
	}

	@Override
	public void setText(String text , Object extra , int resultcode) {
		if (text != null) {
			if (text.length() > 0) {
				value = text.trim();
				getAttrs().put(201,
						value);
			} 
		}
		this.popupShowing = false;

	}

	public void setReadOnly(boolean readOnly) {
		// Read-only is stored as hidden, both in the field and as attribute 215; a repaint follows
		// only when visible.
		this.hidden = readOnly;
		this.getAttrs().put(215, String.valueOf(readOnly));
		if (this.visible) {
			this.notifyPageChange();		}
	}

	@Override
	public boolean acceptHeaders(HeaderMap values) {
		AttributeMap map = this.getAttrs();
		if (map.getBoolean(222, false)) {
			return true;
		}
		String name = map
				.getString(200, "");
		if (name.length() > 0) {
			String value = map.getString(201, "");

			// strip the cache key suffix from the submitted value
			int index = value.indexOf(".@%#*");
			if (index >= 0) {
				value = value.substring(0, index);
			}

			// A disabled selected option whose value matches (ignoring case) is not submitted.
			if (selectedIndex >= 0 && selectedIndex < this.options.size()) {
				OptionItem option = (OptionItem) this.options
						.get(selectedIndex);
				if (option != null) {
					if (option.disabled) {
						if (value.equalsIgnoreCase(option.value)) {
							return true;
						}
					}
				}
			}

			values.put(name, value);
		}
		return true;
	}

	/**
	 * Records which area is under the pointer. onClickReleased reads it on release to pick between
	 * the popup window and the option list.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		// Ignored until onCanvas has set focusFlag.
		if (!this.focusFlag) {
			return true;
		}
		if (this.isOutOfBounds(msg.x, msg.y)) {
			return true;
		}
		// Message coordinates are shifted by menuOffset before hit-testing against textRect.
		int x = msg.x + this.menuOffset.x;
		int y = msg.y + this.menuOffset.y;
		msg.canvas.targetView = this;
		// While disabled or hidden, touchState keeps its previous value.
		if (!this.disabled && !this.hidden) {
			if (this.textRect.contains(x, y)) {
				touchState = SelectClickArea.RIGHTTEXTRECT;
			} else {
				touchState = SelectClickArea.VIEWRC;
			}
		}
		return true;
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		// Returning false leaves a disabled or hidden control's press unclaimed.
		if (this.disabled || this.hidden) {
			return false;
		}
		this.focusFlag = true;
		// The repaint requested below draws the click overlay once.
		this.clickPending = true;
		msg.shape.touchedView = this;
		super.setTouchable(true);
		this.hideKeyboard();
		this.notifyPageChange();
		return true;
	}

	@Override
	public boolean onEvent(BaseEvent event) {
		switch (event.getEventType()) {
		// Type 11 carries the chosen name, which becomes the value and closes the popup.
		case 11:
			value = ((NameMessage2) event).name;
			getAttrs().put(201, value);
			this.popupShowing = false;
			break;
		}
		return false;
	}

	public boolean insertOption(OptionItem option, int index) {
		if (option != null) {
			// Any out-of-range index appends; a selected appended option becomes the selection.
			if (index < 0 || index >= this.options.size()) {
				this.options.add(option);
				if (option.selected) {
					this.selectedIndex = this.options.size() - 1;
					this.notifyPageChange();
				}
			} else {
				this.options.add(index, option);
				// Inserting at or before the selection shifts it to keep the same option, e.g.
				// selection 2, insert at 1, selection 3.
				if (index <= this.selectedIndex) {
					this.selectedIndex += 1;
				}
			}
			if (this.visible) {
				ViewState ls = new ViewState();
				ls.visible = true;
				ls.focused = true;
				this.handleViewState(ls);
			}

			return true;
		}
		return false;
	}

	@Override
	public void setDisabled(boolean value) {
		this.getAttrs().put(222,
				String.valueOf(value));
		this.disabled = value;
		ViewState ls = new ViewState();
		ls.visible = true;
		ls.focused = true;
		this.handleViewState(ls);
	}

	@Override
	public void onAttach() {
		// Restores the selection and value captured during attach; a null titleText becomes an
		// empty value.
		selectedIndex = this.defaultIndex;
		if (titleText == null) {
			titleText = "";
		}
		value = titleText;
		this.getAttrs().put(201, value);
	}

	public void selectOption(int index) {
		if (index >= 0 && index < this.options.size()) {
			this.selectedIndex = index;
			OptionItem option = (OptionItem) this.options.get(index);
			// Single-select: all flags are cleared and one set, so updateSelectedText writes just
			// this caption. An empty caption or out-of-range index clears attribute 201 instead.
			if (option.caption != null && option.caption.length() > 0) {
				this.clearSelections();
				option.selected = true;
				updateSelectedText();
			} else {
				this.getAttrs().put(201, "");
			}
		} else {
			this.getAttrs().put(201, "");
		}
	}

	@Override
	public boolean setTouchable(boolean touch) {
		super.setTouchable(touch);
		// Losing touch pauses the current component and closes the popup state.
		if (!touch) {
			GaeaMain.getInstance().pauseComponent(getDocument());
			this.popupShowing = false;
			this.notifyPageChange();
		}
		return true;
	}
	

	public boolean removeOption(int index) {
		if (index >= 0 && index < this.options.size()) {
			this.options.remove(index);
			// The selection becomes the first flagged option, or 0 when none is flagged or the
			// list is now empty.
			selectedIndex = 0;
			for (int i = 0; i < options.size(); i++) {
				if (((OptionItem) options.get(i)).selected) {
					selectedIndex = i;
					break;
				}
			}
			this.notifyPageChange();
			return true;
		}
		return false;
	}

	@Override
	public boolean onClickReleased() {
		this.focusFlag = false;
		if (touchState == SelectClickArea.VIEWRC) {
			showOptionList(this.menuOffset.x, this.menuOffset.getBottom());
		} else if (touchState == SelectClickArea.RIGHTTEXTRECT) {
			this.selectedFlag = false;
			showPopupWindow();
		}
		return false;
	}

	@Override
	public void onText(String text) {
		selectByValue(text);
	}

	@Override
	public String getGroupName() {
		return this.groupKey;
	}

	@Override
	public boolean handleEvent(BaseEvent event, Context ctx) {
		switch (event.getEventType()) {
		// Type 16 selects the listed index only when it differs; an out-of-range index clears
		// attribute 201 through selectOption.
		case 16:
			ListMessage msg = (ListMessage) event;
			if (this.selectedIndex != msg.index) {
				selectOption(msg.index);
				notifyPageChange();
			}
			break;
		}
		return false;
	}

	/**
	 * Returns the live list; edits made through it skip selectedIndex bookkeeping.
	 */
	public ArrayList getOptions() {
		return options;
	}
	
	@Override
	public int getViewType() {
		// Same kind number used for the view node lookup in loadThemeDefaults.
		return 56;
	}

	@Override
	public String getDescription() {
		return this.getSelectedText();
	}

	@Override
	public void onCleanup() {
		super.onCleanup();

	}

	@Override
	public void release() {
		// Only a non-empty option list is nulled, after each option's children are cleared.
		if (this.options != null) {
			if (!options.isEmpty()) {
				for (int i = 0; i < options.size(); i++) {
					OptionItem elem = (OptionItem) options.get(i);
					elem.children.clear();
					elem.children = null;
				}
				options.clear();
				options = null;
			}
		}
		menuOffset = null;
		changeHandler = null;
		textRect = null;
		iconRect = null;
		iconSize = null;
		if (selectIcon != null) {
			selectIcon.release();
			selectIcon = null;
		}
		if (overlayIcon != null) {
			overlayIcon.release();
			overlayIcon = null;
		}
		if (overlayClickIcon != null) {
			overlayClickIcon.release();
			overlayClickIcon = null;
		}
		if (normalIcon != null) {
			normalIcon.release();
			normalIcon = null;
		}
	}

	public int getOptionCount() {
		return this.options.size();
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public String getSelectedText() {
		// Re-reads attribute 201 so value matches what any setter last stored.
		this.value = this.getAttrs().getString(201, "");
		return this.value;
	}

	public boolean clearOptions() {
		// Attribute 201 keeps its text; only the list and selection are reset.
		options.clear();
		if (selectedIndex != -1) {
			selectedIndex = -1;
		}
		this.notifyPageChange();
		return true;
	}

}
