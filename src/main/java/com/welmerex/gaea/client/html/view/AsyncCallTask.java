/*
 * Carries one JavaScript function call, its callback id and up to seven string arguments, fixed
 * when the task is built. When run, it passes them unchanged to the owner's htmlView through
 * callJsFunctionOnUiThread, so the call can be queued and replayed later.
 */
package com.welmerex.gaea.client.html.view;

final class AsyncCallTask implements Runnable {
final ReturnValueBridge owner;
final long callbackId;
final String functionName;
final String param1;
final String param2;
final String param3;
final String param4;
final String param5;
final String param6;
final String param7;

AsyncCallTask(ReturnValueBridge owner, long callbackId, String functionName,
	String param1, String param2, String param3, String param4,
	String param5, String param6, String param7) {
	this.owner = owner;
	this.callbackId = callbackId;
	this.functionName = functionName;
	this.param1 = param1;
	this.param2 = param2;
	this.param3 = param3;
	this.param4 = param4;
	this.param5 = param5;
	this.param6 = param6;
	this.param7 = param7;
}

@Override
public void run() {
	owner.htmlView.callJsFunctionOnUiThread(callbackId, functionName, param1, param2, param3,
					     param4, param5, param6, param7);
}
}
