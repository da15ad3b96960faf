/*
 * Draws a menu button from a menu element and, when tapped, either opens a popup page listing its
 * child items or follows its own link. The constructor calls initState, which uses loadMenuItem to
 * copy the element's attribute values and child elements into a MenuItem tree. onDraw caches the
 * drawn bounds, and on its first call it also caches page styles and the icon. onCanvas sets
 * focusFlag. onCanvasUpdate needs that flag before it clears it and calls showMenu. showMenu turns
 * the tree into markup through buildMenuXml and dispatches it, or opens the item's link directly.
 * release nulls menuData, so it is meant as the final call.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HtmlDocMessage;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;

/**
 * MENU控件
 */
public class MenuView extends ViewElement {
	/** 图片大小 */
	public static final int ICON_SIZE = AppUtils.scaleSize(24);
	/** 四周空间预留 */
	public static final int MARGIN = AppUtils.scaleSize(8);
	/** 菜单数据 */
	private MenuItem menuData = new MenuItem();
	/** 子菜单指示图标 */
	private Drawable nextIcon;
	/** 图标文件是否存在 */
	private boolean iconExists = false;
	/** 默认背景色 */
	public int fallbackColor;
	/** 选中的背景色 */
	public int selectedColor;
	/** 边框颜色 */
	private int borderColor;
	/** 显示区域 */
	private Rect2 bounds = new Rect2();
	/** 文字颜色 */
	private int menuTop;
	/** 是否隐藏 */
	private boolean hidden2;
	/**
	 * 图标
	 */
	public IconState icon;

	/**
	 * initState must run first because the icon check below reads menuData.icon, which is only
	 * filled from the element by loadMenuItem.
	 */
	public MenuView(HtmlElement elementSource) {
		super(elementSource);

		// 初始化状态
		initState();

		// Resolves the submenu indicator by resource name at run time; onDraw draws it when the
		// root item has children and the view is unfocused.
		Resources resource = GaeaMain.getAppContext().getResources();
		int id = AppUtils.getResourceId(GaeaMain.getAppContext(),
				"R.drawable.exmobi_next_item");
		nextIcon = resource.getDrawable(id);

		// An empty icon path skips the file check, so iconExists stays false and onDraw() renders
		// the caption branch.
		if (menuData.icon.length() > 0) {
			// resolveUrl turns the icon attribute into a local path so File.exists can report
			// whether the image is present.
			String abrepath = resolveUrl(menuData.icon);
			File file = new File(abrepath);
			iconExists = file.exists();
		}
	}

	/**
	 * 加载menuitem元素
	 */
	private void loadMenuItem(MenuItem item, HtmlElement elementSource) {
		// A null element or item leaves the target untouched, which also ends recursion at a null
		// child.
		if (elementSource == null || item == null)
			return;

		// Each field takes its attribute value or the given default: an empty string, false, "get"
		// for method or "_blank" for target.
		item.value = elementSource.attributes.getString(201, "");
		item.caption = elementSource.attributes
				.getString(233, "");
		item.selected = elementSource.attributes.getBoolean(
				232, false);
		item.onclick = elementSource.attributes.getString(219,
				"");
		item.method = elementSource.attributes.getString(224,
				"get");
		item.target = elementSource.attributes.getString(234,
				"_blank");
		item.style = elementSource.attributes.getString(238, "");
		item.icon = elementSource.attributes.getString(258, "");
		item.urlType = elementSource.attributes.getString(287,
				"");

		item.id = elementSource.attributes.getString(228, "");
		item.disabled = elementSource.attributes.getBoolean(
				222, false);
		// Only the value none, in any letter case, marks the item hidden; a missing attribute
		// counts as block.
		item.hidden = elementSource.attributes.getString(610,
				"block").equalsIgnoreCase("none");
		item.fileName = elementSource.attributes.getString(
				357, "");

		// Recurses once per child element, so the item tree mirrors the element tree at any depth.
		// Each child gets a fresh MenuItem before it is loaded.
		for (int i = 0, size = elementSource.getChildCount(); i < size; i++) {
			HtmlElement childElem = elementSource.getChild(i);
			MenuItem subItem = new MenuItem();
			loadMenuItem(subItem, childElem);
			item.children.add(subItem);
		}
	}

