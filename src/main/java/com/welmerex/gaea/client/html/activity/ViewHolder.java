/*
 * Caches the photo and check image views of one album row, tied to its CameraAlbumAdapter host.
 */
package com.welmerex.gaea.client.html.activity;

import android.widget.ImageView;

public final class ViewHolder {
	public ImageView photoView;
	public ImageView checkView;
	
	final CameraAlbumAdapter host;
	
	public ViewHolder(CameraAlbumAdapter host) {
		super();
		this.host = host;
	}
}
