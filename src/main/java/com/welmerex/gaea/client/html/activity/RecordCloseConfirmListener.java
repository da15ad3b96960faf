package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * Confirmed close of the recorder while a recording is paused: the recorder closes, and the
 * paused recording is kept as it stops.
 */
final class RecordCloseConfirmListener implements View.OnClickListener {
    final RecordCloseListener listener;

    RecordCloseConfirmListener(RecordCloseListener listener2) {
        listener = listener2;
    }

    @Override
    public void onClick(View v) {
        listener.activity.finish();
    }
}
