/*
 * Hosts a plugin-supplied native Android view inside an HTML page element. The constructor asks
 * PluginManager for a Component matching the element's type attribute, feeds it the element's
 * attributes and children, calls init and takes its view. On each draw, the native view is either
 * moved over the page, clipped to the container found by captureSourceRect, or hidden and replaced
 * by a bitmap snapshot when the page is inactive, busy or covered. Most view changes are posted to
 * AppUtils.handler, and release unregisters from the PageStack before tearing the component down.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.plugin.Component;
import com.welmerex.gaea.client.core.plugin.PluginManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.Iterator;

public class NativeComponentView extends ViewElement {
  /**
   * Plugin object behind this element. It is null when there is no type, when no component
   * matched, or after release; the delegating methods then do nothing or return an empty string.
   */
  private Component component;
  public String type;
  public View nativeView;
  /**
   * Snapshot painted in place of the live view. It is created on the first draw at the draw
   * rectangle's size, or a quarter of that size after an OutOfMemoryError, and may remain null.
   */
  protected Bitmap cacheBitmap;
  /**
   * Set whenever the snapshot is painted instead of positioning the live view.
   */
  protected boolean drawn;
  private Canvas cacheCanvas;
  static String TAG = "NativeComponentView=======";
  /**
   * Bounds of the nearest enclosing container, filled by captureSourceRect and used to clip
   * lastRect.
   */
  protected Rect2 viewRect;
  /**
   * The draw rectangle after clipping to viewRect; this is where layoutView moves the native view.
   */
  protected Rect2 lastRect;
  /**
   * Starts at -1 until setCacheIndex assigns a value.
   */
  public int cacheIndex;

  public NativeComponentView(HtmlElement element) {
    super(element);

    if (element.rawAttributes != null) {
      this.type = (String)element.rawAttributes.get("type");
    }

    this.viewRect = new Rect2();
    this.lastRect = new Rect2();
    this.drawn = false;
    this.cacheIndex = -1;
    // This element becomes the document's focused element before its component is built.
    this.getDocument().focusedElement = this;
    // After this call, nativeView is either the component's view or still null.
    this.initComponent();
  }

  @Override
  public int resolveIntValue(int dimension, Context context) {
    // Without a native view, the element takes no space in either dimension.
    if (this.nativeView == null) {
      return 0;
    } else {
      int size = 0;
      BodyView2 body;
      // Dimension 0 gives width and 1 gives height; any other value returns 0.
      switch(dimension) {
        case 0:
          // Width is the screen width less the body's left and right padding, looking past one
          // BlockView2 wrapper.
          this.leftOffset = AppUtils.getScreenWidth();
          ViewElement widthParent = this.getParentView();
          if (widthParent instanceof BlockView2) {
            widthParent = widthParent.getParentView();
          }

          if (widthParent != null && widthParent instanceof BodyView2) {
            body = (BodyView2)widthParent;
            this.leftOffset -= body.elementBox.left + body.elementBox.right;
          }

          // For example, a 1080-pixel screen inside a body with left and right padding of 16 each
          // yields 1048.
          size = this.leftOffset;
          break;
        case 1:
          // Height is the computed height less the body padding, then less the top and bottom
          // margins.
          this.fixedHeight = this.computeHeight(false);
          ViewElement heightParent = this.getParentView();
          if (heightParent instanceof BlockView2) {
            heightParent = heightParent.getParentView();
          }

          if (heightParent != null && heightParent instanceof BodyView2) {
            body = (BodyView2)heightParent;
            this.fixedHeight -= body.elementBox.top + body.elementBox.bottom;
          }

          int padding = styleSheet.getMarginTop(0, 0, 0);
          int margin = styleSheet.getMarginBottom(0, 0, 0);
          this.fixedHeight -= padding;
          this.fixedHeight -= margin;
          // For example, a computed height of 800, body top and bottom of 10 each, and margins of
          // 5 each yield 770.
          size = this.fixedHeight;
      }

      return size;
    }
  }

  public String getAttribute(String key) {
    // Attribute reads and method calls are forwarded to the component, returning an empty string
    // when there is none.
    return this.component != null ? this.component.get(key) : "";
  }

  public String callMethod(String[] args) {
    return this.component != null ? this.component.call(args) : "";
  }

  public void setCacheIndex(int index) {
    this.cacheIndex = index;
  }

  @Override
  public void onLayout(int x, int y, int width, int height, Context context) {
    super.onLayout(x, y, width, height, context);
  }

  public void forwardActivityResult(int resultCode, Intent data) {
    if (this.component != null) {
      this.component.onActivityResult(resultCode, data);
    }

  }

  @Override
  public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
    if (this.nativeView != null) {
      // focusable acts as a first-draw flag: the first pass enables the drawing cache, records the
      // rectangle, shows the view and allocates the snapshot and its canvas.
      if (!this.focusable) {
        this.nativeView.setDrawingCacheEnabled(true);
        this.menuOffset.copyFrom(rect);
        this.focusable = true;
        this.setViewVisible(true);

        try {
          this.cacheBitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
          this.cacheCanvas = new Canvas(this.cacheBitmap);
        } catch (OutOfMemoryError e) {
          // Fall back to a quarter-size cache bitmap
          try {
            // An 800x600 request that fails is retried at 200x150; if the retry also fails, the
            // bitmap is not assigned, and the cached paths below then do not apply.
            this.cacheBitmap = Bitmap.createBitmap(rect.width / 4, rect.height / 4, Bitmap.Config.ARGB_8888);
            this.cacheCanvas = new Canvas(this.cacheBitmap);
          } catch (OutOfMemoryError retryError) {
            ;
          }

          e.printStackTrace();
        }
      }

      HtmlPage page = this.getDocument();
      // EventDispatcher handler 0 is used as the PageStack; its current page decides whether the
      // snapshot may stand in for the live view.
      PageStack pageStack = (PageStack)EventDispatcher.getInstance().getHandler(0);
      // When the top page is an HtmlPage2 that isCacheable accepts, the live view is hidden
      // through onDetach and the bitmap is painted in its place.
      if (pageStack.currentPage().getCurrentPage() instanceof HtmlPage2 && this.isCacheable((HtmlPage2)pageStack.currentPage().getCurrentPage())) {
        this.drawn = true;
        this.onDetach();
        painter.drawBitmap(this.cacheBitmap, rect);
      } else {
        this.menuOffset.copyFrom(rect);
        // viewRect is refreshed here so the clipping below uses the container's current bounds.
        this.captureSourceRect();
        // The snapshot also replaces the live view while the page is inactive, skipping refresh,
        // showing a pop or context menu, running a script, or while settings.enabled is set. This
        // happens only once a bitmap exists.
        if ((!page.isActive || page.skipRefresh || this.hasOpenPopMenu() || page.contextMenu != null || settings.enabled || page.isScriptRunning) && this.cacheBitmap != null) {
          this.drawn = true;
          this.onDetach();
          painter.drawBitmap(this.cacheBitmap, rect);
        } else {
          if (this.nativeView.getVisibility() == 8) {
            this.setViewVisible(false);
          }

          if (this.drawn && this.getDocument().contextMenu == null) {
            this.setViewVisible(false);
          }

          // Without a primary screen, no layout happens now; ViewRefreshTask is scheduled 500 ms
          // later instead.
          if (this.getDocument().primaryScreen != null && this.nativeView != null) {
            Rect2 bounds = new Rect2(this.viewRect);
            // Top overflow moves y down to the container: rect y=50 height 200 against bounds y=80
            // gives lastRect y=80 height 170.
            if (rect.y < bounds.y) {
              this.lastRect.copyFrom(rect);
              this.lastRect.height = rect.y + rect.height - bounds.y;
              this.lastRect.y = bounds.y;
            } else if (rect.y + rect.height > bounds.y + bounds.height) {
              this.lastRect.copyFrom(rect);
              Rect2 target = this.lastRect;
              int boundsHeight = bounds.height;
              int boundsTop = bounds.y;
              target.height = boundsHeight + boundsTop - rect.y;
            } else {
              this.lastRect.copyFrom(rect);
            }

            AbsoluteLayout.LayoutParams params = null;
            if (this.nativeView.getLayoutParams() != null) {
              params = (AbsoluteLayout.LayoutParams)this.nativeView.getLayoutParams();
            }

            // A move is posted when the view's current layout y differs from the clipped y, or
            // when clipping changed the rectangle; otherwise the view stays put.
            if (params != null && params.y != this.lastRect.y) {
              this.layoutView(this.lastRect);
            } else if (!this.lastRect.equalsRect(rect)) {
              this.layoutView(this.lastRect);
            }

            // Pages aligned left or right move the view on every draw regardless of the checks
            // above.
            if (page.alignMode.length() > 0 && (page.alignMode.equals("right") || page.alignMode.equals("left"))) {
              this.layoutView(this.lastRect);
            }
          } else {
            AppUtils.handler.postDelayed(new ViewRefreshTask(this), 500L);
          }
        }
      }
    }
  }

  protected void layoutView(Rect2 rect) {
    AppUtils.handler.post(new NativeViewMover(this, rect));
  }

  /**
   * Binding to a parent disables animation on a BlockView2 wrapper, marks the page as registered
   * and adds this view to the PageStack as a primary view, which release later reverses.
   */
  @Override
  public void attachToParent(ViewElement parent, Context context) {
    super.bindParentView(parent, context);
    PageStack pageStack = (PageStack)EventDispatcher.getInstance().getHandler(0);
    HtmlPage page = this.getDocument();
    ViewElement parentView = this.getParentView();
    if (parentView instanceof BlockView2) {
      ((BlockView2)parentView).animationDisabled = true;
    }

    page.isRegistered = true;
    pageStack.registerPrimaryView(this);
  }

  public void setAttribute(String key, String value) {
    if (this.component != null) {
      this.component.set(key, value);
    }

  }

  @Override
  public void release() {
    // Unregistering happens first. A failing component release is logged and swallowed, so the
    // reference is still cleared and the view is still removed.
    PageStack pageStack = (PageStack)EventDispatcher.getInstance().getHandler(0);
    pageStack.unregisterPrimaryView(this);

    if (this.component != null) {
      try {
        this.component.release();
      } catch (Exception e) {
        Log.e(TAG, "release native component fail ", e);
      }

      this.component = null;
    }

    // Removal of the native view is posted to the handler rather than done on the calling thread.
    AppUtils.handler.post(new NativeViewRemover(this));
  }

  public void startComponent() {
    if (this.component != null) {
      this.component.onStart();
    }

  }

  public void stopComponent() {
    if (this.component != null) {
      this.component.onStop();
    }

  }

  public String getName2() {
    return this.value;
  }

  /**
   * Paints the live native view into the snapshot canvas, so later cached draws show its latest
   * content. It does nothing while the page skips refresh or before the canvas exists.
   */
  public void drawToCache() {
    if (!this.getDocument().skipRefresh && this.nativeView != null && this.cacheCanvas != null) {
      this.nativeView.draw(this.cacheCanvas);
    }
  }

  protected void setViewVisible(boolean visible) {
    HtmlPage page = this.getDocument();
    AppUtils.handler.post(new NativeViewShower(this, page, visible));
  }

  /**
   * Unless attribute 222 (the disabled flag in initComponent) is true, adds one header named by
   * attribute 200 with the value of attribute 201, and only when both are non-empty. The method
   * returns true in every case.
   */
  @Override
  public boolean acceptHeaders(HeaderMap headers) {
    AttributeMap attrs = this.getAttrs();
    if (!attrs.getBoolean(222, false)) {
      String key = attrs.getString(200, "");
      String value = attrs.getString(201, "");
      if (key.length() > 0 && value.length() > 0) {
        headers.put(key, value);
      }
    }

    return true;
  }

  /**
   * Caching needs a bitmap, plus either a suspended page or a page with a non-zero default offset
   * and alignMode "main".
   */
  protected boolean isCacheable(HtmlPage2 page) {
    return this.cacheBitmap != null && (page.getDefaultOffset() != 0 && page.alignMode.length() > 0 && page.alignMode.equals("main") || page.isSuspended);
  }

  public void setName(String value) {
    if (this.value != null) {
      this.value = value;
      this.getAttrs().put(Integer.valueOf(201), this.value);
    }
  }

  /**
   * Hides the native view directly on the calling thread; a failure is logged and ignored.
   */
  @Override
  public void onDetach() {
    try {
      if (this.nativeView != null) {
        this.nativeView.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      Log.e(TAG, "hide native view fail", e);
    }

  }

  /**
   * Reads groupKey, name, disabled and hidden from attributes. It then loads the app's native
   * components, creates one for type, sets the project name, copies every raw attribute, adds each
   * child element, calls init and finally takes the view.
   */
  public void initComponent() {
    this.loadAttributes();
    AttributeMap attrs = this.getAttrs();
    this.groupKey = attrs.getString(228, "");
    this.name = attrs.getString(200, "");
    this.disabled = attrs.getBoolean(222, false);
    this.hidden = attrs.getBoolean(215, false);
    if (this.type != null) {
      PluginManager manager = (PluginManager)EventDispatcher.getInstance().getHandler(4);
      manager.loadNativeComponents(this.getDocument().appId, this.type);
      this.component = manager.createComponentByType(this.type, this, this.getDocument().getContext());
      if (this.component != null) {
        this.component.setProjectName(AppInfo.getProjectName(this.getDocument().hostContext));
        HtmlElement source = this.getSource();
        Iterator keys = source.rawAttributes.keySet().iterator();

        while(keys.hasNext()) {
          String key = (String)keys.next();
          String value = (String)source.rawAttributes.get(key);

          try {
            // A failing attribute, child or init stops setup early. nativeView then stays null, so
            // the element sizes to zero and draws nothing.
            this.component.set(key, value);
          } catch (Exception e) {
            Log.e(TAG, "Set nativecomponent attribute " + key + ":" + value + " fail!", e);
            return;
          }
        }

        int childCount = source.getChildCount();
        HtmlElement child;
        if (childCount > 0) {
          for(int index = 0; index < childCount; ++index) {
            child = source.getChild(index);

            try {
              this.component.addChildElement(child.tagName, child.rawAttributes);
            } catch (Exception e) {
              Log.e(TAG, "nativecomponent addChildElement " + index + ":" + child.tagName + " fail!", e);
              return;
            }
          }
        }

        try {
          this.component.init();
        } catch (Exception e) {
          Log.e(TAG, "nativecomponent init ", e);
          return;
        }

        try {
          this.nativeView = this.component.getView();
        } catch (Exception e) {
          Log.e(TAG, "nativecomponent getView ", e);
        }
      } else {
        Log.e(TAG, "Can not load native component " + this.type);
      }
    }

  }

  // Records the bounds of the nearest enclosing container
  protected void captureSourceRect() {
    ViewElement parent = this.getParentView();
    // Only element types 3, 14, 15, 22, 23 and 32 stop the walk. Type 3 supplies its body content
    // rect, BaseView ancestors supply their bounds, and any other stop is cast to BlockView and
    // supplies its marginBox. With no such ancestor, viewRect keeps its previous value.
    while (parent != null) {
      int elementType = parent.getElementType();
      if (elementType != 3 && elementType != 14 && elementType != 15 && elementType != 22 && elementType != 23 && elementType != 32) {
        parent = parent.getParentView();
        continue;
      }

      if (elementType == 3) {
        BodyView2 body = (BodyView2)parent;
        this.viewRect.copyFrom(body.getContentRect());
      } else if (parent instanceof BaseView) {
        BaseView baseView = (BaseView)parent;
        this.viewRect.copyFrom(baseView.bounds);
      } else {
        BlockView block = (BlockView)parent;
        this.viewRect.copyFrom(block.marginBox);
      }
      break;
    }

  }
}
