package com.welmerex.gaea.client.html.view.layout;

public class LayoutInfo {
}
