/*
 * Renders an image element of an HTML page inside a canvas-drawn view tree and makes it clickable
 * when it carries a link. attachToParent reads the element's attributes and calls setImageSrc,
 * which treats the source as an inline data URI, a local path or a remote URL. Remote images are
 * fetched lazily by loadImage on the first onDraw, and onData writes the received bytes into the
 * image cache directory before adjustBounds2 loads them as a Drawable. The drawable's intrinsic
 * size feeds onLayout, which fills in unspecified dimensions while keeping the aspect ratio. A
 * touch passes through onCanvas, then onCanvasUpdate, then onClickReleased, and clickState carries
 * the chosen action between them.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.conn.ConnectManager3;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.core.event.WindowMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ListenerRegistry;

import java.io.File;
import java.io.FileOutputStream;

public class ImgElement extends ViewElement {
    /**
     * Set from attribute 640 in attachToParent. A cached copy is reused, and a download is
     * recorded through saveImgInfoCache, only when this is true. setImageSrc clears it for local
     * sources.
     */
    public boolean cacheEnabled = false;
    /**
     * The resolved source. After a cache hit or a download it is replaced by the path of the
     * cached file, so later reads see a file path rather than the URL.
     */
    public String imageSrc;
    /**
     * The trimmed source as written in the markup, before resolution.
     */
    private String rawSrc;
    public String linkUrl;
    private String tipMsg;
    public short linkTarget;
    /**
     * The primary drawable, null until adjustBounds2 succeeds. While it is null, onDraw paints the
     * fallback, a filled rect or a placeholder instead.
     */
    public Drawable image;
    /**
     * Looked up from resolvedSrc. It is drawn instead of the image while the element is selected,
     * and resolveIntValue uses it for default sizes.
     */
    private Drawable altImage;
    private Drawable fallbackImage;

    private String srcAttr;
    public String resolvedSrc;

    /**
     * The action chosen by onCanvasUpdate and carried out by onClickReleased.
     */
    ClickAction clickState = ClickAction.NOCLICK;

    int state = 0;

    /**
     * True once onDraw has started a remote load; setImageSrc clears it to arm a new one.
     */
    private boolean loading;
    
    /**
     * Requested size in pixels, where -1 means unspecified until onLayout replaces it with a
     * concrete value.
     */
    private int reqWidth = 0;
    private int reqHeight = 0;
    
    /**
     * True when the source needs no network fetch. onDraw starts a load only while it is false.
     */
    public boolean isLocal = true;
    
    /**
     * Set when onData receives no bytes, so onDraw fills the rect instead of drawing the loading
     * placeholder.
     */
    private boolean loadFailed = false;
    
    /**
     * Natural size of the loaded or fallback drawable, zero until one is available. onLayout
     * derives missing dimensions from it.
     */
    private int intrinsicWidth = 0;
    private int intrinsicHeight = 0;
    public String fallbackUrl = "";

    /**
     * Starts with no load in progress and an empty menuOffset, which onDraw later fills with the
     * drawn bounds.
     */
    public ImgElement(HtmlElement owner) {
        super(owner);
        flags |= 1;
        focusFlag = false;
        loading = false;
        keyboardVisible = false;
        menuOffset = new Rect2();
    }

    /**
     * Starts fetching a remote image. A cached copy short-circuits to a direct file load. A
     * "directurl:" source is requested straight through ConnectManager3 with its 10-character
     * prefix stripped. Any other URL is wrapped in a type-6 WindowMessage carrying url, appid, an
     * optional push identifier, channel id and charset, and is posted to the UI handler.
     */
    private void loadImage() {
        String srcUrl;
        boolean result = FileUtil.isCached(imageSrc, BaseEvent.imageCacheRoot);
        if (result && cacheEnabled) {
            // The cache file name is the MD5 of the source's file name, the same key onData uses
            // when it writes the file.
            srcUrl = AppUtils.md5(FileUtil.getFileName(imageSrc));
            imageSrc = BaseEvent.imageCacheRoot + srcUrl;
            isLocal = true;
            adjustBounds2(imageSrc);
            return;
        }
        if (imageSrc.startsWith("directurl:")) {
            ListenerRegistry.getInstance().register(ImgElement.this);
            srcUrl = imageSrc.substring(10);
            ConnectManager3.instance.sendGetRequest(srcUrl, ImgElement.this, "", getDocument());
        }else{
	        HtmlPage doc = getDocument();
	        WindowMessage message = new WindowMessage(doc.appId, 6);
	        message.modal = false;
	        message.closed = true;
	        message.visible = false;
	        message.htmlDoc = doc;
	        message.label = doc.sessionId;
	        message.viewHolder = this;
	        message.flag = true;
	        message.style = 0;
	        message.size.put("url", imageSrc);
	        message.size.put("appid", message.htmlDoc.appId);
	        if( message.htmlDoc != null ){
	        	if( message.htmlDoc.pushIdentifier.length() > 0 ){
	        		message.size.put("pushidentifier", message.htmlDoc.pushIdentifier);
	        	}
	        	
	        	if( message.htmlDoc.channelId.length() >0 ){
	        		message.size.put("channelid", message.htmlDoc.channelId);
	        	}
	        }
	        
	        if (doc.charset.length() > 0) {
	            message.size.put("charset", doc.charset);
	        }
	        // The element registers as a listener before the request is posted so that
	        // onData can reach it when the data arrives.
	        ListenerRegistry.getInstance().register(ImgElement.this);
	        AppUtils.handler.post(new SendRequestTask(ImgElement.this, message ));
        }
    }

    /**
     * Reports a default size before layout: dimen 0 is width and 1 is height. A positive requested
     * size wins, otherwise altImage's intrinsic size, otherwise 30dp. Any other dimen returns 0.
     */
    @Override
    public int resolveIntValue(int dimen, Context context) {
        int res = 0;
        switch (dimen) {
            case 0:
                res = reqWidth > 0 ? reqWidth : (altImage!=null)? altImage.getIntrinsicWidth():AppUtils.dp(30);
                break;
            case 1:
                res = reqHeight > 0 ? reqHeight : (altImage!=null)? altImage.getIntrinsicHeight():AppUtils.dp(30);
                break;
        }
        return res;
    }

    /**
     * Turns the requested w and h, where a negative value means unspecified, into a concrete size
     * kept in leftOffset and fixedHeight. A missing dimension is derived from the other through
     * the intrinsic aspect ratio using integer division, and any side still not positive becomes
     * 30dp.
     */
    @Override
    public void onLayout(int avWidth, int avHeight, int w, int h, Context context) {
    	reqWidth = w;
        reqHeight = h;
        
        // Width given, height free. For w = 200 and an intrinsic 400x300 image, height = 200 * 300
        // / 400 = 150. Without an intrinsic width the height is 30dp, and the width is clamped to
        // avWidth when it does not fit.
        if( reqWidth > 0 && reqHeight < 0 ){
        	if( this.intrinsicWidth > 0 ){
        		this.reqHeight = this.reqWidth * this.intrinsicHeight/ this.intrinsicWidth;
        	}else{
        		if( avWidth > reqWidth ){
        			this.reqHeight = AppUtils.dp(30);
        		} else {
        			this.reqWidth = avWidth;
        			this.reqHeight = AppUtils.dp(30);
        		}
        	}
            // A very wide image can round the derived height down to 0. It is raised to 1 pixel so
            // the default below does not replace it with 30dp.
            if( this.intrinsicHeight > 0 && this.intrinsicWidth >0 ){
            	if(this.reqWidth > 0 && this.reqHeight <=0 ){
            		this.reqHeight = 1;
            	}
            }
        }else if(  reqWidth < 0 && reqHeight < 0 ){
            this.reqWidth = this.intrinsicWidth;
            this.reqHeight = this.intrinsicHeight;
            
            if( this.reqWidth > avWidth && this.intrinsicWidth !=0 ){
            	this.reqWidth = avWidth;
            	this.reqHeight = this.reqWidth * this.intrinsicHeight/ this.intrinsicWidth;
            }
            
            if( this.intrinsicWidth <= 0 ){
            	this.reqHeight = AppUtils.dp(30);
            	this.reqWidth = AppUtils.dp(30);
            }
        }else if( reqWidth < 0 && reqHeight > 0 ){
        	if( this.intrinsicHeight > 0 ){
        		this.reqWidth = this.reqHeight * this.intrinsicWidth / this.intrinsicHeight;
        		if( this.reqWidth > avWidth ){
            		this.reqWidth = avWidth;
            	}
        	}else{
        		this.reqWidth = AppUtils.dp(30);
        	}
            if( this.intrinsicHeight > 0 && this.intrinsicWidth >0 ){
            	if(this.reqHeight > 0 && this.reqWidth <=0 ){
            		this.reqWidth = 1;
            	}
            }
        }
        
        // Repeats the 1-pixel floor after every branch. When the proportions are known and one
        // side is positive, a side rounded to zero becomes 1 instead of 30dp.
        if( this.intrinsicWidth > 0 && this.intrinsicHeight > 0 ){
        	if( this.reqWidth > 0 && this.reqHeight <= 0 ){
        		this.reqHeight = 1;
        	}
        }
          
        if( this.intrinsicWidth > 0 && this.intrinsicHeight > 0 ){
        	if( this.reqWidth <= 0 && this.reqHeight > 0 ){
        		this.reqWidth = 1;
        	}
        }

        // Final default: any side still zero or unspecified becomes 30dp.
        if (reqWidth <= 0) {
            reqWidth = AppUtils.dp(30);
        }
        if (reqHeight <= 0) {
            reqHeight = AppUtils.dp(30);
        }

        leftOffset = reqWidth;
        fixedHeight = reqHeight;
    }

    public void setImage(Drawable imgDrawable) {
        image = imgDrawable;
    }

    public void drawImage(Painter painter, Rect2 rect2, Context context) {
        if( dirty ){
        }
        painter.drawDrawable(this.image, painter.getCanvas(), rect2, this);
    }

    /**
     * Copies the drawn bounds into menuOffset, which onCanvasUpdate uses for the click area. It
     * starts the deferred remote load on the first draw, then chooses what to paint: altImage when
     * selected, otherwise image, fallbackImage, a filled rect or a loading placeholder.
     */
    @Override
    public void onDraw(Painter painter, Rect2 rect2, Context context, SettingsHolder settings) {
        this.menuOffset.copyFrom(rect2);
        
        // Here focusable also serves as a "load already started" flag. setImageSrc clears it
        // together with loading, so a new remote source triggers loadImage once.
        if( !focusable ){
        	if( !loading && !isLocal ){
        		loadImage();
        		loading = true;
        		focusable = true;
        	}
        }
        
        // altImage replaces the image while the element is selected and needs a refresh, unless it
        // is dirty with unequal default width and height.
        if (this.needsRefresh() && this.selectedFlag && altImage!=null && (!dirty ||(dirty && defaultWidth==defaultHeight))  ){
            painter.drawDrawable(altImage, painter.getCanvas(), rect2, this);
            return;
        }
        
        // Local sources never show the loading placeholder. With neither an image nor a fallback
        // they paint a filled rect.
        if( isLocal ){
        	if( image != null ){
            	drawImage(painter, rect2, context);
            }else if(fallbackImage != null ){
            	painter.drawDrawable(fallbackImage, painter.getCanvas(), rect2, this);
            }else{
                painter.fillRect(rect2);
            }
        	return;
        }
        
        if( image != null ){
        	drawImage(painter, rect2, context);
        }else{
        	// A remote image that failed with no fallback is filled, while one still loading shows
        	// the placeholder.
        	if( fallbackImage == null && loadFailed ){
                painter.fillRect(rect2);
        	}else if( fallbackImage != null ){
        		painter.drawDrawable(fallbackImage, painter.getCanvas(), rect2, this);
        	}else{
        		painter.drawPlaceholder(rect2);
        	}
        }
    }

    /**
     * Reads the element's attributes by numeric key: the link, a target defaulting to _blank,
     * disabled, hidden, the alternate and fallback sources and the cache flag. It then applies the
     * source with silent set, so no view-state update or page change is raised during attach.
     * fallbackUrl and cacheEnabled must be set before setImageSrc, which reads both.
     */
    @Override
    public void attachToParent(ViewElement parent, Context context) {
        super.attachToParent(parent, context);
        
        AttributeMap attrMap = this.getAttrs();
        
        linkUrl = attrMap.getString(216, "");
        this.setLinkUrl(linkUrl);
        this.setTarget(attrMap.getString(234, "_blank"));
        disabled = attrMap.getBoolean(222, false);
        hidden = attrMap.getBoolean(215, false);
        this.srcAttr = attrMap.getString(334, "");
        resolvedSrc = resolveUrl(this.srcAttr);

        altImage = SystemImageCache.getInstance().getCustomImage2(resolvedSrc, HtmlPage.getGlobalCounter());
        
        fallbackUrl = resolveUrl(attrMap.getString(407, ""));
        cacheEnabled = "true".equalsIgnoreCase(attrMap.getString(640, "false")) ;
        
        String src = attrMap.getString(253, "").trim();
        setImageSrc(src, true);
        
        loadAttributes();
        applyMenuTargets();
    }

    public void setImageSrc(String src, boolean silent) {        
        rawSrc = src;
        // Requested sizes at or below zero are stored as -1 so that onLayout treats them as
        // unspecified.
        reqWidth = styleSheet.getWidth(GlobalConfig.getInstance().getScreenWidth(), -1);
        if (reqWidth <= 0) {
            reqWidth = -1;
        }
        reqHeight = styleSheet.getHeight(0, -1);
        if (reqHeight <= 0) {
            reqHeight = -1;
        }
        
        // Inline data URIs skip URL building and loading entirely: everything after "base64," is
        // decoded and handed to onData as if it had been downloaded, so it is still written
        // into the cache directory.
        if( src != null && src.startsWith("data:image") ){
        	imageSrc = src;
        	src = src.substring(src.indexOf("base64,") + "base64,".length());
        	byte[] bytearr = AppUtils.decodeBase64(src);
            onData(bytearr, -1, -1, "");
        	return;
        }

        AttributeMap attrMap = this.getAttrs();
        // The raw source is written back into attribute 253, so the attribute map holds the latest
        // value.
        attrMap.put(253,	rawSrc);
        
        imageSrc = AppUtils.resolveUrl( getDocument().appId , src, getDocument().pageToken , getDocument().pushIdentifier, getDocument().ownerPage);
        isLocal = !imageSrc.startsWith("http") 
				&& !imageSrc.startsWith("ftp://")
				&& !imageSrc.startsWith("sftp://")
				&& !imageSrc.startsWith("cache@")
				&& !imageSrc.startsWith("directurl:");
       
        if (isLocal) {
	    	cacheEnabled = false;
	    	adjustBounds2(imageSrc);
	        if (!silent) {
                ViewState state = new ViewState();
                state.visible = true;
                state.focused = true;
                this.handleViewState(state);
            }
        } else {
        	// A remote image shows its fallback while it is fetched, and the fallback's intrinsic
        	// size drives layout in the meantime.
        	if( fallbackUrl != null && fallbackUrl.length() > 0 ){
        		loadFallback(fallbackUrl);
        	}
        	
            boolean result = FileUtil.isCached(imageSrc, BaseEvent.imageCacheRoot);
            if (result && cacheEnabled  ) {
            	String srcUrl;
    			srcUrl = AppUtils.md5(FileUtil.getFileName(imageSrc));
    			imageSrc = BaseEvent.imageCacheRoot + srcUrl;
    			isLocal = true;
            	adjustBounds2(imageSrc);
            	//The local file has been deleted,it must set empty.
            	if( image == null ){
            		// When the cached file can't be decoded, the file and its ImgInfoCacheTab row,
            		// keyed by the MD5 name with single quotes doubled for the SQL literal, are
            		// removed. isLocal then returns to false so onDraw downloads the image again.
            		// An exception before that point leaves isLocal true.
            		try{
            			File imageFile = new File(imageSrc);
            			imageFile.delete();
            			String delSql = "delete from ImgInfoCacheTab where url = '" + String.valueOf(srcUrl).replace("'", "''") + "' ;";
            			DataBaseManager.getInstance(null).getSystemDb().execSQL(delSql);
            			isLocal = false;
            		}catch(Exception e){
            		}
            	}
            	if (!silent && !getDocument().isPaused ) {
                    notifyPageChange();
                }
            }
            // Clearing both flags arms the lazy load in onDraw.
            loading = false;
            this.focusable = false;
            // In no-image mode a localized tip message is prepared.
            if (GlobalConfig.getSetting().noImageMode) {
            	 this.tipMsg = ThemeManager.localizeText("exmobi_res_msg_closepicdow", GaeaMain.getAppContext()); 
            }
	     }
   }

    @Override
    public void onTimer( int tid ){
    }

    /**
     * Receives image bytes from a download or a decoded data URI; offset, length and contentType
     * are not read. Non-empty data is written to the cache directory under the MD5 key, replacing
     * any existing file, and is loaded through adjustBounds2. A null or empty array marks the load
     * as failed and requests a redraw.
     */
    @Override
    public void onData(byte[] bytearr, int offset, int length,
            String contentType) {
        if (bytearr != null && bytearr.length > 0) {
        	loadFailed = false;
            String urlKey = AppUtils.md5(FileUtil.getFileName(imageSrc));
            imageSrc = BaseEvent.imageCacheRoot + urlKey;
            File cacheDir = new File(BaseEvent.imageCacheRoot);
            // A directory that can't be created is only logged. If the write below then throws,
            // the method returns without loading.
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                Log.e("ImgView", "Can not create file, filepath = "
                        + BaseEvent.imageCacheRoot);
            }
            
            // The cache index entry is recorded only when caching is enabled, but the file itself
            // is written either way.
            if( cacheEnabled ){
            	SystemImageCache.getInstance().saveImgInfoCache(urlKey, imageSrc);
            }
            
            FileOutputStream output = null;
            File drawableFile = new File(imageSrc);
            try {
            	output = new FileOutputStream(drawableFile);
            	output.write(bytearr);
            	output.close();
            } catch (Exception localException) {
            	Log.e("ImgView", "setImageBody(): write byte[] to file error, " + localException.getMessage());
            	return;
            }
            
            adjustBounds2(imageSrc);
            // When the element is dirty, or the style sheet fixes both width and height, a page
            // change is notified unless the document is paused. Otherwise the element reports a
            // visible, focused view state, as setImageSrc does for local images.
            if( dirty ){
            	if (!getDocument().isPaused) {
                    notifyPageChange();
                }
            }else{
                int width = styleSheet.getWidth(AppUtils.getScreenWidth() , -1);
                int height = styleSheet.getHeight(AppUtils.getScreenHeight() , -1);
                if( width > 0 && height > 0 ){
                	if (!getDocument().isPaused) {
                        notifyPageChange();
                    }
                }else{
                	// update state (focused)
                    ViewState state = new ViewState();
                    state.visible = true;
                    state.focused = true;
                    this.handleViewState(state);
                }
            }
        }else{
            loadFailed = true;
            notifyPageChange();
        }
    }

    /**
     * Decides the click action for a touch inside the element's bounds after onCanvas has set
     * focusFlag. In top-level navigation the touch counts as BODYMOVE and is not consumed.
     * Otherwise a dirty element's link stored under its layoutIndex gives ONCLICK when it
     * resolves, and failing that a non-empty linkUrl gives EXECACTION and records the touch origin
     * and drawn size in emptyPoint. It returns true whenever either kind of link is present.
     */
    @Override
    public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
        if (this.disabled) {
            return false;
        }
        if (focusFlag && !isOutOfBounds(msg.x, msg.y)) {
        	msg.canvas.targetView = this;
        	if(isInTopLevelNavigation()){
        		clickState = ClickAction.BODYMOVE;
        		return false;
        	}
        	String link = null;
        	if( this.dirty && this.attributeMap != null ){
        		link = (String) this.attributeMap.get(""+this.layoutIndex);
        		if( link == null || link.length() <=0 ){
        			link = null;
        		}
        	}
        	if( link != null  ){
                if( resolveUrl(link) != null ){
                	clickState = ClickAction.ONCLICK;
                }

        	} else if ( linkUrl != null && linkUrl.length() > 0 ){
	        	clickState = ClickAction.EXECACTION;
        	
	            this.emptyPoint.x = msg.left;
	            this.emptyPoint.y = msg.top;
	            this.emptyPoint.width = this.menuOffset.width;
	            this.emptyPoint.height = this.menuOffset.height;
        	}else{
        		return false;
        	}
	          return true;
        }
        return false;
    }
    
    /**
     * Claims the touch only when the element is enabled and has a linkUrl or a non-empty link
     * stored under its layoutIndex. It then marks itself as the touched view, sets focusFlag and
     * requests a redraw.
     */
    @Override
    public boolean onCanvas(CanvasMessage msg){
    	boolean flag = true;
    	boolean hasElement = false;
    	String link = null;
    	
    	if( this.dirty && this.attributeMap != null ){
        	// This lookup is keyed by layoutIndex, as in onTouch and onClickReleased.
        	link = (String) this.attributeMap.get(""+this.layoutIndex);
        	if( link == null || link.length() <=0 ){
        		link = null;
        	}else{
        		hasElement = true;
        	}
        }
    	
        if (this.disabled || ((linkUrl == null || linkUrl.length() == 0) && !hasElement )) {
        	flag = false;
        } else {
            msg.shape.touchedView = this;
            this.setTouchable(true);

            focusFlag = true;
            notifyPageChange();
        }
        
        return flag;
    }
    
    /**
     * Cancels the pressed focus, requests a redraw and returns submitPopMenu's result.
     */
    @Override
    public boolean onSize2( SizeMessage2 msg ){
    	focusFlag = false;
    	this.setTouchable(true);
    	notifyPageChange();
    	return submitPopMenu();
    }

    @Override
    public String getName() {
        return name;
    }
  
    /**
     * Every key opens the link and is reported as consumed, whatever its code.
     */
    @Override
    public boolean onKeyEvent(int keyCValue, Context context) {
        openLink();
        return true;
    }

    /**
     * Writes attribute 216 only; the linkUrl field is set in attachToParent, not here.
     */
    public void setLinkUrl(String url) {
        // Convert null to empty string
        if (url == null) {
            url = "";
        }
        
        AttributeMap attrMap = this.getAttrs();
        attrMap.put(216, url);
    }

    /**
     * An invalid target falls back to _blank with linkTarget 1, and the attribute map is rewritten
     * to match.
     */
    public void setTarget(String target) {
    	AttributeMap attrMap = this.getAttrs();
        if ( AppUtils.isValidTarget(target) ) {
            linkTarget = AppUtils.parseTarget(target);
            attrMap.put(234, target);
        } else {
            linkTarget = 1;
            attrMap.put(234, "_blank");
        }
    }

    /**
     * Re-resolves the alternate source and refreshes altImage. It does not touch image or start a
     * load.
     */
    public void setSrcAttr(String src) {
        srcAttr = src;
        resolvedSrc = resolveUrl(srcAttr);
        altImage = SystemImageCache.getInstance().getCustomImage2(resolvedSrc, HtmlPage.getGlobalCounter());
    }

    /**
     * Loads the drawable from a file path and records its intrinsic size, which onLayout uses.
     * An out-of-memory error leaves image as it was; if it ends up null, the fallback image is
     * tried.
     */
    public void adjustBounds2(String path) {
        try {
            image = FileUtil.loadDrawable(path, GaeaMain.appContext);
        } catch (OutOfMemoryError localOutOfMemoryError) {
            System.gc();
            Log.e("ImgView", "adjustBounds() " + localOutOfMemoryError.getMessage());
        }
        // The fallback is looked up only when the primary load produced nothing.
        if( image == null && fallbackUrl != null  && fallbackUrl.length() > 0 ){
        	fallbackImage = SystemImageCache.getInstance().getCustomImage2(fallbackUrl, HtmlPage.getGlobalCounter());
        }
        if( image != null ){
        	intrinsicWidth = image.getIntrinsicWidth();
        	intrinsicHeight = image.getIntrinsicHeight();
        } else if (fallbackImage != null) {
			intrinsicWidth = fallbackImage.getIntrinsicWidth();
			intrinsicHeight = fallbackImage.getIntrinsicHeight();
		}
    }
    
    /**
     * Ends the touch, clears focus and requests a redraw, then carries out the action picked by
     * onCanvasUpdate. BODYMOVE does nothing, ONCLICK opens the link stored under layoutIndex with
     * linkTarget, and EXECACTION goes through openLink. It returns false in every case.
     */
    @Override
    public boolean onClickReleased() {
    	handleTouchEnd();
    	focusFlag = false;
    	notifyPageChange();
        if(clickState == ClickAction.BODYMOVE ){
        }else if(clickState == ClickAction.ONCLICK ){
        	String link = null;
        	
        	if( this.dirty && this.attributeMap != null ){
        		link = (String) this.attributeMap.get(""+this.layoutIndex);
        		if( link == null || link.length() <=0 ){
        			link = null;
        		}
        	}
        	
        	if( link != null  ){
        		HtmlPage doc = getDocument();
        		String href = resolveUrl(link);
        		if( href != null ){
        			HtmlAction url = buildUrlItem(href, "", "",
        					linkTarget);
        			doc.openLink(url, this, false, doc.hostContext);
        		}	
           }
        }else if( this.clickState == ClickAction.EXECACTION ){
    		openLink();
    	}
        return false;
    }
    
    /**
     * Loads the fallback drawable and, when present, takes its intrinsic size. An out-of-memory
     * error is logged and leaves the previous fallback in place.
     */
    public void loadFallback(String url){
		try {
			fallbackImage = SystemImageCache.getInstance().getCustomImage2(
					url, HtmlPage.getGlobalCounter());
		} catch (OutOfMemoryError localOutOfMemoryError) {
			System.gc();
			Log.e("ImgView", "adjustBounds() " + localOutOfMemoryError.getMessage());
		}
		if (fallbackImage != null) {
			intrinsicWidth = fallbackImage.getIntrinsicWidth();
			intrinsicHeight = fallbackImage.getIntrinsicHeight();
		}
    }
    
    public String getRawSrc() {
        return rawSrc;
    }
    
    /**
     * Forgets the drawable and its size and marks the source as remote, so onDraw shows the
     * placeholder or fallback. A new fetch starts only once loading and focusable are also false.
     */
    public void reset(){
    	intrinsicHeight = 0;
    	intrinsicWidth = 0;
    	image = null;
    	isLocal = false;
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
    }
    
    /**
     * Drops all drawables and menuOffset. onDraw writes into menuOffset, so the element must not
     * be drawn after this.
     */
    @Override
    public void release(){
    	image = null;
    	altImage = null;
    	fallbackImage = null;
    	this.menuOffset = null;
    }
    
    /**
     * Unlike reset, marks the source as local, so onDraw paints the fallback or a filled rect and
     * does not start a download.
     */
    public void clearDrawable(){
    	image = null;
    	isLocal = true;
    }

    public String getSrcAttr() {
        return srcAttr;
    }    
    
    /**
     * Resolves linkUrl and gives handlePopMenuLink the first chance at it. Only when that declines
     * is a page action built with linkTarget and opened.
     */
    public void openLink(){
    	 String link = null;
         if( linkUrl != null && linkUrl.length() > 0 ){
 		    link = resolveUrl(linkUrl);
 		    if( !handlePopMenuLink(link) && link != null  ){
 		    	HtmlPage doc = getDocument();
	        	HtmlAction item = buildUrlItem(link, "", "", linkTarget);
				if( item != null &&  linkUrl.length() > 0 ){
					doc.openLink(item, this, false, GaeaMain.getAppContext());
	  			}
	        }
         }
    }
}
