package com.welmerex.xpush.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An app (push channel) to subscribe or unsubscribe, with its extra parameters as maps.
 */
public class AppEntry {
	public String packageName;
	public String appName;
	public String versionName;
	/** One LinkedHashMap of name to value per parameter. */
	public List paramList = new ArrayList();
}
