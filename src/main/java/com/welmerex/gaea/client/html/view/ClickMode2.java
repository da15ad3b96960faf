/*
 * Six named click modes, declared as plain constants with no fields or behaviour.
 */
package com.welmerex.gaea.client.html.view;

public enum ClickMode2 {

	ICONRC, RICONRC, CHECKBOXRC, PENMOVE, ONCLICK, NOCLICK
}
