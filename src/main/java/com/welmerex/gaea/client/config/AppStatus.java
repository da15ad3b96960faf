package com.welmerex.gaea.client.config;

/**
 * Install state of an app in a server app list, compared with what is installed here.
 */
public enum AppStatus {
    NOTSETUP(1),
    NEEDUPDATE(4),
    SETUPED(2),
    HIGHVERSION(3),
    LOCALSETUPED(0);

    /**
     * Sort rank in an app list, highest first: apps to update, newer than the server's,
     * installed, not installed, installed only here.
     */
    public final int rank;

    private AppStatus(int rank) {
        this.rank = rank;
    }
}
