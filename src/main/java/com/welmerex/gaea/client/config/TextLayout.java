/*
 * Lays out and draws a string inside a box on a Canvas. One static TextPaint and one set of font
 * metrics are shared by every instance. Callers build it with the full constructor, then call
 * applyPaint to configure the paint and split the text into lines held in the supplied EventQueue,
 * then call draw. Because the paint is shared, applyPaint must run again before draw if another
 * instance was set up in between. Splitting sums per-character widths and breaks on a newline or
 * when the running width exceeds the box width.
 */
package com.welmerex.gaea.client.config;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.welmerex.gaea.client.core.event.EventQueue;
import com.welmerex.gaea.client.image.AppUtils;

public class TextLayout {
	/**
	 * Shared by every instance, so its font, color and alpha are those set by whichever instance
	 * last called applyPaint or draw.
	 */
	private static TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	
	private static Typeface typeface = Typeface.create(Typeface.DEFAULT, 0);
	private static android.graphics.Paint.FontMetrics fontMetrics;

	private int x = 0;
	private int y = 0;
	private int maxWidth = 0;
	private int maxHeight = 0;
	private int lineHeight = 0;
	private int maxLines = 0;
	private int color = 0;
	private int alpha = 0;
	private int startLine = 0;
	private int fontSize = 0;
	private boolean singleLine;
	private int verticalAlign;
	private int horizontalAlign;
	private int fontStyle;
	private float textWidth = 0;

	private String text;
	/**
	 * Its items hold the line strings and its count is updated during layout. A caller may pass a
	 * queue that is already filled, and layoutLines then keeps its lines.
	 */
	private EventQueue lines;
	private int lineSpacing;
	private float offsetY = 0;

	public TextLayout() {
	}

	/**
	 * The bounds must be non-null. CRLF and lone CR are turned into LF so the splitter only has to
	 * test for '\n'. The breaked argument selects single-line mode.
	 */
	public TextLayout(String content, Rect2 bounds, int clr, int transparent, int fontsize, int halign, int valign, boolean breaked, int fontst, int linespace, EventQueue lns) {
		
		if (content == null)
			content = "";
		text = content.replace("\r\n", "\n").replace("\r", "\n");
		x = bounds.x;
		y = bounds.y;
		maxWidth = bounds.width;
		maxHeight = bounds.height;
		fontStyle = fontst;
		horizontalAlign = halign;
		verticalAlign = valign;
		color = clr;
		alpha = transparent;
		fontSize = fontsize;
		singleLine = breaked;
		lineSpacing = linespace;
		lines = lns;
	}

	/**
	 * The width of the laid-out text, at most the box width.
	 */
	public float getTextWidth() {
		return textWidth;
	}

	public void applyPaint() {
		textPaint.reset();
		AppUtils.applyFont(fontSize, fontStyle, typeface, textPaint);
		textPaint.setAntiAlias(true);
		textPaint.setColor(color);
		textPaint.setAlpha(alpha);
		
		layoutLines();
	}

