/*
 * Keeps two in-memory caches of drawables, one for built-in images looked up by an enum and one
 * for images fetched by URL, and manages three SQLite-backed tables of image-cache, photo-upload
 * and startup-screen records. Each cache pairs a map of reference objects with a reference queue,
 * and a separate lock object guards writes to it; entries whose referents the garbage collector
 * clears are later dropped by draining that queue. Getters return the live cached drawable or
 * build a new entry tagged with the requesting page's UID, which the page-clearing methods later
 * match against. The table methods build SQL strings with quote-escaped values and run them
 * through the stored ClientContext, pairing row deletions with deletion of the files the rows
 * point to. A ClientContext must be supplied through initInstance or the public constructor before
 * any table method runs, since those methods dereference it directly.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.appmgr.DownloadInfo;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.DateTime;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Singleton-style holder; getInstance and initInstance share one static instance, but the public
 * constructor can still create separate instances that do not share its caches.
 */
public class SystemImageCache {
	
	// 单例对象 
	private static SystemImageCache instance = null;

	// 客户端上下文，对应数据库的操作类
	private ClientContext sqlHelper = null;

	// 缓存模式：配置为page时为2，否则为1
	private int cacheMode;
	
	/**
	 * Evaluated when the class is first loaded, so GaeaMain.getAppContext() must already return a
	 * context at that moment or class initialisation fails.
	 */
	static Resources appResources = GaeaMain.getAppContext().getResources();
	
	// 系统图片的Cache
	private HashMap systemImages; 
	/**
	 * A zero-length array used only as a monitor; cacheSystemImage, the system-image clearing
	 * path, removeClearedSystemImages and clearAllCaches synchronize on it before changing
	 * systemImages.
	 */
	private byte[] systemCacheLock = new byte[0];
	/**
	 * SystemImageRef objects are registered with this queue, so once their referent is collected
	 * they show up here and removeClearedSystemImages can evict the matching map entry.
	 */
	private ReferenceQueue systemImageQueue; 
	
	// 定制图片的Cache
	private HashMap customImages; 
	/**
	 * Same pattern as the system-image lock and queue, but guarding customImages and receiving
	 * SoftKeyedReference objects that removeClearedCustomImages drains.
	 */
	private byte[] customCacheLock = new byte[0];
	private ReferenceQueue customImageQueue;
	
