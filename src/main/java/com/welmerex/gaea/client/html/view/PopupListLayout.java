/*
 * Shows script children as a popup laid out within the screen width, drawn over a translucent grey
 * dim, with canvas input going to the topmost child first. Drawing and hit-testing read
 * childLocations and childSizes, offset by the box's left inset and scrollY. onShow scrolls the
 * content up when a shown input area sits too low, and keeps the last bound between calls.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ShowEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;

public class PopupListLayout extends ScriptView{
	
	public PopupListLayout(HtmlElement element){
		super(element);
		HtmlPage doc = getDocument();
		doc.isOverlay=false;
	}
	
	@Override
	public void onLayout(int w, int h, int x, int y, Context context) {
		// The passed size is ignored. Width is the smaller of the theme default and the screen
		// width less 16dp per side; e.g. 1080 - 96 = 984 against 720 gives 720.
		segments.clear();
		int pw = ThemeManager.defaultWidth;
		int asw=AppUtils.getScreenWidth();
		int realWidth=asw-2*AppUtils.dp(16);
		int fpw=Math.min(realWidth, pw);
		layoutChildren(fpw, context);
	}
	
	@Override
	public void onDraw(Painter p, Rect2 vp, Context context, SettingsHolder holder) {
		int count = children.size();
		if ( count>0 ) {
			// The margin box is reset to the full screen on each draw, and drawing is clipped to
			// its overlap with the current clip. With no overlap, the full-screen rect is used for
			// culling and nothing is clipped.
			marginBox=new Rect2(0,0,AppUtils.getScreenWidth(),AppUtils.getScreenHeight());
			int contentLeft = elementBox.left;
			int currentTop = scrollY;
			
			Rect2 r = p.getClip();
			Rect2 t = new Rect2(marginBox);
			Rect2 clipBounds = Rect2.intersection(r, marginBox);
			boolean pushed = false;
			int restore = 0;
			if(clipBounds.width>0 && clipBounds.height>0){
				restore = p.getCanvas().save();
				p.clipTo(clipBounds, getDocument());
				t = new Rect2(clipBounds);
				pushed = true;
			}
			Rect2 contentRect =new Rect2();
			ArrayList locations = this.childLocations;
			ArrayList sizes = this.childSizes;
			for ( int i=0; i<count; ++i ) {
				Point3 size = (Point3) sizes.get(i); 
				Point3 location = (Point3) locations.get(i);
				contentRect.x=location.x+contentLeft;
				contentRect.y=location.y+currentTop;
				contentRect.width=size.x;
				contentRect.height=size.y;
				// A child is not drawn if its rect misses the visible area, if it can't take
				// input, or if flag 1 is set.
				Rect2 clipped = Rect2.intersection(contentRect, t);
				if ( clipped.width<=0 || clipped.height<=0 ) continue; // culled
				ViewElement child = (ViewElement)children.get(i);
				if ( !child.isEnabledForInput() ) continue;
				// skip hidden children
				if (child.styleSheet.getFlagValue(1)!=0) continue;
				if(child.visible!=true ){
					child.setShown(true);
				}
				
				// The grey fill covers the whole clip and is repeated before each drawn child, so
				// each later child sits over one more layer of dim.
				int alphaValue = 178;
				int a = Color.argb(alphaValue, 64,64,64);
				p.getCanvas().drawColor(a);
				child.onDraw(p, contentRect, context, holder);
			}
			
			p.restoreClip(r, getDocument());
			
			if ( pushed==true )
				p.getCanvas().restoreToCount(restore);
			
			contentPaint = new Rect2(vp);
		}
	}
	
	@Override
	protected void centerItem(ViewElement frame, int width, int height)
	{
		// Centers the item on the screen and appends that as the next location; e.g. a 1080x1920
		// screen and a 720x400 item give (180, 760).
		int screenWidth = GlobalConfig.getInstance().screenWidth;
		int screenHeight = GlobalConfig.getInstance().screenHeight;
		int left = (screenWidth - width) / 2;
		int top = (screenHeight - height) / 2;
		Point3 center = new Point3(left, top);
		addLocation(center);
	}

	@Override
	public void attachToParent(ViewElement child, Context context) {
		super.attachToParent(child, context);
	}
	
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage ce) {
		HtmlPage doc = getDocument();
		int x = ce.x;
		int y = ce.y;
		// With a custom rect, the point is shifted by the rect's origin.
		if(doc.hasCustomRect){
			x += doc.currentRect.x;
			y += doc.currentRect.y;
		}
		
		int count = this.children.size();
		if ( count==0 ) return false;
		
		int contentLeft = elementBox.left;
		int currentTop = scrollY;
		
		Rect2 contentRect = new Rect2();
		ArrayList locations = this.childLocations;
		ArrayList sizes = this.childSizes;
		// Children are walked from last to first. The first selectable, shown child ends the walk
		// with true, and it gets the event in child-relative coordinates only if it contains the
		// point.
		for ( int i=count-1; i>=0; --i ) {
			Point3 size = (Point3)sizes.get(i);
			Point3 location = (Point3)locations.get(i);
			contentRect.x=location.x+contentLeft;
			contentRect.y=location.y+currentTop;
			contentRect.width=size.x;
			contentRect.height=size.y;
			
			ViewElement child = (ViewElement)children.get(i);
			if ( !child.isSelectable() ) continue;
			// if the child is invisible, don't care
			if ( child.styleSheet.getFlagValue(1)!=0 ) 
				continue;
			// don't want nested element to get this
			if(contentRect.contains(x, y)){
				CanvasUpdateMessage e = new CanvasUpdateMessage();
				e.x = x - contentRect.x;
				e.y = y - contentRect.y;
				e.canvas = ce.canvas;
				child.onCanvasUpdate(e);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onShow(ShowEvent c) {
		boolean scrolled = false;
		// The scroll position is saved only on a first auto-scroll show, before any bound has been
		// recorded.
		if( lastBound<=0  && c.autoScroll) {
			savedScrollY = scrollY; // save current
		}
		// screenOffset is the space below the input area. E.g. screen 1920, y 1500, height 100 and
		// c.bottom 1200 give 320 against a bound of 720, so the content scrolls up by 400 plus
		// 5dp.
		int screenOffset = GlobalConfig.getInstance().getScreenHeight() - (c.y + c.height);
		int bound = GlobalConfig.getInstance().getScreenHeight() - c.bottom;
		Rect2 titleRect = new Rect2();
		HtmlPage doc = getDocument();
		// title area
		doc.getRootView().acceptRect(14, titleRect);
		int titleBottom = titleRect.getBottom();
		// soft key area
		doc.getRootView().acceptRect(35, titleRect);
		int softKeyHeight = titleRect.height;
		BodyView2 node = findPageRoot();
		if ( screenOffset < bound) {
			int offset =bound - screenOffset+AppUtils.dp(5);
			// An input that is taller than the screen once the soft-key height is added is trimmed
			// to fit, with a 5dp margin.
			if(c.height+softKeyHeight>GlobalConfig.getInstance().getScreenHeight()){
				c.height-=(c.height+softKeyHeight-GlobalConfig.getInstance().getScreenHeight()+AppUtils.dp(5));
			}
			
			// On later shows, the offset is measured from the previous bound.
			if(lastBound>0){
				offset = bound - lastBound +AppUtils.dp(5);
			}
			
			int topOffset = c.y - offset;
			// The offset shrinks so the input's top doesn't move above the title area's bottom.
			if ( topOffset<titleBottom) {
				offset -= (titleBottom - topOffset);
			}
			offset += elementBox.bottom;
			// The bottom inset is added when the space left below the moved input is smaller than
			// it.
			if(GlobalConfig.getInstance().screenHeight - (c.y+c.height-offset)-getDocument().primaryScreen.topOffset<bottomInset){
				offset += bottomInset;
			}
			scrollY-=offset;
			// The input's y follows the scroll but never moves above the page root's top.
			if(c.y-offset>node.getBounds().y){
				c.y -= offset;
			}else{
				c.y = node.getBounds().y;
			}
			scrolled = true;
		}
		else if(bottomInset>0 && c.autoScroll){
			if(fixedSize.y-(c.y+c.height-0)<bottomInset){
				scrollY -= bottomInset;
				if(c.y-0>node.getBounds().y){
					c.y -= bottomInset;
				}else{
					c.y = node.getBounds().y;
				}
			}
			scrolled = true;
		}
		lastBound=bound;
		if(doc.primaryScreen != null){
			getDocument().primaryScreen.refreshInput(new Rect2(c.x, c.y, c.width, c.height));
		}
		// The primary screen's input rect gets the adjusted area, and a layout is scheduled on
		// every call.
		scheduleLayout();
		return scrolled;
	}
	
	@Override
	public boolean onCanvas(CanvasMessage ce) {
		HtmlPage doc = getDocument();
		// The message's width and height carry the point's coordinates.
		int x = ce.width;
		int y = ce.height;
		if(doc.hasCustomRect){
			x += doc.currentRect.x;
			y += doc.currentRect.y;
		}
		int count = this.children.size();
		if ( count==0 ) return false;
		int contentLeft = elementBox.left;
		int currentTop = scrollY;
		
		Rect2 contentRect = new Rect2();
		ArrayList locations = this.childLocations;
		ArrayList sizes = this.childSizes;
		// topmost child first
		for ( int i=count-1; i>=0; --i ) {
			Point3 size = new Point3();
			Point3 location = new Point3();
			// An index past the stored lists falls back to an empty rect at the origin; both
			// checks use the length of childSizes.
			if(childSizes.size() > i){
				size = (Point3)sizes.get(i);
			}else{
				size.x = 0;
				size.y = 0;
			}
			if(childSizes.size() > i){
				location = (Point3)locations.get(i);
			}else{
				location.x = 0;
				location.y = 0;
			}
			contentRect.x=location.x+contentLeft;
			contentRect.y=location.y+currentTop;
			contentRect.width=size.x;
			contentRect.height=size.y;
			
			ViewElement child = (ViewElement)this.children.get(i);
			
			if ( child.styleSheet.getFlagValue(1)!=0 ) 
				continue;
			// don't want nested element to get this
			if ( contentRect.contains(x, y) ) {
				if ( !child.isEnabledForInput() ) return true;
				CanvasMessage e = new CanvasMessage();
				e.width = x - contentRect.x;
				e.height = y - contentRect.y;
				e.shape = ce.shape;
				child.onCanvas(e);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void layoutChildren(int containerWidth, Context context) {
		super.layoutChildren(containerWidth, context);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
	}
}
