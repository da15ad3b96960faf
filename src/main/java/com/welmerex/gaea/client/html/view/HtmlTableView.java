/*
 * Lays out, draws and routes touches for an HTML table. buildGrid turns the element's <tr>
 * children into row views and fills a [row][column] grid of cell views. onLayout sizes columns and
 * rows from the cells' content in two passes and then positions every cell. onDraw paints up to
 * four clipped bands so that leading rows and columns can stay fixed while the rest scrolls. Touch
 * down (onCanvas), move (onRange) and up (onCanvasUpdate) find the cell under the point by walking
 * rowHeights and columnWidths, offer the event to that cell, and otherwise change scrollX/scrollY;
 * insertRow and removeRow edit the element source and rebuild the grid, so layout must run again
 * before drawing or hit tests.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.HandleMessage;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ShowEvent;
import com.welmerex.gaea.client.core.event.SizeMessage;
import com.welmerex.gaea.client.core.event.ViewRectMessage;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.js.JSTableRowValue;
import com.welmerex.gaea.client.html.view.preview.FilePreviewHelper;
import com.welmerex.gaea.client.html.view.tabledata.TableCellValue;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Row views are the entries of children and are cast to BlockLayout throughout, while the cell
 * views live in cells. buildGrid and rebuildGrid keep the two in step, and onLayout must have
 * filled rowHeights and columnWidths before onDraw or any touch handler indexes them.
 */
public class HtmlTableView extends BaseView {
	/**
	 * Axis lock for the current gesture: onRange sets one of these once a move passes 5 pixels on
	 * that axis, and both touch down and touch up clear them again.
	 */
	boolean scrollingHorizontally = false;
	boolean scrollingVertically = false;

	/**
	 * A slot counts as a cell's origin only when that cell's getIndent() equals the row and its
	 * getPadding() equals the column; layout and drawing skip every other slot.
	 */
	AlignedBlockView[][] cells = null; // the cell grid, indexed [row][column]

	/**
	 * Set when onRange consumes a move, either by scrolling or because a cell handled it;
	 * onViewRect reports it, and touch down and touch up clear it.
	 */
	public boolean touchConsumed = false;
	
	/**
	 * Read from style key 520 in loadConfig; when set, this view makes itself FilePreviewHelper's
	 * owner on config and on every draw, and resolveIntValue(1) derives the height from the
	 * screen.
	 */
	public boolean previewMode = false; // 是否文件预览（table）
	/**
	 * Scroll offsets captured just before onRange applies a move, so the move can be compared with
	 * the position it started from.
	 */
	public int savedScrollX;
	public int savedScrollY;
	/** Horizontal scroll offset of the content, 0 or negative like scrollY. */
	public int scrollX;

	/**
	 * Both counts are filled by buildGrid and rebuildGrid; columnCount is raised to the widest
	 * span total that adjustSpans reports for any row.
	 */
	public int rowCount = 0;
	public int columnCount = 0;

	/**
	 * Resolved in attachToParent from the table attribute, then the style, then
	 * defaultBorderWidth; it is added on both sides of every size sum.
	 */
	public int borderWidth = 0;
	public int borderColor;
	public int defaultBorderColor;

	/**
	 * Gap between neighbouring cells, read from style key 211; each table dimension includes one
	 * more gap than it has columns or rows.
	 */
	public int cellSpacing = 1;
	/**
	 * Space inside each cell on every side; attachToParent replaces this initial dp(4).
	 */
	public int cellPadding = AppUtils.dp(4);
	
	/**
	 * In the drawing code frozenColumns bounds the loops over leading rows and frozenRows bounds
	 * the loops over leading columns.
	 */
	public int frozenRows = 0;//冻结行
	public int frozenColumns = 0;//冻结列
	
	/**
	 * The selection colour is used for the outline that layoutCell draws over a cell's border.
	 */
	public int selectedRow = -1;
	public int selectedColumn = -1;
	public int selectedBorderColor;
	
	/**
	 * Content sizes without padding or spacing, allocated fresh on each onLayout; they stay null
	 * until the first layout has run.
	 */
	int[] rowHeights;
	int[] columnWidths;

	/**
	 * Theme defaults set by loadDefaults; attachToParent uses them only when neither the attribute
	 * nor the style gives a value.
	 */
	public int defaultBorderWidth;
	public int defaultCellSpacing;
	
	/**
	 * loadConfig reads the style-based settings first, and loadDefaults then loads the theme
	 * fallbacks that attachToParent will need later.
	 */
	public HtmlTableView(HtmlElement element) {
		super(element);
		// Sets bit 1 in the inherited flags before anything else is configured.
		flags |= 1;
		rowHeights = null;
		columnWidths = null;
		menuOffset = new Rect2();
		elementBox = new Margins();
		
		loadConfig();
		loadDefaults();
	}

	/**
	 * Calls loadAttributes before reading cachedStyle; spacing defaults to 1, the frozen counts to
	 * 0 and preview mode to false.
	 */
	private void loadConfig(){
		loadAttributes();
		// Style key 211 is the spacing between cells.
		this.cellSpacing = cachedStyle.getInt(211, 1);

		// The frozen counts come from style keys 341 and 342.
		frozenColumns = cachedStyle.getInt(341, 0); //功能需要，非W3C属性
		frozenRows = cachedStyle.getInt(342, 0); //功能需要，非W3C属性
		this.previewMode = cachedStyle.getBoolean(520, false);
		if(previewMode){
			FilePreviewHelper.getInstance().owner=this;
		}
		// The selection outline starts with the default border colour.
		selectedBorderColor=Colors.defaultBorder;
	}
	
	/**
	 * Type 0 returns the viewport width and type 1 the viewport height; any other type returns 0.
	 */
	@Override
	public int resolveIntValue(int specType, Context context)
	{
		int size;
		switch(specType)
		{
		case 0:
			size = viewportSize.x;
			break;
		case 1:
			// In preview mode the height comes from the screen and is written back into
			// viewportSize.y. For example, a screen of 1920 with a header of 150 on an auto-sized
			// page and a page bar of 100 gives 1670.
			if(previewMode){
				HtmlPage page=getDocument();
				viewportSize.y=AppUtils.getScreenHeight();
				if(page.isAutoSize) 
					viewportSize.y -= GlobalConfig.getInstance().headerHeight;
				// The page bar is subtracted only when the page has an element named
				// pagebarpreview.
				if(page.findElementByName("pagebarpreview")!=null){
					int titleHeight = PageRequest.getPageBarHeight();
					viewportSize.y -= titleHeight;
				}
			}
			size = viewportSize.y;
			break;
		default:
			// Unknown spec types resolve to zero.
			size = 0;
			break;
		}
		return size;
	}
	
