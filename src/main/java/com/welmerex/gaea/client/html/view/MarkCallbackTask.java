package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.js.JSMapMark;

/**
 * Shows the mark a geocode search added to the map and passes it to the script's marker callback
 * with code 0.
 */
final class MarkCallbackTask implements Runnable {
	final GeocodeMarkCallback outer;
	final JSMapMark mark;

	MarkCallbackTask(GeocodeMarkCallback gmc, JSMapMark jsMark) {
		outer = gmc;
		mark = jsMark;
	}

	@Override
	public void run() {
		outer.owner.refreshMap();
		if (outer.owner.onMarkerFunc != null) {
			outer.owner.getDocument().script.callJSFunction(outer.owner.onMarkerFunc, new Object[]{mark, Integer.valueOf(0)});
		}
	}
}
