/*
 * Feeds CameraPreviewActivity's images list to a Gallery, one ImageView per item. The list is read
 * from the activity on every call, so changes show after the adapter is notified. Items whose path
 * equals CameraPreviewActivity.loadingPath show a centered loading drawable; all others show their
 * own bitmap fitted to the view.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welmerex.gaea.client.image.AppUtils;

public class PreviewAdapter extends BaseAdapter{

	final CameraPreviewActivity activity;
	private Context context;

	public PreviewAdapter(CameraPreviewActivity a,Context context) {
		activity=a;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the Gallery shows no items.
		return activity.images != null?activity.images.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With a null list the position itself is returned as the item.
		return activity.images != null?activity.images.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i=null;//显示的图片
		// A new view is built only when none is recycled; recycled views keep their layout params,
		// and scale type and image are reset below either way.
		if (convertView==null){
            i=new ImageView(context);
            //适应view大小显示，保持显示的图片横纵比例
            i.setAdjustViewBounds(true);
    		i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
		}else{
			i=(ImageView)convertView;
		}

		if (((PreviewItem) activity.images.get(position)).getPath().equals(CameraPreviewActivity.loadingPath)) {
			i.setScaleType(ImageView.ScaleType.CENTER);
			i.setImageResource(AppUtils.getResourceId(activity,
					"R.drawable.exmobi_camera_loading"));
		} else {
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setImageBitmap(((PreviewItem) activity.images
					.get(position)).getBitmap());
		}
		return i;
	}
}
