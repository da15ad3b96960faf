/*
 * Runnable that, when the LoadingView has a dialog, sets the dialog's title to the current stage
 * message and its info view to the captured phrase, printing any failure.
 */
package com.welmerex.gaea.client.html.view;

final class StringDispatchTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(this$0.dialog != null)
            try
            {
                this$0.dialog.setTitle(this$0.getStageMessage());
                this$0.dialog.updateInfoView(val$phrase);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    }

	final LoadingView this$0;
	final String val$phrase;

	StringDispatchTask(LoadingView f, String phrase2) {
		this$0 = f;
		val$phrase = phrase2;
	}
}
