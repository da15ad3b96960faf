/*
 * Captures handwriting in an offscreen ARGB bitmap and, in the rows mode, turns each finished
 * group of strokes into a thumbnail entry laid out in rows on the page. Touch events in pen mode
 * feed points, plus a speed value used as pressure, into parallel lists. processStroke stamps a
 * pen image along them onto the buffer canvas. An idle task ticking every 100 ms appends a scaled
 * snapshot to the entry list once the finger has been up long enough. When isPenMode is false,
 * touches draw circles directly via drawStrokeTo instead. onDraw must run first to create the
 * buffer and the Painter; save writes entries as numbered PNGs and hands the buffer to the page's
 * SnapshotView.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.image.ImageUtils;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.gaea.client.view.TimerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class HandImage extends View implements View.OnTouchListener
{
	private Bitmap drawBuffer;
	private Canvas canvas;
	private Paint strokePaint;
	/**
	 * Raw touch positions of the current gesture; touchPressures holds one value per point at the
	 * same index.
	 */
	private ArrayList touchPoints;
	/**
	 * Scratch list refilled with three points on each processStroke call and cleared afterwards.
	 */
	private ArrayList strokePoints;
	private ArrayList touchPressures;
	private ArrayList strokePressures;
	private int penColor;
	private float lastX;
	private float lastY;
	private CursorPoint cursorPoint;
	private boolean isTouching;
	private int cursorTimerId;
	private int idleTimerId;
	private HandImageTimerTask idleTask;
	/**
	 * Counts idle-timer ticks while no finger is down; it is reset when a stroke starts or a move
	 * first clears the buffer.
	 */
	private int idleCounter;
	private boolean timerRunning;
	private long lastEventTime;
	/**
	 * Flipped on each cursor-timer tick, which makes the cursor line blink in layoutEntries.
	 */
	private boolean showCursor;
	private float fudeSize;
	private Timer timer;
	public boolean initialized;
	private int pageIndex;
	/**
	 * True when the page is wider than tall; drawing is then limited to splitRect.
	 */
	private boolean isSplitPageFlag;
	private Rect clipRect = null;

	private Rect2 pageSize = new Rect2();

	private Context activityContext;
	private String cacheFilePath;
	private SnapshotView pageStore;
	ViewSizeConfig penHelper;
	public boolean isPenMode;
	private boolean needsClear;
	public boolean isMoving;
	public boolean hasNewStroke;
	private Rect2 splitRect;

	private Paint gridPaintHolder = new Paint();
	/**
	 * Compared against ViewSizeConfig.defaultRows (thumbnail rows) and
	 * ViewSizeConfig.defaultFontSize (single free drawing).
	 */
	private int mode;

	/**
	 * Insertion point in entries; entries.size() means append at the end.
	 */
	private int currentIndex;
	private ArrayList entries;
	private Painter pageRenderer;
	private Rect2 pageRect;
	private Rect2 gridRect;
	private Rect2 thumbSize = new Rect2();
	private Paint innerPaint;
	private int margin;
	private RectF drawRect;

	public HandImage(Context context, AttributeSet attr)
	{
		super(context, attr);
        gridPaintHolder.setColor(Color.GRAY); 
		strokePaint = new Paint();
	}

	public HandImage(Context context, Rect2 size,ViewSizeConfig helper, int index)
	{
		super(context);

		gridPaintHolder.setColor(Color.GRAY);
		strokePaint = new Paint();

		pageSize.copyFrom(size);
		
		penHelper = helper;
		
		activityContext = context;
		pageIndex = index;		
		isSplitPageFlag =false;
		clipRect = new Rect();
		splitRect = new Rect2();
		thumbSize.height = AppUtils.dp(60);
		thumbSize.width = AppUtils.dp(40);
		// In split mode, padding is half the gap between screen width and height, e.g. a 1280 by
		// 800 screen gives 240.
		if ( pageSize.width > pageSize.height){
			isSplitPageFlag = true;
			int splitScreen = GlobalConfig.getInstance().screenHeight;
			int padding = (GlobalConfig.getInstance().screenWidth - splitScreen)/2;
			splitRect .setBounds(padding, 0, splitScreen,  pageSize.height);
		}
		
		this.setOnTouchListener(this);
		// initState reads pageIndex and activityContext, so they must be assigned before this
		// call.
		initState();
	}

	/**
	 * Returns pixels per millisecond, e.g. (0,0) to (30,40) in 10 ms is 50 / 10 = 5.0; callers
	 * store this as the point's pressure.
	 */
	private float speedBetween(PointF from, PointF to, long moveTime) {
		double distance = Math.sqrt(Math.pow((double)(to.x - from.x), 2.0D) + Math.pow((double)(to.y - from.y), 2.0D));
		float speed = (float)(distance / moveTime);
		return speed;
	}

	/**
	 * Invoked by HandImageTimerTask with the id it was scheduled under. With the 100 ms idle
	 * period, more than 10 idle ticks means about 1.1 s with no finger down. Then the shared Timer
	 * is cancelled, which stops the cursor task too. The pending stroke group becomes an entry.
	 * needsClear makes the next real move wipe the buffer.
	 */
	void handleTimerTick(int timerId) {
		if (timerId == this.idleTimerId) {
			if (!this.isTouching) {
				++this.idleCounter;
			}

			if (this.idleCounter > 10) {
				this.isMoving = false;
				this.needsClear = true;
				this.timerRunning = false;
				this.stopTimer();
				this.appendEntry();
				this.postInvalidate();
			}
		} else if (timerId == this.cursorTimerId) {
			this.showCursor = !this.showCursor;
			this.postInvalidate();
		}

	}

	/**
	 * An index past the end falls back to appending instead of failing.
	 */
	private void insertEntry(int idx, PageEntry entry) {
		try {
			entries.add(idx, entry);
		} catch (IndexOutOfBoundsException e) {
			entries.add( entry);
		} catch (Exception e) {
			e.printStackTrace();
		}

	
	}

	/**
	 * Only the rows mode hit-tests, using page-relative coordinates.
	 */
	private void recordTapPoint(CanvasUpdateMessage message) {
		if (this.mode == ViewSizeConfig.defaultRows) {
			this.hitTestEntry(message.x - this.pageRect.x, message.y - this.pageRect.y);
		}
	}

	/**
	 * CanvasMessage's width and height fields carry the touch x and y here.
	 */
	private void recordDownPoint(CanvasMessage message) {
		if (this.mode == ViewSizeConfig.defaultRows) {
			this.startStroke(message.width - this.pageRect.x, message.height - this.pageRect.y);
		} else if (this.mode == ViewSizeConfig.defaultFontSize) {
			this.setCursorPos(message.width - this.pageRect.x, message.height - this.pageRect.y);
		}

	}
	
	/**
	 * Stamps penBitmap, scaled into a square of the interpolated width, every 2 pixels from the
	 * first point toward the second. Only the first two entries of the lists are used. Nothing is
	 * drawn before the buffer and pen image exist.
	 */
	private void drawStrokeSegments(ArrayList points,ArrayList pressures)
	{
        int steps = 0;
        int step = 0;
        float stepX = 0.0F;
        float stepY = 0.0F;
        float stepWidth = 0.0F;
        Rect r =new Rect();
        if (this.drawBuffer == null){
			return;
		}
		
        if( this.penBitmap == null) {
			return;
		}

        r.set(0, 0, this.penBitmap.getWidth(), this.penBitmap.getHeight());
        if ( points.size() == 0 ){
        	points.clear();
        	pressures.clear();
        }
        if (0<(points.size())){
           
		}
        PointF start = (PointF)points.get(0);
        float startWidth = computeStrokeWidth(((Float)pressures.get(0)).floatValue(), 0 / points.size());
        if(0 < points.size() - 1)
        {
            PointF stroke = (PointF)points.get(1);
            float endWidth = computeStrokeWidth(((Float)pressures.get(1)).floatValue(), 1 / points.size());
            double distance = Math.sqrt(Math.pow((double)(stroke.x - start.x), (double)2)+ Math.pow((double)(stroke.y - start.y), (double)2));
            // A distance under 2 pixels gives zero steps, so nothing is stamped.
            steps = (int)distance / 2;
            float deltaX = (stroke.x - start.x) / (float)steps;
            float deltaY = (stroke.y - start.y) / (float)steps;
            float deltaWidth = (endWidth - startWidth) / (float)steps;
            stepX = deltaX;
            stepY = deltaY;
            stepWidth = deltaWidth;
        }

        for( step = 0; step < steps; ++step)
        {
            // Each stamp is centred on start plus step times the delta, with its side growing by
            // stepWidth per step. For example, with start (100,100), width 6, stepX 2 and
            // stepWidth 0, step 1 spans 99 to 105.
            this.stripLeft = (int)(start.x - startWidth / 2.0F + (stepX - stepWidth / 2.0F)* (float)step);
            this.stripTop = (int)(start.y - startWidth / 2.0F + (stepY - stepWidth / 2.0F)* (float)step);
            this.stripRight = (int)(start.x + startWidth / 2.0F + (stepX + stepWidth/ 2.0F)* (float)step);
            this.stripBottom = (int)(start.y + startWidth / 2.0F + (stepY + stepWidth/ 2.0F)* (float)step);
            clipRect.set(stripLeft, stripTop, stripRight, stripBottom);
            final Paint paint =  new Paint();
			paint.setAntiAlias(true);
			
			// In split mode the first stamp whose top-left leaves splitRect ends the whole
			// segment.
			if (!splitRect.contains(clipRect.left, clipRect.top) && isSplitPageFlag){
				return ;
			}
			this.canvas.drawBitmap(this.penBitmap, r, clipRect, paint);
        }
	}
	
	
	/**
	 * Redraws all entry thumbnails onto the buffer via pageRenderer, left to right in rows. An
	 * entry whose right edge passes rowLimit is still drawn on the current row, and the next one
	 * wraps. Example: page width 400, margin 10 and thumb 40 give a rowLimit of 350. The entry at
	 * x=330 ends at 370, so the following entry starts a new row at x=10.
	 */
	private void layoutEntries(boolean withCursor) {
		if (withCursor) {
			startCursorTimer();
		}
		
		int x = this.margin;
		int rowLimit = this.pageRect.width - this.margin * 2 - this.thumbSize.width;
		int rowTop = 0;
		for (int index = 0; index < this.entries.size(); ++index) {
			PageEntry entry = (PageEntry) this.entries.get(index);
			entry.bounds.right = x + this.thumbSize.width;
			entry.bounds.bottom = this.thumbSize.height + rowTop;
			entry.bounds.left = x;
			entry.bounds.top = rowTop;
			this.pageRenderer.drawBitmap(entry.bitmap, (Rect) null, entry.bounds);
			x += entry.bounds.right - entry.bounds.left;
			if (entry.bounds.right > rowLimit) { // wrap to the next row
				x = this.margin;
				rowTop += this.thumbSize.height + this.gridRect.height;
			}
		}

		// The cursor sits at the left edge of the current entry, or at the right edge of the last
		// entry when currentIndex is past the end. On an empty page it sits at the margin,
		// spanning the first row.
		if (withCursor && this.showCursor) {
			int cursorBottom = 0;
			int cursorX = 0;
			int cursorTop = 0;
			if (this.currentIndex >= 0 && this.currentIndex < this.entries.size()) {
				PageEntry entry = (PageEntry) this.entries.get(this.currentIndex);
				cursorX = entry.bounds.left;
				cursorTop = entry.bounds.top;
				cursorBottom = entry.bounds.bottom;
			} else {
				if (this.entries.size() > 0) {
					PageEntry lastEntry = (PageEntry) this.entries.get(this.entries.size() - 1);
					cursorX = lastEntry.bounds.right;
					cursorTop = lastEntry.bounds.top;
					cursorBottom = lastEntry.bounds.bottom;
				} else {
					cursorX = this.margin;
					cursorBottom = this.thumbSize.height;
				}
			}

			this.pageRenderer.drawLine(cursorX, cursorTop, cursorX, cursorBottom, Color.BLACK, AppUtils.dp(1));
		}

		// Ruled lines under each row start at the thumb height and repeat every thumb height plus
		// the 1dp gap, until they pass the page height.
		x = this.margin;
		int lineY = this.thumbSize.height;
		int lineRight = this.pageRect.width - this.margin;
		
		while (true) {
			if (lineY > this.pageRect.height) {
				return;
			}

			this.pageRenderer.drawLine(x, lineY, lineRight, lineY, Color.BLACK, AppUtils.dp(1));
			lineY += this.gridRect.height + this.thumbSize.height;
		}
	}
	
	/**
	 * Faster movement gives a thinner line. Width is (5 - speed) * fudeSize / 10, zero above speed
	 * 5, never below penHelper.getSpacing(). Example: speed 1 and fudeSize 20 give 4 * 20 / 10 =
	 * 8.
	 */
	private float computeStrokeWidth(float pressure, float pos) {
		float penStyle = 5.0F - pressure;
		if (pressure > 5.0F) {
			penStyle = 0.0F;
		}
		float penWidth = penStyle * this.fudeSize / 10.0F;
		float penType = this.penHelper.getSpacing();
		if (penWidth < penType) {
			penWidth = penType;
		}

		return penWidth;
	}
	
	/**
	 * Needs three raw points, so the single point added on ACTION_DOWN draws nothing yet. Mode 1
	 * (finger up) drops the raw lists afterwards. Other modes also stamp the first two raw points
	 * again.
	 */
	private void processStroke( int mode){
		int count = this.touchPoints.size();
		if (count < 3) {
			return;
		}

		PointF p1 = (PointF) this.touchPoints.get(count - 3);
		PointF p2 = (PointF) this.touchPoints.get(count - 2);
		PointF p3 = (PointF) this.touchPoints.get(count - 1);
		Float f1 = (Float) this.touchPressures.get(count - 3);
		Float f2 = (Float) this.touchPressures.get(count - 2);
		Float f3 = (Float) this.touchPressures.get(count - 1);
		// strokePoints is cleared at the end of every call and on ACTION_DOWN, so p1 is added each
		// time.
		if (this.strokePoints.size() == 0) {
			this.strokePoints.add(p1);
			this.strokePressures.add(f1);
		}

		this.strokePoints.add(p2);
		// Damps a spike in the middle value, e.g. neighbours 1 and 1 with a middle of 3 give 1.
		if (f2 > f1 + f3) {
			f2 = (f3 + f1) / 2;
		}

		this.strokePressures.add(f2);
		this.strokePoints.add(p3);
		this.strokePressures.add(f3);
		this.drawStrokeSegments(this.strokePoints, this.strokePressures);
		this.strokePoints.clear();
		this.strokePressures.clear();
		if (mode == 1) {
			this.touchPoints.clear();
			this.touchPressures.clear();
		} else {
			this.drawStrokeSegments(this.touchPoints, this.touchPressures);
		}
	}

	
	/**
	 * A tap without movement moves currentIndex to the tapped entry, or to the end when no entry
	 * contains the point. After a drag, isMoving keeps the index unchanged.
	 */
	private void hitTestEntry(int x, int y) {
		this.isTouching = false;
		if (this.isMoving) {
			return;
		}
				
		for (int index = 0; index < this.entries.size(); ++index) {
			if (((PageEntry) this.entries.get(index)).bounds.contains(x, y)) {
				this.currentIndex = index;
				return;
			}
		}

		this.currentIndex = this.entries.size();
	}

	private void setCursorPos(int x, int y) {
		this.cursorPoint.x = x;
		this.cursorPoint.y = y;
		this.isTouching = true;
		this.hasNewStroke = false;
	}

	/**
	 * Runs only when a move of more than 3dp happened since the stroke started. The new thumbnail
	 * goes in at currentIndex, and the index advances so the next group lands after it.
	 */
	private void appendEntry() {
		if (!hasNewStroke) {
			return;
		}

		PageEntry localPageEntry = new PageEntry();
		if (this.currentIndex == 0) {
			localPageEntry.bitmap = captureEntryBitmap();
			this.insertEntry(this.currentIndex, localPageEntry);
			++this.currentIndex;
		} else {
			if (this.currentIndex < 0 || this.currentIndex >= this.entries.size()) {
				localPageEntry.bitmap = captureEntryBitmap();
				this.entries.add(localPageEntry);
				++this.currentIndex;
			} else {
				localPageEntry.bitmap = captureEntryBitmap();
				this.insertEntry(this.currentIndex, localPageEntry);
				++this.currentIndex;
			}
		}

	}
   
    /**
     * In split mode the buffer is first cropped to splitRect. If that crop or its scaling throws,
     * the whole buffer is scaled instead.
     */
    private Bitmap captureEntryBitmap(){
    	if( isSplitPageFlag ){
    		try{
    			Bitmap drawBuffer_split  = Bitmap.createBitmap(drawBuffer, splitRect.x, splitRect.y, splitRect.width, splitRect.height);
    			return  ImageUtils.scaleBitmap(drawBuffer_split, thumbSize.width, thumbSize.height,true);  
    		}catch( Exception e){
    			Log2.logInfo("split bitmap failed with stream and try it again with path");
    		}catch( OutOfMemoryError e){
    			Log2.logInfo("split bitmap failed with stream because of outofmemoryerror and try it again with path");
    		}
    	}
    	return ImageUtils.scaleBitmap(drawBuffer, thumbSize.width, thumbSize.height,true);  
    }
	
	/**
	 * The SnapshotView is found as child pageIndex of the current page body, taken from
	 * EventDispatcher handler 0. Its data directory is created if absent. The mode comes from
	 * pageStore.getDefaultWidth().
	 */
	private void initState() {
		if(timer == null){
			timer = new Timer();
		}
		
		cacheFilePath = "";
		mode = ViewSizeConfig.defaultRows;
		touchPoints = new ArrayList();
		touchPressures = new ArrayList();
		strokePoints = new ArrayList();
		strokePressures = new ArrayList();
		this.innerPaint = new Paint();
		this.cursorPoint = new CursorPoint(0, 0);
		this.drawRect = new RectF();
		this.margin = 0;
		this.currentIndex = 0;
		
		this.cursorTimerId = 0;
		this.idleTimerId = 0;
		this.idleCounter = 0;
		this.timerRunning = false;
		this.needsClear = true;
		this.isTouching = false;
		this.isPenMode = true;
		this.entries = new ArrayList();
		this.pageRect = new Rect2();
		this.gridRect = new Rect2();
		this.innerPaint.setAntiAlias(true);
		this.innerPaint.setDither(true);
		this.innerPaint.setColor(-65536);
		this.innerPaint.setStyle(Paint.Style.FILL);
		int left = this.getLeft();
		int top = 60 - AppUtils.dp(2);
		int right = GlobalConfig.getInstance().screenWidth + left;
		int bottom = AppUtils.dp(2) + top;
		this.drawRect.set((float) left, (float) top, (float) right, (float) bottom);
		PageStack currentPage = (PageStack) EventDispatcher.getInstance().getHandler(0);
		ViewElement element = (ViewElement) currentPage.currentPage().getBody().children.get(this.pageIndex);
		if (element instanceof SnapshotView) {
			pageStore = (SnapshotView) element;
		}

		String dataDir = pageStore.getDataDir();
		File dataDirFile = new File(dataDir);
		if (!dataDirFile.exists()) {
			dataDirFile.mkdirs();
		}
		this.mode = pageStore.getDefaultWidth();
		loadEntriesFromDisk();
	}

	/**
	 * A cancelled java.util.Timer cannot schedule new tasks, so it is nulled and both start
	 * methods create a fresh one.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}		
	}
	
	/**
	 * Draws circles one pixel apart along the longer axis from the last point to (x,y), with the
	 * other coordinate following the slope. Example: (0,0) to (4,2) has slope 0.5, giving circles
	 * at x 0 to 3 with y 0, 0.5, 1, 1.5. The end point becomes the start of the next call.
	 */
	public void drawStrokeTo(float x, float y) { // 缺少速度、粗细
		strokePaint.setColor(penColor);
		float deltaX = x - this.lastX;
		float deltaY = y - this.lastY;
		if (deltaX == 0.0F && deltaY == 0.0F) {
			this.canvas.drawCircle(x, y, this.penHelper.getLineWidth(),strokePaint);
		} else {
			float slope;
			float offset;
			if (deltaX != 0.0F && deltaY / deltaX >= -1.0F && deltaY / deltaX <= 1.0F) {
				slope = deltaY / deltaX;
				// Covers positive deltas; a negative delta skips this loop and is handled by the
				// while loop below.
				for (offset = 0.0F; offset < deltaX; ++offset) {
					this.canvas.drawCircle(this.lastX + offset, offset * slope + this.lastY, this.penHelper.getLineWidth(),strokePaint);
				}

				// moving left: step from the negative offset back towards zero
				while (deltaX < 0.0F) {
					this.canvas.drawCircle(this.lastX + deltaX, deltaX * slope + this.lastY, this.penHelper.getLineWidth(),strokePaint);
					deltaX += 1.0F;
				}
			} else if (deltaY != 0.0F && deltaX / deltaY >= -1.0F && deltaX / deltaY <= 1.0F) {
				slope = deltaX / deltaY;
				for (offset = 0.0F; offset < deltaY; ++offset) {
					this.canvas.drawCircle(offset * slope + this.lastX, this.lastY + offset, this.penHelper.getLineWidth(),strokePaint);
				}

				// moving up: step from the negative offset back towards zero
				while (deltaY < 0.0F) {
					this.canvas.drawCircle(deltaY * slope + this.lastX, this.lastY + deltaY, this.penHelper.getLineWidth(),strokePaint);
					deltaY += 1.0F;
				}
			}
		}

		this.lastX = x;
		this.lastY = y;
	}

	/**
	 * penColor also indexes the ten-element penBitmapIds in the rows mode.
	 */
	public void setColor(int color) {
		this.penColor = color;
	}

	/**
	 * Only the first touch of a new group clears the buffer and restarts the idle timer. Touches
	 * during an ongoing group only move the cursor point.
	 */
	public void startStroke(int x, int y) {
		this.cursorPoint.x = x;
		this.cursorPoint.y = y;
		if (!this.isMoving) {
			clearCanvas();
			this.idleCounter = 0;
			this.isTouching = true;
			this.hasNewStroke = false;
			this.startRefreshTimer();
		}
	}

	public void setDrawCursor(boolean drawCursor) {
	    showCursor = drawCursor;
	}

	/**
	 * "12pt" becomes 12.0; text that is not a number after removing "pt" throws
	 * NumberFormatException.
	 */
	public void setFudeSize(String size) {
		size = size.replaceAll("pt", "");
		fudeSize = Float.valueOf(size);
	}

	public void setHandType(boolean penMode) {
		isPenMode = penMode;
	}

	public void setInnerPaint(Paint paint) {
		innerPaint = paint;
	}

	/**
	 * The Painter draws onto the given canvas, which onDraw passes as the buffer canvas. pageRect
	 * keeps the size but is moved to the origin. gridRect.height is the 1dp gap between rows.
	 */
	public void setupPage(Rect2 rect, Canvas target) {
		this.pageRenderer = new Painter(GaeaMain.getAppContext(),pageSize.width,pageSize.height,target);
		pageRect.copyFrom(rect);
		this.pageRect.x = 0;
		this.pageRect.y = 0;
		this.pageRect.height = rect.height;
		this.margin = AppUtils.dp(10);
		this.gridRect.width = rect.height - this.margin * 2;
		this.gridRect.height = AppUtils.dp(1);
	}

	/**
	 * The id is allocated once and reused. The previous idle task is cancelled first, so only one
	 * idle task ticks at a time.
	 */
	public void startRefreshTimer() {
		if( idleTimerId == 0 )
			idleTimerId = TimerManager.getInstance().allocateTimerId();
		if( timer == null )
			timer = new Timer();
		// The previous idle task is cancelled so only one repeating idle task ticks at a time.
		if (idleTask != null)
			idleTask.cancel();
		idleTask = new HandImageTimerTask(this,idleTimerId);
		timer.schedule(idleTask, 100L, 100L);
	}

	/**
	 * Stored images become entries in FileComparator order, and the cursor moves past the last
	 * one. In the font-size mode, pen mode is switched off and the stored page image is remembered
	 * for initCanvas to draw.
	 */
	public void loadEntriesFromDisk() {
		String imageDir = pageStore.getImageDir();
		File imageDirFile = new File(imageDir);
		if (imageDirFile.exists()) {
			List listFiles = Arrays.asList(imageDirFile.listFiles());
			Collections.sort(listFiles, new FileComparator(this));
			for (int index = 0; index < listFiles.size(); ++index) {
				File imageFile = (File) listFiles.get(index);
				PageEntry entry = new PageEntry();
				entry.bitmap = FileUtil.loadBitmap(imageFile.getAbsolutePath(),activityContext);
				entries.add(entry);
			}

			if (entries.size() > 0) {
				currentIndex = entries.size();
			}
		}

		if (mode == ViewSizeConfig.defaultFontSize) {
			isPenMode = false;
			cacheFilePath =pageStore.imagePath;
		}

	}

	/**
	 * timerRunning prevents scheduling a second blinking task. save sets it to true, so the cursor
	 * stays off after saving.
	 */
	public void startCursorTimer() {
		if (!this.timerRunning) {
			this.timerRunning = true;
			if( timer == null )
				timer = new Timer();
			
			if( cursorTimerId == 0 )
				cursorTimerId = TimerManager.getInstance().allocateTimerId();
			
			timer.schedule(new HandImageTimerTask(this,cursorTimerId), 500L, 500L);
		}
	}

	public void clearCanvas() {
		if (canvas != null) {
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		}		
	}

	/**
	 * Removes the entry just before the cursor and moves the cursor back by one.
	 */
	public void undo() {
		if (this.currentIndex - 1 >= 0 && this.currentIndex - 1 < this.entries.size()) {
			this.entries.remove(this.currentIndex - 1);
			--this.currentIndex;
		}
	}

	/**
	 * In the rows mode an empty list wipes the data directory and marks the page not ready.
	 * Otherwise the entries are redrawn without the cursor, written to files, and the buffer is
	 * stored. In the font-size mode the buffer is stored and the entry image directory is deleted.
	 */
	public void save() {
		if (mode == ViewSizeConfig.defaultRows) {
			this.stopTimer();
			this.timerRunning = true;
			this.showCursor = false;
			if (this.entries.size() <= 0) {
				this.clearCanvas();
				pageStore.ready = false;
				String dataDir = pageStore.getDataDir();
				File dataDirFile = new File(dataDir);
				FileUtil.deleteFile(dataDirFile);
				dataDirFile.mkdirs();
				pageStore.imagePath = "";
			} else {
				pageStore.ready = true;
				this.layoutEntries(false);
				this.writeEntriesToFiles();
				pageStore.saveBitmap(drawBuffer,mode);
			}
		} else if (mode == ViewSizeConfig.defaultFontSize) {
			if (pageStore.ready ) {
				pageStore.ready = true;
			} else {
				String dataDir = pageStore.getDataDir();
				File dataDirFile = new File(dataDir);
				FileUtil.deleteFile(dataDirFile);
				dataDirFile.mkdirs();
				pageStore.imagePath = "";
				pageStore.ready = false;
			}
			
			pageStore.saveBitmap(drawBuffer,mode);
			deleteCacheDir();
		}

	}

	public void deleteCacheDir() {
		String imageDir = pageStore.getImageDir();
		FileUtil.deleteFile(new File(imageDir));

	}

	public void setIsCanDraw(boolean isCanDraw) {
		
	}

	/**
	 * The directory is wiped first so removed entries leave no files behind. Files are named
	 * 1.png, 2.png and so on in list order.
	 */
	public void writeEntriesToFiles() {
		String  imageDir = pageStore.getImageDir();
		File file = new File(imageDir);
		FileUtil.deleteFile(file);
		file.mkdirs();
		for (int index = 0; index < this.entries.size(); ++index) {
			PageEntry entry = (PageEntry) this.entries.get(index);
			StringBuffer path = new StringBuffer();
			path.append(imageDir).append('/').append(index + 1).append(".png");
			AppUtils.saveBitmap(entry.bitmap, path.toString());
		}
	}
	
	public int getMode() {
		return this.mode;
	}

	/**
	 * Switching to the font-size mode discards all entries and cached thumbnails. Switching back
	 * only clears the buffer. Either way the Timer is cancelled and the new mode is passed to
	 * pageStore.
	 */
	public void toggleMode() {
		if (mode == ViewSizeConfig.defaultRows) {
				this.stopTimer();
				mode = ViewSizeConfig.defaultFontSize;
				currentIndex = 0;
				this.deleteCacheDir();
				this.isTouching = false;
				this.isMoving = false;
				this.hasNewStroke = false;
				entries.clear();
				this.clearCanvas();
		} else {
				this.stopTimer();
				mode = ViewSizeConfig.defaultRows;
				this.clearCanvas();
		}
		pageStore.setStorageMode(mode);
	}

	int penStyle = 3;
	/**
	 * Bounds of the latest pen stamp, written by drawStrokeSegments.
	 */
	private int stripLeft=0;
	private int stripTop = 0;
	private int stripRight = 0;
	private int stripBottom = 0;
	Bitmap penBitmap = null;
	Rect viewRect = new Rect();

	/**
	 * Pen stamp images, indexed by penColor in decodePenBitmap.
	 */
	Integer[] penBitmapIds = {  AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_pen_pink"),
			AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_pen_red"),
			AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_pen_orange"),
			AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_pen_yellow"),
			AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_pen_green"),
			AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_pen_cyan"),
			AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_pen_azure"),
			AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_pen_purple"),
			AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_pen_gray"),
			AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_pen_black")};
	
	private void loadPenBitmap() {
		loadPenBitmap(this.canvas);
	}

	/**
	 * When the view is wider than tall, draws dashed vertical guides at the left and right edges
	 * of splitRect onto the given canvas.
	 */
	private void loadPenBitmap(Canvas target) {
		
		int l = viewRect.width();
		int t = viewRect.height();
		if( l > t){
			int left = splitRect.x;
			int right = splitRect.getRight();
			final Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor( 0xFF444444);
			final DashPathEffect dashEffect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
			final Path path = new Path();
			paint.setPathEffect(dashEffect);
			
			path.moveTo(left, 0);
			path.lineTo(left, t);
			target.drawPath(path, paint);
			
			path.moveTo(right, 0);
			path.lineTo(right, t);
			target.drawPath(path, paint);
			}
	}
	
	/**
	 * Sizes the buffer to the view's drawing rect, so this must run after layout. In the font-size
	 * mode a saved page image is drawn in. If it cannot be loaded, the path is forgotten on both
	 * this view and pageStore.
	 */
	private void initCanvas() {
		this.getDrawingRect(viewRect);

		Bitmap.Config bmp = Bitmap.Config.ARGB_8888;
		if (this.drawBuffer == null) {
			this.drawBuffer = Bitmap.createBitmap( viewRect.width(), viewRect.height(), bmp);
		}

		if (this.drawBuffer != null) {
			this.canvas = new Canvas(this.drawBuffer);
		}
		
		if (mode == ViewSizeConfig.defaultFontSize
				&& this.cacheFilePath != null
				&& this.cacheFilePath.length() > 0) {
			Bitmap b = FileUtil.loadBitmap(cacheFilePath, activityContext);
			if (b != null) {
				canvas.drawBitmap(b, 0, 0, null);
			} else {
				this.cacheFilePath = "";
				pageStore.imagePath = "";
			}
			
		}
	}

	/**
	 * Decoded again on every call, and only in the rows mode, where drawStrokeSegments needs it.
	 */
	private void decodePenBitmap() {
		if (mode == ViewSizeConfig.defaultRows) {
			penBitmap = BitmapFactory.decodeResource(getResources(), penBitmapIds[penColor].intValue());
		}
	}

	/**
	 * The parameter canvas is the screen, while this.canvas draws into the buffer.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		 super.onDraw(canvas);
		 
		 if (this.drawBuffer == null) {
			this.initCanvas();
		 }
		 
		 if (!this.initialized) {
			this.setupPage(pageSize, this.canvas);
			this.initialized = true;
		 }
		 // Between groups, the rows mode rebuilds the buffer from the entries each frame. While
		 // moving, or when not in pen mode, the buffer is shown as it is so live ink stays
		 // visible.
		 if ((!isMoving) && isPenMode &&mode !=ViewSizeConfig.defaultFontSize) {
			 this.canvas.drawColor(0x00, PorterDuff.Mode.CLEAR);
			 layoutEntries(true);
			 
			 canvas.drawBitmap(drawBuffer, 0, 0,null);
		 } else {
			 
			 canvas.drawBitmap(drawBuffer, 0,0,null);
			if (isSplitPageFlag) {
				loadPenBitmap(canvas);
			}
			 decodePenBitmap();
		 }

	}
	
	/**
	 * The panels are hidden on every touch. Returning true consumes all events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		setHidenView();
		switch(event.getAction()){
		default:
			postInvalidate();
			// other actions continue into the press handling
		case MotionEvent.ACTION_DOWN:{
			if (!isPenMode) {
				lastX = event.getX();
				lastY = event.getY();
				this.drawStrokeTo(event.getX(), event.getY());
			} else {
				isTouching = true;
				cursorPoint.x = (int) event.getX();
				cursorPoint.y = (int) event.getY();
				
				CanvasMessage message = new CanvasMessage();
				message.width = (int) event.getX();
				message.height = (int) event.getY();
				this.recordDownPoint(message);
				// Each press starts a fresh gesture, seeded with pressure 0 at the press point.
				touchPoints.clear();
				touchPressures.clear();
				strokePoints.clear();
				strokePressures.clear();
				touchPoints.add(new PointF(event.getX(), event.getY()));
				touchPressures.add(0.0F);
				lastEventTime = System.currentTimeMillis();
				// In split mode, points outside splitRect are recorded but not drawn.
				if (!splitRect.contains(cursorPoint.x, cursorPoint.y) && isSplitPageFlag){
					break;
				}
				processStroke(0);
			}
			invalidate();
			break;
			}
		case MotionEvent.ACTION_MOVE:
		{
			if (!isPenMode) {
				this.drawStrokeTo(event.getX(), event.getY());
			} else {
				int x = (int) event.getX();
				int y = (int) event.getY();
				int speedX = x - this.pageRect.x;
				int speedY = y - this.pageRect.y;
				// Movement counts only beyond 3dp from the cursor point. The first such move after
				// an idle period wipes the buffer.
				if (Math.abs(this.cursorPoint.x - speedX) > AppUtils.dp(3)
						|| Math.abs(this.cursorPoint.y - speedY) > AppUtils
								.dp(3)) {
					if (needsClear && canvas != null) {
						canvas.drawColor(0x00, PorterDuff.Mode.CLEAR);
						idleCounter = 0;
						needsClear = false;
					}
					isMoving = true;
					hasNewStroke = true;
				}

				if (isMoving) {
					this.cursorPoint = new CursorPoint(speedX, speedY);
				}

				PointF pointF = new PointF(event.getX(), event.getY());
				float pressure = this.speedBetween((PointF) touchPoints.get(touchPoints.size() - 1),
						pointF, System.currentTimeMillis() - this.lastEventTime);
				this.touchPoints.add(pointF);
				this.touchPressures.add(pressure);
				this.lastEventTime = System.currentTimeMillis();
				if (!splitRect.contains(x, y) && isSplitPageFlag){
					break;
				}
				processStroke(2);
			}

			invalidate();
			break;
		}
		case MotionEvent.ACTION_UP:
		{


			if (isPenMode) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				isTouching = false;
				CanvasUpdateMessage message = new CanvasUpdateMessage();
				// Negative coordinates are clamped to 0 before hit-testing.
				message.x = (int) event.getX() < 0 ? 0 : x;
				message.y = (int) event.getY() < 0 ? 0 : y;
				this.recordTapPoint(message);
				PointF pointF = new PointF(event.getX(), event.getY());
				float pressure = this.speedBetween((PointF) touchPoints.get(touchPoints.size() - 1),
						pointF,
						System.currentTimeMillis() - this.lastEventTime);
				this.touchPoints.add(pointF);
				this.touchPressures.add(pressure);
				this.lastEventTime = System.currentTimeMillis();
				if( !splitRect.contains(x, y) && isSplitPageFlag ){
					break;
				}
				processStroke(1);
			}

			invalidate();
			break;
		}
		}
		
		return true;
	}
	
	/**
	 * The context must be a HandwritingActivity; otherwise the cast throws ClassCastException.
	 */
	public void setHidenView(){
		((HandwritingActivity) activityContext).hidePanels();
	}
}
