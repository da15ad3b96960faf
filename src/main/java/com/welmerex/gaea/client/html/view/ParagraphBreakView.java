package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * The video element (tag video): a dark frame with a play mark, at the style's size. A tap plays
 * the video at src in the system player; the page resets the element when it pauses or its frame
 * scrolls away.
 */
public class ParagraphBreakView extends ViewElement {

	/** Set from a tap until the element is reset. */
	public boolean active;

	private String src = "";
	private boolean pressed;

	public ParagraphBreakView(HtmlElement e) {
		super(e);
		focusable = true;
	}

	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		src = getAttrs().getString(253, "");
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		leftOffset = styleWidth > 0 ? styleWidth : width;
		fixedHeight = styleHeight > 0 ? styleHeight : leftOffset * 3 / 4;
	}

	@Override
	public int resolveIntValue(int type, Context context) {
		return type == 0 ? leftOffset : fixedHeight;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		painter.drawRect(rect, pressed ? 0xFF333333 : 0xFF000000, 0, 0, Paint.Style.FILL);
		int size = Math.min(rect.width, rect.height) / 4;
		int cx = rect.x + rect.width / 2;
		int cy = rect.y + rect.height / 2;
		Path play = new Path();
		play.moveTo(cx - size / 2, cy - size / 2);
		play.lineTo(cx + size / 2, cy);
		play.lineTo(cx - size / 2, cy + size / 2);
		play.close();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFFFFFFF);
		painter.getCanvas().drawPath(play, paint);
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		pressed = true;
		notifyPageChange();
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		if (pressed && !disabled && src.length() > 0) {
			active = true;
			String path = resolveUrl(src);
			if (isHttpUrl(path)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(path), "video/*");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GaeaMain.getAppContext().startActivity(intent);
			} else {
				AppUtils.openFile(path, GaeaMain.getAppContext());
			}
		}
		pressed = false;
		notifyPageChange();
		return true;
	}

	/** Stops treating the video as playing and drops the pressed look. */
	public void reset() {
		active = false;
		pressed = false;
	}
}
