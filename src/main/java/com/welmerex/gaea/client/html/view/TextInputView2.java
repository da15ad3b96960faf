package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.text.InputType;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.NameMessage2;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.TitleMessage;
import com.welmerex.gaea.client.core.event.WebViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

/**
 * Single-line text or password input. It draws its box and value (a password as dots, an empty
 * value as the prompt text); a tap opens the native editor that ScreenView lays over the box, and
 * the text the editor closes with becomes the value.
 */
public class TextInputView2 extends ViewElement implements ActiveWindow {

	/** Input type: text or password. */
	protected String type;
	protected boolean password;
	/** Most characters the editor takes; 0 or less for no limit. */
	private int maxLength;
	/** Link opened when the editor's action key is pressed (attribute 220). */
	public String actionUrl2;
	public String target;
	private String initialValue;
	/** Set while the native editor covers the box, so the text is not drawn twice. */
	protected boolean editorOpened;

	private int borderColor;
	private int backgroundColor;
	private int disabledColor;
	private int fontSize2;
	/** Text area inside the frame, in screen coordinates. */
	protected Rect2 textRect;

	public TextInputView2(HtmlElement element) {
		super(element);
		flags |= 1;
		menuOffset = new Rect2();
		textRect = new Rect2();
		elementBox = new Margins(12, 8, 12, 8);
		editorOpened = false;
		loadTheme();
		readInputAttributes();
	}

	private void loadTheme() {
		borderColor = ThemeManager.colorPaleGray;
		backgroundColor = ThemeManager.colorWhite;
		disabledColor = ThemeManager.colorGray;
		baseLine = ThemeManager.colorDarkGray;
		fillWidth = ThemeManager.colorInactive;
		marginTop = AppUtils.dp(4);
		fontSize2 = AppUtils.scaledFontSize(1.0, isFormMode());
		HtmlPage doc = getDocument();
		int viewId = ViewManager.getInstance().getViewId(this);
		ViewNode node = ViewManager.getInstance().findNode(viewId, doc.appId, getAttrs().getString(203, ""));
		if (node != null) {
			elementBox.left = node.attributes.getPaddingLeft(elementBox.left);
			elementBox.top = node.attributes.getPaddingTop(elementBox.top);
			elementBox.right = node.attributes.getPaddingRight(elementBox.right);
			elementBox.bottom = node.attributes.getPaddingBottom(elementBox.bottom);
			borderColor = node.attributes.getBorderColor(borderColor, false);
			backgroundColor = node.attributes.getBackgroundColor(backgroundColor, true);
			baseLine = node.attributes.getTextColor(baseLine, false);
			fillWidth = node.attributes.getHintColor(fillWidth, false);
			marginTop = node.attributes.getBorderRadius(marginTop);
			defaultFontSize = node.attributes.getBorderWidth(defaultFontSize);
			fontSize2 = node.attributes.getFontSize(fontSize2, isFormMode());
		}
	}

	/** The element's own style wins over the theme; read once, on the first draw. */
	private void applyStyles() {
		readBoxOffsets();
		borderColor = styleSheet.getBorderColor(borderColor, false);
		backgroundColor = styleSheet.getBackgroundColor(backgroundColor, true);
		baseLine = styleSheet.getTextColor(baseLine, false);
		fillWidth = styleSheet.getHintColor(fillWidth, false);
		marginTop = styleSheet.getBorderRadius(marginTop);
		defaultFontSize = styleSheet.getBorderWidth(defaultFontSize);
		// A nonzero attribute 197 overrides the prompt colour.
		int promptColor = getAttrs().getInt(197, 0, true);
		if (promptColor != 0) {
			fillWidth = promptColor;
		}
	}

	private void readInputAttributes() {
		AttributeMap attrs = getAttrs();
		type = attrs.getString(204, "text").trim().toLowerCase();
		password = type.equals("password");
		name = attrs.getString(200, "");
		value = attrs.getString(201, "");
		initialValue = value;
		groupKey = attrs.getString(228, "");
		sourceText = attrs.getString(198, "");
		disabled = attrs.getBoolean(222, false);
		hidden = attrs.getBoolean(215, false);
		scrolling = attrs.getBoolean(767, false);
		maxLength = AppUtils.parseInt(attrs.getString(727, ""), -1);
		actionUrl2 = attrs.getString(220, "");
		target = attrs.getString(234, "_blank");
		validateRules = attrs.getString(667, "");
		postAction = attrs.getString(668, "");
	}