	/*
	 * 根据静态常量ID，得到并返回对应的系统图片资源ID，找不到时返回-1
	 */
	private int getSystemImageResId(SystemImage imageID) {

		// Stays -1 when the enum value matches no case, which getSystemImage treats as "no such
		// image" and answers with null; the null context is passed to each lookup unchanged.
		int resourceID = -1;
		Context context = null;

				// Each case passes a drawable name written as a string to AppUtils.getResourceId,
				// so a renamed drawable is not caught at compile time and only shows up as a wrong
				// ID at run time.
				switch (imageID) {
				case SYSTEM_IMAGE_RADIO_NORMAL:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_radio_overlay");
					break;
				case SYSTEM_IMAGE_RADIO_NORMAL_DIS:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_radio_overlay_disabled");
					break;
				case SYSTEM_IMAGE_RADIO_SELECTED:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_radio_overlay_selected");
					break;
				case SYSTEM_IMAGE_RADIO_SELECTED_DIS:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_radio_overlay_selected_disabled");
					break;
				case SYSTEM_IMAGE_CHECKBOX_NORMAL:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_checkbox_overlay");
					break;
				case SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_checkbox_overlay_disabled");
					break;
				case SYSTEM_IMAGE_CHECKBOX_SELECTED:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_checkbox_overlay_selected");
					break;
				case SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_checkbox_overlay_selected_disabled");
					break;
				case SYSTEM_IMAGE_TREE_DEPLOY:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_tree_deploy");
					break;
				case SYSTEM_IMAGE_TREE_UNDEPLOY:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_tree_undeploy");
					break;
				case SYSTEM_IMAGE_ERROR:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_errorimage");
					break;
				case SYSTEM_IMAGE_WAIT:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_waitimage");
					break;
				case SYSTEM_IMAGE_OPTION_SELECTED:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_popmenu_selected");
					break;
				case SYSTEM_IMAGE_FILESET_HEAD:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_head_fileset");
					break;
				case SYSTEM_IMAGE_FILESET_EXPAND:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_fileset_expanded");
					break;
				case SYSTEM_IMAGE_FILESET_COLLAPSE:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_fileset_shrink");
					break;
				case SYSTEM_IMAGE_FILESET_ICON:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_fileset_icon");
					break;
				case SYSTEM_IMAGE_MENU_ARROW_RIGHT:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_menu_arrow_right");
					break;
				case SYSTEM_IMAGE_PREVIEW_PREV:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_prev_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_PREV_S:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_prev_s_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_PREV_D:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_prev_d_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_NEXT:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_next_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_NEXT_S:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_next_s_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_NEXT_D:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_next_d_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_UP:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_up_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_UP_S:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_up_s_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_UP_D:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_up_d_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_DOWNSIZING:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_downsizing_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_DOWNSIZING_S:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_downsizing_s_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_DOWNSIZING_D:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_downsizing_d_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_FULL:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_full_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_FULL_S:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_full_s_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_FULL_D:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_full_d_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_NORMAL:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_normal_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_NORMAL_S:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_normal_s_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_NORMAL_D:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_normal_d_preview");
					break;
				case SYSTEM_IMAGE_PREVIEW_MENUBARBG:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_menubarbg_preview");
					break;
				case SYSTEM_ICON_DECODE:
					resourceID = AppUtils
							.getResourceId(context, "R.drawable.exmobi_decode_icon");
					break;
				// This case and the next resolve the same drawable name, so both enum values yield
				// the same resource ID and therefore the same cache slot in getSystemImage.
				case SYSTEM_ICON_HSWSCANDECODE:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_printer");
					break;
				case SYSTEM_ICON_PRINTER:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_printer");
					break;
				case SYSTEM_ICON_DATE:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_date_icon");
					break;
				case SYSTEM_MSGBOX_INFO:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_alert_info");
					break;
				case SYSTEM_MSGBOX_ALARM:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_alert_alarm");
					break;
				case SYSTEM_MSGBOX_ASK:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_alert_aks");
					break;
				case SYSTEM_MSGBOX_ERROR:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_alert_error");
					break;
				case SYSTEM_ICON_TIME:
					resourceID = AppUtils
							.getResourceId(context, "R.drawable.exmobi_time_icon");
					break;
				case SYSTEM_SELECT_ICON:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_select_icon");
					break;
				case SYSTEM_CAMERA_ICON:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_camera_icon");
					break;
				case SYSTEM_RECORD_ICON:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_mic_icon");
					break;
				case SYSTEM_RECORD_MIDDLE_ICON:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_record_middle");
					break;
				case SYSTEM_FILE_ICON:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_dir");
					break;
				case SYSTEM_FILE_DOC:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_doc");
					break;
				case SYSTEM_FILE_PDF:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_pdf");
					break;
				case SYSTEM_FILE_ZIP:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_zip");
					break;
				case SYSTEM_FILE_REGULAR:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_txt");
					break;
				case SYSTEM_FILE_PLAY:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_video");
					break;
				case SYSTEM_FILE_PIC:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_pic");
					break;
				case SYSTEM_FILE_EXCEL:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_excel");
					break;
				case SYSTEM_FILE_MUSIC:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_audio");
					break;
				case SYSTEM_FILE_PPT:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_ppt");
					break;
				case SYSTEM_FILE_UNKOWN:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_unkown");
					break;
				case SYSTEM_HANDSIGN_DELETE:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_handsign_delete");
					break;
				case SYSTEM_COMMON_OVERLAY:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_overlay");
					break;
				case SYSTEM_COMMON_OVERLAY_CLICK:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_common_overlay_click");
					break;
				case SYSTEM_IMAGE_FILEBROWER_UP_ICON:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_filebrowser_up");
					break;
				case SYSTEM_HANDSIGN_OK:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_handsign_ok");
					break;
				case SYSTEM_POPMENU_ICON:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_popmenu_icon");
					break;
				case SYSTEM_TITLEBAR_BACK_CLICK:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_titlebar_back_click");
					break;
				case SYSTEM_TITLEBAR_BACK:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_titlebar_back");
					break;
				case SYSTEM_TITLEBAR_OK:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_titlebar_ok");
					break;
				case SYSTEM_TITLEBAR_OK_CLICK:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_titlebar_ok_click");
					break;
				case SYSTEM_TITLEBAR_OVERLAY:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_titlebar_overlay");
					break;
				case SYSTEM_IMAGE_ATTACHBROWSER_FIRST:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_attachbrowser_start");
					break;
				case SYSTEM_IMAGE_ATTACHBROWSER_LAST:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_attachbrowser_end");
					break;
				case SYSTEM_IMAGE_ATTACHBROWSER_PREV:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_attachbrowser_prev");
					break;
				case SYSTEM_IMAGE_ATTACHBROWSER_NEXT:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_attachbrowser_next");
					break;
				case SYSTEM_IMAGE_ATTACHBROWSER_TOPIC:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_attachbrowser_pic");
					break;
				case SYSTEM_IMAGE_ATTACHBROWSER_TOTEXT:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_attachbrowser_file");
					break;
				case SYSTEM_IMAGE_ATTACHBROWSER_CLOSE:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_attachbrowser_close");
					break;
				case SYSTEM_IMAGE_ATTACHBROWSER_CLOSE_BACKGROUND:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_attachbrowser_close_bg");
					break;
				case SYSTEM_IMAGE_ATTACHBROWSER_BACKGROUND:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_attachbrowser_bg");
					break;
				case SYSTEM_IMAGE_CANERA_DELETE:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_camera_delete");
					break;
				case SYSTEM_IMAGE_CANERA_PHOTO_NOPICTURE:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_photo_big_nopicture");
					break;
				case SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_smallbubbles_overlay");
					break;
				case SYSTEM_IMAGE_SIGNATURE_EDIT:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_edit");
					break;
				case SYSTEM_IMAGE_SIGNATURE_EDIT_SELECTED:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_edit_click");
					break;
				case SYSTEM_IMAGE_SIGNATURE_PENSIZE:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_pensize");
					break;
				case SYSTEM_IMAGE_SIGNATURE_PENSIZE_SELECTED:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_pensize_click");
					break;
				case SYSTEM_IMAGE_SIGNATURE_PENCOLOR:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_color");
					break;
				case SYSTEM_IMAGE_SIGNATURE_PENCOLOR_SELECTED:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_color_click");
					break;
				case SYSTEM_IMAGE_SIGNATURE_DELETE:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_delete");
					break;
				case SYSTEM_IMAGE_SIGNATURE_DELETE_SELECTED:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_delete_click");
					break;
				case SYSTEM_IMAGE_SIGNATURE_SUBMIT:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_submit");
					break;
				case SYSTEM_IMAGE_SIGNATURE_SUBMIT_SELECTED:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_submit_click");
					break;
				case SYSTEM_IMAGE_SIGNATURE_CANCEL:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_cancel");
					break;
				case SYSTEM_IMAGE_SIGNATURE_CANCEL_SELECTED:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_signature_cancel_click");
					break;
				case SYSTEM_IMAGE_HANDSIGN_SELECTED_PENCOLOR:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_toolsbar_color_current");
					break;
				case SYSTEM_IMAGE_PREVIEW_PRELOAD:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_preview_preload");
					break;
				case SYSTEM_IMAGE_TABBAR_ARROW_LEFT:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_tabbar_arrow_left");
					break;
				case SYSTEM_IMAGE_TABBAR_ARROW_RIGHT:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_tabbar_arrow_right");
					break;
				case SYSTEM_IMAGE_SLIDER_EXTURE:
					resourceID = AppUtils.getResourceId(context,
							"R.drawable.exmobi_slider_texture");
					break;
				case SYSTEM_IMAGE_SLIDER_SIMPLE:
					resourceID = AppUtils.getResourceId(context,"R.drawable.exmobi_slider_simple");
					break;
				case SYSTEM_IMAGE_SLIDER_OVERLAY:
					resourceID = AppUtils.getResourceId(context,"R.drawable.exmobi_slider_overlay");
					break;
				case SYSTEM_IMAGE_SLIDER_EXTURE_SELECTED:
					resourceID = AppUtils.getResourceId(context,"R.drawable.exmobi_slider_texture_selected");
					break;
				case SYSTEM_IMAGE_SLIDER_SIMPLE_SELECTED:
					resourceID = AppUtils.getResourceId(context,"R.drawable.exmobi_slider_simple_selected");
					break;
				case SYSTEM_IMAGE_SLIDER_POPBG:
					resourceID = AppUtils.getResourceId(context,"R.drawable.exmobi_sliderbubble");
					break;
				case SYSTEM_IMAGE_SIGNATURE_PENSIZE_USE:
					resourceID = AppUtils.getResourceId(context,"R.drawable.exmobi_signature_pensizeuse");
					break;
				case SYSTEM_IMAGE_SIGNATURE_PENSIZE_WRITE:
					resourceID = AppUtils.getResourceId(context,"R.drawable.exmobi_pensize_write");
					break;
				// Enum values without a case fall through here and keep the -1 result.
				default:
					break;
				}
		// The ID returned here is also the key getSystemImage uses to look up systemImages.
		return resourceID;
	}

	
	/**
	 * 将系统图片对象加入到缓存(引用对象关联到systemImageQueue)
	 */
	private void cacheSystemImage(SystemImage2 image) { 
	    
		// Holding systemCacheLock keeps this put from interleaving with removeClearedSystemImages
		// or the page-clearing removals that take the same lock.
		synchronized(systemCacheLock) {
        // 加入到引用对象REF，一旦该引用对象被回收，引用队列systemImageQueue就会收到通知
                SystemImageRef ref = new SystemImageRef(image, systemImageQueue);
                // HashMap.put replaces any existing entry with the same key, so a rebuilt image
                // for a key whose old referent was cleared simply overwrites the stale reference.
                systemImages.put(ref.key, ref);
        }
	}
	
	/**
	 * 将定制图片对象加入到缓存(引用对象关联到customImageQueue)
	 */
	private void cacheCustomImage(DrawableEntry image) {
	    
		// Mirrors cacheSystemImage for URL-keyed images, using customCacheLock and
		// customImageQueue instead.
		synchronized(customCacheLock) {
        // 加入到引用对象SKR，一旦该引用对象被回收，引用队列customImageQueue就会收到通知
			SoftKeyedReference ref = new SoftKeyedReference(image, customImageQueue);
			// The key comes from the SoftKeyedReference; getCustomImage2 looks entries up by the
			// URL string, so that key must equal the URL for cache hits to occur.
			customImages.put(ref.key, ref);
		}
	}

