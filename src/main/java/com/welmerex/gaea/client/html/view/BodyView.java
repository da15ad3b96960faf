package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * A block of photo entries, which scripts reach through the Photo value bound to it: it lays out
 * and draws its children as a block does, and gives each entry's picture (textBox) and caption
 * (spacing) sizes from its style.
 */
public class BodyView extends BlockView {

	/** Size of an entry's picture. */
	public Rect2 textBox = new Rect2();

	/** Size of an entry's caption, below the picture. */
	public Rect2 spacing = new Rect2();

	public BodyView(HtmlElement e) {
		super(e);
	}

	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		textBox.width = styleSheet.getImageWidth(AppUtils.dp(80), 0);
		textBox.height = styleSheet.getImageHeight(AppUtils.dp(80), 0);
		spacing.width = textBox.width;
		spacing.height = TextSize.measureTextHeight(styleSheet.getFontSize(AppUtils.scaledFontSize(1.0, isFormMode()), true));
	}
}
