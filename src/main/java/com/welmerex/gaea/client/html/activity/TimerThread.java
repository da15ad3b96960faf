/*
 * Idle timer for the photo activity that loops until the activity is destroyed. While countingDown
 * is set, it adds one to idleSeconds each second. Once the count passes 5, it resets the count to
 * zero and sends message 0 to the handler.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.Handler;
import android.util.Log;

final class TimerThread extends Thread {	
	final Handler handler;
	final PhotoActivity activity;
	TimerThread(PhotoActivity photoActivity, Handler handler1) {
		super();
		this.activity = photoActivity;
		this.handler = handler1;
	}

	@Override
	public void run(){				
		// Ends with the viewer; while countingDown is false it looks again each second.
		while(!activity.isDestroyed()){        	
			if (activity.countingDown){
				try{
					sleep(1000);
				}catch (InterruptedException ex){
					Log.e("PhotoActivity", "onCreate(): " + ex.getMessage());
				}
				activity.idleSeconds++;

				// The test is >5, so the message goes out on the sixth counted second, about 6
				// seconds after idleSeconds was 0.
				if (activity.idleSeconds>5){
					activity.idleSeconds = 0;
					if (handler!=null){
						handler.sendEmptyMessage(0);
					}
				}
			} else {
				try{
					sleep(1000);
				}catch (InterruptedException ex){
				}
			}
		}
		

	}
}
