package com.welmerex.gaea.client.html.view;

/**
 * Redraws the image viewer after a drag has moved the picture.
 */
final class ImagePreviewRunnable implements Runnable {

	final MarqueeTextView view;

	ImagePreviewRunnable(MarqueeTextView view) {
		this.view = view;
	}

	@Override
	public void run() {
		this.view.notifyPageChange();
	}
}
