package com.welmerex.gaea.client.config;

/**
 * Description of one native plugin, read from its plugin xml.
 */
public class PluginInfoData {
    public String version = "";

    public String type = "";

    public String factoryName = "";

    public String objName = "";

    public String description = "";

    public String date = "";

    public String vendor = "";

    public String email = "";

    public String url = "";
}
