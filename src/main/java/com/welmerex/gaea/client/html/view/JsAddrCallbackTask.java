/*
 * Runnable that calls the owner's onInfoFunc script function with the address info and status 0,
 * doing nothing when no function is set.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.js.JSAddrInfo;

final class JsAddrCallbackTask implements Runnable {
	final GeocodeAddrCallback outer;
    final JSAddrInfo addrInfo;
    
    JsAddrCallbackTask(GeocodeAddrCallback gcac,JSAddrInfo jsInfo){
    	outer=gcac;
    	addrInfo = jsInfo;
    }
	@Override
	public void run() {
		if(outer.owner.onInfoFunc != null)
		{
			   outer.owner.getDocument().script.callJSFunction(outer.owner.onInfoFunc,new Object[]{addrInfo,Integer.valueOf(0)});
		}
	}
}
