/*
 * Clears downloaded data through ExMobiEngine when tapped and shows a short toast whose text
 * depends on whether the call returned true.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.export.ExMobiEngine;

final class ClearDownloadClickListener implements View.OnClickListener {
	
	final ExmobiMainTestActivity activity;
	
	ClearDownloadClickListener (ExmobiMainTestActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		boolean res = ExMobiEngine.clearDownload(activity);
		if(res) {
			// The toast is built on the application context rather than the activity.
			Toast.makeText(activity.getApplicationContext(), "清空成功！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity.getApplicationContext(), "清空失败！", Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
