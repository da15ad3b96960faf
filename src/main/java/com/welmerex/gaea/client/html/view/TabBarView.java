/*
 * Draws and drives a horizontally scrollable tab bar. Tabs are built from child elements or HTML
 * snippets. They are laid out in one of three bar shapes (trapezia, rect, slide), each with
 * text-only, icon-beside-text or icon-above-text items, and painted with pressed, selected and
 * normal colours and icons. The constructor reads theme defaults, and attachToParent then applies
 * the element's attributes and builds the items. The first onDraw after the tabs change resolves
 * colours and runs layout, using focusable as the marker that this has been done. Touches pass
 * through onCanvas (press), onRange (drag scroll), onCanvasUpdate (release hit test) and
 * onClickReleased (act), which share scrollOffset, pressedIndex, selectedIndex, clickAction and
 * moveState; after a drag, moveState drives a frame-by-frame snap that onDraw advances.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.MoveDirection;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.util.ArrayList;

/**
 * Tab boxes are kept in bar-local coordinates set by layoutItems; painting adds scrollOffset and
 * rt's origin, and hit tests add scrollOffset, so scrolling changes one number and never needs a
 * relayout.
 */
public class TabBarView extends ViewElement {
	/**
	 * Font spec built in attachToParent; layoutItems reads its textSize for every text box height,
	 * so attachToParent must have run before the first draw.
	 */
	public TextSize textStyle;
	/**
	 * Font size resolved through the style sheet in attachToParent; it is used only to build
	 * textStyle.
	 */
	private int textHeight;
	

	/**
	 * Starts as the system arrow image from loadStyle and is replaced by a custom arrow when the
	 * theme node or the style sheet names one; drawArrows puts it on the first visible tab.
	 */
	private Drawable leftArrow;
	private Drawable rightArrow;
	/**
	 * Holds the latest custom arrow lookup; a null lookup leaves the arrow that was already in
	 * place.
	 */
	private Drawable customLeftArrow;
	private Drawable customRightArrow;

	/**
	 * Theme defaults filled by loadStyle; attachToParent falls back to them when the element gives
	 * no recognised type, layout or count.
	 */
	public TabBarType defaultBarType;
	public TabBarType defaultItemLayoutType;
	public int defaultItemCount;

	// TABBAR, possible style properties
	public int backgroundColor;
	/**
	 * Each *Attr field is the theme value read in loadStyle (0 without a theme node); onDraw
	 * passes it as the default to the matching styleSheet getter and stores the result in the
	 * plain field that the drawing code reads.
	 */
	public int backgroundColorAttr;

	/**
	 * Both icon states are loaded from the same background image name; onDraw and loadStyle take
	 * the drawable from backgroundImage's path, or from the fallback's path when the first has
	 * none.
	 */
	public IconState backgroundImage;
	public IconState fallbackBackgroundImage;

	

	/**
	 * Painted over the fill of tabs that are not selected; selectedItemBackgroundImage is painted
	 * over the selected tab instead.
	 */
	public IconState itemBackgroundImage;
	public IconState selectedItemBackgroundImage;

	/**
	 * For rect bars a resolved value of 0 is replaced by resolveBackgroundColor, so unset segments
	 * take an ancestor's background.
	 */
	public int normalBgColor;
	public int normalBgColorAttr;

	/**
	 * loadStyle passes normalBgColorAttr as the default, so the pressed colour equals the normal
	 * one when the theme sets none.
	 */
	public int pressedBgColor;
	public int pressedBgColorAttr;

	public int selectedBgColor;
	public int selectedBgColorAttr;

	/**
	 * Outline of unselected trapezia tabs, and the dp(2) strip under unselected slide tabs when
	 * non-zero.
	 */
	public int itemBorderColor;
	public int itemBorderColorAttr;

	/**
	 * Bottom line and selected-tab outline in trapezia bars, border colour of every rect segment,
	 * and the strip under the selected slide tab when non-zero.
	 */
	public int dividerColor;
	public int dividerColorAttr;

	public int normalTextColor;
	public int normalTextColorAttr;

	public int pressedTextColor;
	public int pressedTextColorAttr;

	public int selectedTextColor;
	public int selectedTextColorAttr;

	/**
	 * Tab under the finger, or -1; onCanvas sets it, onCanvasUpdate clears it, and it wins over
	 * the selected state when colours and icons are chosen.
	 */
	public int pressedIndex = -1;
	/**
	 * Current tab, or -1 when there are no tabs; item loading falls back to 0 when no tab is
	 * flagged selected.
	 */
	public int selectedIndex = -1;

	/**
	 * Number of tab widths that fit in the bar; it divides the width in layoutItems, onRange and
	 * scrollToCenter, and attachToParent replaces non-positive attribute values with the default.
	 */
	public int visibleItemCount = 3;

	/**
	 * Sets scrollOffset so tab tabIndex sits in the middle visible slot, then clamps it so there
	 * is no gap before the first tab or after the last. It does nothing when the tabs fit
	 * (items.size() <= visibleItemCount). It reads the boxes from layoutItems and menuOffset from
	 * the last onDraw, and tabIndex must be a valid index or items.get throws.
	 */
	private void scrollToIndex(int tabIndex, boolean selectedNotify) {
		if (items.size() > visibleItemCount) {
			DrawItem item = (DrawItem) items.get(tabIndex);

			// Copy of the target's box, shifted by the current scroll.
			Rect2 rtNow = new Rect2(item.outerBox);
			rtNow.x += scrollOffset;

			// An even count has no middle slot, so the target lines up with slot pi = count/2 - 1,
			// just left of centre; four visible gives pi = 1.
			if (visibleItemCount % 2 == 0) {
				int pi = visibleItemCount / 2 - 1;
				DrawItem item2 = (DrawItem) items.get(pi);
				scrollOffset = item2.outerBox.x - item.outerBox.x;

				// 需要居中的标签
				if ((tabIndex >= 2 && tabIndex <= items.size() - 2)
						|| (tabIndex == 1 && visibleItemCount == 2)) {
					// Inner tabs are then pushed so their centre meets the bar's centre. With six
					// 100-wide slide tabs in a 400-wide bar showing four, tab 3 at x=300 gives
					// scrollOffset 100-300=-200 and rtNow.x=100, which is under 200, so
					// scrollOffset gains 200-100-50 and becomes -150, putting the centre at
					// 150+50=200.
					rtNow.x = item.outerBox.x + scrollOffset;
					if (rtNow.x < menuOffset.width / 2) {
						scrollOffset += (menuOffset.width / 2) - rtNow.x
								- (rtNow.width / 2);
					}
				}
				
				
			} else {
				// (count+1)/2 - 1 is the true middle slot: three visible gives pi = 1. With five
				// 100-wide tabs in a 300-wide slide bar, tab 3 gives scrollOffset 100-300=-200.
				int pi = (visibleItemCount + 1) / 2 - 1;
				DrawItem item2 = (DrawItem) items.get(pi);
				scrollOffset = item2.outerBox.x - item.outerBox.x;			
			}

			// A positive offset would move the first tab right of its layout position and leave a
			// gap on the left.
			if (scrollOffset > 0) {
				scrollOffset = 0;
			}

			// rtNow now holds the last tab's unshifted box, whose right edge sets the lowest
			// allowed offset. In the 300-wide five-tab example rightEdge=500 and
			// ap=300-0-500=-200, so tab 4's raw -300 is raised to -200.
			DrawItem lastItem = (DrawItem) items.get(items.size() - 1);
			rtNow.copyFrom(lastItem.outerBox);

			int rightEdge = rtNow.x + rtNow.width;
			int ap = menuOffset.width - leftPadding - rightEdge;
			if (scrollOffset < ap) {
				scrollOffset = ap;
			}
			
			Log2.logDebug("tabbar=====scrollPos_===="+scrollOffset);
			
			
			// A direct jump ends any running snap, so scrollToCenter won't move the offset again.
			// With selectedNotify true nothing is notified here; the callers that pass true are
			// onDraw, which is already painting, onCanvasUpdate, which notifies after its loop,
			// and selectById.
			moveState = MoveDirection.NoMove;
			if (!selectedNotify) {
				notifyPageChange();
			}
		}
	}

