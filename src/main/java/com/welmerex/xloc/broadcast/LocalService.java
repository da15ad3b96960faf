package com.welmerex.xloc.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.NetworkUtil;
import com.welmerex.xloc.db.LocationStore;
import com.welmerex.xloc.locate.BaiduLocator;
import com.welmerex.xloc.locate.CellInfo;
import com.welmerex.xloc.locate.CellInfoManager;
import com.welmerex.xloc.locate.GpsLocator2;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xloc.location.LocationConfig;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xloc.location.LocationInfo;
import com.welmerex.xloc.location.LocationTaskSettings;
import com.welmerex.xloc.net.MessageSender;
import com.welmerex.xloc.net.message.ResultMessage2;
import com.welmerex.xloc.net.message.TaskInfo;
import com.welmerex.xloc.net.message.UploadMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Background location service (process com.welmerex.xloc:lbs). Each start, by the app or by
 * LocTaskReceiver on the service's alarm, reads the task from locationtask.xml and, while its
 * start and end dates, week days (weekfilter, Monday first) and hours (timefilter HHmmHHmm)
 * allow, takes each sample whose frequency (seconds) has passed since its last time: the
 * serving cell, a GPS fix and a Baidu fix, all kept in LocationStore. Every report frequency
 * the oldest 240 stored records go to the task's upload URL and are deleted once the server
 * takes them. Then an alarm is set for the next one that falls due.
 */
public class LocalService extends Service {
	private static final int MAX_UPLOAD = 240;
	private static final long IDLE_CHECK_MS = 60 * 1000;
	private static final long MIN_DELAY_MS = 1000;

