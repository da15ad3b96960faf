/*
 * File filter that accepts names ending in ".jpg" (case-sensitive) or containing "_ALBUM"
 * anywhere. The decision rests on the name alone.
 */
package com.welmerex.gaea.client.html.activity;

import java.io.File;
import java.io.FilenameFilter;

final class JpgFilenameFilter implements FilenameFilter
{
	final CameraPreviewActivity activity;
	
	JpgFilenameFilter(CameraPreviewActivity cameraPreviewActivity) {
		super();
		this.activity = cameraPreviewActivity;
	}

	@Override
	public boolean accept(File paramFile, String name)
	{
		if (name.endsWith(".jpg"))
			return true;
		if (name.contains("_ALBUM"))
			return true;
		return false;
	}
}
