/*
 * Three touch states, with no behaviour attached to them here.
 */
package com.welmerex.gaea.client.html.view;

public enum TouchMode {
  PENMOVE,
  ONCLICK,
  NOCLICK;
}