	/**
 	 * 根据htmlpageUID清除当前页面的用到的定制图片对象缓存
 	 */
	private void clearCustomImageByPageUID2(long htmlpageUID) { 
		// Walks every custom entry and drops those whose live DrawableEntry reports a
		// getTimestamp() equal to the given page UID; entries whose referent is already gone are
		// skipped here and left for the queue drain at the end.
		DrawableEntry selectImage;
		SoftKeyedReference selectSKR;
		Set keySet;
		Iterator keySetIter;
		String   selectKey;

		// 清理备忘录
		if (customImages != null && !customImages.isEmpty()) {
    		keySet = customImages.keySet();
    		keySetIter = keySet.iterator();
    		
    		// 遍历整个hashMap
    		while (keySetIter.hasNext()) {
    			selectKey = (String)keySetIter.next();
    			
    			// 取得SKR对象和实际的DrawableEntry对象
    			selectSKR = (SoftKeyedReference)customImages.get(selectKey);
    			if (selectSKR != null) {
    				selectImage = (DrawableEntry)selectSKR.get();
    			
    				// 判断htmlpagerUID，是否是要删除的DrawableEntry
    				if (selectImage != null) {
        				// The page UID passed to the DrawableEntry constructor in getCustomImage2
        				// is what is compared here through getTimestamp().
        				if (htmlpageUID == selectImage.getTimestamp()) {
            				// 把该DrawableEntry对象从customImages中删除
                			synchronized(customCacheLock) {
                				// Removing through the iterator is what keeps the ongoing key walk
                				// from failing with a concurrent modification error; a direct map
                				// removal alone would break the next call to next().
                				keySetIter.remove();
                				customImages.remove(selectKey); 
                 				Log.i("ImageManager ", "clearCustomImageByPageUID():Clear custom image htmlpageUID = " + htmlpageUID);
                			}
            			}
    				}
        		}
    		}
    
    		// 清理ReferenceQueue
    		removeClearedCustomImages();
		}
	}

	/**
	 * 根据htmlpageUID清除当前页面的用到的系统图片对象缓存
	 */
	private void clearSystemImageByPageUID2(long htmlpageUID) { 
		// Same walk as the custom-image version, but it keys on Integer resource IDs and compares
		// the page UID through getPageUid() on each live SystemImage2.
		SystemImage2 selectImage;
		SystemImageRef selectSIR;
		Set keySet;
		Iterator keySetIter;
		Integer selectKey;

		// 清理备忘录
		if (systemImages != null && !systemImages.isEmpty()) {
    		keySet = systemImages.keySet();
    		keySetIter = keySet.iterator();
    		
    		// 遍历整个hashMap
    		while (keySetIter.hasNext()) {
        		selectKey = (Integer)keySetIter.next();
        		
        		// 取得SIR对象和实际的SystemImage2对象
        		selectSIR = (SystemImageRef)systemImages.get(selectKey);
        		if (selectSIR != null) {
            		selectImage = (SystemImage2)selectSIR.get();
            		
            		// 判断htmlpagerUID，是否是要删除的SystemImage2
            		if (selectImage != null) {
        	    		// An entry keeps the page UID of the call that created it; a later page
        	    		// that reused the cached image does not retag it, so clearing the later
        	    		// page leaves the entry in place.
        	    		if (htmlpageUID == selectImage.getPageUid()) {
        	       			synchronized(systemCacheLock) {
        	    				keySetIter.remove();
            					systemImages.remove(selectKey);
            		    		Log.i("ImageManager ", "clearSystemImageByPageUID():Clear system image htmlpageUID = " + htmlpageUID);
        					}
        	    		}
            		}
        		}
    		}
    
    		// 清理ReferenceQueue
			removeClearedSystemImages();
    	}
	}
	
	/**
	 * Drains every reference the collector has enqueued so far and removes the map entries for
	 * them; poll does not block, so the loop ends as soon as the queue is empty.
	 */
	private void removeClearedSystemImages() {
		synchronized(systemCacheLock) {
			SystemImageRef systemRef;
    		while ((systemRef = (SystemImageRef)systemImageQueue.poll()) != null) {
    			// systemImages is keyed by boxed Integer values, so the reference's key is boxed
    			// here to match the keys the getters use.
    			systemImages.remove(Integer.valueOf(systemRef.key));
    		}
		}
	}

	/**
	 * Counterpart of removeClearedSystemImages for URL-keyed entries; since poll never blocks,
	 * calling it on an empty queue does nothing.
	 */
	private void removeClearedCustomImages() {
    	synchronized(customCacheLock) {
    		SoftKeyedReference ref;
			while ((ref = (SoftKeyedReference)customImageQueue.poll()) != null) {
    			customImages.remove(ref.key);
      		}
	    }
	}
	
	/**
 	 * 私有构造函数(单例)
 	 */
	private SystemImageCache() {

		// 初始化缓存表和引用队列
		systemImages = new HashMap(); 
		// Both maps and both queues are created together here; every cache method assumes these
		// four fields are non-null, which only this constructor ensures.
		systemImageQueue = new ReferenceQueue(); 
		customImages = new HashMap(); 
		customImageQueue = new ReferenceQueue();
	}

	/**
	 * 带数据库操作类的构造函数
	 */
	public SystemImageCache(ClientContext _sqlHelper) {
		// Runs the private constructor first so the maps and queues exist before the ClientContext
		// and cache mode are set.
		this();

		// 记录数据库的操作类
		if(_sqlHelper != null){
			sqlHelper = _sqlHelper;
		}

		// imageCacheMode must be non-null because equalsIgnoreCase is called on it; a value of
		// "page" in any letter case gives 2 and anything else gives 1.
		if (GlobalConfig.getSetting().imageCacheMode.equalsIgnoreCase("page")) {
			cacheMode = 2;
		} else {
			cacheMode = 1;
		}
	}

	// 得到单例对象
		public static SystemImageCache getInstance() {

		// An instance created here comes from the private constructor, so it has no ClientContext
		// and its cacheMode stays at the int default of 0 until something else sets them.
		if(instance == null){
    		instance = new SystemImageCache();				
		}
		
		return instance;		
	}

	// 得到单例对象，并记录数据库操作类
	public static SystemImageCache initInstance(ClientContext _sqlHelper) {

		// A first call creates the instance through the public constructor; later calls keep the
		// existing instance and never replace a ClientContext that is already set.
		if (instance == null) {
			instance = new SystemImageCache(_sqlHelper);
		}

		// 单例已存在但还没有数据库操作类时补充设置
		if (instance != null && instance.sqlHelper == null) {
			// Fills in the ClientContext for an instance that was first created by getInstance,
			// which left sqlHelper null.
			instance.sqlHelper = _sqlHelper;
		}

		return instance;
	}

	// 清除指定页面用到的定制图片和系统图片的备忘录
	public void clearImagesByPageUID(long htmlpageUID) { 
		
		// Custom images are cleared before system images; each step drains its own reference queue
		// afterwards, so the two caches do not depend on each other.
		clearCustomImageByPageUID2(htmlpageUID);
		clearSystemImageByPageUID2(htmlpageUID);
	}

	// 清除所有图片备忘录
	public void clearAllCaches() {
		
		// Draining the queues first removes references that are already cleared; the maps are then
		// emptied under their own locks, leaving both caches empty.
		removeClearedSystemImages();
		removeClearedCustomImages();

		// 清除系统图片的Map
		synchronized(systemCacheLock) {
			systemImages.clear(); 
		}

		// 清除定制图片的Map
		synchronized(customCacheLock) {
			customImages.clear();
		}
	}

