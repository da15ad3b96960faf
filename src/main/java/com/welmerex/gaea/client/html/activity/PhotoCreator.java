/*
 * Rebuilds a PhotoActivity.Photo from a Parcel. The writer must use the same order: a four-string
 * array (path, thumbnail path, name, date), then index as an int, then a two-boolean array
 * (selected, local). Any other order assigns values to the wrong fields.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.Parcel;

final class PhotoCreator implements android.os.Parcelable.Creator
{

	public PhotoActivity.Photo createFromParcel(Parcel parcel)
	{

		PhotoActivity.Photo photo = new PhotoActivity.Photo();
		String strArr[] = new String[4];
		parcel.readStringArray(strArr);
		photo.path = strArr[0];
		photo.thumbnailPath = strArr[1];
		photo.name = strArr[2];
		photo.date = strArr[3];
		photo.index = parcel.readInt();
		boolean flagArr[] = new boolean[2];
		parcel.readBooleanArray(flagArr);
		photo.selected = flagArr[0];
		photo.local = flagArr[1];
		return photo;
	}

	public PhotoActivity.Photo[] newArray(int i)
	{

		return new PhotoActivity.Photo[i];
	}
}
