/*
 * A thread that drains its owner's messageQueue under queueLock. For each message whose arg1 is
 * 1001, it stamps ViewElement.lastUpdateTime and dispatches an ActivityState for the owner's page.
 * It ends when the queue is empty, on an exception, after stopLoop, or when the page turns out to
 * be hidden, destroyed or suspended.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.html.HtmlPage;

class MessageLoopThread extends Thread {
	final UpdateQueueView owner;
	boolean running = true;
	
	MessageLoopThread(UpdateQueueView owner) {
		super();
		this.owner = owner;
		
	}

	/**
	 * Clears running and interrupts the thread; the loop checks the flag before each pass.
	 */
	public void stopLoop(){
		this.running = false;
		this.interrupt();
	}
	
	/**
	 * 线程是否已终止
	 */
	public boolean isTerminated(){
		if(Thread.State.TERMINATED == this.getState()){
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		while (running) {
			synchronized (owner.queueLock) {
				try {
					// An empty queue ends the thread instead of making it wait.
					if (owner.messageQueue.peek() != null) {
						Message msg = (Message) owner.messageQueue.poll();
						if (msg != null
								&& msg.arg1 == 1001
										) {
							HtmlPage haveUpdtPage = owner
									.getDocument();
						
							// A page that is not visible, or is destroyed or suspended, ends the
							// thread at once and leaves the remaining messages queued.
							if(haveUpdtPage!=null&&
									(!haveUpdtPage.visible || haveUpdtPage.isDestroyed || haveUpdtPage.isSuspended)){
								return;
							}
							ViewElement.lastUpdateTime  = System.currentTimeMillis();
							ActivityState activityState = new ActivityState();
							activityState.params = null;
							activityState.htmlNode = haveUpdtPage;
							GaeaMain.getInstance().dispatchActivityState(activityState);
						}
					} else {
						running = false;
					}

				} catch (Exception e) {
					running = false;
					e.printStackTrace();
				}
			}
		}
	}
}
