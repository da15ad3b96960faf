/*
 * Runs one Android LocationManager request, preferring the GPS provider and falling back to the
 * network provider, and turns its outcome into a single Message for the caller's Handler. start()
 * arms a one-shot GpsTimeoutTask and calls requestUpdates. The listener or the timeout then calls
 * stopUpdates and sendResult, and the finished flag lets only the first sendResult post. A usable
 * fix goes out as a new LocationInfo with what 200; no fix or zero coordinates send the caller's
 * LocationInfo back with what 201, and each outcome writes true or false to a gpsstatus file.
 */
package com.welmerex.xloc.locate;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.image.NetworkUtil;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xloc.location.LocationInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;

/**
 * 基于GPS的定位器
 * 
 */
public class GpsLocator2 {

    // 最小定位时间间隔
    public long minTime = 0;
    // 超时时间
    public long timeoutMs = 3 * 30 * 1000;
    /**
     * Non-null only while a deadline is pending; cancelTimeout clears it so start can arm a new
     * one.
     */
    private Timer timeoutTimer = null;

    /*
     * 位置管理器，访问系统定位服务
     */
    private LocationManager locationManager;

    // 定位提供器，GPS或基站定位
    private String provider;

    // 上下文，用于获取系统服务对象
    private Context context = null;

    // 请求标志
    private String label;
    // 结果是否已经传回调用类
    private boolean finished = false;

   
    /**
     * Written by the listener on a fix and read by sendResult and the getters; null means no fix.
     */
    Location lastLocation;

    // 请求事件发生的时刻,为了滤掉快速返回
    long startTime = 0;
    /**
     * 定位回调函数
     */
    private final LocationListener listener = new GpsListener(this);

    private Handler handler;

    /**
     * The caller's request object. On failure it is sent back as is; on success its fromCache,
     * callbackPending, jsCallback and requestKey are copied onto the new item.
     */
    private LocationInfo locationInfo;
    /**
     * 构造方法
     */
    public GpsLocator2(Context context, Handler hdl,LocationInfo tmpLocationInfo) {

        this.context = context;
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // The provider starts as GPS so that start's null check passes; requestUpdates may switch
        // it to network.
        provider = LocationManager.GPS_PROVIDER;
        this.handler=hdl;
        
        this.locationInfo=tmpLocationInfo;
    }

