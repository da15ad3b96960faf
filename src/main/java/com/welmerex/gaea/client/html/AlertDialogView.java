package com.welmerex.gaea.client.html;

/**
 * A page shown as an alert box on the page stack. An ask alert waits for the user's answer; an
 * alert with a next action keeps later alerts from opening over it.
 */
public class AlertDialogView extends HtmlPage {
	public boolean isAskType;
	public boolean hasNextAction;
}
