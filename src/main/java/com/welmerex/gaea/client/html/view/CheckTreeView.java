/*
 * Renders a checkbox tree inside an HTML page and turns the checked nodes into a form value. The
 * constructor reads the style rule and the element attributes, then buildTree turns the element's
 * child elements into a TreeItem hierarchy held in rootNode. Sizing runs in onLayout and
 * measureTree through layoutNode. onDraw reloads images and fonts through prepareResources
 * whenever layoutDone is false, positions rows with TreeItem.layout, and paints the background,
 * title and tree. Touch input flows from onCanvas (press) through onRange (drag, which scrolls or
 * shifts the tree) to onCanvasUpdate (release), which sends a tap that did not drag to
 * handleClick. fillStyle copies the view's shared state into a fresh TreeStyle for every measure,
 * hit test and draw.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.PageEvent;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.core.event.ValueChangeEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.io.File;

/**
 * The checked field is the view-wide default: setChecked and fillStyle treat a node whose
 * checkedState is neither 1 nor 2 as having this value.
 */
public class CheckTreeView extends ViewElement {
    public static final int DEFAULT_FONT_ID = Colors.DEFAULT_FONT;
    public static final Rect2 tempRect = new Rect2();
    private Drawable checkboxNormalImage;
    private Drawable checkboxNormalDisabledImage;
    private Drawable checkboxSelectedImage;
    private Drawable checkboxSelectedDisabledImage;
    private Drawable undeployImage;
    private Drawable deployImage;
    private Drawable iconImage;
    private TextSize titleFont;
    private TextSize textFont;
    private Size titleSize;
    private String titleImagePath;
    private Drawable titleImage;
    private Size titleImageSize;
    private int textColor;
    private Drawable backgroundImage;
    private short fontSize;
    private String normalImageName;
    private String normalDisabledImageName;
    private String selectedImageName;
    private String selectedDisabledImageName;
    private int lineColor;// 虚线颜色
    private int focusColor;
    private int itemSpacing;
    private int lineWidth;
    private int textFontSize;
    private int styleBackgroundColor;
    private int styleTextColor;
    private int fillColor;
    private int selectedTextColor;
    public TreeItem rootNode;
    public String iconName;
    public String deployName;
    public String undeployName;
    public String iconPath;
    public String deployPath;
    public String undeployPath;
    private int scrollMode;
    private String title;
    /**
     * These match the openState codes that buildTree stores for an attribute value of "true" (4)
     * or "false" (5); 6 marks a node with neither value.
     */
    public final int stateOpen;
    public final int stateClosed;
    /**
     * Holds the size of all expanded rows from the last measureTree call in prepareResources;
     * fillStyle copies it into each TreeStyle, and onRange clamps drags against it.
     */
    private Size treeSize;
    /**
     * Filled by fillOffsets in drawTree and handed to rootNode.draw together with the drawing
     * rectangle.
     */
    public Rect2 viewRect;
    public Rect2 treeRect;
    /**
     * Passed as the last argument to every TreeItem.setChecked call made by this view.
     */
    private boolean independentCheck;
    public boolean checked;
    private String backgroundImageName;
    public String align;
    /**
     * Selection handlers clear the focus of the previous node before they focus the new one.
     */
    public TreeItem selectedNode;
    /**
     * Holds the horizontal delta of the last drag in the non-scrolling mode of onRange; drawTree
     * uses dragOffsetRight when it is zero or positive and dragOffsetLeft otherwise.
     */
    public int dragX;
    private int dragOffsetLeft;
    private int dragOffsetRight;
    /**
     * Press position and last drag position, both in content coordinates (touch point plus the
     * menuOffset origin); onRange measures each move from lastPoint.
     */
    private Offset downPoint;
    private Offset lastPoint;
    /**
     * Intersection of the painter's previous clip with the rectangle being drawn, which onDraw
     * clips to.
     */
    public Rect2 drawRect;
    public HtmlPage ownerContext;
    public int pressState;
    /**
     * Vertical and horizontal gap between row parts; layoutNode counts it twice per row.
     */
    public int nodeGap;
    public Margins padding;
    public int spacing;
    public int backgroundColor;
    public boolean readOnly;
    /** Set by a drag since the pen went down, so the release is no tap. */
    public boolean moved;
    /** Cleared by a layout or refresh; the next draw loads images and fonts again. */
    public boolean layoutDone;
    /**
     * resolveIntValue reports these two values: the screen width, and the height computed in
     * onLayout.
     */
    public int viewWidth;
    public int viewHeight;

    public CheckTreeView(HtmlElement element) {
        super(element);
        stateOpen = 4;
        stateClosed = 5;
        treeSize = new Size();
        viewRect = new Rect2();
        treeRect = new Rect2();
        flags |= 1;
        independentCheck = false;
        checked = false;
        backgroundImageName = "";
        align = "";
        selectedNode = null;
        dragX = 0;
        dragOffsetLeft = 0;
        dragOffsetRight = 0;
        downPoint = new Offset();
        lastPoint = new Offset();
        drawRect = new Rect2();
        // These defaults must exist before loadStyle runs, because the style rule reads each side
        // with the current value as its fallback.
        padding = new Margins(12, 16, 12, 16);
        // loadStyle must run before initFromAttributes, because initFromAttributes falls back to
        // the iconName, deployName and undeployName values the style rule set.
        loadStyle();
        initFromAttributes();
        ownerContext = getDocument();
        pressState = 0;
        nodeGap = AppUtils.dp(8);
    }

    /**
     * Looks up the style rule for the element's class name (attribute 203) and copies padding,
     * image names, font sizes, colours, checkbox image names, line colour and width, and spacing.
     * Without a rule, only textColor, fontSize, textFontSize and the two text colours get
     * defaults; the other fields keep their zero or null values.
     */
    private void loadStyle() {
        int index = 0;
        textColor = ThemeManager.colorText;
        fontSize = (short) AppUtils.scaledFontSize(1.0, isFormMode());
        HtmlPage page = getDocument();
        String className = getAttrs().getString(203, "");
        ViewNode rule = ViewManager.getInstance().findNode(71, page.appId, className);
        textFontSize = AppUtils.scaledFontSize(1.0, isFormMode());
        styleTextColor = Colors.DEFAULT_TEXT_COLOR;
        selectedTextColor = Colors.DEFAULT_TEXT_COLOR;
        if (rule != null) {
            padding.left = rule.attributes.getPaddingLeft(padding.left);
            padding.top = rule.attributes.getPaddingTop(padding.top);
            padding.right = rule.attributes.getPaddingRight(padding.right);
            padding.bottom = rule.attributes.getPaddingBottom(padding.bottom);
            iconName = rule.attributes.getIconImage();
            deployName = rule.attributes.getDeployImage();
            undeployName = rule.attributes.getUndeployImage();
            fontSize = (short) rule.attributes.getFontSize(fontSize, isFormMode());
            spacing = rule.attributes.getSpacing(AppUtils.dp(4));
            styleBackgroundColor = rule.attributes.getBackgroundColor(0, true);
            focusColor = rule.attributes.getFocusColor(Colors.DEFAULT_FOCUS);
            // In form mode the row font size follows the rule; otherwise it always uses the size
            // parsed for "normal", whatever the rule says.
            if (isFormMode()) {
                textFontSize = rule.attributes.getFontSize(AppUtils.scaledFontSize(1.0, isFormMode()), isFormMode());
            } else {
                textFontSize = ValueParser.parseFontSize("normal", AppUtils.scaledFontSize(1.0, isFormMode()), isFormMode());
            }
            styleTextColor = rule.attributes.getTextColor(Colors.DEFAULT_TEXT_COLOR, false);
            selectedTextColor = rule.attributes.getSelectedColor(Colors.DEFAULT_TEXT_COLOR, false);
            textColor = rule.attributes.getTextColor(textColor, false);
            backgroundImageName = rule.attributes.getBackgroundImage("");
            // 复选框图片: 正常,选中,正常禁用,选中禁用
            String[] names = rule.attributes.getCheckboxImages().split(",");
            // Entries past the fourth are ignored. With fewer than four entries the remaining
            // image names stay unset.
            for (; index < names.length; index++) {
                if (index == 0) {
                    normalImageName = names[index];
                } else if (index == 1) {
                    selectedImageName = names[index];
                } else if (index == 2) {
                    normalDisabledImageName = names[index];
                } else if (index == 3) {
                    selectedDisabledImageName = names[index];
                }
            }
            lineColor = rule.attributes.getLineColor(Color.rgb(51, 51, 51));
            lineWidth = rule.attributes.getLineWidth(AppUtils.dp(1));
            // itemSpacing and spacing read the same rule value with the same default; fillStyle
            // passes itemSpacing to the tree.
            itemSpacing = rule.attributes.getSpacing(AppUtils.dp(4));
        }
    }

