/*
 * Opens the recording list screen. A paused recording is stopped first. With no saved records a
 * localized toast is shown; otherwise the list activity is started for a result and the recorder
 * is reset.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.image.AppUtils;

final class RecordListOpenListener implements View.OnClickListener {
    final RecordActivity activity;
    
    RecordListOpenListener(RecordActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View v) {
        if((activity.paused)){
            activity.stopRecording();
        }
        
        if(RecordActivity.recordData.records.size()==0){
            Toast.makeText(activity, activity.getResources().getString(AppUtils.getResourceId(activity, "R.string.exmobi_record_no_optional_record")), Toast.LENGTH_SHORT).show();
        }else{
            RecordListActivity.parentActivity = activity;
            Intent newActivity = new Intent(activity,RecordListActivity.class);
            activity.startActivityForResult(newActivity, -1);
            // The reset and the two cleared flags leave the screen in the idle state that
            // RecordToggleListener's start branch expects.
            activity.resetRecord();
            activity.paused = false;
            activity.recording=false;
        }
    }
}
