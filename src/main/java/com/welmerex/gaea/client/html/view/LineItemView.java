/*
 * Draws and drives one row of an HTML page's list as a custom-painted view, with a title,
 * subtitle, side text, left and right icons and an optional checkbox, in one-line, two-line,
 * multi-line or card form. attachToParent reads the row's attributes and, through loadAttributes2
 * and applyStyle, stores style defaults in the *Src fields. onLayout and the first onDraw after
 * invalidation resolve those through styleSheet, and layoutContents turns them into bounds
 * relative to the row's top-left corner, which onDraw shifts by the on-screen rectangle. The
 * visible flag marks that layout as current; requestRedraw clears it. Remote icons go out through
 * loadImage, and onData writes the returned bytes into the image cache directory before asking for
 * relayout. Touch input flows from onCanvas to onCanvasUpdate to onClickReleased, which opens the
 * row, icon or right-icon link that clickState names.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.conn.ConnectManager3;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.core.event.WindowMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ListenerRegistry;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Most styled values come in pairs: a *Src field filled by applyStyle and a resolved field filled
 * from styleSheet in onLayout, onDraw or attachToParent. The Rect2 bounds fields are relative to
 * the row's top-left corner. They are rebuilt whenever visible is false.
 */
public class LineItemView extends ViewElement {
    // 可点击的范围大小
    public short              clickSize;
    /**
     * iconClickSize and rIconClickSize are parsed by AppUtils.parseTarget in attachToParent, like
     * clickSize. openIconLink and openRIconLink hand them to buildUrlItem.
     */
    public short              iconClickSize;
    public short              rIconClickSize;

    // 背景图片
    public String             backgroundImageSrc;
    /**
     * Set in onDraw from backgroundImageSrc through styleSheet and resolveUrl. It is drawn with
     * the card radius when the row is not in its refresh state.
     */
    public String             backgroundImage;
    // 选中状态下的背景图片
    public String             selectedBackgroundImageSrc;
    /**
     * When the style gives no selected image, onDraw copies backgroundImage here. It is drawn only
     * for selected card rows (lineType 9).
     */
    public String             selectedBackgroundImage;
    // 按下状态下的背景图片
    public String             pressedBackgroundImageSrc;
    /**
     * Drawn while needsRefresh() is true. If the resolved path finds nothing in the image cache,
     * onDraw tries pressedBackgroundImageSrc instead.
     */
    public String             pressedBackgroundImage;

    // 背景色
    public int                backgroundColor;
    /**
     * applyStyle defaults the source to a light grey. lineType 3 forces the resolved value to
     * zero, so no background colour is painted for it.
     */
    public int                backgroundColorSrc;
    // 选中状态下的背景色
    public int                pressedColor;
    /**
     * For a card row with a zero source, onDraw copies the resolved background colour into
     * pressedColorSrc. That value then stays, because later draws see a non-zero source.
     */
    public int                pressedColorSrc;
    // 按下状态下的填充色
    public int                fillColor;
    /**
     * Painted over the whole row while needsRefresh() is true. Zero means no fill, and a card row
     * then gets only the stroke outline.
     */
    public int                fillColorSrc;
    // 左侧竖线的颜色
    public int                dividerColor;
    /**
     * Colour of the vertical bar, topDividerWidth wide, that onDraw paints at the row's left edge.
     */
    public int                dividerColorSrc;
    // 左侧竖线的宽度
    int                       topDividerWidth;
    /**
     * Besides the drawn bar, layoutContents shifts the checkbox, left icon and text start right by
     * this width.
     */
    int                       topDividerWidthSrc;
    // 底端分割线的高度
    int                       bottomDividerHeight;
    /**
     * Non-card rows draw a strip this high along their bottom in strokeColor; card rows pass it to
     * drawRect and drawFrame. onLayout adds it to the 48dp minimum row height, and bottom-aligned
     * icons sit above it.
     */
    int                       bottomDividerHeightSrc;
    // 外框颜色
    public int                strokeColor;
    /**
     * Shared by the bottom divider of plain rows, the outline of card rows and the four card
     * border strips.
     */
    public int                strokeColorSrc;
    private int               contentOffset2;

    /**
     * The three text fonts are built in onLayout from the resolved font sizes and the style's font
     * style and weight. release nulls them.
     */
    public TextSize           titleFont;
    public TextSize           subtitleFont;
    public TextSize           sideTextFont;
    /**
     * Font for text laid over an icon, used by drawIconLabel and by the pressed right icon in
     * onDraw.
     */
    public TextSize           labelFont;

    /**
     * Flipped by a tap on the checkbox in onCanvas and set by onText. getDescription and
     * acceptHeaders report it only while a checkbox is shown.
     */
    public boolean            checked;
    // 图标上文字的颜色
    public int                textColor2;
    /**
     * Colour of text drawn over icons. Disabled or hidden rows replace it with silver.
     */
    public int                textColorSrc;
    // 圆角大小
    public float              cornerRadius;
    /**
     * applyStyle defaults the source to 1.0. onDraw passes the resolved value to the background
     * fill and frame calls.
     */
    public float              cornerRadiusSrc;

    // 选中状态下使用的图标和文字
    public String             selectedIconUrl;
    public String             selectedRIconUrl;
    public String             selectedRIconText;
    public String             selectedTitle;
    public String             selectedSideText;
    /**
     * Only card rows (lineType 9) read this in onDraw. A selected card swaps in the selected
     * colour, title, side text, icons and background image.
     */
    public boolean            selected;

    /** side text vertical alignment, 0-top, 50-center, 100-bottom */
    int                       titleAlign;
    /**
     * Alignment fields are resolved once in attachToParent. In layoutContents, 0 puts an item at
     * the top, 50 centres it, and any other value puts it at the bottom.
     */
    int                       titleAlignSrc;
    int                       iconAlign;
    int                       iconAlignSrc;
    int                       rIconAlign;
    int                       rIconAlignSrc;
    public int                titleColor;
    public int                titleColorSrc;
    public int                subtitleColor;
    public int                subtitleColorSrc;
    public int                sideTextColor;
    public int                sideTextColorSrc;
    /**
     * Font sizes come from applyStyle; onLayout passes them through styleSheet to build titleFont,
     * subtitleFont and sideTextFont.
     */
    int                       titleFontSize;
    int                       subtitleFontSize;
    int                       sideTextFontSize;
    int                       iconWidth;
    /**
     * The icon size sources are read by applyStyle against a reference point and resolved by
     * onLayout against the row width. A result of zero or less means the image's own size is used
     * on that axis.
     */
    int                       iconWidthSrc;
    int                       iconHeight;
    int                       iconHeightSrc;
    int                       rIconWidth;
    int                       rIconWidthSrc;
    int                       rIconHeight;
    int                       rIconHeightSrc;

    /**
     * The checkbox colours, size and margin come from a separate checkbox style node in
     * applyStyle. checkboxSize is also the inset between the drawn frame and the checkbox image.
     */
    private int               checkboxNormalColor;
    private int               checkboxSelectedColor;
    private int               checkboxSize;
    private int               checkboxMargin;
    /**
     * Image names split out of the checkbox node's image list by parseImageList, one per state:
     * normal, selected, normal disabled and selected disabled.
     */
    private String            checkboxNormalFile;
    private String            checkboxSelectedFile;
    private String            checkboxNormalDisFile;
    private String            checkboxSelectedDisFile;

    /** 
     * 0：oneline； 1：twoline； 5：multiline； 9：card
     */
    public int                lineType;
    // 内边距
    public Margins            padding;
    /**
     * Trimmed text from attachToParent, drawn right-aligned on the row's right side.
     */
    public String             sideText;
    // 图标点击链接
    public String             iconClickUrl;
    // 右图标点击链接
    public String             rIconClickUrl;
    public Point3             primaryPoint;
    public Point3             secondaryPoint;
    // alternative icon url, if the icon url is not loadable
    public String             iconFallbackUrl;
    // alternative right icon url, if the right icon url is not loadable
    public String             rIconFallbackUrl;

    // 下载的图片是否记录到图片缓存中
    public boolean            remoteImagesEnabled = false;
    /**
     * Set by onCanvasUpdate from where the touch landed, and read by onClickReleased to decide
     * which link, if any, to open.
     */
    ClickMode2                clickState = ClickMode2.NOCLICK;

    /**
     * Bounds are written by layoutContents, zeroed by onCleanup and copied and offset in onDraw.
     * Touch handlers test them directly for hit testing.
     */
    public Rect2              iconBounds;
    public Rect2              rIconBounds;
    public Rect2              titleBounds;
    public Rect2              subtitleBounds;
    public Rect2              sideTextBounds;
    public Rect2              checkboxBounds;

    /**
     * Title and the other strings start empty so the length checks in layout and drawing do not
     * meet null before attachToParent runs.
     */
    public String             title;
    public String             subtitle;
    // 列表跳转链接
    public String             linkUrl;
    public String             description;
    public String             iconUrl;
    public String             rIconUrl;
    // 按下时显示的图标
    public String             iconPressedUrl;
    public String             rIconPressedUrl;
    // 显示在右图标上的文字
    public String             rIconText;
    // true if the icon is not a remote url
    public boolean            iconIsLocal;
    public boolean            rIconIsLocal;
    // 标题和副标题之间的间距
    public int                lineSpacing;
    // 图标与文字之间的间距
    public int                itemGap;
    public int                cardRadius;
    public int                radius;
    public int                radiusSrc;
    public boolean            showIconPressed;
    public boolean            showRIconPressed;
    /**
     * Once set, onDraw does not call loadImage again for that icon.
     */
    public boolean            rIconRequested;
    public boolean            iconRequested;
    /**
     * Set by onData when a response carries no bytes. Non-card rows then draw a disabled area
     * instead of a placeholder.
     */
    public boolean            iconLoadFailed;
    public boolean            rIconLoadFailed;
    /** checkbox position, 6-none, 7-left, 8-right */
    public int                checkboxPosition;
    /** subtitle mode, 7-multiple lines, 8-single line */
    private int               subtitleMode;

    /**
     * Each state holds the drawable that applyStyle loaded for one checkbox state. A null drawable
     * leaves only the drawn frame.
     */
    private IconState         checkboxNormalState;
    private IconState         checkboxSelectedState;
    private IconState         checkboxNormalDisState;
    private IconState         checkboxSelectedDisState;

    // 边框的宽度（卡片模式）
    public int                borderLeft;
    public int                borderLeftSrc;
    public int                borderRight;
    public int                borderRightSrc;
    public int                borderTop;
    public int                borderTopSrc;
    public int                borderBottom;
    public int                borderBottomSrc;

