/*
 * Holds one installed app's details as ExMobiEngine copies them from its config, with each field
 * starting as an empty string.
 */
package com.welmerex.gaea.export;

public class ExMobiAppInfo {
    public String appId = "";
    public String appName = "";
    public String description = "";
    public String version = "";
    public String date = "";
    public String homePageSrc = "";
    public String iconMain = "";
    public String iconLogo = "";
    public String iconSelectedLogo = "";

}
