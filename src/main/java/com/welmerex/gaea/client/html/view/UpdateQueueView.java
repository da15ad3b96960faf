package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlElement;

import java.util.LinkedList;

/**
 * A view whose page updates are queued as messages and drained by a MessageLoopThread under
 * queueLock.
 */
public class UpdateQueueView extends ViewElement {
	public final LinkedList messageQueue = new LinkedList();
	public final Object queueLock = new Object();

	public UpdateQueueView(HtmlElement e) {
		super(e);
	}
}
