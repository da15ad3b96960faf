package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.conn.ConnectManager3;

/**
 * A direct download made by a script (DirectDownload); fetched from its url directly into
 * downloadPath (else the download folder), which then holds where the file went.
 */
public class JSDirectDownloadValue extends JSAjaxValue {

	private static final long serialVersionUID = 4009597444438720443L;

	public JSDirectDownloadValue() {
	}

	@Override
	public String getClassName() {
		return "DirectDownload";
	}

	public String jsGet_downloadPath() {
		return ajaxInfo.mDirectDownloadPath;
	}

	public void jsSet_downloadPath(String path) {
		ajaxInfo.mDirectDownloadPath = path;
	}

	@Override
	public void jsFunction_send() {
		ajaxInfo.mPage = page();
		ConnectManager3.instance.sendDownload(this);
	}
}
