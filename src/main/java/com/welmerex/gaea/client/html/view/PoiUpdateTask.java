package com.welmerex.gaea.client.html.view;

/**
 * Posted by GeocodeTask once a looked-up point is in the owner's list: redraws the map's markers
 * on the main thread.
 */
final class PoiUpdateTask implements Runnable {
	final GeocodeTask task;

	PoiUpdateTask(GeocodeTask geocodeTask) {
		task = geocodeTask;
	}

	@Override
	public void run() {
		task.owner.refreshMap();
	}
}
