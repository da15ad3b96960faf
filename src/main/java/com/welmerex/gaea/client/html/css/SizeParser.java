package com.welmerex.gaea.client.html.css;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Unit;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;

import java.util.HashMap;

/**
 * The style of one view (its styleSheet) or of one theme node: CSS property names, lower case,
 * mapped to their text, with getters that parse one property each. Every getter takes a default
 * that is returned when the property is absent or cannot be read.
 * <p>
 * Lengths: "12px" is 12 pixels, "12dp" is 12 times the screen density, "50%" is half of the base
 * the caller gives, "1.5em" is 1.5 times the normal font size; a bare number counts as dp on dp
 * pages (display mode Unit.UNIT_DP) and on form pages, as pixels otherwise. Colours: "#rgb",
 * "#rrggbb", "#aarrggbb", "rgb()", "rgba()" and colour names. Alignment codes: 0 left or top,
 * 50 centre, 100 right or bottom. Font bits: 8 normal weight, 16 bold, 32 italic, 64 underline.
 */
public class SizeParser implements Cloneable {
	public HashMap attrs;
	private ViewElement owner;
	private boolean formMode;
	private int displayMode = Unit.UNIT_NONE;

	public SizeParser() {
		attrs = new HashMap();
	}

	/**
	 * Reads a length against base: for example parse("80%", 480, -1, true) gives 384, and
	 * parse("12", 0, -1, true) gives 12 dp in pixels. Empty or unreadable text gives def.
	 */
	public static int parse(String value, int base, int def, boolean scaled) {
		if (value == null) {
			return def;
		}
		String s = value.trim().toLowerCase();
		boolean scale = scaled;
		if (s.endsWith("px") || s.endsWith("dp")) {
			scale = s.endsWith("dp");
			s = s.substring(0, s.length() - 2);
		}
		int size = AppUtils.parseSize(s, scaled, scale, Unit.UNIT_DP, base);
		return size < 0 ? def : size;
	}

	// ------------------------------------------------------------------ the property map

	/** The text of a property, trimmed; null when it is absent or empty. */
	public String get(String name) {
		Object value = attrs.get(name);
		if (value == null) {
			return null;
		}
		String s = value.toString().trim();
		return s.length() == 0 ? null : s;
	}

	/** Sets one property; "margin" and "padding" shorthands are kept as given. */
	public void put(String name, String value) {
		if (name != null) {
			attrs.put(name.trim().toLowerCase(), value);
		}
	}

