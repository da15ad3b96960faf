package com.welmerex.gaea.client.html.view;

/**
 * Column positions of a PhotoUploadInfoTab row (uid, foldername, filename, description,
 * updatetime), as returned by a "select *".
 */
final class PhotoUploadTab {
	static final int FOLDER_NAME = 1;
	static final int FILE_NAME = 2;
	static final int DESCRIPTION = 3;
	static final int UPDATE_TIME = 4;
}
