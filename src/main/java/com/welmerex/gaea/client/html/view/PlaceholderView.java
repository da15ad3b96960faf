package com.welmerex.gaea.client.html.view;

/**
 * Root view slot of an app's page stack; noRefresh keeps LoadingView.reset from redrawing.
 */
public class PlaceholderView {
	public boolean noRefresh;
}
