/*
 * Finishes a tap on the canvas's thread. When touchedView and targetView are the same element it
 * calls onClickReleased. When they differ and the touched one is focused, it clears its focus and
 * pressed flags and notifies a page change. If either view is null it does nothing.
 */
package com.welmerex.gaea.client.view.canvas;

import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.html.view.ViewElement;

public class TouchTask extends WindowAttachTracker implements Runnable {
	final GaeaCanvas canvas;

	public ViewElement touchedView;
	public ViewElement targetView;
	public CanvasUpdateMessage pendingEvent;

	public TouchTask(GaeaCanvas canvas) {
		super(canvas);
		this.canvas = canvas;
	}

	@Override
	public void run() {
		if (touchedView != null && targetView != null
				&& touchedView == targetView) {
			touchedView.onClickReleased();
		} else if (touchedView != null && targetView != null
				&& this.touchedView != targetView) {

			if (touchedView.focusFlag) {
				touchedView.focusFlag = false;
				touchedView.pressedFlag = false;
				touchedView.notifyPageChange();
			}
		}
	}
}
