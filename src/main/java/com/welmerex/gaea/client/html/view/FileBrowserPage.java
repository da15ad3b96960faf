/*
 * Builds markup strings for three file screens from the device file system or an XML list.
 * buildSaveFilePage and buildFileBrowserPage list a folder with File.listFiles, skip hidden
 * entries and emit one filebrowseritem per entry with an icon, a caption and a last-modified date,
 * plus a size for files. buildFilePreviewPage turns the item elements of a parsed XML string into
 * preview entries. Captions and paths go through XML escaping before they land in an attribute.
 * buildSaveFilePage also writes the folder into the shared ClientManager's currentDir.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FileBrowserPage {

	/**
	 * Escapes XML special characters for attribute values, passing null through as null.
	 */
	private static String escapeAttr(String s) {
		return s == null ? null : AppUtils.escapeXml(s);
	}

	/**
	 * 构建用于提供存储文件的WML文本
	 * 
	 * @param fileName
	 *            手机上指定保存的文件名称
	 * 
	 * @param path
	 *            当前目录
	 * @return WML文本
	 */
	public static String buildSaveFilePage(String fileName, String path) {
		// The null cast picks the getInstance overload that takes a ClientContext; the singleton's
		// currentDir is then set to the folder being shown.
		ClientManager clientManager = ClientManager
				.getInstance((ClientContext) null);
		clientManager.currentDir = path;
		String parentPath = new File(path).getParent();
		if (parentPath == null) {
		}

		// The header holds a text input prefilled with the suggested file name, a save button
		// wired to script:savefile and a filebrowserselect bound to the current folder; all three
		// carry lineitemtype savefile.
		StringBuffer sb = new StringBuffer();
		sb.append("<html>\r\n");
		sb.append("<header style=\"background-color:rgb(232,232,232);margin:0\">\r\n");
		sb.append("<input type=\"text\" name=\"filename\" style=\"width:70%\" ");
		sb.append("value=\"").append(escapeAttr(fileName)).append("\" ");
		sb.append("lineitemtype=\"").append(
				"savefile").append("\" ");
		sb.append("/>\r\n");

		sb.append("<input type=\"button\" onclick=\"script:savefile\" width=\"30%\" ");
		sb.append("value=\"")
				.append(ThemeManager.localizeText("exmobi_res_msg_save",
						GaeaMain.getAppContext())).append("\" ");
		sb.append("/>\r\n");
		sb.append("<filebrowserselect ");
		sb.append("lineitemtype=\"").append(
				"savefile").append("\" ");
		sb.append("path=\"").append(escapeAttr(path)).append("\" ");
		sb.append("/>");
		sb.append("</header>\r\n");
		sb.append("<body style=\"background-color:rgb(232,232,232);margin:0;padding:0;\" >\r\n");

		// listFiles returns null for a missing folder, a plain file or an unreadable one; length
		// then becomes 0 and the body stays empty.
		File dir = new File(path);
		File[] files = null;
		if (dir != null) {
			files = dir.listFiles();
		}
		int length = files != null ? files.length : 0;
		// Only directories are collected, so this page offers folders to save into and lists no
		// files.
		ArrayList<File> dirs = new ArrayList<File>(length);
		for (int i = 0; i < length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				dirs.add(file);
			}
		}
		for (int i = 0; i < dirs.size(); i++) {

			File file = dirs.get(i);
			String filepath = file.getPath();
			// The name is the text after the last slash: /sdcard/docs/a.txt gives a.txt, and a
			// path without a slash gives the whole path because lastIndexOf returns -1.
			String filename = filepath.substring(
					filepath.lastIndexOf('/') + 1, filepath.length());
			// Hidden entries (on Android, names starting with a dot) produce no item.
			if (file.isHidden()) {
				continue;

			}
			String icon = null;
			String caption = filename;
			String sndCaption = null;
			String type = null;
			StringBuffer sndCaptionSB = new StringBuffer(100);

			// The second caption is the last-modified time; kk is the 1-24 hour field, so a folder
			// changed just after midnight shows 24:05, not 00:05.
			final Date lastModifiedDate = new Date(file.lastModified());
			sndCaptionSB.append(new SimpleDateFormat("yyyy-MM-dd  kk:mm")
					.format(lastModifiedDate));
			if (file.isDirectory()) {

				sndCaption = sndCaptionSB.toString();
				icon = AppUtils.getIconUrl("dir");
				type = new String("dir");
				StringBuffer sb2 = new StringBuffer(50);

				sb2.append(filename).append(" (").append(dirs.size())
						.append(")");

				caption = sb2.toString();

			} else {
				String extension = AppUtils.getFileExtension(filename);
				icon = AppUtils.getIconUrl(extension);
				String fileSize = AppUtils.formatFileSize(file.length());
				sndCaptionSB.append("   ").append(fileSize);
				sndCaption = sndCaptionSB.toString();

				type = "";
			}

			// Each entry becomes one self-closing filebrowseritem; caption and path are escaped,
			// while icon, sndcaption and type are written as built.
			sb.append("<filebrowseritem ");
			sb.append("icon=\"").append(icon).append("\" ");
			sb.append("caption=\"").append(escapeAttr(caption)).append("\" ");
			sb.append("sndcaption=\"").append(sndCaption).append("\" ");
			sb.append("type=\"").append(type).append("\" ");
			sb.append("path=\"").append(escapeAttr(filepath)).append("\" ");
			sb.append("lineitemtype=\"").append(
					"savefile").append("\" ");
			sb.append(" />\r\n");
		}
		sb.append("</body>\r\n</html>\r\n");
		return sb.toString();
	}

	/**
	 * 构建预览文件内容的WML文本
	 * 
	 * @return WML文本
	 */
	public static String buildFilePreviewPage(String xml, String path,
			String url) {
		// Only the item children of the parsed root are turned into entries, and no html, header
		// or body wrapper is added; when parse returns null the result is an empty string.
		DomElement domEle = XmlDomParser.parse(xml);
		StringBuffer sb = new StringBuffer(200);
		if (domEle != null) {
			ArrayList<DomElement> itemArray = domEle
					.getChildrenByName("item");
			for (int i = 0; i < itemArray.size(); i++) {
				DomElement item = itemArray.get(i);
				String text = item.getAttribute("caption");
				String itemtype = item.getAttribute("type");
				String itempath = item.getAttribute("path");
				// Before the first item, unless it is already of type up, an extra ... entry with
				// the up icon and the link script:close is inserted, so a non-empty list starts
				// with a way out.
				if (i == 0
						&& !itemtype
								.equalsIgnoreCase("up")) {
					// 添加...
					sb.append("<filebrowseritem ");
					StringBuffer sb2 = new StringBuffer();
					sb2.append("up");
					String icon = AppUtils.getIconUrl(sb2.toString());
					sb.append("icon=\"").append(icon).append("\" ");
					sb.append("caption=\"").append("...").append("\" ");
					sb.append("href=\"").append("script:close").append("\" ");
					sb.append("lineitemtype=\"").append(
							"previewfile")
							.append("\" ");
					sb.append("urltype=\"").append(sb2).append("\" ");
							sb.append(" />\r\n");
				}
				// Every XML item maps to a preview entry: its type picks the icon and fills
				// urltype, its caption and path are escaped, and the same page-level url is
				// repeated on each entry.
				sb.append("<filebrowseritem ");
				StringBuffer sb2 = new StringBuffer();
				sb2.append(itemtype);
				String icon = AppUtils.getIconUrl(sb2.toString());
				sb.append("icon=\"").append(icon).append("\" ");
				sb.append("caption=\"").append(escapeAttr(text)).append("\" ");
				sb.append("filepath=\"").append(escapeAttr(itempath)).append("\" ");
				sb.append("type=\"")
						.append("preview")
						.append("\" ");
				sb.append("url=\"").append(AppUtils.escapeXml(url))
						.append("\" ");
				sb.append("lineitemtype=\"").append(
						"previewfile").append(
						"\" ");
						sb.append("ispreview=\"").append("true").append("\" ");
				sb.append("urltype=\"").append(escapeAttr(sb2.toString())).append("\" ");
				sb.append(" />\r\n");

			}
		}
		return sb.toString();
	}

	/**
	 * 构建本地文件浏览
	 * 
	 * @param path
	 *            当前路径
	 * @param filter
	 *            以|分隔的扩展名过滤
	 * @param isSubPage
	 *            是否为子页面
	 * @return
	 */
	public static String buildFileBrowserPage(String path, String title,
			String filter, boolean isSubPage) {
		String parentPath = new File(path).getParent();
		if (parentPath == null) {
		}
		StringBuffer sb = new StringBuffer();
		new String();
		String[] filterArray = null;
		 // filter is a bar-separated extension list such as jpg|png; split takes a regex, hence
		 // the escaped bar. With no filter, filterArray stays null and each later filter check
		 // tests filter first, so it is never read.
		 if(filter != null && filter.length() > 0){
			 filterArray = filter.split("\\|");

		 }
		// The background and title styles come from page 116, looked up with the title given;
		// without a theme rule for it the page takes its defaults.
		ViewNode node = ViewManager.getInstance().findNode(
				116, title, null);
		// A missing node becomes an empty map, so the lookups below need no null check on m.
		HashMap<String, String> m = node != null ? node.attributes.attrs : new HashMap<String, String>();
		// 获取背景色
		String bgColor = (String) m
				.get("background-color");

		// A sub-page is only the item list: the html, header, titlebar and body wrapper, and the
		// closing tags at the end, are written only when isSubPage is false.
		if (!isSubPage) {
			sb.append("<html>\r\n");
			sb.append("<head>\r\n");
			sb.append("  <title show=\"false\" />\r\n");
			sb.append("</head>\r\n");
			sb.append("<header ");
			sb.append("style=\"");
			sb.append("margin:0;padding:0;");
			sb.append("\" >\r\n");
			sb.append("<titlebar ");
			// 读取titlebar的caption
			String caption = (String) m
					.get("title-caption");
			if (caption != null) {
				sb.append("caption=\"").append(caption).append("\" ");

			} else {
				// 使用缺省值
				sb.append("caption=\"")
						.append(ThemeManager.localizeText("exmobi_backapp",
								GaeaMain.appContext)).append("\" ");
			}
			// Title, icon and clickicon are written only when the theme gives a non-empty value;
			// the caption falls back to a localized text.
			String titletitle = (String) m
					.get("title-title");
			if (titletitle != null && titletitle.length() > 0) {
				sb.append("title=\"").append(titletitle).append("\" ");
			}

			String icon = (String) m
					.get("title-icon");
			String icon1 = icon;
			if (icon != null && icon.length() > 0) {
				// A CSS-style value like url(res:back.png) is reduced to res:back.png by cutting
				// the first four characters and the closing parenthesis.
				if (icon.startsWith("url(")) {
					icon1 = icon.substring(4, icon.length() - 1);
				}
				sb.append("icon=\"").append(icon1).append("\" ");
			}
			String clickicon = (String) m
					.get("title-clickicon");
			if (clickicon != null && clickicon.length() > 0) {
				sb.append("clickicon=\"").append(clickicon).append("\" ");
			}

			// The right icon is hidden, and the titlebar icon runs script:close.
			String hidericon = "true";
			sb.append("hidericon=\"").append(hidericon).append("\" ");

			sb.append("iconhref=\"").append("script:close").append("\" ");

			sb.append("style=\"");
			String bc = (String) m
					.get("title-background-color");
			if (bc != null && bc.length() > 0) {
				sb.append("background-color:").append(bc);
			}

			String titleoverlay = (String) m
					.get("title-overlay");
			if (titleoverlay != null && titleoverlay.length() > 0) {
				sb.append(";overlay:").append(titleoverlay);
			}
			sb.append("\"");
			sb.append(" />\r\n");

			// The raw filter string is written here and again on every item.
			sb.append("<filebrowserselect ");
			sb.append("path=\"").append(escapeAttr(path)).append("\" ");
			sb.append("filter=\"").append(filter).append("\" ");
			sb.append("/>");
			sb.append("</header>\r\n");

			sb.append("<body ");
			sb.append("style=\"");
			sb.append("margin:0;padding:0;");
			sb.append("background-color:").append(bgColor);
			sb.append("\" >\r\n");
		}

		File dir = new File(path);
		File[] files = null;
		if (dir != null) {
			files = dir.listFiles();
		}
		int length = files != null ? files.length : 0;
		// 目录在前，文件在后的列表
		ArrayList<File> dirs = new ArrayList<File>(length);
		for (int i = 0; i < length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				dirs.add(file);
			}
		}

		for (int i = 0; i < length; i++) {
			File file = files[i];

			// 不是目录时，按过滤条件添加
			if (!file.isDirectory()) {

				if (!(filter == null || filter.length() == 0)) {

					String name = file.getName();
					// The extension is the text after the last dot, compared without case:
					// photo.JPG gives JPG and matches jpg, a name with no dot is compared whole,
					// and a file is added once for each filter entry it matches.
					int p1 = name.lastIndexOf(".");
					name = file.getName().substring(p1 + 1);

					int count = filterArray.length;
					for (int j = 0; j < count; j++) {
						String f = filterArray[j];
						if (f.equalsIgnoreCase(name)) {
							dirs.add(file);
						}
					}

				} else {
					dirs.add(file);
				}
			}
		}

		for (int i = 0; i < dirs.size(); i++) {

			File file = dirs.get(i);
			String filepath = file.getPath();
			String filename = filepath.substring(
					filepath.lastIndexOf('/') + 1, filepath.length());
			if (file.isHidden()) {
				continue;
			}
			String icon = null;
			String caption = filename;
			String sndCaption = null;
			String type = null;
			StringBuffer sndCaptionSB = new StringBuffer(100);

			final Date lastModifiedDate = new Date(file.lastModified());
			sndCaptionSB.append(new SimpleDateFormat("yyyy-MM-dd  kk:mm")
					.format(lastModifiedDate));

			if (file.isDirectory()) {

				sndCaption = sndCaptionSB.toString();
				icon = AppUtils.getIconUrl("dir");
				type = new String("dir");
				StringBuffer sb2 = new StringBuffer(50);
				// dircount is the number of non-hidden children: with a filter, only those whose
				// text after the last dot matches an entry, folders included; without one, every
				// child. A folder holding a.jpg, b.png and .c.jpg under filter jpg shows as name
				// (1), and an unreadable folder shows (0).
				int dircount = 0;
				File subDir[] = file.listFiles();
				if (subDir != null) {
					for (int j = 0; j < subDir.length; j++) {

						if (!(filter == null || filter.length() == 0)) {
							String name = subDir[j].getName();
							int p = name.lastIndexOf(".");
							name = subDir[j].getName().substring(p + 1);

							int count = filterArray.length;
							for (int k = 0; k < count; k++) {
								String f = filterArray[k];
								if (f.equalsIgnoreCase(name)) {
									if (subDir[j].isHidden()) {
										// 隐藏文件不计数
										continue;
									}
									dircount++;
								}
							}

						} else {
							if (subDir[j].isHidden()) {
								// 隐藏文件不计数
								continue;
							}
							dircount++;
						}

					}
				}
				sb2.append(filename).append(" (").append(dircount).append(")");

				caption = sb2.toString();

			} else {
				String extension = AppUtils.getFileExtension(filename);
				icon = AppUtils.getIconUrl(extension);
				String fileSize = AppUtils.formatFileSize(file.length());
				sndCaptionSB.append("   ").append(fileSize);
				sndCaption = sndCaptionSB.toString();

				type = "";
			}

			// 创建
			sb.append("<filebrowseritem ");
			sb.append("icon=\"").append(icon).append("\" ");
			sb.append("caption=\"").append(AppUtils.escapeXml(caption))
					.append("\" ");
			sb.append("sndcaption=\"").append(sndCaption).append("\" ");
			// Every entry, folder or file, gets type inputfile; caption and url are escaped, while
			// the date and size caption is written as built.
			sb.append("type=\"").append("inputfile").append("\" ");
			sb.append("url=\"").append(AppUtils.escapeXml(filepath))
					.append("\" ");
			sb.append("filter=\"").append(filter).append("\" ");
			sb.append("lineitemtype=\"").append(
					"filebrower").append("\" ");

			sb.append(" />\r\n");
		}

		if (!isSubPage) {
			sb.append("</body>\r\n</html>\r\n");
		}
		return sb.toString();
	}
}
