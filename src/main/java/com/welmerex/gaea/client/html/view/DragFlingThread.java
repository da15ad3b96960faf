package com.welmerex.gaea.client.html.view;

/**
 * Fling of a dialog's body started by a quick drag rather than a tracked move; it slows down and
 * stops at the content edges the same way as ScrollFlingThread.
 */
final class DragFlingThread extends ScrollFlingThread {

	DragFlingThread(DialogView owner) {
		super(owner);
	}
}
