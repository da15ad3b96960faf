/*
 * Draws a pull-to-refresh header whose state (none, drag, release, refresh) picks the status text
 * and arrow icon, with texts, image URLs and the auto-refresh delay read from element attributes
 * at construction. Style is loaded on attach and again on the first draw; each draw lays out icon
 * and text rects inside the current bounds. In refresh state the first draw decodes a loading GIF
 * and starts a LoadingAnimThread, and later draws paint cachedBitmap. startRefreshTimer schedules
 * a PostTimerTask after refreshDelay, and finishRefresh cancels it, stops the animation, stamps
 * the refresh time, resets state to none and scrolls the parent back.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.gif.GifDecoder;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DragRefreshView extends ViewElement {

	private Drawable arrowDrawable;
	private Drawable upArrowDrawable;
	private Drawable downArrowDrawable;

	/**
	 * "normal" shows the clock time of the last refresh; "interval" makes onDraw show the elapsed
	 * time since lastUpdateTime2.
	 */
	private String updateMode;

	/*
	 * 布局模式
	 */
	public String layoutMode;

	/*
	 * 下拉时显示的文字
	 */
	public String dropText;

	/*
	 * 释放时显示的文字
	 */
	public String releaseText;
	/*
	 * 刷新时显示的文字
	 */
	public String loadingText;

	/**
	 * Second-line text, drawn only when layout gave descRect a width, which happens only in
	 * two-line mode.
	 */
	public String updateText;

	/**
	 * 下拉箭头
	 */
	public String pullImageUrl;

	/**
	 * 释放箭头
	 */
	public String releaseImageUrl;

	/**
	 * 刷新图标
	 */
	public String loadingImageUrl;

	public String tipText;
	public String descText;
	/**
	 * "top" selects the drop-down texts and arrows; any other value uses the pull-up variants.
	 */
	public String direction;

	/**
	 * Set by layoutContents from the current state; in State_None it keeps its previous value.
	 */
	public String currentText = "";

	/*
	 * 自动刷新间隔
	 */
	public int refreshDelay = 10000;
	/*
	 * 控件高度
	 */
	public int viewHeight = AppUtils.dp(68);

	public int titleColor;
	public int titleFontSize;
	public TextSize titleFont;
	public int descColor;
	public int descFontSize;
	public TextSize descFont;

	/**
	 * Drawing happens only outside State_None; finishRefresh returns the view to State_None.
	 */
	public PullState state = PullState.State_None;

	final int arrowSize = AppUtils.dp(48);
	final int padding = AppUtils.dp(12);

	/**
	 * Recomputed on every draw by layoutContents, relative to menuOffset.
	 */
	Rect2 arrowRect = new Rect2();
	Rect2 titleRect = new Rect2();
	Rect2 descRect = new Rect2();

	private String backgroundUrl;

	GifDecoder loadingGif = null;
	LoadingAnimThread loadingThread = null;
	Bitmap cachedBitmap;

	TimerTask refreshTask;

	/**
	 * Keeps startRefreshTimer from scheduling a second task; only finishRefresh clears it.
	 */
	public boolean timerScheduled = false;

	/**
	 * A single timer serves the whole view; after release cancels it, java.util.Timer rejects any
	 * further schedule call.
	 */
	final Timer timer = new Timer();

	/**
	 * While true, finishRefresh does nothing; startRefreshTimer clears it.
	 */
	public boolean paused = false;

	/**
	 * Millisecond time of the last finished refresh, with -1 meaning no refresh has finished yet.
	 */
	long lastUpdateTime2 = -1l;
	
	public BaseView scrollParent = null;

	private final Handler handler = new RefreshHandler(this);

	/**
	 * Sends an empty message so RefreshHandler can act on the UI thread.
	 */
	final void postRedraw() {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Attributes are read now, but colors and fonts wait for initStyle on attach or first draw.
	 */
	public DragRefreshView( HtmlElement node) {
		super(node);

		initTexts();
	}

	/**
	 * Zero-pads hour and minute, so 9:05 becomes "09:05", and appends it after the localized
	 * last-update and today strings.
	 */
	private String buildUpdateTimeText() {
		String updateTimeText;
		Date d = new Date();
		StringBuilder t = new StringBuilder();
		String hour = d.getHours() + "";
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		String min = d.getMinutes() + "";
		if (min.length() == 1) {
			min = "0" + min;
		}
		t.append("" + hour + ":" + min);

		updateTimeText = ThemeManager.localizeText(
				"exmobi_dragrefreshview_lastupdate",
				GaeaMain.getAppContext())
				+ ThemeManager.localizeText(
						"exmobi_dragrefreshview_today",
						GaeaMain.getAppContext()) + t.toString();
		return updateTimeText;
	}

	private void initTexts() {
		AttributeMap attrMap = getAttrs();

		// The attribute indexes are the keys that AttributeMap uses for this element.
		disabled = attrMap.getBoolean(222, false);

		groupKey = attrMap.getString(228, "");

		tipText = attrMap.getString(528, "");
		descText = attrMap.getString(749, "");
		direction = attrMap.getString(204, "top");
		layoutMode = attrMap.getString(663, "twoline");
		updateMode = attrMap.getString(762, "normal");

		updateText = ThemeManager.localizeText(
				"exmobi_dragrefreshview_update", GaeaMain.getAppContext());
		// The default drop text depends on direction, while an explicit attribute overrides it
		// either way.
		if(direction.equals("top")){
		dropText = attrMap.getString(743,
				ThemeManager.localizeText(
						"exmobi_dragrefreshview_dropdownupdate",
						GaeaMain.getAppContext()));
		}else{
			dropText = attrMap.getString(743,
					ThemeManager.localizeText(
							"exmobi_dragrefreshview_dropupupdate",
							GaeaMain.getAppContext()));
		}
		releaseText = attrMap.getString(744,
				ThemeManager.localizeText(
						"exmobi_dragrefreshview_releaseupdate",
						GaeaMain.getAppContext()));
		loadingText = attrMap.getString(745,
				ThemeManager.localizeText("exmobi_dragrefreshview_loading",
						GaeaMain.getAppContext()));

		// Delay in milliseconds before the scheduled PostTimerTask runs, defaulting to 10000.
		refreshDelay = attrMap.getInt(750, 10000);
		
		pullImageUrl = attrMap.getString(746, "");
		pullImageUrl = resolveUrl(pullImageUrl);

		releaseImageUrl = attrMap.getString(747, "");
		releaseImageUrl = resolveUrl(releaseImageUrl);

		loadingImageUrl = attrMap.getString(748, "");
		loadingImageUrl = resolveUrl(loadingImageUrl);

		// Grows viewHeight so the text height plus padding fits; it never shrinks below the 68dp
		// default.
		int viewHeigh = TextSize.measureTextHeight(titleFontSize+descFontSize);
		if(viewHeigh + padding > viewHeight){
			viewHeight = viewHeigh+padding;
		}
	}

	/**
	 * Defaults both text colors to gray #c2c2c2; the background color is kept in textColor and
	 * filled in onDraw when it is nonzero.
	 */
	private void initStyle() {
		titleColor = styleSheet.getTextColor(Color.parseColor("#c2c2c2"), false);
        titleFontSize = styleSheet.getFontSize(ThemeManager.getInstance().getFontIndex(20),isFormMode());

		titleFont = ThemeManager.instance.obtainFontSpec(8, titleFontSize);

		descColor = styleSheet.getSubtitleColor(Color.parseColor("#c2c2c2"), false);
		descFontSize = styleSheet.getSubtitleFontSize(ThemeManager.getInstance().getFontIndex(16),isFormMode());
		descFont = ThemeManager.instance.obtainFontSpec(8, descFontSize);

		String relBGUrl = styleSheet.getBackgroundImage("");

		backgroundUrl = resolveUrl(relBGUrl);

		textColor = styleSheet.getBackgroundColor(0, true);
	}

	/**
	 * A custom image from the cache wins; otherwise a built-in arrow is loaded once and reused.
	 * For "top", drag shows the down arrow and release the up arrow, and other directions swap
	 * them. Refresh clears the arrow so the GIF is drawn instead.
	 */
	private void layoutContents() {
		SystemImageCache systemCache = SystemImageCache.getInstance();

		switch (state) {
		case State_Drag:
			currentText = dropText;
			arrowDrawable = systemCache.getCustomImage2(pullImageUrl, HtmlPage.getGlobalCounter());
			if(arrowDrawable == null){
				if(direction.equals("top")){
					if(downArrowDrawable == null){
						downArrowDrawable = (Drawable) GaeaMain.appContext.getResources().getDrawable(AppUtils.getResourceId(GaeaMain.appContext, "R.drawable.exmobi_down"));

					}
					arrowDrawable = downArrowDrawable;
				}else{
					if(upArrowDrawable == null){
						upArrowDrawable = (Drawable) GaeaMain.appContext.getResources().getDrawable(AppUtils.getResourceId(GaeaMain.appContext, "R.drawable.exmobi_up"));
					}
					arrowDrawable = upArrowDrawable;
					
				}
			}
			break;
		case State_Release:
			currentText = releaseText;
			arrowDrawable = systemCache.getCustomImage2(releaseImageUrl, HtmlPage.getGlobalCounter());
			if(arrowDrawable == null){
				if(direction.equals("top")){
					if(upArrowDrawable == null){
						upArrowDrawable = (Drawable) GaeaMain.appContext.getResources().getDrawable(AppUtils.getResourceId(GaeaMain.appContext, "R.drawable.exmobi_up"));
					}
					arrowDrawable = upArrowDrawable;
				}else{
					if(downArrowDrawable == null){
						downArrowDrawable = (Drawable) GaeaMain.appContext.getResources().getDrawable(AppUtils.getResourceId(GaeaMain.appContext, "R.drawable.exmobi_down"));

					}
					arrowDrawable = downArrowDrawable;
				}
			}
			break;
		case State_Refresh:
			currentText = loadingText;
			arrowDrawable = null;
			break;
		default:
			break;
		}
		// 图标在文字左边；两行模式下两行文字互相居中对齐
		int totalWidth = menuOffset.width - padding*2;
		int iconWidth = arrowSize + padding;
		totalWidth -= iconWidth;
		Painter painter = GaeaMain.getDrawer();
		if (layoutMode.equals("twoline")) {
			int w1 = painter.measureText(titleFont, currentText);
			int w2 = painter.measureText(descFont, updateText);
			// When both lines fit, the block is icon plus the wider line, centered, and the
			// narrower line is centered under it. With w1=200 and w2=120 the block is 260, the
			// arrow sits at x+50 and the description is shifted by 40.
			if(totalWidth > w1 && totalWidth > w2){
				totalWidth = iconWidth + Math.max(w1, w2);
				
				this.arrowRect.width = this.arrowRect.height = arrowSize;
				this.arrowRect.x = menuOffset.x + (menuOffset.width - totalWidth) / 2;
				this.arrowRect.y = menuOffset.y + padding;
				
				this.titleRect.width = w1;
				this.titleRect.height = TextSize.measureTextHeight(titleFontSize);
				this.descRect.width = w2;
				this.descRect.height = TextSize.measureTextHeight(descFontSize);
				
				// Centers both lines and the gap between them vertically inside viewHeight.
				this.titleRect.y = menuOffset.y + (viewHeight - this.titleRect.height - this.descRect.height - padding) / 2;
				this.descRect.y = this.titleRect.y + padding + this.titleRect.height;
				
				if(w1 > w2){
					this.titleRect.x =  this.arrowRect.x + this.arrowRect.width + padding;
					this.descRect.x =  this.arrowRect.x + this.arrowRect.width + padding + (w1 - w2)/2;
				}else{
					this.descRect.x =  this.arrowRect.x + this.arrowRect.width + padding;
					this.titleRect.x =  this.arrowRect.x + this.arrowRect.width + padding + (w2 - w1)/2;
				}
			}else{
				// When a line does not fit, both lines are clipped to totalWidth and the block
				// spans the full available width.
				int contentWidth = iconWidth+totalWidth;
				this.arrowRect.width = this.arrowRect.height = arrowSize;
				this.arrowRect.x = menuOffset.x + (menuOffset.width - contentWidth) / 2;
				this.arrowRect.y = menuOffset.y + padding;
				
				this.titleRect.width = Math.min(w1, totalWidth);
				this.titleRect.height = TextSize.measureTextHeight(titleFontSize);
				this.descRect.width = Math.min(w2, totalWidth);
				this.descRect.height = TextSize.measureTextHeight(descFontSize);
				
				this.titleRect.y = menuOffset.y + (viewHeight - this.titleRect.height - this.descRect.height - padding) / 2;
				this.descRect.y = this.titleRect.y + padding + this.titleRect.height;
				if(w1 > w2){
					this.titleRect.x =  this.arrowRect.x + this.arrowRect.width + padding;
					this.descRect.x =  this.arrowRect.x + this.arrowRect.width + padding + (totalWidth - Math.min(w2, totalWidth))/2;
				}else{
					this.descRect.x =  this.arrowRect.x + this.arrowRect.width + padding;
					this.titleRect.x =  this.arrowRect.x + this.arrowRect.width + padding + (totalWidth - Math.min(w1, totalWidth)) / 2;
				}
			}
			
		} else {
			// In single-line mode only the status text is laid out, and it is centered vertically
			// on its own.
			int w1 = painter.measureText(titleFont, currentText);
			int contentWidth = iconWidth+Math.min(totalWidth, w1);
			
			this.arrowRect.width = this.arrowRect.height = arrowSize;
			this.arrowRect.x = menuOffset.x + (menuOffset.width - contentWidth) / 2;
			this.arrowRect.y = menuOffset.y + padding;
			
			this.titleRect.width = Math.min(totalWidth, w1);
			this.titleRect.height = TextSize.measureTextHeight(titleFontSize);
			this.titleRect.x =  this.arrowRect.x + padding + this.arrowRect.width;
			this.titleRect.y = menuOffset.y + (viewHeight - this.titleRect.height) / 2;
		}
	}

	/**
	 * Every index resolves to 0 for this view.
	 */
	@Override
	public int resolveIntValue(int index, Context context) {
		return 0;
	}

	@Override
	public void onDraw(Painter painter, Rect2 bounds, Context context,
			SettingsHolder holder) {
		// 未处于拖动状态时不绘制
		if (state == PullState.State_None) {
			return;
		}
		// Layout is derived from menuOffset, so it must hold the current bounds before
		// layoutContents runs.
		menuOffset.copyFrom(bounds);

		// focusable acts as a once-only flag here, so the update text and style are refreshed only
		// on the first visible draw.
		if (!focusable) {
			if(updateMode.equals("normal")){
				updateText = buildUpdateTimeText();
			}
			focusable = true;
		
			initStyle();
		}

		layoutContents();
		// 背景颜色
		if (textColor != 0) {
			painter.drawRect(bounds, textColor, 0, 1.0, Paint.Style.FILL);
		}

		Drawable bg = GaeaMain.screenHolder.getCustomImage2(backgroundUrl,
				HtmlPage.getGlobalCounter());
		if (bg != null) {
			painter.drawDrawable(bg, painter.canvas, bounds, 1, this);
		}

		// The first refresh-state draw builds the GIF and starts the animation thread; later draws
		// paint cachedBitmap if it exists and is not recycled.
		if (state == PullState.State_Refresh) {
			if(loadingThread == null){
				if(loadingGif == null){
					// When the custom loading image cannot be opened, the bundled asset load.gif
					// is used.
					InputStream stream = FileUtil.openInputStream(loadingImageUrl, context);
					if(stream == null){
						loadingGif = new GifDecoder("load.gif");
					}else{
						loadingGif = new GifDecoder(loadingImageUrl);
					}
					if(!loadingGif.isReady()){
						loadingGif.width = arrowSize;
						loadingGif.height = arrowSize;
						try {
							if(stream == null){
								stream = GaeaMain.appContext.getAssets().open("load.gif");
							}
							loadingGif.setStream(stream);
						} catch (IOException e) {
						}

						// A decode failure triggers a page change notification instead of being
						// thrown.
						try {
							loadingGif.decode();
						}catch (Exception e) {
							notifyPageChange();
						}
					}
				}
				loadingThread = new LoadingAnimThread(this);
				loadingThread.start();
			} else if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
				Rect rect = new Rect();

				rect.set(arrowRect.x, arrowRect.y, arrowRect.getRight(),
						arrowRect.getBottom());

				painter.drawBitmap(cachedBitmap, null, rect);
			}

		} else if (arrowDrawable != null) {
			painter.drawDrawable(arrowDrawable, painter.canvas, arrowRect, 1, this);
		}
		// 绘制状态文字
		painter.drawText(currentText, titleColor, titleRect,
				0, 50, titleFont, -1);
		if (descRect.width > 0) {
			if(updateMode.equals("interval") && lastUpdateTime2 != -1l){
				StringBuilder t = new StringBuilder();
				Date now = new Date();
				Date lastUpdate = new Date(lastUpdateTime2);
				// Elapsed whole minutes since the last refresh.
				int d = (int) ((now.getTime() - lastUpdate.getTime()) / 60000);
				if(d >= 60){
					d = d / 60;
					t.append(ThemeManager.localizeText("exmobi_dragrefreshview_lastupdate", context));
					t.append(d);
					t.append(ThemeManager.localizeText("exmobi_dragrefreshview_diffhours", context));
					updateText =  t.toString();
				}else if(d > 1){
					t.append(ThemeManager.localizeText("exmobi_dragrefreshview_lastupdate", context));
					t.append(ThemeManager.localizeText("exmobi_dragrefreshview_diffminiutes" , context));
					updateText = t.toString();
				}else{
					updateText = ThemeManager.localizeText(
							"exmobi_dragrefreshview_update", context);
				}
			}
			painter.drawText(updateText, descColor, descRect,
					0, 50, descFont, -1);
		}
	}

	@Override
	public void attachToParent(ViewElement _parent, Context context) {
		// Style is loaded once the view is attached, since the style sheet is read from there.
		super.attachToParent(_parent, context);
		initStyle();
	}
	
	/**
	 * Synchronized on this view; clearing loadingThread lets the next refresh-state draw start a
	 * fresh thread.
	 */
	public void stopLoading(){
		synchronized(this){
				if(loadingThread != null){
					loadingThread.interrupt();
					loadingThread.stopLoop();
					loadingThread = null;
				}
		}
	}

	public void startRefreshTimer() {
		// The first call, before any refresh has finished, seeds the description text.
		if (lastUpdateTime2 == -1l) {
			if(updateMode.equals("normal")){
				updateText = buildUpdateTimeText();
			}else{
				updateText = ThemeManager.localizeText(
						"exmobi_dragrefreshview_update", GaeaMain.getAppContext());
				
			}
		}

		paused = false;
		ViewElement pView = getParentView();
		// Clears dragActive on a BlockView2 parent.
		if(pView!= null && pView instanceof BlockView2){
			((BlockView2)pView).dragActive = false;
		}
		if (!timerScheduled ) {
			timerScheduled = true;
			// Cancels a leftover task and purges it before scheduling one new task after
			// refreshDelay.
			if (refreshTask != null) {
				refreshTask.cancel();
			}
			timer.purge();
			refreshTask = new PostTimerTask(this);
			timer.schedule(refreshTask,
					refreshDelay);
		}
	}

	@Override
	public void release() {
		super.release();
		if(refreshTask != null){
			refreshTask.cancel();
		}
		if(timer != null){
			timer.purge();
			timer.cancel();
		}
		if(loadingThread != null){
			loadingThread.stopLoop();
			loadingThread = null;
		}
		arrowDrawable = null;
		
		if(loadingGif != null){
			loadingGif.release();
			loadingGif = null;
		}
		if(cachedBitmap != null){
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}

	public void finishRefresh() {
		// The order is cancel the timer task, stop the animation, stamp the time, update the text,
		// reset state, scroll, and then notify the page.
		if(!this.paused){
			timerScheduled = false;
			if(refreshTask != null){
				refreshTask.cancel();
			}
			timer.purge();
			stopLoading();
			
			lastUpdateTime2 = new Date().getTime();
			
			if(updateMode.equals("normal")){
				updateText = buildUpdateTimeText();
			}else{
				updateText = ThemeManager.localizeText(
						"exmobi_dragrefreshview_update", GaeaMain.getAppContext());
			}
			this.state = PullState.State_None;
			
			adjustParentScroll();
			
			notifyPageChange();
		}
	}
	
	/**
	 * For "top", scrollY is reset to 0. Otherwise scrollY moves by viewHeight toward 0 and is
	 * clamped at 0, so -500 with a height of 68 gives -432. Content shorter than the viewport
	 * simply resets to 0.
	 */
	public void adjustParentScroll(){
		
		//效果，就是把当前父容器滚动到头
		ViewElement pView = getParentView();
		if(pView!= null && pView instanceof BaseView){
			BaseView parentView = (BaseView) pView;
			
			if(direction.equals("top")){
				parentView.scrollY = 0;
			}else{
				if(parentView.contentSize2.y<parentView.viewportSize.y){
					//已经在最下方了，不用再动了
					parentView.scrollY = 0;
					return;
				}
				parentView.scrollY += this.viewHeight;
				if(parentView.scrollY > 0 ){
					parentView.scrollY = 0;
				}					
			}
		}
	}
}
