/*
 * A custom Android View that draws the current ActivityState page and turns touch, gesture and key
 * input into messages for the EventDispatcher singleton, each tagged with canvasId in posY.
 * refresh stores a state and requests a redraw. onDraw then sets up the drawer, flushes any
 * pending controller and calls drawPage. onTouchEvent tracks one- or two-finger state in
 * touchState. A tap release schedules a TouchTask through PressRunnable after the pressed-state
 * delay. initTouch must run before touch input, because it creates the gesture detector.
 */
package com.welmerex.gaea.client.view.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.KeyEventMessage;
import com.welmerex.gaea.client.core.event.LayoutMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SizeMessage;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.StopMessage;
import com.welmerex.gaea.client.core.event.ViewBoundsMessage;
import com.welmerex.gaea.client.core.event.ViewRectMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * 自定义的画布类
 * 
 */
public class GaeaCanvas extends View implements GestureDetector.OnGestureListener,
		View.OnTouchListener
{

	/**
	 * Created by initTouch and used by onTouch, so initTouch must run before touch input arrives.
	 */
	private GestureDetector gestureDetector; 
	/**
	 * The canvas last handed to onDraw. drawPage copies the captured bitmap onto it.
	 */
	public Canvas drawCanvas = null; 
	/**
	 * Created on the first draw and then reused. fitWidth and fitHeight are overwritten from the
	 * page state on each draw.
	 */
	private CanvasConfig drawConfig;
	/**
	 * Bounds sent with each ViewBoundsMessage. Its x and y also place the captured bitmap on
	 * screen.
	 */
	private Rect2 clipRect = new Rect2();
	private boolean longPressed;
	private boolean moved;
	/**
	 * Whether the current single-finger press can still become a swipe. A handled down sets it;
	 * onTouchMove, handleRelease or a handled dispatch clears it.
	 */
	private boolean touchActive; 
	/**
	 * Position of the last handled down, with dx holding x and dy holding y.
	 */
	private Offset touchStart = new Offset();
	/**
	 * 1 while one finger is down, 2 after a second pointer goes down, -1 after any release. Move
	 * events act only on 1 and 2.
	 */
	private int touchState; 
	private TouchTask touchTask;
	/**
	 * Wall-clock times of the last handled down and up, used to drop a repeat that comes within
	 * 300 ms.
	 */
	private long lastDownTime = -1;
	private long lastUpTime = -1; 
	/**
	 * Set on canvas 1 when a down is not handled, and it suppresses long presses there.
	 */
	private boolean selectMode = false;

	public Object[] extraArgs = new Object[0];
	int mode = 1;
	public int canvasId; 
	public boolean animating = false;
	ActivityState drawPage = null;
	private Context context;
	HtmlPage page;

	public GaeaCanvas(Context context, AttributeSet attributes) {
		super(context, attributes);
		this.context = context;

	}

	/**
	 * The clip starts out covering the full screen size from GlobalConfig.
	 */
	public GaeaCanvas(Context context, int canvasID) {
		super(context);
		canvasId = canvasID;
		this.context = context;
		clipRect.setBounds(0, 0, GlobalConfig.getInstance().screenWidth,
				GlobalConfig.getInstance().screenHeight);
	}

	/**
	 * Registers this view as its own touch listener, so onTouch feeds the gesture detector before
	 * onTouchEvent runs. onTouch returns false, which lets onTouchEvent still receive every event.
	 */
	public void initTouch() {
		this.setOnTouchListener(this);
		this.setLongClickable(true);
		gestureDetector = new GestureDetector(this);
		gestureDetector.setIsLongpressEnabled(true);
	}

	/**
	 * 画布画应用的画面.
	 */
	public void drawPage(Canvas canvas, ActivityState state, Painter painter) {
		// With screen capture on, the page is drawn into the app's offscreen bitmap canvas with
		// its drawer, and the result is then copied onto drawCanvas.
		boolean captureSupported = GlobalConfig.getSetting().screenCaptureSupported;
		if (captureSupported) {
			GaeaMain.getInstance().initBitmapCanvas();

			canvas = GaeaMain.getInstance().getBitmapCanvas();
			painter = GaeaMain.getInstance().getBitmapDrawer();
		}
		if (canvas != null && state.htmlNode != null) {
			// A focused state only clears the canvas and draws no page.
			if (!state.focused) 
			{
				canvas.drawColor(Color.TRANSPARENT);

				ViewBoundsMessage msg = new ViewBoundsMessage(clipRect);
				msg.painter = painter;
				if (drawConfig == null) {
					drawConfig = new CanvasConfig();
				}
				// State flags go into fields with different names: enabled to fitWidth, pressed to
				// fitHeight, visible to handled, level to mode, selected to pressed.
				drawConfig.fitWidth = state.enabled;
				drawConfig.fitHeight = state.pressed;
				
				msg.canvas = drawConfig;
				msg.posY = canvasId;
				msg.hidden = state.hidden;
				msg.handled = state.visible;
				msg.page = state.htmlNode;
				msg.mode = state.level;
				msg.pressed = state.selected;
				EventDispatcher.getInstance().dispatch(0, msg, context);

				if (captureSupported) {

					// Without a bitmap there is nothing to copy, so the on-screen canvas is left
					// as it is.
					if (GaeaMain.getInstance().getBitmap() == null) {
						return;
					}
					
					// CLEAR mode wipes the on-screen pixels first, so the copied bitmap does not
					// blend with the previous frame.
					drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					drawCanvas.drawBitmap(GaeaMain.getInstance().getBitmap(),
							clipRect.x, clipRect.y, new Paint());
				}
				
			} else {
				canvas.drawColor(Color.TRANSPARENT);	
			}
		}
	}

	/**
	 * Stores the state for the next onDraw. invalidate, which must be called on the UI thread, is
	 * used when enabled, checked or dirty is set; otherwise postInvalidate, which may be called
	 * from any thread.
	 */
	public void refresh(ActivityState pageScratch) {
		this.drawPage = pageScratch;
		if (pageScratch.enabled || pageScratch.checked || pageScratch.dirty) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	public void startAnimation(HtmlPage newPage)
	{
		// Stays true until onAnimationEnd clears it.
		this.animating = true;		 
	}

	public boolean onTouchMove(int x, int y) {

		// Moving vertically by a quarter of the screen width or more from the down point ends
		// swipe tracking. With a 480-pixel width that is 120 pixels.
		if (Math.abs(y - touchStart.dy) >= GlobalConfig.getInstance()
				.getScreenWidth() / 4) {
			touchActive = false;
		}

		if (touchActive) {
			ViewRectMessage msg = new ViewRectMessage();
			msg.mode = -1;
			msg.bottomRight.x = x;
			msg.bottomRight.y = y;
			// A ViewRectMessage with mode -1 reports the current point, and if a handler takes it,
			// swipe tracking stops. The method always returns false.
			if (EventDispatcher.getInstance().dispatchQuiet(
					(short) 0, msg, context)) {
				touchActive = false;
			}
		}
		return false;
	}

	/**
	 * 重置类变量
	 */
	public void reset() {
		page = null;
		drawPage = null;
	}

	/**
	 * Turns a release into a swipe direction. It returns false when tracking is off or the finger
	 * moved less than a third of the screen width on both axes. Otherwise it dispatches the
	 * direction and returns whether that was handled, which also becomes the new touchActive.
	 */
	public boolean handleRelease(int x, int y) {
		if (!touchActive) {
			return false;
		}
		touchActive = false;
		// check direction and generate an activity request
		int difx = Math.abs(x - touchStart.dx);
		int dify = Math.abs(y - touchStart.dy);
		int walk = (GlobalConfig.getInstance().getScreenWidth() / 3);
		if (difx < walk && dify < walk) {
			return false;
		} else {
			int mode = 0;
			// The larger axis wins, and ties count as horizontal. Example: a width of 480 gives a
			// threshold of 160, so a release 200 right and 50 down of the start gives
			// KEYCODE_DPAD_RIGHT.
			if (difx >= dify) {
				if (x >= touchStart.dx) {
					mode = KeyEvent.KEYCODE_DPAD_RIGHT;
				} else {
					mode = KeyEvent.KEYCODE_DPAD_LEFT;
				}
			} else {
				if (y >= touchStart.dy) {
					mode = KeyEvent.KEYCODE_DPAD_DOWN;
				} else {
					mode = KeyEvent.KEYCODE_DPAD_UP;
				}
			}
			ViewRectMessage msg = new ViewRectMessage();
			msg.mode = mode;
			// topLeft carries the start point and center carries the release point.
			msg.topLeft.x = touchStart.dx;
			msg.topLeft.y = touchStart.dy;
			msg.center.x = x;
			msg.center.y = y;
			touchActive = EventDispatcher.getInstance().dispatchQuiet(
					(short) 0, msg, context);
			return touchActive;
		}
	}
	
	public Bitmap getCanvasBitmap(){
		return GaeaMain.getInstance().getBitmap() ;
	}

	/** Opened to WindowAttachTracker, which records it when a touch starts. */
	@Override
	public int getWindowAttachCount() {
		return super.getWindowAttachCount();
	}

	/**
	 * Posts a SoundRunnable to the shared handler, so the sound plays later on that handler's
	 * thread rather than inside this call.
	 */
	public void postRefresh() { 

		AppUtils.handler.post(new SoundRunnable(this));
	}

	@Override
	public void onAnimationEnd() {
		animating = false;
	}

	@Override
	public boolean onDown(MotionEvent e) { 
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The drawer is set up from each frame's canvas before any message that may draw is
		// dispatched.
		GaeaMain.initDrawer(canvas, context);
		Painter drawer = GaeaMain.getDrawer();
		// A pending controller is dispatched once, on the next draw, and then cleared.
		if (GaeaAndroid.controller != null) {
			EventDispatcher.getInstance().dispatch(0, GaeaAndroid.controller,
					context);
			GaeaAndroid.controller = null;
		}
		// Saved before drawPage, because the capture path copies onto this canvas.
		drawCanvas = canvas;
		if (drawPage != null) {
			// The page set by setPage is attached to the state on every draw, replacing whatever
			// node it held.
			drawPage.htmlNode = page;
			drawPage(canvas, drawPage, drawer);
			// In capture mode, RefreshRunnable runs the current page's animator callback after the
			// frame.
			if (GlobalConfig.getSetting().screenCaptureSupported) {
				AppUtils.handler.post(new RefreshRunnable(this));
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) { 
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key goes to the dispatcher tagged with canvasId. Returning false leaves the event
		// unconsumed, so default key handling still runs.
		KeyEventMessage message = new KeyEventMessage();
		message.keyCode = keyCode;
		message.event = event;
		message.posY = canvasId;
		EventDispatcher.getInstance().dispatch(
				0, message, context);
		Log.e("GaeaCanvas", "onKeyDown(): keyCode = " + keyCode);
		return false;
	}
	
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		// Repeated-key events are claimed without being dispatched.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Skipped on canvas 1 in select mode. Otherwise it marks the press so the later release
		// sends a stop instead of a tap, and it sends the press point with x in width and y in
		// height.
		if (!selectMode || canvasId != 1) {
			longPressed = true;
			SizeMessage2 msg = new SizeMessage2();
			msg.width = (int) e.getX();
			msg.height = (int) e.getY();
			msg.posY = canvasId;
			EventDispatcher.getInstance().dispatch(
					0, msg, context);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 处理点击事件.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Feeds the gesture detector, which is null until initTouch runs.
		gestureDetector.onTouchEvent(event);
		return false;
	}

	/**
	 * 处理点击事件.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// View's own handling runs first, then the event is turned into dispatcher messages. The
		// result of the last dispatch made is returned.
		super.onTouchEvent(event);
		boolean result = false;
		int action = event.getAction();
		long eventTime = System.currentTimeMillis();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE: {
			// Two-finger moves send both pointers in a LayoutMessage with index 2. Pointer down
			// uses index 0 and pointer up uses 3.
			if (touchState == 2) {

				float x1 = event.getX(0);
				float y1 = event.getY(0);
				float x2 = event.getX(1);
				float y2 = event.getY(1);
				LayoutMessage msg = new LayoutMessage();
				msg.index = 2;
				msg.start.dx = (int) x1;
				msg.start.dy = (int) y1;
				msg.end.dx = (int) x2;
				msg.end.dy = (int) y2;
				msg.posY = canvasId;
				result = EventDispatcher
						.getInstance().dispatch(
								0, msg,
								context);

			} else if (touchState == 1) {
				// 单指移动中
				float to_x = event.getX();
				float to_y = event.getY();

				float dx = Math.abs(to_x - touchStart.dx);
				float dy = Math.abs(to_y - touchStart.dy);
				// Until movement is decided, a horizontal move over 30 pixels sends one
				// SizeMessage, with done true for a rightward move. A vertical move over 10 marks
				// the gesture as moved without sending anything. Example: 35 right and 5 down
				// sends the SizeMessage with done true.
				if (!moved) { 
					if (dx > 30) {
						SizeMessage msg = new SizeMessage();
						msg.from = (int) to_x;
						msg.to = (int) to_y;
						if (to_x - touchStart.dx > 0) {
							msg.done = true;
						}
						msg.posY = canvasId;
						result = EventDispatcher.getInstance().dispatch(
								0, msg,
								context);
						moved = true;
					} else if (dy > 10) {
						moved = true;
					}
				}

				// Every move event beyond 10 pixels on either axis sends a RangeMessage with the
				// current point, and its result replaces any earlier one.
				if ((dx > 10 || dy > 10)) {
					RangeMessage msg = new RangeMessage();
					msg.from = (int) to_x;
					msg.to = (int) to_y;
					msg.posY = canvasId;
					result = EventDispatcher.getInstance().dispatch(
							0, msg,
							context);
				}
			}

			break;
		}
		case MotionEvent.ACTION_DOWN:
			selectMode = false;
			// A down within 300 ms of the last handled one is ignored and leaves result false, so
			// on canvas 1 it also turns select mode on.
			if (Math.abs(eventTime - lastDownTime) > 300) {
				lastDownTime = eventTime;

				// A stop is sent first, then the tracking state is reset for the new press.
				StopMessage msg = new StopMessage();
				msg.posY = canvasId;
				EventDispatcher.getInstance().dispatchQuiet(
								(short) 0, msg, context);

				touchState = 1;
				longPressed = false;
				moved = false;
				touchActive = true;
				// The previous start point is kept when a coordinate truncates to -1.
				if ((int) event.getX() != -1 && (int) event.getY() != -1) {
					touchStart.dx = (int) event.getX();
					touchStart.dy = (int) event.getY();
				}
				
				// Each handled press gets a fresh TouchTask. It goes to handlers in the
				// CanvasMessage shape field and is run later, on release.
				touchTask = new TouchTask(this);				
				CanvasMessage msg2 = new CanvasMessage();
				msg2.posY = canvasId;
				msg2.shape = touchTask;
				msg2.width = (int) event.getX();
				msg2.height = (int) event.getY();
				// Called with the down point itself, so the distance is zero and only the mode -1
				// report can stop tracking.
				onTouchMove((int) event.getX(), (int) event.getY());
				result = EventDispatcher.getInstance().dispatch(
								0, msg2, context);
			}

			if (!result && canvasId == 1) {
				selectMode = true;
			}

			break;
		case MotionEvent.ACTION_UP:
			// Ups use the same 300 ms filter, measured against the last handled up.
			if (Math.abs(eventTime - lastUpTime) > 300) {
				lastUpTime = eventTime;
				touchState = -1;
				moved = false;
				// An earlier long press or a swipe release sends a stop instead of a tap.
				if (longPressed
						|| handleRelease((int) event.getX(), (int) event.getY())) {
					StopMessage msg = new StopMessage();
					EventDispatcher.getInstance().dispatchQuiet(
							(short) 0, msg,
							context);
				} else {
					// Needed when no down was handled before this release.
					if (touchTask == null) {
						touchTask = new TouchTask(this);
					}
					final CanvasUpdateMessage pendingEvent = new CanvasUpdateMessage();
					// Negative coordinates are clamped to 0, and the clamped point is also stored
					// in GaeaMain.state.
					pendingEvent.x = (int) event.getX() < 0 ? 0
							: (int) event.getX();
					pendingEvent.y = (int) event.getY() < 0 ? 0
							: (int) event.getY();
					pendingEvent.posY = canvasId;
					pendingEvent.canvas = touchTask;
					GaeaMain.state.dx = pendingEvent.x;
					GaeaMain.state.dy = pendingEvent.y;

					result = EventDispatcher.getInstance().dispatch(
							0,
									pendingEvent, context);

					// The task receives the tap event and the current attach count. PressRunnable
					// then posts it after the pressed-state duration.
					final TouchTask touchTask = this.touchTask;
					touchTask.pendingEvent = pendingEvent;
					touchTask.recordAttachCount();
					postDelayed(new PressRunnable(this, touchTask),
							ViewConfiguration.getPressedStateDuration());
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: { 
			touchState = 2;
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);

			LayoutMessage msg = new LayoutMessage();
			msg.index = 0;
			msg.start.dx = (int) x1;
			msg.start.dy = (int) y1;
			msg.end.dx = (int) x2;
			msg.end.dy = (int) y2;
			msg.posY = canvasId;
			result = EventDispatcher.getInstance().dispatch(
					0, msg, context);
		}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			
			// Lifting any finger stops moves from being handled until the next down. getX(1) still
			// reads this event's second pointer.
			touchState = -1;
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);

			LayoutMessage msg = new LayoutMessage();
			msg.index = 3;
			msg.start.dx = (int) x1;
			msg.start.dy = (int) y1;
			msg.end.dx = (int) x2;
			msg.end.dy = (int) y2;
			msg.posY = canvasId;
			result = EventDispatcher.getInstance().dispatch(
					0, msg, context);
		}
			break;
		}

		return result;
	}

	/**
	 * Each clip setter replaces the whole bounds at origin 0,0. setCanvasSize keeps the screen
	 * width, and setCanvasWidth keeps the screen height.
	 */
	public void setCanvasSize(int h) {
		clipRect.setBounds(0, 0, GlobalConfig.getInstance().screenWidth, h);
	}

	public void setCanvasWidth(int w) {
		clipRect.setBounds(0, 0, w, GlobalConfig.getInstance().screenHeight);
	}

	public void setDrawPage(HtmlPage page, boolean animate) {
		drawPage = new ActivityState();
	}

	public void setPage(HtmlPage page2) {
		page = page2;

	}

	public void setSize(int w, int h) {
		clipRect.setBounds(0, 0, w, h);
	}

}
