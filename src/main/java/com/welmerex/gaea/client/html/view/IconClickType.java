/*
 * Lists the four kinds of click an icon item can take, one of which means no click.
 */
package com.welmerex.gaea.client.html.view;

public enum IconClickType {
    ICONRC,
    RICONRC,
    ITEMCLICK,
    NOCLICK
}
