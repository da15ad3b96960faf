package com.welmerex.xpush.model;

/**
 * One push message as the push server sends it and the push database keeps it.
 */
public class PushMessage {
	/** Push id given by the server; the message's files lie under newpushfile/&lt;id&gt;/. */
	public String id;
	/** Local record id of the stored row. */
	public String rid;
	public long docId = -1;
	public String appId;
	public String url;
	public String param;
	public String content;
	public String title;
	public String channel;
	public String operator;
	public String updated;
	public String nextAction;
	/** "true" when the message has an attachment. */
	public String hasAttach = "false";
	/** "false" while the message is unread. */
	public String readState = "false";
}
