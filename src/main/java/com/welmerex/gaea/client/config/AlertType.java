package com.welmerex.gaea.client.config;

/**
 * Kind of alert dialog: information only, a question with OK and cancel, or an alarm.
 */
public enum AlertType {
    ALERT_INFO,
    ALERT_ASK,
    ALERT_ALARM
}
