/*
 * Click listener that only finishes the recording activity, with no confirmation and no recorder
 * handling of its own.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class RecordFinishListener implements View.OnClickListener {
    final RecordActivity activity;
    
    RecordFinishListener(RecordActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
