/*
 * Applies a size or progress update to the downloads in list 0 whose requestId matches id. A
 * positive value sets the size of an item that has none; otherwise increment sets its progress.
 */
package com.welmerex.gaea.client.appmgr;

final class TimerRunnable implements Runnable {

	final int id;
	final ClientManager owner;
	final int value;
	final int increment;

	TimerRunnable(ClientManager owner, int id, int value,
			int increment) {
		this.owner = owner;
		this.id = id;
		this.value = value;
		this.increment = increment;
	}

    @Override
    public void run() {
		int count = ClientManager.downloads.count(0);
		DownloadItem item = null;
    	// Scans from the last item down and continues after a match. Every item with this id is
    	// updated unless a size-setting match breaks the loop.
    	for (int i = count-1; i >= 0; i--) {
    		item = ClientManager.downloads.get(0, i);
			if (item.requestId == id) {
				// first size update
				if (item.size == 0 && value > 0) {
					item.size = value;
					break;
				}
				// A paused item counts from startOffset, so offset 4000 and increment 1000 give
				// progress 5000. Updates stop once progress reaches size.
				if (item.progress < item.size) {
					if (item.paused) {
						item.progress = item.startOffset + increment;
					} else {
						item.progress = increment;
					}
					ClientManager.downloads.update(item);
					if (item.progress >= item.size) {
					}
				}
			}
		}
    }


}
