package com.welmerex.gaea.client.html.view.touch;

/** provisional */
public class TouchResult {
}
