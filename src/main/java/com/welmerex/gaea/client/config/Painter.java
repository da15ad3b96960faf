package com.welmerex.gaea.client.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.core.event.EventQueue;

/**
 * Draws the views of a page onto one android Canvas (the screen, or an offscreen bitmap): shapes,
 * text through TextLayout, drawables and bitmaps. It keeps the clip rectangle the views ask for.
 * Colours are ARGB ints. Where a call takes an alpha, a value above 0 and up to 1 scales the
 * colour's own alpha; 0, a negative value or one above 1 leaves the colour as it is.
 */
public class Painter {
    /** Horizontal and vertical alignment codes of drawText: 0 left or top, 50 centre, 100 right or bottom. */
    public static final int ALIGN_LEFT = 0;

    public static final int ALIGN_CENTER = 50;

    /** Which corners of fillRoundRect are rounded. */
    public static final int CORNERS_ALL = 0;

    public static final int ROUND_LEFT = 1;

    public static final int ROUND_RIGHT = 2;

    public static final int CORNER_NONE = 3;

    /** All four corners, with half the given radius. */
    public static final int RADIUS_SMALL = 4;

    /** All four corners, with twice the given radius. */
    public static final int RADIUS_LARGE = 5;

    private static final int PLACEHOLDER_FILL = 0xFFF3F3F3;

    private static final int PLACEHOLDER_BORDER = 0xFFDDDDDD;

    public Context context;

    public Canvas canvas;

    public int width;

    public int height;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Rect2 clip;

    public Painter(Context context, int width, int height, Canvas canvas) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.canvas = canvas;
        this.clip = new Rect2(0, 0, width, height);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    // ---------------------------------------------------------------- clip

    /**
     * A copy of the clip rectangle last set, at first the whole canvas.
     */
    public Rect2 getClip() {
        return new Rect2(clip);
    }

    /**
     * Clips further drawing to r (within any clip the canvas already has). The page argument is
     * the page being drawn. Callers save the canvas before and restore it afterwards.
     */
    public void clipTo(Rect2 r, Object page) {
        if (r == null) {
            return;
        }
        clip = new Rect2(r);
        canvas.clipRect(r.x, r.y, r.x + r.width, r.y + r.height);
    }

    /**
     * Takes back a clip rectangle got from getClip, once the caller has restored the canvas.
     */
    public void restoreClip(Rect2 r, Object page) {
        if (r != null) {
            clip = new Rect2(r);
        }
    }

    // ---------------------------------------------------------------- paints

    private static int applyAlpha(int color, double alpha) {
        if (alpha <= 0 || alpha > 1) {
            return color;
        }
        int a = (int) Math.round(Color.alpha(color) * alpha);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    private Paint fill(int color) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    private Paint stroke(int color, float strokeWidth) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        return paint;
    }

    private static RectF toRectF(Rect2 r) {
        return new RectF(r.x, r.y, r.x + r.width, r.y + r.height);
    }

    // ---------------------------------------------------------------- rectangles

    /**
     * A rectangle with corners of the given radius (0 for square). With a stroke style value is
     * the line width; with a fill it is the alpha.
     */
    public void drawRect(Rect2 r, int color, int radius, double value, Paint.Style style) {
        if (style == Paint.Style.FILL) {
            drawRect(r, color, radius, 0, value, style);
        } else {
            drawRect(r, color, radius, (int) Math.max(1, Math.round(value)), -1.0, style);
        }
    }

    /**
     * A rectangle with corners of the given radius, filled or outlined (strokeWidth wide) as style
     * says, with the colour scaled by alpha.
     */
    public void drawRect(Rect2 r, int color, int radius, int strokeWidth, double alpha, Paint.Style style) {
        if (r == null || r.width <= 0 || r.height <= 0) {
            return;
        }
        int c = applyAlpha(color, alpha);
        Paint p;
        RectF rf = toRectF(r);
        if (style == Paint.Style.FILL) {
            p = fill(c);
        } else {
            int w = Math.max(1, strokeWidth);
            p = stroke(c, w);
            p.setStyle(style);
            // the line is kept inside the rectangle
            rf.inset(w / 2f, w / 2f);
        }
        if (radius > 0) {
            canvas.drawRoundRect(rf, radius, radius, p);
        } else {
            canvas.drawRect(rf, p);
        }
    }