	// 得到系统图片
	public Drawable getSystemImage(SystemImage nImage, long htmlpageUID){ 

		// Result is null when the enum has no resource; otherwise it is the drawable of either the
		// cached SystemImage2 or a new one created for this page UID.
		Drawable result = null;
		SystemImage2 systemImage = null;
		SystemImageRef sir = null;
		int nImageID = getSystemImageResId(nImage);

		// 没有指定的图片，返回null
		if(nImageID == -1) {
			// Logs a warning and leaves result null, so callers must handle a null drawable for
			// unmapped enum values.
			Log.w("ImageManager ", "getSystemImage():Can not find system image,imageID = " + nImage);
		} 
		else {
    		// 先从hashMap中得到image对象
			if (systemImages.containsKey(nImageID)) {
				// The int ID is boxed for the lookup; a reference that is present but already
				// cleared yields null from get(), which sends control to the rebuild below just
				// like a missing key.
				sir = (SystemImageRef)systemImages.get(nImageID);
				systemImage = (SystemImage2)sir.get();
			}
			
			// 一旦image在hashMap中不存在或者已经被回收(v=null)，这就重新获取Drawable对象并加入到Map
			if (systemImage == null) {
				// The new entry is tagged with the current page UID; clearImagesByPageUID with
				// that UID will later remove it.
				systemImage = new SystemImage2(nImageID, htmlpageUID);
				
				// 把图片加入到缓存
				cacheSystemImage(systemImage);
				Log.i("ImageManager ", "getSystemImage():Retrieve image: resourceID = " + nImageID + ", htmlpageUID = " + htmlpageUID);
			}
	
			// The drawable comes from the SystemImage2 held in a local variable, so it is still
			// reachable while this call runs even if it was just created.
			result = systemImage.getDrawable();
		}

		return result;
	}
	
	// 得到定制图片
	public Drawable getCustomImage2(String strImageURL, long nHtmlpageUID) {
		
		// Returns null for a null or empty URL; otherwise it returns the cached or freshly built
		// DrawableEntry's drawable, keyed by the exact URL string.
		Drawable result = null;
		DrawableEntry imageDrawable = null;
		SoftKeyedReference skr = null;

		// 如果连URL都没有，返回空的对象
		if(strImageURL == null || strImageURL.length() == 0) {
			// Returns before touching the map, so no entry is ever created under an empty key.
			return result;
		}
		
		// 先从hashMap中得到image对象
			if (customImages.containsKey(strImageURL)) {
			// Same reuse rule as getSystemImage: a key whose soft reference has been cleared
			// counts as a miss and is rebuilt below.
			skr = (SoftKeyedReference)customImages.get(strImageURL);
     		imageDrawable = (DrawableEntry)skr.get();
				}
		
		// 一旦image在hashMap中不存在或者已经被回收(v=null)，这就重新获取Drawable对象并加入到Map
		if (imageDrawable == null) {

			// The page UID given here is what clearCustomImageByPageUID2 later reads back through
			// getTimestamp().
			imageDrawable = new DrawableEntry(strImageURL, nHtmlpageUID);
				
			// 把图片加入到缓存
			cacheCustomImage(imageDrawable);
			Log.i("ImageManager ", "getCustomImage():Retrieve image: imageURL = " + strImageURL + ", htmlpageUID = " + nHtmlpageUID);
		}
		
		// As with system images, the entry tag keeps the page UID of the first requester, not of
		// later callers that hit the cache.
		result = imageDrawable.getDrawable();;
		return result;
	}
	
