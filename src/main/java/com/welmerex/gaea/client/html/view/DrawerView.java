/*
 * Lays out and draws a rich-text run. The element's children become a tree of ElementRow nodes.
 * The tree is flattened into per-character and marker cells, wrapped into lines, then painted or
 * hit-tested. The constructor reads defaults before building the tree, because buildRows needs
 * baseFontSize and defaultTextColor. onLayout must run before onDraw and the touch handlers, since
 * they read the lines list and maxWidth it fills; onDraw in turn stores the drawing rect in
 * menuOffset, which hit-testing uses for alignment. setContent replaces the tree by parsing new
 * text wrapped in the element's own opening tag.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.PageState;
import com.welmerex.gaea.client.html.css.SizeParser;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class DrawerView extends ViewElement {

    /**
     * Size shared by every tag-141 cell. layoutLines sets it to the width of a localized default
     * title and one font height, and collectCells hands this same instance to each such cell.
     */
    private com.welmerex.gaea.client.config.Point3 reusableSize = new com.welmerex.gaea.client.config.Point3();
    private ElementRow rootRow;
    private int alignMode;
    /**
     * Base font flags, combined in resolveTextSize with the stylesheet's weight and style.
     */
    private int styleFlags = 8;
    /**
     * Holds the font weight read from the named style in readAttributes, and seeds the weight
     * lookup in resolveTextSize.
     */
    private int spacing;
    int baseFontSize;
    int defaultTextColor;
    private int maxWidth;
    /**
     * Alignment read from the stylesheet on first draw. 100 pushes the lines to the right edge and
     * 50 centres them, both only when the widest line is narrower than the drawing rect.
     */
    private int verticalAlign;
    /**
     * LineRow objects from the last layoutLines pass, in top-to-bottom order; drawing and both
     * touch handlers walk this list.
     */
    private ArrayList lines = new ArrayList();
    private String content = "";

    public DrawerView(HtmlElement element) {
        super(element);
        // Must run before initRoot, because buildRows builds list-item fonts from baseFontSize and
        // defaultTextColor.
        this.readAttributes();
        this.initRoot();
    }

    private void initRoot() {
        this.rootRow = new ElementRow(this);
        HtmlElement element = getSource();
        this.buildRows(this.rootRow, element);
    }

    /**
     * Builds the tree depth first. Children with tags 45, 84, 141 and 142 become typed rows and
     * recurse; any other child is dropped with its whole subtree. Each row's count holds its tag
     * id, which the later code switches on. Post-processing of the current element runs after its
     * children exist, so a list item can push its style down to them.
     */
    private void buildRows(ElementRow row, HtmlElement elt) {
        this.loadAttributes();
        row.count = elt.getTagId();
        int sizeElt = elt.getChildCount();
        MenuCellData menuCell;

        for (int i = 0; i < sizeElt; ++i) {
            HtmlElement element = elt.getChild(i);
            ListItemInfo listItem;
            ViewHolder viewHolder;
            switch (element.getTagId()) {
                case 45:
                    menuCell = new MenuCellData(this);
                    this.buildRows(menuCell, element);
                    row.cells.add(menuCell);
                    break;
                case 84:
                    SpacerCell spacer = new SpacerCell(this);
                    this.buildRows(spacer, element);
                    row.cells.add(spacer);
                    break;
                case 141:
                    viewHolder = new ViewHolder(this);
                    this.buildRows(viewHolder, element);
                    row.cells.add(viewHolder);
                    break;
                case 142:
                    listItem = new ListItemInfo(this);
                    this.buildRows(listItem, element);
                    row.cells.add(listItem);
            }
        }

        AttributeMap attribute;
        // Text row: its text is attribute 201 trimmed, so whitespace around it in the markup adds
        // no character cells.
        if (elt.getTagId() == 45) {
            attribute = elt.getAttributes();
            menuCell = (MenuCellData) row;
            menuCell.subtitle = attribute.getString(201, "");
            menuCell.subtitle = menuCell.subtitle.trim();
            menuCell.level = 50;
        } else if (elt.getTagId() == 142) {
            attribute = elt.getAttributes();
            ListItemInfo itemInfo = (ListItemInfo) row;
            itemInfo.tip = attribute.getString(203,
                    "");
            itemInfo.label = attribute.getString(228, "");
            String styleFromNode = attribute.getString(
                    238, "");
            TextSize textSize = new TextSize(8,
                    this.baseFontSize, this.defaultTextColor);
            this.applyClassStyle(itemInfo.tip, textSize, 0, 0);
            this.parseStyle(styleFromNode, textSize, 0, 0);
            itemInfo.position = textSize;
            itemInfo.kind = textSize.spacing;
            itemInfo.level = textSize.extraValue;
            // Pushes the font and colours into descendants; nested list items were built first and
            // keep their own values.
            this.applyDefaults(row, textSize, textSize.spacing, textSize.extraValue);
            itemInfo.iconPath = attribute.getString(
                    216, "");
            itemInfo.pressedPath = attribute.getString(
                    357, "");
            itemInfo.normalPath = attribute.getString(
                    234, "");
            itemInfo.disabledPath = attribute.getString(
                    287, "");
            itemInfo.state = 100;
            // index caches the item's font height, which collectCells uses as the height of every
            // character cell under it.
            itemInfo.index = this.computeFontHeight(textSize);

            // Direct text children inherit the item's link fields and style. Their level becomes
            // 100 here, while a text row outside a list item keeps 50.
            for (int i = 0; i < itemInfo.cells.size(); ++i) {
                ElementRow tmpElementRow = (ElementRow) itemInfo.cells.get(i);
                if (tmpElementRow.count == 45) {
                    menuCell = (MenuCellData) tmpElementRow;
                    menuCell.title = itemInfo.label;
                    menuCell.tag = itemInfo.iconPath;
                    menuCell.description = itemInfo.pressedPath;
                    menuCell.hint = itemInfo.normalPath;
                    menuCell.url = itemInfo.disabledPath;
                    menuCell.level = itemInfo.state;
                    menuCell.index = itemInfo.index;
                    menuCell.value = itemInfo.tip;
                    menuCell.order = itemInfo.level;
                    menuCell.icon = itemInfo.position;
                    menuCell.kind = itemInfo.kind;
                    menuCell.value = itemInfo.tip;
                }
            }
        } else if (elt.getTagId() == 84) {
            attribute = elt.getAttributes();
            String width = attribute.getString(205,
                    "");
            if (width != null && width.length() > 0) {
                SpacerCell spacer = (SpacerCell) row;
                spacer.width = SizeParser.parse(width, 0, 0, false);
            }
        }

    }

    /**
     * Flows the cells left to right, wraps them at width, and returns the total size. Example with
     * width 100 and cell widths 40, 40 and 30: the first two sit at x 0 and 40. Then 80 + 30
     * exceeds 100, so the third starts a new line at x 0, below the first line's height.
     */
    private Point3 layoutLines(int width) {
        TextSize font = this.resolveTextSize();
        // The measured default title gives the size used for tag-141 cells.
        String dfltTitle = ThemeManager.localizeText("exmobi_dragrefreshview_defaulet",
                GaeaMain.getAppContext());
        Painter painter = GaeaMain.getDrawer();
        this.reusableSize.x = painter.measureText(font, dfltTitle);
        this.reusableSize.y = this.computeFontHeight(font);
        ArrayList cells = this.gatherCells(font, painter);
        this.lines.clear();
        Point3 size = new Point3();
        // Sums every spacer gap; the total is added to the height at the end.
        int line = 0;
        int left = 0;
        int top = 0;
        LineRow curLine = null;

        // With no cells, curLine stays null and the flow loop below never runs.
        if (cells.size() > 0) {
            curLine = new LineRow(this);
            this.lines.add(curLine);
        }

        int i;

        for (i = 0; i < cells.size(); ++i) {
            ItemCell cell = (ItemCell) cells.get(i);
            // A spacer closes the current line and moves top down by the line height plus the
            // spacer's gap. The gap is not added to any line's own height.
            if (cell.elementType == 84) {
                curLine.measure();
                int lineBottom = top + curLine.getHeight();
                top = lineBottom + cell.size.y;
                line += cell.size.y;
                curLine = new LineRow(this);
                this.lines.add(curLine);
                left = 0;
            } else {
                Point3 tmpSize = cell.size;
                if (left + tmpSize.x <= width) {
                    curLine.addCell(cell);
                    cell.bounds.x = left;
                    cell.bounds.y = top;
                    cell.bounds.width = tmpSize.x;
                    cell.bounds.height = tmpSize.y;
                    left += tmpSize.x;
                } else {
                    curLine.measure();
                    top += curLine.getHeight();
                    curLine = new LineRow(this);
                    this.lines.add(curLine);
                    cell.bounds.x = 0;
                    cell.bounds.y = top;
                    cell.bounds.width = tmpSize.x;
                    cell.bounds.height = tmpSize.y;
                    curLine.addCell(cell);
                    left = 0 + tmpSize.x;
                }
            }
        }

        // maxWidth becomes the width of the widest line, used to align the block in onDraw and in
        // the touch handlers.
        this.maxWidth = 0;
        for (i = 0; i < this.lines.size(); ++i) {
            LineRow lineRow = (LineRow) this.lines.get(i);
            int w = lineRow.getWidth();
            if (w > size.x) {
                size.x = w;
                this.maxWidth = w;
            }

            int h = lineRow.getHeight();
            // A height of -1 marks a line not yet measured, such as the last line, which the flow
            // loop never closes.
            if (h == -1) {
                lineRow.measure();
                h = lineRow.getHeight();
            }

            lineRow.close();
            size.y += h;
        }

        size.y += line;
        return size;
    }

    /**
     * Defaults come from the style named by attribute 203; without that style the margin stays at
     * the scaled base font size and the text colour dark grey.
     */
    private void readAttributes() {
        this.baseFontSize = AppUtils.scaledFontSize(1.0, this.isFormMode());
        this.defaultTextColor = ThemeManager.colorDarkGray;

        AttributeMap attribs = this.getAttrs();
        String styleName = attribs.getString(203, "");
        // Looks up a tag-143 node for this page and style name; when none matches, the defaults
        // above stay.
        ViewNode node = ViewManager.getInstance().findNode(143, this.getPageName(), styleName);

        if (node != null) {
            this.defaultTextColor = node.attributes.getTextColor(this.defaultTextColor, true);
            this.baseFontSize = node.attributes.getFontSize(this.baseFontSize, this.isFormMode());
            this.spacing = node.attributes.getFontWeight(this.spacing);
            this.alignMode = node.attributes.getHorizontalAlign(0);
        }

    }

    /**
     * Flattens the row tree in document order; top-level rows get no parent item.
     */
    private ArrayList gatherCells(TextSize font, Painter painter) {
        ArrayList ret = new ArrayList();

        for (int i = 0; i < this.rootRow.cells.size(); ++i) {
            ElementRow elementRow = (ElementRow) this.rootRow.cells.get(i);
            this.collectCells(elementRow, ret, font, painter, null);
        }

        return ret;
    }

    private void collectCells(ElementRow row, ArrayList list, TextSize font, Painter painter,
                              ItemCell parentItem) {
        MenuCellData menuCell;
        ItemCell itemCell = null;
        // Turns one row into cells, then recurses into its children, passing this row's cell as
        // their parent. As a result, the character cells under a list item all point to the item's
        // cell.
        switch (row.count) {
            case 45:
                menuCell = (MenuCellData) row;
                // one cell per character of the text
                for (int i = 0; i < menuCell.subtitle.length(); ++i) {
                    ItemCell cell = new ItemCell(this);
                    cell.elementType = row.count;
                    cell.text = String.valueOf(menuCell.subtitle.charAt(i));
                    TextSize cellFont;
                    // A text row outside a list item has no icon and uses the view's resolved
                    // font.
                    if (menuCell.icon == null) {
                        cell.itemKind = menuCell.kind;
                        cell.order = menuCell.order;
                        cellFont = font;
                    } else {
                        cellFont = menuCell.icon;
                        // While the item's font is still enabled and equals the base size, the
                        // view's resolved size is written into it, so list items without their own
                        // size follow the view's stylesheet. parseStyle clears enabled once a
                        // font-size rule applies.
                        if (menuCell.icon.enabled
                                && cellFont.textSize == this.baseFontSize && font != null) {
                            cellFont.textSize = font.textSize;
                        }

                        cell.textSize = menuCell.icon;
                        cell.itemKind = menuCell.kind;
                        cell.order = menuCell.order;
                    }

                    cell.size.x = painter.measureText(cellFont, cell.text);
                    // A positive index, the list item's cached font height, fixes the height of
                    // every character cell.
                    if (menuCell.index > 0) {
                        cell.size.y = menuCell.index;
                    } else {
                        cell.size.y = this.computeFontHeight(cellFont);
                    }

                    // Link fields are copied to each character, so a touch on any character can
                    // open the item's link in onCanvasUpdate.
                    cell.tag = menuCell.tag;
                    cell.hint = menuCell.hint;
                    cell.description = menuCell.description;
                    cell.url = menuCell.url;
                    cell.level = menuCell.level;
                    cell.title = menuCell.title;
                    cell.value = menuCell.value;
                    // Registering with the parent lets onCanvas highlight every character of the
                    // item at once.
                    if (parentItem != null) {
                        cell.parent = parentItem;
                        cell.parent.children.add(cell);
                    }

                    list.add(cell);
                }
                break;
            case 84:
                itemCell = new ItemCell(this);
                itemCell.elementType = row.count;
                SpacerCell spacer = (SpacerCell) row;
                // The spacer's parsed value becomes the cell height, which layoutLines uses as the
                // vertical gap.
                itemCell.size.y = spacer.width;
                list.add(itemCell);
                break;
            case 141:
                itemCell = new ItemCell(this);
                itemCell.elementType = row.count;
                // Every tag-141 cell shares this one size instance.
                itemCell.size = this.reusableSize;
                list.add(itemCell);
                break;
            case 142:
                itemCell = new ItemCell(this);
                itemCell.elementType = row.count;
                // A list item's own cell takes no room; it exists to collect its characters as
                // children.
                itemCell.size = new Point3(0, 0);
                list.add(itemCell);
        }

        for (int i = 0; i < row.cells.size(); ++i) {
            ElementRow elementRow = (ElementRow) row.cells.get(i);
            this.collectCells(elementRow, list,
                    font, painter, itemCell);
        }

    }

    // Copies the font-size, color and click-color rules of a CSS class into the text size.
    private void applyClassStyle(String className, TextSize size, int x, int y) {
        // Does nothing without page state or a class name. Otherwise it looks up the selector "."
        // plus the name, joins the kept rules as key:value pairs separated by ';', and passes the
        // result to parseStyle. For example, a class with color red and margin 2 yields just
        // "color:red".
        PageState css = this.getDocument().pageState;
        if (css != null && className != null && className.length() > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(".");
            buffer.append(className);
            HashMap map = new HashMap();
            map.putAll(css.getSelectorStyles(buffer.toString()));
            // The buffer is emptied and reused to build the style string.
            buffer.delete(0, buffer.length());
            for (String key : (Set<String>) map.keySet()) {
                String value = (String) map.get(key);
                if (key.equalsIgnoreCase("font-size")) {
                    if (buffer.length() > 0) {
                        buffer.append(';');
                    }
                    buffer.append(key).append(":").append(value);
                }
                if (key.equalsIgnoreCase("color")) {
                    if (buffer.length() > 0) {
                        buffer.append(';');
                    }
                    buffer.append(key).append(":").append(value);
                }
                if (key.equalsIgnoreCase("click-color")) {
                    if (buffer.length() > 0) {
                        buffer.append(';');
                    }
                    buffer.append(key).append(":").append(value);
                }
            }
            this.parseStyle(buffer.toString(), size, x, y);
        }
    }

    // Uses the first font size set on an ancestor, else the default one.
    private TextSize resolveTextSize() {
        // The flags combine the base flags with the stylesheet's weight (seeded by spacing) and
        // its font style.
        int flags = this.styleFlags | this.styleSheet.getFontWeight(this.spacing) | this.styleSheet.getFontStyle();
        ViewElement parent = this.getParentView();
        // -1 means no ancestor set a size; the search stops at the nearest ancestor that does.
        int inherited = -1;
        for (; parent != null; parent = parent.getParentView()) {
            inherited = parent.styleSheet.getFontSize(inherited, this.isFormMode());
            if (inherited != -1) {
                break;
            }
        }
        int baseSize = inherited == -1 ? this.baseFontSize : inherited;
        // The view's own stylesheet is asked next with that base as fallback, so a size set on
        // this view wins.
        int fontSize = this.styleSheet.getFontSize(baseSize, this.isFormMode());
        return ThemeManager.instance.obtainFontSpec(flags, fontSize);
    }

    // Uses the first color set on an ancestor, else the default one.
    private int resolveFontSize() {
        ViewElement parent = this.getParentView();
        // 0 counts as unset, so the search continues past any ancestor whose colour value is 0.
        int inherited = 0;
        for (; parent != null; parent = parent.getParentView()) {
            inherited = parent.styleSheet.getTextColor(0, this.isFormMode());
            if (inherited != 0) {
                break;
            }
        }
        int baseColor = inherited == 0 ? this.defaultTextColor : inherited;
        return this.styleSheet.getTextColor(baseColor, this.isFormMode());
    }

    /**
     * Measures the line height of the default typeface at the given size. FontMetrics.top is
     * negative, so descent - top is the full span, and 0.5 is added before rounding up. For
     * example, top -18.2 and descent 4.6 give 22.8 + 0.5 = 23.3, which rounds up to 24.
     */
    private int computeFontHeight(TextSize textSize) {
        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeface = Typeface.create(Typeface.DEFAULT, 0);
        AppUtils.applyFont(textSize.textSize, textSize.padding, typeface, tp);
        Paint.FontMetrics metrics = tp.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.top + 0.5D);
    }

    @Override
    public int resolveIntValue(int type, Context context) {
        // Type 1 gives the height and any other type the width, both set by the last onLayout.
        return type == 1 ? this.fixedHeight : this.leftOffset;
    }

    /**
     * Reuses the element's own opening tag around new text. For the source "<efont a=1/>", the '>'
     * is at index 11 and end becomes 10. That gives "<efont a=1" plus ">". Otherwise the opening
     * tag is copied with its '>'. The closing tag is always </efont>.
     */
    public String wrapWithTag(String text) {
        String srcText = this.getSourceText();
        StringBuffer buffer = new StringBuffer();
        int start = srcText.indexOf("<");
        int end = srcText.indexOf(">", start);
        // The self-closing check looks at the end of the whole source, not at the end of the first
        // tag.
        if (srcText.endsWith("/>")) {
            end -= 1;
            buffer.append(srcText.substring(start, end));
            buffer.append(">");
        } else {
            ++end;
            buffer.append(srcText.substring(start, end));
        }
        buffer.append(text);
        buffer.append("</efont>");
        return buffer.toString();
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom, Context context) {
        // right is passed as the wrap width; a negative value is replaced by left.
        right = (right < 0 ? left : right);
        Point3 measured = this.layoutLines(right);
        this.leftOffset = measured.x;
        this.fixedHeight = measured.y;
    }

    @Override
    public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
        // The drawn rect is kept so the touch handlers can use its width for alignment.
        this.menuOffset.copyFrom(rect);
        // focusable serves here as a one-time flag: the stylesheet alignment, falling back to
        // alignMode, is read on the first draw only.
        if (!this.focusable) {
            this.verticalAlign = this.styleSheet.getHorizontalAlign(this.alignMode);
            this.focusable = true;
        }

        TextSize textSize = this.resolveTextSize();
        int size = this.resolveFontSize();
        Rect2 clip = Rect2.intersection(rect, painter.getClip());
        int hlColor = Color.rgb(255, 136, 0);
        Rect2 offset = new Rect2(rect);
        // Example: with rect.width 300 and maxWidth 200, the lines shift right by 100 for
        // alignment 100 and by 50 for alignment 50.
        if (this.verticalAlign == 100 && this.maxWidth < rect.width) {
            offset.x = rect.x + rect.width - this.maxWidth;
        } else if (this.verticalAlign == 50 && this.maxWidth < rect.width) {
            offset.x = rect.x + (rect.width - this.maxWidth) / 2;
        }

        for (int i = 0; i < this.lines.size(); ++i) {
            LineRow lineRow = (LineRow) this.lines.get(i);

            for (int j = 0; j < lineRow.cells.size(); ++j) {
                ItemCell itemCell = (ItemCell) lineRow.cells.get(j);
                Rect2 cellRect = new Rect2(itemCell.bounds);
                cellRect.x += offset.x;
                cellRect.y += offset.y;
                // Cells that do not overlap the clip are not drawn.
                Rect2 tmpIntersection = Rect2.intersection(clip, cellRect);
                if (tmpIntersection.width > 0 && tmpIntersection.height > 0) {
                    itemCell.drawText(painter, cellRect, textSize, size, hlColor);
                }
            }
        }
    }

    /**
     * Recursively sets the font, the colour (kind) and the click colour (order) on text rows, and
     * sets their level to 50. A nested list item's non-null font and non-zero colours replace the
     * inherited ones for its own subtree, and its state is set to 100.
     */
    public void applyDefaults(ElementRow parentRow, TextSize size, int kind,
                              int order) {
        ElementRow elementRow;
        MenuCellData menuCell;
        TextSize textSize;
        ListItemInfo listItem;
        for (int i = 0; i < parentRow.cells.size(); ++i) {
            elementRow = (ElementRow) parentRow.cells.get(i);
            switch (elementRow.count) {
                case 45:
                    menuCell = (MenuCellData) elementRow;
                    menuCell.icon = size;
                    menuCell.kind = kind;
                    menuCell.order = order;
                    menuCell.level = 50;
                    break;
                case 142:
                    listItem = (ListItemInfo) elementRow;
                    textSize = size;
                    if (listItem.position != null) {
                        textSize = listItem.position;
                    }

                    int childKind = kind;
                    if (listItem.kind != 0) {
                        childKind = listItem.kind;
                    }

                    int childOrder = order;
                    if (listItem.level != 0) {
                        childOrder = listItem.level;
                    }

                    this.applyDefaults(elementRow, textSize, childKind, childOrder);
                    listItem.state = 100;
            }
        }

    }

    /**
     * Reads key:value rules split on ';'. Rules without a ':' are skipped, and text after a second
     * ':' is dropped. Later rules overwrite earlier ones, so calling this after applyClassStyle
     * lets inline rules win.
     */
    public void parseStyle(String style, TextSize size, int x,
            int y) {
        if (style != null && style.length() > 0) {
            ArrayList rules = AppUtils.split(style, ';');

            for (int i = 0; i < rules.size(); ++i) {
                ArrayList pair = AppUtils.split((String) rules.get(i), ':');
                if (pair.size() >= 2) {
                    String key = (String) pair.get(0);
                    String value = (String) pair.get(1);
                    if (key.equalsIgnoreCase("color")) {
                        // color goes to spacing and click-color to extraValue, each parsed with 0
                        // as the fallback.
                        size.spacing = ValueParser.parseColor(value, 0, true);
                    } else if (key.equalsIgnoreCase("click-color")) {
                        size.extraValue = ValueParser.parseColor(value, 0, true);
                    } else if (key.equalsIgnoreCase("font-size")) {
                        int fontSize = ValueParser.parseFontSize(value, 8, this.isFormMode());
                        // -1 means the value could not be parsed, and the size is left alone. On
                        // success, enabled is cleared so that collectCells keeps this size.
                        if (fontSize != -1) {
                            size.textSize = ThemeManager.instance.obtainFontSpec(8, fontSize).textSize;
                            size.enabled = false;
                        }
                    }
                }
            }
        }

    }

    @Override
    public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
        boolean isHandled = false;
        // A touch outside the view is reported as handled without checking any cells.
        if (this.isOutOfBounds(msg.x, msg.y)) {
            isHandled = true;
        } else {
            int i;
            int j;
            // First clears every highlight that onCanvas set.
            for (i = 0; i < this.lines.size(); ++i) {
                LineRow lineRow = (LineRow) this.lines.get(i);

                for (j = 0; j < lineRow.cells.size(); ++j) {
                    ItemCell itemCell = (ItemCell) lineRow.cells.get(j);
                    itemCell.highlighted = false;
                }
            }

            for (i = 0; i < this.lines.size(); ++i) {
                LineRow lineRow = (LineRow) this.lines.get(i);

                for (j = 0; j < lineRow.cells.size(); ++j) {
                    ItemCell itemCell = (ItemCell) lineRow.cells.get(j);
                    Rect2 cellRect = new Rect2(itemCell.bounds);
                    // Only the alignment shift is added to the cell bounds, not menuOffset's
                    // position.
                    if (this.verticalAlign == 100 && this.maxWidth < this.menuOffset.width) {
                        cellRect.x += this.menuOffset.width - this.maxWidth;
                    } else if (this.verticalAlign == 50 && this.maxWidth < this.menuOffset.width) {
                        cellRect.x += (this.menuOffset.width - this.maxWidth) / 2;
                    }

                    if (cellRect.contains(msg.x, msg.y)) {
                        itemCell.highlighted = false;
                        HtmlPage document = this.getDocument();
                        String
                                supportedUrl = this.resolveUrl(itemCell.tag);
                        // A pop-menu link is handled before any page navigation.
                        if (this.handlePopMenuLink(supportedUrl)) {
                            return true;
                        }

                        String hint = AppUtils.normalizeTarget(itemCell.hint);
                        // The target comes from the cell's hint. The link opens only when the
                        // action has a non-empty URL; otherwise later cells are still checked.
                        HtmlAction action = this.buildUrlItem(supportedUrl, itemCell.description, itemCell.url, AppUtils.parseTarget(hint));
                        if (action != null && action.url != null && action.url.length() > 0) {
                            document.openLink(action, this, false, GaeaMain.getAppContext());
                            return true;
                        }
                    }
                }
            }
        }

        return isHandled;
    }

    @Override
    public boolean onCanvas(CanvasMessage msg) {
        boolean isHandled = false;

        for (int i = 0; i < this.lines.size(); ++i) {
            LineRow line = (LineRow) this.lines.get(i);

            for (int j = 0; j < line.cells.size(); ++j) {
                ItemCell cell = (ItemCell) line.cells.get(j);
                Rect2 rect = new Rect2(cell.bounds);
                if (this.verticalAlign == 100 && this.maxWidth < this.menuOffset.width) {
                    rect.x += this.menuOffset.width - this.maxWidth;
                } else if (this.verticalAlign == 50 && this.maxWidth < this.menuOffset.width) {
                    rect.x += (this.menuOffset.width - this.maxWidth) / 2;
                }

                // msg.width and msg.height are used as the touch point.
                if (rect.contains(msg.width, msg.height)) {
                    switch (cell.elementType) {
                        case 45:
                            // Characters with no parent item are not handled.
                            if (cell.parent == null) {
                                break;
                            }

                            for (int childrenIndex = 0; childrenIndex < cell.parent.children.size(); ++childrenIndex) {
                                ItemCell childrenCell = (ItemCell) cell.parent.children.get(childrenIndex);
                                childrenCell.highlighted = true;
                            }

                            isHandled = true;
                    }
                }
            }
        }

        // A handled touch records focus, touchability and the touch time.
        if (isHandled) {
            this.focusFlag = true;
            this.setTouchable(true);
            this.markTouchTime();
        }

        return isHandled;
    }

    /**
     * Parses the text inside the element's own opening tag and rebuilds the row tree from the
     * result. If parsing yields no root, the text is still stored but the old tree stays.
     */
    public void setContent(String text) {
        this.content = text;
        String wrapped = this.wrapWithTag(this.content);
        HtmlDocument parser = new HtmlDocument(this.getDocument());
        parser.parse(wrapped);
        HtmlElement root = parser.getRoot();
        if (root != null) {
            this.rootRow = new ElementRow(this);
            this.buildRows(this.rootRow, root);
            // The view is then marked visible and focused through handleViewState.
            ViewState state = new ViewState();
            state.visible = true;
            state.focused = true;
            this.handleViewState(state);
        }

    }

    /**
     * Returns the text last set, or else the source's inner text. Example: "<efont>ab</efont>" has
     * its '>' at index 6, and the character before it is 't', so the result is substring(7, 9),
     * which is "ab". A self-closing source gives "".
     */
    public String getContent() {
        if (this.content != null && this.content.length() > 0) {
            return this.content;
        } else {
            String source = this.getSourceText();
            int start = source.indexOf("<");
            start = source.indexOf(">", start);
            if (source.charAt(start - 1) == '/') {
                return "";
            } else {
                ++start;
                int end = source.indexOf("</efont>");
                return source.substring(start, end);
            }
        }
    }
}
