/*
 * Startup work for the welcome screen, run on a worker thread. It initialises the global config,
 * loads the app registry and installs the preloaded apps, with exitBlocked set while that runs. If
 * installing fails, message 2000 is sent after 300 ms and nothing else happens. Otherwise GaeaMain
 * is initialised and its assets installed, the home app is set from pushAppId when present,
 * message 100 is sent at once, and the app's total network bytes are saved under "myUidRTbytes".
 */
package com.welmerex.gaea.client.html.activity;

import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;

final class StartupInitRunnable
  implements Runnable
{
  final WelcomActivity activity;
  
  StartupInitRunnable(WelcomActivity paramWelcomActivity)
  {
    this.activity = paramWelcomActivity;
  }
  
  public void run()
  {
    int uid = 0;
    // Gives this thread a Looper so code running here can create Handlers; a second call on the
    // same thread throws RuntimeException.
    Looper.prepare();
    GlobalConfig.getInstance().initialize(this.activity, 0, false);
    this.activity.exitBlocked = true;
    AppRegistry.getInstance().load();
    if (!GaeaMain.installPreloadApps(this.activity))
    {
      this.activity.exitBlocked = false;
      Message msg = new Message();
      msg.what = 2000;
      this.activity.handler.sendMessageDelayed(msg, 300L);
    }
    else
    {
      this.activity.exitBlocked = false;
      // Called only for its side effect; the returned instance is discarded.
      ThemeManager.getInstance();
      GaeaMain.init(this.activity);
      GaeaMain.addActivity(this.activity);
      // The first run after install overwrites the copies a former install left on storage.
      GaeaMain.overwriteAssets |= PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("first_time", true);
      GaeaMain.installWrapper(this.activity);
      GaeaMain.installCameraAudio(this.activity);
      // isNightMode is set from the "showpushlist" extra and is false when the extra is absent.
      GlobalConfig.getInstance().isNightMode = this.activity.getIntent().getBooleanExtra("showpushlist", false);
      if ((this.activity.pushAppId != null) && (this.activity.pushAppId.length() > 0)) {
        GlobalConfig.getInstance().homeAppName = this.activity.pushAppId;
      }
      this.activity.handler.sendEmptyMessageDelayed(100, 0L);
      PackageManager pm = this.activity.getPackageManager();
      try
      {
        // If the lookup fails, uid stays 0 and the traffic of uid 0 is read.
        uid = pm.getApplicationInfo(this.activity.getApplicationInfo().packageName, 1).uid;
      }
      catch (PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }
      // TrafficStats returns UNSUPPORTED, -1, for each direction on devices without per-uid stats,
      // so the sum can be -2.
      Long myUidRTbytes = Long.valueOf(TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid));
      ActivityHelper.put(this.activity.getApplicationContext(), "myUidRTbytes", myUidRTbytes);
    }
  }
}
