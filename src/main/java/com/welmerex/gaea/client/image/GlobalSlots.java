/*
 * Holds process-wide static slots, each a one-element array or a stack; only the pending-object
 * slot is read and written here, as a one-shot handoff between a setter and a later taker.
 */
package com.welmerex.gaea.client.image;

import android.app.Activity;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSWindowValue;

import java.util.Stack;

public class GlobalSlots {

	private static final Activity[] currentActivity = new Activity[1];
	private static Object[] pendingObject = new Object[1];

	private static HtmlPage[] currentWindow = new HtmlPage[1];
	private static Stack pageStack = new Stack();

	private static JSWindowValue[] jsWindows = new JSWindowValue[1];
	private static Stack jsWindowStack = new Stack();

	private static int[] counters = new int[2];

	/**
	 * Returns the stored object and clears the slot, so a second call with no new set in between
	 * returns null.
	 */
	public static Object takePendingObject() {
		Object object = pendingObject[0];
		pendingObject[0] = null;
		return object;
	}

	public static void setPendingObject(Object object) {
		pendingObject[0] = object;
	}

}
