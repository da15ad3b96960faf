/*
 * Holds one application's configuration as public, mutable fields, most of which start as empty
 * strings so that untouched values serialize as empty text. toXml writes a subset of these fields
 * as an XML config document with CRLF line endings. toJson writes only the id, version and name.
 * The remaining fields, such as pages, setupState, retryCount and the URLs, are only stored here
 * for other code to read and set.
 */
package com.welmerex.gaea.client.config;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig
{
    public String appKey = "";
    public String appId = "";
    public ArrayList extraItems = new ArrayList();
    public String encryptKey;
    public boolean hasUpdate = false;
    public String appName = "";
    public String version = "";
    public String versionCode;
    
    public String appType = "";
    public String startPage;
    public String errorPage;
    public String description = "";
    public String date = "";
    public String email = "";
    public String vendorUrl = "";
    public String vendor = "";
    public boolean autoUpdate;
    public String schemaVersion = "1";
    public String[] permissions;
    public boolean landAccess =true;
    public boolean portAccess = true;
    public boolean landOrientation = false;
    public String logo = "";
    public String selectedLogo = "";
    public String splashImage;
    public String mainIcon = "";
    public String homepage = "";
    public String shareURL;
    public String serverUrl = "";
    public String sourceDir="";
    /**
     * Defaults to dp. toXml writes "px" only for UNIT_PX and writes "dp" for any other value,
     * including UNIT_NONE.
     */
    public int unit = Unit.UNIT_DP;

    public boolean fullScreen;
    public String copyright;
    public long timestamp;
    public boolean isDemo;

    
    public String updateUrl = "";
    
    public boolean debugMode;
    public boolean landscapeOnly = false;

    public String hostAddress;
    
    public String hostName;
    
    public String entryPage = "";

    /**
     * Gives versionCode, hostName and hostAddress non-null starting values, which their
     * declarations leave null, and replaces extraItems with a fresh list.
     */
    public AppConfig()
    {
        extraItems = new ArrayList();
        versionCode = "0";
        hostName = "";
        hostAddress = "";
        timestamp = 0L;
    }

    /**
     * Builds the document in a StringBuffer. Field values are appended exactly as stored, with no
     * XML escaping, and a null field prints as the text "null".
     */
    public String toXml()
    {

        String buffer = new String();
        StringBuffer sb = new StringBuffer();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\r\n");
        sb.append("<config ");
        sb.append("scope=\"all\" ");

        // The clientversion attribute appears only when useClientV4, declared further down, is
        // set.
        if (useClientV4)
        {
            sb.append("clientversion=\"4\"  ");
        }

        // The theme attribute is written only for a non-null, non-empty theme; otherwise it is
        // left out.
        if (this.theme != null && this.theme.length() > 0)
        {
            sb.append("theme=\"").append(this.theme).append("\" ");
        }

        if (unit == Unit.UNIT_PX)
        {
            sb.append("defaultunit=\"").append("px").append("\" ");
        }
        else
        {
            sb.append("defaultunit=\"").append("dp").append("\" ");
        }

        // isdemo is written only when true and is omitted otherwise.
        if (isDemo)
        {
            sb.append("isdemo=\"").append("true").append("\" ");
        }

        // Each attribute above ends with its own trailing space, so the opening tag closes as, for
        // example, scope="all" defaultunit="dp"  > with a doubled space.
        sb.append(" >");
        sb.append("\r\n");
        sb.append("  <appid>").append(appId).append("</appid>").append("\r\n");
        sb.append("  <appname>").append(appName).append("</appname>").append("\r\n");
        sb.append("  <description>").append(description).append("</description>").append("\r\n");
        sb.append("  <version>").append(version).append("</version>").append("\r\n");
        sb.append("  <date>").append(date).append("</date>").append("\r\n");
        sb.append("  <homepage ").append("src=\"").append(this.homepage).append("\"").append("/>").append("\r\n");
        sb.append("  <vendor ").append("url=\"").append(vendorUrl).append("\"")
                .append(" email=\"").append(email).append("\" ")
                .append(">")
                .append(vendor)
                .append("</vendor>").append("\r\n");
        // landAccess is written as "true" or "false", and landOrientation is mapped to "land" or
        // "port". portAccess is not written.
        sb.append("  <access ");
        sb.append("land=\"").append(this.landAccess== true ? "true" : "false").append("\" ");
        sb.append("orientation=\"")
        .append(this.landOrientation== true ? "land" : "port").append("\" ");

        sb.append("/>").append("\r\n");
        sb.append("  <icon ");
        sb.append("main=\"").append(this.mainIcon).append("\" ");
        sb.append("logo=\"").append(this.logo).append("\" ");
        sb.append("selectedlogo=\"").append(this.selectedLogo).append("\" ");
        sb.append("  />").append("\r\n");

        sb.append("</config>").append("\r\n");

        buffer = sb.toString();
        return buffer;

    }

    /**
     * Only three fields are emitted. Under org.json, putting a null value removes the key, so a
     * null appId leaves "applicationid" out. Any JSONException is swallowed and the partly filled
     * object is still returned.
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("applicationid", appId);
            json.put("applicationversion", version);
            json.put("applicationname", appName);
        }
        catch (JSONException e)
        {
        }

        return json;
    }

    public String theme = "";

    public String userAgent = "";
    
    public String bundleId = "";
    
    /**
     * Read by toXml to decide whether to emit clientversion="4".
     */
    public boolean useClientV4 = false;
    
    public ArrayList pages = new ArrayList();
    
    public String startupScript = "";
    
    public String startupMode = "";
    
    /**
     * A new configuration starts in the NOTSETUP state.
     */
    public AppStatus setupState = AppStatus.NOTSETUP;
    
    public int retryCount = 0;
    
    
   
    public String cacheDir = "";
    
    /**
     * A native app's <activity> entry from the app list.
     */
    public String contactUrl = "";
    
}
