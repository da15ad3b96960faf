/*
 * Draws and drives a two-state switch element of an HTML page. Construction first loads theme
 * defaults from a matching ViewNode, then reads labels, checked state and flags from the element's
 * attributes; the first onDraw resolves the style sheet over those defaults and caches the
 * results. A click toggles the state, notifies the page and opens the link held in attribute 219.
 * The checked state is mirrored into attribute 221 and the value into 201, which acceptHeaders
 * submits while the switch is checked and enabled.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

public class SwitchView extends ViewElement {
	public boolean checked;
	public String closeLabel;
	public String openLabel;
	
	public Point3 colors;
	public int themeTrackColor;	
	public int themeTextColor;
	public int padding;
	public int borderWidth;
	public TextSize paint;
	public IconState thumbImage;
	public int themeBorderColor;
	public int themeBackgroundColor;
	public int borderColor;
	public int textColor8;

	public int activeColor;
	public int inactiveColor;
	public int thumbColor;
	public int trackColor;
	public int onColor;
	public int bgColor;
	
	/**
	 * Checked state as initView read it; onAttach puts checked back to this.
	 */
	private boolean savedChecked;
	
	public SwitchView(HtmlElement info) {
		super(info);
		flags |= 1;
		colors = new Point3();
		// The default size is 64 by 32 dip, converted to pixels; resolveIntValue reports it as the
		// width and height.
		colors.x = AppUtils.dp(64);
		colors.y = AppUtils.dp(32);
		checked = false;
		// loadConfig must run before initView and the first onDraw, because it fills the theme
		// fields that onDraw passes to the style sheet as fallbacks.
		loadConfig();
		initView();
	}

	private void initView() {
		loadAttributes();
		// titleText keeps the value loaded here so that onAttach can restore it.
		this.titleText = this.value;
		this.openLabel = this.cachedStyle.getString(659, ThemeManager.localizeText("exmobi_switchview_open", GaeaMain.getAppContext()));
		this.closeLabel = this.cachedStyle.getString(658, ThemeManager.localizeText("exmobi_switchview_close", GaeaMain.getAppContext()));
		// Attribute 221 is the checked state; setChecked and persistChecked write it back.
		this.checked = this.getBooleanAttr(this.cachedStyle, 221, false, false);
		this.savedChecked = this.checked;
		this.disabled = cachedStyle.getBoolean(222, false);
		this.hidden = cachedStyle.getBoolean(215, false);
		this.scrolling = cachedStyle.getBoolean(767, false);
		// getValue reads attribute 234 and setDefaultValue writes it again in escaped form, so the
		// loaded default is stored back normalized.
		this.setDefaultValue(this.getValue());
		applyMenuTargets();
	}

	@Override
	public int resolveIntValue(final int index, final Context context) {
		// Indexes other than 0 and 1 are returned unchanged; for example, index 3 yields 3.
		int value = index;
		switch (index) {
		case 0:
			this.leftOffset = colors.x;
			value = this.leftOffset;
			break;
		case 1:
			this.fixedHeight = colors.y;
			value = this.fixedHeight;
			break;
		}

		return value;
	}

	@Override
	public void onDraw(final Painter canvas, final Rect2 rect, final Context context, final SettingsHolder settings) {
		// menuOffset records the rectangle of the latest draw.
		menuOffset.copyFrom(rect);
		
		Rect2 viewBox = new Rect2(rect);
		// focusable works as a once-only flag here. The first draw resolves colors, border, corner
		// radius, thumb image and font from the style sheet, with loadConfig's theme fields as
		// fallbacks, then sets the flag so that later draws reuse the cached values.
		if (!focusable) {
			textColor8 = this.styleSheet.getTextColor(themeTextColor, false);
			borderColor = this.styleSheet.getBorderColor(themeBorderColor, true);
			padding = this.styleSheet.getBorderWidth(borderWidth);
			bgColor = this.styleSheet.getBackgroundColor(themeBackgroundColor, false);
			// From here on, defaultFontSize holds the corner radius, and a nonzero radius shrinks
			// the box further down.
			this.defaultFontSize = this.styleSheet.getCornerRadius(this.defaultFontSize);

			final String spec = this.styleSheet.getImageSpec();
			if (thumbImage == null) {
				this.thumbImage = new IconState();
			}
			AppUtils.loadIcon(spec, thumbImage, this, SystemImage.SYSTEM_COMMON_OVERLAY);
			// A system image is fetched by its system path and any other image not marked none by
			// its own path; an image marked none keeps whatever drawable it had.
			SystemImageCache cache = GaeaMain.screenHolder;
			if (thumbImage.isSystem) {
				thumbImage.drawable = cache.getSystemImage(thumbImage.systemPath, HtmlPage.getGlobalCounter());
			} else if (!thumbImage.isNone) {
				thumbImage.drawable = cache.getCustomImage2(thumbImage.path, HtmlPage.getGlobalCounter());
			}
			
			activeColor = styleSheet.getOffColor(inactiveColor, false);
			trackColor = styleSheet.getOnColor(thumbColor, false);
			onColor = styleSheet.getTrackColor(themeTrackColor, true);
			textColor8 = this.styleSheet.getTextColor(themeTextColor, false);
			
			// The font combines the style's font-style and weight bits, and its size defaults to
			// 0.9em of the scaled base font size.
			paint = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle()
							| styleSheet.getFontWeight(8),
					 styleSheet.getFontSize((int) AppUtils.parseLength("0.9em", AppUtils
													.scaledFontSize(1.0, isFormMode())),
							isFormMode()));
			this.focusable = true;
		}
		
		int backgroundColor = bgColor;
		int trackColor = this.trackColor;
		int activeColor = this.activeColor;
		int onColor = this.onColor;
		int textColor = this.textColor8;
		// Disabled or hidden switches draw in fixed grays, unless scrolling is set, in which case
		// they keep their normal colors.
		if (!scrolling && (disabled || hidden)) {
			backgroundColor = ThemeManager.colorPaleGray;
			trackColor = ThemeManager.colorBorder;
			activeColor = ThemeManager.colorBorder;
			onColor = ThemeManager.colorBorder;
			textColor = ThemeManager.colorSilver;
		}
		canvas.drawFrame(viewBox, backgroundColor, backgroundColor, padding, defaultFontSize, false, -1.0);
		
		if (defaultFontSize != 0) {
			// The halves are cut from the box after it is inflated by the negative of the inset
			// for the corner radius, minus one more.
			viewBox.inflate(-AppUtils.getBorderInset(defaultFontSize)
					- 1);
		}
		
		// Checked: the left half gets the on color and the open label, the right half the track
		// color and the thumb. Unchecked mirrors this, with the off color and the close label on
		// the right and the track color and thumb on the left. Integer halving means a width of
		// 101 gives two 50-pixel halves, with the right half starting 50 in.
		if (checked) {
			Rect2 leftBar = new Rect2(viewBox);
			leftBar.width = viewBox.width / 2;
			Rect2 rightBar = new Rect2(viewBox);
			rightBar.width = viewBox.width / 2;
			rightBar.x = leftBar.x + leftBar.width;
			canvas.fillRoundRect(leftBar, padding, 0, trackColor, Painter.ROUND_LEFT, Paint.Style.FILL);
			canvas.fillRoundRect(rightBar, padding, 0, onColor, Painter.ROUND_RIGHT, Paint.Style.FILL);
			
			final short alignment = 50;
			
			canvas.drawText(openLabel, textColor, leftBar, alignment, alignment, paint, -1);
			if (thumbImage != null && thumbImage.drawable != null) {
				canvas.drawDrawable(thumbImage.drawable, canvas.getCanvas(), rightBar, 1, this);
			}
		} else {
			Rect2 leftBar = new Rect2(viewBox);
			leftBar.width = viewBox.width / 2;
			Rect2 rightBar = new Rect2(viewBox);
			rightBar.width = viewBox.width / 2;
			rightBar.x = leftBar.x + leftBar.width;
			canvas.fillRoundRect(rightBar, padding, 0, activeColor, Painter.ROUND_RIGHT, Paint.Style.FILL);
			canvas.fillRoundRect(leftBar, padding, 0, onColor, Painter.ROUND_LEFT, Paint.Style.FILL);
			if (thumbImage != null && thumbImage.drawable != null) {
				canvas.drawDrawable(thumbImage.drawable, canvas.getCanvas(), leftBar, 1, this);
			}
			final short alignment = 50;
			canvas.drawText(closeLabel, textColor, rightBar, alignment, alignment, paint, -1);
		}
	}

	@Override
	public void attachToParent(final ViewElement parent, final Context context) {
		super.attachToParent(parent, context);
	}

	/**
	 * Attribute 219 is what getLabel returns and what performAction opens as a link.
	 */
	public void setValue(String value) {
		AttributeMap attrs = this.getAttrs();
		attrs.put(Integer.valueOf(219), value);
	}

	/**
	 * Unlike persistChecked, this stores "false" instead of removing attribute 221, and it
	 * notifies the page of the change.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		AttributeMap attrs = this.getAttrs();
		if (this.checked) {
			attrs.put(Integer.valueOf(221), new String("true"));
		} else {
			attrs.put(Integer.valueOf(221), new String("false"));
		}

		this.notifyPageChange();
	}

	@Override
	public boolean acceptHeaders(final HeaderMap params) {
		AttributeMap attrs = this.getAttrs();
		// The disabled flag (attribute 222 at load, setDisabled later) leaves the switch out. Only
		// an enabled, checked switch with a non-empty name adds its name and value (attribute 201)
		// to the params.
		if (!this.disabled) {
			if (this.checked) { // 非禁用状态
									// 且被选中的 才添加到加入模型中
				String name = attrs.getString(200, "");
				String value = attrs.getString(201, "");
				if (name.length() > 0) {
					params.add(name, value);
				}
			}

		}

		return true;
	}

	@Override
	public boolean onCanvasUpdate(final CanvasUpdateMessage event) {
		// Claims the canvas target only when the point lies inside this view; the return is true
		// either way.
		if (!this.isOutOfBounds(event.x, event.y)) {
			event.canvas.targetView = this;
		}

		return true;
	}

	@Override
	public boolean onCanvas(final CanvasMessage event) {
		// Disabled or hidden switches don't register as the touched view.
		if (!disabled && !hidden) {
			event.shape.touchedView = this;
			hideKeyboard();
		}

		return true;
	}

	@Override
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		// The page is notified because onDraw picks its gray colors from this flag.
		this.notifyPageChange();
	}

	@Override
	public boolean onKeyEvent(final int keyCode, final Context context) {
		// Any key code opens the link without flipping the checked state.
		this.performAction();

		return true;
	}

	@Override
	public void onAttach() {
		// Resets the value and the checked state to what initView loaded and writes them to
		// attributes 201 and 221.
		this.value = this.titleText;
		this.getAttrs().put(Integer.valueOf(201), this.value);
		this.checked = savedChecked;
		this.persistChecked();
	}

	public void setDefaultValue(String value) {
		// The input is unescaped and then XML-escaped, and the result is stored in attribute 234,
		// which getValue reads and performAction parses as a link target.
		value = AppUtils.unescape(value);
		String val = AppUtils.escapeXml(value);
		AttributeMap attrs = this.getAttrs();
		attrs.put(Integer.valueOf(234), val);
	}

	public void setCurrentValue(String value) {
		this.value = value;
		AttributeMap attrs = this.getAttrs();
		// Attribute 201 is the value that acceptHeaders submits under the name in attribute 200.
		attrs.put(Integer.valueOf(201), this.value);
	}

	@Override
	public boolean onClickReleased() {
		// 点击自己时，将其设为选中状态
		this.toggle();
		// toggle does nothing when the switch is disabled or hidden.
		return false;
	}

	@Override
	public void onText(String text) {
		// Any text other than "true", in any case, unchecks the switch; neither attribute 221 nor
		// the page is updated here.
		if (text.equalsIgnoreCase("true")) {
			this.checked = true;
		} else {
			this.checked = false;
		}
	}

	@Override
	public String getGroupName() {
		return this.groupKey;
	}

	void loadConfig() {
		final HtmlPage page = this.getDocument();
		final int id = ViewManager.getInstance().getViewId(this);
		final String s = this.getAttrs().getString(203, "");
		// Looks up a themed node by view id, page appId and attribute 203. With no match, the
		// theme fields stay 0 and thumbImage stays null until onDraw creates it.
		final ViewNode node = ViewManager.getInstance().findNode(id, page.appId, s);
		if (node != null) {
			this.defaultFontSize = node.attributes.getCornerRadius(this.defaultFontSize);
			this.themeBackgroundColor = node.attributes.getBackgroundColor(ThemeManager.colorPaleGray, false);
			this.borderWidth = node.attributes.getBorderWidth(4);
			this.themeBorderColor = node.attributes.getBorderColor(ThemeManager.colorLightGray, true);
			this.themeTextColor = node.attributes.getTextColor(ThemeManager.colorSilver, false);
			this.inactiveColor = node.attributes.getOffColor(ThemeManager.colorPaleGray, false);
			this.thumbColor = node.attributes.getOnColor(Color.rgb(255, 136, 0), false);
			this.themeTextColor = node.attributes.getTextColor(ThemeManager.colorSilver, false);
			this.themeTrackColor = node.attributes.getTrackColor(ThemeManager.colorLightGray, true);
			final String spec = node.attributes.getImageSpec();
			thumbImage = new IconState();
			AppUtils.loadIcon(spec, thumbImage, this, SystemImage.SYSTEM_COMMON_OVERLAY);
		}
	}

	public void toggle() {
		// Disabled or hidden switches ignore toggles; performAction repeats the same check.
		if (!disabled && !hidden) {
			this.checked = !this.checked;
			this.notifyPageChange();
			this.performAction();
		}
	}

	@Override
	public String getDescription() {
		return checked ? "true" : "false";
	}
	
	@Override
	public void onCleanup() {
		super.onCleanup();
	}

	@Override
	public void release() {
		// This class's own resources are dropped before super.release; after this, colors,
		// thumbImage and paint are null.
		this.colors = null;
		if (this.thumbImage != null) {
			this.thumbImage.release();
			this.thumbImage = null;
		}
		this.paint = null;
		super.release();
	}

	public String getLabel() {
		AttributeMap attrs = this.getAttrs();
		String label = attrs.getString(219, "");
		return label;
	}

	public String getValue() {
		AttributeMap attrs = this.getAttrs();
		String value = attrs.getString(234, "");
		return value;
	}

	public String getValueOrDefault() {
		// An empty value reads as "on"; for example, "" gives "on" and "x" gives "x".
		return this.value.length() <= 0 ? "on" : this.value;
	}

	public void persistChecked() {
		// An unchecked state removes attribute 221 instead of storing "false"; initView reads a
		// missing 221 with its default of false.
		if (this.checked) {
			this.getAttrs().put(Integer.valueOf(221), "true");
		} else {
			this.getAttrs().remove(221);
		}
	}

	public void performAction() {
		if (!disabled && !hidden) {
			final HtmlPage doc = this.getDocument();
			final AttributeMap attrs = this.getAttrs();
			final String url = this.getLabel();
			// Nothing happens when attribute 219 is empty. Otherwise the link goes through
			// resolveUrl, and a link that handlePopMenuLink accepts is not opened.
			if (url != null && url.length() > 0) {
				final String fullURL = this.resolveUrl(url);
				if (!handlePopMenuLink(fullURL)) {
					// The target comes from attribute 234, the same attribute setDefaultValue
					// writes.
					final HtmlAction action = buildUrlItem(fullURL, "", "", AppUtils.parseTarget(attrs.getString(234, "")));
					if (action != null) {
						doc.openLink(action, this, false, GaeaMain.getAppContext());
					}
				}
			}
		}
	}

	public boolean isChecked() {
		return checked;
	}
}
