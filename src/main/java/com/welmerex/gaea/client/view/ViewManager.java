package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.config.ViewConfig;
import com.welmerex.gaea.client.html.css.PageState;
import com.welmerex.gaea.client.html.dom.TagIds;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.HashMap;

/**
 * The style nodes of the apps' themes. An app's theme is the style sheet
 * res/theme/&lt;theme&gt;/theme.css in its folder (res/theme.css without a theme), with
 * theme-&lt;density&gt;.css beside it adding the rules for one screen density (ldpi, mdpi, hdpi,
 * xhdpi, xxhdpi). A view type is styled by the rule named like its tag ("button",
 * "button.red" for class red), or "view&lt;type&gt;" for the types without a tag (709 the page).
 */
public class ViewManager {
	private static ViewManager instance;
	private final HashMap themeIds = new HashMap();
	private final HashMap densities = new HashMap();
	private final HashMap sheets = new HashMap();
	private final HashMap nodes = new HashMap();
	private final ViewConfig onlineConfig = new ViewConfig();
	private final ViewConfig offlineConfig = new ViewConfig();

	public static synchronized ViewManager getInstance() {
		if (instance == null) {
			instance = new ViewManager();
		}
		return instance;
	}

	/** The style type of a view: its tag id. */
	public int getViewId(ViewElement view) {
		return view == null ? 0 : view.getElementType();
	}

	/**
	 * The style node of a view type in an app's theme: the type's rule, with the rule for
	 * className laid over it. Null when the theme has neither.
	 */
	public synchronized ViewNode findNode(int type, String appId, String className) {
		String app = appId == null ? "" : appId;
		String cls = className == null ? "" : className.trim().toLowerCase();
		String key = app + "|" + type + "|" + cls;
		if (nodes.containsKey(key)) {
			return (ViewNode) nodes.get(key);
		}
		PageState sheet = getSheet(app);
		String name = selectorOf(type);
		HashMap props = sheet.getTagStyles(name);
		if (cls.length() > 0) {
			props.putAll(sheet.getSelectorStyles(name + "." + cls));
		}
		ViewNode node = null;
		if (!props.isEmpty()) {
			node = new ViewNode(this);
			node.index = type;
			node.url = app;
			node.attributes.putAll(props);
		}
		nodes.put(key, node);
		return node;
	}

	/**
	 * The icon a view style gives files of one extension: the node property named like the
	 * extension, for example "pdf:url(res:icon/pdf.png)", resolved against the view's page.
	 * Null when the style has none.
	 */
	public String getFileIconUrl(String extension, int type, String appId, String className, ViewElement view) {
		ViewNode node = findNode(type, appId, className);
		if (node == null || extension == null) {
			return null;
		}
		String url = node.attributes.getUrl(extension.toLowerCase(), null);
		if (url == null || url.length() == 0) {
			return null;
		}
		return view != null ? view.resolveUrl(url) : url;
	}

	/** Forgets the loaded sheets and nodes, so they are read again on next use. */
	public synchronized void refresh() {
		sheets.clear();
		nodes.clear();
	}

	public ViewConfig getOnlineConfig() {
		return onlineConfig;
	}

	public ViewConfig getOfflineConfig() {
		return offlineConfig;
	}

	/**
	 * Sets the theme of an app and the screen density it is shown with; the app's nodes are
	 * built again from the new theme. config is the online or offline configuration the page
	 * stack took from this manager; ViewConfig carries nothing the theme sheets need.
	 */
	public synchronized void applyTheme(String appId, String themeId, ViewConfig config, int densityDpi) {
		String app = appId == null ? "" : appId;
		themeIds.put(app, themeId == null ? "" : themeId);
		densities.put(app, Integer.valueOf(densityDpi));
		sheets.remove(app);
		String prefix = app + "|";
		Object[] keys = nodes.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			if (((String) keys[i]).startsWith(prefix)) {
				nodes.remove(keys[i]);
			}
		}
	}

	private static String selectorOf(int type) {
		String name = TagIds.getTagName(type);
		if (name == null || name.length() == 0 || name.equalsIgnoreCase("unknown")) {
			return "view" + type;
		}
		return name.toLowerCase();
	}

	private PageState getSheet(String appId) {
		PageState sheet = (PageState) sheets.get(appId);
		if (sheet == null) {
			sheet = new PageState();
			String theme = (String) themeIds.get(appId);
			String folder = (theme != null && theme.length() > 0) ? "res/theme/" + theme : "res";
			load(sheet, AppUtils.getAppFilePath(appId, folder + "/theme.css"));
			Integer dpi = (Integer) densities.get(appId);
			if (dpi != null) {
				load(sheet, AppUtils.getAppFilePath(appId, folder + "/theme-" + densityName(dpi.intValue()) + ".css"));
			}
			sheets.put(appId, sheet);
		}
		return sheet;
	}

	private static void load(PageState sheet, String path) {
		if (path != null && new File(AppUtils.toRealPath(path)).exists()) {
			sheet.parseStyle(AppUtils.readFileText(path), false);
		}
	}

	private static String densityName(int dpi) {
		if (dpi <= 120) {
			return "ldpi";
		}
		if (dpi <= 160) {
			return "mdpi";
		}
		if (dpi <= 240) {
			return "hdpi";
		}
		return dpi <= 320 ? "xhdpi" : "xxhdpi";
	}
}
