package com.welmerex.gaea.client.html.dom;

import java.util.HashMap;

/**
 * The one table of tag and attribute names and their ids, shared by the parser, the views and
 * ViewFactory, with the tag groups the layout code asks about.
 */
public class TagIds
{
	/**
	 * Tag ids and names, in pairs.
	 */
	private static final Object[] TAGS = {
		1, "html", 2, "head", 3, "body", 4, "div", 5, "br", 6, "scroll", 7, "base", 8, "efont",
		9, "filebrowseritem", 9, "hdiv", 10, "fieldset", 11, "tr", 12, "table", 14, "header", 15, "footer", 16, "td", 20, "option", 21, "p",
		22, "leftcontainer", 23, "rightcontainer", 25, "filebrowserselect", 26, "menu", 27, "slide", 28, "canvas", 29, "fix",
		30, "marquee", 31, "dialog", 32, "page", 33, "ediv", 36, "tooltipview", 37, "font", 44, "a",
		45, "#text", 51, "input", 52, "date", 53, "select", 56, "grid", 57, "textarea", 60, "img",
		63, "video", 68, "pushsetting", 69, "progressbar", 71, "pagerequest", 74, "imagepreview",
		76, "contextmenu", 79, "switch", 80, "button", 81, "snapshotview",
		84, "tabbar", 87, "script", 88, "style", 89, "link", 93, "chart", 94, "tab", 98, "handsign",
		99, "myhandsignview", 99, "handwriting", 103, "webview", 104, "tree", 112, "listview", 113, "attachmentlistview", 117, "listitem",
		118, "photoupload", 120, "dragrefresh", 124, "titlebar", 125, "nativecomponent", 127, "check",
		131, "baidumap", 132, "gaodemap", 140, "form", 144, "title", 146, "indexbar"
	};

	/**
	 * Attribute ids and names, in pairs.
	 */
	private static final Object[] ATTRIBUTES = {
		194, "noborder", 197, "promptcolor", 198, "prompt", 200, "name", 201, "value", 203, "class",
		204, "type", 205, "size", 209, "border", 210, "cellpadding", 211, "cellspacing", 213, "rows",
		214, "cols", 215, "readonly", 216, "href", 219, "onclick", 221, "checked", 222, "disabled",
		223, "overrideurlloading", 224, "method", 227, "alt", 228, "id", 231, "multiple",
		232, "selected", 233, "caption", 234, "target", 238, "style", 240, "bordercolor",
		249, "pagecount", 250, "currentpage", 251, "text", 253, "src", 256, "largesrc", 257, "source",
		258, "icon", 259, "sndcaption", 261, "captioncolor", 262, "sndcaptioncolor", 263, "check",
		264, "lines", 265, "url", 267, "path", 268, "mode", 269, "independent", 270, "iconwidth",
		271, "iconheight", 272, "iconhref", 273, "icontarget", 274, "captionstyle",
		275, "sndcaptionstyle", 276, "checktype", 277, "ricon", 278, "rclickicon", 279, "clickicon",
		280, "riconwidth", 281, "riconheight", 282, "riconhref", 283, "ricontarget", 284, "checkalign",
		285, "iconvalign", 286, "riconvalign", 287, "urltype", 288, "ajaxurl", 311, "show", 311, "wrap",
		317, "onload", 327, "deployicon", 328, "undeployicon", 329, "leaficon", 332, "pensize",
		333, "pencolor", 334, "thumbsrc", 336, "width", 341, "frozencols", 342, "frozenrows",
		355, "appid", 357, "filename", 382, "title", 383, "titleicon", 385, "action", 386, "extension",
		388, "deployhref", 389, "deploymode", 390, "deploytarget", 404, "loading", 407, "errorsrc",
		520, "ispreview", 527, "loop", 528, "onchange", 530, "onstart", 531, "onstop", 540, "ondestroy",
		551, "itemwidth", 557, "keephistory", 558, "scan", 601, "maxtime", 602, "pagemode",
		607, "popmenu", 608, "popmenutarget", 610, "display", 615, "quality", 616, "exclass",
		617, "exstyle", 618, "onshow", 619, "onhide", 632, "defaulticon", 633, "pagewidth", 634, "dir",
		635, "onresize", 636, "locked", 640, "cache", 641, "scrollbar", 642, "checkhref",
		643, "checkmode", 644, "checktarget", 646, "expand", 647, "rcaption", 650, "rtitle", 651, "role",
		653, "onmenu", 654, "onback", 655, "ltitle", 656, "hidelicon", 657, "hidericon", 658, "offtext",
		659, "ontext", 661, "checkposition", 662, "columns", 663, "layout", 664, "uploadurl",
		665, "currenticon", 667, "validate", 668, "postaction", 671, "showindicator",
		672, "indicatorstyle", 673, "ricontext", 678, "checkdata", 679, "deploydata", 680, "isshowtip",
		681, "tiptext", 710, "bindtab", 712, "keepalive", 714, "bindpage", 719, "targetid", 720, "group",
		721, "selectedcaption", 723, "selectedsndcaption", 724, "selectedricontext", 725, "visiblepages",
		726, "usewebkit", 727, "maxlength", 731, "album", 732, "onselect", 733, "maptype", 734, "zoom",
		735, "longitude", 736, "latitude", 737, "description", 738, "center", 739, "apikey",
		740, "callback", 741, "laction", 742, "raction", 743, "droptext", 744, "releasetext",
		745, "loadingtext", 746, "pullimage", 747, "releaseimage", 748, "loadingimage", 749, "desctext",
		750, "timeout", 751, "onshake", 754, "lefttext", 755, "lefthref", 756, "lefttarget",
		757, "righttext", 758, "righthref", 759, "righttarget", 760, "showtitle", 761, "showbutton",
		762, "updatemode", 763, "city", 764, "ondevice", 765, "selectedrcaption", 766, "shownumber",
		767, "scrolling", 769, "autoupload", 770, "editable", 771, "verify", 772, "comment", 773, "tag",
		774, "extra", 775, "print", 776, "clearable", 782, "fontfamily", 784, "align",
		785, "placeholder", 786, "bridge", 788, "nailpath", 789, "onactivate", 790, "ondeactivate",
		791, "coordtype", 792, "showcatalog", 794, "showimage", 795, "footertext", 796, "index",
		797, "hidetip", 798, "scalable"
	};

