package com.welmerex.gaea.client.html.css;

import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.TagIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The style rules of one page: the CSS of its link files and style blocks, parsed into a map of
 * selector (lower case, as written) to the properties it sets. A selector given in several rules
 * or several sheets collects all their properties, later ones winning.
 */
public class PageState {
	private final LinkedHashMap rules = new LinkedHashMap();

	/**
	 * Adds the rules of a style sheet text, for example "div.title, p { color:red; margin:4px }".
	 * Comments and at-rules are skipped.
	 */
	public void parseStyle(String css, boolean formMode) {
		if (css == null) {
			return;
		}
		String text = css.replaceAll("(?s)/\\*.*?\\*/", " ");
		int pos = 0;
		while (pos < text.length()) {
			int open = text.indexOf('{', pos);
			if (open < 0) {
				break;
			}
			int semi = text.indexOf(';', pos);
			if (semi >= 0 && semi < open && text.substring(pos, semi).trim().startsWith("@")) {
				pos = semi + 1;
				continue;
			}
			int close = findClose(text, open);
			if (close < 0) {
				close = text.length();
			}
			String selectors = text.substring(pos, open).trim();
			String body = text.substring(open + 1, close);
			pos = close + 1;
			if (selectors.startsWith("@")) {
				continue;
			}
			String[] names = selectors.split(",");
			for (int i = 0; i < names.length; i++) {
				String name = names[i].trim().replaceAll("\\s+", " ").toLowerCase();
				if (name.length() == 0) {
					continue;
				}
				HashMap props = (HashMap) rules.get(name);
				if (props == null) {
					props = new HashMap();
					rules.put(name, props);
				}
				parseInline(body, props, formMode);
			}
		}
	}

	private static int findClose(String text, int open) {
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Puts the declarations of a style text such as "color:red; font-size:1.2em" into attrs,
	 * names in lower case. formMode is what the page passes along; the text is kept as written
	 * and units are applied when the view's SizeParser reads it.
	 */
	public static void parseInline(String style, HashMap attrs, boolean formMode) {
		if (style == null || attrs == null) {
			return;
		}
		String[] items = style.split(";");
		for (int i = 0; i < items.length; i++) {
			int colon = items[i].indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String name = items[i].substring(0, colon).trim().toLowerCase();
			String value = items[i].substring(colon + 1).trim();
			if (value.toLowerCase().endsWith("!important")) {
				value = value.substring(0, value.length() - 10).trim();
			}
			if (name.length() > 0) {
				attrs.put(name, value);
			}
		}
	}

	/** The properties of one selector, such as ".title" or "div.title"; empty when none. */
	public HashMap getSelectorStyles(String selector) {
		HashMap result = new HashMap();
		if (selector != null) {
			HashMap props = (HashMap) rules.get(selector.trim().toLowerCase());
			if (props != null) {
				result.putAll(props);
			}
		}
		return result;
	}

	/** The properties of a tag's own rule, such as "div". */
	public HashMap getTagStyles(String tag) {
		return getSelectorStyles(tag);
	}

	/** The properties of "#id". */
	public HashMap getIdStyles(String id) {
		return getSelectorStyles("#" + id);
	}

	/** The properties of several classes, each ".name", merged in the order given. */
	public HashMap getClassStyles(String[] classes) {
		HashMap result = new HashMap();
		for (int i = 0; i < classes.length; i++) {
			String name = classes[i].trim();
			if (name.length() > 0) {
				result.putAll(getSelectorStyles("." + name));
			}
		}
		return result;
	}

	/**
	 * The properties of the rules that place the tag in context: "ancestor tag" rules whose
	 * ancestor part (a tag, ".class", "#id" or "tag.class") matches an enclosing element, and
	 * "tag:first-child" and "tag:last-child" by the element's place among same-tag siblings.
	 */
	public HashMap getElementStyles(String tag, HtmlElement ele) {
		HashMap result = new HashMap();
		if (tag == null || ele == null) {
			return result;
		}
		tag = tag.toLowerCase();
		ArrayList keys = new ArrayList(rules.keySet());
		for (int i = 0; i < keys.size(); i++) {
			String selector = (String) keys.get(i);
			int space = selector.lastIndexOf(' ');
			if (space > 0 && selector.substring(space + 1).equals(tag)
					&& hasAncestor(ele, selector.substring(0, space).trim())) {
				result.putAll((HashMap) rules.get(selector));
			}
		}
		if (ele.parent != null) {
			int index = ele.getSameTagIndex();
			int count = 0;
			for (int i = 0; i < ele.parent.getChildCount(); i++) {
				if (ele.parent.getChild(i).getTagId() == ele.getTagId()) {
					count++;
				}
			}
			if (index == 0) {
				result.putAll(getSelectorStyles(tag + ":first-child"));
			}
			if (index == count - 1) {
				result.putAll(getSelectorStyles(tag + ":last-child"));
			}
		}
		return result;
	}

	private static boolean hasAncestor(HtmlElement ele, String simple) {
		for (HtmlElement p = ele.parent; p != null; p = p.parent) {
			if (matches(p, simple)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(HtmlElement ele, String simple) {
		if (simple.startsWith("#")) {
			return simple.substring(1).equals(ele.getAttributes().getString(228, "").trim().toLowerCase());
		}
		String tag = simple;
		String cls = null;
		int dot = simple.indexOf('.');
		if (dot >= 0) {
			tag = simple.substring(0, dot);
			cls = simple.substring(dot + 1);
		}
		if (tag.length() > 0 && !tag.equals(String.valueOf(TagIds.getTagName(ele.getTagId())).toLowerCase())) {
			return false;
		}
		if (cls != null) {
			String[] names = ele.getAttributes().getString(203, "").toLowerCase().split(" ");
			for (int i = 0; i < names.length; i++) {
				if (names[i].trim().equals(cls)) {
					return true;
				}
			}
			return false;
		}
		return tag.length() > 0;
	}
}
