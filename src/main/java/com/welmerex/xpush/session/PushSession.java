package com.welmerex.xpush.session;

/**
 * A push channel (TCP, UDP or POLL) in use, with the time the server was last heard from.
 */
public class PushSession {
	public String type;
	public long lastActiveTime;

	public PushSession(String type) {
		this.type = type;
		this.lastActiveTime = System.currentTimeMillis();
	}
}
