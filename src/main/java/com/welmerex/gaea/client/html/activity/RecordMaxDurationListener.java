/*
 * Recorder info listener that, when the maximum duration is reached, stops and resets the
 * recording and clears both state flags, returning the screen to idle; other info codes are
 * ignored.
 */
package com.welmerex.gaea.client.html.activity;

import android.media.MediaRecorder;

final class RecordMaxDurationListener implements MediaRecorder.OnInfoListener {
    final RecordActivity activity;
    
    RecordMaxDurationListener(RecordActivity activity2) {
        activity = activity2;
    }
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if(what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
            activity.stopRecording();
            activity.resetRecord();
            activity.paused = false;
            activity.recording = false;
        }   
    }

}
