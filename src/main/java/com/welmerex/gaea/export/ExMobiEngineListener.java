package com.welmerex.gaea.export;

/**
 * Result callbacks of ExMobiEngine.setupApp, upadateApp and removeApp. The operation code is 0
 * for setup, 1 for remove and 2 for update.
 */
public interface ExMobiEngineListener {

	/**
	 * The operation failed; code is negative.
	 */
	public void onError(int operation, int code);

	/**
	 * The operation finished successfully.
	 */
	public void onSuccess(int operation);
}
