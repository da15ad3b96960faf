/*
 * Turns parsed CSS into a CalloutStyle, measures a callout from its text and that style, and
 * paints it. loadStyle fills the style; measure reuses the size in measuredSize and recomputes it
 * only after setText or setTextWithTarget sets dirty; draw paints with the same style and padding.
 * setTextWithTarget also dispatches an ActivityState for the target page, first swapping a page
 * aligned main, right or left for its owner page.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.SizeParser;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ImageUtils;

public class CalloutView {
	public String text = "" ;
	/**
	 * Set by the two text setters and cleared by measure; while false, measure returns the stored
	 * size unchanged.
	 */
	public boolean dirty = false ;
	public Point3 measuredSize = new Point3();
	
	/**
	 * Each property falls back to the given default when the parser has no value. The icon states
	 * are reused if the style already holds them, so calling this again refreshes them in place.
	 */
	public static void loadStyle(SizeParser sizeParser, CalloutStyle style, ViewElement view){
		boolean inApp = true ;
		SystemImageCache imageCache = GaeaMain.screenHolder ;
		style.backgroundColor = sizeParser.getBackgroundColor(Colors.DEFAULT_BACKGROUND, inApp);
		style.borderColor = sizeParser.getBorderColor(Colors.DEFAULT_FOREGROUND, false) ;
		style.borderWidth = sizeParser.getBorderWidth(1) ;
		style.cornerRadius = sizeParser.getBorderRadius(4) ;
		style.textColor = sizeParser.getTextColor(Colors.DEFAULT_FOREGROUND, false) ;
		
		String icon = sizeParser.getBackgroundImage("") ;
		if(style.backgroundImage==null){
			style.backgroundImage = new IconState();
		}
		AppUtils.loadIcon(icon, style.backgroundImage, view , null) ;
		if (style.backgroundImage.path !=null && style.backgroundImage.path.length()>0) {
			style.backgroundImage.drawable = imageCache.getCustomImage2(style.backgroundImage.path, HtmlPage.getGlobalCounter()) ;
			// Rounds the background bitmap's corners with the same radius as the filled rectangle
			// painted in draw.
			if(style.backgroundImage.drawable != null && style.cornerRadius > 0){
				Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(ImageUtils.drawableToBitmap(style.backgroundImage.drawable),style.cornerRadius);
				style.backgroundImage.drawable = new BitmapDrawable(bitmap);
			}
		}
		
		String overlay = sizeParser.getOverlayImage() ;
		style.view = view ;
		if(style.overlayImage==null){
			style.overlayImage = new IconState();
		}
		// The overlay passes a system overlay image to loadIcon as its fallback, where the
		// background passes null.
		AppUtils.loadIcon(overlay, style.overlayImage, view , SystemImage.SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY) ;
		if (style.overlayImage.path !=null && style.overlayImage.path.length()>0) {
			style.overlayImage.drawable = imageCache.getCustomImage2(style.overlayImage.path, HtmlPage.getGlobalCounter()) ;
		}else if(!style.overlayImage.isNone){
			style.overlayImage.drawable = GaeaMain.screenHolder.getCustomImage2(style.overlayImage.path, HtmlPage.getGlobalCounter()) ;
		}
		
		// -1 marks an unset size; measure sizes to content when width is -1 or height is zero or
		// less.
		style.width = sizeParser.getWidth(0, -1) ;
		style.height = sizeParser.getHeight(0, -1) ;
		
		style.paddingTop = sizeParser.getPaddingTop(AppUtils.dp(2)) ;
		style.paddingBottom = sizeParser.getPaddingBottom(AppUtils.dp(2)) ;
		style.paddingLeft = sizeParser.getPaddingLeft(AppUtils.dp(4)) ;
		style.paddingRight = sizeParser.getPaddingRight(AppUtils.dp(4)) ;
		style.offsetY = (int) sizeParser.getOffsetTop(0.0) ;
		style.offsetX = (int) sizeParser.getOffsetRight(0.0) ;
		
		int fontsize = ThemeManager.instance.getFontIndex(16) ;
		String fontWeightValueString = sizeParser.get("font-weight") ;
		// Only the value bold, in any case, selects weight 16; any other or missing font-weight
		// keeps 8.
		int fontWeight = 8 ;
		if ((fontWeightValueString != null) && fontWeightValueString.equalsIgnoreCase("bold")) {
			fontWeight = 16 ;
		}
		int computedFontSize = sizeParser.getFontSize(fontsize, inApp) ;
		style.font = ThemeManager.instance.obtainFontSpec(fontWeight, computedFontSize) ;
	}
	
	/**
	 * Width is the fixed CSS width, or the text width plus left and right padding; height is the
	 * fixed height, or the font's text height plus top and bottom padding. For example, text 60
	 * wide with left and right padding of 4 each measures 68. The same Point3 is returned every
	 * time, so a caller holding it sees later updates.
	 */
	public Point3 measure(CalloutStyle ds){
		if(dirty){
			dirty = false ;
			if(ds.width != -1){
				measuredSize.x = ds.width;
			}else{
				Painter drawer = GaeaMain.getDrawer() ;
				measuredSize.x = drawer.measureText(ds.font, text);
				measuredSize.x += ds.paddingLeft+ds.paddingRight;
			}
			
			if(ds.height > 0){
				measuredSize.y = ds.height;
			}else{
				measuredSize.y = AppUtils.getTextHeight(ds.font);
				measuredSize.y += ds.paddingBottom+ds.paddingTop;
			}
		}
		return measuredSize ;
	}
	
	CalloutView(){
	}
	
	/**
	 * Changes the caller's bounds: x moves left by offsetX and y down by offsetY before painting.
	 * The fill and images go first, then the text, and the border stroke last so it sits on top.
	 */
	public void draw(Painter drawer, Rect2 bounds, CalloutView callout, CalloutStyle ds ){
		bounds.x = bounds.x - ds.offsetX ;
		bounds.y = bounds.y+ds.offsetY ;
		drawer.drawRect(bounds, ds.backgroundColor, ds.cornerRadius, 1, Paint.Style.FILL) ;
		if(ds.backgroundImage.drawable != null){
			drawer.drawDrawable(ds.backgroundImage.drawable, drawer.getCanvas(), bounds,0) ;
		}
		if(ds.overlayImage.drawable != null){
			drawer.drawDrawable(ds.overlayImage.drawable, drawer.getCanvas(), bounds,0) ;
		}
		
		// The text area is bounds shrunk by the padding; with bounds 68 wide and left and right
		// padding of 4, the text gets 60 starting 4 in.
		Rect2 tempInsets = new Rect2(bounds);
		tempInsets.width -= ds.paddingLeft+ds.paddingRight ;
		tempInsets.x += ds.paddingLeft ;
		tempInsets.height -= ds.paddingTop+ds.paddingBottom ;
		tempInsets.y += ds.paddingTop ;
		String text = callout.text ;
		if(text.length() > 3){
			text = text.substring(0, 3) ;
		}
		drawer.drawText(callout.text, ds.textColor, tempInsets, 50, 50, ds.font, -1) ;
		drawer.drawRect(bounds, ds.borderColor, ds.cornerRadius,  ds.borderWidth, Paint.Style.STROKE) ;
	}
	
	/**
	 * Null or empty text is ignored, leaving the old text and the dirty flag as they were.
	 */
	public void setText(String text){
		if ((text != null) && (text.length() > 0)) {
			dirty = true ;
			this.text = text ;
		}
	}

	public void setTextWithTarget(String text,HtmlPage target ){
		if ((text != null) && (text.length() > 0)) {
			dirty = true ;
			this.text = text ;
			// The owner page is looked up from the current page of the page stack held by event
			// handler 0.
			if((target != null) && (target.alignMode !=null) && (target.alignMode.equals("main") || target.alignMode.equals("right") || target.alignMode.equals("left"))){
				PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0) ;
				target = stack.currentPage().findOwnerPage(target);
				
			}
			// No state is dispatched for an inactive or transitioning target; a null target still
			// dispatches one.
			if(target != null && (!target.isActive || target.isTransitioning)){
				return ;
			}
			ActivityState s = new ActivityState();
			s.params = null ;
			s.htmlNode = target ;
			GaeaMain.getInstance().dispatchActivityState(s) ;
		} 
	}
}