	/**
	 * 初始化状态
	 */
	private void initState() {
		// Fills the root MenuItem first; groupKey, disabled and hidden2 then read the element's
		// attributes again directly, and groupKey uses the same attribute as item.id.
		loadMenuItem(menuData, elementSource);

		groupKey = elementSource.attributes.getString(228, "");
		disabled = elementSource.attributes.getBoolean(222,
				false);
		hidden2 = elementSource.attributes.getString(610,
				"block").equalsIgnoreCase("none");
	}

	/**
	 * 计算 计算
	 * 
	 * @param type
	 *            计算类型
	 * @param context
	 *            上下文环境
	 * @return 计算结果
	 */
	@Override
	public int resolveIntValue(int type, Context context) {
		// A hidden menu returns 0 for every type, so it takes no width or height in layout.
		int result = 0;

		if (hidden2) {
			return result;
		}

		switch (type) {
		// Type 0 gives the page's custom rect width when the page has one and 0 otherwise, and
		// also stores it in leftOffset.
		case 0:// 宽度属性
			HtmlPage pageProcessor = getDocument();
			if (pageProcessor.hasCustomRect) {
				result = pageProcessor.currentRect.width;
			}
			leftOffset = result;
			break;
		// Type 1 gives one text line height plus one, for example 21 when getTextHeight(1) is 20,
		// and stores it in fixedHeight; any other type returns 0.
		case 1:
			result += AppUtils.getTextHeight(1) + 1;
			fixedHeight = result;
			break;
		}

		return result;
	}

	/**
	 * Writes one menuitem element per child of parent and recurses into each child before closing
	 * its tag, so nested items become nested tags; a null parent returns out unchanged.
	 */
	public StringBuilder buildMenuXml(MenuItem parent, StringBuilder out) {
		MenuItem currentChild = null;
		if (parent == null) {
			return out;
		}

		for (int i = 0, size = parent.children.size(); i < size; i++) {
			currentChild = (MenuItem) parent.children.get(i);
			out.append("<");
			out.append("menuitem");
			out.append(" ");
			// Caption, icon, value, onclick, method, target, urltype and style go through
			// escapeXml; id and filename are appended as they are.
			out.append("caption").append("=\"")
					.append(AppUtils.escapeXml(currentChild.caption)).append("\"")
					.append(" ");
			out.append("icon").append("=\"")
					.append(AppUtils.escapeXml(currentChild.icon)).append("\"")
					.append(" ");
			out.append("value").append("=\"")
					.append(AppUtils.escapeXml(currentChild.value)).append("\"")
					.append(" ");
			out.append("onclick").append("=\"")
					.append(AppUtils.escapeXml(currentChild.onclick)).append("\"")
					.append(" ");
			out.append("method").append("=\"")
					.append(AppUtils.escapeXml(currentChild.method)).append("\"")
					.append(" ");
			out.append("target").append("=\"")
					.append(AppUtils.escapeXml(currentChild.target)).append("\"")
					.append(" ");
			out.append("id").append("=\"").append(currentChild.id).append("\"")
					.append(" ");
			// display is written for every item, even hidden ones, as none or block.
			if (currentChild.hidden) {
				out.append("display").append("=\"")
						.append("none").append("\"").append(" ");
			} else {
				out.append("display").append("=\"")
						.append("block").append("\"")
						.append(" ");
			}

			// Optional attributes appear only when set: disabled and selected when true, urltype,
			// filename and style when non-empty.
			if (currentChild.disabled) {
				out.append(" ");
				out.append("disabled").append("=\"").append("true")
						.append("\"").append(" ");
			}

			if (currentChild.urlType != null && currentChild.urlType.length() > 0) {
				out.append("urltype").append("=\"")
						.append(AppUtils.escapeXml(currentChild.urlType)).append("\"")
						.append(" ");
			}

			if (currentChild.fileName != null
					&& currentChild.fileName.length() > 0) {
				out.append("filename").append("=\"")
						.append(currentChild.fileName).append("\"")
						.append(" ");
			}

			if (currentChild.style.length() > 0) {
				out.append("style").append("=\"")
						.append(AppUtils.escapeXml(currentChild.style)).append("\"")
						.append(" ");
			}

			if (currentChild.selected) {
				out.append("selected").append("=\"").append("true")
						.append("\"").append(" ");
			}

			// Child items are written between this item's opening tag and its closing tag.
			out.append(">\r\n");
			buildMenuXml(currentChild, out);

			out.append("</");
			out.append("menuitem");
			out.append(">");
		}

		return out;
	}

