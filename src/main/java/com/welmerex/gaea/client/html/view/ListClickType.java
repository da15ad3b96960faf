/*
 * Lists the five kinds of click a list can take, one of which means no click.
 */
package com.welmerex.gaea.client.html.view;

public enum ListClickType {
    LISTCANCELBTNVIEWRECT,
    LISTCELLONCLICK,
    NORMLACELLONCLICK,
    NORMALHIDMENU,
    NOCLICK
}
