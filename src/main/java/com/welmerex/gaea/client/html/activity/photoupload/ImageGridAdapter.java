/*
 * Backs the photo grid with the shared PhotoUploadState.currentPhotos list instead of a field of
 * its own. The constructor refills that list with the given photos, after marking as selected each
 * photo whose path matches an entry in selectedPhotos, so picks made in another album stay
 * checked. getView sizes each cell from the screen width and loads the cell's thumbnail through a
 * BitmapCache. It also attaches image and checkbox click listeners built from the adapter, the
 * position, the item and the holder.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.Iterator;
import java.util.List;

/** 图片列表适配器 */
public class ImageGridAdapter extends BaseAdapter {

	final String tag = getClass().getSimpleName();
	
	/** 点击选择状态变化时调用选择监听器的onSelectionChanged() 回调*/
	public SelectionListener selectionListener = null;
	
	Activity activity;
	BitmapCache bitmapCache;
	Handler handler;
	
	ImageLoadCallback imageLoadCallback = new GridImageLoadCallback(this);
	
	public ImageGridAdapter(Activity act, List photoList, Handler handler) {
		activity = act;

		// Clearing first makes the most recently built adapter own currentPhotos; an adapter built
		// earlier would then show this list too.
		PhotoUploadState.currentPhotos.clear();
		
		/* 比较列表项选择状态 */
		if(photoList.size() > 0 &&PhotoUploadState.selectedPhotos.size() > 0 ){
		    // Photos are matched by path in nested loops, so the cost is the number of photos
		    // times the number of selected entries, and the flags are set on the passed PhotoItem
		    // objects themselves.
		    Iterator iterator = photoList.iterator();
		    
		    while(iterator.hasNext()){
		        PhotoItem photoItem = (PhotoItem)iterator.next();
    		    Iterator selectedIt = PhotoUploadState.selectedPhotos.iterator();
    		    while(selectedIt.hasNext()){
    		        PhotoItem photo = (PhotoItem)selectedIt.next();
    		        if(photoItem.path.equals(photo.path)){
    		            photoItem.selected = true;
    		        }
    		    }
		    }
		}
		
		PhotoUploadState.currentPhotos.addAll(photoList);
		
		bitmapCache = new BitmapCache();
		
		this.handler = handler;
	}

	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	@Override
	public int getCount() {
		return (PhotoUploadState.currentPhotos != null) ? 
				PhotoUploadState.currentPhotos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null; the item at a position is read straight from
		// PhotoUploadState.currentPhotos.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridViewHolder holder = null;
		if (convertView == null) {
			
			holder = new GridViewHolder(this);
            convertView = View.inflate(activity,
                    AppUtils.getResourceId(activity, "R.layout.exmobi_photoupload_item_image_grid"), null);
			// The column count is how many 100 dp cells fit across the screen, for example 1080 px
			// at density 3.0 gives 1080 / 300 = 3 columns.
			int columnNum = (int) (GlobalConfig.getInstance().getScreenWidth() / (100.0F * GlobalConfig.getInstance().density));
			// Cell height is the width left after 10 dp per column, divided by the column count:
			// (1080 - 10 * 3 * 3) / 3 = 330 px in the example above.
			int height = (int) ((GlobalConfig.getInstance().getScreenWidth() - 
			        (10 * columnNum * GlobalConfig.getInstance().density)) / columnNum);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
			        height));

            holder.imageView = (ImageView) convertView.findViewById(
            		AppUtils.getResourceId(activity, "R.id.exmobi_photoImageView"));
            holder.checkBox = (ImageView) convertView
                    .findViewById(AppUtils.getResourceId(activity, "R.id.exmobi_photoCheckBox"));
            
            /* 动态调整checkBox的大小 */
            FrameLayout.LayoutParams flp = 
            		(FrameLayout.LayoutParams)holder.checkBox.getLayoutParams();
            // The checkbox is sized to half the cell height, 165 px in the example, and keeps its
            // layout size if it has no FrameLayout params.
            if(flp != null){
            	flp.width = height / 2;
            	flp.height = height / 2;
            }
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            /* 保存标签 */
            convertView.setTag(holder);
            
		} else {
		    holder = (GridViewHolder) convertView.getTag();
		}

		/* 显示图片 */
		PhotoItem item = (PhotoItem)PhotoUploadState.currentPhotos.get(position);
		// The tag records which photo the cell shows now, and the same path is given to the load
		// as its bound value.
		holder.imageView.setTag(item.path);
		bitmapCache.load(holder.imageView, item.thumbnailPath, item.path, imageLoadCallback);
		/* 显示勾选框图标 */
		if(item.selected){
			holder.checkBox.setImageResource(AppUtils.getResourceId(activity, 
					"R.drawable.exmobi_photo_album_selected"));
		}else{
			holder.checkBox.setImageResource(AppUtils.getResourceId(activity, 
					"R.drawable.exmobi_photo_album_noselect"));
		}
		/* 点击图片监听器 */
		holder.imageView.setOnClickListener(
				new GridImageClickListener(this, position));
		/* 点击勾选框监听器 */
		holder.checkBox.setOnClickListener(new GridCheckBoxClickListener(
				this, position, item, holder));
		
		// The click listeners attached above are rebuilt on every bind, because a reused cell's
		// old listeners would still hold the previous position and item.
		return convertView;
	}


}
