/*
 * When the listener's owner has an onPoiFunc script function, this wraps the collected items in a
 * Rhino NativeArray and calls that function with the array and 0.
 */
package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

final class JsArrayCallback implements Runnable {
	final PoiAddrSearchListener owner;
	final ArrayList items;

	JsArrayCallback(PoiAddrSearchListener owner, ArrayList items) {
		super();

		this.owner = owner;
		this.items = items;
	}

	public void run() {
		if (owner.owner.onPoiFunc != null) {
			NativeArray jsAddresses = new NativeArray(items.toArray());

			Object[] params = new Object[] { jsAddresses, 0 };

			owner.owner.getDocument().script.callJSFunction(owner.owner.onPoiFunc,
					params);
		}

	}
}
