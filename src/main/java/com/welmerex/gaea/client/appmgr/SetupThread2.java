/*
 * Worker thread that stores a JavaScript callback on the shared PushSyncTask and sends a
 * command-21 request whose body is built from the list. It then copies a status value into the
 * registrar and starts or stops BackgroundService. A non-null list means a list request and a null
 * list means a setup run. That choice selects which callback and flag are stored, which status
 * field is copied, and which service branch runs. It ends by posting OwnerCallbackRunnable, which
 * hides the loading page and calls the stored callback.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ProgressDialog2;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.manager.OwnerManager;
import com.welmerex.xpush.register.PushRegistrar;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.mozilla.javascript.Function;

final class SetupThread2 extends Thread {

	final PushSyncTask owner;
	final List list;
	final Function callback;
	final boolean flag;
	final String text;
	final Context context;
	final ProgressDialog2 dialog;
	final PushRegistrar statusHolder;

	SetupThread2(PushSyncTask owner, List list, Function callback, boolean flag, String text,
			Context context, ProgressDialog2 dialog, PushRegistrar statusHolder) {
		this.owner = owner;
		this.list = list;
		this.callback = callback;
		this.flag = flag;
		this.text = text;
		this.context = context;
		this.dialog = dialog;
		this.statusHolder = statusHolder;
	}

	@Override
	public void run() {
		// OwnerCallbackRunnable reads these fields after this thread posts it at the end of run.
		if (list != null) {
			owner.requestCallback = callback;
			owner.requestFlag = flag;
		} else {
			owner.setupCallback = callback;
			owner.setupFlag = flag;
		}
		HttpRequestInfo task = new HttpRequestInfo();

		task.appId = text;
		task.command = 21;
		try {
			// Java requires every platform to support UTF-8, so getBytes does not throw here in
			// practice.
			task.requestPayload = owner.buildListBody(list).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		task.stopped = false;
		// The status copies below follow this call, so they see whatever listPending or sslPending
		// hold once sendRequest returns.
		owner.sendRequest(task, context, null, null, null, -1L, null, null);
		if (flag && dialog != null) {
			dialog.dismiss();
		}
		if (list != null) {
			statusHolder.listRequested = owner.listPending;
		} else {
			statusHolder.sslEnabled = owner.sslPending;
		}

		// A list request starts the service only when push is enabled in the settings. Every other
		// case prepares the services, and stops the service and the owner's services when
		// OwnerManager reports push disabled.
		if (list != null && GlobalConfig.getSetting().pushEnabled) {
			Intent iin = new Intent("android.intent.action.RUN");
			iin.setClass(context, BackgroundService.class);
			// setAction replaces the action given to the constructor, so the intent carries
			// osboot.
			iin.setAction("osboot");
			context.startService(iin);
		} else {
			owner.prepareServices(context);
			if (!OwnerManager.pushEnabled) {
				Intent iin = new Intent("android.intent.action.RUN");
				iin.setClass(context, BackgroundService.class);
				iin.setAction("osboot");
				context.stopService(iin);
				owner.stopServices(context);
			}
		}

		// Posted last, so the script callback runs after all status and service changes.
		AppUtils.handler.post(
				new OwnerCallbackRunnable(
						this));
	}

}
