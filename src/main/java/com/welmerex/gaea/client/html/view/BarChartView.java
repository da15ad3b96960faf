package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.css.PageState;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chart element (tag 93) drawn as horizontal bars. The caption attribute lists the categories,
 * comma separated, and title names the chart. Every child element is one series: its name, its
 * comma-separated values and the color of its style; without children the chart's own name and
 * value make the one series. ColumnChartView and CurveChartView draw the same data as columns
 * and as curves.
 */
public class BarChartView extends ViewElement {

	/** Colors given in turn to series whose style names none. */
	static final int[] PALETTE = { 0xFF3385FF, 0xFFFF8800, 0xFF23DD22, 0xFFFE0000, 0xFF6766CC,
			0xFF10DDCC, 0xFFFF1177, 0xFF888888 };

	/** Number of steps the value axis is divided into. */
	static final int GRID_STEPS = 4;

	/** The series, as CurveInfo, in the order they are written. */
	ArrayList series = new ArrayList();
	String[] categories = new String[0];
	/** Category and value labels. */
	LabelStyle labelStyle = new LabelStyle();
	/** The chart's title and the series names under the plot. */
	NameAreaConfig nameArea = new NameAreaConfig();
	double minValue;
	double maxValue;
	/** The area the bars, columns or curves are drawn in, inside the labels. */
	Rect2 plotRect = new Rect2();
	int labelColor;
	int lineColor;
	TextSize labelFont;
	TextSize titleFont;
	int lineHeight;

	public BarChartView(HtmlElement e) {
		super(e);
		loadData();
	}

	/**
	 * Reads the categories and the series from the element and its children.
	 */
	void loadData() {
		AttributeMap attrs = getAttrs();
		this.name = attrs.getString(200, "");
		this.groupKey = attrs.getString(228, "");
		this.hidden = attrs.getBoolean(215, false);
		nameArea.name = attrs.getString(382, "");
		labelStyle.text = attrs.getString(233, "");
		labelStyle.visible = labelStyle.text.length() > 0;
		categories = splitList(labelStyle.text);

		series.clear();
		HtmlElement source = getSource();
		int count = (source == null) ? 0 : source.getChildCount();
		for (int i = 0; i < count; i++) {
			HtmlElement child = source.getChild(i);
			// Text nodes (tag 45) between the series carry no data.
			if (child == null || child.getTagId() == 45 || child.attributes == null) {
				continue;
			}
			addSeries(child.attributes.getString(200, ""), child.attributes.getString(201, ""),
					child.attributes.getString(238, ""));
		}
		if (series.isEmpty()) {
			addSeries(this.name, attrs.getString(201, ""), "");
		}
		computeRange();
	}

	private void addSeries(String seriesName, String values, String style) {
		CurveInfo info = new CurveInfo();
		info.name = seriesName;
		String[] items = splitList(values);
		for (int i = 0; i < items.length; i++) {
			info.values.add(Double.valueOf(AppUtils.parseDouble(items[i], 0.0)));
		}
		HashMap styles = new HashMap();
		PageState.parseInline(style, styles, isFormMode());
		info.color = ValueParser.parseColor((String) styles.get("color"),
				PALETTE[series.size() % PALETTE.length], false);
		series.add(info);
	}

	/**
	 * The value axis always holds 0, so bars grow from the zero line; a chart of equal values
	 * still gets a range of 1.
	 */
	private void computeRange() {
		minValue = 0;
		maxValue = 0;
		for (int i = 0; i < series.size(); i++) {
			ArrayList values = ((CurveInfo) series.get(i)).values;
			for (int j = 0; j < values.size(); j++) {
				double v = ((Double) values.get(j)).doubleValue();
				minValue = Math.min(minValue, v);
				maxValue = Math.max(maxValue, v);
			}
		}
		if (maxValue - minValue <= 0) {
			maxValue = minValue + 1;
		}
	}

	static String[] splitList(String text) {
		if (text == null || text.trim().length() == 0) {
			return new String[0];
		}
		String[] items = text.split(",");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		return items;
	}

	/**
	 * The number of slots along the category axis: the longer of the caption list and the
	 * longest series.
	 */
	int getCategoryCount() {
		int count = categories.length;
		for (int i = 0; i < series.size(); i++) {
			count = Math.max(count, ((CurveInfo) series.get(i)).values.size());
		}
		return count;
	}

	/**
	 * The value of a series at a category; a series too short for it counts as 0.
	 */
	double getValue(CurveInfo info, int index) {
		if (index < info.values.size()) {
			return ((Double) info.values.get(index)).doubleValue();
		}
		return 0;
	}

