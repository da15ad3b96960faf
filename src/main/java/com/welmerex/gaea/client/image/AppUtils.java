package com.welmerex.gaea.client.image;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.config.Unit;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.conn.LatestClientInfo;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.conn.SyncConnection;
import com.welmerex.gaea.client.core.event.ExtraMessage;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.html.activity.CameraAlbumActivity;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoUploadAbumActivity;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoUploadState;
import com.welmerex.gaea.client.html.view.MenuItemInfo;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.FileInputElement;
import com.welmerex.gaea.client.html.view.SystemImageCache;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.WindowStyle;
import com.welmerex.gaea.client.html.activity.AnimationType;
import com.welmerex.gaea.client.html.activity.PageOpenManner;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.pad.IndexPadActivity;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.IconState;
import com.welmerex.gaea.client.html.view.SystemImage;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers shared by the whole client: resources by name, screen scaling, storage paths,
 * app configs, launching apps, dialogs and small text and number utilities.
 */
public final class AppUtils {

	/** UI thread handler; work from other threads is posted here. */
	public static final Handler handler = new Handler(Looper.getMainLooper());

	/** Time of the last handled dialog event, shared by the dialog listeners' 1000 ms debounce. */
	public static long lastClickTime = 0L;

	/** Base font size in sp for 1em. */
	private static final int BASE_FONT_SP = 16;

	/** Height of one popup list row in dp. */
	private static final int POPUP_ROW_DP = 48;

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Target names by target code (see parseTarget). */
	private static final String[] TARGETS = { "_self", "_blank", "_parent", "_top" };

	/** Top-level folders of the storage root; other folder names live under data/. */
	private static final String[] ROOT_FOLDERS = { "res", "data", "apps", "wrapper", "nativeapps" };

	private static int sequence = 0;

	private static boolean loadingShown = false;

	private AppUtils() {
	}

	// ---------------------------------------------------------------- resources

	/**
	 * Id of a resource named like "R.layout.x". The R class is read first, so a null context
	 * works; otherwise the context's resources are asked. 0 when nothing has that name.
	 */
	public static int getResourceId(Context context, String name) {
		if (name == null) {
			return 0;
		}
		String[] parts = name.split("\\.");
		if (parts.length != 3 || !"R".equals(parts[0])) {
			return 0;
		}
		try {
			Class<?> type = Class.forName(R.class.getName() + "$" + parts[1]);
			return type.getField(parts[2]).getInt(null);
		} catch (Exception e) {
			if (context == null) {
				return 0;
			}
			return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
		}
	}

	/** Text of a string resource named like "R.string.x", or "" when there is none. */
	public static String getResString(Context context, String name) {
		int id = getResourceId(context, name);
		return id != 0 ? context.getString(id) : "";
	}

	/** Text of the string resource with this key, or the key itself when there is none. */
	public static String getLocalizedString(String key, Context context) {
		if (context == null) {
			context = GaeaMain.getAppContext();
		}
		int id = getResourceId(context, "R.string." + key);
		if (id == 0 || context == null) {
			return key;
		}
		return context.getString(id);
	}

	// ---------------------------------------------------------------- screen and scaling

	private static DisplayMetrics metrics() {
		Context context = GaeaMain.getAppContext();
		if (context != null) {
			return context.getResources().getDisplayMetrics();
		}
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		int width = GlobalConfig.getInstance().getScreenWidth();
		return width > 0 ? width : metrics().widthPixels;
	}

	public static int getScreenHeight() {
		int height = GlobalConfig.getInstance().getScreenHeight();
		return height > 0 ? height : metrics().heightPixels;
	}

	/** Width an element takes when it sets none: the screen width. */
	public static int getDefaultWidth() {
		return getScreenWidth();
	}

	/** A line width in pixels, never below one pixel. */
	public static int fontSizeFor(int px) {
		return Math.max(1, px);
	}

	/** Pixels for a length in dp. */
	public static int dp(int dp) {
		return (int) (dp * metrics().density + 0.5f);
	}

	/** Length in dp for a length in pixels. */
	public static int pxToDp(int px) {
		return (int) (px / metrics().density + 0.5f);
	}

	/** Pixels for a length in sp, following the user's font scale. */
	public static int sp(int sp) {
		return (int) (sp * metrics().scaledDensity + 0.5f);
	}

	/** Scales a length designed for a 240 pixel wide screen to this screen's shorter side. */
	public static int scaleSize(int size) {
		DisplayMetrics dm = metrics();
		int shortSide = Math.min(getScreenWidth(), getScreenHeight());
		if (shortSide <= 0) {
			shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		}
		return (int) (size * shortSide / 240.0 + 0.5);
	}

	/** Height keeping the w:h proportion at the given width. */
	public static int scaleHeight(int w, int h, int width) {
		if (w <= 0) {
			return h;
		}
		return (int) ((long) h * width / w);
	}

	/** Width keeping the w:h proportion at the given height. */
	public static int widthForHeight(int w, int h, int height) {
		if (h <= 0) {
			return w;
		}
		return (int) ((long) w * height / h);
	}

	/** Inset that keeps a drawn border inside a rect: half the border width. */
	public static int getBorderInset(int borderWidth) {
		return borderWidth / 2;
	}

	/**
	 * Pixel font size for a size in em. Form pages follow the user's font scale; other pages
	 * follow the screen density only.
	 */
	public static int scaledFontSize(double em, boolean formMode) {
		DisplayMetrics dm = metrics();
		float scale = formMode ? dm.scaledDensity : dm.density;
		return (int) (em * BASE_FONT_SP * scale + 0.5);
	}

	/** Pixel font size for a size in em, with the context's font scale. */
	public static int scaledFontSize(double em, Context context) {
		DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics() : metrics();
		return (int) (em * BASE_FONT_SP * dm.scaledDensity + 0.5);
	}

	/** Pixel font size for an HTML font level 1 to 7; 4 is the normal size. */
	public static int getFontSizeByLevel(int level) {
		double[] ems = { 0.6, 0.75, 0.9, 1.0, 1.2, 1.5, 2.0 };
		int index = Math.max(1, Math.min(7, level)) - 1;
		return scaledFontSize(ems[index], false);
	}

	/** Pixel height of a line of text in this font. */
	public static int getTextHeight(TextSize size) {
		return TextSize.measureTextHeight(size.textSize);
	}

	/** Pixel height of a line of text at this text size. */
	public static int getTextHeight(int textSize) {
		return TextSize.measureTextHeight(textSize);
	}

	/** Sets the paint's size and typeface; style bit 16 is bold and 32 italic. */
	public static void applyFont(int size, int style, Typeface typeface, TextPaint paint) {
		int face = Typeface.NORMAL;
		if ((style & 16) != 0) {
			face |= Typeface.BOLD;
		}
		if ((style & 32) != 0) {
			face |= Typeface.ITALIC;
		}
		paint.setTextSize(size);
		paint.setTypeface(Typeface.create(typeface, face));
	}

	/** Value of a length like "1.5em", "12px" or "12"; em is taken relative to base, or 1em. */
	public static double parseLength(String value, double base) {
		if (value == null) {
			return 0;
		}
		String s = value.trim().toLowerCase();
		if (base <= 0) {
			base = scaledFontSize(1.0, false);
		}
		if (s.endsWith("em")) {
			return parseDouble(s.substring(0, s.length() - 2), 1.0) * base;
		}
		if (s.endsWith("px")) {
			s = s.substring(0, s.length() - 2);
		}
		return parseDouble(s, 0);
	}