    /**
     * Detaches every node from the current root downward; a null root does nothing.
     */
    private void clearTree() {
        clearNode(rootNode);
    }

    /**
     * Loads the title image only when its file exists and is not empty. The height equals the
     * title font's text height, and the width keeps the image's aspect ratio at that height. A
     * missing or empty file clears titleImagePath so later calls skip the file check. If the image
     * cannot be loaded, the size stays 0x0.
     */
    private Size measureTitleImage() {
        Size size = new Size(0, 0);
        if (titleImagePath.length() > 0) {
            File file = new File(titleImagePath);
            if (file.exists() && file.length() > 0L) {
                titleImage = FileUtil.loadDrawable(titleImagePath, GaeaMain.getAppContext());
                if (titleImage != null) {
                    size.height = AppUtils.getTextHeight(titleFont);
                    size.width = AppUtils.widthForHeight(titleImage.getIntrinsicWidth(), titleImage.getIntrinsicHeight(), size.height) + size.width;
                }
            } else {
                titleImagePath = "";
            }
        }
        return size;
    }

    /**
     * The width is the text width plus the image width. The height is the text height, or the
     * image height only when there is no title text. Example: text measuring 80x20 and an image
     * sized 30x20 give 110x20.
     */
    private Size measureTitle(int width) {
        Size size = new Size(0, 0);
        if (title != null && title.length() > 0) {
            size.width = GaeaMain.getDrawer().measureText(titleFont, title);
            size.height = AppUtils.getTextHeight(titleFont);
        }
        titleImageSize = measureTitleImage();
        size.width += titleImageSize.width;
        if (size.height <= 0) {
            size.height += titleImageSize.height;
        }
        return size;
    }

    /**
     * Depth-first, case-insensitive search by id that returns the first match in preorder, or null
     * when no match exists. The starting node matches itself first. Children with a null id are
     * skipped together with their whole subtree. The starting node must not be null.
     */
    private TreeItem findNode(TreeItem node, String id) {
        if (!node.id.equalsIgnoreCase(id)) {
            int count = node.getChildCount();
            for (int i = 0; i < count; i++) {
                TreeItem child = (TreeItem) node.children.get(i);
                String childId = child.id;
                if (childId != null) {
                    if (childId.equalsIgnoreCase(id)) {
                        node = child;
                        return node;
                    }
                    TreeItem found = findNode(child, id);
                    if (found != null) {
                        node = found;
                        return node;
                    }
                }
            }
            node = null;
        }
        return node;
    }

    /**
     * A background image takes priority over the fill colour; a fill colour of 0 draws nothing.
     */
    private void drawBackground(Painter painter, Rect2 rect) {
        if (backgroundImage != null) {
            painter.drawDrawable(backgroundImage, painter.getCanvas(), new Rect2(rect), this);
        } else if (fillColor != 0) {
            painter.drawRect(new Rect2(rect), fillColor, 0, -1.0, Paint.Style.FILL);
        }
    }

    /**
     * Called from onDraw whenever layoutDone is false. It rebuilds the fonts, background,
     * checkbox, toggle and icon images, then measures the tree and the title. The fonts come first
     * because fillStyle, which measureTree uses, derives row and checkbox sizes from the text
     * font's height.
     */
    private void prepareResources(Painter painter, Rect2 rect, Context context) {
        textFont = ThemeManager.instance.obtainFontSpec(styleSheet.getFontWeight(8) | styleSheet.getFontStyle(), styleSheet.getFontSize(textFontSize, isFormMode()));
        titleFont = ThemeManager.instance.obtainFontSpec(8, TextSize.defaultFontSize());
        if (titleImage != null) {
            titleImageSize.height = AppUtils.getTextHeight(titleFont) + AppUtils.scaleSize(6);
            int width = AppUtils.widthForHeight(titleImage.getIntrinsicWidth(), titleImage.getIntrinsicHeight(), titleImageSize.height);
            titleImageSize.width = width;
        }
        // A background image named by the style sheet replaces the one from the style rule;
        // otherwise the current name is kept.
        backgroundImageName = styleSheet.getBackgroundImage(backgroundImageName);
        if (backgroundImageName != null && backgroundImageName.length() > 0) {
            backgroundImage = FileUtil.loadDrawable(resolveUrl(backgroundImageName), context);
        } else {
            backgroundImage = null;
        }
        Resources resources = GaeaMain.getAppContext().getResources();
        SystemImageCache imageCache = SystemImageCache.getInstance();
        // Each of the four checkbox states uses a custom image resolved from its name when
        // available. Otherwise it falls back to a built-in drawable (normal and selected) or a
        // system image (the two disabled states).
        Drawable drawable = imageCache.getCustomImage2(resolveUrl(normalImageName), HtmlPage.getGlobalCounter());
        if (drawable != null) {
            checkboxNormalImage = drawable;
        } else {
            checkboxNormalImage = resources.getDrawable(AppUtils.getResourceId(context, "R.drawable.exmobi_checkbox_overlay"));
        }
        Drawable drawable1 = imageCache.getCustomImage2(resolveUrl(selectedImageName), HtmlPage.getGlobalCounter());
        if (drawable1 != null) {
            checkboxSelectedImage = drawable1;
        } else {
            checkboxSelectedImage = resources.getDrawable(AppUtils.getResourceId(context,
                    "R.drawable.exmobi_checkbox_overlay_selected"));
        }
        Drawable drawable2 = imageCache.getCustomImage2(resolveUrl(normalDisabledImageName), HtmlPage.getGlobalCounter());
        if (drawable2 != null) {
            checkboxNormalDisabledImage = drawable2;
        } else {
            checkboxNormalDisabledImage = imageCache.getSystemImage(SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS, HtmlPage.getGlobalCounter());
        }
        Drawable drawable3 = imageCache.getCustomImage2(resolveUrl(selectedDisabledImageName), HtmlPage.getGlobalCounter());
        if (drawable3 != null) {
            checkboxSelectedDisabledImage = drawable3;
        } else {
            checkboxSelectedDisabledImage = imageCache.getSystemImage(SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS, HtmlPage.getGlobalCounter());
        }
        // attachToParent clears a path whose file is missing or empty, so an empty path here
        // selects the built-in drawable (or no icon).
        if (deployPath.length() > 0) {
            deployImage = FileUtil.loadDrawable(deployPath, context);
        } else {
            deployImage = resources.getDrawable(AppUtils.getResourceId(context, "R.drawable.exmobi_tree_deploy"));
        }
        if (undeployPath.length() > 0) {
            undeployImage = FileUtil.loadDrawable(undeployPath, context);
        } else {
            undeployImage = resources.getDrawable(AppUtils.getResourceId(context, "R.drawable.exmobi_tree_undeploy"));
        }
        if (iconPath.length() > 0) {
            iconImage = FileUtil.loadDrawable(iconPath, context);
        } else {
            iconImage = null;
        }
        treeSize = measureTree(false);
        // A positive overflow value turns on the scrolling path of onRange; zero or less leaves
        // the drag-shift path.
        scrollMode = styleSheet.getOverflow(AppUtils.defaultOverflow(), -1);
        textColor = styleSheet.getTextColor(styleTextColor, false);
        selectedTextColor = styleSheet.getSelectedColor(selectedTextColor, false);
        fillColor = styleSheet.getBackgroundColor(styleBackgroundColor, true);
        backgroundColor = styleSheet.getBackgroundColor(Colors.DEFAULT_BACKGROUND, true);
        titleSize = measureTitle(rect.width);
    }

