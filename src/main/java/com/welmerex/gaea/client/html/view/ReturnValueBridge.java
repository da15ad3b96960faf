/*
 * Lets page script make a call that returns a string: the call is posted to the WebView's thread,
 * and the bridge thread waits up to two seconds for the result.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.webkit.JavascriptInterface;

final class ReturnValueBridge {

	final HtmlView	htmlView;

	ReturnValueBridge(HtmlView htmlview) {
		htmlView = htmlview;
	}

	@JavascriptInterface
	public String callRetStr(final String command, final long id, final String arg1,
			final String arg2, final String arg3, final String arg4, final String arg5,
			final String arg6, final String arg7) {
		Log.i("webviewtest", "HtmlView----call_retStr called, thread = " + Thread.currentThread().getId());
		final BridgeSyncLock runnable = new BridgeSyncLock();
		// The lock is registered under the call id before the post, so the entry exists before the
		// task can run; a repeated id replaces the earlier entry.
		htmlView.syncCallbacks.put(id, runnable);
		synchronized (runnable) {
			htmlView.m_webView.post(new AsyncCallTask(this, id, command, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
			Log.i("webviewtest", "HtmlView----call_retStr start wait return value ...");
			try {
				// wait releases the lock's monitor; after 2000 ms without a notify it returns
				// anyway, the entry is removed in finally, and retValue is whatever was set,
				// possibly null.
				runnable.wait(2000);
			} catch (Exception ex) {
				Log.e("webviewtest", "HtmlView----call_retStr wait occur exception " + ex);
			} finally {
				htmlView.syncCallbacks.remove(id);
			}
			Log.i("webviewtest", "HtmlView----call_retStr wait finished, value is " + runnable.retValue);
		}
		return runnable.retValue;
	}
}
