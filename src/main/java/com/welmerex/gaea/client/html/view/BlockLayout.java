/*
 * Lays out a block container whose children are views built from the source element's children
 * with tag id 16, and each of those views is expected to be an AlignedBlockView. attachToParent
 * creates those children, passes gap values down to them, counts cells and row spans, and puts the
 * visible children into one segment. onLayout then lays the children out within the padded width
 * and records the resulting size. adjustSpans and placeCells work on arrays the caller owns: the
 * first adds up column usage per row and trims column spans, and the second writes each child into
 * a row and column grid and stores that row and column on the child. resolveIntValue reports width
 * as the sum and height as the maximum of the children's values, both capped to the page.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.dom.HtmlElement;

import java.util.ArrayList;

/**
 * Block容器
 */
public class BlockLayout extends DivView{
	
	/** children count including row spans */
	public int spanCount;
	/** count of block and section children */
	public int cellCount;
	/** position for layout children */
	public int rowIndex;

	/**
	 * Gap values read in attachToParent. A -1 from the attribute becomes 0 for leftGap and 50 for
	 * rightGap, and any value above -1 is then copied to every created child's stylesheet.
	 */
	public int leftGap;
	public int rightGap;
	
	/**
	 * Written by setColumnOffset in this class.
	 */
	public int columnOffset;
	
	public BlockLayout(HtmlElement element){
		super(element);
	}
	
	/**
	 * 【重写】
	 * @desc 获得左边距或者高度值
	 * @return int
	 */
	@Override
	public int resolveIntValue(int iAxis, Context context) {
		int iResult = 0;
		// A flag value of 1 makes the block report zero on both axes without asking its children.
		if ((this.styleSheet.getFlagValue(-1) == 1)) {
			return 0;
		}
		
		// The limits start at the screen size but switch to the page's current rect unless the
		// page has a custom rect.
		int dWidth = GlobalConfig.getInstance().getScreenWidth();
		int dHeight = GlobalConfig.getInstance().getScreenHeight();
		HtmlPage doc = getDocument();
		if (doc.hasCustomRect == false) {
			dWidth = doc.currentRect.width;
			dHeight = doc.currentRect.height;
		}
		switch (iAxis) {
			case 0: //测量左边距值
			{
				// Widths add up: children of 120 and 200 on a 300-wide page give 320, which is
				// capped to 300.
				int iChildLen = this.getChildCount();
				int nTotalW = 0;
				for (int i = 0; i < iChildLen; i++) {
					ViewElement child = this.getChild(i);
					nTotalW += child.resolveIntValue(iAxis,context);
				}
				iResult = nTotalW;
				if (iResult >= dWidth) {
					iResult = dWidth;
				}
				break;
			}
			case 1: {
				int iChildLen = this.getChildCount();
				iResult = 0;
				// Height is the tallest child, not the sum, so children of 40 and 60 give 60. A
				// child's value is asked for again when it wins the comparison.
				for (int i = 0; i < iChildLen; i++) {
					ViewElement child = this.getChild(i);
					if (iResult <= child.resolveIntValue(iAxis,context)) {
						int nHight = child.resolveIntValue(iAxis, context);
						iResult = nHight;
					}
				}
				if (iResult >= dHeight) {
					iResult = dHeight;
				}
				break;
			}
		}
		return iResult;
	}
	
	@Override
	public void onLayout(final int width, final int height,final int contentLeft, final int contentTop, final Context context) {
		contentSize2.x = width;

		// Horizontal padding is taken from elementBox.left and .right, vertical from .top and
		// .bottom; clamped so the content size is never negative.
		int contentWidth = Math.max(width - this.elementBox.left - this.elementBox.right, 0);
		segments.clear();
		this.layoutChildren(contentWidth, context);
		// Content is only scrolled when the caller passes a positive height.
		if (height > 0) {
			int contentHeight = Math.max(height - this.elementBox.top - this.elementBox.bottom, 0);
			this.scrollContent(contentHeight);
		}

		// leftOffset and fixedHeight take whatever contentSize2 holds after layoutChildren and
		// scrollContent have run.
		leftOffset = contentSize2.x;
		fixedHeight = contentSize2.y;

		// For a non-empty block of element type 3, the final size is also published as the page
		// offset.
		if (getChildCount() != 0
				&& this.getElementType() == 3) {
			HtmlPage doc = this.getDocument();
			doc.pageOffset.x = contentSize2.x;
			doc.pageOffset.y = contentSize2.y;
		}
	}
	
