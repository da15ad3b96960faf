/*
 * Splash activity for launches from a push notification. onCreate sets the phone splash layout and
 * background, then turns the intent's data string into the pushParams map. When a top activity and
 * a page stack exist, it brings the app forward. If the appid matches the current page's app, it
 * opens the page named by pagename inside that app; otherwise it posts PushOpenTask for that
 * appid. On other launches it runs PushStartupTask on a thread with a PushStartupHandler when
 * external storage is readable, or else starts the main activity. restartPushServices and
 * startLocalService stop and restart the push and location services.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.image.AppCleaner;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.CustomFrame;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.core.PushConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class WelcomMessagePushActivity extends Activity{
		/**
		 * onKeyUp checks it: while true, the back key neither exits nor reaches the superclass.
		 */
		boolean exitBlocked = false;//为true时返回键不退出应用
		private CustomFrame splashFrame;// 启动页框架
		
		/**
		 * Assigned first thing in onCreate.
		 */
		public static Activity instance = null;//当前类的实例
		/**
		 * Created just before the PushStartupTask thread starts; every other path through onCreate
		 * leaves it null.
		 */
		Handler handler;// 任务处理器
		
		/**
		 * Raw map filled in onCreate from the intent's data string. appid, pagename and
		 * drectpushparam are read from it as String.
		 */
		HashMap pushParams;
		private Drawable loadWelcomeImage() {
			// Returns the first entry of data/welcomeimage/ under the file root as a Drawable, or
			// the bundled waiting.png when no file name is found. It returns null when opening or
			// decoding fails.
			Drawable welComeImage = null;
			try {
				String rootPath=GlobalConfig.getFileRootPath() + "data/welcomeimage/";
				//查看data/welcomeimage目录文件夹是否存在
				File welcomePath=new File(rootPath);
				if(!welcomePath.exists())//是否存在文件夹
				{
					welcomePath.mkdir();
				}
				//取出图片文件，如果有多个，只取第0个
				File fileAgreement=null;
				String welcomeFile="";
				if(welcomePath!=null)
				{
					File[] files=welcomePath.listFiles();
					if(files!=null&&files.length>0)
					{
						// File.listFiles gives no guaranteed order, and a directory in this slot
						// falls back to the bundled asset.
						fileAgreement=files[0];
						if(fileAgreement!=null&&fileAgreement.isFile())
						{
							welcomeFile=fileAgreement.getName();
						}
					}
				}
				InputStream is=null;
				if(!welcomeFile.equals(""))
				{
					try {
						is = new FileInputStream(rootPath+welcomeFile);
					} catch (FileNotFoundException e) {
						// A custom file that fails to open leaves is null, so null is returned
						// without trying the asset.
						e.printStackTrace();
					}
				} else {
					is = getAssets().open("data/sys/waiting.png");
				}
				if (is != null) {
					welComeImage = Drawable.createFromStream(is,"data/sys/waiting.png");
					is.close();
				} 
			} catch (Exception e) {
			} catch (OutOfMemoryError oom) {
				// An out-of-memory error during decoding is absorbed after a gc request.
				System.gc();
			}
			return welComeImage;
		}
		
		/**
		 * Unlike the WelcomActivity version, this does not reset pushState or enable the
		 * receiver. It also restarts the location service at the end.
		 */
		final void restartPushServices(Context mContext)
		{
			// AppContextHolder is filled from the given context before the running services are
			// scanned, at most 100 of them.
			AppContextHolder.context = mContext.getApplicationContext();
			AppContextHolder.pushConfig = new PushConfig(mContext);
			AppContextHolder.init();

			List<ActivityManager.RunningServiceInfo> running = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningServices(100);
			int num = running.size();
			for (int i = 0; i < num; i++) {
				ActivityManager.RunningServiceInfo item = running.get(i);
				// ComponentName.toString() yields ComponentInfo{package/class}, so a match sits
				// after the brace and indexOf is above zero.
				if (item.service.toString().indexOf(
						"com.welmerex.xpush.BackgroundService") > 0) {

					Intent intent = new Intent(Intent.ACTION_RUN);
					intent.setClass(WelcomMessagePushActivity.this, BackgroundService.class);
					intent.setAction("osboot");

					mContext.stopService(intent);

					android.os.Process.killProcess(item.pid);
					// continue skips the process-name test for an entry already stopped and
					// killed.
					continue;
				}
				String checkProcessName = this.getApplicationInfo().packageName +
						":push";
				
				// Matches the app's package name plus :push, for example com.example.app:push.
				if (checkProcessName.equals(item.process))
				{
					Intent intent = new Intent(Intent.ACTION_RUN);
					intent.setClass(WelcomMessagePushActivity.this, BackgroundService.class);
					intent.setAction("osboot");

					mContext.stopService(intent);

					android.os.Process.killProcess(item.pid);
				}
					
			}
			
			//启动服务
			if (GlobalConfig.getSetting().pushEnabled == true)
			{
				
				// Restarted only after every old instance was stopped, and only when pushEnabled
				// is on.
				Intent localIntent = new Intent(Intent.ACTION_RUN);
				localIntent.setClass(WelcomMessagePushActivity.this, BackgroundService.class);
				localIntent.setAction("osboot");
				mContext.startService(localIntent);
			}
			
			//启动位置
			LocationGlobals.getInstance().init(mContext);
			// Location globals are initialised and startLocalService runs whether or not push was
			// restarted.
			Log2.logInfo("startService====BackgroundService");
			startLocalService();
			
		}
		
		/**
		 *启动LocalService
		 */
		private void startLocalService() {
			try {
				// Kills any running LocalService or "com.welmerex.xloc:lbs" process, then starts
				// it again only when lbsStatus is true.
				List<ActivityManager.RunningServiceInfo> running1 = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
						.getRunningServices(100);
				int num1 = running1.size();
				for (int i = 0; i < num1; i++) {
					ActivityManager.RunningServiceInfo item = running1.get(i);
					if (item.service.toString().indexOf(
							"com.welmerex.xloc.service.LocalService") > 0) {
						// continue moves on, so a killed entry is not tested again by process
						// name.
						android.os.Process.killProcess(item.pid);
						continue;
					}
					if ("com.welmerex.xloc:lbs".equals(item.process)) {
						android.os.Process.killProcess(item.pid);
						continue;
					}
				}

				// The isLocal setting alone decides the restart; when it is false, every matching
				// service stays killed.
				if(GlobalConfig.getSetting().isLocal==true){
					Intent localIntent = new Intent(Intent.ACTION_RUN);
					localIntent.setClass(this, LocalService.class);
					localIntent.setAction("osboot");
					startService(localIntent);
				}
			} catch (Exception ex) {
				// Any exception in the scan or the start is only logged with its message.
				Log.e("SettingActivity_startBackService_Exception ",
						ex.getMessage());
			}
		}
		
	/**
	 * Accepts a relative path that cannot leave the folder it is joined to. Backslashes become
	 * slashes, then a leading slash, any colon, or any segment that trims to .. is rejected.
	 * Examples: news/list passes, a\..\b becomes a/../b and fails, c:/x fails. A null path passes.
	 */
	private static boolean isRelativeWithinFolder(String relPath) {
		if (relPath == null) {
			return true;
		}
		String normalized = relPath.replace('\\', '/');
		if (normalized.startsWith("/") || normalized.indexOf(':') >= 0) {
			return false;
		}
		String[] segments = normalized.split("/");
		for (int i = 0; i < segments.length; i++) {
			if ("..".equals(segments[i].trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only when GlobalConfig gives a non-empty external storage path that the app can read.
	 * onCreate uses it to choose between the startup thread and starting the main activity.
	 */
	public boolean hasReadableDataFile() {
		boolean bOK = false;

		String strFile = GlobalConfig.getExternalStoragePath();
		if (!TextUtils.isEmpty(strFile)) {
			File fExternalStorage = new File(strFile);
			if (fExternalStorage != null) {
				if (fExternalStorage.canRead())
					bOK = true;
			}
		}

		return bOK;
	}

	
		@Override
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			// instance is assigned before any other setup.
			WelcomMessagePushActivity.instance = this;
			ActivityHelper.applyTheme(this);
			
			setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_splashlayout"));
			splashFrame = (CustomFrame)findViewById(AppUtils.getResourceId(this, "R.id.exmobi_splashlayout"));

			// AppInfo is initialised here, after the layout has been set.
			AppInfo.init(this);
			//先读取自定义背景图片，如果没有，则用默认的
			Drawable BG =loadWelcomeImage();
			if(BG!=null){
				splashFrame.setBackgroundDrawable(BG);
			}
			
			Intent intent=getIntent();
			String pushParamD="";
			// Only an intent with a data URI supplies push parameters.
			if(intent!=null && intent.getData()!=null)
			{
				pushParamD=intent.getData().toString();
			}
			pushParams=new HashMap();
			AppUtils.resolveUrlPath(pushParamD,pushParams);
			
			//在应用已经启动的情况下点击推送消息不重新启动
			Activity activity = GaeaMain.getTopActivity();//应用已经启动时返回当前Activity
			if (activity != null) {//App正在运行
				//将应用显示到最前端
				Intent newActivityIntent= new Intent(Intent.ACTION_MAIN);
				// Launcher-style intent for this class, started from the application context. That
				// context needs FLAG_ACTIVITY_NEW_TASK, and RESET_TASK_IF_NEEDED brings the
				// existing task forward.
				newActivityIntent.setClass(getBaseContext(), this.getClass());
				newActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				newActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				getApplication().startActivity(newActivityIntent);
				
				PageStack pageStack=(PageStack)(EventDispatcher.getInstance().getHandler(0));
				// With no page stack, control falls through to the startup path below even though
				// a top activity exists.
				if(pageStack!=null){
					activity.setVisible(true);
					PageStack2 top= pageStack.currentPage();
					String appId = (String)pushParams.get("appid");
					// A null appid never matches, so it goes to PushOpenTask.
					if(top!=null&&top.appId.equalsIgnoreCase(appId)){//当前是相同的App,则不需要再次打开该应用
						// PushFinishTask is posted to AppUtils.handler rather than run inline.
						AppUtils.handler.post(new PushFinishTask(this));
						//在当前应用窗口内， 打开固定跳转地址
						
						String pageName = (String) pushParams.get("pagename");
						// A pagename that fails the folder check ends onCreate here, with
						// PushFinishTask already posted and no page opened.
						if (!isRelativeWithinFolder(pageName))
						{
							return;
						}
						// Example: appid demo with pagename news/detail resolves
						// page/news/detail.xhtml for that app; a null result stops here.
						String homePage = AppUtils.resolveUrl(appId,
								"page/"
								+ pageName
								+ ".xhtml", "");
						if (homePage == null)
						{
							return;
						}
						String url = "";
						// A non-empty drectpushparam is appended as the only query parameter. With
						// value 42 the link becomes the resolved page plus ?drectpushparam=42.
						if(pushParams!=null && pushParams.get("drectpushparam")!=null
								&& ((String)pushParams.get("drectpushparam")).length()>0)
						{
							url = homePage + "?drectpushparam=" + (String)pushParams.get("drectpushparam");
						}
						else
						{
							url = homePage;
						}
			
						// Opens the page inside the current app's window, after PushFinishTask
						// has been posted.
						HtmlAction actionData = new HtmlAction(url, (short) 1, appId);
						 
						top.getCurrentPage().openLink(actionData, null, false,
								GaeaMain.getAppContext());
					}else{//当前运行的App不是点击通知的App,此时需要重新打开该应用
						AppUtils.handler.post(new PushOpenTask(this, appId));//打开应用
					}
					// Every case with a page stack returns here, so the startup path below never
					// runs for it.
					return;
				}
			
			}
			//应用还没有启动过或没有页面栈
			if (hasReadableDataFile()) {
				// Handler is set before PushStartupTask starts, so the thread can post to it.
				AppUtils.prepare();
				handler = new PushStartupHandler(this);
				
				Thread t = new Thread(new PushStartupTask(this));
				t.start();
				
			} else {
				// Without readable external storage no startup thread runs; the main activity is
				// started directly.
				AppUtils.startMainActivity(this);
			}
		
	}
	
		
		@Override
		protected void onDestroy(){
			// Unregisters from GaeaMain before the superclass teardown.
			GaeaMain.removeActivity(this);
			super.onDestroy();
		}
		
		@Override
		protected void onRestart(){
			super.onRestart();		
		}
		@Override
		protected void onResume(){
			super.onResume();
		}
		@Override
		protected void onStart(){
			super.onStart();
			
		}
		@Override
		protected void onPause(){
			super.onPause();
		}
		@Override
		protected void onStop(){
			super.onStop();	
		}
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			boolean hasProcess = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// When exitBlocked is true, the break leaves hasProcess false, so the key is
				// reported as unhandled and the superclass never sees it.
				if (this.exitBlocked)
					break;
	            // Finishes and clears the resource cache before killing the app's own process,
	            // which ends every activity and service in it.
	            finish();
	            // 清除资源缓存
	            AppCleaner.clearCache(this);

	            android.os.Process.killProcess(android.os.Process.myPid());
	            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	            am.restartPackage(getPackageName());
	            // 如果还不能退出，再结束虚拟机
	            System.exit(0);

	            hasProcess = true;
	            
				break;
				default:
					// Every other key goes to the superclass, and its result is returned.
					hasProcess = super.onKeyUp(keyCode, event);
			}
			return hasProcess;
		}

		
}
