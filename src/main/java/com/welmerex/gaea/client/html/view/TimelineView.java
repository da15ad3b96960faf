package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * A block whose children are the entries of a timeline: over the block a line runs down its left
 * edge from the first entry to the last, with a dot at the top of each entry. The entries leave
 * room for it through the block's left padding.
 */
public class TimelineView extends BlockView {
	private final int lineInset = AppUtils.dp(8);
	private final int dotRadius = AppUtils.dp(4);

	public TimelineView(HtmlElement element) {
		super(element);
	}

	@Override
	public void onDraw(Painter painter, Rect2 clipRect, Context context, SettingsHolder settings) {
		super.onDraw(painter, clipRect, context, settings);
		int count = getChildCount();
		if (count == 0 || childLocations == null || childLocations.size() < count) {
			return;
		}
		int color = styleSheet.getBorderColor(ThemeManager.colorSilver, false);
		int x = clipRect.x + lineInset;
		int top = clipRect.y + scrollY + getChildLocation(0).y + dotRadius * 2;
		int bottom = clipRect.y + scrollY + getChildLocation(count - 1).y + dotRadius * 2;
		Rect2 oldClip = painter.getClip();
		int save = painter.getCanvas().save();
		painter.clipTo(Rect2.intersection(oldClip, clipRect), getDocument());
		if (bottom > top) {
			painter.drawLine(x, top, x, bottom, color, AppUtils.dp(1));
		}
		for (int i = 0; i < count; i++) {
			Point3 location = getChildLocation(i);
			int y = clipRect.y + scrollY + location.y + dotRadius * 2;
			painter.drawCircle(new Rect2(x - dotRadius, y - dotRadius, dotRadius * 2, dotRadius * 2), color, 0, -1.0);
		}
		painter.restoreClip(oldClip, getDocument());
		painter.getCanvas().restoreToCount(save);
	}
}