	private LocationConfig config;
	private GpsLocator2 gpsLocator;
	private BaiduLocator baiduLocator;
	private ArrayList uploading;
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LocationGlobals.initInstance(this);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onResult(msg);
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		config = LocationConfig.loadConfig(this);
		LocationGlobals.setConfig(config);
		if (config.taskId == null || config.taskId.length() == 0) {
			Log2.writeLog("没有定位任务，停止定位服务");
			stopSelf();
			return START_NOT_STICKY;
		}
		runDueTasks(System.currentTimeMillis());
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (alarm != null) {
			alarm.cancel(alarmIntent());
		}
		if (gpsLocator != null) {
			gpsLocator.stopUpdates();
			gpsLocator = null;
		}
		if (baiduLocator != null) {
			baiduLocator.stop();
			baiduLocator = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Starts what has fallen due at now, saves the new last times and sets the next alarm.
	 */
	void runDueTasks(long now) {
		boolean changed = false;
		if (isActive(now)) {
			long freq = seconds(config.cellIdFrequency);
			if (freq > 0 && now - config.cellIdTime >= freq) {
				config.cellIdTime = now;
				changed = true;
				locateByCell();
			}
			freq = seconds(config.gpsFrequency);
			if (freq > 0 && now - config.gpsTime >= freq && gpsLocator == null) {
				config.gpsTime = now;
				changed = true;
				gpsLocator = new GpsLocator2(this, handler, new LocationInfo());
				long timeout = seconds(config.gpsTimeout);
				if (timeout > 0) {
					gpsLocator.timeoutMs = timeout;
				}
				Log2.writeLog("开始GPS定位");
				gpsLocator.start();
			}
			freq = seconds(config.baiduFrequency);
			if (freq > 0 && now - config.baiduTime >= freq && baiduLocator == null) {
				config.baiduTime = now;
				changed = true;
				// the third argument is the value the Baidu record keeps as its battery level
				baiduLocator = new BaiduLocator(this, handler, batteryLevel());
				baiduLocator.setOptions(config.gpsForce == 1, 0);
				Log2.writeLog("开始百度定位");
				baiduLocator.start();
			}
			freq = seconds(config.reportFrequency);
			if (freq > 0 && now - config.uploadTime >= freq && uploading == null) {
				config.uploadTime = now;
				changed = true;
				upload();
			}
		}
		if (changed) {
			config.saveConfig();
		}
		scheduleNext(now);
	}

	private void scheduleNext(long now) {
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (alarm == null) {
			return;
		}
		long next = Math.min(Math.min(dueTime(config.cellIdFrequency, config.cellIdTime),
				dueTime(config.gpsFrequency, config.gpsTime)),
				Math.min(dueTime(config.baiduFrequency, config.baiduTime),
						dueTime(config.reportFrequency, config.uploadTime)));
		if (next == Long.MAX_VALUE || afterEndDate(now)) {
			// no frequency set, or the task is over
			alarm.cancel(alarmIntent());
			return;
		}
		long delay = isActive(now) ? Math.max(next - now, MIN_DELAY_MS) : IDLE_CHECK_MS;
		alarm.set(AlarmManager.RTC_WAKEUP, now + delay, alarmIntent());
	}

	private PendingIntent alarmIntent() {
		Intent intent = new Intent(this, LocTaskReceiver.class);
		return PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void locateByCell() {
		ArrayList cells = CellInfoManager.getInstance().collectCells(this);
		if (cells == null || cells.size() == 0) {
			Log2.writeLog("基站定位没有取到基站信息");
			return;
		}
		CellInfo cell = (CellInfo) cells.get(0);
		LocationInfo item = new LocationInfo();
		item.type = "cellid";
		item.errorCode = 0;
		item.cellId = String.valueOf(cell.cellId);
		item.mcc = cell.radioType;
		item.bssid = cell.mobileCountryCode + "$" + cell.mobileNetworkCode + "$"
				+ cell.locationAreaCode + "$" + cell.baseLatitude + "$"
				+ cell.baseLongitude + "$";
		item.lac = String.valueOf(cell.locationAreaCode);
		item.time = formatTime();
		item.locationType = "3";
		fillState(item);
		Log2.writeLog("基站定位：" + item.toString());
		LocationStore.getInstance(this).insertRecord(item, "CellID");
	}

	private void upload() {
		ArrayList list = LocationStore.getInstance(this).loadAll(new LocationInfo());
		if (list == null || list.size() == 0) {
			return;
		}
		// the store lists the newest first: the oldest records go first
		uploading = new ArrayList(MAX_UPLOAD);
		for (int i = list.size() - 1; i >= 0 && uploading.size() < MAX_UPLOAD; i--) {
			uploading.add(list.get(i));
		}
		Log2.writeLog("上报" + uploading.size() + "条定位数据");
		UploadMessage message = new UploadMessage(0, LocationGlobals.deviceId, config.taskId);
		message.setLocations(uploading);
		message.context = this;
		new MessageSender(handler, message).start();
	}

	void onResult(Message msg) {
		if (msg.what == 200) {
			// a valid GPS fix; GpsLocator2 does not store it
			LocationInfo item = (LocationInfo) msg.obj;
			item.battery = String.valueOf(batteryLevel());
			LocationStore.getInstance(this).insertRecord(item, "GPS");
			gpsLocator = null;
		} else if (msg.what == 201) {
			gpsLocator = null;
		} else if (msg.what == 3001 || msg.what == 3002) {
			// the Baidu listener has stored its fix (3001) or none came (3002)
			baiduLocator = null;
		} else if (msg.what == 8) {
			ArrayList sent = uploading;
			uploading = null;
			TaskInfo response = (TaskInfo) msg.obj;
			if (msg.arg1 != MessageSender.RESULT_OK || !response.isValid()) {
				Log2.writeLog("定位数据上报失败");
				return;
			}
			if (response.getResult() == 0) {
				LocationStore store = LocationStore.getInstance(this);
				store.deleteRecords(sent);
				Log2.writeLog("定位数据上报成功");
				if (sent.size() == MAX_UPLOAD && store.count() > 0) {
					upload();
				}
			} else if (response.getResult() == 1 && response.getTaskSettings() != null) {
				changeTask(response);
			} else {
				Log2.writeLog("定位数据上报服务器返回失败：" + response.respMessage);
			}
		} else if (msg.what == 1) {
			Log2.writeLog("任务更改结果通知完成：" + msg.arg1);
		}
	}

	/**
	 * Takes over the task the server sent with an upload answer, tells the server whether it
	 * could be saved, and starts its samples anew.
	 */
	private void changeTask(TaskInfo response) {
		LocationTaskSettings settings = response.getTaskSettings();
		Log2.writeLog("服务器下发新任务：" + settings.toString());
		config.copyFrom(settings);
		if (response.respUserId.length() > 0) {
			config.userId = response.respUserId;
		}
		if (response.respEcId.length() > 0) {
			config.ecId = response.respEcId;
		}
		config.cellIdTime = 0;
		config.gpsTime = 0;
		config.baiduTime = 0;
		config.uploadTime = 0;
		boolean saved = config.saveConfig();
		LocationGlobals.setConfig(config);
		ResultMessage2 result = new ResultMessage2(config.taskId, saved ? "0" : "1");
		result.userId = config.userId;
		result.ecId = config.ecId;
		result.messageType = response.respMessageType;
		result.context = this;
		new MessageSender(handler, result).start();
		runDueTasks(System.currentTimeMillis());
	}

	private void fillState(LocationInfo item) {
		item.netOpen = NetworkUtil.isNetworkConnected(this) ? "1" : "0";
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		item.gpsOpen = manager != null
				&& manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0";
		item.battery = String.valueOf(batteryLevel());
		item.startupTime = formatTime();
	}

	/** Battery level in percent, -1 when unknown. */
	private int batteryLevel() {
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return level >= 0 && scale > 0 ? level * 100 / scale : -1;
	}

	private static String formatTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
	}

	/** A frequency in seconds as milliseconds; 0 when it is empty or not a number. */
	private static long seconds(String value) {
		long v = AppUtils.parseLong(value != null ? value.trim() : null, 0);
		return v > 0 ? v * 1000 : 0;
	}

	private static long dueTime(String frequency, long last) {
		long freq = seconds(frequency);
		return freq > 0 ? last + freq : Long.MAX_VALUE;
	}

	/** The first eight digits of a date ("2013-05-01" gives 20130501), or -1. */
	private static long dateValue(String date) {
		StringBuffer digits = new StringBuffer();
		for (int i = 0; date != null && i < date.length() && digits.length() < 8; i++) {
			if (Character.isDigit(date.charAt(i))) {
				digits.append(date.charAt(i));
			}
		}
		return digits.length() == 8 ? Long.parseLong(digits.toString()) : -1;
	}

	private static long today(Calendar c) {
		return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100
				+ c.get(Calendar.DAY_OF_MONTH);
	}

	private boolean afterEndDate(long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		long end = dateValue(config.endDate);
		return end > 0 && today(c) > end;
	}

	/** Whether the task's dates, week days and hours include now. */
	boolean isActive(long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		long day = today(c);
		long start = dateValue(config.startDate);
		if (start > 0 && day < start) {
			return false;
		}
		if (afterEndDate(now)) {
			return false;
		}
		String week = config.weekFilter;
		// Monday is the first character, Sunday the seventh
		int weekIndex = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		if (week != null && week.length() == 7 && week.charAt(weekIndex) != '1') {
			return false;
		}
		String time = config.timeFilter;
		if (time != null && time.length() == 8) {
			int from = AppUtils.parseInt(time.substring(0, 2), 0) * 60
					+ AppUtils.parseInt(time.substring(2, 4), 0);
			int to = AppUtils.parseInt(time.substring(4, 6), 24) * 60
					+ AppUtils.parseInt(time.substring(6, 8), 0);
			int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
			if (from <= to) {
				return minute >= from && minute < to;
			}
			// a span over midnight, e.g. 22000600
			return minute >= from || minute < to;
		}
		return true;
	}
}
