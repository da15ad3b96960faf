package com.welmerex.gaea.client.core.conn;

/**
 * The server's answer to QUERYLATESTCLIENT, as AppUtils.parseLatestClient reads it: the server
 * URLs, the latest client version and the address check (checkType, message, addressList).
 */
public class LatestClientInfo {
	public boolean valid = false;
	public String commandUrl = "";
	public String configUrl = "";
	public String loginUrl = "";
	public String pushUrl = "";
	public String lbsStatus = "";
	public String version = "";
	public String checkType = "";
	public String message = "";
	public String addressList = "";
	/** A further error text shown after the address check; empty shows nothing. */
	public String errorMessage = "";
}
