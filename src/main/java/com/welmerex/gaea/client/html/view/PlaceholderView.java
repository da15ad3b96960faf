package com.welmerex.gaea.client.html.view;

/**
 * Empty class with no members.
 */
public class PlaceholderView {

}
