package com.welmerex.gaea.client.html.view;

/**
 * Column positions of a StartUpTab row (uid, id, url, msg, starttime, endtime, updatetime, path),
 * as returned by a "select *".
 */
final class StartUpTab {
	static final int ID = 1;
	static final int URL = 2;
	static final int MSG = 3;
	static final int START_TIME = 4;
	static final int END_TIME = 5;
	static final int UPDATE_TIME = 6;
	static final int PATH = 7;
}
