/*
 * Backs a dropdown select control on a page: it reads its options from the element's child
 * elements, draws a framed box showing the chosen caption beside an icon column, and opens a popup
 * list page when tapped. The constructor reads attributes and theme values, attachToParent builds
 * the OptionItem list, onLayout sizes the box, and onDraw paints it, loading style icons on the
 * first paint. A press in onCanvas sets focusFlag, onClickReleased turns that into a popup through
 * renderHtml, and handleEvent receives the chosen index back as a list event. All paths share
 * selectedIndex, the items list and attribute 201, which acceptHeaders later posts under the name
 * in attribute 200.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ListMessage;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class SelectView extends ViewElement {
   /**
    * Options in child order. selectedIndex points into this list and is -1 after clearItems or
    * after truncating to empty.
    */
   private ArrayList items = new ArrayList(0);
   private int selectedIndex = 0;
   private boolean overlayClickPending = false;
   /**
    * 40dp. It is both the width of the square icon column (contentRect) and the minimum box height
    * in onLayout.
    */
   private int itemHeight;
   /**
    * Corner flag (Painter.ROUND_LEFT or ROUND_RIGHT) for fillRoundRect, recomputed in drawFrame on
    * every paint from layoutMode.
    */
   private int fillColor;
   public Function jsCallback;
   public String placeholder;
   private boolean noIcon = false;
   /**
    * Rows the popup shows at once. It defaults to 6 on "pad" devices and 4 otherwise, and
    * attribute 766 can replace it.
    */
   private int visibleCount;
   /**
    * Captions appended in attachToParent and setSelectedValue, and released with the view.
    */
   private ArrayList captions = new ArrayList();
   public ScriptableObject jsScope;

   private int displayMode;
   private int layoutMode;
   /**
    * Text area next to the icon column. updateRect rebuilds it on each paint, and drawFrame moves
    * it right of the icon when layoutMode is not 100.
    */
   private Rect2 arrowRect;
   /**
    * Square icon column, itemHeight wide, recomputed by updateRect on each paint.
    */
   private Rect2 contentRect;
   public String target;
   private boolean multiple = false;
   /**
    * True only while handling a list event whose index differs from the current selection while
    * actionUrl2 is non-null.
    */
   private boolean selectionChanged = false;
   public String actionUrl2;
   /**
    * Set from the style's isLocked value and passed to the popup as cm.locked. clearItems resets
    * it.
    */
   private boolean hasOptions = false;
   /**
    * Four icon states (normal overlay, pressed overlay, title image, select icon). loadTheme
    * creates them, initDefaults fills their drawables, and release frees them.
    */
   private IconState commonOverlayState;
   private IconState commonOverlayClickState;
   private IconState titleState;
   private IconState selectIconState;

   private String commonOverlayClickName;
   private String commonOverlayName;
   private String selectIconName;
   private String titleText2;
   /**
    * Holds ThemeManager.colorPaleGray unless overridden, and is passed to Painter.drawFrame.
    */
   private int fontStyle;
   private int textColor4;
   /**
    * Holds ThemeManager.colorGray, not a size. drawFrame uses it as the frame colour while
    * disabled or hidden and not scrolling.
    */
   private int textSize;
   private int borderColor;
   /**
    * Caption colour used while disabled or hidden and not scrolling; baseLine is used otherwise.
    */
   private int focusColor;

   /**
    * Text metrics built in onLayout from sizeLimit and used for every caption draw.
    */
   public TextSize measure;
   private int sizeLimit;

   /**
    * Selection at the end of attachToParent, restored by onAttach.
    */
   private int savedIndex;
   /**
    * 24dp by 24dp, the size of the select icon centred inside contentRect.
    */
   private Point3 iconSize;

   public SelectView(HtmlElement element) {
      super(element);
      this.pointPosition = new Point3(-1, -1);
      this.selectedIndex = 0;
      this.overlayClickPending = false;
      this.selectionChanged = false;
      this.multiple = false;
      this.displayMode = 1;
      this.captions = new ArrayList();
      this.menuOffset = new Rect2();
      this.contentRect = new Rect2();
      this.arrowRect = new Rect2();
      this.noIcon = false;
      this.hasOptions = false;
      this.placeholder = "";
      // Setting bit 1 of the inherited flags marks this view in a way the base class reads.
      this.flags |= 1;
      this.elementBox = new Margins(12, 8, 12, 8);
      this.itemHeight = AppUtils.dp(40);
      this.iconSize = new Point3(AppUtils.dp(24), AppUtils.dp(24));
      this.layoutMode = 100;
      this.fillColor = Painter.ROUND_LEFT;
      this.captions = new ArrayList();
      // Only the default. loadAttributes5 below may replace it from attribute 766.
      this.visibleCount = GlobalConfig.getInstance().getDeviceType().equalsIgnoreCase("pad") ? 6 : 4;
      // The order matters. loadAttributes5 may set defaultFontSize to 0 for noIcon, and loadTheme
      // passes the current value as the fallback, so that 0 survives unless the view node sets its
      // own.
      this.loadAttributes5();
      this.loadTheme();
   }

   /**
    * Runs once, from the first onDraw. Every style getter gets the current field as its fallback,
    * so theme values stay unless the style sheet sets one. Each of the four icons is resolved by
    * AppUtils.loadIcon into its IconState. A system icon is fetched with getSystemImage, a custom
    * path with getCustomImage2, and an icon marked isNone keeps whatever drawable it had.
    */
   private void initDefaults() {
      this.displayMode = this.styleSheet.getDisplayMode(this.displayMode);
      this.fontStyle = this.styleSheet.getFontWeight(this.fontStyle);
      this.baseLine = this.styleSheet.getBaseLine(this.baseLine, false);
      this.textColor4 = this.styleSheet.getTextColor(this.textColor4, true);
      this.borderColor = this.styleSheet.getBorderColor(this.borderColor, true);
      this.marginTop = this.styleSheet.getMarginTop(this.marginTop);
      this.defaultFontSize = this.styleSheet.getFontSize(this.defaultFontSize);
      this.layoutMode = this.styleSheet.getIconAlign(this.layoutMode);
      this.hasOptions = this.styleSheet.isLocked(this.hasOptions);
      SystemImageCache ic = GaeaMain.screenHolder;
      this.titleText2 = this.styleSheet.getTitleImage("");
      // Reuses the IconState from loadTheme when one exists, so only the drawable is filled in
      // here.
      if (this.titleState == null) {
         this.titleState = new IconState();
      }

      AppUtils.loadIcon(this.titleText2, this.titleState, this, null);
      // The title image has no system fallback (null is passed), so only a non-empty custom path
      // loads a drawable.
      if (this.titleState.path != null && this.titleState.path.length() > 0) {
         this.titleState.drawable = ic.getCustomImage2(this.titleState.path, HtmlPage.getGlobalCounter());
      }

      this.selectIconName = this.styleSheet.getIconImage();
      if (this.selectIconState == null) {
         this.selectIconState = new IconState();
      }

      AppUtils.loadIcon(this.selectIconName, this.selectIconState, this, SystemImage.SYSTEM_SELECT_ICON);
      if (this.selectIconState.isSystem) {
         this.selectIconState.drawable = ic.getSystemImage(this.selectIconState.systemPath, HtmlPage.getGlobalCounter());
      } else if (!this.selectIconState.isNone) {
         this.selectIconState.drawable = ic.getCustomImage2(this.selectIconState.path, HtmlPage.getGlobalCounter());
      }

      this.commonOverlayName = this.styleSheet.getOverlayImage();
      if (this.commonOverlayState == null) {
         this.commonOverlayState = new IconState();
      }

      AppUtils.loadIcon(this.commonOverlayName, this.commonOverlayState, this, SystemImage.SYSTEM_COMMON_OVERLAY);
      if (this.commonOverlayState.isSystem) {
         this.commonOverlayState.drawable = ic.getSystemImage(this.commonOverlayState.systemPath, HtmlPage.getGlobalCounter());
      } else if (!this.commonOverlayState.isNone) {
         this.commonOverlayState.drawable = ic.getCustomImage2(this.commonOverlayState.path, HtmlPage.getGlobalCounter());
      }

      this.commonOverlayClickName = this.styleSheet.getOverlayClickImage();
      if (this.commonOverlayClickState == null) {
         this.commonOverlayClickState = new IconState();
      }

      AppUtils.loadIcon(this.commonOverlayClickName, this.commonOverlayClickState, this, SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
      if (this.commonOverlayClickState.isSystem) {
         this.commonOverlayClickState.drawable = ic.getSystemImage(this.commonOverlayClickState.systemPath, HtmlPage.getGlobalCounter());
      } else if (!this.commonOverlayClickState.isNone) {
         this.commonOverlayClickState.drawable = ic.getCustomImage2(this.commonOverlayClickState.path, HtmlPage.getGlobalCounter());
      }

   }

   private void syncSelectedValue() {
      // This assumes selectedIndex is a valid index into items. It is called only from attachToParent
      // after at least one child was read, where selectedIndex is 0 or the index of a selected,
      // enabled child.
      OptionItem option = (OptionItem)this.items.get(this.selectedIndex);
      if (option != null) {
         AttributeMap attr = this.getAttrs();
         StringBuffer titleBuff = new StringBuffer();
         // The caption is kept after the ".@%#*" separator so that acceptHeaders can strip it and post
         // the value alone. For example, value "3" with caption "Red" is stored as "3.@%#*Red".
         titleBuff.append(option.value).append(".@%#*").append(option.caption);
         // titleText keeps the combined string, and onAttach later copies it into value and
         // attribute 201.
         this.titleText = titleBuff.toString();
         attr.put(Integer.valueOf(201), titleBuff.toString());
      }

   }

   /**
    * Joins the values of all selected items with ";" into attribute 201. For example, values "a",
    * "b", "c" with "a" and "c" selected give "a;c". With none selected, the first item's value
    * alone ("a") is used, and an empty list stores "".
    */
   private void syncSelectedValues() {
      StringBuffer titleBuff = new StringBuffer();

      for(int i = 0; i < this.items.size(); ++i) {
         OptionItem option = (OptionItem)this.items.get(i);
         if (option.selected) {
            titleBuff.append(option.value).append(";");
         }
      }

      if (titleBuff.length() == 0 && this.items.size() > 0) {
         titleBuff.append(((OptionItem)this.items.get(0)).value).append(";");
      }

      String syncedValues = titleBuff.toString();
      if (syncedValues.length() == 0) {
         this.getAttrs().put(Integer.valueOf(201), "");
      } else {
         // Drops the trailing ";" that the loop always leaves.
         syncedValues = syncedValues.substring(0, syncedValues.length() - 1);
         this.getAttrs().put(Integer.valueOf(201), syncedValues);
      }

   }

   /**
    * Used by applySelection before flagging one item, so exactly one item ends up selected.
    */
   private void clearSelection() {
      for(int i = 0; i < this.items.size(); ++i) {
         OptionItem option = (OptionItem)this.items.get(i);
         option.selected = false;
      }

   }

   /**
    * Called from handleEvent after a changed selection. It does nothing when actionUrl2 is empty,
    * and otherwise opens the resolved URL with the target from this element's attribute 234, not
    * the option's own target.
    */
   private void openUrl(Context cx) {
      HtmlPage page = this.getDocument();
      AttributeMap attr = this.getAttrs();
      if (this.actionUrl2 != null && this.actionUrl2.length() > 0) {
         String resolvedUrl = this.resolveUrl(this.actionUrl2);
         page.openLink(this.buildUrlItem(resolvedUrl, "", "", AppUtils.parseTarget(attr.getString(234, ""))), this, false, cx);
      }

   }

   /**
    * Draws the frame first, then the selected caption inside arrowRect. An empty list draws only
    * the frame, and an out-of-range index draws an empty caption.
    */
   private void drawSelectedText(Painter p, Context cx) {
      this.drawFrame(p, this.menuOffset);
      if (this.items != null && this.items.size() != 0) {
         Rect2 r = new Rect2(this.arrowRect);
         String caption = "";
         if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            OptionItem option = (OptionItem)this.items.get(this.selectedIndex);
            caption = option.caption;
         }

         // Moves the text start right by elementBox.bottom and shrinks the width by the same
         // amount, so the right edge of the text area stays put.
         r.x += this.elementBox.bottom;
         r.width -= this.elementBox.bottom;
         if (!this.scrolling && (this.disabled || this.hidden)) {
            p.drawText(caption, this.focusColor, r, 0, 50, this.measure, -1);
         } else {
            p.drawText(caption, this.baseLine, r, 0, 50, this.measure, -1);
         }

      }
   }

   /**
    * Paints in layers: the outer frame, the background beside the icon column, the icon column
    * fill, the normal or pressed overlay, the centred select icon, the text area fill and the
    * title image. r is menuOffset, and it is inset in place below. onDraw copies the bound into
    * menuOffset before each paint, so the inset does not build up across frames.
    */
   private void drawFrame(Painter p, Rect2 r) {
      int fontCol = this.textColor4;
      if (!this.scrolling && (this.disabled || this.hidden)) {
         fontCol = this.textSize;
      }

      p.drawFrame(r, fontCol, this.fontStyle, this.marginTop, this.defaultFontSize, this.noIcon, -1.0D);
      Rect2 r1;
      // layoutMode 100 keeps the icon column on the right, so the background spans from the left
      // edge and rounds its left corners. contentRect.width here is the value from the previous
      // paint, because updateRect runs further down.
      if (this.layoutMode == 100) {
         r1 = new Rect2(r.x, r.y, r.width - this.contentRect.width, r.height);
         r1.inflate(-AppUtils.getBorderInset(this.defaultFontSize));
         p.fillRoundRect(r1, this.marginTop, 1, fontCol, Painter.ROUND_LEFT, Paint.Style.FILL);
      } else {
         r1 = new Rect2(r.x + this.contentRect.width, r.y, r.width - this.contentRect.width, r.height);
         r1.inflate(-AppUtils.getBorderInset(this.defaultFontSize));
         p.fillRoundRect(r1, this.marginTop, 1, fontCol, Painter.ROUND_RIGHT, Paint.Style.FILL);
      }

      // Insets by the border inset plus one pixel, then derives contentRect and arrowRect from the
      // shrunken box.
      r.inflate(-AppUtils.getBorderInset(this.defaultFontSize) - 1);
      this.updateRect(r);
      // The icon column rounds the side opposite the background: right corners when the icon sits
      // on the right (layoutMode 100).
      this.fillColor = this.layoutMode != 100 ? Painter.ROUND_LEFT : Painter.ROUND_RIGHT;
      if (!this.disabled && !this.hidden) {
         p.fillRoundRect(this.contentRect, this.marginTop, 0, this.borderColor, this.fillColor, Paint.Style.FILL);
      } else {
         p.fillRoundRect(this.contentRect, this.marginTop, 0, fontCol, this.fillColor, Paint.Style.FILL);
      }

      // The pressed overlay is drawn for one frame only. onCanvas sets the flag and the next
      // paint clears it.
      if (this.overlayClickPending) {
         this.overlayClickPending = false;
         if (this.commonOverlayClickState.drawable != null) {
            p.drawDrawable(this.commonOverlayClickState.drawable, p.getCanvas(), this.contentRect, this);
         }
      } else if (this.commonOverlayState.drawable != null) {
         p.drawDrawable(this.commonOverlayState.drawable, p.getCanvas(), this.contentRect, this);
      }

      Rect2 localRect2;
      // The icon is drawn at iconSize, centred in the column, not stretched to fill it.
      if (this.selectIconState.drawable != null) {
         localRect2 = new Rect2(this.contentRect);
         localRect2 = AppUtils.centerRect(this.contentRect, this.iconSize.x, this.iconSize.y);
         p.drawDrawable(this.selectIconState.drawable, p.getCanvas(), localRect2, this);
      }

      // with the icon on the left, the text area starts right after it
      if (this.layoutMode != 100) {
         this.fillColor = Painter.ROUND_RIGHT;
         this.arrowRect.x = this.contentRect.x + this.contentRect.width;
         this.arrowRect.width -= this.defaultFontSize;
      } else {
         this.fillColor = Painter.ROUND_LEFT;
      }

      p.fillRoundRect(this.arrowRect, this.marginTop, 0, fontCol, this.fillColor, Paint.Style.FILL);
      if (this.titleState.drawable != null) {
         p.drawDrawable(this.titleState.drawable, p.getCanvas(), this.arrowRect, this);
      }

   }

   /**
    * Puts contentRect as an itemHeight-wide column at the right edge of r when layoutMode is 100,
    * and at the left edge otherwise. arrowRect takes the rest of menuOffset's width. For example,
    * with r.x 10, r.width 300 and itemHeight 120, contentRect.x is 190 with width 120, and
    * arrowRect gets menuOffset.width minus 120.
    */
   private void updateRect(Rect2 r) {
      this.contentRect.copyFrom(r);
      if (this.layoutMode == 100) {
         this.contentRect.x += r.width - this.itemHeight;
      }

      this.contentRect.width = this.itemHeight;
      this.arrowRect.copyFrom(this.menuOffset);
      this.arrowRect.width = this.menuOffset.width - this.contentRect.width;
   }

   /**
    * Sets theme colour defaults, then looks up a ViewManager node by this view's id, the page's
    * appId and attribute 203. When a node is found, it overrides padding, colours, marginTop (4dp
    * if unset), sizeLimit, defaultFontSize, icon alignment and the lock flag, and replaces all
    * four IconStates. Drawables are not fetched here, because initDefaults does that on first
    * paint.
    */
   private void loadTheme() {
      this.fontStyle = ThemeManager.colorPaleGray;
      this.textColor4 = ThemeManager.colorWhite;
      this.borderColor = ThemeManager.colorLightGray;
      this.baseLine = ThemeManager.colorDarkGray;
      this.textSize = ThemeManager.colorGray;
      this.focusColor = ThemeManager.colorSilver;
      HtmlPage page = this.getDocument();
      ViewManager vm = ViewManager.getInstance();
      int viewId = vm.getViewId(this);
      String viewName = this.getAttrs().getString(203, "");
      ViewNode vn = vm.findNode(viewId, page.appId, viewName);
      if (vn != null) {
         this.elementBox.left = vn.attributes.getPaddingLeft(this.elementBox.left);
         this.elementBox.top = vn.attributes.getPaddingTop(this.elementBox.top);
         this.elementBox.right = vn.attributes.getPaddingRight(this.elementBox.right);
         this.elementBox.bottom = vn.attributes.getPaddingBottom(this.elementBox.bottom);
         this.fontStyle = vn.attributes.getFontWeight(this.fontStyle);
         this.baseLine = vn.attributes.getBaseLine(this.baseLine, false);
         this.textColor4 = vn.attributes.getTextColor(this.textColor4, false);
         this.borderColor = vn.attributes.getBorderColor(this.borderColor, true);
         this.marginTop = vn.attributes.getMarginTop(AppUtils.dp(4));
         // The node's size goes into sizeLimit, which onLayout uses for the caption metrics.
         this.sizeLimit = vn.attributes.getFontSize(AppUtils.scaledFontSize(1.0D, this.isFormMode()), this.isFormMode());
         this.layoutMode = vn.attributes.getIconAlign(this.layoutMode);
         this.titleText2 = vn.attributes.getTitleImage("");
         this.defaultFontSize = vn.attributes.getFontSize(this.defaultFontSize);
         this.titleState = new IconState();
         AppUtils.loadIcon(this.titleText2, this.titleState, this, null);
         this.selectIconName = vn.attributes.getIconImage();
         this.selectIconState = new IconState();
         AppUtils.loadIcon(this.selectIconName, this.selectIconState, this, SystemImage.SYSTEM_SELECT_ICON);
         this.commonOverlayName = vn.attributes.getOverlayImage();
         this.commonOverlayState = new IconState();
         AppUtils.loadIcon(this.commonOverlayName, this.commonOverlayState, this, SystemImage.SYSTEM_COMMON_OVERLAY);
         this.commonOverlayClickName = vn.attributes.getOverlayClickImage();
         this.commonOverlayClickState = new IconState();
         AppUtils.loadIcon(this.commonOverlayClickName, this.commonOverlayClickState, this, SystemImage.SYSTEM_COMMON_OVERLAY_CLICK);
         this.hasOptions = vn.attributes.isLocked(false);
      }

   }

   /**
    * Id 0 gives leftOffset, which is the screen width after onLayout. Id 1 gives fixedHeight. Any
    * other id gives 0.
    */
   @Override
   public int resolveIntValue(int id, Context cx) {
      int style = 0;
      switch(id) {
         case 0:
            style = this.leftOffset;
            break;
         case 1:
            style = this.fixedHeight;
      }

      return style;
   }

   /**
    * Returns -1 when the item is not in the list, using ArrayList.indexOf and therefore equals.
    */
   public int indexOfItem(OptionItem item) {
      return this.items.indexOf(item);
   }

   /**
    * Flags only item idx as selected and makes it the selection. An out-of-range idx clears every
    * flag and leaves selectedIndex unchanged.
    */
   public void selectIndex(int idx) {
      for(int i = this.items.size() - 1; i >= 0; --i) {
         OptionItem item = (OptionItem)this.items.get(i);
         if (i != idx) {
            item.selected = false;
         } else {
            item.selected = true;
            this.selectedIndex = idx;
         }
      }

      // Child elements get attribute 232 set to match only while their count equals the item
      // count, so after insertItem or removeItem changed the list, the elements are left alone.
      int count = this.elementSource.getChildCount();
      if (count > 0 && count == this.items.size()) {
         for(int i = 0; i < count; ++i) {
            HtmlElement he = this.elementSource.getChild(i);
            AttributeMap attr = he.attributes;
            attr.put(Integer.valueOf(232), Boolean.valueOf(this.selectedIndex == i));
         }
      }

   }

   /**
    * Takes the full screen width. The height is the text height plus elementBox.left and
    * elementBox.right, but never less than itemHeight. For example, a text height of 50 with 12
    * and 12 gives 74, which rises to 120 when itemHeight is 120.
    */
   @Override
   public void onLayout(int container_x, int container_y, int avail_width, int avail_height, Context cx) {
      this.sizeLimit = this.styleSheet.getFontSize(this.sizeLimit, this.isFormMode());
      this.measure = new TextSize(8, this.sizeLimit);
      this.leftOffset = AppUtils.getScreenWidth();
      this.fixedHeight = AppUtils.getTextHeight(this.measure) + this.elementBox.left + this.elementBox.right;
      this.fixedHeight = Math.max(this.fixedHeight, this.itemHeight);
   }

   /**
    * focusable doubles as a first-paint flag, so initDefaults runs once. menuOffset is re-copied
    * from the bound on every paint because drawFrame insets it.
    */
   @Override
   public void onDraw(Painter p, Rect2 bound, Context cx, SettingsHolder pagePanel) {
      this.menuOffset.copyFrom(bound);
      if (!this.focusable) {
         this.initDefaults();
         this.focusable = true;
      }

      this.drawSelectedText(p, cx);
   }

   /**
    * Builds one OptionItem per child element. Each option's caption is attribute 201 of that
    * child's first child. When several enabled children are selected, the last one wins; for
    * example, selected children 1 and 3 give index 3. With no children nothing changes, and items
    * stays empty.
    */
   @Override
   public void attachToParent(ViewElement parent, Context cx) {
      super.attachToParent(parent, cx);
      this.layoutMode = this.styleSheet.getIconAlign(this.layoutMode);
      this.readBoxOffsets();
      HtmlElement src = this.elementSource;
      int count = src.getChildCount();
      if (count > 0) {
         for(int i = 0; i < count; ++i) {
            OptionItem o = new OptionItem();
            HtmlElement ele = src.getChild(i);
            o.value = ele.attributes.getString(201, "");
            o.disabled = ele.attributes.getBoolean(222, false);
            o.groupName = ele.attributes.getString(228, "");
            o.onClick = ele.attributes.getString(219, "");
            o.selected = ele.attributes.getBoolean(232, false);
            o.urlType = ele.attributes.getString(287, "");
            o.fileName = ele.attributes.getString(357, "");
            // A selected but disabled child is not allowed to become the selection.
            if (o.selected && !o.disabled) {
               this.selectedIndex = i;
            }

            o.target = ele.attributes.getString(234, "_blank");
            o.defaultSelected = o.selected;
            HtmlElement node1 = ele.getChild(0);
            if (node1 != null) {
               o.caption = node1.attributes.getString(201, "");
            }

            o.index = i;
            this.items.add(o);
            this.captions.add(o.caption);
         }

         // Order matters: the combined value is stored first, then selectIndex makes the item
         // flags and child attributes agree, then the index is saved for onAttach.
         this.syncSelectedValue();
         this.selectIndex(this.selectedIndex);
         this.savedIndex = this.selectedIndex;
      }
   }

   /**
    * Stores the bare value in attribute 201, without the caption suffix that selectItem and
    * syncSelectedValue add.
    */
   public void setSelectedValue(String selectedValue2) {
      AttributeMap attr = this.getAttrs();
      // The first item whose value equals selectedValue2 becomes the selection. If none matches,
      // the current index is kept, and the stored value is set only while the index is in range.
      for(int i = 0; i < this.items.size(); ++i) {
         if (selectedValue2 != null && selectedValue2.equals(((OptionItem)this.items.get(i)).value)) {
            this.selectedIndex = i;
            break;
         }
      }

      if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
         OptionItem option = (OptionItem)this.items.get(this.selectedIndex);
         attr.put(Integer.valueOf(201), option.value);
      }
      int count = this.items.size();

      for(int i = 0; i < count; ++i) {
         OptionItem item = (OptionItem)this.items.get(i);
         this.captions.add(item.caption);
      }

   }

   /**
    * Sets hidden, which gives disabled-style colours and ignores presses, and mirrors it into
    * attribute 215 as "true" or "false". It repaints only while visible.
    */
   public void setSelectionLocked(boolean locked) {
      this.hidden = locked;
      this.getAttrs().put(Integer.valueOf(215), String.valueOf(locked));
      if (this.visible) {
         this.notifyPageChange();
      }

   }

   /**
    * Always returns true. Nothing is posted when attribute 222 is set, when the name is empty, or
    * when the selected option is disabled. Otherwise the stored value is posted without its
    * caption, so "3.@%#*Red" is sent as "3".
    */
   @Override
   public boolean acceptHeaders(HeaderMap urlItems) {
      AttributeMap attr = this.getAttrs();
      if (attr.getBoolean(222, false)) {
         return true;
      } else {
         String name = attr.getString(200, "");
         String caption = attr.getString(201, "");
         if (name.length() > 0) {
            // the stored value may carry the caption after the ".@%#*" separator
            int index = caption.indexOf(".@%#*");
            if (index >= 0) {
               caption = caption.substring(0, index);
            }

            if (this.items != null && this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
               OptionItem item = (OptionItem)this.items.get(this.selectedIndex);
               if (item != null && item.disabled) {
                  return true;
               }
            }

            urlItems.put(name, caption);
         }

         return true;
      }
   }

   /**
    * Claims the canvas as its target when the point is inside this view and the page is not in
    * top-level navigation. It always returns true.
    */
   @Override
   public boolean onCanvasUpdate(CanvasUpdateMessage mp) {
      if (!this.isInTopLevelNavigation() && !this.isOutOfBounds(mp.x, mp.y)) {
         mp.canvas.targetView = this;
      }

      return true;
   }

   /**
    * Marks a press: it records the touched view, sets focusFlag for onClickReleased and
    * overlayClickPending for the pressed overlay, hides the keyboard and repaints. Presses on a
    * disabled or hidden view are ignored but still return true.
    */
   @Override
   public boolean onCanvas(CanvasMessage mp) {
      if (!this.disabled && !this.hidden) {
         mp.shape.touchedView = this;
         this.setTouchable(true);
         this.focusFlag = true;
         this.overlayClickPending = true;
         this.hideKeyboard();
         this.notifyPageChange();
      }

      return true;
   }

   /**
    * A null item returns false. A negative index or an index of size or more appends. An inserted
    * selected item takes the selection. Otherwise, inserting at or before the selection shifts it
    * so the same item stays selected; for example, with selection 2, inserting at 1 makes it 3.
    * Other items' flags and attribute 201 are not touched.
    */
   public boolean insertItem(OptionItem item, int index) {
      boolean flag = false;
      if (index <= -1) {
         index = -1;
      }

      if (item != null) {
         if (index != -1 && index < this.items.size()) {
            this.items.add(index, item);
            if (item.selected) {
               this.selectedIndex = index;
               this.notifyPageChange();
            } else if (index <= this.selectedIndex) {
               ++this.selectedIndex;
            }
         } else {
            this.items.add(item);
            if (item.selected) {
               this.selectedIndex = this.items.size() - 1;
               this.notifyPageChange();
            }
         }

         // After a list was cleared (index -1), the first inserted item becomes the selection.
         if (this.items.size() > 0 && this.selectedIndex == -1) {
            this.selectedIndex = 0;
         }

         flag = true;
      }

      return flag;
   }

   @Override
   public String getName() {
      return this.name;
   }

   /**
    * Selects the first item whose value equals key and stores the key alone in value and attribute
    * 201. With no match, both stay unchanged, but the page still repaints. A null key does
    * nothing.
    */
   public void setSelectedKey(String key) {
      if (key != null) {
         boolean foundIt = false;

         for(int i = 0; i < this.items.size(); ++i) {
            OptionItem option = (OptionItem)this.items.get(i);
            if (key.equals(option.value)) {
               this.selectedIndex = i;
               foundIt = true;
               break;
            }
         }

         if (foundIt) {
            this.value = key;
            this.getAttrs().put(Integer.valueOf(201), this.value);
         }

         this.notifyPageChange();
      }
   }

   /**
    * Stores the flag in attribute 222 as the string "true" or "false", then pushes a visible,
    * focused state through handleViewState.
    */
   @Override
   public void setDisabled(boolean b) {
      this.disabled = b;
      AttributeMap attr = this.getAttrs();
      attr.put(Integer.valueOf(222), String.valueOf(b));
      ViewState newState = new ViewState();
      newState.visible = true;
      newState.focused = true;
      this.handleViewState(newState);
   }

   /**
    * The index must be non-negative, because only the upper bound is checked here. The value is
    * stored with the caption suffix, as in syncSelectedValue, and item flags are left as they are.
    */
   public void selectItem(int index) {
      if (index < this.items.size()) {
         this.selectedIndex = index;
         OptionItem option = (OptionItem)this.items.get(this.selectedIndex);
         StringBuffer titleBuff = new StringBuffer();
         titleBuff.append(option.value).append(".@%#*").append(option.caption);
         this.getAttrs().put(Integer.valueOf(201), titleBuff.toString());
         if (this.visible) {
            this.notifyPageChange();
         }
      }

   }

   @Override
   public void onAttach() {
      // The first assignment is overwritten at once. The index restored is the one saved at the
      // end of attachToParent, and the value comes from titleText as set by syncSelectedValue.
      this.selectedIndex = 0;
      this.value = this.titleText;
      this.selectedIndex = this.savedIndex;
      this.getAttrs().put(Integer.valueOf(201), this.value);
      this.notifyPageChange();
   }

   public void truncateItems(int index) {
      // A negative or zero index empties the list. A selection that falls past the end moves to
      // the first item, or to -1 when no items are left.
      while(this.items.size() > index) {
         // Removes from the end, so earlier items keep their indices. For example, with five items
         // and index 2, items 0 and 1 remain and a selection of 3 moves to 0.
         this.items.remove(this.items.size() - 1);
      }

      if (this.selectedIndex >= this.items.size()) {
         if (this.items.size() > 0) {
            this.selectedIndex = 0;
            OptionItem option = (OptionItem)this.items.get(0);
            StringBuffer titleBuff = new StringBuffer();
            titleBuff.append(option.value).append(".@%#*").append(option.caption);
            this.getAttrs().put(Integer.valueOf(201), titleBuff.toString());
         } else {
            this.selectedIndex = -1;
            this.getAttrs().put(Integer.valueOf(201), "");
         }
      }

      if (this.visible) {
         this.notifyPageChange();
      }

   }

   /**
    * Copies element attributes into fields, with defaults "select" for the name and "_blank" for
    * the target. noIcon sets defaultFontSize to 0, which drawFrame passes to getBorderInset and
    * subtracts from the text width. Attribute 766 is parsed as an int, with the device default as
    * fallback.
    */
   public void loadAttributes5() {
      AttributeMap attr = this.getAttrs();
      if (attr != null) {
         this.value = attr.getString(201, "");
         this.name = attr.getString(200, "select");
         this.groupKey = attr.getString(228, "");
         this.actionUrl2 = attr.getString(220, "");
         this.target = attr.getString(234, "_blank");
         this.disabled = attr.getBoolean(222, false);
         this.hidden = attr.getBoolean(215, false);
         this.noIcon = attr.getBoolean(194, false);
         if (this.noIcon) {
            this.defaultFontSize = 0;
         }

         this.visibleCount = AppUtils.parseInt(attr.getString(766, ""), this.visibleCount);
         this.scrolling = attr.getBoolean(767, false);
         this.multiple = attr.getBoolean(231, false);
         this.placeholder = attr.getString(382, "");
         // An explicit placeholder from attribute 382 returns early. Otherwise the localized
         // "exmobi_pleaseselect" text is used as the popup title.
         if (this.placeholder != null && this.placeholder.length() > 0) {
            return;
         }

         this.placeholder = ThemeManager.localizeText("exmobi_pleaseselect", GaeaMain.getAppContext());
      }

   }

   /**
    * Returns false for an out-of-range index. When items remain, the selection becomes the first
    * item still flagged as selected, or 0, and the value with caption is stored. For example,
    * removing item 0 from [a, b*, c] selects b at index 0. Removing the last item returns true and
    * leaves selectedIndex and attribute 201 as they were.
    */
   public boolean removeItem(int index) {
      if (index >= 0 && index < this.items.size()) {
         this.items.remove(index);
         if (this.items.size() != 0) {
            this.selectedIndex = 0;

            for(int i = 0; i < this.items.size(); ++i) {
               OptionItem option = (OptionItem)this.items.get(i);
               if (option.selected) {
                  this.selectedIndex = i;
                  break;
               }
            }

            OptionItem option = (OptionItem)this.items.get(this.selectedIndex);
            StringBuffer titleBuff = new StringBuffer();
            titleBuff.append(option.value).append(".@%#*").append(option.caption);
            this.getAttrs().put(Integer.valueOf(201), titleBuff.toString());
            this.notifyPageChange();
            return true;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * An out-of-range index, or an option with an empty caption, stores "" in attribute 201.
    * Otherwise this option becomes the only selected one, and syncSelectedValues stores just its
    * value, without a caption suffix. selectedIndex is set even when the caption is empty.
    */
   public void applySelection(int index) {
      if (index >= 0 && index < this.items.size()) {
         this.selectedIndex = index;
         OptionItem option = (OptionItem)this.items.get(index);
         if (option.caption != null && option.caption.length() > 0) {
            this.clearSelection();
            option.selected = true;
            this.syncSelectedValues();
         } else {
            this.getAttrs().put(Integer.valueOf(201), "");
         }
      } else {
         this.getAttrs().put(Integer.valueOf(201), "");
      }

   }

   /**
    * Opens the pending popup. The focus flag set by onCanvas is consumed here once, and the
    * method always returns false.
    */
   @Override
   public boolean onClickReleased() {
      this.selectionChanged = false;
      if (this.focusFlag) {
         this.focusFlag = false;
         if (!this.disabled && !this.hidden) {
            // renderHtml does nothing for an empty list, so tapping an empty select opens no
            // popup.
            this.renderHtml();
            this.setTouchable(true);
         }
      }

      return false;
   }

   /**
    * Only event type 16 is handled, and it carries the popup's chosen index as a ListMessage. The
    * change test runs before selectedIndex is overwritten. Because actionUrl2 defaults to ""
    * rather than null, any new index counts as a change, and openUrl then skips the empty URL. The
    * case falls through to default, so every event returns false.
    */
   @Override
   public boolean handleEvent(BaseEvent e, Context cx) {
      switch(e.getEventType()) {
         case 16:
            int index = ((ListMessage)e).index;
            this.selectionChanged = index != this.selectedIndex && this.actionUrl2 != null;
            this.selectedIndex = index;
            this.applySelection(index);
            if (this.selectionChanged) {
               this.openUrl(cx);
            }

            this.notifyPageChange();
         default:
            return false;
      }
   }

   /**
    * The text is read as an item index. Text that is not a number parses to -1 and is ignored, as
    * is an out-of-range index. The bare value is stored in attribute 201.
    */
   @Override
   public void onText(String str) {
      if (str != null && str.length() > 0) {
         int index = AppUtils.parseInt(str, -1);
         if (index >= 0 && index < this.items.size()) {
            OptionItem option = (OptionItem)this.items.get(index);
            this.selectedIndex = index;
            this.value = option.value;
            this.getAttrs().put(Integer.valueOf(201), this.value);
            this.notifyPageChange();
         }
      }

   }

   @Override
   public String getGroupName() {
      return this.groupKey;
   }

   @Override
   public boolean isHidden() {
      return this.hidden;
   }

   public ArrayList getItems() {
      return this.items;
   }

   public int getItemCount() {
      return this.items.size();
   }

   public boolean canScroll() {
      return false;
   }

   /**
    * The selected index as decimal text, for example "-1" after clearItems.
    */
   @Override
   public String getDescription() {
      return this.selectedIndex + "";
   }

   @Override
   public void onCleanup() {
      super.onCleanup();
   }

   /**
    * Must be the last call on this view. Here items (when non-empty), the icon states and the
    * rectangles, menuOffset included, become null, and nothing else in this class recreates them.
    */
   @Override
   public void release() {
      if (!this.items.isEmpty()) {
         this.items.clear();
         this.items = null;
      }

      if (!this.captions.isEmpty()) {
         this.captions.clear();
         this.captions = null;
      }

      if (this.titleState != null) {
         this.titleState.release();
         this.titleState = null;
      }

      if (this.commonOverlayClickState != null) {
         this.commonOverlayClickState.release();
         this.commonOverlayClickState = null;
      }

      if (this.commonOverlayState != null) {
         this.commonOverlayState.release();
         this.commonOverlayState = null;
      }

      if (this.selectIconState != null) {
         this.selectIconState.release();
         this.selectIconState = null;
      }

      this.contentRect = null;
      this.arrowRect = null;
      this.measure = null;
      this.jsScope = null;
      this.jsCallback = null;
      this.menuOffset = null;
   }

   @Override
   public boolean isDisabled() {
      return this.disabled;
   }

   public int getSelectedIndex() {
      return this.selectedIndex;
   }

   /**
    * Builds a small popup page as markup. The escaped placeholder becomes the title bar, and each
    * option becomes an item element with escaped value, caption, onclick, urltype, filename and
    * target. The current index is marked as selected, and disabled items are flagged. The page
    * travels as the name of a ConfigMessage that also carries this view in extra, and
    * EventDispatcher sends it.
    */
   public void renderHtml() {
      if (this.items.size() > 0) {
         ConfigMessage cm = new ConfigMessage();
         StringBuffer content = new StringBuffer();
         content.append("<html>");
         content.append("<head><title show=\"false\" /></head>\r\n");
         content.append("<header style=\"background-color:transparent;margin:0;padding:0\">\r\n").append("<poppagetitlebar>").append(AppUtils.escapeXml(this.placeholder)).append("</poppagetitlebar>").append("</header>\r\n");
         content.append("<body style=\"background-color:transparent;margin:0;padding:0\" >");
         content.append("<option ");
         if (this.multiple) {
            content.append("multiple=\"true\" ");
         }

         content.append("shownumber=\"").append(this.visibleCount).append("\" ");
         content.append("id=\"").append("option").append("\" ");
         content.append(">\r\n");

         for(int i = 0; i < this.items.size(); ++i) {
            OptionItem option = (OptionItem)this.items.get(i);
            content.append("<item value=\"").append(AppUtils.escapeXml(option.value));
            content.append("\" caption=\"").append(AppUtils.escapeXml(option.caption));
            content.append("\" onclick=\"").append(AppUtils.escapeXml(option.onClick));
            content.append("\" urltype=\"").append(AppUtils.escapeXml(option.urlType));
            content.append("\" filename=\"").append(AppUtils.escapeXml(option.fileName));
            content.append("\" target=\"").append(AppUtils.escapeXml(option.target));
            if (option.disabled) {
               content.append("\" disabled=\"true");
            }

            if (i == this.selectedIndex) {
               content.append("\" selected=\"").append("selected");
            }

            content.append("\" />");
         }

         content.append("</option>").append("</body>").append("<footer style=\"background-color:transparent\">\r\n").append("</footer>\r\n").append("</html>");
         cm.name = content.toString();
         cm.changed = false;
         cm.type = 1;
         cm.autoScroll = true;
         int listHeight = this.items.size();
         // Lets AppUtils size the popup from the item count, the visible rows and the multiple
         // flag.
         AppUtils.layoutPopup(cm.attributes, listHeight, this.visibleCount, this.multiple, this.items, this.getDocument());
         cm.checked = true;
         cm.extra = this;
         cm.locked = this.hasOptions;
         HtmlPage doc = this.getDocument();
         if (doc != null) {
            cm.hint = doc.pageToken;
         }

         cm.type = 1;
         // For example, 10 items with visibleCount 4 give offsetX 10 and offsetY 4.
         cm.offsetX = listHeight;
         cm.offsetY = this.visibleCount;
         // Display mode 2 raises the popup to layer 30. Other modes use layer 3.
         if (this.displayMode == 2) {
            cm.zIndex = 30;
         } else {
            cm.zIndex = 3;
         }

         EventDispatcher.getInstance().dispatch(0, cm, GaeaMain.getAppContext());
      }

   }

   /**
    * Empties the options, sets the selection to -1 and the stored value to "", clears hasOptions
    * and repaints. The captions list is left as it is, and the method always returns true.
    */
   public boolean clearItems() {
      this.hasOptions = false;
      this.items.clear();
      this.selectedIndex = -1;
      this.getAttrs().put(Integer.valueOf(201), "");
      this.notifyPageChange();
      return true;
   }

   /**
    * Recomputes attribute 201 through applySelection and caches it in value. The result is "" when
    * the index is out of range or the selected caption is empty.
    */
   public String refreshSelectedValue() {
      this.applySelection(this.selectedIndex);
      this.value = this.getAttrs().getString(201, "");
      return this.value;
   }

   /**
    * Writes the options back out as option elements, one per line. Empty attributes are left out,
    * and an option without a caption is self-closing. An option is marked selected when
    * forcedSelected is set or it is the current index. For example, value "1", caption "One" and
    * target "_blank" at the selected index give: option value="1" target="_blank" selected="true"
    * with text One.
    */
   public String buildOptionsXml() {
      StringBuffer builder = new StringBuffer();

      for(int i = 0; i < this.items.size(); ++i) {
         OptionItem option = (OptionItem)this.items.get(i);
         builder.append("<option ");
         if (option.value != null && option.value.length() > 0) {
            builder.append("value=\"").append(AppUtils.escapeXml(option.value)).append("\" ");
         }

         if (option.onClick != null && option.onClick.length() > 0) {
            builder.append("onclick=\"").append(AppUtils.escapeXml(option.onClick)).append("\" ");
         }

         if (option.target != null && option.target.length() > 0) {
            builder.append("target=\"").append(AppUtils.escapeXml(option.target)).append("\" ");
         }

         if (option.urlType != null && option.urlType.length() > 0) {
            builder.append("urltype=\"").append(AppUtils.escapeXml(option.urlType)).append("\" ");
         }

         if (option.fileName != null && option.fileName.length() > 0) {
            builder.append("filename=\"").append(AppUtils.escapeXml(option.fileName)).append("\" ");
         }

         if (option.forcedSelected) {
            builder.append("selected=\"").append("true").append("\" ");
         } else if (this.selectedIndex == i) {
            builder.append("selected=\"").append("true").append("\" ");
         }

         if (option.disabled) {
            builder.append("disabled=\"").append("true").append("\" ");
         }

         if (option.caption != null && option.caption.length() > 0) {
            builder.append(">");
            builder.append(AppUtils.escapeXml(option.caption));
            builder.append("</option>");
         } else {
            builder.append("/>");
         }

         builder.append("\r\n");
      }

      return builder.toString();
   }
}