    /**
     * Lays out the rows from an origin that is shifted horizontally by the current drag offset and
     * vertically below the title band, then draws them. treeRect is the drawing rectangle minus
     * the title: with rect.y 100, height 400 and a title height of 30, treeRect starts at y 130
     * with height 370.
     */
    private void drawTree(Painter painter, Rect2 rect, SettingsHolder paintInfo) {
        if (rootNode != null) {
            TreeStyle treeStyle = new TreeStyle();
            fillStyle(treeStyle);
            if (rootNode != null) {
                Offset origin = new Offset();
                if (dragX >= 0) {
                    origin.dx = rect.x + dragOffsetRight;
                } else {
                    origin.dx = rect.x + dragOffsetLeft;
                }
                origin.dy = rect.y;
                if (titleSize.height > 0) {
                    origin.dy = rect.y + titleSize.height;
                }
                rootNode.layout(origin, treeStyle);
            }
            fillOffsets(viewRect);
            treeRect = new Rect2(rect);
            if (titleSize.height > 0) {
                treeRect.y += titleSize.height;
                treeRect.height -= titleSize.height;
            }
            rootNode.draw(painter, treeStyle, rect, viewRect, paintInfo);
        }
    }

    /**
     * Updates the deploy, undeploy and icon names from attribute keys 327, 328 and 329 and
     * resolves each into a path. Unlike attachToParent, it does not check whether the files exist.
     */
    private void applyImageAttributes(AttributeMap attributes) {
        String deploy = attributes.getString(327, "");
        if (deploy != null) {
            deployName = deploy;
            deployPath = resolveUrl(deployName);
        }
        String undeploy = attributes.getString(328, "");
        if (undeploy != null) {
            undeployName = undeploy;
            undeployPath = resolveUrl(undeployName);
        }
        String icon = attributes.getString(329, "");
        if (icon != null) {
            iconName = icon;
            iconPath = resolveUrl(iconName);
        }
    }

