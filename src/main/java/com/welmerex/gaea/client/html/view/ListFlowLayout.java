/*
 * Lays block children out as one vertical column, giving each child a row whose width comes from
 * its style width, left margin and left padding, clamped to the container. onLayout reruns
 * layoutChildren only when the width changes, and calls scrollContent when a positive height
 * changes. layoutChildren fills the shared childLocations and childSizes lists in child order and
 * writes each child's measured values back onto that child's fields. It then sets this view's
 * content size and calls layoutRange once per child.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.TagIds;

import java.util.ArrayList;

public class ListFlowLayout extends BlockView {

	public ListFlowLayout(HtmlElement element) {
		super(element);
	}

	@Override
	public void onLayout(int width, int height, int offset,
			int whichDimension, Context context) {
		int l;
		// Nothing happens unless the given size differs from the last one recorded in
		// contentSize2.
		if (contentSize2.x != width || contentSize2.y != height) {
			if (width != contentSize2.x) {
				contentSize2.x = width;
				// Inner width leaves out the element box's left and right insets and is floored at
				// 0; e.g. 320 with insets of 8 and 8 gives 304.
				l = Math.max((width - elementBox.left) - elementBox.right,
						0);
				segments.clear();
				layoutChildren(l, context);
			}
			if (height > 0 && height != contentSize2.y) {
				l = Math.max((height - elementBox.top)
						- elementBox.bottom, 0);
				scrollContent(l);
			}
			leftOffset = contentSize2.x;
			fixedHeight = contentSize2.y;
		}
	}

	@Override
	public void layoutChildren(int width, Context context) {
		int findex = getAlign(0, 0);
		int count = getChildCount();
		// lindex is the running top of the next row, starting below the box's top inset.
		int lindex = elementBox.top;
		if (childLocations != null && !dirty) {
			childLocations.clear();
		}
		if (childSizes != null && !dirty) {
			childSizes.clear();
		}
		// Old lists are cleared unless the view is dirty, and fresh lists sized to the child count
		// replace them either way.
		childLocations = new ArrayList(count);
		childSizes = new ArrayList(count);
		int lmax = 0;
		HtmlPage doc = getDocument();
		Point3 dimScreen = new Point3();
		computeBounds(dimScreen, new Point3());
		int nh = dimScreen.y;

		for (int i = 0; i < count; i++) {
			ViewElement child = getChild(i);
			if (child == null)
				continue;
			int glyph = child.getElementType();
			int layout_top = child.styleSheet.getMarginTop(width, 0, glyph);
			int begin_to_char = child.styleSheet.getPaddingLeft(width, 0, glyph);
			int bottom_to_descent = child.styleSheet.getPaddingBottom(width, 0,
					glyph);
			int fontdesc = child.styleSheet.getMarginLeft(width, 0, glyph);

			if (!child.isSelectable()) {
				addLocation(new Point3(0, 0));
				addSize(new Point3(0, 0));
				continue;
			}
			// check width and height limits
			int childWidth = child.styleSheet.getWidth(width, -1);
			int childHeight = child.styleSheet.getHeight(nh, -1);
			int ch = 0;
			if (childWidth > width) {
				childWidth = width;
			}
			int flatten;
			// Explicit width: e.g. container 300, style width 200, left margin 10 and left padding
			// 5 give 185. A result below 0 becomes auto width with no room, so the child is
			// skipped below.
			if (childWidth >= 0) {
				flatten = childWidth - fontdesc - begin_to_char;
				if (flatten < 0) {
					flatten = 0;
					childWidth = -1;
				} else {
					childWidth = flatten;
				}
			} else {
				// Auto width starts from the full container width and is trimmed below, e.g. 300
				// minus 15 gives 285.
				flatten = width;
			}
			// Explicit height likewise loses the top margin and bottom padding, and a negative
			// result becomes auto height.
			if (childHeight >= 0) {
				ch = childHeight - layout_top - bottom_to_descent;
				if (ch < 0) {
					ch = 0;
					childHeight = -1;
				} else {
					childHeight = ch;
				}
			}
			// Children with no usable width are skipped and take no row; like unselectable ones, they
			// keep an empty location and size so the lists stay in child order.
			if (flatten <= 0) {
				addLocation(new Point3(0, 0));
				addSize(new Point3(0, 0));
				continue;
			}
			if (fontdesc + begin_to_char + flatten > width)
				flatten = width - fontdesc - begin_to_char;

			// A child is laid out again only when the page isn't marked layout-dirty or the child
			// itself needs relayout.
			if (!doc.layoutDirty || child.needsRelayout) {
				child.onLayout(flatten, ch, childWidth, childHeight, context);
			}
			// With auto width, the value the child resolves replaces the available width, and it
			// is then capped so the row never runs past the container.
			if (childWidth == -1) {
				flatten = child.resolveIntValue(0, context);
			}
			int right = fontdesc + begin_to_char + flatten;
			if (right > width) {
				flatten = width - fontdesc - begin_to_char;
				right = width;
			}
			addLocation(new Point3(fontdesc + 0, lindex + layout_top));
			int rowRight = right + 0;
			if (childHeight == -1 || glyph == 55 || TagIds.isAutoHeight(glyph)) {
				ch = child.resolveIntValue(1, context);
			}
			Math.max(0, ch + layout_top + bottom_to_descent);
			addSize(new Point3(flatten, ch));
			// The row height includes the top margin and bottom padding, so the next row starts
			// right below this one.
			int rowHeight = ch + (layout_top + bottom_to_descent);
			// Location and size are read back from the entries just added for this child.
			int locAt = getLocationCount() - 1;
			if (locAt >= 0) {
				child.scrollFlags = getChildLocation(locAt).x;
				child.widthHint = getChildLocation(locAt).y;
			} else {
				child.scrollFlags = 0;
				child.widthHint = 0;
			}

			int sizeAt = getSizeCount() - 1;
			if (sizeAt >= 0) {
				child.leftOffset = getChildSize(sizeAt).x;
				child.fixedHeight = getChildSize(sizeAt).y;
			} else {
				child.leftOffset = 0;
				child.fixedHeight = 0;
			}
			child.pendingIndex = child.fixedHeight + layout_top
					+ bottom_to_descent;
			child.pendingState = child.leftOffset + fontdesc + begin_to_char;
			child.pendingCount = fontdesc;
			lindex = rowHeight + lindex;
			lmax = Math.max(lmax, right);
		}
		// A fixed width overrides the widest measured row; the height already includes the top
		// inset through lindex.
		if (fixedSize.x > 0) {
			contentSize2.x = fixedSize.x;
		} else {
			contentSize2.x = elementBox.left + lmax + elementBox.right;
		}
		contentSize2.y = elementBox.bottom + lindex + 0;
		// Rows span the full container when this view has its own style width, otherwise the
		// widest row.
		int rowWidth = styleSheet.getWidth(width, -1) > 0 ? width : lmax;
		for (int i = 0; i < count; i++) {
			int pendingIndex = ((ViewElement) children.get(i)).pendingIndex;
			layoutRange(i, i, findex, rowWidth, childLocations, childSizes, pendingIndex);
		}
	}

	@Override
	public void onResume() {
	}

}
