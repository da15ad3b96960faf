package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.html.view.gif.GifDecoder;

/**
 * Plays the loading GIF of a pull-to-refresh header: each frame becomes the owner's cached bitmap
 * and a redraw is posted, about every 100 ms, until stopLoop is called or the thread is
 * interrupted.
 */
final class LoadingAnimThread extends Thread {

	private volatile boolean running = true;

	final DragRefreshView owner;

	LoadingAnimThread(DragRefreshView owner) {
		super();
		this.owner = owner;
	}

	public void stopLoop() {
		running = false;
	}

	@Override
	public void run() {
		while (running) {
			GifDecoder gif = owner.loadingGif;
			int count = (gif == null) ? 0 : gif.getFrameCount();
			// A decoder with no frames yet is polled again on the next pass.
			if (count <= 0) {
				try {
					sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			for (int i = 0; i < count && running; i++) {
				Bitmap frame = gif.getFrame(i);
				if (frame != null) {
					owner.cachedBitmap = frame;
					owner.postRedraw();
				}
				try {
					sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