    /**
     * @param parent
     */
    public LineItemView(HtmlElement parent) {
        super(parent);
        // Bounds objects are created here once. layoutContents and onCleanup write into them
        // rather than replacing them, apart from subtitleBounds in single-line layouts.
        flags |= 1;
        iconBounds = new Rect2();
        rIconBounds = new Rect2();
        titleBounds = new Rect2();
        subtitleBounds = new Rect2();
        sideTextBounds = new Rect2();
        checkboxBounds = new Rect2();
        title = "";
        subtitle = "";
        linkUrl = "";
        description = "";
        iconUrl = "";
        rIconUrl = "";
        iconPressedUrl = "";
        rIconPressedUrl = "";
        backgroundImage = "";
        pressedBackgroundImage = "";
        rIconText = "";
        iconIsLocal = true;
        rIconIsLocal = true;
        padding = new Margins();
        // Both gaps are in density-scaled pixels via AppUtils.dp. onLayout resets lineSpacing
        // again by lineType.
        lineSpacing = AppUtils.dp(4);
        itemGap = AppUtils.dp(8);
        cardRadius = 0;
        radius = 0;
        radiusSrc = 0;
        showIconPressed = false;
        showRIconPressed = false;
        rIconRequested = false;
        iconRequested = false;
        iconLoadFailed = false;
        rIconLoadFailed = false;
        // Checkbox starts absent (6) and the subtitle single-line (8). attachToParent switches the
        // checkbox on when its attribute is present.
        checkboxPosition = 6;
        subtitleMode = 8;

        checkboxNormalState = new IconState();
        checkboxSelectedState = new IconState();
        checkboxNormalDisState = new IconState();
        checkboxSelectedDisState = new IconState();

        selectedTitle = "";
        selected = false;
        borderLeft = 0;
        borderLeftSrc = 0;
        borderRight = 0;
        borderRightSrc = 0;
        borderTop = 0;
        borderTopSrc = 0;
        borderBottom = 0;
        borderBottomSrc = 0;

        // Reads disabled, hidden and scrolling from the attributes so they hold before the first
        // layout.
        initFlags();
    }

    /**
     * 
     * @param checkbox: comma separated checkbox images
     */
    private void parseImageList(String checkbox) {
        // Empty or null input leaves all four names unchanged. A list with a comma after its first
        // character is split, and parts fill normal, selected, normal-disabled and
        // selected-disabled in order. Example: "n.png,s.png,d.png" sets three names and leaves the
        // selected-disabled name as it was. More than four parts set nothing. String.split drops
        // trailing empty parts, so "n.png,s.png," counts as two.
        if (checkbox != null && checkbox.length() > 0) {
            if (checkbox.indexOf(",") > 0) {
                String[] parts = checkbox.split(",");

                switch (parts.length) {
                case 1 :
                    checkboxNormalFile = parts[0];
                    break;
                case 2 :
                    checkboxNormalFile = parts[0];
                    checkboxSelectedFile = parts[1];
                    break;
                case 3 :
                    checkboxNormalFile = parts[0];
                    checkboxSelectedFile = parts[1];
                    checkboxNormalDisFile = parts[2];
                    break;
                case 4 :
                    checkboxNormalFile = parts[0];
                    checkboxSelectedFile = parts[1];
                    checkboxNormalDisFile = parts[2];
                    checkboxSelectedDisFile = parts[3];
                    break;
                default :
                    break;
                }
            } else {
                // With no comma after the first character, the whole string names the normal
                // image.
                checkboxNormalFile = checkbox;
            }
        }
    }

    /**
     * Computes the bounds of icons, texts and checkbox inside the item.
     * 
     * @param painter
     */
    private void layoutContents(Painter painter, Rect2 data) {
        // Icon widths are capped at half the row. Example: a 300 wide row and iconWidth 200 gives
        // 150. The field itself is changed, and onLayout resolves it again from its source next
        // time.
        if (iconWidth > data.width / 2) {
            iconWidth = data.width / 2;
        }

        if (rIconWidth > data.width / 2) {
            rIconWidth = data.width / 2;
        }

        // availableSpace starts as the whole row and loses the width of the checkbox, icons and
        // side text in turn. Title and subtitle get whatever remains.
        Rect2 availableSpace = new Rect2(data);

        availableSpace.width = availableSpace.width - padding.left - padding.right - topDividerWidth;

        // A shown checkbox costs its width plus one itemGap. On the left it sits inside the
        // padding and divider bar; on the right it sits against the right padding.
        if (checkboxPosition != 6) {
            availableSpace.width -= checkboxBounds.width + itemGap;

            // 设置checkbox显示位置
            if (checkboxPosition == 7) {
                checkboxBounds.x = padding.left + topDividerWidth;
            } else if (checkboxPosition == 8) {
                checkboxBounds.x = data.width - checkboxBounds.width - padding.right;
            }

            // 在垂直方向居中显示
            checkboxBounds.y = Math.max((data.height - checkboxBounds.height - padding.bottom - padding.top) / 2, 0) + padding.top;
        }

        SystemImageCache imageCache = SystemImageCache.getInstance();

        Drawable iconImg;

        // A remote icon is not looked up by its own URL. Until onData makes it local, only the
        // fallback image can supply its size.
        if (iconIsLocal) {
            iconImg = imageCache.getCustomImage2(iconUrl, HtmlPage.getGlobalCounter());
        } else {
            iconImg = null;
        }

        if (iconImg == null) {
            iconImg = imageCache.getCustomImage2(iconFallbackUrl, HtmlPage.getGlobalCounter());
        }

        // Space is reserved whenever a left icon URL is set, even before its image exists. A
        // missing image counts as a 30dp square.
        if (iconUrl != null && iconUrl.length() > 0) {
            int w = AppUtils.dp(30);
            int h = AppUtils.dp(30);

            if (iconImg != null) {
                w = iconImg.getIntrinsicWidth();
                h = iconImg.getIntrinsicHeight();
            }

            // Width set alone derives the height from the image's w and h. Height set alone
            // derives the width and caps it at half the row. Both set use both as given. Neither
            // set uses the image size, capped at half the row with the height rescaled.
            if (iconWidth > 0 && iconHeight <= 0) {
                iconBounds.width = iconWidth;
                iconBounds.height = AppUtils.scaleHeight(w, h, iconBounds.width);
            } else if (iconHeight > 0 && iconWidth <= 0) {
                iconBounds.height = iconHeight;
                iconBounds.width = AppUtils.widthForHeight(w, h, iconBounds.height);

                if (iconBounds.width > data.width / 2) {
                    iconBounds.width = data.width / 2;
                    iconBounds.height = AppUtils.scaleHeight(w, h, iconBounds.width);
                }
            } else if (iconHeight > 0 && iconWidth > 0) {
                iconBounds.width = iconWidth;
                iconBounds.height = iconHeight;
            } else {
                iconBounds.width = w;
                iconBounds.height = h;

                if (iconBounds.width > data.width / 2) {
                    iconBounds.width = data.width / 2;
                    iconBounds.height = AppUtils.scaleHeight(w, h, iconBounds.width);
                }
            }

            // A left checkbox pushes the icon to its right by one itemGap. Otherwise the icon
            // starts inside the left padding and divider bar.
            if (checkboxPosition == 7) {
                iconBounds.x = checkboxBounds.x + checkboxBounds.width + itemGap;
            } else {
                iconBounds.x = padding.left + topDividerWidth;
            }

            if (iconAlign == 0) {
                iconBounds.y = padding.top;
            } else if (iconAlign == 50) {
                iconBounds.y = Math.max((data.height - iconBounds.height - padding.bottom - padding.top) / 2, 0) + padding.top;
            } else {
                iconBounds.y = data.height - iconBounds.height - padding.bottom - bottomDividerHeight;

                if (iconBounds.y < padding.top) {
                    iconBounds.y = padding.top;
                }
            }

            // The icon costs its width plus one itemGap from the text area.
            availableSpace.width -= iconBounds.width;
            availableSpace.width -= itemGap;
        }

        Drawable rIconImg;

        if (rIconIsLocal) {
            rIconImg = imageCache.getCustomImage2(rIconUrl, HtmlPage.getGlobalCounter());
        } else {
            rIconImg = null;
        }

        if (rIconImg == null) {
            rIconImg = imageCache.getCustomImage2(rIconFallbackUrl, HtmlPage.getGlobalCounter());
        }

        // Unlike the left icon, the right icon takes space only when an image is found or its URL
        // is remote. A remote icon still waiting for onData gets the 30dp default slot.
        if (rIconImg != null || !rIconIsLocal) {
            int w = AppUtils.dp(30);
            int h = AppUtils.dp(30);

            if (rIconImg != null) {
                w = rIconImg.getIntrinsicWidth();
                h = rIconImg.getIntrinsicHeight();
            }

            if (rIconWidth > 0 && rIconHeight <= 0) {
                rIconBounds.width = rIconWidth;
                rIconBounds.height = AppUtils.scaleHeight(w, h, rIconBounds.width);
            } else if (rIconHeight > 0 && rIconWidth <= 0) {
                rIconBounds.height = rIconHeight;
                rIconBounds.width = AppUtils.widthForHeight(w, h, rIconBounds.height);

                if (rIconBounds.width > data.width / 2) {
                    rIconBounds.width = data.width / 2;
                    rIconBounds.height = AppUtils.scaleHeight(w, h, rIconBounds.width);
                }
            } else if (rIconHeight > 0 && rIconWidth > 0) {
                rIconBounds.width = rIconWidth;
                rIconBounds.height = rIconHeight;
            } else {
                rIconBounds.width = w;
                rIconBounds.height = h;

                if (rIconBounds.width > data.width / 2) {
                    rIconBounds.width = data.width / 2;
                    rIconBounds.height = AppUtils.scaleHeight(w, h, rIconBounds.width);
                }
            }

            // A right checkbox moves the right icon to its left, one itemGap away. Otherwise the
            // icon sits against the right padding.
            if (checkboxPosition == 8) {
                rIconBounds.x = checkboxBounds.x - itemGap - rIconBounds.width;
            } else {
                rIconBounds.x = data.width - rIconBounds.width - padding.right;
            }

            if (rIconAlign == 0) {
                rIconBounds.y = padding.top;
            } else if (rIconAlign == 50) {
                rIconBounds.y = Math.max((data.height - rIconBounds.height - padding.bottom - padding.top) / 2, 0) + padding.top;
            } else {
                rIconBounds.y = data.height - rIconBounds.height - padding.bottom - bottomDividerHeight;

                if (rIconBounds.y < padding.top) {
                    rIconBounds.y = padding.top;
                }
            }

            availableSpace.width -= rIconBounds.width;
            availableSpace.width -= itemGap;
        }

        // Text starts after the left icon, else after a left checkbox, else inside the left
        // padding and divider bar.
        if (iconUrl != null && iconUrl.length() > 0) {
            availableSpace.x = iconBounds.x + iconBounds.width + itemGap;
        } else if (checkboxPosition == 7) {
            availableSpace.x = checkboxBounds.x + checkboxBounds.width + itemGap;
        } else {
            availableSpace.x = padding.left + topDividerWidth;
        }

        // sideText and selectedSideText are dereferenced without a null check. attachToParent
        // always assigns them trimmed strings, so it must run before layout.
        if (sideText.length() > 0 || selectedSideText.length() > 0) {
            // Side text is sized to the wider of the normal and selected strings, so switching
            // selection does not move it. It is capped at the remaining width and right-aligned in
            // it. Example: space x 60, width 200, text 50 gives x 210, and 200 - 8dp - 50 remains
            // for the title.
            int textWidth = painter.measureText(sideTextFont, sideText);

            if (selectedSideText.length() > 0) {
                int selectedWidth = painter.measureText(sideTextFont, selectedSideText);

                if (selectedWidth > textWidth) {
                    textWidth = selectedWidth;
                }
            }

            if (textWidth >= availableSpace.width) {
                textWidth = availableSpace.width;
            }

            sideTextBounds.x = availableSpace.x + availableSpace.width - textWidth;
            availableSpace.width -= AppUtils.dp(8) + textWidth;

            sideTextBounds.width = textWidth;
            sideTextBounds.height = AppUtils.getTextHeight(sideTextFont);
        }

        // From here on availableSpace is the padded vertical area. Its y is data.y plus the top
        // padding.
        availableSpace.height = availableSpace.height - padding.top - padding.bottom;
        availableSpace.y += padding.top;

        // The title box takes the remaining text width, and its height is measured with wrapping
        // to that width. A card row without a title is measured with selectedTitle instead. With
        // neither, the box is empty.
        titleBounds.copyFrom(availableSpace);

        if (title != null && title.length() > 0) {
            titleBounds.height = painter.measureText(titleFont, title, availableSpace.width, 0, null);
        } else if (lineType == 9 && selectedTitle != null && selectedTitle.length() > 0) {
            titleBounds.height = painter.measureText(titleFont, selectedTitle, availableSpace.width, 0, null);
        } else {
            titleBounds.height = 0;
            titleBounds.width = 0;
        }

        subtitleBounds.copyFrom(availableSpace);

        // A single-line subtitle always reserves one line height, even when the subtitle is empty.
        // A multi-line subtitle is measured wrapped to the text width.
        if (subtitleMode == 8) {
            subtitleBounds.height = AppUtils.getTextHeight(subtitleFont);
        } else {
            subtitleBounds.height = painter.measureText(subtitleFont, subtitle, availableSpace.width, 0, null);
        }

        // Title, spacing and subtitle are centred as one block. Example: padded height 40, title
        // 20, subtitle 16, spacing 4 gives total 40, so the title starts at availableSpace.y and
        // the subtitle 24 below it.
        int totalHeight = titleBounds.height + subtitleBounds.height + lineSpacing;
        titleBounds.y = Math.max((availableSpace.height - totalHeight) / 2, 0) + availableSpace.y;
        subtitleBounds.y = titleBounds.y + titleBounds.height + lineSpacing;

        // 单行模式
        if (lineType == 0 || lineType == 5 || lineType == 9) {
            subtitleBounds = new Rect2(0, 0, 0, 0);
            titleBounds.y = data.y + padding.top;
            if (title != null && title.length() > 0) {
                titleBounds.y += Math.max((data.height - padding.top - padding.bottom - titleBounds.height) / 2, 0);
            } else if (lineType == 9 && selectedTitle != null && selectedTitle.length() > 0) {
                titleBounds.y += Math.max((data.height - padding.top - padding.bottom - titleBounds.height) / 2, 0);
            }
        }

        // With no subtitle box, side text aligns with the title: titleAlign 0 centres it on the
        // title's first line; 50 centres it in the row if the title wraps; other values use the
        // title's last line if it wraps. With no title it is centred in the row.
        if (sideText != null && sideText.length() > 0 || selectedSideText.length() > 0) {
            if (subtitleBounds.height <= 0) {
                boolean multiLineTitle = false;

                if (titleBounds.height > AppUtils.getTextHeight(titleFont)) {
                    multiLineTitle = true;
                }

                if (title != null && title.length() > 0) {
                    if (titleAlign == 0) {
                        sideTextBounds.y = titleBounds.y + AppUtils.getTextHeight(titleFont) / 2 - AppUtils.getTextHeight(sideTextFont) / 2;
                    } else if (titleAlign == 50) {
                        if (multiLineTitle) {
                            sideTextBounds.y = Math.max((data.height - sideTextBounds.height - padding.bottom - padding.top) / 2, 0) + padding.top;
                        } else {
                            sideTextBounds.y = titleBounds.y + AppUtils.getTextHeight(titleFont) / 2 - AppUtils.getTextHeight(sideTextFont) / 2;
                        }
                    } else {
                        if (multiLineTitle) {
                            sideTextBounds.y = titleBounds.y + titleBounds.height - AppUtils.getTextHeight(titleFont) / 2 - AppUtils.getTextHeight(sideTextFont) / 2;
                        } else {
                            sideTextBounds.y = titleBounds.y + AppUtils.getTextHeight(titleFont) / 2 - AppUtils.getTextHeight(sideTextFont) / 2;
                        }
                    }
                } else {
                    sideTextBounds.y = Math.max((data.height - sideTextBounds.height - padding.bottom - padding.top) / 2, 0) + padding.top;
                }
            } else {
                if (titleAlign == 0) {
                    sideTextBounds.y = titleBounds.y + AppUtils.getTextHeight(titleFont) / 2 - AppUtils.getTextHeight(sideTextFont) / 2;
                } else if (titleAlign == 50) {
                    sideTextBounds.y = Math.max((data.height - sideTextBounds.height - padding.bottom - padding.top) / 2, 0) + padding.top;
                } else {
                    if (subtitleMode == 7) {
                        sideTextBounds.y = subtitleBounds.y + subtitleBounds.height - AppUtils.getTextHeight(subtitleFont) / 2 - AppUtils.getTextHeight(sideTextFont) / 2;
                    } else {
                        sideTextBounds.y = subtitleBounds.y + AppUtils.getTextHeight(subtitleFont) / 2 - AppUtils.getTextHeight(sideTextFont) / 2;
                    }
                }
            }
        }

        // Reset on every layout. It becomes non-zero only when the side text line is taller than
        // the title or subtitle line it is aligned to.
        contentOffset2 = 0;
        if (sideText != null && sideText.length() > 0 || selectedSideText.length() > 0) {
            if (titleAlign == 100 && AppUtils.getTextHeight(subtitleFont) < AppUtils.getTextHeight(sideTextFont)) {
                contentOffset2 = (AppUtils.getTextHeight(sideTextFont) - AppUtils.getTextHeight(subtitleFont)) / 2;
            } else if (titleAlign == 0 && AppUtils.getTextHeight(titleFont) < AppUtils.getTextHeight(sideTextFont)) {
                contentOffset2 = (AppUtils.getTextHeight(sideTextFont) - AppUtils.getTextHeight(titleFont)) / 2;
            }
        }
    }

