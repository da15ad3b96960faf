/*
 * Holds four network error texts read from named string resources and two fixed tag strings, all
 * as static fields shared by the location code. loadErrorMessages fills the texts in order; an
 * exception stops it there, keeping the texts already set and leaving the rest unchanged, which is
 * null before the first successful load.
 */
package com.welmerex.xloc.location;

import android.content.Context;

import com.welmerex.gaea.client.image.AppUtils;

public class ErrorMessages {
	public static String timeoutMessage;
	public static String socketExceptionMessage;
	public static String serverErrorMessage;
	public static String unknownServerMessage;
	public static String androidGcTag = "androidgc";
	public static String ngcsTag = "ngcs";
	
	public static void loadErrorMessages(Context context) {
		try {
			timeoutMessage = context.getString(AppUtils.getResourceId(context, "R.string.exmobi_error_socket_timeout"));
			socketExceptionMessage = context.getString(AppUtils.getResourceId(context, "R.string.exmobi_error_socket_except"));
			serverErrorMessage = context.getString(AppUtils.getResourceId(context, "R.string.exmobi_error_socket_server_error"));
			unknownServerMessage = context.getString(AppUtils.getResourceId(context, "R.string.exmobi_error_unknown_server"));
		}
		catch(Exception e) {
			
		}
	}
}
