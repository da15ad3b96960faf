/*
 * Shows a signature pad: a framed area where touch moves draw strokes into an off-screen bitmap,
 * with OK and delete image buttons along the bottom. Attributes are read once at construction. The
 * first onDraw loads style values and creates the bitmap from fileName, then from fallbackPath,
 * and otherwise blank. onDraw also places drawArea and both button rects, which onCanvas, onRange
 * and onCanvasUpdate test against, so touches before the first draw see freshly constructed rects.
 * OK saves a PNG through saveToFile and reports the result to the page's parent element; delete
 * clears the bitmap and deletes the fallback file.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HtmlDocMessage;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.core.event.NameMessage;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HandSignView2 extends ViewElement {
	
	/**
	 * 按钮
	 */
	private Rect2 okButtonRect;
	
	private Rect2 deleteButtonRect;
	public String okLabel;
	public String okClickLabel;
	public String deleteLabel;
	public String deleteClickLabel;
	
	private Rect2 canvasRect;
	/**
	 * Becomes false once a stroke point lands in drawArea and true again in clearSignature;
	 * saveToFile writes nothing while it is true, so a bitmap loaded from a file counts as empty
	 * until the user draws.
	 */
	private boolean isEmpty = true;

	
	/**
	 * 画笔
	 */ 
	private Paint paint;
	private Path path;
	public int strokeWidth;
	public int strokeColor;
	
	/**
	 * 画布
	 */
	private Canvas signCanvas;
	private Bitmap signBitmap;// 这就是最后生成的bitmap
	private Rect2 drawArea;
	/**
	 * File loaded on the first draw and the target of saveToFile; cleared after a failed save or
	 * after a save reported to a parent element.
	 */
	private String fileName;
	/**
	 * Taken from key 267, or a temporary name when that is empty; saveToFile gives it a trailing
	 * slash.
	 */
	private String saveDir;
	private String fallbackPath;

	
	private int backgroundColor;//背景颜色
	
	private Point lastPoint;
	/**
	 * Minimum movement, 4dp along either axis, before onRange draws a new segment.
	 */
	private static final float ICON_PADDING = AppUtils.dp(4);
	 
	
	
	//构造函数
	public HandSignView2(HtmlElement el) {
		super(el);
        flags |= 1;
		lastPoint = new Point(-1, -1);
		menuOffset = new Rect2();
		drawArea = new Rect2();
		okButtonRect = new Rect2();
		deleteButtonRect = new Rect2();
		canvasRect = new Rect2();
		strokeWidth = 2;
		strokeColor = Colors.defaultStrokeColor;
		fileName = "";
		path = new Path();
		paint = new Paint();
        elementBox = new Margins(3 << 2, 2 << 2, 3 << 2,2 << 2);
        fallbackPath = "";
		// initPaint runs last because it overwrites with attribute values the fields defaulted
		// above.
		initPaint();
	}
	
	private void initPaint()
	{
		AttributeMap attrs = getAttrs();
		//获取属性
		String name = attrs.getString(267, "");
		saveDir =  name;
		if(saveDir.length() <=0){
			saveDir = AppUtils.createTempName("tmp");
		}
		disabled = attrs.getBoolean(222, false);
		hidden = attrs.getBoolean(215, false);
		fileName = attrs.getString(357, "");
		
		strokeColor = attrs.getInt(333, Colors.defaultStrokeColor,false);
		strokeWidth = attrs.getInt(332, 2);
		fallbackPath = attrs.getString(788, "");
		// A non-positive width from key 332 falls back to 2, which is then scaled by dp.
		if(strokeWidth<=0){
			strokeWidth = 2;
		}
		
		 //初始化画笔
		paint.setAntiAlias(true); //抗锯齿
		paint.setDither(true);
		paint.setColor(strokeColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(AppUtils.dp(strokeWidth));
	}

	@Override
	public int resolveIntValue(int dimen, android.content.Context context) {
	    // Fills the document's current rect: 0 gives its width and 1 its height, each cached in
	    // leftOffset or fixedHeight; any other value gives 0.
	    switch (dimen) {
	    case 0:
	        leftOffset = getDocument().currentRect.width;
	        return leftOffset;
	    case 1:
	        fixedHeight = getDocument().currentRect.height;
	        return fixedHeight;
	    }
	    return 0;
	}

	
    /**
     * Loads the frame colours, border width, corner radius and button image keys from
     * the style sheet. draw calls this only once, guarded by the focusable field.
     */
    private void loadButtonImages() {
        backgroundColor = Colors.defaultBackgroundColor;
        scrollPosition = ThemeManager.colorPaleGray;

        backgroundColor = styleSheet.getTextColor(backgroundColor, true);
        marginTop = styleSheet.getMarginTop(AppUtils.dp(4));
        scrollPosition = styleSheet.getFillColor(scrollPosition, false);
        defaultFontSize = styleSheet.getCornerRadius(AppUtils.dp(1));

        okLabel = (String) styleSheet.attrs.get("pop-button-ok");
        okClickLabel = (String) styleSheet.attrs.get("pop-button-ok-click");
        deleteLabel = (String) styleSheet.attrs.get("pop-button-delete");
        deleteClickLabel = (String) styleSheet.attrs.get("pop-button-delete-click");
    }

	
	@Override
	public void onDraw(Painter painter, Rect2 r, Context context, SettingsHolder handler) {
	    menuOffset.copyFrom(r);
	    if (!focusable) {
	        loadButtonImages();
	        focusable = true;
	    }

	    canvasRect.copyFrom(menuOffset);
	    SystemImageCache cache = SystemImageCache.getInstance();
	    painter.drawFrame(canvasRect, backgroundColor, scrollPosition, marginTop, defaultFontSize, false, -1.0);

	    drawArea.copyFrom(canvasRect);
	    int inset = defaultFontSize;//padding区域
	    drawArea.inflate(-inset);
	    // drawArea is the frame shrunk by the corner radius, minus a 45dp strip at the bottom for
	    // the buttons; for example, a 300-high frame with radius 3 leaves 294 minus dp(45).
	    drawArea.height -= AppUtils.dp(45);

	    // The bitmap is built only once, and only while drawArea has a positive size.
	    if (signBitmap == null && drawArea.width > 0 && drawArea.height > 0) {
	        File fileObj = new File(fileName);
	        String sourcePath = fileName;
	        // A file counts as present only if it exists and is non-empty; fileName is tried
	        // before fallbackPath.
	        boolean present = fileObj.exists() && fileObj.length() > 0;
	        if (!present && fallbackPath != null && fallbackPath.length() > 0) {
	            fileObj = new File(fallbackPath);
	            sourcePath = fallbackPath;
	            present = fileObj.exists() && fileObj.length() > 0;
	        }
	        try{
	        if (present) {
	            try {
	                Bitmap decoded = BitmapFactory.decodeFile(sourcePath);
	                // An undecodable file yields a blank bitmap of drawArea size; copy produces a
	                // mutable ARGB_8888 bitmap, which a Canvas needs in order to draw on it.
	                if (decoded == null) {
	                    decoded = Bitmap.createBitmap(drawArea.width, drawArea.height, Bitmap.Config.ARGB_8888);
	                }
	                signBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
	                signCanvas = new Canvas(signBitmap);
	            } catch (OutOfMemoryError oom) {
	                oom.printStackTrace();
	            }
	        } else {
	            try {
	                signBitmap = Bitmap.createBitmap(drawArea.width, drawArea.height, Bitmap.Config.ARGB_8888);
	                signCanvas = new Canvas(signBitmap);
	                signCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	            } catch (OutOfMemoryError oom) {
	                // Retry at a lower resolution
	                signBitmap = Bitmap.createBitmap(drawArea.width / 4, drawArea.height / 4, Bitmap.Config.ARGB_8888);
	                signCanvas = new Canvas(signBitmap);
	                signCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	            }
	        }
	    }catch(OutOfMemoryError e){
	    	e.printStackTrace();
	    	}
	    }

	    // Skipped once release has recycled the bitmap.
	    if (signBitmap != null && !signBitmap.isRecycled()) {
	        painter.drawBitmap(signBitmap, drawArea);
	    }

	    // The OK button is 60x37dp, its right edge 8dp inside the frame (68 minus 60) and its top
	    // 45dp above the frame bottom, inside the strip taken from drawArea.
	    okButtonRect.width = AppUtils.dp(60);
	    okButtonRect.height = AppUtils.dp(37);
	    okButtonRect.x = canvasRect.getRight() - AppUtils.dp(68);
	    okButtonRect.y = canvasRect.getBottom() - AppUtils.dp(45);

	    // A style-sheet image is preferred, with the built-in OK image as the fallback; when
	    // needsRefresh() is true, the click image is drawn over it.
	    Drawable icon = cache.getCustomImage2(okLabel, HtmlPage.getGlobalCounter());
	    if (icon != null) {
	        painter.drawDrawable(icon, painter.getCanvas(), okButtonRect, this);
	    } else {
	        icon = cache.getSystemImage(SystemImage.SYSTEM_HANDSIGN_OK, HtmlPage.getGlobalCounter());
	        if (icon != null) {
	            painter.drawDrawable(icon, painter.getCanvas(), okButtonRect, this);
	        }
	    }

	    if (needsRefresh()) {
	        icon = cache.getCustomImage2(okClickLabel, HtmlPage.getGlobalCounter());
	        if (icon != null) {
	            painter.drawDrawable(icon, painter.getCanvas(), okButtonRect, this);
	        }
	    }

	    // Move deleteButtonRect to left of okButtonRect
	    deleteButtonRect.copyFrom(okButtonRect);
	    // Moving 76dp to the left leaves a 16dp gap between the two 60dp-wide buttons.
	    deleteButtonRect.x -= AppUtils.dp(76);

	    icon = cache.getCustomImage2(deleteLabel, HtmlPage.getGlobalCounter());
	    if (icon != null) {
	        painter.drawDrawable(icon, painter.getCanvas(), deleteButtonRect, this);
	    } else {
	        icon = cache.getSystemImage(SystemImage.SYSTEM_HANDSIGN_DELETE, HtmlPage.getGlobalCounter());
	        if (icon != null) {
	            painter.drawDrawable(icon, painter.getCanvas(), deleteButtonRect, this);
	        }
	    }

	    if (needsRefresh()) {
	        icon = cache.getCustomImage2(deleteClickLabel, HtmlPage.getGlobalCounter());
	        if (icon != null) {
	            painter.drawDrawable(icon, painter.getCanvas(), deleteButtonRect, this);
	        }
	    }
	}

	@Override
    public boolean onCanvasUpdate(CanvasUpdateMessage message) {
		//点击OK和Delete按钮的事件处理
	    if (!disabled && !hidden) {
	        // Event coordinates are shifted by menuOffset into the coordinates the button rects
	        // were laid out in; delete is tested first. The event is consumed in every case.
	        if (!isOutOfBounds(message.x, message.y)) {
	            int px = message.x + menuOffset.x;
	            int py = message.y + menuOffset.y;
	            if (deleteButtonRect.contains(px, py)) {
	                clearSignature();
	                notifyPageChange();
	            } else if (okButtonRect.contains(px, py)) {
	                notifySaved();
	            }
	        }
	    }
        return true;
    }
	
	/**
	   * 监听手触屏幕上下左右的移动的滑动情况
	   */
	  @Override
    public boolean onRange(RangeMessage ev) {
	    	//TODO 移动的时候还要把上一次的线给记录下来
	      // 触摸屏事件
	    if (disabled || hidden) {
	        return true;
	    }
	    // ev.from and ev.to serve as the point's x and y.
	    int px = ev.from + menuOffset.x;
	    int py = ev.to + menuOffset.y;
	    if (!deleteButtonRect.contains(px, py) && !okButtonRect.contains(px, py)
	            && drawArea.contains(px, py)) {
	        // Any move inside drawArea marks the pad as not empty, even one too short to draw.
	        isEmpty = false;
	        float dx = Math.abs(px - lastPoint.x);
	        float dy = Math.abs(py - lastPoint.y);
	        // A segment is drawn only after a move of ICON_PADDING or more on either axis. Shorter
	        // moves leave lastPoint unchanged, so small steps add up until one crosses the
	        // threshold. The shared path holds one segment at a time and is reset after each draw.
	        if (dx >= ICON_PADDING || dy >= ICON_PADDING) {
	            path.moveTo(lastPoint.x, lastPoint.y);
	            path.lineTo(ev.from, ev.to);
	            signCanvas.drawPath(path, paint);
	            path.reset();
	            lastPoint.set(ev.from, ev.to);
	        }
	    }

	    notifyPageChange();
    
	    return true;
	  }
	  
	  /**
	   * Wipes the bitmap to transparent and then fills it with backgroundColor, the frame colour
	   * from loadButtonImages; the fallback file is deleted so it is no longer found when a bitmap
	   * is next built.
	   */
	  public void clearSignature(){
		  // 清空画布
		  	  isEmpty = true;
			  if(signCanvas!=null){
		      signCanvas.drawColor(0,PorterDuff.Mode.CLEAR);
		      signCanvas.drawColor(this.backgroundColor);
			  }
		      
		      //清空备份图片
			  FileUtil.deleteFile(fallbackPath);
	  }
	  
	  /**
	   * 监听手触屏幕的按下
	   */
	  
	  @Override
    public boolean onCanvas(CanvasMessage ev) {
	     // 触摸屏事件
	    if (disabled || hidden) {
	        return true;
	    }
	    int px = ev.width + menuOffset.x;
	    int py = ev.height + menuOffset.y;
	    if (!deleteButtonRect.contains(px, py) && !okButtonRect.contains(px, py)
	            && drawArea.contains(px, py)) {
	        // A press inside drawArea only sets the stroke's start point; presses elsewhere leave
	        // lastPoint as it was, starting at (-1, -1).
	        lastPoint.set(ev.width, ev.height);
	    }

	    notifyPageChange();

	    return true;
	  }

	  public void notifySaved() {
    	// Saves first, then dispatches an HtmlDocMessage with code 0, then tells the parent
    	// element whether saving worked and which file was used.
    	boolean result = saveToFile();
    	HtmlPage htmlPage = getDocument();
        Context context = GaeaMain.getAppContext();

        HtmlDocMessage hidemsg = new HtmlDocMessage(); 
        EventDispatcher.getInstance().dispatch(0, hidemsg, context);
    	if(htmlPage.parentElement!=null){ //判断页面父元素是否存在
            NameMessage erre = new NameMessage();
            erre.enabled = result;
            erre.name = fileName;
            htmlPage.parentElement.handleEvent(erre , context);
            // Clearing fileName makes the next save pick a fresh timestamped name; without a
            // parent element, the name is kept.
            fileName = "";
    	}
    }
	
    @Override
    public void release(){
          if(this.signBitmap!=null && !this.signBitmap.isRecycled()){
             this.signBitmap.recycle();
          }
          this.paint = null;
          this.signCanvas = null;
          this.signBitmap = null;
    }
	
	public boolean saveToFile() {
		boolean ret = false;
		
		// Returns false when nothing was drawn or the file cannot be written; the bitmap is kept
		// either way.
		if(!isEmpty){
			if(this.signBitmap!=null && !this.signBitmap.isRecycled()){
	        StringBuffer fn = new StringBuffer();
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	        Date date = new Date(System.currentTimeMillis());
	        fn.append(this.saveDir);
	        // The slash is also added to saveDir, so later calls do not add it again.
	        if(!this.saveDir.endsWith("/")){
	              fn.append("/");
	              this.saveDir= this.saveDir + "/";
	        }
	        if (this.fileName != null && this.fileName.length() > 0) {
	              // A fileName already under saveDir and ending in .png is reused; any other
	              // becomes saveDir + fileName + ".png", so saveDir "sig/" and fileName "a" give
	              // "sig/a.png".
	              if (!(this.fileName.startsWith(fn.toString()) && this.fileName.endsWith(".png"))) {
	              fn.append(fileName+".png");
	              this.fileName = fn.toString();
	              }
	        }else{
	              // With no fileName, the name is "tmp" followed by the 14-digit yyyyMMddHHmmss
	              // time.
	              fn.append("tmp").append(sdf.format(date));
	              fn.append(".png");//如果存储的是png格式的
	              this.fileName = fn.toString();
	        }
	        try {
	        	  File f = FileUtil.createFile(fileName);
	              FileOutputStream out = new FileOutputStream(f);
	              // PNG is lossless, so the quality argument 75 has no effect.
	              this.signBitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
	              out.flush();
	              out.close();
	        } catch (IOException e) {
	              Log.e("MyHandSignView", "saveToFile():" + e.getMessage());
	              // Clearing the name means notifySaved reports an empty name along with false.
	              fileName="";
    		      return ret;

	        }
			}
			ret = true;
	 }
		
		return ret;
	}
}
