/*
 * Runnable that, when run, calls notifyPageChange on the owning NativeComponentView, deferring
 * that call to whoever executes the task.
 */
package com.welmerex.gaea.client.html.view;

final class ViewRefreshTask
    implements Runnable
{

    @Override
    public void run()
    {
        this$0.notifyPageChange();
    }

	final NativeComponentView this$0;

	ViewRefreshTask(NativeComponentView nativeComponentView) {
		this$0 = nativeComponentView;
	}
}
