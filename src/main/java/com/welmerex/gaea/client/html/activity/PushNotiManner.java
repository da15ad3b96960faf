package com.welmerex.gaea.client.html.activity;

/**
 * How a push notification alerts the user (setting.xml pushnotimanner, the settings' remindMode).
 */
public enum PushNotiManner
{
  Ring,
  Vibrate,
  Mute,
  RingAndVibrate;
}
