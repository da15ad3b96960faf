/*
 * Receives the result of PushStartupTask on the welcome push screen. Message 2000 means installing
 * the preloaded apps failed; it shows a dialog whose OK button goes to DialogOkListener, which
 * finishes the activity and kills the process. Any other message restarts push services, refreshes
 * the app registry and handles the first-run flag. It then blanks any home app name whose
 * config.xml is missing. Finally it opens the first home app still set, with the push page
 * parameters, or falls back to DeskTopActivity.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;

final class PushStartupHandler extends Handler {
    /** 
     * the enclosing WelcomMessagePushActivity 
     */
final WelcomMessagePushActivity activity;
    
    /** 
     * Constructor
     * @param a the enclosing WelcomMessagePushActivity 
     */
    PushStartupHandler(WelcomMessagePushActivity a){
        super();
        activity = a;
    }
    
    /**
     * Subclasses must implement this to receive messages.
     * @param msg the message received
     */
	@Override
	public void handleMessage(Message msg){
        // 2000 is what PushStartupTask sends, after 300 ms, when installPreloadApps returns false;
        // any other what value, such as its 100, takes the normal startup path.
        if (msg.what==2000){
            // 弹出异常
            new AlertDialog.Builder(activity).setTitle(
                    AppUtils.getResourceId(activity, "R.string.exmobi_res_msg_tip"))
                    .setMessage(
                            AppUtils.getResourceId(activity, "R.string.exmobi_install_fail"))
                    .setIcon(AppUtils.getResourceId(activity, "R.drawable.exmobi_alert_aks"))
                    .setPositiveButton(
                            AppUtils.getResourceId(activity, "R.string.exmobi_ok"),
                            new DialogOkListener(this))
                    .show();
        }else{
			// 初始化push服务，不要删除!!!!!
			activity.restartPushServices(activity);
          
            // 刷新注册表
        	AppRegistry.getInstance().refresh();
            // "first_time" defaults to true, so a fresh install reads true; it is then stored as
            // false, so only that first start sets overwriteAssets here.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            // 重新安装应用？
            boolean firstTime = settings.getBoolean("first_time", true);
            if(firstTime){
                GaeaMain.overwriteAssets = true;
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("first_time", false);
                // commit writes synchronously, so the flag is stored before any launch below runs.
                editor.commit();
            }
            
            // 判断缓存的主页是否存在，如果不存在，使用默认模式
            String homePath = AppUtils.getAppFilePath(GlobalConfig.getInstance().homeAppName,
                    "config.xml", activity);
            // A cached home app without its config.xml is blanked so the launch choice below skips
            // it; for example homeAppName "x" with no config.xml for x becomes "".
            if(!new File(homePath).exists()){
                GlobalConfig.getInstance().homeAppName = "";
            }
            
            // 判断用户自定义主页是否存在，如果不存在，使用默认模式
            homePath = AppUtils.getAppFilePath(GlobalConfig.userDefinedHome,
                        "config.xml", activity);
            if(!new File(homePath).exists()){
                GlobalConfig.userDefinedHome = "";
            }
            
            // 判断是否可以直接打开页面
            if (GlobalConfig.getInstance().homeAppName != null && GlobalConfig.getInstance().homeAppName.trim().length() >0)
            {
                // The cached home app takes priority over the user-defined home; both launches
                // forward the same "pagename" and "drectpushparam" push entries.
                AppUtils.launchApp(GlobalConfig.getInstance().homeAppName, activity,
                		(String) activity.pushParams.get("pagename"),
                		(String) activity.pushParams.get("drectpushparam"));
            // 如果缓存的主页或用户自定义主页存在，直接进入
            }else if(GlobalConfig.userDefinedHome != null && GlobalConfig.userDefinedHome.trim().length() >0){
                AppUtils.launchApp(GlobalConfig.userDefinedHome, activity,
                		(String) activity.pushParams.get("pagename"),
                		(String) activity.pushParams.get("drectpushparam"));
            }else {
                // Reached only when both home names are empty or blank: the desktop opens with the
                // slide-left animation resources.
                activity.overridePendingTransition(AppUtils
                        .getResourceId(activity, "R.anim.exmobi_slide_left_in"), AppUtils
                        .getResourceId(activity, "R.anim.exmobi_slide_left_out"));
                Intent intent = new Intent(activity,DeskTopActivity.class);
                activity.startActivity(intent);
            }
        }
	}
}
