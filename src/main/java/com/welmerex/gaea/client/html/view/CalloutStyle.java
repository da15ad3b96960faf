package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.TextSize;

/**
 * The look of a callout badge as CalloutView.loadStyle reads it from a view's CSS; one style is
 * shared by all the badges of a view.
 */
public class CalloutStyle {
	public int backgroundColor;
	public int borderColor;
	public int borderWidth;
	public int cornerRadius;
	public int textColor;
	public IconState backgroundImage;
	public IconState overlayImage;
	/** The view whose CSS the style was read from. */
	public ViewElement view;
	/** -1 when the CSS gives none: the badge then fits its text. */
	public int width = -1;
	public int height = -1;
	public int paddingTop;
	public int paddingBottom;
	public int paddingLeft;
	public int paddingRight;
	public int offsetX;
	public int offsetY;
	public TextSize font;

	/** Drops the loaded pictures and the view, when the owning view is released. */
	public void release() {
		if (backgroundImage != null) {
			backgroundImage.release();
			backgroundImage = null;
		}
		if (overlayImage != null) {
			overlayImage.release();
			overlayImage = null;
		}
		view = null;
	}
}
