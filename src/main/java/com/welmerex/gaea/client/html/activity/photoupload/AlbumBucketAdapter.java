/*
 * Feeds album buckets into a list view, one row per PhotoBucket showing its name, its photo count
 * and the first photo's thumbnail. Rows are reused through an AlbumBucketViewHolder kept as the
 * row view's tag. Thumbnails are requested from a BitmapCache, and results come back through
 * BucketImageLoadCallback. The tag set on each thumbnail ImageView is the bound photo's source
 * path, which the callback compares before showing a bitmap.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.image.AppUtils;

import java.util.List;

/** 相册适配器，显示相册缩略图、名称、项数 */
public class AlbumBucketAdapter extends BaseAdapter{
	
	final String tag = getClass().getSimpleName();
	
	Activity activity;
	/**
	 * Raw list whose elements getView casts to PhotoBucket; a null list yields zero rows.
	 */
	List items;
	BitmapCache bitmapCache;
	ImageLoadCallback imageLoadCallback = new BucketImageLoadCallback(this);
	
	public AlbumBucketAdapter(Activity act, List data){
	    this.activity = act;
	    this.items = data;
	    
	    bitmapCache = new BitmapCache();
	}

	@Override
	public int getCount() {
	    return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so a row's bucket has to be looked up by position in the list that was
		// passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		AlbumBucketViewHolder holder = null;
		
		if(convertView == null){
		    holder = new AlbumBucketViewHolder(this);
            convertView = View.inflate(activity, AppUtils
                    .getResourceId(activity, "R.layout.exmobi_photoupload_item_image_bucket"), null);
            holder.thumbnail = (ImageView) 
                    convertView.findViewById(AppUtils.getResourceId(activity, "R.id.exmobi_photoupload_image"));
            holder.selectedIcon = (ImageView) 
                    convertView.findViewById(AppUtils.getResourceId(activity, "R.id.exmobi_photoupload_isselected"));
            holder.nameView = 
                    (TextView) convertView.findViewById(
                            AppUtils.getResourceId(activity, "R.id.exmobi_photoupload_name"));

            convertView.setTag(holder);
		}
		else{
		    holder = (AlbumBucketViewHolder)convertView.getTag();
		}
		
		PhotoBucket bucket = (PhotoBucket) items.get(position);
		holder.nameView.setText(bucket.name + " (" + bucket.count + ")");
		// Album rows always hide the selected marker.
		holder.selectedIcon.setVisibility(View.GONE);
		
		if(bucket.photos != null && bucket.photos.size() > 0) {
		    String thumbnailPath = ((PhotoItem)bucket.photos.get(0)).thumbnailPath;
		    String bindedPath = ((PhotoItem)bucket.photos.get(0)).path;
		    // Tagging with the source path before the load lets BucketImageLoadCallback drop a
		    // bitmap meant for a bucket this reused row no longer shows.
		    holder.thumbnail.setTag(bindedPath);
            bitmapCache.load(holder.thumbnail, thumbnailPath, bindedPath, this.imageLoadCallback);
		} else {
		    // Clears a thumbnail left over from the row's previous use, since a reused view still
		    // holds the old bitmap.
		    holder.thumbnail.setImageBitmap(null);
		    Log.e(tag, "no images in bucket " + bucket.name);
		}
		return convertView;
	}
}
