/*
 * Two menu bar layout constants, H and V.
 */
package com.welmerex.gaea.client.html.view;

enum MenuBarLayout {
    MENUBARLAYOUT_H, MENUBARLAYOUT_V
}
