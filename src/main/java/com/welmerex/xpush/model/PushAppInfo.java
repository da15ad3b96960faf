package com.welmerex.xpush.model;

import java.util.List;

/**
 * An app registered for push, as synced with the push server and kept in the push database.
 */
public class PushAppInfo {
	public String packageName;
	public String appName;
	public String version;
	/** The parameters as given by the caller. */
	public List paramList;
	/** The parameters copied as string-to-string maps. */
	public List params;
}