	/**
	 * The keyboard the editor shows: digits for num or tel rules, an address keyboard for email,
	 * hidden characters for a password.
	 */
	private int getInputType() {
		if (password) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		if (validateRules.equalsIgnoreCase("num") || validateRules.equalsIgnoreCase("tel")) {
			return InputType.TYPE_CLASS_PHONE;
		}
		if (validateRules.equalsIgnoreCase("email")) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		}
		return InputType.TYPE_CLASS_TEXT;
	}

	/** The text as drawn: one dot per character of a password. */
	private String getShownText() {
		if (!password) {
			return value;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			sb.append('\u2022');
		}
		return sb.toString();
	}

	/**
	 * Lays the native editor over the text area; the editor starts with the current value.
	 */
	public void openEditor() {
		if (disabled || hidden) {
			return;
		}
		WebViewState state = new WebViewState();
		state.name = value;
		state.rect.copyFrom(textRect);
		state.visible = true;
		state.closed = password;
		state.type = getInputType();
		state.state = maxLength;
		state.bounds = font;
		state.style = baseLine;
		GaeaMain.getInstance().setCurrentComponent(this, state, getDocument());
		editorOpened = true;
		notifyPageChange();
	}

	@Override
	public int resolveIntValue(int axis, Context context) {
		return axis == 0 ? leftOffset : (axis == 1 ? fixedHeight : 0);
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		fontSize2 = styleSheet.getFontSize(fontSize2, isFormMode());
		font = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle() | styleSheet.getFontWeight(8), fontSize2);
		leftOffset = AppUtils.getScreenWidth();
		fixedHeight = AppUtils.getTextHeight(font) + elementBox.left + elementBox.right;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		menuOffset.copyFrom(rect);
		// focusable marks that the element's style has been read.
		if (!focusable) {
			applyStyles();
			focusable = true;
		}
		boolean dimmed = !scrolling && (disabled || hidden);
		painter.drawFrame(menuOffset, dimmed ? disabledColor : borderColor,
				dimmed ? ThemeManager.colorLightGray : backgroundColor, marginTop, defaultFontSize, false, -1.0);
		textRect.copyFrom(menuOffset);
		textRect.x += elementBox.bottom;
		textRect.y += elementBox.left;
		textRect.width -= elementBox.bottom + elementBox.top;
		textRect.height -= elementBox.left + elementBox.right;
		// The editor shows the text while it is open.
		if (editorOpened) {
			return;
		}
		if (value != null && value.length() > 0) {
			painter.drawText(getShownText(), dimmed ? ThemeManager.colorSilver : baseLine, textRect, 0, 50, font, -1);
		} else if (sourceText != null && sourceText.length() > 0) {
			painter.drawText(sourceText, fillWidth, textRect, 0, 50, font, -1);
		}
	}

	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		readBoxOffsets();
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		if (disabled || hidden) {
			return false;
		}
		msg.shape.touchedView = this;
		setTouchable(true);
		focusFlag = true;
		markTouchTime();
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		if (!focusFlag || isOutOfBounds(msg.x, msg.y)) {
			return false;
		}
		if (!isInTopLevelNavigation()) {
			msg.canvas.targetView = this;
		}
		return true;
	}

	/**
	 * Runs after a tap is released: the press started here, so the editor opens.
	 */
	@Override
	public boolean onClickReleased() {
		if (focusFlag) {
			focusFlag = false;
			handleTouchEnd();
			openEditor();
		}
		return false;
	}

	/**
	 * A value that fails its validation rules opens the editor again and submits nothing;
	 * otherwise the value is put under the name.
	 */
	@Override
	public boolean acceptHeaders(HeaderMap headers) {
		AttributeMap attrs = getAttrs();
		if (attrs.getBoolean(222, false)) {
			return true;
		}
		if (validateInput()) {
			flushPostAction();
			setTouchable(true);
			openEditor();
			return false;
		}
		String key = attrs.getString(200, "");
		if (key.length() > 0) {
			headers.put(key, attrs.getString(201, ""));
		}
		return true;
	}

	@Override
	public int getViewType() {
		return 101;
	}

	/**
	 * Event 11 carries the text the editor closed with; event 59 the text while it is typed.
	 */
	@Override
	public boolean onEvent(BaseEvent event) {
		switch (event.getEventType()) {
		case 11:
			setValue(((NameMessage2) event).name.trim());
			break;
		case 59:
			updateText((TitleMessage) event);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void setText(String text, Object data, int code) {
		editorOpened = false;
		selectedFlag = false;
		notifyPageChange();
	}

	/** Takes the text as it is typed into the editor. */
	public void updateText(TitleMessage msg) {
		if (msg.title == null) {
			return;
		}
		value = msg.title;
		getAttrs().put(Integer.valueOf(201), value);
	}

	public void refresh() {
		notifyPageChange();
	}

	/**
	 * The editor's action key was pressed: the link of attribute 220 opens with the value typed,
	 * as a pop menu when the page has one for it.
	 */
	public void onEditorDone() {
		if (actionUrl2 == null || actionUrl2.length() == 0) {
			return;
		}
		String url = resolveUrl(actionUrl2);
		if (handlePopMenuLink(url)) {
			return;
		}
		AppUtils.handler.post(new LoadPageTask(this, url, target, getDocument(), this));
	}

	public void setValue(String text) {
		value = text == null ? "" : text;
		getAttrs().put(Integer.valueOf(201), value);
		notifyPageChange();
	}

	public String getValue() {
		return value;
	}

	@Override
	public void onText(String text) {
		setValue(text);
	}

	@Override
	public void onReset() {
		value = initialValue;
		getAttrs().put(Integer.valueOf(201), value);
	}

	@Override
	public boolean setTouchable(boolean touch) {
		super.setTouchable(touch);
		if (!touch) {
			GaeaMain.getInstance().pauseComponent(getDocument());
			editorOpened = false;
		}
		return true;
	}

	@Override
	public String getTagName() {
		return type;
	}

	@Override
	public String getDisplayText() {
		return type;
	}

	@Override
	public String getDescription() {
		return value;
	}

	@Override
	public void release() {
		super.release();
		textRect = null;
		menuOffset = null;
	}
}
