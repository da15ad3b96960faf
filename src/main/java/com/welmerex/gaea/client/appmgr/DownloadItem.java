/*
 * Mutable record of one download's identity, sizes, progress and state, with a helper that formats
 * progress as text.
 */
package com.welmerex.gaea.client.appmgr;

import java.math.BigDecimal;

public class DownloadItem {
	public long taskId = -1;
	public String title = "";
	public long totalSize = -1;
	public long startOffset = 0;
	public long size = 0;
	public long progress = 0;
	public String url = "";
	public int state = 0;	// 1: finished
	public String savePath = "";
	public String fileName = "";
	public String errorMsg = "";
	/**
	 * TimerRunnable compares this value with its id to find the item to update.
	 */
	public int requestId = -1;
	public boolean paused = false;
	
	public void markFinished(){
		state = 1;
	}
	
	/**
	 * When progress equals size, only the total is shown, in M above 1048576 bytes and in K
	 * otherwise, rounded half-up to two decimals. For example, size 3145728 gives 3.00M. Otherwise
	 * both values are shown in K, as 512.00 / 2048.00 K. Zero progress with zero size gives 0.00K.
	 */
	public String getProgressText() {
		if (progress == size) {
			String text = "";
			if (size > 1024 * 1024) {
				text = new BigDecimal(size / (1024 * 1024d)).setScale(2,
						BigDecimal.ROUND_HALF_UP)
						+ "M";
			} else {
				text = new BigDecimal(size/1024d).setScale(2,
						BigDecimal.ROUND_HALF_UP)
						+ "K";
			}
			return text;
		} else {
			return new BigDecimal(progress/1024d).setScale(2,
					BigDecimal.ROUND_HALF_UP)
					+ " / " + new BigDecimal(size/1024d).setScale(2,
							BigDecimal.ROUND_HALF_UP) + " K";
		}
	}
}
