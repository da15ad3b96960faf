package com.welmerex.gaea.client.html.view;

/**
 * 开机画面信息：StartUpTab表中的一行，path为下载到本地的图片文件。
 */
public class StartUpInfo {
	public String id = "";
	public String url = "";
	public String msg = "";
	public String startTime = "";
	public String endTime = "";
	public String updateTime = "";
	public String path = "";
}
