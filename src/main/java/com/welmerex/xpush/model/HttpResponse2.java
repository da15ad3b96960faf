package com.welmerex.xpush.model;

import java.util.LinkedHashMap;

/**
 * Result of one push HTTP or UDP request: status, lower-case headers, and the body as text or
 * saved to a file.
 */
public class HttpResponse2 {
	public int statusCode;
	public LinkedHashMap headers = new LinkedHashMap();
	public String body;
	public int contentLength;
	public String filePath;
}
