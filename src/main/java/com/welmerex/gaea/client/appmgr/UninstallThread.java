/*
 * Uninstalls one app on a background thread. It deletes the app's files through SrvManager, stores
 * the outcome in SrvManager.setupSucceeded, and posts a follow-up to the handler: a failure alert
 * or CloseAppTask when not silent, or a registry reload when silent. It then resets the page
 * stack's loading view, dispatches an UNINSTALLAPP command, and removes the app's database and
 * push registration. The command and the local cleanup run whatever the file deletion returned.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.http.HttpMethod;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.core.event.CommandMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.xpush.manager.OwnerManager;

import org.mozilla.javascript.Function;

/**
 * 卸载应用
 */
final class UninstallThread extends Thread {

    final String appId;
    final Function callback;
    final boolean silent;
    final Context context;

    UninstallThread(String appId, Function callback, boolean silent,
            Context context) {
        this.appId = appId;
        this.callback = callback;
        this.silent = silent;
        this.context = context;
    }

    @Override
    public void run() {
        // The result goes into a static field, so it outlives this thread.
        SrvManager.setupSucceeded = SrvManager.deleteAppFiles(
                appId, true, callback);

        // Only non-silent runs report the outcome; a silent run always just reloads the registry,
        // even when deletion failed.
        if (!silent) {
            if (!SrvManager.setupSucceeded) {
                AppUtils.handler
                        .post(new UninstallFailRunnable(
                                this));
            } else {
                AppUtils.handler
                        .post(new CloseAppTask(this));
            }
        } else {
            AppUtils.handler
					.post(new UninstallDoneRunnable(this));
        }
        // Handler 0 is cast to PageStack. The reset happens on this worker thread, not through the
        // handler like the follow-ups above.
        PageStack page = (PageStack) EventDispatcher.getInstance().getHandler(0);
        if(page.loadingView != null){
        	page.loadingView.reset();
        }

        AppConfig app = null;
        app = GlobalConfig.getSetting();

        CommandMessage ci = new CommandMessage();
        ci.path = app.name;
        ci.target = HttpMethod.POST;
        // Online apps send the command to the server address, and others send it to the command
        // URL.
        if (app.isOnline) {
        	ci.name = GlobalConfig.getInstance().getServerAddress();
        } else {
        	ci.name = GlobalConfig.getInstance().getCommandUrl();
        }
        // Common parameters are added first, and the uninstall-specific keys follow.
        AppUtils.addCommonParams(ci.bounds, true, false);
        ci.bounds.put("cmd", "UNINSTALLAPP");
        ci.bounds.put("appid", appId);
        ci.bounds.put("Accept-Encoding", "gzip");
        ci.bounds.put("dpi", GlobalConfig.getInstance().getDensityBucket());
        ci.bounds.put("devicetype", GlobalConfig
                .getInstance().getDeviceType());
        ci.sendMode = 5;

        // Dispatched with code 1 and the global app context, not the thread's own context.
        EventDispatcher.getInstance().dispatch(1,
				ci, GaeaMain.getAppContext());

        // The database and push entries are removed after the command is dispatched, whether or
        // not file deletion succeeded.
        DataBaseManager.obtainInstance(context).removeDatabase(appId);
        OwnerManager.instance.removeApp(appId);
    }

}
