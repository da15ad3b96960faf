package com.welmerex.gaea.client.html.view;

/**
 * Ways a click can be handled: possible outcomes of a click on a control.
 */
public enum ClickAction {
  BODYMOVE, ONCLICK, EXECACTION, NOCLICK, DELETE, PENMOVE, SHOWBINDPAGE, CELLCLICK
}