	/**
	 * 【重写】
	 * @desc 组件绘制
	 * @return void
	 */
	@Override
	public void onDraw(Painter painter,Rect2 dirty,Context stylesheet,SettingsHolder activity) {
		return ;
	}
	
	@Override
	public void attachToParent(ViewElement parent, final Context context) 
	{	
		loadAttributes();
		
		// Form mode chooses which pair of attribute ids supplies the gaps.
		boolean formMode = isFormMode();
		
		styleSheet.setFormMode(formMode);

		if (formMode == false) {
			leftGap = getAttrs().getInt(337, -1);
			rightGap = getAttrs().getInt(338, -1);
		} else {
			leftGap = getAttrs().getInt(339, -1);
			rightGap = getAttrs().getInt(340, -1);
		}
		
		// Only values of -1 or more reach the stylesheet. Anything below -1 stays in the field but
		// is applied neither here nor to the children.
		if(leftGap >= -1){
			if(leftGap == -1){
				leftGap = 0;
			}
			styleSheet.setLeftGap(leftGap);
		}
		
		if(rightGap >= -1){
			if(rightGap == -1){
				rightGap = 50;
			}
			styleSheet.setRightGap(rightGap);
		}
		
		// The counters restart, so repeated attaches do not accumulate.
		spanCount = cellCount = 0;
		parentView = (parent);
		
		loadAttrs(elementSource);
		styleSheet.putAll(attrs);
		
		// create child elements
		
		HtmlElement el = elementSource;
		int iChildElemCount = el.getChildCount();		
		// Only td children become views; each counts once in cellCount and once plus its extra
		// rows in spanCount.
		if(iChildElemCount >= 0){
			for(int i=0; i<iChildElemCount; i++){
				int iChildType = el.getChild(i).getTagId();
				if(iChildType == 16)
				{
					this.spanCount++;
					this.cellCount++;
					ViewElement childView = ViewFactory.createView(el.getChild(i));
					if (childView != null) {
						if(leftGap > -1)
							childView.styleSheet.setLeftGap(leftGap);
						if(rightGap > -1)
							childView.styleSheet.setRightGap(rightGap);
						
						if(this.elementKind != -1){
							childView.setElementKind(this.elementKind);
						}
									
						childView.attachToParent(this,context);
						
						// The created view is cast to AlignedBlockView without a check, so td
						// must yield that class. A child with 3 rows adds 2 to spanCount.
						if (((AlignedBlockView) childView).getRows() > 1){
							this.spanCount = this.spanCount
									+ (((AlignedBlockView) childView).getRows() - 1);
						}
						insertChild(-1, childView);
					}
				}
			}
		}

		// The argument sets capacity only; both lists start empty.
		childLocations = new ArrayList<>(this.getChildCount());
		childSizes = new ArrayList<>(this.getChildCount());
		
		//可见的子元素放入同一行
		int childrenCount = this.getChildCount();
		// All visible children go into a single row, and that row is added to segments only if it
		// has at least one member.
		ArrayList<ViewElement> oneRow = new ArrayList<ViewElement>(childrenCount);
		for (int i = 0; i < childrenCount; i++) {
		  AlignedBlockView ablock = (AlignedBlockView)this.getChild(i);
		  if(ablock.isVisible()){
			  oneRow.add(ablock);			  					
		  }
		}
		if(oneRow.size() > 0){
			segments.add(oneRow);
		}

		// Each child's maxLines receives its index among the children: 0, 1, 2 and so on.
		for (int i = 0; i < children.size(); i++) {
			AlignedBlockView blockView = (AlignedBlockView) children.get(i);
			blockView.maxLines = i;
		}
	}
	