	/**
	 * Size from a style value: "50%" of the available size (when known), "2em" of the font
	 * size, "12px" or "12". Units are scaled from dp unless the page counts in pixels.
	 * -1 when the value is empty or unreadable.
	 */
	public static int parseSize(String value, boolean formMode, boolean scale, int unit, int available) {
		if (value == null || value.trim().length() == 0) {
			return -1;
		}
		String s = value.trim().toLowerCase();
		if (s.endsWith("%")) {
			if (available < 0) {
				return -1;
			}
			return (int) (parseDouble(s.substring(0, s.length() - 1), 0) * available / 100);
		}
		if (s.endsWith("em")) {
			return (int) (parseDouble(s.substring(0, s.length() - 2), 1.0) * scaledFontSize(1.0, formMode) + 0.5);
		}
		if (s.endsWith("px")) {
			s = s.substring(0, s.length() - 2);
		}
		double number = parseDouble(s, -1);
		if (number < 0) {
			return -1;
		}
		if (scale && unit != Unit.UNIT_PX) {
			return (int) (number * metrics().density + 0.5);
		}
		return (int) number;
	}

	/**
	 * Width and height from a rule like "width:80%;height:200" or "80%,200"; percents are of
	 * the given width and height.
	 */
	public static Point3 parsePoint(String rule, int width, int height) {
		Point3 size = new Point3(width, height);
		if (rule == null || rule.length() == 0) {
			return size;
		}
		String[] parts = rule.split("[;,]");
		int index = 0;
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			boolean forHeight = index == 1;
			int colon = part.indexOf(':');
			if (colon >= 0) {
				String key = part.substring(0, colon).trim().toLowerCase();
				part = part.substring(colon + 1).trim();
				if (key.equals("width")) {
					forHeight = false;
				} else if (key.equals("height")) {
					forHeight = true;
				} else {
					continue;
				}
			}
			int value = parseSize(part, false, true, Unit.UNIT_DP, forHeight ? height : width);
			if (value < 0) {
				continue;
			}
			if (forHeight) {
				size.y = value;
			} else {
				size.x = value;
			}
			index++;
		}
		return size;
	}

	/**
	 * Reads "location:dx,dy" into the offset. Returns true when there is no usable location,
	 * false when the offset was set.
	 */
	public static boolean parseLocation(String value, Offset offset) {
		if (value == null) {
			return true;
		}
		int colon = value.indexOf(':');
		String[] parts = value.substring(colon + 1).split(",");
		if (parts.length != 2) {
			return true;
		}
		int dx = parseInt(parts[0].trim(), Integer.MIN_VALUE);
		int dy = parseInt(parts[1].trim(), Integer.MIN_VALUE);
		if (dx == Integer.MIN_VALUE || dy == Integer.MIN_VALUE) {
			return true;
		}
		offset.dx = dx;
		offset.dy = dy;
		return false;
	}

	/**
	 * Reads a popup page's window style ("width:80%;height:300;position:top;modal:true;
	 * alpha:0.5;x:10;y:20;margin-top:8;..."); sizes in percent are of the screen.
	 */
	public static void parseWindowStyle(String value, boolean homeApp, int orientation, WindowStyle style) {
		if (value == null) {
			return;
		}
		String[] rules = value.split(";");
		for (int i = 0; i < rules.length; i++) {
			int colon = rules[i].indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String key = rules[i].substring(0, colon).trim().toLowerCase();
			String v = rules[i].substring(colon + 1).trim();
			if (key.equals("width")) {
				style.width = parseSize(v, false, true, Unit.UNIT_DP, getScreenWidth());
			} else if (key.equals("height")) {
				style.height = parseSize(v, false, true, Unit.UNIT_DP, getScreenHeight());
			} else if (key.equals("position")) {
				style.position = v.toLowerCase();
			} else if (key.equals("modal")) {
				style.isModal = "true".equalsIgnoreCase(v);
			} else if (key.equals("followcursor")) {
				style.followCursor = "true".equalsIgnoreCase(v);
			} else if (key.equals("alpha")) {
				style.alpha = parseDouble(v, style.alpha);
			} else if (key.equals("x")) {
				style.x = parseSize(v, false, true, Unit.UNIT_DP, getScreenWidth());
			} else if (key.equals("y")) {
				style.y = parseSize(v, false, true, Unit.UNIT_DP, getScreenHeight());
			} else if (key.equals("margin-top")) {
				style.marginTop = parseSize(v, false, true, Unit.UNIT_DP, getScreenHeight());
			} else if (key.equals("margin-bottom")) {
				style.marginBottom = parseSize(v, false, true, Unit.UNIT_DP, getScreenHeight());
			} else if (key.equals("margin-left")) {
				style.marginLeft = parseSize(v, false, true, Unit.UNIT_DP, getScreenWidth());
			} else if (key.equals("margin-right")) {
				style.marginRight = parseSize(v, false, true, Unit.UNIT_DP, getScreenWidth());
			}
		}
	}

	/**
	 * Animation code (as SwitchAnimation2) of a page animation name: slideright 0, slideleft 1,
	 * slideup 2, slidedown 3, fade 4, zoom 5; -1 for others.
	 */
	public static int parseOpenAnimation(String name) {
		if (name == null) {
			return -1;
		}
		String n = name.trim().toLowerCase();
		if (n.equals("slideright")) {
			return 0;
		} else if (n.equals("slideleft")) {
			return 1;
		} else if (n.equals("slideup") || n.equals("slidetop")) {
			return 2;
		} else if (n.equals("slidedown") || n.equals("slidebottom")) {
			return 3;
		} else if (n.startsWith("fade")) {
			return 4;
		} else if (n.equals("zoom")) {
			return 5;
		}
		return -1;
	}

	/** Page open animation at a position of the settings list. */
	public static PageOpenManner getOpenAnimation(int position) {
		PageOpenManner[] all = PageOpenManner.values();
		return all[Math.max(0, Math.min(all.length - 1, position))];
	}

	/** Page close animation at a position of the settings list. */
	public static AnimationType getCloseAnimation(int position) {
		AnimationType[] all = AnimationType.values();
		return all[Math.max(0, Math.min(all.length - 1, position))];
	}

	/** Default overflow mode of scrolling views: scroll. */
	public static int defaultOverflow() {
		return 1;
	}

	// ---------------------------------------------------------------- rects and popups

	/** Rect of the given size centred in r. */
	public static Rect2 centerRect(Rect2 r, int width, int height) {
		return new Rect2(r.x + (r.width - width) / 2, r.y + (r.height - height) / 2, width, height);
	}

	/** Largest rect with the w:h proportion that fits in r, centred in it. */
	public static Rect2 fitRect(Rect2 r, int w, int h) {
		if (w <= 0 || h <= 0) {
			return new Rect2(r);
		}
		int width = r.width;
		int height = scaleHeight(w, h, width);
		if (height > r.height) {
			height = r.height;
			width = widthForHeight(w, h, height);
		}
		return centerRect(r, width, height);
	}

	/**
	 * Sets rect to the window of a popup list of itemCount rows (at most visibleCount shown, when
	 * positive, plus a button row for a multiple choice), centred on the screen.
	 */
	public static void layoutPopup(Rect2 rect, int itemCount, int visibleCount, boolean multiple,
			ArrayList items, HtmlPage page) {
		int rows = itemCount;
		if (visibleCount > 0 && visibleCount < rows) {
			rows = visibleCount;
		}
		if (multiple) {
			rows++;
		}
		rect.width = Math.min(getScreenWidth() - 2 * dp(16), ThemeManager.defaultWidth);
		rect.height = Math.min(rows * dp(POPUP_ROW_DP), getScreenHeight() - 2 * dp(16));
		rect.x = (getScreenWidth() - rect.width) / 2;
		rect.y = (getScreenHeight() - rect.height) / 2;
	}

	// ---------------------------------------------------------------- numbers and text

	public static int parseInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long parseLong(String value, long defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float parseFloat(String value, float defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double parseDouble(String value, double defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Next number of a process-wide sequence, used as request and page ids. */
	public static synchronized int nextSequence() {
		sequence++;
		return sequence;
	}

	/** Compares dotted versions part by part: negative, 0 or positive like compareTo. */
	public static int compareVersion(String v1, String v2) {
		String[] a = (v1 == null ? "" : v1.trim()).split("\\.");
		String[] b = (v2 == null ? "" : v2.trim()).split("\\.");
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			String x = i < a.length ? a[i] : "0";
			String y = i < b.length ? b[i] : "0";
			long nx = parseLong(x, Long.MIN_VALUE);
			long ny = parseLong(y, Long.MIN_VALUE);
			int c;
			if (nx != Long.MIN_VALUE && ny != Long.MIN_VALUE) {
				c = Long.compare(nx, ny);
			} else {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** Splits on a character; empty pieces are kept. */
	public static ArrayList split(String value, char separator) {
		return split(value, String.valueOf(separator));
	}

	/** Splits on a string; empty pieces are kept. */
	public static ArrayList split(String value, String separator) {
		ArrayList list = new ArrayList();
		if (value == null) {
			return list;
		}
		int start = 0;
		int index;
		while ((index = value.indexOf(separator, start)) >= 0) {
			list.add(value.substring(start, index));
			start = index + separator.length();
		}
		list.add(value.substring(start));
		return list;
	}

	/** Trimmed text; null becomes "". */
	public static String trimValue(String value) {
		return value == null ? "" : value.trim();
	}

	/** Drops one pair of surrounding double or single quotes. */
	public static String stripQuotes(String value) {
		if (value == null) {
			return null;
		}
		String s = value.trim();
		if (s.length() >= 2 && ((s.startsWith("\"") && s.endsWith("\"")) || (s.startsWith("'") && s.endsWith("'")))) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	public static boolean hasText(String value) {
		return value != null && value.trim().length() > 0;
	}

	public static boolean isEmail(String value) {
		return value != null && value.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isPhone(String value) {
		return value != null && value.matches("\\+?[0-9][0-9 -]{2,19}");
	}

	/** True when the text holds only ASCII letters, digits, spaces and punctuation. */
	public static boolean isEnglish(String value) {
		return value != null && value.matches("[\\x20-\\x7E]*");
	}

	/** Number of lines: line breaks plus one; 0 for empty text. */
	public static int countLines(String text) {
		if (text == null || text.length() == 0) {
			return 0;
		}
		int lines = 1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				lines++;
			}
		}
		return lines;
	}

	/** Text of an XML text node as the DOM keeps it: trimmed, null as "". */
	public static String convertText(String text) {
		return text == null ? "" : text.trim();
	}

	/** Escapes &, <, >, " and ' for XML text and attributes. */
	public static String escapeXml(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Reverses escapeXml. */
	public static String unescape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** Inner markup of an element: its children's markup in order. */
	public static String toHtml(HtmlElement element) {
		if (element == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < element.getChildCount(); i++) {
			sb.append(element.getChild(i).toHtml());
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- link targets

	/** Target code of a link target name: _self 0, _blank 1, _parent 2, _top 3; others 1. */
	public static byte parseTarget(String target) {
		if (target != null) {
			for (int i = 0; i < TARGETS.length; i++) {
				if (TARGETS[i].equalsIgnoreCase(target.trim())) {
					return (byte) i;
				}
			}
		}
		return 1;
	}

	/** Target name of a target code; unknown codes give "_blank". */
	public static String targetToString(int target) {
		if (target >= 0 && target < TARGETS.length) {
			return TARGETS[target];
		}
		return TARGETS[1];
	}

	public static boolean isValidTarget(String target) {
		if (target == null) {
			return false;
		}
		for (int i = 0; i < TARGETS.length; i++) {
			if (TARGETS[i].equalsIgnoreCase(target.trim())) {
				return true;
			}
		}
		return false;
	}

	/** The target name itself when known, else "_blank". */
	public static String normalizeTarget(String target) {
		return targetToString(parseTarget(target));
	}

	// ---------------------------------------------------------------- encodings

	/** Settings and header encoding: Base64 of the UTF-8 bytes. */
	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Reverses encode. Text that is not in that encoding (not canonical Base64 of UTF-8, such as
	 * a value stored plain) is returned as it is.
	 */
	public static String decodeText(String text) {
		if (text == null) {
			return "";
		}
		String t = text.trim();
		try {
			byte[] bytes = Base64.decode(t, Base64.NO_WRAP);
			if (!Base64.encodeToString(bytes, Base64.NO_WRAP).equals(t)) {
				return text;
			}
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		} catch (IllegalArgumentException e) {
			return text;
		} catch (CharacterCodingException e) {
			return text;
		}
	}

	/** URL-encodes as UTF-8. */
	public static String encodeUrl(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** URL-decodes as UTF-8; text that does not decode is returned as it is. */
	public static String decode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	public static String encodeBase64(byte[] data) {
		return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** Base64 of the UTF-8 bytes of a text. */
	public static String toBase64(String text) {
		return encode(text);
	}

	/** Bytes of Base64 text; null when it is not Base64. */
	public static byte[] decodeBase64(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Lower-case hex MD5 of the UTF-8 bytes; also the file name of cached downloads. */
	public static String md5(String text) {
		if (text == null) {
			text = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (int i = 0; i < hash.length; i++) {
				sb.append(String.format("%02x", hash[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(text.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(text.hashCode());
		}
	}

	// ---------------------------------------------------------------- dates and sizes

	public static String getCurrentDateTime() {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
	}

	public static int getCurrentSeconds() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	/** Date of a text written by getCurrentDateTime; the epoch when it does not parse. */
	public static Date parseDate(String text) {
		if (text != null) {
			try {
				return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(text.trim());
			} catch (ParseException e) {
			}
		}
		return new Date(0L);
	}

	/** Time as "yyyy-MM-dd HH:mm:ss"; 0 or less means now. */
	public static String formatTime(long millis) {
		Date date = millis > 0 ? new Date(millis) : new Date();
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
	}

	/** Formats now with a format taking year, month, day, hour, minute and second. */
	public static String formatNow(String format) {
		Calendar c = Calendar.getInstance();
		return String.format(Locale.US, format, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND));
	}

	/** Two digits, e.g. 5 gives "05". */
	public static String formatTimeField(int value) {
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	/** True when 'time' is no more than the given days before 'now' (both in ms). */
	public static boolean isWithinDays(long time, long now, int days) {
		return time > 0 && now - time <= days * 24L * 60 * 60 * 1000;
	}

	/** Size in bytes as "512B", "1.5K", "2.0M" or "1.2G". */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024L * 1024) {
			return String.format(Locale.US, "%.1fK", size / 1024.0);
		}
		if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.1fG", size / (1024.0 * 1024 * 1024));
	}

	// ---------------------------------------------------------------- storage paths

	/** Storage root, "<external storage>/<project>/", always ending in '/'. */
	public static String getRootPath() {
		String root = GlobalConfig.getFileRootPath();
		return root.endsWith("/") ? root : root + "/";
	}

	/**
	 * Real path of a client url: "sys:x" and plain relative paths are under the storage root,
	 * "res:x" is a file of the current app, "file:x" is x, and a path already absolute stays as
	 * it is. Backslashes become slashes.
	 */
	public static String toRealPath(String url) {
		if (url == null) {
			return "";
		}
		String path = url.replace('\\', '/');
		String lower = path.toLowerCase();
		if (lower.startsWith("res:")) {
			return getAppFilePath(GlobalConfig.getInstance().appId, stripSlashes(path.substring(4)));
		} else if (lower.startsWith("sys:")) {
			path = path.substring(4);
		} else if (lower.startsWith("file:")) {
			return path.substring(5);
		} else if (path.startsWith(getRootPath()) || path.startsWith("/")) {
			return path;
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return getRootPath() + path;
	}

	/**
	 * Path of a name in a client folder: top-level folders (apps, data, nativeapps, res,
	 * wrapper) are under the root, other folder names (sys, tmp, download, db...) under data/.
	 */
	public static String joinPath(String folder, String name) {
		String dir = folder == null ? "" : folder.replace('\\', '/');
		while (dir.startsWith("/")) {
			dir = dir.substring(1);
		}
		String top = dir.indexOf('/') >= 0 ? dir.substring(0, dir.indexOf('/')) : dir;
		boolean atRoot = false;
		for (int i = 0; i < ROOT_FOLDERS.length; i++) {
			if (ROOT_FOLDERS[i].equals(top)) {
				atRoot = true;
			}
		}
		if (!atRoot && dir.length() > 0) {
			dir = "data/" + dir;
		}
		return getRootPath() + dir + "/" + (name == null ? "" : name);
	}

	/** Folder path (see joinPath) ending in '/'. */
	public static String getDirectory(String folder) {
		return joinPath(folder, "");
	}

	/** Path of a file of an installed app: <root>/apps/<appId>/<name>. */
	public static String getAppFilePath(String appId, String name) {
		return joinPath("apps/" + appId, name);
	}

	/** getAppFilePath, reading the project name from this context when the root is not set yet. */
	public static String getAppFilePath(String appId, String name, Context context) {
		if (GlobalConfig.appContext == null) {
			GlobalConfig.appContext = context;
		}
		return getAppFilePath(appId, name);
	}

	/** Path of a file of an installed native app: <root>/nativeapps/<appId>/<name>. */
	public static String getNativeFilePath(String appId, String name) {
		return joinPath("nativeapps/" + appId, name);
	}

	/** "/<appId>/<path>", the part of an app resource path below its apps folder. */
	public static String getAppResourcePath(String appId, String path) {
		String p = path == null ? "" : path.replace('\\', '/');
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return "/" + appId + "/" + p;
	}

	/**
	 * Resolves a url used by a page of an app. "res:x" is the app's file x, "sys:" and "file:"
	 * as in toRealPath, network urls (http, https, ftp) stay as they are, and a relative path
	 * is taken from the folder of baseUrl (the page's url) or else from the app's folder.
	 */
	public static String resolveUrl(String appId, String url, String baseUrl, String pushIdentifier) {
		if (url == null) {
			return "";
		}
		String u = url.trim();
		String lower = u.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("ftp://")
				|| lower.startsWith("directurl:") || lower.startsWith("cache@")) {
			return u;
		}
		if (lower.startsWith("res:")) {
			return getAppFilePath(appId, stripSlashes(u.substring(4)));
		}
		if (lower.startsWith("sys:") || lower.startsWith("file:")) {
			return toRealPath(u);
		}
		String path = u.replace('\\', '/');
		if (path.startsWith("/") || path.startsWith(getRootPath())) {
			return path;
		}
		if (baseUrl != null && (baseUrl.indexOf('/') >= 0 || baseUrl.indexOf('\\') >= 0)) {
			String base = resolveUrl(appId, baseUrl, null, pushIdentifier);
			int slash = base.lastIndexOf('/');
			if (slash >= 0) {
				return normalizePath(base.substring(0, slash + 1) + path);
			}
		}
		return normalizePath(getAppFilePath(appId, path));
	}

	public static String resolveUrl(String appId, String url, String baseUrl) {
		return resolveUrl(appId, url, baseUrl, null);
	}

	/** resolveUrl; a String owner is the base path when baseUrl is empty. */
	public static String resolveUrl(String appId, String url, String baseUrl, String pushIdentifier, Object owner) {
		if ((baseUrl == null || baseUrl.length() == 0) && owner instanceof String) {
			baseUrl = (String) owner;
		}
		return resolveUrl(appId, url, baseUrl, pushIdentifier);
	}

	/** A network url made absolute: http(s) and ftp urls, "cache@url" as url; "" for others. */
	public static String resolveUrl(String url) {
		if (url == null) {
			return "";
		}
		String u = url.trim();
		if (u.toLowerCase().startsWith("cache@")) {
			u = u.substring(6);
		}
		String lower = u.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("ftp://")) {
			return u;
		}
		return "";
	}

	/** Host (label) and port (count) of "host:port" or "http://host:port/..."; null if empty. */
	public static CallEntry parseAddress(String address) {
		if (address == null || address.trim().length() == 0) {
			return null;
		}
		String a = address.trim();
		int scheme = a.indexOf("://");
		if (scheme >= 0) {
			a = a.substring(scheme + 3);
		}
		int slash = a.indexOf('/');
		if (slash >= 0) {
			a = a.substring(0, slash);
		}
		CallEntry entry = new CallEntry();
		int colon = a.lastIndexOf(':');
		if (colon >= 0) {
			entry.label = a.substring(0, colon);
			entry.count = parseInt(a.substring(colon + 1), 80);
		} else {
			entry.label = a;
			entry.count = address.trim().toLowerCase().startsWith("https") ? 443 : 80;
		}
		entry.value = address.trim();
		entry.enabled = true;
		return entry;
	}

	/** Path part of "path?a=1&b=2"; the query pairs go into params. */
	public static String resolveUrlPath(String url, HashMap params) {
		if (url == null) {
			return "";
		}
		int q = url.indexOf('?');
		if (q < 0) {
			return url;
		}
		parseParams(url.substring(q + 1), params);
		return url.substring(0, q);
	}

	/** Reads "a=1&b=2" (with or without a leading '?') into the map, URL-decoding values. */
	public static void parseParams(String query, HashMap params) {
		if (query == null || params == null) {
			return;
		}
		String q = query.startsWith("?") ? query.substring(1) : query;
		String[] pairs = q.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				params.put(pairs[i].substring(0, eq), decode(pairs[i].substring(eq + 1)));
			}
		}
	}

	/** Query part of a url, without the '?'; "" when there is none. */
	public static String getExtraParam(String url) {
		if (url == null) {
			return "";
		}
		int q = url.indexOf('?');
		return q >= 0 ? url.substring(q + 1) : "";
	}

	/** Url with forward slashes and no surrounding spaces. */
	public static String normalizeUrl(String url) {
		return url == null ? "" : url.trim().replace('\\', '/');
	}

	/** Client url ("sys:...") of a path under the storage root; other paths stay as they are. */
	public static String toUrlPath(String path) {
		if (path == null) {
			return "";
		}
		String p = path.replace('\\', '/');
		String root = getRootPath();
		if (p.startsWith(root)) {
			return "sys:" + p.substring(root.length());
		}
		return p;
	}

	/**
	 * Themed resource "theme:x": res/theme/<theme>/x when the app's chosen theme (or its
	 * config's theme) has it, else res/x.
	 */
	public static String resolveThemeUrl(String url, String appId, String rect) {
		String name = stripSlashes(url.substring(url.indexOf(':') + 1));
		String theme = ActivityHelper.getString(GaeaMain.getAppContext(), "apptheme_themeid_" + appId, null);
		if (theme == null) {
			AppConfig config = loadAppConfig(getAppFilePath(appId, "config.xml"), GaeaMain.getAppContext());
			theme = config != null ? config.theme : null;
		}
		if (theme != null && theme.length() > 0) {
			String themed = joinPath("res/theme/" + theme, name);
			if (new File(themed).exists()) {
				return themed;
			}
		}
		return joinPath("res", name);
	}

	private static String stripSlashes(String path) {
		String p = path.replace('\\', '/');
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p;
	}

	/** Removes "." and "dir/.." steps from a path. */
	private static String normalizePath(String path) {
		String[] parts = path.split("/", -1);
		ArrayList kept = new ArrayList();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals(".")) {
				continue;
			}
			if (parts[i].equals("..") && kept.size() > 1) {
				kept.remove(kept.size() - 1);
				continue;
			}
			kept.add(parts[i]);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kept.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(kept.get(i));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- files

	/** Extension of a file name or url, lower-case, without the dot; "" when there is none. */
	public static String getFileExtension(String name) {
		if (name == null) {
			return "";
		}
		String n = getFileNameFromUrl(name);
		int dot = n.lastIndexOf('.');
		return dot >= 0 ? n.substring(dot + 1).toLowerCase() : "";
	}

	/** Last path segment of a url, without query. */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		String u = url;
		int q = u.indexOf('?');
		if (q >= 0) {
			u = u.substring(0, q);
		}
		u = u.replace('\\', '/');
		return u.substring(u.lastIndexOf('/') + 1);
	}

	/** File name with characters not allowed in file names replaced by '_'. */
	public static String sanitizeFileName(String name) {
		if (name == null) {
			return "";
		}
		return name.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/** A name in dir not taken yet: name, else name(1), name(2)... before the extension. */
	public static String getUniqueFileName(String dir, String name) {
		String base = name;
		String ext = "";
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			base = name.substring(0, dot);
			ext = name.substring(dot);
		}
		String candidate = name;
		int i = 1;
		while (new File(dir, candidate).exists()) {
			candidate = base + "(" + i + ")" + ext;
			i++;
		}
		return candidate;
	}

	/** A new name from the prefix and the current time, e.g. "tmp1700000000000". */
	public static String createTempName(String prefix) {
		return prefix + System.currentTimeMillis();
	}

	/** MIME type of a file from its extension; "application/octet-stream" when unknown. */
	public static String getMimeType(String fileName) {
		String ext = getFileExtension(fileName);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return mime != null ? mime : "application/octet-stream";
	}

	/**
	 * Kind of a response body from its Content-Type: 5 a file (octet-stream), 1 a page
	 * (application/uixml+xml), 2-4 a file the client previews (text/plain, image, text/html),
	 * 6 other XML, 1 other text, -1 unknown.
	 */
	public static int getContentKind(String contentType) {
		if (contentType == null || contentType.length() == 0) {
			return -1;
		}
		String type = contentType.toLowerCase();
		if (type.indexOf("octet-stream") >= 0) {
			return 5;
		}
		if (type.indexOf("uixml") >= 0) {
			return 1;
		}
		if (type.startsWith("text/plain")) {
			return 2;
		}
		if (type.startsWith("image")) {
			return 3;
		}
		if (type.startsWith("text/html")) {
			return 4;
		}
		if (type.indexOf("xml") >= 0) {
			return 6;
		}
		if (type.startsWith("text/")) {
			return 1;
		}
		return -1;
	}

	/** MIME type part of a Content-Type header, lower-case, without parameters. */
	public static String parseContentType(String contentType) {
		if (contentType == null) {
			return "";
		}
		int semicolon = contentType.indexOf(';');
		String type = semicolon >= 0 ? contentType.substring(0, semicolon) : contentType;
		return type.trim().toLowerCase();
	}

	/** True for file types the server can preview. */
	public static boolean isPreviewable(String extension) {
		String[] types = { "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "jpg", "jpeg", "png",
				"gif", "bmp" };
		if (extension == null) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (types[i].equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	/** Icon url of the file browser for an extension, "dir" or "up". */
	public static String getIconUrl(String extension) {
		String ext = extension == null || extension.length() == 0 ? "file" : extension.toLowerCase();
		String icon = "sys:res/img/filebrowser_" + ext + ".png";
		if (new File(toRealPath(icon)).exists()) {
			return icon;
		}
		return "sys:res/img/filebrowser_file.png";
	}

	/** System icon of a file type, chosen from the extension as the file input chooses it. */
	public static Drawable getFileIcon(Context context, String extension) {
		return SystemImageCache.getInstance().getSystemImage(
				FileInputElement.resolveIcon(extension == null ? "" : extension), HtmlPage.getGlobalCounter());
	}

	/** Text of a file (see FileUtil.readText); "" when it cannot be read. */
	public static String readFileText(String path) {
		String text = FileUtil.readText(path);
		return text != null ? text : "";
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/** Saves a bitmap as PNG, or JPEG when the path ends in .jpg or .jpeg. */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			Bitmap.CompressFormat format = ImageUtils.toCompressFormat(path);
			return bitmap.compress(format != null ? format : Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/** PNG or JPEG bytes of a bitmap (by the path's extension), optionally recycling it. */
	public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.CompressFormat format = ImageUtils.toCompressFormat(path);
		bitmap.compress(format != null ? format : Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/** Width and height of an image file, read without decoding it. */
	public static Point3 getBitmapSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return new Point3(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
	}

	/** Writes src scaled to fit width x height to dst. */
	public static boolean scaleImage(String src, String dst, Context context, int width, int height) {
		return ImageUtils.compressAndSaveImageDefault(src, dst, width, height, context);
	}

	/** Adds an image file to the system photo album. */
	public static void insertImageToAlbum(String path, Context context) {
		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(), path, new File(path).getName(), "");
		} catch (Exception e) {
		}
	}

	/** Opens a file with the app the system offers for its type. */
	public static boolean openFile(String path, Context context) {
		File file = new File(toRealPath(path));
		if (!file.exists()) {
			Toast.makeText(context, getLocalizedString("exmobi_utils_openfilefail", context), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Toast.makeText(context, getLocalizedString("exmobi_utils_openfilefail", context), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	public static boolean openFile(File file) {
		return openFile(file.getAbsolutePath(), GaeaMain.getAppContext());
	}

	/** Starts the system installer for an apk file. */
	public static boolean installApk(String path) {
		return openFile(path, GaeaMain.getAppContext());
	}

	/** Path of the stored apk of the native app whose Android package is appKey; "" if none. */
	public static String findApkPath(Context context, String appKey) {
		File[] dirs = new File(joinPath("nativeapps", "")).listFiles();
		if (dirs == null || appKey == null) {
			return "";
		}
		for (int i = 0; i < dirs.length; i++) {
			DomElement root = XmlDomParser.parseFile(new File(dirs[i], "config.xml").getAbsolutePath(), context);
			if (root != null && appKey.equals(childText(root, "packageAndroid").trim())) {
				return new File(dirs[i], "application.apk").getAbsolutePath();
			}
		}
		return "";
	}

	/** Fills list with the download records of a type. */
	public static void getDownloadInfos(int type, ClientContext db, ArrayList list) {
		list.addAll(ClientManager.getInstance(db).getDownloadItems(type));
	}

	// ---------------------------------------------------------------- app configs

	/** Reads an app's config.xml; null when the file is missing or not a config. */
	public static AppConfig loadAppConfig(String path, Context context) {
		DomElement root = XmlDomParser.parseFile(path, context);
		if (root == null) {
			return null;
		}
		AppConfig config = loadAppConfig(root, context);
		root.release();
		return config;
	}

	/** App config from a config.xml root or an app entry of the app list. */
	public static AppConfig loadAppConfig(DomElement node, Context context) {
		AppConfig config = new AppConfig();
		config.serverUrl = node.getAttribute("scope");
		config.isDemo = "true".equalsIgnoreCase(node.getAttribute("isdemo"));
		config.theme = node.getAttribute("theme");
		config.useClientV4 = "4".equals(node.getAttribute("clientversion"));
		if (config.useClientV4) {
			config.unit = "px".equalsIgnoreCase(node.getAttribute("defaultunit")) ? Unit.UNIT_PX : Unit.UNIT_DP;
		} else {
			config.unit = Unit.UNIT_PX;
		}
		config.appId = childText(node, "appid").trim().toLowerCase();
		config.appName = childText(node, "appname");
		config.description = childText(node, "description");
		config.version = childText(node, "version");
		config.date = childText(node, "date");
		DomElement elem = node.findChild("homepage");
		if (elem != null) {
			config.homepage = elem.getAttribute("src");
			config.sourceDir = elem.getAttribute("defaultsrc");
		}
		elem = node.findChild("vendor");
		if (elem != null) {
			config.vendor = elem.getText();
			config.vendorUrl = elem.getAttribute("url");
			config.email = elem.getAttribute("email");
		}
		elem = node.findChild("access");
		if (elem != null) {
			config.landAccess = "true".equalsIgnoreCase(elem.getAttribute("land"));
			// "padland_phoneport" and "padport_phoneland" are landscape on one kind of device only.
			String orientation = elem.getAttribute("orientation");
			boolean pad = "pad".equalsIgnoreCase(GlobalConfig.getInstance().getDeviceType());
			config.landOrientation = "land".equalsIgnoreCase(orientation)
					|| (pad ? "padland_phoneport" : "padport_phoneland").equalsIgnoreCase(orientation);
		}
		elem = node.findChild("icon");
		if (elem != null) {
			config.mainIcon = iconPath(config.appId, elem.getAttribute("main"));
			config.logo = iconPath(config.appId, elem.getAttribute("logo"));
			config.selectedLogo = iconPath(config.appId, elem.getAttribute("selectedlogo"));
		}
		return config;
	}

	private static String iconPath(String appId, String icon) {
		return icon == null || icon.length() == 0 ? "" : resolveUrl(appId, icon, null, null);
	}

	private static String childText(DomElement node, String name) {
		DomElement child = node.findChild(name);
		return child != null ? child.getText() : "";
	}

	/** App entry of the app store's JSON lists. */
	public static AppConfig parseAppConfig(JSONObject json) {
		AppConfig config = new AppConfig();
		config.appId = json.optString("applicationid", json.optString("appid", ""));
		config.appName = json.optString("applicationname", json.optString("appname", ""));
		config.version = json.optString("applicationversion", json.optString("version", ""));
		config.description = json.optString("description", "");
		config.logo = json.optString("logo", json.optString("icon", ""));
		config.appKey = json.optString("packageandroid", "");
		config.updateUrl = json.optString("downloadurl", "");
		return config;
	}

	/** Config of the app of the current page; an empty config when no app is open. */
	public static AppConfig getConfig() {
		HtmlPage page = getCurrentPage();
		String appId = page != null ? page.appId : GlobalConfig.getInstance().appId;
		AppConfig config = null;
		if (appId != null && appId.length() > 0) {
			config = loadAppConfig(getAppFilePath(appId, "config.xml"), GaeaMain.getAppContext());
		}
		return config != null ? config : new AppConfig();
	}

	/** Fills list with the configs of the installed apps (apps/<id>/config.xml). */
	public static void initAppList(ArrayList list) {
		File[] dirs = new File(joinPath("apps", "")).listFiles();
		if (dirs == null) {
			return;
		}
		for (int i = 0; i < dirs.length; i++) {
			File config = new File(dirs[i], "config.xml");
			if (dirs[i].isDirectory() && config.exists()) {
				AppConfig app = loadAppConfig(config.getAbsolutePath(), GaeaMain.getAppContext());
				if (app != null) {
					list.add(app);
				}
			}
		}
	}

	/** Version name of the client package. */
	public static String getSoftVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName != null ? info.versionName : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** Client id sent to the server: the configured one, else the device id. */
	public static String getClientId() {
		com.welmerex.gaea.client.config2.AppConfig setting = GlobalConfig.getSetting();
		if (setting != null && setting.clientId != null && setting.clientId.length() > 0) {
			return setting.clientId;
		}
		String id = GlobalConfig.getInstance().deviceId;
		return id != null ? id : "";
	}

	/** Distribution channel of the client package. */
	public static String getAppChannel(Context context) {
		return AppCleaner.getChannel(context);
	}

	/** Adds the device identity, and with 'user' the registered user, to request parameters. */
	public static void addCommonParams(HeaderMap params, boolean device, boolean user) {
		GlobalConfig config = GlobalConfig.getInstance();
		if (device) {
			params.put("esn", config.deviceId == null ? "" : config.deviceId);
			params.put("imsi", config.subscriberId == null ? "" : config.subscriberId);
			params.put("os", "android");
			params.put("osversion", config.getOsVersion());
			params.put("clientid", getClientId());
			params.put("clientversion", GlobalConfig.softVersion);
			params.put("screenwidth", String.valueOf(getScreenWidth()));
			params.put("screenheight", String.valueOf(getScreenHeight()));
		}
		if (user) {
			com.welmerex.gaea.client.config2.AppConfig setting = GlobalConfig.getSetting();
			if (setting != null) {
				params.put("$name", encode(setting.userName));
				params.put("msisdn", setting.msisdn == null ? "" : setting.msisdn);
				params.put("$ec", encode(setting.ecCode));
			}
		}
	}

	// ---------------------------------------------------------------- server answers

	/**
	 * Reads a server error, a &lt;fault&gt; document with code, tip, content and stack, into
	 * the buffers. False when the text is not an error document.
	 */
	public static boolean parseError(String text, StringBuffer code, StringBuffer tip, StringBuffer content,
			StringBuffer stack) {
		if (text == null || text.trim().length() == 0) {
			return false;
		}
		DomElement root = XmlDomParser.parse(text.trim());
		if (root == null || !"fault".equalsIgnoreCase(root.getName())) {
			return false;
		}
		set(code, childText(root, "code"));
		set(tip, childText(root, "tip"));
		set(content, childText(root, "content"));
		set(stack, childText(root, "stack"));
		return code.length() > 0;
	}

	private static void set(StringBuffer buffer, String value) {
		buffer.setLength(0);
		buffer.append(value == null ? "" : value.trim());
	}

	/**
	 * Reads the answer to QUERYLATESTCLIENT: a JSON object when the interface version is 2 or
	 * more, an XML document otherwise, with valid, commandurl, configurl, loginurl, pushurl,
	 * lbsstatus, version, checktype, message and addresslist. False when it does not parse.
	 */
	public static boolean parseLatestClient(String interfaceVersion, String text, LatestClientInfo info) {
		if (text == null || text.trim().length() == 0) {
			return false;
		}
		HashMap values = new HashMap();
		if (parseInt(interfaceVersion, 1) >= 2) {
			try {
				JSONObject json = new JSONObject(text.trim());
				java.util.Iterator keys = json.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					values.put(key.toLowerCase(), json.optString(key, ""));
				}
			} catch (org.json.JSONException e) {
				return false;
			}
		} else {
			DomElement root = XmlDomParser.parse(text.trim());
			if (root == null) {
				return false;
			}
			for (int i = 0; i < root.children.size(); i++) {
				DomElement child = (DomElement) root.children.get(i);
				values.put(child.getName().toLowerCase(), child.getText().trim());
			}
		}
		info.valid = "true".equalsIgnoreCase(value(values, "valid")) || "1".equals(value(values, "valid"));
		info.commandUrl = value(values, "commandurl");
		info.configUrl = value(values, "configurl");
		info.loginUrl = value(values, "loginurl");
		info.pushUrl = value(values, "pushurl");
		info.lbsStatus = value(values, "lbsstatus");
		info.version = value(values, "version");
		info.checkType = value(values, "checktype");
		info.message = value(values, "message");
		info.addressList = value(values, "addresslist");
		return true;
	}

	private static String value(HashMap values, String key) {
		Object v = values.get(key);
		return v == null ? "" : v.toString();
	}

	/** Text given to scripts when a request failed without a body. */
	public static String getErrorText() {
		return getLocalizedString("exmobi_res_msg_connectfail", GaeaMain.getAppContext());
	}

	/** Title of a page that sets none: the client's name. */
	public static String defaultTitle() {
		return getLocalizedString("exmobi_app_name", GaeaMain.getAppContext());
	}

	// ---------------------------------------------------------------- icons

	/**
	 * Reads an image spec ("url(x)", a path, "none" or empty) into the icon: path is the
	 * resolved image, isSystem is set when the spec is empty and a system image (systemPath)
	 * stands in, isNone when the spec is "none".
	 */
	public static void loadIcon(String spec, IconState icon, ViewElement view, SystemImage systemImage) {
		String s = spec == null ? "" : spec.trim();
		if (s.toLowerCase().startsWith("url(") && s.endsWith(")")) {
			s = s.substring(4, s.length() - 1).trim();
		}
		icon.isSystem = false;
		icon.path = "";
		icon.systemPath = systemImage;
		icon.isNone = "none".equalsIgnoreCase(s);
		if (s.length() == 0) {
			icon.isSystem = systemImage != null;
		} else if (!icon.isNone) {
			icon.path = view != null ? view.resolveUrl(s) : toRealPath(s);
		}
	}

	// ---------------------------------------------------------------- pages and apps

	private static PageStack pageStack() {
		return (PageStack) EventDispatcher.getInstance().getHandler(0);
	}

	/** Page shown by the current app, or null. */
	public static HtmlPage getCurrentPage() {
		PageStack stack = pageStack();
		if (stack == null) {
			return null;
		}
		PageStack2 app = stack.currentPage();
		return app != null ? app.getCurrentPage() : null;
	}

	/** The page that embeds this one, or the page itself. */
	public static HtmlPage getOwnerPage(HtmlPage page) {
		if (page != null && page.ownerPage != null && page.ownerPage.getCurrentPage() != null) {
			return page.ownerPage.getCurrentPage();
		}
		return page;
	}

	/** True for pages laid out in their own rect over the page below. */
	public static boolean isFloatingPage(HtmlPage page) {
		return page != null && page.hasCustomRect;
	}

	/** True for pages of the home app. */
	public static boolean isHomePage(HtmlPage page) {
		String home = GlobalConfig.getInstance().homeAppName;
		return page != null && page.appId != null && home != null && home.length() > 0
				&& page.appId.equalsIgnoreCase(home);
	}

	/** True for editor pages (page type 11). */
	public static boolean isEditorPage(HtmlPage page) {
		return page != null && page.pageType == 11;
	}

	/** True when an app of that id is open in the page stack. */
	public static boolean isOwnerActive(String appId) {
		PageStack stack = pageStack();
		if (stack == null || appId == null) {
			return false;
		}
		PageStack2 app = stack.currentPage();
		return app != null && appId.equalsIgnoreCase(app.appId);
	}

	/**
	 * Opens an app's home page: the page host screen (GaeaAndroid) is started with a stream
	 * message that opens the page, and dispatches it on its first draw. False when the app
	 * has no readable config.xml.
	 */
	public static boolean launchApp(String appId, Context context) {
		return launchApp(appId, context, null, null);
	}

	/**
	 * launchApp opening page/<pageName>.xhtml (a name inside that folder) instead of the home
	 * page, with a push parameter.
	 */
	public static boolean launchApp(String appId, Context context, String pageName, String pushParam) {
		if (appId == null || appId.length() == 0 || context == null) {
			return false;
		}
		AppConfig config = loadAppConfig(getAppFilePath(appId, "config.xml"), context);
		if (config == null) {
			return false;
		}
		GlobalConfig.getInstance().appId = appId;
		String page = config.homepage;
		if (pageName != null && pageName.length() > 0 && pageName.indexOf("..") < 0 && !pageName.startsWith("/")) {
			page = "res:page/" + pageName + ".xhtml";
		}
		String path = resolveUrl(appId, page, null, null);
		StreamMessage message = new StreamMessage();
		message.text = appId;
		message.done = true;
		message.url = path;
		message.title = config.appName;
		message.name = readFileText(path);
		if (pushParam != null && pushParam.length() > 0) {
			message.headers.put("drectpushparam", pushParam);
		}
		return openPage(message, context);
	}

	/**
	 * Opens a page message: dispatched to the page stack while the page host is running,
	 * otherwise kept for the host's first draw and the host is started.
	 */
	public static boolean openPage(StreamMessage message, Context context) {
		if (context == null) {
			context = GaeaMain.getAppContext();
		}
		if (isAppRunning(context)) {
			return EventDispatcher.getInstance().dispatch(0, message, context);
		}
		GaeaAndroid.controller = message;
		Intent intent = new Intent(context, GaeaAndroid.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	/** Opens an app from a push while the current page is shown again. */
	public static void openUrlPage(String appId, Context context) {
		new ApplyConfigTask(pageStack(), context, appId).run();
	}

	/** Makes an app the current one and opens its database. */
	public static void switchApp(String appId, Context context) {
		if (appId != null && appId.length() > 0) {
			GlobalConfig.getInstance().appId = appId;
			DataBaseManager.getInstance(context).loadUserDatabase(appId);
		}
	}

	/** First run of the client in this process: the engine is not initialized yet. */
	public static boolean isFirstRun() {
		return !GaeaMain.initialized;
	}

	/**
	 * Brings the running client to the front from a launcher screen: the page host when an app
	 * is open, else the desktop; the launcher screen is closed.
	 */
	public static void startMainActivity(Activity activity) {
		Intent intent;
		if (getCurrentPage() != null) {
			intent = new Intent(activity, GaeaAndroid.class);
		} else if (GlobalConfig.xpushEnabled) {
			intent = new Intent(activity, IndexPadActivity.class);
		} else {
			intent = new Intent(activity, DeskTopActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
		activity.finish();
	}

	/** True for the page host screen. */
	public static boolean isMainActivity(Activity activity) {
		return activity instanceof GaeaAndroid;
	}

	/** Closes every app and opens the current one again (see LoadTokenTask). */
	public static void reloadPage(Context activity) {
		new LoadTokenTask().run();
	}

	/** Closes every open app. */
	public static void reset(Activity activity) {
		EventDispatcher.getInstance().dispatch(0, new ExtraMessage(), activity);
	}

	/** Runs a script link ("script:..." or a script call) through the script module. */
	public static void runScript(String script, Context context) {
		ScriptMessage message = new ScriptMessage();
		message.name = script;
		message.result = GlobalConfig.getInstance().appId;
		EventDispatcher.getInstance().dispatch(2, message, context);
	}

	/** Resets per-run state before the engine starts. */
	public static void prepare() {
		lastClickTime = 0L;
		loadingShown = false;
	}

	/** Marks a page as blocked while its content loads. */
	public static void setDocumentLoading(HtmlPage page, boolean loading) {
		if (page != null) {
			page.isBlocked = loading;
		}
	}

	/** A page stream that cannot be sent without a network: the user is told so. */
	public static void handleStreamError(StreamMessage message, Context context) {
		showAlert(AlertType.ALERT_INFO, getLocalizedString("exmobi_res_msg_tip", context),
				getLocalizedString("exmobi_res_msg_netconnectfail", context), "", null, 0, context);
	}

	/**
	 * Empties the temporary folder; with 'all' the image, download and opened-file caches too.
	 */
	public static void clearCache(Context context, boolean all) {
		String[] folders = all ? new String[] { "tmp", "imagecache", "downloadcache", "openedcache" }
				: new String[] { "tmp" };
		for (int i = 0; i < folders.length; i++) {
			File dir = new File(getDirectory(folders[i]));
			if (dir.exists()) {
				FileUtil.deleteFile(dir);
				dir.mkdirs();
			}
		}
	}

	/**
	 * Lays out menu rows one under another, each the given width and one row high (less when
	 * compact); with icons the right end of a row holds the icon.
	 */
	public static void layoutMenuItems(int width, ArrayList items, boolean compact, boolean icons) {
		int rowHeight = compact ? dp(36) : dp(POPUP_ROW_DP);
		int padding = dp(8);
		int iconSize = icons ? dp(24) : 0;
		int y = 0;
		for (int i = 0; i < items.size(); i++) {
			MenuItemInfo item = (MenuItemInfo) items.get(i);
			item.bounds = new Rect2(0, y, width, rowHeight);
			item.iconBounds = new Rect2(width - padding - iconSize, y + (rowHeight - iconSize) / 2, iconSize, iconSize);
			item.textBounds = new Rect2(padding, y, Math.max(0, width - 3 * padding - iconSize), rowHeight);
			y += rowHeight;
		}
	}

	/**
	 * Opens the photo album picker for a photo upload view, at most maxCount photos in all; the
	 * result comes back to the view. The key is passed on to the picker.
	 */
	public static void openPhotoPicker(Context context, Object key, PhotoUploadView view, String baseDir,
			int maxCount, int count, boolean allowEdit, boolean autoUpload) {
		PhotoUploadState.maxSelectCount = maxCount - count;
		PhotoUploadState.selectedCount = 0;
		Intent intent = new Intent(context, PhotoUploadAbumActivity.class);
		intent.putExtra("dir", baseDir);
		intent.putExtra("maxcount", maxCount - count);
		intent.putExtra("allowedit", allowEdit);
		intent.putExtra("autoupload", autoUpload);
		intent.putExtra("key", String.valueOf(key));
		((Activity) context).startActivityForResult(intent, view.requestCode);
	}

	/**
	 * Opens the album grid (CameraAlbumActivity) for a photo upload view, at most maxCount photos in
	 * all; the photos ticked are copied into baseDir, which comes back to the view.
	 */
	public static void openPhotoAlbum(Context context, Object key, PhotoUploadView view, String baseDir,
			int maxCount, int count, boolean allowEdit, boolean autoUpload) {
		Intent intent = new Intent(context, CameraAlbumActivity.class);
		intent.putExtra("dir", baseDir);
		intent.putExtra("maxcount", maxCount - count);
		((Activity) context).startActivityForResult(intent, view.requestCode);
	}

	/**
	 * Opens the continuous camera for a photo upload view; the input to focus afterwards is left
	 * in GlobalSlots, and the result comes back to the view.
	 */
	public static void openCameraPicker(Context context, int screenWidth, int maxCount, PhotoUploadView view,
			String baseDir, Object focusedInput, int count) {
		Intent intent = new Intent(context, ContinueCameraActivity.class);
		intent.putExtra("dir", baseDir);
		intent.putExtra("maxcount", maxCount - count);
		intent.putExtra("screenwidth", screenWidth);
		GlobalSlots.setPendingObject(focusedInput);
		((Activity) context).startActivityForResult(intent, view.requestCode);
	}

	/** True while the gateway connection is sending a request. */
	public static boolean isRequesting() {
		ConnectManager2 connection = (ConnectManager2) EventDispatcher.getInstance().getHandler(3);
		return connection != null && connection.requesting;
	}

	/** True while synchronous gateway requests are queued. */
	public static boolean isSyncing() {
		return SyncConnection.getInstance().pendingCount() > 0;
	}

	// ---------------------------------------------------------------- app state

	/** True while the page host screen is alive. */
	public static boolean isAppRunning(Context context) {
		return isRunning(GaeaMain.getGaeaActivity());
	}

	public static boolean isRunning(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	/** True in the started and resumed lifecycle states. */
	public static boolean isRunning(LifecycleEvent state) {
		return state == LifecycleEvent.OnResume || state == LifecycleEvent.OnStart
				|| state == LifecycleEvent.OnRestart;
	}

	/** True when no screen of the client is in the foreground. */
	public static boolean isBackground(Context context) {
		if (context == null) {
			context = GaeaMain.getAppContext();
		}
		if (context == null) {
			return true;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		java.util.List processes = am.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		for (int i = 0; i < processes.size(); i++) {
			ActivityManager.RunningAppProcessInfo p = (ActivityManager.RunningAppProcessInfo) processes.get(i);
			if (p.processName.equals(context.getPackageName())) {
				return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			context = GaeaMain.getAppContext();
		}
		return context != null && NetworkUtil.isNetworkConnected(context);
	}

	/** True when a VPN server is configured. */
	public static boolean isVpnEnabled() {
		com.welmerex.gaea.client.config2.AppConfig setting = GlobalConfig.getSetting();
		return setting != null && setting.vpnIp != null && setting.vpnIp.trim().length() > 0;
	}

	/** True during a phone call. */
	public static boolean isCallActive() {
		Context context = GaeaMain.getAppContext();
		if (context == null) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/** True while audio is playing. */
	public static boolean isMediaBusy() {
		Context context = GaeaMain.getAppContext();
		if (context == null) {
			return false;
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am != null && am.isMusicActive();
	}

	// ---------------------------------------------------------------- dialogs and toasts

	/**
	 * Shows an alert page of the page stack: title, message, an action url run on OK and the
	 * script callbacks. Without a page stack a plain dialog is shown.
	 */
	public static void showAlert(AlertType type, String title, String message, String action,
			JsCallBack callback, int flags, Context context) {
		PageStack stack = pageStack();
		if (stack != null) {
			stack.openPageAsync(type, title, message, action, callback, "", context, false, "");
			return;
		}
		if (context instanceof Activity) {
			new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setPositiveButton(getLocalizedString("exmobi_ok", context), null).show();
		}
	}

	/** showAlert with the message before the title and no callbacks. */
	public static void showAlert(AlertType type, String message, String title, String action, Context context) {
		showAlert(type, title, message, action, null, 0, context);
	}

	/** Shows a server error: its tip, with the error code after it. */
	public static void showErrorTip(String tip, String code, String appId, Context context, String action) {
		String text = tip == null || tip.length() == 0 ? getErrorText() : tip;
		if (code != null && code.length() > 0 && !"-1".equals(code)) {
			text = text + "(" + getLocalizedString("exmobi_res_msg_errorcode", context) + code + ")";
		}
		showAlert(AlertType.ALERT_INFO, getLocalizedString("exmobi_res_msg_tip", context), text, action, null, 0,
				context);
	}

	/** Shows the subscribe tip the server sends for codes 5013 to 5015. */
	public static void showOrderTip(String tip, String code, String appId, Context context, Object params) {
		showAlert(AlertType.ALERT_ASK, getLocalizedString("exmobi_res_msg_tip", context), tip, "", null, 0, context);
	}

	/** Short toast with the text, shown on the main thread (callers are download threads too). */
	public static void showStatus(int kind, final Context context, final String text) {
		if (context != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** Shows the page stack's loading dialog while a page with a loading text starts. */
	public static void showLoadingPage(String text) {
		PageStack stack = pageStack();
		if (stack != null && stack.loadingView != null) {
			stack.loadingView.showDialog(GaeaMain.getAppContext());
			loadingShown = true;
		}
	}

	public static void hideLoadingPage() {
		PageStack stack = pageStack();
		if (stack != null && stack.loadingView != null && loadingShown) {
			stack.loadingView.reset();
		}
		loadingShown = false;
	}

	/** Hides the soft keyboard of the current screen. */
	public static void closeSoftInput(HtmlPage page, boolean refresh) {
		Activity activity = GaeaMain.getTopActivity();
		if (activity == null || activity.getCurrentFocus() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/** Creates a launcher shortcut that opens the client, named and iconed after an app. */
	public static void createShortcut(Activity activity, String logo, String appId, String name) {
		Intent launch = new Intent(activity, activity.getClass());
		launch.setAction(Intent.ACTION_MAIN);
		if (appId != null && appId.length() > 0) {
			launch.putExtra("exmobiappid", appId);
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		Bitmap icon = logo != null && logo.length() > 0 ? BitmapFactory.decodeFile(logo) : null;
		if (icon != null) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		} else {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(activity, getResourceId(activity, "R.drawable.exmobi_icon")));
		}
		activity.sendBroadcast(shortcut);
	}
}
