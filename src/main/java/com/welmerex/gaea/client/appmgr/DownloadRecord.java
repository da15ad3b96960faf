package com.welmerex.gaea.client.appmgr;

/**
 * Resume record of an interrupted download: the file it writes to, the bytes already there and
 * the whole length, under the request key and the download type.
 */
public class DownloadRecord {
	public String key = "";
	public String type = "";
	public String filePath = "";
	public int totalLength = 0;
	public int downloadedLength = 0;
}