	/**
	 * Takes each child in order, marks in spanRows the rows its row span reaches, and advances
	 * spanRows[padding] by the child's column span. Spans that would run past forward are shrunk.
	 * spanRows must cover indices padding through back - 1.
	 */
	public void adjustSpans(int spanRows[], int padding, int back,  int forward) {
		int childNums = this.getChildCount();
		for (int i = 0; i < childNums; i++) {
			AlignedBlockView splitBlock = (AlignedBlockView) this.getChild(i);
			// With padding 0 and back 5, a child with 3 rows adds its columns to spanRows[1] and
			// spanRows[2]; the last child adds 1 instead.
			if (splitBlock.getRows() > 1) {
				for (int k = padding + 1; (k < splitBlock.getRows())
						&& (k <= back - 1); k++) {
					if (i != childNums - 1) {
						spanRows[k] += splitBlock.getColumns();
					} else { //Offset the unit of the latter
						spanRows[k]++;
					}
				}
			}

			// Example with forward 4: a 3-column child at spanRows[padding] 0 fits and leaves it
			// at 3. A following 2-column child sees 4 - 3 = 1 free column, gets forward - 1 - 3 =
			// 0, so it is cut to 1 column, leaving 4.
			if (splitBlock.getColumns() > 1) {
				int count = spanRows[padding];
				if (splitBlock.getColumns() > forward - count) {
					if ((forward - i - spanRows[padding]) < 1){
						splitBlock.setColumns(1);
					} else {
						splitBlock.setColumns(forward - spanRows[padding]);
					}
				}
				spanRows[padding] = splitBlock.getColumns() + count - 1;
			}
			// Each child counts once here; the assignment above has already added columns - 1.
			spanRows[padding]++;
		}
	}
	
	/**
	 * Places each child into row incr of spanCells from left to right, skipping cells already
	 * filled by row spans from earlier rows. Records row incr and the chosen column on the child.
	 * count is the number of columns and indent the number of rows the grid allows.
	 */
	public void placeCells(AlignedBlockView[][] spanCells, int incr, int indent, int count) {
		rowIndex = incr;
		int childrenCount = children.size();
		for (int i = 0, iCurrentRealCol = 0; i < childrenCount && iCurrentRealCol < count; i++) {
			while (spanCells[incr][iCurrentRealCol] != null) {
				iCurrentRealCol++;
			}
			AlignedBlockView el = (AlignedBlockView) children.get(i);
			// The extra rows of a row span are reserved below for every column the child covers,
			// stopping at row indent - 1.
			if (el.getRows() > 1) {
				for (int j = 1; j < el.getRows() && j + incr < indent; j++) {
					for (int k = 0; k < el.getColumns(); k++) {
						spanCells[j + incr][iCurrentRealCol + k] = el;
					}
				}
			}
			if(iCurrentRealCol < count){
				spanCells[rowIndex][iCurrentRealCol] = el;
			}		
					
			el.setIndent(incr);
			el.setPadding(iCurrentRealCol);
			
			iCurrentRealCol++;
			// Extra columns are claimed in the same row. With count 3, a 2-column child at column
			// 0 fills columns 0 and 1, and the next child starts at column 2.
			if (el.getColumns() > 1) {
				for (int j = 1; j < el.getColumns() && iCurrentRealCol < count; j++, iCurrentRealCol++) {
					spanCells[incr][iCurrentRealCol] = el;
				}
			}
		}
	}
	
	void setColumnOffset(int val) {
		this.columnOffset = val;
	}

	public void extractTagName(String name) {
		// A null name is stored as an empty string, both in groupKey, which getGroupName returns,
		// and under attribute 228.
		groupKey = name != null ? name : new String();
		getAttrs().put(Integer.valueOf(228), groupKey );
	}
	
	@Override
	public String getGroupName() {
		return groupKey;
	}
	
	public int initFromStyle() {
		// Returns the number of child views.
		return this.getChildCount();
	}
	
}
