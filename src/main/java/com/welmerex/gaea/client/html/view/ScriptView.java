package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * A pop-up container (tag contextmenu): it is laid out on its own at screen width, each child at
 * its own size and centred in the container, and it scrolls its content up when an input inside it
 * is covered (see PopupListLayout).
 */
public class ScriptView extends BlockView {

	/** Bottom bound of the last shown rect, so a later show only scrolls by the change. */
	public int lastBound;

	public ScriptView(HtmlElement e) {
		super(e);
	}

	@Override
	public void onLayout(int width, int height, int x, int y, Context context) {
		segments.clear();
		layoutChildren(width, context);
		leftOffset = contentSize2.x;
		fixedHeight = contentSize2.y;
	}

	/**
	 * Lays each visible child out at most at the given width and places it with centerItem; the
	 * content covers the given width and the screen height.
	 */
	@Override
	public void layoutChildren(int width, Context context) {
		clearLocations();
		clearSizes();
		int count = getChildCount();
		contentSize2.x = width;
		contentSize2.y = AppUtils.getScreenHeight();
		fixedSize.x = contentSize2.x;
		fixedSize.y = contentSize2.y;
		for (int i = 0; i < count; i++) {
			ViewElement child = getChild(i);
			if (child == null || !child.isVisible()) {
				addSize(new Point3());
				addLocation(new Point3());
				continue;
			}
			child.onLayout(width, -1, -1, -1, context);
			int w = Math.min(child.resolveIntValue(0, context), width);
			int h = child.resolveIntValue(1, context);
			addSize(new Point3(w, h));
			centerItem(child, w, h);
		}
	}

	/** Places a child of the given size in the middle of the container. */
	protected void centerItem(ViewElement frame, int width, int height) {
		addLocation(new Point3((contentSize2.x - width) / 2, (contentSize2.y - height) / 2));
	}

	/** Lays the page out again on a later turn of the main thread. */
	public void scheduleLayout() {
		AppUtils.handler.post(new LayoutTask(this));
	}
}
