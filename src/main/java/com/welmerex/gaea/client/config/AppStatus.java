package com.welmerex.gaea.client.config;

/**
 * Install state of an app in a server app list, compared with what is installed here.
 */
public enum AppStatus {
    NOTSETUP,
    NEEDUPDATE,
    SETUPED,
    HIGHVERSION,
    LOCALSETUPED
}
