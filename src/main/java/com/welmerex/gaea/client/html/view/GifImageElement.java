/*
 * Shows an animated GIF for a page element, with a tap or key press opening the src link
 * (attribute 216) rather than the image. setSource sorts the source (attribute 253) into a data
 * URI, a local or sys path, or a network address. Local files are sized at once by decodeBounds.
 * Network images are fetched on the first onDraw, either from the cache or through a request whose
 * bytes onData writes to the cache. Once a file is ready, onDraw decodes it with GifDecoder,
 * starts a GifDrawThread and, on later draws, paints whatever frame is in bitmap.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.conn.ConnectManager3;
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
import com.welmerex.gaea.client.html.view.gif.GifDecoder;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ListenerRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifImageElement extends ViewElement {
	/**
	 * Image pixel size from decodeBounds or decodeDrawable; zero or negative while unknown, and
	 * onLayout uses it to keep the aspect ratio.
	 */
	private int imageWidth;
	private int imageHeight;
	private Drawable drawable;
	private GifDrawThread loaderThread;
	GifDecoder gifDecoder;
	Bitmap bitmap;
	private final Handler handler;
	// 为 true 表示图片路径不是网络地址
	private boolean remote;
	/**
	 * True when a local, sys or cached file can be decoded directly; onDraw reads it only while
	 * remote is true.
	 */
	private boolean fileReady;
	/**
	 * Set by onData once the bytes are in the cache file; onDraw reads it only while remote is
	 * false.
	 */
	private boolean downloaded;
	/**
	 * Set when onData gets no bytes, so onDraw shows the error frame instead of the placeholder.
	 */
	private boolean loadFailed;
	/** 标志位: 是否已经停止 */
	private boolean stopped;
	/**
	 * Requested size: -1 from setSource means unset, and onLayout turns both into positive values.
	 */
	private int reqWidth;
	private int reqHeight;
	/**
	 * Resolved image path, rewritten to the cache file name when a cached copy is used or onData
	 * stores bytes, and emptied if that write fails.
	 */
	private String imagePath;
	private String rawSrc;
	public String src; // 图片地址
	public String fallbackSrc;
	private Rect bounds;
	public boolean cacheEnabled;
	public short target;
	private boolean requested;
	
	/**
	 * Flag value 1 is set here, and initFromAttributes clears every flag again when src is empty.
	 */
	public GifImageElement(HtmlElement node) {
		super(node);
		loaderThread = null;
		gifDecoder = null;
		handler = new ViewRefreshHandler(this);
		flags |= 1;
		remote = true;
		fileReady = false;
		downloaded = false;
		loadFailed = false;
		stopped = false;
		reqWidth = 0;
		reqHeight = 0;
		imagePath = "";
		rawSrc = "";
		fallbackSrc = "";
		bounds = new Rect();
		pointPosition = new Point3(-1, -1);
		cacheEnabled = false;
		menuOffset = new Rect2();
		requested = false;
		initFromAttributes();
	}
	private void initFromAttributes() {
		AttributeMap attrMap = getAttrs();
		src = attrMap.getString(216, "");
		if (src.length() == 0) {
			flags = 0;
		}
		target = AppUtils.parseTarget(attrMap.getString(234, "_blank"));
	}
	/**
	 * Queues an empty message on the ViewRefreshHandler; Handler.sendMessage may be called from
	 * any thread.
	 */
	void postRedraw() {
        if(handler != null) {
            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
        }
    }
	/**
	 * Uses the cached copy when caching is enabled and a cache file exists; otherwise starts a
	 * download whose result comes back through onData.
	 */
	private void fetchImage() {
		// Cache files are named by the md5 of the path's file name under imageCacheRoot, as onData
		// names them, so a hit is then treated as a ready local file.
		if (FileUtil.isCached(imagePath, BaseEvent.imageCacheRoot) && cacheEnabled) {
			String localImagePath = FileUtil.getFileName(imagePath);
			String fileName = AppUtils.md5(localImagePath);
			imagePath = BaseEvent.imageCacheRoot + fileName;
			remote = true;
			fileReady = true;
			decodeBounds(imagePath);
		} else {
			// The GET goes to the text after the 10-character directurl: prefix, with this element
			// as the receiver of the reply.
			if(imagePath.startsWith("directurl:")) {
				ListenerRegistry.getInstance().register(this);
				ConnectManager3.instance.sendGetRequest(imagePath.substring(10), this, "", getDocument());
			} else {
				// Other network paths go out as a hidden, non-modal type-6 WindowMessage carrying
				// url and appid, plus pushidentifier, channelid and charset when non-empty, posted
				// to AppUtils.handler via SendMessageTask.
				HtmlPage doc = getDocument();
				WindowMessage winmsg = new WindowMessage(doc.appId, 6);
				winmsg.modal = false;
				winmsg.resizable = true;
				winmsg.visible = false;
				winmsg.htmlDoc = doc;
				winmsg.label = winmsg.htmlDoc.sessionId;
				winmsg.viewHolder = this;
				winmsg.flag = true;
				winmsg.style = 0;
				winmsg.size.put("url", imagePath);
				winmsg.size.put("appid",
						winmsg.htmlDoc.appId);
				if (winmsg.htmlDoc != null && winmsg.htmlDoc.pushIdentifier.length() > 0) {
					winmsg.size.put("pushidentifier", winmsg.htmlDoc.pushIdentifier);
				}
				if (winmsg.htmlDoc != null && winmsg.htmlDoc.channelId.length() > 0) {
					winmsg.size.put("channelid", winmsg.htmlDoc.channelId);
				}
				if (doc.charset.length() > 0) {
					winmsg.size.put("charset", doc.charset);
				}

				ListenerRegistry.getInstance().register(this);
				AppUtils.handler.post(new SendMessageTask(this, winmsg));
			}
		}
	
	}
	/**
	 * Resolves src, lets handlePopMenuLink claim it, otherwise opens it through the document with
	 * this element's target and stops the GIF thread.
	 */
	private void loadImage() {
		HtmlPage doc = getDocument();
		if (src == null || src.length() <= 0)
			return;
		String ustr = resolveUrl(src);
		if(handlePopMenuLink(ustr)) {
			return;
		}
		if (ustr != null && ustr.length() > 0) {
			HtmlAction item = buildUrlItem(ustr, "", "", target);
			doc.openLink(item, this, false, GaeaMain.getAppContext());
			cancelLoader();
		}
    
	}
	/**
	 * Type 0 gives the width and 1 the height: the requested size if positive, else the drawable's
	 * intrinsic size, else 30 scaled units; other types give 0.
	 */
	@Override
	public int resolveIntValue(int type, Context context) {
		int res = 0;
		switch (type) {
        case 0:
        	if (reqWidth > 0){
        		res = reqWidth;
        	} else {
            	if (null != drawable) {
            		res = drawable.getIntrinsicWidth();
            	} else {
            		res = AppUtils.scaleSize(30);
            	}
        	}
            break;

        case 1:
        	if (reqHeight > 0) {
        		res = reqHeight;
        	} else {
        		if (null != drawable) {
        			res = drawable.getIntrinsicHeight();
        		} else {
        			res = AppUtils.scaleSize(30);
        		}
        	}
            break;

        case 2:
        case 3:
        default:
            break;
		}
		return res;
	}
	/**
	 * Resolves reqWidth and reqHeight from width and dpi (taken as the height), negatives meaning
	 * unset, then stores them as leftOffset and fixedHeight. With width only, height follows the
	 * ratio: width 200 on a 400x300 image gives 200*300/400 = 150. With neither, the image size is
	 * used, scaled down to sWidth when wider: 800x600 into sWidth 400 gives 400x300. With height
	 * only, width follows the ratio, capped at sWidth.
	 */
	@Override
	public void onLayout(int sWidth, int currentLine, int width, int dpi, Context context) {
		reqWidth = width;
		reqHeight = dpi;
		if (reqWidth > 0 && reqHeight < 0) {
			if (imageWidth > 0)
				reqHeight = reqWidth * imageHeight / imageWidth;
			else {
				// Image width unknown: a width that fits sWidth is kept, else it shrinks to
				// sWidth; the height defaults to 30 scaled units.
				if (sWidth > reqWidth)
					reqHeight = AppUtils.scaleSize(30);
				else {
					reqWidth = sWidth;
					reqHeight = AppUtils.scaleSize(30);
				}
			}
			//image default sized
			if (imageHeight > 0 && imageWidth > 0 && reqWidth > 0 && reqHeight <= 0) {
				reqHeight = 1;
			}
		} else if (reqWidth < 0 && reqHeight < 0) {
			reqWidth = imageWidth;
			reqHeight = imageHeight;
			if (reqWidth > sWidth && imageWidth != 0) {
				reqWidth = sWidth;
				reqHeight = reqWidth * imageHeight / imageWidth;
			}
			if(imageWidth <= 0){
				reqHeight = AppUtils.scaleSize(30);
				reqWidth = AppUtils.scaleSize(30);
			}
			
		} // 只设置了高
		else if (reqWidth < 0 && reqHeight > 0) {
			if (imageHeight > 0) {
				reqWidth = reqHeight * imageWidth / imageHeight;
				if (reqWidth > sWidth)
					reqWidth = sWidth;
			} else
				reqWidth = AppUtils.scaleSize(30);
			//image default sized
			if (imageHeight > 0 && imageWidth > 0 && reqHeight > 0 && reqWidth <= 0) {
				reqWidth = 1;
			}
		}
		//image default sized
		if (imageWidth > 0 && imageHeight > 0 && reqWidth > 0 && reqHeight <= 0) {
			reqHeight = 1;
		}
		//image default sized
		if (imageWidth > 0 && imageHeight > 0 && reqWidth <= 0 && reqHeight > 0) {
			reqWidth = 1;
		}
		// Any side still zero or negative gets 30 scaled units.
		if(reqWidth <= 0){
			reqWidth = AppUtils.scaleSize(30);
		}
		if(reqHeight <= 0){
			reqHeight = AppUtils.scaleSize(30);
		}
		leftOffset = reqWidth;
		fixedHeight = reqHeight;
	}

	/**
	 * Local sources (remote true) decode once fileReady is set; network sources fetch on the first
	 * draw and decode once onData has stored the file. A draw with no GifDrawThread decodes and
	 * starts one but paints nothing; later draws stretch the current bitmap over rectarea.
	 * Otherwise the drawable, error frame or placeholder is drawn, and needsRefresh adds an orange
	 * outline.
	 */
	@Override
	public void onDraw(Painter painter,
			Rect2 rectarea, Context c, SettingsHolder setting) {
		menuOffset.copyFrom(rectarea);
		// focusable and requested together mark that the fetch has begun, so only the first draw
		// after setSource calls fetchImage.
		if (!(this.focusable == true) && !requested && !remote) {
			fetchImage();
			this.requested = true;
			this.focusable = true;
		} 
		if (remote) {
			if (fileReady) {
				if (loaderThread == null) {
					// GIF 只解析一次
					if (null == gifDecoder) {
						gifDecoder = new GifDecoder(imagePath);
						// A decode exception only calls notifyPageChange; the thread below still
						// starts.
						if(!gifDecoder.isReady()){
						    gifDecoder.width = imageWidth;
                            gifDecoder.height = imageHeight;
							InputStream is = FileUtil.openInputStream(imagePath,c);
							gifDecoder.setStream(is);
							try {
								gifDecoder.decode();
							}catch (Exception e) {
								notifyPageChange();
							}
						}
					}
					if (loaderThread == null && !stopped) {
						loaderThread = new GifDrawThread(this);
						loaderThread.start();
					}
				} else {
					if (bitmap != null && !bitmap.isRecycled()) {
						bounds.set(rectarea.x, rectarea.y, rectarea.getRight(),
								rectarea.getBottom());
						painter.drawBitmap(bitmap, null, bounds);
					}
				}
			} else {
				if (drawable != null) {
					painter.drawDrawable(drawable, painter.getCanvas(), rectarea, this);
				} else {
					painter.drawErrorFrame(rectarea);
				}
			}
			if (needsRefresh()) {
				painter.drawRect(rectarea, ValueParser.parseColor("#ff6e02",0),
						3, 0, Paint.Style.STROKE);
			}
		} else {
			if (downloaded) {
				if (loaderThread == null) {
					// In this branch the decoder is built again on every draw that finds no
					// thread, reading the cache file through a FileInputStream.
					gifDecoder = new GifDecoder(imagePath);
					if(!gifDecoder.isReady()){
					File file = new File(imagePath);
					try {
						FileInputStream in = new FileInputStream(file);
						gifDecoder.width = imageWidth;
						gifDecoder.height = imageHeight;
						gifDecoder.setStream(in);
						gifDecoder.decode();
					} catch (FileNotFoundException e) {
						Log.e("GifImgView","paint(): " + e.getMessage());
					}
					}
					if (loaderThread == null && !stopped) {
						loaderThread = new GifDrawThread(this);
						loaderThread.start();
					}
				} else {
					if (bitmap != null && !bitmap.isRecycled()) {
						bounds.set(rectarea.x, rectarea.y, rectarea.getRight(),
								rectarea.getBottom());
						painter.drawBitmap(bitmap, null, bounds);
					}
				}
			}else{
				// Before the download: error frame if onData got no bytes and there is no fallback
				// drawable, else the fallback drawable, else a placeholder.
				if((drawable == null) && loadFailed) {
					painter.drawErrorFrame(rectarea);
				}else if(drawable != null){
					painter.drawDrawable(drawable,painter.getCanvas(),rectarea,this);
				}else {
					painter.drawPlaceholder(rectarea);
				}
			}
        	if(needsRefresh()) {
        		painter.drawRect(rectarea, ValueParser.parseColor("#ff6e02",0),
        				3,0, Paint.Style.STROKE);
			}
		}
	}

	/**
	 * Reads disabled (222), hidden (215), src, target, the fallback source (407) and the cache
	 * flag (640, "true" in any case). Then it passes the raw source (253) to setSource with
	 * refresh true. The fallback and cache flag must come first, because setSource decodes the
	 * fallback and checks the cache.
	 */
	@Override
	public void attachToParent(ViewElement parent, Context c) {
		super.attachToParent(parent, c);
		AttributeMap attrMap = getAttrs();
		this.disabled = attrMap.getBoolean(222, false);
		this.hidden = attrMap.getBoolean(215, false);
		src = attrMap.getString(216, "");
		setSrc(src);
		setTarget(attrMap.getString(234, "_blank"));
		fallbackSrc = attrMap.getString(407, "");
		fallbackSrc = resolveUrl(fallbackSrc);
		cacheEnabled = "true".equalsIgnoreCase(attrMap.getString(640, "false"));
		rawSrc = attrMap.getString(253, "").trim();
		setSource(rawSrc, true);
		loadAttributes();
		applyMenuTargets();
	}
	/**
	 * On OutOfMemoryError the drawable keeps its old value after a gc request. A loaded drawable's
	 * intrinsic size becomes the image size used by onLayout.
	 */
	public void decodeDrawable(String filePath) {
		try {
			drawable = SystemImageCache.getInstance().getCustomImage2(filePath,HtmlPage.getGlobalCounter());
		} catch (OutOfMemoryError e) {
            System.gc();
            Log.e("GifImgView","adjustBounds() " + e.getMessage());
		}
		if (drawable != null) {
			imageWidth = drawable.getIntrinsicWidth();
			imageHeight = drawable.getIntrinsicHeight();
		}
	}
	/**
	 * Data URIs are decoded inline and written to the cache through onData. Any other source
	 * is resolved to a path whose scheme decides between local and network loading.
	 */
	public void setSource(String source, boolean refresh) {
		if (null != source && source.startsWith("data:image")) {
			// Everything after the first "base64," is the payload; onData names the cache file
			// from the current imagePath.
			int len = "base64,".length();
			String data = source.substring(source.indexOf("base64,") + len);
			fileReady = true;
			remote = true;
			byte[] imagedata = AppUtils.decodeBase64(data);
			onData(imagedata, -1, -1, "");
		} else {
			// The unresolved source is written back to attribute 253.
			rawSrc = source;
			getAttrs().put(253,
					rawSrc);
			HtmlPage doc = getDocument();
			
			imagePath = AppUtils.resolveUrl(doc.appId, rawSrc,
					doc.pageToken, doc.pushIdentifier, doc.ownerPage);
			// remote is false for http (https included), ftp, sftp, cache@ and directurl: paths,
			// and true for anything else, such as sys: or file paths.
			remote = !(imagePath.startsWith("http") || imagePath.startsWith("ftp://") 
					|| imagePath.startsWith("sftp://") || imagePath.startsWith("cache@") 
					|| imagePath.startsWith("directurl:"));
			// Width resolves against the screen width; non-positive results become -1, which
			// onLayout reads as unset.
			reqWidth = styleSheet.getWidth(GlobalConfig.getInstance().getScreenWidth(), -1);
			if (reqWidth <= 0)
				reqWidth = -1;
			reqHeight = styleSheet.getHeight(0, -1);
			if (reqHeight <= 0)
				reqHeight = -1;
			if (remote) {
				// sys: 开头的资源视为已就绪
				if(imagePath.startsWith("sys:")){
					fileReady = true;
				}else {
					File file = new File(imagePath);
					fileReady = file.exists();
				}
				if (fileReady) {
					decodeBounds(imagePath);
				}
				// Called with refresh true from attachToParent, the view-state update is skipped
				// there.
				if (refresh == false) {
					ViewState viewState = new ViewState();
					viewState.visible = true;
					viewState.focused = true;
					handleViewState(viewState);
				}
			}else {
				// The fallback image is decoded first so it shows while loading; a cached copy
				// then turns the source local and no fetch happens.
				if((fallbackSrc != null)&&(fallbackSrc.length() > 0)){
					decodeDrawable(fallbackSrc);
				}
				if (FileUtil.isCached(imagePath, BaseEvent.imageCacheRoot) && cacheEnabled) {
                    String localPath = FileUtil.getFileName(imagePath);
                    String newFileName = AppUtils.md5(localPath);
                    imagePath = BaseEvent.imageCacheRoot + newFileName;
                    remote = true;
                    fileReady = true;
                    decodeBounds(imagePath);
                }
				this.requested = false;
				this.focusable = false;
			}
		}
	}
	/**
	 * Writes the bytes to imageCacheRoot under the md5 of the current file name, or of a
	 * time-plus-random string when there is none, creating the directory if needed. On success it
	 * sets downloaded, reads the bounds and applies a visible, focused view state. A write failure
	 * clears imagePath and returns. Null or empty bytes set loadFailed and call notifyPageChange.
	 */
	@Override
	public void onData(byte[] theBody, int width, int height, String attribute) {
		if (theBody != null && theBody.length > 0) {
			loadFailed = false;
			String imageName = FileUtil.getFileName(imagePath);
			if (imageName == null || imageName.length() <= 0) {
				imageName = String
						.valueOf(System.currentTimeMillis() + Math.random());
			}
			imageName = AppUtils.md5(imageName);
			imagePath = BaseEvent.imageCacheRoot + imageName;
			File fileDir = new File(BaseEvent.imageCacheRoot);
			if (!fileDir.exists()) {
				boolean created = fileDir.mkdirs();
				if (!created) {
					Log.e("GifImgView","Can not create file, filepath = " + BaseEvent.imageCacheRoot);
				}
			}
			File file = new File(imagePath);
			try {
				FileOutputStream fOut = new FileOutputStream(file);
				fOut.write(theBody);
				fOut.close();
				downloaded = true;
			} catch (Exception ex) {
				imagePath = "";
				Log.e("GifImgView","setImageBody(): " + ex.getMessage());
				return;
			}
			decodeBounds(imagePath);
			ViewState viewState = new ViewState();
			viewState.visible = true;
			viewState.focused = true;
			handleViewState(viewState);
		} else {
			loadFailed = true;
			notifyPageChange();
		}
	}
	/**
	 * Completes a press begun in onCanvas: disabled declines; with no pending press the event is
	 * consumed and nothing happens. Otherwise the press is cleared and, if the element is in
	 * bounds and not in top-level navigation, a non-empty src stores the tap position and size in
	 * emptyPoint and opens the link; an empty src returns false.
	 */
	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		if (disabled) {
			return false;
		}
		if (false == focusFlag) {
			return true;
		}
		handleTouchEnd();
		focusFlag = false;
		if (!(isInTopLevelNavigation() || isOutOfBounds(msg.x, msg.y))) {
			if (src.length() > 0) {
	            emptyPoint.x = msg.left;
	            emptyPoint.y = msg.top;
	            emptyPoint.width  = menuOffset.width;
	            emptyPoint.height = menuOffset.height;
				loadImage();
				return true;
			}
			return false;
		}
		return true;        
	}

	/**
	 * Starts a press: touchable, focusFlag for onCanvasUpdate and a touch time; disabled elements
	 * return false.
	 */
	@Override
	public boolean onCanvas(CanvasMessage msg) {
		if (disabled) {
			return false;
		}		
		setTouchable(true);
		focusFlag = true;
		markTouchTime();
		return true;
	}
	@Override
	public boolean onSize2(SizeMessage2 msg) {
		focusFlag = false;
		setTouchable(true);
		notifyPageChange();		
		return submitPopMenu();
	}
	@Override
	public String getName() {
		return name;
	}
	/**
	 * With inJustDecodeBounds only the header is read, filling imageWidth and imageHeight without
	 * allocating pixels; BitmapFactory then returns null, which bitmap receives. An IOException on
	 * opening is logged and leaves the sizes unchanged.
	 */
	public void decodeBounds(String filename) {
		try {
            InputStream inputStream = FileUtil.openInputStream(filename, GaeaMain.appContext);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(inputStream,null,opts);
			imageWidth = opts.outWidth;
			imageHeight = opts.outHeight;
			inputStream.close();
		} catch (IOException e) {
            Log.e("GifImgView","adjustBounds(): " + e.getMessage());
		}
	}
	@Override
	public boolean onKeyEvent(int keyCode, Context context) {
		loadImage();
		return true;
	}
	/**
	 * Null becomes empty; an empty src clears every flag, otherwise flag value 1 is set, and the
	 * value is written back to attribute 216.
	 */
	public void setSrc(String src) {
		this.src = src == null ? "" : src;
		if (this.src.length() == 0) {
			flags = 0;
		} else {
			flags |= 1;
		}
		getAttrs().put(216, this.src);
	}
	public String getImagePath() {
		return this.imagePath;
	}
	public void setTarget(String target) {
		this.target = AppUtils.parseTarget(target == null ? "_blank" : target);
		target = AppUtils.targetToString(this.target);
		getAttrs().put(234,
				target);
	}
	/**
	 * Sets stopped and ends the thread; onDraw starts no new one until onStop clears stopped.
	 */
	@Override
	public void onStart() {
		stopped = true;
		cancelLoader();
	}
	/**
	 * Clears stopped and starts a thread only if the element is both selectable and enabled for
	 * input.
	 */
	@Override
	public void onStop() {
		boolean selectable = this.isSelectable();
		boolean enabledForInput = this.isEnabledForInput();
		if(!selectable || !enabledForInput) {
			return;
		}
		stopped = false;
		if (loaderThread == null) {
			loaderThread = new GifDrawThread(this);
			loaderThread.start();
		}
	}
	/**
	 * Interrupts and stops the thread under this element's lock, then drops the reference so
	 * onDraw or onStop can start a new one.
	 */
	public void cancelLoader() {
		synchronized (this) {
			if (loaderThread != null) {
				loaderThread.interrupt();
				loaderThread.stopThread2();
				loaderThread = null;
			}
		}
	}
	@Override
	public String getGroupName() {
		return this.groupKey;
	}
	@Override
	public void onCleanup() {
		cancelLoader();
		return;
	}
	/**
	 * Drops the drawable, recycles and clears the frame bitmap, and stops the thread without the
	 * interrupt cancelLoader sends.
	 */
	@Override
	public void release() {
		drawable = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (loaderThread != null) {
			loaderThread.stopThread2();
			loaderThread = null;
		}
		bounds = null;
	}
}
