/*
 * Grid adapter for the album activity, where each item is a HashMap with a "path" and an
 * "image_id". Each cell shows that image's thumbnail and a check mark. Thumbnails come from the
 * ThumbnailLoader that the constructor installs on the activity. A cached drawable is shown at
 * once; otherwise a loading image is shown and ThumbnailCallback receives the later result. The
 * check mark shows whether the id is in the activity's selectedImages, and tapping it goes to
 * SelectClickListener.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

class CameraAlbumAdapter extends BaseAdapter {
	final CameraAlbumActivity activity;
	private LayoutInflater inflater;
	private ArrayList items;
	public CameraAlbumAdapter(CameraAlbumActivity albumActivity, Context context, ArrayList items) {
		this.activity = albumActivity;
		inflater = LayoutInflater.from(context);
		this.items = items;
		// Each new adapter replaces the activity's loader, so the thumbnail cache starts empty.
		activity.thumbnailLoader = new ThumbnailLoader(albumActivity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(this);
			convertView = inflater.inflate(AppUtils.getResourceId(this.activity, "R.layout.exmobi_camera_album_item"), null);
			GlobalConfig sg = GlobalConfig.getInstance();
			// co is how many 100dp columns fit across the screen; e.g. width 1080 at density 3
			// gives 1080/300 = 3.6, truncated to 3.
			int co=(int)(sg.getScreenWidth() / (100.0F * sg.density));
			// Cell height is the screen width less 10dp per column, shared among the columns:
			// (1080 - 3*10*3)/3 = 330 pixels, so cells come out roughly square.
			int lpw=(int)((sg.getScreenWidth()-co*10*sg.density)/co);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, lpw));
			holder.photoView = (ImageView) convertView
					.findViewById(AppUtils.getResourceId(this.activity, "R.id.exmobi_photoImageView"));
			holder.checkView = (ImageView) convertView
					.findViewById(AppUtils.getResourceId(this.activity, "R.id.exmobi_photoCheckBox"));
			holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String path = (String) ((HashMap)items.get(position)).get("path");
		String imageId = (String) ((HashMap)items.get(position)).get("image_id");
		// Tags the image view with the path it now shows, so the view can be matched to that path
		// later.
		holder.photoView.setTag(path);
		Drawable cachedImage = null;
		//异步加载
		cachedImage = activity.thumbnailLoader.loadImage(path, imageId,
				new ThumbnailCallback(this));

			if (cachedImage == null) {
				holder.photoView.setImageResource(AppUtils.getResourceId(this.activity, "R.drawable.exmobi_camera_loading"));
			} else {
				holder.photoView.setImageDrawable(cachedImage);
			}

			if (activity.selectedImages.contains(imageId)) {
				holder.checkView.setImageResource(AppUtils.getResourceId(this.activity, "R.drawable.exmobi_photo_album_selected"));
				
			} else {
				holder.checkView.setImageResource(AppUtils.getResourceId(this.activity, "R.drawable.exmobi_photo_album_noselect"));
			}
			// A fresh listener is set on every bind, so a recycled check view acts on the id now
			// shown, not the one it showed before.
			holder.checkView.setOnClickListener(new SelectClickListener(this,imageId));

		return convertView;
	}

	

}
