/*
 * Geocodes a city and district, appends the first match as a MapInfo to the map element's POI list
 * and posts a PoiUpdateTask to the shared handler.
 */
package com.welmerex.gaea.client.html.view;

import android.location.Address;
import android.location.Geocoder;

import com.welmerex.gaea.client.html.activity.MapInfo;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.List;

final class GeocodeTask implements Runnable {

	final GaodeMapElement owner;
	final Geocoder geocoder;
	final String city;
	final String district;
	
	GeocodeTask(GaodeMapElement map, Geocoder code, String c, String d) {
		owner = map;
		geocoder = code;
		city = c;
		district = d;
	}

	@Override
	public void run() {
		try {
			// The two names are joined with no separator, so Hangzhou and Xihu query HangzhouXihu;
			// up to three results are asked for, but only the first is used.
			List<Address> addrList = geocoder.getFromLocationName(city+district , 3);
			if(addrList != null && addrList.size()>0){
				Address addr = addrList.get(0);
				MapInfo mi = new MapInfo();
				mi.longitude = addr.getLongitude();
				mi.latitude = addr.getLatitude();
				mi.city = city;
				mi.district = district;
				mi.title = addr.getFeatureName();
				if (owner.poiList != null) {
					// The update is posted whenever the list exists, even when the point is left
					// out because a coordinate is -1.0; any exception ends the task with nothing
					// posted.
					if (mi.latitude != -1.0 && mi.longitude != -1.0) {
						owner.poiList.add(mi);
					}
					AppUtils.handler.post(new PoiUpdateTask(this));
				}
			}
		} catch (Exception e) {
		}
	}
}