	/*
	 * @param width maximum width for table
	 */
	@Override
	public void onLayout(int width, int forcedHeight, int x, int y, Context context) {
		// Pass one measures each origin cell, pass two lays cells out again at the final column
		// widths, pass three positions them, and the results feed contentSize2 and viewportSize;
		// hidden rows (display 1) take no part.
		contentSize2.x = 0;
		contentSize2.y = 0;

		// initial table computing
		rowHeights = new int[rowCount];
		columnWidths = new int[columnCount];

		// The usable width excludes the left and right border; for example, width 1000 with border
		// 2 leaves 996.
		int tempWidth=width;
		if(this.borderWidth>0)
			tempWidth-=this.borderWidth*2;

		// first pass: fill rowHeights for each row, and columnWidths for each column
		for (int i = 0; i < rowCount; i++) {
			// A row whose view is missing or hidden (display 1) contributes nothing in any pass.
			ViewElement ele = getChild(i);
			// rows with display value 1 are skipped
			if (ele == null || ele.styleSheet.getDisplay(-1) == 1)
				continue;
			for (int j = 0; j < columnCount; j++) {
				AlignedBlockView container = cells[i][j];
				if (container == null) {
					continue;
				}
				if(container.getIndent() != i || container.getPadding() != j)// not in top-left
					continue;
				
				// Reloads the cell's own style before its width and height are read.
				container.initFromStyle();
				int container_width = 0;
				// A styled width that resolves above 0 is used; otherwise the cell is measured
				// against the whole usable width.
				int widthSpecified = container.styleSheet.getWidth(tempWidth, -1);
				if (widthSpecified > 0)
					container_width = widthSpecified;
				else
					container_width = tempWidth;

				int container_height = 0;
				// Only a positive styled height is used; otherwise container_height stays 0 and
				// innerheight is clamped to 0.
				int heightSpecified = container.styleSheet.getHeight(0, -1);
				if (heightSpecified > 0)
					container_height = heightSpecified;
				
				// setup the inner layout width
				final int innerwidth = container_width - cellPadding * 2;
				int innerheight = container_height - cellPadding * 2;
				if (innerheight < 0) {
					innerheight = 0;
				}

				// get container width for precise column dimension
				Rect2 containerBox = new Rect2(0, 0, 0, 0);
				// A spanning cell's width is the sum of the widths already recorded for the
				// columns it covers. Each covered column except the last also adds 2 paddings and
				// a spacing, and a covered column still at 0 adds nothing. For example, widths 100
				// and 80 with padding 4 and spacing 1 give 100+8+1+80 = 189.
				if(container.getColumns()>1){//跨多列
					for (int k = 0; k < container.getColumns(); k++) {
						if(j+k==columnCount-1 || k==container.getColumns()-1)//最后一列
							containerBox.width += columnWidths[j + k];
						else if(columnWidths[j + k]>0)
							containerBox.width += columnWidths[j + k] + cellPadding * 2 + cellSpacing;
					}
				}else{
					// A single-column cell is measured at its inner width.
					containerBox.width = innerwidth;
				}
				// This layout only measures the cell; the cell is positioned later in pass three.
				container.onLayout(containerBox.width, innerheight, x, y, context);
				// A styled width or height replaces the measured size. The result is then shared
				// evenly: a cell 300 wide spanning 3 columns sets each of them to 100 when that
				// share exceeds the current width of its first column.
				Point3 containerSize = new Point3(container.getContentSize().x,	container.getContentSize().y);
				if (widthSpecified > 0)
					containerSize.x = innerwidth;
				if (heightSpecified > 0)
					containerSize.y = innerheight;

				// update maximum dimensions
				if (containerSize.x / container.getColumns() > columnWidths[j])
					for (int k = 0; k < container.getColumns(); k++)
						columnWidths[j + k] = containerSize.x / container.getColumns();
				// A row span gives each row it covers an equal share of its height, cut at
				// rowCount.
				if (containerSize.y / container.getRows() > rowHeights[i])
					for (int k = 0; k < container.getRows() && i + k < rowCount; k++)
						rowHeights[i + k] = containerSize.y / container.getRows();
			} // for
		} // for

		// total width and height without paddings
		int tablewidth = 0;
		// Sums the column widths measured so far; padding and spacing are not included.
		for (int i = 0; i < columnCount; i++) {
			tablewidth += columnWidths[i];
		}
		// Only visible rows count toward the height.
		int tableheight = 0;
		for (int i = 0; i < rowCount; i++) {
			ViewElement ele = getChild(i);
			if (ele != null && ele.styleSheet.getDisplay(-1) != 1)
				tableheight += rowHeights[i];
		}
		// The table's own styled width, resolved against the usable width, or -1 when it has none.
		int max_width = styleSheet.getWidth(tempWidth, -1);

		// resize if we have a width given: set columnWidths
		if (max_width > 0) {
			// Takes the chrome off the styled width: 2 borders, 2 paddings per column and
			// columnCount+1 spacings. For example, 600 with border 1, 3 columns, padding 4 and
			// spacing 1 leaves 600-(2+24+4) = 570.
			max_width -= borderWidth * 2 + cellPadding * (columnCount * 2) + cellSpacing * (columnCount + 1);
			// Columns are only widened to fill a larger styled width, never shrunk to fit a
			// smaller one.
			if (max_width > tablewidth) {
				double ratio=((double)max_width) / tablewidth;
				int sum_width = 0;
				for (int i = 0; i < columnCount; i++) {
					// Widths are scaled by the ratio and rounded. With columns 100, 100 and 101
					// and a target of 570, the ratio is about 1.894, which gives 189, 189 and 191
					// for a sum of 569. The last column then gets 570-569+1 more, so it becomes
					// 193.
					int temp = (int) (columnWidths[i] * ratio+0.5);//使用四舍五入
					sum_width += temp;
					if(i==columnCount-1 && sum_width<max_width){//最后一列的宽度比原来大（为了填满）
						temp+=max_width-sum_width+1;
					}
					columnWidths[i] = temp;
				}
			}
		}

		// second pass: relayout cells with the final column widths and expand rows height
		for (int i = 0; i < rowCount; i++) {
			// Pass two works on the same visible origin cells with the final column widths.
			ViewElement ele = getChild(i);
			if (ele == null || ele.styleSheet.getDisplay(-1) == 1)
				continue;
			for (int j = 0; j < columnCount; j++) {
				AlignedBlockView container = cells[i][j];
				if (container == null)
					continue;
				if(container.getIndent() != i || container.getPadding() != j)// not in top-left
					continue;

				// Span widths are rebuilt by the pass-one rule, now from the final columnWidths.
				Rect2 containerBox = new Rect2(0, 0, 0, 0);
				if(container.getColumns()>1){
					for (int k = 0; k < container.getColumns(); k++) {
						if(j+k==columnCount-1 || k==container.getColumns()-1)//最后一列
							containerBox.width += columnWidths[j + k];
						else if(columnWidths[j + k]>0)
							containerBox.width += columnWidths[j + k] + cellPadding * 2 + cellSpacing;
					}
				}else{
					// A single-column cell now gets exactly its column width, without padding.
					containerBox.width = columnWidths[j];
				}

				// The height is passed as 0, so the cell reports the content height it needs at
				// its final width.
				container.onLayout(containerBox.width, 0, x, y, context);

				// Each spanned row's share is the content height divided by the span, raised to at
				// least the styled height. A cell 90 high spanning 3 rows asks for 30 per row, and
				// rows are only ever raised here.
				int rowheight = container.getContentSize().y / container.getRows();
				int height = container.styleSheet.getHeight(0, -1);
				if (rowheight < height)
					rowheight = height;
				// The row loop stops at rowCount, so a span that runs past the last row is cut
				// there.
				for (int k = 0; k < container.getRows() && i + k < rowCount; k++)
					if (rowheight > rowHeights[i + k])
						rowHeights[i + k] = rowheight;
			} // for
		} // for

		// if the given height is larger than the content, stretch rowHeights
		int max_height = forcedHeight;
		if (max_height != 0) {
			tableheight = 0;
			for (int i = 0; i < rowCount; i++) {
				ViewElement ele = getChild(i);
				if (ele != null && ele.styleSheet.getDisplay(-1) != 1)
					tableheight += rowHeights[i];
			}
			// Here the chrome counts all rowCount rows, including hidden ones.
			max_height -= (borderWidth * 2 + cellPadding * (rowCount * 2) + cellSpacing * (rowCount + 1));
			if (max_height > tableheight) {
				double ratioRow=((double)max_height) / tableheight;
				for (int i = 0; i < rowCount; i++) {
					// Truncating each scaled row can leave a few pixels unused. For example, a
					// target of 300 over 200 of content gives ratio 1.5, so a 67-pixel row becomes
					// 100.
					rowHeights[i] = (int) (rowHeights[i] * ratioRow);
				}
			}
		}
		
		// The first cell sits after one border, one padding and one spacing; border 1, padding 4
		// and spacing 1 put it at 6.
		int get_x = borderWidth + cellPadding + cellSpacing;
		int get_y = borderWidth + cellPadding + cellSpacing;

		for (int i = 0; i < rowCount; i++) {
			ViewElement ele = getChild(i);
			if (ele == null || ele.styleSheet.getDisplay(-1) == 1)
				continue;
			for (int j = 0; j < columnCount; j++) {
				// Pass three places cells. Empty slots and non-origin slots still advance x by one
				// column pitch, so later cells stay aligned with their columns.
				AlignedBlockView numCell = cells[i][j];
				if (numCell == null) {
					if (columnWidths[j] > 0)
						get_x += columnWidths[j] + cellPadding * 2 + cellSpacing;
					continue;
				}
				if(numCell.getIndent() != i || numCell.getPadding() != j){// not in top-left
					if (columnWidths[j] > 0)
						get_x += columnWidths[j] + cellPadding * 2 + cellSpacing;
					continue;
				}
				// The cell box starts at the current pen position, and its size follows the same
				// span rules as the widths.
				Rect2 containerBox = new Rect2(0, 0, 0, 0);
				containerBox.x = get_x;
				containerBox.y = get_y;
				if(numCell.getColumns()>1){//跨多列
					for (int k = 0; k < numCell.getColumns(); k++) {
						if(j+k==columnCount-1 || k==numCell.getColumns()-1)//最后一列
							containerBox.width += columnWidths[j + k];
						else if(columnWidths[j + k]>0)
							containerBox.width += columnWidths[j + k] + cellPadding * 2 + cellSpacing;
					}
				}else
					containerBox.width = columnWidths[j];
				
				// Row spans add heights by the same rule as column spans: full pitch for each
				// covered row except the last, and only the height for the last.
				if(numCell.getRows() > 1){//跨多行
					for (int k = 0; k < numCell.getRows() && i+k<=rowCount-1; k++) {
						if(i+k==rowCount-1 || k==numCell.getRows()-1)//最后一行
							containerBox.height += rowHeights[i + k];
						else if(rowHeights[i + k] > 0)
							containerBox.height += rowHeights[i + k] + cellPadding * 2 + cellSpacing;
					}
				}else
					containerBox.height = rowHeights[i];
				// Stores the final position and box, clears the cell's previous layout and lays it
				// out again at the box size. It then forces the reported content size to equal the
				// box, so drawing fills the whole slot.
				Point3 containerPos = new Point3();
				containerPos.x = containerBox.x;
				containerPos.y = containerBox.y;
				Point3 containerSize2 = new Point3();
				containerSize2.x = containerBox.width;
				containerSize2.y = containerBox.height;
				numCell.setPosition(containerPos);
				numCell.setContainerSize(containerSize2);
				Point3 containerSize=new Point3(containerBox.width,containerBox.height);
				numCell.resetLayout();
				numCell.onLayout(containerSize.x, containerSize.y, x, y, context);
				numCell.setContentSize(containerSize);
				
				// Columns with zero width take no pitch, so they collapse completely.
				if (columnWidths[j] > 0)
					get_x += columnWidths[j] + cellPadding * 2 + cellSpacing;
				// The cell's scrollFlags field receives its x offset within the table.
				numCell.scrollFlags=containerBox.x;
			} // for
			// x returns to the left edge for each row, and y advances only past rows that have a
			// height.
			get_x = borderWidth + cellPadding + cellSpacing;
			if (rowHeights[i] > 0)
				get_y += rowHeights[i] + cellPadding * 2 + cellSpacing;
		} // for

		// compute table dimensions
		for (int i = 0; i < columnCount; i++) {
			contentSize2.x += columnWidths[i];
		}
		// Vertical chrome is counted only for rows that are visible and have a nonzero height,
		// while horizontal chrome counts every column.
		int visibleRowCount=0;
		for (int i = 0; i < rowCount; i++) {
			ViewElement ele = getChild(i);
			if (ele != null && ele.styleSheet.getDisplay(-1) != 1 && rowHeights[i] != 0)
				visibleRowCount++;
		}
		for (int i = 0; i < rowCount; i++) {
			ViewElement ele = getChild(i);
			if (ele != null && ele.styleSheet.getDisplay(-1) != 1)
				contentSize2.y += rowHeights[i];
		}
		// Chrome is added only when some content exists, so an empty table stays at 0 on that
		// axis.
		if (contentSize2.x > 0)
			contentSize2.x += borderWidth * 2 + cellPadding * (columnCount * 2) + cellSpacing * (columnCount + 1);
		if (contentSize2.y > 0)
			contentSize2.y += borderWidth * 2 + cellPadding * (visibleRowCount * 2) + cellSpacing * (visibleRowCount + 1);

		// position the row lines
		get_y = borderWidth + cellPadding + cellSpacing;

		// Records each visible row's line box through addLocation/addSize and mirrors it into the
		// row view's fields: x is the border width, y is the row's top, the width is the viewport
		// width and the height is the row height.
		for (int i = 0; i < rowCount; i++) {
			ViewElement ele = getChild(i);
			if (ele == null || ele.styleSheet.getDisplay(-1) == 1)
				continue;
			Point3 lineBox = new Point3();
			lineBox.x = borderWidth;
			lineBox.y = get_y;
			this.addLocation(lineBox);
			ele.scrollFlags=borderWidth;
			ele.widthHint=get_y;
			Point3 lineSize=new Point3();
			lineSize.x = viewportSize.x;
			lineSize.y = rowHeights[i];
			this.addSize(lineSize);
			ele.leftOffset=viewportSize.x;
			ele.fixedHeight=rowHeights[i];
			if (rowHeights[i] > 0)
				get_y += rowHeights[i] + cellPadding * 2 + cellSpacing;
		} // for

		// determine what we have got
		if (tempWidth > contentSize2.x)
			viewportSize.x = contentSize2.x;
		else
			viewportSize.x = tempWidth;
		
		// The viewport width has just become the smaller of the usable width and the content
		// width; the height is the forced height when one is given, otherwise the content height.
		if (forcedHeight != 0)
			viewportSize.y = forcedHeight;
		else
			viewportSize.y = contentSize2.y;

		// Groups the visible cells of each row into segments, and rows without any visible cell
		// add no entry.
		for (int i = 0; i < rowCount; i++) {
			ArrayList<AlignedBlockView> row = new ArrayList<AlignedBlockView>();
			for (int j = 0; j < columnCount; j++) {
				if (cells[i][j] != null)
					if(cells[i][j].isVisible())
						row.add(cells[i][j]);
			}
			if (row.size() > 0)
				segments.add(row);
		}

	} // layout
	
