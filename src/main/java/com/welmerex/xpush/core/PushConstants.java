package com.welmerex.xpush.core;

/**
 * Events of the TCP push connection (PushHandler message codes).
 */
public class PushConstants {
	/** Timer fired: send the heartbeat, connecting first if needed. */
	public static final int EVENT_CHECK_MSG = 1;
	/** Network changed: drop the connection and connect again. */
	public static final int EVENT_RECONNECT = 2;
}
