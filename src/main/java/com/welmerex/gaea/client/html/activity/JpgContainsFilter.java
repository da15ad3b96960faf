/*
 * Accepts any file whose name contains .jpg anywhere, so a name such as photo.jpg.tmp also passes;
 * the match is case-sensitive.
 */
package com.welmerex.gaea.client.html.activity;

import java.io.File;
import java.io.FilenameFilter;

final class JpgContainsFilter implements FilenameFilter {
	
	final ContinueCameraActivity activity;
	
	JpgContainsFilter (ContinueCameraActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		return filename.contains(".jpg");
	}
}