	/*
	 * Draws one cell (if it starts at this row and column) and returns the x of the next column.
	 * i is the column index, j the row index.
	 */
	public int layoutCell(AlignedBlockView container,int start_x,int i,int j,Rect2 rect,Painter painter,int offsetX,int offsetY,Context context, SettingsHolder holder)
	{
		// The pen is advanced by a full column pitch even when nothing is drawn, so callers can
		// chain calls across a row. The cell's screen rectangle comes from its stored position
		// plus the table origin and the offsets, not from start_x.
		if(container == null)
		{
			start_x += columnWidths[i] + cellPadding * 2 + cellSpacing;
			return start_x;
		}
		if(container.getIndent() != j || container.getPadding() != i)// not in top-left
		{
			start_x += columnWidths[i] + cellPadding * 2 + cellSpacing;
			return start_x;
		}
		
		Point3 containerPos = container.getPosition();
		
		Point3 containerSize = container.getContainerSize();
		
		Rect2 rect2 = new Rect2(0, 0, 0, 0);
	    // offsetX and offsetY are the scroll amounts (0 or negative) for the band being drawn.
	    rect2.x = containerPos.x + rect.x + offsetX;
		rect2.y = containerPos.y + rect.y + offsetY;
		rect2.width = containerSize.x;
		rect2.height = containerSize.y;
		
		// Cells that do not intersect the current clip are not drawn, but they still advance the
		// pen.
		Rect2 clip = painter.getClip();
		Rect2 copy=new Rect2(rect2);
		Rect2 p=Rect2.intersection(clip, copy);
		if(p.width>0 && p.height>0){
			container.onDraw(painter, copy, context, holder);
		}
		start_x += columnWidths[i] + cellPadding * 2 + cellSpacing;
		
		// The border rectangle grows by cellPadding on each side of the cell box; if the box has
		// no height, the border height stays 0.
		if(borderWidth!=0){
			// single borders
			Rect2 rect3 = new Rect2(0, 0, 0, 0);
			rect3.x = rect2.x - cellPadding;
			rect3.y = rect2.y - cellPadding;
			rect3.width = rect2.width + cellPadding * 2;
			if(rect2.height>0)
				rect3.height =rect2.height + cellPadding * 2;
			painter.drawRect(rect3, borderColor, borderWidth*2, -1.0, Paint.Style.STROKE);
			if(selectedColumn==j && selectedColumn==i){
				painter.drawRect(rect3, selectedBorderColor, 0, -1.0, Paint.Style.STROKE);
			}
		}
		return start_x;
	}

