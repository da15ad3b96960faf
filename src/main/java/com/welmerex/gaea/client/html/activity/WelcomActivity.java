/*
 * Splash activity that prepares the app at launch and routes to the next screen. onCreate chooses
 * the pad or phone splash layout from GlobalConfig.xpushEnabled and uses a custom welcome image as
 * background when one loads. It shows either the progress bar or the waiting layout according to
 * setting.xml and copies intent extras into GlobalConfig. With no top activity it runs
 * startLoading when AppUtils.isFirstRun() is true, or starts the main activity otherwise. With a
 * top activity it brings that activity forward and posts a finish or launch task, chosen by
 * whether the current page belongs to pushAppId.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.activity.pad.IndexPadActivity;
import com.welmerex.gaea.client.image.AppCleaner;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.CustomFrame;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.core.PushConfig;
import com.selrelio.locus.LocusPassWordView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class WelcomActivity extends Activity{

		/**
		 * Assigned early in onCreate. startWaitThread reads this static field instead of this, so
		 * onCreate must run first.
		 */
		public static WelcomActivity instance = null;//当前类的实例
		/**
		 * onKeyUp checks it: while true, the back key neither exits nor reaches the superclass.
		 */
		boolean exitBlocked = false;//为true时返回键不退出应用
		private CustomFrame splashFrame;// 启动页框架
		private ProgressBar progressBar; // 启动页等待框
		private RelativeLayout waitingLayout; //等待页整体信息框
		
		/**
		 * handleIntentExtras replaces it when the launch intent carries an exmobiappid extra.
		 * onCreate compares it with the current page's app id to choose between finishing and
		 * relaunching.
		 */
		String pushAppId = "";
		
		/**
		 * Created in startLoading just before the startup thread starts, so it is already set when
		 * that thread's runnable runs.
		 */
		Handler handler;// 任务处理器
	
		/**
		 * Resets push state, makes sure the push event receiver component is enabled and rebuilds
		 * AppContextHolder from the given context. It then stops and kills every running push
		 * service or push process it finds, and starts the service again when pushEnabled is on.
		 */
		final void restartPushService(Context mContext)
		{
			AppContextHolder.pushState.reset();
			
			PackageManager pm = mContext.getPackageManager();
			ComponentName componentName = new ComponentName(
					AppInfo.packageName, "com.welmerex.xpush.EventBroadcastReceiver");
			// Both branches enable the receiver with DONT_KILL_APP, so the app process keeps
			// running; only the log line differs.
			if (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
			{
				Log.e("xpush==com.welmerex.xpush.EventBroadcastReceiver=",
						"PackageManager.COMPONENT_ENABLED_STATE_DISABLED");
				pm.setComponentEnabledSetting(componentName,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
			} else
			{
				pm.setComponentEnabledSetting(componentName,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
				Log.e("xpush==com.welmerex.xpush.EventBroadcastReceiver=",
						"PackageManager.COMPONENT_ENABLED_STATE_ENABLED");
			}

			AppContextHolder.context = mContext
					.getApplicationContext();
			AppContextHolder.pushConfig = new PushConfig(mContext);
			AppContextHolder.init();

			// Scans at most 100 running services.
			List<ActivityManager.RunningServiceInfo> running = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningServices(100);
			int num = running.size();
			for (int i = 0; i < num; i++) {
				ActivityManager.RunningServiceInfo item = running.get(i);
				// ComponentName.toString() has the form ComponentInfo{package/class}, so a real
				// match lands after the opening brace and indexOf returns a value above zero.
				if (item.service.toString().indexOf(
						"com.welmerex.xpush.BackgroundService") > 0) {

					Intent intent = new Intent(Intent.ACTION_RUN);
					intent.setClass(WelcomActivity.this, BackgroundService.class);
					intent.setAction("osboot");

					mContext.stopService(intent);

					android.os.Process.killProcess(item.pid);
					// continue skips the process-name test, so an entry already stopped and killed
					// is not handled a second time.
					continue;
				}
				// For a package named com.example.app the expected name is com.example.app:push; a
				// process with that name also has its service stopped and its process killed.
				String checkProcessName = this.getApplicationInfo().packageName +
						":push";
				
				if (checkProcessName.equals(item.process))
				{
					Intent intent = new Intent(Intent.ACTION_RUN);
					intent.setClass(WelcomActivity.this, BackgroundService.class);
					intent.setAction("osboot");

					mContext.stopService(intent);

					android.os.Process.killProcess(item.pid);
				}
					
			}
			
			//启动服务
			if (GlobalConfig.getSetting().pushEnabled == true)
			{
				
				// Started again only after the scan has stopped every old instance, and only when
				// the push setting is on; otherwise the service stays down.
				Intent localIntent = new Intent(Intent.ACTION_RUN);
				localIntent.setClass(WelcomActivity.this, BackgroundService.class);
				localIntent.setAction("osboot");
				mContext.startService(localIntent);
			}
		}
		
		/**更新启动页信息,决定是否显示进度条*/
		private void updateLoadingView()
		{
			DomElement rootDom = null;
			// The copy under the app root path wins; the bundled asset is parsed only when that
			// file does not exist.
			String settingPath = AppUtils.getRootPath()
					+ "data/sys/setting.xml";
			File filePath = new File(settingPath);
			if(filePath.exists()){
				rootDom = XmlDomParser.parseFile(settingPath,
						WelcomActivity.this);
			}else{
				rootDom = XmlDomParser.parseFile("assets:/data/sys/setting.xml", WelcomActivity.this);
			}
			boolean hasSyFile = false;
			// If parsing yields null, hasSyFile stays false and the waiting layout is shown below.
			if (rootDom != null) {
				DomElement element = rootDom.findChild("home");
				if(element != null){
					String homeStr= element.getText();
					// Only text longer than 7 characters counts: an 8-character home value shows
					// the progress bar, while a 7-character one shows the waiting layout.
					if(homeStr!=null&&homeStr.length()>7){//home节点下有配置内容
						hasSyFile = true;
					}
				}else{//无home节点时不改变显示
					// A missing home element leaves both views as onCreate left them: the waiting
					// layout hidden and the progress bar in its layout default.
					return;
				}
			}
			if(hasSyFile){//有home配置,显示进度条
				if (progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
				if (waitingLayout != null){
					waitingLayout.setVisibility(View.GONE);
				}
			}else{//无home配置,显示等待信息框
				if (progressBar != null){
					progressBar.setVisibility(View.GONE);
				}
				if (waitingLayout != null){
					waitingLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	
		/**处理推送的额外参数信息*/
		private void handleIntentExtras(){
				// Returns early when the activity was started without extras, leaving pushAppId
				// unchanged.
				if(getIntent()==null || getIntent().getExtras()==null){
					return;
				}
				Bundle mBundle = getIntent().getExtras();
				if(mBundle != null){
					// appid sets the home app first. An exmobiappid extra, handled in the loop
					// below, overrides it whatever the key order.
					String appId= mBundle.getString("appid");
					if(appId !=null && appId.length()>0){
						GlobalConfig.getInstance().homeAppName = appId;
					}

					Object[] keys=mBundle.keySet().toArray();		
	    	        for (int i = 0; i <keys.length; i++)
	    	        {
	    	        	String key=(String)keys[i];
	    	        	// Every extra, appid and exmobiappid included, is passed through
	    	        	// AppUtils.trimValue and also stored in GlobalConfig.httpHeaders under its
	    	        	// own key.
	    	        	String value=AppUtils.trimValue(mBundle.getString(key));
	    	        	
	    	        	if (key.equals("exmobiappid"))
	    	        	{
	    	        		pushAppId = value;
							GlobalConfig.getInstance().homeAppName = pushAppId;
	    	        	}
	    	        	
	    	        	GlobalConfig.getInstance().httpHeaders.put(key, value);
	    	        }
				}
		}
		
		/**加载FilePath:data/welcomeimage/目录下自定义的图片作为启动页背景显示*/
		private Drawable loadWelcomeImage(){
			// Returns null on any failure, in which case onCreate keeps the resource background it
			// already set.
			Drawable object = null;
			try{
				//从指定目录取出自定义图片，如果没有就取默认资源
				String rootPath=GlobalConfig.getFileRootPath()+"data/welcomeimage/";
				//查看data/welcomeimage目录文件夹是否存在
				File welcomePath=new File(rootPath);
				// A missing folder is created, so on a fresh install the listing is empty and the
				// bundled image is used.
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
						// File.listFiles gives no guaranteed order, so with several images the
						// file system decides which is first. A directory in that slot also falls
						// back to the asset.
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
						// If the custom file cannot be opened, is stays null and the method
						// returns null without trying the asset.
						e.printStackTrace();
					}
				}else{
					is = getAssets().open("data/sys/waiting.png");
				}
				if (is != null){
					object = Drawable.createFromStream(is,"data/sys/waiting.png");
					is.close();
				} 
			} catch (Exception e) {
			} catch (OutOfMemoryError oom) {
				// An out-of-memory error while decoding is absorbed after a gc request, and null
				// is returned.
				System.gc();
			}
			return object;
		}
	
		/**
		 * Starts a WelcomeCacheTask thread only when ActivityHelper reports a memory level of 50
		 * or below: 50 starts it, 51 does not. Failures to start the thread are ignored.
		 */
		final void startWaitThread() {
				int memLev = ActivityHelper.getMemoryLevel(instance);
	
				if (memLev <= 50) {
					try {
						Thread t = new Thread(new WelcomeCacheTask(this));
						t.start();
					} catch (Exception e) {
					}
				}
		}
		
		/**入口方法*/
		public void startLoading() {
			// Entry of the first-run path: prepares AppUtils on the calling thread, creates the
			// WelcomeHandler, then runs StartupInitRunnable with this activity on a new thread.
			AppUtils.prepare();
			
			handler = new WelcomeHandler(this);
			
			Thread t = new Thread(new StartupInitRunnable(this));
			t.start();
		}
		
		/**启动IndexPadActivity或DeskTopActivity*/
		void openMainPage(){
			// Uses the same xpushEnabled flag as onCreate's layout choice: pad builds go to
			// IndexPadActivity, others to DeskTopActivity. This activity is not finished here.
			if (GlobalConfig.xpushEnabled)
			{
				Intent intent = new Intent(this, IndexPadActivity.class);
				this.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(this, DeskTopActivity.class);
				this.startActivity(intent);
			}
		}
	/**重置启动页信息*/
	public void resetSplashView() {
			// Swaps the splash background for a plain color resource and hides both the progress
			// bar and the waiting layout.
			if (splashFrame != null) {
				//去掉自定义背景图
				splashFrame.setBackgroundResource(AppUtils.getResourceId(this,"R.color.exmobi_input_color"));
			}
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			if (waitingLayout != null){
				waitingLayout.setVisibility(View.GONE);
			}
	}
	
	@Override
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			
			// AppInfo is initialised before anything else here; restartPushService later reads
			// AppInfo.packageName.
			AppInfo.init(this);
			
			// instance is assigned here because startWaitThread uses the static field for its
			// memory check.
			instance = this;
			ActivityHelper.applyTheme(this);
			GaeaMain.setAppContext(this);
			
			//pad项目适配
			if (GlobalConfig.xpushEnabled)
			{
				// Pad builds are locked to landscape and use the pad splash layout and background.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_pad_splashlayout"));
				splashFrame = (CustomFrame)findViewById(AppUtils.getResourceId(this, "R.id.exmobi_splashlayout"));
				splashFrame.setBackgroundResource(AppUtils.getResourceId(this,
						"R.drawable.exmobi_pad_loading_bg"));
			}
			else
			{
				setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_splashlayout"));
				splashFrame = (CustomFrame)findViewById(AppUtils.getResourceId(this, "R.id.exmobi_splashlayout"));
				splashFrame.setBackgroundResource(AppUtils.getResourceId(this,
						"R.drawable.exmobi_syspage_initialization"));
			}
			

			progressBar = (ProgressBar)findViewById(AppUtils.getResourceId(this, "R.id.exmobi_circle"));
			waitingLayout = (RelativeLayout) findViewById(AppUtils.getResourceId(this,"R.id.exmobi_watting_gif"));
			// The waiting layout starts hidden; updateLoadingView, called next, may show it again.
			if(waitingLayout != null){
				waitingLayout.setVisibility(View.GONE);
			}
			//更新进度条
			updateLoadingView();
			Drawable BG =loadWelcomeImage();
			// The welcome image replaces the resource background only when it decoded to a
			// non-null Drawable.
			if(BG!=null){
				splashFrame.setBackgroundDrawable(BG);
			}
			// A non-null top activity selects the already-running branch below.
			Activity activity = GaeaMain.getTopActivity();
			
			MobArkAgent.uaaStart(this);
			
			// Must run before the branch below, which compares pushAppId with the current page's
			// app id.
			handleIntentExtras();//app主动打开的时候携带了一些参数,比如appid和其它额外的参数
			if(activity == null){
				//判断是否有设置服务存在
				if(savedInstanceState != null){
					// A saved state whose setupservice value equals stupapp, ignoring case, only
					// registers this activity with GaeaMain and skips all loading.
					String setup = savedInstanceState.getString("setupservice");
					if(setup != null && setup.equalsIgnoreCase("stupapp"))
					{
						GaeaMain.addActivity(this);
						return;
					}
				}
				
				// When isFirstRun is true the splash stays and startLoading runs; otherwise the
				// main activity is started directly.
				boolean needshow=AppUtils.isFirstRun();
				if(needshow){
					startLoading();
				}else{
					AppUtils.startMainActivity(this);
				}
				
				if(LocusPassWordView.h()){
					LocusPassWordView.a(GmapApiMan.getAppContext());
				}

			}else{//App正在运行
				// Relaunches the top activity's own class with NEW_TASK and RESET_TASK_IF_NEEDED,
				// so the running task comes to the front.
				Intent newActivityIntent= new Intent(Intent.ACTION_VIEW,null,activity,activity.getClass());
				newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				this.startActivity(newActivityIntent);
				//重置到首页
				PageStack pageStack=(PageStack)(EventDispatcher.getInstance().getHandler(0));
				// With no page stack, nothing further is done.
				if(pageStack!=null){
					activity.setVisible(true);
					PageStack2 top= pageStack.currentPage();
					// Compared ignoring case: a top page of app Demo with a pushAppId of demo
					// posts WelcomeFinishRunnable; any other pair posts WelcomeLaunchTask.
					if(top!=null&&top.appId.equalsIgnoreCase(pushAppId)){
						AppUtils.handler.post(new WelcomeFinishRunnable(this));
					}else{
						AppUtils.handler.post(new WelcomeLaunchTask(this));
					}
				}

			}

		}
		@Override
		protected void onStart(){
			super.onStart();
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
		protected void onPause(){
			super.onPause();
		}
		@Override
		protected void onStop(){
			super.onStop();	
		}
		@Override
		protected void onDestroy(){
			// Unregisters from GaeaMain before the superclass teardown.
			GaeaMain.removeActivity(this);
			super.onDestroy();
		}
		
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			boolean hasProcess = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// When exitBlocked is true, the break leaves hasProcess false, so the back key is
				// reported as unhandled and the superclass never sees it.
				if (this.exitBlocked)
					break;
	            // Finishes and clears the resource cache before killing the app's own process,
	            // which ends every activity and service running in it.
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
