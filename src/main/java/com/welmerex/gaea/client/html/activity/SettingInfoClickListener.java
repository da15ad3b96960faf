/*
 * Reads connection settings through ExMobiEngine.getSettingInfo and shows the ip, ports, SSL flag,
 * cacheTime and rootActivityName in one short toast; a null result shows nothing.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.gaea.export.ExMobiSettingInfo;

final class SettingInfoClickListener implements View.OnClickListener {
	
	final ExmobiMainTestActivity activity;
	
	SettingInfoClickListener (ExmobiMainTestActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ExMobiSettingInfo info = ExMobiEngine.getSettingInfo(activity);
		
		if(info != null) {
			String ip =info.ip;
			String port = info.port;
			String sslPort = info.sslPort;
			boolean isSsl = info.isSsl;
			int cacheTime = info.cacheTime;
			String rootActivityName = info.rootActivityName;
			
			// String fields that are null print as the text null, while the boolean and int are
			// converted by concatenation.
			Toast.makeText(activity.getApplicationContext(), "注册信息：ip="+ip+" port="+port+" sslPort="+sslPort+" isSsl="+isSsl+" cacheTime="+cacheTime+" rootActivityName="+rootActivityName, Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
