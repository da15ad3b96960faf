package com.welmerex.gaea.client.image;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * Parses style values: colours, pixel sizes and font sizes. A value that cannot be read gives the
 * default passed in.
 */
public class ValueParser {

	/**
	 * Same as parseColor(value, defaultColor, false).
	 */
	public static int parseColor(String value, int defaultColor) {
		return parseColor(value, defaultColor, false);
	}

	/**
	 * Reads "#rgb", "#rrggbb", "#aarrggbb", "0x..." (alpha first), "rgb(r,g,b)", "rgba(r,g,b,a)"
	 * with a from 0 to 1, and colour names such as "red". "transparent" gives 0 when
	 * allowTransparent is set, otherwise the default. For example "#f00" gives 0xFFFF0000.
	 */
	public static int parseColor(String value, int defaultColor, boolean allowTransparent) {
		if (value == null) {
			return defaultColor;
		}
		String s = value.trim().toLowerCase();
		if (s.length() == 0) {
			return defaultColor;
		}
		if (s.equals("transparent")) {
			return allowTransparent ? 0 : defaultColor;
		}
		try {
			if (s.startsWith("#") || s.startsWith("0x")) {
				String hex = s.substring(s.startsWith("#") ? 1 : 2);
				if (hex.length() == 3) {
					StringBuffer sb = new StringBuffer(6);
					for (int i = 0; i < 3; i++) {
						sb.append(hex.charAt(i)).append(hex.charAt(i));
					}
					hex = sb.toString();
				}
				if (hex.length() == 6) {
					return 0xFF000000 | (int) Long.parseLong(hex, 16);
				}
				if (hex.length() == 8) {
					return (int) Long.parseLong(hex, 16);
				}
				return defaultColor;
			}
			if (s.startsWith("rgb")) {
				int open = s.indexOf('(');
				int close = s.indexOf(')');
				if (open < 0 || close < open) {
					return defaultColor;
				}
				String[] parts = s.substring(open + 1, close).split(",");
				if (parts.length < 3) {
					return defaultColor;
				}
				int r = Integer.parseInt(parts[0].trim());
				int g = Integer.parseInt(parts[1].trim());
				int b = Integer.parseInt(parts[2].trim());
				int a = 255;
				if (parts.length > 3) {
					a = (int) (0.5 + 255 * Double.parseDouble(parts[3].trim()));
				}
				return Color.argb(clamp(a), clamp(r), clamp(g), clamp(b));
			}
			return Color.parseColor(s);
		} catch (RuntimeException e) {
			return defaultColor;
		}
	}

	private static int clamp(int channel) {
		return channel < 0 ? 0 : (channel > 255 ? 255 : channel);
	}

	/**
	 * Reads a length such as "12", "12px" or "12dp" as whole pixels; with scaled set the value is
	 * multiplied by the screen density. Anything else gives defaultValue.
	 */
	public static int parseSize(String value, int defaultValue, boolean scaled) {
		if (value == null) {
			return defaultValue;
		}
		String s = value.trim().toLowerCase();
		if (s.endsWith("px") || s.endsWith("dp")) {
			s = s.substring(0, s.length() - 2).trim();
		}
		if (s.length() == 0) {
			return defaultValue;
		}
		try {
			double size = Double.parseDouble(s);
			if (scaled) {
				size = size * Resources.getSystem().getDisplayMetrics().density;
			}
			return (int) Math.round(size);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Reads a font size against the base size: "large" is 1.5 times the base, "normal" and
	 * "medium" 1, "small" 0.8, "1.2em" 1.2 times and "120%" 1.2 times; a length such as "14px" is
	 * read by parseSize. Empty or unreadable text gives the base. The result is rounded, so
	 * "1.5em" on a base of 15 gives 23.
	 */
	public static int parseFontSize(String value, double base, boolean scaled) {
		double factor = 1.0;
		String s = value == null ? "" : value.trim().toLowerCase();
		try {
			if (s.equals("large")) {
				factor = 1.5;
			} else if (s.equals("small")) {
				factor = 0.8;
			} else if (s.endsWith("em")) {
				factor = Double.parseDouble(s.substring(0, s.length() - 2).trim());
			} else if (s.endsWith("%")) {
				factor = Double.parseDouble(s.substring(0, s.length() - 1).trim()) / 100.0;
			} else if (s.length() > 0 && !s.equals("normal") && !s.equals("medium")) {
				int size = parseSize(s, -1, scaled);
				if (size > 0) {
					return size;
				}
			}
		} catch (NumberFormatException e) {
			factor = 1.0;
		}
		return (int) (0.5 + base * factor);
	}
}
