package com.welmerex.gaea.client.html.view;

/**
 * One row of the photo upload table (PhotoUploadInfoTab): the photo's key, its album folder, its
 * description (the tag the user gave it) and when it was last written.
 */
public class PhotoUploadInfo {
	public String folderName;
	public String fileName;
	public String description;
	public String updateTime;
}
