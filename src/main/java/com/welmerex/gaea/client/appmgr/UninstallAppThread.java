/*
 * Tells the server to uninstall one app and then removes it locally, on a background thread. It
 * builds a POST CommandMessage with the common parameters plus cmd UNINSTALLAPP and the app id,
 * sends it through dispatcher channel 1, then calls SrvManager.onRemoveFinished and finally drops
 * the app from the xpush OwnerManager.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.http.HttpMethod;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.core.event.CommandMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xpush.manager.OwnerManager;

final class UninstallAppThread extends Thread {

	final SrvManager owner;
	final String appId;
	final Context context;
	final ScriptMessage callback;

	UninstallAppThread(SrvManager _srvmager, String id, Context _context, ScriptMessage scriptmessage) {
		super();
		this.owner = _srvmager;
		this.appId = id;
		this.context = _context;
		this.callback = scriptmessage;
	}

	@Override
	public void run() {
		AppConfig setting = GlobalConfig.getSetting();
		CommandMessage message = new CommandMessage();
		message.path = setting.name;
		message.target = HttpMethod.POST;
		String serUrl;
		// isOnline chooses the target: the server address when true, the command URL otherwise.
		if(setting.isOnline) {
			serUrl = GlobalConfig.getInstance().getServerAddress();
		}else {
			serUrl = GlobalConfig.getInstance().getCommandUrl();
		}
		message.name = serUrl;
		AppUtils.addCommonParams(message.bounds, true, false);
		message.bounds.put("cmd", "UNINSTALLAPP");
		message.bounds.put("appid", this.appId);
		message.timeout = 5;
		EventDispatcher.getInstance().dispatch(1, message, this.context);
		// The dispatch result is not checked, so local cleanup runs after dispatch returns
		// whatever the server answered.
		this.owner.onRemoveFinished(this.appId, this.context, this.callback);
		OwnerManager.instance.removeApp(this.appId);
	}
}
