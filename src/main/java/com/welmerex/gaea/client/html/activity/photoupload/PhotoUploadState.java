/*
 * Static state shared by the album and grid screens: the photos selected so far, the photos of the
 * album on display, the selection count and limit, and a flag cleared on cancel. recycleBitmaps
 * recycles bitmaps still reachable through the PhotoItems' soft references and empties the lists,
 * optionally keeping the selection.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 照片上传操作状态 */
public class PhotoUploadState {

    /** 取消选择时置为false */
    public static boolean enabled = true;
    /** 已选择照片列表 */
    public static List selectedPhotos = new ArrayList();
    /** 当前展示的照片列表 */
    public static List currentPhotos = new ArrayList();
    /** 已选择的照片数 */
    public static int selectedCount = 0;
    /** 最多可选照片数 */
    public static int maxSelectCount = 0;
    
    /**
     * With includeSelected false, only the displayed photos are recycled and cleared, so picks
     * from other albums survive; enabled is reset to true in both cases.
     */
    public static void recycleBitmaps(boolean includeSelected) {
        try {
            if(includeSelected) {
                if(selectedPhotos != null) {
                    Iterator iterator = selectedPhotos.iterator();  

                    while(iterator.hasNext()) {
                        PhotoItem item = (PhotoItem) iterator.next();
                        if(item != null) {
                            if(item.bitmapRef != null) {
                                Bitmap bitmap = (Bitmap) (item.bitmapRef.get());
                                if(bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        }
                    }
                }
                selectedPhotos.clear();
            }
            
            if(currentPhotos != null) {
                Iterator iterator = currentPhotos.iterator();  

                while(iterator.hasNext()) {
                    PhotoItem item = (PhotoItem) iterator.next();
                    if(item != null) {
                        if(item.bitmapRef != null) {
                            Bitmap bitmap = (Bitmap) (item.bitmapRef.get());
                            if(bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
            }
            currentPhotos.clear();
            enabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
