package com.welmerex.gaea.client.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/**
 * A page draws into an offscreen bitmap through a Painter (HtmlPage.createBuffers). Under
 * Robolectric's legacy graphics (the one mode that runs on every platform) the canvas records
 * what is drawn on it, so that record is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class PainterTest {

	@Test
	public void boxesAndTextAreDrawnOntoThePageBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Painter painter = new Painter(RuntimeEnvironment.getApplication(), 120, 80, canvas);
		ShadowCanvas drawn = shadowOf(canvas);

		// rounded boxes, as form controls draw them (square ones go through a canvas call the
		// legacy graphics do not record)
		painter.drawRect(new Rect2(10, 5, 30, 20), 0xFF336699, 3, 0.5, Paint.Style.FILL);
		ShadowCanvas.RoundRectPaintHistoryEvent fill = drawn.getLastDrawnRoundRect();
		assertEquals(new RectF(10, 5, 40, 25), new RectF(fill.left, fill.top, fill.right, fill.bottom));
		assertEquals(3f, fill.rx, 0f);
		assertEquals(Paint.Style.FILL, fill.paint.getStyle());
		// half the colour's alpha
		assertEquals(0x80336699, fill.paint.getColor());

		// an outline 4 wide is kept inside its rectangle
		painter.drawRect(new Rect2(0, 0, 40, 40), 0xFF000000, 3, 4.0, Paint.Style.STROKE);
		ShadowCanvas.RoundRectPaintHistoryEvent line = drawn.getLastDrawnRoundRect();
		assertEquals(new RectF(2, 2, 38, 38), new RectF(line.left, line.top, line.right, line.bottom));
		assertEquals(Paint.Style.STROKE, line.paint.getStyle());
		assertEquals(4f, line.paint.getStrokeWidth(), 0f);

		painter.drawText("Gaea", 0xFFFF0000, new Rect2(20, 40, 100, 30), 0, 0, new TextSize(0, 16), -1);
		assertEquals(1, drawn.getTextHistoryCount());
		ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(0);
		assertEquals("Gaea", text.text);
		assertEquals(20f, text.x, 0f);
		assertTrue(text.y >= 40 && text.y <= 70);
		assertEquals(0xFFFF0000, text.paint.getColor());
		assertEquals(16f, text.paint.getTextSize(), 0f);
	}
}
