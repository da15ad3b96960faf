/*
 * Drives one record button through the activity's recording and paused flags. Each branch sets the
 * button icon before calling the recorder. The pause and resume branches swap the two flags, so
 * exactly one of them is true afterwards. The start branch sets neither flag itself.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * Toggles the recorder: idle to recording, recording to paused, paused back to recording. The
 * recording is kept when the screen closes.
 */
final class RecordToggleListener implements View.OnClickListener {
    final RecordActivity activity;
    
    RecordToggleListener(RecordActivity activity2) {
        activity = activity2;
    }
    
    @Override
    public void onClick(View v) {
        // recording is tested before paused, so the pause branch wins if both flags are ever true.
        if((activity.recording)){ // 当前正在录音中，需要切换成暂停状态
            activity.recordButton.setImageResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_record_pause"));
            activity.pauseRecording();
            activity.paused=true;
            activity.recording=false;
        }else if((activity.paused)){ // 暂停中，继续录音
            activity.recordButton.setImageResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_record_stop"));
            activity.resumeRecording();
            activity.paused = false;
            activity.recording=true;
        }else{ // 当前处于初始状态，需要切换成开始录音状态
            activity.recordButton.setImageResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_record_stop"));
            // Only a fresh start sets the round background and starts its animation; pause and
            // resume leave the round view untouched.
            activity.roundView.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_record_round_bg"));
            activity.roundView.startAnimation(activity.roundAnimation);
            activity.startRecording();
            if(activity.paused){
                activity.resumeRecording();
            }

        }
    }

}