	/**
	 * Computes each tab's outerBox in bar-local coordinates from rt's width. It then sets the icon
	 * box (contentBox) and text box (innerBox) relative to that outerBox, and sets leftPadding,
	 * the inset the scroll code aligns tabs to. Text measurement needs the painter, which is why
	 * onDraw calls this. A bar type other than the three handled leaves the boxes and leftPadding
	 * unchanged.
	 */
	private void layoutItems(Painter g, Rect2 rt) {
		if (barType == TabBarType.TABBARTYPE_TRAPEZIA) {
			final int margin = AppUtils.dp(4);// 4
			final int tabItemSize = AppUtils.dp(24);// 24
			// Trapezia tabs sit one margin in from the left edge, and the scroll code aligns to
			// that.
			leftPadding = margin;

			// 添加一个等边梯规则，即不够整个条目数量时，左右空余的位置相同，
			// 梯形条目按照总共可以显示的个数来进行平分，并且左右的间隔相同

			int tabwidth = (rt.width - margin * (visibleItemCount + 1))
					/ visibleItemCount;

			// Margins separate the tabs and bound both ends; the integer-division remainder goes
			// to the last tab in the list. Taking the margin as 8 px in a 400-wide bar showing 3:
			// tabwidth=(400-32)/3=122 and lastwidth=400-32-244=124, so tabs start at 8, 138 and
			// 268 and the last ends at 392, leaving the final 8-px gap.
			int lastwidth = rt.width - margin * (visibleItemCount + 1)
					- tabwidth * (visibleItemCount - 1);

			int itemTop = AppUtils.dp(4);

			int height=0;
			
			// These heights plus itemTop match onLayout's fixedHeight: dp(4)+dp(36) gives dp(40)
			// and dp(4)+dp(52) gives dp(56).
			if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_TEXT
					|| itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_H) {
				height = AppUtils.dp(36);
			} else {
				height = AppUtils.dp(52);
			}

			int curLeft = margin;
			for (int i = 0; i < items.size(); ++i) {
				DrawItem item = (DrawItem) items.get(i);
				item.outerBox.x = curLeft;
				item.outerBox.y = itemTop;

				if (i == items.size() - 1) {
					item.outerBox.width = lastwidth;
				} else {
					item.outerBox.width = tabwidth;
				}

				item.outerBox.height = height;

				if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_TEXT) {
					// Text-only tabs get an empty icon box, which can't overlap the clip with
					// positive size, so the draw methods skip their icon.
					item.contentBox = new Rect2(0, 0, 0, 0);
					item.innerBox.width = item.outerBox.width - margin * 2;
					item.innerBox.height = textStyle.textSize;
					item.innerBox.x = margin;
					item.innerBox.y = (item.outerBox.height - item.innerBox.height) / 2;

					// A label narrower than the text area shrinks the box to the label and centres
					// it: a 106-wide area at x=8 with a 60-wide label moves to x=8+(106-60)/2=31.
					// A wider label keeps the full area.
					int textWidth = g.measureText(textStyle, item.valueAttr);
					if (textWidth < item.innerBox.width) {
						Rect2 rtContent = new Rect2(0, 0, textWidth,
								textStyle.textSize);
						rtContent.x = item.innerBox.x
								+ (item.innerBox.width - rtContent.width)
								/ 2;
						rtContent.y = item.innerBox.y
								+ (item.innerBox.height - rtContent.height)
								/ 2;
						item.innerBox.copyFrom(rtContent);
					}
				} else if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_H) {
					// Icon, gap and label are measured as one group. If the group fits in the
					// width less two margins it is centred: aw=106 with a 48 icon, an 8 gap and a
					// 30 label gives total 86, contentBox.x=(106-86)/2=10 and
					// innerBox.x=10+48+8=66.
					int textWidth = g.measureText(textStyle, item.valueAttr);
					int totalWidth = tabItemSize + margin + textWidth;
					int aw = item.outerBox.width - margin * 2;
					if (totalWidth < aw) {
						item.contentBox.width = tabItemSize;
						item.contentBox.height = tabItemSize;
						item.contentBox.x = (aw - totalWidth) / 2;
						item.contentBox.y = (item.outerBox.height - item.contentBox.height) / 2;

						item.innerBox.x = item.contentBox.x
								+ item.contentBox.width + margin;
						item.innerBox.y = (item.outerBox.height - textStyle.textSize) / 2;
						item.innerBox.width = textWidth;
						item.innerBox.height = textStyle.textSize;

					} else {
						// When the group doesn't fit, the icon goes to the tab's left edge and the
						// label takes what is left of aw after it.
						item.contentBox.width = tabItemSize;
						item.contentBox.height = tabItemSize;
						item.contentBox.x = 0;
						item.contentBox.y = (item.outerBox.height - item.contentBox.height) / 2;

						item.innerBox.x = item.contentBox.x
								+ item.contentBox.width + margin;
						item.innerBox.y = (item.outerBox.height - textStyle.textSize) / 2;
						item.innerBox.width = aw - item.innerBox.x;
						item.innerBox.height = textStyle.textSize;
					}

				} else if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_V) {
					// The icon is centred across the inner width one margin from the top, and the
					// label sits one margin below it across the same inner width.
					int aw = item.outerBox.width - margin * 2;

					item.contentBox.width = tabItemSize;
					item.contentBox.height = tabItemSize;
					item.contentBox.x = margin
							+ (aw - item.contentBox.width) / 2;
					item.contentBox.y = margin;

					item.innerBox.x = margin;
					item.innerBox.y = item.contentBox.y + item.contentBox.height
							+ margin;
					item.innerBox.width = aw;
					item.innerBox.height = textStyle.textSize;
				}

				// Advance past the tab and one margin gap.
				curLeft = curLeft + item.outerBox.width + margin;
			}

		} else if (barType == TabBarType.TABBARTYPE_SLIDE) {

			final int margin = AppUtils.dp(4);// 4
			final int tabItemSize = AppUtils.dp(24);// 24
			// Slide tabs touch each other and both bar edges, so there is no inset to align to.
			leftPadding = 0;

			// The width is split evenly and the last tab absorbs the remainder: 400/3 gives 133,
			// 133 and 134.
			int tabwidth = rt.width / visibleItemCount;
			int lastwidth = rt.width - tabwidth * (visibleItemCount - 1);
			int height=0;
			if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_TEXT
					|| itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_H) {
				// Slide tabs start at y=0, so these heights equal onLayout's fixedHeight for slide
				// bars.
				height = AppUtils.dp(40);
			} else {
				height = AppUtils.dp(52);
			}

			int curLeft = 0;
			for (int i = 0; i < items.size(); ++i) {
				DrawItem item = (DrawItem) items.get(i);
				item.outerBox.x = curLeft;
				item.outerBox.y = 0;

				if (i == items.size() - 1) {
					item.outerBox.width = lastwidth;
				} else {
					item.outerBox.width = tabwidth;
				}

				item.outerBox.height = height;

				if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_TEXT) {
					item.contentBox = new Rect2(0, 0, 0, 0);
					item.innerBox.width = item.outerBox.width - margin * 2;
					item.innerBox.height = textStyle.textSize;
					item.innerBox.x = margin;
					item.innerBox.y = (item.outerBox.height - item.innerBox.height) / 2;

					int textWidth = g.measureText(textStyle, item.valueAttr);
					if (textWidth < item.innerBox.width) {
						Rect2 rtContent = new Rect2(0, 0, textWidth,
								textStyle.textSize);
						rtContent.x = item.innerBox.x
								+ (item.innerBox.width - rtContent.width)
								/ 2;
						rtContent.y = item.innerBox.y
								+ (item.innerBox.height - rtContent.height)
								/ 2;
						item.innerBox.copyFrom(rtContent);
					}
				} else if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_H) {
					int textWidth = g.measureText(textStyle, item.valueAttr);
					int totalWidth = tabItemSize + margin + textWidth;
					int aw = item.outerBox.width - margin * 2;
					if (totalWidth < aw) {
						item.contentBox.width = tabItemSize;
						item.contentBox.height = tabItemSize;
						item.contentBox.x = (aw - totalWidth) / 2;
						item.contentBox.y = (item.outerBox.height - item.contentBox.height) / 2;

						item.innerBox.x = item.contentBox.x
								+ item.contentBox.width + margin;
						item.innerBox.y = (item.outerBox.height - textStyle.textSize) / 2;
						item.innerBox.width = textWidth;
						item.innerBox.height = textStyle.textSize;

					} else {
						item.contentBox.width = tabItemSize;
						item.contentBox.height = tabItemSize;
						// Unlike trapezia, an overflowing slide tab keeps its icon one margin in
						// and ends its label one margin before the right edge.
						item.contentBox.x = margin;
						item.contentBox.y = (item.outerBox.height - item.contentBox.height) / 2;

						item.innerBox.x = item.contentBox.x
								+ item.contentBox.width + margin;
						item.innerBox.y = (item.outerBox.height - textStyle.textSize) / 2;
						item.innerBox.width = item.outerBox.width
								- item.innerBox.x - margin;
						item.innerBox.height = textStyle.textSize;
					}

				} else if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_V) {

					int aw = item.outerBox.width - margin * 2;

					item.contentBox.width = tabItemSize;
					item.contentBox.height = tabItemSize;
					item.contentBox.x = margin
							+ (aw - item.contentBox.width) / 2;
					item.contentBox.y = margin;

					item.innerBox.x = margin;
					item.innerBox.y = item.contentBox.y + item.contentBox.height
							+ margin;
					item.innerBox.width = aw;
					item.innerBox.height = textStyle.textSize;
				}

				// No gap is added between slide tabs.
				curLeft += item.outerBox.width;
			}

		} else {

			if (barType == TabBarType.TABBARTYPE_RECT) {

				final int margin = AppUtils.dp(4);// 4
				// The whole segmented group is inset by sidePadding on both sides, and the scroll
				// code aligns to that inset.
				final int sidePadding = AppUtils.dp(8);// 8
				leftPadding = sidePadding;
				final int tabItemSize = AppUtils.dp(24);// 24

				// 400 wide with a 16-px sidePadding showing 3 gives tabwidth=(400-32)/3=122 and
				// lastwidth=400-32-244=124, spanning x=16 to 384.
				int tabwidth = (rt.width - sidePadding * 2) / visibleItemCount;
				int lastwidth = rt.width - sidePadding * 2 - tabwidth
						* (visibleItemCount - 1);

				int itemTop = AppUtils.dp(4);
				int height=0;
				if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_TEXT
						|| itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_H) {
					height = AppUtils.dp(32);
				} else {
					// Icon-above-text segments start at the top; the other layouts sit dp(4) down
					// inside the bar.
					itemTop = 0;
					height = AppUtils.dp(52);
				}

				int curLeft = sidePadding;
				for (int i = 0; i < items.size(); ++i) {
					DrawItem item = (DrawItem) items.get(i);
					item.outerBox.x = curLeft;
					item.outerBox.y = itemTop;

					if (i == items.size() - 1) {
						item.outerBox.width = lastwidth;
					} else {
						item.outerBox.width = tabwidth;
					}

					item.outerBox.height = height;

					if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_TEXT) {
						item.contentBox = new Rect2(0, 0, 0, 0);
						item.innerBox.width = item.outerBox.width - margin
								* 2;
						item.innerBox.height = textStyle.textSize;
						item.innerBox.x = margin;
						item.innerBox.y = (item.outerBox.height - item.innerBox.height) / 2;

						int textWidth = g.measureText(textStyle,
								item.valueAttr);
						if (textWidth < item.innerBox.width) {
							Rect2 rtContent = new Rect2(0, 0, textWidth,
									textStyle.textSize);
							rtContent.x = item.innerBox.x
									+ (item.innerBox.width - rtContent.width)
									/ 2;
							rtContent.y = item.innerBox.y
									+ (item.innerBox.height - rtContent.height)
									/ 2;
							item.innerBox.copyFrom(rtContent);
						}
					} else if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_H) {
						int textWidth = g.measureText(textStyle,
								item.valueAttr);
						int totalWidth = tabItemSize + margin + textWidth;

						int aw = item.outerBox.width - margin * 2;
						if (totalWidth < aw) {
							item.contentBox.width = tabItemSize;
							item.contentBox.height = tabItemSize;
							item.contentBox.x = (aw - totalWidth) / 2;
							item.contentBox.y = (item.outerBox.height - item.contentBox.height) / 2;

							item.innerBox.x = item.contentBox.x
									+ item.contentBox.width + margin;
							item.innerBox.y = (item.outerBox.height - textStyle.textSize) / 2;
							item.innerBox.width = textWidth;
							item.innerBox.height = textStyle.textSize;

						} else {
							item.contentBox.width = tabItemSize;
							item.contentBox.height = tabItemSize;
							item.contentBox.x = margin;
							item.contentBox.y = (item.outerBox.height - item.contentBox.height) / 2;

							item.innerBox.x = item.contentBox.x
									+ item.contentBox.width + margin;
							item.innerBox.y = (item.outerBox.height - textStyle.textSize) / 2;
							item.innerBox.width = item.outerBox.width
									- item.innerBox.x - margin;
							item.innerBox.height = textStyle.textSize;
						}

					} else if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_V) {

						int aw = item.outerBox.width - margin * 2;

						item.contentBox.width = tabItemSize;
						item.contentBox.height = tabItemSize;
						item.contentBox.x = margin
								+ (aw - item.contentBox.width) / 2;
						item.contentBox.y = margin;

						item.innerBox.x = margin;
						item.innerBox.y = item.contentBox.y
								+ item.contentBox.height + margin;
						item.innerBox.width = aw;
						item.innerBox.height = textStyle.textSize;
					}
					curLeft += item.outerBox.width;
				}
			}
		}

	}

	/**
	 * Paints trapezia tabs in two passes. First come the unselected tabs that overlap the clip,
	 * then the bottom divider, then the selected tab, which is drawn over the divider and its
	 * neighbours. Each tab's screen box is its outerBox shifted by scrollOffset and by rt's
	 * origin.
	 */
	private void drawTrapeziaItems(Painter painter, Rect2 rt) {
		Rect2 oldClip = painter.getClip();
		// Tabs and icons are tested against this clip so those scrolled out of view cost no
		// drawing.
		Rect2 clip = Rect2.intersection(oldClip, rt);

		// 画背景（选中项之外）
		for (int i = 0; i < items.size(); ++i) {
			if (i == selectedIndex) {
				continue;
			}

			DrawItem item = (DrawItem) items.get(i);
			Rect2 rtItem = new Rect2(item.outerBox);
			rtItem.x += scrollOffset;
			rtItem.x += rt.x;
			rtItem.y += rt.y;

			Rect2 rc = Rect2.intersection(clip, rtItem);
			if (rc.width <= 0 || rc.height <= 0) {
				continue;
			}

			// The outline is drawn first and is dp(4) taller than the tab, putting its bottom side
			// below the tab. The state fill then covers the tab's own height inside a 1-px inset.
			if (i == pressedIndex) {
				Rect2 rtBottomBorder = new Rect2(rtItem.x + 1, rtItem.y + 1,
						rtItem.width - 2, rtItem.height + AppUtils.dp(4));
				painter.drawRect(rtBottomBorder, itemBorderColor,
						AppUtils.dp(4) * 2, 1, Paint.Style.STROKE);

				// 背景颜色
				Rect2 rtBottomContent = new Rect2(rtItem.x + 1, rtItem.y + 1,
						rtItem.width - 2, rtItem.height);
				painter.fillRoundRect(rtBottomContent, AppUtils.dp(4) * 2, 1,
						pressedBgColor, Painter.CORNER_NONE, Paint.Style.FILL);

			} else {
				Rect2 rtBottomBorder = new Rect2(rtItem.x + 1, rtItem.y + 1,
						rtItem.width - 2, rtItem.height + AppUtils.dp(4));
				painter.drawRect(rtBottomBorder, itemBorderColor,
						AppUtils.dp(4) * 2, 1, Paint.Style.STROKE);
				// 背景颜色
				Rect2 rtBottomContent = new Rect2(rtItem.x + 1, rtItem.y + 1,
						rtItem.width - 2, rtItem.height);
				painter.fillRoundRect(rtBottomContent, AppUtils.dp(4) * 2, 1,
						normalBgColor, Painter.CORNER_NONE, Paint.Style.FILL);

			}

			// The optional item image is layered over the colour fill.
			if (itemBackgroundImage != null && itemBackgroundImage.drawable != null ) {
				painter.drawDrawable(itemBackgroundImage.drawable, painter.getCanvas(),
						rtItem, this);
			}

			// contentBox is relative to the tab, so the tab's screen origin is added.
			Rect2 rtContent = new Rect2(item.contentBox);
			rtContent.x += rtItem.x;
			rtContent.y += rtItem.y;

			rc = Rect2.intersection(clip, rtContent);
			if (rc.width > 0 && rc.height > 0) {
				// Icon choice: pressed uses bottomIcon, selected uses middleIcon, otherwise
				// topIcon. Item loading copies topIcon's drawable into the other two when they
				// have no path of their own.
				if (i == pressedIndex) {
					if (item.bottomIcon != null
							&& item.bottomIcon.drawable != null) {
						painter.drawDrawable(item.bottomIcon.drawable,
								painter.getCanvas(), rtContent, this);
					}
				} else if (i == selectedIndex) {
					if (item.middleIcon != null
							&& item.middleIcon.drawable != null) {
						painter.drawDrawable(item.middleIcon.drawable,
								painter.getCanvas(), rtContent, this);
					}
				} else {
					if (item.topIcon != null && item.topIcon.drawable != null) {
						painter.drawDrawable(item.topIcon.drawable, painter.getCanvas(),
								rtContent, this);
					}
				}
			}

			Rect2 rtTitle = new Rect2(item.innerBox);
			rtTitle.x += rtItem.x;
			rtTitle.y += rtItem.y;

			// Label colour follows the same order: pressed, then selected, then normal.
			if (i == pressedIndex) {
				painter.drawText(item.valueAttr, pressedTextColor, rtTitle, 50,
						50, textStyle, -1);
			} else if (i == selectedIndex) {
				painter.drawText(item.valueAttr, selectedTextColor, rtTitle, 50,
						50, textStyle, -1);
			} else {
				painter.drawText(item.valueAttr, normalTextColor, rtTitle, 50,
						50, textStyle, -1);
			}
		}

		// 画底部横线
		int borderY = rt.y + rt.height - 1;
		// A 1-px divider across the full bar width on its last row, drawn before the selected tab
		// so that tab lies over it.
		painter.drawLine(rt.x, // sx
				borderY, // sy
				rt.x + rt.width, // ex
				borderY, // ey
				dividerColor, 1);// color

		// 画选择状态
		for (int i = 0; i < items.size(); ++i) {
			// The second pass paints only the selected tab, and nothing when selectedIndex is -1.
			if (selectedIndex != i) {
				continue;
			}

			DrawItem item = (DrawItem) items.get(i);
			Rect2 rtItem = new Rect2(item.outerBox);
			rtItem.x += scrollOffset;
			rtItem.x += rt.x;
			rtItem.y += rt.y;

			Rect2 rc = Rect2.intersection(clip, rtItem);
			if (rc.width <= 0 || rc.height <= 0) {
				continue;
			}

			if (i == pressedIndex) {
				Rect2 rtBottomBorder = new Rect2(rtItem.x + 1, rtItem.y + 1,
						rtItem.width - 2, rtItem.height + AppUtils.dp(4));
				// The selected tab is outlined in dividerColor rather than itemBorderColor.
				painter.drawRect(rtBottomBorder, dividerColor,
						AppUtils.dp(4) * 2, 1, Paint.Style.STROKE);

				// 背景颜色
				Rect2 rtBottomContent = new Rect2(rtItem.x + 1, rtItem.y + 1,
						rtItem.width - 2, rtItem.height);
				painter.fillRoundRect(rtBottomContent, AppUtils.dp(4) * 2, 1,
						pressedBgColor, Painter.CORNER_NONE, Paint.Style.FILL);

			} else {
				Rect2 rtBottomBorder = new Rect2(rtItem.x + 1, rtItem.y + 1,
						rtItem.width - 2, rtItem.height + AppUtils.dp(4));
				painter.drawRect(rtBottomBorder, dividerColor,
						AppUtils.dp(4) * 2, 1, Paint.Style.STROKE);
				// 背景颜色
				Rect2 rtBottomContent = new Rect2(rtItem.x + 1, rtItem.y + 1,
						rtItem.width - 2, rtItem.height);
				painter.fillRoundRect(rtBottomContent, AppUtils.dp(4) * 2, 1,
						selectedBgColor, Painter.CORNER_NONE, Paint.Style.FILL);

			}

			if (selectedItemBackgroundImage != null && selectedItemBackgroundImage.drawable != null ) {
				painter.drawDrawable(selectedItemBackgroundImage.drawable, painter.getCanvas(),
						rtItem, this);
			}

			// A line in selectedBgColor along the tab's bottom edge is drawn over whatever the
			// first pass or the divider left there.
			int sx = rtItem.x;
			int enx = rtItem.x + rtItem.width;
			int y1 = rtItem.y + rtItem.height;

			painter.drawLine(sx, // sx
					y1, // sy
					enx, // ex
					y1, // ey
					selectedBgColor, 1);// color

			Rect2 rtContent = new Rect2(item.contentBox);
			rtContent.x += rtItem.x;
			rtContent.y += rtItem.y;

			rc = Rect2.intersection(clip, rtContent);
			if (rc.width > 0 && rc.height > 0) {
				if (i == pressedIndex) {
					if (item.bottomIcon != null
							&& item.bottomIcon.drawable != null) {
						painter.drawDrawable(item.bottomIcon.drawable,
								painter.getCanvas(), rtContent, this);
					}
				} else if (i == selectedIndex) {
					if (item.middleIcon != null
							&& item.middleIcon.drawable != null) {
						painter.drawDrawable(item.middleIcon.drawable,
								painter.getCanvas(), rtContent, this);
					}
				} else {
					if (item.topIcon != null && item.topIcon.drawable != null) {
						painter.drawDrawable(item.topIcon.drawable, painter.getCanvas(),
								rtContent, this);
					}
				}
			}

			Rect2 rtTitle = new Rect2(item.innerBox);
			rtTitle.x += rtItem.x;
			rtTitle.y += rtItem.y;

			if (i == pressedIndex) {
				painter.drawText(item.valueAttr, pressedTextColor, rtTitle, 50,
						50, textStyle, -1);
			} else if (i == selectedIndex) {
				painter.drawText(item.valueAttr, selectedTextColor, rtTitle, 50,
						50, textStyle, -1);
			} else {
				painter.drawText(item.valueAttr, normalTextColor, rtTitle, 50,
						50, textStyle, -1);
			}

		}
	}

	/**
	 * Paints rect tabs as one segmented control with dividerColor as the border colour. The first
	 * tab has rounded left corners, the last has rounded right corners, and the middle tabs are
	 * square. End tabs get their border from a border-colour fill 1 px larger than the tab, drawn
	 * under the state fill; middle tabs draw border lines.
	 */
	private void drawRectItems(Painter painter, Rect2 rt) {
		Rect2 oldClip = painter.getClip();
		Rect2 clip = Rect2.intersection(oldClip, rt);

		for (int i = 0; i < items.size(); ++i) {
			DrawItem item = (DrawItem) items.get(i);
			Rect2 rtItem = new Rect2(item.outerBox);
			rtItem.x += scrollOffset;
			rtItem.x += rt.x;
			rtItem.y += rt.y;

			Rect2 rc = Rect2.intersection(clip, rtItem);
			if (rc.width == 0 || rc.height == 0) {
				continue;
			}

			int brdColor = dividerColor;
			if (i == 0) {

				// Same pattern for the first tab in each state: the enlarged border fill, the
				// state fill on top, then the matching item image.
				if (i == pressedIndex) {
					Rect2 rtBkgnd = new Rect2(rtItem.x - 1, rtItem.y - 1,
							rtItem.width + 2, rtItem.height + 2);

					painter.fillRoundRect(rtBkgnd, AppUtils.dp(4) * 2, 1,
							brdColor, Painter.ROUND_LEFT, Paint.Style.FILL);
					// 背景颜色
					painter.fillRoundRect(rtItem, AppUtils.dp(4) * 2, 1,
							pressedBgColor, Painter.ROUND_LEFT, Paint.Style.FILL);

					if (itemBackgroundImage != null && itemBackgroundImage.drawable != null ) {
						painter.drawDrawable(itemBackgroundImage.drawable,
								painter.getCanvas(), rtItem, this);
					}
				} else if (i == selectedIndex) {
					Rect2 rtBkgnd = new Rect2(rtItem.x - 1, rtItem.y - 1,
							rtItem.width + 2, rtItem.height + 2);
					painter.fillRoundRect(rtBkgnd, AppUtils.dp(4) * 2, 1,
							brdColor, Painter.ROUND_LEFT, Paint.Style.FILL);

					// 背景颜色
					painter.fillRoundRect(rtItem, AppUtils.dp(4) * 2, 1,
							selectedBgColor, Painter.ROUND_LEFT, Paint.Style.FILL);

					if (selectedItemBackgroundImage != null && selectedItemBackgroundImage.drawable != null ) {
						painter.drawDrawable(selectedItemBackgroundImage.drawable,
								painter.getCanvas(), rtItem, this);
					}

				} else {
					Rect2 rtBkgnd = new Rect2(rtItem.x - 1, rtItem.y - 1,
							rtItem.width + 2, rtItem.height + 2);
					painter.fillRoundRect(rtBkgnd, AppUtils.dp(4) * 2, 1,
							brdColor, Painter.ROUND_LEFT, Paint.Style.FILL);

					// 背景颜色
					painter.fillRoundRect(rtItem, AppUtils.dp(4) * 2, 1,
							normalBgColor, Painter.ROUND_LEFT, Paint.Style.FILL);

					if (itemBackgroundImage != null && itemBackgroundImage.drawable != null ) {
						painter.drawDrawable(itemBackgroundImage.drawable,
								painter.getCanvas(), rtItem, this);
					}
				}

			} else if (i == items.size() - 1) {
				if (i == pressedIndex) {
					Rect2 rtBkgnd = new Rect2(rtItem.x - 1, rtItem.y - 1,
							rtItem.width + 1, rtItem.height + 2);
					painter.fillRoundRect(rtBkgnd, AppUtils.dp(4) * 2, 1,
							brdColor, Painter.ROUND_RIGHT, Paint.Style.FILL);
					// 背景颜色
					painter.fillRoundRect(rtItem, AppUtils.dp(4) * 2, 1,
							pressedBgColor, Painter.ROUND_RIGHT, Paint.Style.FILL);

					if (itemBackgroundImage != null && itemBackgroundImage.drawable != null ) {
						painter.drawDrawable(itemBackgroundImage.drawable,
								painter.getCanvas(), rtItem, this);
					}
				} else if (i == selectedIndex) {
					Rect2 rtBkgnd = new Rect2(rtItem.x - 1, rtItem.y - 1,
							rtItem.width + 2, rtItem.height + 2);
					painter.fillRoundRect(rtBkgnd, AppUtils.dp(4) * 2, 1,
							brdColor, Painter.ROUND_RIGHT, Paint.Style.FILL);

					// 背景颜色
					painter.fillRoundRect(rtItem, AppUtils.dp(4) * 2, 1,
							selectedBgColor, Painter.ROUND_RIGHT, Paint.Style.FILL);

					if (selectedItemBackgroundImage != null && selectedItemBackgroundImage.drawable != null ) {
						painter.drawDrawable(selectedItemBackgroundImage.drawable,
								painter.getCanvas(), rtItem, this);
					}

				} else {
					Rect2 rtBkgnd = new Rect2(rtItem.x - 1, rtItem.y - 1,
							rtItem.width + 2, rtItem.height + 2);
					painter.fillRoundRect(rtBkgnd, AppUtils.dp(4) * 2, 1,
							brdColor, Painter.ROUND_RIGHT, Paint.Style.FILL);
					// 背景颜色
					painter.fillRoundRect(rtItem, AppUtils.dp(4) * 2, 1,
							normalBgColor, Painter.ROUND_RIGHT, Paint.Style.FILL);

					if (itemBackgroundImage != null && itemBackgroundImage.drawable != null ) {
						painter.drawDrawable(itemBackgroundImage.drawable,
								painter.getCanvas(), rtItem, this);
					}
				}

				// A vertical line at the last tab's left edge separates it from its neighbour.
				int sx = rtItem.x;
				int sy = rtItem.y;
				int y1 = rtItem.y + rtItem.height - 1;

				painter.drawLine(sx, // sx
						sy, // sy
						sx, // ex
						y1, // ey
						brdColor, 1);// color

			} else {
				if (i == pressedIndex) {

					// 背景颜色
					painter.drawRect(rtItem, pressedBgColor, 1,
							1.0, Paint.Style.FILL);
					if (itemBackgroundImage != null && itemBackgroundImage.drawable != null ) {
						painter.drawDrawable(itemBackgroundImage.drawable,
								painter.getCanvas(), rtItem, this);
					}
				} else if (i == selectedIndex) {
					painter.drawRect(rtItem, selectedBgColor, 1,
							1.0, Paint.Style.FILL);

					if (selectedItemBackgroundImage != null && selectedItemBackgroundImage.drawable != null ) {
						painter.drawDrawable(selectedItemBackgroundImage.drawable,
								painter.getCanvas(), rtItem, this);
					}

				} else {

					// 背景颜色
					painter.drawRect(rtItem, normalBgColor, 1,
							1.0, Paint.Style.FILL);

					if (itemBackgroundImage != null && itemBackgroundImage.drawable != null ) {
						painter.drawDrawable(itemBackgroundImage.drawable,
								painter.getCanvas(), rtItem, this);
					}
				}

				// Middle tabs draw their own top, bottom and left lines; their right border is the
				// next tab's left line.
				int sx = rtItem.x;
				int enx = rtItem.x + rtItem.width;
				int sy = rtItem.y + 1;
				int y1 = rtItem.y + rtItem.height - 1;

				painter.drawLine(sx, // sx
						sy, // sy
						enx, // ex
						sy, // ey
						brdColor, 1);// color

				painter.drawLine(sx, // sx
						y1, // sy
						enx, // ex
						y1, // ey
						brdColor, 1);// color

				painter.drawLine(sx, // sx
						rtItem.y, // sy
						sx, // ex
						rtItem.y + rtItem.height - 1, // ey
						brdColor, 1);// color
			}

			// Icon and label follow the same pressed, selected, normal rules as the trapezia bar.
			Rect2 rtContent = new Rect2(item.contentBox);
			rtContent.x += rtItem.x;
			rtContent.y += rtItem.y;

			Rect2 rc2 = Rect2.intersection(clip, rtContent);
			if (rc2.width > 0 && rc2.height > 0) {
				if (i == pressedIndex) {
					if (item.bottomIcon != null
							&& item.bottomIcon.drawable != null) {
						painter.drawDrawable(item.bottomIcon.drawable,
								painter.getCanvas(), rtContent, this);
					}
				} else if (i == selectedIndex) {
					if (item.middleIcon != null
							&& item.middleIcon.drawable != null) {
						painter.drawDrawable(item.middleIcon.drawable,
								painter.getCanvas(), rtContent, this);
					}
				} else {
					if (item.topIcon != null && item.topIcon.drawable != null) {
						painter.drawDrawable(item.topIcon.drawable, painter.getCanvas(),
								rtContent, this);
					}
				}
			}

			Rect2 rtTitle = new Rect2(item.innerBox);
			rtTitle.x += rtItem.x;
			rtTitle.y += rtItem.y;

			if (i == pressedIndex) {
				painter.drawText(item.valueAttr, pressedTextColor, rtTitle, 50,
						50, textStyle, -1);
			} else if (i == selectedIndex) {
				painter.drawText(item.valueAttr, selectedTextColor, rtTitle, 50,
						50, textStyle, -1);
			} else {
				painter.drawText(item.valueAttr, normalTextColor, rtTitle, 50,
						50, textStyle, -1);
			}

		}
	}

	/**
	 * Paints slide tabs as flat blocks with a dp(2) strip along each tab's bottom: dividerColor
	 * under the selected tab and itemBorderColor under the others. A strip is left out when its
	 * colour is 0. The fill colour prefers pressed over selected over normal.
	 */
	private void drawSlideItems(Painter painter, Rect2 rt) {

		Rect2 oldClip = painter.getClip();
		Rect2 clip = Rect2.intersection(oldClip, rt);

		Rect2 rtItem;
		Rect2 rtTitle;
		Rect2 rtContent;

		int color;
		// 底部指示线的高度
		int lineHeight = AppUtils.dp(2);

		for (int i = 0; i < items.size(); ++i) {
			if (i == pressedIndex) {
				color = pressedBgColor;
			} else if (i == selectedIndex) {
				color = selectedBgColor;
			} else {
				color = normalBgColor;
			}

			DrawItem item = (DrawItem) items.get(i);
			rtItem = new Rect2(item.outerBox);
			rtItem.x += scrollOffset;
			rtItem.x += rt.x;
			rtItem.y += rt.y;

			// 判断是否需要画，是否在当前区域范围内
			Rect2 rc = Rect2.intersection(clip, rtItem);
			if (rc.width <= 0 || rc.height <= 0) {
				continue;
			}

			// 颜色
			painter.drawRect(rtItem, // rect
					color, // color
					0, 0, Paint.Style.FILL);

			// The item image is chosen by selection alone, so a pressed tab that is also selected
			// still shows the selected image.
			if (i == selectedIndex) {
				if (selectedItemBackgroundImage != null && selectedItemBackgroundImage.drawable != null ) {
					painter.drawDrawable(selectedItemBackgroundImage.drawable,
							painter.getCanvas(), rtItem, this);
				}
			} else {
				if (itemBackgroundImage != null && itemBackgroundImage.drawable != null ) {
					painter.drawDrawable(itemBackgroundImage.drawable,
							painter.getCanvas(), rtItem, this);
				}
			}

			rtContent = new Rect2(item.contentBox);
			rtContent.x += rtItem.x;
			rtContent.y += rtItem.y;

			rc = Rect2.intersection(clip, rtContent);
			if (rc.width > 0 && rc.height > 0) {
				if (i == pressedIndex) {
					if (item.bottomIcon != null
							&& item.bottomIcon.drawable != null) {
						painter.drawDrawable(item.bottomIcon.drawable,
								painter.getCanvas(), rtContent, this);
					}
				} else if (i == selectedIndex) {
					if (item.middleIcon != null
							&& item.middleIcon.drawable != null) {
						painter.drawDrawable(item.middleIcon.drawable,
								painter.getCanvas(), rtContent, this);
					}
				} else {
					if (item.topIcon != null && item.topIcon.drawable != null) {
						painter.drawDrawable(item.topIcon.drawable, painter.getCanvas(),
								rtContent, this);
					}
				}
			}

			rtTitle = new Rect2(item.innerBox);
			rtTitle.x += rtItem.x;
			rtTitle.y += rtItem.y;

			if (i == pressedIndex) {
				painter.drawText(item.valueAttr, pressedTextColor, rtTitle, 50,
						50, textStyle, -1);
			} else if (i == selectedIndex) {
				painter.drawText(item.valueAttr, selectedTextColor, rtTitle, 50,
						50, textStyle, -1);
			} else {
				painter.drawText(item.valueAttr, normalTextColor, rtTitle, 50,
						50, textStyle, -1);
			}

			// The selected strip is drawn after the label so it lies on top of the tab's bottom
			// rows.
			if (this.dividerColor != 0) {
				if (i == selectedIndex) { // 颜色
					Rect2 rtLine = new Rect2(rtItem);
					rtLine.height = lineHeight; // 高
					rtLine.y = rtItem.y + rtItem.height - rtLine.height; // y
					painter.drawRect(rtLine, dividerColor, 0, 0,
							Paint.Style.FILL);
				}
			}

			if (i != selectedIndex) {
				if (itemBorderColor != 0) {
					Rect2 rtLine = new Rect2(rtItem);
					rtLine.height = lineHeight; // 高
					rtLine.y = rtItem.y + rtItem.height - rtLine.height; // y
					painter.drawRect(rtLine, itemBorderColor, 0, 0,
							Paint.Style.FILL);
				}
			}
		}
	}

	/**
	 * Turns a 0 colour into the first non-zero background colour up the parent chain, or the fixed
	 * light colour "#F7F7F7" when no ancestor sets one; a non-zero input is returned unchanged.
	 */
	private int resolveBackgroundColor(int aColor) {
		if (aColor == 0) {
			ViewElement pv = getParentView();
			while (pv != null) {
				int bg = pv.styleSheet.getBackgroundColor(0, false);
				if (bg != 0) {
					aColor = bg;
					break;
				}
				pv = pv.getParentView();
			}

			if (aColor == 0) {
				aColor = ValueParser.parseColor("#F7F7F7", 0, true);
			}
		}

		return aColor;
	}

	/**
	 * Draws the tip views of tabs with showTip. Each tip is measured through viewCache and placed
	 * at the right edge of the icon box (icon-above-text) or the text box (other layouts), then
	 * pulled back so it ends inside the tab. Its top is dp(2) below the tab's top and never above
	 * rt. Example: tab x=130 w=122 and text box x=31 w=60 put the tip at 221; a 40-wide tip would
	 * end at 261, past 252, so it moves to 212.
	 */
	private void drawTipViews(Painter painter, Rect2 rt) {
		for (int i = 0; i < items.size(); ++i) {
			DrawItem item = (DrawItem) items.get(i);
			if (!item.showTip) {
				continue;
			}

			if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_V) {
				Point3 preferredSize = item.border.measure(viewCache);
				Rect2 rtDraw = new Rect2(0, 0, preferredSize.x, preferredSize.y);
				rtDraw.x = item.outerBox.x + item.contentBox.x + item.contentBox.width;

				if (rtDraw.x + rtDraw.width > item.outerBox.x + item.outerBox.width) {
					rtDraw.x = item.outerBox.x + item.outerBox.width - rtDraw.width;
				}

				// Only after clamping inside the tab is the position moved to screen coordinates,
				// so the clamp works in bar-local terms.
				rtDraw.x += rt.x + scrollOffset;

				rtDraw.y = item.outerBox.y + AppUtils.dp(2);
				rtDraw.y += rt.y;
				if (rtDraw.y < rt.y) {
					rtDraw.y = rt.y;
				}

				// onDraw calls this after restoring the clip, so tips are not limited to the bar's
				// clip rectangle.
				item.border.draw(painter, rtDraw, item.border, viewCache);
			} else if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_H) {
				Point3 preferredSize = item.border.measure(viewCache);
				Rect2 rtDraw = new Rect2(0, 0, preferredSize.x, preferredSize.y);
				rtDraw.x = item.outerBox.x + item.innerBox.x + item.innerBox.width;

				if (rtDraw.x + rtDraw.width > item.outerBox.x + item.outerBox.width) {
					rtDraw.x = item.outerBox.x + item.outerBox.width - rtDraw.width;
				}

				rtDraw.x += rt.x + scrollOffset;

				rtDraw.y = item.outerBox.y + AppUtils.dp(2);
				rtDraw.y += rt.y;
				if (rtDraw.y < rt.y) {
					rtDraw.y = rt.y;
				}

				item.border.draw(painter, rtDraw, item.border, viewCache);
			} else {
				Point3 preferredSize = item.border.measure(viewCache);
				Rect2 rtDraw = new Rect2(0, 0, preferredSize.x, preferredSize.y);
				rtDraw.x = item.outerBox.x + item.innerBox.x + item.innerBox.width;

				if (rtDraw.x + rtDraw.width > item.outerBox.x + item.outerBox.width) {
					rtDraw.x = item.outerBox.x + item.outerBox.width - rtDraw.width;
				}

				rtDraw.x += rt.x + scrollOffset;

				rtDraw.y = item.outerBox.y + AppUtils.dp(2) ;
				rtDraw.y += rt.y;

				if (rtDraw.y < rt.y) {
					rtDraw.y = rt.y;
				}

				item.border.draw(painter, rtDraw, item.border, viewCache);
			}
		}
	}

	/**
	 * Draws scroll hints only after a snap has settled and when attachToParent turned them on. A
	 * tab counts as visible when more than a quarter of its width overlaps rt; rightIndex ends as
	 * the first such tab and leftIndex as the last.
	 */
	private void drawArrows(Painter painter, Rect2 rt) {
		if (moveState == MoveDirection.NoMove && showArrows) {
			int leftIndex = -1, rightIndex = -1;

			for (int i = 0; i < items.size(); ++i) {
				DrawItem item = (DrawItem) items.get(i);
				Rect2 rtItem = new Rect2(item.outerBox);
				rtItem.x += scrollOffset;
				rtItem.x += rt.x;
				rtItem.y += rt.y;

				Rect2 rc = Rect2.intersection(rt, rtItem);
				if (rc.width > rtItem.width / 4 && rc.height > 0) {
					if (rightIndex == -1) {
						rightIndex = i;
					}

					leftIndex = i;
				}
			}

			int arrowSize = AppUtils.dp(12);
			// leftArrow goes on the first visible tab when that tab is not tab 0, since the tabs
			// before it are out of view.
			if (rightIndex > 0) {
				DrawItem item = (DrawItem) items.get(rightIndex);
				Rect2 rtItem = new Rect2(item.outerBox);
				rtItem.x += scrollOffset;
				rtItem.x += rt.x;
				rtItem.y += rt.y;

				Rect2 rcArrow = new Rect2(rtItem);
				// The arrow is a dp(12) square inset dp(4) from the tab's left edge and centred
				// vertically.
				rcArrow.x += AppUtils.dp(4);
				rcArrow.y += (rcArrow.height - arrowSize) / 2;
				rcArrow.width = arrowSize;
				rcArrow.height = arrowSize;

				if (leftArrow != null) {
					painter.drawDrawable(leftArrow, painter.getCanvas(), rcArrow, this);
				}
			}

			// rightArrow goes at the right side of the last visible tab unless that is the final
			// tab.
			if (leftIndex != -1 && leftIndex != items.size() - 1) {
				DrawItem item = (DrawItem) items.get(leftIndex);
				Rect2 rtItem = new Rect2(item.outerBox);
				rtItem.x += scrollOffset;
				rtItem.x += rt.x;
				rtItem.y += rt.y;

				Rect2 rcArrow = new Rect2(rtItem);
				rcArrow.x = rtItem.x + rtItem.width - AppUtils.dp(4) - arrowSize;
				rcArrow.y += (rcArrow.height - arrowSize) / 2;
				rcArrow.width = arrowSize;
				rcArrow.height = arrowSize;

				if (rightArrow != null) {
					painter.drawDrawable(rightArrow, painter.getCanvas(), rcArrow, this);
				}
			}

		}
	}

	/**
	 * Links tabs that name a bindpage to the page's element of that name. A match must be a
	 * BlockView2; it becomes the tab's style, learns this bar as its loadingView and takes the
	 * tab's list position as dropdownIndex. The bound flag stops repeated lookups, while unbound
	 * tabs are retried on every draw, so an element that appears later is still bound.
	 */
	private void bindSubTabBars() {
		int nSize = items.size();
		DrawItem item;
		for (int i = 0; i < nSize; i++) {
			item = (DrawItem) items.get(i);
			if (item.tagName != null && item.tagName.length() > 0 && !item.bound) {
				HtmlPage doc = getDocument();
				ViewElement ve = doc.findElementByName(item.tagName);

				if (ve != null && ve instanceof BlockView2) {
					item.bound = true;
					item.style = (BlockView2) ve;
					item.style.loadingView = this;
					item.style.dropdownIndex = i;
				}
			}
		}
	}

	/**
	 * Advances the post-drag snap by one frame. It finds the tab whose shifted left edge is
	 * nearest leftPadding, then moves scrollOffset dp(5) toward aligning it. On reaching or
	 * passing alignment it sets the exact offset and ends the move. onDraw calls it while
	 * moveState is MoveToCenter and posts a repaint for the next frame.
	 */
	private void scrollToCenter() {
		// 找出左边缘离 leftPadding 最近的条目
		double lastDis = ((double) this.menuOffset.width / visibleItemCount)
				* items.size();
		// Per-frame step; smaller values make the snap slower.
		int step = AppUtils.dp(5);
		int lastIndex = -1;
		for (int i = 0; i < items.size(); ++i) {
			DrawItem item = (DrawItem) items.get(i);
			Rect2 rtTemp = new Rect2(item.outerBox);
			rtTemp.x += scrollOffset;

			// The starting distance to beat is the nominal width of all tabs, larger than any real
			// distance in view.
			int dis = Math.abs(rtTemp.x - this.leftPadding);

			if (dis < lastDis) {
				lastDis = dis;
				lastIndex = i;
			}
		}

		// 每次向对齐位置移动一步，到位后停止
		if (lastIndex != -1) {
			DrawItem item = (DrawItem) items.get(lastIndex);
			Rect2 rtTemp = new Rect2(item.outerBox);
			rtTemp.x += scrollOffset;

			// Example with a 10-px step: an edge 12 past leftPadding is 2 past after frame one;
			// frame two would overshoot by 8, so 8 is added back and the move ends.
			if (rtTemp.x > this.leftPadding) { // 在padding之后
				scrollOffset -= step;

				rtTemp = new Rect2(item.outerBox);
				rtTemp.x += scrollOffset;

				if (rtTemp.x <= this.leftPadding) {
					scrollOffset += this.leftPadding - rtTemp.x;
					moveState = MoveDirection.NoMove;
				}
			} else {
				// An edge at or left of leftPadding moves right. An edge exactly on it is moved
				// one step and put straight back, which still ends the move.
				scrollOffset += step;

				rtTemp = new Rect2(item.outerBox);
				rtTemp.x += scrollOffset;

				if (rtTemp.x >= this.leftPadding) {
					scrollOffset -= (rtTemp.x - this.leftPadding);
					moveState = MoveDirection.NoMove;
				}
			}

		}
	}

	/**
	 * MoveToCenter while the post-drag snap runs; NoMove otherwise, including after a jump by
	 * scrollToIndex or a new press. drawArrows waits for NoMove.
	 */
	public MoveDirection moveState = MoveDirection.NoMove;
	/**
	 * Turned on in attachToParent when the element's arrow attribute is "true",
	 * case-insensitively.
	 */
	boolean showArrows = false;
	private boolean hideArrows = false;

	/**
	 * Theme defaults load here, before attachToParent reads the element attributes that may
	 * override them.
	 */
	public TabBarView(HtmlElement ref) {
		super(ref);
		loadStyle();
	}

	/**
	 * Loads the theme defaults for this tab bar's id: bar type, item layout, visible count, colour
	 * attributes, images and arrows. An unknown type or layout name falls back to trapezia or
	 * text; without a node the bar is trapezia, its items text, three of them shown.
	 */
	private void loadStyle() {
		// Two image caches are used: the system arrows come from SystemImageCache.getInstance()
		// and the custom images from GaeaMain.screenHolder.
		SystemImageCache sic = GaeaMain.screenHolder;
		SystemImageCache lastCache = SystemImageCache.getInstance();
		leftArrow = lastCache.getSystemImage(SystemImage.SYSTEM_IMAGE_TABBAR_ARROW_LEFT,HtmlPage.getGlobalCounter());
		rightArrow = lastCache.getSystemImage(SystemImage.SYSTEM_IMAGE_TABBAR_ARROW_RIGHT,HtmlPage.getGlobalCounter());

		HtmlPage page = getDocument();
		int vid = ViewManager.getInstance().getViewId(this);
		AttributeMap attrs = getAttrs();
		String idString = attrs.getString(203, "");
		// The theme node is found by this view's ViewManager id, the page's appId and the
		// element's id attribute. Without a node the defaults below stand and every *Attr colour
		// keeps its initial 0.
		ViewNode attributes = ViewManager.getInstance().findNode(vid, page.appId, idString);
		defaultBarType = TabBarType.TABBARTYPE_TRAPEZIA;
		defaultItemLayoutType = TabBarType.TABBARTYPE_MIXTYPE_TEXT;
		defaultItemCount = 3;
		if (attributes != null) {
			String typeString = attributes.attributes.getBarTypeName();
			// Type and layout names are matched case-insensitively; a null name keeps the default
			// and an unknown one resets to it.
			defaultBarType = TabBarType.TABBARTYPE_TRAPEZIA;
			if (typeString != null) {
				if (typeString.equalsIgnoreCase("trapezia")) {
					defaultBarType = TabBarType.TABBARTYPE_TRAPEZIA;
				} else if (typeString.equalsIgnoreCase("rect")) {
					defaultBarType = TabBarType.TABBARTYPE_RECT;
				} else if (typeString.equalsIgnoreCase("slide")) {
					defaultBarType = TabBarType.TABBARTYPE_SLIDE;
				} else {
					defaultBarType = TabBarType.TABBARTYPE_TRAPEZIA;
				}
			}

			String layoutString = attributes.attributes.getItemLayoutName();
			defaultItemLayoutType = TabBarType.TABBARTYPE_MIXTYPE_TEXT;
			if (layoutString != null) {
				if (layoutString.equalsIgnoreCase("text")) {
					defaultItemLayoutType = TabBarType.TABBARTYPE_MIXTYPE_TEXT;
				} else if (layoutString.equalsIgnoreCase("mixh")) {
					defaultItemLayoutType = TabBarType.TABBARTYPE_MIXTYPE_H;
				} else if (layoutString.equalsIgnoreCase("mixv")) {
					defaultItemLayoutType = TabBarType.TABBARTYPE_MIXTYPE_V;
				} else {
					defaultItemLayoutType = TabBarType.TABBARTYPE_MIXTYPE_TEXT;
				}
			}

			String countString = attributes.attributes.getItemCountText();
			defaultItemCount = 3;
			if (countString != null) {
				// A count that doesn't parse falls back to 3.
				defaultItemCount = AppUtils.parseInt(countString, 3);
			}

			backgroundColorAttr = attributes.attributes.getBackgroundColor(0, true);

			normalBgColorAttr = attributes.attributes.getNormalBgColor(0);
			// Pressed colours take the normal ones as their defaults, so a theme that sets only
			// normal colours shows no pressed change.
			pressedBgColorAttr = attributes.attributes.getPressedBgColor(normalBgColorAttr);
			selectedBgColorAttr = attributes.attributes.getSelectedBgColor(0);

			itemBorderColorAttr = attributes.attributes.getBorderColor(0, true);
			dividerColorAttr = attributes.attributes.getDividerColor(0);

			normalTextColorAttr = attributes.attributes.getTextColor(0, true);
			pressedTextColorAttr = attributes.attributes.getPressedTextColor(normalTextColorAttr);
			selectedTextColorAttr = attributes.attributes.getSelectedTextColor(0);

			String bgImage = attributes.attributes.getBackgroundImage("");

			// IconState objects are created once and reused, so a later load overwrites them in
			// place.
			if (backgroundImage == null) {
				backgroundImage = new IconState();
			}

			AppUtils.loadIcon(bgImage, backgroundImage, this, null);

			if (fallbackBackgroundImage == null) {
				fallbackBackgroundImage = new IconState();
			}
			AppUtils.loadIcon(bgImage, fallbackBackgroundImage, this, null);

		
			// The drawable comes from the primary path when it has one, otherwise from the
			// fallback path; with neither, any earlier drawable stays.
			if (backgroundImage.path != null && backgroundImage.path.length() > 0) {
				backgroundImage.drawable = sic.getCustomImage2(
						backgroundImage.path,HtmlPage.getGlobalCounter());
			} else {
				if (fallbackBackgroundImage.path != null
						&& fallbackBackgroundImage.path.length() > 0) {
					backgroundImage.drawable = sic.getCustomImage2(
							fallbackBackgroundImage.path,HtmlPage.getGlobalCounter());
				}
			}

			String itemBackgroundImage = attributes.attributes.getItemBackgroundImage();
			if (this.itemBackgroundImage == null) {
				this.itemBackgroundImage = new IconState();
			}

			AppUtils.loadIcon(itemBackgroundImage, this.itemBackgroundImage, this, null);
			if (this.itemBackgroundImage.path != null && this.itemBackgroundImage.path.length() > 0) {
				this.itemBackgroundImage.drawable = sic.getCustomImage2(
						this.itemBackgroundImage.path,HtmlPage.getGlobalCounter());
			}

			String selectedItemBackgroundImage = attributes.attributes.getSelectedItemBackgroundImage();
			if (this.selectedItemBackgroundImage == null) {
				this.selectedItemBackgroundImage = new IconState();
			}
			AppUtils.loadIcon(selectedItemBackgroundImage, this.selectedItemBackgroundImage, this, null);
			if (this.selectedItemBackgroundImage.path != null
					&& this.selectedItemBackgroundImage.path.length() > 0) {

				this.selectedItemBackgroundImage.drawable = sic.getCustomImage2(
						this.selectedItemBackgroundImage.path,HtmlPage.getGlobalCounter());
			}
			
			// A theme arrow path is resolved against the page; a null lookup keeps the system
			// arrow.
			customLeftArrow = sic.getCustomImage2(resolveUrl(attributes.attributes.getCustomLeftArrow()),HtmlPage.getGlobalCounter()); 
			if(customLeftArrow != null){
				leftArrow = customLeftArrow;
			}
			customRightArrow = sic.getCustomImage2(resolveUrl(attributes.attributes.getCustomRightArrow()),HtmlPage.getGlobalCounter());
			if(customRightArrow != null){
				rightArrow = customRightArrow;
			}
		}
	}
	
	

	/**
	 * Answers layout queries: key 0 gives leftOffset, which onLayout sets to the screen width, and
	 * key 1 gives fixedHeight. Other keys give 0.
	 */
	@Override
	public int resolveIntValue(int size, Context ctx) {

		switch (size) {
		case 0: {
			return leftOffset;
		}			
		case 1:{
			return fixedHeight;
		}
		}		
		return 0;
	}

	/**
	 * Selects the tab whose bound view's dropdownIndex equals id; bindSubTabBars set that to the
	 * tab's list position when binding. It scrolls without notifying and changes nothing when no
	 * tab matches.
	 */
	public void selectById(int id) {
		for (int i = 0; i < items.size(); ++i) {
			DrawItem item = (DrawItem) items.get(i);
			if (item.style != null && item.style.dropdownIndex != -1
					&& item.style.dropdownIndex == id) {
				selectedIndex = i;
				pressedIndex = -1;
				scrollToIndex(i, true);
				break;
			}
		}
	}

	/**
	 * Ignores the offered geometry. The width is the screen width and the height is fixed per bar
	 * type and item layout, equal to the item heights in layoutItems plus the dp(4) trapezia top
	 * inset, so trapezia gets dp(40) or dp(56). Any other bar type gets height 0.
	 */
	@Override
	public void onLayout(int x, int y, int width, int height, Context ctx) {
		leftOffset = AppUtils.getScreenWidth();

		fixedHeight = 0;
		if (barType == TabBarType.TABBARTYPE_TRAPEZIA) {
			if ( itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_H
					||  itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_TEXT) {
				fixedHeight = AppUtils.dp(40);
			} else {
				fixedHeight = AppUtils.dp(56);
			}
		} else if (barType == TabBarType.TABBARTYPE_SLIDE) {
			if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_H
					|| itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_TEXT) {
				fixedHeight = AppUtils.dp(40);
			} else {
				fixedHeight = AppUtils.dp(52);
			}

		} else if (barType == TabBarType.TABBARTYPE_RECT) {
			if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_H
					|| itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_TEXT) {
				fixedHeight = AppUtils.dp(40);
			} else {
				fixedHeight = AppUtils.dp(52);
			}
		}
	}
	
	@Override
	public void onDraw(Painter painter, Rect2 rt,Context ctx, SettingsHolder holder) {
		// menuOffset is the last drawn rectangle; scrollToIndex, scrollToCenter and onRange
		// measure the bar by it.
		menuOffset = new Rect2(rt);

		bindSubTabBars();

		// focusable false means the tabs or style changed since the last resolve, so colours,
		// images, layout and scroll position are worked out again before painting.
		if (!focusable) {
			SystemImageCache imageCache = GaeaMain.screenHolder;

			backgroundColor = styleSheet
					.getBackgroundColor(backgroundColorAttr, true);

			// Rect segments need an opaque fill to hide their enlarged border fill, so an unset
			// normal colour is borrowed from an ancestor.
			normalBgColor = styleSheet.getNormalBgColor(normalBgColorAttr);
			if (barType == TabBarType.TABBARTYPE_RECT) {
				if (normalBgColor == 0) {
					normalBgColor = resolveBackgroundColor(normalBgColor);
				}
			}

			pressedBgColor = styleSheet
					.getPressedBgColor(pressedBgColorAttr);
			selectedBgColor = styleSheet
					.getSelectedBgColor(selectedBgColorAttr);

			itemBorderColor = styleSheet.getBorderColor(itemBorderColorAttr,
					true);

			dividerColor = styleSheet.getDividerColor(dividerColorAttr);

			normalTextColor = styleSheet
					.getTextColor(normalTextColorAttr, true);
			pressedTextColor = styleSheet
					.getPressedTextColor(pressedTextColorAttr);
			selectedTextColor = styleSheet
					.getSelectedTextColor(selectedTextColorAttr);

			String bgImage = styleSheet.getBackgroundImage("");

			if (backgroundImage == null) {
				backgroundImage = new IconState();
			}
			AppUtils.loadIcon(bgImage, backgroundImage, this, null);

			if (fallbackBackgroundImage == null) {
				fallbackBackgroundImage = new IconState();
			}
			AppUtils.loadIcon(bgImage, fallbackBackgroundImage, this, null);

			if (this.backgroundImage.path != null
					&& this.backgroundImage.path.length() > 0) {
				this.backgroundImage.drawable = imageCache.getCustomImage2(
						this.backgroundImage.path,HtmlPage.getGlobalCounter());
			} else {
				if (fallbackBackgroundImage.path != null
						&& fallbackBackgroundImage.path.length() > 0) {
					this.backgroundImage.drawable = imageCache
							.getCustomImage2(fallbackBackgroundImage.path,HtmlPage.getGlobalCounter());
				}
			}

			// Layout must precede scrollToIndex below, which reads the new boxes.
			layoutItems(painter, rt);

			CalloutView.loadStyle(styleSheet, viewCache, this);
			focusable = true;

			// Re-centres the selection after relayout, without notifying because this is already a
			// draw.
			if (selectedIndex >= 0 && selectedIndex < items.size()) {
				scrollToIndex(selectedIndex, true);
			}
			customLeftArrow = imageCache.getCustomImage2(resolveUrl(styleSheet.getCustomLeftArrow()),HtmlPage.getGlobalCounter()); 
			if(customLeftArrow != null){
				leftArrow = customLeftArrow;
			}
			customRightArrow = imageCache.getCustomImage2(resolveUrl(styleSheet.getCustomRightArrow()),HtmlPage.getGlobalCounter());
			if(customRightArrow != null){
				rightArrow = customRightArrow;
			}
		}

		// 画背景
		if (backgroundColor != 0) {
			// Background colour and image cover the whole rt and are drawn before the clip is set.
			painter.drawRect(rt, backgroundColor, 0, 0, Paint.Style.FILL);
		}

		if (backgroundImage != null && backgroundImage.drawable != null) {
			painter.drawDrawable(backgroundImage.drawable, painter.getCanvas(), rt, this);
		}

		// 剪切区域
		int saveCount = painter.getCanvas().save();
		// The canvas is saved before clipping and restored to that count after the tabs, so the
		// clip doesn't carry over to tips, arrows or later drawing.
		Rect2 oldClip = painter.getClip();
		Rect2 rc = Rect2.intersection(oldClip, rt);
		painter.clipTo(rc, getDocument());

		// The snap frame runs before the tabs are painted, so this frame shows the new offset; the
		// posted runnable asks for the next frame.
		if (moveState == MoveDirection.MoveToCenter) {
			this.scrollToCenter();
			AppUtils.handler.post(new Runnable() {
				
				@Override
				public void run() {
					// The check happens when the runnable runs, so a snap that finished in this
					// frame, or a new press, ends the chain.
					if(TabBarView.this.moveState == MoveDirection.MoveToCenter){
						TabBarView.this.notifyPageChange();
					}
				}
			});
		}

		switch (barType) {
		case TABBARTYPE_TRAPEZIA:
			drawTrapeziaItems(painter, rt);
			break;
		case TABBARTYPE_RECT:
			drawRectItems(painter, rt);
			break;
		case TABBARTYPE_SLIDE:
			drawSlideItems(painter, rt);
			break;
		default:
			break;
		}

		painter.restoreClip(oldClip, getDocument());
		painter.getCanvas().restoreToCount(saveCount);

		drawTipViews(painter, rt);

		if (!hideArrows) {
			drawArrows(painter, rt);
		}

	}

	/**
	 * Applies element attributes over the theme defaults from loadStyle: bar type, item layout and
	 * visible count, where an empty or unknown name keeps the default. Then it rebuilds the tabs
	 * and builds textStyle, which layoutItems needs, so this must run before the first draw.
	 */
	@Override
	public void attachToParent(ViewElement parentView,Context ctx) {
		super.attachToParent(parentView, ctx);
		loadAttributes();

		AttributeMap attrs = getAttrs();
		groupKey = attrs.getString(228, "");

		String barName = attrs.getString(710, "");
		if (barName.equalsIgnoreCase("slide")) {
			barType = TabBarType.TABBARTYPE_SLIDE;
		} else if (barName.equalsIgnoreCase("rect")) {
			barType = TabBarType.TABBARTYPE_RECT;
		} else if (barName.equalsIgnoreCase("trapezia")) {
			barType = TabBarType.TABBARTYPE_TRAPEZIA;
		} else {
			barType = defaultBarType;
		}

		String layoutName = attrs.getString(663, "");
		if (layoutName.equalsIgnoreCase("mixh")) {
			itemLayoutType = TabBarType.TABBARTYPE_MIXTYPE_H;
		} else if (layoutName.equalsIgnoreCase("mixv")) {
			itemLayoutType = TabBarType.TABBARTYPE_MIXTYPE_V;
		} else if (layoutName.equalsIgnoreCase("text")) {
			itemLayoutType = TabBarType.TABBARTYPE_MIXTYPE_TEXT;
		} else {
			itemLayoutType = defaultItemLayoutType;
		}

		String countName = attrs.getString(662, "");
		if (countName != null && countName.length() > 0) {
			// A count that does not parse, or is not positive, falls back to the theme default.
			visibleItemCount = AppUtils.parseInt(countName, defaultItemCount);
			if (visibleItemCount <= 0) {
				visibleItemCount = defaultItemCount;
			}
		} else {
			visibleItemCount = defaultItemCount;
		}

		reloadItems();

		// text绘制的高度要参考字体的大小
		if (itemLayoutType == TabBarType.TABBARTYPE_MIXTYPE_TEXT) {
			// Text-only bars start from a different theme font index than icon layouts; the result
			// is only the default passed to styleSheet.getFontSize.
			textHeight = ThemeManager.instance.getFontIndex(20);
		} else {
			textHeight = ThemeManager.instance.getFontIndex(18);
		}
		textHeight = styleSheet.getFontSize(textHeight, isFormMode());

		textStyle = ThemeManager.instance.obtainFontSpec(8,textHeight);

		String getType = attrs.getString(777,"");
		// Arrows are only ever switched on here; any other value leaves showArrows as it was.
		if(getType.equalsIgnoreCase("true")){
			showArrows = true;
		}
		

	}

	/**
	 * Replaces all tabs with those parsed from aText, which is wrapped in a tabbar element and
	 * parsed against this page. Input with no child elements leaves the tabs, hrefValue and
	 * selection untouched. The first child flagged selected becomes the selection, else tab 0.
	 */
	public void setTabsHtml(String aText) {
		StringBuffer content = new StringBuffer();
		content.append("<tabbar>");
		content.append(aText);
		content.append("</tabbar>");

		HtmlDocument helper = new HtmlDocument(getDocument());
		helper.parse(content.toString());
		HtmlElement element = helper.getRoot();

		if (element.getChildCount() > 0) {
			hrefValue = aText;
			items.clear();
			selectedIndex = -1;

			SystemImageCache imageCache = GaeaMain.screenHolder;
			int count = element.getChildCount();
			
			for (int i = 0; i < count; ++i) {
				AttributeMap attrs = element.getChild(i).getAttributes();
				DrawItem item = new DrawItem();
				item.id = attrs.getString(228, "");
				item.valueAttr = attrs.getString(251, "");
				item.tagName = attrs.getString(714, "");
				item.nameAttr = attrs.getString(216, "");
				item.srcAttr = attrs.getString(200, "");

				String targetValue = attrs.getString(234, "");
				item.zIndex = AppUtils.parseTarget(targetValue);

				String iconName = attrs.getString(258, "");
				if (item.topIcon == null) {
					item.topIcon = new IconState();
				}
				AppUtils.loadIcon(iconName, item.topIcon, this, null);
				if (item.topIcon.path != null && item.topIcon.path.length() > 0) {
					item.topIcon.drawable = imageCache.getCustomImage2(
							item.topIcon.path,HtmlPage.getGlobalCounter());
				}

				iconName = attrs.getString(279, "");
				if (item.bottomIcon == null) {
					item.bottomIcon = new IconState();
				}
				AppUtils.loadIcon(iconName, item.bottomIcon, this, null);
				if (item.bottomIcon.path != null
						&& item.bottomIcon.path.length() > 0) {
					item.bottomIcon.drawable = imageCache.getCustomImage2(
							item.bottomIcon.path,HtmlPage.getGlobalCounter());
				} else {
					// A clicked icon without its own path reuses the top icon's drawable, as the
					// current icon does below.
					item.bottomIcon.drawable = item.topIcon.drawable;
				}

				iconName = attrs.getString(665, "");
				if (item.middleIcon == null) {
					item.middleIcon = new IconState();
				}
				AppUtils.loadIcon(iconName, item.middleIcon, this, null);
				if (item.middleIcon.path != null
						&& item.middleIcon.path.length() > 0) {
					item.middleIcon.drawable = imageCache.getCustomImage2(
							item.middleIcon.path,HtmlPage.getGlobalCounter());
				} else {
					item.middleIcon.drawable = item.topIcon.drawable;
				}

				if(attrs.getBoolean(232, false)) {
					// Only the first flagged child becomes the selection.
					if (selectedIndex == -1) {
						selectedIndex = i;
					}
				}
				
				String showTipSpec = attrs.getString(680, "");
				if (showTipSpec.equalsIgnoreCase("true")) {
					item.showTip = true;
				} else {
					item.showTip = false;
				}
				
				String borderSpec = attrs.getString(681,"");
				item.border.setText(borderSpec);

				items.add(item);
			}

			if (selectedIndex == -1) {
				if (items.size() > 0) {
					selectedIndex = 0;
				}
			}

			// Clearing focusable makes the next draw resolve styles and lay out the new tabs.
			focusable = false;
			notifyPageChange();
		}
	}

	/**
	 * Left inset set by layoutItems per bar type (margin, 0 or sidePadding). scrollToCenter aligns
	 * tab edges to it, and the scroll clamps keep the same inset at the right end.
	 */
	public int leftPadding;

	/**
	 * Rebuilds the tabs from this view's own element children. It reads them the same way as
	 * setTabsHtml and also stores the three icon names in alignAttr, valignAttr and titleAttr. It
	 * neither clears focusable nor notifies, and existing scroll state is kept.
	 */
	public void reloadItems() {
		HtmlElement element = elementSource;

		items.clear();
		selectedIndex = -1;
		int count = element.getChildCount();
		
		for (int i = 0; i < count; ++i) {
			AttributeMap attrs = element.getChild(i).getAttributes();
			DrawItem item = new DrawItem();
			item.id = attrs.getString(228, "");
			item.valueAttr = attrs.getString(251, "");
			item.tagName = attrs.getString(714, "");
			item.nameAttr = attrs.getString(216, "");
			item.srcAttr = attrs.getString(200, "");

			String targetValue = attrs.getString(234, "");
			item.zIndex = AppUtils.parseTarget(targetValue);

			String iconName = attrs.getString(258, "");
			item.alignAttr = iconName;
			if (item.topIcon == null) {
				item.topIcon = new IconState();
			}
			AppUtils.loadIcon(iconName, item.topIcon, this, null);
			if (item.topIcon.path != null && item.topIcon.path.length() > 0) {
				item.topIcon.drawable = GaeaMain.screenHolder.getCustomImage2(
						item.topIcon.path,HtmlPage.getGlobalCounter());
			}

			iconName = attrs.getString(279, "");
			item.valignAttr = iconName;
			if (item.bottomIcon == null) {
				item.bottomIcon = new IconState();
			}
			AppUtils.loadIcon(iconName, item.bottomIcon, this, null);
			if (item.bottomIcon.path != null
					&& item.bottomIcon.path.length() > 0) {
				item.bottomIcon.drawable = GaeaMain.screenHolder.getCustomImage2(
						item.bottomIcon.path,HtmlPage.getGlobalCounter());
			} else {
				item.bottomIcon.drawable = item.topIcon.drawable;
			}

			iconName = attrs.getString(665, "");
			item.titleAttr = iconName;
			if (item.middleIcon == null) {
				item.middleIcon = new IconState();
			}
			AppUtils.loadIcon(iconName, item.middleIcon, this, null);
			if (item.middleIcon.path != null
					&& item.middleIcon.path.length() > 0) {
				item.middleIcon.drawable = GaeaMain.screenHolder.getCustomImage2(
						item.middleIcon.path,HtmlPage.getGlobalCounter());
			} else {
				item.middleIcon.drawable = item.topIcon.drawable;
			}

			if(attrs.getBoolean(232, false)) {
				if (selectedIndex == -1) {
					selectedIndex = i;
				}
			}
			
			String showTipSpec = attrs.getString(680, "");
			if (showTipSpec.equalsIgnoreCase("true")) {
				item.showTip = true;
			} else {
				item.showTip = false;
			}

			String borderSpec = attrs.getString(681,"");
			item.border.setText(borderSpec);

			items.add(item);
		}

		// With no flagged child the first tab is selected; with no children selectedIndex stays
		// -1.
		if (selectedIndex == -1) {
			if (items.size() > 0) {
				selectedIndex = 0;
			}
		}

	}

	public void selectTab(int aIndex) {
		// Any exception, such as from an index outside items, is swallowed; by then selectedIndex
		// already holds aIndex.
		try {
			selectedIndex = aIndex;
			// Passing false lets scrollToIndex notify when it scrolls.
			scrollToIndex(selectedIndex, false);

			DrawItem item = (DrawItem) items.get(aIndex);
			if (item.style != null) {
				// A tab bound to a view hands it to SelectTabTask on the handler, which runs later
				// rather than inside this call.
				AppUtils.handler.post(new SelectTabTask(this,item));
			} else {
				notifyPageChange();
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Acts on the click kind that onCanvasUpdate recorded, even though the method is named as a query.
	 * Moves start the snap animation, a bound tab opens its view and a link tab opens its href. It
	 * returns true only for releases outside the bar.
	 */
	@Override
	public boolean onClickReleased() {
		// Only BODYMOVE reports the release as consumed.
		boolean consumed = false;
		// Clearing focusFlag ends the touch, so onRange stops scrolling until the next press.
		focusFlag = false;
		pressedFlag = false;

		if (clickAction == ClickAction.BODYMOVE) {
			moveState = MoveDirection.MoveToCenter;
			notifyPageChange();
			consumed = true;
		} else if (clickAction == ClickAction.PENMOVE) {
			moveState = MoveDirection.MoveToCenter;
			notifyPageChange();
		} else if (clickAction == ClickAction.SHOWBINDPAGE) { // 当前处于点击选择，显示指定的下拉
			// SHOWBINDPAGE is recorded only for a touchedItem with a bound style, so style is set
			// here.
			touchedItem.style.startTransition();
			notifyPageChange();
		} else if (clickAction == ClickAction.CELLCLICK) {
			// The tab's href is resolved against the page. handlePopMenuLink gets the first chance
			// at it; otherwise an action carrying the tab's target is built and opened.
			String href = resolveUrl(touchedItem.nameAttr);
			HtmlPage doc = getDocument();
			if(!handlePopMenuLink(href)){
				HtmlAction action = buildUrlItem(href, "", "", touchedItem.zIndex);
				if (action != null) {
					doc.openLink(action, this, false, GaeaMain.getAppContext());
				}				
			}

			notifyPageChange();
		}
		return consumed;
	}

	/**
	 * Callout style loaded from the style sheet in onDraw; drawTipViews measures and draws tips
	 * with it.
	 */
	public CalloutStyle viewCache = new CalloutStyle();
	/**
	 * Touch-down position set by onCanvas; after that onCanvas points lastTouchPoint at this same
	 * object.
	 */
	public Offset touchDownPoint = new Offset();
	public Offset lastTouchPoint = new Offset();
	/**
	 * Tab hit by the last release, read by onClickReleased for bound and link tabs.
	 */
	DrawItem touchedItem = null;
	/**
	 * What the last release asked for; onCanvasUpdate resets it to NOCLICK before deciding.
	 */
	ClickAction clickAction = ClickAction.NOCLICK;

	/**
	 * Starting values only; attachToParent sets both from attributes or theme defaults.
	 */
	public TabBarType barType = TabBarType.TABBARTYPE_TRAPEZIA;
	public TabBarType itemLayoutType = TabBarType.TABBARTYPE_MIXTYPE_H;

	/**
	 * DrawItem objects in display order from left to right; every reader casts its entries.
	 */
	public ArrayList items = new ArrayList();
	/**
	 * Horizontal shift added to every tab's x: 0 shows the first tab at its layout position and
	 * negative values scroll left. onRange and scrollToIndex clamp it to at most 0.
	 */
	public int scrollOffset;

	/**
	 * Finishes a touch. A release outside the bar, or in top-level navigation, counts as a move. A
	 * tap with no drag selects the tab under the finger and records what onClickReleased should do. A
	 * drag only asks for the snap.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		// Releasing the finger clears the pressed highlight whatever happens next.
		pressedIndex = -1;
		msg.canvas.targetView = this;

		clickAction = ClickAction.NOCLICK;
		// Releases outside the bar, or while in top-level navigation, are treated as moves so they
		// snap instead of selecting.
		if (isOutOfBounds(msg.x, msg.y) || isInTopLevelNavigation()) {
			clickAction = ClickAction.BODYMOVE;
		} else { 
			if (!pressedFlag) { // 点击滑动的条目
				for (int i = 0; i < items.size(); ++i) {
					// touchedItem is overwritten on every pass; without a hit it ends as the last
					// tab while clickAction stays NOCLICK, so onClickReleased ignores it.
					touchedItem = (DrawItem) items.get(i);
					Rect2 rtItem = new Rect2(touchedItem.outerBox);
					rtItem.x += scrollOffset;

					// The hit test uses bar-local boxes shifted only by scrollOffset, so msg.x and
					// msg.y must be relative to the bar's origin.
					if (rtItem.contains(msg.x, msg.y)) {
						selectedIndex = i;
						// The tab is selected and scrolled into place without notifying; the
						// notify after the loop repaints.
						this.scrollToIndex(selectedIndex, true);
						if (touchedItem.style != null) {
							// A bound view takes precedence over a link; a tab with neither is
							// still selected but leaves NOCLICK.
							clickAction = ClickAction.SHOWBINDPAGE;
						} else if (touchedItem.nameAttr != null
								&& touchedItem.nameAttr.length() > 0) {
							clickAction = ClickAction.CELLCLICK;
						}						
						break;
					}
				}
				notifyPageChange();
			} else {
				// pressedFlag shows onRange scrolled during this touch, so the release only asks
				// for a snap.
				clickAction = ClickAction.PENMOVE;
			}			
		}
		return true;
	}

	@Override
	public boolean onRange(RangeMessage msg) {
		int offset = 0;
		// Drag scrolling runs only while a press is active and the tabs overflow; otherwise false
		// is returned.
		if (focusFlag && items.size() > visibleItemCount) {
			final int threShold = AppUtils.dp(3);
			// msg.from is used as the finger's x and msg.to as its y.
			offset = Math.abs(msg.from - lastTouchPoint.dx);
			// Moves under dp(3) are consumed without updating lastTouchPoint, so small moves add
			// up until they cross the threshold.
			if (offset >= threShold) { // 3
				// Marks the touch as a drag so onCanvasUpdate won't treat the release as a tap.
				pressedFlag = true;

				// Dragging right raises scrollOffset, moving the tabs with the finger.
				if (msg.from > lastTouchPoint.dx) {
					scrollOffset += offset;
				} else {
					scrollOffset -= offset;
				}

				lastTouchPoint.dx = msg.from;
				lastTouchPoint.dy = msg.to;

				// 不能向右超出最左方的一个
				if (scrollOffset > 0) {
					scrollOffset = 0;
				}

				double ddUnit = ((double) menuOffset.width / visibleItemCount)
						* items.size();
				// The lower clamp uses the nominal width of all tabs. At 400 wide with 3 visible,
				// five tabs and leftPadding 8, ddUnit is 666.67 and the clamp fires below -258.67,
				// setting scrollOffset to 408-666=-258.
				int onePageWidth = (int) ddUnit;
				if (scrollOffset + ddUnit < menuOffset.width
						+ leftPadding) {
					scrollOffset = menuOffset.width + leftPadding
							- onePageWidth;
				}

				notifyPageChange();
				return true;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		// Claims the touch for this view so the later range and release messages reach it.
		msg.shape.touchedView = this;

		focusFlag = true;
		pressedFlag = false;

		// A new press stops any running snap.
		moveState = MoveDirection.NoMove;

		// msg.width and msg.height are used as the touch point's x and y.
		touchDownPoint.dx = msg.width;
		touchDownPoint.dy = msg.height;
		// After this both fields name one Offset object, so onRange's updates to lastTouchPoint
		// also change touchDownPoint.
		lastTouchPoint = touchDownPoint;

		for (int i = 0; i < items.size(); ++i) { // 获取选中的点击项
			DrawItem item = (DrawItem) items.get(i);
			Rect2 rtItem = new Rect2(item.outerBox);
			rtItem.x += scrollOffset;
			// Bar-local hit test as in onCanvasUpdate; the first tab containing the point is
			// highlighted.
			if (rtItem.contains(msg.width, msg.height)) {
				pressedIndex = i;
				notifyPageChange();
				break;
			}
		}
		return true;
	}

	/**
	 * Adds tabs parsed from aText at aIndex, or appends them when aIndex is negative. It returns
	 * false and changes nothing when no child element parses. aIndex must not exceed items.size(),
	 * or ArrayList.add throws. Clearing focusable makes the next draw lay the new tabs out.
	 */
	public boolean insertTabs(String aText, int aIndex) {
		StringBuffer content = new StringBuffer();
		content.append("<tabbar>");
		content.append(aText);
		content.append("</tabbar>");

		HtmlDocument helper = new HtmlDocument(getDocument());
		helper.parse(content.toString());
		HtmlElement element = helper.getRoot();

		if (element.getChildCount() <= 0) {
			return false;
		} 
		else {
			SystemImageCache imageCache = GaeaMain.screenHolder;

			int count = element.getChildCount();

			// Unlike setTabsHtml, the last flagged child in the batch becomes the selection.
			int selectedIdx = -1;
			int total = items.size();
			for (int i = 0; i < count; ++i) {
				AttributeMap attrs = element.getChild(i).getAttributes();
				DrawItem item = new DrawItem();
				item.id = attrs.getString(228, "");
				item.valueAttr = attrs.getString(251, "");
				item.tagName = attrs.getString(714, "");
				item.nameAttr = attrs.getString(216, "");
				item.srcAttr = attrs.getString(200, "");

				String targetValue = attrs.getString(234, "");
				item.zIndex = AppUtils.parseTarget(targetValue);

				String iconName = attrs.getString(258, "");
				if (item.topIcon == null) {
					item.topIcon = new IconState();
				}
				AppUtils.loadIcon(iconName, item.topIcon, this, null);
				if (item.topIcon.path != null
						&& item.topIcon.path.length() > 0) {
					item.topIcon.drawable = imageCache.getCustomImage2(
							item.topIcon.path,HtmlPage.getGlobalCounter());
				}

				if(attrs.getBoolean(232, false)) {
					selectedIdx = i;
				}
				
				iconName = attrs.getString(279, "");
				if (item.bottomIcon == null) {
					item.bottomIcon = new IconState();
				}
				AppUtils.loadIcon(iconName, item.bottomIcon, this, null);
				if (item.bottomIcon.path != null
						&& item.bottomIcon.path.length() > 0) {
					item.bottomIcon.drawable = imageCache.getCustomImage2(
							item.bottomIcon.path,HtmlPage.getGlobalCounter());
				} else {
					item.bottomIcon.drawable = item.topIcon.drawable;
				}

				iconName = attrs.getString(665, "");
				if (item.middleIcon == null) {
					item.middleIcon = new IconState();
				}
				AppUtils.loadIcon(iconName, item.middleIcon, this, null);
				if (item.middleIcon.path != null
						&& item.middleIcon.path.length() > 0) {
					item.middleIcon.drawable = imageCache.getCustomImage2(
							item.middleIcon.path,HtmlPage.getGlobalCounter());
				} else {
					item.middleIcon.drawable = item.topIcon.drawable;
				}

				String showTipSpec = attrs.getString(680, "");
				if (showTipSpec.equalsIgnoreCase("true")) {
					item.showTip = true;
				} else {
					item.showTip = false;
				}

				String borderSpec = attrs.getString(681,"");
				item.border.setText(borderSpec);

				if (aIndex >= 0) {
					// Every new tab goes in at aIndex, in front of the previous one.
					items.add(aIndex, item);
				} else {
					items.add(item);
				}
			}
			
			if (selectedIdx >= 0) {
				if (aIndex < 0) {
					// The selected flag's index is within the batch. Appended tabs add the old
					// size, and inserted ones sit reversed from the insert point.
					selectedIndex = selectedIdx + total;
				} else {
					// Example: three tabs inserted at 2 land at 4, 3 and 2 in batch order, so a
					// flagged first child (selectedIdx 0) ends at 2+(3-1-0)=4.
					selectedIndex = aIndex + (count - 1 - selectedIdx);
				}
			} else if (aIndex >= 0 && aIndex <= this.selectedIndex) {
				// With no new selection and an insert at or before the old selection, it is
				// shifted by the number inserted.
				this.selectedIndex += count;
			}
			
			focusable = false;
			notifyPageChange();
			return true;
		}
	}

	/**
	 * Serializes the tabs as one self-closing tab element per line, each ended by CRLF. An
	 * attribute appears only when its value is set, the target is written for every tab, and the
	 * selected tab gets selected="true".
	 */
	public String toTabXml() {
		StringBuffer xml = new StringBuffer();

		DrawItem item;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			item = (DrawItem) items.get(i);
			xml.append("<tab ");
			if (item.id != null && item.id.length() > 0) {
				xml.append("id=\"").append(item.id).append("\" ");
			}
			if (item.valueAttr != null && item.valueAttr.length() > 0) {
				xml.append("text=\"").append(item.valueAttr).append("\" ");
			}
			if (item.nameAttr != null && item.nameAttr.length() > 0) {
				xml.append("href=\"").append(item.nameAttr).append("\" ");
			}
			if (item.showTip) {
				xml.append("isshowtip=\"").append("true").append("\" ");
			}
			if (item.border != null && item.border.text != null) {
				if (item.border.text.length() > 0) {
					xml.append("tiptext=\"").append(item.border.text).append("\" ");
				}
			}
			if (item.tagName != null && item.tagName.length() > 0) {
				xml.append("bindpage=\"").append(item.tagName).append("\" ");
			}
			if (item.topIcon != null) {
				if (item.topIcon.path.length() > 0) {
					xml.append("icon=\"").append(item.topIcon.path).append("\" ");
				}
			}
			if (item.bottomIcon != null)
				if (item.bottomIcon.path.length() > 0) {
					xml.append("clickicon=\"").append(item.bottomIcon.path).append("\" ");
				}
			if (item.middleIcon != null)
				if (item.middleIcon.path.length() > 0) {
					xml.append("currenticon=\"").append(item.middleIcon.path).append("\" ");
				}

			// The target is written for every tab, converted from zIndex by
			// AppUtils.targetToString.
			xml.append("target=\"").append(AppUtils.targetToString(item.zIndex))
					.append("\" ");
			if(selectedIndex == i){
				xml.append("selected=\"").append("true").append("\" ");
			}
			xml.append("/>\r\n");
		}

		return xml.toString();

	}

	@Override
	public void onCleanup() {
		super.onCleanup();
	}

	/**
	 * Frees the callout cache, the icon states and the tab items, nulls the touch points,
	 * moveState, menuOffset and textStyle, then releases the base view. onCanvas dereferences
	 * touchDownPoint, so touches must not reach this view afterwards.
	 */
	@Override
	public void release() {
		if (viewCache != null) {
			viewCache.release();
			viewCache = null;
		}
		textStyle = null;
		menuOffset = null;
		moveState = null;
		lastTouchPoint = null;
		touchDownPoint = null;

		if (selectedItemBackgroundImage != null) {
			selectedItemBackgroundImage.release();
			selectedItemBackgroundImage = null;
		}

		if (itemBackgroundImage != null) {
			itemBackgroundImage.release();
			itemBackgroundImage = null;
		}

		if (fallbackBackgroundImage != null) {
			fallbackBackgroundImage.release();
			fallbackBackgroundImage = null;
		}

		if (backgroundImage != null) {
			backgroundImage.release();
			backgroundImage = null;
		}

		if (items != null) {
			int size = items.size();
			DrawItem item;
			for (int i = 0; i < size; i++) {
				item = (DrawItem) items.get(i);
				if (item != null) {
					// Each tab recycles its own resources before the list is emptied.
					item.recycle();
				}
			}

			items.clear();
		}

		super.release();
	}
}