	/**
	 * 绘制
	 */
	@Override
	public void onDraw(Painter painter, Rect2 bound, Context context,
			SettingsHolder holder) {
		// Both offsets take the latest bound on every draw. onCanvasUpdate sizes its hit area from
		// bounds.
		menuOffset.copyFrom(bound);
		bounds.copyFrom(bound);
		// focusable works as a once-only flag here: the first draw copies the page's border width,
		// text color, font size and focus color and resolves the icon, then sets focusable so
		// later draws reuse them.
		if (!focusable) {
			HtmlPage pageProcessor = getDocument();
			menuTop = pageProcessor.borderWidth;
			borderColor = pageProcessor.textColor;
			defaultFontSize = pageProcessor.fontSize;
			selectedColor = pageProcessor.focusColor;
			SystemImageCache screen = GaeaMain.screenHolder;

			// The IconState is created on first use and filled by loadIcon using the page's
			// fontName.
			if (icon == null) {
				icon = new IconState();
			}

			AppUtils.loadIcon(pageProcessor.fontName, icon, this,
					SystemImage.SYSTEM_IMAGE_OPTION_SELECTED);

			// The system image stands in when no image is named. When the spec is none,
			// icon.drawable keeps whatever it held before.
			if (icon.isSystem) {
				icon.drawable = screen.getSystemImage(icon.systemPath,
						HtmlPage.getGlobalCounter());
			} else if (icon.isNone == false) {
				icon.drawable = screen.getCustomImage2(icon.path,
						HtmlPage.getGlobalCounter());
			}

			this.focusable = true;
		}

		// Example: with defaultFontSize 10 and a 200x60 bound at 0,0, the filled title rect sits
		// at 20,10 and is 160x40.
		Rect2 titleRect = new Rect2(bound);

		titleRect.x += defaultFontSize << 1;
		titleRect.y += defaultFontSize;
		titleRect.width -= 4 * defaultFontSize;
		titleRect.height -= 2 * defaultFontSize;

		// refreshPending switches the base fill to selectedColor, and focus overrides both, so a
		// focused menu always fills with selectedColor.
		int groundColor = refreshPending ? selectedColor : fallbackColor;
		int shadowColor = focusFlag ? selectedColor : groundColor;

		painter.drawRect(titleRect, shadowColor, 0, -1, Paint.Style.FILL);

		TextSize size = new TextSize(8, AppUtils.scaledFontSize(1.0,
				isFormMode()));

		// The caption, the icons and the bottom border are drawn only when no icon file exists;
		// when the file exists, drawing ends after the fill.
		if (!iconExists) {
			Rect2 textRect = new Rect2(titleRect);
			textRect.x += AppUtils.scaleSize(24);
			textRect.y += AppUtils.scaleSize(16);
			textRect.height -= AppUtils.scaleSize(32);
			textRect.width -= (AppUtils.scaleSize(16) << 1);

			// menuTop is passed to drawText as the caption color: the page's buttonTextColor while
			// focused and its borderWidth otherwise.
			if (focusFlag) {
				HtmlPage pageProcessor = getDocument();
				menuTop = pageProcessor.buttonTextColor;
			} else {
				HtmlPage pageProcessor = getDocument();
				menuTop = pageProcessor.borderWidth;
			}

			// A disabled or hidden view draws its caption in Colors.disabledColor instead.
			if (!disabled && !hidden) {
				painter.drawText(menuData.caption, menuTop, textRect, 0,
						50, size, -1);
			} else {
				painter.drawText(menuData.caption, Colors.disabledColor,
						textRect, 0, 50, size,
						-1);
			}

			// The icon box sits MARGIN in from the right edge; its y is then recomputed to centre
			// it, for example 8 below the top for a 40-high title and a 24-high icon.
			Rect2 iconRect = new Rect2(titleRect.getRight() - MARGIN
					- ICON_SIZE, titleRect.y + MARGIN, ICON_SIZE, ICON_SIZE);

			iconRect.y = titleRect.y + ((titleRect.height - ICON_SIZE) / 2);

			// The loaded icon shows only while focused and the submenu arrow only while unfocused,
			// both in the same box.
			if (focusFlag && icon != null) {
				if (icon.drawable != null) {
					painter.drawDrawable(icon.drawable, painter.getCanvas(), iconRect,
							this);
				}
			}

			if (menuData.children.size() > 0) {
				if (!focusFlag) {
					painter.drawDrawable(nextIcon, painter.getCanvas(), iconRect,
							this);
				}
			}

			// The border strip is one font size tall, placed right below the fill and inset one
			// font size on each side; in the example above it is at 30,50 and 140 wide.
			titleRect.y = titleRect.getBottom();
			titleRect.x += defaultFontSize;
			titleRect.width -= (defaultFontSize << 1);
			titleRect.height = defaultFontSize;
			painter.drawBorder(titleRect.x, titleRect.y, titleRect.getRight(),
					titleRect.getBottom(), borderColor, defaultFontSize);

		}
	}

