/*
 * Shows a short toast on the params' context reporting a successful resource update, prefixed with
 * the file size formatted by AppUtils.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;
import android.widget.Toast;

import com.welmerex.gaea.client.image.AppUtils;

final class ResourceUpdateToast implements Runnable {
	final UpdateParams info;

	ResourceUpdateToast(UpdateParams _info) {
		super();
		this.info = _info;
	}

	@Override
	public void run() {
		// fileSize is an int, widened to long for the formatter.
		String fileSize = AppUtils.formatFileSize((long) this.info.fileSize);
		String message = fileSize + "资源更新成功";
		Context context = this.info.context;
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
}
