package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.RecordEntry;
import com.welmerex.gaea.client.common.RecordItem;
import com.welmerex.gaea.client.html.view.RecordView;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Voice recorder of a record control (currentView): records from the microphone into the
 * control's save directory, at most the control's maxDuration seconds, and adds each recording
 * to the control's items. The toggle button starts, pauses and then stops a recording; the clock
 * shows the time recorded.
 */
public class RecordActivity extends Activity {
	/** The recorder last opened; the recordings list marks a choice on it. */
	public static RecordActivity instance;
	/** The record control the recordings are made for; RecordView sets it before opening. */
	public static RecordView currentView;
	/** The recordings of currentView, as the recordings list shows them. */
	public static final RecordData recordData = new RecordData();

	boolean paused;
	boolean recording;
	/** Set when a recording was picked in the recordings list. */
	boolean selected;

	ImageView recordButton;
	View roundView;
	Animation roundAnimation;

	boolean timerRunning;
	/** When the running part of the recording began. */
	long startTime;
	/** Time recorded before the last pause, in milliseconds. */
	long pausedDuration;
	Handler timerHandler;
	Runnable timerTask;

	private TextView hourText;
	private TextView minuteText;
	private TextView secondText;
	private MediaRecorder recorder;
	private String recordPath;
	/** The newest recording made here; it becomes the control's choice when none was picked. */
	private RecordItem lastRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupWindow(this);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_record"));
		GaeaMain.addActivity(this);
		instance = this;
		recordData.load(currentView);

		recordButton = (ImageView) find("exmobi_record_button_control");
		roundView = find("exmobi_record_round_img");
		hourText = (TextView) find("exmobi_record_hour");
		minuteText = (TextView) find("exmobi_record_minute");
		secondText = (TextView) find("exmobi_record_second");
		roundAnimation = AnimationUtils.loadAnimation(this, AppUtils.getResourceId(this, "R.anim.exmobi_record_round"));
		timerHandler = new Handler(Looper.getMainLooper());

		recordButton.setOnClickListener(new RecordToggleListener(this));
		find("exmobi_record_button_back").setOnClickListener(new RecordCloseListener(this));
		find("exmobi_record_button_list").setOnClickListener(new RecordListOpenListener(this));
		find("exmobi_record_button_right").setOnClickListener(new RecordFinishListener(this));
		resetRecord();
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}

	/** Starts a new recording into a new file of the control's save directory. */
	void startRecording() {
		if (currentView == null) {
			return;
		}
		recordPath = currentView.filePath;
		if (new File(recordPath).exists()) {
			// an earlier recording of this screen keeps its file
			currentView.fileName = currentView.getDocument().appId + AppUtils.formatNow("%d%02d%02d%02d%02d%02d");
			currentView.filePath = currentView.saveDir + currentView.fileName;
			recordPath = currentView.filePath;
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordPath);
			recorder.setMaxDuration(currentView.maxDuration * 1000);
			recorder.setOnInfoListener(new RecordMaxDurationListener(this));
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e("RecordActivity", "Can not record to " + recordPath, e);
			recorder.release();
			recorder = null;
			resetRecord();
			return;
		}
		recording = true;
		pausedDuration = 0;
		startTimer(new RecordTimerTask(this));
	}

	void pauseRecording() {
		if (recorder == null) {
			return;
		}
		recorder.pause();
		timerRunning = false;
		pausedDuration += System.currentTimeMillis() - startTime;
	}

	void resumeRecording() {
		if (recorder == null) {
			return;
		}
		recorder.resume();
		startTimer(new RecordTickTask(this));
	}

	private void startTimer(Runnable task) {
		startTime = System.currentTimeMillis();
		timerRunning = true;
		timerTask = task;
		timerHandler.post(timerTask);
	}

	/**
	 * Ends the recording and keeps it: it is added to the control's items and to the recordings
	 * list. A recording shorter than a second is deleted.
	 */
	void stopRecording() {
		if (recorder == null) {
			return;
		}
		long duration = pausedDuration;
		if (timerRunning) {
			duration += System.currentTimeMillis() - startTime;
		}
		timerRunning = false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// no data was recorded
			duration = 0;
		}
		recorder.release();
		recorder = null;

		if (duration < 1000) {
			new File(recordPath).delete();
			Toast.makeText(this, AppUtils.getResourceId(this, "R.string.exmobi_record_record_too_short"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		RecordItem item = new RecordItem();
		item.filePath = recordPath;
		item.duration = duration;
		if (currentView != null && currentView.items != null) {
			currentView.items.add(item);
		}
		recordData.records.add(recordData.entryOf(item));
		lastRecord = item;
	}

	/** Back to the idle state: start icon, still round, clock at zero. */
	void resetRecord() {
		timerRunning = false;
		pausedDuration = 0;
		recordButton.setImageResource(AppUtils.getResourceId(this, "R.drawable.exmobi_record_start"));
		roundView.clearAnimation();
		roundView.setBackgroundResource(AppUtils.getResourceId(this, "R.drawable.exmobi_record_round_stop_bg"));
		timerHandler.post(new RecordTimeResetTask(this));
	}

	/** Shows a recorded time given in milliseconds. */
	void updateTime(long millis) {
		long seconds = millis / 1000;
		setTime(AppUtils.formatTimeField((int) (seconds / 3600)), AppUtils.formatTimeField((int) (seconds / 60 % 60)),
				AppUtils.formatTimeField((int) (seconds % 60)));
	}

	void setTime(String hour, String minute, String second) {
		hourText.setText(hour);
		minuteText.setText(minute);
		secondText.setText(second);
	}

	/**
	 * A recording still running is stopped and kept. Unless one was picked in the recordings list,
	 * the newest recording becomes the control's choice.
	 */
	@Override
	protected void onDestroy() {
		stopRecording();
		timerHandler.removeCallbacksAndMessages(null);
		if (!selected && lastRecord != null && currentView != null && currentView.items != null
				&& currentView.items.contains(lastRecord)) {
			for (int i = 0; i < currentView.items.size(); i++) {
				((RecordItem) currentView.items.get(i)).selected = false;
			}
			lastRecord.selected = true;
		}
		if (currentView != null) {
			currentView.notifyPageChange();
		}
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * The recordings of one record control, as entries of the recordings list.
	 */
	static class RecordData {
		final ArrayList records = new ArrayList();

		/** Takes the recordings of a control. */
		void load(RecordView view) {
			records.clear();
			if (view == null || view.items == null) {
				return;
			}
			for (int i = 0; i < view.items.size(); i++) {
				records.add(entryOf((RecordItem) view.items.get(i)));
			}
		}

		/** A recording already uploaded is used by its page and is not deleted. */
		RecordEntry entryOf(RecordItem item) {
			RecordEntry entry = new RecordEntry();
			entry.filePath = item.filePath;
			entry.inUse = item.url != null && item.url.length() > 0;
			return entry;
		}
	}
}
