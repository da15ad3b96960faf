package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.CommonUtils;
import com.welmerex.gaea.client.common.RecordEntry;
import com.welmerex.gaea.client.common.RecordItem;
import com.welmerex.gaea.client.html.view.RecordView;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

/**
 * The recordings of a record control: a tap picks one as the control's recording and plays it,
 * the delete button removes the picked one with its file. Opened from the recorder, or from the
 * control with the extra "play" to play the control's recording.
 */
public class RecordListActivity extends Activity implements MediaPlayer.OnCompletionListener {
	public static final int STATE_STOPPED = 0;
	public static final int STATE_PLAYING = 1;

	/** The recorder that opened the list, closed with it by the OK button; null otherwise. */
	public static RecordActivity parentActivity;
	/** The record control whose recordings are shown. */
	public static RecordView sourceView;

	RecordAdapter adapter;
	ArrayList records;
	int selectedIndex = -1;
	SeekBar progressBar;
	MediaPlayer mediaPlayer;
	int playState = STATE_STOPPED;
	TextView elapsedText;
	TextView durationText;

	private Timer progressTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupWindow(this);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_record_list"));
		GaeaMain.addActivity(this);

		sourceView = RecordActivity.currentView;
		RecordActivity.recordData.load(sourceView);
		records = RecordActivity.recordData.records;

		progressBar = (SeekBar) find("exmobi_record_seekbar");
		progressBar.setEnabled(false);
		elapsedText = (TextView) find("exmobi_record_beginTime");
		durationText = (TextView) find("exmobi_record_endTime");
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);

		adapter = new RecordAdapter(this);
		ListView listView = (ListView) find("exmobi_record_list_view");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RecordItemClickListener(this));
		find("exmobi_record_list_delete_btn").setOnClickListener(new DeleteRecordListener(this));
		find("exmobi_record_list_back").setOnClickListener(new RecordListCloseListener(this));
		find("exmobi_record_list_ok").setOnClickListener(new RecordListExitListener(this));

		if ("yes".equals(getIntent().getStringExtra("play"))) {
			for (int i = 0; i < records.size(); i++) {
				RecordItem item = itemOf((RecordEntry) records.get(i));
				if (item != null && item.selected) {
					selectItem(i);
					break;
				}
			}
		}
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}

	/** The control's recording of an entry, or null. */
	RecordItem itemOf(RecordEntry entry) {
		if (sourceView == null || sourceView.items == null) {
			return null;
		}
		for (int i = 0; i < sourceView.items.size(); i++) {
			RecordItem item = (RecordItem) sourceView.items.get(i);
			if (item.filePath.equals(entry.filePath)) {
				return item;
			}
		}
		return null;
	}

	/** Picks recording i as the control's recording and plays it from the start. */
	void selectItem(int i) {
		if (i < 0 || i >= records.size()) {
			return;
		}
		selectedIndex = i;
		adapter.setSelectedIndex(i);
		RecordEntry entry = (RecordEntry) records.get(i);
		RecordItem picked = itemOf(entry);
		if (picked != null) {
			for (int k = 0; k < sourceView.items.size(); k++) {
				((RecordItem) sourceView.items.get(k)).selected = false;
			}
			picked.selected = true;
		}
		play(entry.filePath);
	}

	private void play(String path) {
		stopPlaying();
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Log.e("RecordListActivity", "Can not play " + path, e);
			Toast.makeText(this, AppUtils.getResourceId(this, "R.string.exmobi_recordlist_playfail"), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		int duration = mediaPlayer.getDuration();
		progressBar.setMax(duration);
		progressBar.setProgress(0);
		elapsedText.setText(CommonUtils.formatDuration(0));
		durationText.setText(CommonUtils.formatDuration(duration));
		playState = STATE_PLAYING;
		progressTimer = new Timer();
		progressTimer.schedule(new ProgressUpdateTask(this), 0, 500);
	}

	private void stopPlaying() {
		playState = STATE_STOPPED;
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlaying();
		AppUtils.handler.post(new ResetProgressTask(this));
	}

	/**
	 * After a recording was removed from records: nothing is picked or playing, and the control
	 * keeps only the recordings still listed.
	 */
	void refreshList() {
		stopPlaying();
		selectedIndex = -1;
		adapter.setSelectedIndex(-1);
		new ResetProgressTask(this).run();
		if (sourceView == null || sourceView.items == null) {
			return;
		}
		for (int i = sourceView.items.size() - 1; i >= 0; i--) {
			RecordItem item = (RecordItem) sourceView.items.get(i);
			boolean listed = false;
			for (int k = 0; k < records.size() && !listed; k++) {
				listed = item.filePath.equals(((RecordEntry) records.get(k)).filePath);
			}
			if (!listed) {
				sourceView.items.remove(i);
			}
		}
	}

	@Override
	protected void onDestroy() {
		stopPlaying();
		mediaPlayer.release();
		mediaPlayer = null;
		if (sourceView != null) {
			sourceView.notifyPageChange();
		}
		sourceView = null;
		parentActivity = null;
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Rows of the recordings: date and length, the picked one marked.
	 */
	static class RecordAdapter extends BaseAdapter {
		private final RecordListActivity activity;
		private int selected = -1;

		RecordAdapter(RecordListActivity activity) {
			this.activity = activity;
		}

		void setSelectedIndex(int index) {
			selected = index;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return activity.records.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Context context = activity;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						AppUtils.getResourceId(context, "R.layout.exmobi_record_list_item"), parent, false);
			}
			RecordEntry entry = (RecordEntry) getItem(position);
			RecordItem item = activity.itemOf(entry);
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(new File(entry.filePath).lastModified()));
			((TextView) view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_record_date")))
					.setText(AppUtils.getResString(context, "R.string.exmobi_recordlist_date") + date);
			((TextView) view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_record_long")))
					.setText(AppUtils.getResString(context, "R.string.exmobi_recordlist_recordlong")
							+ CommonUtils.formatDuration(item != null ? item.duration : 0));
			ImageView mark = (ImageView) view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_record_left"));
			if (position == selected) {
				mark.setImageResource(AppUtils.getResourceId(context, "R.drawable.exmobi_record_radio_c"));
				view.setBackgroundColor(context.getResources().getColor(
						AppUtils.getResourceId(context, "R.color.exmobi_record_listclick_color")));
			} else {
				mark.setImageResource(AppUtils.getResourceId(context, "R.drawable.exmobi_record_play"));
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			return view;
		}
	}
}