    /**
     * Fills r, shrunk by inset on each side, with corners of the given radius rounded as corners
     * says (CORNERS_ALL, ROUND_LEFT, ROUND_RIGHT, CORNER_NONE, RADIUS_SMALL, RADIUS_LARGE).
     */
    public void fillRoundRect(Rect2 r, int radius, int inset, int color, int corners, Paint.Style style) {
        if (r == null) {
            return;
        }
        RectF rf = toRectF(r);
        rf.inset(inset, inset);
        if (rf.width() <= 0 || rf.height() <= 0) {
            return;
        }
        float rad = radius;
        if (corners == RADIUS_SMALL) {
            rad = radius / 2f;
        } else if (corners == RADIUS_LARGE) {
            rad = radius * 2f;
        }
        rad = Math.min(rad, Math.min(rf.width(), rf.height()) / 2f);
        boolean left = corners != ROUND_RIGHT && corners != CORNER_NONE;
        boolean right = corners != ROUND_LEFT && corners != CORNER_NONE;
        float l = left ? rad : 0;
        float rr = right ? rad : 0;
        Path path = new Path();
        path.addRoundRect(rf, new float[] { l, l, rr, rr, rr, rr, l, l }, Path.Direction.CW);
        Paint p = fill(color);
        p.setStyle(style);
        canvas.drawPath(path, p);
    }

    /**
     * As fillRoundRect, rounding only those of the given corners that lie on side (ROUND_LEFT or
     * ROUND_RIGHT).
     */
    public void fillRoundRect(Rect2 r, int radius, int inset, int color, int corners, int side, Paint.Style style) {
        int mode;
        if (corners == CORNER_NONE || (corners == ROUND_LEFT && side == ROUND_RIGHT)
                || (corners == ROUND_RIGHT && side == ROUND_LEFT)) {
            mode = CORNER_NONE;
        } else {
            mode = side;
        }
        fillRoundRect(r, radius, inset, color, mode, style);
    }

    /**
     * An input-style frame: r filled with fillColor and outlined borderWidth wide in borderColor,
     * corners of the given radius. dimmed draws it at half opacity (a read-only or disabled
     * control); alpha scales both colours.
     */
    public void drawFrame(Rect2 r, int borderColor, int fillColor, int radius, int borderWidth,
            boolean dimmed, double alpha) {
        double a = alpha;
        if (dimmed) {
            a = (a <= 0 || a > 1) ? 0.5 : a * 0.5;
        }
        drawRect(r, fillColor, radius, 0, a, Paint.Style.FILL);
        if (borderWidth > 0) {
            drawRect(r, borderColor, radius, borderWidth, a, Paint.Style.STROKE);
        }
    }

    /**
     * The outline of the rectangle from (left, top) to (right, bottom).
     */
    public void drawBorder(int left, int top, int right, int bottom, int color, int lineWidth) {
        drawRect(new Rect2(left, top, right - left, bottom - top), color, 0, Math.max(1, lineWidth), -1.0,
                Paint.Style.STROKE);
    }

    public void drawLine(int x1, int y1, int x2, int y2, int color, int lineWidth) {
        canvas.drawLine(x1, y1, x2, y2, stroke(color, Math.max(1, lineWidth)));
    }

    /**
     * A circle (ellipse) inside r, filled when strokeWidth is 0, else outlined.
     */
    public void drawCircle(Rect2 r, int color, int strokeWidth, double alpha) {
        int c = applyAlpha(color, alpha);
        Paint p = strokeWidth > 0 ? stroke(c, strokeWidth) : fill(c);
        canvas.drawOval(toRectF(r), p);
    }

    /**
     * A filled ellipse inside the box from (left, top) to (right, bottom).
     */
    public void drawOval(int color, int left, int top, int right, int bottom) {
        canvas.drawOval(new RectF(left, top, right, bottom), fill(color));
    }

