/*
 * Hosts a GaeaCanvas and, when the canvas id is 2, a native single-line box and a multi-line box
 * that are placed over page rectangles while an ActiveWindow is edited. showWithState sends view
 * type 103 to the web-view path and everything else to showInput, which styles, places and focuses
 * a box and asks for the soft keyboard; hideInput hands the typed text back to the window.
 * onSizeChanged reacts to keyboard and rotation size changes by resizing the canvas and config
 * through resizeCanvas, shifting the focused element's viewport by scrollOffset, or calling
 * restoreLayout when the height returns to baseHeight. page, activePage, elementKind, baseHeight,
 * scrollOffset and inputText are shared across these steps, and map, web-view and screen work is
 * deferred through posted tasks.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ScrollView;

import com.amap.api.maps2d.MapView;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HandleMessage;
import com.welmerex.gaea.client.core.event.NameMessage2;
import com.welmerex.gaea.client.core.event.WebViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.util.Iterator;

public class ScreenView extends AbsoluteLayout {

	/**
	 * Bound to the looper of the thread that builds the view, so the Screen*Task objects posted
	 * here run after the current size or layout callback has returned.
	 */
	private Handler handler = new Handler();

	/**
	 * Single-line editor, created only for canvas id 2 and otherwise null; it starts GONE and
	 * showInput makes it visible.
	 */
	public EditText inputField;

	/**
	 * Window whose text is being edited; showInput sets it and hideInput sends it the final text
	 * and then sets it to null.
	 */
	public ActiveWindow activeWindow;

	/**
	 * Multi-line editor, created and kept hidden on the same terms as inputField.
	 */
	public EditText textArea;

	public boolean inputVisible = false;

	/**
	 * View height with no keyboard open; -1 until onSizeChanged sets it, either from screen height
	 * minus visualOffset minus customCameraFlag, or from the first height after a 0x0 size.
	 * restoreLayout resizes back to it, and a return to it ends keyboard mode.
	 */
	public int baseHeight = -1;

	/**
	 * Page whose viewport was last shifted for the keyboard; restoreLayout reads it to put element
	 * heights back.
	 */
	public HtmlPage activePage;

	/**
	 * When true, restoreLayout dispatches its HandleMessage even on a tablet in phone mode, then
	 * sets the flag back to false.
	 */
	boolean forceRefresh;

	/**
	 * Element type used to find the focused element among the root's children; 32 selects the
	 * nested search inside the type-3 body, and -1 matches nothing.
	 */
	public int elementKind = -1;

	/**
	 * One params object reused for every placement of textArea; showInput overwrites its position
	 * and size each time.
	 */
	public AbsoluteLayout.LayoutParams textAreaParams = new AbsoluteLayout.LayoutParams(
			0, 0, 0, 0);

	/**
	 * True after the height drops from baseHeight in onSizeChanged; cleared at the start of each
	 * size change for canvases other than 1.
	 */
	public boolean resized = false;

	private final int inputId = 100010;

	/**
	 * Pixels the focused element's viewport was moved by the last keyboard resize; restoreLayout
	 * sets it to -1, meaning not shifted.
	 */
	public int scrollOffset;

	/** Height left to the page on the primary screen, or -1 before it is worked out. */
	public int topOffset = -1;

	/**
	 * Set once the map view has been added to this screen (GaeaMain adds a Baidu map as it makes
	 * the screen); suspended keeps it from showing.
	 */
	public boolean mapMode;
	boolean suspended;

	/**
	 * Attached to whichever box showInput shows, on every call.
	 */
	private TextWatcher textWatcher = new SearchTextWatcher(this);

	/**
	 * Text put into the box; showInput seeds it from state.name and hideInput resets it to "" on
	 * every call.
	 */
	public String inputText = "";

	/**
	 * Last rectangle the box was placed at; restoreLayout clears it.
	 */
	public Rect2 inputRect = new Rect2();

	/**
	 * True from showWithState on a non-web window until hideInput or clearViews.
	 */
	public boolean editing = false;

	public boolean webViewShown = false;

	/**
	 * Allocated lazily by showWithState before openWebView copies state.rect into it, so
	 * openWebView needs that call first.
	 */
	private Rect2 webViewBounds;

	/**
	 * False while a web view is shown; refreshInput then pauses GaeaMain instead of moving the
	 * edit box.
	 */
	private boolean normalMode = true;

	/**
	 * Chooses the box: true uses inputField, false uses textArea; taken from state.visible.
	 */
	public boolean singleLine = false;

	/**
	 * Taken from state.closed; only the single-line box applies the password transformation.
	 */
	private boolean passwordMode = false;

	private WebView webView;

	/**
	 * Input description for the current edit; showInput reads name, rect, bounds, style, url,
	 * state and index from it, so it must be set before showInput runs.
	 */
	private WebViewState state = null;

	private GaeaCanvas canvas;

	/**
	 * Taken from state.type and given to setInputType on both boxes.
	 */
	private int passwordInputType;

	/**
	 * Copied from the canvas; 2 gets the edit boxes and 1 takes a separate path in onSizeChanged.
	 */
	int canvasId;

	MapView amapView;
	
	public com.baidu.mapapi.map.MapView baiduMapView;

	/**
	 * The three constructors differ only in which map view they keep; each adds the canvas first
	 * and the boxes after it, so the boxes are drawn above the canvas.
	 */
	private ScreenView(Context context, GaeaCanvas canvas, MapView amap) {
		super(context);
		this.canvas = canvas;
		amapView = amap;
		this.canvasId = canvas.canvasId;
		this.addView(canvas);
		if (canvasId == 2) {
			createInputField();
			createTextArea();
			setupEmpty();
		}
	}

	public ScreenView(Context context, GaeaCanvas canvas) {
		super(context);
		this.canvas = canvas;
		this.canvasId = canvas.canvasId;
		this.addView(canvas);
		if (canvasId == 2) {
			createInputField();
			createTextArea();
			setupEmpty();
		}
	}

	private ScreenView(Context context, GaeaCanvas canvas, com.baidu.mapapi.map.MapView map) {
		super(context);
		this.canvas = canvas;
		baiduMapView = map;
		this.canvasId = canvas.canvasId;
		this.addView(canvas);
		if (canvasId == 2) {
			createInputField();
			createTextArea();
			setupEmpty();
		}
	}

	/**
	 * Same as create, but keeps an amap view for layoutAmapView; declared to return View.
	 */
	public static View createWithAmap(Context context, GaeaCanvas canvas,
			MapView amap) {
		return new ScreenView(context, canvas, amap);
	}

	public static ScreenView create(Context context, GaeaCanvas canvas) {
		return new ScreenView(context, canvas);
	}

	public static ScreenView createWithBaidu(Context context,
			GaeaCanvas canvas, com.baidu.mapapi.map.MapView baiduMap) {
		return new ScreenView(context, canvas, baiduMap);
	}

	/**
	 * Takes height before width. Pushes the new size into GaeaMain, GlobalConfig, the page, the
	 * canvas chosen by canvasId and the active canvas, then lays out the current page of the page
	 * stack again before ScreenNotifyTask is posted.
	 */
	private void resizeCanvas(int h, int w) {
		GaeaMain.getInstance().updateScreenMetrics(h, page);

		GlobalConfig.getInstance().setScreenHeight(h);
		if (page != null)
			page.setScreenHeight(h);
		GaeaMain.getInstance().selectCanvas(null, canvasId).setCanvasSize(h);
		if (GaeaMain.getActiveCanvas() != null) {
			GaeaMain.getActiveCanvas().setCanvasSize(h);
		}
		
		GlobalConfig.getInstance().setScreenWidth(w);
		if (page != null)
			page.setScreenWidth(w);
		GaeaMain.getInstance().selectCanvas(null, canvasId).setCanvasWidth(w);
		if (GaeaMain.getActiveCanvas() != null) {
			GaeaMain.getActiveCanvas().setCanvasWidth(w);
		}
		
		// Lay out the current page again with the new size
		PageStack pageStack = (PageStack)(EventDispatcher.getInstance().getHandler(0));
		if(pageStack != null && pageStack.currentPage() != null){
			HtmlPage page = pageStack.currentPage().getCurrentPage();
			if(page != null && page.rootView != null){
				page.rootView.onLayout(w,h, -1, -1, GaeaMain.getAppContext());
				page.rootView.onMeasure(new Point3(w, h),GaeaMain.getAppContext());
			}
		}
		
		// Posted rather than run here so the notification happens after this size change has
		// finished.
		handler.post(new ScreenNotifyTask(this));
	}

	/**
	 * Style codes map to monospace styles: 24 to bold, 48 or 56 to bold italic, 32 or 40 to
	 * italic; any other value leaves the current typeface unchanged.
	 */
	private void applyTypeface(int typeface, EditText view) {
		if (typeface == 24) {
			view.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		} else if (typeface == 56
				|| typeface == 48) {
			view.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
		} else if (typeface == 32
				|| typeface == 40) {
			view.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		}
	}

	/**
	 * isConfigurationChanged true, which comes from refreshInput, only moves the box; text,
	 * filters, style, input type and cursor stay as the user left them.
	 */
	private void showInput(ActiveWindow activeWindow, Rect2 r2,
			boolean isConfigurationChanged) {
		// Net effect: whenever state.name is non-null, inputText ends up equal to it; when it is
		// null, the previous inputText is kept.
		if (inputText == null
				|| (inputText.length() <= 0 || !inputText.equals(state.name))) {
			if (state.name != null) {
				inputText = state.name;
			}
		}
 
		this.activeWindow = activeWindow;

		if (singleLine) {

			if (getChildCount() > 0 && inputField != null) {
			}

			inputRect.copyFrom(r2);
            if(!isConfigurationChanged){
               
                applyTextSize(true);
                // A positive state.state caps how many characters can be typed. Zero or a negative
                // value clears the filter list.
                if (state.state > 0) {
					inputField
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									state.state) });
				} else {
					inputField.setFilters(new InputFilter[0]);
				}
				// state.bounds.padding carries the style code read by applyTypeface.
				applyTypeface(state.bounds.padding, inputField);
				
				inputField.setTextColor(state.style);
				
				inputField.setPadding(1, 0, 0, 0);
				// Removing the background leaves only the text over the canvas, with no frame of
				// its own.
				inputField.setBackgroundDrawable(null);
				inputField.setVisibility(View.VISIBLE);
				ScreenView.this.setFocusable(true);
				inputField.setText(inputText);

				inputField.setSingleLine();
				inputField.setWidth(r2.width);
				inputField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                
				// The IME action comes from state.url; see getImeAction for the mapping.
				int type = getImeAction(state.url);
				inputField.setImeOptions(type);
	
			}
			// Safe to cast because createInputField always builds an InputTextField.
			InputTextField field = (InputTextField) inputField;
			if (activeWindow != null) {
				field.setCallBack(activeWindow);
			}
			

			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) inputField
					.getLayoutParams();

			// The box is AppUtils.dp(7) pixels taller and AppUtils.dp(1) higher than the
			// rectangle; with dp(7)=14 and dp(1)=2, a rect at y 200 and height 40 gives y 198 and
			// height 54.
			int width = r2.width;
			int height = r2.height + AppUtils.dp(7);
			int sx = r2.x;
			int sy = r2.y - AppUtils.dp(1);

			if (params == null) {
				params = new AbsoluteLayout.LayoutParams(width, height, sx, sy);
			} else {
				params.x = sx;
				params.y = sy;
				params.width = width;
				params.height = height;
				inputField.setLayoutParams(params);
			}
			
			if (!isConfigurationChanged){
				setPasswordType(passwordMode, inputField,passwordInputType);
				// The cursor goes to the end only when the shown text is at least as long as
				// inputText, so setSelection stays within the text.
				if(inputText!=null&&inputField.getText().length()>=inputText.length()){
					inputField.setSelection(inputText.length());
				}
			}
			
			// The keyboard is asked for only while the page is not in skipRefresh; a tablet
			// reporting device type "phone" sets skipRefresh first, so later size changes treat
			// the page as already adjusted.
			if (!page.skipRefresh) {
				if (GlobalConfig.getInstance().isTablet
						&& GlobalConfig.getInstance().getDeviceType()
								.equals("phone")) {
					page.skipRefresh = true;
				}

				InputMethodManager imm = (InputMethodManager) GaeaMain.appContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
			}

			this.inputField.requestFocus();

			inputField.addTextChangedListener(textWatcher);

		} else {

			// Multi-line path: always uses IME_ACTION_DONE, top-left gravity and state.index
			// lines.
			if (getChildCount() > 0 && textArea != null) {
			}
            inputRect.copyFrom(r2);
            if(!isConfigurationChanged){
            
				applyTextSize(false);
				applyTypeface(state.bounds.padding, textArea);
				
				textArea.setTextColor(state.style);

				textArea.setPadding(1, 0, 0, 0);
				textArea.setBackgroundDrawable(null);
				textArea.setVisibility(View.VISIBLE);
				textArea.setImeOptions(EditorInfo.IME_ACTION_DONE);
				ScreenView.this.setFocusable(true);
				textArea.setText(inputText);
	
				textArea.setSingleLine(false);
				textArea.setWidth(r2.width);
				textArea.setGravity(Gravity.TOP | Gravity.LEFT);
				textArea.setLines(state.index);
			}
			TextArea area = (TextArea) textArea;

			if (activeWindow != null) {
				area.setCallBack(activeWindow);
			}

			
			int width = r2.width;
			int height = r2.height;
			height = height + AppUtils.dp(7);
			int sx = r2.x;
			int sy = r2.y - AppUtils.dp(1);

			textAreaParams.x = sx;
			textAreaParams.y = sy;
			textAreaParams.width = width;
			textAreaParams.height = height;
			textArea.setLayoutParams(textAreaParams);
			
			// setInputType can switch a TextView back to a single line, so multi-line mode and the
			// line count are set again after it.
			if (!isConfigurationChanged){
				setPasswordType(false, textArea, passwordInputType);
				textArea.setSingleLine(false);
				textArea.setLines(state.index);
				if(inputText!=null&&textArea.getText().length()>=inputText.length()){
					textArea.setSelection(inputText.length());
				}
			}
			

			if (!page.skipRefresh) {
				if (GlobalConfig.getInstance().isTablet
						&& GlobalConfig.getInstance().getDeviceType()
								.equals("phone")) {
					page.skipRefresh = true;
				}

				InputMethodManager imm = (InputMethodManager) GaeaMain.appContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(textArea, InputMethodManager.SHOW_IMPLICIT);
			}
			
			textArea.requestFocus();

			textArea.addTextChangedListener(textWatcher);
		}

	}

	/**
	 * Tags the window's own web view with the current mode flags, copies state.rect into
	 * webViewBounds and leaves placement to WebViewLayoutTask on AppUtils.handler.
	 */
	private void openWebView(ActiveWindow window, WebViewState state) {
		WebView wv = (WebView) findViewById(90011);
		wv = state.info.webView;

		WebViewTag tag = new WebViewTag(this);
		tag.pending = this.normalMode;
		tag.loaded = this.webViewShown;
		wv.setTag(tag);

		webViewBounds.copyFrom(state.rect);

		AppUtils.handler.post(new WebViewLayoutTask(this, state));
	}

	/**
	 * Returns the y of the child size of the first root child of type 15, or 0 when there is no
	 * root or no such child; onSizeChanged takes it off scrollOffset.
	 */
	private int getFooterHeight(HtmlPage page) {
		if (page.rootView != null) {
			BlockView root = (BlockView) page.rootView;
			int num = root.children.size();
			for (int i = 0; i < num; i++) {
				ViewElement child = (ViewElement) root.children.get(i);
				if (child.getElementType() == 15) {
					return root.getChildSize(i).y;
				}
			}
		}

		return 0;
	}

	/**
	 * state.bounds.textSize is applied in raw pixels; the caller passes true only for the
	 * single-line box.
	 */
	private void applyTextSize(boolean one) {
		if (textArea != null || inputField != null) {
			if (one) {
				inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX,state.bounds.textSize);
			} else {
				textArea.setTextSize(TypedValue.COMPLEX_UNIT_PX,state.bounds.textSize);
			}
		}
	}

	/**
	 * The box stays GONE until showInput; its editor actions go to an EditorActionListener holding
	 * this view.
	 */
	private void createInputField() {
		inputField = new InputTextField(GaeaMain.appContext);
		this.addView(inputField);
		inputField.setVisibility(View.GONE);
		inputField.setOnEditorActionListener(new EditorActionListener(this));
	}

	/**
	 * Same as createInputField, but editor actions go to an EnterKeyListener.
	 */
	private void createTextArea() {
		textArea = new TextArea(GaeaMain.appContext);
		this.addView(textArea);
		textArea.setVisibility(View.GONE);
		textArea.setOnEditorActionListener(new EnterKeyListener(this));
	}

	private void setupEmpty() {

	}

	/**
	 * Null, blank, "default" or any unknown value gives IME_ACTION_DONE; matching is
	 * case-sensitive, so "Search" also gives DONE while "search" gives IME_ACTION_SEARCH.
	 */
	int getImeAction(String imeAction) {
		int type = EditorInfo.IME_ACTION_DONE;
		if (imeAction == null || imeAction.trim().length() == 0
				|| imeAction.equals("default")) {
			type = EditorInfo.IME_ACTION_DONE;
		} else if (imeAction.equals("go")) {
			type = EditorInfo.IME_ACTION_GO;
		} else if (imeAction.equals("search")) {
			type = EditorInfo.IME_ACTION_SEARCH;
		} else if (imeAction.equals("next")) {
			type = EditorInfo.IME_ACTION_NEXT;
		} else if (imeAction.equals("send")) {
			type = EditorInfo.IME_ACTION_SEND;
		}
		return type;
	}

	/**
	 * Returns the child-size point of the root child that matches elementKind. For kind 32, it
	 * instead returns the active item inside the first type-3 body, looking through a leading
	 * form. Callers change the returned point's y in place. When nothing matches, a new
	 * Point3 is returned, so changes to it are lost.
	 */
	public Point3 findFocusPoint(HtmlPage page) {
		if (page.rootView != null) {
			BlockView root = (BlockView) page.rootView;
			int num = root.children.size();
			if (elementKind != 32) {
				for (int i = 0; i < num; i++) {
					ViewElement child = (ViewElement) root.children.get(i);
					if (child.getElementType() == elementKind) {
						return root.getChildSize(i);
					}
				}
			} else {
				for (int i = 0; i < num; i++) {
					ViewElement child = (ViewElement) root.children.get(i);
					if (child.getElementType() == 3) {
						BlockView body = (BlockView) child;
						if (body.children.size() > 0) {
							if(body.getChild(0) instanceof DefaultImageHolder)
								body = (BlockView)body.getChild(0);
							int childNum = body.children.size();
							for (int j = 0; j < childNum; j++) {
								BlockView2 sub = (BlockView2) body.getChild(j);
								if(sub.isActive()){
									return body.getChildSize(j);
								}

							}
						}
					}
				}
			}
		}
		return new Point3();
	}

	public GaeaCanvas getCanvas() {
		return this.canvas;
	}

	/**
	 * Logs and does nothing without an amap view; otherwise the layout is done later by a
	 * WebViewAddTask on AppUtils.handler.
	 */
	public void layoutAmapView(AbsoluteLayout.LayoutParams rect) {
		if (amapView == null) {
			Log.e("ScreenView",
					"setGmapView(): GmapView is not ready to use!");
			return;
		}
		AppUtils.handler.post(new WebViewAddTask(this, rect));
	}

	/**
	 * The guard checks the stored Baidu map view, while the mapView argument is passed on to the
	 * posted MapViewLayoutTask.
	 */
	public void layoutBaiduMap(com.baidu.mapapi.map.MapView.LayoutParams rect, com.baidu.mapapi.map.MapView mapView) {
		if (baiduMapView == null) {
			Log.e("ScreenView",
					"setGmapView(): GmapView is not ready to use!");
			return;
		}
		AppUtils.handler.post(new MapViewLayoutTask(this, rect, mapView));
	}

	/**
	 * Window type 103 opens the web view; any other type is edited. The state fields are stored
	 * before showInput, since showInput reads state, singleLine and passwordMode.
	 */
	public void showWithState(ActiveWindow window, WebViewState state) {
		if (window.getViewType() == 103) {
			if (this.webViewBounds == null) {
				this.webViewBounds = new Rect2();
			}
			this.normalMode = false;
			this.webViewShown = false;
			this.webView = state.info.webView;
			this.openWebView(window, state);
		} else {
			this.editing = true;
			this.normalMode = true;
			this.singleLine = state.visible;
			this.passwordMode = state.closed;
			this.passwordInputType = state.type;
			this.state = state;
			this.showInput(window, state.rect, false);
		}

	}

	/**
	 * Needs an earlier showWithState for an edit window, because showInput reads state; in
	 * web-view mode it only pauses GaeaMain.
	 */
	public void refreshInput(Rect2 r2) {
		if (!this.normalMode){
			GaeaMain.getInstance().setPaused(true);
		}else{
			this.showInput(this.activeWindow, r2, true);
		}
	}

	/**
	 * clear removes the web view from this layout; otherwise it is only set GONE and can be shown
	 * again.
	 */
	public void hideWebView(boolean clear) {
		if (this.webView != null) {
			if (clear) {
				removeView(webView);
			} else {
				this.webView.setVisibility(View.GONE);
			}
		}
		this.webViewShown = false;
	}

	/**
	 * Same search as findFocusPoint, but returns the element's own viewportSize, so a caller's
	 * change to y moves that element's viewport directly; when nothing matches, the new Point3
	 * takes the change and it is lost.
	 */
	public Point3 findFocusOffset(HtmlPage page) {
		if (page.rootView != null) {
			BlockView root = (BlockView) page.rootView;
			int num = root.children.size();
			if (elementKind != 32) {
				for (int i = 0; i < num; i++) {
					ViewElement child = (ViewElement) root.children.get(i);
					if (child.getElementType() == elementKind) {
						return ((BlockView) child).viewportSize;
					}
				}
			} else {
				for (int i = 0; i < num; i++) {
					ViewElement child = (ViewElement) root.children.get(i);
					if (child.getElementType() == 3) {
						BlockView body = (BlockView) child;
						if (body.children.size() > 0) {
							if(body.getChild(0) instanceof DefaultImageHolder)
								body = (BlockView)body.getChild(0);
							int childNum = body.children.size();
							for (int j = 0; j < childNum ; j++) {
								BlockView2 sub = (BlockView2) body.getChild(j);
								if(sub.isActive()){
									return sub.viewportSize;
								}
							}
						}						
					}
				}
			}
		}
		return new Point3();
	}

	/**
	 * The single-line box is checked first and only one box is closed per call. The window gets a
	 * NameMessage2 carrying inputText, then setText with the same text, and a type-100 window is
	 * also set inactive. Exceptions are printed, and inputText is reset to "" in every case.
	 */
	public void hideInput() {
		try{

			if (inputField != null && inputField.getVisibility() != View.GONE) {
				ActiveWindow window = activeWindow;
			if (this.activeWindow != null) {
				NameMessage2 event = new NameMessage2();
				event.name = inputText;
				activeWindow.onEvent(event);

			}

			this.editing = false;
			this.inputField.setVisibility(View.GONE);
			if (window != null) {
				activeWindow.setText(inputText, null,
						Selection.getSelectionStart(inputText));
			}
			if(activeWindow!=null&&activeWindow.getViewType()==100){
				((AutoCompleteTextView)activeWindow).setActive(false);
			}
			activeWindow = null;

			}else if(textArea != null && textArea.getVisibility() != View.GONE){
				ActiveWindow window = activeWindow;
				if (this.activeWindow != null) {
					NameMessage2 event = new NameMessage2();
					event.name = inputText;
					activeWindow.onEvent(event);

				}

				this.editing = false;
				this.textArea.setVisibility(View.GONE);
				if (window != null) {
					activeWindow.setText(inputText, null,
							Selection.getSelectionStart(inputText));
				}
				if(activeWindow.getViewType()==100){
					((AutoCompleteTextView)activeWindow).setActive(false);
				}
				activeWindow = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		inputText = "";

	}

	/**
	 * The Baidu map view is handled first; the amap view is handled only when there is none.
	 * remove also closes the map activity and drops the reference, after which the matching layout
	 * method logs and returns.
	 */
	public void hideGmapView(boolean remove) {
		if (baiduMapView != null) {
			baiduMapView.setVisibility(View.GONE);
			gmapViewHidden = true;
			if (remove) {
				removeView(baiduMapView);
				GaeaMain.getInstance().closeMapActivity(page);
				baiduMapView = null;
			}
		} else if (amapView != null) {
			amapView.setVisibility(View.GONE);
			gmapViewHidden = true;
			if (remove) {
				removeView(amapView);
				GaeaMain.getInstance().closeMapActivity(page);
				amapView = null;
			}
		}
	}

	/**
	 * Removes every child, the canvas and both boxes included, while inputField and textArea still
	 * refer to the removed views.
	 */
	public void clearViews() {
		if (getChildCount() > 0) {
			removeAllViews();
		}
		this.editing = false;
		this.webViewShown = false;
	}

	public boolean isEditing() {
		return this.editing;
	}

	public WebView getWebView() {
		return this.webView;
	}

	/**
	 * Undoes the keyboard resize: resets the element id counter, timestamp and skipRefresh, sets
	 * every height back to baseHeight, then writes the focused element's fixed height back into
	 * its viewport. page must not be null here.
	 */
	public void restoreLayout() {
		BlockView body = null;
		ViewElement.nextId = 0;
		GaeaMain.lastTimestamp = System.currentTimeMillis();
		page.skipRefresh = false;

		GlobalConfig.getInstance().setScreenHeight(baseHeight);
		page.setScreenHeight(baseHeight);
		GaeaMain.getInstance().selectCanvas(null, canvasId)
				.setCanvasSize(baseHeight);
		
		if (GaeaMain.getActiveCanvas() != null) {
			GaeaMain.getActiveCanvas().setCanvasSize(baseHeight);
		}
		GaeaMain.getInstance().setPaused(true);

		// Skipped only for a tablet whose device type is not "pad", unless forceRefresh is set.
		if (forceRefresh || !GlobalConfig.getInstance().isTablet
				|| GlobalConfig.getInstance().getDeviceType().equals("pad")) {
			forceRefresh = false;
			inputRect.clear();
			HandleMessage event = new HandleMessage();
			event.handle = elementKind;
			EventDispatcher dispatcher = EventDispatcher.getInstance();
			dispatcher.dispatchQuiet((short) 0, event,
					GaeaMain.appContext);
		}
		if (activePage != null && activePage.rootView != null) {
			int top = 0;
			BlockView rootView = (BlockView) activePage.rootView;
			Iterator<ViewElement> i = rootView.children.iterator();
			// The loop stops at the first child of elementKind; body ends up as the last type-3
			// child seen before that match, or before the end of the list when nothing matches.
			while (i.hasNext()) {
				ViewElement e = i.next();
				if (e.getElementType() == elementKind) {
					top = ((BlockView) e).fixedHeight;
					break;
				} else if(e.getElementType() == 3){
					body = (BlockView) e;
				}
			}
			
			// With no positive height from the matched child, the body's fixed height is used.
			if(top<=0 && body!=null){
				top = body.fixedHeight;
			}
			
			rootView.viewportSize.y = GlobalConfig.getInstance().getScreenHeight();

			// For kind 32, top loses the body box's top and bottom once for each active item; with
			// top 900, box top 10 and bottom 20, one active item gives 870.
			if(elementKind == 32 && body!=null){
				int num = body.children.size();
				if(num > 0){
					ViewElement childe = body.getChild(0);
					
					if(childe instanceof DefaultImageHolder && ((DefaultImageHolder) childe).getChildCount() > 0 
							&& ((DefaultImageHolder) childe).getChild(0) instanceof BlockView2 ){
						body = (BlockView)body.getChild(0);
					}
					for(int j=0;j<body.children.size();j++){
						if(body.getChild(j) instanceof BlockView2
								&& ((BlockView2)body.getChild(j)).isActive()
								){
							// When body is the image holder, the box is read from its parent.
							BlockView bodyView = body instanceof DefaultImageHolder?(BlockView)(body.getParentView()):body;
							top = top - bodyView.elementBox.top - bodyView.elementBox.bottom;
						}
					}											
				}
				

			}
			if(elementKind == 32
					|| elementKind == 3
					|| elementKind == 22
					|| elementKind == 23){
				// The writes land on the element only when the find methods locate it; otherwise
				// they change a fresh Point3.
				findFocusOffset(activePage).y = top;
				findFocusPoint(activePage).y = top;
			}
			
		}

		this.hideInput();
		this.scrollOffset = -1;

		if (this.page == null || this.page.isActive) {
			handler.post(new ScreenLoadTask(this));
		}

	}

	public boolean isNormalMode() {
		return this.normalMode;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Ignored case, for example width 1080 staying the same while height goes from 1800 to
		// 1200 on a page that is neither active nor keyboard-flagged. It is not ignored for a
		// first size from 0 on a canvas other than 1.
		if (!((oldw == 0 || oldh == 0) && canvasId != 1)
		    && oldh>h && w==oldw && this.page!=null && !this.page.isKeyboardShown && !this.page.isActive) {

			// A shrink of the same width while the page shows no keyboard is ignored
			return;
		}
		// Canvas 1 only updates its own canvas and screen height; ScreenPostLoadTask is posted
		// unless the page is in skipRefresh on a non-tablet or a "pad".
		if (1 == canvasId) {
			if (null != page && null != canvas) {
				canvas.setCanvasSize(h);
				GlobalConfig.getInstance().setScreenHeight(h);
			}
			if (null == this.page
					|| !this.page.skipRefresh
					|| (GlobalConfig.getInstance().isTablet && !GlobalConfig
							.getInstance().getDeviceType().equals("pad")))
				handler.post(new ScreenPostLoadTask(this));
		} else {
			// Both keyboard flags are cleared on any height-only change, so skipResize below can
			// only be true when the width changed.
			if(w == oldw)
				{
				    // Reset keyboard shown flag
					GlobalConfig.getInstance().isApnProxy = false;
					if(page != null){
						page.isKeyboardShown = false;
					}  
   			}
			resized = false;

			// Top Offset of view on full activity screen 
			if (GlobalConfig.getInstance().visualOffset <= 0) {
				Point p = new Point();
				Rect r = new Rect();
				if (this.getGlobalVisibleRect(r, p)) {
					GlobalConfig.getInstance().visualOffset = p.y;
				}
			}

			final int fullHeight = GlobalConfig.getInstance()
					.getFullHeight();
			int pageHeight = page != null ? page.getScreenScale()
					: (int) fullHeight;

			boolean skipResize = GlobalConfig.getInstance().isApnProxy;
			if(page != null){
				skipResize = page.isKeyboardShown; 
			}
			// Full-height case: baseHeight is set on first use, and the canvas is resized when it
			// grows to at least pageHeight, or when it shrinks while the page is not in
			// skipRefresh.
			if (!skipResize && (h >= pageHeight || oldh >= pageHeight) && GlobalConfig.getInstance().visualOffset > 0) {
				if (baseHeight == -1)
					baseHeight = GlobalConfig.getInstance().screenHeight
							- (int) GlobalConfig.getInstance().visualOffset - GlobalConfig.customCameraFlag;
				if ((h >= pageHeight && h > oldh)
						|| (h < oldh && (page == null || !page.skipRefresh)))
					resizeCanvas(h, w);
			} else {
				final int screenWidth = GlobalConfig.getInstance().getScreenWidth();
				int pageWidth = page != null ? page.getScreenWidthValue() : screenWidth;
				
				// Width case: resize when the view widens past the page width or the width changes
				// from a nonzero value.
				if (!skipResize && ( (w>oldw && w > pageWidth) ||  (w!=oldw && !(oldw==0) ) )) {
				                 
					resizeCanvas(h, w);

				} else {
					if (baseHeight == -1 && oldh == 0 && oldw == 0)
						baseHeight = h;
					// skipResize path: applies the new height, clears the flags (the page's only
					// without an active sub-page), closes the keyboard, and posts
					// ScreenRequestTask unless a page with a sub-page was handled, then returns.
					if (skipResize) {
						GaeaMain.getInstance().updateScreenMetrics(h, page);
						if(page != null){
							page.setScreenScale((int) (GlobalConfig.getInstance().getFullHeight()));
							page.setScreenWidth(GlobalConfig.getInstance().getScreenWidth());
						}
						
						GlobalConfig.getInstance().setScreenHeight(h);
						if(page != null){
							page.setScreenHeight(h);
							canvas.setCanvasSize(h);
						}
						if (GaeaMain.getActiveCanvas() != null) {
							GaeaMain.getActiveCanvas().setCanvasSize(h);
						}


						if (page != null && !GaeaMain.hasActiveSubPage()) {

							page.isKeyboardShown = false;
						}
						
						// Reset keyboard shown flag
						GlobalConfig.getInstance().isApnProxy = false;
						boolean errorPopup = page != null ? page.skipRefresh
								: false;

							boolean hasSubPage = GaeaMain.hasActiveSubPage();
							if (page != null
									&& hasSubPage) {
								AppUtils.closeSoftInput(page,
										hasSubPage);
							} else {
								if (page != null) {

									InputMethodManager imm = (InputMethodManager) GaeaMain.appContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
							}
								handler.post(new ScreenRequestTask(this));
						}
						return;
					} else if ((oldh == baseHeight || h == baseHeight || page == null || page.skipRefresh)
							&& (oldw != w || Math.abs(h - oldh) > 5)) {
						// Kinds 14 and 15 are not shifted. On a non-tablet without a keyboard
						// flag, shrinking hides the secondary screen and sets skipRefresh,
						// returning to baseHeight clears it and hides the input, and a
						// ScreenRefreshTask follows in both cases.
						if (14 == elementKind
								|| 15 == elementKind) {
							
							boolean isSubmit = GlobalConfig.getInstance().isApnProxy;
							if (page != null) {
								isSubmit = page.isKeyboardShown;
							}
							if (oldh != 0 && !isSubmit
									&& !(GlobalConfig.getInstance().isTablet)) {
								if (h < oldh) {
									if (GaeaMain.getInstance().secondaryScreen != null) {
										GaeaMain.getInstance().secondaryScreen
												.setVisibility(View.GONE);
									}
									if (page != null) {
										page.skipRefresh = true;
										activePage = page;
									}
								} else if (h == baseHeight) {
									GaeaMain.lastTimestamp = System
											.currentTimeMillis();
									if (page != null) page.skipRefresh = false;
									hideInput();

								}
								handler.post(new ScreenRefreshTask(this));
							}
						} else {
                            GlobalConfig.getInstance().setScreenHeight(h);
                            if (page != null) {
                                page.setScreenHeight(h);
                            }
                            if(getCanvas()!=null) {
                                getCanvas().setCanvasSize(h);
                            }
                            else {
                                GaeaMain.getInstance().selectCanvas(null, canvasId)
                                        .setCanvasSize(h);
                            }
							HtmlPage cPage = page;

							// Top different from base 
							if (oldh != 0 && !skipResize) {
								if (h < oldh) {
									cPage = AppUtils.getCurrentPage();
									if (page != null) {
										cPage = page;
									}
									// First shrink from baseHeight: scrollOffset is the height
									// lost minus the footer, less the space below a custom rect.
									// 1800 to 1100 with a 100 footer gives 600; a rect at y 1200
									// and height 400 takes off 200, leaving 400. An already
									// shifted page uses the full height lost instead.
									if (!(cPage.skipRefresh && scrollOffset != -1)) {
										if (oldh == baseHeight) {
											this.resized = true;
											if ((inputField != null && inputField
													.getVisibility() == View.VISIBLE)
													|| (textArea != null && textArea
															.getVisibility() == View.VISIBLE)) {
												cPage.skipRefresh = true;

											}

											if (GaeaMain.getInstance().secondaryScreen != null)
												GaeaMain.getInstance().secondaryScreen
														.setVisibility(View.GONE);

											scrollOffset = (oldh - h)
													- getFooterHeight(cPage);
											if (cPage.hasCustomRect) {
												scrollOffset -= oldh
														- cPage.currentRect.y
														- cPage.currentRect.height;
											}
										}
									} else
										scrollOffset = oldh - h;
									// The shift moves the focused element up by scrollOffset, and
									// the root viewport takes the new height.
									if (cPage.rootView != null) {
										BlockView rootView = (BlockView) cPage.rootView;
										findFocusOffset(cPage).y -= scrollOffset;
										findFocusPoint(cPage).y -= scrollOffset;
										rootView.viewportSize.y = h;
										if(elementKind==32){

										}
										activePage = cPage;
									}
								} else if (h == baseHeight){
									InputMethodManager imm = (InputMethodManager) GaeaMain.appContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
									
									restoreLayout();
									return;
								}else if (activePage != null
										&& activePage.rootView != null) {
									// Growing, but not to baseHeight: the matching BodyView2
									// viewport and the focus point are moved down by the height
									// gained.
									scrollOffset = h - oldh;
									BlockView rootView = (BlockView) activePage.rootView;
									Iterator<ViewElement> i = rootView.children
											.iterator();
									while (i.hasNext()) {
										ViewElement e = i.next();
										if (e.getElementType() == elementKind && e instanceof BodyView2) {
											((BodyView2) e).viewportSize.y = ((BodyView2) e).viewportSize.y
													+ scrollOffset;
											break;
										}
									}
									rootView.viewportSize.y = h;
									findFocusPoint(activePage).y += scrollOffset;
								}
							}
							// Posted with the old and new heights so scrolling is handled after
							// layout.
							handler.post(new ScrollStateTask(this, oldh, h));
						}
					}

				}
			}

		}

	}

	public void setGmapViewHide(boolean gmapViewHide) {
		this.gmapViewHidden = gmapViewHide;
	}

	/**
	 * Set true by hideGmapView and settable through setGmapViewHide.
	 */
	boolean gmapViewHidden = false;

	public void setPage(HtmlPage page) {
		this.page = page;
	}

	/**
	 * Page this screen serves; restoreLayout and the editing paths dereference it without a check,
	 * so set it before using them.
	 */
	HtmlPage page;


	/**
	 * Password mode sets the transformation and then the input type; otherwise only the input type
	 * is set, and the transformation is left as it was.
	 */
	public void setPasswordType(boolean isPassword, EditText edit,int type){
		
		if(isPassword){
			edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			edit.setInputType(type);
			
		}else{
			edit.setInputType(type);
		}
	
	}
	
	/**
	 * Stores into normalMode; true makes refreshInput move the edit box instead of pausing.
	 */
	public void setWebViewHiden(boolean webViewHiden) {
		this.normalMode = webViewHiden;
	}

	/*
	 * 单行文本输入框
	 */
	public static class InputTextField extends EditText {

	    /**
	     * Window given by showInput each time the box is shown.
	     */
	    private ActiveWindow window;

	    public void setCallBack(ActiveWindow wind) {
	        this.window = wind;

	    }

	    public InputTextField(Context context) {
	        super(context);
	    }

	}

	/**
	 * Takes touches from an enclosing ScrollView and replays them in this view's own coordinates.
	 */
	public static class TextArea extends EditText implements android.view.View.OnTouchListener {

	    boolean scrollInitialized = false;

	    /**
	     * Fixed at the first ScrollView touch: the distance beyond 100 px from this view's top. A
	     * touch at y 350 with top 150 gives 100, and a later touch at y 400 is replayed at 400 -
	     * 150 - 100 = 150.
	     */
	    float scrollOffset = 0;

	    private ActiveWindow window;

	    public void setContent() {

	    }

	    /**
	     * Returns true for every event, so touches from other views are consumed without being
	     * forwarded.
	     */
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        // Forward touches from an enclosing ScrollView with coordinates relative to this view
	        if (v instanceof ScrollView) {
	            if (!scrollInitialized) {
	                float top = event.getY() - getTop();
	                if (top > 100) {
	                    scrollOffset = top - 100;
	                }
	                scrollInitialized = true;
	            }
	            // The new event keeps the original times, action and meta state; only x and y are
	            // moved.
	            MotionEvent e = MotionEvent.obtain(event.getDownTime(),
	                    event.getEventTime(),
	                    event.getAction(),
	                    event.getX() - getLeft(),
	                    event.getY() - getTop() - scrollOffset,

	                    event.getMetaState());
	            dispatchTouchEvent(e);
	        }
	        return true;
	    }

	    public TextArea(Context context) {
	        super(context);
	    }

	    public void setCallBack(ActiveWindow wind) {
	        this.window = wind;
	    }

	}

}