    /**
     * Loads a remote icon.
     * 
     * @param url
     *            : icon url
     * @param isLeftUrl
     *            : left icon or right icon
     * @param msgname
     */
    private void loadImage(String url, boolean isLeftUrl, String msgname) {
        // A remote URL has three routes. If it is already in the cache directory and remote images
        // are enabled, the cached file is used and no request is sent. A directurl: URL gets a
        // plain GET for the rest of the string. Anything else becomes a WindowMessage posted to
        // the handler, and the answer arrives in onData under msgname.
        if (FileUtil.isCached(url, BaseEvent.imageCacheRoot) && remoteImagesEnabled) {
            String name = AppUtils.md5(FileUtil.getFileName(url));

            if (isLeftUrl) {
                iconUrl = BaseEvent.imageCacheRoot + name;
                iconIsLocal = true;
            } else {
                rIconUrl = BaseEvent.imageCacheRoot + name;
                rIconIsLocal = true;
            }
        } else if (url.startsWith("directurl:")) {
            // The view is registered as a listener before the request is sent, so that the
            // response can reach onData.
            ListenerRegistry.getInstance().register(this);
            // The prefix "directurl:" is exactly 10 characters, so substring(10) leaves the
            // address to fetch.
            String directUrl = url.substring(10);
            ConnectManager3.instance.sendGetRequest(directUrl, this, msgname, getDocument());
        } else {
            HtmlPage doc = getDocument();
            WindowMessage req = new WindowMessage(doc.appId, 6);
            req.modal = false;
            req.closed = true;
            req.visible = false;
            req.htmlDoc = doc;
            req.label = req.htmlDoc.sessionId;
            req.viewHolder = this;
            req.flag = true;
            req.style = 0;
            // The request parameters travel in req.size. Push identifier, channel id and charset
            // are added only when the page has non-empty values for them.
            req.size.put("url", url);
            req.size.put("appid", req.htmlDoc.appId);
            if (req.htmlDoc != null && req.htmlDoc.pushIdentifier.length() > 0) {
                req.size.put("pushidentifier", req.htmlDoc.pushIdentifier);
            }
            if (req.htmlDoc != null && req.htmlDoc.channelId.length() > 0) {
                req.size.put("channelid", req.htmlDoc.channelId);
            }
            if (doc.charset.length() > 0) {
                req.size.put("charset", doc.charset);
            }

            // The cookie carries msgname ("icon" or "rIcon"). onData uses it to tell which
            // icon the bytes belong to.
            req.cookie = msgname;

            ListenerRegistry.getInstance().register(this);
            // The send runs later from AppUtils.handler's queue through SendTaskRunnable, not
            // inside this draw call.
            AppUtils.handler.post(new SendTaskRunnable(this, req));
        }
    }

    public String getSelectedRIconUrl() {
        // Returns the raw attribute value. loadAttributes4 resolves it with resolveUrl before
        // storing it in selectedRIconUrl.
        return getAttrs().getString(723, "");
    }

    public String loadSelectedRIconText() {
        selectedRIconText = getAttrs().getString(724, "");
        return selectedRIconText;
    }

    /**
     * Method requestRedraw.
     * 
     */
    public void requestRedraw() {
        // Clearing visible makes the next onDraw resolve styles again and rerun layoutContents.
        // onCleanup zeroes the old bounds first, and the ViewState asks for both relayout and
        // repaint.
        visible = false;
        onCleanup();

        ViewState needPaint = new ViewState();
        needPaint.relayout = true;
        needPaint.repaint = true;
        handleViewState(needPaint);
    }

    // ===========================View================================//

    @Override
    public int resolveIntValue(int type, Context context) {
        // Type 0 returns the width and type 1 the height that onLayout last stored. Any other type
        // gives 0.
        int value;
        switch (type) {
        case 0:
            value = leftOffset;
            break;
        case 1:
            value = fixedHeight;
            break;
        default:
            value = 0;
            break;
        }

        return value;
    }