	/**
	 * Draws from startLine up to maxLines+1 lines. A layout with count 1 is placed using the
	 * alignments. Otherwise each baseline steps by lineHeight plus an accumulated lineSpacing, and
	 * the first baseline sits -top below y. With lineHeight 20, spacing 4 and top -15, the
	 * baselines are y+15, y+39 and y+63.
	 */
	public void draw(Canvas canvas, double transparency, boolean rtl) {

		// A negative spacing is treated as 0.
		if (lineSpacing <= 0)
			lineSpacing = 0;
		if (fontMetrics == null)
			fontMetrics = textPaint.getFontMetrics();

		int j = startLine;

		for (int i = 0; j < lines.items.size() && i <= maxLines; i++, j++) {
			
			float fx = 0, fy = 0;
			if(lines.count == 1){
			fy = y + lineHeight * i;
			fx = x;
			// vertical alignment: 50 centers, 100 aligns to the bottom, 0 to the top
			if (verticalAlign == 50) {
				fy += (maxHeight - lineHeight) / 2 - fontMetrics.top;
			} else if (verticalAlign == 100) {
				if (rtl)
					fy += maxHeight - fontMetrics.bottom;
				else
					fy += maxHeight;
			} else if (verticalAlign == 0) {
				fy += lineHeight / 2;
			}

			// horizontal alignment: 50 centers, 100 aligns to the right
			if (horizontalAlign == 50) {
				fx += (maxWidth - textWidth) / 2;
			} else if (horizontalAlign == 100) {
				fx += maxWidth - textWidth;
			}
		}else{
		if(i == 0){
				offsetY = -fontMetrics.top;
		}else{
			offsetY += lineSpacing;
		}
		fy = y + lineHeight * i;
		fy += offsetY;
		fx = x;
		}
			// A positive transparency replaces the applyPaint alpha with 255*transparency. The
			// change stays in the shared paint for later draws.
			if (transparency > 0)
				textPaint.setAlpha((int) (255 * transparency));

			canvas.drawText((String)lines.items.elementAt(j), fx, fy, textPaint);

		}
	}



	/**
	 * lineHeight is ceil(descent - top + 0.5); with descent 4.2 and top -15.1, that is ceil(19.8)
	 * = 20. maxLines is the number of whole lines that fit the box height, and textWidth is capped
	 * at the box width.
	 */
	public void layoutLines() {
		fontMetrics = textPaint.getFontMetrics();
		lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top + 0.5);
		textWidth = textPaint.measureText(text);
			if(textWidth >= maxWidth)
			textWidth = maxWidth;
		maxLines = maxHeight / lineHeight;
		int length = text.length();
		float[] widths = new float[length];
		textPaint.getTextWidths(text, widths);
		if (lines == null)
			lines = new EventQueue();
		// If the queue already holds lines, they are reused and the text is not split again,
		// though the metrics and widths above are still refreshed.
		if (lines.items.size() > 0)
			return;

		// Single-line mode cuts the text before the first character whose cumulative ceiled width
		// exceeds maxWidth, with no ellipsis. With maxWidth 25 and characters 10 wide, w reaches
		// 30 at the third character, so two characters are kept.
		if (singleLine) {
			lines.count = 1;
			lines.items.addElement(text);

			float w = 0;
			for (int i = 0; i < length; i++) {
				w += Math.ceil(Math.abs(widths[i]));
				if (w > maxWidth) {
					
					String temp = text.substring(0, i);
					lines.items.clear();
					lines.items.addElement(temp);
					break;
				}
			}
		} else {

			float w = 0;
			int start = 0, i = 0;
			for (; i < length; i++) {
				if (text.charAt(i) == '\n') {
					lines.count += 1;
					lines.items.addElement(text.substring(start, i));
					start = i + 1;
					w = 0;
				} else {
					w += Math.ceil(Math.abs(widths[i]));
					if (w > maxWidth) {
						lines.count += 1;
						lines.items.addElement(text.substring(start, i));
						// the overflowing character starts the next line and is measured again
						start = i;
						// When the character alone is at least as wide as the box, i is not
						// stepped back. That character then begins the next line without its width
						// counted, which keeps the loop from breaking on it again and again.
						i = maxWidth > Math.ceil(Math.abs(widths[i])) ? i - 1 : i;

						w = 0;
					}
				}

				// Once the lines would overflow maxHeight, splitting stops and count is stepped
				// back by one, while the line already added stays in items.
				if (lines.count * lineHeight > maxHeight) {
					lines.count -= 1;
					break;
				}
			}

			// Adds any remaining text as the last line, but only if it has measured width, so a
			// trailing newline does not produce an empty final line.
			if (start < length && w > 0) {
				lines.count += 1;
				String temp = text.substring(start, length);
				lines.items.addElement(temp);
			}



			// If nothing was added, for example because the text is empty, the whole text becomes
			// the only item; count is not changed here.
			if (lines.items.isEmpty()) {
				lines.items.addElement(text);
			}
		}
	}

}