    // 计算节点及其展开子节点的位置和尺寸
    private void layoutNode(TreeItem node, TreeStyle treeStyle, Size size, Offset origin, boolean remeasure) {
        if (node != null) {
            int rowHeight = treeStyle.rowHeight;
            // The content size is cached on the node through the measured flag, so only new nodes,
            // or all nodes when remeasure is true, are measured again.
            if (!node.measured || remeasure) {
                Size contentSize = node.measure(treeStyle);
                node.contentRect.width = contentSize.width;
                node.contentRect.height = contentSize.height;
                node.measured = true;
            }
            // When any sibling has a checkbox, a node without one still reserves the checkbox
            // column, so all siblings' text starts at the same x.
            boolean siblingHasCheckbox = false;
            if (node.parent != null) {
                for (int i = 0; i < node.parent.children.size(); i++) {
                    if (((TreeItem) node.parent.children.get(i)).hasCheckbox(treeStyle)) {
                        siblingHasCheckbox = true;
                        break;
                    }
                }
            }
            int childCount = node.getChildCount();
            int left = origin.dx + 0;
            int right;
            // Every row reserves a leading slot: the toggle width for parents and folders, the
            // icon width for plain leaves when icons are configured, and the toggle width
            // otherwise. Example: origin.dx 64, toggle 32, nodeGap 8, checkbox 32 and content
            // width 100 give right = 64 + 40 + 40 = 144 and rowRect 244.
            if (childCount <= 0) {
                if (node.isFolder) {
                    right = left + (treeStyle.toggleSize.width + treeStyle.nodeGap);
                } else if (treeStyle.iconSize.width > 0) {
                    right = left + (treeStyle.iconSize.width + treeStyle.nodeGap);
                } else {
                    right = left + (treeStyle.toggleSize.width + treeStyle.nodeGap);
                }
            } else {
                right = left + (treeStyle.toggleSize.width + treeStyle.nodeGap);
            }
            if (node.hasCheckbox(treeStyle)) {
                right += treeStyle.checkboxSize.width + treeStyle.nodeGap;
            } else if (siblingHasCheckbox) {
                right += treeStyle.checkboxSize.width + treeStyle.nodeGap;
            }
            int rowRight = right + node.contentRect.width;
            if (size.width < rowRight) {
                size.width = rowRight;
            }
            // Each visited row adds rowHeight plus two gaps. With rowHeight 32 and nodeGap 8,
            // three visible rows add 144 to the starting height.
            size.height += treeStyle.nodeGap * 2 + rowHeight;
            // rowRect.width excludes the indent. It counts the toggle only for nodes with children
            // and the icon only for leaves. The checkbox column is counted for parents only when
            // they have their own checkbox, and for leaves also when a sibling has one.
            node.rowRect.width = 0;
            if (childCount > 0) {
                node.rowRect.width += treeStyle.toggleSize.width + treeStyle.nodeGap;
            } else if (treeStyle.iconSize.width > 0) {
                node.rowRect.width += treeStyle.iconSize.width + treeStyle.nodeGap;
            }
            node.rowRect.width += node.contentRect.width;
            if (childCount > 0) {
                if (node.hasCheckbox(treeStyle)) {
                    node.rowRect.width += treeStyle.checkboxSize.width + treeStyle.nodeGap;
                }
            } else if (node.hasCheckbox(treeStyle) || siblingHasCheckbox) {
                node.rowRect.width += treeStyle.checkboxSize.width + treeStyle.nodeGap;
            }
            node.rowRect.height = rowHeight;
            node.iconRect.width = treeStyle.iconSize.width;
            node.iconRect.height = treeStyle.iconSize.height;
            if (node.hasCheckbox(treeStyle)) {
                node.checkboxRect.width = treeStyle.checkboxSize.width;
                node.checkboxRect.height = treeStyle.checkboxSize.height;
            } else {
                node.checkboxRect.width = 0;
                node.checkboxRect.height = 0;
            }
            node.toggleRect.width = treeStyle.toggleSize.width;
            node.toggleRect.height = treeStyle.toggleSize.height;
            // Only open nodes recurse, so a collapsed subtree adds nothing to the measured size.
            if (node.open && childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    TreeItem child = (TreeItem) node.children.get(i);
                    Offset childOrigin = new Offset();
                    childOrigin.dx = origin.dx + treeStyle.indentSize.width;
                    // Child rows are placed one rowHeight below the parent and one rowHeight
                    // apart. For example, with rowHeight 32 and nodeGap 8, child 2 starts at
                    // origin.dy + 32 + 64 + 8 = origin.dy + 104. This origin only feeds the
                    // recursive size sum; the final positions come from TreeItem.layout.
                    childOrigin.dy = origin.dy + treeStyle.rowHeight + treeStyle.rowHeight * i + treeStyle.nodeGap;
                    layoutNode(child, treeStyle, size, childOrigin, remeasure);
                }
            }
        }
    }

    /**
     * Walks the tree in preorder and joins the values of checked nodes that have a checkbox with
     * ";", skipping empty values. Example: checked values "a", "" and "c" produce "a;c". The
     * separator goes in only after the first value, and a fresh TreeStyle is built for each node.
     */
    private void collectValues(TreeItem node, StringBuffer buffer) {
        if (node != null) {
            TreeStyle treeStyle = new TreeStyle();
            fillStyle(treeStyle);
            if (node.hasCheckbox(treeStyle) && node.isChecked()) {
                String nodeValue = node.value;
                if (nodeValue.length() > 0) {
                    if (buffer.length() > 0) {
                        buffer.append(";");
                    }
                    buffer.append(nodeValue);
                }
            }
            int count = node.getChildCount();
            for (int i = 0; i < count; i++) {
                collectValues(node.getChild(i), buffer);
            }
        }
    }

    /**
     * openState 4 forces a node open and 5 forces it closed. Any other state takes the parent's
     * open flag, unless keepState is true, which keeps the node's current flag. Children then
     * receive this node's resulting flag. Example: a root in state 6 with parentOpen false closes,
     * but its state-4 child still opens.
     */
    private void applyOpenState(TreeItem node, boolean keepState, boolean parentOpen) {
        int i = 0;
        if (node.openState == 4) {
            node.open = true;
        } else if (node.openState == 5) {
            node.open = false;
        } else if (!keepState) {
            node.open = parentOpen;
        }
        for (; i < node.getChildCount(); i++) {
            applyOpenState(node.getChild(i), keepState, node.open);
        }
    }

    /**
     * Draws the title image at the top-left corner, then the title text to its right in the
     * remaining width.
     */
    private void drawTitle(Painter painter, Rect2 rect) {
        if (titleImage != null) {
            painter.drawDrawable(titleImage, painter.getCanvas(), new Rect2(rect.x, rect.y, titleImageSize.width, titleImageSize.height), this);
        }
        if (titleSize.width > 0 && titleSize.height > 0) {
            Rect2 textRect = new Rect2(titleImageSize.width + rect.x, rect.y, rect.width - titleImageSize.width, titleSize.height);
            painter.drawText(title, textColor, textRect, 0, 50, titleFont, -1);
        }
    }

    /**
     * Post-order teardown that visits children last to first, empties each child list and clears
     * each parent link. The nodes themselves are not released.
     */
    private void clearNode(TreeItem node) {
        if (node != null) {
            if (node.children.size() > 0) {
                for (int i = node.children.size() - 1; i >= 0; i--) {
                    clearNode((TreeItem) node.children.get(i));
                }
                node.children.clear();
                node.parent = null;
            } else {
                node.children.clear();
                node.parent = null;
            }
        }
    }

    /**
     * These three getters read the raw element attributes, not the style-rule fallbacks that
     * iconName, deployName and undeployName may hold.
     */
    public String getDeployImage() {
        return getAttrs().getString(327, "");
    }

    public String getIconImage() {
        return getAttrs().getString(329, "");
    }

    public String getUndeployImage() {
        return getAttrs().getString(328, "");
    }

    @Override
    public int resolveIntValue(int type, Context context) {
        int size;
        switch (type) {
            case 0:
                this.viewWidth = AppUtils.getScreenWidth();
                size = this.viewWidth;
                break;
            case 1:
                size = viewHeight;
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    /**
     * Both dimensions start at -1, so an absent root gives (-1, -1), and a measured height is one
     * less than the sum of the rows. Example: three visible rows of 48 give 143.
     */
    public Size measureTree(boolean remeasure) {
        Size size = new Size(-1, -1);
        if (rootNode != null) {
            TreeStyle treeStyle = new TreeStyle();
            Offset origin = new Offset();
            fillStyle(treeStyle);
            layoutNode(rootNode, treeStyle, size, origin, remeasure);
        }
        return size;
    }

    /**
     * Searches from rootNode, which must not be null.
     */
    public TreeItem findNode(String id) {
        return findNode(rootNode, id);
    }

    /**
     * Removes the node with this id, and its subtree, from its parent. The root is not removed; a
     * removed selected node leaves the root selected.
     */
    public void removeItemById(String id) {
        TreeItem node = findNode(rootNode, id);
        // Only the root is built without a parent, so this check is what keeps the root in place.
        if (node != null && node.parent != null) {
            node.parent.children.remove(node);
            if (selectedNode == node) {
                selectedNode = rootNode;
            }
            // When the removed node itself was selected, the selection has already moved to the
            // root before the node is released.
            node.release();
            refresh();
        }
    }

    @Override
    public void onLayout(int width, int height, int left, int top, Context context) {
        Resources resources = GaeaMain.getAppContext().getResources();
        if (deployPath.length() > 0) {
            deployImage = FileUtil.loadDrawable(deployPath, context);
        } else {
            deployImage = resources.getDrawable(AppUtils.getResourceId(context, "R.drawable.exmobi_tree_deploy"));
        }
        if (undeployPath.length() > 0) {
            undeployImage = FileUtil.loadDrawable(undeployPath, context);
        } else {
            undeployImage = resources.getDrawable(AppUtils.getResourceId(context, "R.drawable.exmobi_tree_undeploy"));
        }
        if (iconPath.length() > 0) {
            iconImage = FileUtil.loadDrawable(iconPath, context);
        } else {
            iconImage = null;
        }
        titleSize = measureTitle(width);
        viewHeight = measureTree(false).height + titleSize.height;
        viewWidth = AppUtils.getScreenWidth();
        layoutDone = false;
    }

    @Override
    public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder paintInfo) {
        Rect2 oldClip = painter.getClip();
        Rect2.intersectInto(oldClip, rect, drawRect);
        int save = painter.getCanvas().save();
        painter.clipTo(drawRect, getDocument());
        // menuOffset keeps the last drawn bounds. onCanvas and onCanvasUpdate add its origin to
        // touch points, and onRange uses its width and height as the visible area when clamping.
        menuOffset.copyFrom(rect);
        if (!layoutDone) {
            prepareResources(painter, rect, context);
            layoutDone = true;
        }
        // The selected node shows focus only while the view has focus and no part-click flag is
        // set on it; losing view focus clears it.
        if (focusFlag && selectedNode != null && !selectedNode.toggleClicked && !selectedNode.checkClicked && !selectedNode.textClicked) {
            selectedNode.setFocused(true);
        }
        if (!focusFlag && selectedNode != null) {
            selectedNode.setFocused(false);
        }
        drawBackground(painter, menuOffset);
        drawTitle(painter, menuOffset);
        drawTree(painter, menuOffset, paintInfo);
        // Restores the clip first, then the canvas save count, undoing the setup in reverse order.
        painter.restoreClip(oldClip, getDocument());
        painter.getCanvas().restoreToCount(save);
    }

    /**
     * Recursively creates one TreeItem per element. Attribute comparisons ignore case, so "TRUE"
     * also counts. checkedState becomes 1 for "true", 2 for "false" and 3 otherwise; openState
     * becomes 4, 5 or 6 in the same way. The parentless call makes its node both rootNode and
     * selectedNode, unfocused. Each node is added to its parent before its own children are built,
     * so children keep document order.
     */
    public void buildTree(HtmlElement nodeElement, TreeItem parent) {
        int i = 0;
        TreeItem node = new TreeItem(parent, nodeElement);
        node.text = nodeElement.attributes.getString(233, "");
        node.value = nodeElement.attributes.getString(201, "");
        node.href = nodeElement.attributes.getString(216, "");
        node.id = nodeElement.attributes.getString(228, "");
        node.target = nodeElement.attributes.getString(287, "");
        node.data = nodeElement.attributes.getString(357, "");
        String checkedAttr = nodeElement.attributes.getString(263, "");
        if (checkedAttr.equalsIgnoreCase("true")) {
            node.checkedState = 1;
        } else if (checkedAttr.equalsIgnoreCase("false")) {
            node.checkedState = 2;
        } else {
            node.checkedState = 3;
        }
        node.align = align;
        if (nodeElement.attributes.getString(732, "").equalsIgnoreCase("true")) {
            node.isFolder = true;
        } else {
            node.isFolder = false;
        }
        node.checkHref = nodeElement.attributes.getString(642, "");
        node.checkMode = nodeElement.attributes.getString(643, "");
        node.checkTarget = nodeElement.attributes.getString(644, "");
        node.checkData = nodeElement.attributes.getString(678, "");
        node.deployHref = nodeElement.attributes.getString(388, "");
        node.deployMode = nodeElement.attributes.getString(389, "");
        node.deployTarget = nodeElement.attributes.getString(390, "");
        node.deployData = nodeElement.attributes.getString(679, "");
        String openAttr = nodeElement.attributes.getString(221, "");
        if (openAttr.equalsIgnoreCase("true")) {
            node.openState = 4;
        } else if (openAttr.equalsIgnoreCase("false")) {
            node.openState = 5;
        } else {
            node.openState = 6;
        }
        node.hrefMode = AppUtils.parseTarget(nodeElement.attributes.getString(234, ""));
        int childCount = nodeElement.getChildCount();
        if (parent != null) {
            node.parent.addChild(null, node);
        } else {
            selectedNode = node;
            rootNode = node;
            rootNode.setFocused(false);
        }
        if (childCount >= 1) {
            for (; i < childCount; i++) {
                buildTree(nodeElement.getChild(i), node);
            }
        }
    }

    /**
     * Writes the path under key 329, re-resolves all three image paths and asks for a relayout and
     * repaint of the target view. setUndeployImage and setDeployImage do the same for keys 328 and
     * 327.
     */
    public void setIconImage(CheckTreeView target, String path) {
        AttributeMap attributes = getAttrs();
        attributes.put(Integer.valueOf(329), path);
        applyImageAttributes(attributes);
        ViewState message = new ViewState();
        message.relayout = true;
        message.repaint = true;
        message.view = target;
        handleViewState(message);
    }

    /**
     * A node's effective state is its explicit state (1 checked, 2 unchecked), else the view's
     * checked flag. Only nodes whose effective state differs get an explicit state; the rest keep
     * theirs. Example: state 3 with checked false and state true becomes 1. The recursion covers
     * every descendant, whether or not the parent changed.
     */
    public void setChecked(TreeItem node, boolean state) {
        int i = 0;
        if (node != null) {
            if ((node.checkedState == 1 ? true : node.checkedState == 2 ? false : checked) != state) {
                if (state) {
                    node.checkedState = 1;
                } else {
                    node.checkedState = 2;
                }
            }
            for (; i < node.getChildCount(); i++) {
                TreeItem child = node.getChild(i);
                if (child != null) {
                    setChecked(child, state);
                }
            }
        }
    }

    @Override
    public void attachToParent(ViewElement parent, Context context) {
        super.attachToParent(parent, context);
        textFont = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle() | styleSheet.getFontWeight(8), styleSheet.getFontSize(textFontSize, isFormMode()));
        titleFont = ThemeManager.instance.obtainFontSpec(8, TextSize.defaultFontSize());
        styleSheet.attrs.remove("height");
        iconPath = resolveUrl(iconName);
        deployPath = resolveUrl(deployName);
        undeployPath = resolveUrl(undeployName);
        File file = new File(iconPath);
        if (!file.exists() || file.length() <= 0L) {
            iconPath = "";
        }
        File file1 = new File(deployPath);
        if (!file1.exists() || file1.length() <= 0L) {
            deployPath = "";
        }
        File file2 = new File(undeployPath);
        if (!file2.exists() || file2.length() <= 0L) {
            undeployPath = "";
        }
    }

    /**
     * Checkbox, indent, toggle and row height all equal the larger of dp(32) and the text font's
     * height. Example: if dp(32) is 48 and the text height is 40, all are 48. The icon size stays
     * 0x0 unless an icon path exists. A disabled or read-only view replaces the focus and line
     * colours with the theme's inactive and silver colours.
     */
    public void fillStyle(TreeStyle treeStyle) {
        boolean defaultDisabled = false;
        if (treeStyle != null) {
            treeStyle.font = textFont;
            treeStyle.view = this;
            treeStyle.checked = checked;
            treeStyle.measurer = GaeaMain.getDrawer();
            int max = Math.max(AppUtils.dp(32), AppUtils.getTextHeight(textFont));
            treeStyle.checkboxSize.width = max;
            treeStyle.checkboxSize.height = max;
            treeStyle.indentSize.set(treeStyle.checkboxSize);
            treeStyle.toggleSize.set(treeStyle.checkboxSize);
            treeStyle.iconSize.width = 0;
            treeStyle.iconSize.height = 0;
            if (iconPath.length() > 0) {
                treeStyle.iconSize.set(treeStyle.checkboxSize);
            }
            treeStyle.rowHeight = Math.max(AppUtils.dp(32), AppUtils.getTextHeight(textFont));
            treeStyle.checkboxNormal = checkboxNormalImage;
            treeStyle.checkboxSelected = checkboxSelectedImage;
            treeStyle.checkboxNormalDisabled = checkboxNormalDisabledImage;
            treeStyle.checkboxSelectedDisabled = checkboxSelectedDisabledImage;
            treeStyle.deployImage = deployImage;
            treeStyle.undeployImage = undeployImage;
            treeStyle.iconImage = iconImage;
            treeStyle.textColor = textColor;
            treeStyle.selectedTextColor = selectedTextColor;
            treeStyle.lineColor = lineColor;
            // The style sheet's focus colour wins; 0 means none was set, so the style rule's
            // colour is used instead.
            treeStyle.focusColor = styleSheet.getFocusColor(0);
            if (treeStyle.focusColor == 0) {
                treeStyle.focusColor = focusColor;
            }
            treeStyle.spacing = itemSpacing;
            treeStyle.lineWidth = lineWidth;
            treeStyle.nodeGap = nodeGap;
            treeStyle.disabled = disabled || readOnly ? true : defaultDisabled;
            if (treeStyle.disabled) {
                treeStyle.focusColor = ThemeManager.colorInactive;
                treeStyle.lineColor = ThemeManager.colorSilver;
            }
            treeStyle.treeSize.set(treeSize);
        }
    }

    @Override
    public boolean acceptHeaders(HeaderMap formData) {
        if (!getAttrs().getBoolean(222, false)) {
            StringBuffer buffer = new StringBuffer();
            collectValues(rootNode, buffer);
            value = buffer.toString();
            if (value.startsWith(";")) {
                value = value.substring(1);
            }
            if (name.length() > 0 && value.length() > 0) {
                formData.add(name, value);
            }
        }
        return true;
    }

    @Override
    public boolean onCanvasUpdate(CanvasUpdateMessage event) {
        if (disabled) {
            pressedFlag = false;
            moved = false;
        } else if (!isInNavigation() && !isOutOfBounds(event.x, event.y)) {
            if (pressedFlag && !moved) {
                handleClick(event.x + menuOffset.x, event.y + menuOffset.y);
            }
            pressedFlag = false;
            moved = false;
            notifyPageChange();
        } else {
            pressedFlag = false;
            moved = false;
        }
        return true;
    }

    // 拖动树内容
    @Override
    public boolean onRange(RangeMessage event) {
        // Moves of less than 3 pixels on both axes are ignored. event.from and event.to act as x
        // and y.
        boolean handled = true;
        if (scrollMode > 0) {
            int dx = event.from - lastPoint.dx;
            int dy = event.to - lastPoint.dy;
            if (Math.abs(dx) >= 3 || Math.abs(dy) >= 3) {
                moved = true;
                lastPoint.dx = event.from;
                lastPoint.dy = event.to;
                Offset origin = new Offset();
                origin.dx = rootNode.rowRect.x;
                // Derives the layout origin from the root row's position in the same way refresh
                // does.
                origin.dy = Math.max(rootNode.rowRect.y - nodeGap, 0);
                boolean horizontal;
                // The dominant axis decides the direction; equal deltas count as horizontal, and
                // only that axis moves.
                if (Math.abs(dy) <= Math.abs(dx)) {
                    horizontal = true;
                } else {
                    horizontal = false;
                }
                // Dragging right pins the tree at x 0. Dragging left pins it once its right edge
                // reaches the visible width. Example: width 500, visible 300, origin -190, dx -20:
                // 310 > 300 gives -210; the next -20 step finds 290 ≤ 300 and sets -200.
                if (treeSize.width > menuOffset.width && horizontal) {
                    if (dx >= 0) {
                        if (origin.dx >= 0) {
                            origin.dx = 0;
                        } else {
                            origin.dx += dx;
                        }
                    } else if (origin.dx + treeSize.width <= menuOffset.width) {
                        origin.dx = menuOffset.width - treeSize.width;
                    } else {
                        origin.dx += dx;
                    }
                }
                if (treeSize.height > menuOffset.height && !horizontal) {
                    if (dy >= 0) {
                        // The vertical top limit is the title height, so rows cannot scroll over
                        // the title band.
                        int top = titleSize.height;
                        if (origin.dy >= top) {
                            origin.dy = top;
                        } else {
                            origin.dy += dy;
                        }
                    } else if (origin.dy + treeSize.height <= menuOffset.height) {
                        origin.dy = menuOffset.height - treeSize.height;
                    } else {
                        origin.dy += dy;
                    }
                }
                // Relayout and a posted redraw happen only when the origin actually changed.
                if (origin.dx != rootNode.rowRect.x || origin.dy != rootNode.rowRect.y) {
                    TreeStyle treeStyle = new TreeStyle();
                    fillStyle(treeStyle);
                    rootNode.layout(origin, treeStyle);
                    AppUtils.handler.post(new ViewRefreshTask2(this));
                }
            }
        } else {
            // Without scrolling, only horizontal shifts apply. They are stored in the drag offsets
            // that drawTree adds on the next draw, and a move that is not taken returns false with
            // moved cleared.
            int dx = event.from - lastPoint.dx;
            int dy = event.to - lastPoint.dy;
            dragX = event.from - lastPoint.dx;
            if (rootNode != null && Math.abs(dragX) >= 3 && dragX != 0) {
                boolean horizontal;
                if (Math.abs(dy) <= Math.abs(dx)) {
                    horizontal = true;
                } else {
                    horizontal = false;
                }
                lastPoint.dx = event.from;
                // A right drag while the tree sits at x 0 or further right resets both offsets. A
                // right drag while it is shifted left adds to dragOffsetRight.
                if (dragX >= 0) {
                    Offset origin = new Offset();
                    origin.dx = rootNode.rowRect.x;
                    origin.dy = rootNode.rowRect.y - nodeGap;
                    if (origin.dx >= 0) {
                        dragOffsetRight = 0;
                        dragOffsetLeft = 0;
                    } else if (horizontal) {
                        moved = true;
                        dragOffsetRight += dragX;
                        origin.dx -= dragX;
                        dragOffsetLeft = origin.dx;
                        notifyPageChange();
                        return handled;
                    }
                } else {
                    Offset origin = new Offset();
                    origin.dx = rootNode.rowRect.x;
                    origin.dy = rootNode.rowRect.y - nodeGap;
                    // A left drag applies only while the tree's right edge lies past the visible
                    // width.
                    if (origin.dx + treeSize.width > menuOffset.width) {
                        moved = true;
                        if (horizontal) {
                            dragOffsetLeft += dragX;
                            origin.dx += dragX;
                            dragOffsetRight = origin.dx;
                            notifyPageChange();
                            return handled;
                        }
                    }
                }
                moved = false;
                handled = false;
            } else {
                moved = false;
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public boolean onSize2(SizeMessage2 event) {
        return moved;
    }

    @Override
    public boolean onCanvas(CanvasMessage event) {
        boolean handled = false;
        if (!disabled) {
            setTouchable(true);
            pressedFlag = true;
            moved = false;
            downPoint.dx = event.width + menuOffset.x;
            downPoint.dy = event.height + menuOffset.y;
            lastPoint.dx = event.width + menuOffset.x;
            lastPoint.dy = event.height + menuOffset.y;
            markTouchTime();
            notifyPageChange();
            handled = true;
        }
        return handled;
    }

    /**
     * Returns true when the node or any descendant has the explicit checked state 1; nodes that
     * only inherit the view default do not count. A null node gives false.
     */
    public boolean hasCheckedNode(TreeItem node) {
        boolean found = false;
        if (node != null) {
            if (node.checkedState != 1) {
                for (int i = 0; i < node.children.size(); i++) {
                    if (hasCheckedNode((TreeItem) node.children.get(i))) {
                        return true;
                    }
                }
                return found;
            }
            found = true;
        }
        return found;
    }

    public void handleClick(int x, int y) {
        boolean toggled = true;
        if (rootNode != null) {
            Offset hit = new Offset(-1, -1);
            TreeStyle treeStyle = new TreeStyle();
            fillStyle(treeStyle);
            // The hit test receives the view's default check state along with the fresh style.
            TreeItem node = rootNode.hitTest(x, y, hit, treeStyle, checked);
            // hitTest reports which part was hit in hit.dx. A node with hit.dx still at -1 missed
            // every part and is ignored.
            if (node != null && hit.dx != -1) {
                Context context = GaeaMain.getAppContext();
                // 0: 展开图标, 1: 复选框, 其它: 文本
                if (hit.dx == 0) {
                    // The deploy link fires before the expansion changes. Siblings whose text
                    // differs from this node's are then collapsed; siblings with identical text
                    // keep their state.
                    fireDeployAction(node);
                    node.toggleClicked = true;
                    node.checkClicked = false;
                    node.textClicked = false;
                    if (selectedNode != null) {
                        selectedNode.setFocused(false);
                    }
                    selectedNode = node;
                    selectedNode.setFocused(true);
                    node.setExpanded(!node.isExpanded(), false);
                    if (node.parent != null) {
                        int count = node.parent.getChildCount();
                        for (int i = 0; i < count; i++) {
                            TreeItem sibling = (TreeItem) node.parent.children.get(i);
                            if (!sibling.text.equals(node.text)) {
                                sibling.setExpanded(false, false);
                            }
                        }
                    }
                    refresh();
                } else if (hit.dx == 1) {
                    // The selection moves even when the checkbox cannot change, and the check link
                    // below runs in either case.
                    if (selectedNode != null) {
                        selectedNode.setFocused(false);
                    }
                    selectedNode = node;
                    selectedNode.setFocused(true);
                    if (selectedNode.hasCheckbox(treeStyle) && !disabled && !readOnly) {
                        node.toggleClicked = false;
                        node.checkClicked = true;
                        // Flips the node's check state: checked becomes false, unchecked becomes
                        // true.
                        node.setChecked(node.isChecked() ? false : toggled, ownerContext, independentCheck);
                    }
                    if (node.checkHref.length() > 0) {
                        String url = buildLinkUrl(node.checkHref, node.checkTarget);
                        if (!handlePopMenuLink(url)) {
                            short mode = AppUtils.parseTarget(node.checkMode);
                            HtmlAction action = createAction(url, node.checkData, node.checkTarget, mode);
                            ownerContext.openLink(action, this, false, GaeaMain.appContext);
                        }
                    }
                } else {
                    if (selectedNode != null) {
                        selectedNode.setFocused(false);
                    }
                    selectedNode = node;
                    selectedNode.setFocused(true);
                    node.textClicked = true;
                    if (selectedNode.href != null && selectedNode.href.length() > 0) {
                        String url = buildLinkUrl(selectedNode.href, selectedNode.target);
                        if (url != null && url.length() > 0) {
                            short hrefMode = selectedNode.hrefMode;
                            // The link opens only for an enabled, writable view and when
                            // handlePopMenuLink did not take the URL.
                            if (!disabled && !readOnly && !handlePopMenuLink(url)) {
                                HtmlAction action = createAction(url, selectedNode.target, selectedNode.data, hrefMode);
                                ownerContext.openLink(action, this, false, context);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setUndeployImage(CheckTreeView target, String path) {
        AttributeMap attributes = getAttrs();
        attributes.put(Integer.valueOf(328), path);
        applyImageAttributes(attributes);
        ViewState message = new ViewState();
        message.relayout = true;
        message.repaint = true;
        message.view = target;
        handleViewState(message);
    }

    /**
     * Runs only for nodes with children or marked as folders that have a non-empty deploy link;
     * handlePopMenuLink gets the URL first.
     */
    public void fireDeployAction(TreeItem node) {
        if (node.deployHref != null && node.deployHref.length() > 0 && (node.children.size() > 0 || node.isFolder)) {
            String url = buildLinkUrl(node.deployHref, node.deployTarget);
            if (!handlePopMenuLink(url)) {
                short mode = AppUtils.parseTarget(node.deployMode);
                HtmlAction action = createAction(url, node.deployData, node.deployTarget, mode);
                ownerContext.openLink(action, this, false, GaeaMain.getAppContext());
            }
        }
    }

    /**
     * With select true, focus moves to the node and it is checked; selectedNode must not be null.
     * With select false, the node loses focus and is unchecked while selectedNode stays. Neither
     * branch refreshes.
     */
    public void setNodeChecked(TreeItem node, boolean select) {
        if (select) {
            this.selectedNode.setFocused(false);
            this.selectedNode = node;
            this.selectedNode.setFocused(true);
            if (!disabled && !readOnly) {
                node.toggleClicked = false;
                node.checkClicked = true;
                node.setChecked(true, ownerContext, independentCheck);
            }
        } else {
            node.setFocused(false);
            if (!disabled && !readOnly) {
                node.toggleClicked = false;
                node.checkClicked = true;
                node.setChecked(false, ownerContext, independentCheck);
            }
        }
    }

    /**
     * Delegates to the root node, then re-lays out; does nothing without a root.
     */
    public void setValue(String newValue) {
        if (rootNode != null) {
            rootNode.setValue(newValue);
            refresh();
        }
    }

    @Override
    public void onReset() {
        value = "";
        rootNode.setChecked(false, ownerContext, independentCheck);
        notifyPageChange();
    }

    public void setDeployImage(CheckTreeView target, String path) {
        AttributeMap attributes = getAttrs();
        attributes.put(Integer.valueOf(327), path);
        applyImageAttributes(attributes);
        ViewState message = new ViewState();
        message.relayout = true;
        message.repaint = true;
        message.view = target;
        handleViewState(message);
    }

    /**
     * Programmatic checkbox toggle for an enabled, writable view. Unlike handleClick, the check
     * link fires before the state changes. selectedNode must not be null.
     */
    public void checkNode(TreeItem node) {
        boolean toggled = true;
        if (!disabled && !readOnly) {
            TreeStyle treeStyle = new TreeStyle();
            fillStyle(treeStyle);
            if (node != null && node.hasCheckbox(treeStyle)) {
                if (node.checkHref.length() > 0) {
                    String url = buildLinkUrl(node.checkHref, node.checkTarget);
                    short mode = AppUtils.parseTarget(node.checkMode);
                    HtmlAction action = createAction(url, node.checkData, node.checkTarget, mode);
                    if (!handlePopMenuLink(url)) {
                        ownerContext.openLink(action, this, false, GaeaMain.appContext);
                    }
                }
                this.selectedNode.setFocused(false);
                this.selectedNode = node;
                this.selectedNode.setFocused(true);
                if (!disabled && !readOnly) {
                    node.toggleClicked = false;
                    node.checkClicked = true;
                    node.textClicked = false;
                    node.setChecked(node.isChecked() ? false : toggled, ownerContext, independentCheck);
                    notifyPageChange();
                }
            }
        }
    }

    /**
     * Changes the view default and passes it to the root. this.checked is already updated when
     * setChecked runs, so nodes still in state 3 count as matching and keep it; only nodes with
     * the opposite explicit state are switched.
     */
    public void setDefaultChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            if (rootNode != null) {
                rootNode.setDefaultChecked(this.checked);
                if (rootNode.checkedState == 3) {
                    setChecked(rootNode, checked);
                }
            }
            refresh();
        }
    }

    /**
     * Programmatic toggle. Unlike handleClick, it fires the deploy link whether or not the node
     * has children, then accordion-collapses siblings with different text. selectedNode must not
     * be null.
     */
    public void toggleNode(TreeItem node) {
        boolean toggled = true;
        if (node != null) {
            if (node.deployHref != null && node.deployHref.length() > 0) {
                String url = buildLinkUrl(node.deployHref, node.deployTarget);
                short mode = AppUtils.parseTarget(node.deployMode);
                HtmlAction action = createAction(url, node.deployData, node.deployTarget, mode);
                if (!handlePopMenuLink(url)) {
                    ownerContext.openLink(action, this, false, GaeaMain.appContext);
                }
            }
            node.toggleClicked = true;
            node.checkClicked = false;
            node.textClicked = false;
            this.selectedNode.setFocused(false);
            this.selectedNode = node;
            this.selectedNode.setFocused(true);
            node.setExpanded(node.isExpanded() ? false : toggled, false);
            if (node.parent == null) {
                refresh();
            } else {
                int count = node.parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    TreeItem sibling = (TreeItem) node.parent.children.get(i);
                    if (!sibling.text.equals(node.text)) {
                        sibling.setExpanded(false, false);
                    }
                }
                refresh();
            }
        }
    }

    @Override
    public boolean setTouchable(boolean focus) {
        super.setTouchable(focus);
        if (focus && selectedNode != null) {
            selectedNode.setFocused(true);
        }
        return true;
    }

    /**
     * Programmatic text click. A null href is normalised to "". While the page's script is
     * running, a PageEvent is dispatched before the link opens. The action gets empty data and
     * target strings.
     */
    public void clickNode(TreeItem node) {
        node.toggleClicked = false;
        node.checkClicked = false;
        node.textClicked = true;
        this.selectedNode.setFocused(false);
        this.selectedNode = node;
        this.selectedNode.setFocused(true);
        if (this.selectedNode.href == null) {
            this.selectedNode.href = "";
        }
        if (this.selectedNode.href.length() > 0) {
            String url = buildLinkUrl(this.selectedNode.href, this.selectedNode.target);
            if (url != null && url.length() > 0) {
                if (ownerContext.isScriptRunning) {
                    PageEvent event = new PageEvent();
                    event.page = ownerContext;
                    EventDispatcher.getInstance().dispatch(0, event, GaeaMain.appContext);
                }
                if (!disabled && !readOnly && !handlePopMenuLink(url)) {
                    HtmlAction action = createAction(url, "", "", this.selectedNode.hrefMode);
                    ownerContext.openLink(action, this, false, GaeaMain.appContext);
                }
            }
        }
    }

    @Override
    public String getGroupName() {
        // groupKey comes from attribute 228, the same key buildTree reads as each node's id.
        return groupKey;
    }

    public void updateCheckState() {
        if (checked || !hasCheckedNode(rootNode)) {}
    }

    /**
     * Replaces the whole tree. The view default is true for any value other than "false" in any
     * case, so "yes" counts as true. align defaults to "right" and is copied into every node.
     */
    public void initFromAttributes() {
        boolean openAll = true;
        clearTree();
        AttributeMap attributes = getAttrs();
        name = attributes.getString(200, "");
        if (attributes.getString(263, "false").equalsIgnoreCase("false")) {
            checked = false;
        } else {
            checked = true;
        }
        align = attributes.getString(661, "right");
        readOnly = attributes.getBoolean(215, false);
        disabled = attributes.getBoolean(222, false);
        groupKey = attributes.getString(228, "");
        iconName = attributes.getString(329, iconName);
        deployName = attributes.getString(327, deployName);
        undeployName = attributes.getString(328, undeployName);
        independentCheck = attributes.getBoolean(269, false);
        title = attributes.getString(382, "");
        independentCheck = attributes.getBoolean(269, false);
        titleImagePath = attributes.getString(383, "");
        titleImagePath = resolveUrl(titleImagePath);
        buildTree(elementSource, null);
        updateCheckState();
        if (rootNode != null) {
            // applyOpenState then overrides the root's open flag. parentOpen is true only when the
            // root's openState is 4, so with keepState false an unmarked root and its unmarked
            // descendants end closed.
            rootNode.setExpanded(true, false);
        }
        applyOpenState(rootNode, independentCheck, rootNode.openState != 4 ? false : openAll);
    }

    @Override
    public void refreshStyle() {
        textFont = new TextSize(styleSheet.getFontStyle() | styleSheet.getFontWeight(8), styleSheet.getFontSize(textFontSize, isFormMode()));
        titleFont = ThemeManager.instance.obtainFontSpec(8, TextSize.defaultFontSize());
        styleSheet.attrs.remove("height");
        int overflow = styleSheet.getOverflow(AppUtils.defaultOverflow(), -1);
        if (scrollMode > 0 && overflow <= 0 && rootNode != null) {
            rootNode.rowRect.x = 0;
            rootNode.rowRect.y = 0;
        }
        measureTree(true);
        refresh();
    }

    @Override
    public void release() {
        if (ownerContext.isScriptRunning && ownerContext.parentElement != null) {
            ValueChangeEvent event = new ValueChangeEvent();
            event.element = elementSource;
            event.open = rootNode.open;
            StringBuffer buffer = new StringBuffer();
            collectValues(rootNode, buffer);
            event.value = buffer.toString();
            ownerContext.parentElement.handleEvent(event, GaeaMain.getAppContext());
        }
        clearTree();
        checkboxNormalImage = null;
        checkboxSelectedImage = null;
        undeployImage = null;
        deployImage = null;
        iconImage = null;
        backgroundImage = null;
        titleImage = null;
        ownerContext = null;
        drawRect = null;
        treeRect = null;
        viewRect = null;
        treeSize = null;
        titleImageSize = null;
        titleSize = null;
        textFont = null;
        titleFont = null;
        lastPoint = null;
        downPoint = null;
        if (selectedNode != null) {
            selectedNode.release();
        }
        selectedNode = null;
        if (rootNode != null) {
            rootNode.release();
        }
        rootNode = null;
    }

    public void collapse() {
        // rootNode must not be null in collapse, expand, collapseAll and expandAll. collapseAll
        // and expandAll pass true as setExpanded's second argument, where collapse and expand pass
        // false.
        rootNode.setExpanded(false, false);
        refresh();
    }

    public void expand() {
        rootNode.setExpanded(true, false);
        refresh();
    }

    public void collapseAll() {
        rootNode.setExpanded(false, true);
        refresh();
    }

    public void expandAll() {
        rootNode.setExpanded(true, true);
        refresh();
    }

    public String getRootValue() {
        // Returns the root's value attribute (key 201); rootNode must not be null.
        return rootNode.value;
    }

    /**
     * Re-lays out from the root's current position, so a scroll offset is kept, and clears
     * layoutDone so the next draw reloads resources. While the page is locked, it only marks this
     * view and its ancestors as needing relayout, stopping after the first ancestor of type 3, 14,
     * 15, 22, 23 or 1. Otherwise it requests relayout and repaint at once.
     */
    public void refresh() {
        updateCheckState();
        if (rootNode != null) {
            Offset origin = new Offset();
            origin.dx = rootNode.rowRect.x;
            origin.dy = Math.max(rootNode.rowRect.y - nodeGap, 0);
            TreeStyle treeStyle = new TreeStyle();
            fillStyle(treeStyle);
            rootNode.layout(origin, treeStyle);
        }
        layoutDone = false;
        if (getDocument().isLocked) {
            needsRelayout = true;
            for (ViewElement parent = getParentView(); parent != null; parent = parent.getParentView()) {
                int type = parent.getElementType();
                if (type == 3 || type == 14 || type == 15 || type == 22 || type == 23 || type == 1) {
                    parent.needsRelayout = true;
                    return;
                }
                parent.needsRelayout = true;
            }
            return;
        }
        ViewState message = new ViewState();
        message.relayout = true;
        message.repaint = true;
        handleViewState(message);
    }

    /**
     * Reports the view-wide default, not the check state of any node.
     */
    public boolean isChecked() {
        return checked;
    }
}
