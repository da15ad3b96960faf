package com.welmerex.gaea.client.html.view;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the image files of a photo album folder; folders and other files are left out.
 */
final class ImageFileFilter implements FileFilter {
	final PhotoUploadView owner;

	ImageFileFilter(PhotoUploadView owner) {
		this.owner = owner;
	}

	public boolean accept(File file) {
		if (!file.isFile()) {
			return false;
		}
		String name = file.getName().toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
				|| name.endsWith(".gif") || name.endsWith(".bmp");
	}
}
