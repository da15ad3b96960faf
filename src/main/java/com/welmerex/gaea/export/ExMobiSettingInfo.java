/*
 * Holds server, port, SSL and cache settings that getSettingInfo fills and init receives, with
 * strings starting empty and cacheTime at 3.
 */
package com.welmerex.gaea.export;

public class ExMobiSettingInfo {
	
	public String ip="";
	public String port="";
	public String sslPort="";
	public boolean isSsl=false;
	public int cacheTime = 3;
	public String rootActivityName="";
	public String clientid="";
}
