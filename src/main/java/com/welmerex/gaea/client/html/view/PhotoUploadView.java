/*
 * Album view that shows the .jpg and .png files of one folder as child elements, records each
 * photo in SystemImageCache, and adds photos through the camera or the album picker. The
 * constructor reads the album attributes (731 name, 732 select script, 769 and 770 flags) and then
 * calls reloadPhotos. reloadPhotos rebuilds pageItems and the source element tree from the folder.
 * ensureUploadDir chooses and creates the folder the pickers write into, and setAlbumName clears
 * it and repeats both steps. Lookups by index (getPhotoItem, getPhotoValue, readAttributes,
 * acceptHeaders) expect child i of this view to belong to path i in pageItems.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ListMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ListenerRegistry;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class PhotoUploadView extends SlidePageView {
    
	/**
	 * Stays empty until ensureUploadDir sets it to the file root plus data/photoupload/<album>/,
	 * ending with a slash.
	 */
	public String baseDir = "";
	private String albumName = "";
	public String caption = "";
	private String onSelectScript = "";

	public boolean allowEdit;
	public boolean autoUpload;
	
	
	public PhotoUploadView(HtmlElement tag) {
	    super(tag);
	    this.dragging = true;
	    this.allowEdit = false;
	    this.autoUpload = false;
	    loadConfig();
	    
		// Passing true skips the refresh inside reloadPhotos. The empty directory argument only
		// matters when no album name is configured, because a configured name replaces it with the
		// album folder.
		boolean fullDir = true;
		reloadPhotos(fullDir, "");		
		
		registerById(requestCode, this);
		
		// Matched by the unregister call in release.
		ListenerRegistry.getInstance().register(this);
	}
	
	private void loadConfig(){
		// ensureUploadDir later writes a generated album name into this same map under 731.
		cachedStyle = getAttrs();
		onSelectScript = cachedStyle.getString(732, "");
		
		albumName = cachedStyle.getString(731, "");
		allowEdit = cachedStyle.getBoolean(770, false);
		autoUpload = cachedStyle.getBoolean(769, false);
		
		// The global saveImageToAlbum setting forces autoUpload on, whatever attribute 769 says.
		if(GlobalConfig.getSetting().saveImageToAlbum){
		    autoUpload = true;
		}
	}
	
	/**
	 * Saves one upload record per listed photo, keyed by the MD5 of its absolute path, with the
	 * album id from attribute 731 as the folder. updatePhotoTag finds records by the same hash.
	 */
	private void savePhotoInfos(){
		if(pageItems!=null && pageItems.size()>0){
			for(int i=0;i<pageItems.size();i++){
				String filePath = (String) pageItems.get(i);
				filePath = AppUtils.md5(filePath);
				PhotoUploadInfo uploadInfo = new PhotoUploadInfo();
				uploadInfo.fileName = filePath;
				uploadInfo.folderName = getAlbumId();
				
				SystemImageCache.getInstance()
				.savePhotoUploadInfo(uploadInfo);
			}
		}
	}
	
	@Override
	public int resolveIntValue(int bottom, Context context) {
		// An argument of 1 returns fixedHeight; any other value returns leftOffset.
		return bottom == 1 ? fixedHeight : leftOffset;
	}
	
	public String getPhotoPath(int index){
		// Returns null for an empty list or for an index at or past the end.
		if(pageItems==null || pageItems.size()==0 || pageItems.size()<=index){
			return null;
		}
		return (String) pageItems.get(index);
	}
	
	/**
	 * Clears both child lists and rebuilds pageItems from the folder, adding one element pair per
	 * photo to the source element. The child views of this view are not filled in here.
	 */
	public void reloadPhotos(boolean skipRefresh, String baseDir){
		children.clear();
		getSource().children.clear();
		
		// When an album name is set, the folder always becomes data/photoupload/<attribute 731>,
		// whatever baseDir was passed in.
		if(albumName != null && albumName.length()>0){
			baseDir = requestRedraw();
		}
		
		File fullDir = new File(baseDir);
		// A new list replaces the old one on every reload, so earlier paths never remain.
		pageItems = new ArrayList();
		
		if(fullDir.exists() && fullDir.isDirectory()){
			HtmlDocument hpage = getDocument().getPageSource();
			File[] files = fullDir.listFiles(new ImageFileFilter(this));
			
			// Files are wrapped in NamedFile for sorting by its ordering, then copied back, so
			// pageItems and the child elements follow that sorted order.
			NamedFile[] filesSort = new NamedFile[files.length];
			
			for(int n=0; n<files.length; n++){
				filesSort[n] = new NamedFile(files[n]);
			}
			
			Arrays.sort(filesSort);
			
			for(int n=0;n<files.length;n++){
				files[n] = filesSort[n].getFile();
			}
			
			HtmlElement photoLayout = getSource();
			
			for(int i=0;i<files.length;i++){
				String item_path = files[i].getAbsolutePath();
				// The suffix test is case-sensitive and has no dot, so a name ending in JPG is
				// skipped even if the filter let it through.
				if(item_path.endsWith("jpg") || item_path.endsWith("png")){
					pageItems.add(item_path);
					
					// Each photo becomes a camera upload element (type 115) that holds one image element
					// (type 129).
					HtmlElement cameraMenu = new HtmlElement(hpage, photoLayout, 0, 0);
					cameraMenu.tagId = 115;
					
					AttributeMap menuAttrs = cameraMenu.getAttributes();
					menuAttrs.put(Integer.valueOf(219), "script:photouploadonclick");
					// Attribute 317 on each element carries the folder the photo was listed from.
					menuAttrs.put(Integer.valueOf(317), baseDir);					
					
					photoLayout.children.add(cameraMenu);
					
					HtmlElement uploadPhoto = new HtmlElement(hpage, cameraMenu, 0, 0);
					uploadPhoto.tagId = 129;
					AttributeMap photoAttrs = uploadPhoto.getAttributes();
					photoAttrs.put(Integer.valueOf(253), item_path);
					cameraMenu.children.add(uploadPhoto);
				}
			}
		}
		
		// Runs even when the folder had no photos, and then saves nothing.
		savePhotoInfos();
		
		if(!skipRefresh)
			refresh();
	}
	
	/**
	 * Returns true whenever the photo item exists, even when no upload record matches its hashed
	 * path and only the item's value changes.
	 */
	public boolean updatePhotoTag(int index, String tag){
		boolean updated = false;
		CalendarView calendar = getPhotoItem(index);
		if(calendar != null){
			updated = true;
			calendar.setValue(tag);
			String p = calendar.getPath();
			p = AppUtils.md5(p);
			
			PhotoUploadInfo up = SystemImageCache.getInstance()
					.queryPhotoUploadInfo(p);
			if(up!=null){
				up.description = tag;
				SystemImageCache.getInstance().updatePhotoUploadInfo(up);
			}
		}
		return updated;
	}
	
	@Override
	public boolean acceptHeaders(HeaderMap headerMap){
		AttributeMap attrs = getAttrs();
		boolean isFormData = attrs.getBoolean(222, false);
		
		if(!isFormData){
			String key = attrs.getString(200, "");
			if(key.length()  > 0){
				for(int i=0;i<children.size();i++){
					CalendarView calenderItem = getPhotoItem(i);
					if(calenderItem!=null){
						StringBuffer vale = new StringBuffer();
						String path = calenderItem.getPath();
						vale.append("tempfilepath:");
						vale.append(path);
						String tag = calenderItem.getValue();
						if(tag!=null && tag.length()>0){
						    // separator between the file path and its tag
						    vale.append(".@%#*");
						    vale.append(tag);
						}						
						// All photos go under the same key, each as a value of its own.
						headerMap.add(key, vale.toString());
					}
				}
			}
			return true;
		}
		return false;
	}
	
	public String getPhotoValue(int index){
		CalendarView calItem = getPhotoItem(index);
		if(calItem != null){
			return calItem.getValue();
		}
		// An empty string stands for both an untagged photo and a missing item.
		return "";
	}
	
	/**
	 * Stores the name in the field and in attribute 731, then clears baseDir so that
	 * ensureUploadDir builds that album's folder before the photos are listed again.
	 */
	public boolean setAlbumName(String a){
		AttributeMap attrs = getAttrs();
		albumName = a;
		attrs.put(Integer.valueOf(731), albumName);
		
		baseDir = "";
		ensureUploadDir();
		
		reloadPhotos(false, baseDir);
		
		refresh();
		return true;
	}
	
	/**
	 * The key is the MD5 of name_length. For example, a.jpg of 2048 bytes hashes the text
	 * a.jpg_2048. Returns an empty string if the file no longer exists.
	 */
	public String getPhotoKey(int index){
		String path = (String) pageItems.get(index);
		File img = new File( path );
		if(img.exists()){
			String img_key = String.format("%s_%d", img.getName(), img.length());
			img_key = AppUtils.md5(img_key);
			return img_key;	
		}
		return "";
	}
	
	public int getPhotoCount(){
		if(pageItems!=null)
			return pageItems.size();
		else
			return 0;
	}
	
	/**
	 * Returns the first grandchild of type 129 under child index, or null if the index is out of
	 * range or no such grandchild exists. Each child must be a CameraUploadView for the cast to
	 * succeed.
	 */
	public CalendarView getPhotoItem(int index){
		CalendarView calenderItem = null;
		if(index >= 0 && index < children.size()){
			CameraUploadView itemLayout = (CameraUploadView) children.get(index);
			for(int n = 0; n < itemLayout.children.size(); n++){
				ViewElement menuItem = (ViewElement) itemLayout.children.get(n);
				if(menuItem.getElementType() == 129){
					calenderItem = (CalendarView) menuItem;
					break;
				}
			}
		}
		return calenderItem;
	}
	
	@Override
	public void onText(String content) {
		setAlbumName(content);
	}
	
	@Override
	public String getGroupName() {
		return groupKey;
	}
	
	@Override
	public boolean handleEvent(BaseEvent event, Context context) {
		switch (event.getEventType()) {
		case 16:
			if(pageItems.size() >= visiblePages){
				Toast toast = Toast.makeText(context, ThemeManager.localizeText("exmobi_cameraalbum_canselect", context) + visiblePages + ThemeManager.localizeText("exmobi_cameraalbum_image", context), Toast.LENGTH_LONG);
				toast.show();
			}
			else{
				ListMessage listMsg = (ListMessage) event;
				int menuType = listMsg.index;
				// Menu index 1 opens the album picker; any other index opens the camera.
				if (menuType == 1) {
					// Both pickers need baseDir set, because they receive it as the target folder.
					ensureUploadDir();
					AppUtils.openPhotoPicker(
							context, screenWidth, this, baseDir,
							visiblePages, pageItems.size(), allowEdit, autoUpload);
				} else {
					ensureUploadDir();
					
					ViewElement focusedInput = null;
					
					HtmlPage hpage = getDocument();
					if(hpage!=null){
						// The camera picker receives the first input child of the page's root
						// view, or null when the page is missing.
						focusedInput = hpage.rootView.findFirstInputChild();
					}
					
					AppUtils.openCameraPicker(
							context, screenWidth, visiblePages, this, baseDir, focusedInput, pageItems.size());
				}
			}
			return false;
		}
		return false;
	}
	
	public int getMaxCount(){
		return currentIndex;
	}

	/**
	 * Returns each photo's tag value in pageItems order, with an empty string for photos that have
	 * no item.
	 */
	public ArrayList readAttributes(){
		ArrayList arr = new ArrayList(pageItems.size());
		for(int i=0;i<pageItems.size();i++){
			if(arr.size()-1 < i){
				Object item = getPhotoValue(i);
				arr.add(i, item);
			}
			else{
				Object obj = getPhotoValue(i);
				arr.set(i, obj);
			}
		}
		return arr;
	}
	
	@Override
	public String getDescription() {
		return getSavedAlbumName();
	}
	
	@Override
	public void release() {
		super.release();
		// pageItems is cleared after the parent is released and before the view leaves the
		// listener registry.
		pageItems.clear();
		ListenerRegistry.getInstance().unregister(this);
	}
	
	public ArrayList getPhotoList(){
		// Creates the list on first use, so callers never get null.
		if(pageItems == null){
			pageItems = new ArrayList();
		}
		return pageItems;
	}
	
    public String getBaseDir() {
        return baseDir;
    }
    
    /**
     * Builds the album folder path from attribute 731 and resolves it with toRealPath. Despite the
     * name, it only returns a path.
     */
    public String requestRedraw(){
        String filename = "data/photoupload/" + getAlbumId();
        filename = AppUtils.toRealPath(filename);
        return filename;
    }
    
    public String getAlbumId(){
        AttributeMap attrs = getAttrs();
        String albumId = attrs.getString(731, "");
        return albumId;
    }
    
    /**
     * Does nothing once baseDir is set. Otherwise it writes the chosen folder name into a usepath
     * file under data/photoupload/, then appends that name to baseDir and creates the folder. The
     * default name is the page's appId followed by a 14-digit yyyyMMddHHmmss timestamp; a set
     * albumName takes its place.
     */
    public void ensureUploadDir(){
        if(baseDir == null || baseDir.length() <= 0){
            baseDir = GlobalConfig.getFileRootPath() + "data/photoupload/";
            String pathFilename = baseDir + "usepath";
            File pathFile = new File(pathFilename);
            
            if(!pathFile.exists()){
                try {
                    pathFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            Calendar c = Calendar.getInstance();
            String timestamp = df.format(c.getTime());
            // album folder defaults to the app id followed by a timestamp
            String filename = getDocument().appId + timestamp;
            
            if(albumName!=null && albumName.length()>0){
                filename = albumName;
            }else
                cachedStyle.put(Integer.valueOf(731), filename);
                

            FileUtil.writeFile(pathFilename, filename);
            baseDir += filename + "/";
            pathFile = new File(baseDir);
            
            if(!pathFile.exists()){
                pathFile.mkdirs();
            }
        }
    }
    
    /**
     * Builds page markup for a popup with two items, take picture first and select from album
     * second, and dispatches it with the view as extra. handleEvent opens the album picker for
     * index 1 and the camera for any other index, so the order of the items decides which action
     * each one starts.
     */
    public void showOptionPage(){  	
    	ConfigMessage msg = new ConfigMessage();
        StringBuffer buf = new StringBuffer();
        
        buf.append("<html>\r\n");
        buf.append("<head>\r\n<title show=\"false\" /></head>\r\n");
        buf.append("<header style=\"background-color:transparent\">\r\n");
        buf.append("<poppagetitlebar>");
        buf.append(ThemeManager.localizeText("exmobi_pleaseselect", GaeaMain.getAppContext()));
        buf.append("</poppagetitlebar>");
        buf.append("</header>\r\n");
        buf.append("<body style=\"background-color:transparent;margin:0;padding:0\" >\r\n");
        
        
        buf.append("<option>\r\n");
        buf.append("<item ");
        buf.append(" caption=\"").append(ThemeManager.localizeText("exmobi_msg_takepictures", GaeaMain.getAppContext())).append("\" ");
        buf.append("/>\r\n");
    
        
        buf.append("<item ");
        buf.append(" caption=\"").append(ThemeManager.localizeText("exmobi_msg_selectpicformalbum", GaeaMain.getAppContext()));
        buf.append("\" ");
        buf.append("/>\r\n");
        buf.append("</option>\r\n");
        
        buf.append("</body>\r\n");
        buf.append("</html>");
        
        msg.name = (buf.toString());
        
        AppUtils.layoutPopup(msg.attributes, 2, -1, false, null, getDocument());
        msg.visible = true;
        msg.extra = this;
        msg.type = 1;
        msg.autoScroll = true;
        msg.checked = true;     
        
        
        HtmlPage hpage = getDocument();
        
        // The page token goes into hint only when the page exists.
        if(hpage!=null)
            msg.hint = hpage.pageToken ;
        
        msg.extra = this;
        msg.zIndex = 27;
        EventDispatcher.getInstance().dispatch(0, msg, hpage.getContext());
        
    }
    
    /**
     * Runs the attribute 732 script through the page's script engine, and does nothing when there
     * is no script, page or engine.
     */
    public void runOnSelectScript() {
		if (onSelectScript != null && onSelectScript.length() > 0) {
			HtmlPage p = getDocument();
			if (p != null && p.script != null) {
				p.script.parseScript(String.valueOf(onSelectScript), false);
			}
		}
	}
    
    public String getSavedAlbumName(){
        // Attribute 731 wins; the albumName field is only the fallback.
        AttributeMap attrs = getAttrs();
        return attrs.getString(731, albumName);
    }
}
