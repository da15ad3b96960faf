package com.welmerex.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.upload.logging.UploadLogger;
import com.welmerex.upload.logging.UploadNetworkCheck;
import com.welmerex.upload.manager.UploadJobManager;
import com.welmerex.upload.model.UploadJob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the background form-upload jobs that scripts add (JSBgServiceUtil.addFormSubmitJob) on a
 * thread of its own. Each waiting job whose network condition holds (any network, or Wi-Fi
 * when onlyWifi is "1") is posted as multipart/form-data to its url: type 1 entries are files
 * (a leading "file:" dropped), the others text. HTTP 200 ends the job with resultCode "0", any
 * other status or a missing file with "1"; a job whose connection broke off waits for the next
 * start (UpLoadTaskReceiver starts the service again when the network comes back). A finished
 * job is announced with the "<package>.upload.notify" broadcast. The service stops when no job
 * can run.
 */
public class UpLoadService extends Service {
	private static final int TIMEOUT_MS = 30 * 1000;

	private Thread worker;
	private boolean pending;
	private int lastStartId;
	private volatile boolean stopped;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			lastStartId = startId;
			pending = true;
			if (worker == null) {
				worker = new Thread("UpLoadService") {
					@Override
					public void run() {
						runWorker();
					}
				};
				worker.start();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		UploadLogger.writeLogFile("后台上传服务停止");
		super.onDestroy();
	}

	private void runWorker() {
		while (true) {
			synchronized (this) {
				// a start that came in during the last pass asks for another one
				if (!pending || stopped) {
					worker = null;
					stopSelf(lastStartId);
					return;
				}
				pending = false;
			}
			ArrayList<UploadJob> jobs = UploadJobManager.getInstance(this).getJobs();
			for (int i = 0; i < jobs.size() && !stopped; i++) {
				UploadJob job = jobs.get(i);
				if (job.isFinished()) {
					continue;
				}
				boolean networkOk = "1".equals(job.onlyWifi)
						? UploadNetworkCheck.isWifiConnected(this)
						: UploadNetworkCheck.isNetworkAvailable(this);
				if (!networkOk) {
					UploadLogger.writeLogFile("任务" + job.id + "网络条件不满足，等待");
					continue;
				}
				runJob(job);
			}
		}
	}

	private void runJob(UploadJob job) {
		UploadLogger.writeLogFile("开始上传任务" + job.id + ":" + job.jobName);
		String url = "";
		JSONArray data = null;
		try {
			JSONObject json = new JSONObject(job.data);
			url = json.optString("url", "");
			data = json.optJSONArray("data");
		} catch (Exception e) {
			UploadLogger.writeLogFile("任务" + job.id + "数据错误：" + e.getMessage());
		}
		if (url.length() == 0 || data == null) {
			finishJob(job, "1", "no url or data");
			return;
		}
		String boundary = "----UpLoadService" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			// check the files first, so a missing one fails the job before anything is sent
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				if (item.optInt("type", 0) == 1) {
					String path = filePath(item.optString("value", ""));
					if (!new File(path).isFile()) {
						finishJob(job, "1", "file not found: " + path);
						return;
					}
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setChunkedStreamingMode(4096);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream os = conn.getOutputStream();
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				String name = item.optString("name", "");
				String value = item.optString("value", "");
				StringBuffer head = new StringBuffer();
				head.append("--").append(boundary).append("\r\n");
				head.append("Content-Disposition: form-data; name=\"").append(name).append("\"");
				if (item.optInt("type", 0) == 1) {
					String path = filePath(value);
					head.append("; filename=\"").append(new File(path).getName()).append("\"\r\n");
					head.append("Content-Type: ").append(AppUtils.getMimeType(path)).append("\r\n\r\n");
					os.write(head.toString().getBytes("UTF-8"));
					InputStream in = new FileInputStream(path);
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
					in.close();
				} else {
					head.append("\r\n\r\n").append(value);
					os.write(head.toString().getBytes("UTF-8"));
				}
				os.write("\r\n".getBytes("UTF-8"));
			}
			os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			os.close();
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bos.write(buf, 0, n);
				}
				in.close();
				finishJob(job, "0", new String(bos.toByteArray(), "UTF-8"));
			} else {
				finishJob(job, "1", "HTTP " + status);
			}
		} catch (Exception e) {
			// the job stays waiting for the next start
			job.resultText = String.valueOf(e.getMessage());
			UploadJobManager.getInstance(this).saveJobs();
			UploadLogger.writeLogFile("任务" + job.id + "上传中断：" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String filePath(String value) {
		return value.startsWith("file:") ? value.substring(5) : value;
	}

	private void finishJob(UploadJob job, String resultCode, String resultText) {
		job.resultCode = resultCode;
		job.resultText = resultText;
		job.endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(Calendar.getInstance().getTime());
		UploadJobManager.getInstance(this).saveJobs();
		UploadLogger.writeLogFile("任务" + job.id + "结束 resultCode=" + resultCode + " " + resultText);
		Intent notify = new Intent(getApplicationInfo().packageName + ".upload.notify");
		notify.setPackage(getPackageName());
		notify.putExtra("taskid", AppUtils.parseInt(job.id, 0));
		notify.putExtra("taskname", job.jobName);
		sendBroadcast(notify);
	}
}
