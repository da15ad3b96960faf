package com.welmerex.gaea.client.base;

/**
 * Kills the process once the long toast started before it has been on screen.
 */
final class KillProcessRunnable implements Runnable {
	final GaeaAndroid activity;
	final int pid;

	KillProcessRunnable(GaeaAndroid activity, int pid) {
		this.activity = activity;
		this.pid = pid;
	}

	@Override
	public void run() {
		try {
			// Toast.LENGTH_LONG shows for 3.5 s.
			Thread.sleep(3500);
		} catch (InterruptedException e) {
		}
		android.os.Process.killProcess(pid);
	}
}
