/*
 * Main activity that hosts the app's screens. onCreate applies the window setup and orientation,
 * inflates the main layout and builds a GaeaActivityController. Activity results, configuration
 * changes and key events are then forwarded to that controller. Lifecycle callbacks report each
 * stage through GaeaMain.setLifecycle and pause or resume the root view of the current HtmlPage on
 * the PageStack held as handler 0. When orientation control is enabled, an accelerometer listener
 * turns tilt into requested orientations. The activity is also the VPN library's delegate, turning
 * its results into VpnClient logins and JSUtil notifications.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomMessagePushActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.VpnClient;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.SFException;
import com.sangfor.vpn.auth.SangforNbAuth;
import com.selrelio.locus.DrawPatternActivity;

import java.io.File;
import java.util.List;

/**
 * 主Activity
 * 
 */
public class GaeaAndroid extends Activity implements SensorEventListener,
		ActiveWindow, IVpnDelegate {
	/**
	 * Created in onCreate; every forwarding method dereferences it, so calling them before
	 * onCreate throws NullPointerException.
	 */
	private GaeaActivityController delegate;
	/**
	 * Assigned near the end of onCreate, just before initVpn, which passes it to the VPN library
	 * as both context and delegate.
	 */
	private static GaeaAndroid instance;
	/**
	 * 传感器管理服务
	 */
	private SensorManager sensorManager;

	/**
	 * Quadrant code from the last accepted reading (0 to 3); starting at -1 makes the first
	 * reading always count as a change.
	 */
	private int lastOrientation = -1;

	/**
	 * Holds registerListener's result; unregisterSensor acts only while it is true and clears it
	 * afterwards.
	 */
	private boolean sensorRegistered;

	public static StreamMessage controller;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, cancellation included, is logged; of those only the
		// camera (1905) and scanner (1909) results reach the controller, so their callbacks fire.
		if (resultCode != RESULT_OK) {
			Log.e("GaeaAndroid", "onActivityResult(): resultCode = "
					+ resultCode);
			if (requestCode == 1905 || requestCode == 1909)
				delegate.onActivityResult2(requestCode, resultCode, data);
		} else {
			delegate.onActivityResult2(requestCode, resultCode, data);
		}
	}

	/**
	 * onStop 后置为 true，用于忽略其后的下一次按键抬起事件
	 */
	private boolean stopped = false;

	/**
	 * Results of this init arrive later through vpnCallback; an SFException is only printed.
	 */
	public static void initVpn(){
		try {
			SangforNbAuth.getInstance_2().init(instance, instance);
		} catch (SFException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from onResume when the global settings are gone: shows a localized toast, then starts
	 * a KillProcessRunnable for this process id on a new thread. Any exception is ignored.
	 */
	private void showMemoryError(){

		try {

			Toast.makeText(
					this,
					AppUtils.getResourceId(this,
							"R.string.exmobi_res_msg_memory_errormsg"),
					Toast.LENGTH_LONG).show();

			int pid = android.os.Process.myPid();
			new Thread(new KillProcessRunnable(this, pid)).start();

		} catch (Exception ex) {
		}
	}
	
	public void setCameraHolder(JSCameraWindowHolder holder){
		delegate.setCameraHolder(holder);
	}

	public void setDecodeHolder(JSDecodeHolder decodeHolder) {
		delegate.setDecodeHolder(decodeHolder);
	}


	@Override
	public void setText(String performer, Object arg1, int params) {

	}

	@Override
	public boolean onEvent(BaseEvent event) {
		return false;
	}

	/**
	 * Runs before setContentView. If orientationEnabled is set, landscape is forced. Otherwise,
	 * when an appId is set and its sys:apps/<appId>/config.xml exists, that config picks
	 * landscape, portrait or user orientation. If it picks neither, the orientation is left alone.
	 * Example: orientationEnabled with the device in portrait sets isApnProxy = true and requests
	 * landscape.
	 */
	public void applyOrientation() {
		String pathName = "";
		String outTureAppId = "";

		if ((GlobalConfig.getInstance().appId != null)
				&& (GlobalConfig.getInstance().appId.length() > 0)) {
			outTureAppId = GlobalConfig.getInstance().appId;
		}

		// This holds a Configuration.ORIENTATION_* value and is compared with
		// Configuration constants.
		int isLandscape = getResources().getConfiguration().orientation;

		if (GlobalConfig.getSetting() != null
				&& GlobalConfig.getSetting().orientationEnabled) {
			// This is the only path that reaches the sensor manager, so registerSensor does
			// nothing unless this branch ran.
			sensorManager = (SensorManager) this
					.getSystemService(Context.SENSOR_SERVICE); // 获取传感器管理服务
			if (isLandscape != Configuration.ORIENTATION_LANDSCAPE) {
				GlobalConfig.getInstance().isApnProxy = true;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (outTureAppId.length() > 0) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("sys:apps").append("/").append(outTureAppId)
					.append("/").append("config.xml");
			pathName = AppUtils.toRealPath(strBuf.toString());
			File appConfigFile = new File(pathName);

			if (appConfigFile.exists()) {

				AppConfig appConfig = AppUtils.loadAppConfig(pathName, GaeaMain.getAppContext());
				if (appConfig != null && !appConfig.landAccess) {
					if (appConfig.landOrientation) {
						if (isLandscape != Configuration.ORIENTATION_LANDSCAPE) {
							GlobalConfig.getInstance().isApnProxy = true;
						}
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						if (isLandscape != Configuration.ORIENTATION_PORTRAIT) {
							GlobalConfig.getInstance().isApnProxy = true;
						}
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}
		}
	}

	/**
	 * Registers for accelerometer events at game rate using the first accelerometer listed; with
	 * none, sensorRegistered is left unchanged.
	 */
	public void registerSensor() {

		if ((GlobalConfig.getSetting() == null
				|| GlobalConfig.getSetting().orientationEnabled) && sensorManager != null) {

			if (sensorManager == null) {
				sensorManager = (SensorManager) this
						.getSystemService(Context.SENSOR_SERVICE); // 获取传感器管理服务
			}

			List sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER); // 获取加速度传感器
			if (sensors.size() > 0) {
				Sensor sensor = (Sensor) sensors.get(0); // 获取加速度传感器的数据
				sensorRegistered = sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME); // 注册服务
																					
			}
		}
	}

	public void unregisterSensor() {
		if (GlobalConfig.getSetting() != null &&
			GlobalConfig.getSetting().orientationEnabled && sensorRegistered && sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorRegistered = false;
		}
	}

	/**
	 * @return 返回值是 GaeaActivityController 类型 参见{@link GaeaActivityController}
	 */
	public GaeaActivityController getDelegate() {
		return delegate;
	}

	@Override
	public void finish() {
		Activity activity = GaeaMain.getDeskTopActivity();
		if (activity != null) {
			if (activity instanceof DeskTopActivity) {
				((DeskTopActivity) activity).setAppRunning(false);
			} else if (activity instanceof DeskTopPadActivity) {
				((DeskTopPadActivity) activity).setAppRunning(false);
			}
		}
		super.finish();
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		delegate.onConfigurationChanged(config);
	}

	/**
	 * Screen mode and orientation are applied before setContentView. The main FrameLayout goes to
	 * GaeaMain before the controller is built. GaeaMain's primary and secondary screens are added
	 * after startScreen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityHelper.setupWindow(this);
		
		ActivityHelper.applyScreenMode(this);

		MobArkAgent.setHardwareAccelerated(this);
		
		applyOrientation();

		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_main"));
		FrameLayout screenLayout = (FrameLayout) findViewById(AppUtils.getResourceId(this,
				"R.id.exmobi_main_screenlayout"));
		GaeaMain.getInstance().setMainLayout(screenLayout);
		delegate = new GaeaActivityController(this);
		delegate.startScreen();

		// 获取绝对布局Id init the views
		AbsoluteLayout abslayout = (AbsoluteLayout) findViewById(AppUtils.getResourceId(this,
				"R.id.exmobi_AbsoluteLayout01"));
		abslayout.addView(GaeaMain.getInstance().primaryScreen);
		abslayout.addView(GaeaMain.getInstance().secondaryScreen);

		//结束推送消息初始化页面
		if (WelcomMessagePushActivity.instance != null){
			WelcomMessagePushActivity.instance.finish();
			WelcomMessagePushActivity.instance = null;
		}
		instance = this;

		if (AppUtils.isVpnEnabled()) {
			initVpn();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopped = false;
		GaeaMain.removeActivity(this);
		// 上报应用事件
		GaeaMain.getInstance().setLifecycle(LifecycleEvent.OnDestroy);

		if (delegate != null) {
		}
	}

	/**
	 * Key down only returns isHandledKey, while key up calls handleKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		return delegate.isHandledKey(keyCode, keyEvent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {

		// onStart, onResume, onPause and onDestroy also clear the flag, so only a key up that
		// arrives while the activity is still stopped is skipped and reported unhandled.
		if (stopped) {
			stopped = false;
			return false;
		}

		return delegate.handleKeyDown(keyCode, keyEvent);

	}

	/**
	 * 页面失去焦点
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopped = false;
		// 上报应用事件
		GaeaMain.getInstance().setLifecycle(LifecycleEvent.OnPause);
		// Handler 0 is cast to PageStack. If the stack has no current page, the method returns
		// here and unregisterSensor is not reached.
		PageStack stack = (PageStack)EventDispatcher.getInstance().getHandler(0);
		if(stack != null){
			PageStack2 pagestack2 = stack.currentPage();
			if(pagestack2 == null)
					return;
			HtmlPage htmlPage = pagestack2.getCurrentPage();
			if(htmlPage != null && htmlPage.rootView != null)
				htmlPage.rootView.onPause();
		}
		unregisterSensor();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 页面恢复
	 */
	@Override
	protected void onResume() {
		super.onResume();
		stopped = false;
		DrawPatternActivity.isLockShowing = false;
		// Without settings nothing else runs: no lifecycle report, page resume or sensor
		// registration.
		if (GlobalConfig.getSetting() == null) {
			showMemoryError();
			return;
		}
		GaeaMain.setAppContext(this);
		
		// 上报应用事件
		GaeaMain.getInstance().setLifecycle(LifecycleEvent.OnResume);

		// Mirrors onPause, but a missing page does not skip registerSensor, and the root view is
		// also told the page changed.
		PageStack stack = (PageStack)EventDispatcher.getInstance().getHandler(0);
		if(stack != null){
			PageStack2 pagestack2 = stack.currentPage();
			if(pagestack2 != null){
				HtmlPage htmlPage = pagestack2.getCurrentPage();
				if(htmlPage != null && htmlPage.rootView != null) {
					htmlPage.rootView.onResume();
					htmlPage.rootView.notifyPageChange();
				}
			}
		}

		registerSensor();
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {

		if (GlobalConfig.getSetting().orientationEnabled) {
			// 传回3个参数：x轴，y轴和z轴的各自的向量。
			float[] values = sensorEvent.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			// Tilt of the gravity vector out of the screen plane, asin(z / |g|) in degrees. A
			// device lying flat gives z = |g| and 90 degrees, outside -10 to 65, so the reading is
			// dropped.
			float angle = (float) Math.asin(z
					/ (float) Math.sqrt(x * x + y * y + z * z))
					* (float) (180.0 / Math.PI); // 转换为角度

			if (!(angle <= 65 && angle >= -10)) {
				return;
			}
			// 由于度数会出现负值，故作此转换，得出手机的方向数据
			int orientation = 90 - Math.round((float) Math.atan2(y, -x)
					* (float) (180.0 / Math.PI));
			// 普通情况：0-90；90-180；180-270；270-360
			// 特殊情况：>325-45(主屏幕); >45-135(逆时针90度);
			// >135-225(逆时针180度);>225-325(逆时针270度)
			while (orientation >= 360) { // 除360运算
				orientation -= 360;
			}
			while (orientation < 0) { // 值为正数
				orientation += 360;
			}
			// Over 325 or up to 45 gives 0, 46 to 135 gives 3, 136 to 224 gives 2, 225 to 325
			// gives 1. Example: x = -9.8, y = 0 gives atan2(0, 9.8) = 0, orientation 90, so sc =
			// 3.
			int sc;
			if (orientation > 325 || orientation <= 45) {
				sc = 0;
			} else if (orientation > 45 && orientation <= 135) {
				sc = 3;
			} else if (orientation > 135 && orientation < 225) {
				sc = 2;
			} else {
				sc = 1;
			}

			// Only a change of quadrant reaches setRequestedOrientation.
			if (sc == -1 || sc == lastOrientation) {
				return;
			} else {
				lastOrientation = sc;
			}

			// On a phone, codes 1 and 3 hand control to the sensor and 0 or 2 force landscape. On
			// other devices, 2 uses the sensor, 1 and 3 force landscape and 0 changes nothing.
			if (GlobalConfig.getInstance().getDeviceType().equals("phone")) {
				if (sc == 3 || sc == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				if (sc != 0) {
					if (sc == 2) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		GaeaMain.getInstance().setLifecycle(LifecycleEvent.OnStart);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		GaeaMain.getInstance().setLifecycle(LifecycleEvent.OnStop);
	}

	/**
	 * Init success starts VpnClient.login with param. A login success with param 17 reports 0 to
	 * the page; any other param tries a further login and reports 2 if that returns false. Init
	 * failure reports 1, auth failure reports 2, and logout goes to onvpnStopCallback(0).
	 */
	@Override
	public void vpnCallback(int result, int param) {
		SangforNbAuth sang = SangforNbAuth.getInstance_2();
		switch (result) {
		case 1: // vpn初始化成功
			VpnClient.login(param);
			Log.i("GaeaAndroid", "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sang.vpnQueryStatus());
			break;
		case -2: // vpn初始化失败，无法进行登录认证
			Log.i("GaeaAndroid", "RESULT_VPN_INIT_FAIL, error is " + sang.vpnGeterr());
			JSUtil.onvpnCallback(1);
			break;
		case 2: // vpn登录认证成功
			if(param == 17){
				JSUtil.onvpnCallback(0);
				Log.i("GaeaAndroid", "welcom to sangfor sslvpn!");
			}else {
				Log.i("GaeaAndroid", "auth success, and need next auth, next auth type is " + param);
				if(!VpnClient.login(param)){	// 需要继续二次认证失败
					JSUtil.onvpnCallback(2);
				}
			}
			break;
		case -1: // vpn认证失败
			Log.i("GaeaAndroid", "RESULT_VPN_AUTH_FAIL, error is " + sang.vpnGeterr());
			JSUtil.onvpnCallback(2);
			break;

		case 3: // vpn认证被注销
			JSUtil.onvpnStopCallback(0);
			Log.i("GaeaAndroid", "RESULT_VPN_AUTH_LOGOUT");
			break;

		default:
			Log.i("GaeaAndroid", "default result, vpn result is " + result);
			break;
		}
	}

	@Override
	public void vpnRndCodeCallback(byte[] rndCode) {
	}
}
