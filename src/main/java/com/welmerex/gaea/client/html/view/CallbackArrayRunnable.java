/*
 * Passes a result list to the owning view's onInfoFunc script callback as a Rhino NativeArray with
 * status 0, but only when that callback is set.
 */
package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

final class CallbackArrayRunnable implements Runnable {
	final PoiMarkSearchListener owner;
	final ArrayList items;

	CallbackArrayRunnable(PoiMarkSearchListener this_, ArrayList ar) {
		this.owner = this_;
		this.items = ar;
	}

	@Override
	public void run() {
		if (owner.owner.onInfoFunc != null) {
			NativeArray na = new NativeArray(items.toArray());
			owner.owner.getDocument().script.callJSFunction(
					owner.owner.onInfoFunc, new Object[] { na, 0 });
		}
	}
}
