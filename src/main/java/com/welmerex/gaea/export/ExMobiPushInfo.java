package com.welmerex.gaea.export;

/**
 * A message handed to ExMobiEngine.pushNotify: the push id, its type (Notify, App, appinstall
 * or bomb) and its content.
 */
public class ExMobiPushInfo {
	
	public String id="";
	public String type="";
	public String message="";
}
