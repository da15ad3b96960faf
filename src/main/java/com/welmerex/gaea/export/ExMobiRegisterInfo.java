package com.welmerex.gaea.export;

/**
 * User registration passed to ExMobiEngine.init and returned by getRegisterInfo.
 */
public class ExMobiRegisterInfo {
	
	public String name="";
	public String phone="";
	public String ec="";
}
