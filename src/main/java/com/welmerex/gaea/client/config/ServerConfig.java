package com.welmerex.gaea.client.config;

/**
 * Server-side address of a request's file.
 */
public class ServerConfig {
    public String url = "";

    public String getUrl() {
        return url;
    }
}
