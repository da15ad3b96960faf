/*
 * Watches sensor readings while GaeaMain's lifecycle is at neither OnStop nor OnPause. The first
 * reading above 13 on any axis sets the page's isShaking flag, vibrates for 200 ms and posts
 * message code 10 to the page's uiHandler. A VibrateResetTask clears the flag 2000 ms later, so
 * strong readings in between are ignored.
 */
package com.welmerex.gaea.client.html;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.LifecycleEvent;

import java.util.Timer;

final class ShakeSensorListener implements SensorEventListener
{
	final HtmlPage owner;
	
	ShakeSensorListener(HtmlPage owner)
	{
		this.owner = owner;
	}
	
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
    
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        //传感器信息改变时执行该方法
		float[] values=event.values;

		float x=values[0]; //x轴方向的重力加速度
		float y=values[1]; //y轴方向的重力加速度
		float z=values[2]; //z轴方向的重力加速度
		
		if (GaeaMain.getInstance().getLifecycle() == LifecycleEvent.OnStop)
		{
			return;
		}
		
		if (GaeaMain.getInstance().getLifecycle() == LifecycleEvent.OnPause)
		{
			return;
		}
		
		// Axes are tested separately: readings of 14, 0, 0 trigger, while 10, 10, 10 does not.
		int sensitivity = 13;
		if (Math.abs(x) > sensitivity || Math.abs(y) > sensitivity || Math.abs(z) > sensitivity)
		{
			Log.e("TestSensorActivity","x轴方向的重力加速度"+x+"；y轴方向的重力加速度"+y+"；z轴方向的重力加速度"+z);
			// ignore further shakes until the reset task runs
			if (!owner.isShaking)
			{
				owner.isShaking = true;
				
				Timer timer = new Timer();
                timer.schedule(new VibrateResetTask(this), 2000);
                
                owner.vibrator.vibrate(200);
                
                Message msg = new Message();
                msg.what = 10;
                owner.uiHandler.sendMessage(msg);
			}
		}
	}
}
