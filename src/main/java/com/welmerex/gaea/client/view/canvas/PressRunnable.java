/*
 * Runs after a tap's pressed-state delay: it queues the TouchTask on the canvas and clears the
 * canvas's pressed state.
 */
package com.welmerex.gaea.client.view.canvas;

final class PressRunnable implements Runnable {
	final GaeaCanvas canvas;
	final TouchTask touchTask;

	PressRunnable(GaeaCanvas canvas, TouchTask touchTask) {
		this.canvas = canvas;
		this.touchTask = touchTask;
	}

	@Override
	public void run() {
		canvas.post(touchTask);
		canvas.setPressed(false);
	}
}