	/**
	 * Draws in order: the background, the corner where frozen rows and columns meet (not
	 * scrolled), the frozen-row band (scrolled by x), the frozen-column band (scrolled by y), the
	 * body (scrolled by both), then the scroll bars and the outer border. Each band narrows
	 * tableRect2, so each later clip leaves out the areas already drawn.
	 */
	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder holder) {
		if(previewMode){
			FilePreviewHelper.getInstance().owner=this;
		}
		// The incoming clip is put back at the end; the canvas save is undone with restoreToCount.
		Rect2 oldClip = painter.getClip();
		Rect2 bounds=Rect2.intersection(oldClip, rect);
		
		int save_level = 0;
		boolean clipped = false;
		// Drawing never extends below the viewport height, even when the given rect is taller.
		if(bounds.height>viewportSize.y)
			bounds.height=viewportSize.y;
		// The canvas is saved and clipped only when the visible area is non-empty.
		if ((bounds.width > 0) && (bounds.height > 0)) {
			clipped = true;
			save_level = painter.getCanvas().save();
			painter.clipTo(bounds, getDocument());
		}
		// Clamp the scroll to the range [viewportSize - contentSize, 0] so the content never leaves a
		// gap at either end.
		if((viewportSize.x-scrollX)>contentSize2.x)
			scrollX=viewportSize.x-contentSize2.x;
		if((viewportSize.y-scrollY)>contentSize2.y)
			scrollY=viewportSize.y-contentSize2.y;
		if(scrollX>0)
			scrollX=0;
		if(scrollY>0)
			scrollY=0;
		// tableRect is the whole table, tableRect2 shrinks to the scrolling area as the frozen
		// bands are drawn, and tableRect3 keeps the outline for the outer border.
		Rect2 tableRect = new Rect2(rect);
		Rect2 tableRect2 = new Rect2(rect);
		Rect2 tableRect3 = new Rect2(rect);
		Rect2 p;

		// The table background colour is read once and cached in textColor; refreshLayout clears
		// focusable so that the next draw reads it again.
		if(!focusable){
			focusable=true;
			textColor=styleSheet.getBackgroundColor(0, true);
		}
		if(textColor!=0 && textColor!=0){//draw background-color
				tableRect.x =rect.x;
				tableRect.y = rect.y;
				tableRect.width = rect.width;
				tableRect.height = rect.height;
				p = Rect2.intersection(tableRect, tableRect2);
				if((p.width>0) && (p.height>0)){
					painter.drawRect(tableRect, textColor, 0, -1.0, Paint.Style.FILL);
				}
		}
		//table(标签) 容器的 background(属性)
		String backgroundUrl = this.styleSheet.getBackgroundImage("");
		// The background image URL is resolved on every draw; when no image comes back, nothing is
		// drawn.
		backgroundUrl = resolveUrl(backgroundUrl);
		Drawable centerDrawable = GaeaMain.screenHolder.getCustomImage2(backgroundUrl, HtmlPage.getGlobalCounter());
		if (centerDrawable != null && rect != null) {
			painter.drawDrawable(centerDrawable, painter.getCanvas(), rect, this);
		}
		
		// cells in both the frozen rows and the frozen columns
		if (this.frozenColumns != 0 && this.frozenRows != 0) {
			// The corner band: rows below frozenColumns and columns below frozenRows, drawn with
			// no scroll offset.
			int get_x = tableRect.x + borderWidth + cellPadding;
			int curY = tableRect.y + borderWidth;
			int get_y = cellPadding + curY;
			for (int i = 0; i < this.frozenColumns && i < rowCount; i++) {
				ViewElement ele = (ViewElement) children.get(i);
				if (ele == null || ele.styleSheet.getDisplay(-1) == 1)
					continue;
				// Each row view's background colour and image URL are cached on its first draw,
				// with focusable as the marker.
				BlockLayout tr_div=(BlockLayout)ele;
				if(!tr_div.focusable){//未绘制
					tr_div.backgroundColor=tr_div.styleSheet.getBackgroundColor(0, true);
					tr_div.backgroundImageUrl= resolveUrl(ele.styleSheet.getBackgroundImage(""));
					ele.focusable=true;
				}
				
				Rect2 rect2=new Rect2();
				AlignedBlockView container=null;
				// The row's band rectangle is taken from its cell in the first non-frozen column.
				// If that slot is empty, rect2 stays all zero and the row background gets no area.
				if(this.frozenRows<this.columnCount){
					container = cells[i][this.frozenRows];
				}
				if(container!=null){
					Point3 containerPos = container.getPosition();
					Point3 containerSize = container.getContainerSize();
					rect2.x =get_x-borderWidth - cellPadding;
					rect2.y = containerPos.y + tableRect.y;
					// A row band spans the full table width; the clip set below it limits what
					// shows.
					rect2.width = rect.width;
					rect2.height = containerSize.y;
				}
				if(tr_div.backgroundColor!=0){
					painter.drawRect(rect2, tr_div.backgroundColor, cornerRadius, 0, Paint.Style.FILL);
				}
				if (tr_div.backgroundImageUrl != null && tr_div.backgroundImageUrl.length() > 0) {
					Drawable centerDrawable1 = GaeaMain.screenHolder.getCustomImage2(tr_div.backgroundImageUrl, HtmlPage.getGlobalCounter());
					if (centerDrawable1 != null) {
						painter.drawDrawable(centerDrawable1, painter.getCanvas(), rect2, this);
					}
				}
					
				for (int i1 = 0; i1 < this.frozenRows && i1<columnCount; i1++) {
					get_x = layoutCell(this.cells[i][i1],get_x,i1,i,tableRect,painter,0,0, context, holder);
				}
				// After the frozen cells, tableRect2 starts at the first scrolling column. With
				// border 1, padding 4, spacing 1 and one frozen column of 100, the pen ends at
				// x+114 and tableRect2.x becomes x+109.
				tableRect2.x=get_x-(cellPadding + cellSpacing);
				tableRect2.width=tableRect.width - (tableRect2.x - tableRect.x);
				get_x = tableRect.x + borderWidth + cellPadding;
				get_y +=rowHeights[i] + cellPadding * 2 + cellSpacing;
				tableRect2.y=get_y-(cellPadding + cellSpacing);
				tableRect2.height=tableRect.height-(tableRect2.y-tableRect.y);
			}
			// Takes the bottom border off the scrolling area's height.
			tableRect2.height-=borderWidth;
		}

		// The clip for the frozen-row band uses the horizontal extent of the scrolling area and
		// the full visible height.
		Rect2 rowClip = new Rect2(tableRect2);
		rowClip.y = bounds.y;
		rowClip.height = bounds.height;
		p = Rect2.intersection(rowClip, bounds);
		// With both kinds of freezing, the clip is inset by border plus padding so that scrolled
		// cells do not cover the table's edge.
		if(this.frozenRows>0&&this.frozenColumns>0){
			p.x+=(borderWidth+cellPadding);
			p.width-=(borderWidth+cellPadding);
		}
		painter.clipTo(p, getDocument());

		// frozen rows, scrolled horizontally
		if (this.frozenColumns != 0) {
			// Frozen rows take scrollX only, so they stay on top while moving sideways with the
			// body.
			int get_x = tableRect.x + borderWidth + cellPadding;
			int curY = tableRect.y + borderWidth;
			int get_y = cellPadding + curY;
			for (int i = 0; i < this.frozenColumns && i<rowCount; i++) {
				ViewElement ele = (ViewElement) children.get(i);
				if (ele == null || ele.styleSheet.getDisplay(-1) == 1)
					continue;
				BlockLayout tr_div=(BlockLayout)ele;
				if(!tr_div.focusable){//未绘制
					tr_div.backgroundColor=tr_div.styleSheet.getBackgroundColor(0, true);
					tr_div.backgroundImageUrl= resolveUrl(ele.styleSheet.getBackgroundImage(""));
					ele.focusable=true;
				}
				
				Rect2 rect2=new Rect2();
				AlignedBlockView container=null;
				if(this.frozenRows<this.columnCount){
					container = cells[i][this.frozenRows];
				}
				if(container!=null){
					Point3 containerPos = container.getPosition();
					Point3 containerSize = container.getContainerSize();
					rect2.x =get_x-borderWidth - cellPadding;
					rect2.y = containerPos.y + tableRect.y;
					rect2.width = rect.width;
					rect2.height = containerSize.y;
				}
				if(tr_div.backgroundColor!=0){
					painter.drawRect(rect2, tr_div.backgroundColor, cornerRadius, 0, Paint.Style.FILL);
				}
				if (tr_div.backgroundImageUrl != null && tr_div.backgroundImageUrl.length() > 0) {
					Drawable centerDrawable1 = GaeaMain.screenHolder.getCustomImage2(tr_div.backgroundImageUrl, HtmlPage.getGlobalCounter());
					if (centerDrawable1 != null) {
						painter.drawDrawable(centerDrawable1, painter.getCanvas(), rect2, this);
					}
				}

				for (int i1 = this.frozenRows; i1 < this.columnCount; i1++) {
					get_x = layoutCell(this.cells[i][i1],get_x,i1,i,tableRect,painter,scrollX,0, context, holder);
				}
				get_x = tableRect.x + borderWidth + cellPadding;
				get_y +=rowHeights[i] + cellPadding * 2 + cellSpacing;
				tableRect2.y=get_y-(cellPadding + cellSpacing);
				tableRect2.height=tableRect.height-(tableRect2.y-tableRect.y);
			}
			tableRect2.height-=borderWidth;
		}

		// The clip for the frozen-column band uses the vertical extent of the scrolling area and
		// the full visible width.
		Rect2 columnClip = new Rect2(tableRect2);
		columnClip.x = bounds.x;
		columnClip.width = bounds.width;
		p = Rect2.intersection(columnClip, bounds);
		if(this.frozenRows>0&&this.frozenColumns>0){
			p.y+=(borderWidth+cellPadding);
			p.height-=(borderWidth+cellPadding);
		}
		painter.clipTo(p, getDocument());

		// frozen columns, scrolled vertically
		if (this.frozenRows != 0) {
			// Frozen columns take scrollY only, so they stay on the left while moving up and down
			// with the body.
			int get_x = tableRect.x + borderWidth + cellPadding;
			int curY = tableRect.y + borderWidth;
			int get_y = cellPadding + curY;
			for (int i = this.frozenColumns; i < rowCount; i++) {
				ViewElement ele = (ViewElement) children.get(i);
				if (ele == null || ele.styleSheet.getDisplay(-1) == 1)
					continue;
				BlockLayout tr_div=(BlockLayout)ele;
				if(!tr_div.focusable){//未绘制
					tr_div.backgroundColor=tr_div.styleSheet.getBackgroundColor(0, true);
					tr_div.backgroundImageUrl= resolveUrl(ele.styleSheet.getBackgroundImage(""));
					ele.focusable=true;
				}
				
				Rect2 rect2=new Rect2();
				AlignedBlockView container=null;
				if(this.frozenRows<this.columnCount){
					container = cells[i][this.frozenRows];
				}
				if(container!=null){
					Point3 containerPos = container.getPosition();
					Point3 containerSize = container.getContainerSize();
					rect2.x =get_x-borderWidth - cellPadding;
					rect2.y = containerPos.y + tableRect.y;
					rect2.width = rect.width;
					rect2.height = containerSize.y;
				}
				if(tr_div.backgroundColor!=0){
					painter.drawRect(rect2, tr_div.backgroundColor, cornerRadius, 0, Paint.Style.FILL);
				}
				if (tr_div.backgroundImageUrl != null && tr_div.backgroundImageUrl.length() > 0) {
					Drawable centerDrawable1 = GaeaMain.screenHolder.getCustomImage2(tr_div.backgroundImageUrl, HtmlPage.getGlobalCounter());
					if (centerDrawable1 != null) {
						painter.drawDrawable(centerDrawable1, painter.getCanvas(), rect2, this);
					}
				}

				for (int i1 = 0; i1 < this.frozenRows && i1<columnCount; i1++) {
					get_x = layoutCell(this.cells[i][i1],get_x,i1,i,tableRect,painter,0,scrollY, context, holder);
				}
				tableRect2.x=get_x-(cellPadding + cellSpacing);
				tableRect2.width=tableRect.width - (tableRect2.x - tableRect.x);
				get_x = tableRect.x + borderWidth + cellPadding;
				get_y +=rowHeights[i] + cellPadding * 2 + cellSpacing;
			}
			tableRect2.width-=borderWidth;
		}

		// The body is clipped to what remains of tableRect2 inside the visible bounds.
		p = Rect2.intersection(tableRect2, bounds);
		if(this.frozenRows>0&&this.frozenColumns>0){
			p.x+=(borderWidth+cellPadding);
			p.y+=(borderWidth+cellPadding);
			p.width-=(borderWidth+cellPadding);
			p.height-=(borderWidth+cellPadding);
		}
		painter.clipTo(p, getDocument());

		// the scrolling cells
		{
			int get_x = p.x + borderWidth + cellPadding;
			int curY = p.y + borderWidth;
			int get_y = cellPadding + curY;
			for (int i = this.frozenColumns; i < rowCount; i++) {
				ViewElement ele = (ViewElement) children.get(i);
				if (ele == null || ele.styleSheet.getDisplay(-1) == 1)
					continue;
				BlockLayout tr_div=(BlockLayout)ele;
				if(!tr_div.focusable){//未绘制
					tr_div.backgroundColor=tr_div.styleSheet.getBackgroundColor(0, true);
					tr_div.backgroundImageUrl= resolveUrl(ele.styleSheet.getBackgroundImage(""));
					ele.focusable=true;
				}
				
				Rect2 rect2=new Rect2();
				AlignedBlockView container=null;
				if(this.frozenRows<this.columnCount){
					container = cells[i][this.frozenRows];
				}
				if(container!=null){
					Point3 containerPos = container.getPosition();
					Point3 containerSize = container.getContainerSize();
					rect2.x =get_x-borderWidth - cellPadding;
					rect2.y = containerPos.y + tableRect.y;
					rect2.width = rect.width;
					rect2.height = containerSize.y;
				}
				if(tr_div.backgroundColor!=0){
					painter.drawRect(rect2, tr_div.backgroundColor, cornerRadius, 0, Paint.Style.FILL);
				}
				if (tr_div.backgroundImageUrl != null && tr_div.backgroundImageUrl.length() > 0) {
					Drawable centerDrawable1 = GaeaMain.screenHolder.getCustomImage2(tr_div.backgroundImageUrl, HtmlPage.getGlobalCounter());
					if (centerDrawable1 != null) {
						painter.drawDrawable(centerDrawable1, painter.getCanvas(), rect2, this);
					}
				}

				// Body cells take both scroll offsets.
				for (int i1 = this.frozenRows; i1 < columnCount; i1++) {
					get_x = layoutCell(this.cells[i][i1],get_x,i1,i,tableRect,painter,scrollX,scrollY, context, holder);
				}
				get_x = p.x + borderWidth + cellPadding;
				get_y +=rowHeights[i] + cellPadding * 2 + cellSpacing;
			}
		}

		// Returns to the whole visible area, inset when both kinds of freezing apply, so the
		// scroll bars and border are not clipped to the body.
		if(this.frozenRows>0&&this.frozenColumns>0){
			bounds.x+=(borderWidth+cellPadding);
			bounds.y+=(borderWidth+cellPadding);
			bounds.width-=(borderWidth+cellPadding);
			bounds.height-=(borderWidth+cellPadding);
		}
		painter.clipTo(bounds, getDocument());

		// scroll indicators
		if(scrolling){
			// Bars are drawn only while the scrolling flag is on and content overflows that axis.
			if(showScrollbar
					&& viewportSize.x != 0
					&& viewportSize.y < contentSize2.y){
				// The bar length is viewport²/content, at least dp(10), and its offset scales the
				// scroll the same way. For example, viewport 500 over content 2000 gives a bar of
				// 125, and scrollY -400 moves it down 100.
				int height2 = viewportSize.y * viewportSize.y / contentSize2.y;
				if(height2<AppUtils.dp(10))
					height2=AppUtils.dp(10);
				int width2=AppUtils.dp(2);
				int curScroll = scrollY * viewportSize.y / contentSize2.y;
				Rect2 scrollRect = new Rect2(tableRect);
				scrollRect.x = tableRect.getRight()-AppUtils.dp(1)-width2;
				scrollRect.y = tableRect.y - curScroll;
				scrollRect.width = width2;
				scrollRect.height = height2;
				painter.drawRect(scrollRect, Colors.SCROLLBAR, 3, 0,
						Paint.Style.FILL);
			}

			if (showScrollbar
					&& viewportSize.y != 0
					&& viewportSize.x < contentSize2.x) {
				// The horizontal bar uses the same proportions along x.
				int width2 = viewportSize.x * viewportSize.x / contentSize2.x;
				if(width2<AppUtils.dp(10))
					width2=AppUtils.dp(10);
				int height2=AppUtils.dp(2);
				int curScroll = scrollX * viewportSize.x / contentSize2.x;
				Rect2 scrollRect = new Rect2(tableRect);
				scrollRect.x = tableRect.x - curScroll;
				scrollRect.y = tableRect.getBottom()-AppUtils.dp(1)-height2;
				scrollRect.width = width2;
				scrollRect.height = height2;
				painter.drawRect(scrollRect, Colors.SCROLLBAR, 3, 0,
						Paint.Style.FILL);
			}
		}
		
		// The outer border uses the untouched table rectangle.
		if (borderWidth != 0) {
			painter.drawRect(tableRect3, borderColor, borderWidth*2, -1.0, Paint.Style.STROKE);
		}

		painter.clipTo(oldClip, getDocument());

		if (clipped) {
			painter.getCanvas().restoreToCount(save_level);
		}
		
		// Keeps the drawn table rectangle in this view's bounds.
		this.bounds.copyFrom(tableRect);
		// While the table is scrolled vertically, every draw sends message 1030 with this view to
		// parentHandler.
		if(notifyOnScroll && scrollY!=0 && parentHandler != null){
			Message message=new Message();
			message.what=1030;
			message.obj=this;
			parentHandler.sendMessage(message);
		}
	} 

	/**
	 * Measuring is passed to each row view with the same available size.
	 */
	@Override
	public void onMeasure(Point3 avail, Context context) {
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			this.getChild(i).onMeasure(avail, context);
		}
	}

	/**
	 * Sets up style ownership and modes and applies the form-mode overrides. It then merges the
	 * element's attributes, builds the grid and resolves border and padding, and finally calls
	 * rebuildGrid.
	 */
	@Override
	public void attachToParent(ViewElement parent, Context context) {
		this.parentView = parent;
		styleSheet.setOwner(this);
		boolean isFormMode = isFormMode();
		styleSheet.setFormMode(isFormMode);
		styleSheet.setDisplayMode(getDisplayMode());
		HtmlPage page=getDocument();
		// Without a page, the node lookup uses an empty app id.
		String appId = page != null ? page.appId : "";
		int componentType = ViewManager.getInstance().getViewId(this);
		AttributeMap attrs2=getAttrs();
		String id = attrs2.getString(203,"");
		ViewNode attributeNode = ViewManager.getInstance().findNode(componentType, appId, id);
		// In form mode the view node's margin, align, width and height override the style, and
		// only non-empty values are applied.
		if(attributeNode != null && isFormMode()){
			String value = attributeNode.attributes.get("margin");
			if(value != null && value.length() > 0){
				styleSheet.put("margin", value); 
			}
			value = attributeNode.attributes.get("align");
			if(value != null && value.length() > 0){
				styleSheet.put("align", value); 
			}
			value = attributeNode.attributes.get("width");
			if(value != null && value.length() > 0){
				styleSheet.put("width", value); 
			}
			value = attributeNode.attributes.get("height");
			if(value != null && value.length() > 0){
				styleSheet.put("height", value); 
			}
			// Colour and font-size overrides apply only to component types 3, 15 and 14.
			if(componentType == 3 ||
					componentType == 15 || 
					componentType == 14){
				value = attributeNode.attributes.get("background-color");
				if(value != null && value.length() > 0){
					styleSheet.put("background-color", value); 
				}
				value = attributeNode.attributes.get("color");
				if(value != null && value.length() > 0){
					styleSheet.put("color", value); 
				}
				value = attributeNode.attributes.get("font-size");
				if(value != null && value.length() > 0){
					styleSheet.put("font-size", value); 
				}
			}
		}
		//css
		loadAttrs(elementSource);	
		// The element's own attributes are merged after the node overrides.
		styleSheet.putAll(attrs);

		buildGrid(context);

		// border width: table attribute, then style, then theme default
		this.borderWidth = attrs2.getInt(209, -1);
		if (this.borderWidth == -1){
			this.borderWidth = styleSheet.getBorderWidth(-1);
			if(this.borderWidth==-1)
				this.borderWidth=this.defaultBorderWidth;
		}
		else if(this.borderWidth!=1){
			this.borderWidth=AppUtils.dp(this.borderWidth);
		}
		// An attribute colour of 0 counts as unset, so the style and then the default are tried.
		this.borderColor=attrs2.getInt(240,0, true);
		if(this.borderColor==0){
			this.borderColor=styleSheet.getBorderColor(0, false);
			if(this.borderColor==0)
				this.borderColor=this.defaultBorderColor;
		}
		
		// Attribute 210 supplies the cell padding; a missing attribute falls back to the style
		// padding and then to the theme default.
		this.cellPadding = attrs2.getInt(210, -1);
		if(this.cellPadding == -1){
			this.cellPadding = styleSheet.getPadding(-1);
			if(this.cellPadding==-1){
				this.cellPadding=defaultCellSpacing;
			}
		}
		
		// Recounts the rows from the children and places the cells again.
		this.rebuildGrid();
	} 

	/**
	 * Handle messages are never consumed by the table.
	 */
	@Override
	public boolean onHandle(HandleMessage event) {
		return false;
	}

	/**
	 * Claims the event only while this table holds the touch and a move has been consumed.
	 */
	@Override
	public boolean onViewRect(ViewRectMessage event) {
		return this.focusFlag && touchConsumed;
	}

	@Override
	public boolean onShow(ShowEvent event) {
		return false;
	} // doesn't handle any key

	/**
	 * The table itself always reports as visible.
	 */
	@Override
	public boolean isVisible() {
		return true;
	}

	public void onFocusChanged(boolean isFocused) {
	}

	/**
	 * On completion it reports true while scrollX is nonzero. Otherwise it reports false once the
	 * right edge is shown; for example, viewport 300, content 500 and scrollX -200 give 500 >=
	 * 500, so false.
	 */
	@Override
	public boolean onSizeChanged(SizeMessage event) {
		if (event.done == true) {
			if (scrollX == 0)
				return false;
		} else if (viewportSize.x - scrollX >= contentSize2.x)
			return false;
		return true;
	}

	@Override
	public boolean onRange(RangeMessage event) {
		// Touches outside the view are ignored. event.from is x and event.to is y, but the y check
		// compares event.to against viewportSize.y while the x check also compares event.from against
		// viewportSize.x.
		if(getChildCount()==0 || focusFlag==false || event.from<0 ||event.to<0 || event.from>viewportSize.x || event.to>viewportSize.y){
			return false;
		}
		// The first move of a gesture records where and when dragging began.
		if( ! moved)
		{
			moved = true;
			
			dragStartPoint.x = event.from;
			dragStartPoint.y = event.to;
			lastDragPoint.x = event.from;
			lastDragPoint.y = event.to;
			dragStartTime = System.currentTimeMillis();
		}
		
		// Hit test: scroll and border are removed first, then each row claims its height plus two
		// paddings, with the spacing pixel counted toward the next row. With heights of 40,
		// padding 4 and spacing 1, y 60 falls in row 1 with 11 left over.
		int get_x = event.from - scrollX - borderWidth;
		int get_y = event.to - scrollY - borderWidth;
		int row = 0;
		for(;row<rowCount;row++)
		{
			if(get_y < rowHeights[row] + cellPadding * 2)
				break;
			get_y -= (rowHeights[row] + cellPadding * 2 + cellSpacing);
		}
		int column = 0;
		for(;column<columnCount;column++)
		{
			if(get_x < columnWidths[column] + cellPadding * 2)
				break;
			get_x -= (columnWidths[column] + cellPadding * 2 + cellSpacing);
		}
		
		// Points past the last row or column reach no cell.
		if(column<columnCount && row<rowCount)
		{
			AlignedBlockView numCell = cells[row][column];
			if(numCell!=null){
				Point3 containerPos = numCell.getPosition();
				RangeMessage offset = new RangeMessage();
				// The point is converted to the cell's own coordinates before the cell is offered
				// the move.
				offset.from = event.from - scrollX - containerPos.x;
				offset.to = event.to - scrollY - containerPos.y;
				if(numCell.onRange(offset)){
					if(numCell.isScrollingLocked())
						moveBlocked = true;
					moveBlocked = true;
				}
			}
		}
		
		// Once a cell has handled the move, the table does not scroll for the rest of this
		// gesture; onCanvas clears the flag.
		if(moveBlocked){
			touchConsumed = true;
			return true;
		}
			
		// The table scrolls only when content overflows the viewport on some axis.
		if ((viewportSize.x > 0 && viewportSize.y < contentSize2.y) || (viewportSize.y > 0 && viewportSize.x < contentSize2.x)) {
			if ( ! pressedFlag)
			{
				// A drag counts as pressed once it has moved more than 3 pixels vertically from
				// its start; onCanvasUpdate then uses the pressed path for flings.
				pressedFlag = Math.abs(lastDragPoint.y - dragStartPoint.y) > 3;
			}
			scrolling = true;
			
			// Deltas are measured from the last applied move, or from touch down for the first
			// move.
			int dy = event.to - lastMovePoint.y;
			int dx = event.from - lastMovePoint.x;
			
			// The first axis to move more than 5 pixels locks the gesture to it, with horizontal
			// checked first.
			if( ! scrollingHorizontally && ! scrollingVertically)
			{
				if(Math.abs(dx)> 5)
				{
					scrollingHorizontally=true;
					scrollingVertically=false;
				}
				else if(Math.abs(dy)>5)
				{
					scrollingVertically=true;
					scrollingHorizontally=false;
				}
			}
			
			// dispatch scroll if needed
			if( (viewportSize.y < contentSize2.y && scrollingVertically) || (viewportSize.x < contentSize2.x && scrollingHorizontally) )
			{
				// Only the dominant axis moves: dx 12 and dy 3 add 12 to scrollX. scrollX/scrollY
				// are left unclamped here; onDraw and touch up clamp them.
				if (viewportSize.y < contentSize2.y || (Math.abs(dx)!=0 && Math.abs(dy)/Math.abs(dx)<=5)){
					savedScrollX = scrollX;
					savedScrollY = scrollY;
					if(Math.abs(dy) > Math.abs(dx))
						scrollY += dy;
					else
						scrollX += dx;
					HtmlPage page=this.getDocument();
					// On pages with a custom rect, the vertical offset is also stored in
					// historyIndex.
					if(page.hasCustomRect){
						page.historyIndex=scrollY;
					}
					notifyPageChange();
					if(dy!=0 || dx!=0){
						lastScrollTime = System.currentTimeMillis();//表示最后滚动的时间
					}
					// When the drag changes direction, the drag start is reset to this point, so
					// the fling speed reflects only the latest direction.
					if(dragDelta==0)
					{
						dragDelta = dy;
					}
					else if( (dy>0 && dragDelta<0) || (dy<0 && dragDelta>0) )//两次方向不一样
					{
						dragDelta = dy;
						
						dragStartTime = System.currentTimeMillis();
						dragStartPoint.x = event.from;
						dragStartPoint.y = event.to;
					}
					lastDragPoint.x = event.from;
					lastDragPoint.y = event.to;
					lastMovePoint.x = event.from;
					lastMovePoint.y = event.to;
					//如果到底,不消耗距离
					if( Math.abs(dy) > 0 && Math.abs(scrollX - savedScrollX)==0 && Math.abs(scrollY - savedScrollY)==0 ){
						return false;
					}
					else if(scrollX>0 && Math.abs(dx) > 0 && viewportSize.x+Math.abs(scrollX)>=contentSize2.x){
						return false;
					}
					// A move the table applied is consumed, so the parent does not also scroll.
					touchConsumed = true;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Touch down resets all gesture state, records the start point and time, and passes the touch
	 * to the cell under it, returning that cell's answer.
	 */
	@Override
	public boolean onCanvas(CanvasMessage event) {
		this.scrollingHorizontally = false;
		this.scrollingVertically = false;
		this.touchConsumed = false;
		if(getChildCount()==0)
			return false;
		touchStart.dx = event.width; 
		touchStart.dy = event.height;
		lastMovePoint.x =event.width;
		lastMovePoint.y = event.height;
		moveBlocked = false;
				
		focusFlag = true;
		pressedFlag = false;
		moved = false;
		
		touchDownTime=System.currentTimeMillis();
		dragStartTime = 0;
		touchUpTime = 0;
		flingVelocity = 10;
		dragDelta = 0;
		dragActive = false;
		
		// Uses the same row and column walk as onRange, with the point at
		// event.width/event.height.
		int get_x = event.width - scrollX - borderWidth;
		int get_y = event.height - scrollY - borderWidth;

		int row = 0;
		for(;row<rowCount;row++)
		{
			if(get_y < rowHeights[row] + cellPadding * 2)
				break;
			get_y -= (rowHeights[row] + cellPadding * 2 + cellSpacing);
		}
		int column = 0;
		for(;column<columnCount;column++)
		{
			if(get_x < columnWidths[column] + cellPadding * 2)
				break;
			get_x -= (columnWidths[column] + cellPadding * 2 + cellSpacing);
		}
		if(column<columnCount && row<rowCount)
		{
			AlignedBlockView numCell = cells[row][column];
			if(numCell!=null){
				Point3 containerPos = numCell.getPosition();
				CanvasMessage offset = new CanvasMessage();
				offset.width = event.width - scrollX - containerPos.x;
				offset.height = event.height - scrollY - containerPos.y;
				offset.shape = event.shape;
				return numCell.onCanvas(offset);
			}
		}
		return false;
	}

	/**
	 * Touch up ends the gesture: it may start a fling, passes the release to the cell under it,
	 * clears the gesture flags and clamps the scroll. It returns whether the cell handled the
	 * release.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage event) {
		this.touchConsumed = false;
		this.scrollingHorizontally = false;
		this.scrollingVertically = false;
		
		if (getChildCount()==0)
			return false;
		scrolling = false;
		
		if(this.focusFlag){
			touchUpTime=System.currentTimeMillis();
			if(pressedFlag==false && moveBlocked==false){
				long f=touchUpTime-touchDownTime;
				// A quick flick without a pressed drag, more than 10 pixels vertically within 500
				// ms of touch down, still becomes a fling.
				if(Math.abs(event.y-touchStart.dy)>10 && f<500){
					dragActive=true;
				}
			}
			boolean p=false;
			
			int get_x = event.x - scrollX - borderWidth;
			int get_y = event.y - scrollY - borderWidth;
			int row = 0;
			for(;row<rowCount;row++)
			{
				if(get_y < rowHeights[row] + cellPadding * 2)
					break;
				get_y -= (rowHeights[row] + cellPadding * 2 + cellSpacing);
			}
			int column = 0;
			for(;column<columnCount;column++)
			{
				if(get_x < columnWidths[column] + cellPadding * 2)
					break;
				get_x -= (columnWidths[column] + cellPadding * 2 + cellSpacing);
			}
			if(column<columnCount && row<rowCount)
			{
				AlignedBlockView numCell = cells[row][column];
				if(numCell!=null){
					Point3 containerPos = numCell.getPosition();
					CanvasUpdateMessage offset = new CanvasUpdateMessage();
					offset.x = event.x - scrollX - containerPos.x;
					offset.y = event.y - scrollY - containerPos.y;
					offset.canvas = event.canvas;
					// A cell that handles the release and locks scrolling stops any fling from
					// starting.
					if(numCell.onCanvasUpdate(offset)){
						if(numCell.isScrollingLocked())
							moveBlocked=true;
						p=true;
					}
				}
			}
			if(moveBlocked==false){//没有拦截滚动
				
				// After a pressed drag, a fling needs a scroll within the last 100 ms, more than 3
				// pixels of drag and more than 10 ms since the drag start.
				if(pressedFlag){
					long f=touchUpTime-dragStartTime;
					int dy=lastDragPoint.y - dragStartPoint.y;
					if(touchUpTime-lastScrollTime<=100 && Math.abs(dy)>3 && f>10 ){
						// The speed is pixels per second since touch down, and flingVelocity is
						// that speed divided by 15. For example, 300 pixels over 600 ms is 500/s,
						// giving 33; below 100/s there is no fling.
						float a = (float)(dy * 1000.0 / (touchUpTime - touchDownTime));
						if(Math.abs(a)>=100){
							scrolling=true;
							flingVelocity = (int)(a / 15);
						}
					}
				}
				else if(dragActive){
					float a = (float)((event.y - touchStart.dy) * 1000.0 ) / (touchUpTime - touchDownTime);
					if(Math.abs(a)>=100){
						scrolling=true;
						flingVelocity = (int)(a / 15);
					}
				}
			}
			focusFlag = false;
			moveBlocked = false;
			pressedFlag=false;
			moved=false;
			dragActive=false;
			// On release the scroll is clamped into [viewportSize - contentSize, 0], or reset to 0
			// when the content fits, so no overscroll is left.
			if(viewportSize.x>0 && viewportSize.y<contentSize2.y){//内容滚动区域>父高度
				if(scrollY < viewportSize.y-contentSize2.y){
					scrollY = viewportSize.y-contentSize2.y;
				}else if(scrollY>0){
					scrollY = 0;
				}
			}else if(scrollY!=0 && viewportSize.y>=contentSize2.y){
				scrollY = 0;
			}
			if(viewportSize.y>0 && viewportSize.x<contentSize2.x){
				if(scrollX < viewportSize.x-contentSize2.x){
					scrollX = viewportSize.x-contentSize2.x;
				}else if(scrollX>0){
					scrollX = 0;
				}
			}else if(scrollX!=0 && viewportSize.x>=contentSize2.x){
				scrollX = 0;
			}
			// The page is told after the scroll has been clamped.
			notifyPageChange();
			return p;
		}
		return false;
	}

	@Override
	public void clearFocusFlags() {
		this.pressedFlag = false;
		this.focusFlag = false;
		moved = false;
	}

	/**
	 * simple insert row
	 * 
	 * @return
	 */
	public boolean insertRow(JSTableRowValue value, int position) {
		// Returns false when the generated row HTML has no root. Otherwise the new row is added to
		// the element source and the grid is rebuilt.
		boolean retstatus=false;
		HtmlPage page=this.getDocument();
		// The row element is created directly as a <tr> (tag 11) with no children; the parsed HTML
		// supplies only its attributes and cells.
		HtmlElement divElement=new HtmlElement(page.getPageSource(),this.elementSource,0,0);
		divElement.tagId=11; // <tr>
		divElement.children.clear();
		String trHtml = buildRowHtml(value);
		HtmlDocument hlcp=new HtmlDocument(this.getDocument());
		hlcp.parse(trHtml);
		
		HtmlElement row = hlcp.getRoot();
		if (row != null) {
			// The parsed row's attributes become the new row's attributes.
			divElement.attributes=row.getAttributes();
			int count=row.getChildCount();
			for(int i=0;i<count;i++){
				HtmlElement delement=row.getChild(i);
				delement.parent=divElement;
				// Each cell's inner text is set from the row value rather than taken from the
				// parsed markup.
				delement.innerText=getCellText(value, i);
				delement.pageSource = page.getPageSource();
				delement.pageSource=this.elementSource.pageSource;
				delement.bindDocument(this.getDocument());
				this.addHtmlElements(delement);
				divElement.children.add(delement);
			}
			
			// The row goes before the source of the row view at position; refreshLayout() then
			// rebuilds the views from the source.
			if(position >= 0 && position < this.children.size())
				elementSource.children.add(elementSource.children.indexOf(((ViewElement) children.get(position)).elementSource), divElement);
			else
				elementSource.children.add(divElement);
			// Views are rebuilt from the source, and the page's element list is refreshed
			// afterwards.
			refreshLayout();
			page.rebuildElementList();
			retstatus=true;
		}
		
		return retstatus;
	} 

	/**
	 * Builds the HTML of a table row from a script row value.
	 */
	public String buildRowHtml(JSTableRowValue value)
	{
		// Each cell becomes a <td> with its optional id, style and class, and the row gets the
		// same set of attributes from the row value.
		StringBuffer buf = new StringBuffer(500);
		buf.append("<tr");
		if(value.tableRow.id.length()>0)
			buf.append(" id=\"").append(value.tableRow.id).append("\" ");
		if(value.tableRow!=null && (value.tableRow.bgColor.length()>0 || value.tableRow.bgImage.length()>0 || value.tableRow.display.length()>0)){
			buf.append(" style=\"");
			if(value.tableRow.bgColor.length()>0)
				buf.append("background-color:").append(value.tableRow.bgColor);
			if(value.tableRow.bgImage.length()>0)
				buf.append(";background-image:").append(value.tableRow.bgImage);
			if(value.tableRow.display.length()>0)
				buf.append(";display:").append(value.tableRow.display);
			buf.append("\" ");
		}
		if(value.tableRow.className.length()>0)
			buf.append(" class=\"").append(value.tableRow.className).append("\" ");
		buf.append(">\r\n");
		for (int i=0; i<value.tableRow.cells.size(); i++)
		{
			TableCellValue cell = (TableCellValue) value.tableRow.cells.get(i);
			buf.append("<td");
			if(cell.id.length()>0)
				buf.append(" id=\"").append(cell.id).append("\" ");
			if(cell.bgColor.length()>0 || cell.bgImage.length()>0 || cell.width.length()>0 || cell.height.length()>0){
				buf.append(" style=\"");
				if(cell.bgColor.length()>0)
					buf.append("background-color:").append(cell.bgColor);
				if(cell.bgImage.length()>0)
					buf.append(";background-image:").append(cell.bgImage);
				if(cell.width.length()>0)
					buf.append(";width:").append(cell.width);
				if(cell.height.length()>0)
					buf.append(";height:").append(cell.height);
				buf.append("\" ");
			}
			if(cell.className.length()>0)
				buf.append(" class=\"").append(cell.className).append("\" ");
			buf.append(">");
			buf.append(cell.text);
			buf.append("</td>\r\n");
		}
		buf.append("</tr>");
		String tr = buf.toString();
		// Every style entry after background-color starts with ';', so a style without a colour
		// would begin with one; this removes it. For example, style=";display:none" becomes
		// style="display:none".
		tr=tr.replace("style=\";", "style=\"");
		return tr;
	}
	
	public String getCellText(JSTableRowValue row, int cellIndex)
	{
		// A null row or an index out of range gives an empty string.
		if(row!=null && cellIndex >= 0 && cellIndex < row.tableRow.cells.size()){
			TableCellValue cell = (TableCellValue) row.tableRow.cells.get(cellIndex);
			return cell.text;
		}
		return new String();
	}

	/**
	 * Out-of-range indexes return false and change nothing. Otherwise the row view is detached and
	 * removed, and the matching <tr> is removed from the source, counting only tag-11 children:
	 * with source children tr, other and tr, index 1 removes source entry 2.
	 */
	public boolean removeRow(int index)
	{
		boolean removed;
		if(index >= 0 && index < children.size()){
			ViewElement row = (ViewElement) children.get(index);
			if(row != null){
				row.onDetach();
				row.unregisterAll();
			}
			children.remove(index);
			int trIndex = -1;
			for (int i = 0, n = -1; i < elementSource.getChildCount(); i++) {
				if (elementSource.getChild(i).getTagId() == 11 && ++n == index) { // <tr>
					trIndex = i;
					break;
				}
			}
			if (trIndex >= 0)
				elementSource.children.remove(trIndex);
			refreshLayout();
			getDocument().rebuildElementList();
			removed = true;
		}else{
			removed = false;
		}
		return removed;
	}

	/**
	 * The tag name comes from groupKey.
	 */
	@Override
	public String getTagName()
	{
		return groupKey;
	}

	/**
	 * Create real table object representation, incl. table cells
	 */
	public void buildGrid(Context context)
	{
		// Rebuilds everything from the source: old rows go, a view is created for each <tr> child,
		// spans are resolved across rows, and then the grid is filled. rowCount grows only for
		// <tr> children, even when no view is created for one.
		clearRows();
		HtmlElement divElement=this.elementSource;
		int count=divElement.getChildCount();
		if(count>=0){
			for(int i=0;i<count;i++){
				HtmlElement delement=divElement.getChild(i);
				if(delement.getTagId()==11){ // <tr>
					delement.pageSource=this.elementSource.pageSource;
					delement.bindDocument(this.getDocument());
					this.addHtmlElements(delement);
					rowCount++;
					ViewElement e2 = ViewFactory.createView(delement);
					if (e2 != null) {
						if(this.elementKind!=-1)
							e2.setElementKind(this.elementKind);
						e2.attachToParent(this, context);
						this.insertChild(-1, e2);
					}
				}
			}
		}
		
		// The size and location lists are emptied here; onLayout fills them again, one entry per
		// visible row.
		childSizes = new ArrayList<>(rowCount);
		childLocations = new ArrayList<>(rowCount);
		// ok is the largest cell count of any row; adjustSpans uses it when it records each row's
		// column total in colign.
		int ok=0;
		for (int i = 0; i < getChildCount(); i++) {
			int cellCount = ((BlockLayout) getChild(i)).cellCount;
			if (ok < cellCount)
				ok = cellCount;
		} 
		int[] colign = new int[rowCount];
		for (int i = 0; i < children.size(); i++) {
			BlockLayout line = (BlockLayout) children.get(i);
			line.adjustSpans(colign, i, children.size(), ok);
			if (columnCount < colign[i])
				columnCount = colign[i];
		} 
		//只有一个可视tr,则该tr用1列表示
		{//only one tr
			// When exactly one row is visible, each cell of that row has its column span reset to
			// 1.
			int rows_visibility=0;
			for (int i = 0; i < children.size(); i++) {
				BlockLayout line = (BlockLayout) children.get(i);
				if(line!=null && line.styleSheet.getDisplay(-1)!=1){
					rows_visibility++;
				}
			}
			
			if(rows_visibility==1){
				for (int i = 0; i < children.size(); i++) {
					BlockLayout line = (BlockLayout) children.get(i);
					if(line!=null && line.styleSheet.getDisplay(-1)==0){
						for(int k=0;k<line.children.size();k++){
							AlignedBlockView td_div=(AlignedBlockView) line.children.get(k);
							td_div.setColumns(1);
						}
					}
				}
			}
		}
		int[] s = { rowCount, columnCount };
		cells = (AlignedBlockView[][]) Array.newInstance(AlignedBlockView.class, s);
		for (int i = 0; i < rowCount; i++) {
			cells[i] = new AlignedBlockView[columnCount];
		}
		// Slots start empty, and placeCells fills the ones each row covers.
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				cells[i][j] = null;
			}
		}
		for (int i = 0; i < children.size(); i++) {
			BlockLayout line = (BlockLayout) children.get(i);
			line.setColumnOffset(i);
			line.placeCells(cells, i, rowCount, columnCount);
		} 
	}

	/**
	 * Attach and detach go to every non-empty grid slot.
	 */
	@Override
	public void onAttach()
	{
		for(int i = 0; i < rowCount; i++)
		{
			for(int j = 0; j < columnCount; j++)
			{
				if(cells[i][j] != null)
				{
					cells[i][j].onAttach();	
				}
			}
		}
	}
	
	@Override
	public void onDetach()
	{
		for(int i = 0; i < rowCount; i++)
		{
			for(int j = 0; j < columnCount; j++)
			{
				if(cells[i][j] != null)
				{
					cells[i][j].onDetach();	
				}
			}
		}
	}

	/**
	 * Detaches the cells before dropping the rows and the grid.
	 */
	public void clearRows() {
		this.onDetach();
		this.children.clear();
		rowCount = 0;
		if (this.cells != null){
			for (int i = 0; i < rowCount; i++) {
				this.cells[i] = null;
			}
			this.cells = null;
		}
	}

	/**
	 * Clearing focusable makes the next draw read the table background again; the rows are rebuilt
	 * and the view is marked visible and focused.
	 */
	public void refreshLayout() {
		focusable=false;
		buildGrid(GaeaMain.getAppContext());
		ViewState state=new ViewState();
		state.visible=true;
		state.focused=true;
		this.handleViewState(state);
	}

	/**
	 * Releases every cell and drops the grid and size arrays. The preview owner is cleared only if
	 * it is still this view.
	 */
	@Override
	public void release() {
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				if(cells[i][j]!=null){
					cells[i][j].release();
					cells[i][j]=null;
				}
			}
			cells[i] = null;
		}
		cells = null;
		rowHeights = null;
		columnWidths = null;
		if(previewMode){
			if(FilePreviewHelper.getInstance().owner==this)
				FilePreviewHelper.getInstance().owner=null;
		}
		menuOffset=null;
	}

	/**
	 * Like the grid part of buildGrid, but reuses the existing row views; columnCount can only
	 * grow here.
	 */
	public void rebuildGrid(){
		this.rowCount = this.children.size();
		// rebuild lines
		int ok = 0;
		for (int i = 0; i < rowCount; i++) {
			BlockLayout line = (BlockLayout) children.get(i);
			line.columnOffset = i;
			int cellCount = line.cellCount;
			if (ok < cellCount)
				ok = cellCount;
		}
		int[] colign = new int[rowCount];
		for (int i = 0; i < children.size(); i++) {
			BlockLayout line = (BlockLayout) children.get(i);
			line.adjustSpans(colign, i, children.size(), ok);
			if (columnCount < colign[i])
				columnCount = colign[i];
		}
		int[] s = { rowCount, columnCount };
		cells = (AlignedBlockView[][]) Array.newInstance(AlignedBlockView.class,
				s);

		for (int i = 0; i < children.size(); i++) {
			BlockLayout line = (BlockLayout) children.get(i);
			line.placeCells(cells, i, rowCount, columnCount);
		}
	}

	/**
	 * Theme defaults come from the view node matching this view's type, app and id. Without a
	 * node, all three fields stay 0.
	 */
	public void loadDefaults()
	{
		HtmlPage page=getDocument();
		int componentType = ViewManager.getInstance().getViewId(this);
		String id = getAttrs().getString(203,"");
		ViewNode attributeNode = ViewManager.getInstance().findNode(componentType, page.appId, id);
		if(attributeNode!=null){
			// The default cell padding is stored in defaultCellSpacing; attachToParent uses
			// it as the fallback for cellPadding.
			this.defaultCellSpacing=attributeNode.attributes.getPadding(4);
			// The defaults are border width 1 and the theme's blue border colour.
			this.defaultBorderWidth=attributeNode.attributes.getBorderWidth(1);
			this.defaultBorderColor=attributeNode.attributes.getBorderColor(ThemeManager.colorBlue,false);
		}
	}
}
