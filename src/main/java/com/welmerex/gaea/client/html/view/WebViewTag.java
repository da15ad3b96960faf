package com.welmerex.gaea.client.html.view;

/**
 * Tag set on a WebView the screen view shows: the screen's normal-mode and web-view-shown states
 * as they were before the show, which WebViewLayoutTask checks before placing the view.
 */
public class WebViewTag {
	public final ScreenView owner;
	public boolean pending;
	public boolean loaded;

	public WebViewTag(ScreenView owner) {
		this.owner = owner;
	}
}
