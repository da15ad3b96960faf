package com.welmerex.gaea.client.html.js;

import android.media.MediaPlayer;

/**
 * Holds the media player of a script's audio player and the state it is in.
 */
public class JSAudioPlayerHolder {

	public static final int MEDIA_NONE = 0;
	public static final int MEDIA_RUNNING = 1;
	public static final int MEDIA_PAUSED = 2;
	public static final int MEDIA_STOPPED = 3;

	private MediaPlayer player = new MediaPlayer();
	private int status = MEDIA_NONE;

	public JSAudioPlayerHolder() {
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Stops a running or paused player.
	 */
	public void stop() {
		if (player != null && (status == MEDIA_RUNNING || status == MEDIA_PAUSED)) {
			player.stop();
			status = MEDIA_STOPPED;
		}
	}

	/**
	 * Frees the player; the holder plays nothing afterwards.
	 */
	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		status = MEDIA_NONE;
	}
}
