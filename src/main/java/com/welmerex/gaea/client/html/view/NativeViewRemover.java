package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Takes a released native component's view off the screen that holds it.
 */
final class NativeViewRemover implements Runnable {

	final NativeComponentView view;

	NativeViewRemover(NativeComponentView view) {
		this.view = view;
	}

	@Override
	public void run() {
		try {
			if (view.nativeView != null) {
				ViewParent parent = view.nativeView.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(view.nativeView);
				}
				view.nativeView = null;
			}
		} catch (Exception e) {
			Log.e(NativeComponentView.TAG, "remove native view fail", e);
		}
	}
}
