/*
 * Holds a download's name, local path and URL, each starting as an empty string.
 */
package com.welmerex.gaea.client.appmgr;

public class DownloadInfo {
	public String name		= "";
	public String path		= "";
	public String url		= "";
}
