/*
 * Renders a button element as a framed box with an optional overlay image, an icon and its label,
 * and turns taps, key presses and resets into link opening, pop-menu display or form submit/reset.
 * Construction sets defaults, then initOverlay applies a matching ViewNode's style and
 * loadButtonAttributes reads the element's attributes. On the first onDraw, refreshOverlay layers
 * style-sheet values over both. onLayout measures the label plus the elementBox insets into
 * leftOffset and fixedHeight, which resolveIntValue reports and onDraw uses to place text. A tap
 * runs onCanvas (sets focusFlag), then onCanvasUpdate, then onClickReleased, which clears
 * focusFlag and picks the action; onSize2 handles a cancelled touch.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

	public class ButtonView extends ViewElement {
	    private Drawable icon;
	    private String type;  // <input> 的type属性
	    private String name;
	    private int highlightColor;
	    private int defaultColor;
	    /**
	     * Second disabled flag, read from key 215; performAction and submitForm refuse to act when
	     * either flag is set, and isHidden reports this one.
	     */
	    private boolean disabled2;
	    private boolean isChecked;
	    private int bgColor;
	    private int borderColor;
	    private String overlayNormalKey;
	    private String overlayClickKey;
	    private int padding;
	    private int arcWidth;
	    private int arcHeight;
	    private int focusColor;
	    private int disabledColor;
	    private int pressedColor;
	    private IconState overlayNormal;
	    private IconState overlayClick;
	    /**
	     * Target read from key 219; when it is non-empty, a tap goes through performAction instead
	     * of submitForm, and onCanvasUpdate claims the touch.
	     */
	    private String value2;
	    /**
	     * Target parsed from key 234 by AppUtils.parseTarget; onClickReleased passes it when
	     * opening a link taken from attributeMap.
	     */
	    public short width;
	    /**
	     * Built in onLayout and read by onDraw, so it stays null until the first layout.
	     */
	    private TextSize textLayout;
	    private short overlayWidth;
	    private int iconSize;
	    private String imageKey;
	    /**
	     * Label captured right after loadAttributes in loadButtonAttributes; onReset restores
	     * value to it.
	     */
	    private String initialValue;
	    private boolean changed;

	    public ButtonView(HtmlElement el) {
	        super(el);
	        this.isChecked = false;
	        this.value2 = "";
	        this.imageKey = "";
	        // Both start orange; defaultColor is later the fallback that refreshOverlay uses for
	        // highlightColor.
	        this.highlightColor = Color.rgb(0xFF, 0x88, 0);
	        this.defaultColor = Color.rgb(0xFF, 0x88, 0);
	        this.flags |= 1;
	        this.marginTop = AppUtils.dp(4);
	        this.pointPosition = new Point3(-1, -1);
	        this.defaultFontSize = AppUtils.dp(1);
	        // 3 << 2 and 4 << 2 are 12 and 16; onLayout and onDraw treat the bottom and top fields
	        // as horizontal insets and left and right as vertical ones.
	        this.elementBox = new Margins(3 << 2, 4 << 2, 3 << 2, 4 << 2);
	        // Height used before the first layout; onLayout replaces it with the text height plus
	        // insets.
	        this.fixedHeight = AppUtils.dp(48);
	        // initOverlay has to run first, because loadButtonAttributes may restyle what it sets up.
	        this.initOverlay();
	        this.loadButtonAttributes();
	    }private void performAction() {
	        // Shared by onClickReleased, onKeyEvent and performClick; does nothing while either
	        // disabled flag is set.
	        if (this.disabled || this.disabled2) {
	            return;
	        }
	        // 首先检查当前html文件中是否有匹配到当前的链接地址，如果匹配到了说明当前的点击会执行弹窗
	        if (this.value2 != null && this.value2.length() > 0) {
	            // The resolved URL is first offered to handlePopMenuLink; only if that does not
	            // handle it is the link opened, with its target parsed from key 234 of getAttrs
	            // rather than taken from the width field.
	            String resolvedUrl = this.resolveUrl(value2);
	            // 执行弹窗并返回，不跳转页面
	            if (this.handlePopMenuLink(resolvedUrl)) {
	                return;
	            }
	            // 未匹配到当前的链接地址，说明要跳转页面
	            this.getDocument().openLink(
	                buildUrlItem(resolvedUrl, "", "", AppUtils.parseTarget(this.getAttrs().getString(234, ""))),
	                this, false, GaeaMain.appContext);
	        }
	        // 当type为submit或reset时，即使没有设置value属性也需要执行该方法进行提交
	        if (this.type.equals("submit") || this.type.equals("reset")) {
	            this.submitForm();
	        }
	    }

	    /**
	     * Paints the frame, then at most one overlay image, then the button's own icon, all inside
	     * the frame rect shrunk by the border inset; overlayNormal and overlayClick are
	     * dereferenced directly, so refreshOverlay must already have created them, which onDraw
	     * ensures on the first draw.
	     */
	    private void drawButton(Painter canvas, Rect2 rect) {
	    	SystemImageCache imageLoader = GaeaMain.screenHolder;
	        // textColor serves as the border colour and scrollPosition as the fill; while either
	        // disabled flag is set and scrolling is false, they switch to focusColor and pale
	        // grey.
	        int borderColorComplete = this.textColor;
	        int bgColorComplete = this.scrollPosition;
	        if (!this.scrolling && (this.disabled || this.disabled2)) {
	            borderColorComplete = this.focusColor;
	            bgColorComplete = ThemeManager.colorPaleGray;
	        }
	        // The border becomes highlightColor only when needsRefresh() is true and defaultWidth
	        // equals defaultHeight.
	        canvas.drawFrame(
	                rect,
	                this.needsRefresh() && this.defaultWidth == this.defaultHeight ?
	                        this.highlightColor : borderColorComplete,
	                bgColorComplete,
	                this.marginTop,
	                this.defaultFontSize,
	                false,
	                -1.0);
	        Rect2 tempRect = new Rect2(rect);
	        tempRect.inflate(-AppUtils.getBorderInset(this.defaultFontSize));
	        // 先绘制覆盖按钮图片
	        if (this.dirty) {
	            if (this.needsRefresh() && this.defaultWidth == this.defaultHeight && overlayClick.drawable != null) {
	                // 绘制点击状态按钮图片
	                canvas.drawDrawable(overlayClick.drawable, canvas.getCanvas(), tempRect, this);
	            } else if (overlayNormal.drawable != null) {
	                // 绘制普通状态按钮图片
	                canvas.drawDrawable(overlayNormal.drawable, canvas.getCanvas(), tempRect, this);
	            }
	        } else {
	            if (this.needsRefresh() && overlayClick.drawable != null) {
	                // 绘制点击状态按钮图片
	                canvas.drawDrawable(overlayClick.drawable, canvas.getCanvas(), tempRect, this);
	            } else if (overlayNormal.drawable != null) {
	                // 绘制普通状态按钮图片
	                canvas.drawDrawable(overlayNormal.drawable, canvas.getCanvas(), tempRect, this);
	            }
	        }
	        // 然后再将button标签本身的图标进行绘制，也就是当前的图标
	        if (imageKey != null && imageKey.length() > 0) {
	            // 获取button的图片
	            this.icon = imageLoader.getCustomImage2(
	                imageKey, HtmlPage.getGlobalCounter());
	        }
	        // The icon is looked up again on every draw while imageKey is non-empty; with an empty
	        // key, any previously loaded icon keeps being drawn.
	        if (this.icon != null) {
	            // 绘制图片
	            canvas.drawDrawable(this.icon, canvas.getCanvas(), tempRect, this);
	        }
	    }

	    /* 读取按钮属性 */
	    private void loadButtonAttributes() {
	        // loadAttributes runs first, so value already holds the element's label when it is
	        // copied into initialValue.
	        this.loadAttributes();
	        this.initialValue = this.value;
	        // Trimming means " submit " still matches the exact, case-sensitive type checks in
	        // performAction and submitForm.
	        this.type = this.cachedStyle.getString(204, "").trim();
	        this.name = this.cachedStyle.getString(227, "");
	        this.groupKey = this.cachedStyle.getString(228, "");
	        super.name = this.cachedStyle.getString(200, "");
	        this.scrolling = this.cachedStyle.getBoolean(767, false);
	        this.disabled = this.cachedStyle.getBoolean(222, false);
	        this.disabled2 = this.cachedStyle.getBoolean(215, false);
	        this.value2 = this.cachedStyle.getString(219, "");
	        // isChecked is only ever set here: it becomes true when key 252 reads "true" in any
	        // case, such as "TRUE", and any other text leaves it false.
	        if (this.cachedStyle.getString(252, "").equalsIgnoreCase("true")) {
	            this.isChecked = true;
	        }
	        this.width = AppUtils.parseTarget(this.cachedStyle.getString(234, ""));
	        this.applyStyle();
	    }

	    /**
	     * 运行期调用，更新 button 标签属性来更换button文字内容
	     * 
	     * @param value button标签的value属性标识
	     */
	    public void setLabel(String value) {
	        // While dirty only the field changes; otherwise the text is also stored under key 201,
	        // the same key onReset writes. Outside the dirty case the argument must not be null,
	        // because its length is read.
	        if (this.dirty) {
	            this.value = value;
	        } else {
	            // Only the length is compared, so changing "OK" to "Go" goes to notifyPageChange,
	            // while "OK" to "Cancel" (2 to 6 characters) goes through handleViewState with a
	            // visible, focused state.
	            boolean isDifferent = value.length() != this.value.length();
	            this.value = value;
	            AttributeMap atts = this.getAttrs();
	            atts.put(Integer.valueOf(201), this.value);
	            // 文本长度改变时重新布局并让button得到焦点
	            if (isDifferent) {
	                ViewState state = new ViewState();
	                state.visible = true;
	                state.focused = true;
	                this.handleViewState(state);
	            } else {
	                this.notifyPageChange();
	            }
	        }
	    }



	    
	    
	    // region ======普通按钮点击动作处理===========================================================================================


	    /**
	     * 按type属性对所属表单执行提交或重置
	     * 
	     * @return 执行了提交或重置时返回true
	     */
	    private boolean submitForm() {
	        // Returns false for disabled buttons and for any type other than exactly "submit" or
	        // "reset", so the equalsIgnoreCase tests below only ever see those lowercase values.
	        if (this.disabled || this.disabled2) {
	            return false;
	        }
	        // Walks up the parents to the nearest form (140) or push settings form (68) and submits
	        // or resets it. Returns true for these types even when no such parent is found.
	        if (this.type.equals("submit") || this.type.equals("reset")) {
	            // 获取向上溯源第一个为form的元素
	            ViewElement tempElement = this.parentView;
	            // Only the first ancestor of element type 140 or 68 is acted on; the break ends
	            // the walk, so enclosing forms further up are left alone.
	            while (tempElement != null) {
	                if (tempElement.getElementType() == 140) {
	                    // The casts rely on element type 140 always being a DefaultImageHolder and
	                    // 68 always being a PushSettingsView.
	                    DefaultImageHolder formView = (DefaultImageHolder) tempElement;
	                    if (this.type.equalsIgnoreCase("submit")) {
	                        formView.submit();
	                    } else if (this.type.equalsIgnoreCase("reset")) {
	                        formView.reset();
	                    }
	                    break;
	                } else if (tempElement.getElementType() == 68) {
	                    PushSettingsView formView = (PushSettingsView) tempElement;
	                    if (this.type.equalsIgnoreCase("submit")) {
	                        formView.submit();
	                    } else if (this.type.equalsIgnoreCase("reset")) {
	                        formView.reset();
	                    }
	                    break;
	                }
	                tempElement = tempElement.getParentView();
	            }
	            return true;
	        }
	        return false;
	    }

	    // endregion

	    // region ======为布局重写的方法===============================================================================================

	    /**
	     * 该方法获取该控件对外显示的矩形的宽、高值
	     * 
	     * @param orientation 0获取宽值，其他值获取高值
	     * @param context 上下文对象，一般是Activity
	     * @return 该方法返回矩形的宽或高的值
	     */
	    @Override
	    public int resolveIntValue(int orientation, android.content.Context context) {
	        // Width is the leftOffset measured by onLayout; any non-zero orientation gives
	        // fixedHeight, which is dp(48) until the first layout.
	        if (orientation == 0) {
	            return this.leftOffset;
	        } else {
	            return this.fixedHeight;
	        }
	    }

	    /**
	     * 重写进行文本布局的方法
	     * 
	     * @param x 横坐标
	     * @param y 纵坐标
	     * @param availWidth 控件所在父控件可绘制的宽度值
	     * @param availHeight 控件所在父控件可绘制的高度值
	     * @param context 上下文对象，一般是Activity
	     */
	    @Override
	    public void onLayout(int x, int y, int availWidth, int availHeight, android.content.Context context) {
	        // The style sheet may override iconSize; the result is narrowed to short before it is
	        // stored back.
	        this.iconSize = (short)styleSheet.resolveIconSize(
	            this.iconSize, this.isFormMode());
	        // The font flags are the OR of overlayWidth, the font weight and the font style, with
	        // iconSize as the size argument.
	        this.textLayout = new TextSize(
	            this.overlayWidth |
	            styleSheet.getFontWeight(0) |
	            styleSheet.getFontStyle(),
	            this.iconSize);
	        this.leftOffset = GaeaMain.getDrawer().measureText(this.textLayout, this.value);
	        // 加上内边距
	        this.leftOffset += this.elementBox.bottom;
	        this.leftOffset += this.elementBox.top;
	        this.fixedHeight = AppUtils.getTextHeight(this.textLayout);
	        // 加上内边距
	        this.fixedHeight += this.elementBox.left;
	        this.fixedHeight += this.elementBox.right;
	    }

	    /**
	     * 重写控件绘制处理的方法
	     * 
	     * @param canvas 绘图对象
	     * @param clip 当前绘图时允许绘制的区域矩形
	     * @param context 上下文
	     * @param frame 控件相关数据对象
	     */
	    @Override
	    public void onDraw(Painter canvas, Rect2 clip, android.content.Context context, SettingsHolder frame) {
	        // menuOffset keeps the last drawn rect; onCanvasUpdate reads its size when recording
	        // emptyPoint.
	        this.menuOffset.copyFrom(clip);
	        // focusable serves as a first-draw flag, so refreshOverlay runs once and before
	        // drawButton needs the overlays it creates.
	        if (this.focusable == false) {
	            this.refreshOverlay();
	            this.focusable = true;
	        }
	        // 首先绘制整个按钮图标
	        this.drawButton(canvas, this.menuOffset);
	        // 获取按钮背景和边框的配置数据
	        this.bgColor = styleSheet.getBorderColor(this.borderColor, false);
	        if (!(this.scrolling) && (this.disabled || this.disabled2)) {
	            this.bgColor = this.disabledColor;
	        }
	        // 绘制按钮文本
	        // 对绘制文本的区域矩形做处理控制文本绘制的坐标区域
	        Rect2 textRect = new Rect2(this.menuOffset);
	        // Each side moves in by its inset minus defaultFontSize. With horizontal insets of 16
	        // and defaultFontSize 2, the text rect shifts 14 right and loses 28 in width; the
	        // vertical sides use left and right the same way.
	        textRect.x += (this.elementBox.bottom - this.defaultFontSize);
	        textRect.y += (this.elementBox.left - this.defaultFontSize);
	        textRect.width -= (this.elementBox.bottom + this.elementBox.top - this.defaultFontSize * 2);
	        textRect.height -= (this.elementBox.left + this.elementBox.right - this.defaultFontSize * 2);
	        // 获取文本绘制的配置数据并设置
	        int textColorComplete = this.needsRefresh() ? this.pressedColor : this.bgColor;
	        // 绘制文本
	        canvas.drawText(
	            this.value,
	            textColorComplete,
	            textRect,
	            this.arcWidth,
	            this.arcHeight,
	            this.textLayout,
	            -1);
	    }

	    /**
	     * 子dom对象以及对应的element对象创建后的绑定处理方法
	     * 
	     * @param parentView 父控件指针
	     * @param context 上下文对象，一般是Activity
	     */
	    @Override
	    public void attachToParent(ViewElement parentView, android.content.Context context) {
	        super.bindParentView(parentView, context);
	        this.readBoxOffsets();
	    }

	    // endregion

	    // region ======为事件重写的方法===============================================================================================

	    /**
	     * 触屏抬起事件处理
	     * 
	     * @param event 点坐标信息
	     * @return 该方法返回true表示消耗了该事件，否则返回false
	     */
	    @Override
	    public boolean onCanvasUpdate(CanvasUpdateMessage event) {
	        // Acts only on a release that follows this view's own press (focusFlag is set in
	        // onCanvas) and lands inside its bounds; inside top-level navigation it returns false
	        // without claiming the event.
	        if (this.focusFlag && !this.isOutOfBounds(event.x, event.y)) {
	            if (this.isInTopLevelNavigation()) {
	                return false;
	            }
	            event.canvas.targetView = this;
	            // A link exists only while dirty and attributeMap holds a non-empty string under
	            // the decimal text of layoutIndex, for example key "3" for layoutIndex 3.
	            String tempLinkUrl = this.dirty && this.attributeMap != null ?
	                (String) this.attributeMap.get("" + this.layoutIndex) : null;
	            if (tempLinkUrl != null && tempLinkUrl.length() <= 0) {
	                tempLinkUrl = null;
	            }
	            // For a button driven by value2, the tap position and the drawn button size are
	            // stored in emptyPoint.
	            if (tempLinkUrl == null && this.value2 != null && this.value2.length() > 0) {
	                // 记录按钮的坐标和尺寸
	                this.emptyPoint.x = event.left;
	                this.emptyPoint.y = event.top;
	                this.emptyPoint.width = this.menuOffset.width;
	                this.emptyPoint.height = this.menuOffset.height;
	            }
	            this.notifyPageChange();
	            // The touch is consumed only when a link or value2 will drive an action; a plain
	            // submit button returns false here.
	            if (tempLinkUrl != null && tempLinkUrl.length() > 0 || this.value2 != null && this.value2.length() > 0) {
	                return true;
	            }
	        }
	        return false;
	    }

	    /**
	     * 触屏操作结束后执行按钮的动作
	     * 
	     * @return 执行了按钮动作时返回true
	     */
	    @Override
	    public boolean onClickReleased() {
	        // focusFlag is cleared first, so each press runs the action at most once.
	        boolean selected = false;
	        if (this.focusFlag) {
	            // 修改标识
	            this.focusFlag = false;
	            this.handleTouchEnd();
	            this.notifyPageChange();
	            // 判断是按钮链接事件还是按钮弹出选择菜单事件
	            String linkUrl = this.dirty && this.attributeMap != null ?
	                (String) this.attributeMap.get("" + layoutIndex) : null;
	            if (linkUrl != null && linkUrl.length() <= 0) {
	                linkUrl = null;
	            }
	            // The link lookup mirrors onCanvasUpdate; a link takes priority over value2 and
	            // opens with the target held in width.
	            if (linkUrl != null) {
	                HtmlPage document = this.getDocument();
	                // 获取链接的网址
	                String url = this.resolveUrl(linkUrl);
	                // A null resolved URL skips opening, but the release still counts as handled.
	                if (url != null) {
	                    // 打开新的链接
	                    document.openLink(buildUrlItem(
	                        url,
	                        "",
	                        "",
	                        this.width), this, false, document.hostContext);
	                }
	            } else {
	                if (this.value2 != null && this.value2.length() > 0) {
	                    // 当button标签没有链接的url目标并设置了value属性，那么就有可能是弹出一个选择菜单
	                    this.performAction();
	                } else {
	                    // 检查当前的type属性来决定是否进行页面提交
	                    return this.submitForm();
	                }
	            }
	            // Reached for links and value2 actions; the submitForm branch returns its own
	            // result instead, so a button without a submit or reset type returns false.
	            selected = true;
	        }
	        return selected;
	    }

	    /**
	     * 软键盘确认键处理
	     * 
	     * @param keyCode 键码，对应KeyEvent中的具体按键
	     * @param context 上下文对象，一般是Activity
	     * @return 该方法返回true表示消耗了该事件，否则返回false
	     */
	    @Override
	    public boolean onKeyEvent(int keyCode, android.content.Context context) {
	        // Every key code triggers the action and is reported as consumed.
	        this.performAction();
	        return true;
	    }

	    /**
	     * 总是消耗该事件
	     * 
	     * @param headerMap 事件数据
	     * @return 该方法返回true
	     */
	    @Override
	    public boolean acceptHeaders(HeaderMap headerMap) {
	        return true;
	    }

	    /**
	     * Overrides. 触屏按下事件处理
	     * 
	     * @param down 按下的点
	     * @return 该方法返回true表示消耗了该事件，否则返回false
	     */
	    @Override
	    public boolean onCanvas(CanvasMessage down) {
	        // Only disabled blocks the press; disabled2 is checked later, in performAction and
	        // submitForm. The press is consumed even when the button is disabled.
	        if (!this.disabled) {
	            // 设置事件元素指向当前元素
	            down.shape.touchedView = this;
	            // 设置标识
	            this.focusFlag = true;
	            this.setTouchable(true);
	            // 处理光标指向
	            this.markTouchTime();
	        }
	        return true;
	    }

	    /**
	     * Overrides. 触屏操作被取消的处理方法
	     * 
	     * @param event 事件数据
	     * @return 该方法返回true表示消耗了该事件，否则返回false
	     */
	    @Override
	    public boolean onSize2(SizeMessage2 event) {
	        // 首先取消选择标识
	        this.focusFlag = false;
	        this.setTouchable(true);
	        // 通知页面进行控件状态更新
	        this.notifyPageChange();
	        // 处理popMenu
	        return this.submitPopMenu();
	    }

	    @Override
	    public String getName() {
	        // Returns the superclass name read from key 200, not this class's own name field from
	        // key 227.
	        return super.name;
	    }

	    @Override
	    public void onReset() {
	        // Restores the label captured at load, clears the press and changed state, and writes
	        // the label to key 201 as setLabel does; unlike setLabel, it requests no repaint here.
	        this.value = this.initialValue;
	        AttributeMap attrs = this.getAttrs();
	        this.focusFlag = false;
	        this.changed = false;
	        attrs.put(Integer.valueOf(201), this.value);
	    }

	    public void setValue2(String value2) {
	        // Key 219 is the key that loadButtonAttributes reads value2 from, through cachedStyle.
	        this.value2 = value2;
	        this.getAttrs().put(Integer.valueOf(219), this.value2);
	    }

	    @Override
	    public String getTitle() {
	        // Reports groupKey, read from key 228.
	        return this.groupKey;
	    }

	    @Override
	    public boolean isHidden() {
	        // Hidden status is the disabled2 flag from key 215.
	        return this.disabled2;
	    }

	    // endregion

	    // region ======getter and setter============================================================================================

	    public String getType() {
	        return this.type;
	    }

	    public String getValue() {
	        return this.value;
	    }

	    @Override
	    public String getDisplayText() {
	        // The display text is the type string, not the label.
	        return this.type;
	    }

	    @Override
	    public void onDetach() {
	    }

	    @Override
	    public void release() {
	        if (this.overlayNormal != null) {
	            this.overlayNormal.release();
	        }
	        if (this.overlayClick != null) {
	            this.overlayClick.release();
	        }
	        this.overlayNormal = null;
	        this.overlayClick = null;
	    }

	    @Override
	    public boolean isDisabled() {
	        return this.disabled;
	    }

	    public String getValue2() {
	        return this.value2;
	    }

	    public void performClick() {
	        // Runs the same action as a key press, without the focus and link handling of
	        // onClickReleased.
	        this.performAction();
	    }

	    /* 初始化覆盖按钮图片 */
	    private void initOverlay() {
	        // Theme defaults are set first, so every ViewNode getter below has a fallback.
	        this.arcWidth = 50;
	        this.arcHeight = 50;
	        this.bgColor = ThemeManager.colorDarkGray;
	        this.borderColor = ThemeManager.colorDarkGray;
	        this.textColor = ThemeManager.colorLightGray;
	        this.focusColor = com.welmerex.gaea.client.config.ThemeManager.colorGray;
	        this.disabledColor = ThemeManager.colorSilver;
	        this.scrollPosition = ThemeManager.colorPaleGray;
	        this.iconSize = AppUtils.scaledFontSize(1.0, this.isFormMode());
	        HtmlPage htmlPage = this.getDocument();
	        // The node is looked up by this view's id, the page's appId and the label under key
	        // 203; with no match the defaults stay and both overlays remain null until
	        // refreshOverlay.
	        int viewId = ViewManager.getInstance().getViewId(this);
	        String label = this.getAttrs().getString(203, "");
	        ViewNode viewNode = ViewManager.getInstance().findNode(viewId, htmlPage.appId, label);
	        // 如果找到了指定的view则进行初始化自定义视图的属性
	        if (viewNode != null) {
	            // Each padding getter receives the current inset as its default, so a side the
	            // node leaves unset keeps the constructor value.
	            this.elementBox.left = viewNode.attributes.getPaddingLeft(this.elementBox.left);
	            this.elementBox.top = viewNode.attributes.getPaddingTop(this.elementBox.top);
	            this.elementBox.right = viewNode.attributes.getPaddingRight(this.elementBox.right);
	            this.elementBox.bottom = viewNode.attributes.getPaddingBottom(this.elementBox.bottom);
	            this.overlayNormalKey = viewNode.attributes.getOverlayImage();
	            // 初始化普通覆盖按钮图片
	            this.overlayNormal = new IconState();
	            AppUtils.loadIcon(this.overlayNormalKey, this.overlayNormal, this, SystemImage.SYSTEM_COMMON_OVERLAY);
	            
	            this.overlayClickKey = viewNode.attributes.getOverlayClickImage();
	            // 初始化点击覆盖按钮图片
	            this.overlayClick = new IconState();
	            AppUtils.loadIcon(this.overlayClickKey, this.overlayClick, this, SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
	            
	            this.iconSize = (short)viewNode.attributes.resolveIconSize(this.iconSize, this.isFormMode());
	            // marginTop falls back to dp(4), not to its current value.
	            this.marginTop = viewNode.attributes.getMarginTop(AppUtils.dp(4));
	            this.imageKey = resolveUrl(viewNode.attributes.resolveImage(""));
	            this.textColor = viewNode.attributes.getTextColor(this.textColor, true);
	            // defaultColor falls back to orange and later seeds highlightColor in
	            // refreshOverlay.
	            this.defaultColor =
	                    viewNode.attributes.getHighlightColor(ThemeManager.colorOrange, true);
	            this.borderColor = viewNode.attributes.getBorderColor(this.borderColor, false);
	            this.padding = viewNode.attributes.getPadding(this.padding);
	            this.arcWidth = viewNode.attributes.resolveArcWidth(this.arcWidth);
	            this.arcHeight = viewNode.attributes.resolveArcHeight(this.arcHeight);
	            this.scrollPosition = viewNode.attributes.getFillColor(this.scrollPosition, false);
	            this.defaultFontSize = viewNode.attributes.getCornerRadius(this.defaultFontSize);
	        }
	    }

	    /* 刷新按钮属性 */
	    private void refreshOverlay() {
	        // Each style-sheet getter uses the current field as its fallback, so a value comes
	        // from the style sheet first, then the ViewNode, then the theme default.
	        this.marginTop = styleSheet.getMarginTop(this.marginTop);
	        this.iconSize = styleSheet.resolveIconSize(
	            this.iconSize, this.isFormMode());
	        // resolveImage is given an empty default, so an imageKey set from the ViewNode is not
	        // kept as the fallback here.
	        this.imageKey = resolveUrl(styleSheet.resolveImage(""));
	        this.textColor = styleSheet.getTextColor(this.textColor, true);
	        this.highlightColor =
	                styleSheet.getHighlightColor(this.defaultColor, true);
	        this.bgColor = styleSheet.getBorderColor(this.borderColor, false);
	        this.pressedColor = styleSheet.getPadding(this.padding);
	        this.arcWidth = styleSheet.resolveArcWidth(this.arcWidth);
	        this.arcHeight = styleSheet.resolveArcHeight(this.arcHeight);
	        this.scrollPosition = styleSheet.getFillColor(this.scrollPosition, false);
	        this.defaultFontSize = styleSheet.getCornerRadius(this.defaultFontSize);
	        // 刷新按钮相关属性
	        this.overlayNormalKey = styleSheet.getOverlayImage();
	        // Overlays are created here when initOverlay found no ViewNode, so drawButton always
	        // has objects to read.
	        if (this.overlayNormal == null) {
	            this.overlayNormal = new IconState();
	        }
	        AppUtils.loadIcon(this.overlayNormalKey, this.overlayNormal, this, SystemImage.SYSTEM_COMMON_OVERLAY);
	        
	        this.overlayClickKey = styleSheet.getOverlayClickImage();
	        if (this.overlayClick == null) {
	            this.overlayClick = new IconState();
	        }
	        AppUtils.loadIcon(this.overlayClickKey, this.overlayClick, this, SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
	        
	        // 根据路径加载覆盖按钮图片
	        SystemImageCache imageLoader = GaeaMain.screenHolder;
	        // The system image stands in when no image is named. Otherwise the path is used unless
	        // the spec is none, in which case any earlier drawable is kept.
	        if(overlayNormal.isSystem){
	        	overlayNormal.drawable = imageLoader.getSystemImage(overlayNormal.systemPath, HtmlPage.getGlobalCounter());
	        }else if(overlayNormal.isNone == false){
	        	overlayNormal.drawable = imageLoader.getCustomImage2(overlayNormal.path, HtmlPage.getGlobalCounter());
			}

	        if(overlayClick.isSystem){
	        	overlayClick.drawable = imageLoader.getSystemImage(overlayClick.systemPath, HtmlPage.getGlobalCounter());
	        }else if(overlayClick.isNone == false){
	        	overlayClick.drawable = imageLoader.getCustomImage2(overlayClick.path, HtmlPage.getGlobalCounter());
	        }
	        
	    }

	    // endregion
	}
