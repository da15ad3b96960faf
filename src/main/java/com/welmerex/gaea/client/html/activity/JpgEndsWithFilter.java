/*
 * Accepts only file names ending in lowercase .jpg, so photo.JPG and photo.jpg.tmp are both
 * rejected.
 */
package com.welmerex.gaea.client.html.activity;

import java.io.File;
import java.io.FilenameFilter;

final class JpgEndsWithFilter implements FilenameFilter {
	
	final ContinueCameraActivity activity;
	
	JpgEndsWithFilter (ContinueCameraActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".jpg");
	}
}
