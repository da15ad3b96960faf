/*
 * Native component that turns an HTML element tree into a grouped, letter-indexed list.
 * initComponent reads flags and the default image from attributes. The constructor then sets fixed
 * colors and sizes and any overrides from a matching ViewNode. attachToParent layers style sheet
 * values on top, builds the SortlistviewRelayout and turns each child group element into IndexItem
 * rows plus one side-bar letter. Its public fields are the shared style state that IndexAdapter,
 * SideBar, the listeners and the relayout read. onData stores fetched image bytes, writing them to
 * the cache when enabled, and release queues a ReleaseTask.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.BlockView2;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.SystemImageCache;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IndexBarComponent extends NativeComponentView{

	public int titleColor;
	public int pressedColor;
	public int phoneColor;
	/**
	 * Loaded from imageUrl in initComponent and left null if that load throws OutOfMemoryError;
	 * rows show it while their own image is missing or pending.
	 */
	public Drawable defaultImage;
	public int catalogColor = Color.parseColor("#666666");

	/**
	 * Pixel sizes; IndexAdapter applies them with COMPLEX_UNIT_PX.
	 */
	public int titleSize;
	public int phoneSize;

	/**
	 * Row image size in pixels, 44dp unless a ViewNode or the style sheet overrides it.
	 */
	public int imageWidth = AppUtils.dp(44);
	public int imageHeight = AppUtils.dp(44);
	
	public int footerColor = Color.parseColor("#999999");//footer颜色
	public int sideBarColor = Color.parseColor("#999999");//字母栏颜色
	public int hintTextColor = Color.parseColor("#ffffff");//显示字匹配字母颜色
	public int hintBackground = Color.parseColor("#c0c0c0");//显示字匹配字母时背景色
	/**
	 * Held as doubles and cast to int when applied to the hint dialog.
	 */
	public double hintWidth = AppUtils.dp(80);
	public double hintHeight = AppUtils.dp(80);
	public int catalogTextSize = ThemeManager.instance.getFontIndex(16);//分类字母字号
	public int footerTextSize = ThemeManager.instance.getFontIndex(20);//footer字号
	public int hintTextSize = ThemeManager.instance.getFontIndex(60);//显示字母匹配时字号
	
	public boolean showCatalog = true;//是否显示分类
	public boolean showImage = true;//是否显示图片
	public boolean showHint = true;//是否显示匹配字母
	/**
	 * Controls both the cache read in IndexAdapter.loadItemImage and the cache write in onData.
	 */
	public boolean cacheImages = false;// 是否缓存图片
	public String footerText;//footer显示字符

    /**
     * URL of the default row image, resolved against the page in initComponent.
     */
    public String imageUrl;
	/**
	 * The IndexItem rows built in attachToParent. The same list is passed to the adapter through
	 * setdata, so images that onData sets on these items appear once the adapter is notified.
	 */
	public List items = new ArrayList();
	
	public int catalogBackgroundColor = Color.parseColor("#dedede");
	
	/**
	 * initComponent runs before applyOverrides, so the attribute flags are read before the style
	 * values are set. Those values are later passed into the style sheet getters in
	 * attachToParent.
	 */
	public IndexBarComponent(HtmlElement element) {
		super(element);
        this.initComponent();
        this.applyOverrides();
    }
	
	/**
	 * Sets fixed defaults. When ViewManager finds a node for this view id, the page's app id and
	 * the attribute-203 string, each default is passed to that node's getter and replaced by what
	 * it returns.
	 */
	private void applyOverrides() {
		pressedColor = Color.parseColor("#dedede");
		titleColor = Color.parseColor("#333333");
		phoneColor = Color.parseColor("#999999");
		textColor = Color.parseColor("#ffffff");
		titleSize = ThemeManager.instance.getFontIndex(20);
		phoneSize = ThemeManager.instance.getFontIndex(14);
		scrollPosition = Color.parseColor("#aaaaaa");
		// As IndexAdapter uses them, defaultFontSize is the divider height (1dp), scrollPosition
		// is the divider color and textColor is the row background.
		defaultFontSize = AppUtils.dp(1);
		
		HtmlPage htmlpage = getDocument();
		ViewManager viewmanager = ViewManager.getInstance();
		int viewid = viewmanager.getViewId(this);
        AttributeMap attrmap = getAttrs();
        String udid = attrmap.getString(203, "");
		ViewNode viewnode = ViewManager.getInstance().findNode(viewid,
				htmlpage.appId, udid);
		// Without a ViewNode, the fixed defaults above stand.
		if (viewnode != null) {

			// The short casts truncate the results to 16 bits before they widen back to int.
			titleSize = (short) (viewnode.attributes.getFontSize(titleSize, isFormMode()));
			phoneSize = (short) (viewnode.attributes.getSubtitleFontSize(phoneSize, isFormMode()));
			textColor = viewnode.attributes.getBackgroundColor(textColor,true);
			titleColor = viewnode.attributes.getTextColor(titleColor, false);
			phoneColor = viewnode.attributes.getSubtitleColor(phoneColor, false);
			pressedColor = viewnode.attributes.getPressedColor(pressedColor,true);
			imageWidth = viewnode.attributes.getImageWidth(imageWidth,-1);
			imageHeight = viewnode.attributes.getImageHeight(imageHeight,-1);
			scrollPosition = viewnode.attributes.getLineColor(scrollPosition,false);
			// The line height gets a fresh 1dp as its argument, not the current field value.
			defaultFontSize = viewnode.attributes.getLineHeight(AppUtils.dp(1));
			this.catalogColor = viewnode.attributes.getCatalogColor(catalogColor);
			this.catalogBackgroundColor = viewnode.attributes.getCatalogBackgroundColor(catalogBackgroundColor);
			this.sideBarColor = viewnode.attributes.getSideBarColor(sideBarColor);
			this.footerColor = viewnode.attributes.getFooterColor(footerColor);
			this.hintTextColor = viewnode.attributes.getHintTextColor(hintTextColor);
			this.hintBackground = viewnode.attributes.getHintBackgroundColor(hintBackground);
			this.hintWidth = viewnode.attributes.getHintWidth((int)hintWidth);
			hintHeight = viewnode.attributes.getHintHeight(hintHeight);
			catalogTextSize = viewnode.attributes.getCatalogFontSize(catalogTextSize,isFormMode());
			footerTextSize = viewnode.attributes.getFooterFontSize(footerTextSize,isFormMode());
			hintTextSize = viewnode.attributes.getHintFontSize(hintTextSize,isFormMode());
		}
	}

	/**
	 * Runs at attach time; each getter receives the current value, so style sheet values are
	 * layered over what the constructor set.
	 */
	private void applyDefaults() {
		titleSize = styleSheet.getFontSize(titleSize, isFormMode());
		phoneSize = (short) (styleSheet.getSubtitleFontSize(phoneSize, isFormMode()));
		textColor = styleSheet.getBackgroundColor(textColor,true);
		pressedColor = styleSheet.getPressedColor(pressedColor,true);
		titleColor = styleSheet.getTextColor(titleColor, false);
		phoneColor = styleSheet.getSubtitleColor(phoneColor, false);
		imageWidth = styleSheet.getImageWidth(imageWidth,-1);
		imageHeight = styleSheet.getImageHeight(imageHeight,-1);
		scrollPosition = styleSheet.getLineColor(scrollPosition,false);
		defaultFontSize = styleSheet.getLineHeight(defaultFontSize);
		this.catalogColor = styleSheet.getCatalogColor(catalogColor);
		this.catalogBackgroundColor = styleSheet.getCatalogBackgroundColor(catalogBackgroundColor);
		this.sideBarColor = styleSheet.getSideBarColor(sideBarColor);
		this.footerColor = styleSheet.getFooterColor(footerColor);
		this.hintTextColor = styleSheet.getHintTextColor(hintTextColor);
		this.hintBackground = styleSheet.getHintBackgroundColor(hintBackground);
		
		// A non-zero hint background keeps its RGB but gets alpha 112 of 255; for example,
		// 0xFFC0C0C0 becomes 0x70C0C0C0. Zero stays zero.
		if(hintBackground != 0){
			hintBackground = Color.argb(112,Color.red(hintBackground),
				   Color.green(hintBackground),
				   Color.blue(hintBackground));
		}
		
		this.hintWidth = styleSheet.getHintWidth((int)hintWidth);
		hintHeight = styleSheet.getHintHeight(hintHeight);
		catalogTextSize = styleSheet.getCatalogFontSize(catalogTextSize,isFormMode());
		footerTextSize = styleSheet.getFooterFontSize(footerTextSize,isFormMode());
		hintTextSize = styleSheet.getHintFontSize(hintTextSize,isFormMode());
	}
	
	/**
	 * Order matters: applyDefaults needs the state set by super.attachToParent, and the relayout
	 * must exist before rows are handed to it.
	 */
	@Override
	public void attachToParent(ViewElement parent, Context context) {
		super.attachToParent(parent, context);
		applyDefaults();
		EventDispatcher eventDispatcher = EventDispatcher.getInstance();
        PageStack pStack = (PageStack) eventDispatcher.getHandler(0);
		HtmlPage htmlDoc = getDocument();
		
		ViewElement parentElement = getParentView();
		// A BlockView2 parent has its animation turned off.
		if(parentElement instanceof BlockView2) {
			((BlockView2)parentElement).animationDisabled = true;
		}
		
		// Marks the page as registered and registers this view as primary with the PageStack held
		// as dispatcher handler 0.
		htmlDoc.isRegistered = true;
        pStack.registerPrimaryView(this);
		// The relayout is built with the page's host context; attach inflates its layout and
		// creates the adapter over an empty list before any rows exist.
		nativeView = new SortlistviewRelayout(getDocument().hostContext);
    	((SortlistviewRelayout)nativeView).attach(this);
    	
    	// Each child element is one group: its attributes give the header text and group key, and
    	// its own children are the rows.
    	int length = elementSource.getChildCount();
		if(length > 0){
			// letters is static, so this replaces the letters of every SideBar with one entry per
			// group in document order. With no children, the default letters stay.
			SideBar.letters = new String[length];
			for(int i = 0;i < length;i++){
				HtmlElement ele = elementSource.getChild(i);
				
				String catalogText = ele.attributes.getString(251, "");
				String groupKey = ele.attributes.getString(796, "");
				SideBar.letters[i] = groupKey;
				
				List indexItem  = ele.children;
				for(Iterator it = indexItem.iterator();it.hasNext();){
					HtmlElement item = (HtmlElement)it.next();
					IndexItem indexitem = new IndexItem();
					indexitem.setGroupKey(groupKey);
					indexitem.setCatalogText(catalogText);
					
					String title = item.attributes.getString(233, "");
					indexitem.setTitle(title);
					
					String phone = item.attributes.getString(259, "");
					indexitem.setPhone(phone);
					
					String imageUrl = item.attributes.getString(258, "");
					indexitem.imageUrl = imageUrl;
					// The raw image URL is immediately overwritten by the resolved one, so
					// matching in onData uses the resolved form.
					indexitem.imageUrl = AppUtils.resolveUrl( htmlDoc.appId,
							imageUrl, htmlDoc.pageToken,
							htmlDoc.pushIdentifier, htmlDoc.ownerPage);
					
					String pageURL = item.attributes.getString(216, "");
					indexitem.pageUrl = pageURL;
					
					// target defaults to _blank and is parsed with AppUtils.parseTarget when the
					// row is clicked.
					String target = item.attributes.getString(234, "_blank");
					indexitem.target = target;
					
					indexitem.sourceId = item.attributes.getString(287, "");
					indexitem.extra = item.attributes.getString(357, "");
					items.add(indexitem);
				}
			}
			
			// setdata is called only when at least one row exists; otherwise the adapter keeps the
			// relayout's empty list.
			if(items.size() >0){
    			((SortlistviewRelayout)nativeView).setdata(items);
			}
		}
    	

	}

	/**
	 * Called from the constructor, before applyOverrides.
	 */
	@Override
	public void initComponent() {
        loadAttributes();
        AttributeMap attrmap = getAttrs();
        this.showCatalog = attrmap.getBoolean(792, true);
        // showImage defaults to false here even though the field starts true; showHint is the
        // negation of attribute 797.
        this.showImage = attrmap.getBoolean(794, false);
        this.showHint = !attrmap.getBoolean(797, false);
        this.cacheImages = attrmap.getBoolean(640, false);
        this.footerText = attrmap.getString(795, "");
        this.imageUrl = attrmap.getString(632, "");

		// The URL is resolved against the page before FileUtil.loadDrawable reads it; on
		// OutOfMemoryError, defaultImage stays null.
		this.imageUrl = AppUtils.resolveUrl(
				getDocument().appId, imageUrl, getDocument().pageToken,
				getDocument().pushIdentifier, getDocument().ownerPage);

		try {
			this.defaultImage = FileUtil.loadDrawable(imageUrl,
					GaeaMain.appContext);
		} catch (OutOfMemoryError err) {
			System.gc();
		}
	}
	
	/**
	 * Ignores null or empty data. identifier is compared with equals against each item's imageUrl,
	 * so every item sharing that URL gets the same drawable.
	 */
	@Override
	public void onData(byte[] data, int style, int num, String identifier) {
		if (data != null && data.length > 0) {
			// When caching is on, the bytes are also written to disk so that later loads can use
			// the cache.
			if (this.cacheImages) {
				// This builds the same cache name that IndexAdapter reads: imageCacheRoot plus the
				// md5 of the URL's file name.
				String imageName = FileUtil.getFileName(identifier);
				String fileName = AppUtils.md5(imageName);
				String fullFileName = BaseEvent.imageCacheRoot + fileName;

				File cacheDir = new File(BaseEvent.imageCacheRoot);
				if (!cacheDir.exists()) {
					// If the directory cannot be created or the write fails, the method returns
					// early: no item gets an image, the adapter is not refreshed, and
					// imageRequested stays true, so the image is not requested again.
					if (!cacheDir.mkdirs()) {
						return;
					}
				}
				
				SystemImageCache imageCache = SystemImageCache.getInstance();
				// The cache entry is recorded before the file is written.
				imageCache.saveImgInfoCache(fileName, fullFileName);
				File file = new File(fullFileName);
		        FileOutputStream outStream = null;
		        try {
		            outStream = new FileOutputStream(file);
		            outStream.write(data);
		            outStream.close();
		        } catch (Exception e) {
					return;
		        }
				Bitmap cachedBitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				Drawable cached = new BitmapDrawable(cachedBitmap);
				for (Iterator it = items.iterator(); it.hasNext();) {
					IndexItem indexItem = (IndexItem) it.next();
					if (indexItem.imageUrl.equals(identifier))
						indexItem.image = cached;
				}

			} else {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				Drawable d = new BitmapDrawable(bitmap);
				if (d != null) {
					for (Iterator it = items.iterator(); it.hasNext();) {
						IndexItem indexItem = (IndexItem) it.next();
						if (indexItem.imageUrl.equals(identifier))
							indexItem.image = d;
					}
				}
			}
			
			((SortlistviewRelayout)nativeView).adapter.notifyDataSetChanged();
			
		}
	}

	/**
	 * The release work runs later on AppUtils.handler as a ReleaseTask, not inline.
	 */
	@Override
	public void release() {
		AppUtils.handler.post(new ReleaseTask(this));
	}
}