    public void drawTriangle(Offset a, Offset b, Offset c, int color, Paint.Style style) {
        Path path = new Path();
        path.moveTo(a.dx, a.dy);
        path.lineTo(b.dx, b.dy);
        path.lineTo(c.dx, c.dy);
        path.close();
        Paint p = fill(color);
        p.setStyle(style);
        canvas.drawPath(path, p);
    }

    // ---------------------------------------------------------------- placeholders

    /**
     * The empty frame of an image that is not there yet: a light box with a grey border.
     */
    public void drawPlaceholder(Rect2 r) {
        drawRect(r, PLACEHOLDER_FILL, 0, 0, -1.0, Paint.Style.FILL);
        drawRect(r, PLACEHOLDER_BORDER, 0, 1, -1.0, Paint.Style.STROKE);
    }

    /**
     * The frame of a network image still to be fetched: the placeholder crossed by its
     * diagonals.
     */
    public void drawRemotePlaceholder(Rect2 r) {
        drawPlaceholder(r);
        drawLine(r.x, r.y, r.x + r.width, r.y + r.height, PLACEHOLDER_BORDER, 1);
        drawLine(r.x + r.width, r.y, r.x, r.y + r.height, PLACEHOLDER_BORDER, 1);
    }

    /**
     * The frame of an image that failed to load: a grey border crossed in red.
     */
    public void drawErrorFrame(Rect2 r) {
        drawRect(r, PLACEHOLDER_BORDER, 0, 1, -1.0, Paint.Style.STROKE);
        drawLine(r.x, r.y, r.x + r.width, r.y + r.height, Color.RED, 1);
        drawLine(r.x + r.width, r.y, r.x, r.y + r.height, Color.RED, 1);
    }

    /**
     * An image box whose image cannot be had, filled grey.
     */
    public void fillRect(Rect2 r) {
        drawRect(r, Color.LTGRAY, 0, 0, -1.0, Paint.Style.FILL);
    }

    /**
     * An icon box whose icon failed to load, filled a darker grey.
     */
    public void drawDisabledArea(Rect2 r) {
        drawRect(r, 0xFFCCCCCC, 0, 0, -1.0, Paint.Style.FILL);
    }

    // ---------------------------------------------------------------- images

    /**
     * Draws d stretched over r onto c. owner is the view that draws it.
     */
    public void drawDrawable(Drawable d, Canvas c, Rect2 r, Object owner) {
        if (d == null || r == null) {
            return;
        }
        Canvas target = c != null ? c : canvas;
        d.setBounds(r.x, r.y, r.x + r.width, r.y + r.height);
        d.draw(target);
    }

    /**
     * Draws d into r onto c; mode 1 keeps d's proportions and centres it in r, any other mode
     * stretches it over r.
     */
    public void drawDrawable(Drawable d, Canvas c, Rect2 r, int mode, Object owner) {
        if (d == null || r == null) {
            return;
        }
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        if (mode != 1 || w <= 0 || h <= 0 || r.width <= 0 || r.height <= 0) {
            drawDrawable(d, c, r, owner);
            return;
        }
        double scale = Math.min((double) r.width / w, (double) r.height / h);
        int dw = (int) Math.round(w * scale);
        int dh = (int) Math.round(h * scale);
        drawDrawable(d, c, new Rect2(r.x + (r.width - dw) / 2, r.y + (r.height - dh) / 2, dw, dh), owner);
    }

    /**
     * Draws d over r, shifted by offset pixels (along the axis the caller scrolls) and clipped to
     * r, as a scrolled background image.
     */
    public void drawBackground(Drawable d, Canvas c, Rect2 r, int offset, Object owner) {
        if (d == null || r == null) {
            return;
        }
        Canvas target = c != null ? c : canvas;
        int save = target.save();
        target.clipRect(r.x, r.y, r.x + r.width, r.y + r.height);
        d.setBounds(r.x, r.y - offset, r.x + r.width, r.y - offset + r.height);
        d.draw(target);
        target.restoreToCount(save);
    }

