/*
 * Plays sound effect 0 on the canvas when run, and GaeaCanvas.postRefresh posts it.
 */
package com.welmerex.gaea.client.view.canvas;

final class SoundRunnable implements Runnable {

	final GaeaCanvas canvas;

	SoundRunnable(GaeaCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void run() {
		canvas.playSoundEffect(0);
	}

}