    /**
     * Measures the row for width x: it resolves sizes and fonts, lays out against a 48dp reference
     * height and stores fixedHeight and leftOffset for resolveIntValue.
     */
    @Override
    public void onLayout(int x, int y, int w, int h, Context context) {
        // The checkbox is a 32dp square when shown and empty otherwise. layoutContents needs this
        // size before it places anything.
        if (checkboxPosition == 6) {
            checkboxBounds.width = 0;
            checkboxBounds.height = 0;
        } else {
            checkboxBounds.width = AppUtils.dp(32);
            checkboxBounds.height = checkboxBounds.width;
        }

        // Icon sizes are resolved from their sources against the layout width on each measure.
        // This also undoes any half-width clamp from the last layout.
        iconWidth = styleSheet.getIconWidth(iconWidthSrc, x);
        iconHeight = styleSheet.getIconHeight(iconHeightSrc, x);
        rIconWidth = styleSheet.getRIconWidth(rIconWidthSrc, x);
        rIconHeight = styleSheet.getRIconHeight(rIconHeightSrc, x);

        // 只有两行模式保留标题和副标题之间的间距
        if (lineType != 1 && lineType != 3) {
            lineSpacing = 0;
        } else {
            lineSpacing = AppUtils.dp(4);
        }

        boolean isFormMode = isFormMode();

        titleFont = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle()
                | styleSheet.getFontWeight(8), styleSheet.getTitleFontSize(titleFontSize, isFormMode));
        subtitleFont = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle()
                | styleSheet.getFontWeight(8), styleSheet.getSubtitleFontSize(subtitleFontSize, isFormMode));
        sideTextFont = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle()
                | styleSheet.getFontWeight(8), styleSheet.getSideTextFontSize(sideTextFontSize, isFormMode));

        int fontSz = ThemeManager.instance.getFontIndex(16);
        labelFont = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle()
                | styleSheet.getFontWeight(8), styleSheet.getLabelFontSize(fontSz, isFormMode));

        // The layout below uses a reference rectangle, so visible is cleared to make the first
        // onDraw lay out again against the real row rectangle.
        visible = false;

        layoutContents(GaeaMain.getDrawer(), new Rect2(0, 0, x, AppUtils.dp(48)));

        // Row height is the tallest of the two icons and the text block, plus padding, with a
        // floor of 48dp plus the bottom divider. Example: icons 40, text 20 + 16 + 4 + 0 = 40,
        // padding 8 and 8 gives 56 against a floor of 49, so 56.
        int totalHeight = titleBounds.height + subtitleBounds.height + lineSpacing + contentOffset2;
        fixedHeight = Math.max(Math.max(Math.max(iconBounds.height, rIconBounds.height), totalHeight)
                + padding.top + padding.bottom, AppUtils.dp(48) + bottomDividerHeight);

        // The width reported through resolveIntValue type 0 is the app's default width, not the x
        // passed in.
        leftOffset = AppUtils.getDefaultWidth();
    }

    /**
     * Draws an icon and the text shown on it.
     * 
     * @param painter
     * @param image
     * @param layout
     * @param text
     * @param altText
     */
    public void drawIconLabel(Painter painter, Drawable image, Rect2 layout,
            String text, String altText) {
        // Without an image nothing is drawn, not even the label. The label is text if non-empty,
        // else altText.
        if (image != null) {
            painter.drawDrawable(image, painter.getCanvas(), layout, this);

            String label;
            if (text != null && text.length() > 0) {
                label = text;
            } else {
                label = altText;
            }

            if (label != null && label.length() > 0) {
                int offset = AppUtils.dp(4);

                // The label is centred in the icon box grown by 4dp on each side. Disabled rows
                // draw it in silver.
                Rect2 viewBox = new Rect2(layout);
                viewBox.inflate(offset);

                if (disabled) {
                    painter.drawText(label, ThemeManager.colorSilver, viewBox, 50, 50, labelFont, -1);
                } else {
                    painter.drawText(label, textColor2, viewBox, 50, 50, labelFont, -1);
                }
            }
        }
    }

    /**
     * Draws the item.
     * 
     * @param painter
     */
    @Override
    public void onDraw(Painter painter, Rect2 rawData, Context context, SettingsHolder settings) {
        // menuOffset keeps the last drawn rectangle. onCanvasUpdate uses its size as the click
        // area of the whole row.
        menuOffset.copyFrom(rawData);

        // Runs on the first draw after visible was cleared. It requests each remote icon once,
        // resolves colours, images, radius and borders through styleSheet, and lays out against
        // the row rectangle moved to the origin.
        if (!visible) {
            if (!iconRequested && !iconIsLocal) {
                loadImage(iconUrl, true, "icon");
                iconRequested = true;
            }

            if (!rIconRequested && !rIconIsLocal) {
                loadImage(rIconUrl, false, "rIcon");
                rIconRequested = true;
            }

            backgroundColor = styleSheet.getBackgroundColor(backgroundColorSrc, true);

            // Card rows without their own pressed colour reuse the resolved background colour as
            // the source.
            if (lineType == 9 && pressedColorSrc == 0) {
                pressedColorSrc = backgroundColor;
            }

            pressedColor = styleSheet.getPressedColor(pressedColorSrc, true);

            radius = styleSheet.getRadius(radiusSrc);

            // lineType 3 paints no background colour. Card rows derive cardRadius from the
            // resolved radius; other rows keep cardRadius as it is.
            if (lineType == 3) {
                backgroundColor = 0;
            } else if (lineType == 9) {
                cardRadius = styleSheet.getRadius(radius);
            }

            cornerRadius = styleSheet.getCornerRadius(cornerRadiusSrc);
            fillColor = styleSheet.getFillColor(fillColorSrc, true);
            dividerColor = styleSheet.getDividerColor(dividerColorSrc, true);
            strokeColor = styleSheet.getStrokeColor(strokeColorSrc, false);
            titleColor = styleSheet.getTitleColor(titleColorSrc, false);
            subtitleColor = styleSheet.getSubtitleColor(subtitleColorSrc, false);
            sideTextColor = styleSheet.getSideTextColor(sideTextColorSrc, false);
            textColor2 = styleSheet.getTextColor(textColorSrc, false);

            backgroundImage = styleSheet.getBackgroundImage(backgroundImageSrc);
            backgroundImage = resolveUrl(backgroundImage);

            pressedBackgroundImage = styleSheet.getPressedBackgroundImage();
            pressedBackgroundImage = resolveUrl(pressedBackgroundImage);

            selectedBackgroundImage = styleSheet.getSelectedBackgroundImage();
            selectedBackgroundImage = resolveUrl(selectedBackgroundImage);

            if (selectedBackgroundImage.length() <= 0) {
                selectedBackgroundImage = backgroundImage;
            }

            borderLeft = styleSheet.getBorderLeftWidth(borderLeftSrc);
            borderRight = styleSheet.getBorderRightWidth(borderRightSrc);
            borderTop = styleSheet.getBorderTopWidth(borderTopSrc);
            borderBottom = styleSheet.getBorderBottomWidth(borderBottomSrc);

            // Layout runs at origin 0,0 because the bounds are stored relative to the row. The
            // on-screen offset is added below for each draw.
            Rect2 layout = new Rect2(rawData);
            layout.x = 0;
            layout.y = 0;
            layoutContents(painter, layout);
            visible = true;
        }

        // Disabled or hidden rows, unless scrolling, get inactive and silver colours. These
        // overwrite the resolved fields, which stay overwritten until the next re-resolve after
        // visible is cleared.
        if (!scrolling && (disabled || hidden)) {
            backgroundColor = ThemeManager.colorInactive;
            titleColor = ThemeManager.colorSilver;
            sideTextColor = ThemeManager.colorSilver;
            subtitleColor = ThemeManager.colorSilver;
            textColor2 = ThemeManager.colorSilver;
        }

        SystemImageCache imageCache = SystemImageCache.getInstance();

        // While needsRefresh() is true, the row gets the fill colour and the pressed background
        // image. Otherwise it gets its normal or selected background colour and image.
        if (needsRefresh()) {
            if (fillColor != 0) {
                // 画背景
                if (lineType == 9) {
                    painter.drawRect(rawData, fillColor, cardRadius,
                            bottomDividerHeight, cornerRadius, Paint.Style.FILL);
                } else {
                    painter.drawRect(rawData, fillColor, cardRadius,
                            bottomDividerHeight, cornerRadius, Paint.Style.FILL);
                }
            } else if (bottomDividerHeight > 0 && lineType == 9) {
                painter.drawRect(rawData, strokeColor, cardRadius,
                        bottomDividerHeight, Paint.Style.STROKE);
            }

            Drawable image = imageCache.getCustomImage2(pressedBackgroundImage, HtmlPage.getGlobalCounter());

            if (image == null) {
                image = imageCache.getCustomImage2(pressedBackgroundImageSrc, HtmlPage.getGlobalCounter());
            }

            if (image != null) {
                painter.drawDrawableRounded(image, painter.getCanvas(), rawData, cardRadius);
            }
        } else {
            // 画背景
            if (lineType == 9 && selected && pressedColor != 0) {
                painter.drawFrame(rawData, pressedColor, strokeColor, cardRadius,
                        bottomDividerHeight, false, cornerRadius);
            } else if (backgroundColor != 0) {
                if (lineType == 9) {
                    painter.drawFrame(rawData, backgroundColor,
                            strokeColor, cardRadius, bottomDividerHeight, false,
                            cornerRadius);
                } else {
                    painter.drawRect(rawData, backgroundColor, cardRadius,
                            bottomDividerHeight, cornerRadius, Paint.Style.FILL);
                }
            } else if (bottomDividerHeight > 0 && lineType == 9) {
                painter.drawRect(rawData, strokeColor, cardRadius,
                        bottomDividerHeight, Paint.Style.STROKE);
            }

            // A selected card uses the selected background image, which onDraw already defaulted
            // to the normal one. Other rows use the normal background image if one is set.
            if (lineType == 9 && selected && selectedBackgroundImage != null && selectedBackgroundImage.length() > 0) {
                Drawable image = imageCache.getCustomImage2(selectedBackgroundImage, HtmlPage.getGlobalCounter());

                if (image != null) {
                    painter.drawDrawableRounded(image, painter.getCanvas(), rawData, cardRadius);
                }
            } else if (backgroundImage != null && backgroundImage.length() > 0) {
                Drawable image = imageCache.getCustomImage2(backgroundImage, HtmlPage.getGlobalCounter());

                if (image != null) {
                    painter.drawDrawableRounded(image, painter.getCanvas(), rawData, cardRadius);
                }
            }
        }
        // ==================边线===========================
        if (topDividerWidth > 0) {
            Rect2 leftRect = new Rect2(rawData);
            leftRect.width = topDividerWidth;

            painter.drawRect(leftRect, dividerColor, 0, -1.0, Paint.Style.FILL);
        }

        // Card rows skip this strip because their frame already receives bottomDividerHeight.
        if (lineType != 9 && bottomDividerHeight > 0) {
            Rect2 bottomRect = new Rect2(rawData);
            bottomRect.height = bottomDividerHeight;
            bottomRect.y = rawData.y + rawData.height - bottomRect.height;
            painter.drawRect(bottomRect, strokeColor, 0, -1.0, Paint.Style.FILL);
        }
        // =============标签===========================
        Rect2 bsIcon = new Rect2(iconBounds);
        Rect2 bsRIcon = new Rect2(rIconBounds);
        Rect2 bsTitle = new Rect2(titleBounds);
        Rect2 bsSubtitle = new Rect2(subtitleBounds);
        Rect2 bsSideText = new Rect2(sideTextBounds);
        Rect2 bsCheckbox = new Rect2(checkboxBounds);

        bsIcon.x += rawData.x;
        bsIcon.y += rawData.y;

        bsRIcon.x += rawData.x;
        bsRIcon.y += rawData.y;

        bsTitle.x += rawData.x;
        bsTitle.y += rawData.y;

        bsSubtitle.x += rawData.x;
        bsSubtitle.y += rawData.y;

        bsSideText.x += rawData.x;
        bsSideText.y += rawData.y;

        bsCheckbox.x += rawData.x;
        bsCheckbox.y += rawData.y;

        // A selected card shows selectedTitle in place of the title. Title and subtitle are
        // left-aligned and vertically centred in their boxes.
        if (lineType == 9 && selected && selectedTitle != null
                && selectedTitle.length() > 0) {
            painter.drawText(selectedTitle, titleColor, bsTitle, 0, 50, titleFont, -1);
        } else if (title != null && title.length() > 0) {
            painter.drawText(title, titleColor, bsTitle, 0, 50, titleFont, -1, null);
        }

        if (subtitle != null && subtitle.length() > 0) {
            if (subtitleMode == 8) {
                painter.drawText(subtitle, subtitleColor, bsSubtitle, 0, 50, subtitleFont, -1);
            } else {
                painter.drawText(subtitle, subtitleColor, bsSubtitle, 0, 50, subtitleFont, -1, null);
            }
        }

        // Side text is drawn right-aligned (100) and vertically centred, with the selected text
        // for a selected card.
        if (lineType == 9 && selected && selectedSideText != null
                && selectedSideText.length() > 0) {
            painter.drawText(selectedSideText, sideTextColor, bsSideText, 100, 50, sideTextFont, -1);
        } else if (sideText != null && sideText.length() > 0) {
            painter.drawText(sideText, sideTextColor, bsSideText, 100, 50, sideTextFont, -1);
        }

        // 绘制左边图标
        if (showIconPressed) {
            Drawable image = imageCache.getCustomImage2(iconPressedUrl, HtmlPage.getGlobalCounter());

            if (image != null) {
                painter.drawDrawable(image, painter.getCanvas(), bsIcon, this);
            }
        } else if (lineType == 9) {
            if (selected && selectedIconUrl != null && selectedIconUrl.length() > 0) {
                drawIconLabel(painter, imageCache.getCustomImage2(selectedIconUrl, HtmlPage.getGlobalCounter()),
                        bsIcon, null, null);
            } else {
                Drawable image = null;

                if (iconIsLocal) {
                    image = imageCache.getCustomImage2(iconUrl, HtmlPage.getGlobalCounter());
                }

                if (image == null) {
                    image = imageCache.getCustomImage2(iconFallbackUrl, HtmlPage.getGlobalCounter());
                }

                if (image != null) {
                    drawIconLabel(painter, image, bsIcon, null, null);
                }
            }
        } else {
            Drawable image = null;

            if (iconIsLocal) {
                image = imageCache.getCustomImage2(iconUrl, HtmlPage.getGlobalCounter());
            }

            if (image == null) {
                image = imageCache.getCustomImage2(iconFallbackUrl, HtmlPage.getGlobalCounter());
            }

            // Plain rows draw a placeholder while the icon is unavailable and a disabled area once
            // onData has reported an empty response.
            if (image != null) {
                drawIconLabel(painter, image, bsIcon, null, null);
            } else if (iconLoadFailed) {
                painter.drawDisabledArea(bsIcon);
            } else {
                painter.drawPlaceholder(bsIcon);
            }
        }

        // 绘制右边图标
        if (showRIconPressed) {
            Drawable image = imageCache.getCustomImage2(rIconPressedUrl, HtmlPage.getGlobalCounter());

            if (image != null) {
                painter.drawDrawable(image, painter.getCanvas(), bsRIcon, this);
            }

            // The right icon's text is drawn even when its pressed image is missing.
            if (rIconText != null && rIconText.length() > 0) {
                int offset = AppUtils.dp(4);
                Rect2 viewBox = new Rect2(bsRIcon);
                viewBox.inflate(offset);
                painter.drawText(rIconText, textColor2, viewBox, 50, 50, labelFont, -1);
            }
        } else if (lineType == 9) {
            String imgURL = rIconUrl;
            String imgText = rIconText;

            // In this class selectedRIconUrl is only ever assigned non-empty resolved URLs, so a
            // non-null value is safe to use as the image path. An empty selected text keeps
            // rIconText.
            if (selected) {
                if (selectedRIconUrl != null) {
                    imgURL = selectedRIconUrl;
                }

                if (selectedRIconText != null && selectedRIconText.length() > 0) {
                    imgText = selectedRIconText;
                }
            }

            Drawable image = null;

            if (rIconIsLocal) {
                image = imageCache.getCustomImage2(imgURL, HtmlPage.getGlobalCounter());
            }

            if (image == null) {
                image = imageCache.getCustomImage2(rIconFallbackUrl, HtmlPage.getGlobalCounter());
            }

            if (image != null) {
                drawIconLabel(painter, image, bsRIcon, imgText, "");
            }
        } else {
            Drawable image = null;

            if (rIconIsLocal) {
                image = imageCache.getCustomImage2(rIconUrl, HtmlPage.getGlobalCounter());
            }

            if (image == null) {
                image = imageCache.getCustomImage2(rIconFallbackUrl, HtmlPage.getGlobalCounter());
            }

            if (image != null) {
                drawIconLabel(painter, image, bsRIcon, rIconText, "");
            } else if (rIconLoadFailed) {
                painter.drawDisabledArea(bsRIcon);
            } else {
                painter.drawPlaceholder(bsRIcon);
            }
        }

        // The checkbox frame is drawn first. The box is then inset by the scaled checkboxSize, and
        // the checked or normal image goes inside. Disabled or hidden rows use the disabled
        // images. A checked state with no image of its own falls back to the normal image.
        if (checkboxPosition != 6) {
            if (!scrolling && (disabled || hidden)) {
                painter.drawFrame(bsCheckbox, ThemeManager.colorBorder,
                        ThemeManager.colorSilver, checkboxMargin,
                        checkboxSize, false, -1.0);

                bsCheckbox.inflate(-AppUtils.scaleSize(checkboxSize));

                if (checked && checkboxSelectedDisState.drawable != null) {
                    painter.drawDrawable(checkboxSelectedDisState.drawable, painter.getCanvas(),
                            bsCheckbox, this);
                } else if (checkboxNormalDisState.drawable != null) {
                    painter.drawDrawable(checkboxNormalDisState.drawable, painter.getCanvas(),
                            bsCheckbox, this);
                }
            } else {
                painter.drawFrame(bsCheckbox, checkboxNormalColor,
                        checkboxSelectedColor, checkboxMargin,
                        checkboxSize, false, -1.0);

                bsCheckbox.inflate(-AppUtils.scaleSize(checkboxSize));

                if (checked && checkboxSelectedState.drawable != null) {
                    painter.drawDrawable(checkboxSelectedState.drawable, painter.getCanvas(),
                            bsCheckbox, this);
                } else if (checkboxNormalState.drawable != null) {
                    painter.drawDrawable(checkboxNormalState.drawable, painter.getCanvas(),
                            bsCheckbox, this);
                }
            }
        }

        // 卡片模式的边框
        if (lineType == 9) {
            if (borderLeft > 0) {
                Rect2 borderRect = new Rect2(rawData);
                borderRect.width = borderLeft;
                painter.drawRect(borderRect, strokeColor, 0, 1.0, Paint.Style.FILL);
            }

            if (borderRight > 0) {
                Rect2 borderRect = new Rect2(rawData);
                borderRect.width = borderRight;
                borderRect.x = rawData.x + rawData.width - borderRect.width;
                painter.drawRect(borderRect, strokeColor, 0, 1.0, Paint.Style.FILL);
            }

            if (borderTop > 0) {
                Rect2 borderRect = new Rect2(rawData);
                borderRect.height = borderTop;
                painter.drawRect(borderRect, strokeColor, 0, 1.0, Paint.Style.FILL);
            }

            if (borderBottom > 0) {
                Rect2 borderRect = new Rect2(rawData);
                borderRect.height = borderBottom;
                borderRect.y = rawData.y + rawData.height - borderBottom;
                painter.drawRect(borderRect, strokeColor, 0, 1.0, Paint.Style.FILL);
            }
        }
    }

    @Override
    public void attachToParent(ViewElement e, Context context) {
        // Order matters. Style defaults go in through loadAttributes2 before anything reads
        // styleSheet, and loadAttributes4 comes last so the selected-state values follow the plain
        // ones.
        super.attachToParent(e, context);

        loadAttributes2();

        loadAttributes();

        // Texts are trimmed. sideText and selectedSideText become non-null here, which
        // layoutContents needs.
        title = cachedStyle.getString(233, "").trim();

        // 两行模式
        subtitle = cachedStyle.getString(259, "").trim();

        sideText = cachedStyle.getString(647, "").trim();

        selectedSideText = cachedStyle.getString(765, "").trim();

        // 点击后的动作
        linkUrl = cachedStyle.getString(216, "");
        iconClickUrl = cachedStyle.getString(272, "");
        rIconClickUrl = cachedStyle.getString(282, "");

        // Alignments are resolved once here, unlike colours and sizes, which are resolved again on
        // each re-layout.
        iconAlign = styleSheet.getIconAlign(iconAlignSrc);
        rIconAlign = styleSheet.getRIconAlign(rIconAlignSrc);
        titleAlign = styleSheet.getTitleAlign(titleAlignSrc);

        // Only the text "true", in any case, enables the image cache for remote icons.
        remoteImagesEnabled = "true".equalsIgnoreCase(cachedStyle.getString(640, "false"));

        rIconText = cachedStyle.getString(673, "");

        // The icon URL is resolved first and then classed as local or remote by its prefix. If
        // remote images are enabled and the file is already in the cache directory, the URL
        // becomes imageCacheRoot plus the md5 of its file name, and the icon counts as local, so
        // no request is made.
        iconUrl = cachedStyle.getString(258, "").trim();
        iconUrl = resolveUrl(iconUrl);
        iconIsLocal = !iconUrl.startsWith("http") && !iconUrl.startsWith("https")
                && !iconUrl.startsWith("ftp://") && !iconUrl.startsWith("sftp://")
                && !iconUrl.startsWith("cache@") && !iconUrl.startsWith("directurl:");

        if (FileUtil.isCached(iconUrl, BaseEvent.imageCacheRoot) && remoteImagesEnabled) {
            String fileName = AppUtils.md5(FileUtil.getFileName(iconUrl));
            iconUrl = BaseEvent.imageCacheRoot + fileName;
            iconIsLocal = true;
        }

        rIconUrl = cachedStyle.getString(277, "").trim();
        rIconUrl = resolveUrl(rIconUrl);
        rIconIsLocal = !rIconUrl.startsWith("http") && !rIconUrl.startsWith("https")
                && !rIconUrl.startsWith("ftp://") && !rIconUrl.startsWith("sftp://")
                && !rIconUrl.startsWith("cache@") && !rIconUrl.startsWith("directurl:");

        if (FileUtil.isCached(rIconUrl, BaseEvent.imageCacheRoot) && remoteImagesEnabled) {
            String fileName = AppUtils.md5(FileUtil.getFileName(rIconUrl));
            rIconUrl = BaseEvent.imageCacheRoot + fileName;
            rIconIsLocal = true;
        }

        iconFallbackUrl = cachedStyle.getString(632, "").trim();
        iconFallbackUrl = resolveUrl(iconFallbackUrl);
        rIconFallbackUrl = cachedStyle.getString(763, "").trim();
        rIconFallbackUrl = resolveUrl(rIconFallbackUrl);

        // Pressed icon URLs are read only when the matching icon URL is non-empty, so they stay
        // empty otherwise.
        if (iconUrl != null && iconUrl.length() > 0) {
            iconPressedUrl = cachedStyle.getString(279, "").trim();
            iconPressedUrl = resolveUrl(iconPressedUrl);
        }

        if (rIconUrl != null && rIconUrl.length() > 0) {
            rIconPressedUrl = cachedStyle.getString(278, "").trim();
            rIconPressedUrl = resolveUrl(rIconPressedUrl);
        }

        clickSize = AppUtils.parseTarget(cachedStyle.getString(234, ""));

        iconClickSize = AppUtils.parseTarget(cachedStyle.getString(273, ""));

        rIconClickSize = AppUtils.parseTarget(cachedStyle.getString(283, ""));

        // The checkbox is on unless the attribute reads "false" in any case; "right" in the side
        // attribute puts it on the right. checked is read only when the checkbox is on.
        if (!cachedStyle.getString(263, "false").equalsIgnoreCase("false")) {
            checkboxPosition = 7;

            if (cachedStyle.getString(661, "").equalsIgnoreCase("right")) {
                checkboxPosition = 8;
            }

            checked = getBooleanAttr(cachedStyle, 221, false, false);
        }

        topDividerWidth = styleSheet.getTopDividerWidth(topDividerWidthSrc);
        bottomDividerHeight = styleSheet.getBottomDividerHeight(bottomDividerHeightSrc);

        // Only "multiple", in any case, makes the subtitle wrap. Any other value keeps it to one
        // line.
        if (cachedStyle.getString(276, "").equalsIgnoreCase("multiple")) {
            subtitleMode = 7;
        } else {
            subtitleMode = 8;
        }

        loadAttributes4();
    }

    /**
     * This stores the style defaults in the *Src fields. onDraw and onLayout resolve them through
     * styleSheet later. A null viewNode, no style for the item, gives the defaults.
     */
    public void applyStyle(ViewNode viewNode) {
        // A null node is replaced by a fresh ViewNode, so the defaults written below still apply.
        if (viewNode == null) {
            viewNode = new ViewNode(ViewManager.getInstance());
        }
        if (viewNode != null) {
            backgroundColorSrc = viewNode.attributes.getBackgroundColor(Color.rgb(238, 238, 238), true);
            pressedColorSrc = viewNode.attributes.getPressedColor(Color.rgb(238, 238, 238), true);
            fillColorSrc = viewNode.attributes.getFillColor(Colors.pressedBackground, true);
            dividerColorSrc = viewNode.attributes.getDividerColor(Color.rgb(0, 153, 204), true);
            topDividerWidthSrc = viewNode.attributes.getTopDividerWidth(0);
            strokeColorSrc = viewNode.attributes.getStrokeColor(Color.rgb(153, 153, 153), false);
            bottomDividerHeightSrc = viewNode.attributes.getBottomDividerHeight(AppUtils.dp(1));
            iconAlignSrc = viewNode.attributes.getIconAlign(50);
            rIconAlignSrc = viewNode.attributes.getRIconAlign(50);
            titleAlignSrc = viewNode.attributes.getTitleAlign(0);
            titleColorSrc = viewNode.attributes.getTitleColor(ThemeManager.colorText, false);
            subtitleColorSrc = viewNode.attributes.getSubtitleColor(ThemeManager.colorText, false);
            sideTextColorSrc = viewNode.attributes.getSideTextColor(ThemeManager.colorText, false);
            textColorSrc = viewNode.attributes.getTextColor(ThemeManager.colorSilver, false);

            boolean isFormMode = isFormMode();
            titleFontSize = viewNode.attributes.getTitleFontSize(
                    ThemeManager.getInstance().getFontIndex(20), isFormMode);
            subtitleFontSize = viewNode.attributes.getSubtitleFontSize(
                    ThemeManager.getInstance().getFontIndex(16), isFormMode);
            sideTextFontSize = viewNode.attributes.getSideTextFontSize(
                    ThemeManager.getInstance().getFontIndex(16), isFormMode);

            // computeBounds fills basePoint. Its x and y are the reference values against which
            // icon width and height sources are read.
            Point3 basePoint = new Point3();
            computeBounds(basePoint, new Point3());
            iconWidthSrc = viewNode.attributes.getIconWidth(0, basePoint.x);
            iconHeightSrc = viewNode.attributes.getIconHeight(0, basePoint.y);
            rIconWidthSrc = viewNode.attributes.getRIconWidth(0, basePoint.x);
            rIconHeightSrc = viewNode.attributes.getRIconHeight(0, basePoint.y);
            cornerRadiusSrc = viewNode.attributes.getCornerRadius(1.0F);

            // Padding is written straight into the live Margins, with no source/resolved pair.
            padding.top = viewNode.attributes.getPaddingTop(0);
            padding.right = viewNode.attributes.getPaddingRight(0);
            padding.bottom = viewNode.attributes.getPaddingBottom(0);
            padding.left = viewNode.attributes.getPaddingLeft(0);

            String image = viewNode.attributes.getBackgroundImage("");
            backgroundImageSrc = resolveUrl(image);
            pressedBackgroundImageSrc = resolveUrl(viewNode.attributes.getPressedBackgroundImage());
            selectedBackgroundImageSrc = viewNode.attributes.getSelectedBackgroundImage();
            selectedBackgroundImageSrc = resolveUrl(selectedBackgroundImageSrc);

            if (image.length() <= 0) {
                String fallback = selectedBackgroundImageSrc;
            }

            radiusSrc = viewNode.attributes.getRadius(0);
            borderBottomSrc = viewNode.attributes.getBorderBottomWidth(0);
            borderTopSrc = viewNode.attributes.getBorderTopWidth(0);
            borderLeftSrc = viewNode.attributes.getBorderLeftWidth(0);
            borderRightSrc = viewNode.attributes.getBorderRightWidth(0);
        }

        // The checkbox has its own style node, looked up by the same class attribute as the row.
        HtmlPage doc = getDocument();
        String styleClass = getAttrs().getString(203, "");
        ViewNode checkboxNode = ViewManager.getInstance().findNode(126, doc.appId, styleClass);

        if (checkboxNode != null) {
            // The node's background colour becomes the normal checkbox colour, its stroke the
            // selected colour, its bottom divider height the frame size and its radius the frame
            // margin.
            checkboxNormalColor = checkboxNode.attributes.getBackgroundColor(Color.rgb(255, 136, 0), true);
            checkboxSelectedColor = checkboxNode.attributes.getStrokeColor(ThemeManager.colorBorder, true);
            checkboxSize = checkboxNode.attributes.getBottomDividerHeight(AppUtils.dp(1));
            checkboxMargin = checkboxNode.attributes.getRadius(AppUtils.dp(4));

            parseImageList(checkboxNode.attributes.getImageList());

            SystemImageCache imageCache = GaeaMain.screenHolder;

            // Each checkbox state resolves to its system image, a path of the page's own or none.
            // A drawable is loaded for the first two; with none, drawable stays null and only the
            // drawn frame shows.
            AppUtils.loadIcon(checkboxNormalFile, checkboxNormalState,
                    this, SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL);

            if (checkboxNormalState.isSystem) {
                checkboxNormalState.drawable = imageCache.getSystemImage(
                        checkboxNormalState.systemPath, HtmlPage.getGlobalCounter());
            } else if (!checkboxNormalState.isNone) {
                checkboxNormalState.drawable = imageCache.getCustomImage2(
                        checkboxNormalState.path, HtmlPage.getGlobalCounter());
            }

            AppUtils.loadIcon(checkboxSelectedFile, checkboxSelectedState,
                    this, SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED);

            if (checkboxSelectedState.isSystem) {
                checkboxSelectedState.drawable = imageCache.getSystemImage(
                        checkboxSelectedState.systemPath, HtmlPage.getGlobalCounter());
            } else if (!checkboxSelectedState.isNone) {
                checkboxSelectedState.drawable = imageCache.getCustomImage2(
                        checkboxSelectedState.path, HtmlPage.getGlobalCounter());
            }

            AppUtils.loadIcon(checkboxNormalDisFile, checkboxNormalDisState,
                    this, SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS);

            if (checkboxNormalDisState.isSystem) {
                checkboxNormalDisState.drawable = imageCache.getSystemImage(
                        checkboxNormalDisState.systemPath, HtmlPage.getGlobalCounter());
            } else if (!checkboxNormalDisState.isNone) {
                checkboxNormalDisState.drawable = imageCache.getCustomImage2(
                        checkboxNormalDisState.path, HtmlPage.getGlobalCounter());
            }

            AppUtils.loadIcon(checkboxSelectedDisFile,
                    checkboxSelectedDisState, this,
                    SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS);

            if (checkboxSelectedDisState.isSystem) {
                checkboxSelectedDisState.drawable = imageCache.getSystemImage(
                        checkboxSelectedDisState.systemPath, HtmlPage.getGlobalCounter());
            } else if (!checkboxSelectedDisState.isNone) {
                checkboxSelectedDisState.drawable = imageCache.getCustomImage2(
                        checkboxSelectedDisState.path, HtmlPage.getGlobalCounter());
            }
        }
    }

    public void setIconUrl(String iconUrl) {
        // A null URL is ignored. The raw value is stored in the attributes, while the field holds
        // the resolved URL with its locality recomputed; then the row is fully redrawn.
        if (iconUrl != null) {
            getAttrs().put(Integer.valueOf(258), iconUrl);
            this.iconUrl = resolveUrl(iconUrl);
            iconIsLocal = !this.iconUrl.startsWith("http") && !this.iconUrl.startsWith("https")
                    && !this.iconUrl.startsWith("ftp://") && !this.iconUrl.startsWith("sftp://")
                    && !this.iconUrl.startsWith("cache@") && !this.iconUrl.startsWith("directurl:");
            requestRedraw();
        }
    }

    @Override
    public void onData(byte[] bytes, int rspcode, int size, String msgname) {
        // msgname is the cookie or message name given in loadImage and is matched in any case. An
        // empty or null body marks the icon as failed and repaints.
        if (msgname.equalsIgnoreCase("icon")) {
            if (bytes != null && bytes.length > 0) {
                iconLoadFailed = false;

                // The file name is hashed from the URL, matching the name attachToParent and
                // loadImage use for cached icons.
                String name = AppUtils.md5(FileUtil.getFileName(iconUrl));
                // The URL is rewritten to the cached file's path before the bytes are written.
                // Lookups after this go by the local path.
                iconUrl = BaseEvent.imageCacheRoot + name;

                File cacheDir = new File(BaseEvent.imageCacheRoot);
                // A directory that cannot be created is only logged. The write below then fails,
                // is logged, and the method returns without asking for relayout.
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    Log.e("LineItemView", "Can not create file, filepath = " + BaseEvent.imageCacheRoot);
                }
                iconIsLocal = true;

                // The name-to-path record is kept in the image cache only when remote images are
                // enabled.
                if (remoteImagesEnabled) {
                    SystemImageCache.getInstance().saveImgInfoCache(name, iconUrl);
                }

                File file = new File(iconUrl);

                try {
                    FileOutputStream fout = new FileOutputStream(file);
                    fout.write(bytes);
                    fout.close();
                } catch (Exception e) {
                    Log.e("LineItemView", "setImageBody(): write byte[] to file error, " + e.getMessage());
                    return;
                }

                if (!dirty) {
                }

                // The relayout lets layoutContents size the icon from the image that now exists.
                ViewState needPaint = new ViewState();
                needPaint.relayout = true;
                needPaint.repaint = true;
                handleViewState(needPaint);
            } else {
                iconLoadFailed = true;
                notifyPageChange();
            }
        } else if ("rIcon".equalsIgnoreCase(msgname)) {
            if (bytes != null && bytes.length > 0) {
                rIconLoadFailed = false;

                String name = AppUtils.md5(FileUtil.getFileName(rIconUrl));
                rIconUrl = BaseEvent.imageCacheRoot + name;

                File cacheDir = new File(BaseEvent.imageCacheRoot);
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    Log.e("LineItemView", "Can not create file, filepath = " + BaseEvent.imageCacheRoot);
                }

                if (remoteImagesEnabled) {
                    SystemImageCache.getInstance().saveImgInfoCache(name, rIconUrl);
                }

                File file = new File(rIconUrl);

                try {
                    FileOutputStream fout = new FileOutputStream(file);
                    fout.write(bytes);
                    fout.close();
                } catch (Exception e) {
                    Log.e("LineItemView", "setImageBody(): write byte[] to file error, " + e.getMessage());
                    return;
                }

                // The right icon is marked local only after its file is written, so a failed write
                // leaves it remote.
                rIconIsLocal = true;

                if (!dirty) {
                }

                ViewState needPaint = new ViewState();
                needPaint.relayout = true;
                needPaint.repaint = true;
                handleViewState(needPaint);
            } else {
                rIconLoadFailed = true;
                notifyPageChange();
            }
        }
    }

    @Override
    public boolean acceptHeaders(HeaderMap headerMap) {
        // A disabled row contributes nothing. Otherwise a shown, checked checkbox adds the key
        // attribute with the value that setActionParam writes. An empty key adds nothing, and the
        // result is always true.
        AttributeMap attrMap = getAttrs();
        if (!attrMap.getBoolean(222, false)) {
            String key = attrMap.getString(200, "");
            String value = attrMap.getString(201, "");

            if (key.length() > 0 && checkboxPosition != 6 && checked) {
                headerMap.put(key, value);
            }
        }

        return true;
    }

    @Override
    public boolean onCanvasUpdate(CanvasUpdateMessage message) {
        // Two modes, depending on focusFlag, which onCanvas sets when a touch misses both icons
        // and the checkbox. Without focus, an icon with a click URL or the checkbox is recorded as
        // the target and false is returned. With focus, a touch inside the row and outside
        // top-level navigation becomes a row click; anything else becomes PENMOVE.
        boolean result = true;

        int x = message.x;
        int y = message.y;

        message.canvas.targetView = this;

        if (!focusFlag) {
            if (iconBounds.contains(x, y) && iconClickUrl != null && iconClickUrl.length() > 0) {
                // emptyPoint receives the touched icon's rectangle: message.left and message.top
                // plus the icon's relative position, with the icon's size.
                emptyPoint.x = message.left + iconBounds.x;
                emptyPoint.y = message.top + iconBounds.y;
                emptyPoint.width = iconBounds.width;
                emptyPoint.height = iconBounds.height;
                clickState = ClickMode2.ICONRC;
            } else if (rIconBounds.contains(x, y) && rIconClickUrl != null
                    && rIconClickUrl.length() > 0) {
                emptyPoint.x = message.left + rIconBounds.x;
                emptyPoint.y = message.top + rIconBounds.y;
                emptyPoint.width = rIconBounds.width;
                emptyPoint.height = rIconBounds.height;
                clickState = ClickMode2.RICONRC;
            } else if (checkboxBounds.contains(x, y)) {
                clickState = ClickMode2.CHECKBOXRC;
            }

            notifyPageChange();
            result = false;
        } else if (!isInTopLevelNavigation() && !isOutOfBounds(message.x, message.y)) {
            clickState = ClickMode2.ONCLICK;
            emptyPoint.x = message.left;
            emptyPoint.y = message.top;
            emptyPoint.width = menuOffset.width;
            emptyPoint.height = menuOffset.height;

            notifyPageChange();
        } else {
            clickState = ClickMode2.PENMOVE;
        }

        return result;
    }

    @Override
    public boolean onCanvas(CanvasMessage message) {
        // Disabled or hidden rows ignore touches but still return true. The touch position is read
        // from message.width and message.height.
        if (!hidden && !disabled) {
            int x = message.width;
            int y = message.height;

            message.shape.touchedView = this;

            if (iconBounds.contains(x, y) && iconClickUrl != null && iconClickUrl.length() > 0) {
                // The pressed look is turned on only when a pressed image is already cached;
                // otherwise the icon stays as it is.
                if (SystemImageCache.getInstance().getCustomImage2(iconPressedUrl, HtmlPage.getGlobalCounter()) != null) {
                    showIconPressed = true;
                    notifyPageChange();
                }
            } else if (rIconBounds.contains(x, y) && rIconClickUrl != null
                    && rIconClickUrl.length() > 0) {
                if (SystemImageCache.getInstance().getCustomImage2(rIconPressedUrl, HtmlPage.getGlobalCounter()) != null) {
                    showRIconPressed = true;
                    notifyPageChange();
                }
            } else if (checkboxBounds.contains(x, y)) {
                // The checkbox toggles on touch down, not on release.
                if (checkboxPosition != 6) {
                    checked = !checked;
                }
            } else {
                focusFlag = true;
            }

            markTouchTime();
        }
        return true;
    }

    @Override
    public boolean onSize2(SizeMessage2 message) {
        // Ends the touch focus, repaints and returns whatever submitPopMenu reports.
        focusFlag = false;

        notifyPageChange();

        return submitPopMenu();
    }

    @Override
    public boolean onKeyEvent(int keyCode, Context context) {
        // Any key code opens the row link. The call returns true whether or not navigation
        // happens.
        openLink();
        return true;
    }

    // ========= setter/getter =============

    /**
     * @param pressedIconUrl
     *            the pressedIconUrl to set
     */
    public void setPressedIconUrl(String pressedIconUrl) {
        // Stores the raw URL in the attributes and the resolved one in the field. No redraw is
        // requested, so the change shows the next time the icon is pressed.
        if (pressedIconUrl != null) {
            getAttrs().put(Integer.valueOf(279), pressedIconUrl);
            iconPressedUrl = resolveUrl(pressedIconUrl);
        }
    }

    public void onReset() {
    }

    /**
     * @param summary
     */
    public void setSummary(String summary) {
        // A null or empty summary is ignored.
        if (summary != null && summary.length() > 0) {
            getAttrs().put(Integer.valueOf(607), summary);
            handlePopMenuLink(summary);
        }
    }

    /**
     * @param linkUrl
     *            the linkUrl to set
     */
    public void setLinkUrl(String linkUrl) {
        // A null or empty link is ignored, so this cannot clear an existing link.
        if (linkUrl != null && linkUrl.length() > 0) {
            getAttrs().put(Integer.valueOf(216), linkUrl);
            this.linkUrl = linkUrl;
        }
    }

    /**
     * set checkbox mode
     * 
     * @param isCheckboxMode
     */
    public void setCheckable(boolean isCheckboxMode) {
        // The mode is stored as the text "true" or "false", the same form attachToParent reads
        // back.
        getAttrs().put(Integer.valueOf(263), "" + isCheckboxMode);
        if (isCheckboxMode) {
            // These bounds are set at once, but onLayout sets the same 32dp size again on its next
            // run.
            checkboxBounds.width = AppUtils.dp(32);
            checkboxBounds.height = checkboxBounds.width;
            checkboxPosition = 7;

            if (cachedStyle.getString(661, "").equalsIgnoreCase("right")) {
                checkboxPosition = 8;
            }
        } else {
            checkboxPosition = 6;
        }

        visible = false;
        requestRedraw();
    }

    public boolean openLink() {
        if (!disabled && !hidden) {
            String url = resolveUrl(linkUrl);
            // Empty URLs never navigate.
            if (url != null && url.length() > 0) {
                // Target and cookie are read from the attributes on each call. They go both into
                // buildUrlItem and onto the fileName and urlType of the built action.
                String urlTarget = cachedStyle.getString(357, "");
                String cookie = cachedStyle.getString(287, "");
                HtmlAction navigate = buildUrlItem(url, cookie, urlTarget, clickSize);

                navigate.fileName = urlTarget;
                navigate.urlType = cookie;
                navigate.appName = getDocument().appId;

                getDocument().openLink(navigate, this, false, GaeaMain.getAppContext());
            }
        }

        return true;
    }

    /**
     * @param rIconUrl
     *            the rIconUrl to set
     */
    public void setRightIconUrl(String rIconUrl) {
        // Works like setIconUrl for the right icon, with its own attribute key and locality flag.
        if (rIconUrl != null) {
            getAttrs().put(Integer.valueOf(277), rIconUrl);
            this.rIconUrl = resolveUrl(rIconUrl);
            rIconIsLocal = !this.rIconUrl.startsWith("http") && !this.rIconUrl.startsWith("https")
                    && !this.rIconUrl.startsWith("ftp://") && !this.rIconUrl.startsWith("sftp://")
                    && !this.rIconUrl.startsWith("cache@") && !this.rIconUrl.startsWith("directurl:");
            requestRedraw();
        }
    }

    @Override
    public boolean onClickReleased() {
        // Returns true only for a PENMOVE release. Icon targets clear their pressed flag and open
        // their own link. Every other state clears both pressed flags and ends the touch; only
        // ONCLICK opens the row link.
        boolean userActivity = false;
        focusFlag = false;

        notifyPageChange();

        if (clickState == ClickMode2.ICONRC) {
            showIconPressed = false;
            openIconLink();
        } else if (clickState == ClickMode2.RICONRC) {
            showRIconPressed = false;
            openRIconLink();
        } else {
            showIconPressed = false;
            showRIconPressed = false;

            handleTouchEnd();

            if (clickState == ClickMode2.PENMOVE) {
                userActivity = true;
            } else if (clickState == ClickMode2.ONCLICK) {
                openLink();
            }
        }

        return userActivity;
    }

    /**
     * Method onText.
     * 
     * @param text
     */
    @Override
    public void onText(String text) {
        // 通过text改变选择状态
        if (checkboxPosition != 6) {
            if (text.equalsIgnoreCase("true")) {
                checked = true;
            } else {
                checked = false;
            }
        }
    }

    /**
     * @param rIconPressedUrl
     *            the rIconPressedUrl to set
     */
    public void setRightIconPressedUrl(String rIconPressedUrl) {
        // Unlike setPressedIconUrl, this triggers a full redraw.
        if (rIconPressedUrl != null) {
            getAttrs().put(Integer.valueOf(278), rIconPressedUrl);
            this.rIconPressedUrl = resolveUrl(rIconPressedUrl);
            requestRedraw();
        }
    }

    /**
     * set title
     * 
     * @param title the title to set
     */
    public void setTitle(String title) {
        // If the title box was already laid out with size, only a repaint is asked for, and the
        // new text is drawn in the old box. Otherwise a full redraw computes the box.
        this.title = title;
        if (titleBounds.height > 0 && titleBounds.width > 0) {
            notifyPageChange();
        } else {
            requestRedraw();
        }
    }

    /**
     * set subtitle
     * 
     * @param subtitle the subtitle to set
     */
    public void setSubtitle(String subtitle) {
        // Nothing is invalidated. onDraw reads the field directly at the next paint, but layout is
        // not rerun.
        this.subtitle = subtitle;
    }

    /**
     * set the value submitted with the item
     * 
     * @param actionParam
     */
    public void setActionParam(String actionParam) {
        // Writes the same attribute that acceptHeaders sends as the header value, and mirrors it
        // into value.
        getAttrs().put(Integer.valueOf(201), actionParam);
        this.value = actionParam;
    }

    /**
     * set the text shown on the right icon
     * 
     * @param rIconText the text to set
     */
    public void setRIconText(String rIconText) {
        this.rIconText = rIconText;
        requestRedraw();
    }

    /**
     * set the title shown when the card is selected
     * 
     * @param selectedTitle the title to set
     */
    public void setSelectedTitle(String selectedTitle) {
        // No redraw is requested. The stored attribute is what loadSelectedTitle reads back.
        this.selectedTitle = selectedTitle;
        getAttrs().put(Integer.valueOf(721), this.selectedTitle);
    }

    @Override
    public String getDisplayText() {
        // Only types 0 and 1 have a name; multi-line and card rows give an empty string.
        return lineType == 0 ? "oneline" : lineType == 1 ? "twoline" : "";
    }

    public void setSelectedIconUrl(String url) {
        // The raw URL is always stored in the attributes. The field changes only when the URL
        // resolves to a non-empty string, so an empty URL keeps the previous selected icon.
        String newStr = resolveUrl(url);
        getAttrs().put(Integer.valueOf(665), url);
        if (newStr != null && newStr.length() > 0) {
            selectedIconUrl = newStr;
        }
    }

    @Override
    public String getDescription() {
        // Reports "true" only when a checkbox is shown and checked.
        return checkboxPosition != 6 && checked ? "true" : "false";
    }

    public void setSelectedRIconUrl(String url) {
        String newStr = resolveUrl(url);
        getAttrs().put(Integer.valueOf(723), url);
        if (newStr != null && newStr.length() > 0) {
            selectedRIconUrl = newStr;
        }
    }

    @Override
    public void onCleanup() {
        // Zeroes the content bounds and resets the two points. checkboxBounds keeps its size,
        // which onLayout sets anyway.
        if (sideTextBounds != null) {
            sideTextBounds.clear();
        }
        if (subtitleBounds != null) {
            subtitleBounds.clear();
        }
        if (titleBounds != null) {
            titleBounds.clear();
        }
        if (rIconBounds != null) {
            rIconBounds.clear();
        }
        if (iconBounds != null) {
            iconBounds.clear();
        }
        if (secondaryPoint != null) {
            secondaryPoint.reset();
        }
        if (primaryPoint != null) {
            primaryPoint.reset();
        }
    }

    /**
     * @param selectedRIconText the text to set
     */
    public void setSelectedRIconText(String selectedRIconText) {
        this.selectedRIconText = selectedRIconText;
        getAttrs().put(Integer.valueOf(724), this.selectedRIconText);
    }

    @Override
    public void release() {
        // Each checkbox state releases its own resources before the reference is dropped.
        // super.release runs last, after this class's own fields are cleared.
        if (checkboxSelectedDisState != null) {
            checkboxSelectedDisState.release();
        }

        if (checkboxNormalDisState != null) {
            checkboxNormalDisState.release();
        }

        if (checkboxSelectedState != null) {
            checkboxSelectedState.release();
        }

        if (checkboxNormalState != null) {
            checkboxNormalState.release();
        }

        checkboxNormalDisState = null;
        checkboxSelectedDisState = null;
        checkboxSelectedState = null;
        checkboxNormalState = null;

        sideTextBounds = null;
        subtitleBounds = null;
        titleBounds = null;
        rIconBounds = null;
        iconBounds = null;

        sideTextFont = null;
        subtitleFont = null;
        titleFont = null;

        secondaryPoint = null;
        primaryPoint = null;

        super.release();
    }

    /**
     * modify side text
     * @param text the side text to set
     */
    public void setSideText(String text) {
        // A full redraw is needed because the side text width changes how much room the title
        // gets.
        sideText = text;
        requestRedraw();
    }

    /**
     * @param rIconClickUrl
     *            the rIconClickUrl to set
     */
    public void setRIconClickUrl(String rIconClickUrl) {
        if (rIconClickUrl != null && rIconClickUrl.length() > 0) {
            this.rIconClickUrl = rIconClickUrl;
            getAttrs().put(Integer.valueOf(282), this.rIconClickUrl);
        }
    }

    public void initFlags() {
        // These flags are read when the view is constructed. The disabled flag uses the same
        // attribute key that acceptHeaders checks.
        loadAttributes();

        AttributeMap mProp = getAttrs();

        // The hidden and scrolling flags decide, along with disabled, whether onDraw greys out the
        // row and whether touches are ignored.
        disabled = mProp.getBoolean(222, false);
        hidden = mProp.getBoolean(215, false);
        scrolling = mProp.getBoolean(767, false);
    }

    /**
     * @param iconClickUrl
     *            the iconClickUrl to set
     */
    public void setIconClickUrl(String iconClickUrl) {
        // A null or empty URL is ignored. A non-empty one makes the left icon a separate tap
        // target in the touch handlers.
        if (iconClickUrl != null && iconClickUrl.length() > 0) {
            this.iconClickUrl = iconClickUrl;
            getAttrs().put(Integer.valueOf(272), this.iconClickUrl);
        }
    }

    /**
     * set the side text shown when the card is selected
     * 
     * @param text the text to set
     */
    public void setSelectedSideText(String text) {
        // Only a selected row redraws at once. Layout still reserves room for the wider of the
        // side texts the next time it runs.
        selectedSideText = text;
        getAttrs().put(Integer.valueOf(765), selectedSideText);

        if (selected) {
            requestRedraw();
        }
    }

    /**
     * @return
     */
    public boolean openIconLink() {
        if (!disabled && !hidden) {
            // Local URLs, as judged by isLocalUrl, are not opened. The action gets no cookie or
            // target, only the icon's click size.
            String url = resolveUrl(iconClickUrl);
            if (url != null && url.length() > 0 && !isLocalUrl(url)) {
                HtmlAction navigate = buildUrlItem(url, "", "", iconClickSize);
                getDocument().openLink(navigate, this, false, GaeaMain.getAppContext());
            }
        }
        return true;
    }

    /**
     * @return
     */
    public boolean openRIconLink() {
        if (!disabled && !hidden) {
            // Same rules as openIconLink, using the right icon's URL and click size.
            String url = resolveUrl(rIconClickUrl);
            if (url != null && url.length() > 0 && !isLocalUrl(url)) {
                HtmlAction navigate = buildUrlItem(url, "", "", rIconClickSize);
                getDocument().openLink(navigate, this, false, GaeaMain.getAppContext());
            }
        }
        return true;
    }

    public String getRIconText() {
        return rIconText;
    }

    public String loadSelectedTitle() {
        // Reads the selected title attribute into the field and returns it. loadAttributes4 calls
        // this during attachToParent.
        selectedTitle = getAttrs().getString(721, "");
        return selectedTitle;
    }

    public String getSelectedIconUrl() {
        // Returns the raw attribute value, unresolved.
        return getAttrs().getString(665, "");
    }

    /**
     * Applies the style node that the view manager holds for this item and its class; subclasses
     * apply their own kind's node.
     */
    public void loadAttributes2() {
        HtmlPage page = getDocument();
        // The view's kind id and class attribute pick the style node. applyStyle copes with no
        // match.
        int viewId = ViewManager.getInstance().getViewId(this);
        applyStyle(ViewManager.getInstance().findNode(viewId, page.appId, getAttrs().getString(203, "")));
    }

    /**
     * Reads what a selected item shows instead of its own title and icons. An icon url that does
     * not resolve keeps the earlier one, as the setters do.
     */
    public void loadAttributes4() {
        // Selected texts are loaded as stored, so an empty attribute does set them to empty.
        loadSelectedTitle();
        loadSelectedRIconText();
        String url = resolveUrl(getSelectedIconUrl());
        if (url != null && url.length() > 0) {
            selectedIconUrl = url;
        }
        url = resolveUrl(getSelectedRIconUrl());
        if (url != null && url.length() > 0) {
            selectedRIconUrl = url;
        }
    }
}
