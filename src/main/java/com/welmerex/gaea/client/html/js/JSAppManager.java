package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.event.ModuleBase;

/**
 * The event handler behind a script's app manager: the app server reports to it, and it says
 * whether an app install shows its progress.
 */
public class JSAppManager extends ModuleBase {

	public boolean isShowSetupAppProgress = true;

	public JSAppManager() {
	}
}
