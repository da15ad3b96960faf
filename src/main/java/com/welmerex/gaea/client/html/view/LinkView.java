package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.dom.HtmlElement;

/**
 * A block that is a link: a tap opens its href, and its background image is cut to its style's
 * corner radius (BlockView.drawBackgroundImage keeps the rounded copy here).
 */
public class LinkView extends DivView {

	/** The background image with its corners rounded, made on the first draw. */
	public Drawable roundedBackground;

	public LinkView(HtmlElement e) {
		super(e);
	}

	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		dialogRadius = styleSheet.getCornerRadius(dialogRadius);
		roundedBackground = null;
	}

	@Override
	public void release() {
		roundedBackground = null;
		super.release();
	}
}
