package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.gaea.client.html.activity.PhotoActivity;
import com.welmerex.gaea.client.html.view.ImageBox;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script class JSAlbumValue, registered on the window: shows the script's Photo objects in the
 * photo viewer (PhotoActivity), each its src as the picture, its icon as the thumbnail and its
 * caption as the name.
 */
public class JSAlbumValue extends ScriptableObject {

	private static final long serialVersionUID = 3037725188939765543L;

	public JSAlbumValue() {
	}

	@Override
	public String getClassName() {
		return "JSAlbumValue";
	}

	/**
	 * Opens the viewer on photoList (an array of Photo) at index.
	 */
	public void jsFunction_show(Object photoList, int index) {
		Activity host = (Activity) AppUtils.getCurrentPage().hostContext;
		Bundle data = bundle(photoList);
		data.putInt("index", index);
		host.startActivity(new Intent(host, PhotoActivity.class).putExtra("bundle", data));
	}

	/**
	 * Hands photoList to the viewer open, which shows it instead of its list.
	 */
	public void jsFunction_setPhotoList(Object photoList) {
		android.content.Context host = AppUtils.getCurrentPage().hostContext;
		host.sendBroadcast(new Intent(PhotoActivity.ACTION).setPackage(host.getPackageName())
				.putExtra("bundle", bundle(photoList)));
	}

	/** The photos as the viewer reads them, under "photoList". */
	private static Bundle bundle(Object photoList) {
		Object[] items = Context.getCurrentContext().getElements((Scriptable) photoList);
		ArrayList<PhotoActivity.Photo> photos = new ArrayList<PhotoActivity.Photo>();
		for (int i = 0; i < items.length; i++) {
			ImageBox box = ((JSPhotoValue) items[i]).getView();
			PhotoActivity.Photo photo = new PhotoActivity.Photo();
			photo.path = box.url;
			photo.thumbnailPath = box.src;
			photo.name = box.text;
			photo.index = i;
			photo.local = new File(box.url).isFile();
			photos.add(photo);
		}
		Bundle data = new Bundle();
		data.putParcelableArrayList("photoList", photos);
		return data;
	}
}
