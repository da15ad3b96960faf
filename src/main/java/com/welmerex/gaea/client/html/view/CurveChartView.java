package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * Chart element (tag 93, type "curvechart") drawn as one line per series through its values,
 * with a dot on each value: the categories run along the bottom and the values up the left side.
 * The data is read as for BarChartView.
 */
public class CurveChartView extends BarChartView {

	public CurveChartView(HtmlElement e) {
		super(e);
	}

	@Override
	boolean isHorizontal() {
		return false;
	}

	/**
	 * Each value sits in the middle of its category band; the points are kept in the series'
	 * CurveInfo with the box they span.
	 */
	@Override
	void drawSeries(Painter painter) {
		int count = getCategoryCount();
		int lineWidth = AppUtils.dp(2);
		int dot = AppUtils.dp(3);
		for (int j = 0; j < series.size(); j++) {
			CurveInfo info = (CurveInfo) series.get(j);
			info.points.clear();
			int size = Math.min(count, info.values.size());
			for (int i = 0; i < size; i++) {
				Rect2 slot = getSlot(i);
				info.points.add(new Point3(slot.x + slot.width / 2, valueToPixel(getValue(info, i))));
			}
			if (size > 1) {
				info.step = ((Point3) info.points.get(1)).x - ((Point3) info.points.get(0)).x;
			}
			info.bounds.clear();
			for (int i = 0; i < info.points.size(); i++) {
				Point3 p = (Point3) info.points.get(i);
				if (i == 0) {
					info.bounds.setBounds(p.x, p.y, 0, 0);
				} else {
					int left = Math.min(info.bounds.x, p.x);
					int top = Math.min(info.bounds.y, p.y);
					int right = Math.max(info.bounds.getRight(), p.x);
					int bottom = Math.max(info.bounds.getBottom(), p.y);
					info.bounds.setBounds(left, top, right - left, bottom - top);
				}
				if (i > 0) {
					Point3 prev = (Point3) info.points.get(i - 1);
					painter.drawLine(prev.x, prev.y, p.x, p.y, info.color, lineWidth);
				}
			}
			for (int i = 0; i < info.points.size(); i++) {
				Point3 p = (Point3) info.points.get(i);
				painter.drawCircle(new Rect2(p.x - dot, p.y - dot, dot * 2, dot * 2), info.color, 0, -1.0);
			}
		}
	}
}
