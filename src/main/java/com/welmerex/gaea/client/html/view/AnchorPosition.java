/*
 * Nine anchor values: NULL, the four corners and the four sides.
 */
package com.welmerex.gaea.client.html.view;

public enum AnchorPosition {
    NULL, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM, LEFT, BOTTOM, RIGHT, TOP
}