	/** Adds every property of a map of name to text, later values replacing earlier ones. */
	public void putAll(HashMap map) {
		if (map == null) {
			return;
		}
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			put(String.valueOf(key), value == null ? null : value.toString());
		}
	}

	public SizeParser clone() {
		SizeParser copy = new SizeParser();
		copy.attrs.putAll(attrs);
		copy.owner = owner;
		copy.formMode = formMode;
		copy.displayMode = displayMode;
		return copy;
	}

	/** Forgets the properties and the owning view. */
	public void release() {
		attrs.clear();
		owner = null;
	}

	public void setOwner(ViewElement owner) {
		this.owner = owner;
	}

	/** Form pages count bare numbers as dp. */
	public void setFormMode(boolean formMode) {
		this.formMode = formMode;
	}

	/** The page's unit, one of the Unit codes. */
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	/** A table row's horizontal alignment for its cells (0, 50 or 100; attribute 337). */
	public void setLeftGap(int gap) {
		setHorizontalAlign(gap);
	}

	/** A table row's vertical alignment for its cells (0, 50 or 100; attribute 338). */
	public void setRightGap(int gap) {
		setVerticalAlign(gap);
	}

	public void setHorizontalAlign(int align) {
		put("text-align", alignName(align, "left", "right"));
	}

	public void setVerticalAlign(int align) {
		put("text-valign", alignName(align, "top", "bottom"));
	}

	// ------------------------------------------------------------------ readers

	private boolean scaled() {
		return displayMode == Unit.UNIT_DP || (displayMode == Unit.UNIT_NONE && formMode);
	}

	private int length(String name, int base, int def) {
		return length(get(name), base, def, scaled());
	}

	private int length(String value, int base, int def, boolean scaled) {
		if (value == null || value.equalsIgnoreCase("auto")) {
			return def;
		}
		if (value.endsWith("%") && base <= 0) {
			return def;
		}
		return parse(value, base, def, scaled);
	}

	private int sized(String name, int def, boolean scaled) {
		return length(get(name), 0, def, scaled);
	}

	private int color(String name, int def, boolean transparent) {
		String value = get(name);
		return value == null ? def : ValueParser.parseColor(value, def, transparent);
	}

	private int fontSize(String name, int def, boolean scaled) {
		String value = get(name);
		return value == null ? def : ValueParser.parseFontSize(value, def, scaled);
	}

	private String text(String name, String def) {
		String value = get(name);
		return value == null ? def : value;
	}

	/** An image property without its url( ) wrapper and quotes; def when absent. */
	public String getUrl(String name, String def) {
		String value = get(name);
		if (value == null) {
			return def;
		}
		if (value.toLowerCase().startsWith("url(") && value.endsWith(")")) {
			value = value.substring(4, value.length() - 1).trim();
		}
		return AppUtils.stripQuotes(value);
	}

	private int integer(String name, int def) {
		String value = get(name);
		return value == null ? def : AppUtils.parseInt(value.replace("px", "").trim(), def);
	}

	private double number(String name, double def) {
		String value = get(name);
		if (value == null) {
			return def;
		}
		if (value.endsWith("%")) {
			return AppUtils.parseDouble(value.substring(0, value.length() - 1), def * 100) / 100;
		}
		return AppUtils.parseDouble(value, def);
	}

	private boolean bool(String name, boolean def) {
		String value = get(name);
		if (value == null) {
			return def;
		}
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
	}

	private int align(String name, int def) {
		String value = get(name);
		if (value == null) {
			return def;
		}
		value = value.toLowerCase();
		if (value.equals("left") || value.equals("top")) {
			return 0;
		}
		if (value.equals("center") || value.equals("centre") || value.equals("middle")) {
			return 50;
		}
		if (value.equals("right") || value.equals("bottom")) {
			return 100;
		}
		return AppUtils.parseInt(value, def);
	}

	private static String alignName(int align, String start, String end) {
		if (align == 50) {
			return "center";
		}
		return align == 100 ? end : start;
	}

	/**
	 * One side of a box: the side's own property ("margin-top"), else the shorthand ("margin")
	 * read as CSS does: one value for all sides, two for vertical and horizontal, three for top,
	 * horizontal and bottom, four clockwise from the top.
	 */
	private int side(String shorthand, int index, int base, int def) {
		String[] sides = { "-top", "-right", "-bottom", "-left" };
		String value = get(shorthand + sides[index]);
		if (value == null) {
			String all = get(shorthand);
			if (all == null) {
				return def;
			}
			String[] parts = all.split("[\\s,]+");
			int[][] pick = { { 0, 0, 0, 0 }, { 0, 1, 0, 1 }, { 0, 1, 2, 1 }, { 0, 1, 2, 3 } };
			int n = Math.min(parts.length, 4);
			value = parts[pick[n - 1][index]];
		}
		return length(value, base, def, scaled());
	}

	// ------------------------------------------------------------------ size and place

	public int getWidth(int base, int def) {
		return length("width", base, def);
	}

	public int getHeight(int base, int def) {
		return length("height", base, def);
	}

	public int getMinWidth(int base, int def) {
		return length("min-width", base, def);
	}

	public int getMaxWidth(int base, int def) {
		return length("max-width", base, def);
	}

	/** Margins; percentages are of base. Inline text (tag 45) has no vertical margin. */
	public int getMarginTop(int base, int def, int type) {
		return type == 45 ? def : side("margin", 0, base, def);
	}

	public int getMarginTop(int def) {
		return side("margin", 0, 0, def);
	}

	public int getMarginRight(int base, int def, int type) {
		return side("margin", 1, base, def);
	}

	public int getMarginBottom(int base, int def, int type) {
		return type == 45 ? def : side("margin", 2, base, def);
	}

	public int getMarginLeft(int base, int def, int type) {
		return side("margin", 3, base, def);
	}

	public int getPaddingTop(int def) {
		return side("padding", 0, 0, def);
	}

	public int getPaddingRight(int def) {
		return side("padding", 1, 0, def);
	}

	public int getPaddingBottom(int def) {
		return side("padding", 2, 0, def);
	}

	public int getPaddingLeft(int def) {
		return side("padding", 3, 0, def);
	}

	public int getPaddingBottom(int base, int def, int type) {
		return side("padding", 2, base, def);
	}

	public int getPaddingLeft(int base, int def, int type) {
		return side("padding", 3, base, def);
	}

	/** The padding of all sides, the first value of "padding". */
	public int getPadding(int def) {
		return side("padding", 0, 0, def);
	}

	/** 1 for "position:absolute" or "fixed", 0 for other positions. */
	public int getPosition(int def) {
		String value = get("position");
		if (value == null) {
			return def;
		}
		return value.equalsIgnoreCase("absolute") || value.equalsIgnoreCase("fixed") ? 1 : 0;
	}

	/** 1 for "display:none", 0 for any other display. */
	public int getDisplay(int def) {
		String value = get("display");
		if (value == null) {
			return def;
		}
		return value.equalsIgnoreCase("none") ? 1 : 0;
	}

	/** 2 for "visibility:hidden", 1 for any other visibility. */
	public int getVisibility(int def) {
		String value = get("visibility");
		if (value == null) {
			return def;
		}
		return value.equalsIgnoreCase("hidden") ? 2 : 1;
	}

	/** The hide flags under mask: 1 for display none, 2 for visibility hidden. */
	public int getFlagValue(int mask) {
		int flags = 0;
		if (getDisplay(0) == 1) {
			flags |= 1;
		}
		if (getVisibility(1) == 2) {
			flags |= 2;
		}
		return flags & mask;
	}

	public int getHorizontalAlign(int def) {
		return align("text-align", align("align", def));
	}

	public int getVerticalAlign(int def) {
		return align("text-valign", align("valign", def));
	}

	public int getIconAlign(int def) {
		return align("icon-align", def);
	}

	public int getRIconAlign(int def) {
		return align("ricon-align", def);
	}

	public int getTitleAlign(int def) {
		return align("title-align", def);
	}

	public int getRowSpacing(int def) {
		return length("row-spacing", 0, def);
	}

	public int getSpacing(int def) {
		return length("spacing", 0, def);
	}

	/** Horizontal cell spacing; a percentage is of base. */
	public int getSpacingH(double base) {
		return length("spacing-h", (int) base, 0);
	}

	public int getSpacingV(double base) {
		return length("spacing-v", (int) base, 0);
	}

	public int getBorderWidth(int def) {
		return length("border-width", 0, def);
	}

	public int getBorderTopWidth(int def) {
		return length("border-top-width", 0, def);
	}

	public int getBorderRightWidth(int def) {
		return length("border-right-width", 0, def);
	}

	public int getBorderBottomWidth(int def) {
		return length("border-bottom-width", 0, def);
	}

	public int getBorderLeftWidth(int def) {
		return length("border-left-width", 0, def);
	}

	public int getBorderRadius(int def) {
		return length("border-radius", 0, def);
	}

	public int getCornerRadius(int def) {
		return length("corner-radius", 0, def);
	}

	/** The corner radius as a float, for views that draw with float radii. */
	public float getCornerRadius(float def) {
		String value = get("corner-radius");
		if (value == null) {
			return def;
		}
		int radius = length(value, 0, -1, scaled());
		return radius < 0 ? def : radius;
	}

	public int getRadius(int def) {
		return length("radius", 0, def);
	}

	public int getPanelRadius(int def, boolean scaled) {
		return sized("panel-radius", def, scaled);
	}

	public int getCellRadiusPx(int def) {
		return length("cell-background-radius", 0, def);
	}

	public int getLineWidth(int def) {
		return length("line-width", 0, def);
	}

	public int getLineHeight(int def) {
		return length("line-height", 0, def);
	}

	public int getTopDividerWidth(int def) {
		return length("top-divider-width", 0, def);
	}

	public int getBottomDividerHeight(int def) {
		return length("bottom-divider-height", 0, def);
	}

	public int getFillWidth(int def, boolean scaled) {
		return sized("fill-width", def, scaled);
	}

	public int getBaseLine(int def, boolean scaled) {
		return sized("baseline", def, scaled);
	}

	public int getIconWidth(int def, boolean scaled) {
		return sized("iconwidth", def, scaled);
	}

	public int getIconHeight(int def, boolean scaled) {
		return sized("iconheight", def, scaled);
	}

	/** Icon width; a percentage is of base. */
	public int getIconWidth(int def, int base) {
		return length("iconwidth", base, def);
	}

	public int getIconHeight(int def, int base) {
		return length("iconheight", base, def);
	}

	public int getRIconWidth(int def, int base) {
		return length("riconwidth", base, def);
	}

	public int getRIconHeight(int def, int base) {
		return length("riconheight", base, def);
	}

	public int resolveIconSize(int def, boolean scaled) {
		return sized("icon-size", def, scaled);
	}

	public int getImageWidth(int def, int base) {
		return length("image-width", base, def);
	}

	public int getImageHeight(int def, int base) {
		return length("image-height", base, def);
	}

	public int getMaxImageWidth(int def, int base) {
		return length("max-image-width", base, def);
	}

	public int getMaxImageHeight(int def, int base) {
		return length("max-image-height", base, def);
	}

	public int getMaxCellWidth(int def) {
		return length("max-cell-width", 0, def);
	}

	public int getFixedCellSize(int def) {
		return length("cell-size", 0, def);
	}

	public int getLeftWidth(int def, boolean scaled) {
		return sized("left-width", def, scaled);
	}

	public int getCenterWidth(int def, boolean scaled) {
		return sized("center-width", def, scaled);
	}

	public int getRightWidth(int def, boolean scaled) {
		return sized("right-width", def, scaled);
	}

	public int getHintWidth(int def) {
		return length("hint-width", 0, def);
	}

	public double getHintHeight(double def) {
		return length("hint-height", 0, (int) def);
	}

	public double getOffsetTop(double def) {
		return length("offset-top", 0, (int) def);
	}

	public double getOffsetRight(double def) {
		return length("offset-right", 0, (int) def);
	}

	public int resolveArcWidth(int def) {
		return length("arc-width", 0, def);
	}

	public int resolveArcHeight(int def) {
		return length("arc-height", 0, def);
	}

	public int getFillOffset(int def) {
		return length("background-offset-x", 0, def);
	}

	public int getFillOffsetY(int def) {
		return length("background-offset-y", 0, def);
	}

	/** True when the background image is stretched ("background-fillmode:stretch"). */
	public boolean getFillMode(boolean def) {
		String value = get("background-fillmode");
		if (value == null) {
			return def;
		}
		return value.equalsIgnoreCase("stretch") || value.equalsIgnoreCase("fill");
	}

	public int getPercent(int def) {
		return integer("percent", def);
	}

	public int getWidthPercent(int def) {
		return integer("width-percent", def);
	}

	public int getInt(int def) {
		return integer("size", def);
	}

	public int getExtra(int def) {
		return integer("maxlength", def);
	}

	/** The mode number of "display-mode". */
	public int getDisplayMode(int def) {
		return integer("display-mode", def);
	}

	/** 1 for "pop-mode:pop", 0 for "pop-mode:page", else the number given. */
	public int getPopMode(int def) {
		String value = get("pop-mode");
		if (value == null) {
			return def;
		}
		if (value.equalsIgnoreCase("pop")) {
			return 1;
		}
		return value.equalsIgnoreCase("page") ? 0 : AppUtils.parseInt(value, def);
	}

	/** 1 for "overflow:auto" or "scroll", 0 for "hidden" or "visible"; -1 when absent. */
	public int getOverflow(int def, int absent) {
		String value = get("overflow");
		if (value == null) {
			return absent;
		}
		if (value.equalsIgnoreCase("auto") || value.equalsIgnoreCase("scroll")) {
			return 1;
		}
		if (value.equalsIgnoreCase("hidden") || value.equalsIgnoreCase("visible")) {
			return 0;
		}
		return def;
	}

	public boolean getAlwaysShowScrollbar(boolean def) {
		return bool("show-scrollbar", def);
	}

	public boolean isMultiple(boolean def) {
		return bool("multiple", def);
	}

	public boolean isLocked(boolean def) {
		return bool("locked", def);
	}

	/** From 0 to 1: "opacity" as a fraction or a percentage. */
	public float getOpacity(float def) {
		return (float) number("opacity", def);
	}

	public float getAlpha(float def) {
		return (float) number("alpha", def);
	}

	public double getOpacityValue(double def) {
		return number("background-opacity", def);
	}

	public double getScale(double def) {
		return number("scale", def);
	}

	// ------------------------------------------------------------------ colours

	public int getBackgroundColor(int def, boolean transparent) {
		return color("background-color", def, transparent);
	}

	public int getTextColor(int def, boolean transparent) {
		return color("color", def, transparent);
	}

	public int getBorderColor(int def, boolean transparent) {
		return color("border-color", def, transparent);
	}

	public int getHighlightColor(int def, boolean transparent) {
		return color("highlight-color", def, transparent);
	}

	public int getFillColor(int def, boolean transparent) {
		return color("fill-color", def, transparent);
	}

	public int getStrokeColor(int def, boolean transparent) {
		return color("stroke-color", def, transparent);
	}

	public int getPressedColor(int def, boolean transparent) {
		return color("pressed-color", def, transparent);
	}

	public int getSelectedColor(int def, boolean transparent) {
		return color("selected-color", def, transparent);
	}

	/** The placeholder text colour. */
	public int getHintColor(int def, boolean transparent) {
		return color("placeholder-color", def, transparent);
	}

	public int getFocusColor(int def, boolean transparent) {
		return color("focus-color", def, transparent);
	}

	public int getFocusColor(int def) {
		return getFocusColor(def, false);
	}

	public int getLineColor(int def, boolean transparent) {
		return color("line-color", def, transparent);
	}

	public int getLineColor(int def) {
		return getLineColor(def, false);
	}

	public int getDividerColor(int def, boolean transparent) {
		return color("divider-color", def, transparent);
	}

	public int getDividerColor(int def) {
		return getDividerColor(def, false);
	}

	public int getPressedTextColor(int def, boolean transparent) {
		return color("pressed-text-color", def, transparent);
	}

	public int getPressedTextColor(int def) {
		return getPressedTextColor(def, false);
	}

	public int getSelectedTextColor(int def) {
		return color("selected-text-color", def, false);
	}

	public int getNormalBgColor(int def) {
		return color("normal-background-color", def, true);
	}

	public int getPressedBgColor(int def) {
		return color("pressed-background-color", def, true);
	}

	public int getSelectedBgColor(int def) {
		return color("selected-background-color", def, true);
	}

	public int getTitleColor(int def, boolean transparent) {
		return color("title-color", def, transparent);
	}

	public int getTitleBackgroundColor(int def, boolean transparent) {
		return color("title-background-color", def, transparent);
	}

	public int getSubtitleColor(int def, boolean transparent) {
		return color("subtitle-color", def, transparent);
	}

	public int getSideTextColor(int def, boolean transparent) {
		return color("sidetext-color", def, transparent);
	}

	public int getButtonColor(int def, boolean transparent) {
		return color("button-color", def, transparent);
	}

	public int getButtonTextColor(int def, boolean transparent) {
		return color("button-text-color", def, transparent);
	}

	public int getPanelColor(int def, boolean transparent) {
		return color("panel-color", def, transparent);
	}

	public int getIconBackgroundColor(int def, boolean transparent) {
		return color("icon-background-color", def, transparent);
	}

	public int getLeftColor(int def, boolean transparent) {
		return color("left-color", def, transparent);
	}

	public int getCenterColor(int def, boolean transparent) {
		return color("center-color", def, transparent);
	}

	public int getRightColor(int def, boolean transparent) {
		return color("right-color", def, transparent);
	}

	public int getOnColor(int def, boolean transparent) {
		return color("on-color", def, transparent);
	}

	public int getOffColor(int def, boolean transparent) {
		return color("off-color", def, transparent);
	}

	public int getTrackColor(int def, boolean transparent) {
		return color("track-color", def, transparent);
	}

	public int getTipColor(int def, boolean transparent) {
		return color("tip-color", def, transparent);
	}

	public int getOverlayColor(int def, boolean transparent) {
		return color("overlay-color", def, transparent);
	}

	/** The pen colour of a signature pad. */
	public int getDimen(int def, boolean transparent) {
		return color("pen-color", def, transparent);
	}

	public int getDimColor(int def) {
		return color("dim-color", def, false);
	}

	public int getCatalogColor(int def) {
		return color("catalog-color", def, false);
	}

	public int getCatalogBackgroundColor(int def) {
		return color("catalog-background-color", def, true);
	}

	public int getSideBarColor(int def) {
		return color("sidebar-color", def, true);
	}

	public int getFooterColor(int def) {
		return color("footer-color", def, false);
	}

	public int getHintTextColor(int def) {
		return color("hint-color", def, false);
	}

	public int getHintBackgroundColor(int def) {
		return color("hint-background-color", def, true);
	}

	/** A paint filled with "fill-color", or def. */
	public Paint getFill(int def) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getFillColor(def, true));
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	// ------------------------------------------------------------------ fonts

	public int getFontSize(int def, boolean scaled) {
		return fontSize("font-size", def, scaled);
	}

	public int getFontSize(int def) {
		return getFontSize(def, scaled());
	}

	/** "font-size" with em and % taken against base. */
	public int getTextSize(int def, int base) {
		String value = get("font-size");
		return value == null ? def : ValueParser.parseFontSize(value, base, scaled());
	}

	public int getTitleFontSize(int def, boolean scaled) {
		return fontSize("title-font-size", def, scaled);
	}

	public int getTitleFontSize(int def) {
		return getTitleFontSize(def, scaled());
	}

	public int getSubtitleFontSize(int def, boolean scaled) {
		return fontSize("subtitle-font-size", def, scaled);
	}

	public int getSideTextFontSize(int def, boolean scaled) {
		return fontSize("sidetext-font-size", def, scaled);
	}

	public int getLabelFontSize(int def, boolean scaled) {
		return fontSize("label-font-size", def, scaled);
	}

	public int getButtonFontSize(int def, boolean scaled) {
		return fontSize("button-font-size", def, scaled);
	}

	public int getCatalogFontSize(int def, boolean scaled) {
		return fontSize("catalog-font-size", def, scaled);
	}

	public int getFooterFontSize(int def, boolean scaled) {
		return fontSize("footer-font-size", def, scaled);
	}

	public int getHintFontSize(int def, boolean scaled) {
		return fontSize("hint-font-size", def, scaled);
	}

	/** Weight bits of "font-weight": 16 for bold, 8 for normal. */
	public int getFontWeight(int def) {
		String value = get("font-weight");
		if (value == null) {
			return def;
		}
		if (value.equalsIgnoreCase("bold") || AppUtils.parseInt(value, 400) >= 600) {
			return 16;
		}
		return 8;
	}

	/** Style bits of "font-style": 32 for italic or oblique, else 0. */
	public int getFontStyle() {
		String value = get("font-style");
		if (value != null && (value.equalsIgnoreCase("italic") || value.equalsIgnoreCase("oblique"))) {
			return 32;
		}
		return 0;
	}

	/** 64 for "text-decoration:underline", 0 for other decorations. */
	public int getFontDecoration(int def) {
		String value = get("text-decoration");
		if (value == null) {
			return def;
		}
		return value.equalsIgnoreCase("underline") ? 64 : 0;
	}

	/**
	 * The underline state of a link: 1 underlined, 0 not, -1 when the style does not say, so
	 * the caller takes it from the enclosing form.
	 */
	public int resolveFlag(int flags) {
		int decoration = getFontDecoration(-1);
		if (decoration < 0) {
			return -1;
		}
		return decoration > 0 ? 1 : 0;
	}

	public String getFontName() {
		return text("font-family", "");
	}

	/**
	 * The disabled state a container gives its content: 51 for "disabled:true", 50 for
	 * "disabled:false", 0 when unset. The container's text colour goes to offset.dx.
	 */
	public int resolveInherited(Offset offset, int type) {
		String value = get("disabled");
		if (value == null) {
			return 0;
		}
		offset.dx = getTextColor(offset.dx, false);
		return bool("disabled", false) ? 51 : 50;
	}

	// ------------------------------------------------------------------ images and names

	public String getBackgroundImage(String def) {
		return getUrl("background-image", def);
	}

	public String getPressedBackgroundImage() {
		return getUrl("pressed-background-image", "");
	}

	public String getSelectedBackgroundImage() {
		return getUrl("selected-background-image", "");
	}

	public String getItemBackgroundImage() {
		return getUrl("item-background-image", "");
	}

	public String getSelectedItemBackgroundImage() {
		return getUrl("selected-item-background-image", "");
	}

	public String getIconImage() {
		return getUrl("icon", "");
	}

	public String getOverlayImage() {
		return getUrl("overlay", "");
	}

	public String getOverlayClickImage() {
		return getUrl("overlay-click", "");
	}

	public String resolveImage(String def) {
		return getUrl("image", def);
	}

	public String getTitleImage(String def) {
		return getUrl("title-image", def);
	}

	public String getPressedIconUrl(String def) {
		return getUrl("pressed-icon", def);
	}

	public String getHoverIconName() {
		return getUrl("hover-icon", "");
	}

	public String getSelectedIconName() {
		return getUrl("selected-icon", "");
	}

	public String getPressedIconName() {
		return getUrl("pressed-icon", "");
	}

	public String getMiddleIconPath() {
		return getUrl("middle-icon", "");
	}

	public String getItemIconUrl() {
		return getUrl("item-icon", "");
	}

	public String getCollapseIconUrl() {
		return getUrl("collapse-icon", "");
	}

	public String getCollapseIconUrl2() {
		return getUrl("collapse-click-icon", "");
	}

	public String getExpandIconUrl() {
		return getUrl("expand-icon", "");
	}

	public String getDeployImage() {
		return getUrl("deploy-image", "");
	}

	public String getUndeployImage() {
		return getUrl("undeploy-image", "");
	}

	public String getCustomLeftArrow() {
		return getUrl("left-arrow", "");
	}

	public String getCustomRightArrow() {
		return getUrl("right-arrow", "");
	}

	public String getOverlayIcon() {
		return getUrl("title-overlay", "");
	}

	public String getBackIcon() {
		return getUrl("back-icon", "");
	}

	public String getBackClickIcon() {
		return getUrl("back-click-icon", "");
	}

	public String getOkIcon() {
		return getUrl("ok-icon", "");
	}

	public String getOkClickIcon() {
		return getUrl("ok-click-icon", "");
	}

	public String getTaskbarImage() {
		return getUrl("taskbar-image", "");
	}

	public String getBackImage() {
		return getUrl("back-image", "");
	}

	public String getBackPressedImage() {
		return getUrl("back-pressed-image", "");
	}

	/** Comma-separated image list of a checkbox: normal, checked, disabled, checked disabled. */
	public String getCheckboxImages() {
		return text("checkbox-images", "");
	}

	public String getImageNames() {
		return text("images", "");
	}

	public String getImageList() {
		return text("image-list", "");
	}

	public String getImageSpec() {
		return text("image", "");
	}

	public String getSourcePath() {
		return getUrl("src", "");
	}

	public String getTitleText() {
		return text("title", "");
	}

	public String getBarTypeName() {
		return text("type", null);
	}

	public String getItemLayoutName() {
		return text("item-layout", null);
	}

	public String getItemCountText() {
		return text("item-count", null);
	}

	public String getLayoutModeName() {
		return text("layout-mode", "");
	}

	public String getColumnCountName() {
		return text("column-count", "");
	}

	public String getTitleSpec() {
		return text("title-style", "");
	}

	public String getItemSpec() {
		return text("item-style", "");
	}

	public String getFooterSpec() {
		return text("footer-style", "");
	}

	/** The bitmap of an image url, resolved against the owning view's page; null when none. */
	public Bitmap getImage(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		String path = owner != null ? owner.resolveUrl(url) : url;
		return BitmapFactory.decodeFile(AppUtils.toRealPath(path));
	}

	/**
	 * The background bitmap: the style's "background-image", or url when the style has none;
	 * with urlFirst set, url wins whenever it is given.
	 */
	public Bitmap getBackground(String url, boolean urlFirst) {
		String styleUrl = getBackgroundImage("");
		boolean useUrl = url != null && url.length() > 0 && (urlFirst || styleUrl.length() == 0);
		return getImage(useUrl ? url : styleUrl);
	}
}
