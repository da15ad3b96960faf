package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.EventQueue;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * A run of text (a text node or a font element): its text, wrapped to the width it is laid out
 * at, in the style's font size and colour. Text set from a script is taken over on the main thread
 * by runPending.
 */
public class HeadingView extends ViewElement {

	private String text;
	private String pendingText;
	private EventQueue lines = new EventQueue();
	private int lineSpacing;
	private TextSize font;

	public HeadingView(HtmlElement e) {
		super(e);
		text = getAttrs().getString(201, "");
	}

	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		fontSize = styled("font-size").styleSheet.getFontSize(AppUtils.scaledFontSize(1.0, isFormMode()), true);
		textColor = styled("color").styleSheet.getTextColor(GlobalConfig.getInstance().getTextColor(), true);
		font = ThemeManager.instance.obtainFontSpec(styled("font-style").styleSheet.getFontStyle()
				| styled("font-weight").styleSheet.getFontWeight(8), fontSize);
		lineSpacing = styleSheet.getRowSpacing(0);
	}

	/** This view, or the nearest parent whose style sets the property when this one's does not. */
	private ViewElement styled(String property) {
		for (ViewElement v = this; v != null; v = v.getParentView()) {
			if (v.styleSheet != null && v.styleSheet.get(property) != null) {
				return v;
			}
		}
		return this;
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		int lineWidth = styleWidth > 0 ? styleWidth : width;
		Painter measure = new Painter(context, 0, 0, null);
		lines = new EventQueue();
		int textWidth = measure.measureText(font, text);
		leftOffset = Math.min(textWidth, Math.max(lineWidth, 0));
		fixedHeight = text.length() == 0 ? 0 : measure.measureText(font, text, Math.max(lineWidth, 1),
				lineSpacing, lines);
	}

	@Override
	public int resolveIntValue(int type, Context context) {
		return type == 0 ? leftOffset : fixedHeight;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		if (text.length() > 0) {
			painter.drawText(text, textColor, rect, 0, 0, font, lineSpacing, lines);
		}
	}

	/** Takes text set off the main thread; runPending applies it there. */
	@Override
	public void onText(String value) {
		pendingText = value == null ? "" : value;
		AppUtils.handler.post(new HeadingRunnable(this));
	}

	/** Shows the text set last and lays the page out again around it. */
	public void runPending() {
		if (pendingText == null) {
			return;
		}
		text = pendingText;
		pendingText = null;
		getAttrs().put(Integer.valueOf(201), text);
		ViewState state = new ViewState();
		state.visible = true;
		handleViewState(state);
		notifyPageChange();
	}
}
