/*
 * Scans the device's external image store into albums. loadImages first reads every thumbnail row
 * into a map from image id to thumbnail file path. It then walks all images from the highest id
 * down, grouping them by bucket id into PhotoBucket objects and giving each PhotoItem its source
 * path and its thumbnail path, if one exists. The loader is a single lazily created instance: init
 * must supply a Context before getBuckets runs a query, and release drops the instance, its data
 * and the Context, so the next getInstance starts fresh.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * 手机本地图库扫描加载器。从MediaStore加载图片集合。分组加载，所有分组的照片共同维护缩略图。
 * 分组中的照片存储缩略图本地文件路径不存储缩略图。
 * 
 */
public class PhotoAlbumLoader {
	
	/**
	 * No locking guards this creation or the maps, so all calls have to come from one thread.
	 */
	private static PhotoAlbumLoader instance; 
	
	/** 标签 */
	final String tag = getClass().getSimpleName();
	
	/** Android上下文 */
	Context context;
	/** 内容解析器 */
	ContentResolver resolver;
	/** 是否已加载相册 */
	boolean loaded = false;
	
	/**缩略图</br>
	 * key - 图片id</br>
	 * value - 缩略图本地路径
	 */
	HashMap thumbnailPaths = new HashMap();
	/** 照片列表 */
	List imageList = new ArrayList();
	/** 照片分组 </br>
	 * key - 分组id</br>
	 * value - PhotoBucket
	 */
	HashMap buckets = new HashMap();
	
	private PhotoAlbumLoader() {
	}
	
	private void readThumbnails(Cursor c) {
		// An empty cursor leaves the map empty, and every photo then gets a null thumbnailPath.
		if (c.moveToFirst()) {
			int thumbnailID_Column = c
					.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int thumbnailURL_Column = c
					.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			int tmpID = 0;
			String tmpURL = "";
			do {
				tmpID = c.getInt(thumbnailID_Column);
				tmpURL = c.getString(thumbnailURL_Column);
				// The id is stored as its decimal string because loadImages looks it up with the
				// image _id read as a string; id 42 is stored under "42".
				this.thumbnailPaths.put(tmpID + "", tmpURL);

			} while (c.moveToNext());
		}
	}
    
    public static PhotoAlbumLoader getInstance(){
        if (instance == null) {
            instance = new PhotoAlbumLoader();
        }
        return instance;
    }
	