    /**
     * 停止超时定时
     */
    private void cancelTimeout() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }

    /**
     * 定位失败回调
     */
    final void onTimeout() {
        // Runs on the timer thread through GpsTimeoutTask, and also directly from requestUpdates
        // when no provider is enabled.
        stopUpdates();
        Log2.writeLog("GPS定位超时，执行callBackFun");
        sendResult();
    }

    /**
     * 启动GPS定位
     */
    public void start() {
        if (this.provider != null) {
            // Only one deadline at a time. The default of 90 s (3 × 30 × 1000 ms) counts from the
            // start that armed it.
            if (this.timeoutTimer == null) {
                this.timeoutTimer = new Timer();
                this.timeoutTimer.schedule(new GpsTimeoutTask(this),
                        this.timeoutMs);
            }
            finished = false;
            requestUpdates();
        }
    }

    /**
     * 发送定位结果
     */
    public void sendResult() {
        if (finished) { // 防止重复发送
            return;
        }

        LocationInfo item = new LocationInfo();

        // With no fix, the provider defaults to "gps", so a failed request is typed gps; a
        // network-provider fix is typed cellid.
        if ("gps".equalsIgnoreCase(this.lastLocation != null ? this.lastLocation
                .getProvider() : "gps")) {
            item.type = "gps";
        } else {
            Log2.writeLog("GPS定位provider采用cellid类型");
            item.type = "cellid";
        }

        item.errorCode = 0;
        item.longitude = String.valueOf(getLongitude());
        item.latitude = String.valueOf(getLatitude());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        String str = sdf.format(c.getTime());
        item.time = str;
        // The time is the fix's own timestamp when there is one, otherwise the phone's current
        // time.
        if (lastLocation != null) {
            Log2.writeLog("gps定位服务器时间="
                    + sdf.format(Long.valueOf(lastLocation.getTime()))
                    + "&&手机时间=" + str);
            item.time = sdf.format(Long.valueOf(lastLocation.getTime()));
        }

        // Without a fix the getters return 0, which String.valueOf turns into "0.0". Blanking it
        // here makes the check below treat it as missing.
        if("0.0".equalsIgnoreCase(item.longitude)){
            item.longitude="";
        }
        if("0.0".equalsIgnoreCase(item.latitude)){
            item.latitude="";
        }
        item.accuracy = getAccuracy();
        item.requestKey = this.label;

        // 纬度为空或0时,数据无效
        finished = true;
        // finished is already true at this point, so any later sendResult call returns at once.
        if (item.latitude == "" || item.latitude == "0") {
            Message msg = new Message();
            
            // On failure, the caller's object is sent back with timedOut false and the app context
            // attached.
            locationInfo.timedOut=false;
            locationInfo.appContext=this.context;
            
            msg.obj = locationInfo;
            msg.what = 201;
            Log2.writeLog("GPS定位任务完成，数据无效");
            FileUtil.writeFile(LocationGlobals.sdXlocDir+"gpsstatus","false");
            handler.sendMessage(msg);

        } else {
            item.gpsOpen = "1";
            // netOpen reflects current connectivity. gpsOpen is set to 1 on this path even when
            // the fix came from the network provider.
            if (NetworkUtil.isNetworkConnected(context)) {
                item.netOpen = "1";
            } else {
                item.netOpen = "0";
            }
            item.locationType = "1";
            SimpleDateFormat sdf1 = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            String str1 = sdf1.format(calendar.getTime());
            item.startupTime = str1;
            item.fromCache=locationInfo.fromCache;
            
                
            item.timedOut = true;
            item.callbackPending = locationInfo.callbackPending;
            item.jsCallback = locationInfo.jsCallback;
            item.requestKey=locationInfo.requestKey;
            item.appContext=this.context;
            Message msg = new Message();
            msg.what = 200;
            msg.obj = item;
            Log2.writeLog("GPS定位任务完成，数据有效");
            
            FileUtil.writeFile(LocationGlobals.sdXlocDir+"gpsstatus","true");
            handler.sendMessage(msg);
        }

    }

    
    /**
     * 启动定位请求
     */
    public void requestUpdates() {
        if (locationManager != null) {
            // The provider is reset to GPS on every call, so a previous fallback to network does
            // not persist.
            provider = android.location.LocationManager.GPS_PROVIDER;

            // startTime lets the listener reject fixes that arrive within one second of this
            // request.
            startTime = System.currentTimeMillis();
            if (locationManager
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                // A minTime of 0 or less means a 6000 ms minimum interval; the minimum distance is
                // 0.
                locationManager.requestLocationUpdates(provider,
                        minTime > 0 ? minTime : 6000, 0, listener);
            } else if (locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Log2.writeLog("使用网络定位!");
                provider = android.location.LocationManager.NETWORK_PROVIDER;

                locationManager.requestLocationUpdates(provider,
                        minTime > 0 ? minTime : 6000, 0, listener);
            } else {
                Log2.writeLog("GPS定位设置没有打开");
                try {
                    // With both providers off, the result is sent at once as invalid, and any
                    // exception from that path is swallowed.
                    onTimeout();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * 停止定位请求和超时统计
     */
    public void stopUpdates() {
        // Removing updates and cancelling the timer together stop both sources of another
        // sendResult call. Exceptions from removeUpdates are only logged.
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(listener);
            }
        } catch (Exception e) {
            Log2.writeLog("PositionObject.stopUpdateLocation_Exception="
                    + e.getMessage());
        }
        cancelTimeout();
    }

    /**
     * 获取纬度
     * 
     * @return
     */
    public double getLatitude() {
        return lastLocation != null ? lastLocation.getLatitude() : 0;
    }

    /**
     * 获取经度
     * 
     * @return
     */
    public double getLongitude() {
        return lastLocation != null ? lastLocation.getLongitude() : 0;
    }

    /**
     * 获取精度
     * 
     * @return
     */
    public String getAccuracy() {
        // Accuracy is blank without a fix, not 0.
        return lastLocation != null ? String.valueOf(lastLocation.getAccuracy())
                : "";
    }
}
