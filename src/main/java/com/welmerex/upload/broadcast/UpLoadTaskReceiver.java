/*
 * Reacts to system broadcasts and two package-specific actions by starting or stopping
 * UpLoadService, removing an upload job, or posting a task notification. onReceive dispatches on
 * the action string through a chain of else-if tests checked in order: storage mounted starts the
 * service, storage unmounted stops it, and a connectivity change or device unlock starts it only
 * when UploadNetworkCheck reports a network. The two custom actions are matched against the app's
 * package name plus a suffix, and the notify action passes its extras to showNotification.
 */
package com.welmerex.upload.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.html.activity.BgServiceUploadManagerActivity;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.upload.UpLoadService;
import com.welmerex.upload.model.UploadJob;
import com.welmerex.upload.manager.UploadJobManager;
import com.welmerex.upload.logging.UploadLogger;
import com.welmerex.upload.logging.UploadNetworkCheck;

public class UpLoadTaskReceiver extends BroadcastReceiver {

	/**
	 * Builds the notification with the legacy Notification constructor and sets title and text
	 * through extras; the title is a fixed string and the text repeats the task name. The id
	 * passed to notify is the icon resource id plus taskId plus 1, so with taskId 3 it is the icon
	 * id plus 4, and posting again for task 3 replaces that notification instead of adding
	 * another.
	 */
	private void showNotification(Context context, String taskName, int taskId) {
		NotificationManager notifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int iconResId = AppUtils.getResourceId(context, "R.drawable.exmobi_exmobi");
		String tickerText = taskName;
		long localTime = System.currentTimeMillis();
		Notification notification = new Notification(iconResId, tickerText,
				localTime);
		Intent intent = new Intent(context, BgServiceUploadManagerActivity.class);
		// SINGLE_TOP reuses the manager activity when it is already on top instead of stacking a
		// new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.flags = Intent.FLAG_ACTIVITY_NEW_TASK
				| Notification.FLAG_AUTO_CANCEL;
		String notificationTitle = "提示";
		String notificationText = taskName;
		// Request code 0 with the same target intent means every task notification shares one
		// PendingIntent; FLAG_IMMUTABLE is required for apps targeting Android 12 or later.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, notificationTitle);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, notificationText);
		// one notification id per task, offset from the icon resource id
		notifyManager.notify(AppUtils.getResourceId(context, "R.drawable.exmobi_exmobi")
				+ taskId + 1, notification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppInfo.getProjectName(context);
		if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			UploadLogger.writeLogFile("SDCARD挂载，启动后台上传服务");
			// The start and stop branches build the same explicit intent, so stopService in the
			// other branches targets the service started here.
			Intent taskIntent = new Intent("android.intent.action.RUN");
			taskIntent.setClass(context, UpLoadService.class);
			context.startService(taskIntent);
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			UploadLogger.writeLogFile("SDCARD卸载，关闭后台上传服务");
			Intent taskIntent = new Intent("android.intent.action.RUN");
			taskIntent.setClass(context, UpLoadService.class);
			context.stopService(taskIntent);
		} else if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)
				|| intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			// Without a network the broadcast is ignored and nothing is started.
			if (UploadNetworkCheck.isNetworkAvailable(context)) {
				UploadLogger.writeLogFile("网络变更或解锁，启动后台上传服务");
				Intent taskIntent = new Intent("android.intent.action.RUN");
				taskIntent.setClass(context, UpLoadService.class);
				context.startService(taskIntent);
			}
		}
		else if ((context.getApplicationInfo().packageName + ".upload.notify.delete")
				.endsWith(intent.getAction())) {
			String jobid = intent.getStringExtra("ItemId");
			// Only the id is set on the job handed to removeJob; after removal the service is
			// stopped and the method returns.
			UploadJob ujb = new UploadJob();
			ujb.id = jobid;
			UploadLogger.writeLogFile("notify用户删除任务，关闭后台上传服务");
			UploadJobManager.getInstance(context).removeJob(ujb);
			Intent taskIntent = new Intent("android.intent.action.RUN");
			taskIntent.setClass(context, UpLoadService.class);
			context.stopService(taskIntent);
			return;
		} else if ((context.getApplicationInfo().packageName + ".upload.notify")
				.endsWith(intent.getAction())) {
			// A missing taskid extra yields 0, which gives notification id icon id plus 1.
			int notifyid = intent.getIntExtra("taskid", 0);
			String taskname = intent.getStringExtra("taskname");
			showNotification(context, taskname, notifyid);
		}
	}

}
