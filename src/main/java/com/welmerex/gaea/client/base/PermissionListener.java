/*
 * Receives the Baidu map engine callbacks that GmapApiMan registers during its onCreate. On a key
 * check failure it shows a localized toast and sets GmapApiMan.instance.keyValid to false; network
 * state reports are ignored.
 */
package com.welmerex.gaea.client.base;

import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;
import com.welmerex.gaea.client.config.ThemeManager;

/**
 *	百度地图授权回调
 */
public class PermissionListener implements MKGeneralListener {

    @Override
    public void onGetNetworkState(int iError) {
    }

    @Override
    public void onGetPermissionState(int iError) {
		// 40002: 授权key校验失败
		if (iError == 40002) {	
			Toast.makeText(	GmapApiMan.instance.getApplicationContext(),
							ThemeManager.localizeText("exmobi_gmapapiman_input_key",GmapApiMan.instance.getApplicationContext()),
							Toast.LENGTH_LONG).show();
			
		    GmapApiMan.instance.keyValid = false;
		}
    }
}
