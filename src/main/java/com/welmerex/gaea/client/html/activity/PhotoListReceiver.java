/*
 * Broadcast receiver that replaces the photo activity's list with the "photoList" parcelable list
 * inside the intent's "bundle" extra. It then rebuilds the gallery, restores the current position
 * and refreshes the view.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class PhotoListReceiver extends BroadcastReceiver{

	final PhotoActivity activity;
	PhotoListReceiver(PhotoActivity photoActivity) {
		super();
		this.activity = photoActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent){
		// Only this action is handled and any other is ignored; the action is read without a null
		// check.
		if (intent.getAction().equals("com.welmerex.gaea.client.html.activity.PhotoActivity")) {
			Bundle data = intent.getBundleExtra("bundle");
			activity.photoList = data.getParcelableArrayList("photoList");
			activity.setGallery(context,true);
			activity.galleryAdapter.notifyDataSetChanged();
			activity.gallery.setSelection(activity.currentIndex);			
			activity.refreshView();
			return;
		}
		
	}
}
