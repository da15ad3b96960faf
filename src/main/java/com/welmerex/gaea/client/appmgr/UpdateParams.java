/*
 * Carries the arguments of one update or install from AppInstallThread to
 * SrvManager.onSetupFinished and to the runnables that report its result. The constructor stores
 * the owner and resets the other fields to empty defaults; appId is left null until the caller
 * sets it.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;

import com.welmerex.gaea.export.ExMobiEngineListener;

class UpdateParams {
	public String appId;
	public Context context;
	public boolean forceUpdate;
	public ExMobiEngineListener listener;
	/**
	 * manager is separate from the final owner; AppInstallThread sets both to the same SrvManager.
	 */
	public SrvManager manager;
	final SrvManager owner;
	public String savePath;
	public boolean showToast;
	public boolean isRetry;
	public int fileSize;

	public UpdateParams(SrvManager _srvmanager) {
		super();
		this.owner = _srvmanager;
		this.manager = null;
		this.context = null;
		this.forceUpdate = false;
		this.showToast = false;
		this.savePath = "";
		this.listener = null;
		this.isRetry = false;
		this.fileSize = 0;
	}
}