	private static final HashMap tagIds = new HashMap();

	private static final HashMap tagNames = new HashMap();

	private static final HashMap attributeIds = new HashMap();

	private static final HashMap attributeNames = new HashMap();

	static
	{
		for (int i = 0; i < TAGS.length; i += 2)
		{
			tagIds.put(TAGS[i + 1], TAGS[i]);
			tagNames.put(TAGS[i], TAGS[i + 1]);
		}
		for (int i = 0; i < ATTRIBUTES.length; i += 2)
		{
			attributeIds.put(ATTRIBUTES[i + 1], ATTRIBUTES[i]);
			attributeNames.put(ATTRIBUTES[i], ATTRIBUTES[i + 1]);
		}
	}

	/**
	 * Id of a lowercased tag name, or -1 for a name not in the table.
	 */
	public static int getTagId(String name)
	{
		Integer id = (name == null) ? null : (Integer) tagIds.get(name);
		return id == null ? -1 : id.intValue();
	}

	/**
	 * Name of a tag id, or "unknown" for an id not in the table.
	 */
	public static String getTagName(int tagId)
	{
		String name = (String) tagNames.get(Integer.valueOf(tagId));
		return name == null ? "unknown" : name;
	}

	/**
	 * Id of a lowercased attribute name, or -1 for a name not in the table.
	 */
	public static int getAttributeId(String name)
	{
		Integer id = (name == null) ? null : (Integer) attributeIds.get(name);
		return id == null ? -1 : id.intValue();
	}

	/**
	 * Name of an attribute id, or null for an id not in the table.
	 */
	public static String getAttributeName(int attributeId)
	{
		return (String) attributeNames.get(Integer.valueOf(attributeId));
	}

	/**
	 * Tags that keep their text as their own attribute 201 instead of text children: textarea
	 * (57), a (44), font (37) and tag 130, and text nodes (45) themselves.
	 */
	public static boolean keepsOwnText(int tagId)
	{
		return tagId == 57 || tagId == 44 || tagId == 37 || tagId == 130 || tagId == 45;
	}

	/**
	 * Inline tags whose text children make up their content: p, marquee, font and a.
	 */
	public static boolean isTextContainer(int tagId)
	{
		return tagId == 21 || tagId == 30 || tagId == 37 || tagId == 44;
	}

	/**
	 * Block containers that start a new line in a block layout: div, ediv, fix, dialog and
	 * fieldset. Their views are BlockViews.
	 */
	public static boolean isBlock(int tagId)
	{
		return tagId == 4 || tagId == 33 || tagId == 29 || tagId == 31 || tagId == 10;
	}

	/**
	 * Tags whose view is a BlockView holding child views: the blocks, the page parts (html, body,
	 * header, footer, page, left and right containers) and the scroll view.
	 */
	public static boolean isContainer(int tagId)
	{
		return isBlock(tagId) || tagId == 1 || tagId == 3 || tagId == 14 || tagId == 15
				|| tagId == 22 || tagId == 23 || tagId == 32 || tagId == 6;
	}

	/**
	 * Tags always given their measured height, whatever height the style gives: text runs and
	 * line breaks.
	 */
	public static boolean isAutoHeight(int tagId)
	{
		return tagId == 5 || tagId == 45 || isTextContainer(tagId);
	}

	/**
	 * Form controls, which take a touch themselves.
	 */
	public static boolean isInteractive(int tagId)
	{
		switch (tagId)
		{
			case 51:
			case 52:
			case 53:
			case 57:
			case 79:
			case 80:
			case 98:
			case 99:
			case 127:
				return true;
			default:
				return false;
		}
	}
}
