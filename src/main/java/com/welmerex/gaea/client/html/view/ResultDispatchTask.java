/*
 * Runnable that, when run, refreshes a LoadingView's dialog: the title becomes the view's current
 * stage message and the percent view shows the captured phrase and progress.
 */
package com.welmerex.gaea.client.html.view;

final class ResultDispatchTask
    implements Runnable
{

    @Override
    public void run()
    {
        // With no dialog there is nothing to update; errors while updating are printed and
        // swallowed.
        if(this$0.dialog != null)
            try
            {
                this$0.dialog.setTitle(this$0.getStageMessage());
                this$0.dialog.updatePercentView(val$phrase, val$progress);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    }

	final LoadingView this$0;
	final String val$phrase;
	final int val$progress;

	ResultDispatchTask(LoadingView f, String phrase2,
			int progress2) {
		this$0 = f;
		val$phrase = phrase2;
		val$progress = progress2;
	}
}