	String getCategory(int index) {
		return index < categories.length ? categories[index] : "";
	}

	/**
	 * Bars run along x; the column and curve charts run their values along y.
	 */
	boolean isHorizontal() {
		return true;
	}

	/**
	 * The position of value v on the value axis of the plot.
	 */
	int valueToPixel(double v) {
		double ratio = (v - minValue) / (maxValue - minValue);
		if (isHorizontal()) {
			return plotRect.x + (int) Math.round(ratio * plotRect.width);
		}
		return plotRect.y + plotRect.height - (int) Math.round(ratio * plotRect.height);
	}

	static String formatValue(double v) {
		if (v == Math.rint(v) && Math.abs(v) < 1e15) {
			return String.valueOf((long) v);
		}
		return String.valueOf(Math.round(v * 100) / 100.0);
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		leftOffset = styleWidth > 0 ? styleWidth : width;
		if (leftOffset <= 0) {
			leftOffset = AppUtils.getScreenWidth();
		}
		// Without a height the chart takes three quarters of its width.
		fixedHeight = styleHeight > 0 ? styleHeight : leftOffset * 3 / 4;
	}

	@Override
	public int resolveIntValue(int type, Context context) {
		switch (type) {
		case 0:
			if (leftOffset <= 0) {
				leftOffset = AppUtils.getScreenWidth();
			}
			return leftOffset;
		case 1:
			if (fixedHeight <= 0) {
				fixedHeight = resolveIntValue(0, context) * 3 / 4;
			}
			return fixedHeight;
		default:
			return 0;
		}
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		menuOffset.copyFrom(rect);
		if (!focusable) {
			int fontSize = (int) AppUtils.parseLength(labelStyle.fontSize,
					AppUtils.scaledFontSize(0.8, isFormMode()));
			labelFont = ThemeManager.instance.obtainFontSpec(labelStyle.bold ? 16 : 8, fontSize);
			titleFont = ThemeManager.instance.obtainFontSpec(nameArea.bold ? 16 : 8,
					styleSheet.getFontSize(AppUtils.scaledFontSize(1.0, isFormMode()), isFormMode()));
			labelColor = styleSheet.getTextColor(Colors.textColor, false);
			lineColor = styleSheet.getBorderColor(Colors.defaultBorder, false);
			lineHeight = fontSize + AppUtils.dp(6);
			this.focusable = true;
		}

		int background = styleSheet.getBackgroundColor(0, false);
		if (background != 0) {
			painter.drawRect(rect, background, 0, 1.0, Paint.Style.FILL);
		}

		Rect2 area = new Rect2(rect);
		area.inflate(-AppUtils.dp(6));
		if (nameArea.name.length() > 0) {
			Rect2 titleRect = new Rect2(area.x, area.y, area.width, lineHeight + AppUtils.dp(4));
			painter.drawText(nameArea.name, labelColor, titleRect, 50, 50, titleFont, -1);
			area.y += titleRect.height;
			area.height -= titleRect.height;
		}
		if (series.size() > 1) {
			Rect2 legendRect = new Rect2(area.x, area.y + area.height - lineHeight, area.width, lineHeight);
			drawLegend(painter, legendRect);
			area.height -= lineHeight;
		}
		layoutPlot(painter, area);
		if (plotRect.width <= 0 || plotRect.height <= 0) {
			return;
		}
		drawAxes(painter);
		drawSeries(painter);
	}

	/**
	 * Leaves room beside the plot for the category labels and the value labels.
	 */
	private void layoutPlot(Painter painter, Rect2 area) {
		int valueWidth = Math.max(painter.measureText(labelFont, formatValue(maxValue)),
				painter.measureText(labelFont, formatValue(minValue))) + AppUtils.dp(4);
		plotRect.copyFrom(area);
		if (isHorizontal()) {
			int captionWidth = 0;
			for (int i = 0; i < getCategoryCount(); i++) {
				captionWidth = Math.max(captionWidth, painter.measureText(labelFont, getCategory(i)));
			}
			if (captionWidth > 0) {
				captionWidth += AppUtils.dp(4);
			}
			plotRect.x += captionWidth;
			plotRect.width -= captionWidth + valueWidth / 2;
			plotRect.height -= lineHeight;
		} else {
			plotRect.x += valueWidth;
			plotRect.width -= valueWidth;
			plotRect.y += lineHeight / 2;
			plotRect.height -= lineHeight + lineHeight / 2;
		}
	}

