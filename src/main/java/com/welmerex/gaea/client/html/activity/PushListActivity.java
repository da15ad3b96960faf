package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.PushMessageAdapter;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.model.PushMessage;

import java.util.ArrayList;

/**
 * The stored push messages, newest first. A tap shows an unread message or opens a read one's
 * page; a long press deletes one message, the clear button all of them. The list reloads when a
 * new message is announced.
 */
public class PushListActivity extends Activity {
	static final int MSG_DISMISS_DIALOG = 1;

	PushMessageAdapter adapter;
	/** Clears the whole list; shown only while there are messages. */
	View clearButton;
	ProgressDialog progressDialog;
	Handler handler;
	/** The saved session cookie, used to open a message's page when none is set yet. */
	String cookie;

	private View emptyView;
	private PushNotificationReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.applyTheme(this);
		setContentView(AppUtils.getResourceId(this, GlobalConfig.getInstance().isTablet
				? "R.layout.exmobi_push_list_pad" : "R.layout.exmobi_push_list"));
		GaeaMain.addActivity(this);
		cookie = AppContextHolder.instance.getCookie();
		if (cookie == null) {
			cookie = "";
		}
		handler = new PushDialogHandler(this);
		adapter = new PushMessageAdapter(this);
		emptyView = find("exmobi_nopushinfo");

		find("exmobi_desktop_pushtaskbar_goback").setOnClickListener(new PushCloseClickListener(this));
		clearButton = find("exmobi_push_pad_delete");
		if (clearButton != null) {
			clearButton.setOnClickListener(new PushClearAllClickListener(this));
		} else {
			clearButton = find("exmobi_desktop_pushtaskbar_delete");
			clearButton.setOnClickListener(new PushClearClickListener(this));
		}

		ListView listView = (ListView) find("exmobi_push_listview");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PushItemClickListener(this));
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete((PushMessage) adapter.getItem(position));
				return true;
			}
		});

		receiver = new PushNotificationReceiver(this);
		IntentFilter filter = new IntentFilter(getApplicationInfo().packageName + "com.fh.xpush.tonotification");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		progressDialog = ProgressDialog.show(this, null,
				AppUtils.getResString(this, "R.string.exmobi_backgroundservice_pleasewait"));
		new Thread(new PushRefreshTask(this)).start();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	/** Reads the messages from the push database; the list takes them on the UI thread. */
	void loadMessages() {
		final ArrayList<PushMessage> messages = AppContextHolder.pushDb.query("order by rid desc");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.items.clear();
				adapter.items.addAll(messages);
				updateState();
			}
		});
	}

	/** Reloads the list, e.g. after a new message arrived. */
	void refreshList() {
		loadMessages();
	}

	/** Redraws the list and shows the empty note or the clear button, whichever applies. */
	void updateState() {
		boolean empty = adapter.getCount() == 0;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		clearButton.setVisibility(empty ? View.GONE : View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/** Asks before deleting one message from the database and the list. */
	private void confirmDelete(final PushMessage msg) {
		ConfirmDialog dlg = new ConfirmDialog(this, AlertType.ALERT_ASK, msg.title,
				ThemeManager.localizeText("exmobi_res_msg_ask", this), GlobalConfig.getInstance().alertStyle);
		dlg.show();
		dlg.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContextHolder.pushDb.remove(AppUtils.parseInt(msg.id, -1));
				runOnUiThread(new PushDeleteTask(PushListActivity.this, msg));
				updateState();
			}
		});
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}
}
