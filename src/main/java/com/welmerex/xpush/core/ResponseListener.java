package com.welmerex.xpush.core;

import android.content.Context;

/**
 * Receives the result of a push HTTP request sent with AjaxClient.post, on the main thread.
 */
public interface ResponseListener {
	/**
	 * @param statusCode HTTP status, or 1000 when the request timed out
	 * @param requestId sequence number of the request
	 * @param response the HttpResponse2
	 * @param context the push context
	 */
	void onResponse(int statusCode, int requestId, Object response, Context context);
}
