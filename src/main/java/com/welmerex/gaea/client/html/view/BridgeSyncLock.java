package com.welmerex.gaea.client.html.view;

/**
 * Lock a bridge call waits on until the page script hands back its return value.
 */
final class BridgeSyncLock {

	/** The value the script returned, or null while none has arrived. */
	String retValue;
}