	/**
	 * Grid lines with their values along the value axis, the zero line and the category labels.
	 */
	private void drawAxes(Painter painter) {
		for (int i = 0; i <= GRID_STEPS; i++) {
			double v = minValue + (maxValue - minValue) * i / GRID_STEPS;
			int p = valueToPixel(v);
			String text = formatValue(v);
			if (isHorizontal()) {
				painter.drawLine(p, plotRect.y, p, plotRect.getBottom(), lineColor, 1);
				Rect2 r = new Rect2(p - plotRect.width / GRID_STEPS / 2, plotRect.getBottom(),
						plotRect.width / GRID_STEPS, lineHeight);
				painter.drawText(text, labelColor, r, 50, 50, labelFont, -1);
			} else {
				painter.drawLine(plotRect.x, p, plotRect.getRight(), p, lineColor, 1);
				Rect2 r = new Rect2(menuOffset.x, p - lineHeight / 2, plotRect.x - menuOffset.x - AppUtils.dp(4),
						lineHeight);
				painter.drawText(text, labelColor, r, 100, 50, labelFont, -1);
			}
		}
		int zero = valueToPixel(0);
		int count = getCategoryCount();
		if (isHorizontal()) {
			painter.drawLine(zero, plotRect.y, zero, plotRect.getBottom(), labelColor, 1);
			for (int i = 0; i < count && labelStyle.visible; i++) {
				Rect2 slot = getSlot(i);
				Rect2 r = new Rect2(menuOffset.x, slot.y, plotRect.x - menuOffset.x - AppUtils.dp(4), slot.height);
				painter.drawText(getCategory(i), labelColor, r, 100, 50, labelFont, -1);
			}
		} else {
			painter.drawLine(plotRect.x, zero, plotRect.getRight(), zero, labelColor, 1);
			for (int i = 0; i < count && labelStyle.visible; i++) {
				Rect2 slot = getSlot(i);
				Rect2 r = new Rect2(slot.x, plotRect.getBottom(), slot.width, lineHeight);
				painter.drawText(getCategory(i), labelColor, r, 50, 50, labelFont, -1);
			}
		}
	}

	/**
	 * The band of the plot that category index takes along the category axis.
	 */
	Rect2 getSlot(int index) {
		int count = Math.max(1, getCategoryCount());
		Rect2 slot = new Rect2(plotRect);
		if (isHorizontal()) {
			slot.y = plotRect.y + plotRect.height * index / count;
			slot.height = plotRect.height * (index + 1) / count - plotRect.height * index / count;
		} else {
			slot.x = plotRect.x + plotRect.width * index / count;
			slot.width = plotRect.width * (index + 1) / count - plotRect.width * index / count;
		}
		return slot;
	}

	/**
	 * One bar per series in each category band, side by side in seven tenths of the band.
	 */
	void drawSeries(Painter painter) {
		int count = getCategoryCount();
		int zero = valueToPixel(0);
		for (int i = 0; i < count; i++) {
			Rect2 slot = getSlot(i);
			int band = isHorizontal() ? slot.height : slot.width;
			int group = band * 7 / 10;
			int barSize = Math.max(1, group / Math.max(1, series.size()));
			int start = (band - barSize * series.size()) / 2;
			for (int j = 0; j < series.size(); j++) {
				CurveInfo info = (CurveInfo) series.get(j);
				int end = valueToPixel(getValue(info, i));
				Rect2 bar = new Rect2();
				if (isHorizontal()) {
					bar.x = Math.min(zero, end);
					bar.width = Math.abs(end - zero);
					bar.y = slot.y + start + barSize * j;
					bar.height = barSize;
				} else {
					bar.y = Math.min(zero, end);
					bar.height = Math.abs(end - zero);
					bar.x = slot.x + start + barSize * j;
					bar.width = barSize;
				}
				painter.drawRect(bar, info.color, 0, 1.0, Paint.Style.FILL);
			}
		}
	}

	/**
	 * A color square and the name of each series, in one row.
	 */
	private void drawLegend(Painter painter, Rect2 rect) {
		int itemWidth = rect.width / series.size();
		int box = Math.max(1, lineHeight / 2);
		for (int i = 0; i < series.size(); i++) {
			CurveInfo info = (CurveInfo) series.get(i);
			int x = rect.x + itemWidth * i;
			Rect2 swatch = new Rect2(x, rect.y + (rect.height - box) / 2, box, box);
			painter.drawRect(swatch, info.color, 0, 1.0, Paint.Style.FILL);
			Rect2 text = new Rect2(x + box + AppUtils.dp(4), rect.y, itemWidth - box - AppUtils.dp(4), rect.height);
			painter.drawText(info.name, labelColor, text, 0, 50, labelFont, -1);
		}
	}
}
