package com.welmerex.gaea.client.html.activity.photoupload;

import java.io.Serializable;
import java.lang.ref.SoftReference;

/** 照片项 */
public class PhotoItem implements Serializable{

    /** imageId 用于查找缩略图路径 */
    public String imageId;
    /** 缩略图路径 */
    public String thumbnailPath;
    /** path 源路径 */
    public String path;

    /** selected 是否已选择标记 */
    public boolean selected = false;
    /** 图片位图软引用，用于回收 */
    public SoftReference bitmapRef = null;
    
}
