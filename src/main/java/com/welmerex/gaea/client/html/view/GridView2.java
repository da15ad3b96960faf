/*
 * Shows a list of cells as a grid with a set number of columns, each cell with an optional image,
 * a text line and a tip badge, and turns touches into a pressed cell, a selected cell and a link
 * to open. The constructor reads the themed ViewNode style, then the element's own attributes,
 * then builds one ViewState per child element and gives each its row and column. onLayout resolves
 * spacing and size limits from the style sheet and calls layoutCells to fill each cell's bounds,
 * margin (image box) and padding (text box) relative to the grid's top left; onDraw reads the
 * style sheet once, guarded by loadedFlag, then paints background, cells and badges. A touch runs
 * through onCanvas (press), onCanvasUpdate (select and remember a link) and onClickReleased (open
 * it). setCellsHtml, insertCells and buildCellsHtml convert between the cell list and cell markup,
 * and release drops every held resource.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ImageUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.util.ArrayList;
import java.util.Iterator;

public class GridView2 extends ViewElement {
	public IconState selectedIconAlt;
	public IconState cellOverlayAlt;
	public IconState cellIconAlt;
	public IconState pressedIcon;
	public CalloutStyle layoutHelper;
	public IconState pressedIconAlt;
	/**
	 * Theme color ids read by applyStyle2; onDraw passes them to the style sheet as fallbacks to
	 * get textColor, hoverTextColor and selectedTextColor.
	 */
	public int textColorId;
	public int hoverTextColorId;
	public int selectedTextColorId;
	/**
	 * Spacing from the themed node, used by onLayout when the style sheet reports -1 for spacing.
	 */
	public int defaultSpacingH;
	public int spacingH;
	public int spacingV;
	/**
	 * Maximum cell width in pixels, or -1 for none; layoutCells may lower it to width /
	 * columnCount and then derives spacingH from it.
	 */
	public int maxCellWidth;
	public IconState bgImage;
	// layout modes: 0 = text, 1 = image, 2 = mixed
	public int layoutMode;
	public int normalBgColor;
	public int hoverBgColor;
	public int selectedBgColor;
	public IconState hoverIconAlt;
	/**
	 * Image size limits in pixels; -1 makes the image fill the cell's padded width, with its
	 * height equal to that width.
	 */
	public int maxImageWidth;
	public int maxImageHeight;
	public int textColor;
	public int hoverTextColor;
	public int selectedTextColor;
	public int backgroundColor;
	public int backgroundStyleId;
	public int columnCount;
	/**
	 * Fixed cell height in pixels, or -1 to derive the height from text size and image height.
	 */
	public int fixedCellSize;
	/**
	 * Background color ids from the themed node; the pressed and selected ids default to the
	 * normal id.
	 */
	public int normalStyleId;
	public int hoverStyleId;
	public int selectedStyleId;
	public int defaultSpacingV;
	/**
	 * Each state icon has an Alt partner whose path supplies the drawable only when the main
	 * icon's path is empty after loading.
	 */
	public IconState normalIcon;
	public IconState normalIconAlt;
	public IconState hoverIcon;
	/**
	 * Opacity from the themed node, passed as the fallback when onDraw reads bgOpacity from the
	 * style sheet.
	 */
	public double opacityScale;
	/**
	 * One ViewState per cell in display order; the index in this list is the cell index used by
	 * pressedIndex, selectedIndex and updateCellPositions.
	 */
	public ArrayList cells;
	private int defaultFontIndex;
	public IconState selectedIcon;
	public IconState cellOverlay;
	public IconState cellIcon;
	public IconState bgImageAlt;
	/**
	 * Corner radius from the cell-background-radius style with a trailing dp removed; onDraw
	 * converts it to cellRadiusPx.
	 */
	public int cellRadius;
	public TextSize textSizeCfg;
	/** Set once the first draw has read the style. */
	public boolean loadedFlag;
	/** The cells markup last given to setCellsHtml. */
	public String cellsHtml;

	/**
	 * Mode and column count from the themed node, used by readAttributes when the element gives
	 * none; both stay 0 when no node is found.
	 */
	public int layoutModeDefault;
	public int columnCountDefault;
	/**
	 * Link of the cell hit in onCanvasUpdate, opened by onClickReleased; onCanvas clears it so
	 * each touch starts with none.
	 */
	HtmlAction pendingLink = null;

	
	/**
	 * Order matters: applyStyle2 must run before readAttributes, which falls back to the defaults
	 * it sets, and loadCells before updateCellPositions, which numbers the cells it builds. Cell
	 * geometry is not computed here; layoutCells needs textSizeCfg from attachToParent and runs
	 * from onLayout or the first draw.
	 */
	public GridView2(HtmlElement outerBox) {
		super(outerBox);
		defaultSpacingH = -1;
		defaultSpacingV = -1;
		spacingH = -1;
		spacingV = -1;
		maxCellWidth = -1;
		fixedCellSize = -1;
		maxImageWidth = -1;
		maxImageHeight = -1;
		layoutMode = 2;
		columnCount = 4;
		spacingH = 0;
		spacingV = 0;
		cellRadiusPx = 0;
		pressedIndex = -1;
		selectedIndex = -1;
		bgOpacity = 0.7;
		cells = new ArrayList();
		layoutHelper = new CalloutStyle();

		applyStyle2();
		readAttributes();
		loadCells();
		updateCellPositions();
	}
	
	/**
	 * Reads the group key, column count and layout mode from the element. An empty or unparsable
	 * column count takes columnCountDefault; with no themed node that default is 0, which the
	 * range check turns into 4, just as it does with 12. The mode accepts img, text or mix in any
	 * case; anything else takes layoutModeDefault.
	 */
	private void readAttributes()
	{
		loadAttributes();
		
		AttributeMap attrs = getAttrs();
		
		groupKey = attrs.getString(228, "");
		
		// column count
		String columnCountStr = attrs.getString(662, "");
		if (columnCountStr != null && columnCountStr.length() > 0) {
			columnCount = AppUtils.parseInt(columnCountStr, columnCountDefault);
		} else {
			columnCount = columnCountDefault;
		}
		
		// Keeps columnCount within 1 to 10, since layoutCells and updateCellPositions divide by
		// it.
		if (columnCount < 1 || columnCount > 10) {
			columnCount = 4;
		}
		
		String modeStr = attrs.getString(663, "");
		if (modeStr.equalsIgnoreCase("img")) {
            layoutMode = 1;
        } else if (modeStr.equalsIgnoreCase("text")) {
        	layoutMode = 0;
        } else if (modeStr.equalsIgnoreCase("mix")) {
        	layoutMode = 2;
        }  else {
             layoutMode = layoutModeDefault;
        }
		
	}
	
	/**
	 * Looks up the themed ViewNode for this view by view id, app id and name attribute and copies
	 * its colors, icons, corner radius, opacity, layout mode, column count and spacing into
	 * fields. With no node only the three text color ids get theme defaults; every other field
	 * keeps its initial value.
	 */
	private void applyStyle2() {
		HtmlPage page = getDocument();
		ViewManager viewManager = ViewManager.getInstance();
		int nodeId = viewManager.getViewId(this);

		
		AttributeMap attrs = getAttrs();
		SystemImageCache ic = GaeaMain.screenHolder;
		String name = attrs.getString(203, "");
		ViewNode node = viewManager.findNode(nodeId, page.appId, name);
		textColorId = ThemeManager.colorDarkGray;
		hoverTextColorId = ThemeManager.colorOrange;
		selectedTextColorId = ThemeManager.colorOrange;
		if (node != null){
			backgroundStyleId = node.attributes.getBackgroundColor(0, true);

			String stringValue = node.attributes.getBackgroundImage("");
			if (bgImage == null) {
				bgImage = new IconState();
			}
			if (bgImageAlt == null) {
				bgImageAlt = new IconState();
			}
			// Each icon follows one pattern: loadIcon fills the state's path from the name, and
			// the drawable comes from the image cache for that path, or for the Alt state's path
			// when the first is empty.
			AppUtils.loadIcon(stringValue, bgImage, this, null);
			if (bgImage.path != null && bgImage.path.length() > 0) {
				bgImage.drawable = ic.getCustomImage2(bgImage.path, HtmlPage.getGlobalCounter());
			} else if (bgImageAlt.path != null && bgImageAlt.path.length() > 0) {
				bgImage.drawable = ic.getCustomImage2(bgImageAlt.path, HtmlPage.getGlobalCounter());
			}
			
			textColorId = node.attributes.getTextColor(ThemeManager.colorDarkGray, true);
			hoverTextColorId = node.attributes.getPressedTextColor(ThemeManager.colorOrange);
			selectedTextColorId = node.attributes.getSelectedTextColor(ThemeManager.colorOrange);
			normalStyleId = node.attributes.getNormalBgColor(0);
			hoverStyleId  = node.attributes.getPressedBgColor(normalStyleId);
			selectedStyleId  = node.attributes.getSelectedBgColor(normalStyleId);

			String normalIconName = node.attributes.getIconImage();
			if (normalIcon == null) {
				normalIcon = new IconState();
		    }
			if (normalIconAlt == null) {
				normalIconAlt = new IconState();
			}
			AppUtils.loadIcon(normalIconName, normalIcon, this, null);
			if (normalIcon.path != null && normalIcon.path.length() > 0) {
				normalIcon.drawable = ic.getCustomImage2(normalIcon.path, HtmlPage.getGlobalCounter());
			} else if (normalIconAlt.path != null && normalIconAlt.path.length() > 0) {
				bgImage.drawable = ic.getCustomImage2(normalIconAlt.path, HtmlPage.getGlobalCounter());
			}
			
			String hoverIconName = node.attributes.getHoverIconName();
			if (hoverIcon == null) {
				hoverIcon = new IconState();
		    }
			if (hoverIconAlt == null) {
				hoverIconAlt = new IconState();
			}
			AppUtils.loadIcon(hoverIconName, hoverIcon, this, null);
			 if (hoverIcon.path != null && hoverIcon.path.length() > 0) {
				 hoverIcon.drawable = ic.getCustomImage2(hoverIcon.path, HtmlPage.getGlobalCounter());
			 } else if (hoverIconAlt.path != null && hoverIconAlt.path.length() > 0) {
				 hoverIcon.drawable = ic.getCustomImage2(hoverIconAlt.path, HtmlPage.getGlobalCounter());
			 }
			 
			 String selectedIconName = node.attributes.getSelectedIconName();
			 if (selectedIcon == null) {
				 selectedIcon = new IconState();
			    }
				if (selectedIconAlt == null) {
					selectedIconAlt = new IconState();
				}
				AppUtils.loadIcon(selectedIconName, selectedIcon, this, null);
				 if (selectedIcon.path != null && selectedIcon.path.length() > 0) {
					 selectedIcon.drawable = ic.getCustomImage2(selectedIcon.path, HtmlPage.getGlobalCounter());
				 } else if (selectedIconAlt.path != null && selectedIconAlt.path.length() > 0) {
					 selectedIcon.drawable = ic.getCustomImage2(selectedIconAlt.path, HtmlPage.getGlobalCounter());
				 }
				 
			 String overlayName = node.attributes.getOverlayImage();
			 if (cellOverlay == null) {
				 cellOverlay = new IconState();
			    }
			 if (cellOverlayAlt == null) {
				 cellOverlayAlt = new IconState();
					}
					AppUtils.loadIcon(overlayName, cellOverlay, this, null);
					 if (cellOverlay.path != null && cellOverlay.path.length() > 0) {
						 cellOverlay.drawable = ic.getCustomImage2(cellOverlay.path, HtmlPage.getGlobalCounter());
					 } else if (cellOverlayAlt.path != null && cellOverlayAlt.path.length() > 0) {
						 cellOverlay.drawable = ic.getCustomImage2(cellOverlayAlt.path, HtmlPage.getGlobalCounter());
					 }
					 
			 String cellIconName = node.attributes.getOverlayClickImage();
			 if (cellIcon == null) {
				 cellIcon = new IconState();
			    }
			 if (cellIconAlt == null) {
				 cellIconAlt = new IconState();
					}
					AppUtils.loadIcon(cellIconName, cellIcon, this, null);
					 if (cellIcon.path != null && cellIcon.path.length() > 0) {
						 cellIcon.drawable = ic.getCustomImage2(cellIcon.path, HtmlPage.getGlobalCounter());
					 } else if (cellIconAlt.path != null && cellIconAlt.path.length() > 0) {
						 cellIcon.drawable = ic.getCustomImage2(cellIconAlt.path, HtmlPage.getGlobalCounter());
					 }
				
			 String pressedIconlName = node.attributes.getPressedIconName();
			 if (pressedIcon == null) {
				 pressedIcon = new IconState();
			    }
			 if (pressedIconAlt == null) {
				 pressedIconAlt = new IconState();
					}
					AppUtils.loadIcon(pressedIconlName, pressedIcon, this, null);
					 if (pressedIcon.path != null && pressedIcon.path.length() > 0) {
						 pressedIcon.drawable = ic.getCustomImage2(pressedIcon.path, HtmlPage.getGlobalCounter());
					 } else if (pressedIconAlt.path != null && pressedIconAlt.path.length() > 0) {
						 pressedIcon.drawable = ic.getCustomImage2(pressedIconAlt.path, HtmlPage.getGlobalCounter());
					 }
				
					 
					// A value such as 8dp becomes 8; a missing value leaves the radius at 0, which
					// is also passed to parseInt as its fallback.
					String str2 = (String) node.attributes.attrs.get("cell-background-radius");
					cellRadius = 0;
					
					if (str2 != null && str2.length() > 0)
					{
						if (str2.endsWith("dp"))
						{
							str2 = str2.substring(0, str2.length() - 2);
						}
						
						cellRadius = AppUtils.parseInt(str2, 0);
					}
				 
				 opacityScale =  node.attributes.getOpacityValue(1.0);
				 
					// An empty or unknown mode name leaves the default at 2, the mixed layout.
					String modeStr =  node.attributes.getLayoutModeName();
					layoutModeDefault = 2;
					if (modeStr != null && modeStr.length() > 0) {
						if (modeStr.equalsIgnoreCase("mix")) {
							layoutModeDefault = 2;
						} else if (modeStr.equalsIgnoreCase("text")) {
							layoutModeDefault = 0;
						} else if (modeStr.equalsIgnoreCase("img")) {
							layoutModeDefault = 1;
						}  else {
							layoutModeDefault = 2;
						}
					}
					
					// columnCountDefault is not range checked here; readAttributes does that after
					// choosing between it and the element's value.
					String columnCountName = node.attributes.getColumnCountName();
					columnCountDefault = 4;
					if (columnCountName != null && columnCountName.length() > 0) {
						columnCountDefault = AppUtils.parseInt(columnCountName, 4);
					}
					
					defaultSpacingH = node.attributes.getSpacingH(0.0);
					defaultSpacingV = node.attributes.getSpacingV(0.0);

		}
	}
	
	/**
	 * Mode 0 returns leftOffset, set by onLayout to the default width, and mode 1 returns
	 * fixedHeight, the total grid height computed by onLayout; other modes return 0.
	 */
	@Override
	public int resolveIntValue(int sizeMode, Context context) {
		int size = 0;

		switch (sizeMode) {
		case 0:
			size = leftOffset;
			break;
		case 1:
			size = fixedHeight;
			break;
		default:
			size = 0;
			break;
		}

		return size;
	}

	/**
	 * Fills each cell's bounds, margin (image box) and padding (text box) in pixels relative to
	 * the grid origin, row by row. Needs columnCount of at least 1, and modes 0 and 2 read
	 * textSizeCfg, set in attachToParent. A layoutMode other than 0, 1 or 2 leaves the cells
	 * unchanged.
	 */
	public void layoutCells(int width) {
		if (cells.size() <= 0)
			return;

		// With a maximum cell width, each cell is capped at an equal share and the leftover goes
		// into spacing: width 400, 4 columns and maxCellWidth 80 give mw 100 and spacingH (400 -
		// 320) / 3 = 26.
		if (maxCellWidth > 0) {
			int mw = width / columnCount;

			if (maxCellWidth > mw)
				maxCellWidth = mw;

			if (columnCount > 1) {
				spacingH = (width - columnCount * maxCellWidth) / (columnCount - 1);
			}
		}

		if (layoutMode == 2) {
			// The last column takes the rounding remainder: width 400, 4 columns and spacingH 10
			// give (400 - 30) / 4 = 92 for each cell and 400 - 276 - 30 = 94 for the last one.
			int cellWidthDef = (width - spacingH * (columnCount - 1)) / columnCount;
			int cellWidthDef_End = width - cellWidthDef * (columnCount - 1) - spacingH *(columnCount - 1);
			// left and right are both dp(4), so a cell loses left * 2 + right * 2 to padding, 16
			// px if dp(4) is 4 px.
			int left = AppUtils.dp(4);
			int right = AppUtils.dp(4);

			int im_width = 0;
			if (maxImageWidth > 0) { // image width defined
				im_width = maxImageWidth;
				if (im_width > cellWidthDef - left * 2 - right * 2) // can't fit in to padding
					im_width = cellWidthDef - left * 2 - right * 2;
			} else {
				im_width = cellWidthDef - left * 2 - right * 2;
			}
			int im_height = 0;
			if (maxImageHeight > 0) { // image height defined
				im_height = maxImageHeight;
				if (fixedCellSize > 0) {
					// A fixed cell height also caps the image height so image, text row and
					// padding fit: 112 - 20 - 16 = 76 with text size 20 and dp(4) of 4 px.
					int maxHeight = fixedCellSize - textSizeCfg.textSize - left * 2 - right * 2;
					if (im_height > maxHeight)
						im_height = maxHeight;
				}
			} else {
				// height = width
				im_height = cellWidthDef - left * 2 - right * 2;
			}
			int cellHeight = 0;
			// Without a fixed size the height is padding plus text plus image: 16 + 20 + 76 = 112
			// for a 92 px cell, 20 px text and dp(4) of 4 px.
			if (fixedCellSize > 0) {
				cellHeight = fixedCellSize;
			} else {
				// calc by cell
				cellHeight = left * 2 + right * 2 + textSizeCfg.textSize
						+ im_height;
			}

			int acc_x = 0;
			int acc_y = 0;
			for (int i = 0; i < cells.size(); i++) {
				ViewState cell = (ViewState) cells.get(i);
				cell.bounds.width = cellWidthDef;
				if ((i + 1) % columnCount == 0)
					cell.bounds.width = cellWidthDef_End;
				cell.bounds.height = cellHeight;
				cell.bounds.x = acc_x;
				cell.bounds.y = acc_y;

				// image
				cell.margin.width = im_width;
				cell.margin.height = im_height;
				int free_width = cell.bounds.width - left * 2 - right * 2;
				int free_height = cell.bounds.height - left * 2 - right * 2
						- textSizeCfg.textSize;
				// The image box is centered in the padded area: for a 92 px cell with dp(4) of 4
				// px, free_width is 76, so a 40 px image starts 8 + (76 - 40) / 2 = 26 px from the
				// cell's left edge.
				cell.margin.x = cell.bounds.x + left + right
						+ (free_width - im_width) / 2;
				cell.margin.y = cell.bounds.y + left + right
						+ (free_height - im_height) / 2;

				// text
				cell.padding.width = cellWidthDef - left * 2;
				cell.padding.height = textSizeCfg.textSize;
				cell.padding.x = cell.bounds.x + left;
				cell.padding.y = cell.bounds.y + cell.bounds.height
						- cell.padding.height - left;

				// Cells advance by the regular width plus spacing; after each full row x resets
				// and y moves down one cell height plus spacingV.
				acc_x += cellWidthDef + spacingH;
				if ((i + 1) % columnCount == 0) {
					acc_x = 0;
					acc_y += cellHeight + spacingV;
				}
			}
		} else if (layoutMode == 1) {
			// Image-only mode uses the same column widths and image sizing as the mixed mode but
			// has no text row, so the image is centered in the whole padded cell and padding is
			// zeroed.
			int cellWidthDef = (width - spacingH * (columnCount - 1)) / columnCount;
			int cellWidthDef_End = width - cellWidthDef * (columnCount - 1) - spacingH *(columnCount - 1);

			int left = AppUtils.dp(4);
			int right = AppUtils.dp(4);

			int im_width = 0;
			if (maxImageWidth > 0) { // image width defined
				im_width = maxImageWidth;
				if (im_width > cellWidthDef - left * 2 - right * 2) // can't fit in to padding
					im_width = cellWidthDef - left * 2 - right * 2;
			} else {
				im_width = cellWidthDef - left * 2 - right * 2;
			}
			int im_height = 0;
			if (maxImageHeight > 0) { // image height defined
				im_height = maxImageHeight;
				if (fixedCellSize > 0) {
					int maxHeight = fixedCellSize  - left * 2 - right * 2;
					if (im_height > maxHeight)
						im_height = maxHeight;
				}
			} else {
				// height = width
				im_height = cellWidthDef - left * 2 - right * 2;
			}
			int cellHeight = 0;
			if (fixedCellSize > 0) {
				cellHeight = fixedCellSize;
			} else {
				// calc by cell
				cellHeight = left * 2 + right * 2 + im_height;
			}

			int acc_x = 0;
			int acc_y = 0;
			for (int i = 0; i < cells.size(); i++) {
				ViewState cell = (ViewState) cells.get(i);
				cell.bounds.width = cellWidthDef;
				if ((i + 1) % columnCount == 0)
					cell.bounds.width = cellWidthDef_End;
				cell.bounds.height = cellHeight;
				cell.bounds.x = acc_x;
				cell.bounds.y = acc_y;

				// image
				cell.margin.width = im_width;
				cell.margin.height = im_height;
				int free_width = cell.bounds.width - left * 2 - right * 2;
				int free_height = cell.bounds.height - left * 2 - right * 2;
				cell.margin.x = cell.bounds.x + left + right
						+ (free_width - im_width) / 2;
				cell.margin.y = cell.bounds.y + left + right
						+ (free_height - im_height) / 2;

				// no text in image mode
				cell.padding.width = 0;
				cell.padding.height = 0;
				cell.padding.x = 0;
				cell.padding.y = 0;

				acc_x += cellWidthDef + spacingH;
				if ((i + 1) % columnCount == 0) {
					acc_x = 0;
					acc_y += cellHeight + spacingV;
				}
			}
		} else if (layoutMode == 0) {
			int left = AppUtils.dp(4);
			int cellWidthDef = (width - spacingH * (columnCount - 1)) / columnCount;
			int cellWidthDef_End = width - cellWidthDef * (columnCount - 1) - spacingH *(columnCount - 1);
			// Text-only cells are one text line plus dp(4) above and below, unless fixedCellSize
			// overrides the height.
			int cellHeight = textSizeCfg.textSize + left * 2;
			if (fixedCellSize > 0) {
				cellHeight = fixedCellSize;
			}

			int acc_x = 0;
			int acc_y = 0;
			for (int i = 0; i < cells.size(); i++) {
				ViewState cell =  (ViewState) cells.get(i);
				// The two branches differ only in centering the text vertically for a fixed cell
				// height; the image box is zeroed in both.
				if (fixedCellSize <= 0) {
					cell.bounds.width = cellWidthDef;
					if ((i + 1) % columnCount == 0)
						cell.bounds.width = cellWidthDef_End;
					cell.bounds.height = cellHeight;
					cell.bounds.x = acc_x;
					cell.bounds.y = acc_y;

					// image
					cell.margin.x = 0;
					cell.margin.y = 0;
					cell.margin.width = 0;
					cell.margin.height = 0;

					// text
					cell.padding.width = cellWidthDef - left * 2;
					cell.padding.height = textSizeCfg.textSize;
					cell.padding.x = cell.bounds.x + left;
					cell.padding.y = cell.bounds.y + left;

					acc_x += cellWidthDef + spacingH;
					if ((i + 1) % columnCount == 0) {
						acc_x = 0;
						acc_y += cellHeight + spacingV;
					}
				} else {

					cell.bounds.width = cellWidthDef;
					if ((i + 1) % columnCount == 0)
						cell.bounds.width = cellWidthDef_End;
					cell.bounds.height = cellHeight;
					cell.bounds.x = acc_x;
					cell.bounds.y = acc_y;

					// image
					cell.margin.x = 0;
					cell.margin.y = 0;
					cell.margin.width = 0;
					cell.margin.height = 0;

					// text
					cell.padding.width = cellWidthDef - left * 2;
					cell.padding.height = textSizeCfg.textSize;
					cell.padding.x = cell.bounds.x + left;
					cell.padding.y = cell.bounds.y + left;

					// center the text vertically in the fixed cell height
					int space = (fixedCellSize - left * 2 - textSizeCfg.textSize) / 2;
					if (space <= 0)
						space = 0;
					cell.padding.y += space;

					acc_x += cellWidthDef + spacingH;
					if ((i + 1) % columnCount == 0) {
						acc_x = 0;
						acc_y += cellHeight + spacingV;
					}
				}
			}
		}
	}

	/**
	 * Resolves spacing, cell and image size limits from the style sheet, lays out the cells and
	 * stores the grid's total height in fixedHeight. flag, when not -1, replaces width for
	 * layoutCells and the spacing and cell width lookups; the image width limit still uses width.
	 */
	@Override
	public void onLayout(int width, int height, int flag, int hint, Context ctx) {
		int w = flag;
		if (w == -1)
			w = width;

		spacingH = styleSheet.getSpacingH((double) w);
		// The style sheet reports -1 when no spacing is set; the themed default then applies, and
		// a default still at -1 is clamped to 0 below.
		if (spacingH == -1) {
			// use default
			spacingH = defaultSpacingH;
		}

		spacingV = styleSheet.getSpacingV(0.0);
		if (spacingV == -1) {
			spacingV = defaultSpacingV;
		}
		
		maxCellWidth = styleSheet.getMaxCellWidth(w);
		// Zero or negative limits become -1, the value layoutCells treats as no limit.
		if (maxCellWidth <= 0) {
			maxCellWidth = -1;
		}

		Point3 minimumSize = new Point3();
		Point3 preferSize = new Point3();
		computeBounds(minimumSize, preferSize);
		fixedCellSize = styleSheet.getFixedCellSize(preferSize.y);
		if (fixedCellSize <= 0) {
			fixedCellSize = -1;
		}
		maxImageWidth = styleSheet.getMaxImageWidth(-1, width);
		maxImageHeight = styleSheet.getMaxImageHeight(-1, preferSize.y);
		if (maxImageWidth <= 0)
			maxImageWidth = -1;
		if (maxImageHeight <= 0)
			maxImageHeight = -1;

		if (spacingH <= 0)
			spacingH = 0;
		if (spacingV <= 0)
			spacingV = 0;

		leftOffset = AppUtils.getDefaultWidth();

		if (cells.size() > 0) {
			layoutCells(w);

			// Rows come from the last cell's row index, which updateCellPositions stores in width:
			// 10 cells in 4 columns put the last one in row 9 / 4 = 2, giving 3 rows and a height
			// of 3 * cellHeight + 2 * spacingV. This relies on updateCellPositions having run
			// after the last change to cells or columnCount.
			ViewState last = (ViewState) cells.get(cells.size() - 1);
			int rows = last.width + 1;
			fixedHeight = last.bounds.height * (rows) + (rows - 1) * spacingV;
		} else
			fixedHeight = 0;
	}

	
	/**
	 * cellRadiusPx is the corner radius for cell backgrounds and rounded icons, set on the first
	 * draw; bgOpacity starts at 0.7 and is replaced then from the style sheet.
	 */
	public int cellRadiusPx;
	public int pressedIndex;
	public int selectedIndex;
	public double bgOpacity;

	/**
	 * Fills rect in bcolor with rounded corners. An opacity of 1 or more draws opaque and one
	 * between 0 and 1 draws translucent; a color of 0 or an opacity of 0 or less draws nothing.
	 */
	public void drawCellBackground(Painter painter, int bcolor, Rect2 rect) {
		if (bcolor != 0) {
			if (bgOpacity >= 1.0) {
				painter.drawRect(rect, bcolor, cellRadiusPx, defaultFontSize,
						Paint.Style.FILL);
			} else if (bgOpacity > 0.0) {
				painter.drawRect(rect, bcolor, cellRadiusPx, defaultFontSize,
						bgOpacity, Paint.Style.FILL);
			}
		}
	}

	// Draws the tip badge at the top right of each cell's image that shows one.
	public void drawCellBorders(Painter painter, Rect2 xy) {
		for (int i = 0; i < cells.size(); i++) {
			ViewState cell = (ViewState) cells
					.get(i);

			if (cell.visible && (layoutMode == 2 || layoutMode == 1)) {

				// The badge size comes from the cell's tip style, measured with the shared
				// layoutHelper style.
				Point3 needSize = cell.style.measure(layoutHelper);

				Rect2 xy2 = new Rect2(0, 0, needSize.x, needSize.y);
				// The badge's right edge sits dp(6) right of the image box and its top dp(4) above
				// it, offset by the grid origin; the top is clamped so the badge never starts
				// above the grid.
				xy2.x = cell.margin.x + cell.margin.width
						+ AppUtils.dp(4)
						+ AppUtils.dp(2) - xy2.width;
				xy2.x = xy2.x + xy.x;
				xy2.y = cell.margin.y - AppUtils.dp(4);
				xy2.y = xy2.y + xy.y;
				if (xy2.y < xy.y)
					xy2.y = xy.y;

				cell.style.draw(painter, xy2, cell.style, layoutHelper);
			}
		}
	}

	/**
	 * The first call reads colors, icons, radius and opacity from the style sheet and lays out the
	 * cells for rect.width; later calls only paint. Cells are painted in list order, each only
	 * when it overlaps rect, and badges are drawn last so they sit above every cell.
	 */
	@Override
	public void onDraw(Painter painter, Rect2 rect, Context ctx, SettingsHolder state) {
		if (!loadedFlag) {
			menuOffset.copyFrom(rect);
			SystemImageCache ic = GaeaMain.screenHolder;

			backgroundColor = styleSheet.getBackgroundColor(
					backgroundStyleId, true);

			cellRadiusPx = styleSheet.getCellRadiusPx(cellRadius);

			String imgName = styleSheet.getBackgroundImage("");
			if (bgImage == null) {
				bgImage = new IconState();
			}
			if (bgImageAlt == null) {
				bgImageAlt = new IconState();
			}
			AppUtils.loadIcon(imgName, bgImage, this, null);
			if (bgImage.path != null && bgImage.path.length() > 0) {
				bgImage.drawable = ic.getCustomImage2(bgImage.path,
						HtmlPage.getGlobalCounter());
			} else if (bgImageAlt.path != null
					&& bgImageAlt.path.length() > 0) {
				bgImage.drawable = ic.getCustomImage2(bgImageAlt.path,
						HtmlPage.getGlobalCounter());
			}

			textColor = styleSheet.getTextColor(textColorId, false);

			hoverTextColor = styleSheet
					.getPressedTextColor(hoverTextColorId);

			selectedTextColor = styleSheet
					.getSelectedTextColor(selectedTextColorId);
			
			normalBgColor = styleSheet.getNormalBgColor(normalStyleId);

			// A pressed background id of 0 takes the resolved normal color instead, so a pressed
			// cell keeps at least the normal background; the selected id below follows the same
			// rule.
			if (hoverStyleId != normalBgColor
					&& hoverStyleId == 0)
				hoverStyleId = normalBgColor;
			hoverBgColor = styleSheet
					.getPressedBgColor(hoverStyleId);

			if (selectedStyleId != normalBgColor
					&& selectedStyleId == 0)
				selectedStyleId = normalBgColor;
			selectedBgColor = styleSheet
					.getSelectedBgColor(selectedStyleId);

			String imgName2 = styleSheet.getIconImage();

			if (normalIcon == null) {
				normalIcon = new IconState();
			}
			if (normalIconAlt == null) {
				normalIconAlt = new IconState();
			}
			AppUtils.loadIcon(imgName2, normalIcon, this, null);
			if (normalIcon.path != null && normalIcon.path.length() > 0) {
				normalIcon.drawable = ic.getCustomImage2(normalIcon.path,
						HtmlPage.getGlobalCounter());

				// With a corner radius the normal icon is replaced by a rounded-corner bitmap
				// copy; the hover and selected icons get the same treatment below.
				if (normalIcon.drawable != null && cellRadiusPx > 0) {
					Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(
							ImageUtils.drawableToBitmap(normalIcon.drawable),
							cellRadiusPx);
					Drawable drawable = new BitmapDrawable(
							bitmap);
					normalIcon.drawable = drawable;
				}

			} else if (normalIconAlt.path != null
					&& normalIconAlt.path.length() > 0) {
				bgImage.drawable = ic.getCustomImage2(normalIconAlt.path,
						HtmlPage.getGlobalCounter());
			}

			imgName2 = styleSheet.getHoverIconName();
			if (hoverIcon == null) {
				hoverIcon = new IconState();
			}
			if (hoverIconAlt == null) {
				hoverIconAlt = new IconState();
			}
			AppUtils.loadIcon(imgName2, hoverIcon, this, null);
			if (hoverIcon.path != null && hoverIcon.path.length() > 0) {
				hoverIcon.drawable = ic.getCustomImage2(hoverIcon.path,
						HtmlPage.getGlobalCounter());
			} else if (hoverIconAlt.path != null
					&& hoverIconAlt.path.length() > 0) {
				hoverIcon.drawable = ic.getCustomImage2(hoverIconAlt.path,
						HtmlPage.getGlobalCounter());
			}

			if (hoverIcon.drawable != null && cellRadiusPx > 0) {
				Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(
						ImageUtils.drawableToBitmap(hoverIcon.drawable),
						cellRadiusPx);
				Drawable drawable = new BitmapDrawable(
						bitmap);
				hoverIcon.drawable = drawable;
			}

			imgName2 = styleSheet.getSelectedIconName();
			if (selectedIcon == null) {
				selectedIcon = new IconState();
			}
			if (selectedIconAlt == null) {
				selectedIconAlt = new IconState();
			}
			AppUtils.loadIcon(imgName2, selectedIcon, this, null);
			if (selectedIcon.path != null && selectedIcon.path.length() > 0) {
				selectedIcon.drawable = ic.getCustomImage2(selectedIcon.path,
						HtmlPage.getGlobalCounter());
			} else if (selectedIconAlt.path != null
					&& selectedIconAlt.path.length() > 0) {
				selectedIcon.drawable = ic.getCustomImage2(
						selectedIconAlt.path, HtmlPage.getGlobalCounter());
			}

			if (selectedIcon.drawable != null && cellRadiusPx > 0) {
				Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(
						ImageUtils.drawableToBitmap(selectedIcon.drawable),
						cellRadiusPx);
				Drawable drawable = new BitmapDrawable(
						bitmap);
				selectedIcon.drawable = drawable;
			}

			imgName2 = styleSheet.getOverlayImage();
			if (cellOverlay == null) {
				cellOverlay = new IconState();
			}
			if (cellOverlayAlt == null) {
				cellOverlayAlt = new IconState();
			}
			AppUtils.loadIcon(imgName2, cellOverlay, this, null);
			if (cellOverlay.path != null && cellOverlay.path.length() > 0) {
				cellOverlay.drawable = ic.getCustomImage2(cellOverlay.path,
						HtmlPage.getGlobalCounter());
			} else if (cellOverlayAlt.path != null
					&& cellOverlayAlt.path.length() > 0) {
				cellOverlay.drawable = ic.getCustomImage2(
						cellOverlayAlt.path, HtmlPage.getGlobalCounter());
			}

			imgName2 = styleSheet.getOverlayClickImage();
			if (cellIcon == null) {
				cellIcon = new IconState();
			}
			if (cellIconAlt == null) {
				cellIconAlt = new IconState();
			}
			AppUtils.loadIcon(imgName2, cellIcon, this, null);
			if (cellIcon.path != null && cellIcon.path.length() > 0) {
				cellIcon.drawable = ic.getCustomImage2(cellIcon.path,
						HtmlPage.getGlobalCounter());
			} else if (cellIconAlt.path != null
					&& cellIconAlt.path.length() > 0) {
				cellIcon.drawable = ic.getCustomImage2(cellIconAlt.path,
						HtmlPage.getGlobalCounter());
			}

			imgName2 = styleSheet.getPressedIconName();
			if (pressedIcon == null) {
				pressedIcon = new IconState();
			}
			if (pressedIconAlt == null) {
				pressedIconAlt = new IconState();
			}
			AppUtils.loadIcon(imgName2, pressedIcon, this, null);
			if (pressedIcon.path != null
					&& pressedIcon.path.length() > 0) {
				pressedIcon.drawable = ic.getCustomImage2(pressedIcon.path,
						HtmlPage.getGlobalCounter());
			} else if (pressedIconAlt.path != null
					&& pressedIconAlt.path.length() > 0) {
				pressedIcon.drawable = ic.getCustomImage2(
						pressedIconAlt.path, HtmlPage.getGlobalCounter());
			}
			// Layout is redone against the actual drawing width before loadedFlag is set.
			layoutCells(rect.width);

			bgOpacity = styleSheet.getOpacityValue(opacityScale);

			CalloutView.loadStyle(styleSheet, layoutHelper, this);

			loadedFlag = true;
		}

		if (backgroundColor != 0) {
			painter.drawRect(rect, backgroundColor, 0, -1.0, Paint.Style.FILL);
		}
		if (bgImage.drawable != null) {
			painter.drawDrawable(bgImage.drawable, painter.getCanvas(),
					rect, this);
		}

		// Inside top-level navigation no cell shows as pressed, and once a selection exists a
		// press on any other cell is dropped.
		if (isInTopLevelNavigation() == true) {
			pressedIndex = -1;
		} else if (pressedIndex != -1 && selectedIndex != -1 && selectedIndex != pressedIndex)
			pressedIndex = -1;

		for (int i = 0; i < cells.size(); ++i) {
			ViewState cell = (ViewState) cells.get(i);

			Rect2 cellRect = new Rect2(cell.bounds);
			cellRect.x += rect.x;
			cellRect.y += rect.y;

			// Cell rectangles are relative to the grid, so they are shifted by rect's origin and
			// tested against rect; cells wholly outside it are skipped.
			Rect2 visible = Rect2.intersection(cellRect,
					rect);
			if (visible.width > 0 && visible.height > 0) {
				// Pressed takes precedence over selected; each state falls back to the normal
				// background color and icon when its own is missing.
				if (i == pressedIndex) {
					// item pressed
					if (hoverBgColor != 0) {
						drawCellBackground(painter, hoverBgColor,
								cellRect);
					} else {
						drawCellBackground(painter, normalBgColor,
								cellRect);
					}

					if (hoverIcon.drawable != null) {
						painter.drawDrawable(hoverIcon.drawable,
								painter.getCanvas(), cellRect, 0);
					} else if (normalIcon.drawable != null) {
						painter.drawDrawable(normalIcon.drawable,
								painter.getCanvas(), cellRect, 0);
					}
				} else if (i == selectedIndex) {
					// item selected
					if (selectedBgColor != 0) {
						drawCellBackground(painter, selectedBgColor,
								cellRect);
					} else {
						drawCellBackground(painter, normalBgColor,
								cellRect);
					}

					if (selectedIcon.drawable != null) {
						painter.drawDrawable(selectedIcon.drawable,
								painter.getCanvas(), cellRect, 0);
					} else if (normalIcon.drawable != null) {
						painter.drawDrawable(normalIcon.drawable,
								painter.getCanvas(), cellRect, 0);
					}
				} else {
					if (normalBgColor != 0) {
						drawCellBackground(painter, normalBgColor,
								cellRect);
					}

					if (normalIcon.drawable != null) {
						painter.drawDrawable(normalIcon.drawable,
								painter.getCanvas(), cellRect, 0);
					}
				}

				// Overlay, cell image and state icon are drawn in the image box; the cell's own
				// image is centered and shrunk by dp(8) in each dimension.
				Rect2 marginRect = new Rect2(cell.margin);
				marginRect.x += rect.x;
				marginRect.y += rect.y;

				if (cellOverlay != null && cellOverlay.drawable != null) {
					painter.drawDrawable(cellOverlay.drawable,
							painter.getCanvas(), marginRect, this);
				}

				if (cell.image != null && cell.image.drawable != null) {
					Rect2 imageRect = AppUtils.centerRect(
							marginRect,
							marginRect.width - AppUtils.dp(8),
							marginRect.height - AppUtils.dp(8));

					painter.drawDrawable(cell.image.drawable,
							painter.getCanvas(), imageRect, this);

				}

				// The pressed icon replaces the cell icon only on the pressed cell.
				if (i == pressedIndex) {
					if (pressedIcon != null
							&& pressedIcon.drawable != null) {
						painter.drawDrawable(pressedIcon.drawable,
								painter.getCanvas(), marginRect, this);
					} else if (cellIcon != null
							&& cellIcon.drawable != null) {
						painter.drawDrawable(cellIcon.drawable,
								painter.getCanvas(), marginRect, this);
					}
				} else if (cellIcon != null && cellIcon.drawable != null) {
					painter.drawDrawable(cellIcon.drawable,
							painter.getCanvas(), marginRect, this);
				}

				Rect2 textRect = new Rect2(cell.padding);
				textRect.x += rect.x;
				textRect.y += rect.y;

				// Text color follows the same precedence: pressed, then selected, then normal.
				int textColorValue2 = i == pressedIndex ? hoverTextColor
						: i == selectedIndex ? selectedTextColor : textColor;
				painter.drawText(cell.tag, textColorValue2, textRect,
						50, 50, textSizeCfg, -1);

			}
		}// end for

		// Badges are drawn over all cells, in grid coordinates offset by rect.
		drawCellBorders(painter, rect);
	}


	/**
	 * Resolves the font for cell text: the theme's size index for 16, overridden by the style
	 * sheet, then the font spec stored in textSizeCfg. layoutCells reads textSizeCfg, so this must
	 * run before any layout with cells.
	 */
	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);

		defaultFontIndex = ThemeManager.instance.getFontIndex(16);
		defaultFontIndex = styleSheet.getFontSize(defaultFontIndex,
				isFormMode());
		textSizeCfg = ThemeManager.instance.obtainFontSpec(8, defaultFontIndex);
	}

	/**
	 * Replaces all cells with those parsed from markup; the fragment is wrapped in one grid root
	 * so several sibling cells parse as its children. If the markup has no child element nothing
	 * changes, cellsHtml included. A cell whose boolean attribute 232 is true becomes selected;
	 * with several the last one wins, and with none the selection is cleared.
	 */
	public void setCellsHtml(String html) {
		StringBuffer sb = new StringBuffer();
		sb.append("<grid>");
		sb.append(html);
		sb.append("</grid>");
		HtmlDocument doc = new HtmlDocument(getDocument());
		doc.parse(sb.toString());
		HtmlElement grid = doc.getRoot();

		if (grid.getChildCount() > 0) {
			cellsHtml = html;
			cells.clear();
			selectedIndex = -1;

			int count = grid.getChildCount();
			SystemImageCache ic = GaeaMain.screenHolder;

			for (int i = 0; i < count; ++i) {
				HtmlElement etCell = grid.getChild(i);
				AttributeMap attrs = etCell.getAttributes();

				ViewState cell = new ViewState();
				cell.text = attrs
						.getString(228, "");
				cell.tag = attrs.getString(251,
						"");
				cell.label = attrs.getString(216,
						"");
				cell.target = attrs.getString(200,
						"");
				cell.alignment = AppUtils.parseTarget(attrs.getString(
						234, ""));

				String iconName = attrs.getString(
						258, "");
				if (cell.image == null) {
					cell.image = new IconState();
				}
				AppUtils.loadIcon(iconName, cell.image, this, null);
				if (cell.image.path != null && cell.image.path.length() > 0) {
					cell.image.drawable = ic.getCustomImage2(cell.image.path,
							HtmlPage.getGlobalCounter());
				}
				if (attrs.getBoolean(232, false)) {
					selectedIndex = i;
				}
				String temp1 = attrs.getString(680,"");
				// A cell shows its tip badge only when attribute 680 equals true, ignoring case;
				// any other value, or none, hides it.
				if(temp1.equalsIgnoreCase("true")){
					cell.visible = true;
				}else{
					cell.visible = false;
				}
				
				String temp = attrs.getString(681,"");
				cell.style.setText(temp);

				cells.add(cell);
			}

			// Rows and columns are renumbered here, but bounds are set only by the next
			// layoutCells.
			updateCellPositions();
			com.welmerex.gaea.client.core.event.ViewState vs = new com.welmerex.gaea.client.core.event.ViewState();
			vs.visible = true;
			vs.focused = true;
			handleViewState(vs);
		}
	}

	/**
	 * Acts only while focusFlag is set, which onCanvas does. Outside the grid or in top-level
	 * navigation it clears the press; otherwise it claims the event, clears the press, selects the
	 * first cell whose bounds hold the point and, if that cell has a link, hands it to the popup
	 * handler or stores it in pendingLink. It returns true whenever it reaches the hit test, even
	 * when no cell is hit.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage mouseEvent) {
		if (focusFlag) {
			if (isOutOfBounds(mouseEvent.x, mouseEvent.y)) {
				pressedIndex = -1;
				notifyPageChange();
			} else {
				if (isInTopLevelNavigation() == true) {
					pressedIndex = -1;
					notifyPageChange();
				} else {
					mouseEvent.canvas.targetView = this;
					pressedIndex = -1;
					int mouseX = mouseEvent.x;
					int mouseY = mouseEvent.y;
					for (int i = 0; i < cells.size(); ++i) {
						ViewState etCell = (ViewState) cells.get(i);
						// Event coordinates are compared with cell bounds directly, so they must
						// be relative to the grid's origin.
						if (etCell.bounds.contains(mouseX, mouseY)) {
							selectedIndex = i;
							notifyPageChange();

							String href = etCell.label;
							if (href != null && href.length() > 0) {
								href = resolveUrl(href);
								// The shared emptyPoint rectangle is filled with the cell's bounds
								// offset by the event's left and top.
								Rect2 rect = emptyPoint;
								rect.x = mouseEvent.left + etCell.bounds.x;
								rect.y = mouseEvent.top + etCell.bounds.y;
								rect.width = etCell.bounds.width;
								rect.height = etCell.bounds.height;

								// A link handled as a popup menu ends processing here. Any other
								// link is only recorded and opened later, from onClickReleased.
								if (handlePopMenuLink(href) == true)
									return true;

								pendingLink = buildUrlItem(href, "", "", etCell.alignment);
							}
							break;
						}
					} // end for

					return true;
				} // end if
			}
		} // if( focused )

		return false;
	}

	/**
	 * Starts a touch: sets focusFlag, which onCanvasUpdate needs, clears any link left from an
	 * earlier touch, marks this view as touched and presses the first cell holding the point. It
	 * always returns true, even when no cell is hit.
	 */
	@Override
	public boolean onCanvas(CanvasMessage mouseEvent) {
		// This message carries the touch point in its width and height fields.
		int mouseX = mouseEvent.width;
		int mouseY = mouseEvent.height;
		focusFlag = true;

		pendingLink = null;

		mouseEvent.shape.touchedView = this;
		for (int i = 0; i < cells.size(); ++i) {
			ViewState cell = (ViewState) cells.get(i);
			if (cell.bounds.contains(mouseX, mouseY)) {
				pressedIndex = i;
				notifyPageChange();
				break;
			}
		}

		 return true;
	}


	/**
	 * Parses cells as setCellsHtml does but inserts them at pos in their given order, or appends
	 * them when pos is negative; it returns false and changes nothing when the markup has no child
	 * element. Unlike setCellsHtml it neither reads a selected flag nor updates cellsHtml.
	 */
	public boolean insertCells(String html, int pos) {
		StringBuffer sb = new StringBuffer();
		sb.append("<grid>");
		sb.append(html);
		sb.append("</grid>");
		HtmlDocument doc = new HtmlDocument(getDocument());
		doc.parse(sb.toString());
		HtmlElement grid = doc.getRoot();

		if (grid.getChildCount() > 0) {

			int count = grid.getChildCount();
			SystemImageCache ic = GaeaMain.screenHolder;

			for (int i = 0; i < count; ++i) {
				HtmlElement etCell = grid.getChild(i);
				AttributeMap attrs = etCell.getAttributes();

				ViewState cell = new ViewState();
				cell.text = attrs
						.getString(228, "");
				cell.tag = attrs.getString(251,
						"");
				cell.label = attrs.getString(216,
						"");
				cell.target = attrs.getString(200,
						"");
				cell.alignment = AppUtils.parseTarget(attrs.getString(
						234, ""));

				String iconName = attrs.getString(
						258, "");
				if (cell.image == null) {
					cell.image = new IconState();
				}
				AppUtils.loadIcon(iconName, cell.image, this, null);
				if (cell.image.path != null && cell.image.path.length() > 0) {
					cell.image.drawable = ic.getCustomImage2(cell.image.path,
							HtmlPage.getGlobalCounter());
				}

				String temp = attrs.getString(680,"");
				if(temp.equalsIgnoreCase("true")){
					cell.visible = true;
				}else{
					cell.visible = false;
				}
				
				String temp1 = attrs.getString(681,"");
				cell.style.setText(temp1);
				
				// Each insertion at or before the selected cell moves the selection down: with
				// cell 2 selected, two cells inserted at 1 move it to 3 and then 4. ArrayList.add
				// throws if pos + i exceeds the list's size.
				if (pos >= 0) {
					cells.add(pos + i, cell);
					if (selectedIndex >= pos + i)
						++selectedIndex;
				} else {
					cells.add(cell);
				}
			}

			updateCellPositions();
			com.welmerex.gaea.client.core.event.ViewState vs = new com.welmerex.gaea.client.core.event.ViewState();
			vs.visible = true;
			vs.focused = true;
			handleViewState(vs);
			return true;
		}
		return false;
	}

	/**
	 * No range check: -1 clears the selection, and an index past the last cell leaves no cell
	 * drawn as selected.
	 */
	public void setSelectedCell(int pos) {
		selectedIndex = pos;
		notifyPageChange();
	}

	/**
	 * Writes one self-closing cell element per cell, in list order and ended by CRLF, leaving out
	 * empty fields. target is always written, and selected="true" only on the selected cell;
	 * values are appended as stored.
	 */
	public String buildCellsHtml() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cells.size(); ++i) {
			ViewState cell = (ViewState) cells.get(i);

			sb.append("<cell ");
			if (cell.text != null && cell.text.length() > 0) {
				sb.append("id=\"")
						.append(cell.text).append("\" ");
			}
			if (cell.target != null && cell.target.length() > 0) {
				sb.append("name=\"")
						.append(cell.target).append("\" ");
			}
			if (cell.tag != null && cell.tag.length() > 0) {
				sb.append("text=\"")
					.append(cell.tag).append("\" ");
			}
			if (cell.label != null && cell.label.length() > 0) {
				sb.append("href=\"")
					.append(cell.label).append("\" ");
			}
			if(cell.visible){
				sb.append("isshowtip=\"")
				.append("true").append("\" ");
			}
			
			if(cell.style != null && cell.style.text != null && cell.style.text.length() > 0){
				sb.append("tiptext=\"")
				.append(cell.style.text).append("\" ");
			}
			
			
			if (cell.image != null && cell.image.path.length() > 0) {
				sb.append("icon=\"")
						.append(cell.image.path).append("\" ");
			}
			sb.append("target=\"")
					.append(AppUtils.targetToString(cell.alignment)).append("\" ");

			if (selectedIndex == i) {
				sb.append("selected=\"true\" ");
			}
			sb.append("/>\r\n");
		}
		return sb.toString();
	}

	/**
	 * Ends a touch: clears focusFlag so later updates are ignored and opens the link stored by
	 * onCanvasUpdate, if any. pendingLink is not cleared here; onCanvas clears it on the next
	 * touch. Always returns false.
	 */
	@Override
	public boolean onClickReleased() {

		focusFlag = false;
		notifyPageChange();

		if (pendingLink != null) {
			HtmlPage page = getDocument();
			page.openLink(pendingLink, this, false, GaeaMain.getAppContext());
		}
		return false;
	}


	/**
	 * Builds cells from the element's own children after clearing the list and selection. It also
	 * keeps the icon name in content and applies the same selected and tip rules as setCellsHtml;
	 * it does not renumber rows, which the constructor does next.
	 */
	public void loadCells() {
		cells.clear();
		selectedIndex = -1;

		int count = elementSource.getChildCount();
		SystemImageCache ic = GaeaMain.screenHolder;

		for (int i = 0; i < count; ++i) {

			HtmlElement etCell = elementSource.getChild(i);
			AttributeMap attrs = etCell.getAttributes();

			ViewState cell = new ViewState();
			cell.text = attrs.getString(228, "");
			cell.tag = attrs.getString(251, "");
			cell.label = attrs.getString(216, "");
			cell.target = attrs.getString(200, "");
			cell.alignment = AppUtils.parseTarget(attrs.getString(
					234, ""));

			cell.content = attrs.getString(258, "");
			if (cell.image == null) {
				cell.image = new IconState();
			}
			AppUtils.loadIcon(cell.content, cell.image, this, null);
			if (cell.image.path != null && cell.image.path.length() > 0) {
				cell.image.drawable = ic.getCustomImage2(cell.image.path,
						HtmlPage.getGlobalCounter());
			}
			if (attrs.getBoolean(232, false)) {
				selectedIndex = i;
			}
			
			String temp = attrs.getString(680,"");
			if(temp.equalsIgnoreCase("true")){
				cell.visible = true;
			}else{
				cell.visible = false;
			}
			
			String temp1 = attrs.getString(681,"");
			cell.style.setText(temp1);
			cells.add(cell);
		}
	}

	/**
	 * Stores grid coordinates in each ViewState: width holds the row, height the column, y the
	 * list index and x the layout mode. With 4 columns, cell 6 gets row 1 and column 2. onLayout
	 * reads the last cell's row to size the grid.
	 */
	public void updateCellPositions() {
		for (int i = 0; i < cells.size(); ++i) {
			ViewState cell = (ViewState) cells.get(i);
			cell.width = i / columnCount;
			cell.height = i % columnCount;
			cell.y = i;
			cell.x = layoutMode;
		}
	}

	/**
	 * Adds nothing to the inherited pause handling.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Drops references to the style sheet, attribute maps and source element, releases every icon
	 * state, the badge style and each cell, and sets cells to null. The view cannot be laid out or
	 * drawn afterwards, since those methods use cells and styleSheet.
	 */
	@Override
	public void release() {
		menuOffset = null;
		font = null;
		if (attrs != null) {
			attrs.clear();
			attrs = null;
		}
		elementBox = null;
		cachedStyle = null;
		styleHolder = null;
		if (attributeMap != null) {
			attributeMap.clear();
			attributeMap = null;
		}
		styleSheet = null;
		elementSource = null;

		if (layoutHelper != null) {
			layoutHelper.release();
			layoutHelper = null;
		}

		if (pressedIconAlt != null) {
			pressedIconAlt.release();
			pressedIconAlt = null;
		}
		if (pressedIcon != null) {
			pressedIcon.release();
			pressedIcon = null;
		}
		if (cellIconAlt != null) {
			cellIconAlt.release();
			cellIconAlt = null;
		}
		if (cellIcon != null) {
			cellIcon.release();
			cellIcon = null;
		}
		if (cellOverlayAlt != null) {
			cellOverlayAlt.release();
			cellOverlayAlt = null;
		}
		if (cellOverlay != null) {
			cellOverlay.release();
			cellOverlay = null;
		}
		if (selectedIconAlt != null) {
			selectedIconAlt.release();
			selectedIconAlt = null;
		}
		if (selectedIcon != null) {
			selectedIcon.release();
			selectedIcon = null;
		}
		if (hoverIconAlt != null) {
			hoverIconAlt.release();
			hoverIconAlt = null;
		}
		if (hoverIcon != null) {
			hoverIcon.release();
			hoverIcon = null;
		}
		if (normalIconAlt != null) {
			normalIconAlt.release();
			normalIconAlt = null;
		}
		if (normalIcon != null) {
			normalIcon.release();
			normalIcon = null;
		}
		if (bgImageAlt != null) {
			bgImageAlt.release();
			bgImageAlt = null;
		}
		if (bgImage != null) {
			bgImage.release();
			bgImage = null;
		}

		if (cells != null) {
			for( Iterator itr = cells.iterator();
				 itr.hasNext();)
			{
				((ViewState) itr.next()).release();
			}
			cells.clear();
			cells = null;
		}
	}
}