	/**
	 * 附加到父容器
	 */
	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
	}

	/**
	 * 处理触摸事件
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage message) {
		// Every path returns true; a disabled or unfocused menu ignores the event.
		if (disabled) {
			return true;
		}

		if (focusFlag == false) {
			return true;
		}

		int x = message.x;
		int y = message.y;

		// A point that isOutOfBounds rejects returns before focus is cleared.
		if (isOutOfBounds(x, y)) {
			return true;
		}

		handleTouchEnd();
		focusFlag = false;

		// In top-level navigation, focus is cleared but no menu opens.
		if (isInTopLevelNavigation()) {
			return true;
		}

		// The hit test uses a rect at the origin sized from the last drawn bounds, so x and y are
		// treated as view-local; with bounds of 200x60, a touch at 50,70 opens nothing.
		Rect2 rect2 = new Rect2();
		rect2.x = 0;
		rect2.y = 0;

		rect2.width = bounds.width;
		rect2.height = bounds.height;
		if (rect2.contains(x, y)) {
			showMenu();
		}

		return true;
	}

	/**
	 * 处理焦点改变事件
	 * 
	 * @param msg
	 *            CanvasMessage
	 * @return 是否继续处理
	 */
	@Override
	public boolean onCanvas(CanvasMessage msg) {
		// Disabled menus never take focus, which also blocks onCanvasUpdate from opening them.
		if (!disabled) {
			focusFlag = true;
			markTouchTime();
		}

		return true;
	}

	/**
	 * 显示列表数据
	 */
	public void showMenu() {
		Context context = GaeaMain.getAppContext();

		// An item with children builds a popup page; a leaf item opens its own onclick link
		// instead.
		if (menuData.children.size() > 0) {
			int menuSize = menuData.children.size();
			// Each hidden child lowers menuSize; three children with one hidden give 2, and when
			// no child is visible nothing is shown.
			for (int i = 0; i < menuData.children.size(); i++) {
				if (((MenuItem) menuData.children.get(i)).hidden) {
					menuSize--;
				}
			}
			if (menuSize > 0) {
				HtmlPage pageProcessor = getDocument();

				// The page has a head with a hidden title and a base href taken from pageToken, a
				// transparent header holding a localized prompt title bar, and a transparent body
				// holding the item tree.
				StringBuilder buffer = new StringBuilder();
				buffer.append("<html>");

				// header
				buffer.append("<head>").append("\r\n");
				buffer.append("<title");
				buffer.append(" ");
				buffer.append("show").append("=\"false\" ");
				buffer.append("/>").append("\r\n");
				buffer.append("<base");
				buffer.append(" ");
				buffer.append("href").append("=\"");
				buffer.append(pageProcessor.pageToken);
				buffer.append("\"").append(" ");
				buffer.append("/>");
				buffer.append("</head>").append("\r\n");

				buffer.append("<");
				buffer.append("header");
				buffer.append(" ");
				buffer.append("style").append("=\"")
						.append("background-color:transparent;margin:0;padding:0")
						.append("\"");
				buffer.append(">");

				buffer.append("\r\n");
				buffer.append("<");
				buffer.append("poppagetitlebar");
				buffer.append(">");

				buffer.append(ThemeManager.localizeText("exmobi_pleaseselect",
						context));

				buffer.append("</");
				buffer.append("poppagetitlebar");
				buffer.append(">");

				buffer.append("</header>").append("\r\n");

				buffer.append("<");
				buffer.append("body");
				buffer.append(" ");
				buffer.append("style").append("=\"")
						.append("background-color:transparent;margin:0;padding:0")
						.append("\"");
				buffer.append(" ");
				buffer.append(">");

				// Hidden children are still serialized, with display none; only the popup sizing
				// uses the visible count.
				buffer = buildMenuXml(menuData, buffer);

				buffer.append("</").append("body").append(">").append("\r\n");
				buffer.append("\r\n");
				buffer.append("</html>");

				// The markup goes in message.name, layoutPopup sizes the popup from menuSize, and
				// extra carries the page's parentElement.
				ConfigMessage message = new ConfigMessage();
				message.checked = true;
				message.name = buffer.toString();
				message.changed = false;
				message.type = 0;

				AppUtils.layoutPopup(message.attributes, menuSize,
						-1, false, null, getDocument());
				message.extra = (pageProcessor).parentElement;

				message.visible = false;
				message.autoScroll = true;
				message.zIndex = 5;
				EventDispatcher.getInstance().dispatchQuiet(
						(short) 0, message,
						context);
				
			}
		} else {
			// The built-in save-settings script opens against the document of the page's
			// parentElement, taken as an ImgElement, not this menu's page; a null page, element or
			// action skips it.
			if (menuData.onclick.equalsIgnoreCase("script:savesetting")) { // 内置的保存设置脚本
				HtmlPage pageProcessor = this.getDocument();
				if (pageProcessor != null) {
					ImgElement imgElement = (ImgElement) pageProcessor.parentElement;
					if (imgElement != null) {
						HtmlPage pageProcessor2 = (HtmlPage) imgElement
								.getDocument();
						HtmlAction openUrlItem = createAction(menuData.onclick,
								"", "", (short) 1);
						if (openUrlItem != null) {
							pageProcessor2.openLink(openUrlItem, this, true,
									context);
						}
					}
				}
			} else {
				// Other leaf items turn target into an open flag and build the action from
				// onclick, urlType and fileName, then copy the style onto it; an HtmlDocMessage,
				// visible only when the page has a custom rect, is dispatched before the link
				// opens on this page.
				HtmlPage pageProcessor = getDocument();
				short openFlag = AppUtils.parseTarget(menuData.target);
				HtmlAction urlItem = buildUrlItem(menuData.onclick,
						menuData.urlType, menuData.fileName, openFlag);

				urlItem.style = menuData.style;

				HtmlDocMessage doc = new HtmlDocMessage();
				if (pageProcessor.hasCustomRect) {
					doc.visible = true;
				}
				EventDispatcher.getInstance().dispatchQuiet(
						(short) 0, doc, context);

				pageProcessor.openLink(urlItem, this, false, context);
			}
		}
	}

	@Override
	public void release() {
		// The child list is cleared and nulled only when it has entries; menuData itself is always
		// dropped.
		if (menuData != null) {
			if (menuData.children != null && !menuData.children.isEmpty()) {
				menuData.children.clear();
				menuData.children = null;
			}
			menuData = null;
		}
	}

}
