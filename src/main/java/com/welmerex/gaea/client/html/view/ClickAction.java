package com.welmerex.gaea.client.html.view;

/**
 * Ways a click can be handled.
 */
public enum ClickAction {
  BODYMOVE, ONCLICK, EXECACTION, NOCLICK
}
