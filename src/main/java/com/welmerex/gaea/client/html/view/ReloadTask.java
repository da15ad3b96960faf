/*
 * Runnable that tells its HtmlView the page changed, through notifyPageChange.
 */
package com.welmerex.gaea.client.html.view;

final class ReloadTask implements Runnable {

	final HtmlView htmlView;

	ReloadTask(HtmlView htmlview) {
		htmlView = htmlview;
	}

	@Override
	public void run() {
		htmlView.notifyPageChange();
	}
}