    /**
     * Draws d over r with corners of the given radius cut round.
     */
    public void drawDrawableRounded(Drawable d, Canvas c, Rect2 r, int radius) {
        if (d == null || r == null || r.width <= 0 || r.height <= 0) {
            return;
        }
        Canvas target = c != null ? c : canvas;
        if (radius <= 0) {
            drawDrawable(d, target, r, null);
            return;
        }
        Bitmap bitmap;
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(r.width, r.height, Bitmap.Config.ARGB_8888);
            Canvas bc = new Canvas(bitmap);
            d.setBounds(0, 0, r.width, r.height);
            d.draw(bc);
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        m.setScale((float) r.width / bitmap.getWidth(), (float) r.height / bitmap.getHeight());
        m.postTranslate(r.x, r.y);
        shader.setLocalMatrix(m);
        Paint p = fill(Color.BLACK);
        p.setShader(shader);
        target.drawRoundRect(toRectF(r), radius, radius, p);
    }

    /**
     * Draws the whole bitmap scaled into r.
     */
    public void drawBitmap(Bitmap bitmap, Rect2 r) {
        if (bitmap == null || r == null) {
            return;
        }
        drawBitmap(bitmap, null, new Rect(r.x, r.y, r.x + r.width, r.y + r.height));
    }

    /**
     * Draws the src part of the bitmap (all of it when src is null) scaled into dst.
     */
    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst) {
        if (bitmap == null || bitmap.isRecycled() || dst == null) {
            return;
        }
        paint.reset();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    // ---------------------------------------------------------------- text

    /**
     * One line of text in r, cut at r's width. hAlign and vAlign are 0, 50 or 100 (start,
     * centre, end); lineSpacing is the extra space between lines (negative for none).
     */
    public void drawText(String text, int color, Rect2 r, int hAlign, int vAlign, TextSize font, int lineSpacing) {
        if (text == null || r == null || font == null) {
            return;
        }
        TextLayout layout = new TextLayout(text, r, color, Color.alpha(color), font.textSize, hAlign, vAlign,
                true, font.padding, lineSpacing, new EventQueue());
        layout.applyPaint();
        layout.draw(canvas, -1, false);
    }

    /**
     * Text wrapped to r's width, as many lines as fit in r. lines keeps the wrapped lines of an
     * earlier call so they are not worked out again (null for none).
     */
    public void drawText(String text, int color, Rect2 r, int hAlign, int vAlign, TextSize font, int lineSpacing,
            EventQueue lines) {
        if (text == null || r == null || font == null) {
            return;
        }
        TextLayout layout = new TextLayout(text, r, color, Color.alpha(color), font.textSize, hAlign, vAlign,
                false, font.padding, lineSpacing, lines != null ? lines : new EventQueue());
        layout.applyPaint();
        layout.draw(canvas, -1, false);
    }

    /**
     * The width of text on one line in font.
     */
    public int measureText(TextSize font, String text) {
        if (text == null || font == null) {
            return 0;
        }
        TextLayout layout = new TextLayout(text, new Rect2(0, 0, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2),
                Color.BLACK, 255, font.textSize, 0, 0, true, font.padding, 0, new EventQueue());
        layout.applyPaint();
        return (int) Math.ceil(layout.getTextWidth());
    }

    /**
     * The height text takes when wrapped to width in font, with lineSpacing between lines. lines,
     * when given, receives the wrapped lines for a later drawText.
     */
    public int measureText(TextSize font, String text, int width, int lineSpacing, EventQueue lines) {
        return layoutText(font, text, width, lineSpacing, lines);
    }

    /**
     * Wraps text to width in font and returns the height the lines take, as measureText. lines,
     * when given, receives the wrapped lines for a later drawText.
     */
    public int layoutText(TextSize font, String text, int width, int lineSpacing, EventQueue lines) {
        if (text == null || font == null || width <= 0) {
            return 0;
        }
        EventQueue q = lines != null ? lines : new EventQueue();
        TextLayout layout = new TextLayout(text, new Rect2(0, 0, width, Integer.MAX_VALUE / 2), Color.BLACK, 255,
                font.textSize, 0, 0, false, font.padding, lineSpacing, q);
        layout.applyPaint();
        int n = Math.max(1, q.count);
        return n * TextSize.measureTextHeight(font.textSize) + (n - 1) * Math.max(0, lineSpacing);
    }
}
