/*
 * Draws a list element as a vertical stack: an optional top refresh view, a header, one row per
 * item, a footer and a bottom refresh view. attachToParent picks these views from the element's
 * own children by their role attribute, and it must run before onDraw. A single item template is
 * rebound through the presenter to each row's JSON and drawn at that row's position. onDraw
 * records each row's bounds in the shared ListItemList, and onCanvasUpdate and onCanvas use them
 * to hit-test touches. handleViewState pushes the measured height into the parent and fixes its
 * scroll.
 */
package com.welmerex.gaea.client.html.view.list;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.LayoutMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.ViewRectMessage;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.core.event.ViewUpdateMessage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BlockView2;
import com.welmerex.gaea.client.html.view.DefaultImageHolder;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.ImgElement;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.locate.Log2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ListView2 extends BlockView {
	public DivView headerView;
	public DivView footerView;
	public String headerLabel;
	public String footerLabel;
	/**
	 * The one template used for every row. It is assigned in attachToParent and handed to the
	 * presenter, so it stays null until then.
	 */
	private DivView itemView;
	/**
	 * Header, footer and list flags. The setters act only on a change and then re-measure through
	 * handleViewState. listEnabled starts false when the attribute read under 610 is "none",
	 * ignoring case.
	 */
	private boolean footerEnabled;
	public boolean headerEnabled;
	boolean listEnabled;
	/**
	 * Width given to the template views and to the header, footer and refresh rows; onLayout
	 * overwrites the constructor default with the laid-out width.
	 */
	public int itemWidth;
	/**
	 * Templates found by role in attachToParent. onDraw draws only the two refresh views, while
	 * initFromStyle and getCloseTag take the tallest of each top or bottom trio.
	 */
	public DivView topDragView;
	public DivView topReleaseView;
	public DivView topRefreshView;
	public DivView bottomDragView;
	public DivView bottomReleaseView;
	public DivView bottomRefreshView;
	public boolean topRefreshEnabled;
	public boolean bottomRefreshEnabled;
	public boolean loadingEnabled;
	/**
	 * Delay in milliseconds passed to Timer.schedule; 10000 means the release task fires ten
	 * seconds after scheduleAutoRelease.
	 */
	public long refreshDelay;
	/**
	 * Set when a timer is started, so later scheduleAutoRelease calls start no second timer while
	 * it stays true.
	 */
	public boolean refreshScheduled;
	public ListItemList items;
	/**
	 * Index of the last row hit in onCanvasUpdate, or -1 before any hit.
	 */
	public int selectedIndex;
	/**
	 * The presenter is given the same ListItemList, so the rows it manages are the rows drawn and
	 * hit-tested here.
	 */
	public ListPresenter presenter;
	/**
	 * Hit rectangles. onLayout fills width and height, and onDraw fills x and y; the header's y
	 * stays 0, while the footer's y is measured from the top of the list.
	 */
	private Rect2 headerOffset;
	private Rect2 footerOffset;

	public ListView2(HtmlElement element) {
		super(element);
		this.footerEnabled = true;
		this.headerEnabled = true;
		this.listEnabled = true;
		// Default width is the screen width less 4dp on each side; onLayout replaces it.
		this.itemWidth = GlobalConfig.getInstance().screenWidth - AppUtils.dp(4) * 2;
		this.topRefreshEnabled = false;
		this.bottomRefreshEnabled = false;
		this.loadingEnabled = false;
		this.refreshDelay = 10000;
		this.refreshScheduled = false;
		this.selectedIndex = -1;
		// items must exist before the presenter is built, because the presenter is given this same
		// list.
		this.items = new ListItemList();
		this.presenter = new ListPresenter(getDocument().hostContext, this.items);
		this.headerOffset = new Rect2();
		this.footerOffset = new Rect2();
		// Runs after the defaults above, so the display attribute can turn listEnabled off.
		readAttributes();
	}

	/**
	 * The index must name an existing row. The row JSON's hashCode is passed to the template's
	 * onTimer before the touch is forwarded, and the template's return value says whether it
	 * consumed the touch.
	 */
	private boolean dispatchItemTouch(CanvasUpdateMessage event, int index) {
		this.itemView.onTimer(items.getJson(index).hashCode());
		return this.itemView.onCanvasUpdate(event);
	}

	/**
	 * Same as dispatchItemTouch, but for CanvasMessage events, which go to the template's
	 * onCanvas.
	 */
	private boolean dispatchItemGesture(CanvasMessage event, int index) {
		this.itemView.onTimer(items.getJson(index).hashCode());
		ListItemInfo itemInfo = items.get(index);
		return this.itemView.onCanvas(event);
	}

	/**
	 * Recursively flags the block and its whole subtree dirty, and image children also get
	 * cacheEnabled set; attachToParent calls it once on the item template.
	 */
	private void markDirty(BlockView block) {
		if (block == null) {
			return;
		}
		block.dirty = true;
		for (ViewElement child : (ArrayList<ViewElement>) block.children) {
			child.dirty = true;
			if (child instanceof BlockView) {
				markDirty((BlockView) child);
			} else if (child instanceof ImgElement) {
				((ImgElement) child).cacheEnabled = true;
			}
		}
	}

	private void readAttributes() {
		AttributeMap attrs = getAttrs();
		// The display value and the two labels come from the element's attributes; missing keys
		// read as the empty string.
		String displayValue = attrs.getString(610, "");
		this.headerLabel = attrs.getString(655, "");
		this.footerLabel = attrs.getString(650, "");
		if (displayValue.equalsIgnoreCase("none")) {
			this.listEnabled = false;
		} else {
			// Only a list that is not turned off registers as the document's activeListView here;
			// onDraw registers it again on every draw.
			getDocument().activeListView = this;
		}
		loadAttributes();
	}

	/**
	 * Mode 0 returns itemWidth and mode 1 the height; any other mode gives -1, and a list with
	 * listEnabled false reports height 0. Both modes store the result in pointPosition.
	 */
	@Override
	public int resolveIntValue(int mode, Context context) {
		switch (mode) {
		case 0:
			this.pointPosition.x = this.itemWidth;
			return this.pointPosition.x;
		case 1:
			if (this.listEnabled) {
				// A y of zero or less means no height has been measured yet. The estimate starts
				// at screen height minus the global header height, an enabled header's height
				// replaces that estimate rather than adding to it, and the footer's height is then
				// added.
				if (this.pointPosition.y <= 0) {
					this.pointPosition.y = GlobalConfig.getInstance().screenHeight - GlobalConfig.getInstance().headerHeight;
					if (this.headerView != null && this.headerEnabled) {
						this.pointPosition.y = this.headerView.resolveIntValue(1, context);
					}
					if (this.footerView != null && this.footerEnabled) {
						this.pointPosition.y += this.footerView.resolveIntValue(1, context);
					}
				} else {
					// Full measure, used once y is positive (handleViewState sets it to 1):
					// header, plus measured row content, plus footer, plus each enabled refresh
					// view.
					this.pointPosition.y = 0;
					if (this.headerView != null && this.headerEnabled) {
						this.pointPosition.y = this.headerView.resolveIntValue(1, context);
					}
					this.presenter.measureItems();
					this.pointPosition.y += this.presenter.getContentHeight();
					if (this.footerView != null && this.footerEnabled) {
						this.pointPosition.y += this.footerView.resolveIntValue(1, context);
					}
					if (this.topRefreshView != null && this.topRefreshEnabled) {
						this.pointPosition.y += this.topRefreshView.resolveIntValue(1, context);
					}
					if (this.bottomRefreshView != null && this.bottomRefreshEnabled) {
						this.pointPosition.y += this.bottomRefreshView.resolveIntValue(1, context);
					}
				}
				int inflatedHeight = getDocument().currentRect.height;
				// The height never drops below the document's current rect height plus one. For
				// example, header 100, rows 900 and footer 80 give 1080, but with a rect 1500 tall
				// the result is 1501.
				this.pointPosition.y = Math.max(this.pointPosition.y, inflatedHeight + 1);
				return this.pointPosition.y;
			}
			return 0;
		default:
			return -1;
		}
	}

	@Override
	public void onLayout(int width, int height, int left, int top, Context context) {
		this.itemWidth = width;
		if (this.headerView != null) {
			this.headerView.onLayout(this.itemWidth, -1, left, top, context);
			this.headerOffset.height = this.headerView.resolveIntValue(1, context);
			this.headerOffset.width = this.itemWidth;
		}
		if (this.footerView != null) {
			this.footerView.onLayout(this.itemWidth, -1, left, top, context);
			this.footerOffset.height = this.footerView.resolveIntValue(1, context);
			this.footerOffset.width = this.itemWidth;
		}
		if (this.topDragView != null) {
			this.topDragView.onLayout(this.itemWidth, -1, left, top, context);
		}
		if (this.topReleaseView != null) {
			this.topReleaseView.onLayout(this.itemWidth, -1, left, top, context);
		}
		if (this.topRefreshView != null) {
			this.topRefreshView.onLayout(this.itemWidth, -1, left, top, context);
		}
		if (this.bottomDragView != null) {
			this.bottomDragView.onLayout(this.itemWidth, -1, left, top, context);
		}
		if (this.bottomReleaseView != null) {
			this.bottomReleaseView.onLayout(this.itemWidth, -1, left, top, context);
		}
		if (this.bottomRefreshView != null) {
			this.bottomRefreshView.onLayout(this.itemWidth, -1, left, top, context);
		}
	}

	/**
	 * Writes index into defaultWidth on the view and every descendant; onDraw passes the row
	 * JSON's hashCode before drawing the template for that row.
	 */
	public void setChildrenDepth(int index, BlockView view) {
		if (view == null) {
			return;
		}
		view.defaultWidth = index;
		for (ViewElement child : (ArrayList<ViewElement>) view.children) {
			child.defaultWidth = index;
			if (child instanceof BlockView) {
				setChildrenDepth(index, (BlockView) child);
			}
		}
	}

	/**
	 * Clips to the part of the list inside the parent's clip, then stacks the views top to bottom,
	 * advancing top by each one's height. A view is drawn only when its rect overlaps the clip,
	 * and paddingBox serves as scratch for that overlap test.
	 */
	@Override
	public void onDraw(Painter p, Rect2 clipRect, Context context, SettingsHolder settings) {
		int saveCount = 0;
		int i = 0;
		getDocument().activeListView = this;
		this.marginBox.copyFrom(clipRect);
		int left = clipRect.x + this.elementBox.left;
		// top includes scrollY, so every row shifts by the scroll offset.
		int top = clipRect.y + this.scrollY;
		Rect2 parentClipRect = p.getClip();
		Rect2 itemRect = new Rect2(clipRect);
		Rect2.intersectInto(parentClipRect, itemRect, this.borderBox);
		// i records whether the canvas was saved, so restoreToCount below runs only after a
		// matching save. With an empty overlap, itemRect keeps clipRect.
		if (this.borderBox.width > 0 && this.borderBox.height > 0) {
			i = 1;
			saveCount = p.getCanvas().save();
			p.clipTo(this.borderBox, getDocument());
			itemRect.copyFrom(this.borderBox);
		}
		Rect2 childRect = new Rect2(itemRect);
		if (this.topRefreshView != null && this.topRefreshEnabled) {
			childRect.x = left;
			childRect.y = top;
			childRect.width = this.itemWidth;
			childRect.height = this.topRefreshView.resolveIntValue(1, context);
			top += childRect.height;
			Rect2.intersectInto(childRect, itemRect, this.paddingBox);
			if (this.paddingBox.width > 0 && this.paddingBox.height > 0) {
				this.topRefreshView.onDraw(p, childRect, context, settings);
			}
		} else if (this.topRefreshView != null) {
			// A disabled top refresh view is detached on every draw instead of drawn.
			this.topRefreshView.onDetach();
		}
		if (this.headerView != null && this.headerEnabled) {
			childRect.x = left;
			childRect.y = top;
			childRect.width = this.itemWidth;
			childRect.height = this.headerView.resolveIntValue(1, context);
			this.headerOffset.x = left;
			this.headerOffset.y = 0;
			top += childRect.height;
			Rect2.intersectInto(childRect, itemRect, this.paddingBox);
			if (this.paddingBox.width > 0 && this.paddingBox.height > 0) {
				this.headerView.onDraw(p, childRect, context, settings);
			}
		}
		// The count comes from the presenter, while rows are read from items, which is the same
		// list. Each row keeps the width and height already in its bounds, and only x and y are
		// written here.
		int itemCount = this.presenter.getItemCount();
		// every row is painted by rebinding the single item template to that row's data
		for (int index = 0; index < itemCount; index++) {
			childRect.x = left;
			childRect.y = top;
			ListItemInfo itemInfo = this.items.get(index);
			childRect.width = itemInfo.bounds.width;
			childRect.height = itemInfo.bounds.height;
			// The row's position is saved for the hit tests in onCanvasUpdate and onCanvas.
			itemInfo.bounds.x = left;
			itemInfo.bounds.y = top;
			top = childRect.height + top;
			Rect2.intersectInto(childRect, itemRect, this.paddingBox);
			if (this.paddingBox.width > 0 && this.paddingBox.height > 0) {
				if (this.itemView.isEnabledForInput()) {
					try {
						// updating is set before binding. A JSONException is only logged, and the
						// template is then drawn with whatever data it already held.
						this.presenter.updating = true;
						this.presenter.bindItem(index);
					} catch (JSONException e) {
						Log2.logInfo("json exception " + e.getMessage());
					}
					this.itemView.onTimer(this.items.getJson(index).hashCode());
					// Selection is reapplied for each row because the shared template still
					// carries the previous row's state.
					if (itemInfo.selected) {
						this.itemView.focusFlag = true;
						this.itemView.showBackgroundImage = true;
					} else {
						this.itemView.focusFlag = false;
						this.itemView.showBackgroundImage = false;
					}
					setChildrenDepth(this.items.getJson(index).hashCode(), this.itemView);
					this.itemView.onDraw(p, childRect, context, settings);
				} else {
					// A visible row whose template is not enabled for input is detached rather
					// than drawn.
					this.itemView.onDetach();
				}
			} else {
				// Rows outside the clip hide the shared template, turn off its input and detach
				// it.
				this.itemView.setShown(false);
				this.itemView.inputActive = false;
				this.itemView.onDetach();
			}
		}
		if (this.footerView != null && this.footerEnabled) {
			childRect.x = left;
			childRect.y = top;
			childRect.width = this.itemWidth;
			childRect.height = this.footerView.resolveIntValue(1, context);
			this.footerOffset.x = left;
			// The footer's y is stored relative to clipRect.y. With scrollY 0, a header 100 tall
			// and three rows 150 tall each, it is 550.
			this.footerOffset.y = top - clipRect.y;
			top += childRect.height;
			Rect2.intersectInto(childRect, itemRect, this.paddingBox);
			if (this.paddingBox.width > 0 && this.paddingBox.height > 0) {
				this.footerView.onDraw(p, childRect, context, settings);
			}
		}
		if (this.bottomRefreshView != null && this.bottomRefreshEnabled) {
			childRect.x = left;
			childRect.y = top;
			childRect.width = this.itemWidth;
			childRect.height = this.bottomRefreshView.resolveIntValue(1, context);
			Rect2.intersectInto(childRect, itemRect, this.paddingBox);
			if (this.paddingBox.width > 0 && this.paddingBox.height > 0) {
				this.bottomRefreshView.onDraw(p, childRect, context, settings);
			}
		} else if (this.bottomRefreshView != null) {
			this.bottomRefreshView.onDetach();
		}
		// The parent clip is restored on every path, while the canvas restore runs only when a
		// save was done above.
		p.restoreClip(parentClipRect, getDocument());
		if (i != 0) {
			p.getCanvas().restoreToCount(saveCount);
		}
		this.contentPaint.setBounds(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
	}

	@Override
	public void handleViewState(ViewState state) {
		if (this.items == null) {
			return;
		}
		if (getParentView() == null) {
			return;
		}
		BlockView parentView = (BlockView) getParentView();
		if (parentView instanceof BlockView2) {
			BlockView2 block = (BlockView2) parentView;
			block.relayoutKeepScroll();
			return;
		}
		int i;
		if (this.listEnabled) {
			// Setting y to 1 makes resolveIntValue take its full-measure branch.
			this.pointPosition.y = 1;
		}
		// A DefaultImageHolder parent gets the bare height; other parents add their top and bottom
		// element box edges.
		if (parentView instanceof DefaultImageHolder) {
			parentView.contentSize2.y = resolveIntValue(1, GaeaMain.appContext);
		} else {
			parentView.contentSize2.y = resolveIntValue(1, GaeaMain.appContext) + parentView.elementBox.top + parentView.elementBox.bottom;
		}
		int count = parentView.getChildren().size();
		int hashCode = hashCode();
		int listIndex = -1;
		// Finds this list among the parent's children by comparing hashCode values. If none
		// matches, only contentSize2 has been updated, and no LayoutTask is posted.
		for (i = 0; i < count; i++) {
			if (parentView.getChild(i).hashCode() == hashCode) {
				listIndex = i;
				break;
			}
		}
		if (listIndex != -1) {
			if (!this.listEnabled) {
				// A hidden list takes no space in its parent.
				this.pointPosition.y = 0;
			}
			parentView.getChildSize(listIndex).y = this.pointPosition.y;
			// The height is also pushed to the holder's parent, both as its content height and as
			// that parent's first child size.
			if (parentView instanceof DefaultImageHolder) {
				parentView = (BlockView) parentView.getParentView();
				parentView.contentSize2.y = this.pointPosition.y + parentView.elementBox.top + parentView.elementBox.bottom;
				parentView.getChildSize(0).y = this.pointPosition.y;
			}
			// The scroll range runs from 0 down to viewport minus content. A positive scroll, or
			// content that fits, resets to 0. For example, a viewport of 800 and content of 1200
			// allow scrolling down to -400, so -500 becomes -400.
			if (parentView.getScrollY() > 0 || parentView.getViewportSize().y >= parentView.getContentSize().y) {
				parentView.setScrollY(0);
			}
			if (parentView.getViewportSize().y < parentView.getContentSize().y && parentView.getScrollY() < parentView.getViewportSize().y - parentView.getContentSize().y) {
				parentView.setScrollY(parentView.getViewportSize().y - parentView.getContentSize().y);
			}
			// The page change notice is posted to AppUtils.handler to run later, not inside this
			// call.
			AppUtils.handler.post(new LayoutTask(this));
		}
	}

	/**
	 * Zeros the content size and clears the segments of the view and of its direct BlockView
	 * children only; deeper descendants are untouched.
	 */
	public void resetScroll(BlockView view) {
		if (view == null) {
			return;
		}
		view.contentSize2.x = 0;
		view.contentSize2.y = 0;
		view.segments.clear();
		for (ViewElement child : (ArrayList<ViewElement>) view.children) {
			if (child instanceof BlockView) {
				((BlockView) child).contentSize2.x = 0;
				((BlockView) child).contentSize2.y = 0;
				((BlockView) child).segments.clear();
			}
		}
	}

	/**
	 * Builds one child view for each source child that ViewFactory can create, then assigns the
	 * role templates. It must run before onDraw and the touch handlers, which use itemView.
	 */
	@Override
	public void attachToParent(ViewElement parent, Context context) {
		this.presenter.listView = this;
		this.parentView = parent;
		int childNum = this.elementSource.getChildCount();
		ArrayList<Integer> sourceIndexes = new ArrayList<Integer>();
		if (childNum >= 0) {
			this.childLocations = new ArrayList(childNum);
			this.childSizes = new ArrayList(childNum);
			for (int i = 0; i < childNum; i++) {
				HtmlElement htmlElement = this.elementSource.getChild(i);
				// Children with tag id 62 are rewritten to tag 4 before the view is created.
				if (htmlElement.getTagId() == 62) {
					htmlElement.tagId = 4;
				}
				ViewElement viewElement = ViewFactory.createView(htmlElement);
				if (viewElement != null) {
					// elementKind is copied to each child unless it is -1.
					if (this.elementKind != -1) {
						viewElement.setElementKind(this.elementKind);
					}
					viewElement.attachToParent(this, context);
					insertChild(-1, viewElement);
					// sourceIndexes maps each created view back to its source child, because
					// children that ViewFactory skips leave gaps.
					sourceIndexes.add(i);
				}
			}
		}
		// the role attribute tells which template each child is
		for (int i = 0; i < sourceIndexes.size(); i++) {
			AttributeMap attrsMap = this.elementSource.getChild(sourceIndexes.get(i)).getAttributes();
			// The role is trimmed and lowercased. A child with any other role stays a plain child,
			// and when two children share a role the later one wins. Each role child must be a
			// DivView for the cast.
			String listRole = attrsMap.getString(651, "").trim().toLowerCase();
			if (listRole != null && listRole.equalsIgnoreCase("listheader")) {
				// i is the view index; the role is read from the source child that built that view.
				this.headerView = (DivView) this.children.get(i);
			} else if (listRole != null && listRole.equalsIgnoreCase("listitem")) {
				this.itemView = (DivView) this.children.get(i);
			} else if (listRole != null && listRole.equalsIgnoreCase("listfooter")) {
				this.footerView = (DivView) this.children.get(i);
			} else if (listRole != null && listRole.equalsIgnoreCase("listtopdrag")) {
				this.topDragView = (DivView) this.children.get(i);
			} else if (listRole != null && listRole.equalsIgnoreCase("listtoprelease")) {
				this.topReleaseView = (DivView) this.children.get(i);
			} else if (listRole != null && listRole.equalsIgnoreCase("listtoprefresh")) {
				this.topRefreshView = (DivView) this.children.get(i);
			} else if (listRole != null && listRole.equalsIgnoreCase("listbottomdrag")) {
				this.bottomDragView = (DivView) this.children.get(i);
			} else if (listRole != null && listRole.equalsIgnoreCase("listbottomrelease")) {
				this.bottomReleaseView = (DivView) this.children.get(i);
			} else if (listRole != null && listRole.equalsIgnoreCase("listbottomrefresh")) {
				this.bottomRefreshView = (DivView) this.children.get(i);
			}
		}
		// The presenter gets the template only after the role loop, so it gets null if no child
		// has the role listitem.
		this.presenter.itemView = this.itemView;
		markDirty(this.itemView);
	}

	/**
	 * Only a real change re-measures; in either direction the list then becomes the document's
	 * activeListView.
	 */
	public void setListEnabled(boolean enabled) {
		if (this.listEnabled != enabled) {
			this.listEnabled = enabled;
			ViewState state = new ViewState();
			state.visible = true;
			state.focused = true;
			handleViewState(state);
			getDocument().activeListView = this;
		}
	}

	/**
	 * Sets focusFlag on the view and every descendant; onCanvas clears it with false before
	 * hit-testing rows.
	 */
	public void setPressedTree(boolean value, BlockView view) {
		if (view == null) {
			return;
		}
		view.focusFlag = value;
		for (ViewElement child : (ArrayList<ViewElement>) view.children) {
			child.focusFlag = value;
			if (child instanceof BlockView) {
				setPressedTree(value, (BlockView) child);
			}
		}
	}

	/**
	 * For each enabled row with a non-empty action, puts the action mapped to its actionParam into
	 * dict, then lets the superclass add its own entries.
	 */
	@Override
	public boolean acceptHeaders(HeaderMap dict) {
		Iterator itor = this.items.getAll().iterator();
		while (itor.hasNext()) {
			ListItemInfo itemInfo = (ListItemInfo) itor.next();
			if (itemInfo.action.length() > 0 && itemInfo.enabled) {
				dict.put(itemInfo.action, itemInfo.actionParam);
			}
		}
		return super.acceptHeaders(dict);
	}

	/**
	 * Header touches go to the header with the original coordinates, and footer touches are
	 * translated into footer space. Otherwise the first row whose rect holds the point gets the
	 * touch, and with no rows the touch is declined.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage event) {
		int leftPos = this.elementBox.left;
		int topPos = this.scrollY;
		Rect2 headerRect = new Rect2();
		CanvasUpdateMessage uiTouchEvent = null;
		if (this.headerView != null && this.headerEnabled) {
			headerRect.x = this.headerOffset.x + leftPos;
			headerRect.y = this.headerOffset.y + topPos;
			headerRect.width = this.headerOffset.width;
			headerRect.height = this.headerOffset.height;
			if (headerRect.contains(event.x, event.y)) {
				return this.headerView.onCanvasUpdate(event);
			}
		}
		if (this.footerView != null && this.footerEnabled) {
			headerRect.x = this.footerOffset.x + leftPos;
			headerRect.y = this.footerOffset.y + topPos;
			headerRect.width = this.footerOffset.width;
			headerRect.height = this.footerOffset.height;
			if (headerRect.contains(event.x, event.y)) {
				uiTouchEvent = new CanvasUpdateMessage();
				uiTouchEvent.x = event.x - headerRect.x;
				uiTouchEvent.y = event.y - headerRect.y;
				uiTouchEvent.canvas = event.canvas;
				return this.footerView.onCanvasUpdate(uiTouchEvent);
			}
		}
		int itemCount = this.items.size();
		if (itemCount == 0) {
			return false;
		}
		// Every row's pressed and selected flags, and the template's defaultHeight, are cleared
		// before hit-testing, so at most one row ends up pressed.
		for (int i = 0; i < itemCount; i++) {
			ListItemInfo item = this.items.get(i);
			item.pressed = false;
			item.selected = false;
		}
		setChildrenOrder(-1, this.itemView);
		for (int i = 0; i < itemCount; i++) {
			ListItemInfo item = this.items.get(i);
			Rect2 bounds = item.bounds;
			headerRect.x = bounds.x + leftPos;
			// The row rect takes its y from item.top, not from the bounds.y that onDraw writes.
			headerRect.y = item.top + topPos;
			headerRect.width = bounds.width;
			headerRect.height = bounds.height;
			if (headerRect.contains(event.x, event.y)) {
				this.selectedIndex = i;
				uiTouchEvent = new CanvasUpdateMessage();
				// Translates to row-local coordinates: a touch at y 420 on a row whose rect starts
				// at 400 arrives at y 20.
				uiTouchEvent.x = event.x - headerRect.x;
				uiTouchEvent.y = event.y - headerRect.y;
				JSONObject json = this.items.getJson(i);
				setChildrenLayer(json.hashCode(), this.itemView);
				this.itemView.focusFlag = true;
				uiTouchEvent.canvas = event.canvas;
				if (dispatchItemTouch(uiTouchEvent, i)) {
					return true;
				}
				// If the template does not consume the touch, a row with text runs the template's
				// click with that text as its url, which is cleared right after. In top-level
				// navigation the method returns true before running the click.
				if (item.text != null && item.text.length() != 0) {
					if (isInTopLevelNavigation()) {
						return true;
					}
					this.itemView.url = item.text;
					this.itemView.executeOnClick();
					this.itemView.url = null;
				}
				// The row is marked pressed and the page notified even when no click ran.
				item.pressed = true;
				notifyPageChange();
				return true;
			}
		}
		return false;
	}

	/**
	 * These message handlers decline by returning false, and scrollContent does nothing.
	 */
	@Override
	public boolean onRange(RangeMessage event) {
		return false;
	}

	@Override
	public boolean onLayoutMessage(LayoutMessage event) {
		return false;
	}

	@Override
	public boolean onViewRect(ViewRectMessage event) {
		return false;
	}

	/**
	 * Uses the same hit order as onCanvasUpdate, but takes the point from the event's width and
	 * height fields, which are also stored in minSize and maxSize.
	 */
	@Override
	public boolean onCanvas(CanvasMessage event) {
		int leftPos = this.elementBox.left;
		int topPos = this.scrollY;
		Rect2 headerRect = new Rect2();
		CanvasMessage uiGestureEvent = null;
		if (this.headerView != null && this.headerEnabled) {
			headerRect.x = this.headerOffset.x + leftPos;
			headerRect.y = this.headerOffset.y + topPos;
			headerRect.width = this.headerOffset.width;
			headerRect.height = this.headerOffset.height;
			if (headerRect.contains(event.width, event.height)) {
				return this.headerView.onCanvas(event);
			}
		}
		if (this.footerView != null && this.footerEnabled) {
			headerRect.x = this.footerOffset.x + leftPos;
			headerRect.y = this.footerOffset.y + topPos;
			headerRect.width = this.footerOffset.width;
			headerRect.height = this.footerOffset.height;
			if (headerRect.contains(event.width, event.height)) {
				uiGestureEvent = new CanvasMessage();
				uiGestureEvent.width = event.width - headerRect.x;
				uiGestureEvent.height = event.height - headerRect.y;
				uiGestureEvent.shape = event.shape;
				return this.footerView.onCanvas(uiGestureEvent);
			}
		}
		int itemCount = this.items.size();
		if (itemCount == 0) {
			return false;
		}
		for (int i = 0; i < itemCount; i++) {
			ListItemInfo item = this.items.get(i);
			item.pressed = false;
			item.selected = false;
		}
		// Clears focusFlag across the template before looking for the hit row.
		setPressedTree(false, this.itemView);
		this.minSize.x = event.width;
		this.minSize.y = event.height;
		this.maxSize.x = event.width;
		this.maxSize.y = event.height;
		for (int i = 0; i < itemCount; i++) {
			ListItemInfo item = this.items.get(i);
			Rect2 bounds = item.bounds;
			headerRect.x = bounds.x + leftPos;
			headerRect.y = item.top + topPos;
			headerRect.width = bounds.width;
			headerRect.height = bounds.height;
			if (headerRect.contains(event.width, event.height)) {
				uiGestureEvent = new CanvasMessage();
				uiGestureEvent.width = event.width - headerRect.x;
				uiGestureEvent.height = event.height - headerRect.y;
				JSONObject json = this.items.getJson(i);
				// The row JSON's hashCode goes into the defaultHeight of the whole template tree.
				setChildrenOrder(json.hashCode(), this.itemView);
				uiGestureEvent.shape = event.shape;
				if (dispatchItemGesture(uiGestureEvent, i)) {
					return true;
				}
				// An unconsumed hit on a row still returns true, after hideKeyboard is called.
				hideKeyboard();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onScrollEvent(ViewUpdateMessage event) {
		return false;
	}

	@Override
	public boolean onSize2(SizeMessage2 event) {
		return false;
	}

	@Override
	public void scrollContent(int index) {
	}

	/**
	 * Writes val into defaultHeight on the view and every descendant; onCanvasUpdate resets it to
	 * -1.
	 */
	public void setChildrenOrder(int val, BlockView view) {
		if (view == null) {
			return;
		}
		view.defaultHeight = val;
		for (ViewElement child : (ArrayList<ViewElement>) view.children) {
			child.defaultHeight = val;
			if (child instanceof BlockView) {
				setChildrenOrder(val, (BlockView) child);
			}
		}
	}

	/**
	 * Writes layer into layoutIndex on the view and every descendant; onCanvasUpdate stamps it
	 * with the hit row's JSON hashCode.
	 */
	public void setChildrenLayer(int layer, BlockView view) {
		if (view == null) {
			return;
		}
		view.layoutIndex = layer;
		for (ViewElement child : (ArrayList<ViewElement>) view.children) {
			child.layoutIndex = layer;
			if (child instanceof BlockView) {
				setChildrenLayer(layer, (BlockView) child);
			}
		}
	}

	/**
	 * Re-measures only on a change; unlike setListEnabled, it does not set activeListView.
	 */
	public void setHeaderEnabled(boolean enabled) {
		if (this.headerEnabled != enabled) {
			this.headerEnabled = enabled;
			ViewState state = new ViewState();
			state.visible = true;
			state.focused = true;
			handleViewState(state);
		}
	}

	@Override
	public void openPage(int kind, Context context) {
	}

	@Override
	public boolean callShowHideScript(int index) {
		return false;
	}

	/**
	 * Re-measures only on a change; unlike setListEnabled, it does not set activeListView.
	 */
	public void setFooterEnabled(boolean enabled) {
		if (this.footerEnabled != enabled) {
			this.footerEnabled = enabled;
			ViewState state = new ViewState();
			state.visible = true;
			state.focused = true;
			handleViewState(state);
		}
	}

	/**
	 * Clears refreshing on a BlockView2 parent at once. Unless refreshScheduled is already set, it
	 * then starts a new java.util.Timer whose ReleaseTimerTask fires after refreshDelay
	 * milliseconds.
	 */
	public void scheduleAutoRelease() {
		ViewElement div = getParentView();
		if (div != null && (div instanceof BlockView2)) {
			((BlockView2) div).refreshing = false;
		}
		if (!this.refreshScheduled) {
			this.refreshScheduled = true;
			new Timer().schedule(new ReleaseTimerTask(this), this.refreshDelay);
		}
	}

	/**
	 * Returns the tallest of the three top views' heights; all three must have been assigned in
	 * attachToParent.
	 */
	public int initFromStyle() {
		int ht1 = this.topDragView.resolveIntValue(1, GaeaMain.appContext);
		int ht2 = this.topReleaseView.resolveIntValue(1, GaeaMain.appContext);
		int ht3 = this.topRefreshView.resolveIntValue(1, GaeaMain.appContext);
		return Math.max(Math.max(ht1, ht2), ht3);
	}

	/**
	 * Same as initFromStyle, but for the three bottom views.
	 */
	public int getCloseTag() {
		int ht1 = this.bottomDragView.resolveIntValue(1, GaeaMain.appContext);
		int ht2 = this.bottomReleaseView.resolveIntValue(1, GaeaMain.appContext);
		int ht3 = this.bottomRefreshView.resolveIntValue(1, GaeaMain.appContext);
		return Math.max(Math.max(ht1, ht2), ht3);
	}

	/**
	 * Releases the superclass first, then destroys items and presenter and nulls them, so later
	 * handleViewState calls return early. Each template view is released after that.
	 */
	@Override
	public void release() {
		super.release();
		if (this.items != null) {
			this.items.destroy();
			this.items = null;
		}
		if (this.presenter != null) {
			this.presenter.destroy();
			this.presenter = null;
		}
		if (this.itemView != null) {
			this.itemView.release();
		}
		if (this.headerView != null) {
			this.headerView.release();
		}
		if (this.footerView != null) {
			this.footerView.release();
		}
		if (this.topDragView != null) {
			this.topDragView.release();
		}
		if (this.topReleaseView != null) {
			this.topReleaseView.release();
		}
		if (this.topRefreshView != null) {
			this.topRefreshView.release();
		}
		if (this.bottomDragView != null) {
			this.bottomDragView.release();
		}
		if (this.bottomReleaseView != null) {
			this.bottomReleaseView.release();
		}
		if (this.bottomRefreshView != null) {
			this.bottomRefreshView.release();
		}
	}
}
