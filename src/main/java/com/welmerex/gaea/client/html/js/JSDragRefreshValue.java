package com.welmerex.gaea.client.html.js;

/**
 * The script class of dragrefresh elements (DragRefreshView), registered on the window.
 */
public class JSDragRefreshValue extends JSCtrlValue {

	private static final long serialVersionUID = -3651313828100242491L;

	public JSDragRefreshValue() {
	}

	@Override
	public String getClassName() {
		return "JSDragRefreshValue";
	}
}
