/*
 * Calls the owning view's onInfoFunc script callback with a null result and status -1, but only
 * when that callback is set.
 */
package com.welmerex.gaea.client.html.view;

final class CallbackNullRunnable implements Runnable {
	final PoiMarkSearchListener owner;

	CallbackNullRunnable(PoiMarkSearchListener this_) {
		this.owner = this_;
	}

	@Override
	public void run() {
		if (owner.owner.onInfoFunc != null) {
			owner.owner.getDocument().script.callJSFunction(
					owner.owner.onInfoFunc, new Object[] { null, -1 });
		}
	}
}
