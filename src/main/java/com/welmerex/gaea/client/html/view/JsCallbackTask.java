/*
 * Runnable that calls the owner's onInfoFunc, if one is set, with a null address and status -1.
 */
package com.welmerex.gaea.client.html.view;

final class JsCallbackTask implements Runnable {
	final GeocodeAddrCallback outer;

	JsCallbackTask(GeocodeAddrCallback gcac) {
		outer = gcac;
	}

	@Override
	public void run() {
		if (outer.owner.onInfoFunc != null) {
			outer.owner.getDocument().script.callJSFunction(outer.owner.onInfoFunc, new Object[]{null, Integer.valueOf(-1)});
		}
	}
}
