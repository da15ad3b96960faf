package com.welmerex.gaea.client.html.view;

/**
 * Scrolls a dialog's body after a fling: each frame moves scrollY by flingVelocity, which then
 * loses a tenth of its value, until it drops to zero, the content edge is reached or a new touch
 * clears flingStarted. The dialog is repainted after every frame.
 */
class ScrollFlingThread extends Thread {

	/** Milliseconds between two frames. */
	static final int FRAME_TIME = 30;

	final DialogView owner;

	ScrollFlingThread(DialogView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		int velocity = owner.flingVelocity;
		while (owner.flingActive && owner.flingStarted && velocity != 0) {
			// scrollY stays within [viewport height - content height, 0].
			int min = Math.min(owner.viewportSize.y - owner.contentSize2.y, 0);
			int target = owner.scrollY + velocity;
			boolean atEdge = false;
			if (target <= min) {
				target = min;
				atEdge = true;
			} else if (target >= 0) {
				target = 0;
				atEdge = true;
			}
			owner.setScrollY(target);
			owner.notifyPageChange();
			if (atEdge) {
				break;
			}
			velocity = velocity * 9 / 10;
			owner.flingVelocity = velocity;
			try {
				sleep(FRAME_TIME);
			} catch (InterruptedException e) {
				break;
			}
		}
		// The scrollbar shows only while flinging, so a last repaint hides it.
		owner.flingActive = false;
		owner.notifyPageChange();
	}
}
