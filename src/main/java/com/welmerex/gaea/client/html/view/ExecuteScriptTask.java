package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.js.JScript;

/**
 * Runs a script the web page handed to the bridge in the page's own script engine.
 */
final class ExecuteScriptTask implements Runnable {

	final JsScriptBridge bridge;
	final JScript jscript;
	final String script;

	ExecuteScriptTask(JsScriptBridge bridge, JScript jscript, String script) {
		this.bridge = bridge;
		this.jscript = jscript;
		this.script = script;
	}

	@Override
	public void run() {
		// A page without a script engine, or an empty script, runs nothing.
		if (jscript != null && script != null && script.length() > 0) {
			jscript.parseScript(script, false);
		}
	}
}
