/*
 * Lists the four command kinds: setup, update, removal and failed setup.
 */
package com.welmerex.gaea.client.appmgr;

public enum CommandType {
	CMD_SETUP,CMD_UPDATE,CMD_REMOVE, CMD_SETUPFAILED
}
