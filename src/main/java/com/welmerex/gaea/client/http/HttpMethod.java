/*
 * Lists the two HTTP verbs, POST and GET.
 */
package com.welmerex.gaea.client.http;

public enum HttpMethod {
	POST, GET
}