	//初始化图片相关表
	public void initImageTables(Context context) {

		// 创建表ImgInfoCacheTab（存储二级页面图片缓存信息）
		if (!sqlHelper.tableExists("ImgInfoCacheTab")) {
			// The create script is read from sys/createimagetable.sql only when ImgInfoCacheTab is
			// missing; a failed execSQL is logged but the StartUpTab and PhotoUploadInfoTab steps
			// below still run.
			String strSql = null;
			strSql = FileUtil.readText(AppUtils.joinPath("sys",
					"createimagetable.sql"), context);
			if (!sqlHelper.execSQL(strSql)) {
				Log.e("ImageManager ", "createTable():Can NOT create image table! ");
			}
			strSql = null;
		}
		//创建StartUpTab
		initStartUpTable();
		
		//创建PhotoUploadInfoTab
		createPhotoUploadTable();
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so a value can sit inside a single-quoted SQL literal; for
		// example O'Neil becomes O''Neil, and null stays null, which StringBuffer.append then
		// writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	//保存照片上传信息
	public void savePhotoUploadInfo(PhotoUploadInfo info){
		
		// Reads every photo-upload row to check for duplicates, so the cost grows with the table
		// size.
		ArrayList uploadInfos = queryPhotoUploadInfos();
		
		for(int i = 0;i<uploadInfos.size();i++){
			PhotoUploadInfo tabInfo =  (PhotoUploadInfo) uploadInfos.get(i);
			// A file name that matches an existing row, ignoring letter case, is skipped without
			// any change; each stored row's file name must be non-null because equalsIgnoreCase is
			// called on it.
			if(tabInfo.fileName.equalsIgnoreCase(info.fileName)){
				return;
			}
		}
		
		// The stored time uses the compact yyyyMMddHHmmss pattern, the same form
		// cleanPhotoUploadByThreshold and updatePhotoUploadInfo use for this column.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		info.updateTime = df.format(Calendar.getInstance().getTime());
		
		//构造sql语句
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("insert into ");
		sbSql.append("PhotoUploadInfoTab(foldername,filename,description,updatetime)");
		sbSql.append(" values(");
		// Each text value goes through escapeSql before being quoted; only the locally formatted
		// update time is appended without escaping, since it holds digits only.
		sbSql.append('\'').append(escapeSql(info.folderName)).append('\'');
		sbSql.append(",").append('\'').append(escapeSql(info.fileName)).append('\'');
		sbSql.append(",").append('\'').append(escapeSql(info.description)).append('\'');
		sbSql.append(",").append('\'').append(info.updateTime).append('\'');
		sbSql.append(");");
		String strSql = sbSql.toString();
		
		// The execSQL result is not checked, so a failed insert leaves no trace to the caller.
		sqlHelper.execSQL(strSql);
	}
	
	//保存开机画面信息
	public void saveStartUpInfo(StartUpInfo info){
		
		// Uses the same check-then-insert pattern as savePhotoUploadInfo, but compares the id
		// column, ignoring letter case.
		ArrayList startUpInfos = queryStartUpInfos();
		
		for(int i = 0;i<startUpInfos.size();i++){
			StartUpInfo tabInfo =  (StartUpInfo) startUpInfos.get(i);
			if(tabInfo.id.equalsIgnoreCase(info.id)){
				return;
			}
		}
		
		// The update time comes from DateTime's own time string rather than a SimpleDateFormat
		// pattern, so its layout is whatever that method produces.
		info.updateTime = DateTime.getInstance().getTimeString();
		
		//构造sql语句
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("insert into ");
		sbSql.append("StartUpTab(id,url,starttime,endtime,updatetime,path)");
		sbSql.append(" values(");
		sbSql.append('\'').append(escapeSql(info.id)).append('\'');
		sbSql.append(",").append('\'').append(escapeSql(info.url)).append('\'');
		sbSql.append(",").append('\'').append(escapeSql(info.startTime)).append('\'');
		sbSql.append(",").append('\'').append(escapeSql(info.endTime)).append('\'');
		sbSql.append(",").append('\'').append(info.updateTime).append('\'');
		sbSql.append(",").append('\'').append(escapeSql(info.path)).append('\'');
		sbSql.append(");");
		String strSql = sbSql.toString();
		
		// Only the listed columns are written; msg is left unset by this insert.
		sqlHelper.execSQL(strSql);
	}
	
	/**
	 * Builds a delete for every PhotoUploadInfoTab row whose filename equals the escaped argument
	 * exactly.
	 */
	private String buildDeletePhotoUploadSql(String filename){
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("delete from ");
		sbSql.append("PhotoUploadInfoTab where ");
		sbSql.append("filename = ").append('\'').append(escapeSql(filename)).append('\'').append(" ");
		sbSql.append(';');
		String sql = sbSql.toString();
		return sql;
	}
	
	//删除上传的照片信息
	public void deletePhotoUploadInfo(String fileName){
		
		// Removes only the table row; the photo file on disk is not touched here.
		String sql = buildDeletePhotoUploadSql(fileName);
	
		sqlHelper.execSQL(sql);
	}
	
	//保存图片缓存信息
	public boolean saveImgInfoCache(String strUrl, String strFileName) {
		// Stays false for a blank URL or file name, and otherwise carries the execSQL result.
		boolean bSucceed = false;
		
		if ((strUrl == null) || (strUrl.trim().length() == 0)
				|| (strFileName == null) || (strFileName.trim().length() == 0)) {
			return bSucceed;
		}

		// Trims the table to at most 200 rows before inserting, so it holds at most 201 rows
		// afterwards; with 205 rows, the first 5 in query order are removed together with their
		// files, then one is added.
		deleteImgCacheByCount(200);
		long currentTime = System.currentTimeMillis();
		// The yyyy-MM-dd HH:mm:ss layout sorts as text in time order, which the string comparison
		// on updatetime in cleanImgCacheByThreshold depends on.
		String currentTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
		.format(new Date(currentTime));

		//构造sql语句
		StringBuffer sbSql = new StringBuffer(100);
		sbSql.append("insert into ");
		sbSql.append("ImgInfoCacheTab(url,cachefilename,updatetime)");
		sbSql.append(" values(");
		sbSql.append('\'').append(escapeSql(strUrl)).append('\'');
		sbSql.append(",").append('\'').append(escapeSql(strFileName)).append('\'');
		sbSql.append(",").append('\'').append(currentTimeStr).append('\'');
		sbSql.append(");");
		String strSql = sbSql.toString();
		
		// An earlier row for the same URL is not replaced, so repeated saves can leave several
		// rows that point at different files.
		bSucceed = sqlHelper.execSQL(strSql);
		return bSucceed;
	}
	
	//按时间阈值清理图片缓存
	public void cleanImgCacheByThreshold(String apiver) {
		// Called with the saveCacheDays setting from checkCacheFiles; a null value or the
		// localized never string turns cleanup off.
		Resources res = GaeaMain.getAppContext().getResources();

		// Unlike cleanPhotoUploadByThreshold, the resource lookup here passes a null context to
		// AppUtils.getResourceId.
		if (apiver == null || (apiver.equalsIgnoreCase(res.getString(AppUtils
				.getResourceId(null, "R.string.exmobi_cache_threshold_day_never"))))) { //清除缓存阈值为never时
			return;
		}
		// The localized day-unit text is stripped from the setting before parsing, so a value
		// written as a number followed by that unit leaves just the number for AppUtils.parseInt.
		String dayUnitRes = res.getString(AppUtils
				.getResourceId(null, "R.string.exmobi_cache_threshold_unit"));
		int day = AppUtils.parseInt(apiver.replace(dayUnitRes,
				""), 3);

		// Zero or a negative day count empties the whole image cache by trimming the record count
		// to 0, which also deletes each recorded file.
		if (day <= 0) { //阈值不大于0时清除全部缓存
			deleteImgCacheByCount(0);
		} else {
			// 删除更新时间早于阈值的缓存
			long currentTime = new DateTime().getCurrentTime();
			// DateTime.getCurrentTime() is treated as seconds here, since the cutoff is multiplied
			// by 1000 for Date; for 7 days the offset is 7 × 86400 = 604800 seconds, and the int
			// product stays in range for day counts up to 24855.
			long time = currentTime - day * 24 * 60 * 60;
			String strDataTime = "select * from ImgInfoCacheTab where updatetime < '"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000)) + "'; ";
			// Row 0 of every query result is skipped, as in each reader in this class, so data
			// rows start at index 1.
			ArrayList outList = this.sqlHelper.query(strDataTime);
			ArrayList arraylist = new ArrayList();
			// Column 1 becomes info.name, which is what the delete below matches against the url
			// column; column 2 is the cached file path, and rows too short to have it are skipped.
			for (int i = 1; outList != null && i < outList.size(); i++) {
				String[] temp = (String[]) outList.get(i);
				String cacheFileName = getColumn(temp, 2);
				if (cacheFileName != null) {
					DownloadInfo info = new DownloadInfo();
					info.path = cacheFileName;
					info.name = getColumn(temp, 1);
					info.url = getColumn(temp, 3);
					arraylist.add(info);
				}
			}

			// Each file is deleted only after its row's delete succeeds, so a failed SQL delete
			// keeps both the record and the file.
			for (int i = arraylist.size() - 1; i >= 0; i--) {
				DownloadInfo info = (DownloadInfo) arraylist.get(i);
				String str = "delete from ImgInfoCacheTab where url = '"
						+ escapeSql(info.name) + "' ;";
				// Rows are handled from the end of the list backwards; deletion is by URL, so it
				// also removes any other rows that share that URL.
				if (this.sqlHelper.execSQL(str)) {
					File file = new File(info.path);
					if (file.exists()) {
						if (!file.delete()) {
							Log.e("ImageManager ",
									"deleteDataByTime():Can NOT delete file = "
											+ info.path);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 从列表头部起删除图片缓存记录及其文件，直到记录数不超过i
	 */
	private void deleteImgCacheByCount(int i) {
		// Evicts from the head of the list returned by queryImgInfoCache, so which rows go first
		// depends on the order the query returns.
		ArrayList arraylist = queryImgInfoCache();
		if (arraylist.size() > i) {
			while (arraylist.size() > i) {
				// Always takes index 0, because the element is removed at the end of each pass and
				// the next candidate moves to the front.
				DownloadInfo info = (DownloadInfo) arraylist.get(0);
				//删除数据库
				String str = "delete from ImgInfoCacheTab where url = '"
						+ escapeSql(info.name) + "' ;";

				// The file is removed only if the row delete succeeded, and a failed file delete
				// is only logged.
				if (this.sqlHelper.execSQL(str)) {
					File file = new File(info.path);
					//删除文件夹中的对应图片
					if (file.exists()) {
						if (!file.delete()) {
							Log.e("ImageManager ",
									"deleteDataByCount():Can NOT delete file = "
											+ info.path);
						}
					}
				}
				// The list entry is removed even when the SQL delete fails, so the loop ends after
				// exactly size minus i passes; for 203 rows and i = 200 that is 3.
				arraylist.remove(0);
			}

		}
	}
	
	/**
	 * 清除上传照片缓存
	 */
	private void clearPhotoUploadCache(){
		
		// Used only when the photo threshold is zero or less; it deletes every recorded photo
		// file, removes the whole upload folder, recreates it empty and then empties the table.
		ArrayList pstl = queryPhotoUploadInfos();
		String rootPath = "data/photoupload";
		rootPath = AppUtils.toRealPath(rootPath);
	
		//删除数据库所涉及的文件
		for (int i = 0; i < pstl.size(); i++) {
			//文件路径 = 根目录 + folder/file
			PhotoUploadInfo photoInfo = (PhotoUploadInfo)pstl.get(i);
			StringBuffer sbFileName = new StringBuffer();
			sbFileName.append(rootPath).append('/');
			if (photoInfo.folderName != null && photoInfo.folderName.length() > 0) {
				sbFileName.append(photoInfo.folderName).append('/');
			}
			sbFileName.append(photoInfo.fileName);
			String filePath = sbFileName.toString();
			// Paths are rebuilt as root/folder/file, or root/file when the folder name is null or
			// empty, the same rule cleanPhotoUploadByThreshold uses.
			FileUtil.deleteFile(new File(filePath));
		}

		//删除文件夹
		File f = new File(rootPath);
		// Deleting the whole root folder afterwards also removes files that had no table row.
		FileUtil.deleteFile(f);
		//重新建立该文件夹
		f.mkdirs();
	
		//清空表
		String sql = "delete from PhotoUploadInfoTab";
		// The table is emptied after the files, so if the process stops in between, the rows can
		// refer to files that no longer exist.
		sqlHelper.execSQL(sql);
	}
	
	/**
	 * 查询所有的图片缓存信息
	 * @return ArrayList<DownloadInfo>
	 */
	private ArrayList queryImgInfoCache(){
		
		// Returns an empty list, not null, when the query yields nothing, so callers can loop over
		// the result without a null check.
		ArrayList al = new ArrayList();
		String sql = new String("select * from ImgInfoCacheTab;");
		
		ArrayList listdata = sqlHelper.query(sql);
		

		if (listdata == null) {
			return al;
		}
		// Rows that are null or lack column 2 are dropped, so every returned entry has a non-null
		// path.
		for (int i = 1; i < listdata.size(); i++) {
			String temp[] = (String[]) listdata.get(i);

			if (temp != null) {
				String cacheFileName = getColumn(temp, 2);
				// Column 1 goes to name and column 3 to url, matching how cleanImgCacheByThreshold
				// reads the same table.
				if (cacheFileName != null) {
					DownloadInfo o = new DownloadInfo();
					o.path = cacheFileName;
					o.name = getColumn(temp, 1);
					o.url = getColumn(temp, 3);
					al.add(o);
				}
			}
		}
		return al;
	}
	
	/**
	 * 提取数据中每一行的每一列数据
	 * 
	 * @param result 整行数据
	 * @param colIdx 列的位置
	 * @return 返回指定位置的数据
	 */
	public String getColumn(String[] result, int colIdx) {
		// Gives null for a null row, a negative index or an index past the end, so short or
		// missing rows turn into null fields rather than exceptions.
		if (result != null && colIdx >= 0 && colIdx < result.length) {
			return result[colIdx];
		}
		return null;
	}
	
	/**
	 * 查询上传照片描述信息
	 * @return ArrayList<PhotoUploadInfo>
	 */
	public ArrayList queryPhotoUploadInfos(){
		
		// Returns an empty list when the query yields null; the table's column positions come from
		// the PhotoUploadTab constants.
		ArrayList alPhotoUploadInfo = new ArrayList();
		String sql = new String("select * from PhotoUploadInfoTab");
		
		ArrayList listdata = sqlHelper.query(sql);

		if (listdata == null) {
			return alPhotoUploadInfo;
		}
		for (int i = 1; i < listdata.size(); i++) {
			String temp[] = (String[]) listdata.get(i);

			// This loop has no null-row check, but getColumn returns null for a null row, so such
			// a row becomes an entry whose fields are all null.
			PhotoUploadInfo photoUploadInfo = new PhotoUploadInfo();
			
			photoUploadInfo.fileName = getColumn(temp, PhotoUploadTab.FILE_NAME);
			photoUploadInfo.folderName = getColumn(temp, PhotoUploadTab.FOLDER_NAME);
			photoUploadInfo.description = getColumn(temp, PhotoUploadTab.DESCRIPTION);
			photoUploadInfo.updateTime = getColumn(temp, PhotoUploadTab.UPDATE_TIME);
			alPhotoUploadInfo.add(photoUploadInfo);
		}
		return alPhotoUploadInfo;
	}
	
	/**
	 * 清除相片缓存
	 */
	public void cleanPhotoUploadByThreshold(String apiver) {
		
		// Follows the same never/unit/day parsing as cleanImgCacheByThreshold, but passes the
		// application context to AppUtils.getResourceId.
		Resources res = GaeaMain.getAppContext().getResources();

		if (apiver == null || (apiver.equalsIgnoreCase(res.getString(AppUtils
				.getResourceId(GaeaMain.getAppContext(), "R.string.exmobi_cache_threshold_day_never"))))) {
			//清除缓存阈值为never时
			return;
		}
		String dayUnitRes = res.getString(AppUtils
				.getResourceId(GaeaMain.getAppContext(), "R.string.exmobi_cache_threshold_unit"));
		int day = AppUtils.parseInt(apiver.replace(dayUnitRes,
				""), 3);

		if (day <= 0) { //阈值不大于0时清除全部照片缓存
			// Zero or a negative day count removes all photo files, the folder contents and all
			// table rows at once.
			clearPhotoUploadCache();
		} else {
			// 删除更新时间早于阈值的照片记录
			long currentTime = new DateTime().getCurrentTime();
			// Uses the same seconds-based cutoff as cleanImgCacheByThreshold. updatetime in this
			// table is written as a yyyyMMddHHmmss string, and the cutoff is compared in that form.
			long time = currentTime - day * 24 * 60 * 60;
			String strDataTime = "select * from PhotoUploadInfoTab where updatetime < "
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time * 1000)) + "; ";
			// Every row older than the cutoff is collected first; files and rows are deleted
			// afterwards in a second pass.
			ArrayList outList = this.sqlHelper.query(strDataTime);
			ArrayList arraylist = new ArrayList();
			for (int i = 1; outList != null && i < outList.size(); i++) {
				String[] temp = (String[]) outList.get(i);
				PhotoUploadInfo photoUploadInfo = new PhotoUploadInfo();
				photoUploadInfo.fileName = getColumn(temp, PhotoUploadTab.FILE_NAME);
				photoUploadInfo.folderName = getColumn(temp, PhotoUploadTab.FOLDER_NAME);
				photoUploadInfo.description = getColumn(temp, PhotoUploadTab.DESCRIPTION);
				photoUploadInfo.updateTime = getColumn(temp, PhotoUploadTab.UPDATE_TIME);
				arraylist.add(photoUploadInfo);
			}

			// Each file is deleted before its row, and the result of file.delete() is ignored, so
			// the row goes away even if the file could not be removed.
			for (int i = arraylist.size() - 1; i >= 0; i--) {
				PhotoUploadInfo photoUploadInfo = (PhotoUploadInfo) arraylist.get(i);
				//删除该照片文件（根目录 + folder/file）
				StringBuffer sbFileName = new StringBuffer();
				sbFileName.append(AppUtils.toRealPath("data/photoupload")).append('/');
				if (photoUploadInfo.folderName != null && photoUploadInfo.folderName.length() > 0) {
					sbFileName.append(photoUploadInfo.folderName).append('/');
				}
				sbFileName.append(photoUploadInfo.fileName);
				File file = new File(sbFileName.toString());
				if (file.exists()) {
					// A missing file is simply skipped, and the row is still deleted below.
					file.delete();
				}
				
				//删除数据库表中的该照片记录
				String str = "delete from PhotoUploadInfoTab where filename = '"
				+ escapeSql(photoUploadInfo.fileName) + "' ;";
				// Deletes by file name, so every row sharing that name is removed together.
				this.sqlHelper.execSQL(str);
				
			}
		}
	}
	
	/**
	 * Builds a select for rows whose filename equals the escaped argument exactly;
	 * queryPhotoUploadInfo uses it and keeps only the first data row.
	 */
	public String buildSelectPhotoUploadSql(String filename){
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select * from ");
		sbSql.append("PhotoUploadInfoTab where ");
		sbSql.append("filename = ").append('\'').append(escapeSql(filename)).append('\'').append(" ");
		sbSql.append(';');
		String sql = sbSql.toString();
		return sql;
	}
	
	/**
	 *照片上传表的创建
	 */
	public boolean createPhotoUploadTable() {
		
		// All work, including the pruning loop, runs only when PhotoUploadInfoTab does not exist
		// yet; when the table exists the method returns straight away.
		if (!sqlHelper.tableExists("PhotoUploadInfoTab")) {
	
			//构造Create语句
			StringBuffer sbSql = new StringBuffer();
			sbSql.append("create table ");
			sbSql.append("PhotoUploadInfoTab");
			sbSql.append("(");
			// uid autoincrements; foldername, filename, description and updatetime are stored as
			// text, and updatetime holds the yyyyMMddHHmmss strings written by the save and update
			// methods.
			sbSql.append("uid INTEGER primary key autoincrement").append(',');
			sbSql.append("foldername nvarchar(100)").append(',');
			sbSql.append("filename nvarchar(100)").append(',');
			sbSql.append("description nvarchar(256)").append(',');
			sbSql.append("updatetime nvarchar(50)");
			sbSql.append(")");
			
			String strSql = sbSql.toString();
			sqlHelper.execSQL(strSql);
			
			String pbc =  "data/photoupload/";
			pbc = AppUtils.toRealPath(pbc);
			// Reads back the rows of the table just created and removes any whose file is no
			// longer under the upload folder.
			ArrayList photoUploadInfos = queryPhotoUploadInfos();
			String uploadPath = null;
			
			// 删除照片文件已不存在的记录
			for(int i = 0;i<photoUploadInfos.size();i++){
				PhotoUploadInfo tabInfo =  (PhotoUploadInfo) photoUploadInfos.get(i);
				StringBuffer sb = new StringBuffer();
				sb.append(pbc).append('/');
				if (tabInfo.folderName != null && tabInfo.folderName.length() > 0) {
					sb.append(tabInfo.folderName).append('/');
				}
				sb.append(tabInfo.fileName);
				uploadPath = sb.toString();
				File f = new File(uploadPath);
				if(f.exists()){

				}else {
					deletePhotoUploadInfo(tabInfo.fileName);
				
				}
			}
		
		}	
		// Returns true in every case, whether the table already existed or the create and pruning
		// just ran.
		return true;
	}
	
	/**
	 * 查询指定的照片上传信息
	 * @param filename 指定的文件名
	 * @return PhotoUploadInfo对象
	 */
	public PhotoUploadInfo queryPhotoUploadInfo(String filename){
		
		//构造sql语句
		String sql = buildSelectPhotoUploadSql(filename);
		// Yields null when there are no data rows; when several rows share the name, only the one
		// at index 1 is used.
		ArrayList listdata = sqlHelper.query(sql);

		PhotoUploadInfo photoUploadInfo = null;
		
		//得到结果集合
		if (listdata != null && listdata.size() > 1) {
			// Index 1 is the first data row; the check above on size greater than 1 ensures it
			// exists.
			String temp[] = (String[]) listdata.get(1);
			photoUploadInfo = new PhotoUploadInfo();
			photoUploadInfo.fileName = getColumn(temp, PhotoUploadTab.FILE_NAME);
			photoUploadInfo.folderName = getColumn(temp, PhotoUploadTab.FOLDER_NAME);
			photoUploadInfo.description = getColumn(temp, PhotoUploadTab.DESCRIPTION);
			photoUploadInfo.updateTime = getColumn(temp, PhotoUploadTab.UPDATE_TIME);
		
		}	
		return photoUploadInfo;
	}
	
	/**
	 * 检查文件路径下缓存文件是否完整，如果数据库的文件列表无此文件，则删除之
	 * @return void
	 */
	public void checkCacheFiles() {
		AppConfig mainInfo =GlobalConfig.getSetting();
		// Threshold cleanup runs first, so the folder scan below compares against the table as it
		// stands after old records and their files have been removed.
		cleanImgCacheByThreshold(mainInfo.saveCacheDays);
		cleanPhotoUploadByThreshold(mainInfo.saveCacheDays);

		// 遍历文件夹下所有文件，判断文件是否存在于数据库中，若不存在则删除File
		boolean success = true;
		// Only plain files directly inside the image cache folder are checked; subfolders are
		// skipped.
		String strDir = AppUtils.toRealPath("sys:data/imagecache");
		File dir = new File(strDir);
		if (dir.exists()) {
			File[] allFiles = dir.listFiles();
			ArrayList arrlist = queryImgInfoCache();
			// The table is read once before the scan, and each file is then compared against every
			// recorded path, so the work grows with files times records.
			for (int i = 0; i < allFiles.length; i++) {
				File file = allFiles[i];
				if (!file.isDirectory()) {
					String filePath = file.getPath();

					boolean isInTable = false;
					for (int j = 0; j < arrlist.size(); j++) {
						DownloadInfo downloadInfo = (DownloadInfo) arrlist
								.get(j);
						// The match is an exact string comparison with File.getPath(), so a stored
						// path written in any other form counts as absent and its file is deleted.
						if (filePath.equals(downloadInfo.path)) {
							isInTable = true;
							break;
						}
					}
					if (!isInTable) {
						if (file.exists()) { // delete
							// Results are combined with &=, so one failed delete makes success
							// false and leads to the error log below, while the remaining files
							// are still processed.
							success &= file.delete();
						}
					}
				}
			}

		} else {
			// A missing cache folder is created instead of scanned; a failure here is reported
			// through the same success flag.
			success &= dir.mkdirs();
		}

		if (!success) {
			Log.e("ImageManager ", "checkFiles():delete or make"
							+ " files failed!");
		}
	}

	
	/**
	 * Builds a delete for every StartUpTab row whose id equals the escaped argument exactly.
	 */
	public String buildDeleteStartUpSql(String id){
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("delete from ");
		sbSql.append("StartUpTab where ");
		sbSql.append("id = ").append('\'').append(escapeSql(id)).append('\'').append(" ");
		sbSql.append(';');
		String sql = sbSql.toString();
		return sql;
	}
	
	/**
	 *开机画面数据表创建
	 */
	public boolean initStartUpTable() {

		// Stays true when the table already exists; otherwise it takes the result of the create
		// statement.
		boolean result = true;
		
	
		// For an existing table, the startup image folder is created if needed and rows whose
		// image file is missing are deleted.
		if (sqlHelper.tableExists("StartUpTab")) {//数据库中存在这个表
			
			String dirStarPath = "sys:data/startupimg";
			dirStarPath = AppUtils.toRealPath(dirStarPath);
		   
			//判断路径是否存在
			File dir = new File(dirStarPath);
			if (!dir.exists()) {//路径不存在，新建之
				dir.mkdirs();
			}
			//更新数据表，将表中没用的数据清除
			ArrayList startUpInfos = queryStartUpInfos();
			
			for(int i = 0;i<startUpInfos.size();i++){
				StartUpInfo tabInfo =  (StartUpInfo) startUpInfos.get(i);
				// queryStartUpInfos drops rows with a null path, so tabInfo.path is non-null here.
				File f = new File(tabInfo.path);
				if(f.exists()){

				}else {
					deleteStartUpInfo(tabInfo.id);
				
				}
			}
		
			
		}else{
			// 表不存在则创建，创建表
	
			//构造Create语句
			StringBuffer sbSql = new StringBuffer();
			// The created table has a msg column that queryStartUpInfo reads but saveStartUpInfo
			// never writes.
			sbSql.append("create table ");
			sbSql.append("StartUpTab");
			sbSql.append("(");
			sbSql.append("uid INTEGER primary key autoincrement").append(',');
			sbSql.append("id nvarchar(256)").append(',');
			sbSql.append("url nvarchar(256)").append(',');
			sbSql.append("msg nvarchar(256)").append(',');
			sbSql.append("starttime nvarchar(50)").append(',');
			sbSql.append("endtime nvarchar(50)").append(',');
			sbSql.append("updatetime nvarchar(50)").append(",");
			sbSql.append("path nvarchar(256)");
			sbSql.append(")");
			
			String strSql = sbSql.toString();
			// Even after creating the table, the folder and pruning steps below still run, the
			// same as in the branch for an existing table.
			result = sqlHelper.execSQL(strSql);
			
			//接下来创建存放图片的文件夹
			String dirStarPath = "sys:data/startupimg";
			dirStarPath = AppUtils.toRealPath(dirStarPath);

			//判断路径是否存在
			File dir = new File(dirStarPath);
			if (!dir.exists()) {//路径不存在，新建之
				dir.mkdirs();
			}
			
			//更新数据表，将表中没用的数据清除
			ArrayList startUpInfos = queryStartUpInfos();
			
			for(int i = 0;i<startUpInfos.size();i++){
				StartUpInfo tabInfo =  (StartUpInfo) startUpInfos.get(i);
				File f = new File(tabInfo.path);
				if(f.exists()){

				}else {
					deleteStartUpInfo(tabInfo.id);
				
				}
			}
			
			
		}	
		return result;
	}
	
	/**
	 * 查询指定的开机画面信息
	 * @param id 指定的id
	 * @return StartUpInfo对象
	 */
	public StartUpInfo queryStartUpInfo(String id){
		
		//构造sql语句
		String sql = buildSelectStartUpSql(id);
		// Returns the first data row for this id that has a non-null path, or null when there is
		// none.
		ArrayList listdata = sqlHelper.query(sql);
		//得到结果集合
		if (listdata != null && listdata.size() > 1) {
			for (int i = 1; i < listdata.size(); i++) {
				
				String temp[] = (String[]) listdata.get(i);

				if (temp != null) {
					// Rows without a path column are passed over, so a later row with the same id
					// can be returned instead.
					String path = getColumn(temp, StartUpTab.PATH);
					
					if (path != null) {
						StartUpInfo startUpInfo = new StartUpInfo();
						
						startUpInfo.path = path;
						startUpInfo.url = getColumn(temp, StartUpTab.URL);
						startUpInfo.startTime = getColumn(temp, StartUpTab.START_TIME);
						startUpInfo.endTime = getColumn(temp, StartUpTab.END_TIME);
						startUpInfo.id = getColumn(temp, StartUpTab.ID);
						startUpInfo.msg = getColumn(temp, StartUpTab.MSG);
						startUpInfo.updateTime = getColumn(temp, StartUpTab.UPDATE_TIME);
						// Returns on the first usable row, so duplicate ids beyond it are ignored.
						return startUpInfo;
					}
				}
			}	
		}
		return null;
	}
	
	/**
	 * 查询所有的开机画面信息
	 * @return ArrayList<StartUpInfo>
	 */
	public ArrayList queryStartUpInfos(){
		
		ArrayList alStartUpInfo = new ArrayList();
		String sql = new String("select * from StartUpTab;");
		ArrayList listdata = sqlHelper.query(sql);
		// A null result or one holding nothing past row 0 gives an empty list.
		if (listdata == null || listdata.size() <= 1) {
			return alStartUpInfo;
		}
		for (int i = 1; i < listdata.size(); i++) {
			
			String temp[] = (String[]) listdata.get(i);

			if (temp != null) {
				String path = getColumn(temp, StartUpTab.PATH);
				
				if (path != null) {
					StartUpInfo startUpInfo = new StartUpInfo();
					
					startUpInfo.path = path;
					startUpInfo.url = getColumn(temp, StartUpTab.URL);
					startUpInfo.startTime = getColumn(temp, StartUpTab.START_TIME);
					startUpInfo.endTime = getColumn(temp, StartUpTab.END_TIME);
					startUpInfo.id = getColumn(temp, StartUpTab.ID);
					startUpInfo.msg = getColumn(temp, StartUpTab.MSG);
					startUpInfo.updateTime = getColumn(temp, StartUpTab.UPDATE_TIME);
					alStartUpInfo.add(startUpInfo);
				}
			}
		}	
		return alStartUpInfo;
	}
	/**
	 * Builds a select for StartUpTab rows whose id equals the escaped argument exactly;
	 * queryStartUpInfo uses it.
	 */
	public String buildSelectStartUpSql(String id){
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select * from ");
		sbSql.append("StartUpTab where ");
		sbSql.append("id = ").append('\'').append(escapeSql(id)).append('\'').append(" ");
		sbSql.append(';');
		String sql = sbSql.toString();
		return sql;
	}
	
	
    /**
     * 删除开机画面信息
     * @param id 指定的唯一标识
     * @return 无
     */
    public void deleteStartUpInfo(String id){
    	
    	// Removes every row with this id; the image file at its path is left on disk.
    	String sql = buildDeleteStartUpSql(id);
    	
		sqlHelper.execSQL(sql);
    	
    }
	
    /**
     * 更新照片描述信息
     * @param photoUploadInfo
     * @return 无
     */
    public void updatePhotoUploadInfo(PhotoUploadInfo photoUploadInfo){
    	
    	// Writes the update time in the same compact yyyyMMddHHmmss form used when saving, so the
    	// threshold comparison sees one format.
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String updateTime = df.format(Calendar.getInstance()
				.getTime());
		
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("UPDATE ");
		sbSql.append("PhotoUploadInfoTab ");
		sbSql.append("SET description='").append(escapeSql(photoUploadInfo.description)).append('\'').append(" ");
		sbSql.append(" ,");
		sbSql.append("updatetime='").append(updateTime).append('\'').append(" ");
		// The where clause matches the file name exactly, so every row with that name receives the
		// new description and time, and an unknown name changes nothing.
		sbSql.append("where filename = ").append('\'').append(escapeSql(photoUploadInfo.fileName)).append('\'').append(" ");
		sbSql.append(';');
		String sql = sbSql.toString();
		
		sqlHelper.execSQL(sql);
		
    }

	/**
	 * Rewrites the path of every StartUpTab row with the given id; other columns and the image
	 * files are left unchanged.
	 */
	public void updateStartUpInfoPath(StartUpInfo startUpInfo){
	    	
		
		StringBuffer sbSql = new StringBuffer(100);
		sbSql.append("UPDATE ");
		sbSql.append("StartUpTab ");
		sbSql.append("SET path='").append(escapeSql(startUpInfo.path)).append('\'').append(" ");
		sbSql.append("where id = ").append('\'').append(escapeSql(startUpInfo.id)).append('\'').append(" ");
		sbSql.append(';');
		String sql = sbSql.toString();
		
		sqlHelper.execSQL(sql);
		
	}
}