	private void queryThumbnails() {
		String thumbnailColumns[] = {
				MediaStore.Images.Thumbnails._ID,
				MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA
		};
		// Rows come in descending thumbnail id order, so when two rows share an IMAGE_ID the one
		// read later, with the lower thumbnail id, replaces the earlier one in the map.
		Cursor c = resolver.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				thumbnailColumns, null, null, MediaStore.Images.Thumbnails._ID
						+ " desc");
		this.readThumbnails(c);
	}
	
	/**
	 * 获取所有照片分组 
	 * @param refresh 是否强制刷新后取得所有分组 
	 * @return 照片分组列表
	 */
	public List getBuckets(boolean refresh) {
		// The condition reduces to refresh or not loaded: the first call loads, and later calls
		// reuse the maps unless a refresh is asked for, which clears everything and scans again.
		if (refresh || (!refresh && !loaded)) {
		    this.clear();
		    this.loadImages();
		}
		// A new list is built on each call in HashMap iteration order, so albums are not sorted.
		List lst = new ArrayList();
		Iterator iterator = buckets.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry pairs = (Map.Entry) iterator.next();
			lst.add(pairs.getValue());
		}
		return lst;
	}
	
	/** 清空目前获取的所有照片列表、相册、缩略图信息。 */
	public void clear() {
		this.thumbnailPaths.clear();
		this.imageList.clear();
		this.buckets.clear();
	}
	
	/**初始化上下文，仅在未初始化时生效。
	 * @param context Android上下文
	 */
	public void init(Context context) {
	    // A later init with another context is ignored until release sets the field back to null.
	    if(this.context == null) {
	        this.context = context;
	        resolver = this.context.getContentResolver();
	    }
	}
	
	/**释放loader内部引用。*/
	public void release() {
	    try {
            thumbnailPaths.clear();
            imageList.clear();
            
            Bitmap bitmap = null;
            Iterator iterator = buckets.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry pairs = (Map.Entry)iterator.next();
                PhotoBucket pb = (PhotoBucket)pairs.getValue();
                if(pb != null && pb.photos != null) {
                    Iterator piterator = pb.photos.iterator();
                    
                    while(piterator.hasNext()) {
                        PhotoItem photo = (PhotoItem)piterator.next();
                        if(photo != null && photo.bitmapRef != null) {
                            bitmap = (Bitmap)photo.bitmapRef.get();
                            if(bitmap != null && !bitmap.isRecycled()) {
                                bitmap.isRecycled();
                            }
                        }
                    }
                }
            }
            buckets.clear();
            // With the instance reset, the next getInstance builds a new loader, which needs init
            // again before any query.
            instance = null;
            
            loaded = false;
            resolver = null;
            context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/** 读取所有照片、相册列表，放入buckets中 */
	void loadImages() {
		//首先获取缩略图
		this.queryThumbnails();

		// 照片属性
		int image_id_Column = 0; // 图片ID
		int data_Column = 0; // 照片的绝对路径
		int display_name_Column = 0; // 照片显示名字
		int title_Column = 0; // 照片标题
		int size_Column = 0; // 照片大小
		int bucket_display_name_Column = 0; // 包含此照片的文件夹名字
		int bucket_id_Column = 0;
		int picasa_id_Column = 0;
		
		// 定义游标
		Cursor cursor = null;
		PhotoItem caiji = null;// 用于保存一个照片信息
		
		// 设置图片属性
		final String columns[] = {
		        MediaStore.Images.Media._ID,
		        MediaStore.Images.Media.BUCKET_ID,
		        MediaStore.Images.Media.PICASA_ID,
		        MediaStore.Images.Media.DATA,
		        MediaStore.Images.Media.DISPLAY_NAME,
		        MediaStore.Images.Media.TITLE, 
		        MediaStore.Images.Media.SIZE,
		        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
		};
		// 查询图片，在调用者线程中
		cursor = resolver.query(
		        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		        columns, null, null, MediaStore.Images.Media._ID + " desc");
		// 文件存在
		if (cursor.moveToFirst()) {
			// Column indexes are looked up once, and only after the cursor has a first row;
			// getColumnIndexOrThrow throws if a column is missing.
			image_id_Column = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			data_Column = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			display_name_Column = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
			title_Column = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
			size_Column = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
			bucket_display_name_Column = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			bucket_id_Column = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			picasa_id_Column = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
			
			PhotoBucket bucket;
			// 将数据保存在集合中
			do {
			    String bucketName = "";
				String _id = cursor.getString(image_id_Column);
				// These reads throw their values away; only the id, the DATA path, the bucket name
				// and the bucket id are kept.
				cursor.getString(display_name_Column);
				String path = cursor.getString(data_Column);
				cursor.getString(title_Column);
				cursor.getString(size_Column);
				bucketName = cursor.getString(bucket_display_name_Column);
				String bucketId = cursor.getString(bucket_id_Column);
				cursor.getString(picasa_id_Column);
				
				// Buckets are keyed by bucket id rather than display name, so two folders with the
				// same name stay separate when their ids differ.
				bucket = (PhotoBucket) buckets.get(bucketId);
    			if (bucket == null) {
    			    bucket = new PhotoBucket();
    			    buckets.put(bucketId, bucket);
    			    bucket.photos = new ArrayList();
    			    // The name comes from the first image seen in the bucket, the one with the
    			    // highest _id.
    			    bucket.name = bucketName;
    			}
				// count stays equal to photos.size(), since each row adds exactly one photo to its
				// bucket.
				bucket.count++;
				
				caiji = new PhotoItem();
				caiji.imageId = _id;
				caiji.path = path;
				// A photo without a thumbnail row gets null here, and that null path is what
				// AlbumBucketAdapter passes on to its BitmapCache.
				caiji.thumbnailPath = (String) this.thumbnailPaths.get(_id);
				
				bucket.photos.add(caiji);
			} while (cursor.moveToNext());
		}
		// Set even when the cursor had no rows, so an empty library is not scanned again without a
		// refresh.
		loaded = true;
	}

}
