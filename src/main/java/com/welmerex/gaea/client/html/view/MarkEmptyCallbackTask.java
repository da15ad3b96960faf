package com.welmerex.gaea.client.html.view;

/**
 * Tells the script's marker callback that a geocode search found no mark: null data with code -1.
 */
final class MarkEmptyCallbackTask implements Runnable {
	final GeocodeMarkCallback outer;

	MarkEmptyCallbackTask(GeocodeMarkCallback gmc) {
		outer = gmc;
	}

	@Override
	public void run() {
		if (outer.owner.onMarkerFunc != null) {
			outer.owner.getDocument().script.callJSFunction(outer.owner.onMarkerFunc, new Object[]{null, Integer.valueOf(-1)});
		}
	}
}
